/*
 * Shows a ticket window for against-actuals trades with its own parameter panel: reference,
 * account, bid user, offer user and an open/close toggle. setBuySell colours that panel for the
 * side, so it needs createTradeParameters to have built the panel and layout;
 * createTradeParameters calls it again at the end for that reason. setTradable rejects tradables
 * whose exchange lacks order type 45, and any Strategy, with a dialog, then hands accepted ones to
 * the superclass. getOrderSpecification turns the panel fields into a
 * LiffeAgainstActualsOrderSpecification, and saveContent/loadContent persist the same fields in a
 * Preferences node. Escape closes the window.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.LiffeAgainstActualsOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class LiffeAATicket extends WholeSaleTicket
{
  /**
   * Built in createTradeParameters and recoloured by setBuySell on every side change.
   */
  private JPanel tradeParameters;

  private LabelEditLayout tradeParametersLayout;

  private AccountSelectionWidget accountSelectionWidget;

  private JTextField referenceTextField;
  private JTextField bidUserTextField;
  private JTextField offerUserTextField;

  private AbstractButton openClose;

  public LiffeAATicket()
  {
    setWindowName(MessageFormat.format(bundle.getString("AATradeTicketTitle"), ""));
    // The ticket opens on the sell side unless something later changes it.
    setBuySell(BuySell.SELL);

    Tool aaTool = ToolBarModel.getInstance().getTool("AA");
    OverLayedIcon ic = aaTool.getIcon();

    if (ic != null)
    {
      setWindowIcon(ic.getIcon());
    }

    // Binding through the WHEN_IN_FOCUSED_WINDOW input map lets Escape close the ticket whichever
    // child component has focus.
    Action escapeAction = new EscapeKeyListener();
    getActionMap().put("escape", escapeAction);
    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
  }

  private class EscapeKeyListener extends BasicAction
  {
    public void actionPerformed(ActionEvent e)
    {
      disposeWindow();
    }
  }

  protected JPanel createTradeParameters()
  {
    tradeParametersLayout = new LabelEditLayout();
    tradeParameters = new JPanel(tradeParametersLayout);
    // Adds 5 pixels of padding on the left and right only.
    tradeParameters.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    //reference
    referenceTextField = new JTextField(15);
    // A null transfer handler removes Swing's default cut, copy, paste and drag-and-drop support
    // from this field; the two user fields below get the same treatment.
    referenceTextField.setTransferHandler(null);

    tradeParameters.add(referenceTextField, ticketBundle.getString("Reference"));

    //Account
    accountSelectionWidget = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler);

    tradeParameters.add(accountSelectionWidget, accountSelectionWidget.getTitle());

    //bidUserTextField
    bidUserTextField = new JTextField(15);
    bidUserTextField.setTransferHandler(null);
    tradeParameters.add(bidUserTextField, bundle.getString("AABidUser"));
    
    //offerUserTextField
    offerUserTextField = new JTextField(15);
    offerUserTextField.setTransferHandler(null);
    tradeParameters.add(offerUserTextField, bundle.getString("AAOfferUser"));

    //open close
    openClose = new JToggleButton(new OpenCloseAction());
    // Unlike the other rows, the toggle is added with an empty string constraint.
    tradeParameters.add(openClose, "");

    // Applies the current side's colours now that the panel and layout exist.
    setBuySell(buySell);

    return tradeParameters;
  }


  protected String getSendActionName()
  {
    // One label serves both sides, unlike the EFS ticket.
    return bundle.getString("AATradeButton");
  }

  protected OrderSpecification getOrderSpecification()
  {
    orderHandler.setReference(referenceTextField.getText());

    // No order type argument is passed here, unlike the EFS specification; open/close is again
    // sent as 1 or 0.
    LiffeAgainstActualsOrderSpecification orderSpec = new LiffeAgainstActualsOrderSpecification(buySell,
							                                                                                   orderHandler.getSelectedTradable(),
							                                                                                   orderHandler.getSelectedAccount(),
							                                                                                   tradePanel.getPrice(),
							                                                                                   orderHandler.getLots(),
							                                                                                   (openClose.isSelected()) ? 1 : 0,
							                                                                                   orderHandler.getReference(),
                                                                                                         bidUserTextField.getText(),
                                                                                                         offerUserTextField.getText());
    return orderSpec;
  }

  protected void setBuySell(BuySell buySell)
  {
    super.setBuySell(buySell);

    // Any side other than BUY, null included, gets the sell colours; label colours are set through
    // the layout as well as the panel.
    if (buySell == BuySell.BUY)
    {
      tradeParameters.setBackground(BUY_BG_COLOR);
      tradeParameters.setForeground(BUY_FG_COLOR);
      tradeParametersLayout.setLabelForeGround(BUY_FG_COLOR);
    }
    else
    {
      tradeParameters.setBackground(SELL_BG_COLOR);
      tradeParameters.setForeground(SELL_FG_COLOR);
      tradeParametersLayout.setLabelForeGround(SELL_FG_COLOR);
    }
  }

  protected void saveContent(Preferences node) throws BackingStoreException
  {
    super.saveContent(node);

    // The account is stored by name, and only when one is selected, so loading without that key
    // keeps the current account.
    if (orderHandler.getSelectedAccount() != null)
    {
      node.put("TraderAccount", orderHandler.getSelectedAccount().getName());
    }
    node.put("Reference", referenceTextField.getText());

    node.putBoolean("OpenClose", openClose.isSelected());
    
    node.put("BidUser", bidUserTextField.getText());
    node.put("OfferUser", offerUserTextField.getText());
  }

  protected void loadContent(Preferences node) throws BackingStoreException
  {
    // The reference data manager is fetched before the superclass loads its content and is later
    // used to look the stored account name up.
    RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();

    super.loadContent(node);

    String traderAccountName = node.get("TraderAccount", null);

    if (traderAccountName != null)
    {
      orderHandler.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
    }

    // Each text field uses its current text as the default, so a missing key leaves the field
    // unchanged.
    referenceTextField.setText(node.get("Reference", referenceTextField.getText()));

    // doClick toggles rather than sets, and also fires the button's action; a stored true selects
    // the button only if it was unselected, and a stored false leaves it as it is.
    if (node.getBoolean("OpenClose", false))  {  openClose.doClick(); }
    
    bidUserTextField.setText(node.get("BidUser", bidUserTextField.getText()));
    offerUserTextField.setText(node.get("OfferUser", offerUserTextField.getText()));
  }

  protected void setTradable(Tradable tradable)
  {
    // order type 45 is the against actuals trade order type
    if ((tradable != null) &&
        ((tradable.getExchange().getOrderType(45) == null) ||
         (tradable instanceof Strategy)))
    {
      Component parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();

      // The exchange check comes first, so a Strategy on an exchange lacking order type 45 gets
      // the exchange message.
      if (tradable.getExchange().getOrderType(45) == null)
      {
        DialogPane.showMessageDialog( parent,
                                      MessageFormat.format(bundle.getString("AAUnsupportedExchange"), tradable.getExchange().getName()),
                                      bundle.getString("AAUnsupportedExchangeTitle"),
                                      1);
      }
      else
      {
        DialogPane.showMessageDialog( parent,
                                      MessageFormat.format(bundle.getString("AAUnsupported"), tradable.getFullDisplayName()),
                                      bundle.getString("AAUnsupportedTitle"),
                                      1);
      }

      // Rejected tradables leave the title and the superclass state untouched.
      return;
    }
    else if (tradable == null)
    {
      setWindowName(MessageFormat.format(bundle.getString("AATradeTicketTitle"), ""));
    }
    else
    {
      setWindowName(MessageFormat.format(bundle.getString("AATradeTicketTitle"), tradable.getFullDisplayName()));
    }

    // Unlike EFSTicket, the tradable is handed on to the superclass rather than set on the handler
    // and panel here.
    super.setTradable(tradable);
  }

  public String getHelpId()
  {
    return "LiffeAATicket";
  }
}
