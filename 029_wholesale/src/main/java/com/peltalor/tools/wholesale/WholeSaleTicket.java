/*
 * Abstract Swing ticket window for placing orders on one tradable at a time, where subclasses
 * supply the trade parameter panel, the trade button label and the order specification. The
 * constructor runs init, which makes the order handler and trade panel, then builds the window: a
 * foldable west panel with lots and live prices, the trade panel in the centre, the subclass panel
 * to its east and the buttons below. The trade button is enabled only when isComplete holds,
 * rechecked on the handler's "hasOrderContext" changes and on the first trade panel price. Static
 * fields carry the window position, implied-price flag and west panel state from each closed
 * ticket to the next one opened.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public abstract class WholeSaleTicket extends HelpEnabledWindowPane
    implements ComponentWhichCanHaveItsTradablesUpdated, ChangeListener
{
    /**
     * General UI resources, used for the fold arrow icons and order error texts; ticketBundle
     * supplies the button and checkbox labels.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected static final ResourceBundle ticketBundle =
        ResourceBundle.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");
    protected static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    
    /**
     * Side colours applied by setBuySell: the background goes on the west fold panel and the
     * foreground on the live price panel.
     */
    static final Color SELL_BG_COLOR = displaySettings.getColor(143);
    static final Color SELL_FG_COLOR = displaySettings.getColor(144);
    static final Color BUY_BG_COLOR = displaySettings.getColor(145);
    static final Color BUY_FG_COLOR = displaySettings.getColor(146);
    
    private static final Icon WEST_FOLDING_LEFT_ARROW =
        ImageManager.getLocalizedImageIcon(bundle, "Popleft_image");
    private static final Icon WEST_FOLDING_RIGHT_ARROW = 
        ImageManager.getLocalizedImageIcon(bundle, "Popright_image");
    
    /**
     * Default buy/sell
     */
    BuySell buySell = BuySell.BUY;

    /**
     * One remembered location per screen, shared by all tickets: placeWindow reads it and its
     * window listener moves it on, and disposeWindow overwrites it. The array size is fixed by the
     * screen count when the class loads.
     */
    private static final Point[] lastLocation = new Point[GuiUtils.getNumberOfScreens()]; 
    /**
     * Starts from the general settings, then takes the setting of each closed ticket; new tickets
     * start with it, and loadContent uses it when no "Implieds" key is stored.
     */
    private static boolean impliedPrices = GUISettings.getGeneralSettings().getImplieds();
    /**
     * False until a ticket is closed with its west panel open; WindowListenerImpl then opens the
     * panel on the next ticket.
     */
    private static boolean westPanelExpanded;

    private static final Logger logger = Logger.getLogger(WholeSaleTicket.class);

    TradePanel tradePanel;
    JCheckBox closeAfterTradeCheckBox;
    OrderHandler orderHandler;
    AbstractButton changeButton;
    AbstractButton tradeButton;
    AbstractButton cancelButton;
    protected LivePricePanel livePricePanel;
    protected LotsPanel lotsPanel;
    private JPanel westFoldControlPanel;
    private AbstractButton westExpandButton;
    
    public WholeSaleTicket()
    {
        // The handlers and trade panel that buildGUI uses are made in init, run here when the
        // window has not run it already.
        if (tradePanel == null) init();
        // buildGUI needs the handler and trade panel from init, and refreshEnabledState needs the
        // trade button that buildGUI makes, so this order is fixed.
        buildGUI();
        // No price is set yet, so this leaves the trade button disabled.
        refreshEnabledState();
        placeWindow();
        setWindowResizable(false);
        setWindowIcon(Branding.getFrameIcon());
    }

    /**
     * Copies the tradable, account, auto-lots flag and lot count from another handler into this
     * ticket's own handler; a null handler leaves the ticket unchanged.
     */
    public void populate(OrderHandler orderHandler)
    {
        if (orderHandler != null)
        {
            // Goes through setTradable so the trade panel shows the tradable as well as the
            // handler.
            setTradable(orderHandler.getSelectedTradable());
            this.orderHandler.setSelectedAccount(orderHandler.getSelectedAccount());
            this.orderHandler.setAutoLots(orderHandler.getAutoLots());
            this.orderHandler.setLots(orderHandler.getLots());
        }
    }

    public void disposeWindow()
    {
        // The remaining steps record this ticket's state in the static fields for the next ticket,
        // then release the handler.
        super.disposeWindow();
        tradePanel.removeChangeListener(this);
        Point windowLocation = getWindowLocation();
        // The point is stored in the slot of the screen that contains it, so the next ticket
        // placed on that screen starts there.
        lastLocation[GuiUtils.getScreenNumberForPoint(windowLocation)] = windowLocation;
        impliedPrices = livePricePanel.isImpliedPrices();
        westPanelExpanded = westFoldControlPanel.isVisible();
        orderHandler.dispose();
    }
    
    public boolean isQueryOnExitAllowed()
    {
        return false;
    }

    /**
     * Method called when a tradable is dropped on the ticket. The tradable is set on the ticket
     */
    public void addTradable(Tradable tradable)
    {
        setTradable(tradable);
    }

    /**
     * Method called when a tradable is dropped on the ticket. The tradable is set on the ticket
     */
    public void addTradable(Tradable tradable, int insertIndex)
    {
        // The insert position is ignored because the ticket holds a single tradable.
        addTradable(tradable);
    }

    /**
     * Method called when one or more tradables are dropped on the ticket. 
	 * Only the first tradable will be used on this ticket.
     */
    public void addTradables(ArrayList<Tradable> listOfTradables)
    {
        // An empty list leaves the current tradable unchanged.
        if (listOfTradables.size() > 0)
        {
            setTradable(listOfTradables.get(0));
        }
    }

    /**
     * Subclasses need to return a panel which contains fields that customise the trade
     * @return	JPanel
     */
    protected abstract JPanel createTradeParameters();

    /**
     * Method used to get the name of the trade action
     * @return	String
     */
    protected abstract String getSendActionName();

    /**
     * Method called when a trade is performed.
     * @return	OrderSpecification
     */
    protected abstract OrderSpecification getOrderSpecification();

    /**
     * The handler is made first because both the listener and the trade panel take it; the
     * listener reacts only to "hasOrderContext".
     */
    protected void init()
    {
        orderHandler = new WholeSaleOrderHandler();
        orderHandler.addPropertyChangeListener("hasOrderContext",
                                               new OrderHandlerPropertyChangeListener());
        tradePanel = new TradePanel(ticketBundle, orderHandler, true);
    }

    /**
     * Set the "side" - this will also set the text of the "change" button and the color of the panel
     */
    protected void setBuySell(BuySell buySell)
    {
        setBuySell(buySell, "ChangeToBuy", "ChangeToSell");
    }    
    
     /**
      * Needs buildGUI to have run, since it writes to the fold panel, live price panel and change
      * button. The change button names the opposite side, so on BUY it shows the sellTextKey text.
      */
     protected void setBuySell(BuySell buySell, String buyTextKey, String sellTextKey)
    {
        this.buySell = buySell;
        westFoldControlPanel.setBackground(buySell == BuySell.BUY? BUY_BG_COLOR : SELL_BG_COLOR);
        livePricePanel.setForeground(buySell == BuySell.BUY? BUY_FG_COLOR : SELL_FG_COLOR);
        changeButton.setText(ticketBundle.getString(buySell == BuySell.BUY? sellTextKey : buyTextKey));        
    }

    /**
     *
     * save the contents of this window. save:-
     *     the tradable
     *     the side
     *     the trade preloadsettings
     *     the orderhandler
     *     the west hand panel status
     *     the implieds status
     */
    protected void saveContent(Preferences node)
        throws BackingStoreException
    {
        super.saveContent(node);

        // The side is stored as the enum's string; loadContent reads any value other than BUY's
        // string as SELL.
        node.put("BuySell", buySell.toString());
        Tradable tradable = orderHandler.getSelectedTradable();

        // save orderHandler info
        Preferences subnode = node.node("OrderHandler");
        orderHandler.saveState(subnode);
        
        if (tradable != null)
        {
            SessionContext sessionContext = SessionContext.getSessionContext();
            // The tradable's commodity and type are preloaded at login so its stored code can be
            // resolved when the content is loaded again.
            sessionContext.preloadAtLogin(tradable.getCommodity(), tradable.getType());
            node.put("Tradable", tradable.getCode());
        }

        node.putBoolean("CloseAfterTrade", closeAfterTradeCheckBox.isSelected());

        // save if westFoldControlPanel is open or closed
        node.putBoolean("LotsPanel", westFoldControlPanel.isVisible());
        
        // save implied price state
        node.putBoolean("Implieds", livePricePanel.isImpliedPrices());
    }

    protected void loadContent(Preferences node)
        throws BackingStoreException
    {
        // The reference data manager is fetched first because it turns the stored tradable code
        // back into a Tradable.
        RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
        super.loadContent(node);

        BuySell buySell = BuySell.BUY;
        String bs = node.get("BuySell", BuySell.BUY.toString());
        // A missing key gives BUY through the default; any other stored string gives SELL.
        if (!bs.equals(BuySell.BUY.toString()))
        {
            buySell = BuySell.SELL;
        }
        setBuySell(buySell);

        // load orderHandler info
        Preferences subnode = node.node("OrderHandler");
        orderHandler.loadState(subnode);

        String tradableCode = node.get("Tradable", null);
        if (tradableCode != null)
        {
            Tradable tradable = mgr.getTradableFromCode(tradableCode);
            setTradable(tradable);
        }

        // Defaults to ticked, matching the checkbox's initial state in createButtonPanel.
        closeAfterTradeCheckBox.setSelected(node.getBoolean("CloseAfterTrade", true));
        
        // restore implied prices setting
        livePricePanel.setImpliedPrices(node.getBoolean("Implieds", impliedPrices));
        
        // restore westFoldControlPanel
        if (node.getBoolean("LotsPanel", false))
        {
            // The fold panel starts hidden, so a click opens it through WestPanelAction, which
            // also sets the icon, repacks and shifts the window together.
            westExpandButton.doClick();
        }
    }

    protected boolean isComplete()
    {
        // All three conditions must hold: a price on the trade panel, a valid order context and a
        // selected tradable.
        if (tradePanel.getPrice() == null)
        {
            return false;
        }

        return orderHandler.hasValidOrderContext() && orderHandler.getSelectedTradable() != null;
    }

    protected void setTradable(Tradable tradable)
    {
        // The handler holds the selected tradable that isComplete, saveContent and populate read.
        orderHandler.setSelectedTradable(tradable);
        tradePanel.removeChangeListener(this);	// will cause isComplete to be called too early if not removed             
        tradePanel.setTradable(tradable);	// will cause isComplete to be called too early if removed      
        tradePanel.addChangeListener(this);		// so add back in                                             
    }

    void refreshEnabledState()
    {
        tradeButton.setEnabled(isComplete());
    }

    /**
     * createTradeParameters is called after lotsPanel and livePricePanel exist, so subclasses can
     * use them in their panel. The window is packed only once every part has been added.
     */
    private void buildGUI()
    {
        setLayout(new BorderLayout(3, 3));
        JPanel buttonPanel = createButtonPanel();

        JPanel westPanel = new JPanel(new BorderLayout());
        westExpandButton = new WestPanelAction().addTo(westPanel, BorderLayout.EAST);
        
        westFoldControlPanel = new JPanel(new BorderLayout(3, 3));
        // The fold panel starts hidden; it is opened through WestPanelAction by loadContent or
        // when the window opens.
        westFoldControlPanel.setVisible(false);
        westFoldControlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));        
        
        lotsPanel = new LotsPanel();
        // This listener passes lot changes made in the lots panel to the order handler.
        LotsPanel.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener =
            new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
        lotsPanel.addPropertyChangeListener(lotsPanelPropertyChangeListener);
        westFoldControlPanel.add(lotsPanel, BorderLayout.NORTH);
        
        livePricePanel = new LivePricePanel();
        // A price chosen in the live price panel becomes the trade panel's price, which isComplete
        // checks.
        livePricePanel.addPropertyChangeListener(new LivePricePanelPropertyChangeListener());
        livePricePanel.setOrderHandler(orderHandler);
        // New tickets take the implied-price setting of the last closed ticket.
        livePricePanel.setImpliedPrices(impliedPrices);        
        westFoldControlPanel.add(livePricePanel, BorderLayout.SOUTH);
        
        westPanel.add(westFoldControlPanel);
        
        add(westPanel, BorderLayout.WEST);

        JPanel mainPanel = new JPanel(new BorderLayout(3, 3));

        JPanel eastPanel = createTradeParameters();

        mainPanel.add(tradePanel, BorderLayout.CENTER);

        if (tradePanel != null)
        {
            // Lets stateChanged enable the trade button when the first price arrives.
            tradePanel.addChangeListener(this);
        }

        mainPanel.add(eastPanel, BorderLayout.EAST);		// Setting custom panel
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);		// Buy/Sell/Change
        add(mainPanel, BorderLayout.CENTER);

        packWindow();

        // Building the DropTarget attaches it to this window, so tradables dropped anywhere on it
        // reach DropTargetListenerImpl.
        new DropTarget(this, new DropTargetListenerImpl()); 
    }

    protected JPanel createButtonPanel()	// convenience
    {
        return createButtonPanel(true, true);
    }

    /**
     * Grid layout: the change button sits in column 0, row 0, cancel in row 1 below it, trade in
     * column 1 across both rows, and the checkbox in column 2, row 1. Without the change button,
     * row 0 of column 0 stays empty.
     */
    protected JPanel createButtonPanel(boolean useRFQ, boolean useChangeSide)
    {
        JPanel result = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                                                        new Insets(1, 0, 1, 1), 0, 0);

        if (useChangeSide)
        {
            changeButton = new ChangeAction().addTo(result, gbc);
        }
        
        gbc.gridy++;
        cancelButton = new CancelAction().addTo(result, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.insets = new Insets(1, 1, 1, 1);
        tradeButton = new TradeAction().addTo(result, gbc);
        PatsButton.patsifyButton(tradeButton, null);
        // The trade button gets a large 40-point font, bold only where the platform allows bold
        // fonts.
        tradeButton.setFont(FontManager.getDefaultFontByStyleAndSize(
                                Utils.getAllowsBoldFonts()? Font.BOLD : Font.PLAIN, 40));

        // Stick the close after trade checkbox under the trade button
        gbc.gridheight = 1;
        gbc.gridx++;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.SOUTH;
        closeAfterTradeCheckBox = new JCheckBox(ticketBundle.getString("CAT"));
        closeAfterTradeCheckBox.setSelected(true);
        result.add(closeAfterTradeCheckBox, gbc);

        return result;
    }

    /**
     * Acts once: on the first non-null price it removes itself and refreshes the trade button.
     * setTradable adds it again, so it runs once more after each tradable change.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (tradePanel.getPrice() != null) // first add
        {
            tradePanel.removeChangeListener(this);
            refreshEnabledState();
        }
    }

    /**
     * The screen is taken from the desktop's selected window, with null passed when there is none.
     * The first ticket on a screen opens at its top-left corner. Nothing is placed when there is
     * no active desktop.
     */
    private void placeWindow()
    {
        Desktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
        if (activeDesktop != null)
        {
            ManagedWindow parent = activeDesktop.getSelectedWindow();

            int screen = GuiUtils.getScreenNumberForPoint(parent == null? null : parent.getWindowLocation());
            Rectangle screenBounds = GuiUtils.getScreenBoundsForScreenNumber(screen);

            Point location = lastLocation[screen];
            if (location == null)
            {
                location = new Point(screenBounds.x, screenBounds.y);
                lastLocation[screen] = location;
            }
            // A copy is given to the window, while the listener gets the shared point itself, so
            // windowOpened can move it on for the next ticket.
            setWindowLocation(new Point(location));

            addWindowListener(new WindowListenerImpl(screenBounds, location));
        }
    }

    //************************************************************************************
    // Inner classes

    private class WindowListenerImpl extends WindowAdapter
    {
        private Rectangle screenBounds;
        private Point location;

        public WindowListenerImpl(Rectangle screenBounds, Point location)
        {
            this.screenBounds = screenBounds;
            this.location = location;
        }
        
        /**
         * Moves the shared point to where the next ticket should open: one window width to the
         * right, or else the start of the next row down, or else the screen's top-left corner. For
         * example, on a 1920-wide screen at x 0, a 600-wide window at x 1200 gives x 1800 with a
         * right edge at 2400, so the next ticket goes to x 0, one window height lower.
         */
        public void windowOpened(WindowEvent e)
        {
            Rectangle windowBounds = getWindowBounds();
            windowBounds.x += windowBounds.width;

            if (!(screenBounds.contains(windowBounds))) // too far right, bring down and back
            {
                windowBounds.y += windowBounds.height;
                windowBounds.x = screenBounds.x;

                if (!(screenBounds.contains(windowBounds))) // still off screen                             
                {
                    windowBounds.x = screenBounds.x; // try top left corner                                  
                    windowBounds.y = screenBounds.y;
                }
            }

            location.setLocation(windowBounds.x, windowBounds.y);

            // If westPanelExpanded then
            // open it and set focus back to ticket
            if (westPanelExpanded)
            {
                // The click goes through WestPanelAction, so the icon, size and position change
                // together.
                westExpandButton.doClick();
            }

            requestFocus();
            // Removing the listener makes this run only for the first opening.
            removeWindowListener(this);
        }
    } 

    protected class OpenCloseAction extends AbstractAction
    {
        public OpenCloseAction()
        {
            super(ticketBundle.getString("Open"));
        }

        /**
         * Sets the text from the button's selected state, so it only changes when the button can
         * stay selected, as a toggle button can.
         */
        public void actionPerformed(ActionEvent ae)
        {
            AbstractButton button = (AbstractButton)ae.getSource();
            button.setText(button.isSelected()? ticketBundle.getString("Close") : ticketBundle.getString("Open"));
        }
    }

    protected final class CancelAction extends BasicAction
    {
        public CancelAction()
        {
            super(ticketBundle.getString("Cancel"));
        }

        public void actionPerformed(ActionEvent e)
        {
            close(false);
        }
    }

    /**
     * The close after trade checkbox determines if the trade dialog closes or remains open after a trade.
     */
    public void closeTicket(boolean close, AbstractButton tradeButton)
    {
        // Releases the pressed look first. The window then closes only when the order was placed
        // and the checkbox is ticked.
        tradeButton.getModel().setPressed(false);
        if (closeAfterTradeCheckBox.isSelected() && close) // if order was placed and the checkbox is ticked
        {
            close(false);
        }
    }

    /**
     * Common handler method - this can be replaced in subclasses to perform any special actions
     * e.g. create a swing worker to create & place orders on a separate thread.
     */
    public void handleBuySellOrders(ActionEvent e)
    {
        // Success means newOrder returned an order. An OrderException is shown in an error dialog,
        // and in either case closeTicket decides whether to close. The event source must be a
        // button because of the cast below.
        boolean success = false;

        OrderSpecification orderSpec = getOrderSpecification();
        try
        {
            success = (orderHandler.newOrder(orderSpec, true, WholeSaleTicket.this) != null);
        }
        catch (OrderException e1)
        {
            Component comp = GuiUtils.getTopLevelComponent(WholeSaleTicket.this);
            DialogPane.showMessageDialog(comp, new String[]
                                         {
                                             bundle.getString("PlaceOrderError"), e1.getLocalizedMessage()
                                         }, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
        AbstractButton tradeButton = (AbstractButton)e.getSource();
        closeTicket(success, tradeButton);
    }

    public void cancelAction()
    {
        // Despite its name, this flips the side; ChangeAction calls it.
        setBuySell(buySell == BuySell.BUY? BuySell.SELL : BuySell.BUY);
    }
    
    
    
    protected class TradeAction extends BasicAction
    {
        public TradeAction()
        {
            // The label is fetched while the base constructor is still running, so subclass
            // implementations run before their own field initialisers.
            super(getSendActionName());
        }

        public void actionPerformed(ActionEvent e)
        {
            WholeSaleTicket.this.handleBuySellOrders(e);
        }
    }

    protected final class ChangeAction extends BasicAction
    {
        public ChangeAction()
        {
            // The starting label fits the default BUY side; setBuySell updates it later.
            super(ticketBundle.getString("ChangeToSell"));
        }

        public void actionPerformed(ActionEvent e)
        {
            WholeSaleTicket.this.cancelAction();
        }
    }

    private final class WestPanelAction extends BasicAction
    {
        public WestPanelAction()
        {
            putValue(SMALL_ICON, WEST_FOLDING_LEFT_ARROW);
        }

        /**
         * The icon is chosen from the state before the toggle: an open panel gets the left arrow
         * as it closes. After repacking, the window moves left by the panel's width when opening,
         * and right when closing, so the main part stays in place. For example, at x 300 with a
         * 200-wide panel, opening moves the window to x 100; results below 0 are clamped to 0.
         */
        public void actionPerformed(ActionEvent e)
        {
            AbstractButton button = (AbstractButton)e.getSource();
            
            if (westFoldControlPanel.isVisible())
            {
                button.setIcon(WEST_FOLDING_LEFT_ARROW);
            }
            else
            {
                button.setIcon(WEST_FOLDING_RIGHT_ARROW);
            }
            
            westFoldControlPanel.setVisible(!westFoldControlPanel.isVisible());
            packWindow();
            
            // set location to match visible/not visible
            Dimension d = westFoldControlPanel.getSize();
            Point p = getWindowLocation();
            if (westFoldControlPanel.isVisible())
            {
                p.x -= d.width;
            }
            else
            {
                p.x += d.width;
            }
            if (p.x < 0)
            {
                p.x = 0;
            }
            setWindowLocation(p);
        }

        public AbstractButton addTo(Container comp, Object constraint)
        {
            AbstractButton button = super.addTo(comp, constraint);
            // The button shows only the fold arrow icon, with 1-pixel side margins to keep the
            // strip narrow.
            button.setText("");
            
            Insets tmpInsets = button.getMargin();
            tmpInsets.left = 1;
            tmpInsets.right = 1;
            button.setMargin(tmpInsets);            
            
            return button;
        }    
    }

    /**
     * Inner class to listen orderHandler property changes
     * - when for example, the order context becomes invalid, the trade button should also
     *   be set invalid
     */
    protected final class OrderHandlerPropertyChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String propertyName = evt.getPropertyName();
            if (propertyName.equals("hasOrderContext"))
            {
                refreshEnabledState();
            }
        }
    }
    
    
    // DnD stuff - accepts any tradable
    private final class DropTargetListenerImpl implements DropTargetListener
    {
        /**
         * No action on drag enter
         */
        public void dragEnter(DropTargetDragEvent dtde)
        {}

        /**
         * No action on drag over
         */
        public void dragOver(DropTargetDragEvent dtde)
        {}

        /**
         * No action on drop action change
         */
        public void dropActionChanged(DropTargetDragEvent dtde)
        {}

        /**
         * No action on drag exit
         */
        public void dragExit(DropTargetEvent dte)
        {}

        /**
         * Drop of tradables - the first one is set on this ticket
         */
        public void drop(DropTargetDropEvent event)
        {
            // The drop is accepted as a copy before the data is read. Any failure to get or cast
            // the list is logged, and the drop is still reported as complete. As in addTradables,
            // only the first tradable is used.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = event.getTransferable();
            DataFlavor d = TradableListTransferable.PATS_TRADABLE_FLAVOUR;

            try
            {
                ArrayList tradables = (ArrayList)transferable.getTransferData(d);
                if (tradables.size() > 0)
                {
                    WholeSaleTicket.this.addTradable((Tradable)tradables.get(0));
                }
            }
            catch (Exception ex)
            {
                logger.warn("Drop failed ", ex);
            }
            event.dropComplete(true);
        }
    }
    
    
    private final class LivePricePanelPropertyChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            String propertyName = evt.getPropertyName();
            if (propertyName.equals("priceSelected"))
            {
                // The new value must be a Price, since it is cast before being set on the trade
                // panel.
                tradePanel.setPrice((Price)evt.getNewValue());
            }
        }
    }    
    
}
