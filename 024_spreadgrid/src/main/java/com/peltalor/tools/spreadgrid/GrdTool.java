/*
 * Defines the grid trading tool: it opens GrdWindow instances, holds the display options those
 * windows read, and saves them to and restores them from a Preferences node. Each activate
 * overload ends in a GrdWindow built with this tool, either empty or seeded with tradables, and
 * the TradingContext overload chooses among them. The setters for bid, offer and last price
 * visibility, price layout and row scaling fire property changes under the public change-name
 * constants, so listeners react to edits without polling. loadState and saveState use the same
 * keys and the same "color" child node, so a saved state reloads unchanged.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.settings.TradeInitiatorSettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickBidPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickBidVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickOfferPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdLeftClickOfferVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickBidPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickBidVolumeTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickOfferPriceTradeInitiator;
import com.peltalor.tools.spreadgrid.tradeinitiators.GrdRightClickOfferVolumeTradeInitiator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class GrdTool extends AbstractTradingTool {
	/**
	 * Not final: the constructor appends "JT" in a JTrader session, and both getToolName and
	 * GrdWindow's default lookup read the current value.
	 */
	public static String TOOL_NAME = "Grid";

	private static final String GRID = "GridGroup";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	public static final boolean DEFAULT_INSTRUMENT_NAME_SHOWN = true;
	public static final boolean DEFAULT_PRICE_TICKER_SHOWN = true;
	public static final boolean DEFAULT_BID_PRICE_SHOWN = true;
	public static final boolean DEFAULT_OFFER_PRICE_SHOWN = true;
	public static final boolean DEFAULT_LAST_PRICE_SHOWN = true;
	public static final int DEFAULT_PRICE_LAYOUT = 0;
	public static final double DEFAULT_ROW_SCALING_FACTOR = 1.5;
	public static final String DEFAULT_LEFT_CLICK_TOOL = "Dom";
	/**
	 * Computed once when the class loads, so the session context must already report whether this
	 * is JTrader at that point; later changes do not alter it.
	 */
	public static final String DEFAULT_RIGHT_CLICK_TOOL = SessionContext.getSessionContext().isJTrader() ? "Reflector":"Status";

	/**
	 * Tools opened by a left or right click on the last volume. loadState resolves them by name
	 * through ToolBarModel, and saveState skips any that are null.
	 */
	private TradingTool leftClickOnLastVolumeTool;
	private TradingTool rightClickOnLastVolumeTool;
	private boolean bidPriceShown = DEFAULT_BID_PRICE_SHOWN;
	private boolean offerPriceShown = DEFAULT_OFFER_PRICE_SHOWN;
	private boolean lastPriceShown = DEFAULT_LAST_PRICE_SHOWN;
	private int priceLayout = DEFAULT_PRICE_LAYOUT;
	private boolean priceTickersShown = DEFAULT_PRICE_TICKER_SHOWN;
	private boolean instrumentNameShown = DEFAULT_INSTRUMENT_NAME_SHOWN;
	private double rowScalingFactor = DEFAULT_ROW_SCALING_FACTOR;

	public static final String LAYOUT_CHANGE = "layout";
	public static final String SCALINGFACTOR_CHANGE = "scalingFactor";
	public static final String BID_DISPLAY_CHANGE = "bidDisplay";
	public static final String OFFER_DISPLAY_CHANGE = "offerDisplay";
	public static final String LAST_DISPLAY_CHANGE = "lastDisplayChange";

	public static final GUIColor GRID_BG = new GUIColor(GRID, "GrdBgColor",
			Color.WHITE, "BgDesc");
	public static final GUIColor GRID_LAST_BG = new GUIColor(GRID,
			"GrdLastBgColor", Color.WHITE, "GrdLastBg");

	public static final GUIColor GRID_POSSIBLE_BG = new GUIColor(GRID,
			"GrdPossibleBgColor", Color.ORANGE, "GrdPossibleBg");

	public static final GUIColor GRID_POSSIBLE_FG = new GUIColor(GRID,
			"GrdPossibleFgColor", Color.BLACK, "GrdPossibleFg");
	
	public static final GUIColor GRID_INDICATIVE_FRAME = new GUIColor(GRID,
			"GrdIndicativeFrame", Color.ORANGE, "GrdIndicative");

	public static final GUIColor GRID_DIAGONAL_FG = new GUIColor(GRID,
			"GrdDiagonalFgColor", Color.BLACK, "GrdDiagonalFg");
	public static final GUIColor GRID_DIAGONAL_BG = new GUIColor(GRID,
			"GrdDiagonalBgColor", Color.LIGHT_GRAY, "GrdDiagonalBg");
	
	public static final GUIColor GRID_EMPTY_CELL_BG = new GUIColor(GRID,
			"GrdEmptyCellBgColor", new Color(125, 125, 190), "GrdEmptyCellBg");
	
	/**
	 * Shared by every GrdTool instance; getTradeInitiators hands out this same array rather than a
	 * copy.
	 */
	private static final TradeInitiator[] tradeinitiators = {
		GrdLeftClickBidPriceTradeInitiator.INSTANCE,
		GrdLeftClickBidVolumeTradeInitiator.INSTANCE,
		GrdLeftClickOfferPriceTradeInitiator.INSTANCE,
		GrdLeftClickOfferVolumeTradeInitiator.INSTANCE,
		
		GrdRightClickBidPriceTradeInitiator.INSTANCE,
		GrdRightClickBidVolumeTradeInitiator.INSTANCE,
		GrdRightClickOfferPriceTradeInitiator.INSTANCE,
		GrdRightClickOfferVolumeTradeInitiator.INSTANCE
	};

	ArrayList<SettingsScreen> settingsScreens;
	private GUIColor[] colors;

	public GrdTool() {
		super(true, true, false);
		// The suffix is added to the static name on every construction in a JTrader session.
		if (SessionContext.getSessionContext().isJTrader()) {
			TOOL_NAME = TOOL_NAME + "JT";
		}
	}

	public ManagedWindow activate() {
		GrdWindow window = new GrdWindow(this);
		window.setVisible(true);
		return window;
	}

	public JMenu getSettingsMenu(){
		return(null);
	}
	
	@SuppressWarnings("unchecked")
	public List<SettingsScreen> getSettingsScreens() {

		// Built on the first call and then reused, so every caller gets the same three screens in
		// this order: grid settings, colors, trade initiators.
		if (settingsScreens == null) {
			settingsScreens = new ArrayList<SettingsScreen>();
			settingsScreens.add(new GrdSettingsScreen(this));
			settingsScreens.add(new ColorSettingsScreen(this));
			settingsScreens.add(new TradeInitiatorSettingsScreen(this));
		}
		return (settingsScreens);
	}

	public AbstractButton getToolBarButton(DesktopController cont) {
		TradingToolButton button = new TradingToolButton(this, bundle, cont);
		return (button);
	}

	public String getToolName() {
		return (TOOL_NAME);
	}

	public String getTooltip() {
		return bundle.getString("GridTabTip");
	}

	public boolean isEnabled() {
		return (SessionContext.getSessionContext().getSession()
				.isFeatureSupported(37));
	}

	/**
	 * The grid tool is not supported in JTrader.
	 */
	public boolean isToolSupported() {
		return !SessionContext.getSessionContext().isJTrader();
	}

	public boolean isFloatable() {
		// Floating requires both checks, so in a JTrader session the tool never floats, even when
		// the feature is supported.
		return isEnabled() && isToolSupported();
	}

	/**
	 * Empty: this class reads the session through SessionContext each time it needs it instead of
	 * storing it.
	 */
	public void setSession(Session session) {
	}

	public ManagedWindow activate(ArrayList tradables) {
		GrdWindow window = new GrdWindow(this, tradables);
		window.setVisible(true);
		return window;
	}

	public ManagedWindow activate(Tradable t) {
		// Wraps the single tradable so that both paths open the window through the list overload.
		ArrayList tradables = new ArrayList();
		tradables.add(t);
		return (activate(tradables));
	}

	public GUIColor[] getColors() {
		if (colors == null) {
			// Seven colors, built once; GRID_BG is not in this array, so loadState and saveState
			// neither read nor write it.
			colors = new GUIColor[] { GRID_LAST_BG, GRID_INDICATIVE_FRAME, GRID_POSSIBLE_BG,
					GRID_POSSIBLE_FG, GRID_DIAGONAL_BG, GRID_DIAGONAL_FG, GRID_EMPTY_CELL_BG };
		}
		return (colors);
	}
	
	public TradeInitiator[] getTradeInitiators() {
		return(tradeinitiators);
	}

	public boolean needsTradable() {
		return false;
	}

	public void loadState(Preferences node)
			throws BackingStoreException {
		super.loadState(node);
		// A missing key gives "Dom". The name is resolved to a tool instance through ToolBarModel
		// at load time, so the result depends on which tools are registered then.
		String toolName = node.get("LEFT_CLICK_ON_LAST_VOLUME", DEFAULT_LEFT_CLICK_TOOL);
		leftClickOnLastVolumeTool = (TradingTool) ToolBarModel.getInstance().getTool(toolName);
		
		toolName = node.get("RIGHT_CLICK_ON_LAST_VOLUME", DEFAULT_RIGHT_CLICK_TOOL);
		rightClickOnLastVolumeTool = (TradingTool) ToolBarModel.getInstance().getTool(toolName);
		// For these flags and for the layout, a missing key keeps the field's current value rather
		// than the DEFAULT constant, so a later load without keys does not undo earlier changes.
		bidPriceShown = node.getBoolean("BID_PRICE_SHOWN", bidPriceShown );
		offerPriceShown = node.getBoolean("OFFER_PRICE_SHOWN", offerPriceShown);
		lastPriceShown = node.getBoolean("LAST_PRICE_SHOWN", lastPriceShown);
		priceLayout = node.getInt("PRICE_LAYOUT", priceLayout);
		
		// In JTrader a missing key yields the opposite of the current value, so with the initial
		// value true the tickers start hidden.
		if(SessionContext.getSessionContext().isJTrader()){
			priceTickersShown = node.getBoolean("PRICE_TIKERS",
				!priceTickersShown);
		}
		else{
			priceTickersShown = node.getBoolean("PRICE_TIKERS", priceTickersShown);
		}
		instrumentNameShown = node.getBoolean("INSTRUMENT_NAME_SHOWN",
				instrumentNameShown);
		// Unlike the flags above, a missing key resets the factor to 1.5 instead of keeping the
		// current value.
		rowScalingFactor = node.getDouble("ROWSCALINGFACTOR", DEFAULT_ROW_SCALING_FACTOR);
		Preferences colorNode = node.node("color");
		// Calling getColors in the loop condition builds the colors array before colors[i] is
		// read, so the field is already filled when the loop body runs.
		for (int i = 0; i < getColors().length; i++) {
			GUIColor color = colors[i];
			color.loadState(colorNode);
		}

	}

	public void saveState(Preferences node)
			throws BackingStoreException {
		super.saveState(node);
		// A null tool writes nothing, which leaves any earlier stored name in the node; on the
		// next load that name, or else the default, applies.
		if (leftClickOnLastVolumeTool != null) {
			node.put("LEFT_CLICK_ON_LAST_VOLUME", leftClickOnLastVolumeTool
				.getToolName());
		}
		if (rightClickOnLastVolumeTool != null) {
			node.put("RIGHT_CLICK_ON_LAST_VOLUME",
				rightClickOnLastVolumeTool.getToolName());
		}

		node.putInt("PRICE_LAYOUT", priceLayout);
		node.putBoolean("BID_PRICE_SHOWN", bidPriceShown);
		node.putBoolean("OFFER_PRICE_SHOWN", offerPriceShown);
		node.putBoolean("LAST_PRICE_SHOWN", lastPriceShown);
		node.putBoolean("PRICE_TIKERS", priceTickersShown);
		node.putBoolean("INSTRUMENT_NAME_SHOWN", instrumentNameShown);
		node.putDouble("ROWSCALINGFACTOR", rowScalingFactor);
		Preferences colorNode = node.node("color");
		for (int i = 0; i < getColors().length; i++) {
			GUIColor color = colors[i];
			color.saveState(colorNode);
		}
	}

	public void setLeftClickOnLastVolumeTool(TradingTool tool) {
		this.leftClickOnLastVolumeTool = tool;
	}

	public void setRightClickOnLastVolumeTool(TradingTool tool) {
		rightClickOnLastVolumeTool = tool;
	}

	public TradingTool getLeftClickOnLastVolumeTool() {
		return (leftClickOnLastVolumeTool);
	}

	public TradingTool getRightClickOnLastVolumeTool() {
		return (rightClickOnLastVolumeTool);
	}

	public boolean isPriceTickersShow() {
		return (priceTickersShown);
	}

	public void setPriceTickersShown(boolean b) {
		priceTickersShown = b;
	}

	public boolean isInstrumentNameShown() {
		return (instrumentNameShown);
	}

	public void setInstrumentNameShown(boolean b) {
		instrumentNameShown = b;
	}

	public void setBidPriceShown(boolean b) {
		// Fires only on a real change, so the old value is known to be !b. For example, switching
		// from true to false fires BID_DISPLAY_CHANGE with true and then false.
		if (b != bidPriceShown) {
			bidPriceShown = b;
			getPropertyChangeSupport().firePropertyChange(BID_DISPLAY_CHANGE,
					!b, b);
		}
	}
	
	public void setOfferPriceShown(boolean b) {
		if (b != offerPriceShown) {
			offerPriceShown = b;
			getPropertyChangeSupport().firePropertyChange(OFFER_DISPLAY_CHANGE,
					!b, b);
		}
	}
	
	/**
	 * Same rule as the bid setter: no event when the value is unchanged, and the old value passed
	 * is !b.
	 */
	public void setLastPriceShown(boolean b) {
		if (b != lastPriceShown) {
			lastPriceShown = b;
			getPropertyChangeSupport().firePropertyChange(LAST_DISPLAY_CHANGE,
					!b, b);
		}
	}
	
	public boolean isBidPriceShown() {
		return (bidPriceShown);
	}
	
	public boolean isLastPriceShown() {
		return (lastPriceShown);
	}
	
	public boolean isOfferPriceShown() {
		return (offerPriceShown);
	}

	public void setPriceLayout(int layout) {
		// Equal values fire nothing. For example, moving from layout 0 to layout 2 fires
		// LAYOUT_CHANGE with 0 and 2.
		if (priceLayout != layout) {
			int old = priceLayout;
			priceLayout = layout;
			getPropertyChangeSupport().firePropertyChange(LAYOUT_CHANGE, old,
					layout);
		}
	}

	public int getPriceLayout() {
		return priceLayout;
	}

	/**
	 * There is no equality check here: every call stores the factor with no range check and fires
	 * the change with boxed old and new values.
	 */
	public void setRowScalingFactor(double factor) {
		double old = rowScalingFactor;
		rowScalingFactor = factor;
		getPropertyChangeSupport().firePropertyChange(SCALINGFACTOR_CHANGE, new Double(
				old), new Double(factor));
	}

	public double getRowScalingFactor() {
		return rowScalingFactor;
	}

	/**
	 * A single tradable is preferred over the tradable list. A null context, or one with neither a
	 * tradable nor a non-empty list, opens an empty window. For example, a context holding only a
	 * list of two tradables opens one window showing both.
	 */
	public ManagedWindow activate(TradingContext context) {
		ManagedWindow result = null;
		if (context != null) {
			if (context.getTradable() != null) {
				result = this.activate(context.getTradable());
			} else if (context.getTradables() != null
					&& !context.getTradables().isEmpty()) {
				result = this.activate(context.getTradables());
			}
		} 
		if (result == null) {
			result = activate();
		}
		return result;
	}

}
