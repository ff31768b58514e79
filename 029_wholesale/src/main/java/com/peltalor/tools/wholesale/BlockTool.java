/*
 * Opens a block-trade ticket (LiffeBlockTicket) from the toolbar, from a tradable, from a list of
 * tradables or from a trading context. Every entry point first calls isBlockTradeSupported. That
 * check needs the stored session to support feature 11 and, when a tradable is known, needs that
 * tradable's exchange to offer order type 44. If a check fails, the user sees an information
 * dialog and activate returns null instead of a window. The stored session can be swapped through
 * setSession, but isEnabled always reads the current session from SessionContext.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class BlockTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "Block";
	/**
	 * Captured from SessionContext when the tool is constructed and replaced by setSession;
	 * isBlockTradeSupported reads this field, not the context.
	 */
	private Session session = SessionContext.getSessionContext().getSession();

	public BlockTool() {
		super(true, false, false);
	}

	public ManagedWindow activate(Tradable tradable) {

		// A null tradable returns null silently, with no dialog, unlike the no-argument activate,
		// which still runs the feature check.
		if (tradable != null && isBlockTradeSupported(tradable)) {
			LiffeBlockTicket mw = new LiffeBlockTicket();
			mw.setVisible(true);
			mw.addTradable(tradable);
			return mw;
		} else {
			return null;
		}
	}

	public boolean isToolSupported() {
		return !SessionContext.getSessionContext().isJTrader();
	}

	public ManagedWindow activate(ArrayList tradables) {
		// Only the first element is used: an empty list or a null first entry yields null, and
		// later entries are ignored.
		if (tradables.isEmpty() || tradables.get(0) == null) {
			return null;
		} else {
			return activate((Tradable) tradables.get(0));
		}
	}

	public ManagedWindow activate(TradingContext cxt) {
		Tradable tradable = cxt.getTradable();

		// A non-empty tradables list takes precedence over the context's single tradable, and its
		// first entry is the one checked and traded.
		if (cxt.getTradables() != null && !cxt.getTradables().isEmpty()) {
			tradable = (Tradable) cxt.getTradables().get(0);
		}

		if (isBlockTradeSupported(tradable)) {

			LiffeBlockTicket mw = new LiffeBlockTicket();
			mw.setVisible(true);
			OrderHandler orderHandler = cxt.getOrderHandler();
			// A handler supplied by the context is passed through unchanged; otherwise a new one
			// from createOrderHandler is pointed at the chosen tradable before populating the
			// ticket.
			if (cxt.getOrderHandler() == null) {
				orderHandler = createOrderHandler();
				orderHandler.setSelectedTradable(tradable);
			}

			mw.populate(orderHandler);
			return mw;
		} else {
			return null;
		}
	}

	public boolean needsTradable() {
		return false;
	}

	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[] {};
	}

	public GUIColor[] getColors() {
		return new GUIColor[] {};
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public boolean isEnabled() {
		return SessionContext.getSessionContext().getSession().isFeatureSupported(11);
	}

	public ManagedWindow activate() {

		// With a null tradable only the session feature is checked, so the exchange order-type
		// test is skipped.
		if (isBlockTradeSupported(null)) {
			LiffeBlockTicket mw = new LiffeBlockTicket();
			mw.setVisible(true);
			return mw;
		} else {
			return null;
		}
	}

	public String getToolName() {
		return TOOL_NAME;
	}

	public String getTooltip() {
		return bundle.getString("BlockToolTip");
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	public AbstractButton getToolBarButton(DesktopController cont) {
		return new TradingToolButton(this, bundle, cont);
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	/**
	 * This method tests for features that are supported
	 */
	private boolean isBlockTradeSupported(Tradable tradable) {
		boolean isBlockSupported = true;

		// The session feature is tested first; if it fails, the exchange check is never reached,
		// so at most one dialog is shown per call.
		if (!session.isFeatureSupported(11)) {

			// Dialogs are parented to the window currently selected on the active desktop.
			Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();

			DialogPane.showMessageDialog(parent, bundle.getString("BlockUnsupportedFeature"), bundle
					.getString("BlockUnsupportedFeatureTitle"), JOptionPane.INFORMATION_MESSAGE);

			isBlockSupported = false;

		} else if (tradable != null) {

			// The exchange check runs only for a non-null tradable, and the exchange name is
			// inserted into the message text.
			if (tradable.getExchange().getOrderType(44) == null) {
				Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
				DialogPane.showMessageDialog(parent, MessageFormat.format(bundle
						.getString("BlockUnsupportedExchange"), new Object[] { tradable.getExchange()
						.getName() }), bundle.getString("BlockUnsupportedExchangeTitle"),
						JOptionPane.INFORMATION_MESSAGE);
				isBlockSupported = false;
			}
		}

		return isBlockSupported;
	}
}
