/*
 * Builds the Prism parameter section of the ticket. It holds lots and price spinners next to a
 * hotzone spinner and a hide-in-cold-zone checkbox; for id 208 it adds a clip spinner and a
 * suspend-while-hung checkbox. createControl builds the panel once per model and caches it. The
 * attribute controls write straight into the model's PrismSpecifics and listen to it for changes
 * made elsewhere. Changes to selected orders or the tradable rerun enableComponents.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.layoutmanagers.CenterLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Panel to allow configuration of the Prism order type
 * 
 */
public class PrismPanel implements ParamPanel, PropertyChangeListener
{
    private SpinnerWithBigButtons priceSpinner;
    private LotsSpinnerWithBigButtons lotsSpinner;
    private ClipSpinner clipSpinner;
    private JPanel theParamPanel;
    private TradeTicketModel model;
    private JLabel hotZoneLabel;
    private JSpinner hotZoneSpinner;
    private JCheckBox hidden;
    private JCheckBox suspendWhileHung;
    /**
     * This holds the order type id that the panel was built for, as given to the constructor.
     */
    private int orderType;


    /**
     * Creates the panel for the given order type id
     */
    public PrismPanel(int orderType)
    {
        super();
        this.orderType = orderType;
    }

    @Override
    public JComponent createControl(OrderType t, TradeTicketModel model)
    {
        // The panel is rebuilt only on the first call or when a different model is passed.
        // Repeated calls with the same model return the cached panel and add no more listeners.
        if (theParamPanel == null || this.model != model)
        {
            this.model = model;
            createTheParamPanel();
            enableComponents();
            model.addPropertyChangeListener("selectedOrders", this);
            model.addPropertyChangeListener("selectedTradable", this);
        }
        return theParamPanel;
    }

    private void createTheParamPanel()
    {
        // order type 208 (Prism iceberg) gets an extra clip spinner
        int columns = (orderType == 208)? 3:2;
        // The grid has one column per spinner: three when the clip spinner is added, two
        // otherwise.
        JPanel twoSpinnerPanel = new JPanel(new GridLayout(1,columns));
        lotsSpinner = TicketUtil.createLotsSpinner(model);
        lotsSpinner. setTitle(TicketUtil.VOLUME);
        twoSpinnerPanel.add(lotsSpinner);

        priceSpinner = TicketUtil.createPriceSpinner(0, model); 
        priceSpinner.setTitle(TicketUtil.PRICE);
        twoSpinnerPanel.add(priceSpinner);

        if (orderType == 208){
            // clipSpinner is created only here, so it stays null for any other id.
            clipSpinner = new ClipSpinner(model, false); 
            clipSpinner.setTitle(TicketUtil.CLIP);
            TicketUtil.setSpinnerSize(clipSpinner);
            twoSpinnerPanel.add(clipSpinner);
            

        }
        theParamPanel = new JPanel(new BorderLayout());
        theParamPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        theParamPanel.setLayout(new BorderLayout());
        theParamPanel.add(twoSpinnerPanel, BorderLayout.CENTER);

        JPanel attributesPanel = createAttributesPanel();
        // The hotzone and checkbox block sits to the east of the spinner grid.
        theParamPanel.add(attributesPanel,BorderLayout.EAST);
    }

    private JPanel createAttributesPanel()
    {
        JPanel centeringPanel = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
        JPanel result = new JPanel(new BorderLayout(2,2));
        result.add(createHotZonePanel(),BorderLayout.NORTH);
        result.add(createTriggerDistancePanel(),BorderLayout.SOUTH);
        centeringPanel.add(result);
        return centeringPanel;
    }

    private JPanel createHotZonePanel()
    {
        JPanel hotZonePanel = new JPanel();
        hotZonePanel.setLayout(new BorderLayout());
        hotZoneLabel = new JLabel("hotzone size");
        hotZoneLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The spinner's value lives in PrismSpecifics, through HotZoneSpinnerModel, rather than in
        // the spinner model itself.
        hotZoneSpinner = NumberSpinner.createNumberSpinner(new HotZoneSpinnerModel(model), false);
        hotZonePanel.add(hotZoneSpinner);
        hotZonePanel.add(hotZoneLabel, BorderLayout.NORTH);
        return hotZonePanel;
    }

    private JPanel createTriggerDistancePanel()
    {
        JPanel triggerPanel = new JPanel();
        triggerPanel.setLayout(new BoxLayout(triggerPanel, BoxLayout.Y_AXIS));
        hidden = new JCheckBox("Hide in Cold Zone");
        // The checkbox starts from the model's current state; each click writes the new state
        // back.
        hidden.setSelected(model.getPrismSpecifics().isHiddenInColzone());
        hidden.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                model.getPrismSpecifics().setHiddenInColdzone(hidden.isSelected());
            }
        });
        triggerPanel.add(hidden);

        if (orderType == 208){
           suspendWhileHung = new JCheckBox("Susp while hung");
           suspendWhileHung.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                model.getPrismSpecifics().setsSuspendWhileHung(suspendWhileHung.isSelected());
            }
        });
        // This listener keeps the checkbox in step when the flag changes in the model. setSelected
        // fires no ActionEvent, so the update does not write back to the model.
        model.getPrismSpecifics().addPropertyChangeListener("susp", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (model.getPrismSpecifics().isSusepededWhileHung() != suspendWhileHung.isSelected()){
                    suspendWhileHung.setSelected(model.getPrismSpecifics().isSusepededWhileHung());
                }
            }
        });
           triggerPanel.add(suspendWhileHung);
        }
        
       model
                .getPrismSpecifics().addPropertyChangeListener("hidden", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The check skips setSelected when the box already matches the model.
                if (model.getPrismSpecifics().isHiddenInColzone() != hidden.isSelected()){
                    hidden.setSelected(model.getPrismSpecifics().isHiddenInColzone());
                }
            }
        });
        return triggerPanel;
    }
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        enableComponents();
    }
    /**
     * This needs createTheParamPanel to have run first, since it uses the spinners and checkboxes
     * directly. Price and volume follow their parameters' canBeAltered. The Prism attributes are
     * disabled in amend mode.
     */
    private void enableComponents()
    {
        priceSpinner.setEnabled(model.getPriceParameter() != null && model.getPriceParameter().canBeAltered());
        lotsSpinner.setEnabled(model.getVolumeParameter() !=  null && model.getVolumeParameter().canBeAltered());
        boolean enabled = model.getTicketMode() != OrderHandler.TicketMode.AMEND;
        hotZoneLabel.setEnabled(enabled);
        hotZoneSpinner.setEnabled(enabled);
        hidden.setEnabled(enabled);
        // The null check covers panels built for an id other than 208, which have no suspend
        // checkbox.
        if (suspendWhileHung != null){
            suspendWhileHung.setEnabled(enabled);
        }
    }

    /**
     * This spinner model reads and writes the hotzone size on PrismSpecifics. The bounds given to
     * super, 0 to 1000 in steps of 1, are not used by these overridden value methods.
     */
    private class HotZoneSpinnerModel extends SpinnerNumberModel
    {
        PrismSpecifics attr;

        public HotZoneSpinnerModel(TradeTicketModel model)
        {
            super(model.getPrismSpecifics().getHotzoneSize(), 0, 1000, 1);
            attr = model.getPrismSpecifics();
            // The listener reacts only to the "hotzone" property. It passes the new value through
            // setValue, so fireStateChanged refreshes the spinner.
            attr.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (evt.getPropertyName().equals("hotzone"))
                    {
                        setValue(evt.getNewValue());
                    }
                }

            });
        }

        @Override
        public Object getValue()
        {
            return attr.getHotzoneSize();
        }

        @Override
        public void setValue(Object value)
        {
            // Values that are not Integer are ignored.
            if (value instanceof Integer)
            {
                attr.setHotzoneSize((Integer) value);
                fireStateChanged();
            }
        }

        @Override
        public Object getNextValue()
        {
            // This returns the current size plus 1.
            return attr.getHotzoneSize() + 1;
        }

        @Override
        public Object getPreviousValue()
        {
            // Stepping down stops at 1: a size of 3 gives 2, while a size of 1 stays 1 because 1 -
            // 1 <= 0.
            if (attr.getHotzoneSize() - 1 <= 0)
            {
                return attr.getHotzoneSize();
            }
            else
            {
                return attr.getHotzoneSize() - 1;
            }
        }
    }


}
