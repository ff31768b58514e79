/*
 * Builds a Swing trading window for one tradable: a central RflrPanel price ladder, a west column
 * of lots, position, flatten/reverse, goto, hold and keypad controls, and, only when the session
 * context reports isJTrader, extra protection-order and last-price panels. The three-argument
 * constructor runs initApp, which wires the order handler to a new RflrModel, registers listeners
 * and calls buildGUI. The no-argument constructor only sets a default handler, so that window's
 * GUI appears when loadContent removes the old listeners and calls initApp again. The order
 * handler, the RflrModel and the RflrTool are the shared state: tool events switch controls on and
 * off, model events drive the position-dependent buttons and warnings, and handler events retitle
 * and recolour the window. saveContent and loadContent persist the window to Preferences, closed()
 * detaches listeners, and static fields pass the last bounds and panel size from a closed window
 * to the next one built.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.BEPStrategy;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTPrivacyPanel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centreanddroppablelayout.advancedcadlayout.AdvancedCandDLayout;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.model.RflrProtectionAttributes;
import com.peltalor.tools.reflector.panels.GotoPanel;
import com.peltalor.tools.reflector.panels.HoldDetailsPanel;
import com.peltalor.tools.reflector.panels.MiscPanel;
import com.peltalor.tools.reflector.panels.PositionPanel;
import com.peltalor.tools.reflector.panels.ReflectorProtectionPanel;
import com.peltalor.tools.reflector.panels.RflrLastPricePanel;
import com.peltalor.tools.reflector.panels.RightClickMenu;
import com.peltalor.tools.reflector.panels.TickPanel;
import com.peltalor.util.Message;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * Serves as the DropTarget listener created in initApp and as a PropertyChangeListener on both the
 * order handler and the position panel's POSITION_CHANGED event. It also receives tradables
 * through addTradable and addTradables. The window shows only the handler's selected tradable, so
 * each tradable added replaces the one before it.
 */
public class RflrWindow extends JWTWindowPane implements DropTargetListener, PropertyChangeListener,
        ComponentWhichCanHaveItsTradablesUpdated {

    private static final Logger logger = Logger.getLogger(RflrWindow.class);
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    /**
     * Preference keys shared by saveContent and loadContent. Renaming one makes loadContent fall
     * back to its default for windows saved under the old key.
     */
    private static final String KEY_ORDER_HANDLER = "orderHandler";
    private static final String KEY_PROTECTION_ATTRIBUTES = "protectionAttributes";
    private static final String KEY_TRADABLE = "tradable";
    private static final String KEY_COMPACT = "compact";
    private static final String LOTS_KEY = "Lots";
    private static final String IMPLIED_PRICES_KEY = "ImpliedPrices";
    private static final String PRIVACY_KEY = "Privacy";
    private static final String HOLD_ORDERS = "HoldOrders";
    private static final String HOLD_PRICES = "HoldPrices";
    private static final String NUMROW_KEY = "NumOfRows";
    /**
     * Constructors that are not given a tool look it up from ToolBarModel under "Reflector". It
     * supplies the control-enable flags, colours, the default window size and the flatten/reverse
     * trade actions.
     */
    private final RflrTool tool;
    private ColorListener colorListener;
    private final EnableControlListener enableControlListener;

    /**
     * Created in buildGUI. Its misc and tick panels are placed in the west column, and closed()
     * reads its model, so closed() expects buildGUI to have run.
     */
    protected RflrPanel domPricesPanel;

    private JButton flatten;
    private JButton reverse;
    private JButton reset;
    private JToggleButton btnActiveDOM;
    /**
     * Added to the east side of rflrPanel holding only a vertical separator, and hidden by
     * buildGUI. Its background also colours the west column for tradables that are neither
     * PrismStrategy nor BEPStrategy.
     */
    protected JPanel eastPanel = new JPanel(new BorderLayout(8, 4));
    private JPanel rflrMainPanel = new JPanel(new BorderLayout());
    private JPanel rflrPanel = new JPanel(new BorderLayout());
    /**
     * Bounds read back from the "rflrPanelSize" preference in loadContent. setRlfrWindowSize uses
     * them only when the width is above zero, so the "0,0,0,0" default leaves the size to the
     * window or the tool.
     */
    private Rectangle rflrPanelRect = null;
    private JPanel west;
    private PositionPanel positionPanel = null;
    private JCheckBox implieds = null;
    private AccountSelectionWidget accountSelectionWidget = null;
    private RflrLotsKeypad lotsKeypad = null;
    private GotoPanel gotoPanel = null;
    private MiscPanel miscPanel = null;
    private TickPanel tickPanel = null;
    private HoldDetailsPanel protectionPanel;
    /**
     * True after the no-argument constructor and false after the others. loadContent overwrites it
     * from KEY_COMPACT, with false as the default, and applies the saved hold settings to
     * domPricesPanel only while it is true.
     */
    private boolean isCockpitView = true;
    private OHPropertyListener ohListener;
    private PrivacyPanelMouseListener privListener;
    private MessageListener messageListener = new MessageListener();
    private RflrModel reflectorModel;

    /**
     * Replaced by a fresh menu on every qualifying right-click over the hold panel. closed()
     * disposes only the most recent one.
     */
    private RightClickMenu rightClickMenu = null;
    private JLabel referenceLabel;
    private ReferenceField referenceField;
    private JWTPrivacyPanel privPanel;
    private DropTarget dropTarget;
    private final static String ACTIVE_DOM_CONTROL_SELECTED = "ACTIVE_DOM_CONTROL_SELECTED";
    private ReflectorProtectionPanel protectionOrdersPanel;
    private RflrLastPricePanel lastPricePanel;
    private PopupButton popupBtnIOPProtection;
    private JCheckBoxMenuItem miProtection;
    private JButton btnLastPricePanel;
    /**
     * These two fields are static, so they are shared by every RflrWindow. closed() writes them,
     * and the next buildGUI and setRlfrWindowSize consume them and reset them to null, so each
     * value is used once.
     */
    private static Rectangle lastLocation;
    private static Dimension lastRflrPanelDimention;
    private JToggleButton tbCenterIOP;
    private PositionPropertyChangeListener positionPropertyChangeListener;

    /**
     * Builds no components. domPricesPanel, the west controls and the listeners that need them
     * stay null until loadContent calls initApp, which is why EnableControlListener checks every
     * component for null.
     */
    public RflrWindow() {
        tool = (RflrTool) ToolBarModel.getInstance().getTool("Reflector");
        setOrderHandler(new DefaultOrderHandler());
        colorListener = new ColorListener();
        tool.addColorChangeListener(colorListener);
        enableControlListener = new EnableControlListener();
        tool.addPropertyChangeListener(enableControlListener);
    }

    /**
     * Clones this window through a temporary "tempState" node under the user preferences root.
     * saveState writes this window there, loadState rebuilds the copy from it, and the node is
     * then removed. If the backing store fails, the copy keeps whatever state was loaded and still
     * receives this window's iconified state, visibility, bounds and icon. Its name is copied only
     * when loading left it without one.
     */
    public ManagedWindow copyWindow() {
        ManagedWindow window = new RflrWindow();
        Preferences tempStateNode = Preferences.userRoot().node("tempState");
        try {
            saveState(tempStateNode);
            window.loadState(tempStateNode);
            tempStateNode.removeNode();
        } catch (BackingStoreException e) {
            // we'll do nothing
        }
        if (window != null) {
            window.setIconified(isIconified());
            window.setWindowVisible(isWindowVisible());
            window.setWindowBounds(getWindowBounds());
            if (window.getWindowName() == null)
                window.setWindowName(name);
            window.setWindowIcon(getWindowIcon());
        }
        return window;
    }

    /**
     * The width recalculated here is measured with the font from the general settings, not with f.
     */
    public void setFont(Font f) {
        super.setFont(f);
        resetPreferedSizeForWestPanel();
    }

    /**
     * Passes a null handler and a null tradable. initApp then substitutes a DefaultOrderHandler
     * and takes the tradable from that handler's selection.
     */
    public RflrWindow(RflrTool tool) {
        this(null, null, tool);
    }

    /**
     * isCockpitView is cleared before the GUI is built. The colour and enable-control listeners
     * are registered on the tool after initApp, once flatten, reverse and the other controls they
     * update exist.
     */
    public RflrWindow(OrderHandler orderHandler, Tradable tradable, RflrTool tool) {
        this.tool = tool;
        isCockpitView = false;
        initApp(orderHandler, tradable);
        colorListener = new ColorListener();
        tool.addColorChangeListener(colorListener);
        handleColourChange(tradable);
        enableControlListener = new EnableControlListener();
        tool.addPropertyChangeListener(enableControlListener);
    }

    /**
     * Sizes the west column to the width of nine zeros in the settings font; a height of 0 leaves
     * the height to the layout. For example, if each zero were 7 pixels wide, the preferred width
     * would be 63. Before createWestPanel runs, west is null and nothing happens.
     */
    private void resetPreferedSizeForWestPanel() {
        if (west != null) {
            FontMetrics fontMetrics = west.getFontMetrics(generalSettings.getFontFromSettings());
            double stringWidth = SwingUtilities.computeStringWidth(fontMetrics, "000000000");
            west.setPreferredSize(new Dimension((int) stringWidth, 0));
        }
    }

    /**
     * orderHandler must not be null here, because its selected tradable and the tool are read
     * before delegating to the three-argument constructor.
     */
    public RflrWindow(OrderHandler orderHandler) {
        this(orderHandler, orderHandler.getSelectedTradable(), (RflrTool) ToolBarModel.getInstance().getTool(
                "Reflector"));
        handleColourChange(orderHandler.getSelectedTradable());
    }

    /**
     * Wires a window to its handler and builds it, and is re-run by loadContent after
     * removeListeners. It first replaces a null handler with a DefaultOrderHandler, then registers
     * the handler and model listeners, key bindings and the tradable. It calls buildGUI only after
     * setTradable, so components are built against the final selection. Flatten and reverse
     * visibility is set last because those buttons exist only after buildGUI. Each call creates a
     * new RflrModel, so earlier components keep a reference to the previous model.
     */
    void initApp(OrderHandler orderHandler, Tradable tradable) {
        if (orderHandler == null) {
            orderHandler = new DefaultOrderHandler();
        }
        setOrderHandler(orderHandler);
        ohListener = new OHPropertyListener();
        getOrderHandler().addPropertyChangeListener(ohListener);
        getOrderHandler().addPropertyChangeListener(this);
        // The model receives the same handler and tool. Its MESSAGE and position events are routed
        // to the listeners registered next, and removeListeners must remove exactly these
        // subscriptions.
        reflectorModel = new RflrModel(orderHandler, tool);
        reflectorModel.addPropertyChangeListener("MESSAGE", messageListener);
        positionPropertyChangeListener = new PositionPropertyChangeListener();
        reflectorModel.addPropertyChangeListener("TRADER_POSITION_CHANGE", positionPropertyChangeListener);
        reflectorModel.addPropertyChangeListener("TOTAL_POSITION_CHANGE", positionPropertyChangeListener);
        reflectorModel.addPropertyChangeListener("TRADABLE_UPDDATED", positionPropertyChangeListener);
        Action action = reflectorModel.getInsideMarketStyleAction();
        getActionMap().put("Style", action);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, true), "Style");
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0, true),
                "Style");
        // When no tradable is given, the handler's current selection is set again, which moves
        // colorListener onto it.
        setTradable((tradable == null ? getOrderHandler().getSelectedTradable() : tradable));
        buildGUI();
        // The always-on-top flag comes from the general settings under the "domeOnTop" key, not
        // from the tool.
        super.setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("domeOnTop"));
        super.setRestorable(true);
        OverLayedIcon ic = tool.getIcon();
        if (ic != null) {
            setWindowIcon(ic.getIcon());
        }
        this.validate();
        // Registers this window as the drop listener for its own area. Dropped tradable lists are
        // handled in drop().
        dropTarget = new DropTarget(this, this);
        setWindowTitle();
        handleColourChange(tradable);
        // These buttons end up visible only when the tool enables them and the account holds a
        // non-zero net position in the selected tradable.
        enableButtonIfNonZeroPosition(flatten, tool.isFlattenControlEnabled());
        enableButtonIfNonZeroPosition(reverse, tool.isReverseControlEnabled());
    }

    /**
     * Tears the window down. In isJTrader mode it first detaches this window from the model's
     * handler and hides both extra panels, which also clears their flags in the model. The handler
     * block runs only while orderHandler is set, and it ends by disposing the handler and nulling
     * it, so a second call skips the block. The window's bounds and panel size are stored
     * statically before super.closed() so the next window built can reuse them.
     */
    public void closed() {
        if (SessionContext.getSessionContext().isJTrader()) {
            reflectorModel.getOrderHandler().removePropertyChangeListener(this);
            showProtectionOrdersPanel(false);
            showLastPricesPanel(false);
        }
        if (orderHandler != null) {
            removeListeners();
            tool.removeColorChangeListener(colorListener);
            tool.removePropertyChangeListener(enableControlListener);
            // The account widget exists only after buildGUI, so this line relies on the GUI having
            // been built.
            accountSelectionWidget.dispose();
            orderHandler.removePropertyChangeListener(ohListener);
            orderHandler.removePropertyChangeListener(this);
            if (orderHandler.getSelectedTradable() != null) {
                orderHandler.getSelectedTradable().removePropertyChangeListener(colorListener);
            }
            positionPanel.removeMouseListener(privListener);
            messageListener = null;
            colorListener = null;
            privListener = null;
            ohListener = null;
            orderHandler.dispose();
            orderHandler = null;
        }
        if (rightClickMenu != null) {
            rightClickMenu.dispose();
        }
        if (dropTarget != null) {
            dropTarget.removeDropTargetListener(this);
        }
        // rightClickMenu may still be null here if the hold panel was never right-clicked.
        domPricesPanel.getModel().removePropertyChangeListener(rightClickMenu);
        dropTarget = null;
        // These values are consumed by the next buildGUI and setRlfrWindowSize in this JVM,
        // whichever RflrWindow builds next.
        lastLocation = getWindowBounds();
        lastRflrPanelDimention = rflrPanel.getSize();
        super.closed();
        removeAll();
        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    /**
     * Besides unsubscribing from the handler and model, this disposes the model. Any caller that
     * keeps the window alive must create a new one afterwards, as loadContent does through
     * initApp.
     */
    protected void removeListeners() {
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(ohListener);
            orderHandler.removePropertyChangeListener(this);
        }
        if (reflectorModel != null) {
            reflectorModel.removePropertyChangeListener("TRADER_POSITION_CHANGE", positionPropertyChangeListener);
            reflectorModel.removePropertyChangeListener("TOTAL_POSITION_CHANGE", positionPropertyChangeListener);
            reflectorModel.removePropertyChangeListener("TRADABLE_UPDDATED", positionPropertyChangeListener);
            reflectorModel.removePropertyChangeListener("MESSAGE", messageListener);
            reflectorModel.dispose();
        }
    }

    public void setFloatingParent(ManagedWindow parent) {
        super.setFloatingParent(parent);
    }

    /**
     * Counts only the upper table model of the price panel, not the whole ladder.
     */
    public int getRowCountOfRowsInTheModels() {
        return domPricesPanel.getModel().getUpperTableModel().getRowCount();
    }

    protected boolean createGUI() {
        return false;
    }

    /**
     * Moves colorListener from the old selection to the new tradable before the handler switches,
     * so colour changes of a deselected tradable no longer repaint this window. The handler's
     * selectedTradable event then reaches OHPropertyListener and propertyChange.
     */
    protected void setTradable(Tradable tradable) {
        if (orderHandler.getSelectedTradable() != null) {
            orderHandler.getSelectedTradable().removePropertyChangeListener(colorListener);
        }
        if (tradable != null) {
            tradable.addPropertyChangeListener(colorListener);
        }
        orderHandler.setSelectedTradable(tradable);
        this.handleColourChange(tradable);
    }

    /**
     * Returns a TradingContext wrapping the handler and its selected tradable, with the given
     * floating flag, when both exist. Otherwise it defers to the superclass.
     */
    public Object getSelectedObject(boolean floating) {
        if (orderHandler != null && orderHandler.getSelectedTradable() != null) {
            return new TradingContext(orderHandler, orderHandler.getSelectedTradable(), floating);
        } else
            return super.getSelectedObject(floating);
    }

    /**
     * Colours the west column by strategy type: a PrismStrategy supplies its own colour, a
     * BEPStrategy supplies its spec's colour, and any other tradable or null gets the east panel's
     * background. Before the west column is built, nothing changes.
     */
    private void handleColourChange(Tradable tradable) {
        if (tradable instanceof PrismStrategy) {
            Color c = ((PrismStrategy) tradable).getColour();
            if (west != null)
                west.setBackground(c);
        } else if (tradable instanceof BEPStrategy) {
            Color c = ((BEPStrategy) tradable).getSpec().getColor();
            if (west != null)
                west.setBackground(c);
        } else {
            if (west != null)
                west.setBackground(eastPanel.getBackground());
        }
    }

    /**
     * Must run before createNorthPanel and createWestPanel, which place the account widget and the
     * position panel. POSITION_CHANGED from the position panel drives the width adjustment in
     * propertyChange, and picking an account in the widget writes it straight to the handler.
     */
    private void initialiseComponents() {
        positionPanel = new PositionPanel(orderHandler, reflectorModel);
        positionPanel.addPropertyChangeListener("POSITION_CHANGED", this);
        accountSelectionWidget = new AccountSelectionWidget(bundle.getString("AccountText"), null, orderHandler, false);
        if (orderHandler != null && orderHandler.getSelectedAccount() != null) {
            accountSelectionWidget.setAccount(orderHandler.getSelectedAccount());
        }
        accountSelectionWidget.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                orderHandler.setSelectedAccount(accountSelectionWidget.getAccount());
            }
        });
    }

    /**
     * Assembles the window. domPricesPanel is created first because createWestPanel reuses its
     * misc and tick panels, and initialiseComponents runs before createNorthPanel, which adds the
     * account widget. The isJTrader-only panels are created here or not at all, so later code
     * checks them for null.
     */
    private void buildGUI() {
        setLayout(new BorderLayout());
        // Stores each new size as the preferred size so later pack calls keep the size the user
        // set rather than shrinking the panel (once the panel has been laid out).
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (rflrPanel.isValid())
                    rflrPanel.setPreferredSize(rflrPanel.getSize());
            }
        });
        JPanel rflrSouthPanel = new JPanel(new BorderLayout());
        domPricesPanel = new RflrPanel(orderHandler, tool, reflectorModel);
        initialiseComponents();
        eastPanel.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.WEST);
        // Hidden until some other code shows it; only the separator is added here.
        eastPanel.setVisible(false);
        rflrPanel.add(eastPanel, BorderLayout.EAST);
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        centerPanel.add(domPricesPanel, BorderLayout.CENTER);
        rflrPanel.add(centerPanel, BorderLayout.CENTER);
        rflrPanel.add(createNorthPanel(), BorderLayout.NORTH);
        // These must be read before createWestPanel (below), which adds both to the west column.
        miscPanel = domPricesPanel.getMiscPanel();
        tickPanel = domPricesPanel.getTickPanel();
        JPanel lowerNorthPanel = new JPanel();
        JPanel lowerreferencePanel = new JPanel();
        lowerNorthPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        lowerNorthPanel.setLayout(new BorderLayout());
        referenceLabel = new JLabel(bundle.getString("ReferenceText") + " ");
        referenceLabel.setVisible(tool.isReferenceEnabled());
        lowerreferencePanel.add(referenceLabel);
        referenceField = new ReferenceField(orderHandler);
        // Limits the reference text to 25 characters; on a 4K display the field's preferred size
        // is doubled.
        referenceField.setMaxInput(25);
        referenceField.setPreferredSize(IS_4K_DISPLAY ? new Dimension(180, 35) : new Dimension(90, 20));
        referenceField.setVisible(tool.isReferenceEnabled());
        lowerreferencePanel.add(referenceField);
        lowerNorthPanel.add(lowerreferencePanel, BorderLayout.WEST);
        rflrSouthPanel.add(lowerNorthPanel, BorderLayout.NORTH);
        rflrPanel.add(createWestPanel(), BorderLayout.WEST);
        rflrPanel.add(rflrSouthPanel, BorderLayout.SOUTH);
        // The popup and its button are built in every session but start hidden. Only isJTrader
        // mode adds the protection menu item and can make the button visible.
        JPopupMenu rflrPopup = createProtectionLevelPopupMenu(lowerNorthPanel);
        // In isJTrader mode the pull controls sit in the lower north panel. Otherwise
        // createNorthPanel already placed them in the top row.
        if (SessionContext.getSessionContext().isJTrader()) {
            JPanel pullPanel = new JPanel();
            pullPanel.add(creatPullAllButton());
            pullPanel.add(createPullMenu());
            lowerNorthPanel.add(pullPanel, BorderLayout.CENTER);
            createProtectionMenuItem(rflrPopup);
            protectionOrdersPanel = new ReflectorProtectionPanel(reflectorModel, this);
            lastPricePanel = new RflrLastPricePanel(reflectorModel);
            // The last-price panel is added east of the whole window, outside rflrMainPanel, so
            // showing it widens the window rather than squeezing the ladder.
            add(lastPricePanel, BorderLayout.EAST);
            lastPricePanel.setVisible(false);
            rflrMainPanel.add(protectionOrdersPanel, BorderLayout.SOUTH);
            protectionOrdersPanel.setVisible(false);
        }
        rflrMainPanel.add(rflrPanel, BorderLayout.CENTER);
        add(rflrMainPanel, BorderLayout.CENTER);
        // Reuses the bounds of the last closed window once, then clears them so later windows fall
        // back to their own size.
        if (lastLocation != null) {
            super.setWindowBounds(lastLocation);
            lastLocation = null;
        }
        setRlfrWindowSize();
        doRflrLayout();
        setStandalone(false);
        this.repaint();
    }

    /**
     * Chooses the panel's preferred size by precedence. The last closed window's panel size wins,
     * then the saved rflrPanelRect when its width is above zero, then the window's size, which
     * falls back to the tool's default when unset. For example, a saved "0,0,300,500" gives 300 by
     * 500 unless a window closed earlier in this JVM left its size.
     */
    private void setRlfrWindowSize() {
        Dimension windowSize = getWindowSize();
        if (windowSize == null) {
            windowSize = tool.getWindowSize();
            super.setWindowSize(windowSize);
        }
        if (rflrPanelRect != null && rflrPanelRect.getWidth() > 0) {
            windowSize = new Dimension((int) rflrPanelRect.getWidth(), (int) rflrPanelRect.getHeight());
        }
        if (lastRflrPanelDimention != null) {
            windowSize = lastRflrPanelDimention;
            lastRflrPanelDimention = null;
        }
        rflrPanel.setPreferredSize(windowSize);
    }

    /**
     * Returns null when there is no handler or no selected tradable, and both checks below treat
     * that as false.
     */
    private Exchange getSelectedExchange() {
        Exchange exchange = null;
        OrderHandler orderHandler = getOrderHandler();
        if (orderHandler != null && orderHandler.getSelectedTradable() != null) {
            exchange = orderHandler.getSelectedTradable().getExchange();
        }
        return exchange;
    }

    private boolean isTdexPlus() {
        Exchange exchange = getSelectedExchange();
        return exchange != null && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS;
    }

    private boolean isProtectionEnabled() {
        Exchange exchange = getSelectedExchange();
        // 134 is the protection order type
        return exchange != null && exchange.getOrderType(134) != null;
    }

    /**
     * Requires the tool flag and an exchange that is not TDEXPLUS. It is evaluated only when the
     * toggle is built and when the tool fires an enable-control change, not on each tradable
     * switch.
     */
    private boolean isIopCenteringEnabled() {
        return tool.isIopCenteringEnabled() && !isTdexPlus();
    }

    /**
     * Compares by identity with the handler's selected tradable and returns false when there is no
     * handler.
     */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        boolean value = false;
        if (orderHandler != null) {
            Tradable s = orderHandler.getSelectedTradable();
            if (s != null && s == tradable) {
                value = true;
            }
        }
        return value;
    }

    /**
     * Builds the top row: the implieds check box, the account widget, and then either the pull
     * controls (outside isJTrader mode) or the last-price toggle button (in isJTrader mode). The
     * two SandwichLayout variants match those different child counts.
     */
    private JPanel createNorthPanel() {
        JPanel panel = new JPanel(SessionContext.getSessionContext().isJTrader() ? new SandwichLayout(
                new int[] { 25, 45, 30 }, 5, 2) : new SandwichLayout(new int[] { 25, 45,
                15, 15 }, 5, 2));
        panel.setBorder(BorderFactory.createEmptyBorder(3, 1, 3, 1));
        implieds = new JCheckBox(bundle.getString("Implieds"));
        implieds.setOpaque(false);
        implieds.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes to the handler only when the value differs. Together with the matching
                // check in OHPropertyListener, this stops the check box and the handler's IMPLIEDS
                // event from echoing each other.
                if (implieds.isSelected() != orderHandler.getImpliedPrices()) {
                    orderHandler.setImpliedPrices(implieds.isSelected());
                }
            }
        });
        implieds.setSelected(orderHandler.getImpliedPrices());
        panel.add(implieds);
        panel.add(accountSelectionWidget);
        if (!SessionContext.getSessionContext().isJTrader()) {
            panel.add(createPullMenu());
            panel.add(creatPullAllButton());
        }
        if (SessionContext.getSessionContext().isJTrader()) {
            JPanel priceGoToPanel = new JPanel(new BorderLayout());
            priceGoToPanel.add(createLastPricePanelButton(), BorderLayout.EAST);
            panel.add(priceGoToPanel);
        }
        return panel;
    }

    /**
     * A mouse press switches the privacy panel to the "CARD_POSIT" card.
     */
    private class PrivacyPanelMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            privPanel.showCard("CARD_POSIT");
        }
    }

    /**
     * Builds the west column. A single constraints object has its location, drop and yspace fields
     * changed between adds, so moving an add also changes the values it is placed with. Each
     * control's initial visibility comes from a tool flag, and EnableControlListener re-applies
     * the same flags later, so a new control needs a matching entry there.
     */
    private Container createWestPanel() {
        west = new JPanel(new AdvancedCandDLayout(7));
        CentreAndDroppableLayoutConstraints cs = new CentreAndDroppableLayoutConstraints(0, 0, 0);
        west.add(new LotsSpinnerWithBigButtons(orderHandler, false), cs);
        cs.location = 7;
        flatten = new JButton(bundle.getString("ReflectorFlatten"));
        flatten.setMargin(new Insets(0, 0, 0, 0));
        flatten.setActionCommand("FLATTEN");
        flatten.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flatten();
            }
        });
        cs.drop = 2;
        west.add(flatten, cs);
        // This is only the first pass; initApp then also hides flatten and reverse when the net
        // position is zero.
        flatten.setVisible(tool.isFlattenControlEnabled());
        reverse = new JButton(bundle.getString("RfrProtectionReverse"));
        reverse.setMargin(new Insets(0, 0, 0, 0));
        reverse.setActionCommand("REVERSE");
        reverse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reverse();
            }
        });
        west.add(reverse, cs);
        reverse.setVisible(tool.isReverseControlEnabled());
        if (tickPanel != null) {
            west.add(tickPanel, cs);
        }
        tickPanel.setVisible(tool.isTickSizeControlEnabled());
        gotoPanel = new GotoPanel(orderHandler, domPricesPanel);
        west.add(gotoPanel, cs);
        gotoPanel.setVisible(tool.isGotoControlEnabled());
        tbCenterIOP = new JToggleButton();
        tbCenterIOP.setLayout(new BorderLayout());
        tbCenterIOP.add(new JLabel(bundle.getString("RflrCenterIndicativePrice")), BorderLayout.CENTER);
        tbCenterIOP.add(new JLabel(ImageManager.getLocalizedImageIcon(bundle, "Popright_image")), BorderLayout.EAST);
        tbCenterIOP.setToolTipText(bundle.getString("RflrBtnToolTipIndicativePrice"));
        tbCenterIOP.addItemListener(new IndicativePriceItemListener(reflectorModel));
        tbCenterIOP.setMargin(new Insets(0, 20, 0, 4));
        tbCenterIOP.setVisible(isIopCenteringEnabled());
        west.add(tbCenterIOP, cs);
        cs.drop = 1;
        west.add(miscPanel, cs);
        createActiveDOMEButton(cs);
        cs.drop = 3;
        cs.location = 1;
        cs.drop = 3;
        west.add(positionPanel, cs);
        cs.location = 8;
        protectionPanel = new HoldDetailsPanel(orderHandler, reflectorModel);
        west.add(protectionPanel, cs);
        protectionPanel.setVisible(tool.isHoldControlEnabled());
        positionPanel.setChangePanelVisible(tool.isChangeControlEnabled());
        cs.location = 5;
        cs.yspace = 5;
        reset = new JButton(bundle.getString("ResetText"));
        reset.setMargin(new Insets(0, 0, 0, 0));
        reset.addActionListener(new ActionListener() {
            /** Sets lots to zero */
            public void actionPerformed(ActionEvent e) {
                orderHandler.setLots(0);
            }
        });
        cs.drop = 3;
        west.add(reset, cs);
        reset.setVisible(tool.isResetControlEnabled());

        // The listener covers the hold panel and its child components. A right-button release
        // builds a new RightClickMenu at the click point, but only while the tool enables the hold
        // control.
        GuiUtils.addHierarchyMouseInputListener(protectionPanel, new MouseInputAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3 && tool.isHoldControlEnabled()) {
                    rightClickMenu = new RightClickMenu(orderHandler, reflectorModel);
                    rightClickMenu.setVisible(true);
                    rightClickMenu.setVisible(true);
                    rightClickMenu.show((Component) e.getSource(), e.getX(), e.getY());
                }
            }
        });
        // The keypad's lots changes reach the handler through the OrderHandlerLotsPropertyListener
        // bound to the same handler.
        lotsKeypad = new RflrLotsKeypad(orderHandler);
        RflrLotsKeypad.OrderHandlerLotsPropertyListener lotsPanelPropertyChangeListener = new RflrLotsKeypad.OrderHandlerLotsPropertyListener(
                orderHandler);
        lotsKeypad.addPropertyChangeListener(lotsPanelPropertyChangeListener);
        lotsKeypad.setVisible(tool.isLotsKeypadEnabled());
        cs.drop = 1;
        west.add(lotsKeypad, cs);
        resetPreferedSizeForWestPanel();
        return west;
    }

    /**
     * Toggling the button switches the model's table models. If the handler already has the DOM
     * control selected (for example, restored by loadContent before initApp) and the tool enables
     * it, the button starts selected and the model is switched at once. The cast requires a
     * DefaultOrderHandler.
     */
    private void createActiveDOMEButton(CentreAndDroppableLayoutConstraints cs) {
        btnActiveDOM = new JToggleButton(bundle.getString("ReflectorActiveDOMButton"));
        btnActiveDOM.setMargin(new Insets(0, 0, 0, 0));
        btnActiveDOM.setActionCommand("ReflectorActiveDOMButton");
        btnActiveDOM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reflectorModel.updateTableModels(btnActiveDOM.isSelected());
            }
        });
        west.add(btnActiveDOM, cs);
        btnActiveDOM.setVisible(tool.isReflectorDomEnabled());
        DefaultOrderHandler defOrderHandler = (DefaultOrderHandler) orderHandler;
        if (defOrderHandler.isDomeControlSelected() && tool.isReflectorDomEnabled()) {
            btnActiveDOM.setSelected(defOrderHandler.isDomeControlSelected());
            reflectorModel.updateTableModels(btnActiveDOM.isSelected());
        }
    }

    /**
     * Closes the net position of the selected account in the selected tradable according to the
     * tool's flatten setting. Example: 7 lots bought and 3 sold gives a net of 4. With NO_ACTION
     * the lots field is set to 4 and no order is sent. With CONFIRM_ACTION the order manager
     * flattens after OK. With DIRECT_TRADE it flattens immediately. Order errors are shown in a
     * dialog. Without a tradable or a position, nothing happens.
     */
    private void flatten() {
        OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        Tradable tradable = orderHandler.getSelectedTradable();
        TraderAccount traderAccount = orderHandler.getSelectedAccount();
        if (tradable != null) {
            TraderPosition position = tradable.getTraderPosition(traderAccount);
            if (position != null) {
                int lots = Math.abs(position.getBoughtLots() - position.getSoldLots());
                if (tool.getFlatten() == RflrTool.TradeAction.NO_ACTION && lots != -1) {
                    // default action if no action set
                    orderHandler.setLots(lots);
                }
                if (tool.getFlatten() == RflrTool.TradeAction.CONFIRM_ACTION) {
                    // flatten trades but ask for confirmation first
                    int reply = DialogPane.showConfirmDialog(this, bundle.getString("FlattenConfirmation"),
                            bundle.getString("Flatten"), JOptionPane.OK_CANCEL_OPTION);
                    if (reply == JOptionPane.OK_OPTION) {
                        try {
                            orderManager.flatten(position, traderAccount);
                        } catch (Exception e) {
                            DialogPane.showMessageDialog(this, e.getMessage());
                        }
                    }
                }
                if (tool.getFlatten() == RflrTool.TradeAction.DIRECT_TRADE) {
                    // automatically flatten trades without asking for confirmation
                    try {
                        orderManager.flatten(position, traderAccount);
                    } catch (OrderException e) {
                        DialogPane.showMessageDialog(this, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Mirrors flatten() with the tool's reverse setting. With NO_ACTION the lots field is set to
     * twice the net: 7 bought and 3 sold gives a net of 4, so 8 lots are preset. The other two
     * settings call the order manager's reverse, with or without a confirmation dialog.
     */
    private void reverse() {
        OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
        Tradable tradable = orderHandler.getSelectedTradable();
        TraderAccount traderAccount = orderHandler.getSelectedAccount();
        if (tradable != null) {
            TraderPosition position = tradable.getTraderPosition(traderAccount);
            if (position != null) {

                int lots = Math.abs(position.getBoughtLots() - position.getSoldLots());
                if (tool.getReverse() == RflrTool.TradeAction.NO_ACTION && lots != -1) {
                    // default action if no action set
                    orderHandler.setLots(lots * 2);
                }
                if (tool.getReverse() == RflrTool.TradeAction.CONFIRM_ACTION) {
                    // reverse trades but ask for confirmation first
                    int reply = DialogPane.showConfirmDialog(this, bundle.getString("ReverseConfirmation"),
                            bundle.getString("Reverse"), JOptionPane.OK_CANCEL_OPTION);
                    if (reply == JOptionPane.OK_OPTION) {
                        try {
                            orderManager.reverse(position, traderAccount);
                        } catch (Exception e) {
                            DialogPane.showMessageDialog(this, e.getMessage());
                        }
                    }
                }
                if (tool.getReverse() == RflrTool.TradeAction.DIRECT_TRADE) {
                    // automatically reverse trades without asking for confirmation
                    try {
                        orderManager.reverse(position, traderAccount);
                    } catch (OrderException e) {
                        DialogPane.showMessageDialog(this, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Fills a popup with every pull action the handler provides and wraps it in a button that
     * resizes itself. The button is registered with EventLogger so its actions are logged.
     */
    protected PopupButton createPullMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        BasicAction[] pullActions = orderHandler.getPullActions();
        for (BasicAction pullAction : pullActions) {
            pullAction.addTo(popupMenu);
        }
        PopupButton pullButton = new PopupButton(bundle.getString("PullTrades"), null, popupMenu);
        pullButton.setPopupPlacement(1);
        pullButton.setAutoResize(true);
        pullButton.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popup_image"));
        pullButton.setMargin(new Insets(0, 0, 0, 0));
        pullButton.setName("Reflector.Pull");
        EventLogger.getInstance().registerForActionEventLogging(pullButton);
        return pullButton;
    }

    /**
     * setText after construction replaces the label the button would take from the handler's
     * "PullAllAccountOrders" action.
     */
    protected PullAllButton creatPullAllButton() {
        PullAllButton button = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setText(bundle.getString("PullAllAccountOrders"));
        button.setName("Reflector.PullAll");
        EventLogger.getInstance().registerForActionEventLogging(button);
        return button;
    }

    /**
     * Places the hidden popup button at the east of the lower north panel and returns its
     * still-empty popup. The caller decides whether to add the protection item.
     */
    protected JPopupMenu createProtectionLevelPopupMenu(JPanel lowerNorthPanel) {
        JPopupMenu rflrPopup = new JPopupMenu();
        popupBtnIOPProtection = new PopupButton("", null, rflrPopup);
        popupBtnIOPProtection.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popright_image"));
        popupBtnIOPProtection.setAutoResize(true);
        popupBtnIOPProtection.setPopupPlacement(4);
        popupBtnIOPProtection.setMargin(new Insets(0, 0, 0, 0));
        popupBtnIOPProtection.setPreferredSize(IS_4K_DISPLAY ? new Dimension(40, 30) : new Dimension(20, 20));
        popupBtnIOPProtection.setVisible(false);
        JPanel goToPanel = new JPanel();
        goToPanel.add(popupBtnIOPProtection);
        lowerNorthPanel.add(goToPanel, BorderLayout.EAST);
        return rflrPopup;
    }

    /**
     * Must run after createProtectionLevelPopupMenu, because setting the visibility also touches
     * popupBtnIOPProtection. The item appears only if the current tradable's exchange supports
     * protection orders.
     */
    private void createProtectionMenuItem(JPopupMenu rflrPopup) {
        miProtection = new JCheckBoxMenuItem(new ShowProtectionPanelAction());
        setProtectionButtonsVibility(isProtectionEnabled());
        rflrPopup.add(miProtection);
    }

    /**
     * Flips the model's last-price flag. showLastPricesPanel then swaps the arrow icon and
     * re-packs the window.
     */
    protected JButton createLastPricePanelButton() {
        btnLastPricePanel = new JButton();
        btnLastPricePanel.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popright_image"));
        btnLastPricePanel.setMargin(new Insets(0, 0, 0, 0));
        btnLastPricePanel.setPreferredSize(IS_4K_DISPLAY ? new Dimension(40, 30) : new Dimension(20, 20));
        btnLastPricePanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean show = !reflectorModel.isShowLastPricePanel();
                showLastPricesPanel(show);
            }
        });
        return btnLastPricePanel;
    }

    /**
     * The menu action toggles the protection panel from the model's flag rather than from the menu
     * item's check state. invokeLater defers the change until the current menu event has finished.
     */
    private class ShowProtectionPanelAction extends BasicAction {

        private boolean show = true;

        ShowProtectionPanelAction() {
            super(bundle.getString("RflrSetProtectionLevels"));
        }

        public void actionPerformed(ActionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    show = !reflectorModel.isShowProtectionPanel();
                    reflectorModel.setShowProtectionPanel(show);
                    showProtectionOrdersPanel(show);
                    show = !show;
                }
            });
        }
    }

    /**
     * Pushes the toggle's selected state to the model it was built with. That model is held in its
     * own field, which shadows the window's field of the same name.
     */
    private class IndicativePriceItemListener implements ItemListener {

        RflrModel reflectorModel = null;

        IndicativePriceItemListener(RflrModel reflectorModel) {
            this.reflectorModel = reflectorModel;
        }

        public void itemStateChanged(ItemEvent e) {
            reflectorModel.setIopCenteringEnabled(tbCenterIOP.isSelected());
        }
    }

    /**
     * Opens a price history window for the same handler on this window's desktop, so a desktop
     * must already be present.
     */
    protected void openPriceHistoryPanel() {
        Desktop desktop = getDesktop();
        RflrPriceHistoryPanel panel = new RflrPriceHistoryPanel(orderHandler);
        panel.setVisible(true);
        desktop.addWindow(panel);
    }

    /**
     * Wraps the single tradable in a list so it follows the same path as a drop, then recolours
     * the west column for it.
     */
    public void addTradable(Tradable tradable) {
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        list.add(tradable);
        addTradables(list);
        handleColourChange(tradable);
    }

    public void addTradable(Tradable tradable, int insertIndex) {
        addTradable(tradable);
    }

    /**
     * Selects each tradable in turn, so only the last one stays selected. An exception is logged
     * and stops the remaining tradables from being applied.
     */
    public void addTradables(ArrayList<Tradable> listOfTradables) {
        try {
            for (Tradable tradable : listOfTradables) {
                setTradable(tradable);
            }

        } catch (Exception e) {
            logger.error("Unable to add tradable", e);
        }
    }

    /**
     * Writes handler state to its own subnode, then the tradable code, view flag, lots, implieds,
     * privacy card, panel bounds, hold flags, row count and panel flags. Protection attributes go
     * to a separate subnode, and only as many profit targets as numberOfProfitTargets, up to
     * three, are written. With 2 targets, profit.1.* and profit.2.* are written and profit.3.* is
     * left as it was.
     */
    protected void saveContent(Preferences node) throws BackingStoreException {
        super.saveContent(node);
        orderHandler.saveState(node.node(KEY_ORDER_HANDLER));
        Tradable tradable = orderHandler.getSelectedTradable();
        if (tradable != null) {
            // make sure session context does the right thing for this tradable
            SessionContext.getSessionContext().preloadAtLogin(tradable.getCommodity(), tradable.getType());
            // loadContent resolves this code back to a tradable through the reference data
            // manager.
            String displayName = tradable.getCode();
            node.put(KEY_TRADABLE, displayName);
        }
        node.putBoolean(KEY_COMPACT, isCockpitView);
        node.putInt(LOTS_KEY, orderHandler.getLots());
        node.putBoolean(IMPLIED_PRICES_KEY, orderHandler.getImpliedPrices());
        if (privPanel != null) {
            node.put(PRIVACY_KEY, privPanel.getCardShowing());
        }
        // Stored as a string and read back into rflrPanelRect to size the panel on load.
        node.put("rflrPanelSize", Utils.rectToString(rflrPanel.getBounds()));
        node.putBoolean(HOLD_ORDERS, reflectorModel.isHoldOrderPrices());
        node.putBoolean(HOLD_PRICES, reflectorModel.isHoldPrices());
        node.putInt(NUMROW_KEY, domPricesPanel.getNumOfRows());

        node.putBoolean("ShowProtectionPanel", reflectorModel.isShowProtectionPanel());
        node.putBoolean("iopCentering", reflectorModel.isIopCenteringEnabled());
        node.putBoolean("expandright", reflectorModel.isShowLastPricePanel());
        int numberOfProfitTargets = reflectorModel.getProtectionAttributes().getNumbOfProfitTargets();
        Preferences protectionNode = node.node(KEY_PROTECTION_ATTRIBUTES);
        protectionNode.putInt("numberOfProfitTargets", numberOfProfitTargets);
        protectionNode.putBoolean("protect", reflectorModel.isProtectionEnabled());
        protectionNode.putInt("lossLimit", reflectorModel.getProtectionAttributes().getLossLimit());
        protectionNode.putInt("frequency", reflectorModel.getProtectionAttributes().getFrequency());
        protectionNode.put("stopType", reflectorModel.getProtectionAttributes().getStopType().toString());
        if (numberOfProfitTargets > 0) {
            int[] target = reflectorModel.getProtectionAttributes().getProtectionTarget1();
            protectionNode.putInt("profit.1.ticks", target[0]);
            protectionNode.putInt("profit.1.volume", target[1]);
        }
        if (numberOfProfitTargets > 1) {
            int[] target = reflectorModel.getProtectionAttributes().getProtectionTarget2();
            protectionNode.putInt("profit.2.ticks", target[0]);
            protectionNode.putInt("profit.2.volume", target[1]);
        }
        if (numberOfProfitTargets > 2) {
            int[] target = reflectorModel.getProtectionAttributes().getProtectionTarget3();
            protectionNode.putInt("profit.3.ticks", target[0]);
            protectionNode.putInt("profit.3.volume", target[1]);
        }

        // The cast requires the window's handler to be a DefaultOrderHandler.
        node.putBoolean(ACTIVE_DOM_CONTROL_SELECTED, ((DefaultOrderHandler) orderHandler).isDomeControlSelected());
    }

    /**
     * Restores a saved window. The DOM flag and handler state are applied before initApp so
     * createActiveDOMEButton and the new model see them. The saved tradable is selected, then
     * removeListeners disposes the old model and initApp rebuilds the window around the restored
     * handler. Panel flags, implieds, lots, hold flags, row count and protection attributes are
     * applied afterwards, to the rebuilt components.
     */
    protected void loadContent(Preferences node) throws BackingStoreException {
        super.loadContent(node);
        DefaultOrderHandler defOrderHandler = ((DefaultOrderHandler) orderHandler);
        // When the tool disables the DOM control, the handler keeps its own flag and the saved
        // value is ignored.
        if (tool.isReflectorDomEnabled()) {
            defOrderHandler.setDomeControlSelected(node.getBoolean(ACTIVE_DOM_CONTROL_SELECTED, defOrderHandler
                    .isDomeControlSelected()));
        }
        orderHandler.loadState(node.node(KEY_ORDER_HANDLER));
        String name = node.get(KEY_TRADABLE, null);
        if (name != null) {
            Tradable tradable = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(
                    name);
            setTradable(tradable);
        }
        // A missing key gives false, even for a window created by the no-argument constructor.
        isCockpitView = node.getBoolean(KEY_COMPACT, false);
        // Decided from the lots the handler state just loaded, before the saved LOTS_KEY value
        // below overwrites them.
        orderHandler.enableDefaultLots(orderHandler.getLots() >= 0);
        rflrPanelRect = Utils.stringToRect(node.get("rflrPanelSize", "0,0,0,0"));
        removeListeners();
        initApp(orderHandler, orderHandler.getSelectedTradable());
        loadIopProtectionAndLastPriceInfo(node);
        if (privPanel != null) {
            privPanel.showCard(node.get(PRIVACY_KEY, "CARD_CONTENT"));
        }
        // Implieds default to on when nothing was saved, and both the handler and the price panel
        // receive the value.
        boolean implied = node.getBoolean(IMPLIED_PRICES_KEY, true);
        orderHandler.setImpliedPrices(implied);
        domPricesPanel.setImplied(implied);
        int lots = node.getInt(LOTS_KEY, 0);
        orderHandler.setLots(lots);
        // The hold flags reach the price panel only in cockpit view, but the model's lock flags
        // are set from the same keys in every view.
        if (isCockpitView) {
            domPricesPanel.setHoldOrders(node.getBoolean(HOLD_ORDERS, true));
            domPricesPanel.setHoldPrices(node.getBoolean(HOLD_PRICES, true));
        }
        reflectorModel.setOrderPriceLockActive(node.getBoolean(HOLD_ORDERS, true));
        reflectorModel.setLotsPriceLockActive(node.getBoolean(HOLD_PRICES, true));
        // The row count defaults to 10.
        domPricesPanel.setNumOfRows(node.getInt(NUMROW_KEY, 10));
        loadProtectionAttributes(node);
    }

    /**
     * The protection and last-price panels and the protection menu item exist only in isJTrader
     * mode, so they are restored only then. Selecting tbCenterIOP fires its item listener when the
     * state changes, which sets the model's IOP centering to match.
     */
    private void loadIopProtectionAndLastPriceInfo(Preferences node) {
        if (SessionContext.getSessionContext().isJTrader()) {
            boolean isProtectionShown = node.getBoolean("ShowProtectionPanel", false);
            reflectorModel.setShowProtectionPanel(isProtectionShown);
            showProtectionOrdersPanel(isProtectionShown);
            miProtection.setSelected(isProtectionShown);
            boolean lasPriceShown = node.getBoolean("expandright", false);
            reflectorModel.setShowLastPricePanel(lasPriceShown);
            showLastPricesPanel(lasPriceShown);
        }
        tbCenterIOP.setSelected(node.getBoolean("iopCentering", false));
    }

    /**
     * Runs only when the protection panel was built, which happens only in isJTrader mode. A
     * stopType string equal to STOP's text becomes STOP and any other value becomes TRAILING_STOP.
     * Targets are restored up to the saved count, at most three, each as a ticks and volume pair,
     * and the panel then reloads from the model.
     */
    private void loadProtectionAttributes(Preferences node) {
        if (protectionOrdersPanel != null) {
            Preferences protectionNode = node.node(KEY_PROTECTION_ATTRIBUTES);
            RflrProtectionAttributes protection = reflectorModel.getProtectionAttributes();
            reflectorModel.setProtectionEnabled(protectionNode.getBoolean("protect", false));
            protection.setLossLimit(protectionNode.getInt("lossLimit", 0));
            protection.setFrequency(protectionNode.getInt("frequency", 0));
            String stopType = protectionNode.get("stopType", "STOP");
            protection.setStopType(stopType.equals(ProtectionOrderSpecification.StopType.STOP.toString())
                    ? ProtectionOrderSpecification.StopType.STOP
                    : ProtectionOrderSpecification.StopType.TRAILING_STOP);
            int numberOfProfitTargets = protectionNode.getInt("numberOfProfitTargets", 0);
            protection.setNumbOfProfitTargets(numberOfProfitTargets);
            if (numberOfProfitTargets > 0) {
                int ticks = protectionNode.getInt("profit.1.ticks", 0);
                int volume = protectionNode.getInt("profit.1.volume", 0);
                int[] protectionTarget1 = { ticks, volume };
                protection.setProtectionTarget1(protectionTarget1);
            }
            if (numberOfProfitTargets > 1) {
                int ticks = protectionNode.getInt("profit.2.ticks", 0);
                int volume = protectionNode.getInt("profit.2.volume", 0);
                int[] protectionTarget2 = { ticks, volume };
                protection.setProtectionTarget2(protectionTarget2);
            }
            if (numberOfProfitTargets > 2) {
                int ticks = protectionNode.getInt("profit.3.ticks", 0);
                int volume = protectionNode.getInt("profit.3.volume", 0);
                int[] protectionTarget3 = { ticks, volume };
                protection.setProtectionTarget3(protectionTarget3);
            }
            protectionOrdersPanel.loadContent();
        }
    }

    protected void init() {
    }

    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }

    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {

    }

    public void dragExit(DropTargetEvent dropTargetEvent) {

    }

    /**
     * Accepts the drop as a copy before reading it. An unsupported flavour or an I/O error returns
     * without calling dropComplete. A readable tradable list goes through addTradables, so the
     * last tradable in the list becomes the selection.
     */
    public void drop(final DropTargetDropEvent event) {
        event.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable transferable = event.getTransferable();
        DataFlavor d = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
        ArrayList<Tradable> tradables;
        try {
            tradables = (ArrayList<Tradable>) transferable.getTransferData(d);
        } catch (UnsupportedFlavorException e) {
            logger.debug("This is a not a valid drop target");
            return;
        } catch (IOException e) {
            logger.error("Error getting transfer data", e);
            return;
        }
        this.addTradables(tradables);
        event.dropComplete(true);
    }

    /**
     * Typed numbers become the lots only while keyboard focus is on an RflrTable; elsewhere they
     * are ignored.
     */
    public void setNumber(int number) {
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner instanceof RflrTable) {
            orderHandler.setLots(number);
        }
    }

    /**
     * Formats the "ReflectorTitle" text with the selected tradable's full display name, or with an
     * empty string when none is selected, then recolours the west column.
     */
    private void setWindowTitle() {
        if (orderHandler == null) {
            return;
        }
        Tradable tradable = orderHandler.getSelectedTradable();
        setWindowName(MessageFormat.format(bundle.getString("ReflectorTitle"), tradable == null ? "" : tradable
                .getFullDisplayName()));
        handleColourChange(orderHandler.getSelectedTradable());
    }

    /**
     * Follows the handler. A selectedTradable change detaches colorListener from the old value,
     * retitles the window and reloads the keypad buttons from the contract settings. An IMPLIEDS
     * change updates the check box only when it differs.
     */
    class OHPropertyListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("selectedTradable")) {
                RflrWindow.this.removeColorListener(evt);
                setWindowTitle();
                setKeypadButtons();
            } else if (evt.getPropertyName().equals("IMPLIEDS")) {
                Boolean b = (Boolean) evt.getNewValue();
                if (implieds != null && b.booleanValue() != implieds.isSelected()) {
                    implieds.setSelected(b);
                }
            }
        }
    }

    /**
     * Uses the event's old value, so it relies on the handler sending the previous tradable in
     * that field.
     */
    protected void removeColorListener(PropertyChangeEvent evt) {
        Tradable oldTradable = (Tradable) evt.getOldValue();
        if (oldTradable != null) {
            oldTradable.removePropertyChangeListener(colorListener);
        }
    }

    private void setKeypadButtons() {
        if (lotsKeypad != null && orderHandler != null) {
            // The button values come from the contract settings for the newly selected tradable.
            lotsKeypad.setButtons(GUISettings.getContractSettings().getLotsButtons(orderHandler.getSelectedTradable()));
        }
    }

    public String getHelpId() {
        return "Reflector";
    }

    /**
     * Each MESSAGE event from the model is posted to the user as a warning, with the event's new
     * value as the text.
     */
    private class MessageListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            MessagePoster.userMessage((String) evt.getNewValue(), Message.MessageSeverity.WARN, RflrWindow.this);
        }
    }

    /**
     * Registered for the model's TRADER_POSITION_CHANGE, TOTAL_POSITION_CHANGE and
     * TRADABLE_UPDDATED events, and re-evaluates the flatten and reverse buttons on each one.
     */
    private class PositionPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            enableButtonIfNonZeroPosition(flatten, tool.isFlattenControlEnabled());
            enableButtonIfNonZeroPosition(reverse, tool.isReverseControlEnabled());
        }
    }

    /**
     * Shows the button only when the control is enabled and the net position is non-zero. For
     * example, 5 lots bought and 5 sold hides it, and 5 bought with 2 sold shows it. Without a
     * tradable or an account, the button keeps its current visibility.
     */
    private void enableButtonIfNonZeroPosition(JButton button, boolean isControlEnabled) {
        Tradable tradable = orderHandler.getSelectedTradable();
        TraderAccount traderAccount = orderHandler.getSelectedAccount();
        if (tradable != null && traderAccount != null) {
            TraderPosition position = tradable.getTraderPosition(traderAccount);
            if (button != null) {
                button.setVisible(isControlEnabled && position != null
                        && (position.getBoughtLots() - position.getSoldLots() != 0));
            }
        }
    }

    /**
     * Reached both by tool colour changes and by any property change of the selected tradable. It
     * refreshes the ladder colours, recolours the west column and repaints.
     */
    private class ColorListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            domPricesPanel.refreshColors();
            handleColourChange(orderHandler.getSelectedTradable());
            repaint();
        }
    }

    /**
     * Reacts only to ENABLE_CONTROL_PROPERTY_CHANGE and re-applies each tool flag to its control.
     * The null checks cover windows whose GUI is not built yet.
     */
    private class EnableControlListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("ENABLE_CONTROL_PROPERTY_CHANGE")) {
                if (flatten != null) {
                    enableButtonIfNonZeroPosition(flatten, tool.isFlattenControlEnabled());
                }
                if (reverse != null) {
                    enableButtonIfNonZeroPosition(reverse, tool.isReverseControlEnabled());
                }
                if (lotsKeypad != null) {
                    lotsKeypad.setVisible(tool.isLotsKeypadEnabled());
                }
                if (reset != null) {
                    reset.setVisible(tool.isResetControlEnabled());
                }
                if (tickPanel != null) {
                    tickPanel.setVisible(tool.isTickSizeControlEnabled());
                }
                if (gotoPanel != null) {
                    gotoPanel.setVisible(tool.isGotoControlEnabled());
                }
                if (accountSelectionWidget != null) {
                    accountSelectionWidget.setVisible(tool.isAccountControlEnabled());
                }
                if (protectionPanel != null) {
                    protectionPanel.setVisible(tool.isHoldControlEnabled());
                }
                if (positionPanel != null) {
                    positionPanel.setChangePanelVisible(tool.isChangeControlEnabled());
                }
                if (referenceField != null) {
                    referenceLabel.setVisible(tool.isReferenceEnabled());
                    referenceField.setVisible(tool.isReferenceEnabled());
                }
                if (btnActiveDOM != null) {
                    // Compares the new flag with the button's current visibility before updating
                    // it, so the tool fires a DOM change only when the control appears or
                    // disappears. When hidden, the DOM is reported off whatever the button's
                    // selection.
                    if (tool.isReflectorDomEnabled() && !btnActiveDOM.isVisible()) {
                        tool.fireDomEnableControlsChanged(btnActiveDOM.isSelected());
                    } else if (!tool.isReflectorDomEnabled() && btnActiveDOM.isVisible()) {
                        tool.fireDomEnableControlsChanged(false);
                    }
                    btnActiveDOM.setVisible(tool.isReflectorDomEnabled());
                }
                if (tbCenterIOP != null) {
                    tbCenterIOP.setVisible(isIopCenteringEnabled());
                }
                revalidate();
                repaint();
            }
        }
    }

    /**
     * Handles the handler's selectedTradable event and the position panel's POSITION_CHANGED
     * event.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName == "selectedTradable") {
            // In isJTrader mode, a new tradable whose exchange lacks protection support hides the
            // protection button and menu item, unticks the item and closes the panel. The
            // last-price panel is closed on every tradable change.
            boolean protectionEnabled = isProtectionEnabled();
            if (SessionContext.getSessionContext().isJTrader()) {
                setProtectionButtonsVibility(protectionEnabled);
                if (!protectionEnabled) {
                    miProtection.setSelected(protectionEnabled);
                    showProtectionOrdersPanel(protectionEnabled);
                }
                showLastPricesPanel(false);
            }
        } else if ("POSITION_CHANGED".equalsIgnoreCase(propertyName)) {
            String newValue = String.valueOf(evt.getNewValue());
            String oldValue = String.valueOf(evt.getOldValue());
            // Resizes only when the position text changes length. The west column grows to the new
            // text's width but never below its current width, and the top-level frame's preferred
            // width grows by the same difference before it is packed. Example: a west column at 63
            // pixels whose text now measures 80 gets 80, and the frame widens by 17. The top-level
            // component must be a JInternalFrame.
            if (newValue.length() != oldValue.length()) {
                FontMetrics fontMetrics = positionPanel.getNetFigureFontMetrics();
                Component comp = GuiUtils.getTopLevelComponent(rflrMainPanel);
                if (comp != null) {
                    Dimension compDimension = comp.getPreferredSize();
                    double stringWidth = SwingUtilities.computeStringWidth(fontMetrics, newValue);
                    stringWidth = stringWidth > west.getWidth() ? stringWidth : west.getWidth();
                    Dimension dim = west.getPreferredSize();
                    west.setPreferredSize(new Dimension((int) stringWidth, 0));
                    double width = comp.getPreferredSize().getWidth() + (stringWidth - dim.getWidth());
                    comp.setPreferredSize(new Dimension((int) width, (int) compDimension.getHeight()));
                    comp.revalidate();
                    ((JInternalFrame) comp).pack();
                }
            }
        }
    }

    /**
     * miProtection is created only in isJTrader mode, so callers reach this only on isJTrader
     * paths.
     */
    private void setProtectionButtonsVibility(boolean protectionEnabled) {
        miProtection.setVisible(protectionEnabled);
        popupBtnIOPProtection.setVisible(protectionEnabled);
    }

    /**
     * Does nothing outside isJTrader mode, where the panel is never created. Otherwise it records
     * the flag in the model, shows or hides the panel, points the button's arrow left when open
     * and right when closed, and re-packs the window.
     */
    private void showLastPricesPanel(boolean show) {
        if (lastPricePanel != null && reflectorModel != null) {
            lastPricePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
            reflectorModel.setShowLastPricePanel(show);
            lastPricePanel.setVisible(show);
            if (show) {
                btnLastPricePanel.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popleft_image"));
            } else {
                btnLastPricePanel.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popright_image"));
            }
            doRflrLayout();
        }
    }

    /**
     * Records the flag in the model and also detaches the panel from rflrMainPanel when hidden,
     * then re-adds it to the south side when shown, before re-packing.
     */
    private void showProtectionOrdersPanel(boolean show) {
        if (protectionOrdersPanel != null && reflectorModel != null) {
            reflectorModel.setShowProtectionPanel(show);
            protectionOrdersPanel.setVisible(show);
            if (!show) {
                rflrMainPanel.remove(protectionOrdersPanel);
            } else if (show) {
                rflrMainPanel.add(protectionOrdersPanel, BorderLayout.SOUTH);
            }
            doRflrLayout();
        }
    }

    /**
     * Lays out the current children and then packs the window so it adopts their new preferred
     * sizes; both panel toggles depend on this to grow or shrink the window.
     */
    private void doRflrLayout() {
        doLayout();
        packWindow();
    }

    /**
     * Returns the same name the constructors use to look the tool up in ToolBarModel.
     */
    protected String getToolName() {
        return "Reflector";
    }

}
