/*
 * Builds a two-sided cross trade ticket and turns it into one cross order specification when the
 * inherited send action asks for it. The first side's account, reference and open/close toggle
 * belong to the primary handler. The second side's belong to a second handler that is kept on the
 * same tradable. init creates both handlers and wires property listeners, so account changes,
 * order-context changes and cross notification events all refresh button enablement. A
 * "crossNotifyState" event freezes and iconifies the window until "crossReady" restores it and
 * alerts the user. The RFQ button starts an elapsed-time label and sends an RFQ, and the ticket's
 * fields are saved to and restored from preferences.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class CrossTicket extends WholeSaleTicket implements StatusListener {
  
	public String getHelpId(){
		return "CrossTicket";
	}
  
	private static final Logger logger = Logger.getLogger(CrossTicket.class);

  private static final int MARKET_STATUS_PRE_CROSSING = 0x0400;
  private static final int MARKET_STATUS_CROSSING = 0x0800;

  /**
   * Upper and lower rows of the parameter grid; setBuySell gives the upper row the colours of the
   * chosen direction and the lower row the opposite ones.
   */
  private JPanel buySide;
  private JPanel sellSide;
  private LabelEditLayout buySideLayout;
  private LabelEditLayout sellSideLayout;
  private JTextField reference1TextField;
  private JTextField reference2TextField;
  private AbstractButton openClose1;
  private AbstractButton openClose2;
  private AbstractButton rfcButton;
  /**
   * Account pickers bound to orderHandler and orderHandler2 respectively; the second must have a
   * selection before isComplete allows an RFQ.
   */
  private AccountSelectionWidget accountSelectionWidget1;
  private AccountSelectionWidget accountSelectionWidget2;
  /**
   * Created hidden in createButtonPanel and shown only for CME-behaviour exchanges; its state is
   * copied into every order spec regardless of visibility.
   */
  private JCheckBox useFAKCheckBox;
  private JPanel rfqTimerPanel;
  private JLabel rfqTimerLabel;
  
  /**
   * Tradable this ticket is currently registered on as a status listener, kept so it can be
   * unregistered when the tradable changes or the window closes.
   */
  private Tradable contract;
  /**
   * Second-side handler; it receives the same tradable as the primary handler but holds its own
   * account and reference.
   */
  private OrderHandler orderHandler2;
  private TimerLabel counter;
  
  /**
   * True between the crossNotifyState and crossReady events; while set, isComplete is false,
   * tradable changes are ignored and the editing panels are disabled.
   */
  private boolean awaitingNotification;

  /**
   * The title starts with an empty contract name, and the icon comes from the "Cross" toolbar tool
   * if it has one. Escape is bound at focused-window level so it closes the ticket from any
   * focused child.
   */
  public CrossTicket() {
    setWindowName(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), ""));
    Tool tool = ToolBarModel.getInstance().getTool( "Cross" );
    OverLayedIcon ic = tool.getIcon();
    if( ic != null ) {
        setWindowIcon( ic.getIcon() );
    }
    Action escapeAction = new EscapeKeyListener();
    getActionMap().put( "escape", escapeAction );
    getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "escape" ); 
  }

  @Override
  protected JPanel createTradeParameters() {
    JPanel result = new JPanel();
    result.setLayout(new GridLayout(2, 1));

    buySideLayout = new LabelEditLayout();
    buySide = new JPanel(buySideLayout);
    buySide.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    sellSideLayout = new LabelEditLayout();
    sellSide = new JPanel(sellSideLayout);
    sellSide.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    reference1TextField = new JTextField(15);
    reference1TextField.setTransferHandler( null );  // disable paste to text box
    reference2TextField = new JTextField(15);
    reference2TextField.setTransferHandler( null );  // disable paste to text box

    accountSelectionWidget1 = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);
    accountSelectionWidget2 = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler2);

    openClose1 = new JToggleButton(new OpenCloseAction());
    openClose2 = new JToggleButton(new OpenCloseAction());

    buySide.add(reference1TextField, ticketBundle.getString("Reference"));
    buySide.add(accountSelectionWidget1, accountSelectionWidget1.getTitle());
    buySide.add(openClose1, "");

    sellSide.add(reference2TextField, ticketBundle.getString("Reference"));
    sellSide.add(accountSelectionWidget2, accountSelectionWidget2.getTitle());
    sellSide.add(openClose2, "");

    result.add(buySide);
    result.add(sellSide);
    // Called last because it recolours buySide and sellSide, which must exist by this point.
    setBuySell(buySell);
    return result;
  }

  @Override
  protected String getSendActionName() {
    return bundle.getString("CrossTradeButton");
  }

  @Override
  protected OrderSpecification getOrderSpecification() {
    CrossOrderSpecification orderSpec = null;
    orderHandler.setReference( reference1TextField.getText() );
    orderHandler2.setReference(reference2TextField.getText());
    Tradable tradable = orderHandler.getSelectedTradable();
    Tradable.Type type = tradable.getType();
    if( type == Tradable.Type.FUTURE || type == Tradable.Type.OPTION ) {
      orderSpec = new CrossOrderSpecification(buySell,
          tradable,
          orderHandler.getSelectedAccount(),
          orderHandler2.getSelectedAccount(),
          tradePanel.getPrice(),
          orderHandler.getLots(),
          openClose1.isSelected() ? 1 : 0,
          openClose2.isSelected() ? 1 : 0,
          orderHandler.getReference(),
          orderHandler2.getReference() );
    } else if( type == Tradable.Type.STRATEGY ) {
      orderSpec = new CrossOrderSpecification(buySell,
          (Strategy) tradable,
          orderHandler.getSelectedAccount(),
          orderHandler2.getSelectedAccount(),
          tradePanel.getPrice(),
          ((IndividualLegTradePanel)tradePanel).getLegPrices(),
          orderHandler.getLots(),
          openClose1.isSelected() ? 1 : 0,
          openClose2.isSelected() ? 1 : 0,
          orderHandler.getReference(),
          orderHandler2.getReference() );
    }
    // A hidden but selected FAK box, for example one restored from preferences, still sets the
    // flag.
    if( orderSpec != null ) {
      orderSpec.useFak(useFAKCheckBox.isSelected());
    }
    return orderSpec;
  }

  @Override
  protected void setBuySell(BuySell buySell) {
    super.setBuySell(buySell, "BuyFirstSide","SellFirstSide");
    if (buySell == BuySell.BUY) {
      buySide.setBackground(BUY_BG_COLOR);
      buySide.setForeground(BUY_FG_COLOR);
      buySideLayout.setLabelForeGround(BUY_FG_COLOR);
      sellSide.setBackground(SELL_BG_COLOR);
      sellSide.setForeground(SELL_FG_COLOR);
      sellSideLayout.setLabelForeGround(SELL_FG_COLOR);
    } else {
      buySide.setBackground(SELL_BG_COLOR);
      buySide.setForeground(SELL_FG_COLOR);
      buySideLayout.setLabelForeGround(SELL_FG_COLOR);
      sellSide.setBackground(BUY_BG_COLOR);
      sellSide.setForeground(BUY_FG_COLOR);
      sellSideLayout.setLabelForeGround(BUY_FG_COLOR);
    }
  }
  
  @Override
  protected void init() {
    CrossTicket.OrderHandlerPropertyChangeListener orderHandlerListener = new CrossTicket.OrderHandlerPropertyChangeListener();
    orderHandler = new CrossOrderHandler();
    orderHandler.addPropertyChangeListener( "hasOrderContext", orderHandlerListener );
    orderHandler.addPropertyChangeListener( "crossNotifyState", orderHandlerListener );
    orderHandler.addPropertyChangeListener( "crossReady", orderHandlerListener );
    orderHandler2 = new DefaultOrderHandler();
    orderHandler2.addPropertyChangeListener( "selectedAccount", new CrossTicket.OrderHandlerPropertyChangeListener() );
    if( tradePanel != null ) {
      tradePanel.dispose();
    }
    tradePanel = new IndividualLegTradePanel( ticketBundle, orderHandler );
  }
  
  /**
   * Adds two conditions to the inherited check: the second side must have an account, and no cross
   * notification may be pending.
   */
  protected boolean isComplete() {
    return super.isComplete() && orderHandler2.getSelectedAccount() != null && !awaitingNotification;
  }

  @Override
  protected void loadContent(Preferences node) throws BackingStoreException {
    RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
    super.loadContent(node);
    String traderAccountName = node.get("TraderAccount1", null);
    if( traderAccountName != null ) {
      orderHandler.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
    }
    traderAccountName = node.get("TraderAccount2", null);
    if( traderAccountName != null ) {
      orderHandler2.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
    }
    reference1TextField.setText(node.get("Reference1", reference1TextField.getText()));
    if (node.getBoolean("OpenClose1", false)) {
      openClose1.doClick();
    }
    reference2TextField.setText(node.get("Reference2", reference2TextField.getText()));
    if (node.getBoolean("OpenClose2", false)) {
      openClose2.doClick();
    }
    useFAKCheckBox.setSelected(node.getBoolean("UseF&K", false));
  }

  @Override
  protected void saveContent(Preferences node) throws BackingStoreException {
    super.saveContent(node);
    if( orderHandler.getSelectedAccount() != null ) {
      node.put("TraderAccount1", orderHandler.getSelectedAccount().getName());
    }
    if( orderHandler2.getSelectedAccount() != null ) {
      node.put("TraderAccount2", orderHandler2.getSelectedAccount().getName());
    }
    node.put("Reference1", reference1TextField.getText());
    node.putBoolean("OpenClose1", openClose1.isSelected());
    node.put("Reference2", reference2TextField.getText());
    node.putBoolean("OpenClose2", openClose2.isSelected());
    node.putBoolean("UseF&K", useFAKCheckBox.isSelected());
  }
  
  protected String getToolName() {
      return "Cross";
  }
  
  @Override
  protected void setTradable(Tradable tradable) {
    if (awaitingNotification) {
      return;
    }
    if(tradable != null &&
       tradable.getExchange().getOrderType( 42 ) == null) {
      orderHandler2.setSelectedTradable(tradable);
      Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
      if (tradable.getExchange().getOrderType( 42 ) == null) {
        DialogPane.showMessageDialog(parent,
            MessageFormat.format(bundle.getString("CrossUnsupportedExchange"),
                tradable.getExchange().getName()),
                bundle.getString("CrossUnsupportedExchangeTitle"),
                JOptionPane.INFORMATION_MESSAGE);
      } else {
        DialogPane.showMessageDialog(parent,
            MessageFormat.format(bundle.getString("CrossUnsupported"),
                tradable.getFullDisplayName()),
                bundle.getString("CrossUnsupportedTitle"),
                JOptionPane.INFORMATION_MESSAGE);
      }
      return;
    }
    // A null tradable clears the title and hides the FAK box and the RFQ timer panel. Otherwise
    // the status listener moves from the previous contract to the new one, and the FAK box is
    // shown only for CME-behaviour exchanges.
    if (tradable == null ) {
      setWindowName(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), ""));
      useFAKCheckBox.setVisible(false);
      rfqTimerPanel.setVisible(false);
    } else {
      if (contract != null) {
        contract.removeStatusListener(this);
      }
      setWindowName(MessageFormat.format(bundle.getString("CrossTradeTicketTitle"), tradable.getFullDisplayName()));
      useFAKCheckBox.setVisible(tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME);
      tradable.addStatusListener(this);
      contract = tradable;
    }
    // Both handlers end up on the same tradable, and packWindow resizes for any change in
    // visibility.
    super.setTradable(tradable);
    orderHandler2.setSelectedTradable(tradable);
    packWindow();
  }
  
  @Override
  protected JPanel createButtonPanel() {
    JPanel result = super.createButtonPanel();
    result.remove(closeAfterTradeCheckBox);
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
    gbc.gridx = 2;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    rfcButton = new RfcAction().addTo( result, gbc );
    rfcButton.setFont( FontManager.getDefaultFontByStyleAndSize( Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN , 35 ) );
    JPanel panel = new JPanel( new GridBagLayout() );
    gbc.gridx++;
    result.add( panel, gbc );
    gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
    // The new checkbox replaces the removed one and starts selected.
    closeAfterTradeCheckBox = new JCheckBox( ticketBundle.getString("CAT"));
    closeAfterTradeCheckBox.setSelected( true );
    panel.add( closeAfterTradeCheckBox, gbc );
    gbc.gridy++;
    useFAKCheckBox = new JCheckBox( ticketBundle.getString("FAK") );
    useFAKCheckBox.setVisible( false );
    panel.add( useFAKCheckBox, gbc );
    rfqTimerPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbcRfqTimerPanel =new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(1, 5, 1, 1), 0, 0);
    rfqTimerLabel = new JLabel("");
    rfqTimerLabel.setFont(FontManager.getDefaultFont().deriveFont(Font.BOLD));
    // Created here, but it only starts counting on the first RFQ press.
    counter = new TimerLabel();
    counter.setFont(FontManager.getDefaultFont().deriveFont(Font.BOLD));

    rfqTimerPanel.add(rfqTimerLabel, gbcRfqTimerPanel);
    gbcRfqTimerPanel.gridx++;
    rfqTimerPanel.add(counter, gbcRfqTimerPanel);
    gbc.gridy++;
    panel.add(rfqTimerPanel, gbc);
    return result;
  }
  
  @Override
  void refreshEnabledState() {
    super.refreshEnabledState();
    rfcButton.setEnabled( isComplete() );
    PatsButton.patsifyButton( rfcButton, null );
    changeButton.setEnabled( !awaitingNotification );
    tradePanel.setEnabled( !awaitingNotification );
    livePricePanel.setEnabled( !awaitingNotification );
    lotsPanel.setEnabled( !awaitingNotification );
  }
  
  /**
   * Receives events from the contract registered in setTradable; no action is taken on them.
   */
  public void statusChange(StatusEvent statusEvent) {
  }

  @Override
  public void disposeWindow() {
    if( contract != null ) {
      contract.removeStatusListener(this);
    }
    super.disposeWindow();
  }

  private final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {
    /**
     * Shared by both handlers and dispatches on the property name; selectedAccount and
     * hasOrderContext only refresh enablement.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      String propertyName = evt.getPropertyName();
      if( propertyName.equals( "selectedAccount" ) ) {
        refreshEnabledState();
      } else if( propertyName.equals( "hasOrderContext" ) ) {
        refreshEnabledState();
      } else if( propertyName.equals( "crossNotifyState" ) ) {
        // awaitingNotification is set before the refresh, so the refresh already sees the pending
        // state.
        setEnabled( false );
        setIconified( true );
        awaitingNotification = true;
        refreshEnabledState();
      } else if( propertyName.equals( "crossReady" ) ) {
        if (logger.isDebugEnabled())
          logger.debug("Cross notification received, notifying user.");
        // Reverses the pending state, then builds a message from the contract name, the lot count
        // and the price formatted per display settings, and posts it as a user-input alert.
        setEnabled( true );
        setIconified( false );
        awaitingNotification = false;
        refreshEnabledState();
        String notificationMessage = MessageFormat.format( bundle.getString("CrossNotificationMessage"),
            orderHandler.getSelectedTradable().getFullDisplayName(),
            new Integer(orderHandler.getLots()),
            tradePanel.getPrice().getStringValue( displaySettings.getFractionalPricesRequired(), displaySettings.getLCDFractionalPricesRequired() ) );
        MessagePoster.alert( notificationMessage, ProMarkMessageSubTypes.USER_INPUT, 3 );
        // The message is also shown on the first system tray icon when one exists; any failure
        // there is logged and swallowed, so the alert above still stands.
        try {
          if( SystemTray.isSupported() ) {
            TrayIcon trayIconArray[] = SystemTray.getSystemTray().getTrayIcons();
            if( trayIconArray != null && trayIconArray.length > 0 && trayIconArray[0] != null ) {
              trayIconArray[0].displayMessage( WholeSaleTicket.bundle.getString( "CrossNotificationMessageTitle" ), notificationMessage, TrayIcon.MessageType.INFO );
            }
          }
        } catch( Exception ex ) {
          logger.error("Failed to display message on the system tray.", ex);
        }
      }
    }
  }
  
  private final class RfcAction extends BasicAction {
    public RfcAction() {
      super( bundle.getString( "RfqButton" ) );
    }
    /**
     * Starts the elapsed-time counter before sending, so it runs even if the send fails.
     * CME-behaviour exchanges use rfqCMECross, and anything else, including a null tradable, uses
     * rfq. An OrderException is logged with the contract and lots and shown in an error dialog.
     */
    public void actionPerformed(ActionEvent e) {
      try {
          Tradable tradable = orderHandler.getSelectedTradable();
          counter.actionPerformed(e);
          if (tradable != null && tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
            orderHandler.rfqCMECross();
          } else {
            orderHandler.rfq();
          }
      } catch( OrderException oe ) {
        logger.error( "Error sending rfq. " 
            + orderHandler.getSelectedTradable() + " lots = " + orderHandler.getLots(), oe);
        Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
        DialogPane.showMessageDialog(parent,
            oe.getLocalizedMessage(),
            bundle.getString("ErrorTitle"),
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }
      
  private class EscapeKeyListener extends BasicAction{
      
      /**
       * Goes through disposeWindow, so the status listener is removed as well.
       */
      public void actionPerformed( ActionEvent e ){
          disposeWindow();
      }
  }
  
  /**
   * Shows whole seconds since the first RFQ as mm:ss. The first actionPerformed creates a
   * repeating one-second daemon timer. Later calls find the timer already set and do nothing, so
   * the count is never reset.
   */
  private class TimerLabel extends JLabel implements ActionListener {
    ScheduledExecutorService timer;
    int counter = 0;
    TimerLabel(){
      super("00:00");
    }
    public void actionPerformed(ActionEvent e) {
      if(timer == null) {
        timer = DaemonThreadFactory.newTimer(new Runnable() {
          public void run() {
            updateLabel(); 
          }
        }, "TimerLabel", 1000, 1000);
      }
    }
    private void updateLabel(){
      // Pre-increments, so the first tick shows 00:01; for example, counter 75 gives minutes 1 and
      // seconds 15, shown as 01:15. Minutes are not capped, so from 100 minutes they show three
      // digits.
      int minutes = (++counter) / 60;
      int seconds = counter % 60;
      setText((minutes < 10 ? "0" : "") + minutes + ":" +
              (seconds < 10 ? "0" : "") + seconds);
      repaint();
    }
  }
  
}
