/*
 * Binds one algo tag of the trade ticket model to an integer spinner in a panel, in both
 * directions. Spinner edits write a new AlgoValue into the model, and property changes the model
 * fires under the tag's name reload the spinner. SpinnerNumberModel notifies only when its value
 * really changes, so echoing a value back ends each round trip. dispose detaches both listeners
 * from the ticket model and the spinner model.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class AlgoNumberSpinner extends JPanel implements PropertyChangeListener, Disposable, ChangeListener {
	private static final Logger logger = Logger.getLogger( AlgoNumberSpinner.class );
	
	private JSpinner spinner;	
	private AlgoTag tag;
	private TradeTicketModel model;
	
	private SpinnerNumberModel numberModel;
	
	public AlgoNumberSpinner( AlgoTag tag, TradeTicketModel model ) {
		this.setLayout( new BorderLayout() );
		// Whole numbers from -99999 to 99999 in steps of 1, starting at 0.
		numberModel = new SpinnerNumberModel( 0, -99999, 99999, 1 );
		spinner = NumberSpinner.createNumberSpinner( numberModel, false );
		this.add( spinner );
		this.tag = tag;
		this.model = model;
		this.model.addPropertyChangeListener( tag.getTag(), this );		
		this.numberModel.addChangeListener( this );
		// The change listener is already attached, so a stored non-zero value is written back to
		// the model once here; a missing or zero value fires nothing.
		updateValue();
		updateEnableState();
	}
	
	public void updateValue() {
		AlgoValue value = model.getAlgoValue( tag );
		// A tag with no stored value shows as 0.
		if( value == null )
			value = new AlgoValue( tag, 0 );		

		numberModel.setValue( value.getValue() );
	}
	
	@Override
	public void propertyChange( PropertyChangeEvent evt ) {
		updateValue();		
	}

	public void dispose()
	{
		this.model.removePropertyChangeListener(tag.getTag(), this);
		this.numberModel.removeChangeListener( this );
	}
	
	@Override
	public void stateChanged( ChangeEvent e ) {
		model.setAlgoValue( new AlgoValue( tag, numberModel.getValue() ) );	
	}
	
	public void setToolTipText(String text)
	{
		spinner.setToolTipText(text);
	}
	
	/**
	 * Runs only at construction, so later order changes do not alter the enabled state.
	 */
	private void updateEnableState() {
		boolean enable = true;
		Order order = model.getOrder();
		// With no order or no order info the spinner stays enabled.
		if( order!=null && order.getOrderInfo()!=null ) {
			// When amending, the field is only editable if the order allows it
			enable = (order.getOrderInfo().getAmendableFields() & 4)!=0;
		}

		// Children are set too, since disabling the panel alone does not disable the spinner
		// inside it.
		for( Component comp : getComponents() ) {
			comp.setEnabled( enable );
		}
		setEnabled( enable );		
	}	
}
