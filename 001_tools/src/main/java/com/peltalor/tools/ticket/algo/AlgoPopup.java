/*
 * Dialog that offers each possible option of an enum algo tag as a toggle button. Clicking one
 * stores a new AlgoEnumValue for that option, hides the dialog and then forwards the click to the
 * given listener, which can read the choice through getSelection. setTag rebuilds the buttons for
 * another tag and resizes the dialog to fit.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoEnumValue;
import com.peltalor.api.AlgoTag;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class AlgoPopup extends PatsDialog 
{	
	private AlgoEnumValue value;
	private ActionListener actionListener;
	private int[] supportedTickets;
	
	private AlgoTag tag;
	public AlgoPopup(JDialog d, AlgoTag tag, AlgoEnumValue value, ActionListener actionListener) 
	{
		super( d );
		init(tag, value, actionListener);
	}
	
	public AlgoPopup(JFrame d, AlgoTag tag, AlgoEnumValue value, ActionListener actionListener) 
	{
		super( d );
		init(tag, value, actionListener);
		// Only the frame-owned form is undecorated.
		this.setUndecorated( true );
	}

	private void init(AlgoTag tag, AlgoEnumValue value, ActionListener actionListener) 
	{
		this.value = value;
		this.actionListener = actionListener;
		this.tag = tag;
		buildGui();
	}

	public void dispose()
	{
		super.dispose();		
	}
	
	public void setTag(AlgoTag tag)
	{
		if(tag==null)
			return;
		
		// The constructor already built buttons for the first tag, so the content pane is cleared
		// before rebuilding.
		if(this.tag!=null)
			getContentPane().removeAll();
		this.tag = tag;
		buildGui();
		pack();
	}

	protected void buildGui() 
	{		
		Container c = this.getContentPane();
		
		List<AlgoTag.AlgoOption> possibleValues = tag.getPossibleValues();
		
		// A tag without options leaves the content pane empty.
		if(possibleValues==null)
			return;

		// An even option count gives 2 columns and an odd one 3, e.g. 4 options make a 2x2 grid
		// and 5 make two rows of 3 with one empty cell.
		int columns = possibleValues.size()%2==0?2:3;	
		
		JPanel buttonPanel = new JPanel( new GridLayout( 0,columns ) );
		buttonPanel.setBorder(  BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(2,2,2,2), BorderFactory.createTitledBorder(tag.getDisplayName()) ) );
		buttonPanel.setBackground( Color.GRAY );

		// The group keeps at most one toggle selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		
		JToggleButton tmpButton = null;
		String buttonString = null;
		AlgoTag.AlgoOption ot = null;

		for( final AlgoTag.AlgoOption possibleValue : possibleValues )
		{
			buttonString = possibleValue.getDisplayValue();
			tmpButton = new JToggleButton( buttonString );
			buttonGroup.add( tmpButton );

			if( value != null && ot != null )
				if(((Object)ot).equals(value.getValue()))
					tmpButton.setSelected( true );
			tmpButton.setActionCommand( buttonString );

			tmpButton.addActionListener( new ActionListener()
			{
				public void actionPerformed( ActionEvent e )
				{
					// The value is set before the listener runs, so getSelection already returns
					// the new choice.
					value = new AlgoEnumValue(tag, possibleValue);				
					close();
					actionListener.actionPerformed( e );
				}
			}					
			);
			tmpButton.setFocusable( false );
			buttonPanel.add( tmpButton );
		}

		c.add( buttonPanel, BorderLayout.CENTER );
	}

	private void close()
	{
		// Hides rather than disposes, so the same popup can be shown again.
		this.setVisible( false );
	}
	
	public void setValue( AlgoEnumValue selection )
	{
		this.value = selection;
	}

	public AlgoEnumValue getSelection()
	{
		return value;
	}
}
