/*
 * Spinner for an algo tag whose value 0 means unspecified and shows as an empty field. A private
 * text-field editor links three things: its own text, the spinner's SpinnerNumberModel and the
 * ticket model. Text committed on focus loss or mouse movement is parsed by the subclass into the
 * spinner model; spinner model changes are written to the ticket model and redrawn as text; ticket
 * model changes for the tag are loaded back into the spinner model. A document filter limits
 * typing, and once the order has order info the spinner is disabled for good.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Base class for spinners in algo tickets that can alternatively be set to unspecified. Can be set to editable or amending mode.
 * 
 * @see AlgoOptionalNumberSpinner
 */
public abstract class AlgoOptionalSpinner extends JSpinner {

	protected TradeTicketModel model;
	/**
	 * Upper bound shared by the spinner model and the subclass's text parsing; setMaxValue keeps
	 * both in step.
	 */
	protected int maxValue;
	
	public AlgoOptionalSpinner( AlgoTag tag, TradeTicketModel model ) {
		this( tag, model, Integer.MAX_VALUE );
	}
	
	public AlgoOptionalSpinner( AlgoTag tag, TradeTicketModel model, int maxValue ) {
		// Range 0 to maxValue, so the arrows never go below the unspecified value 0.
		SpinnerNumberModel sm = new SpinnerNumberModel( 0, 0, maxValue, 1 ); 
		this.maxValue = maxValue;
		this.model = model;
		setModel( sm );
		setEditor( new AlgoOptionalFormatEditor( this, tag, model ) );
		// super is called directly because the overridden setEnabled ignores every call while
		// amending.
		if( isAmending() )
			super.setEnabled( false );
	}

	@Override
	public void setEnabled( boolean enabled ) {
		// If disabled (amending) don't allow enabling
		if( !isAmending() ) {
			// Commits the text before the change, because a disabled field's text is cleared from
			// the spinner value and typed input would otherwise be lost.
			if( isEnabled() )
				((AlgoOptionalFormatEditor)getEditor()).updateModel();
			super.setEnabled( enabled );
			((AlgoOptionalFormatEditor)getEditor()).updateText();
		}
	}
	public void setMaxValue( int maxValue ) {
		this.maxValue = maxValue;
		((SpinnerNumberModel)getModel()).setMaximum( maxValue );
		// Lowers a value above the new cap, e.g. value 500 with a new maximum of 100 becomes 100.
		if( ((Integer)getValue()) > maxValue )
			setValue( maxValue );
	}
	
	/**
	 * Retrieves the actual spinner value from the formatted text
	 * 
	 * @param s
	 * @return
	 */
	protected abstract int getSpinnerValue( String s );
	
	/**
	 * Takes a number and returns the formatted text for it
	 * 
	 * @param numberValue
	 * @return
	 */
	protected abstract String getFormattedValue( int numberValue );
	
	/**
	 * Checks whether a given string at all a valid entry. The resulting value may not be within the spinner range,
	 * but this tests whether it's at all an acceptable entry (i.e. only text entry permits any character for 
	 * instance).
	 * 
	 * @param s
	 * @return
	 */ 
	protected abstract boolean isValid( String s );
	
	protected boolean isNumber( String s ) {
		boolean isNumber = true;
		
		try {
			// Blank or whitespace-only text counts as a number so the field can be cleared; a null
			// string makes trim throw, which is caught and gives false.
			if( s.trim().length()>0 )
				Integer.valueOf( s );
		} catch( Exception e ) {
			isNumber = false;
		}
		
		return isNumber;
	}

	/**
	 * Amending means the model's order exists and carries order info.
	 */
	private boolean isAmending() {
		boolean isAmending = false;
		Order order = model.getOrder();		
		if( order!=null && order.getOrderInfo()!=null )
			isAmending = true;
		return isAmending;
	}
	
	private class AlgoOptionalFormatEditor extends JTextField implements FocusListener, ChangeListener, MouseMotionListener, PropertyChangeListener {
		private JSpinner spinner;
		private AlgoTag tag;
		private TradeTicketModel ticketModel;
		
		public AlgoOptionalFormatEditor( JSpinner spinner, AlgoTag tag, TradeTicketModel ticketModel ) {
			this.spinner = spinner;
			this.tag = tag;
			this.ticketModel = ticketModel;
			
			((AbstractDocument)getDocument()).setDocumentFilter( new AlgoOptionalDocumentFilter() );
			
			setFont( new Font( getFont().getName(), Font.BOLD, getFont().getSize() ) );
			setBackground( Color.WHITE );
			setHorizontalAlignment( SwingConstants.RIGHT );
			addFocusListener( this );
			addMouseMotionListener( this );
			ticketModel.addPropertyChangeListener( tag.getTag(), this );
			spinner.getModel().addChangeListener( this );
			// Loads the stored value; the listener added above then writes it to the ticket model
			// and sets the text, but only if it differs from the initial 0.
			spinner.getModel().setValue( getValue() );
		}
		
		@Override
		public void mouseMoved( MouseEvent e ) {
			// Every mouse movement over the field commits its text, just as focus loss does.
			updateModel();
		}
		
		public void mouseDragged( MouseEvent e ) { }

		@Override
		public void focusLost( FocusEvent focusEvent ) {
			updateModel();
		}

		public void focusGained( FocusEvent e ) { }

		@Override
		public void propertyChange( PropertyChangeEvent evt ) {
			// Reaches the ticket model again only if the value differs, because SpinnerNumberModel
			// skips notification for an equal value.
			spinner.getModel().setValue( getValue() );
		}

		@Override
		public void stateChanged( ChangeEvent e ) {
			int numberValue = ((Integer)spinner.getModel().getValue());
			ticketModel.setAlgoValue( new AlgoValue( tag, numberValue ) );
			updateText();
		}
		
		public void updateModel() {
			// The subclass decides how text maps to a number and how out-of-range text is capped.
			int totalValue = getSpinnerValue( getText() );
			spinner.getModel().setValue( totalValue );
			updateText();
		}
		
		private void updateText() {
			int numberValue = (Integer)spinner.getModel().getValue();
			
			// Values of 0 or less, and any value in a disabled field outside amending, show as
			// empty text.
			if( (isAmending() || isEnabled()) && numberValue > 0 )
				setText( getFormattedValue( numberValue ) );
			else
				setText( "" );
		}
		
		private int getValue() {
			AlgoValue value = ticketModel.getAlgoValue( tag );
			
			int numberValue = 0;
			
			if( value != null )
				numberValue = (Integer)value.getValue();
			
			return numberValue;
		}
	}
	
	/**
	 * Inserts are checked with isNumber and replacements with the subclass's isValid; keystrokes
	 * in a JTextField arrive as replacements, so isValid governs keyboard entry.
	 */
	private class AlgoOptionalDocumentFilter extends DocumentFilter {
		@Override
		public void insertString( FilterBypass fb, int offset, String string, AttributeSet attr ) throws BadLocationException {
			if( isNumber( string ) )
				super.insertString( fb, offset, string, attr );
		}
		
		@Override
		public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs ) throws BadLocationException {
			if( isValid( text ) )
				super.replace( fb, offset, length, text, attrs );
		}
	}

}
