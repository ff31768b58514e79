/*
 * Static helpers that wholesale tests share: start the session and register the seven wholesale
 * tools once, and run code on the event thread and wait for the work it queues. They also answer
 * modal dialogs from a polling daemon thread, walk component trees, and reduce session orders to
 * comparable strings. onEdt, trade and chooseAccounts funnel through invokeAndWait followed by
 * flush. This means any dialog they can raise must be armed first with answerNextDialog, or the
 * caller blocks. trade sets the lots and price, queues YES for the confirmation ahead of any
 * further answers, and clicks the trade button.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/** Starts the stand-in host the way its main does and drives the wholesale tickets for the tests. */
final class WholesaleTestSupport {

    /**
     * Holds only static helpers, so it is never created.
     */
    private WholesaleTestSupport() {
    }

    /** Logs into the stand-in session and registers the part's tools as the host main does, once. */
    static synchronized void start() {
        // The block tool's presence in the toolbar model marks the host as started; synchronized
        // so two concurrent callers cannot register the tools twice.
        if (tool(BlockTool.TOOL_NAME) == null) {
            EETraderMain.startSession();
            List<String> names = new ArrayList<String>();
            for (Class<?> c : new Class<?>[] {BlockTool.class, BasisTool.class, EFSTool.class, AATool.class,
                    AssetAllocationTool.class, CrossTool.class, BuySellTool.class}) {
                names.add(c.getName());
            }
            EETraderMain.registerTools(names);
        }
    }

    static TradingTool tool(String name) {
        return (TradingTool) ToolBarModel.getInstance().getTool(name);
    }

    static Tradable tradable(String prefix, int index) {
        List<Tradable> found = new ArrayList<Tradable>();
        for (Tradable t : SessionContext.getSessionContext().getSession().getRefDataManager().getTradableList()) {
            // Keeps futures whose code starts with the prefix, in ref-data order; tradable("ES",
            // 3) is the fourth such future, and an index past the end throws
            // IndexOutOfBoundsException.
            if (t.getType() == Tradable.Type.FUTURE && t.getCode().startsWith(prefix)) {
                found.add(t);
            }
        }
        return found.get(index);
    }

    static TraderAccount account(String name) {
        return SessionContext.getSessionContext().getSession().getRefDataManager().getTraderAccount(name);
    }

    /** Activates the tool as a toolbar click does with the tradable selected, and shows its window. */
    static ManagedWindow activate(final TradingTool tool, final Tradable t) throws Exception {
        // The floating flag comes from the tool, as on a toolbar click; the window is shown in a
        // second event-thread call after activate returns.
        ManagedWindow w = onEdt(() -> tool.activate(new TradingContext(null, t, tool.isFloating())));
        onEdt(() -> {
            EETraderMain.showWindow(w);
            return null;
        });
        return w;
    }

    static <T> T onEdt(final Callable<T> c) throws Exception {
        final AtomicReference<T> r = new AtomicReference<T>();
        final AtomicReference<Exception> e = new AtomicReference<Exception>();
        // invokeAndWait throws an Error if called on the event thread, so onEdt must be called
        // from the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                // A checked or runtime exception is rethrown on the caller's thread below; an
                // Error reaches the caller wrapped by invokeAndWait instead.
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        // Flushing after the call lets events the callable queued run before the result is used.
        flush();
        return r.get();
    }

    /** Lets the stand-in exchange answer (it answers on the event thread). */
    static void flush() throws Exception {
        // Each empty invokeAndWait waits for everything queued before it, so work queued up to
        // three steps deep is done on return; longer chains may not be.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /**
     * Answers the next dialogs in turn: an option pane gets the option as its value, any other
     * dialog has the button with the option's text pressed. Gives back each dialog's title and
     * message, one line a dialog.
     */
    static AtomicReference<String> answerNextDialog(final Object... options) {
        final AtomicReference<String> seen = new AtomicReference<String>();
        Thread t = new Thread(() -> {
            List<Window> answered = new ArrayList<Window>();
            // Polls every 50 ms for at most 200 rounds, about ten seconds, and stops once one
            // dialog per option has been answered.
            for (int i = 0; i < 200 && answered.size() < options.length; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                for (Window win : Window.getWindows()) {
                    // The answered list stops a dialog from being answered twice while it is still
                    // closing.
                    if (win instanceof JDialog && win.isShowing() && !answered.contains(win)) {
                        final JDialog d = (JDialog) win;
                        // The option is picked by how many dialogs have been answered so far, so
                        // options match dialogs in the order they appear.
                        final Object option = options[answered.size()];
                        answered.add(d);
                        final List<JOptionPane> panes = find(d.getContentPane(), JOptionPane.class);
                        // For a dialog without an option pane, the message is the list of its
                        // label texts, such as "[A, B]".
                        String text = d.getTitle() + ": " + (panes.isEmpty() ? texts(d.getContentPane()) : panes.get(0).getMessage());
                        seen.set(seen.get() == null ? text : seen.get() + "\n" + text);
                        // Answering happens on the event thread; setting the pane's value and
                        // disposing the dialog ends the modal wait that blocks onEdt.
                        SwingUtilities.invokeLater(() -> {
                            if (!panes.isEmpty()) {
                                panes.get(0).setValue(option);
                                d.dispose();
                            } else {
                                for (AbstractButton b : find(d.getContentPane(), AbstractButton.class)) {
                                    // Clicks every button whose text equals the option, not only
                                    // the first.
                                    if (option.equals(b.getText())) {
                                        b.doClick();
                                    }
                                }
                            }
                        });
                        // Handles one dialog per poll, so the option index is worked out again for
                        // the next dialog.
                        break;
                    }
                }
            }
        });
        // Daemon, so a wait that never sees its dialogs cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        return seen;
    }

    /**
     * Pre-order depth-first search that includes nested matches but not the root itself.
     */
    static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    static List<String> texts(Container root) {
        List<String> texts = new ArrayList<String>();
        for (javax.swing.JLabel l : find(root, javax.swing.JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    /** Chooses the accounts in the ticket's account selectors, top to bottom. */
    static void chooseAccounts(final WholeSaleTicket ticket, final String... names) throws Exception {
        onEdt(() -> {
            List<AccountSelectionWidget> widgets = find(ticket, AccountSelectionWidget.class);
            // Selectors come in tree order, which is top to bottom; passing more names than there
            // are selectors throws IndexOutOfBoundsException.
            for (int i = 0; i < names.length; i++) {
                widgets.get(i).setAccount(account(names[i]));
            }
            return null;
        });
    }

    /** Types the price and lots into the ticket, then presses its trade button and confirms. */
    static AtomicReference<String> trade(final WholeSaleTicket ticket, final double price, final int lots, final Object... moreAnswers) throws Exception {
        onEdt(() -> {
            ticket.orderHandler.setLots(lots);
            // The price is built for the selected tradable, so a tradable must already be chosen
            // on the ticket.
            ticket.tradePanel.setPrice(new Price(price, 0, ticket.orderHandler.getSelectedTradable()));
            return null;
        });
        Object[] answers = new Object[moreAnswers.length + 1];
        // YES answers the trade confirmation first; for example, trade(ticket, 4499.75, 5, "Notify
        // when ready") queues YES and then that button text.
        answers[0] = Integer.valueOf(JOptionPane.YES_OPTION);
        System.arraycopy(moreAnswers, 0, answers, 1, moreAnswers.length);
        // Armed before the click, since doClick inside onEdt blocks on the modal confirmation.
        AtomicReference<String> seen = answerNextDialog(answers);
        onEdt(() -> {
            ticket.tradeButton.doClick();
            return null;
        });
        return seen;
    }

    /** The session's orders on the tradable, oldest first. */
    static List<Order> orders(Tradable t) {
        List<Order> result = new ArrayList<Order>();
        ListModel<Order> all = SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
        for (int i = 0; i < all.getSize(); i++) {
            // Matched by identity, so only orders on that exact Tradable instance count.
            if (all.getElementAt(i).getTradable() == t) {
                result.add(all.getElementAt(i));
            }
        }
        return result;
    }

    /** "Buy ACC1 3@4500.0 Block Trade ref" for each order, so a test can compare the lot at once. */
    static List<String> describe(List<Order> orders) {
        List<String> result = new ArrayList<String>();
        for (Order o : orders) {
            result.add(o.getBuySell() + " " + o.getOrderInfo().getTraderAccount().getName() + " "
                    + o.getOrderInfo().getLots() + "@" + o.getOrderInfo().getPrice().getPrice() + " "
                    + o.getOrderType().getOrderTypeId() + " " + o.getOrderInfo().getReference() + " "
                    + o.getOrderInfo().getStateDescription());
        }
        return result;
    }

    /**
     * A fixed-size list whose equals compares elements with any List, such as the one describe
     * returns.
     */
    static List<String> list(String... s) {
        return Arrays.asList(s);
    }
}
