package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;

/**This class provides a toolbar holding the account selector, the lots spinner,
 * the flatten button and the implied prices checkbox.
 */
public class ClassicToolbar 
        extends JPanel 
        implements ActionListener, PropertyChangeListener, Disposable{

    /** Standard copyright string*/
    public static final String COPYRIGHT
        = "Copyright (c) Sample Systems Limited 2000-2005";
    
	private Logger logger = Logger.getLogger(ClassicToolbar.class);

    private MagnifyingLotsSpinner lotsSpinner;


    /** Selects the account that orders are placed for. */
    private AccountSelectionWidget accountSelector ;

    
    
    private OrderHandler orderHandler;
	private JToggleButton holdPricesButton = new JToggleButton();
	private JToggleButton holdOrdersButton = new JToggleButton();


	private CardLayout accountCardLayout = new CardLayout();

	private JPanel accountPanel = new JPanel(accountCardLayout);

	private CardLayout flattenCardLayout = new CardLayout();

	private JPanel flattenPanel = new JPanel(flattenCardLayout);

	
    
    /** Name of the show card. */
    public static final String SHOW = "show";

    /** Name of the hidden card. */
    public static final String HIDE = "hide";


    /**
     * This initializer uses the static bundle declared below it. Static fields are set before any
     * instance is created, so the bundle is ready by then.
     */
    JCheckBox impl = new JCheckBox(bundle.getString("Implieds"));
    
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources") ;
	
	/**Action command of the flatten button. */
	private static final String C_FLATTEN = "C_FLATTEN";

	ActionListener listener;
	
	public ClassicToolbar(OrderHandler oh, ActionListener listener) {
		this(oh, listener, "");
	}
	
	public ClassicToolbar(OrderHandler orderhandler, ActionListener listener, String title) {
		this.listener = listener;
		setLayout(new BorderLayout());
		FlowLayout westLayout = new FlowLayout();
		westLayout.setAlignment(FlowLayout.LEFT);
		JPanel west = new JPanel(westLayout);
		west.setOpaque(false);
		FlowLayout eastLayout = new FlowLayout();
		eastLayout.setAlignment(FlowLayout.LEFT);
		JPanel east = new JPanel(eastLayout);
		east.setOpaque(false);
		add(west, BorderLayout.WEST);
		add(east, BorderLayout.EAST);
		// The handler is used on the next line and again later without a check, so it must not be
		// null. That makes the null check further down always true.
		orderHandler = orderhandler;// the panel will take the reference
		orderHandler.addPropertyChangeListener(this);
		lotsSpinner  = new MagnifyingLotsSpinner(orderhandler);
		lotsSpinner.setPreferredSize(new Dimension(50, 25));

		accountSelector = new AccountSelectionWidget(title, orderHandler);
		accountSelector.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Changing the account in the widget updates the handler's selected account.
                orderHandler.setSelectedAccount(accountSelector.getAccount());
            }
		});
		if (orderHandler != null) {
			accountSelector.setAccount(orderHandler.getSelectedAccount());
		}
		// Each card panel holds a real component under SHOW and an empty panel under HIDE, so
		// hiding keeps the toolbar layout steady.
		accountPanel.add(accountSelector, SHOW);
		accountPanel.add(new JPanel(), HIDE);
		west.add(accountPanel);
		west.add(lotsSpinner);
		
		JButton flatten = new JButton(bundle.getString("Flatten_short"));
		flatten.setActionCommand(C_FLATTEN);
		flatten.addActionListener(this);
		flatten.setMargin(new Insets(1, 1, 1, 1));
		flattenPanel.add(flatten, SHOW);
		flattenPanel.add(new JPanel(), HIDE);
		west.add(flattenPanel);

		east.add(impl);
		impl.setOpaque(false);
		// The checkbox starts in step with the handler. propertyChange keeps it that way
		// afterwards.
		impl.setSelected(orderHandler.getImpliedPrices());
		impl.addActionListener(new ActionListener(){
			public void
            actionPerformed(final ActionEvent actionEvent) {
				orderHandler.setImpliedPrices(impl.isSelected());
			}
		});

	}
	
	public void showAccountWidget(boolean show) {
		accountCardLayout.show(accountPanel, show ? SHOW: HIDE);
	}

	public void showFlattenButton(boolean show) {
		flattenCardLayout.show(flattenPanel, show ? SHOW: HIDE);
	}

	/**
	 * Sets the Background colour of this toolbar
	 * @param in the Color
	 * @param dontDisplayImp true hides the implied prices checkbox
	 */
	public void setBackground(Color in, boolean dontDisplayImp) {
		super.setBackground(in);
		if(dontDisplayImp){
			impl.setVisible(false);
		}else{
			impl.setVisible(true);
		}
	}

	/**
	 * Sets the state of the IMPLIEDS checkbox
	 * @param implied true if implied prices should be checked, false otherwise.
	 */
	public void setImpliedPrices(boolean implied){
		impl.setSelected(implied);
		orderHandler.setImpliedPrices(implied);
	}
    
    /**
     * Retrieves the state of the hold prices toggle.
     * @return true if we are to hold prices during trading false otherwise.
     */
    public boolean isHoldPrices(){
    	// The hold buttons are created with the toolbar and are replaced when buildPopupPanel runs,
    	// so these four accessors can always be used.
    	return this.holdPricesButton.isSelected();
    }
    
    /**
     * Sets the hold prices state.
     * @param holdPrices true sets the hold price button to pressed, false otherwise.
     */
    public void setHoldPrices(boolean holdPrices){
    	this.holdPricesButton.setSelected(holdPrices);
    }

	/**
	 * Retrieves the state of the hold orders toggle.
	 * @return true if we are to hold orders during trading false otherwise.
	 */
	public boolean isHoldOrders(){
		return this.holdOrdersButton.isSelected();
	}

	/**
	 * Sets the hold orders state.
	 * @param holdOrders true sets the hold order button to pressed, false otherwise.
	 */
	public void setHoldOrders(boolean holdOrders){
		this.holdOrdersButton.setSelected(holdOrders);
	}
	
	/**Sets the lots to the size of the net position in the selected tradable. */
	private void updateLotsToFlatten() {
		Tradable tradable = orderHandler.getSelectedTradable();
		TraderAccount traderAccount = orderHandler.getSelectedAccount();
		if (tradable != null) {
			TraderPosition position = tradable.getTraderPosition(traderAccount);
			if (position != null) {
				// The net position is turned into a positive lot count, so the lots setting is the
				// same size whether the position is long or short.
				int lts = Math.abs(position.getBoughtLots() - position.getSoldLots());
				orderHandler.setLots(lts);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void
	actionPerformed(final ActionEvent e) {
		String c = e.getActionCommand();
		if( C_FLATTEN.equals(c)){
			updateLotsToFlatten();				
		}
		else{
			logger.info("Unknown action command: " + c);
		}
	}

	/**Checks if the number field in the lots spinner has got the focus.*/
	public boolean
	hasNumberFocus() {
		return lotsSpinner.hasNumberFocus();
	}

	
    /**
     * Creates the pop up panel with the hold orders and hold prices toggles.
     * @return the popup panel.
     */
    private JPanel buildPopupPanel(){
		GridLayout layout = new GridLayout(1, 0);
		JPanel buttonPanel = new JPanel(layout);
		
		GridBagLayout gbl = new GridBagLayout();
		// This replaces the toolbar's own BorderLayout, not the layout of the returned panel.
		this.setLayout(gbl);
		
		holdOrdersButton = new JToggleButton();
		// Both toggles start pressed, so orders and prices are on hold at first. Their commands go
		// to the listener given to the constructor.
		holdOrdersButton.setSelected(true);
		holdOrdersButton.setText(bundle.getString("ORDER_ON_HOLD"));
		holdOrdersButton.setActionCommand(ClassicToolbar.C_ORDERS_ON_HOLD);
		holdOrdersButton.addActionListener(listener);
		holdOrdersButton.setMargin(new Insets(1, 1, 1, 1));
		
		buttonPanel.add(holdOrdersButton);
		
		holdPricesButton = new JToggleButton();
		holdPricesButton.setSelected(true);
		holdPricesButton.setText(bundle.getString("LOTS_ON_HOLD"));
		holdPricesButton.setActionCommand(ClassicToolbar.C_LOTS_ON_HOLD);
		holdPricesButton.addActionListener(listener);
		holdPricesButton.setMargin(new Insets(1, 1, 1, 1));

		buttonPanel.add(holdPricesButton);
		
		return buttonPanel;
    }

    public static final String C_ORDERS_ON_HOLD= "ORDER_ON_HOLD";
	public static final String C_LOTS_ON_HOLD= "LOTS_ON_HOLD";


	/**
	 * This method updates the checkbox for implied prices if the order handler and the panel are out of
	 * sync.
	 * @param pce the instance of PropertyChangeEvent that is being passed from the order handler.
	 */
	public void
    propertyChange(final PropertyChangeEvent pce) {
		if(pce.getPropertyName().equals("IMPLIEDS")){
			Boolean b = (Boolean)pce.getNewValue();
			// Setting the box only when it differs means an echoed event does not change it again.
			if(b.booleanValue() != impl.isSelected()){
				impl.setSelected(b);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.Disposable#dispose()
	 */
	public void
	dispose() {
		// The listener added in the constructor must be removed here, or the handler keeps holding
		// this toolbar.
		orderHandler.removePropertyChangeListener(this);
	}
}
