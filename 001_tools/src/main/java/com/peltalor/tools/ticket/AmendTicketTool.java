/*
 * Opens an amend ticket for the single order selected in the trading context. In a JTrader
 * session, a plain order gets a JTTradeTicket set to AMEND mode and to the order's side. Algo,
 * PrismOrderType and BEPOrderType orders, and every non-JTrader session, instead click the button
 * selected in the active desktop window. Rejected or cancelled orders open nothing, and so does a
 * selection of anything other than exactly one order.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.prism.PrismOrderType;
import com.peltalor.core.bep.BEPOrderType;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

public class AmendTicketTool extends TicketTool {

	private static KeyStroke DEFAULT_SHORTCUT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.ALT_MASK);

	public AmendTicketTool() {
		super(false, false);
	}

	public String getToolName() {
		return "AmendSelectedOrder";
	}

	/**
	 * Only the JTrader plain-order path returns the ticket; every other path returns null,
	 * including the button-click one.
	 */
	public ManagedWindow activate(TradingContext cxt) {
		if (cxt == null) {
			return null;
		}
		boolean isJTrader = SessionContext.getSessionContext().isJTrader();

		if (isJTrader) {
			JTTradeTicket jtTicket = null;
			TradeTicketModel ticketModel = null;
			OrderHandler orderHandler = cxt.getOrderHandler();
			Order[] orders = orderHandler.getSelectedOrders();
			if ((orders != null) && (orders.length == 1)) {
				Order selectedOrder = orders[0];
				OrderType selectedOrderType = selectedOrder.getOrderType();
				boolean isAlgoOrPrismOrBestX = (selectedOrderType.isAlgo() || selectedOrderType instanceof PrismOrderType
						|| selectedOrderType instanceof BEPOrderType);
				if (selectedOrder.getOrderInfo().isRejected() || selectedOrder.getOrderInfo().isCancelled()) {
					// A rejected or cancelled order cannot be amended
					return null;
				} else if (!isAlgoOrPrismOrBestX) {
					// A fresh context with Purpose.AMEND is built from the order handler and its
					// selected tradable, rather than reusing cxt.
					TradingContext amendCtx = new TradingContext(orderHandler, orderHandler.getSelectedTradable(),
							isFloating(), TradingContext.Purpose.AMEND);
					jtTicket = createJTTicket(amendCtx, false);
					jtTicket.setBuyOrSell(selectedOrder.getBuySell());

					ticketModel = jtTicket.getModel();
					if (ticketModel == null) {
						return null;
					}
					OrderHandler.TicketMode ticketMode = OrderHandler.TicketMode.AMEND;
					// Both the current mode and the mode used after the ticket's action are set to
					// AMEND.
					ticketModel.setTicketMode(ticketMode);
					ticketModel.setAfterActionMode(ticketMode);
					return jtTicket;
				} else {
					tiggerPromarkStyleAmendTicket();
				}
			}
		} else {
			// Clicks the selected 'Amend' ticket button of the Promark workstation
			tiggerPromarkStyleAmendTicket();
		}
		return null;
	}

	/**
	 * This acts only when the selected window's selected component is a button; any other
	 * component is ignored.
	 */
	private void tiggerPromarkStyleAmendTicket() {
		DesktopController desktopController = DesktopController.getJTInstance();
		ManagedWindow window = desktopController.getActiveDesktop().getSelectedWindow();
		Component component = window.getSelectedComponent();
		if (component instanceof AbstractButton) {
			AbstractButton amendTicketBtn = (AbstractButton) component;
			if (amendTicketBtn != null) {
				amendTicketBtn.doClick();
			}
		}
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	public boolean isEmbeddable() {
		return true;
	}

	public boolean isToolSupported() {
		return false;
	}

	public OverLayedIcon getIcon() {
		return null;
	}

	/**
	 * Returns the untranslated tool name, while toString uses the bundle entry.
	 */
	public String getLocalizedName() {
		return getToolName();
	}

	public String toString() {
		return bundle.getString("AmendSelectedOrder");
	}

    /**
     * A shortcut set on the tool wins; otherwise the default is looked up under the tool name
     * "AmendSelectedOrder".
     */
    public KeyStroke getDefaultShortcutKey() {
    	return (getShortcutKey() != null) ? 
    			getShortcutKey() : (KeyStroke) Utils.getDefaultToolKeyStrokeMap().get(getToolName());
    }
    
}
