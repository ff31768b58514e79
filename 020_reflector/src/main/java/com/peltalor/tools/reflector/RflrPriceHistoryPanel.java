package com.peltalor.tools.reflector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LastPriceGraph;
import com.peltalor.generalgui.ui.comp.LastPriceTable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.ExtendedSplitPane;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JScrollPane;

/**
 * The RflrPriceHistoryPanel class is used to display the price history of the
 * selected tradable in the reflector. It manages both a graph and a table of
 * last prices.
 *
 */
public class RflrPriceHistoryPanel extends HelpEnabledWindowPane implements Disposable, PropertyChangeListener
{
    /**
     * Copyright message
     */
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

    /**
     * This determines the default size of the window
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(250, 600);

    /**
     * Key for the tradable in use
     */
    private static final String KEY_TRADABLE = "tradable";

    /**
     * Key for the order handler
     */
    private static final String KEY_ORDER_HANDLER = "orderHandler";

    /**
     * Number of rows in the last price table
     */
    private static final int LAST_PRICE_TABLE_ROWS = 8;

    /**
     * Number of tick points to display in the graph
     */
    private static final int LAST_PRICE_GRAPH_HEIGHT = 8;

    /**
     * Table containing the last prices reached by the market.
     */
    private LastPriceTable lastPriceTable;

    /**
     * Graph showing the path taken by the market's last price
     */
    private LastPriceGraph lastPriceGraph;

    /**
     * OrderHandler whose selected tradable is the market displayed on the panel
     */
    private OrderHandler orderHandler;

    /**
     * Initialises the graphical components, sets the layout and size then
     * registers listeners with the order handler and generalgui settings.
     * A default order handler is created.
     */
    public RflrPriceHistoryPanel()
    {
        this(null);
    }

    /**
     * Initialises the graphical components, sets the layout and size then
     * registers listeners with the order handler and generalgui settings.
     * If no order handler is supplied then a default order handler is created.
     *
     * @param oh OrderHandler whose selected tradable is to be displayed
     */
    public RflrPriceHistoryPanel(OrderHandler oh)
    {
        /*
         * Apply default layout, sizing and visibility information
         */
        this.setLayout(new BorderLayout());
        // The window is not restorable and cannot ask for a query on exit; its content comes from
        // saveContent and loadContent.
        super.setWindowSize(DEFAULT_SIZE);
        super.setWindowVisible(true);
        super.setRestorable(false);

        if (oh == null)
        {
            orderHandler = new DefaultOrderHandler();
        }
        else
        {
            orderHandler = oh;
        }

        // The panel listens to the order handler for selectedTradable changes and must be removed
        // from it in closed().
        orderHandler.addPropertyChangeListener(this);

        /*
         * Table above, graph below
         */
        ExtendedSplitPane splitPane = new ExtendedSplitPane(0);

        splitPane.setName("DOMPricePanel");
        splitPane.setOneTouchExpandable(true);

        lastPriceTable = new LastPriceTable();

        lastPriceTable.setVisibleRows(LAST_PRICE_TABLE_ROWS);

        splitPane.setTopComponent(new JScrollPane(lastPriceTable));

        lastPriceGraph = new LastPriceGraph();

        lastPriceGraph.setGraphHeight(LAST_PRICE_GRAPH_HEIGHT);

        splitPane.setBottomComponent(lastPriceGraph);

        this.add(splitPane, BorderLayout.CENTER);

        // The panel is registered for Contract settings changes, but propertyChange only acts on
        // events whose source is the order handler.
        GUISettings.getSettings().addPropertyChangeListener("Contract", this);

        splitPane.setResizeWeight(0.6);

        // orderHandler is never null at this point; this shows the handler's current selection
        // straight away.
        if (orderHandler != null)
            setTradable(orderHandler.getSelectedTradable());
    }

    public boolean isQueryOnExitAllowed()
    {
        return false;
    }

    public void closed()
    {
        // The tradable is cleared before the listeners are removed and the components are
        // disposed, and before orderHandler is set to null.
        setTradable(null);

        GUISettings.getSettings().removePropertyChangeListener("Contract", this);

        if (orderHandler != null)
        {
            orderHandler.removePropertyChangeListener(this);
        }

        lastPriceGraph.dispose();
        lastPriceTable.dispose();

        orderHandler = null;
    }

    /**
     * Does nothing; resources are released in closed()
     */
    public void dispose()
    {
    }

    /**
     * The setTradable method sets the tradable to be displayed by the panel.
     * The title of the frame is the full display name for this tradable
     *
     * @param tradable The tradable to set
     */
    private void setTradable(Tradable tradable)
    {
        // A null tradable leaves the window name as it was but still clears the table and graph.
        if (tradable != null)
        {
            super.setWindowName(tradable.getFullDisplayName());
        }

        lastPriceTable.setTradable(tradable);
        lastPriceGraph.setTradable(tradable);
    }

    /**
     * Handles changes to the currently selected tradable of the order handler.
     *
     * @param evt The property change event
     * @see PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();

        Object source = evt.getSource();

        // Events from other sources, including GUISettings, are ignored here.
        if (source == orderHandler && name.equals("selectedTradable"))
        {
            setTradable(orderHandler.getSelectedTradable());
        }
    }

    /**
     * Saves the internal data of the panel to the supplied preferences node.
     *
     * @param node The node to save the data to
     * @throws BackingStoreException Cannot save settings
     */
    protected void saveContent(Preferences node) throws BackingStoreException
    {
        super.saveContent(node);

        /*
         * Save the orderhandler details
         */
        orderHandler.saveState(node.node(KEY_ORDER_HANDLER));

        final Tradable tradable = orderHandler.getSelectedTradable();

        if (tradable != null)
        {
            final Exchange exchange = tradable.getCommodity().getExchange();

            StringBuffer sb = new StringBuffer();

            sb.append(exchange.getName());

            sb.append('\\');
            sb.append(tradable.getCommodity().getName());

            sb.append('\\');
            sb.append(tradable.getDate());

            String displayName = sb.toString();

            node.put(KEY_TRADABLE, displayName);
        }
    }

    /**
     * Restores the panels data from the supplied preferences node.
     *
     * @param node The node to load the data from
     * @throws BackingStoreException Cannot load settings
     */
    protected void loadContent(Preferences node) throws BackingStoreException
    {
        super.loadContent(node);

        /*
         * Load the state of the order handler
         */
        orderHandler.loadState(node.node(KEY_ORDER_HANDLER));

        final String name = node.get(KEY_TRADABLE, null);

        if (name != null)
        {
            Tradable tradable = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(name);

            // If the code no longer resolves, the tradable passed on may be null.
            orderHandler.setSelectedTradable(tradable);
        }
    }

    protected void init()
    {
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane#getHelpId()
     */
    public String getHelpId()
    {
        return "ReflectorPriceHistory";
    }
}
