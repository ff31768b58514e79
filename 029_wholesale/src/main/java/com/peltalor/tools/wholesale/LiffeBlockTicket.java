/*
 * Builds an order ticket for block trades where both counterparties are entered, each with its own
 * reference field, account selector and open/close toggle. The primary order handler from the base
 * ticket serves the upper side, and a second handler created in init serves the lower side, so
 * init must run before createTradeParameters. isComplete requires an account on both handlers, and
 * a listener on the second handler refreshes the enabled state whenever its account changes.
 * getOrderSpecification builds one LiffeBlockOrderSpecification that holds both accounts, both
 * references and both open/close flags, and adds per-leg prices for strategies.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.LiffeBlockOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class LiffeBlockTicket extends WholeSaleTicket {

	/**
	 * Upper and lower panels; setBuySell swaps their color schemes when the direction changes.
	 */
	private JPanel buySide;
	private JPanel sellSide;
	private LabelEditLayout buySideLayout; 
	private LabelEditLayout sellSideLayout; 
	/**
	 * One reference field per side, each copied into its matching handler when the order is built.
	 */
	private JTextField reference1TextField; 
	private JTextField reference2TextField;
    /**
     * One open/close toggle per side; each becomes 1 when selected and 0 otherwise in the order
     * specification.
     */
    private AbstractButton openClose1;
    private AbstractButton openClose2;
	/**
	 * Holds the lower side's account and reference. It is created in init, not by the base ticket.
	 */
	private OrderHandler orderHandler2;
	
	
	/**
	 * Unlike the basis ticket, the Escape binding is installed here in the constructor. The icon
	 * comes from the toolbar's "Block" tool and is set only when that tool has one.
	 */
	public LiffeBlockTicket() {
		setWindowName (MessageFormat.format (bundle.getString("BlockTradeTicketTitle"), ""));
		
		Tool blockTool = ToolBarModel.getInstance ().getTool ("Block");
		OverLayedIcon icon = blockTool.getIcon();
		if (icon != null) {
			setWindowIcon (icon.getIcon ());
		}
		Action escapeAction = new EscapeKeyListener ();
		
		getActionMap (). put ("escape", escapeAction);
		getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "escape");
		
	}
	
	public void populate (OrderHandler orderHandler) {
		super.populate (orderHandler);
		// Starts the second side on the same account as the first; this is a one-time copy made
		// when the ticket is populated.
		orderHandler2.setSelectedAccount (orderHandler.getSelectedAccount ());
	}


	@Override
	protected JPanel createTradeParameters () {
		JPanel result = new JPanel ();
		// Two equal rows, with the upper side above the lower side.
		result.setLayout (new GridLayout (2, 1));

		buySideLayout = new LabelEditLayout ();
		buySide = new JPanel (buySideLayout);
		buySide.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5)); // top, left, bottom, right border
		sellSideLayout = new LabelEditLayout ();
		sellSide = new JPanel (sellSideLayout);
		sellSide.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5)); // top, left, bottom, right border
		
		reference1TextField = new JTextField (15);
		reference1TextField.setTransferHandler (null);
		
		reference2TextField = new JTextField (15);
		reference2TextField.setTransferHandler (null);
		
		
		AccountSelectionWidget accountSelectionWidget1 = new AccountSelectionWidget (ticketBundle.getString ("Account"), orderHandler);
		// The second widget is bound to orderHandler2, so init must already have created it.
		AccountSelectionWidget accountSelectionWidget2 = new AccountSelectionWidget (ticketBundle.getString ("Account"), orderHandler2);
        openClose1 = new JToggleButton (new OpenCloseAction ());
        openClose2 = new JToggleButton (new OpenCloseAction ());
		
        
        
		buySide.add (reference1TextField, ticketBundle.getString ("Reference"));
		buySide.add (accountSelectionWidget1, accountSelectionWidget1. getTitle ());
		buySide.add (openClose1, "");
		
		sellSide.add (reference2TextField, ticketBundle.getString ("Reference"));
		sellSide.add (accountSelectionWidget2, accountSelectionWidget2. getTitle ());
		sellSide.add (openClose2, "");
		
		result.add (buySide);
		result.add (sellSide);
		// Called last because setBuySell dereferences the panels and layouts created above.
		setBuySell (buySell);
		return result;
	}

	@Override
	protected void setTradable (Tradable tradable) {
		// order type 44 is the block order type
		if ((tradable != null) && ((tradable.getExchange().getOrderType(44) == null)
				|| !java.util.EnumSet.of(Tradable.Type.FUTURE, Tradable.Type.OPTION, Tradable.Type.STRATEGY).contains(tradable.getType()))) {
			Component parent = (Component) DesktopController.getInstance ().getActiveDesktop ().getSelectedWindow ();
			// When both conditions hold, the exchange message is the one shown.
			if (tradable.getExchange().getOrderType(44) == null) {
				DialogPane.showMessageDialog (parent,
											  MessageFormat.format (bundle.getString ("BlockUnsupportedExchange"), tradable.getExchange ().getName ()),
											  bundle.getString ("BlockUnsupportedExchangeTitle"),
											  JOptionPane.INFORMATION_MESSAGE);
			} else {
				DialogPane.showMessageDialog (parent,
											  MessageFormat.format (bundle.getString ("BlockUnsupported"), tradable.getFullDisplayName ()),
											  bundle.getString ("BlockUnsupportedTitle"),
											  JOptionPane.INFORMATION_MESSAGE);
			}
			// Returning before super.setTradable keeps the previous tradable and window title in
			// place.
			return;
		}
		
		if (tradable == null) {
			setWindowName (MessageFormat.format (bundle.getString("BlockTradeTicketTitle"),
													""));
		}
		else {
			setWindowName (MessageFormat.format (bundle.getString("BlockTradeTicketTitle"),
													tradable.getFullDisplayName ()));
		}
		super.setTradable (tradable);
		// Re-packs the window after the tradable changes, so the window size follows the new
		// content.
		packWindow ();
	}

	@Override
	protected String getSendActionName () {
		// One label serves both directions here, whereas the basis ticket picks one by direction.
		return bundle.getString ("BlockTradeButton");
	}

	@Override
	protected OrderSpecification getOrderSpecification () {
		LiffeBlockOrderSpecification orderSpec = null;
		
		// Each reference is stored on its own handler first and read back from it when the
		// specification is built.
		orderHandler.setReference (reference1TextField.getText());
		orderHandler2.setReference (reference2TextField.getText());
		
		// The type selects the constructor. setTradable only admits future, option and strategy,
		// the three types handled here; for any other type orderSpec would stay null.
		Tradable tradable = orderHandler.getSelectedTradable ();
		Tradable.Type type = tradable.getType();
		
		if (type == Tradable.Type.FUTURE || type == Tradable.Type.OPTION) {
			// Takes a single price and a single lot count from the primary handler; the lot count
			// applies to both counterparties.
			orderSpec = new LiffeBlockOrderSpecification (buySell,
														  tradable,
														  orderHandler.getSelectedAccount (),
														  orderHandler2.getSelectedAccount (),
														  tradePanel.getPrice (),
														  orderHandler.getLots (),
														  (openClose1.isSelected () ? 1 : 0),
														  (openClose2.isSelected () ? 1 : 0),
														  orderHandler.getReference (),
														  orderHandler2.getReference ());
		} else if (type == Tradable.Type.STRATEGY) {
			// Strategies also carry per-leg prices. The cast holds because init replaces the trade
			// panel with an IndividualLegTradePanel.
			orderSpec = new LiffeBlockOrderSpecification (buySell,
														  (Strategy) tradable,
														  orderHandler.getSelectedAccount (),
														  orderHandler2.getSelectedAccount (),
														  tradePanel.getPrice (),
														  ((IndividualLegTradePanel) tradePanel).getLegPrices (),
														  orderHandler.getLots (),
														  (openClose1.isSelected () ? 1 : 0),
														  (openClose2.isSelected () ? 1 : 0),
														  orderHandler.getReference (),
														  orderHandler2.getReference ());
		}
		
		return orderSpec;
	}
	
	/**
	 * Changes the colors only; unlike the basis ticket, the trade button text is left alone
	 * because it does not depend on direction.
	 */
	protected void setBuySell (BuySell buySell) { 
		super.setBuySell (buySell);

		if (buySell == BuySell.BUY) {
			buySide.setBackground (BUY_BG_COLOR);
			buySide.setForeground (BUY_FG_COLOR);
			buySideLayout.setLabelForeGround (BUY_FG_COLOR);
			sellSide.setBackground (SELL_BG_COLOR);
			sellSide.setForeground (SELL_FG_COLOR);
			sellSideLayout.setLabelForeGround (SELL_FG_COLOR);
		} else {
			buySide.setBackground (SELL_BG_COLOR);
			buySide.setForeground (SELL_FG_COLOR);
			buySideLayout.setLabelForeGround (SELL_FG_COLOR);
			sellSide.setBackground (BUY_BG_COLOR);
			sellSide.setForeground (BUY_FG_COLOR);
			sellSideLayout.setLabelForeGround (BUY_FG_COLOR);
		}
	}
	
	protected void init () {
		super.init ();
		
		// Created fresh on each init. Its listener ties changes of the selected account to
		// refreshEnabledState, because isComplete depends on that account.
		orderHandler2 = new DefaultOrderHandler (); 
		orderHandler2.addPropertyChangeListener ("selectedAccount", 
				new OrderHandlerPropertyChangeListener ());
        
        if (tradePanel != null) {
        	// Disposes any existing trade panel before replacing it.
        	tradePanel.dispose ();
        }

        // This leg-aware panel is what lets the strategy branch of getOrderSpecification read leg
        // prices; it is built on the primary handler.
        tradePanel = new IndividualLegTradePanel (ticketBundle, orderHandler);
	}

	protected boolean isComplete () {
		// Both counterparties need an account before the ticket counts as complete.
		return super. isComplete () && (orderHandler2.getSelectedAccount () != null);
	}
	
	protected void loadContent (Preferences node) throws BackingStoreException {
		RefDataManager mgr = SessionContext.getSessionContext ().getSession ().getRefDataManager ();
				
		super.loadContent (node);
		
		// Preference keys are numbered by side: 1 for the primary handler and 2 for the second. A
		// missing name leaves that handler's account unchanged.
		String traderAccountName = node.get ("TraderAccount1", null);
		if (traderAccountName != null) {
			orderHandler.setSelectedAccount (mgr.getTraderAccount (traderAccountName));
		}

		traderAccountName = node.get ("TraderAccount2", null);
		if (traderAccountName != null) {
			orderHandler2.setSelectedAccount (mgr.getTraderAccount (traderAccountName));
		}
		
		
		// Text defaults to the field's current content. Each toggle is clicked only when its saved
		// flag is true, so its action runs as it would for a user click.
		reference1TextField.setText (node.get ("Reference1", reference1TextField.getText ()));
		if (node.getBoolean("OpenClose1", false)) {
			openClose1.doClick();
		}
		
		reference2TextField.setText (node.get ("Reference2", reference2TextField.getText ()));
		if (node.getBoolean("OpenClose2", false)) {
			openClose2.doClick();
		}
	}
	
	protected void saveContent (Preferences node) throws BackingStoreException {
		super.saveContent (node);
		
		// Each account is saved by name and only when one is selected, so a side without an
		// account leaves its key unwritten.
		if (orderHandler.getSelectedAccount () != null) {
			node.put ("TraderAccount1", orderHandler.getSelectedAccount ().getName ());
		}
		
		if (orderHandler2.getSelectedAccount () != null) {
			node.put ("TraderAccount2", orderHandler2.getSelectedAccount ().getName ());
		}
		
		node.put ("Reference1", reference1TextField.getText ());
		node.putBoolean ("OpenClose1", openClose1.isSelected());
		
		node.put ("Reference2", reference2TextField.getText ());
		node.putBoolean ("OpenClose2", openClose2.isSelected());
		
	}
	
	
	/**
	 * Bound to Escape in the constructor; it disposes the ticket window.
	 */
	private class EscapeKeyListener extends BasicAction {
		
		public void actionPerformed (ActionEvent e) {
			disposeWindow ();
		}
		
	}
	
	private final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName ();
			// Reacts only to "selectedAccount", the single property init registers this listener
			// for.
			if (propertyName.equals ("selectedAccount")) {
				refreshEnabledState ();
			}
		}
	}
	

	/**
	 * Fixed help identifier for this ticket.
	 */
	public String getHelpId () {
		return "LiffeBlockTicket";
	}

}
