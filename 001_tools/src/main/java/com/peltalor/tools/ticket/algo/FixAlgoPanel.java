/*
 * Builds the parameter panel for FIX algo order types. createComponentForParam supplies capped
 * spinners for three tags. For order type ids 506 and 502, when the base panel yields at least
 * four components, createControl lifts them out and lays them out again in one row, with the
 * threshold and slice panels side by side on the right. For that layout, a model listener enables
 * or disables the threshold and slice controls as their selector tags change, and raises or lowers
 * the threshold cap. The lookups expect each parameter panel to hold its label at child index 2
 * and its spinner at index 3.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.OrderType;
import com.peltalor.tools.ticket.OrderParameter;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class FixAlgoPanel extends AlgoParamPanel
{
    private static Logger logger = Logger.getLogger(FixAlgoPanel.class);
    /**
     * Set by createControl and read by the enable helpers, so those helpers may only run after
     * createControl has stored them.
     */
    private TradeTicketModel model;
    private OrderType type;
    
    public JComponent createControl (final OrderType type, final TradeTicketModel model)
    {
        JComponent mainPanel = super.createControl(type, model);
        JPanel rightPanel = new JPanel();
        JPanel valuesPanel = new JPanel(new GridLayout(1,0));
        // Captured before removeAll so that the components can be re-added to the new layout; the
        // order volume, date, threshold, slice comes from the base panel's child order.
        final List<Component> componentList = getComponentList(mainPanel);
        GridBagConstraints gbc = new GridBagConstraints();
        this.model = model;
        this.type = type;
        // Any other order type, or fewer than four components, returns the base panel unchanged.
        if(componentList.size() >= 4 && (type.getOrderTypeId() == 506 || type.getOrderTypeId() == 502)) //VWAP order type panel
        {
            removeAll();
            setLayout(new GridBagLayout()); 

            //This is the spinner component
            final JComponent volumePanel = (JComponent) componentList.get(0);

            //This is the date component
            final JComponent datePanel = (JComponent) componentList.get(1);

            final JComponent thresholdPanel = (JComponent) componentList.get(2);
            thresholdPanel.setBorder(BorderFactory.createTitledBorder(""));

            final JComponent slicePanel = (JComponent) componentList.get(3);
            slicePanel.setBorder(BorderFactory.createTitledBorder(""));

            valuesPanel.add(thresholdPanel);
            valuesPanel.add(slicePanel);
            rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
            rightPanel.add(valuesPanel);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            // Extra width is split with weight 0.7 for the volume column, 0.25 for the date column
            // and 0.85 for the right column. With fill NONE, the right column keeps its preferred
            // size and is centred in its cell.
            gbc.weightx = 0.7;
            add(volumePanel, gbc);
            
            gbc.gridx = 1;
            gbc.weightx = 0.25;
            add(datePanel, gbc);
            
            //Panel with threshold and slice spinner
            gbc.weightx = 0.85;
            gbc.gridx = 2;
            gbc.fill = GridBagConstraints.NONE;
            add(rightPanel, gbc);
            
            // Reacts only to the threshold type and slice conversion option tags; all other
            // property names are ignored.
            model.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent e)
                {
                    if(FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID().equals(e.getPropertyName()))
                    {
                       final AlgoOptionalSpinner thresholdSpinner = (AlgoOptionalSpinner)getSpinner(thresholdPanel);
                       enableThresholdComponents(thresholdPanel);
                       // MAX_QTY lifts the threshold cap; leaving MAX_QTY restores 100.
                       // getOldValue is null when first set.
                       if ("MAX_QTY".equals(e.getNewValue().toString()))
                       {
                           thresholdSpinner.setMaxValue(Integer.MAX_VALUE);
                       }
                       else if(e.getOldValue() != null && "MAX_QTY".equals(e.getOldValue().toString()))
                       {
                           thresholdSpinner.setMaxValue(100);
                       }
                    }
                    else if(FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID().equals(e.getPropertyName()))
                    {
                       enableSliceComponents(slicePanel);
                    }
                }
            });
            // Applies the current selector values once, because the listener only reacts to later
            // changes.
            enableSliceComponents(slicePanel);
            enableThresholdComponents(thresholdPanel);
            return this;
        }
        else
        {
            return mainPanel;
        }
    }
    
    protected Component createComponentForParam(OrderParameter param, TradeTicketModel model)
    {
        if (param instanceof AlgoOrderParameter)
        {
            AlgoOrderParameter algoParam = (AlgoOrderParameter)param;
            // These caps match the ranges FixAlgoBehaviour checks: slice time up to 300 and peg
            // offset up to 20. The threshold value starts capped at 100, which the MAX_QTY
            // listener can lift.
            if(algoParam.getTag().equals(FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID()))
            {
            	return new AlgoTimeSpinner(algoParam.getTag(), model, 300);
            }
            else if(algoParam.getTag().equals(FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID()))
            {
            	return new AlgoOptionalNumberSpinner(algoParam.getTag(), model, 20);
            }
            else if(algoParam.getTag().equals(FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID()))
            {
            	return new AlgoOptionalNumberSpinner(algoParam.getTag(), model, 100);
            }
        }  
        
        return super.createComponentForParam(param, model);
    }
    
    /**
     * Reads the threshold type from the model. When that type does not enable a threshold, the
     * stored threshold value is reset to 0 and the label and spinner are disabled. Any exception,
     * such as a missing tag, panel child or model value, is logged and ends the update.
     */
    private void enableThresholdComponents(JComponent thresholdPanel)
    {
       try
       {
           AlgoTag typeTag = FixAlgoUtil.giveAlgoTag(type.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID());
           AlgoValue thrsType = model.getAlgoValue(typeTag);
           JComponent thresholdLabel = getLabel(thresholdPanel);
           JComponent thresholdSpinner = getSpinner(thresholdPanel);
           String selectedType = thrsType.getValue().toString();
           if(FixAlgoUtil.isThresholdEnabled(selectedType))
           {
             thresholdLabel.setEnabled(true);
             ((AlgoOptionalNumberSpinner)thresholdSpinner).setEnabled(true);
           }
           else
           {
              AlgoTag valueTag = FixAlgoUtil.giveAlgoTag(type.getAlgoTags(), FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID());
              model.setAlgoValue(new AlgoValue(valueTag, 0));   
              thresholdLabel.setEnabled(false);
              ((AlgoOptionalNumberSpinner)thresholdSpinner).setEnabled(false);
           }
        }
        catch(Exception e)
        {
           logger.error("Error at validating Fix Algo fields");
        }
    }
    
    /**
     * Follows the same pattern for the slice option: an option that disables slicing resets the
     * stored slice time to 0 and disables its label and spinner.
     */
    private void enableSliceComponents(JComponent slicePanel)
    {
       try
       {
           AlgoTag typeTag = FixAlgoUtil.giveAlgoTag(type.getAlgoTags(), FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());
           AlgoValue sliceType = model.getAlgoValue(typeTag);
           JComponent sliceLabel = getLabel(slicePanel);
           JComponent sliceSpinner = getSpinner(slicePanel);
           String selectedType = sliceType.getValue().toString();
           if(FixAlgoUtil.isSliceEnabled(selectedType))
           {
             sliceLabel.setEnabled(true);
             ((AlgoTimeSpinner)sliceSpinner).setEnabled(true);
           }
           else
           {
              AlgoTag valueTag = FixAlgoUtil.giveAlgoTag(type.getAlgoTags(), FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID());
              model.setAlgoValue(new AlgoValue(valueTag, 0));   
              sliceLabel.setEnabled(false);
              ((AlgoTimeSpinner)sliceSpinner).setEnabled(false);
           }
        }
        catch(Exception e)
        {
           logger.error("Error at validating Fix Algo fields");
        }
    }
    
    /**
     * The parameter panels are taken from two levels below mainPanel, each time through child 0. A
     * null at either level gives an empty list, which sends createControl to its fallback.
     */
    private List<Component> getComponentList(JComponent mainPanel)
    {
        List<Component> componentList = new ArrayList<Component>();
        JComponent innerPanel = getInnerComponent(getInnerComponent(mainPanel));
        if(innerPanel != null)
        {
          for(Component c: innerPanel.getComponents())
          {
            componentList.add(c);
          }
        }
        return componentList;
    }
    
    /**
     * Returns the first child, or null for a null argument; a component with no children makes
     * getComponent(0) throw.
     */
    private JComponent getInnerComponent(JComponent comp)
    {
    	if(comp instanceof JComponent)
    	{
    		return (JComponent) comp.getComponent(0);
    	}
    	return null;
    }
    
    /**
     * Returns child 3, or null if the panel has fewer than four children or child 3 is not a
     * JComponent. A null result makes the enable helpers throw, and their catch logs it.
     */
    private JComponent getSpinner(JComponent comp)
    {
        JComponent spinner = null;
    	if(comp instanceof JComponent && comp.getComponentCount() > 3 && comp.getComponent(3) instanceof JComponent)
    	{
    		spinner = (JComponent) comp.getComponent(3);
    	}
    	return spinner;
    }
    
    /**
     * Works like getSpinner but for child 2.
     */
    private JComponent getLabel(JComponent comp)
    {
        JComponent label = null;
    	if(comp instanceof JComponent && comp.getComponentCount() > 2 && comp.getComponent(2) instanceof JComponent)
    	{
    		label = (JComponent) comp.getComponent(2);
    	}
    	return label;
    }
}
