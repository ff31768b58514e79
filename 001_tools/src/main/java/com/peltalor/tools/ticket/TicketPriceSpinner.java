/*
 * Binds one price slot of a TradeTicketModel, chosen by index, to a price spinner in both
 * directions. Model events named price plus the index refresh the spinner with write-back
 * suppressed. Ticks, edits and superclass price callbacks push the spinner value into the model
 * through setValue. The flag shouldUpdateModel decides whether setValue writes to the model and is
 * cleared after each such call, while updateSpinner decides whether it redraws the spinner.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.FontAdjustingTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

public class TicketPriceSpinner extends PriceSpinnerWithBigButtons implements AmendableComponent, PropertyChangeListener {

	/**
	 * Model price slot this spinner edits; with index 1 it reacts to the property named price1.
	 */
	int index=0;
	private TradeTicketModel model;
	private boolean shouldUpdateModel = true;
	private boolean updateSpinner = true;
	
	public TicketPriceSpinner(int initialValIndex, int tabOrder, final TradeTicketModel model)
	{
		super(true);
		index = initialValIndex;
		this.tabOrder = tabOrder;
		this.model = model;
		setTradable(model.getSelectedTradable());
		
		model.addPropertyChangeListener(this);
		// shouldUpdateModel starts true, so this first setValue also writes the shown value back
		// into the model slot.
		setValue(model.getPrice(index));
	}
	
	public int getTabOrder() {
        return tabOrder;
    }


    public void dispose()
    {
        model.removePropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {

       String pName = evt.getPropertyName();

       try {
          // Clearing the flag first keeps values arriving from the model from being written back
          // to it; finally re-arms it even if a handler throws.
          shouldUpdateModel = false;

          if (pName.equals("price"+index)) {
             this.updateSpinnerFromModel();
          }
          else if (pName.equals("selectedTradable")) {

             // tell PriceSpinner that tradable has changed
             setTradable((Tradable) evt.getNewValue());
          }

          super.propertyChange(evt);
       }
       finally {
          shouldUpdateModel = true;
       }
       // disable spinner buttons at price limits
        setEnableStateOnSpinners();
    }

    @Override
    protected void setPrice(final Price p) {
        super.setPrice(p);

        // update the model without pushing the value back into the spinner,
        // be careful on recursion
        shouldUpdateModel = true;
        updateSpinner = false;
        setValue(p);
        updateSpinner = true;
        setEnableStateOnSpinners();
    }

    @Override
    public void setValue(Price p) {

        if (updateSpinner) {
            setValueInSpinner(p);
        }
        if (model != null) {
           try {
              if (shouldUpdateModel) {
                  model.setPrice(index, getValue());
              }
           }
           finally {
              // Clearing here makes each arming good for one model write; the tick methods arm it
              // again before each step.
              shouldUpdateModel = false;
           }
        }
    }

     protected void handleEditingCompleted() {
        model.setPrice(index, getValue());
    }

    protected void tickUp() {
       shouldUpdateModel = true;
       super.tickUp();
       setEnableStateOnSpinners();
    }

     protected void tickDown() {
        shouldUpdateModel = true;
       super.tickDown();
       setEnableStateOnSpinners();
    }

    protected void tickUpFast() {
        shouldUpdateModel = true;
       super.tickUpFast();
    }

    protected void tickDownFast() {
        shouldUpdateModel = true;
       super.tickDownFast();
    }

    private void updateSpinnerFromModel() {
       try {

           // Identity comparison: the tradable is replaced only when the model holds a different
           // object.
           if (getTradable() != model.getSelectedTradable()) {
              setTradable(model.getSelectedTradable());
           }
        shouldUpdateModel = false;
        Price price = model.getPrice(index);

        if (price != null && !((Object) price).equals(getValue())) {
            setValue(price);

            // Only one limit applies: with a maximum set the down button is left as it was, and
            // the minimum is checked only when there is no maximum.
            if (model.getBrokerInterventionMaxPrice() != null) {
                setUpEnabled(price.getPriceOffset(model.getBrokerInterventionMaxPrice()) < 0);
            }
            else if (model.getBrokerInterventionMinPrice() != null) {
               setDownEnabled(price.getPriceOffset(model.getBrokerInterventionMinPrice()) > 0);
            }
            else {
                setUpEnabled(this.isEnabled());
                setDownEnabled(this.isEnabled());
            }

        }

        // A cleared model price also clears the spinner, without writing back because the flag is
        // off.
        if (price == null && getValue() != null) {
                    // Reset text field.
            this.setValue(null);
            }
        }
       finally {
          shouldUpdateModel = true;
       }
    }

    public void setTradable(Tradable tradable) {
        super.setTradable(tradable);

    }

    public int getIndex()
    {
    	return this.index;
    }
    
    @Override
	public JTextComponent createTextComponent() {
		
    	JTextField entryField = new FontAdjustingTextField();
		
		AbstractDocument doc = new PriceDocument(this);
        
        DocumentListener docListener = new LocalDocumentListener(this);
        doc.addDocumentListener(docListener);
        
        doc.setDocumentFilter(this.getPriceDocumentFilter());
        
		entryField.setDocument(doc);
		entryField.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Removing the transfer handler turns off the field's built-in cut, copy, paste and drag
		// support.
		entryField.setTransferHandler(null);
		
		entryField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// do nothing
				
			}

			// Leaving the field rewrites it from the current value in the display settings'
			// fractional formats, replacing unformatted typing; a null value leaves the text as
			// typed.
			public void focusLost(FocusEvent e) {
				if (TicketPriceSpinner.this.getValue() != null) {
                	String s = TicketPriceSpinner.this.getValue().getStringValue((GUISettings.getDisplaySettings().getFractionalPricesRequired()), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
                	TicketPriceSpinner.this.getTextComponent().setText(s);
            	}
			}
				
		});
		
		entryField.addMouseListener(new MouseAdapter() {
			
			public void mouseExited(MouseEvent e) {
                if (TicketPriceSpinner.this.getValue() != null) {
                	String s = TicketPriceSpinner.this.getValue().getStringValue((GUISettings.getDisplaySettings().getFractionalPricesRequired()), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
                	TicketPriceSpinner.this.getTextComponent().setText(s);
            	}
			}
			
		});

		return entryField;    	
    }
    
    protected void commitEditing() {

       Price p = this.getValue();
       Price modelPrice = model.getPrice(index);

       // Reverts to the model price when the spinner has no value or disagrees with a non-null
       // model price; with both null it sets null.
       if (p == null || (modelPrice != null && !((Object) p).equals(modelPrice))) {
          this.setValue(modelPrice);
       }
       setEnableStateOnSpinners();
       super.commitEditing();
   }

    /**
     * Same limit rule as in updateSpinnerFromModel but read from the model's price; a null price
     * makes both buttons follow the spinner's enabled state.
     */
    private void setEnableStateOnSpinners() {
    	Price p = model.getPrice(index);
          if (p != null && model.getBrokerInterventionMaxPrice() != null) {
             setUpEnabled(p.getPriceOffset(model.getBrokerInterventionMaxPrice()) < 0);
          }
          else if (p != null && model.getBrokerInterventionMinPrice() != null) {
             setDownEnabled(p.getPriceOffset(model.getBrokerInterventionMinPrice()) > 0);
          }
          else {
             setUpEnabled(this.isEnabled());
             setDownEnabled(this.isEnabled());
    }
    }
}
