/*
 * Builds a ticket that sends a pair of opposite-side orders for one tradable at one price, on top
 * of WholeSaleTicket. The ticket keeps two order handlers. orderHandler drives the trade panel,
 * lots and tradable, while orderHandler2 only carries the second side's account. Each side has its
 * own reference field, account widget and open/close component, shown as two colour-coded panels.
 * handleBuySellOrders builds both specifications and sends them together through the first
 * handler, and isComplete insists on two different accounts. The price is seeded from the
 * tradable's price 5, or from the first price event that supplies it, and per-side settings
 * persist in preferences under BS_ keys.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.tools.ticket.OpenCloseComponent;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class BuySellTicket extends WholeSaleTicket {

	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

	private JPanel buySide, sellSide;

	private LabelEditLayout buySideLayout, sellSideLayout;

	/**
	 * Listener that seeds the price once; it is set to null in disposeWindow.
	 */
	private internalPriceListener ipl = new internalPriceListener();

	/**
	 * The tradable that ipl is currently registered on, kept so the listener can be removed when
	 * another tradable needs it or when the window closes.
	 */
	private Tradable tradableStore;

	private OpenCloseComponent openCloseComp1, openCloseComp2;

	private JTextField reference1TextField, reference2TextField;

	private OrderHandler orderHandler2;

	public BuySellTicket() {
		// The title starts with an empty tradable name; setTradable rewrites it once a tradable is
		// known.
		setWindowName(MessageFormat.format(bundle.getString("BuySellTicketTitle"), ""));
		OverLayedIcon ic = ToolBarModel.getInstance().getTool(BuySellTool.TOOL_NAME).getIcon();
		if (ic != null) {
			setWindowIcon(ic.getIcon());
		}

		// Add escape key handling.
		Action escapeAction = new EscapeKeyListener();
		getActionMap().put("escape", escapeAction);
		// Escape anywhere in the focused window disposes the ticket.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

	}

	@Override
	protected JPanel createTradeParameters() {
		JPanel result = new JPanel();
		// Two rows: the first side's panel above the second side's.
		result.setLayout(new GridLayout(2, 1));

		buySideLayout = new LabelEditLayout();
		buySide = new JPanel(buySideLayout);
		buySide.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		sellSideLayout = new LabelEditLayout();
		sellSide = new JPanel(sellSideLayout);
		sellSide.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		reference1TextField = new JTextField(15);
		// Clearing the transfer handler removes Swing's default cut, copy, paste and drag support
		// from the reference fields.
		reference1TextField.setTransferHandler(null);
		reference2TextField = new JTextField(15);
		reference2TextField.setTransferHandler(null);
		// The widgets and open/close components bind to orderHandler2 as well as orderHandler, so
		// both handlers from init must already exist here.
		AccountSelectionWidget accountSelectionWidget1 = new AccountSelectionWidget(
				ticketBundle.getString("Account"), orderHandler);
		AccountSelectionWidget accountSelectionWidget2 = new AccountSelectionWidget(
				ticketBundle.getString("Account"), orderHandler2);
		openCloseComp1 = OpenCloseComponent.createSeperateStyleComponent(orderHandler);
		openCloseComp2 = OpenCloseComponent.createSeperateStyleComponent(orderHandler2);
		buySide.add(reference1TextField, ticketBundle.getString("Reference"));
		buySide.add(accountSelectionWidget1, accountSelectionWidget1.getTitle());
		buySide.add(openCloseComp1, "");
		sellSide.add(reference2TextField, ticketBundle.getString("Reference"));
		sellSide.add(accountSelectionWidget2, accountSelectionWidget2.getTitle());
		sellSide.add(openCloseComp2, "");

		result.add(buySide);
		result.add(sellSide);
		// Called only after both panels exist, because setBuySell recolours them.
		setBuySell(buySell);
		return result;
	}

	@Override
	protected String getSendActionName() {
		return bundle.getString("BuySellTradeButton");
	}

	@Override
	protected OrderSpecification getOrderSpecification() {
		// This ticket never builds a single specification; orders go out through
		// handleBuySellOrders instead.
		throw new NoSuchMethodError("This method is not supported");
	}

	@Override
	public void handleBuySellOrders(ActionEvent e) {
		Tradable tradable = orderHandler.getSelectedTradable();
		Price p1 = tradePanel.getPrice();
		boolean sucess = false;
		// Both legs share one price and take the lot count from the first handler; the first side
		// trades the chosen side and the second the opposite; account, open/close and reference differ.
		OrderSpecification buyOrderSpec = new OrderSpecification(buySell, tradable, orderHandler
				.getSelectedAccount(), tradable.getExchange().getOrderType(2), p1, null, orderHandler
				.getLots(), false, openCloseComp1.getSelectedValue(), null, reference1TextField.getText());

		OrderSpecification sellOrderSpec = new OrderSpecification(buySell == BuySell.BUY ? BuySell.SELL : BuySell.BUY, tradable, orderHandler2
				.getSelectedAccount(), tradable.getExchange().getOrderType(2), p1, null, orderHandler
				.getLots(), false, openCloseComp2.getSelectedValue(), null, reference2TextField.getText());
		try {
			// The second side is passed before the first. Success stays false on an OrderException,
			// so closeTicket is told the trade failed after the error dialog.
			orderHandler.newBuySellOrders(sellOrderSpec, buyOrderSpec, true, this);
			sucess = true;
		} catch (OrderException e1) {
			Component comp = GuiUtils.getTopLevelComponent(this);
			DialogPane.showMessageDialog(comp, new String[] { bundle.getString("PlaceOrderError"),
					e1.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
		}
		// The trade button that fired the event is handed to closeTicket together with the
		// outcome.
		AbstractButton tradeButton = (AbstractButton) e.getSource();
		closeTicket(sucess, tradeButton);
	}

	protected void setBuySell(BuySell buySell) {
		// The base class receives this ticket's resource keys for the two side labels.
		super.setBuySell(buySell, "BuyFirstSide", "SellFirstSide");
		// Colours follow the side each panel trades. With BUY, the first panel gets buy colours
		// and the second gets sell colours; with SELL, the two are swapped.
		if (buySell == BuySell.BUY) {
			buySide.setBackground(BUY_BG_COLOR);
			buySide.setForeground(BUY_FG_COLOR);
			buySideLayout.setLabelForeGround(BUY_FG_COLOR);
			sellSide.setBackground(SELL_BG_COLOR);
			sellSide.setForeground(SELL_FG_COLOR);
			sellSideLayout.setLabelForeGround(SELL_FG_COLOR);

		} else {
			buySide.setBackground(SELL_BG_COLOR);
			buySide.setForeground(SELL_FG_COLOR);
			buySideLayout.setLabelForeGround(SELL_FG_COLOR);
			sellSide.setBackground(BUY_BG_COLOR);
			sellSide.setForeground(BUY_FG_COLOR);
			sellSideLayout.setLabelForeGround(BUY_FG_COLOR);
		}
	}

	@Override
	protected void init() {
		// Every account change on either handler, plus context changes on the first, triggers
		// refreshEnabledState, so the two-account rule in isComplete is re-evaluated.
		OrderHandlerPropertyChangeListener orderHandlerListener = new OrderHandlerPropertyChangeListener();

		orderHandler = new DefaultOrderHandler();
		orderHandler.addPropertyChangeListener("hasOrderContext", orderHandlerListener);
		orderHandler.addPropertyChangeListener("selectedAccount",
				new OrderHandlerPropertyChangeListener());

		orderHandler2 = new DefaultOrderHandler();
		orderHandler2.addPropertyChangeListener("selectedAccount",
				new OrderHandlerPropertyChangeListener());
		// Any earlier trade panel is disposed before a new one bound to the fresh orderHandler
		// replaces it.
		if (tradePanel != null) {
			tradePanel.dispose();
		}
		tradePanel = new TradePanel(ticketBundle, orderHandler, true);
	}

	private final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {
		public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (propertyName.equals("selectedAccount")) {
				refreshEnabledState();
			}else if (propertyName.equals("hasOrderContext")) {
				refreshEnabledState();
			}
		}
	}

	protected boolean isComplete() {
		// Both sides need an account, and the two must differ. For example, account A on both
		// sides returns false before the base rules are consulted.
		if (orderHandler2.getSelectedAccount() == null || orderHandler.getSelectedAccount() == null) {
			return false;
		} else {
			if (orderHandler2.getSelectedAccount().equals(orderHandler.getSelectedAccount())) {
				return false;
			} else {
				return super.isComplete();
			}
		}
	}

	private class EscapeKeyListener extends BasicAction {

		public void actionPerformed(ActionEvent e) {
			disposeWindow();
		}

	}

	@Override
	protected void loadContent(Preferences node) throws BackingStoreException {
		// Base content loads first. Stored account names are then resolved through the reference
		// data manager, and a missing key leaves that side's account unchanged. References fall
		// back to the current text and open/close falls back to 0.
		RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
		super.loadContent(node);
		String traderAccountName = node.get("BS_TraderAccount1", null);
		if( traderAccountName!=null ){
			orderHandler.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
		}
		
		traderAccountName = node.get("BS_TraderAccount2", null);
		if( traderAccountName!=null ){
			orderHandler2.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
		}

		reference1TextField.setText(node.get("BS_Reference1", reference1TextField.getText()));

		openCloseComp1.setSelected(node.getInt("BS_OpenClose1", 0));

		reference2TextField.setText(node.get("BS_Reference2", reference2TextField.getText()));

		openCloseComp2.setSelected(node.getInt("BS_OpenClose2", 0));
	}

	@Override
	protected void saveContent(Preferences node) throws BackingStoreException {
		super.saveContent(node);

		// An account is written only when one is selected, so an unset side leaves whatever value
		// the node already holds.
		if( orderHandler.getSelectedAccount() != null ){
			node.put("BS_TraderAccount1", orderHandler.getSelectedAccount().getName());
		}

		if( orderHandler2.getSelectedAccount() != null ){
			node.put("BS_TraderAccount2", orderHandler2.getSelectedAccount().getName());
		}
		
		node.put("BS_Reference1", reference1TextField.getText());

		node.putInt("BS_OpenClose1", openCloseComp1.getSelectedValue());

		node.put("BS_Reference2", reference2TextField.getText());

		node.putInt("BS_OpenClose2", openCloseComp2.getSelectedValue());
	}

	@Override
	protected void setTradable(Tradable tradable) {

		if (tradable == null) {
			setWindowName(MessageFormat.format(bundle.getString("BuySellTicketTitle"), ""));
		} else {
			setWindowName(MessageFormat.format(bundle.getString("BuySellTicketTitle"), tradable.getFullDisplayName()));
		}
		super.setTradable(tradable);
		// The second handler is pointed at the same tradable after the base class has set the
		// first.
		orderHandler2.setSelectedTradable(tradable);

		handlePriceSetting(tradable);

		packWindow();
	}

	private void handlePriceSetting(Tradable tradable) {
		// The price is cleared first, so a previous tradable's price is not left showing when the
		// new one has none yet.
		tradePanel.setPrice(null);
		if (tradable == null) {
			return;
		}

		Price p = tradable.getPrice(5);
		if (p != null) {
			tradePanel.setPrice(p.getClone());
		} else {
			// The listener moves from any previously watched tradable to this one and waits for a
			// price 5 to arrive.
			if (tradableStore != null) {
				tradableStore.removePriceListener(ipl);
			}
			tradableStore = tradable;
			tradableStore.addPriceListener(ipl);
		}
	}

	@Override
	protected JPanel createButtonPanel() {
		// The close-after-trade checkbox created by the base class is removed and re-added at a
		// new position, selected by default.
		JPanel result = super.createButtonPanel(false, true);
		result.remove(closeAfterTradeCheckBox);
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);

		// Tracing the constraints: gridx 2, then 3 after the increment; gridheight ends at 1;
		// gridy goes from 0 to 1. The checkbox therefore sits in column 3, row 1, anchored to the
		// bottom.
		gbc.gridx = 2;
		gbc.gridheight = 2;

		gbc.gridheight = 1;
		gbc.gridx++;
		gbc.gridy++;
		gbc.anchor = GridBagConstraints.SOUTH;

		closeAfterTradeCheckBox = new JCheckBox(ticketBundle.getString("CAT"));
		closeAfterTradeCheckBox.setSelected(true);
		result.add(closeAfterTradeCheckBox, gbc);

		return result;
	}

	void refreshEnabledState() {
		// Whatever the base class decided, the live price and lots panels are forced back to
		// enabled.
		super.refreshEnabledState();
		livePricePanel.setEnabled(true);
		lotsPanel.setEnabled(true);
	}

	public void disposeWindow() {
		super.disposeWindow();
		// The listener is detached from the watched tradable before the reference to it is
		// dropped.
		if (tradableStore != null) {
			tradableStore.removePriceListener(ipl);
		}
		ipl = null;
	}

	private class internalPriceListener implements PriceListener {
		public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";

		public void priceChange(PriceEvent evt) {
			// The panel is filled only while it has no price, so a price already entered is kept.
			// The listener removes itself as soon as a price 5 exists.
			Price ltp = tradableStore.getPrice(5);
			if (ltp != null) {
				if (tradePanel.getPrice() == null) {
					tradePanel.setPrice(ltp.getClone());
				}
				tradableStore.removePriceListener(ipl);
			}
		}

	}

	public String getHelpId() {
		return "BuySellWholeSaleTicket";
	}

	protected String getToolName() {
		return BuySellTool.TOOL_NAME;
	}
}
