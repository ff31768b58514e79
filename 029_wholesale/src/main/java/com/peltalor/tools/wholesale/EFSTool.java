/*
 * Adds a toolbar tool that opens EFS tickets, either empty, for one tradable, for the first item
 * of a list, or from a trading context. Before a ticket opens, isEFSTradeSupported checks that the
 * stored session supports feature 28 and, for a non-null tradable, that its exchange offers order
 * type 46. A failed check shows a dialog, and activate then returns null. isEnabled and
 * isToolSupported query the current SessionContext rather than the stored session field.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

public class EFSTool extends AbstractTradingTool
{
  public static final String TOOL_NAME = "EFS";
  /**
   * Captured once at construction; only isEFSTradeSupported reads it, and setSession replaces it.
   */
  private Session session = SessionContext.getSessionContext().getSession();

  public EFSTool()
  {
    super(true, false, false);
  }

  public ManagedWindow activate(Tradable t)
  {
    // A null tradable returns null without any dialog, while an unsupported one may show a dialog
    // before returning null.
    if (t != null && isEFSTradeSupported(t))
    {
      EFSTicket mw = new EFSTicket();
      mw.addTradable(t);
      mw.setVisible(true);
      return mw;
    }
    else
    {
      return null;
    }
  }

  public ManagedWindow activate(ArrayList tradables)
  {
    // Only the first element is used; an empty list or a null first element gives null, and a
    // non-Tradable element makes the cast throw.
    if (!(tradables.isEmpty()) && (tradables.get(0) != null))
    {
      return activate((Tradable)tradables.get(0));
    }
    else
    {
      return null;
    }
  }

  public ManagedWindow activate(TradingContext cxt)
  {
    // A context without a tradable passes null here, so only the feature check applies.
    if (isEFSTradeSupported(cxt.getTradable()))
    {
      EFSTicket mw = new EFSTicket();
      OrderHandler orderHandler = cxt.getOrderHandler();
      // A context without a handler gets a new DefaultOrderHandler holding the context's tradable,
      // so populate always receives a handler.
      if (orderHandler == null)
      {
        orderHandler = new DefaultOrderHandler();
        orderHandler.setSelectedTradable(cxt.getTradable());
      }
      mw.populate(orderHandler);
      mw.setVisible(true);
      return mw;
    }
    else
    {
      return null;
    }
  }

  public boolean needsTradable()
  {
    // False, because activate() can open an empty ticket with no tradable.
    return false;
  }

  public TradeInitiator[] getTradeInitiators() { return new TradeInitiator[0];}

  public GUIColor[] getColors()
  {
    return new GUIColor[0];
  }

  public void setSession(Session session)
  {
    this.session = session;
  }

	@Override
	public boolean isEnabled() {
		// feature 28 is EFS trading
		return SessionContext.getSessionContext().getSession().isFeatureSupported(28);
	}

	@Override
	public boolean isToolSupported() {
		//JTrader customers tool is not supported
		return !SessionContext.getSessionContext().isJTrader();
	}

  public ManagedWindow activate()
  {
    EFSTicket mw = null;

    // With a null tradable only the session feature is checked.
    if (isEFSTradeSupported(null))
    {
      mw = new EFSTicket();
      mw.setVisible(true);
    }

    return mw;
  }

	public String getToolName() {
		return EFSTool.TOOL_NAME;
	}

  public String getTooltip() {
    return bundle.getString("EFSToolTip");
  }

  public JMenu getSettingsMenu() {
      return null;
  }

	public AbstractButton getToolBarButton(DesktopController cont) {
		return new TradingToolButton(this, bundle, cont);
	}
	
	public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

  private boolean isEFSTradeSupported(Tradable tradable)
  {
    // Starts true and is cleared by whichever check fails; the feature check runs first, so each
    // call shows at most one dialog.
    boolean isEFSSupported = true;

    if (!session.isFeatureSupported(28))
    {
      Component parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();

      DialogPane.showMessageDialog( parent,
                                    bundle.getString("EFSUnsupportedFeature"),
                                    bundle.getString("EFSUnsupportedFeatureTitle"),
                                    1);
      isEFSSupported = false;
    }
    else if ((tradable != null) && (tradable.getExchange().getOrderType(46) == null))
    {
      Component parent = (Component)DesktopController.getInstance().getActiveDesktop().getSelectedWindow();

      DialogPane.showMessageDialog( parent,
                                    MessageFormat.format(bundle.getString("EFSUnsupportedExchange"), tradable.getExchange().getName()),
                                    bundle.getString("EFSUnsupportedExchangeTitle"),
                                    1);
      isEFSSupported = false;
    }

    return isEFSSupported;
  }
}
