/*
 * Opens a free-standing sell ticket. activate builds either a JT ticket or a standard ticket
 * depending on the session, puts its model into sell mode, and for standard tickets queues a price
 * prefill on the event thread. The ticket itself is returned as the managed window. The icon
 * switches to the buy image when buy/sell colours are reversed, and enablement depends on a
 * session feature check.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SellTicketTool extends TicketTool {

	private static final KeyStroke DEFAULT_SHORTCUT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
	public static final String TOOL_NAME = "SellTrade";

	public SellTicketTool() {
		super(false, false);
	}

	@Override
	public String getToolName() {
		return TOOL_NAME;
	}

	@Override
	public String getTooltip() {
		return bundle.getString("SellTooltip");
	}

	@Override
	public ManagedWindow activate(TradingContext cxt) {
		if (cxt == null) {
			return null;
		}
		TradeTicket ticket = null;
		JTTradeTicket jtTicket = null;
		TradeTicketModel ticketModel = null;
		ManagedWindow mw = null;
		final boolean isJTrader = SessionContext.getSessionContext()
				.isJTrader();
		if (isJTrader) {
			// In the JT path, the handler's selected orders are cleared before the ticket is
			// created, and the side is set to SELL on the ticket directly.
			OrderHandler orderHandler = cxt.getOrderHandler();
			orderHandler.setSelectedOrders(null);
			jtTicket = createJTTicket(cxt, false);
			jtTicket.setBuyOrSell(BuySell.SELL);
			ticketModel = jtTicket.getModel();
		} else {
			ticket = createTicket(cxt, false);
			// On 4K displays only the width is forced to WINDOW_WIDTH; the preferred height is
			// kept.
			if(IS_4K_DISPLAY){
				ticket.setPreferredSize(new Dimension(WINDOW_WIDTH,(int)ticket.getPreferredSize().getHeight()));
			}
			ticketModel = ticket.getModel();
		}

		if (ticketModel == null) {
			return null;
		}
		// Applied to both ticket kinds: the model is free-standing, and both its ticket mode and
		// its after-action mode are SELL.
		ticketModel.setTicketContext(TradeTicketModel.TicketContextMode.FREE_STANDING);
		ticketModel.setTicketMode(OrderHandler.TicketMode.SELL);
		ticketModel.setAfterActionMode(OrderHandler.TicketMode.SELL);

		final Tradable t = ticketModel.getSelectedTradable();
		// The anonymous Runnable can capture only effectively final locals, hence the final copy
		// of the model. If no tradable is selected, the queued task does nothing.
		final TradeTicketModel tmpTicketModel = ticketModel;
		if (!isJTrader) {
			// Prefill the price from the selected tradable on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (t != null) {
						tmpTicketModel.setPrice(0, t.getPrice(0,
								tmpTicketModel.getImpliedPrices()));
					}
				}
			});
		}

		// At this point exactly one of ticket and jtTicket is non-null, depending on the session
		// branch.
		if (ticket != null) {
			mw = ticket;
		} else {
			mw = jtTicket;
		}
		return mw;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	@Override
	public KeyStroke getDefaultShortcutKey() {
		// A user-assigned shortcut takes precedence; otherwise the default is looked up in the
		// shared map by TOOL_NAME, and the cast is needed because the map's values are not typed
		// as KeyStroke.
		return getShortcutKey() != null ? getShortcutKey() : (KeyStroke) Utils
				.getDefaultToolKeyStrokeMap().get(TOOL_NAME);
	}

	@Override
	public boolean isEmbeddable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return SessionContext.getSessionContext().getSession()
				.isFeatureSupported(0);
	}

	public boolean isToolSupported() {
		return (!SessionContext.getSessionContext().isJTrader());
	}

	public OverLayedIcon getIcon() {
		// With reversed buy/sell colours the buy image key is used, and the image file name is
		// read from the bundle under that key plus "_image".
		final String name = !GUIColors.isBuySellReversed() ? "SellTrade"
				: "BuyTrade";
		String imageFile = bundle.getString(name + "_image");
		LocalImageIcon base = ImageManager.getImageIcon(getClass(), imageFile);
		return new OverLayedIcon(base, getLocalizedShortName());
	}

}
