/*
 * Builds a depth-of-market window for one tradable: a split pane holds a bids table and an offers
 * table, each backed by a DOMTableModel, with four quick-order buttons above them and account,
 * implied-price, order-depth and font controls in a header row. The constructor wires an
 * OrderHandler, builds the GUI, registers drop targets and then shows the handler's tradable;
 * every later tradable change goes through addTradable, which updates both models, the handler,
 * the title and the order-depth toggle. Orders start either from the header buttons, which price
 * from row 0 of a table and pass through doOrder and getOrderSpec, or from mouse presses on table
 * cells, which pick a shared TradeInitiator singleton and activate its TradeAction. The
 * tradingDisabled flag is fed by the checkbox, the DOM tool callback and saved preferences, and it
 * gates both paths. Window state (tradable code, divider position, font name and toggle states) is
 * saved to and restored from a Preferences node.
 */
package com.peltalor.tools.dom;

import com.peltalor.api.BuySell;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.RoundingPreferences;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.MarketStatus;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.DirectTradeAction;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnBidVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMLeftClickOnOfferVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnBidVolume;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferAccum;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferPrice;
import com.peltalor.tools.dom.tradeinitiators.DOMRightClickOnOfferVolume;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PreferenceConfigurable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Registers itself as a listener on several sources: the order handler, the global settings'
 * NumbersGroup property, the DOM tool's trading switch and three drag-and-drop targets. closed
 * removes the handler registration, and dispose removes the settings and tool registrations.
 */
public class DOMWindow extends JWTWindowPane implements Disposable, DropTargetListener, ChangeListener, PreferenceConfigurable, PropertyChangeListener,
      ComponentWhichCanHaveItsTradablesUpdated, DOMTool.EnableTradingListener
{

   private static final long serialVersionUID = -4809412937429747410L;

   private static final Logger logger = Logger.getLogger(DOMWindow.class);

   /**
    * 700 by 700 pixels when running on a 4K display, otherwise 350 by 350.
    */
   public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(700, 700) : new Dimension(350, 350);
   private static final String SELECTED_CONTRACT_NODE = "contract";
   private static final String SPLITPANE_NODE = "splitpanel";
   /**
    * Action commands for the four header buttons; OrderActionListener dispatches on these strings,
    * so each must stay distinct and match the setActionCommand calls in createCoreHeaderPanel.
    */
   private static final String C_HIT = "C_HIT";
   private static final String C_ASK = "C_ASK";
   private static final String C_BID = "C_BID";
   private static final String C_TAKE = "C_TAKE";
   /**
    * Read once from display settings when the class loads; the tables receive these values through
    * setAltCols when they are built.
    */
   private static final Color bidColor = GUISettings.getDisplaySettings().getColor(124);
   private static final Color offerColor = GUISettings.getDisplaySettings().getColor(125);

   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

   private static final String DOM_NODE_NAME = "DOM";
   private static final String FONT_KEY = "FONT";

   private JSplitPane splitPane = null;

   // Orders tables
   private DOMTable bidsTable = null;
   /**
    * Both tables are created in buildGUI and wrap the two models below, which addTradable and the
    * order-depth toggle always update together.
    */
   private DOMTable offersTable = null;
   private DOMTableModel bidsTableModel;
   private DOMTableModel offersTableModel;
   /**
    * Created only for JTrader users in createButtonPanel and null otherwise, which is why
    * saveContent and loadContent test it before use.
    */
   private JCheckBox disableTradingCb;

   /**
    * Quick-order buttons; enableBidButtons and enableOfferButtons switch them in pairs from the
    * row counts and tradingDisabled.
    */
   private JButton hitBidButton = null;
   private JButton joinOfferButton = null;
   private JButton joinBidButton = null;
   private JButton takeOfferButton = null;

   private OrderHandler orderHandler = null;
   private AccountSelectionWidget accountSelectionWidget = null;
   private DomTableModelListener domTableModelListener;

   /**
    * -1 means no stored position, which postRealisation turns into an even split; loadContent
    * replaces it with the saved pixel location.
    */
   private int splitPaneDividerLocation = -1;
   private final JCheckBox impliedPrices = new JCheckBox(bundle.getString("Implieds"));

   /**
    * Selected means per-order, non-aggregated depth: its item listener passes the negated state to
    * setAggregatedOrderDepth and adds the column at model index 3.
    */
   private AbstractButton aggregateButton;
   /**
    * Looked up from the toolbar model when the instance is created; the main constructor throws if
    * this tool is disabled.
    */
   private final DOMTool domTool = (DOMTool) ToolBarModel.getInstance().getTool("Dom");

   /**
    * Blocks both the header buttons and the table mouse presses; set by the constructor from the
    * tool, by the checkbox, by loadContent and by disableTrading.
    */
   private boolean tradingDisabled;

   /**
    * Chains with a null handler, so the main constructor creates a DefaultOrderHandler and shows
    * no tradable.
    */
   public DOMWindow() throws ManagedWindowException
   {
      this(null);
   }

   /**
    * Shows whatever tradable the given handler already has selected; with a null handler the
    * tradable is null as well.
    */
   public DOMWindow(OrderHandler orderHandler) throws ManagedWindowException
   {
      this(orderHandler, orderHandler == null ? null : orderHandler.getSelectedTradable());
   }

   /**
    * Order matters here: the handler and tradingDisabled must be set before buildGUI, because the
    * panels read the handler's tradable, lots and implied setting and the button panel reads the
    * flag, while the drop targets and addTradable need the tables buildGUI creates. When the tool
    * is disabled the exception is thrown before any listener is registered.
    */
   public DOMWindow(OrderHandler handler, Tradable t) throws ManagedWindowException
   {
      if (!domTool.isEnabled())
      {
         throw new ManagedWindowException("Dom is disabled.");
      }
      domTool.addDisableTradingListener(this);
      if (handler == null)
      {
         SessionContext.getSessionContext();
         handler = new DefaultOrderHandler();
      }
      this.orderHandler = handler;
      // Selecting the tradable this early lets createBidsPanel and createOffersPanel find it;
      // addTradable below repeats the selection and also sets the title.
      handler.setSelectedTradable(t);

      handler.addPropertyChangeListener(this);

      tradingDisabled = domTool.isDisableTrading();

      buildGUI();

      // Registers this window as the drop listener on itself and on both tables, so a tradable
      // dropped on any of the three reaches drop.
      new DropTarget(this, this);
      new DropTarget(bidsTable, this);
      new DropTarget(offersTable, this);

      setWindowSize(WINDOW_SIZE);
      setRestorable(true);
      setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("domOnTop"));

      OverLayedIcon overlayIcon = domTool.getIcon();
      if (overlayIcon != null)
      {
         setWindowIcon(overlayIcon.getIcon());
      }
      splitPane.addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentShown(ComponentEvent arg0)
         {
         }
      });

      addTradable(t);

      setOrderHandler(handler);

      // Lets propertyChange repaint both tables on numbers-grouping changes; dispose removes this
      // registration.
      GUISettings.getSettings().addPropertyChangeListener("NumbersGroup", this);
   }

   protected boolean createGUI()
   {
      // We do everything in the constructor anyway!
      return true;
   }

   /**
    * Assembles the nested panels. The bids and offers panels are built first, before the header
    * and account panels, because enableBidButtons, enableOfferButtons and the order-depth toggle's
    * initial setSelected all reach into the table models and tables.
    */
   private void buildGUI()
   {
      // the table panels register this listener, so it must exist first
      domTableModelListener = new DomTableModelListener();

      splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setName("DOMSplitPane");
      splitPane.setLeftComponent(createBidsPanel());
      splitPane.setRightComponent(createOffersPanel());
      splitPane.setContinuousLayout(true);
      splitPane.setOneTouchExpandable(true);

      JPanel corePanel = new JPanel(new BorderLayout());
      corePanel.add(splitPane, BorderLayout.CENTER);
      corePanel.add(createCoreHeaderPanel(), BorderLayout.NORTH);
      // Sets the starting enabled state from the models' current row counts and tradingDisabled;
      // DomTableModelListener keeps it current afterwards.
      enableBidButtons();
      enableOfferButtons();

      // put a border around the DOM
      JPanel innerPanel = new JPanel();
      // Each createMargin call wraps a panel in one GridBagLayout cell with the given insets, so
      // margins build up layer by layer: 3 pixels all round inside the etched border, 3 above the
      // tables, then 3 on the top and sides around the whole content.
      createMargin(innerPanel, corePanel, new Insets(3, 3, 3, 3));
      innerPanel.setBorder(BorderFactory.createEtchedBorder());

      // stick it in a bottom_line bordered panel to put a bit of space above the
      // buttons
      JPanel tablePanePanel = new JPanel();
      createMargin(tablePanePanel, innerPanel, new Insets(3, 0, 0, 0));

      JPanel containerPanel = new JPanel(new BorderLayout());
      containerPanel.add(createAccountPanel(), BorderLayout.NORTH);
      containerPanel.add(tablePanePanel, BorderLayout.CENTER);
      // add a bit of margin around it all
      JPanel marginPanel = new JPanel();
      createMargin(marginPanel, containerPanel, new Insets(3, 3, 0, 3));

      // stick it in a borderlayout panel
      JPanel contentPanel = new JPanel(new BorderLayout());
      contentPanel.add(marginPanel, BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(contentPanel, BorderLayout.CENTER);

      // JTrader users get an extra bottom row with the lots spinner and the disable-trading
      // checkbox; other users have their lots spinner in the account row instead.
      if (isJTraderUser())
      {
         add(createButtonPanel(), BorderLayout.SOUTH);
      }
   }

   /**
    * Adds a panel to allow you to select Lots quantity and check disable trading in Jtrader
    */
   private JPanel createButtonPanel()
   {
      // The checkbox starts from tradingDisabled, which the constructor has already read from the
      // DOM tool, so this must run after that read.
      JPanel buttonPanel = new JPanel(new BorderLayout());

      JLabel lotsLabel = new JLabel(bundle.getString("Lots"));
      MagnifyingLotsSpinner lotsSpinner = new MagnifyingLotsSpinner(orderHandler, getFont());

      JPanel lotsFlowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      JPanel lotsPanel = new JPanel(new BorderLayout());
      lotsPanel.add(lotsLabel, BorderLayout.LINE_START);
      lotsPanel.add(lotsSpinner, BorderLayout.CENTER);
      lotsFlowPanel.add(lotsPanel);
      buttonPanel.add(lotsFlowPanel);

      disableTradingCb = new JCheckBox(bundle.getString("DOMDisableTrading"));
      disableTradingCb.setSelected(tradingDisabled);
      buttonPanel.add(disableTradingCb, BorderLayout.EAST);
      disableTradingCb.addActionListener(new DisableTradingListener());
      return buttonPanel;
   }

   /**
    * Identity comparison: true only for the exact Tradable instance the handler holds, and false
    * once closed has cleared the handler.
    */
   protected boolean isTradableShownOnScreen(Tradable t)
   {
      return orderHandler != null && t == orderHandler.getSelectedTradable();
   }

   /**
    * Writes the tradable code, or the marker blank when none is selected, under the contract node,
    * then the divider location, the handler state, the font name and, when those controls exist,
    * the order-depth and disable-trading states. Only the font name is stored, not its size or
    * style.
    */
   public void saveContent(Preferences node) throws BackingStoreException
   {
      Preferences selectorNode = node.node(SELECTED_CONTRACT_NODE);
      Tradable tradable = orderHandler.getSelectedTradable();
      if (tradable != null)
      {
         selectorNode.put(SELECTED_CONTRACT_NODE, tradable.getCode());
      }
      else
      {
         selectorNode.put(SELECTED_CONTRACT_NODE, "blank");
      }
      // - divider location
      Preferences splitPaneNode = node.node(SPLITPANE_NODE);
      splitPaneNode.putInt("location", splitPane.getDividerLocation());

      Preferences ohNode = node.node("orderhandler");
      orderHandler.saveState(ohNode);

      Preferences domNode = node.node(DOM_NODE_NAME);
      domNode.put(FONT_KEY, bidsTable.getFont().getFontName());

      if (aggregateButton != null)
      {
         domNode.putBoolean("IsAggregate", aggregateButton.isSelected());
      }
      if (disableTradingCb != null)
      {
         domNode.putBoolean("disableTrading", disableTradingCb.isSelected());
      }
   }

   /**
    * Restores what saveContent wrote. The tradable and divider location are read only when the
    * contract node exists, and the divider value is applied later by postRealisation. A code the
    * reference data cannot resolve leaves the current tradable in place. The handler state is
    * always loaded.
    */
   public void loadContent(Preferences node) throws BackingStoreException
   {
      RefDataManager datamanager = SessionContext.getSessionContext().getSession().getRefDataManager();
      if (node.nodeExists(SELECTED_CONTRACT_NODE))
      {
         Preferences selectorNode = node.node(SELECTED_CONTRACT_NODE);
         String value = selectorNode.get(SELECTED_CONTRACT_NODE, null);

         if (value.equals("blank"))
         {

         }

         Tradable t = datamanager.getTradableFromCode(value);

         if (t != null)
         {
            addTradable(t);
         }
         Preferences splitPaneNode = node.node(SPLITPANE_NODE);
         splitPaneDividerLocation = splitPaneNode.getInt("location", -1);
      }

      Preferences ohNode = node.node("orderhandler");
      orderHandler.loadState(ohNode);

      if (node.nodeExists(DOM_NODE_NAME))
      {
         Preferences domNode = node.node(DOM_NODE_NAME);
         // Font.decode given a bare name yields a plain 12-point font; setFont then also
         // recomputes the table row heights.
         Font newFont = Font.decode(domNode.get(FONT_KEY, bidsTable.getFont().getFontName()));
         setFont(newFont);
         if (aggregateButton != null)
         {
            aggregateButton.setSelected(domNode.getBoolean("IsAggregate", false));
         }
         if (disableTradingCb != null)
         {
            // Only JTrader windows have the checkbox; the restored flag is set directly and the
            // buttons re-evaluated, because setSelected does not fire the checkbox's action
            // listener.
            boolean b = domNode.getBoolean("disableTrading", false);
            disableTradingCb.setSelected(b);
            tradingDisabled = b;
            enableBidButtons();
            enableOfferButtons();
         }
      }
   }

   /**
    * Builds the header row left to right: implied-prices checkbox, order-depth toggle, lots
    * spinner for non-JTrader users, account selector, glue and font button. doOrder and the mouse
    * handler both take the trading account from the account widget created here.
    */
   private JPanel createAccountPanel()
   {
      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

      JPanel topRow = new JPanel();
      topRow.setLayout(new BoxLayout(topRow, BoxLayout.LINE_AXIS));

      impliedPrices.setSelected(orderHandler.getImpliedPrices());
      topRow.add(impliedPrices);
      createAggregateButton();
      if (aggregateButton != null)
      {
         topRow.add(aggregateButton);
      }
      topRow.add(Box.createRigidArea(new Dimension(2, 0)));

      if (!isJTraderUser())
      {
         MagnifyingLotsSpinner lotsSpinner = new MagnifyingLotsSpinner(orderHandler, getFont());
         topRow.add(lotsSpinner);
      }

      topRow.add(Box.createRigidArea(new Dimension(5, 0)));
      accountSelectionWidget = new AccountSelectionWidget(bundle.getString("AccountText"), orderHandler);
      accountSelectionWidget.setMinimumSize(new Dimension(40, 20));
      accountSelectionWidget.setPreferredSize(new Dimension(160, 20));
      topRow.add(accountSelectionWidget);
      topRow.add(Box.createHorizontalGlue());
      topRow.add(ButtonUtils.createNewButton(new SetFontAction()));
      panel.add(topRow);

      // Pushes user clicks to the handler; changes coming back from the handler arrive as IMPLIEDS
      // in propertyChange, which only sets the box, and setSelected fires no action event, so no
      // loop forms.
      impliedPrices.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            orderHandler.setImpliedPrices(impliedPrices.isSelected());
         }
      });
      return panel;
   }

   private boolean isJTraderUser()
   {
      return SessionContext.getSessionContext().isJTrader();
   }

   /**
    * Creates the four quick-order buttons as a one-by-two grid of two-button grids, hit and join
    * bid on the bid side, join and take offer on the offer side, all sharing one
    * OrderActionListener that dispatches by action command.
    */
   private JPanel createCoreHeaderPanel()
   {
      // static trader buttons (above the bids and offers tables)
      OrderActionListener oal = new OrderActionListener();
      JPanel panel = new JPanel(new GridLayout(1, 2));

      JPanel bidsPanel = new JPanel(new GridLayout(1, 2));
      hitBidButton = new JButton(bundle.getString("DomHitBid"));
      hitBidButton.setMargin(new Insets(1, 1, 1, 1));
      hitBidButton.setActionCommand(C_HIT);
      hitBidButton.addActionListener(oal);
      bidsPanel.add(hitBidButton);

      JPanel offersPanel = new JPanel(new GridLayout(1, 2));
      joinBidButton = new JButton(bundle.getString("DomJoinBid"));
      joinBidButton.setActionCommand(C_BID);
      joinBidButton.addActionListener(oal);
      joinBidButton.setMargin(new Insets(1, 1, 1, 1));
      bidsPanel.add(joinBidButton);

      joinOfferButton = new JButton(bundle.getString("DomJoinOffer"));
      joinOfferButton.setActionCommand(C_ASK);
      joinOfferButton.addActionListener(oal);
      joinOfferButton.setMargin(new Insets(1, 1, 1, 1));
      offersPanel.add(joinOfferButton);

      takeOfferButton = new JButton(bundle.getString("DomTakeOffer"));
      takeOfferButton.setActionCommand(C_TAKE);
      takeOfferButton.addActionListener(oal);
      takeOfferButton.setMargin(new Insets(1, 1, 1, 1));

      offersPanel.add(takeOfferButton);
      panel.add(bidsPanel);
      panel.add(offersPanel);
      return panel;
   }

   /**
    * Built like createBidsPanel but with model argument 2 and the offer colour; the shared model
    * listener re-evaluates the offer buttons on each change of this model.
    */
   private JPanel createOffersPanel()
   {
      JPanel panel = new JPanel(new BorderLayout());

      JLabel label = new JLabel(bundle.getString("DomOffers"), SwingConstants.CENTER);
      panel.add(label, BorderLayout.NORTH);

      offersTableModel = new DOMTableModel(2, orderHandler);
      Tradable t = orderHandler.getSelectedTradable();
      if (t != null)
      {
         offersTableModel.setTradable(t);
      }

      offersTable = new DOMTable(offersTableModel);
      offersTable.setAltCols(Color.black, offerColor);
      offersTable.addMouseListener(new TableMouseListener());
      offersTableModel.addTableModelListener(domTableModelListener);

      JScrollPane scrollPane = new JScrollPane(offersTable);
      scrollPane.getViewport().setOpaque(true);
      scrollPane.getViewport().setBackground(Color.white);

      panel.add(scrollPane, BorderLayout.CENTER);
      return panel;
   }

   /**
    * The model gets argument 1 and the handler's current tradable, if any; the table alternates
    * black with the bid colour, sends mouse presses to TableMouseListener, and the shared model
    * listener re-evaluates the bid buttons on every change.
    */
   private JPanel createBidsPanel()
   {

      JPanel panel = new JPanel(new BorderLayout());
      JLabel label = new JLabel(bundle.getString("DomBids"), SwingConstants.CENTER);
      panel.add(label, BorderLayout.NORTH);

      bidsTableModel = new DOMTableModel(1, orderHandler);
      Tradable t = orderHandler.getSelectedTradable();
      if (t != null)
      {
         bidsTableModel.setTradable(t);
      }

      bidsTable = new DOMTable(bidsTableModel);
      bidsTable.setAltCols(Color.black, bidColor);
      bidsTable.addMouseListener(new TableMouseListener());
      bidsTableModel.addTableModelListener(domTableModelListener);

      JScrollPane scrollPane = new JScrollPane(bidsTable);
      scrollPane.getViewport().setOpaque(true);
      scrollPane.getViewport().setBackground(Color.white);
      panel.add(scrollPane, BorderLayout.CENTER);

      return panel;
   }

   protected void init()
   {
   }

   /**
    * Runs once the window is realised, since JSplitPane ignores a proportional location on a pane
    * that is not yet laid out: 0.5 splits evenly when nothing was stored, otherwise the saved
    * pixel position from loadContent is applied.
    */
   public void postRealisation()
   {
      if (splitPaneDividerLocation == -1)
      {
         splitPane.setDividerLocation(0.5);
      }
      else
      {
         splitPane.setDividerLocation(splitPaneDividerLocation);
      }

   }

   /**
    * Accepts the drop as a copy when isDropAcceptable can read a tradable list, then shows only
    * the first tradable of the list; an empty list leaves the current tradable. Exceptions while
    * reading the data are caught and produce no message.
    */
   @Override
   public void drop(DropTargetDropEvent event)
   {
      if (!isDropAcceptable(event))
      {
         event.rejectDrop();
         return;
      }

      event.acceptDrop(DnDConstants.ACTION_COPY);

      Transferable transferable = event.getTransferable();
      transferable.getTransferDataFlavors();

      DataFlavor flavor = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
      try
      {
         ArrayList tradables = (ArrayList) transferable.getTransferData(flavor);
         Iterator iter = tradables.iterator();
         if (iter.hasNext())
         {
            Tradable t = (Tradable) iter.next();
            addTradable(t);
         }
         repaint();

      }
      catch (Exception e)
      {
      }
      event.dropComplete(true);

   }

   @Override
   public void dragEnter(DropTargetDragEvent dropTargetDragEvent)
   {
   }

   @Override
   public void dragOver(DropTargetDragEvent dropTargetDragEvent)
   {
   }

   @Override
   public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent)
   {
   }

   @Override
   public void dragExit(DropTargetEvent dropTargetEvent)
   {
   }

   @Override
   public void stateChanged(ChangeEvent changeEvent)
   {
   }

   /**
    * Dispatches on property name: lots is ignored, NumbersGroup from the global settings repaints
    * both tables so numbers are redrawn, selectedTradable from the handler redirects the window to
    * the new tradable, and IMPLIEDS mirrors the handler's implied flag into the checkbox. A null
    * selectedTradable clears both models and shows the generic title.
    */
   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      String name = evt.getPropertyName();
      if (name.equals("lots"))
      {
         // lots changes need no update here
      }
      else if (evt.getSource() == GUISettings.getSettings() && name.equals("NumbersGroup"))
      {
         // Repaint both tables
         bidsTable.repaint();
         offersTable.repaint();
      }
      else if (evt.getPropertyName().equals("selectedTradable"))
      {
         Tradable t = (Tradable) evt.getNewValue();
         addTradable(t);
      }
      else if (evt.getPropertyName().equals("IMPLIEDS"))
      {
         Boolean b = (Boolean) evt.getNewValue();
         if (impliedPrices.isSelected() != b)
         {
            impliedPrices.setSelected(b);
         }
      }

   }

   /**
    * Detaches from and disposes the handler before dispose, and nulls the field so
    * isTradableShownOnScreen answers false afterwards; a second call skips the handler block.
    */
   @Override
   public void closed()
   {
      super.closed();

      if (orderHandler != null)
      {
         orderHandler.removePropertyChangeListener(this);
         orderHandler.dispose();
         orderHandler = null;
      }
      dispose();
   }

   /**
    * Undoes the settings and DOM tool registrations and disposes both tables; the handler itself
    * is released in closed, not here.
    */
   public void dispose()
   {
      GUISettings.getSettings().removePropertyChangeListener("NumbersGroup", this);
      if (offersTable != null)
      {
         offersTable.dispose();
      }
      if (bidsTable != null)
      {
         bidsTable.dispose();
      }
      if (domTool != null)
      {
         domTool.removeDisableTradingListener(this);
      }
   }

   /**
    * Takes a proportional location between 0.0 and 1.0, for example 0.5 for an even split.
    */
   public void setDividerLocation(double loc)
   {
      splitPane.setDividerLocation(loc);
   }

   // -- Internal Methods -----------------------------------------------------

   /**
    * Determines if the given drag and drop event contains required data
    *
    * @param event
    *           DropTargetDropEvent to check
    * @return True if the event is acceptable, otherwise false
    */
   private boolean isDropAcceptable(DropTargetDropEvent event)
   {
      // Reading the data in the tradable-list flavour is the test: any exception, such as an
      // unsupported flavour, rejects the drop. More than one tradable still returns true after a
      // warning dialog, and drop then shows only the first.
      try
      {
         int num = ((ArrayList) event.getTransferable().getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR)).size();
         if (num > 1)
         {
            DialogPane.showConfirmDialog(null, bundle.getString("DomMultiContractWarningMessage"), bundle.getString("DomMultiContractWarningTitle"), JOptionPane.OK_OPTION);
         }
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
    * A little method that creates a margin arround a component using a gridbaglayout. The margins are determined by
    * the insets passed along.
    *
    * @param parent
    *           Component
    * @param child
    *           Component
    * @param insets
    *           Insets
    * @return Container
    */
   public Container createMargin(Container parent, Component child, Insets insets)
   {
      // One cell filling both directions with full weights, so the child stretches with the parent
      // and only the insets remain as fixed margins. Any existing layout on the parent is
      // replaced.
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();

      parent.setLayout(gbl);

      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = insets;

      gbl.setConstraints(child, gbc);
      parent.add(child);

      return parent;
   }

   // -- Security Trading -----------------------------------------------------

   /**
    * Send the order to API
    * <p>
    *
    * @param buyMode
    *           BuySell.BUY or BuySell.SELL
    * @param price
    *           Order price
    * @param orderType
    *           the preferred order type
    */
   private void doOrder(BuySell buyMode, Price price, int orderType)
   {
      // Checks run in order: zero lots, then account, then order type and account again inside
      // getOrderSpec; each failure posts a warning and returns without sending. The widget's
      // account is copied into the handler first, so the handler holds the account shown on
      // screen. An OrderException becomes an error dialog on the top-level window.
      try
      {
         // Do not allow order if Lots have been set to ZERO
         if (orderHandler.getLots() == 0)
         {
            MessagePoster.userMessage("Cannot trade ZERO lots", Message.MessageSeverity.WARN, this);
            return;
         }
         // Check that an account has been selected
         orderHandler.setSelectedAccount(accountSelectionWidget.getAccount());
         if (orderHandler.getSelectedAccount() == null)
         {
            MessagePoster.userMessage("An account must be selected", Message.MessageSeverity.WARN, this);
            return;
         }

         OrderSpecification spec = getOrderSpec(buyMode, price, orderType);

         if (spec == null)
         {
            return;
         }

         // Send it
         orderHandler.newOrder(spec, true, this);
      }
      catch (OrderException oe)
      {
         Component comp = GuiUtils.getTopLevelComponent(this);
         DialogPane.showMessageDialog(comp, new String[] { bundle.getString("PlaceOrderError"), oe.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"),
               JOptionPane.ERROR_MESSAGE);
      }

   }

   /**
    * Tries the requested order type id, then 21, then 3, taking the first one the selected
    * tradable's exchange lists; for example with the requested type unlisted but 21 listed, the
    * order uses 21. Returns null after a warning when none is listed or no account is chosen, and
    * doOrder treats null as a silent stop. Needs a selected tradable, since getOrderType reads its
    * exchange.
    */
   public OrderSpecification getOrderSpec(BuySell buyMode, Price price, int type)
   {
      // Try the requested order type first, then the fallbacks
      int[] orderTypes = new int[] { type, 21, 3 };
      OrderType ot = null;
      for (int id : orderTypes)
      {
         ot = getOrderType(id);
         if (ot != null)
         {
            break;
         }
      }

      if (ot == null)
      {
         MessagePoster.userMessage(bundle.getString("DomOrderNotSupported"), Message.MessageSeverity.WARN, this);
         return null;
      }

      TraderAccount traderAccount = accountSelectionWidget.getAccount();
      if (traderAccount == null)
      {
         MessagePoster.userMessage(bundle.getString("DOMNoAccountError"), Message.MessageSeverity.WARN, this);
         return null;
      }
      else
      {
         // Uses the handler's current tradable and lots, with no stop price, no trailing stop,
         // zero display quantity, no expiry and null as the last argument.
         return
         // Create the order
         new OrderSpecification(buyMode, // bidsOrOffers
               orderHandler.getSelectedTradable(),
               traderAccount, ot, // orderType
               price, // price to join spread
               null, // stopPrice
               orderHandler.getLots(), // lots
               false, // stopIsTrailing
               0, // displayQty
               null, // expiry
               null);
      }
   }

   /**
    * Linear scan of the exchange's order type list by id; returns null when no entry matches.
    */
   protected OrderType getOrderType(int id)
   {
      ListModel orderTypeList = orderHandler.getSelectedTradable().getExchange().getOrderTypes();
      for (int i = 0; i < orderTypeList.getSize(); i++)
      {
         OrderType ot = (OrderType) orderTypeList.getElementAt(i);
         if (ot.getOrderTypeId() == id)
         {
            return ot;
         }
      }
      return null;
   }

   /**
    * Single entry point for changing the shown tradable: both models switch, the handler is
    * updated, the title uses the tradable's full display name or the generic DOM title for null,
    * and the order-depth toggle is shown or hidden for the new exchange. The tables and toggle
    * must exist, so this cannot run before buildGUI.
    */
   public void addTradable(Tradable t)
   {
      ((DOMTableModel) bidsTable.getModel()).setTradable(t);
      ((DOMTableModel) offersTable.getModel()).setTradable(t);

      orderHandler.setSelectedTradable(t);
      String title;
      if (t != null)
      {
         title = t.getFullDisplayName();
      }
      else
      {
         title = bundle.getString("DOMDepthOfMarket");
      }
      this.setWindowName(MessageFormat.format(bundle.getString("DOMTitle"), title));
      checkAggregateButton();
   }

   /**
    * The insert position is ignored; the window shows one tradable at a time.
    */
   public void addTradable(Tradable tradable, int insertIndex)
   {
      addTradable(tradable);
   }

   /**
    * Only the first element is shown; the list must not be empty, since get(0) throws
    * IndexOutOfBoundsException.
    */
   public void addTradables(ArrayList<Tradable> listOfTradables)
   {
      addTradable(listOfTradables.get(0));
   }

   // ------------------------------------------------------------------------
   // M e m b e r C l a s s e s
   // ------------------------------------------------------------------------

   /**
    * Bid/Offer Action
    */
   public class OrderActionListener implements ActionListener
   {

      /**
       * Every button prices from row 0, column 0 of a table model, the top of that side's book.
       * Hit bid and join offer sell, join bid and take offer buy. The order type id comes from the
       * exchange's type 2 entry, or is 2 itself when no tradable is selected or the exchange
       * returns none, and getOrderSpec falls back further from there.
       */
      @Override
      public void actionPerformed(ActionEvent e)
      {

         String c = e.getActionCommand();
         Tradable tradable = orderHandler.getSelectedTradable();
         OrderType orderType = null;
         if (tradable != null)
         {
            orderType = tradable.getExchange().getOrderType(2);
         }
         int orderTypeId = orderType != null ? orderType.getOrderTypeId() : 2;
         if (C_HIT.equals(c))
         {
            // Get the price from the top bid price
            Price price = (Price) bidsTable.getModel().getValueAt(0, 0);
            doOrder(BuySell.SELL, price, orderTypeId);
         }
         else if (C_ASK.equals(c))
         {
            // Get the price from the top offer price
            Price price = (Price) offersTable.getModel().getValueAt(0, 0);
            doOrder(BuySell.SELL, price, orderTypeId);
         }
         else if (C_BID.equals(c))
         {
            // Get the price from the top bid price
            Price price = (Price) bidsTable.getModel().getValueAt(0, 0);
            doOrder(BuySell.BUY, price, orderTypeId);
         }
         else if (C_TAKE.equals(c))
         {
            // Get the price from the top offer price
            Price price = (Price) offersTable.getModel().getValueAt(0, 0);
            doOrder(BuySell.BUY, price, orderTypeId);
         }
         else
         {
            logger.warn("DOMWindow.OrderActionListener: Unknown action command (" + c + ")");
            MessagePoster.alert("Unknown action command (" + c + ")", ProMarkMessageSubTypes.INTERNAL_ERROR, 3);
         }
      }
   }

   public class DisableTradingListener implements ActionListener
   {

      @Override
      public void actionPerformed(ActionEvent e)
      {
         // Follows the user's click directly; the DOM tool callback disableTrading ignores JTrader
         // windows, so for them this checkbox alone sets the flag.
         tradingDisabled = disableTradingCb.isSelected();
         enableOfferButtons();
         enableBidButtons();
      }

   }

   /**
    * Turns a mouse press on a table cell into a trade: a press on the bids table selects the bid
    * initiators and any other table the offer ones, the column and button pick the initiator, and
    * the row supplies the price.
    */
   public class TableMouseListener extends MouseAdapter
   {

      @Override
      public void mousePressed(MouseEvent e)
      {
         if (tradingDisabled)
         {
            return;
         }

         DOMTable tbl = (DOMTable) e.getSource();
         int row = tbl.rowAtPoint(e.getPoint());
         int col = tbl.columnAtPoint(e.getPoint());

         boolean buy = e.getSource().equals(bidsTable);

         // Only BUTTON1 counts as a left click; any other button, including the middle one,
         // selects the right-click initiators.
         TradeInitiator iniType = getInitiatorType(buy, col, e.getButton() == MouseEvent.BUTTON1);

         // getInitiatorType returns null for columns other than price, volume and accumulated, so
         // presses there do nothing.
         if (iniType == null)
         {
            return;
         }

         // Remember the lots type so it can be restored after the trade; in
         // TDEX plus markets the 'Accumulated' column trades the entered lots
         LotsType lotsType = iniType.getLotsType();
         boolean tdexplusMarketStatus = MarketStatus.checkTDEXPlusMarketStatus(orderHandler.getSelectedTradable());

         // The initiators are singletons shared by every DOM window, so this setting changes them
         // for all open windows; order-depth mode keeps them non-aggregate.
         setTradeInitiators(!tdexplusMarketStatus && !aggregateButton.isSelected());

         // Applies only when the initiator is set to LOTS_ENTIRE; the saved lots type is put back
         // both on the no-account return and after the trade action.
         if (tdexplusMarketStatus && lotsType == LotsType.LOTS_ENTIRE && col == DOMTableModel.ACCUM_COLUMN)
         {
            iniType.setLotsType(LotsType.LOTS_ENTERED);
         }

         // Check for an account

         TraderAccount account = accountSelectionWidget.getAccount();
         if (account == null)
         {
            MessagePoster.userMessage(bundle.getString("DOMNoAccountError"), Message.MessageSeverity.WARN, DOMWindow.this);
            iniType.setLotsType(lotsType);
            return;
         }

         orderHandler.setSelectedAccount(account);

         // Work out which price - the price in the table or, for the accumulated
         // column or order depth mode, the volume weighted price
         Price price = tbl.getPriceAtRow(row);

         // Outside TDEX plus markets, a press on the accumulated column or any press in
         // order-depth mode reprices through the tradable's PriceFormat, passing the row price and
         // the accumulated volume at that row to getPriceFor with nearest rounding; in TDEX plus
         // markets the row price is used unchanged.
         if ((col == DOMTableModel.ACCUM_COLUMN || aggregateButton.isSelected()) && !tdexplusMarketStatus)
         {

            int volume = tbl.getAccumVolumeAtRow(row);
            PriceFormat pf = orderHandler.getSelectedTradable().getPriceFormat();
            price = pf.getPriceFor(price.getPrice(), volume, RoundingPreferences.ROUND_NEAREST);
         }

         // Activate the preferred action
         TradeAction ta = iniType.getTradeAction(orderHandler, price);
         // A DirectTradeAction failure is shown as a warning message, any other action's failure
         // as a modal error dialog.
         try
         {
            ta.activate(getDesktop());
         }
         catch (OrderException ex)
         {
            if (ta instanceof DirectTradeAction)
            {
               MessagePoster.userMessage(ex.getLocalizedMessage(), Message.MessageSeverity.WARN, DOMWindow.this);
            }
            else
            {
               Component comp = GuiUtils.getTopLevelComponent(DOMWindow.this);
               DialogPane.showMessageDialog(comp, new String[] { bundle.getString("PlaceOrderError"), ex.getLocalizedMessage() }, bundle.getString("OrderErrorTitle"),
                     JOptionPane.ERROR_MESSAGE);
            }
         }

         // Restore original lots
         iniType.setLotsType(lotsType);

      }

   }

   /**
    * Maps side, column and button to one of twelve singleton initiators; any other column returns
    * null.
    */
   private TradeInitiator getInitiatorType(boolean bid, int col, boolean leftClick)
   {
      if (bid)
      {
         if (leftClick && col == DOMTableModel.PRICE_COLUMN)
         {
            return DOMLeftClickOnBidPrice.INSTANCE;
         }
         if (leftClick && col == DOMTableModel.VOLUME_COLUMN)
         {
            return DOMLeftClickOnBidVolume.INSTANCE;
         }
         if (leftClick && col == DOMTableModel.ACCUM_COLUMN)
         {
            return DOMLeftClickOnBidAccum.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.PRICE_COLUMN)
         {
            return DOMRightClickOnBidPrice.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.VOLUME_COLUMN)
         {
            return DOMRightClickOnBidVolume.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.ACCUM_COLUMN)
         {
            return DOMRightClickOnBidAccum.INSTANCE;
         }
      }
      else
      {
         if (leftClick && col == DOMTableModel.PRICE_COLUMN)
         {
            return DOMLeftClickOnOfferPrice.INSTANCE;
         }
         if (leftClick && col == DOMTableModel.VOLUME_COLUMN)
         {
            return DOMLeftClickOnOfferVolume.INSTANCE;
         }
         if (leftClick && col == DOMTableModel.ACCUM_COLUMN)
         {
            return DOMLeftClickOnOfferAccum.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.PRICE_COLUMN)
         {
            return DOMRightClickOnOfferPrice.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.VOLUME_COLUMN)
         {
            return DOMRightClickOnOfferVolume.INSTANCE;
         }
         if (!leftClick && col == DOMTableModel.ACCUM_COLUMN)
         {
            return DOMRightClickOnOfferAccum.INSTANCE;
         }
      }
      return null;
   }

   /**
    * Shows the order-depth toggle only for tradables whose exchange has MATBA behaviour and hides
    * it when no tradable is selected; hiding leaves its selected state unchanged.
    */
   private void checkAggregateButton()
   {
      Tradable tradable = orderHandler.getSelectedTradable();
      if (tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.MATBA)
      {
         aggregateButton.setVisible(true);
      }
      else
      {
         aggregateButton.setVisible(false);
      }
   }

   /**
    * Builds the order-depth toggle. Its item listener keeps models, columns, tooltip and shared
    * initiators in step: selecting it switches both models to per-order depth, adds the column at
    * model index 3 to both tables and sets the initiators non-aggregate, and deselecting reverses
    * each step. The initial setSelected from the DOM tool fires the listener when it changes the
    * state, so the tables must already exist.
    */
   private void createAggregateButton()
   {
      // Only MATBA exchanges support this feature
      final ResourceBundle comBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

      aggregateButton = new JToggleButton();

      aggregateButton.setToolTipText(comBundle.getString("tt_nonaggregated_orders"));

      aggregateButton.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent arg0)
         {
            int firmIDColumn = 3;

            bidsTableModel.setAggregatedOrderDepth(!aggregateButton.isSelected());
            offersTableModel.setAggregatedOrderDepth(!aggregateButton.isSelected());

            if (aggregateButton.isSelected())
            {
               TableColumn newColumn = new TableColumn(firmIDColumn);
               newColumn.setHeaderValue(bidsTableModel.getColumnName(firmIDColumn));
               bidsTable.getColumnModel().addColumn(newColumn);
               offersTable.getColumnModel().addColumn(newColumn);

               aggregateButton.setToolTipText(comBundle.getString("tt_aggregated_orders"));
               setTradeInitiators(false);
            }
            else
            {
               // Removal finds the view column through its identifier, which falls back to the
               // header value set when adding, so this name must match the model's column name at
               // index 3.
               String columnName = DOMTableModel.columnNames[firmIDColumn];
               bidsTable.getColumnModel().removeColumn(bidsTable.getColumn(columnName));
               offersTable.getColumnModel().removeColumn(offersTable.getColumn(columnName));

               aggregateButton.setToolTipText(comBundle.getString("tt_nonaggregated_orders"));
               setTradeInitiators(true);
            }

            bidsTable.revalidate();
            offersTable.revalidate();
         }

      });
      ButtonUtils.configureRolloverButton(aggregateButton, ImageManager.getLocalizedImageIcon(comBundle, "OrderDepth_image"));
      aggregateButton.setSelected(domTool.isNonAggregated());
      checkAggregateButton();
   }

   /**
    * Writes one flag into all twelve initiator singletons; order-depth mode passes false.
    */
   private void setTradeInitiators(boolean isAggregate)
   {
      DOMLeftClickOnBidAccum.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnBidAccum.INSTANCE.setAggregate(isAggregate);
      DOMLeftClickOnBidVolume.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnBidVolume.INSTANCE.setAggregate(isAggregate);

      DOMLeftClickOnOfferAccum.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnOfferAccum.INSTANCE.setAggregate(isAggregate);
      DOMLeftClickOnOfferVolume.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnOfferVolume.INSTANCE.setAggregate(isAggregate);

      DOMLeftClickOnBidPrice.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnBidPrice.INSTANCE.setAggregate(isAggregate);

      DOMLeftClickOnOfferPrice.INSTANCE.setAggregate(isAggregate);
      DOMRightClickOnOfferPrice.INSTANCE.setAggregate(isAggregate);
   }

   /**
    * Bid buttons work only when trading is allowed and the bids model has at least one row, since
    * they price from row 0; an empty bid side, for example after a tradable switch, disables both.
    */
   private void enableBidButtons()
   {
      boolean enable = !tradingDisabled && bidsTableModel.getRowCount() > 0;
      hitBidButton.setEnabled(enable);
      joinBidButton.setEnabled(enable);
   }

   private void enableOfferButtons()
   {
      // Same rule as enableBidButtons, applied to the offers model and the two offer-side buttons.
      boolean enable = !tradingDisabled && offersTableModel.getRowCount() > 0;
      joinOfferButton.setEnabled(enable);
      takeOfferButton.setEnabled(enable);
   }

   public String getHelpId()
   {
      return "DOMWindow";
   }

   /**
    * Routes model change events by source identity, so each model only re-evaluates its own side's
    * buttons.
    */
   private final class DomTableModelListener implements TableModelListener
   {
      @Override
      public void tableChanged(TableModelEvent e)
      {
         Object src = e.getSource();
         if (src == bidsTableModel)
         {
            enableBidButtons();
         }
         else if (src == offersTableModel)
         {
            enableOfferButtons();
         }
      }
   }

   /**
    * Callback from the DOM tool's global trading switch; JTrader windows ignore it and keep the
    * value from their own checkbox.
    */
   @Override
   public void disableTrading(boolean tradingDisabled)
   {
      if (!isJTraderUser())
      {
         this.tradingDisabled = tradingDisabled;
         enableOfferButtons();
         enableBidButtons();
      }
   }

   /**
    * Before buildGUI the tables are null and only this pane's font changes. The row height is
    * recomputed from the new font: for example a max ascent of 13, leading of 1 and row margin of
    * 1 give 15-pixel rows, and both tables use the bids table's metrics.
    */
   @Override
   public void setFont(Font newFont)
   {
      super.setFont(newFont);
      if (bidsTable != null && offersTable != null)
      {
         bidsTable.setFont(newFont);
         bidsTable.getTableHeader().setFont(newFont);
         offersTable.setFont(newFont);
         offersTable.getTableHeader().setFont(newFont);

         // need to also set the row height since fonts may be different sizes now
         FontMetrics fm = getFontMetrics(bidsTable.getFont());
         int rowHeight = fm.getMaxAscent() + fm.getLeading() + bidsTable.getRowMargin();
         bidsTable.setRowHeight(rowHeight);
         offersTable.setRowHeight(rowHeight);
      }
   }

   // -- Internal Classes -----------------------------------------------------

   private class SetFontAction extends BasicAction
   {
      SetFontAction()
      {
         super(null, null, GUIGrid.FONT_ACTION_ICON, "Foo");
      }

      @Override
      public void actionPerformed(ActionEvent evt)
      {
         FontDialogPane.displayDialog(DOMWindow.this);
      }
   }

   /**
    * Same key the domTool field is looked up with from the toolbar model.
    */
   protected String getToolName()
   {
      return "Dom";
   }
}
