/*
 * Builds the Swing panel for a grid of tradables, backed by a GrdModel and GrdTable, with a
 * toolbar and order-entry controls that all share one OrderHandler. The constructor settles the
 * order handler, then buildGui creates the model, the table and the controls before the toolbar,
 * because the toolbar takes its actions and widgets from them. The panel listens to the handler's
 * selectedTradable and to the tool's properties, and either enables the trade button or redraws
 * the table. Docking places managed windows in four border panels, and a docked TradeAction hides
 * the lots and account controls. saveState and loadState use the child preference nodes "model"
 * and "orderHandler".
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.util.help.HelpProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class GrdPanel extends TimerPanel implements PropertyChangeListener, ActionListener, 
                                                    TradingTabComponentHolder, TabbableComponent.TabEventListener, DockAreaOwner,
                                                    TabbableComponentAccountListener, HelpProvider
{
    /**
     * Both bundles load once, when the class initialises; a missing bundle or key throws
     * MissingResourceException rather than falling back to a default.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    
    private GrdModel model;
    private GrdTable table;
    private GrdTool tool;
    /**
     * Created on the first add-tradable action and reused after that, so it stays null until then;
     * dispose relies on that null check.
     */
    private GrdRowPicker picker;
    private JCheckBox impliedCheck;
    private OrderHandler orderHandler;
    private MagnifyingLotsSpinner lotsSpinner;
    private AccountSelectionWidget accountSelector;
    /**
     * Filled by addAction, where a null action becomes a separator; it is created inside
     * createButtonPanel, so it exists before any tab actions arrive.
     */
    private JPopupMenu tabsPopupMenu;
    /**
     * One holder per DockType side; north sits above the toolbar inside northPanel, while the
     * other three surround the main panel directly.
     */
    private JPanel southDockPanel = new JPanel(new BorderLayout());
    private JPanel eastDockPanel = new JPanel(new BorderLayout());
    private JPanel westDockPanel = new JPanel(new BorderLayout());
    private JPanel northDockPanel = new JPanel(new BorderLayout());
    private JLabel lotsLabel;
    private JLabel accountLabel;
    private ToolButton toolButton = new ToolButton(this);
    /**
     * Assigned only in a JTrader session, so it stays null otherwise and propertyChange has to
     * check for that.
     */
    private JButton tradeButton;
    private JButton selectorButton;
    /**
     * A separate support object lets firePropertyChangeListener reach listeners registered through
     * the overridden add method without going through the component's own firing.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private Component parent;
    
    
    public GrdPanel(JWTWindowPane grdWindow, GrdTool tool, OrderHandler orderHandler)
    {
        this.parent = grdWindow;
        this.tool = tool;
        // A null handler is replaced by a default one tied to the parent window, so every later
        // step can use orderHandler without checking it.
        this.orderHandler = (orderHandler == null ? new DefaultOrderHandler(parent) : orderHandler);
        if (SessionContext.getSessionContext().isJTrader())
        {
            this.orderHandler.setSelectedAccount(SessionContext.getSessionContext().getSession().getRefDataManager().getDefaultTraderAccount());
        }
        // The button has to exist before buildGui runs, because buildGui adds it to the bottom bar
        // in JTrader mode.
        this.selectorButton = new JButton(new AddTradableAction(ImageManager.getImageIcon(SelectorButton.class, 
                                                                compBundle.getString("Add_image")), 
                                                                compBundle.getString("AddSelectorButton")));
        this.selectorButton.setMargin(new Insets(0,5,0,5));
        buildGui();
    }
    
    
    private void buildGui() 
    {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        
        // The model comes first, since the table and the toolbar actions are built from it.
        model = new GrdModel(tool, orderHandler);
        model.setErrorReportComponent(this);
        
        // The table has to exist before createButtonPanel, which takes the SetFontAction, REMOVE,
        // BLANK, UP and DOWN actions from it.
        table = new GrdTable(model, orderHandler, GrdTable.createGridDefinition(model));
        orderHandler.addPropertyChangeListener("selectedTradable", this); 
                
        setLayout(new BorderLayout());
        
        lotsLabel = new JLabel(bundle.getString("Lots"));
        lotsSpinner = new MagnifyingLotsSpinner(orderHandler);
        
        accountSelector = new AccountSelectionWidget(bundle.getString("AccountsTabTitle"), orderHandler);
        // Receives the DeactivatedSelectedOrders event that componentActivated fires whenever a
        // component is deactivated.
        addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);
        accountSelector.addActionListener(new AccountListener());
        accountLabel = new JLabel(bundle.getString("AccountText"));
        
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(northDockPanel, BorderLayout.NORTH);
        // createButtonPanel adds lotsLabel, lotsSpinner, accountLabel and accountSelector, so
        // those must be created above this line.
        northPanel.add(createButtonPanel(), BorderLayout.SOUTH);
        
        panel.add(northPanel,      BorderLayout.NORTH);
        panel.add(table,           BorderLayout.CENTER);

        // In JTrader mode the lots controls and the pull-all button go in this bottom bar;
        // otherwise createButtonPanel puts them in the toolbar. A Swing component can have only
        // one parent, so each is added in just one of the two places.
        if (SessionContext.getSessionContext().isJTrader())
        {
            JPanel pullAndSelectorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 
                                                                1, 1));
            pullAndSelectorPanel.add(selectorButton);
        
            buttonPanel.add(pullAndSelectorPanel,    BorderLayout.WEST);
        
            PullAllButton pullallbutton = createPullAllButton();
            EventLogger.getInstance().registerForActionEventLogging(pullallbutton);
            pullAndSelectorPanel.add(pullallbutton);
        
            JPanel lotsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 
                                                    1, 1));
            lotsPanel.add(lotsLabel);
            lotsPanel.add(lotsSpinner);
            buttonPanel.add(lotsPanel,   BorderLayout.CENTER);
        
            this.tradeButton = toolButton.getTradeButton();
            // Starts disabled; propertyChange enables it once the handler reports a selected
            // tradable.
            tradeButton.setEnabled(false);
            buttonPanel.add(tradeButton,   BorderLayout.EAST);
        }
        
        panel.add(buttonPanel,  BorderLayout.SOUTH);
   
        add(panel,           BorderLayout.CENTER);
        
        
        add(southDockPanel,BorderLayout.SOUTH);
        add(eastDockPanel, BorderLayout.EAST);
        add(westDockPanel, BorderLayout.WEST);
        
        // Any property the tool fires, other than selectedTradable, makes propertyChange redraw
        // the table.
        tool.addPropertyChangeListener(this);
    }
    
    
    private void setButtonLookAndFeel(AbstractButton button)
    {
        ButtonUtils.configureRolloverButton(button, button.getIcon());
    }
    
    private JToolBar createButtonPanel()
    {
        JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
        toolbar.setFloatable(false);   
        
        // Three flow panels, left for the actions and the implieds box, middle for the lots and
        // account widgets, right for pull-all, share the non-floating toolbar.
        JPanel leftToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        leftToolbar.setOpaque(false);

        JPanel rightToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        rightToolbar.setOpaque(false);

        JPanel middleToolbar = new JPanel(new GridBagLayout());
        middleToolbar.setOpaque(false);
        
        tabsPopupMenu = new JPopupMenu();
        PopupButton tabsButton = new PopupButton("", null, tabsPopupMenu);
        TriangleIcon upArrow = new TriangleIcon(5.0, SwingConstants.NORTH);
        tabsButton.setIcon(upArrow);
        this.setButtonLookAndFeel(tabsButton);        
        
        // With a fixed row count of one, GridLayout works out the columns from the number of
        // children, so the six or seven buttons added below still sit in one row.
        JPanel actionToolbar = new JPanel(new GridLayout(1,5));
        actionToolbar.setOpaque(false);
        actionToolbar.add(tabsButton);
        
        BasicAction action = table.getAction("SetFontAction");
        actionToolbar.putClientProperty("DisplayActionTextProperty",Boolean.FALSE);
        AbstractButton fontButton = action.addTo(actionToolbar);
        this.setButtonLookAndFeel(fontButton);
        
        // The no-argument variant has an icon but no name, and it opens the same picker as the
        // named selector button.
        AbstractButton addButton = new AddTradableAction().addTo(actionToolbar);
        this.setButtonLookAndFeel(addButton);
        
        AbstractButton removeButton = table.getAction("REMOVE").addTo(actionToolbar);
        this.setButtonLookAndFeel(removeButton);
        
        AbstractButton blankButton = table.getAction("BLANK").addTo(actionToolbar);
        this.setButtonLookAndFeel(blankButton);
        
        AbstractButton upButton = table.getAction("UP").addTo(actionToolbar);
        this.setButtonLookAndFeel(upButton);
        
        AbstractButton downButton = table.getAction("DOWN").addTo(actionToolbar);
        this.setButtonLookAndFeel(downButton);
        
        // The purge button is added only when the session trades globally.
        if (SessionContext.getSessionContext().getSession().isGlobalTrading())
        {
            actionToolbar.add(ButtonUtils.createNewButton(new PurgeAction()));
        }
        leftToolbar.add(actionToolbar);
      
        this.impliedCheck = new JCheckBox(bundle.getString("Implieds"));  
        // Starts in step with the model; loadState syncs it again because loading the model does
        // not touch the box.
        this.impliedCheck.setSelected(model.isImpliedPricing());
        this.impliedCheck.setActionCommand("IMPLIED");
        this.impliedCheck.addActionListener(this);
        this.impliedCheck.setOpaque(false);
        leftToolbar.add(impliedCheck);
       
        // These controls show in the toolbar only outside JTrader mode; in JTrader mode buildGui
        // has already placed them in the bottom bar.
        if (!SessionContext.getSessionContext().isJTrader())
        {
            middleToolbar.add(lotsLabel);
            middleToolbar.add(lotsSpinner);
        }
        middleToolbar.add(accountLabel);
        middleToolbar.add(accountSelector);
        
        if (!SessionContext.getSessionContext().isJTrader())
        {    
            PullAllButton pullallbutton = createPullAllButton();
            EventLogger.getInstance().registerForActionEventLogging(pullallbutton);
            rightToolbar.add(pullallbutton);
        }
        
        orderHandler.setShortKeys(this);

        toolbar.add(leftToolbar);
        toolbar.add(middleToolbar);
        toolbar.add(rightToolbar);
        
        return toolbar;
    }
    
    /**
     * Called once per panel, from whichever of the two layout branches runs, and bound to the
     * handler's PullAllAccountOrders action.
     */
    private PullAllButton createPullAllButton()
    {
        PullAllButton pullallbutton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        pullallbutton.setMargin(new Insets(0,5,0,5));
        pullallbutton.setName("Grid.PullAll");
        return pullallbutton;
    }
    
   
    /**
     * Tears down in order: the picker window is closed for good (keepWindow false), the tool stops
     * notifying this panel, then the account selector, the model and the order handler are
     * disposed. The handler is disposed even when the caller supplied it.
     */
    public void dispose()
    {
        if (picker != null)
        {
            picker.setKeepWindow(false);
            picker.close(false);
        }
        if (tool != null)
        {
            tool.removePropertyChangeListener(this);
        }
        if (accountSelector != null)
        {
            accountSelector.dispose();
        }
        if (model != null)
        {
            model.dispose();
        }
        if (orderHandler != null)
        {
            orderHandler.dispose();
        }  
    }
    
    
    public GrdModel getModel()
    {
        return model;
    }
    
    
    /**
     * Price updates arrive only while the window is active, which limits listening to the visible
     * grid.
     */
    public void windowActivated()
    {
        model.startPriceListening();
    }
    
    
    public void windowDeactivated()
    {
        model.stopPriceListening();
        // Repaints after price listening stops, so the table shows its deactivated state at once.
        repaint();
    }


    public GrdTable getTable() 
    {
        return table;
    }
    
    
    /**
     * A null action adds a separator in place of a menu item.
     */
    public void addAction(BasicAction action)
    {
        if (action == null)
        {
            tabsPopupMenu.addSeparator();
        }
        else
        {
            tabsPopupMenu.add(new JMenuItem(action));
        }
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        // Only the implieds checkbox uses this command; its source is cast straight to JCheckBox.
        if (e.getActionCommand().equals("IMPLIED"))
        {
            JCheckBox b = (JCheckBox)e.getSource();
            model.setImplied(b.isSelected());
        }
    }
    
    
    /**
     * The listener is registered both on the local support and on the component, and
     * removePropertyChangeListener undoes both registrations.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) 
    {
        this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
        super.addPropertyChangeListener(propertyName, listener);
    }        
           
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)     
    {
        this.propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        super.removePropertyChangeListener(propertyName, listener);
    }    
    
    
    /**
     * Fires only through the local support; no change event goes out when old and new are equal
     * and non-null.
     */
    public void firePropertyChangeListener(String propertyName, Object oldObj, Object newObj)
    {
        propertyChangeSupport.firePropertyChange(propertyName, oldObj, newObj);
    }


    public void propertyChange(PropertyChangeEvent evt) 
    {
        String propertyName = evt.getPropertyName();
        // Matched without regard to case; the trade button is enabled exactly while the handler
        // has a selected tradable.
        if ("selectedTradable".equalsIgnoreCase(propertyName))
        {
            if (this.tradeButton != null)
            {
                this.tradeButton.setEnabled(this.orderHandler.getSelectedTradable() != null);
            }
        }
        else
        {
            // Every other property, for example one fired by the tool, resets the same font so
            // that the table redraws.
            this.table.setFont(this.table.getFont());      // just to redraw the table
        }
    }
    
   
    private class AddTradableAction extends BasicAction
    {
        AddTradableAction()
        {
            super(null, null, 
                  ImageManager.getLocalizedImageIcon(compBundle, "Add_image"), 
                  compBundle.getString("tt_add"));
            
            // Both constructors turn off proxy enabling, so the button's enabled state is set
            // independently.
            setProxyEnabled(false);
        }
        
        
        AddTradableAction(Icon imageIcon, String name)
        {
            super(name, null, 
                  imageIcon, 
                  compBundle.getString("tt_add"));
            
            setProxyEnabled(false);
        }
        
        
        public void actionPerformed(ActionEvent evt)
        {     
            // The first press creates the picker; later presses bring the existing one to the
            // front. Each press shows it and adds it to the active desktop.
            if (picker == null)
            {
                picker = new GrdRowPicker(model, table);
            }
            else
            {
                picker.moveToFront();
            }
            picker.setVisible(true);
            DesktopController.getInstance().getActiveDesktop().addWindow(picker);
        }
    }
    
    
    /**
     * Only this field changes; the model, table, spinner, account selector and the
     * selectedTradable listener stay bound to the handler they received in buildGui.
     */
    public void setOrderHandler(OrderHandler orderHandler) 
    {
        this.orderHandler = orderHandler;
    }
    
    
    public OrderHandler getOrderHandler() 
    {
        return orderHandler;
    }


    public JComponent getComponent() 
    {
        return this;
    }


    public void setTabActions(Action[] tabActions) 
    {
        if (SessionContext.getSessionContext().isJTrader())
        {
            // Each action is cast to BasicAction, so any other Action type throws
            // ClassCastException; a null entry becomes a separator.
            for (Action action : tabActions)
            {
                addAction((BasicAction)action);
            }
        }
    }
    
    
    public TabbableComponent.TabEventListener getTabEventListener()
    {
        return this;
    }
    
    
    public boolean setTradeAction(TradeAction action)
    {
        // A different non-null action is refused while one is set. Example: with A on the table,
        // setting B returns false, while setting A again or null returns true.
        if ((table.getTradeAction() != null) && (action != null) && table.getTradeAction() != action)
        {
            return false;
        }
        else
        {
            table.setTradeAction(action);
            // The lots and account controls are visible only while no trade action is set;
            // clearing with null shows them again.
            lotsLabel.setVisible(action == null);
            lotsSpinner.setVisible(action == null);
            accountLabel.setVisible(action == null);
            accountSelector.setVisible(action == null);
            return true;
        }
    }
    
    
    private class AccountListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e) 
        {
            // Passes the account picked in the widget to the order handler, which receives orders
            // from then on.
            orderHandler.setSelectedAccount(accountSelector.getAccount());
        }
    }
    
    
    public void accountChanged()
    {
        // Takes the default account of the enclosing tabbed window; when there is no tabbed parent
        // or no default, the selector is left unchanged.
        TabbableComponent tc = TabbableComponent.getTabbableParent(this);
        if (tc != null)
        {
            TraderAccount ta = tc.getTabbedWindowDefaultAccount();
            if (ta != null)
            {
                accountSelector.setAccount(ta);
            }
        }
    }


    public void componentActivated(JComponent c, boolean active) 
    {
        if (active)
        {
            // Handled only when this panel itself becomes active. Outside JTrader mode the account
            // comes from the parent's account group context; in JTrader mode it comes from the
            // handler.
            if (c == this)
            {
                TraderAccount tc = null;
                if (!SessionContext.getSessionContext().isJTrader())
                {
                    tc = SessionContext.getSessionContext().getTraderAccountGroupContext(parent).getSelectedDefaultTraderAccount();
                }
                else
                {
                    tc = orderHandler.getSelectedAccount();
                }
                if (tc != null)
                {
                    accountSelector.setAccount(tc);
                }
           }
        }
        else
        {
            // Fires on the deactivation of any component, not only this one. The values are false
            // and true, so they differ and the event always goes out to the account selector.
            firePropertyChangeListener("DeactivatedSelectedOrders", active, !active);
        }
    }
    

    public void saveState(Preferences node) throws BackingStoreException 
    {
        // The child node names here must match those in loadState, or saved state will not be
        // found.
        Preferences l1node = node.node("model");
        this.model.saveState(l1node);
        
        l1node = node.node("orderHandler");
        this.orderHandler.saveState(l1node);
    }


    public void loadState(Preferences node) throws BackingStoreException 
    {
        Preferences l1node = node.node("model");
        this.model.loadState(l1node);
        
        l1node = node.node("orderHandler");
        this.orderHandler.loadState(l1node);
        // Loading the model does not update the checkbox, so it is synced here after the model
        // state is read.
        impliedCheck.setSelected(model.isImpliedPricing());
    }
    
    
    public boolean dock(String tabName, DockType type, DockableManagedWindow mw) 
    {
        if ((Object)mw instanceof Component)
        {
            Component c = (Component)(Object)mw;
            // A DockType other than these four adds the window nowhere, yet the method still
            // returns true.
            if (type == DockType.BOTTOM)
            {
                southDockPanel.add(c);
            }
            else if (type == DockType.TOP)
            {
                northDockPanel.add(c);
            }
            else if (type == DockType.LEFT)
            {
                westDockPanel.add(c);
            }
            else if (type == DockType.RIGHT)
            {
                eastDockPanel.add(c);
            }
        }
        
        if (mw instanceof TradeAction)
        {
            // The boolean result of setTradeAction is ignored, so a refused trade action still
            // reports the dock as successful.
            setTradeAction((TradeAction)mw);
        }
        
        revalidate();
        // Closes any open lots popup after the layout changes around it.
        hideLotsPopup();
        return true;
    }
    
    
    private void hideLotsPopup()
    {
        if (lotsSpinner != null && lotsSpinner.hasNumberFocus())
        {
            lotsSpinner.hidePopup();
        }
    }
    
    
    public void undock(String tabName, DockableManagedWindow mw,
                       boolean removeInteraction) 
    {
        if ((Object)mw instanceof Component)
        {
            Component c = (Component)(Object)mw;
            // The side is not recorded, so the window is removed from all four holders;
            // Container.remove does nothing for a panel that is not its parent.
            northDockPanel.remove(c);
            southDockPanel.remove(c);
            eastDockPanel.remove(c);
            westDockPanel.remove(c);
            revalidate();
        }
        
        // The trade action is cleared only when removeInteraction is set, which brings back the
        // lots and account controls.
        if ((removeInteraction) && (mw instanceof TradeAction))
        {
            setTradeAction(null);
        }
        
        hideLotsPopup();
    }

    
    public TradingContext getTradingContext(String tabName, boolean dockOK)
    {
        
        // Records the tradable that is selected at the moment of the call; later selection changes
        // do not update the returned context.
        return new TradingContext(TabbableComponent.getTabbableParent(this), orderHandler, orderHandler.getSelectedTradable(), dockOK);
    }
    
    
    public boolean isTradableShownOnScreen(Tradable t) 
    {
        // True whenever the model holds the tradable, whether or not its row is currently scrolled
        // into view.
        return model.containsTradable(t);
    }
    
    
    public String getHelpId() 
    {
        // Fixed help identifier shared by every grid panel.
        return "Grid";
    }
    
    
    class OnSerials implements ActionListener
    {
       
        public void actionPerformed(ActionEvent e) 
        {
            // Sources other than toggle buttons are ignored; the selected state decides whether
            // serials are shown or removed.
            if ((e.getSource() instanceof JToggleButton))
            {
                JToggleButton button = (JToggleButton)e.getSource();  
                if (button.isSelected())
                {
                    table.showSerials();
                }
                else
                {
                    table.removeSerials();
                }
            }   
        }
    }
}
