/*
 * Makes the trade-ticket toolbar tool, which opens order tickets as floating windows, as JT
 * tickets in JTrader sessions, or docked into a dock area through EmbedAction. When the shared
 * StaticTicketModel is in single-ticket mode (isFloating), createTicket and createJTTicket reuse
 * the static lastUsedTicket and lastUsedJTTicket instead of building new windows. Every property
 * change from StaticTicketModel is passed on to this tool's own listeners. activate picks the
 * ticket path, and saveState and loadState store the tool's state followed by the static model's.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.DockableTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TicketTool extends AbstractTradingTool implements DockableTradingTool, PropertyChangeSource {
	/**
	 * The icons are shared by all instances and loaded with TemplateTicketTool as the resource
	 * anchor, using image names from the bundle.
	 */
	protected final static LocalImageIcon BUY_SELL_ICON = ImageManager.getImageIcon(TemplateTicketTool.class, bundle.getString("TradeTicket_image"));
	
	protected final static LocalImageIcon BUY_ICON = ImageManager.getImageIcon(TemplateTicketTool.class, bundle.getString("BuyTrade_image"));
	protected final static LocalImageIcon SELL_ICON = ImageManager.getImageIcon(TemplateTicketTool.class, bundle.getString("SellTrade_image"));

	private static final String TRADE_COLOURS = "TradeColoursGroup";
	
	/**
	 * Bid and offer backgrounds default to the global buy and sell light colours, and the
	 * foregrounds default to black.
	 */
	public static final GUIColor COLOR_TRADE_BID_BG = new GUIColor(TRADE_COLOURS, "TradeBidBgDesc", GUIColors.GLOBAL_BUY_LIGHT, "TradeBidBgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final GUIColor COLOR_TRADE_BID_FG = new GUIColor(TRADE_COLOURS, "TradeBidFgDesc", Color.black, "TradeBidFgDesc"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final GUIColor COLOR_TRADE_OFFER_BG = new GUIColor(TRADE_COLOURS, "TradeOfferBgDesc", GUIColors.GLOBAL_SELL_LIGHT, "TradeOfferBgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final GUIColor COLOR_TRADE_OFFER_FG = new GUIColor(TRADE_COLOURS, "TradeOfferFgDesc", Color.black, "TradeOfferFgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final GUIColor COLOR_TRADE_FX_BG = new GUIColor(TRADE_COLOURS, "TradeFxBgDesc", GUIColors.COLOR_LIGHT_YELLOW, "TradeFxBgDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final GUIColor COLOR_TRADE_FX_FG = new GUIColor(TRADE_COLOURS, "TradeFxFgDesc", Color.black, "TradeFxFgDesc"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The change-to-buy and change-to-sell foregrounds default to blue and red.
	 */
	public static final GUIColor COLOR_TRADE_CHANGE_TO_BUY_FG = new GUIColor(TRADE_COLOURS, "TradeChangeToBuyDesc", Color.blue, "TradeChangeToBuyDesc"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final GUIColor COLOR_TRADE_CHANGE_TO_SELL_FG = new GUIColor(TRADE_COLOURS, "TradeChangeToSellDesc", Color.red, "TradeChangeToSellDesc"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * createEmbeddedTicket applies this width only when IS_4K_DISPLAY is set, and it keeps the
	 * ticket's preferred height.
	 */
	public static final int WINDOW_WIDTH = 1600;
	
	/**
	 * toString maps value 1 to lots text and 2 to price text, and any other value to account text,
	 * so a new constant with value 4 would display as account.
	 */
	public enum TabValues {
		LOTS_TAB_VALUE(1), PRICE_TAB_VALUE(2), ACCOUNT_TAB_VALUE(3);
		private final int value;

		private TabValues(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			if (value == 1) {
				return bundle.getString("LotsTabOrder");
			} else if (value == 2) {
				return bundle.getString("PriceTabOrder");
			} else {
				return bundle.getString("AccountTabOrder");
			}
		}
	}
	
	public enum ConfirmationMode {
		CONFIRM_TRADES_NO, CONFIRM_TRADES_YES, CONFIRM_TRADES_EMBEDDED_ONLY;
		
		@Override
		public String toString() {
			return TicketUtil.getConfirmationText(this);
		}
	}
	
	public enum EmbeddedTicketPosition {
		EMBED_TOP, EMBED_BOTTOM;
		
		@Override
		public String toString() {
			return TicketUtil.getPositionText(this);
		}
	}
	
	private static Logger logger = Logger.getLogger(TicketTool.class);

	/**
	 * getColors returns this array itself, holding all eight trade colours, not a copy.
	 */
	static GUIColor[] colors = new GUIColor[] { COLOR_TRADE_BID_BG, COLOR_TRADE_BID_FG, COLOR_TRADE_OFFER_BG, COLOR_TRADE_OFFER_FG, COLOR_TRADE_FX_BG, COLOR_TRADE_FX_FG, COLOR_TRADE_CHANGE_TO_BUY_FG,
			COLOR_TRADE_CHANGE_TO_SELL_FG };

	public final static String TOOL_NAME = "TradeTicket";

	/**
	 * Built on the first getSettingsScreens call and kept after that.
	 */
	private List<SettingsScreen> settingsScreens;

	private static boolean remoteInactive = false;
	/**
	 * The exchange the kept JT ticket was last shown for, and null when there was no tradable,
	 * which counts as non-FX. createJTTicket compares its FX status with the new context's to
	 * decide whether to rebuild.
	 */
	private Exchange lastSelectedExchangeForSingleTicket = null;;

	public static final String EMBED_TICKET = "TICKET_ACTION_COMMAND_KEY";

	public TicketTool() {
		this(true, true);
	}

	protected TicketTool(boolean inMeu, boolean inToolbar) {
		super(inMeu, inToolbar);

		// Each constructed tool registers its own relay, re-firing the singleton's events with the
		// same name, old value and new value.
		StaticTicketModel.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				getPropertyChangeSupport().firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}

		});
	}

	/**
	 * BOTTOM only when the static position is EMBED_BOTTOM; any other value, null included, gives
	 * TOP.
	 */
	public DockType getDockType() {
		return StaticTicketModel.getInstance().getEmbeddedTicketPosition() == EmbeddedTicketPosition.EMBED_BOTTOM ? DockType.BOTTOM : DockType.TOP;
	}
	
	protected TradeTicket createTicket(TradingContext cxt, boolean forceNew) {
		TradeTicket mw = null;
		boolean singleTicket = isFloating();

		TradeTicketModel tradeTicketModel;
		// Reuse needs a stored ticket, single-ticket mode and no forceNew. The reused window gets
		// the new context and parent and is added to the active desktop again, while every other
		// case builds a new ticket with a fresh model.
		if (lastUsedTicket != null && singleTicket && !forceNew) {
			tradeTicketModel = lastUsedTicket.getModel();
			tradeTicketModel.setTradingContext(cxt);
			mw = lastUsedTicket;
			lastUsedTicket.setParent(cxt.getParentComponent());

			DesktopController.getInstance().getActiveDesktop().addWindow(mw);
		} else {
			tradeTicketModel = getTicketModel(cxt);
			try {
				mw = new TradeTicket(getParentComponent(cxt), tradeTicketModel);
			} catch (Exception e) {
				logger.error("Problem creating ticket", e);
			}
		}
		// The protect tick mode is copied from the static model on every call, so both reused and
		// new tickets take the current setting.
		if (tradeTicketModel != null) {
			tradeTicketModel.setProtectOrderTickType(OrderHandler.ProtectOrderTickType.fromInteger(StaticTicketModel.getInstance().getProtectTickMode()));
		}

		mw.setVisible(true);
		// packWindow runs only while the width is 0, so a ticket that already has a size, such as
		// a reused one, keeps it.
		if (mw.getSize().width == 0) {
			mw.packWindow();
		}

		
		// Only this path marks the window as kept and stores it. forceNew tickets, such as those
		// EmbedAction makes, never replace the single floating ticket.
		if (singleTicket && !forceNew) {
			mw.setKeepWindow(singleTicket);
			setLastUsedTicket(mw);
		}

		return mw;
	}

	/**
	 * Follows the same reuse rules as createTicket, but it also rebuilds the kept ticket when the
	 * FX status changes, retargets a wholesale model, and loads the selected order into the
	 * ticket.
	 */
	public JTTradeTicket createJTTicket(TradingContext cxt, boolean forceNew) {
		JTTradeTicket mw = null;
		boolean singleTicket = isFloating();

		if (lastUsedJTTicket != null && singleTicket && !forceNew) {
			boolean isLastExchangeIsFX = false;
			if (lastSelectedExchangeForSingleTicket != null) {
				isLastExchangeIsFX = isFXExchange(lastSelectedExchangeForSingleTicket);
			}

			// Example: the last exchange was FX and the new tradable is on a non-FX exchange, so
			// false differs from true and the old ticket is disposed and replaced with one holding
			// a fresh model. A context with no tradable counts as non-FX.
			boolean isFXExchange = cxt.getTradable() != null ? isFXExchange(cxt.getTradable().getExchange()) : false;
			// recreate the ticket when switching between FX and non-FX exchanges
			if (isFXExchange != isLastExchangeIsFX) {
				if (lastUsedJTTicket != null) {
					lastUsedJTTicket.dispose();
				}
				lastUsedJTTicket = new JTTradeTicket(getParentComponent(cxt), getTicketModel(cxt));
			}
			// Recorded after the comparison, so the next call compares against this context.
			lastSelectedExchangeForSingleTicket = cxt.getTradable() != null ? cxt.getTradable().getExchange() : null;

			TradeTicketModel model = lastUsedJTTicket.getModel();
			if (model != null) {
				model.setTradingContext(cxt);
				// Wholesale tickets carry a nested model that needs the same context as the outer
				// one.
				if (lastUsedJTTicket.isWholeSaleModel()) {
					TradeTicketModel wholeSaleModel = model.getWholesaleTicketModel();
					wholeSaleModel.setTradingContext(cxt);
				}
				setOrders(model);
			}
			mw = lastUsedJTTicket;
			lastUsedJTTicket.setParent(cxt.getParentComponent());
			mw.resetTicketFocusPolicy();

			DesktopController.getInstance().getActiveDesktop().addWindow(mw);
		} else {
			// Recorded when this ticket is kept, so the next reuse compares against its exchange.
			if (singleTicket && !forceNew) {
				lastSelectedExchangeForSingleTicket = cxt != null && cxt.getTradable() != null ? cxt.getTradable().getExchange() : null;
			}
			TradeTicketModel m = getTicketModel(cxt);
			try {
				mw = new JTTradeTicket(getParentComponent(cxt), m);
			} catch (Exception e) {
				logger.error("Problem creating ticket", e);
			}
		}

		// A newly built ticket is shown and packed here exactly as in createTicket.
		mw.setVisible(true);
		if (mw.getSize().width == 0) {
			mw.packWindow();
		}
		if (singleTicket && !forceNew) {
			mw.setKeepWindow(singleTicket);
			setLastUsedJTTicket(mw);
		}

		return mw;
	}

	/**
	 * Returns true for IFX and FX behaviours only. The exchange must not be null.
	 */
	private boolean isFXExchange(Exchange exchange) {
		boolean isFXExchange = false;
		com.peltalor.api.Exchange.ExchangeBehaviour exchnageBehaviour = exchange.getExchangeBehaviour();
		if (exchnageBehaviour == Exchange.ExchangeBehaviour.IFX || exchnageBehaviour == Exchange.ExchangeBehaviour.FX) {
			isFXExchange = true;
		}
		return isFXExchange;
	}

	/**
	 * Each call builds a new model bound to this tool, so tickets never share a model through this
	 * method.
	 */
	public TradeTicketModel getTicketModel(TradingContext cxt) {
		return new TradeTicketModel(cxt, this);
	}

	private TabbableComponent getParentComponent(TradingContext cxt) {
		return cxt == null ? null : cxt.getParentComponent();
	}

	/**
	 * Runs later on the event thread and takes only the first selected order, which is null when
	 * nothing is selected. Outside amend mode an OCO order is replaced by its first sub-object, so
	 * a new ticket starts from one leg, while amend keeps the whole OCO.
	 */
	private void setOrders(final TradeTicketModel model) {
		// apply the selected order once pending UI events have been processed
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Order[] selectedOrders = model.getSelectedOrders();
				Order selectedOrder = (selectedOrders != null && selectedOrders.length > 0) ? selectedOrders[0] : null;// chooses first order even from batch orders

				if (selectedOrder != null && (selectedOrder.getOrderType().isOCO())) {
					if (model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
						selectedOrder = (Order) selectedOrder.getSubObjects().get(0);// use the first leg of the OCO order
					}
				}

				setOrderToTicket(selectedOrder);
			}
		});

	}

	/*
	 * Sets the given order on the last used ticket.
	 */
	public void setOrderToTicket(Order selectedOrder) {
		// This acts on the static JT ticket, so createJTTicket must have stored one before this
		// runs.
		lastUsedJTTicket.setOrder(selectedOrder);
	}

	/**
	 * True only when the first order selected in the context's order handler is an algo order or
	 * sits on a SyntheticExchange. A null context, a null handler or an empty selection gives
	 * false.
	 */
	public boolean showEmbeddedTicket(TradingContext cxt) {
		boolean showEmbedded = false;
		if (cxt != null) {
			Order[] selectedOrders = cxt.getOrderHandler() != null ? cxt.getOrderHandler().getSelectedOrders() : null;

			if (selectedOrders != null && selectedOrders.length > 0) {
				Order selectedOrder = selectedOrders[0];
				showEmbedded = selectedOrder.getOrderType().isAlgo() || (selectedOrder.getTradable().getExchange() instanceof SyntheticExchange);
			}
		}

		return showEmbedded;
	}

	public ManagedWindow activate(TradingContext cxt) {
		ManagedWindow window = null;
		// JTrader sessions use an embedded-style TradeTicket when showEmbeddedTicket is true and a
		// JT ticket otherwise. Other sessions always get createEmbeddedTicket.
		if (SessionContext.getSessionContext().isJTrader()) {
			if (showEmbeddedTicket(cxt)) {
				TradeTicket ticket = createEmbeddedTicket(cxt);
				// showEmbeddedTicket returned true only with a non-empty selection, so index 0
				// exists here.
				ticket.getModel().setOrder(cxt.getOrderHandler().getSelectedOrders()[0]);
				window = ticket;
			} else {
				JTTradeTicket ticket = createJTTicket(cxt, false);
				ticket.setVisible(true);
				window = ticket;
			}
		} else {
			window = createEmbeddedTicket(cxt);
		}
		return window;
	}

	/**
	 * Goes through createTicket without forceNew, so single-ticket reuse applies. It then sets the
	 * model's context to FREE_STANDING and widens the ticket on 4K displays.
	 */
	private TradeTicket createEmbeddedTicket(TradingContext cxt) {
		TradeTicket ticket = createTicket(cxt, false);
		ticket.getModel().setTicketContext(TradeTicketModel.TicketContextMode.FREE_STANDING);
		if (IS_4K_DISPLAY) {
			ticket.setPreferredSize(new Dimension(WINDOW_WIDTH, (int) ticket.getPreferredSize().getHeight()));
		}
		return ticket;
	}

	public boolean needsTradable() {
		return true;
	}

	/**
	 * Returns null rather than an empty array.
	 */
	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	public GUIColor[] getColors() {
		return colors;
	}

	/**
	 * Session changes are ignored by this tool.
	 */
	public void setSession(Session session) {

	}

	public String getToolName() {
		return TOOL_NAME;
	}

	public String getTooltip() {
		return bundle.getString("TradeTicketToolTip");
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	/**
	 * JTrader sessions get the colour screen first and then the ticket settings, while others get
	 * only the ticket settings. The list is built once, so a later change of session kind does not
	 * rebuild it.
	 */
	public List<SettingsScreen> getSettingsScreens() {
		if (settingsScreens == null) {
			settingsScreens = new ArrayList<SettingsScreen>();
			if (SessionContext.getSessionContext().isJTrader()) {
				settingsScreens.add(new ColorSettingsScreen(this));
			}
			settingsScreens.add(new TicketSettingsScreen(this));
		}
		return settingsScreens;
	}

	/**
	 * Single-ticket mode comes from the shared static model and drives reuse in both create
	 * methods.
	 */
	@Override
	public boolean isFloating() {
		return StaticTicketModel.getInstance().isSingleTicket();
	}

	public boolean confirmAmends() {
		return true;
	}

	public boolean confirmEmbeddedTicket() {
		return true;
	}

	public boolean confirmSingleTicket() {
		return true;
	}

	/**
	 * Toggles docking of a ticket into one dock area. The ticket is built with forceNew, so it
	 * stays separate from the floating single ticket. Undocking disposes and drops the ticket, so
	 * the next embed builds a fresh one.
	 */
	private class EmbedAction extends BasicAction implements PreferenceConfigurable {
		private DockAreaOwner dockArea;
		private TradeTicket ticket;
		private String selectedText;
		private String unselectedText;

		private Icon unselectedIcon = ImageManager.NOT_SELECTED_ICON;
		private Icon selectedIcon = ImageManager.SELECTED_ICON;

		private boolean embedded;
		private String tabName;

		EmbedAction(DockAreaOwner place) {
			super(bundle.getString("EmbeddedTicketText"));
			putValue("shortcut", KeyEvent.VK_E);

			dockArea = place;
			// Both texts come from the same key, so only the icon shows the toggle state.
			unselectedText = bundle.getString("EmbeddedTicketText");
			selectedText = bundle.getString("EmbeddedTicketText");
			putValue(Action.ACTION_COMMAND_KEY, EMBED_TICKET);

			// Called before the enabled check so the name and icon start in the not-embedded
			// state.
			adjust();

			// Uses the same session feature check as TicketTool.isEnabled.
			setEnabled(SessionContext.getSessionContext().getSession().isFeatureSupported(0));
		}

		/**
		 * Sets the name, tooltip and icon from embedded, then fires SELECTED_KEY with the opposite
		 * value as the old value so bound toggle controls update.
		 */
		public void adjust() {
			if (!embedded) {
				super.putValue(Action.NAME, unselectedText);
				super.putValue(Action.SHORT_DESCRIPTION, unselectedText);

				super.putValue(Action.SMALL_ICON, unselectedIcon);
			} else {
				super.putValue(Action.NAME, selectedText);
				super.putValue(Action.SHORT_DESCRIPTION, selectedText);
				super.putValue(Action.SMALL_ICON, selectedIcon);
			}

			firePropertyChange(Action.SELECTED_KEY, !embedded, embedded);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The toggle happens later on the event thread, so a call from loadState returns
			// before the ticket is docked.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {

					// A ticket is built here only when none exists; loadState builds one in
					// advance with the saved tab name.
					if (ticket == null) {
						ticket = createTicket(dockArea.getTradingContext(null, true), true);
					}
					ticket.getModel().setTicketContext(TradeTicketModel.TicketContextMode.EMBEDDED);// switch to embedded context

					// When embedded, the ticket is undocked, disposed and dropped; otherwise it is
					// docked under tabName at getDockType's side.
					if (embedded) {
						embedded = false;
						dockArea.undock(tabName, ticket, true);

						ticket.disposeWindow();

						ticket = null;
					} else if (ticket != null) {
						embedded = true;
						dockArea.dock(tabName, getDockType(), ticket);
					}

					adjust();
				}
			});
		}

		/**
		 * Stores the flag, plus the ticket's own state when a ticket exists.
		 */
		public void saveState(Preferences node) throws BackingStoreException {
			node.putBoolean("embedded", embedded);
			if (ticket != null) {
				ticket.saveState(node);
			}
		}

		public void loadState(Preferences node) throws BackingStoreException {
			// The assignment reads the saved flag. embedded is then reset so actionPerformed docks
			// instead of undocking.
			if (embedded = node.getBoolean("embedded", false)) {
				embedded = false; // otherwise actionperformed will treat embedded as a toggleaction
				// In JTrader sessions the preference node's name serves as the tab name; other
				// sessions dock with a null name.
				tabName = SessionContext.getSessionContext().isJTrader() ? node.name() : null;
				ticket = createTicket(dockArea.getTradingContext(tabName, true), true);
				ticket.loadState(node);

				// refresh the header's order selection model after loading
				ticket.getHeader().updateOrderSelectionModel();
				ticket.packWindow();

				// A synthetic event docks the loaded ticket through the same path a user click
				// takes.
				actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "loading"));
			}
		}

		public String getName() {
			return "EmbedAction";
		}
	}

	public Action getEmbedAction(DockAreaOwner owner) {
		return new EmbedAction(owner);
	}

	public boolean isEmbeddable() {
		return true;
	}

	@Override
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		StaticTicketModel.getInstance().saveState(node);
	}

	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		super.loadState(node);
		StaticTicketModel.getInstance().loadState(node);
	}

	/**
	 * Registers a new TicketLauncher as the amend action. isEnabled calls this, so each isEnabled
	 * call replaces the registered action.
	 */
	public void initialise() {
		AmendActionProvider.setAmendAction(new TicketLauncher());
	}

	public KeyStroke getDefaultShortcutKey() {
		// The default shortcut is the numeric keypad add key (VK_ADD).
		return KeyStroke.getKeyStroke("ADD");
	}

	/**
	 * Static fields, so all TicketTool instances share one kept ticket of each kind.
	 */
	private static TradeTicket lastUsedTicket;
	private static JTTradeTicket lastUsedJTTicket;

	public TradeTicket getLastUsedTicket() {
		return lastUsedTicket;
	}

	private static void setLastUsedTicket(TradeTicket ticket) {
		lastUsedTicket = ticket;
	}

	private static void setLastUsedJTTicket(JTTradeTicket ticket) {
		lastUsedJTTicket = ticket;
	}

	public boolean isEnabled() {
		// Enabling is decided by the session's feature check after the amend action is registered
		// again.
		initialise();
		return SessionContext.getSessionContext().getSession().isFeatureSupported(0);
	}
}
