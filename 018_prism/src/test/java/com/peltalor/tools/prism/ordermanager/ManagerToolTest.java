/*
 * Drives the prism order manager end to end against a started session. Class setup registers the
 * tool, creates a two-leg CL prism strategy the way the template manager saves one, and turns off
 * two trading dialogs. Each test then places working buy prism orders, opens the manager window,
 * finds its table, chart and buttons by walking the component tree, and acts on the Swing event
 * thread before checking order states and rows. All tests share the static strategy and the placed
 * counter, so every order gets its own price.
 */
package com.peltalor.tools.prism.ordermanager;

import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.prism.ordermanager.tree.PrismOrderTreeNode;
import com.peltalor.tools.prism.templatemanager.PrismTemplate;
import com.peltalor.tools.prism.templatemanager.TemplateLeg;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The prism order manager jobs, through ManagerTool and its window as the host joins them. */
public class ManagerToolTest {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static ManagerTool tool;
	private static PrismStrategy strategy;
	/**
	 * Counts orders placed in the whole run; place lowers each new price by 0.01 per earlier
	 * order.
	 */
	private static int placed;

	@BeforeClass
	public static void start() throws Exception {
		Session session = EETraderMain.startSession();
		EETraderMain.registerTools(Arrays.asList(ManagerTool.class.getName()));
		tool = (ManagerTool) ToolBarModel.getInstance().getTool("PrismOrderManager");
		// a prism on two CL months, the first principal, made as the template manager saves it
		PrismTemplate pt = new PrismTemplate("MANAGER TEST");
		pt.addLeg(new TemplateLeg(pt, future("CL", 3)));
		pt.addLeg(new TemplateLeg(pt, future("CL", 4)));
		pt.getLegs().get(0).setPrincipal(Boolean.TRUE);
		PrismManager pm = session.getOrderManager().getPrismManager();
		strategy = pm.createPrismStrategy(pt.getPrismSpecification());
		GUISettings.getTradingSettings().setDialogToBeShown(3, false);
		GUISettings.getTradingSettings().setDialogToBeShown(4, false);
	}

	static Tradable future(String commodity, int n) {
		ListModel all = SessionContext.getSessionContext().getSession().getRefDataManager().getTradables();
		List<Tradable> found = new ArrayList<Tradable>();
		for (int i = 0; i < all.getSize(); i++) {
			Tradable t = (Tradable) all.getElementAt(i);
			// A code of the commodity plus three characters matches, e.g. five-character codes for
			// "CL". n picks by position in the reference data list, so future("CL", 3) is the
			// fourth match, and too few matches throw IndexOutOfBoundsException.
			if (t.getType() == Tradable.Type.FUTURE && t.getCode().startsWith(commodity)
					&& t.getCode().length() == commodity.length() + 3)
				found.add(t);
		}
		return found.get(n);
	}

	/**
	 * Searches depth first in component order and includes nested components, so get(0) is the
	 * first match in that walk.
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	static void flush() throws Exception {
		// Three empty round trips through the event thread let events posted by earlier events run
		// before the test asserts; longer chains are not waited for.
		for (int i = 0; i < 3; i++)
			EventQueue.invokeAndWait(() -> { });
	}

	/** A buy prism order well below the market, so it works. */
	private static PrismOrder place() throws Exception {
		Session s = SessionContext.getSessionContext().getSession();
		TraderAccount account = (TraderAccount) s.getRefDataManager().getTraderAccounts().getElementAt(0);
		// The price is the first principal leg's price at index 0, minus 0.5, minus 0.01 per
		// earlier order: first order at that price minus 0.5, second minus 0.51.
		Price price = new Price(strategy.getPrincipalLegs().get(0).getTradable().getPrice(0).getPrice() - 0.5 - 0.01 * placed++);
		// An array carries the result out of the lambda, which can only capture effectively final
		// locals.
		final PrismOrder[] po = new PrismOrder[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				po[0] = (PrismOrder) s.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, strategy, account,
						s.getOrderManager().getPrismManager().getOrderType(), price, null, 2, false, -1, null, null));
			} catch (Exception e) {
				// The wrapped exception makes invokeAndWait throw InvocationTargetException, which
				// fails the test.
				throw new RuntimeException(e);
			}
		});
		flush();
		return po[0];
	}

	private static ManagerWindow open() throws Exception {
		final ManagerWindow[] w = new ManagerWindow[1];
		SwingUtilities.invokeAndWait(() -> w[0] = (ManagerWindow) EETraderMain.activateTool(tool));
		flush();
		return w[0];
	}

	/**
	 * Matches the order by identity; -1 means the order has no row, which the stop test uses to
	 * check removal.
	 */
	private static int rowOf(PrismStatusTable table, PrismOrder po) {
		for (int r = 0; r < table.getRowCount(); r++) {
			Object n = table.getNodeForRow(r);
			if (n instanceof PrismOrderTreeNode && ((PrismOrderTreeNode) n).getOrder() == po)
				return r;
		}
		return -1;
	}

	private static void click(PrismStatusTable table, int row, int modelColumn) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Converts the model column to the view column, so the click lands right even if
			// columns were moved; the 2-pixel offset keeps it inside the cell.
			Rectangle r = table.getCellRect(row, table.convertColumnIndexToView(modelColumn), true);
			// Only a MOUSE_PRESSED event is sent, so the table must act on the press in the pull
			// column.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		flush();
	}

	private static void press(Container root, String textKey) throws Exception {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			// Buttons are matched by their localized text from the resource bundle.
			if (bundle.getString(textKey).equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				flush();
				return;
			}
		}
		fail("no button " + textKey);
	}

	@Test
	public void workingPrismOrdersShowInTreeAndChart() throws Exception {
		PrismOrder po = place();
		ManagerWindow w = open();
		PrismStatusTable table = find(w, PrismStatusTable.class).get(0);
		int row = rowOf(table, po);
		assertTrue(row >= 0);
		// Column 0 holds the tree node, whose toString is expected to be the order's PATS id.
		assertEquals(po.getOrderInfo().getPATSId(), table.getValueAt(row, 0).toString());
		assertEquals(OrderInfo.getShortDescription(OrderInfo.WORKING), table.getValueAt(row, 2));
		assertEquals(bundle.getString("PrismStatusPull"), table.getValueAt(row, 1));
		GraphPanel graph = find(w, GraphPanel.class).get(0);
		assertTrue(graph.getChartTableModel().columnNameIndexOf(po.getOrderInfo().getPATSId()) >= 0);

		// an order placed while the window is open joins the tree and chart
		PrismOrder later = place();
		// Relies on the flush inside place for the window to pick up the new order.
		assertTrue(rowOf(table, later) >= 0);
		assertTrue(graph.getChartTableModel().columnNameIndexOf(later.getOrderInfo().getPATSId()) >= 0);
	}

	@Test
	public void stopStopsTheSelectedPrism() throws Exception {
		PrismOrder po = place();
		ManagerWindow w = open();
		PrismStatusTable table = find(w, PrismStatusTable.class).get(0);
		int row = rowOf(table, po);
		SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(row, row));
		press(w, "PrismOrderStop");
		assertEquals(OrderInfo.STOPPED, po.getOrderInfo().getOrderState());
		// A stopped prism must also leave the tree.
		assertEquals(-1, rowOf(table, po));
	}

	@Test
	public void clickingPullCancelsAndPullAllCancelsEveryPrism() throws Exception {
		PrismOrder one = place();
		PrismOrder two = place();
		ManagerWindow w = open();
		PrismStatusTable table = find(w, PrismStatusTable.class).get(0);
		click(table, rowOf(table, one), 1);
		assertEquals(OrderInfo.CANCELLED, one.getOrderInfo().getOrderState());
		assertFalse(two.getOrderInfo().isCompleted());
		press(w, "PrismOrderManagerControlPullAll");
		assertEquals(OrderInfo.CANCELLED, two.getOrderInfo().getOrderState());
		// Orders from earlier tests share the session, so pull all must cancel those too for the
		// table to end empty.
		assertEquals(0, table.getRowCount());
	}
}
