/*
 * Lays out the iceberg order parameters: a total volume spinner, a price spinner, and a bordered
 * clip panel. The clip panel holds min and max clip spinners, random/fixed radio buttons and a
 * clip-count label. The panel listens to six properties of the ticket model and builds its widgets
 * lazily on the first createControl call. Each model change refreshes the radio selection, the
 * clip-count text, both clip spinners and the enabled state. The same listeners that the
 * constructor adds are removed again in dispose.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Model listeners are registered at construction, but the widgets they touch exist only after
 * initialize has run through createControl.
 */
public class IcebergPanel extends JPanel implements ParamPanel, PropertyChangeListener, Disposable
{
    /**
     * Guards initialize so the widgets are built once; later createControl calls return the same
     * panel unchanged.
     */
    private boolean isInitialized = false;
    private TradeTicketModel model;
    private ClipSpinner minSpinner;
    private AmendableClipSpinner maxSpinner;
    private JRadioButton fixed;
    private JRadioButton random;
    private JLabel clipNumberLabel;
    private SpinnerWithBigButtons priceSpinner;
    private SpinnerWithBigButtons volumeSpinner;

    IcebergPanel(final TradeTicketModel model)
    {
        this.model = model;

        // Each name here must match a removal in dispose, or the model keeps a reference to this
        // panel.
        model.addPropertyChangeListener("icebergType", this);
        model.addPropertyChangeListener("ticketMode", this);
        model.addPropertyChangeListener("clipsize", this);
        model.addPropertyChangeListener("minclipsize", this);
        model.addPropertyChangeListener("lots", this);
        model.addPropertyChangeListener("selectedOrders", this);
    }

    /**
     * Order matters: createGui must create the spinners and buttons before updateIcebergType and
     * updateEnableState read or toggle them.
     */
    protected void initialize()
    {
        if (!isInitialized)
        {
            createGui();
            updateIcebergType();
            updateEnableState();

            isInitialized = true;
        }
    }


    private void createGui()
    {
        setLayout(new OrderParamLayout(2));

        // The 0 passed here is the price-spinner index that TicketUtil uses, for example when it
        // works out the price tab order.
        priceSpinner = TicketUtil.createPriceSpinner(0,model);
        volumeSpinner = TicketUtil.createLotsSpinner(model);

        volumeSpinner.setTitle(TicketUtil.TOTAL);
        priceSpinner.setTitle(TicketUtil.PRICE);

        add(volumeSpinner, "LEFT_TO_RIGHT");

        // The fixed button is created here, before createClipPanel runs, because createClipPanel
        // sets its selection and puts it in the radio group and panel.
        fixed = new JRadioButton(TicketUtil.FIXED);
        fixed.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               model.setIcebergType(OrderHandler.IcebergType.FIXED);

            }
        });

        add(priceSpinner, "LEFT_TO_RIGHT");
        add(createClipPanel(), "LAST_COMPONENT");
    }

    private Component createClipPanel()
    {
        // Only the max spinner implements AmendableComponent, which lets updateEnableState keep it
        // enabled while a fixed iceberg is amended.
        maxSpinner = new AmendableClipSpinner(model, false);
        maxSpinner.setTitle(TicketUtil.MAX_CLIP);

        minSpinner = new ClipSpinner(model, true);
        minSpinner.setTitle(TicketUtil.MIN_CLIP);

        // The trailing spaces reserve width until propertyChange writes the first real count.
        clipNumberLabel = new JLabel(TicketUtil.CLIP_COUNT + "      ");

        random = new JRadioButton("Random");
        random.setSelected(model.getIcebergType() == OrderHandler.IcebergType.RANDOM);
        fixed.setSelected(model.getIcebergType() == OrderHandler.IcebergType.FIXED);
        random.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
               model.setIcebergType(OrderHandler.IcebergType.RANDOM);
            }
        });

        // Grouping the two buttons makes random and fixed mutually exclusive; the model's iceberg
        // type stays the source of truth.
        ButtonGroup bg = new ButtonGroup();
        bg.add(random);
        bg.add(fixed);

        JPanel clipPanel = new JPanel();
        clipPanel.setLayout(new BorderLayout());


        JPanel spinnerPanel = new JPanel(new GridLayout(1,2));
        spinnerPanel.add(minSpinner);
        spinnerPanel.add(maxSpinner);
        clipPanel.add(spinnerPanel,BorderLayout.NORTH);


        JPanel radioPanel = new JPanel(new GridLayout(1,2));
        radioPanel.add(random);
        radioPanel.add(fixed);
        clipPanel.add(radioPanel,BorderLayout.CENTER);

        clipNumberLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);

        clipPanel.add(clipNumberLabel,BorderLayout.SOUTH);
        clipPanel.setBorder(BorderFactory.createEtchedBorder());

        return clipPanel;
    }

    /**
     * A ClipSpinner that also reports itself as amendable, with a tab order of -1.
     */
    private class AmendableClipSpinner extends ClipSpinner implements AmendableComponent
    {
        AmendableClipSpinner(OrderHandler orderHandler,boolean minClip)
        {
            super(orderHandler, minClip);
        }

        public int getTabOrder()
        {
            return -1;
        }
    }



    /**
     * Ignores both arguments and returns this same panel; the model used is the one given to the
     * constructor.
     */
    public JComponent createControl( OrderType t, TradeTicketModel model )
    {
        initialize();

        return this;
    }


    /**
     * Runs for every registered property, not only iceberg type, so the clip count and enable
     * state are recomputed on each change. Example: lots 10, clip size 3, min clip 2 in random
     * mode gives ceil(10/3)=4 and ceil(10/2)=5, so the label reads the count followed by "4 - 5";
     * fixed mode shows only 4.
     */
    public void propertyChange( PropertyChangeEvent evt )
    {
        if(evt.getPropertyName().equals("icebergType") )
        {
            updateIcebergType();
        }
        double lots = model.getLots();
        double clipSize = model.getClipSize();
        double minClipSize = model.getMinClipSize();
        clipNumberLabel.setText( TicketUtil.CLIP_COUNT + " "
                + (int)Math.ceil( lots / clipSize ) + (model.getIcebergType() == OrderHandler.IcebergType.RANDOM ? " - "
                + ( int ) Math.ceil( lots / minClipSize ) : ""));

        // The event is forwarded so each clip spinner can update its own value from the model.
        maxSpinner.propertyChange( evt );
        minSpinner.propertyChange( evt );
        updateEnableState();
        repaint();
    }

    /**
     * Outside amend mode everything is enabled. In amend mode, price and volume follow their
     * parameter's canBeAltered flag, with a missing parameter meaning disabled. The max clip stays
     * editable only for a fixed iceberg, and min clip and the type buttons are locked.
     */
    private void updateEnableState()
    {
        boolean enabled =     model.getTicketMode() != OrderHandler.TicketMode.AMEND  ;

        priceSpinner.setEnabled( enabled || (model.getPriceParameter() != null ? model.getPriceParameter().canBeAltered() : false)  ) ;
        volumeSpinner.setEnabled(  enabled || (model.getVolumeParameter() != null ? model.getVolumeParameter().canBeAltered() : false)  );
        maxSpinner.setEnabled( enabled || model.getIcebergType() == OrderHandler.IcebergType.FIXED );
        minSpinner.setEnabled( enabled );
        fixed.setEnabled( enabled );
        random.setEnabled( enabled );

    }

    /**
     * Random shows the min spinner and titles the other one "max". Fixed hides the min spinner and
     * uses the single clip title. Any other type leaves visibility and titles as they were.
     */
    private void updateIcebergType()
    {
          if( model.getIcebergType() == OrderHandler.IcebergType.RANDOM )
          {
              minSpinner.setVisible(  true );
              maxSpinner.setTitle( "max" );
          }
          if( model.getIcebergType() == OrderHandler.IcebergType.FIXED )
          {
              minSpinner.setVisible(  false );
              maxSpinner.setTitle( TicketUtil.CLIP);

          }

          // The radio buttons are re-synced from the model so a type change made elsewhere is
          // reflected here.
          random.setSelected(model.getIcebergType() == OrderHandler.IcebergType.RANDOM);
          fixed.setSelected(model.getIcebergType() == OrderHandler.IcebergType.FIXED);

    }

    public void dispose()
    {
        model.removePropertyChangeListener("icebergType", this);
        model.removePropertyChangeListener("ticketMode", this);
        model.removePropertyChangeListener("clipsize", this);
        model.removePropertyChangeListener("minclipsize", this);
        model.removePropertyChangeListener("lots", this);
        model.removePropertyChangeListener("selectedOrders", this);
    }
}
