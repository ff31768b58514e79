// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;

import java.awt.Component;

import javax.swing.JOptionPane;

/** The yes/no questions asked before an order is sent, amended or broker intervened. */
public final class OrderConfirmation {

    private OrderConfirmation() {
    }

    /** Describes a specification in one line, e.g. "BUY 5 FGBL Mar at 120.50 (limit), account A1". */
    public static String describe(OrderSpecification spec) {
        if (spec == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(spec.getBuySell()).append(' ').append(spec.getLots()).append(' ');
        sb.append(spec.getTradable() == null ? "?" : spec.getTradable().getFullDisplayName());
        Price p = spec.getPrice();
        if (p != null) {
            sb.append(" at ").append(p.getStringValue());
        }
        if (spec.getOrderType() != null) {
            sb.append(" (").append(spec.getOrderType().getName()).append(')');
        }
        TraderAccount ta = spec.getTraderAccount();
        if (ta != null) {
            sb.append(", account ").append(ta.getName());
        }
        return sb.toString();
    }

    /** With confirm false the order goes without asking; otherwise the user must answer yes. */
    public static boolean confirmNewOrder(OrderSpecification spec, OrderSpecification spec2, Component comp,
                                          boolean confirm) {
        if (!confirm) {
            return true;
        }
        String text = "Send order?\n" + describe(spec);
        if (spec2 != null) {
            text += "\n" + describe(spec2);
        }
        return ask(comp, text, "Confirm order");
    }

    public static boolean confirmNewOrder(OrderSpecification spec, Component comp, boolean confirm) {
        return confirmNewOrder(spec, null, comp, confirm);
    }

    public static boolean confirmAmendment(Order order, OrderAmendment amendment, Component comp, boolean confirm) {
        if (!confirm) {
            return true;
        }
        return ask(comp, "Amend order " + order.getOrderInfo().getPATSId() + "?", "Confirm amendment");
    }

    public static boolean confirmCancel(Order order, Component comp, boolean confirm) {
        if (!confirm) {
            return true;
        }
        return ask(comp, "Cancel order " + order.getOrderInfo().getPATSId() + "?", "Confirm cancel");
    }

    /** Asks before a broker intervention order is worked. */
    public static boolean confirmBrokerIntervention(Order order, Component comp, boolean confirm) {
        if (!confirm) {
            return true;
        }
        return ask(comp, "Intervene on order " + order.getOrderInfo().getPATSId() + "?", "Broker intervention");
    }

    private static boolean ask(Component comp, String text, String title) {
        return JOptionPane.showConfirmDialog(comp, text, title, JOptionPane.YES_NO_OPTION)
            == JOptionPane.YES_OPTION;
    }
}
