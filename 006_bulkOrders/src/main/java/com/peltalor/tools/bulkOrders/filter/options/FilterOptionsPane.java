/*
 * Shows a non-modal dialog with one check box per filter action, so the user can turn each
 * action's boolean value on or off. Each box click writes its state into its action and repaints
 * the grid; Reset sets every action to false and then copies the values back into the boxes. Ok
 * and closing the window both re-enable the launching component and call the grid's
 * filterPopupEvent. Every action passed in must be a BasicAction, because the listeners cast to
 * it.
 */
package com.peltalor.tools.bulkOrders.filter.options;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.Grid;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class FilterOptionsPane extends JDialog {
    public static final String COPYRIGHT = "Copyright (c) Northwind Trading Co 2000-2005";
    private static Logger logger = Logger.getLogger(FilterOptionsPane.class);
    
    /**
     * One box per action, in the order given; the reset listener and setCheckBoxStatuses walk this
     * list.
     */
    private ArrayList<JCheckBox> checkBoxes;
    
    /**
     * Building the dialog also shows it, since the constructor ends with setVisible(true).
     */
    public FilterOptionsPane( final Grid g, Frame parent, Action[] actions, Action clearAction, String title, final JComponent launchingComponent ) {
        super(parent,title,false);
        checkBoxes = new ArrayList<JCheckBox>();
        

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Closing through the window frame comes here rather than through the Ok button, so it
        // repeats the re-enable and the grid notice.
        addWindowListener(new WindowAdapter(){
        	public void windowClosing(WindowEvent we){
                launchingComponent.setEnabled(true);
                g.filterPopupEvent();
        	}
        });
        
        this.setLocationRelativeTo(g);
        // The grid has 10 rows when there are over 100 actions, else 5; zero columns lets
        // GridLayout add columns as needed, so 120 actions give 12 columns and 12 actions give 3.
        int rows = (actions.length>100?10:5);
        final JPanel cp = new JPanel(new GridLayout(rows,0));
        final JScrollPane scrollPane = new JScrollPane(cp,JScrollPane.VERTICAL_SCROLLBAR_NEVER,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        final JPanel border = new JPanel(new BorderLayout());
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton okButton = new JButton("Ok",ImageManager.getLocalizedOKIcon());
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            	setVisible(false);
                launchingComponent.setEnabled(true);
                g.filterPopupEvent();
            	dispose();
            }
        });
        // Built from clearAction, so a click runs that action as well as the listener added below.
        final JButton resetButton = new JButton(clearAction);
        buttons.add(okButton);
        buttons.add(resetButton);

        resetButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                	for( JCheckBox c : checkBoxes ){
                        BasicAction action = (BasicAction)c.getAction();
                        action.setBooleanValue(false);
                	}
                	setCheckBoxStatuses();
                    g.repaint();
            }
        });
        cp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10,10,10,10),BorderFactory.createBevelBorder(BevelBorder.RAISED)));
        JCheckBox c = null;
        for( final Action a : actions ){
            c = new JCheckBox(a);
            c.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
                    JCheckBox c = (JCheckBox)e.getSource();
                    BasicAction ba = (BasicAction)(c.getAction()); 
                    ba.setBooleanValue(c.isSelected());
                    g.repaint();
				}
            });
            cp.add(c);
            checkBoxes.add(c);
        }
        
        final Container cpa = this.getContentPane();
        cpa.add(border);
        border.add(scrollPane,BorderLayout.CENTER);
        border.add(buttons,BorderLayout.SOUTH);
        pack();
        // Width is twice the button row's preferred width, and height is the packed height plus
        // 20; the second pack applies that size.
        this.setPreferredSize(new Dimension((int)buttons.getPreferredSize().getWidth()*2,(int)this.getPreferredSize().getHeight()+20));
        pack();
        
        setCheckBoxStatuses();
        setVisible(true);
    }    
    
    private void setCheckBoxStatuses(){
		// Deferred to the event thread, so the boxes pick up the action values only after the
		// current event finishes.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
	        	for( JCheckBox c : checkBoxes ){
	                BasicAction action = (BasicAction)c.getAction();
	        		c.setSelected(action.getBooleanValue());
	        	}				
			}
		});    	
    }
    
}
