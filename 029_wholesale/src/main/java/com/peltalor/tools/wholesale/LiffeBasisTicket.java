/*
 * Builds and runs an order ticket for basis trades. The upper panel takes the ticket's own side
 * (reference, account, open/close toggle), and the lower panel takes the cash-leg details (ISIN
 * code, cash price, methodology, reference number). createTradeParameters builds both panels and
 * must finish before setBuySell runs, because setBuySell recolors those panels and relabels the
 * trade button. getOrderSpecification merges the field text with the order handler's tradable,
 * account and lots into a LiffeBasisOrderSpecification. setTradable refuses instruments this
 * ticket cannot trade, and saveContent and loadContent keep the field values under fixed
 * preference keys.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class LiffeBasisTicket extends WholeSaleTicket {

	
	/**
	 * Upper panel: setBuySell gives it the buy colors for a buy and the sell colors for a sell,
	 * with the lower panel always taking the opposite scheme.
	 */
	private JPanel sellSide;
	private JPanel buySide;
	
	/**
	 * Kept as fields so setBuySell can recolor the labels these layouts draw, not just the panel
	 * backgrounds.
	 */
	private LabelEditLayout sellSideLayout; 
	private LabelEditLayout buySideLayout; 
	
	
	/**
	 * Created in createTradeParameters and read again when the order is built and when preferences
	 * are saved or loaded.
	 */
	JTextField referenceTextField; 
	JTextField isinCodeTextField; 
	JTextField cashPriceTextField; 
	JTextField methodologyTextField; 
	JTextField referenceNoTextField; 
	AccountSelectionWidget  accountSelectionWidget;
    AbstractButton openClose;
	
	
	/**
	 * The title starts with an empty tradable name until setTradable fills it in; the icon comes
	 * from the toolbar's "Basis" tool and is set only when that tool has one.
	 */
	public LiffeBasisTicket() {
		setWindowName (MessageFormat.format (bundle.getString("BasisTradeTicketTitle"), ""));
		
		Tool basisTool = ToolBarModel.getInstance ().getTool ("Basis");
		OverLayedIcon icon = basisTool.getIcon();
		if (icon != null) {
			setWindowIcon (icon.getIcon ());
		}
	}


	
	@Override
	protected JPanel createTradeParameters () {
		JPanel result = new JPanel ();
		// Stacks the upper panel above the lower one.
		result.setLayout (new BoxLayout (result, BoxLayout.Y_AXIS));
		
		buySideLayout = new LabelEditLayout ();
		sellSideLayout = new LabelEditLayout ();
		
		buySide = new JPanel (buySideLayout);
		buySide.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5)); // top, left, bottom, right border
		sellSide = new JPanel (sellSideLayout);
		sellSide.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5)); // top, left, bottom, right border
		
		// The selected state of this toggle becomes the open/close flag in the order
		// specification: 1 when selected, 0 otherwise.
		openClose = new JToggleButton (new OpenCloseAction ());
		
		buySide.setBackground (BUY_BG_COLOR);
		buySide.setForeground (BUY_FG_COLOR);
		sellSide.setBackground (SELL_BG_COLOR);
		sellSide.setForeground (SELL_FG_COLOR);
		
		referenceTextField = new JTextField (15); 
		// Removing the transfer handler turns off the text field's default Swing drag-and-drop and
		// cut/copy/paste support; the same is done for each field below.
		referenceTextField.setTransferHandler (null);
		
		accountSelectionWidget = new AccountSelectionWidget (ticketBundle.getString ("Account"), orderHandler);
		

		isinCodeTextField  = new JTextField (15);
	    isinCodeTextField.setTransferHandler (null);
		
	    cashPriceTextField  = new JTextField (15);
	    cashPriceTextField.setTransferHandler (null);
		
	    methodologyTextField  = new JTextField (5);
	    methodologyTextField.setTransferHandler (null);
		
	    referenceNoTextField  = new JTextField (15);
	    referenceNoTextField.setTransferHandler (null);

	    // Buyer
		buySide.add (referenceTextField, ticketBundle.getString ("Reference"));
		// Each component is added with its label text as the layout constraint; the toggle gets an
		// empty label.
		buySide.add (accountSelectionWidget, accountSelectionWidget. getTitle ());
		buySide.add (openClose, "");
	    
	    // Seller
	    sellSide.add (isinCodeTextField, bundle.getString("BasisISINCode"));
	    sellSide.add (cashPriceTextField, bundle.getString("BasisCashPrice"));
	    sellSide.add (methodologyTextField, bundle.getString("BasisMethodology"));
	    sellSide.add (referenceNoTextField, bundle.getString("BasisReferenceNo"));
	    
		result.add (buySide);
		result.add (sellSide);
		// Applies the current direction only now, because setBuySell dereferences the panels and
		// layouts created above.
		setBuySell (buySell);
		
		Action escapeAction = new EscapeKeyListener ();
		getActionMap (). put ("escape", escapeAction);
		// Bound for the whole focused window, so Escape closes the ticket whichever child has
		// focus.
		getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0), "escape");
		return result;
	}
	
	@Override
	protected String getSendActionName () {
		// Uses the same bundle keys that setBuySell puts on the trade button, so the action name
		// and the button text agree.
		return bundle.getString (buySell == BuySell.BUY ? "BasisBuyTradeButton" : "BasisSellTradeButton");
	}

	@Override
	protected OrderSpecification getOrderSpecification () {
		// The typed reference is stored on the handler first and read back from it below as the
		// order's reference.
		orderHandler.setReference (referenceTextField.getText());

		// The order type is derived from the selected tradable, the price comes from the trade
		// panel and the lots from the handler. The cash-leg fields go in as raw text without
		// parsing, so an empty field yields an empty string.
		LiffeBasisOrderSpecification orderSpec = new LiffeBasisOrderSpecification (buySell,
																				   orderHandler.getSelectedTradable (),
																				   orderHandler.getSelectedAccount (),
																				   LiffeBasisOrderSpecification.getBasisOrderType (orderHandler.getSelectedTradable ()),
																				   tradePanel.getPrice (),
																				   orderHandler.getLots (),
																				   (openClose.isSelected () ? 1 : 0),
																				   orderHandler.getReference (),
																				   isinCodeTextField.getText (),
																				   cashPriceTextField.getText (),
																				   methodologyTextField.getText (),
																				   referenceNoTextField.getText ());
		
		return orderSpec;
	}


	/**
	 * A sell swaps the schemes: the upper panel takes the sell colors and the lower the buy
	 * colors. Labels are recolored through the layouts as well as the panels, and the trade button
	 * text follows the direction.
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
			tradeButton.setText (bundle.getString("BasisBuyTradeButton"));
		} else {
			buySide.setBackground (SELL_BG_COLOR);
			buySide.setForeground (SELL_FG_COLOR);
			buySideLayout.setLabelForeGround (SELL_FG_COLOR);
			sellSide.setBackground (BUY_BG_COLOR);
			sellSide.setForeground (BUY_FG_COLOR);
			sellSideLayout.setLabelForeGround (BUY_FG_COLOR);
			tradeButton.setText (bundle.getString("BasisSellTradeButton"));
			
		}
	}

	@Override
	protected void saveContent (Preferences node) throws BackingStoreException {
		super.saveContent (node);
		
		// The account is stored by name and only when one is selected; loadContent resolves that
		// name back through the reference data.
		if (orderHandler.getSelectedAccount () != null) {
			node.put ("TraderAccount", orderHandler.getSelectedAccount ().getName ());
		}
		
		node.put ("Reference", referenceTextField.getText ());
		node.putBoolean ("OpenClose", openClose.isSelected());
		
		node.put ("ISINCode", isinCodeTextField.getText ());
		node.put ("CashPrice", cashPriceTextField.getText ());
		node.put ("Methodology", methodologyTextField.getText ());
		node.put ("ReferenceNo", referenceNoTextField.getText ());
	}

	@Override
	protected void loadContent (Preferences node) throws BackingStoreException {
		RefDataManager mgr = SessionContext.getSessionContext ().getSession ().getRefDataManager ();
		
		super.loadContent (node);
		
		// Without a saved name, the handler keeps its current account.
		String traderAccountName = node.get ("TraderAccount", null);
		if (traderAccountName != null) {
			orderHandler.setSelectedAccount (mgr.getTraderAccount (traderAccountName));
		}
		// Each text key defaults to the field's current text, so a missing key leaves that field
		// unchanged.
		referenceTextField.setText (node.get ("Reference", referenceTextField.getText ()));
		if (node.getBoolean("OpenClose", false)) {
			// doClick is used so the toggle fires its action as a user click would; nothing
			// happens when the saved flag is false or absent.
			openClose.doClick();
		}
		isinCodeTextField.setText (node.get ("ISINCode", isinCodeTextField.getText ()));
		cashPriceTextField.setText (node.get ("CashPrice", cashPriceTextField.getText ()));
		methodologyTextField.setText (node.get ("Methodology", methodologyTextField.getText ()));
		referenceNoTextField.setText (node.get ("ReferenceNo", referenceNoTextField.getText ()));
	}
	
	@Override
	protected void setTradable (Tradable tradable) {
		// order type 43 is the basis order type; strategies are not supported
		if ((tradable != null) && ((tradable.getExchange().getOrderType(43) == null) || (tradable instanceof Strategy))) {
			Component parent = (Component) DesktopController.getInstance ().getActiveDesktop ().getSelectedWindow ();
			// When both conditions hold, the exchange message is the one shown.
			if (tradable.getExchange().getOrderType(43) == null) {
				DialogPane.showMessageDialog (parent,
											  MessageFormat.format (bundle.getString ("BasisUnsupportedExchange"), tradable.getExchange ().getName ()),
											  bundle.getString ("BasisUnsupportedExchangeTitle"),
											  JOptionPane.INFORMATION_MESSAGE);
			} else {
				DialogPane.showMessageDialog (parent,
											  MessageFormat.format (bundle.getString ("BasisUnsupported"), tradable.getFullDisplayName ()),
											  bundle.getString ("BasisUnsupportedTitle"),
											  JOptionPane.INFORMATION_MESSAGE);
			}
			// Returning before super.setTradable keeps the previous tradable and window title in
			// place.
			return;
		}
		
		if (tradable == null) {
			setWindowName (MessageFormat.format (bundle.getString("BasisTradeTicketTitle"),
													""));
		}
		else {
			setWindowName (MessageFormat.format (bundle.getString("BasisTradeTicketTitle"),
													tradable.getFullDisplayName ()));
		}
		
		super.setTradable (tradable);
	}
	
	/**
	 * Bound to Escape in createTradeParameters; it disposes the ticket window.
	 */
	private class EscapeKeyListener extends BasicAction {
		
		public void actionPerformed (ActionEvent e) {
			disposeWindow ();
		}
		
	}

	/**
	 * Fixed help identifier for this ticket.
	 */
	public String getHelpId () {
		return "LiffeBasisTicket";
	}

}
