/*
 * Shows one integer algo parameter in a spinner with its own text field and keeps its value in the
 * TradeTicketModel. Every model property change, whatever its name, re-reads this tag from the
 * model through setValue. setValue writes a non-negative value back to the model and refreshes the
 * text, either directly on the event thread or through invokeLater. The tick buttons, reset and
 * typed edits all pass through setValueUpdateMode. dispose removes the model listener that the
 * constructor adds.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class AlgoVolumeSpinner
extends SpinnerWithBigButtons
implements PropertyChangeListener, Disposable
{
	/**
	 * Holds the last value accepted by setValue; the tick methods read it, so setValue must have
	 * accepted a value before the first tick.
	 */
	private AlgoValue<Integer> value;
	private JTextField textField;
	private AlgoTag tag;
	private TradeTicketModel model;

	public AlgoVolumeSpinner( AlgoTag tag, TradeTicketModel model )
	{
		super(true);
		setTitle(tag.getDisplayName());
		this.tag = tag;
		this.model = model;
		model.addPropertyChangeListener(this);
		TicketUtil.setWideSpinnerSize(this);
		setValue(model.getAlgoValue(tag));
		updateEnableState();
	}
	
	public void setValue( AlgoValue<Integer> algoValue )
	{
		// A missing model value is treated as 0, so it passes the non-negative check below.
		if ( algoValue == null )
			algoValue = new AlgoValue<Integer>(tag,0);
		// Negative values are ignored. A non-negative value is replaced by the model's lot count,
		// which is then stored in the model, kept in the field and shown.
		if ( ((Integer)algoValue.getValue()).intValue() >= 0 )
    	{
    		algoValue = new AlgoValue<Integer>(tag,model.getLots());
    		model.setAlgoValue(algoValue);
    		value = algoValue;
    		
    		if ( SwingUtilities.isEventDispatchThread() )
    		{
    			setText(Integer.toString(value.getValue()));
    		}
    		else
    		{
    			final String text = Integer.toString(value.getValue());
        		// setText touches Swing components, so off the event thread it is queued. The
        		// string is built first so that the runnable shows a fixed value.
        		SwingUtilities.invokeLater(
        				new Runnable() {public void run() { setText(text); }});
    		}
    	}
	}
	
	private void setText(String text)
	{
		textField.setText(text);
		textField.repaint();
	}
	
	private void setValueUpdateMode( AlgoValue<Integer> algoValue )
	{
		// Stores the requested value in the model first, then applies it to the field through
		// setValue.
		model.setAlgoValue(algoValue);
		setValue(algoValue);
	}
	
    /**
     * The field is created on the first call and reused afterwards; setText and
     * handleEditingCompleted use it directly.
     */
    public JTextComponent getTextComponent()
    {
        if (textField == null)
        {
            textField = new JTextField();

            textField.setDocument(new DigitDocument(5));
            textField.setHorizontalAlignment(JTextField.CENTER);
            textField.addFocusListener(new FieldFocusListener());
            // Removing the transfer handler turns off cut, copy, paste and drag-and-drop on the
            // field.
            textField.setTransferHandler(null);
            textField.setFont(TicketUtil.SPINNER_FONT);
        }
        return textField;
    }
    
    protected void tickUp()
    {
    	int i = value.getValue();
    	setValueUpdateMode(new AlgoValue<Integer>(tag, ++i));
    }
    
    protected void tickDown()
    {
    	int i = value.getValue();
    	setValueUpdateMode(new AlgoValue<Integer>(tag,--i));
    }
    
    protected void tickUpFast()
    {
    	int i = value.getValue();
    	// Fast ticks step by 10 instead of 1.
    	setValueUpdateMode(new AlgoValue<Integer>(tag,i+10));
    }
    
    protected void tickDownFast()
    {
    	int i = value.getValue();
    	setValueUpdateMode(new AlgoValue<Integer>(tag,i-10));
    }
    
    protected void reset() 
    {
    	setValueUpdateMode(new AlgoValue<Integer>(tag,0));
    }

    protected void handleEditingCompleted() 
    {
        int i;
        String text = textField.getText();
       	// Integer.parseInt throws NumberFormatException on an empty or non-numeric field, and the
       	// exception leaves this method before the model is updated.
       	i = Integer.parseInt(text);
        setValueUpdateMode(new AlgoValue<Integer>(tag,i));
    }

    public AlgoValue<Integer> getValue()
    {
    	return value;
    }
    
	public void propertyChange( PropertyChangeEvent evt )
	{
		setValue(model.getAlgoValue(tag));
	}
	
	@Override
	public void dispose()
	{
		// Removes the listener the constructor registered for all properties.
		model.removePropertyChangeListener(this);
		super.dispose();
	}
	
    private class FieldFocusListener extends FocusAdapter 
    {
        /**
         * Selecting all the text on focus lets a typed number replace the current one.
         */
        public void focusGained(FocusEvent e) 
        {
            textField.selectAll();
            textField.setOpaque(true);
            textField.repaint();
        }
    }
    
    /**
     * No order, or an order with no info, leaves the spinner and each child enabled; otherwise the
     * amendable-fields mask decides. It runs only from the constructor.
     */
    private void updateEnableState() {
        boolean enable = true;
        Order order = model.getOrder();

        // bit 4 of the amendable fields marks the algo fields as modifiable
        if (order != null && order.getOrderInfo() != null) {
            enable = (order.getOrderInfo().getAmendableFields() & 4) != 0;
        }

        for (Component comp : this.getComponents()) {
            comp.setEnabled(enable);
        }
        setEnabled(enable);

    }
}
