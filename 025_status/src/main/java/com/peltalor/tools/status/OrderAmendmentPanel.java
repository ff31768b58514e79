/*
 * Swing panel that shows one order from an AbstractOrderAmendmentModel and lets the user amend its
 * account, reference, lots and up to two prices. The constructor builds every component, and the
 * model's orderChanged callback then drives resetOrderInformation, enableComponents and
 * updateOrderInformation to reload, gate and label them. A lock checkbox, selected at start, keeps
 * editing disabled until the user clears it. Apply compares the edited values with the model and
 * sends only the changed ones as an OrderAmendment through the panel's own OrderHandler. Property
 * events for colour, lots and price re-run the colour and Apply-button logic.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.orders.AbstractOrderAmendmentModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.FillsMiniTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Listens to its own model, colour settings, spinners, keys and buttons, so all GUI refreshes are
 * routed through the handler methods at the end of the class.
 */
public class OrderAmendmentPanel extends JPanel implements AbstractOrderAmendmentModel.OrderChangedListener,
PropertyChangeListener, PriceListener, Disposable, KeyListener,
ActionListener {

    //~ Static fields/initializers +++++++++++++++++++++++++++++++++++++++++++

    private static Logger logger = Logger.getLogger(OrderAmendmentPanel.class);
    /**
     * Supplies the button and lock texts, while the separate bundle below supplies the field and
     * price labels.
     */
    private static final ResourceBundle resourceBundle = GuiUtils
            .getResourceBundle();

    //~ Instance fields ++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /*
     * Our orders
     */
    private AbstractOrderAmendmentModel model;
    
    /**
     * Created per panel and shared by the account widget, reference field and lots spinner;
     * amendments are sent through it and it is disposed with the panel.
     */
    private OrderHandler orderHandler;
        
    /* comps */

    AccountSelectionWidget widget;

    private JPanel accountInfoPanel;
    private ReferenceField reference;
    private JPanel priceLotsPanel;
    
    private LotsSpinnerWithBigButtons lotsSpinner;
    private PriceSpinnerWithBigButtons price1Spinner;
    private PriceSpinnerWithBigButtons price2Spinner;
    
    /**
     * Titles start as "0" and are rewritten by updateOrderInformation (filled/working lots, P1 and
     * P2 values); their colours follow the lock state and the buy/sell text colour.
     */
    private TitledBorder lotsTitleBorder;
    private TitledBorder price1TitleBorder;
    private TitledBorder price2TitleBorder;

    private FillsMiniTableModel fillModel;
    private JPanel fillPanel;
    private JTable fillTable;
    private JScrollPane spFills;
    private JPanel livePricePanel;
    private JPanel lotsPanel;
    private JPanel price1Panel;
    private JPanel price2Panel;
    
    private JLabel lblReference;
    private JLabel lblBid;
    private JLabel lblOffer;
    private JLabel lblLast;
    private PriceLabel lblBidVal;
    private PriceLabel lblOfferVal;
    private PriceLabel lblLastVal;
    /**
     * Action commands set on the lock box and the two buttons; actionPerformed dispatches on these
     * strings and logs any other command as an error.
     */
    private static final String C_LOCK = "C_LOCK";
    private static final String C_APPLY = "C_APPLY";
    private static final String C_CANCEL = "C_CANCEL";
    private JLabel lblInstrumentName;
    private JPanel instrumentNamePanel;
    private JLabel lblOrderId;
    private JPanel orderIdPanel;
    private JPanel buttonPanel;
    private JCheckBox cbLock;
    private JButton applyButton;
    private JButton cancelButton;
    
    /**
     * Reassigned from StatusTool on every setColourEffects call; the constructor adds this panel
     * as a listener to them only after that first call has set them.
     */
    private GUIColor buyBGColour;
    private GUIColor sellBGColour;
    private GUIColor buyFGColour;
    private GUIColor sellFGColour;
    /**
     * Background used when the model is null or the order is neither buy nor sell, and by
     * disableComponents.
     */
    private Color disabledColour = Color.LIGHT_GRAY;
    private Color textColour = Color.BLACK;
    
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Read once when the class loads and used only by BuySellRenderer for fill rows, so unlike the
	 * GUIColor fields they do not follow later colour changes.
	 */
	private static final java.awt.Color BUY_BG = GUISettings
			.getDisplaySettings().getColor(126);

	private static final java.awt.Color BUY_FG_COLOR = GUISettings
			.getDisplaySettings().getColor(127);

	private static final java.awt.Color SELL_BG = GUISettings
			.getDisplaySettings().getColor(
					128);

	private static final java.awt.Color SELL_FG_COLOR = GUISettings
			.getDisplaySettings().getColor(129);
			

	/**
	 * Builds the full GUI through the no-argument constructor before attaching the model, because
	 * setModel registers for order changes and those callbacks use the components.
	 */
	public OrderAmendmentPanel(AbstractOrderAmendmentModel model) {
        this();
        setModel(model);
    }
    /**
     * Order matters: defineGui creates the components that resetOrderInformation clears, and
     * setColourEffects assigns the four GUIColor fields that the listener registrations below
     * would otherwise find null.
     */
    public OrderAmendmentPanel() {
    	super(new GridBagLayout(), true);
    	
    	orderHandler =new DefaultOrderHandler();
    
    	widget = new AccountSelectionWidget("Amend Orders Account", orderHandler);
    	defineGui();
        resetOrderInformation();
        setColourEffects();
        
        buyFGColour.addPropertyChangeListener(this);
        sellFGColour.addPropertyChangeListener(this);
        buyBGColour.addPropertyChangeListener(this);
        sellBGColour.addPropertyChangeListener(this);
                
    }
    
    /*
     * This is the main panel
     */
    private void defineGui() {
    	
    	// One constraints object is reused for every cell, so each add resets all fields it relies
    	// on. Row 0 holds account info, lots/price1/fills, price2 and live prices; row 1 holds the
    	// instrument name, buttons and order id.
    	GridBagConstraints gc = new GridBagConstraints();
    	gc.insets = new Insets(0, 5, 0, 5);
    		
    	// The sub-panels must exist before the key listeners and layout below refer to their
    	// components.
    	defineAccountInfoPanel();
    	defineLotsAndPricePanel();
    	defineLivePricesPanel();
    	defineButtonPanel();
    	defineInstrumentNamePanel();
    	defineOrderIdPanel();
    	definePrice2Panel();
   
    	// Registering on the panel and on every text component means Enter in any field reaches
    	// keyReleased and can trigger Apply.
    	addKeyListener(this);
    	reference.addKeyListener(this);
    	
    	lotsSpinner.getTextComponent().addKeyListener(this);
    	
    	price1Spinner.getTextComponent().addKeyListener(this);
    	price2Spinner.getTextComponent().addKeyListener(this);
    	
    	  	
    	gc.gridx = 0;
    	gc.gridy = 0;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.LINE_START;
    	add(accountInfoPanel, gc);
    	
    	gc.gridx = 1;
    	gc.gridy = 0;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.CENTER;
    	add(priceLotsPanel, gc);
    	
    	gc.gridx = 2;
    	gc.gridy = 0;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.BOTH;
    	gc.anchor = GridBagConstraints.CENTER;
    	add(price2Panel, gc);
    	
    	gc.gridx = 3;
    	gc.gridy = 0;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.CENTER;
    	add(livePricePanel, gc);
    	
    	gc.gridx = 0;
    	gc.gridy = 1;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.LINE_END;
    	add(instrumentNamePanel, gc);
    	
    	gc.gridx = 1;
    	gc.gridy = 1;
    	gc.gridwidth = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	gc.anchor = GridBagConstraints.CENTER;
    	add(buttonPanel, gc);
    	
    	gc.gridx = 2;
    	gc.gridy = 1;
    	gc.fill = GridBagConstraints.HORIZONTAL;
    	// REMAINDER lets the order id label span the price2 and live-price columns.
    	gc.gridwidth = GridBagConstraints.REMAINDER;
    	gc.anchor = GridBagConstraints.LINE_START;
    	add(orderIdPanel, gc);
    	
        // The panel starts locked, so setButtonState disables Cancel, and Apply stays off until
        // the user clears the lock and the model holds a valid order.
        cbLock.setSelected(true);
    	
    	setButtonState();
    	
    }
    
    private void defineAccountInfoPanel(){
    	
    	lblReference = new JLabel(bundle.getString("OrderReferenceName"));
    	
 
    	reference = new ReferenceField(orderHandler);
    	reference.setMaxInput(25);
    	
    	// Three stacked rows: account widget, reference label, reference field.
    	accountInfoPanel = new JPanel(new GridLayout(3,1));
    	accountInfoPanel.setOpaque(false);
    	    	
    	 accountInfoPanel.add(widget);
    	
      	accountInfoPanel.add(lblReference);
    	accountInfoPanel.add(reference);
    }
    private void defineLotsAndPricePanel(){
    	priceLotsPanel = new JPanel(new BorderLayout());
    	priceLotsPanel.setOpaque(false);
    	
    	lotsTitleBorder =  new TitledBorder(new EmptyBorder(0, 0, 0, 0),
    			"0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, getFont(), Color.GRAY);
    	lotsPanel = new JPanel();
    	lotsPanel.setOpaque(false);
    	lotsSpinner = new LotsSpinnerWithBigButtons(orderHandler, true);
    	lotsSpinner.setBorder(lotsTitleBorder);
    	lotsPanel.add(lotsSpinner);
    	// Lets lots changes from the handler reach propertyChange, which re-evaluates whether
    	// Apply is allowed.
    	orderHandler.addPropertyChangeListener(this);
    	
    	price1TitleBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0),
    			"0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, getFont(), Color.GRAY);
    	price1Panel = new JPanel();
    	price1Panel.setOpaque(false);
    	price1Spinner = new PriceSpinnerWithBigButtons(true);
       	price1Spinner.setForeground(Color.YELLOW);
       	price1Spinner.setBorder(price1TitleBorder);
       	// Price spinner events arrive in propertyChange; a "PRICE_EVENT" re-runs setButtonState so
       	// the stop price-pair check sees the new value.
       	price1Spinner.addPropertyChangeListener(this);
    	price1Panel.add(price1Spinner);
      
        
    	
    	defineFillsPanel();
    	
    	// Lots on the left, price 1 in the middle and the fills table on the right; price 2 sits
    	// in its own grid column.
    	priceLotsPanel.add(lotsPanel, "West");
    	priceLotsPanel.add(price1Panel, "Center");
    	priceLotsPanel.add(fillPanel, "East");
    		
    }
    
    private void definePrice2Panel(){
    	
    	price2TitleBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0),
    			"0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, getFont(), Color.GRAY);
    	price2Panel = new JPanel();
    	price2Panel.setOpaque(false);
    	price2Spinner = new PriceSpinnerWithBigButtons(true);
       	price2Spinner.setForeground(Color.YELLOW);
       	price2Spinner.setBorder(price2TitleBorder);
       	price2Spinner.addPropertyChangeListener(this);
    	price2Panel.add(price2Spinner);
    }
    
    
    private void defineFillsPanel() {
    	 fillPanel = new JPanel();
    	 fillPanel.setOpaque(false);

    	 fillTable = new JTable();
    	 // String cells are coloured by the fill's side, and Price cells use the shared
    	 // single-line price renderer.
    	 fillTable.setDefaultRenderer(String.class, new BuySellRenderer());
    	 fillTable.setDefaultRenderer(Price.class, 
    			 PriceTableCellRenderer.getSingleLineInstance());

    	 spFills = new JScrollPane();
    	 // Setting minimum, preferred and maximum to the same 130x80 size keeps the fills scroll
    	 // pane fixed whatever the row count.
    	 spFills.setMaximumSize(new Dimension(130, 80));
    	 spFills.setMinimumSize(spFills.getMaximumSize());
    	 spFills.setPreferredSize(spFills.getMaximumSize());
    	 spFills.setViewportView(fillTable);
    	 
    	 fillPanel.add(spFills);
    }
    
    private void defineLivePricesPanel(){
    	// Four rows of label/value pairs: bid, offer, last, then a padding row.
    	livePricePanel = new JPanel(new GridLayout(4, 2));
    	livePricePanel.setOpaque(false);
    	
    	lblBid = new JLabel(bundle.getString("Bid"));
    	lblBid.setForeground(Color.WHITE);
    	lblOffer = new JLabel(bundle.getString("Offer"));
    	lblOffer.setForeground(Color.WHITE);
    	lblLast = new JLabel(bundle.getString("Last"));
    	lblLast.setForeground(Color.WHITE);
  
        
    	lblBidVal = new PriceLabel();
    	lblBidVal.setForeground(Color.YELLOW);
        lblOfferVal = new PriceLabel();
    	lblOfferVal.setForeground(Color.YELLOW);
        lblLastVal = new PriceLabel();
    	lblLastVal.setForeground(Color.YELLOW);
        
    
    	livePricePanel.add(lblBid);
    	livePricePanel.add(lblBidVal);
    	livePricePanel.add(lblOffer);
    	livePricePanel.add(lblOfferVal);
    	livePricePanel.add(lblLast);
    	livePricePanel.add(lblLastVal);  
    	
    	//blank label that pads the size of this panel
    	JLabel fudge = new JLabel("                   ");
    	livePricePanel.add(fudge);
    	livePricePanel.add(fudge);
    	
    }
  
    private void defineInstrumentNamePanel(){
    	instrumentNamePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    	instrumentNamePanel.setOpaque(false);
       	lblInstrumentName = new JLabel();
    	instrumentNamePanel.add(lblInstrumentName);
    }
    
    private void defineOrderIdPanel(){
    	orderIdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	orderIdPanel.setOpaque(false);
       	lblOrderId = new JLabel();
    	orderIdPanel.add(lblOrderId);
    }
    
    private void defineButtonPanel() {
    	buttonPanel = new JPanel();
    	buttonPanel.setOpaque(false);
        cbLock = new JCheckBox();
        cbLock.setOpaque(false);
        cbLock.setForeground(Color.WHITE);
        cbLock.setVerticalTextPosition(JButton.TOP);
        cbLock.setVerticalAlignment(JButton.CENTER);
        cbLock.setText(resourceBundle.getString("ButtonLockText"));
        cbLock.setActionCommand(C_LOCK);
        cbLock.addActionListener(this);
        // Apply
        applyButton = new JButton(resourceBundle.getString("Apply"), ImageManager
                .getLocalizedApplyIcon());
        applyButton.setActionCommand(C_APPLY);
        applyButton.addActionListener(this);
        // Cancel
        cancelButton = new JButton(resourceBundle.getString("Cancel"), ImageManager
                .getLocalizedCancelIcon());
        cancelButton.setActionCommand(C_CANCEL);
        cancelButton.addActionListener(this);

        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(cbLock);
        
       
    }
    
    /**
     * Colours each String cell from the fill at the same row of fillModel. It relies on
     * updateOrderInformation having set fillModel together with the table model, so that row
     * indexes line up.
     */
    private class BuySellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                                                                        hasFocus, row, column);
            label.setHorizontalAlignment(SwingConstants.RIGHT);

            Fill fill = fillModel.getFill(row);
            
            // Any side other than BUY, including SELL, gets the sell colours.
            java.awt.Color background = fill.getBuySell().equals(BuySell.BUY) ? BUY_BG : SELL_BG;
            java.awt.Color foreground = fill.getBuySell().equals(BuySell.BUY) ? BUY_FG_COLOR : SELL_FG_COLOR;
            label.setBackground(background);
            label.setForeground(foreground);
            
            return label;
        }
    }
    
    /**
     * Disable all components to prevent updates.
     */
    private void disableComponents() {
        // The lock checkbox is deliberately left untouched so the user can still unlock the panel
        // after everything else is greyed out.
        widget.setEnabled(false);
        widget.setFocusable(false);
  
        reference.setEnabled(false);
        reference.setFocusable(false);
        lotsSpinner.setEnabled(false);
        lotsSpinner.setFocusable(false);
        lotsTitleBorder.setTitleColor(Color.GRAY);
        
        price1Spinner.setEnabled(false);
        price1Spinner.setFocusable(false);
        price1TitleBorder.setTitleColor(Color.GRAY);
        price2Spinner.setEnabled(false);
        price2Spinner.setFocusable(false);
        price2TitleBorder.setTitleColor(Color.GRAY);
        fillTable.setEnabled(false);
        spFills.getViewport().setBackground(Color.GRAY);
        cancelButton.setEnabled(false);
        cancelButton.setFocusable(false);
        applyButton.setEnabled(false);
        applyButton.setFocusable(false);
        setBackground(disabledColour);
    }

    /**
     * Enabled components as necessary.
     */
    private void enableComponents() {
        // Nothing is enabled while locked, without a model, or for an order the model reports as
        // invalid. In those cases the components keep whatever state disableComponents left them
        // in.
        if (!cbLock.isSelected() && model != null && model.isValidOrder()) {
            widget.setEnabled(true);
            widget.setFocusable(true);
            reference.setEnabled(true);
            reference.setFocusable(true);     
            cbLock.setEnabled(true);
            cbLock.setFocusable(true);
            
            // Run after the lock box is enabled so Apply and Cancel reflect the current lock, lots
            // and price-pair state.
            setButtonState();
  
            // Lots and price spinners are only ever enabled for working orders; for other valid
            // orders only the account and reference stay editable, matching what submitAmend sends
            // for them.
            if (model.isWorkingOrder()) {
                /*
                 * Further enable only those fields that can be edited
                 * (flags: 4 lots, 8 price 1, 0x10 price 2, 1 account).
                 */
                int amendableFields = model.getOrder().getOrderInfo().getAmendableFields();
                // Example: amendableFields 0x0C gives 4 and 8 set, so lots and price 1 become
                // editable, while price 2 and the account widget, enabled above, are switched off
                // again.
                boolean enable = (amendableFields & 4) != 0;
                lotsSpinner.setEnabled(enable);
                lotsSpinner.setFocusable(enable);
                // These title colours hold only until setColourEffects runs, which it does next in
                // the lock and reset paths and which sets all three titles to the side's text
                // colour.
                lotsTitleBorder.setTitleColor(Color.WHITE);
                enable = ((amendableFields & 8) != 0);
                price1Spinner.setEnabled(enable);
                price1Spinner.setFocusable(enable);
                price1TitleBorder.setTitleColor(Color.YELLOW);
                enable = ((amendableFields & 0x10) != 0);
                price2Spinner.setEnabled(enable);
                price2Spinner.setFocusable(enable);
                price2TitleBorder.setTitleColor(Color.YELLOW);
                enable = ((amendableFields & 1) != 0);
                widget.setEnabled(enable);
                widget.setFocusable(enable);
            }
        }
    }

    
    /**
     * Reset order information considering the current state.
     */
    private void resetOrderInformation() {
        /*
         * Reset the GUI
         */
        lblInstrumentName.setText(" ");
        lblOrderId.setText(" ");

        // Clearing the tradable and text first means an invalid or missing order leaves the
        // spinners blank instead of showing the previous order's values.
        lotsSpinner.setTradable(null);
        lotsSpinner.setValue(0);
        lotsSpinner.getTextComponent().setText("");
        price1Spinner.setTradable(null);
        price1Spinner.getTextComponent().setText("");

        if (model != null) {
            final Order o = model.getOrder();
            final OrderInfo oi = o == null
                                 ? null : o.getOrderInfo();
           
             final TraderAccount ta = oi == null
                    ? null : oi.getTraderAccount();

            // The account is copied into the widget even for invalid orders, so the panel still
            // shows whose order it was.
            if (ta != null) {
                widget.setAccount(ta);
            }
        }

        // Always disables first; the valid-order branch then re-enables only what enableComponents
        // allows, so edit state never leaks between orders.
        disableComponents();

        if (model != null && model.isValidOrder()) {
        	enableComponents();
           lotsSpinner.setValue(model.getLots());

           price1Spinner.setTradable(model.getTradable());
           price1Spinner.setValue(model.getPrice(1));
           // Orders with a single price hide the price 2 spinner and leave it holding its old
           // value. submitAmend likewise ignores price 2 when the model has fewer than two price
           // fields.
           if (model.getPriceFieldCount() < 2) {
               price2Spinner.setVisible(false);
           } else {
               price2Spinner.setVisible(true);
               price2Spinner.setTradable(model.getTradable());
               price2Spinner.setValue(model.getPrice(2));
           }
           
            lblInstrumentName.setText(model.getTradableName());
            lblOrderId.setText("ID: " + model.getOrderId());

            widget.setAccount(model.getOrder().getOrderInfo().getTraderAccount());
              
            widget.getAccount();

    	
        } 
        	
        
        // Needed because price2Spinner visibility and label texts may have changed the layout.
        revalidate();

        /*
         * Reset color stuff in GUI
         */
        setColourEffects();
    }
    
    /**
     * Update GUI of colour.
     */
    private void setColourEffects() {
        /*
         * Save colours before calcuation.
         */
        buyBGColour = StatusTool.COLOR_STATUS_BUY_BG;
        // The colours are refetched from StatusTool each time, so a colour change event followed
        // by this call picks up the current settings.
        sellBGColour = StatusTool.COLOR_STATUS_SELL_BG;
        buyFGColour = StatusTool.COLOR_STATUS_BUY_FG;
        sellFGColour = StatusTool.COLOR_STATUS_SELL_FG;
        /*
         * Set the backgroud
         */
        if (model == null) {
            setBackground(disabledColour);
            textColour = Color.BLACK;
        } else if (model.getBuySell() == BuySell.BUY) {
            setBackground(buyBGColour.getColor());
            textColour = buyFGColour.getColor();
        } else if (model.getBuySell() == BuySell.SELL) {
            setBackground(sellBGColour.getColor());
            textColour = sellFGColour.getColor();
        } else {
            setBackground(disabledColour);
            textColour = Color.BLACK;
        }
        /*
         * Set text's foreground
         */
        price1Spinner.setForeground(textColour);
        price2Spinner.setForeground(textColour);
        lotsSpinner.setForeground(textColour);
        // Keeps the empty area of the fills table matching the panel background.
        spFills.getViewport().setBackground(getBackground());
        lblBid.setForeground(textColour);
        lblOffer.setForeground(textColour);
        lblLast.setForeground(textColour);
        lblBidVal.setForeground(textColour);
        lblOfferVal.setForeground(textColour);
        lblLastVal.setForeground(textColour);
          
        lblOrderId.setForeground(textColour);
        lblInstrumentName.setForeground(textColour);
        lotsTitleBorder.setTitleColor(textColour);
        price1TitleBorder.setTitleColor(textColour);
        price2TitleBorder.setTitleColor(textColour);
        lblReference.setForeground(textColour);
        cbLock.setForeground(textColour);
        // repaint contents
        repaint();
    }
    
    /**
     * Update GUI of order information.
     */
    private void updateOrderInformation() {
        /*
         * Fill in the current information
         */
        if (model != null) {
            // The reference field is reloaded from the model on every refresh, which is how Cancel
            // discards a typed reference.
            reference.setText(model.getReference());
             
            if (model.getAccount() != null)
            {
            	widget.setAccount(model.getAccount());
            }

            /*
             * Fill in price information if present and order is still active.
             */
            if (model.isValidOrder()) {
                // Example: 3 lots filled out of 10 working gives the title "3/10". Invalid orders
                // keep the previous title.
                lotsTitleBorder.setTitle("" + model.getFilledLots() + "/" + model.getWorkingLots());
            }
            // Titles are only overwritten when a price exists, so an order without a second price
            // keeps the last P2 title.
            if (model.getPrice(1) != null){
            	price1TitleBorder.setTitle("P1: " + model.getPrice(1));
            }
            if (model.getPrice(2) != null){
            	price2TitleBorder.setTitle("P2: " + model.getPrice(2));
            }

            // A null fills model leaves the table empty.
            fillModel = (FillsMiniTableModel) model.getFills();
            if (fillModel != null) {
                fillTable.setModel(fillModel);
            } else {
                fillTable.setModel(new DefaultTableModel());
            }
            fillTable.revalidate();
            fillTable.repaint();
        }
    }
    
    /**
     * A different replacement model causes the old one to be unhooked and disposed, since the
     * panel owns it. Passing null just detaches. The GUI is refreshed only when the new model
     * fires orderChanged.
     */
    public void setModel(AbstractOrderAmendmentModel model) {
        if (this.model != null && !this.model.equals(model) && this.model != null) {
            this.model.removeOrderChangedListener(this);
            this.model.dispose();
        }

        this.model = model;

        if (this.model != null) {
            this.model.addOrderChangedListener(this);
        }
    }
    
    /**
     * Releases everything the panel created or registered with: its model, the colour listeners,
     * the three spinners and its OrderHandler. The panel should not be used afterwards.
     */
    public void dispose() {
        if (model != null) {
            model.dispose();
        }
        buyFGColour.removePropertyChangeListener(this);
        sellFGColour.removePropertyChangeListener(this);
        buyBGColour.removePropertyChangeListener(this);
        sellBGColour.removePropertyChangeListener(this);
        
        lotsSpinner.dispose();
        price1Spinner.dispose();
        price2Spinner.dispose();
        
        orderHandler.dispose();
        
        price1Spinner.removePropertyChangeListener(this);
        price2Spinner.removePropertyChangeListener(this);
      
    }
  
    private void setButtonState()
    {
    	// Apply is refused without a model or order, and also when the lots in the spinner do not
    	// exceed the filled lots of an order that is not completed.
    	if (model == null){
    		applyButton.setEnabled(false);
    	}
    	else if (model.getOrder() == null){
    		applyButton.setEnabled(false);
    	}
    	else if ((lotsSpinner.getValue().intValue() <= model.getOrder().getOrderInfo().getFilledLots()) && !model.getOrder().getOrderInfo().isCompleted()) {
    	       	applyButton.setEnabled(false);
    	          }
    	else{
    		applyButton.setEnabled(!cbLock.isSelected());
    	}
    	// Cancel depends only on the lock, so it stays usable even when Apply is refused.
    	cancelButton.setEnabled(!cbLock.isSelected());
    		
    	
    	// The price-pair check runs only when both spinners hold a value. isLimitPriceValid
    	// returns true for any order type that is not a stop needing two prices, so Apply is
    	// left as set above in that case.
    	if ((price1Spinner.getValue()) != null && (price2Spinner.getValue() != null)){
    		if (!isLimitPriceValid()){
    			applyButton.setEnabled(false);
    		}
    	}
    		    	    	
    }
    
    /**
     * Returns false without a model or order, and true for any order type that is not a stop or
     * needs fewer than two prices. For two-price stops, a buy needs price 1 at or below price 2
     * and a sell needs price 1 at or above it.
     */
    private boolean isLimitPriceValid() {
    	if (model == null || model.getOrder() == null) {
    		return false;
    	}
    	OrderType type = model.getOrder().getOrderType();
    	if (!type.isStop() || type.getNumPricesReqd() < 2){
    		return true;
    	}
    	
    	Price p1 = (Price) price1Spinner.getValue();
    	Price p2 = (Price) price2Spinner.getValue();
    	if (p1 == null || p2 == null){
    		return false;
    	}

    	// Example: a buy stop with P1 100 and P2 105 passes, while P1 110 and P2 105 fails and
    	// setButtonState disables Apply. Sides other than BUY or SELL pass.
    	BuySell buyMode = model.getOrder().getBuySell();
    	if (buyMode == BuySell.BUY) {
    		// check p1 <= p2
    		// EARLY RETURN
    		return p1.compareTo(p2) <= 0;
    	 }
    	else if (buyMode == BuySell.SELL) {
    		// check p1 >= p2
    		// EARLY RETURN
    		return p1.compareTo(p2) >= 0;
    	}

    	return true;
   }
    
	/**
	 * Shows three of the tradable's prices, formatted with its ticks per point, in the bid, offer
	 * and last labels. A null event or tradable blanks all three labels.
	 */
	public void priceChange(PriceEvent evt) {
		if ((evt != null) && (evt.getTradable() != null)) {
			Tradable tradable = evt.getTradable();
			lblBidVal.setPrice(tradable.getPrice(0), tradable.getTicksPerPoint());
			lblOfferVal.setPrice(tradable.getPrice(1), tradable.getTicksPerPoint());
			lblLastVal.setPrice(tradable.getPrice(5), tradable.getTicksPerPoint());
		} else {
			lblBidVal.setText(" ");
			lblOfferVal.setText(" ");
			lblLastVal.setText(" ");
		}
	}
    	
	//Invoked when a key has been typed.
	public void keyTyped(KeyEvent e) {
	}

	//Invoked when a key has been pressed.
	public void keyPressed(KeyEvent e) {
	}

	//Invoked when a key has been released.
	public void keyReleased(KeyEvent e) {
		// Enter acts like a click on Apply only when the button is enabled, so keyboard submits
		// obey the same lock, lots and price checks.
		if ((e.getKeyCode() == KeyEvent.VK_ENTER) && applyButton.isEnabled()) {
			applyButton.doClick();
		}
	}
	
	// implement ActionListener
	public void actionPerformed(ActionEvent e) {
	    // Apply submits the amendment, Cancel reloads the model's values over any edits, and Lock
	    // toggles editing and then reapplies colours and button state.
	    final String c = e.getActionCommand();

	    if (C_APPLY.equals(c)){
	    	submitAmend();
	    	((JButton) e.getSource()).getModel().setPressed(false);
	    }
	    else if (C_CANCEL.equals(c)){
	    	// Reset clears and disables the fields, then updateOrderInformation refills the
	    	// reference, account, titles and fills from the model.
	    	resetOrderInformation();
	    	updateOrderInformation();
	    	((JButton) e.getSource()).getModel().setPressed(false);
	    }
	    else if (C_LOCK.equals(c)) {
	        if (cbLock.isSelected()) {
	        	disableComponents();
	        }
	        else {
	        	enableComponents();
	        }
	        setColourEffects();
	        setButtonState();
	    }
	    else {
	        OrderAmendmentPanel.logger.error("ButtonActionListener.actionPerformed: Unknown action command (" + c + ")");
	    }
	}

	public void orderChanged(Order before, Order after) {
		// Compared by identity, so a full reset happens only when a different Order object
		// arrives; updates to the same object go straight to the refresh steps below.
		if (before != after) {
			resetOrderInformation();
		}

		/* Get latest shot */
		if (after == null) {
			disableComponents();
		}
		
		if (after != null) {
			enableComponents();
		}

		/* Update order? */
		if (model != null) {
			Order tempO = model.getOrder();
			if (tempO != null) {
				// An order that has become invalid is reset again, which leaves its fields
				// disabled while still showing its id and account.
				if (!model.isValidOrder()) {
					resetOrderInformation();
				}
			}
		}
		// Runs last so that button state and titles reflect the model after any reset above.
		setButtonState();
		updateOrderInformation();
		repaint();
	}

	private void submitAmend()
	{
		// Nothing is sent for an invalid order.
		if (model.isValidOrder())
		{
			// Orders that are not working can only have their account and reference amended; lots
			// and prices are passed as -1 and null.
			if (!model.isWorkingOrder()){
				// The reference is compared untrimmed but sent trimmed, so trailing spaces alone
				// count as a change.
				boolean refChanged = !reference.getText().equals(model.getReference());
				boolean accountChanged = !widget.getAccount().equals(model.getAccount());
				
				// Non-short-circuit OR: all flags are computed anyway, and an amendment is sent
				// only if at least one is true.
				if (refChanged
						| accountChanged)
				{
					OrderAmendment amendment = new OrderAmendment(
							accountChanged ? widget.getAccount() : null,
							null, null,
							-1, -1, // Ignore minlots and bBlock.
							null,
							refChanged ? reference.getText().trim() : null);
					
					try {
						// Failures are only logged; the panel is not reset, so the user's edits
						// stay in the fields.
						orderHandler.amendOrder(model.getOrder(), amendment, this);
					} catch (OrderException e) {
						logger.error("Could not amend order ", e);
					}
				}
			}
			else{
				boolean refChanged = !reference.getText().equals(model.getReference());
				boolean accountChanged = !widget.getAccount().equals(model.getAccount());
				boolean price1Changed = (price1Spinner.getValue() == null) ? false : !price1Spinner.getValue().equals(model.getPrice(1));
				// Price 2 counts only when the model has more than one price field and its spinner
				// holds a value.
				boolean price2Changed = ((model.getPriceFieldCount() > 1) && (price2Spinner.getValue() != null)) ? !price2Spinner.getValue().equals(model.getPrice(2)) : false;
				boolean lotsChanged = (lotsSpinner.getValue() == null) ? false : model.getLots() != lotsSpinner.getValue().intValue();
				
				if (refChanged
						| accountChanged
						| price1Changed
						| price2Changed
						| lotsChanged)
				{

					// Example: a working order of 10 lots with the spinner at 12 and nothing else
					// changed sends lots 12, null account, null prices and null reference.
					OrderAmendment amendment = new OrderAmendment(
							accountChanged ? widget.getAccount() : null,
							price1Changed ? (Price)price1Spinner.getValue() : null, 
							price2Changed ? (Price)price2Spinner.getValue() : null, 
							lotsChanged ? lotsSpinner.getValue().intValue(): -1, 
							-1, // Ignore minlots and bBlock.
							null,
							refChanged ? reference.getText().trim() : null);
					
					try {
						orderHandler.amendOrder(model.getOrder(), amendment, this);
					} catch (OrderException e) {
						logger.error("Could not amend order ", e);
					}
				
				
				}

				
			}
		}
			
		
	}

	//listens for colour, lots and price changes
	public void propertyChange(PropertyChangeEvent evt){
		// Colour events refresh all colours, while lots and price events only re-evaluate Apply
		// and Cancel.
		if (evt.getPropertyName() == "colorChange"){
			setColourEffects();
		}
		if (evt.getPropertyName().equals("lots")){
			setButtonState();
		}
		if (evt.getPropertyName().equals("PRICE_EVENT")){
			setButtonState();
		}
	}

}
