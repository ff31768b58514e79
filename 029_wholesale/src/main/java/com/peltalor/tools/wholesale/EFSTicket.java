/*
 * Shows a ticket window for EFS trades built on the basis ticket whose fields (side, order
 * handler, trade panel, text fields) it reads and updates. setTradable accepts a tradable only if
 * its exchange offers order type 46 and it is not a Strategy; otherwise it shows a dialog and
 * changes nothing. An accepted tradable, or null, sets the window title, the order handler and the
 * trade panel. When an order is sent, getOrderSpecification gathers the side, handler selections,
 * panel price and text fields into one LiffeBasisOrderSpecification.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.BuySell;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.text.MessageFormat;

public class EFSTicket extends LiffeBasisTicket
{
  public EFSTicket()
  {
    // The title starts with an empty display name; setTradable later formats it again with the
    // tradable's full display name.
    setWindowName(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), ""));

    // The window borrows the icon of the toolbar tool registered as "EFS", and keeps its default
    // icon when that tool has none.
    Tool basisTool = ToolBarModel.getInstance().getTool("EFS");
    OverLayedIcon ic = basisTool.getIcon();

    if (ic != null)
    {
      setWindowIcon(ic.getIcon());
    }
  }

  protected String getSendActionName()
  {
    // Any side other than BUY, null included, gets the sell label.
    return bundle.getString((buySell == BuySell.BUY) ? "EFSBuyTradeButton" : "EFSSellTradeButton");
  }

  @Override
  public String getHelpId()
  {
    return "EFSTicket";
  }

  protected OrderSpecification getOrderSpecification()
  {
    // The reference is copied into the handler first, so getReference below returns the text now
    // in the field.
    orderHandler.setReference(referenceTextField.getText());

    // The order type comes from the selected tradable through getEFSOrderType, and a selected
    // open/close toggle is sent as 1, otherwise 0.
    LiffeBasisOrderSpecification orderSpec = new LiffeBasisOrderSpecification(buySell,
							                                                                    orderHandler.getSelectedTradable(),
							                                                                    orderHandler.getSelectedAccount(),
							                                                                    LiffeBasisOrderSpecification.getEFSOrderType(orderHandler.getSelectedTradable()),
							                                                                    tradePanel.getPrice(),
							                                                                    orderHandler.getLots(),
							                                                                    (openClose.isSelected()) ? 1 : 0,
							                                                                    orderHandler.getReference(),
                                                                                  isinCodeTextField.getText(),
                                                                                  cashPriceTextField.getText(),
                                                                                  methodologyTextField.getText(),
                                                                                  referenceNoTextField.getText());
    return orderSpec;
  }


  protected void setBuySell(BuySell buySell)
  {
    super.setBuySell(buySell);

    // Keeps the trade button text in step with the side, using the same two bundle keys as
    // getSendActionName.
    if (buySell == BuySell.BUY)
    {
      tradeButton.setText(bundle.getString("EFSBuyTradeButton"));
    }
    else
    {
      tradeButton.setText(bundle.getString("EFSSellTradeButton"));
    }
  }

  protected void setTradable(Tradable tradable)
  {
    // order type 46 is the EFS trade order type
    if ((tradable != null) &&
        ((tradable.getExchange().getOrderType(46) == null) || (tradable instanceof Strategy)))
    {
      Component parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();

      // The exchange check comes first, so a Strategy on an exchange without order type 46 gets
      // the exchange message, not the strategy one.
      if (tradable.getExchange().getOrderType(46) == null)
      {
        DialogPane.showMessageDialog( parent,
                                      MessageFormat.format(bundle.getString("EFSUnsupportedExchange"), tradable.getExchange().getName()),
                                      bundle.getString("EFSUnsupportedExchangeTitle"),
                                      1);
      }
      else
      {
        DialogPane.showMessageDialog( parent,
                                      MessageFormat.format(bundle.getString("EFSUnsupported"), tradable.getFullDisplayName()),
                                      bundle.getString("EFSUnsupportedTitle"),
                                      1);
      }

      // Returning here leaves the earlier tradable, title, handler and panel as they were.
      return;
    }
    else if (tradable == null)
    {
      // Null is accepted: the title gets an empty name and null is passed on to the handler and
      // panel.
      setWindowName(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), ""));
    }
    else
    {
      setWindowName(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), tradable.getFullDisplayName()));
    }

    orderHandler.setSelectedTradable(tradable);
    // The listener is removed while the panel loads the new tradable, so this ticket is not
    // notified of the changes the switch itself causes.
    tradePanel.removeChangeListener(this);
    tradePanel.setTradable(tradable);
    tradePanel.addChangeListener(this);
  }

	protected String getToolName()
	{
		return EFSTool.TOOL_NAME;
	}
}
