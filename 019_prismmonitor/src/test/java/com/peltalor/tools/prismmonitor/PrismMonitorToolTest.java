/*
 * Places prism orders through the session's order manager and checks how the prism monitor window
 * shows and acts on them. Two prism strategies are created once for the class, one plain and one
 * that hedges on fill, and each test places a fresh buy order on one of them. Windows are opened
 * through the host's tool activation with an order preselected, buttons are clicked on the event
 * thread, and the queue is drained before state is asserted. A painting test builds a progress
 * component on its own, with no session.
 */
package com.peltalor.tools.prismmonitor;

import static org.junit.Assert.*;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The prism monitor jobs, through PrismMonitorTool and its window as the host joins them. */
public class PrismMonitorToolTest {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static PrismMonitorTool tool;
	private static Session session;
	/**
	 * Prism strategies shared by all tests; orders placed in earlier tests stay in the session.
	 */
	private static PrismStrategy plain;
	private static PrismStrategy hedged;

	@BeforeClass
	public static void start() throws Exception {
		session = EETraderMain.startSession();
		EETraderMain.registerTools(Arrays.asList(PrismMonitorTool.class.getName()));
		tool = (PrismMonitorTool) ToolBarModel.getInstance().getTool(PrismMonitorTool.TOOL_NAME);
		// Both strategies take their legs from the same "ES" futures list, at different indexes,
		// so the two prisms use different contracts.
		PrismManager pm = session.getOrderManager().getPrismManager();
		plain = pm.createPrismStrategy(spec("MONITOR PLAIN", future("ES", 3), future("ES", 4), false));
		hedged = pm.createPrismStrategy(spec("MONITOR HEDGED", future("ES", 6), future("ES", 7), true));
		// Changes a trading setting once before any test places an order.
		GUISettings.getTradingSettings().setDialogToBeShown(3, false);
	}

	/** A prism: buy the first, sell the second; hedges (shadow on fill) rest 2 ticks off the market. */
	private static PrismSpecification spec(String name, Tradable principal, Tradable shadow, boolean shadowOnFill) {
		PrismSpecification ps = new PrismSpecification();
		ps.setName(name);
		// Only the strategy whose shadow leg fires on fill produces the hung hedge the hung-order
		// tests need.
		ps.setShadowOnFill(shadowOnFill);
		ps.setColour(Color.MAGENTA);
		PrismStrategyLeg p = new PrismStrategyLeg();
		p.setTradable(principal);
		ps.addPrincipalLeg(p);
		PrismStrategyLeg s = new PrismStrategyLeg();
		s.setTradable(shadow);
		// The principal leg's side is left unset, so it buys by default while the shadow sells.
		s.setBuySell(BuySell.SELL);
		s.setOffsetTicks(2);
		s.setLegNumber(1);
		ps.addShadowLeg(s);
		return ps;
	}

	/**
	 * Codes must be the prefix plus exactly three characters; n indexes matches in reference data
	 * order and throws when too few exist.
	 */
	static Tradable future(String commodity, int n) {
		ListModel all = SessionContext.getSessionContext().getSession().getRefDataManager().getTradables();
		List<Tradable> found = new ArrayList<Tradable>();
		for (int i = 0; i < all.getSize(); i++) {
			Tradable t = (Tradable) all.getElementAt(i);
			if (t.getType() == Tradable.Type.FUTURE && t.getCode().startsWith(commodity)
					&& t.getCode().length() == commodity.length() + 3)
				found.add(t);
		}
		return found.get(n);
	}

	/**
	 * Recursive depth-first search that excludes the root and includes nested matches.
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

	/**
	 * Four rounds of empty invokeAndWait, so events posted by order placement and fills, and the
	 * events those post in turn, are processed before asserting.
	 */
	static void flush() throws Exception {
		for (int i = 0; i < 4; i++)
			EventQueue.invokeAndWait(() -> { });
	}

	/** A buy prism order of 2 lots; priced at the offer it trades at once, else it works below. */
	private static PrismOrder place(PrismStrategy s, boolean marketable) throws Exception {
		// Uses the first trader account in reference data.
		TraderAccount account = (TraderAccount) session.getRefDataManager().getTraderAccounts().getElementAt(0);
		Tradable p = s.getPrincipalLegs().get(0).getTradable();
		// Price levels 1 and 0 are taken as offer and bid; a marketable order sits at the offer,
		// otherwise 1.0 below the bid, e.g. bid 4500.0 gives 4499.0.
		Price price = new Price(marketable ? p.getPrice(1).getPrice() : p.getPrice(0).getPrice() - 1.0, 0, p);
		final PrismOrder[] po = new PrismOrder[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				po[0] = (PrismOrder) session.getOrderManager().placeOrder(new OrderSpecification(BuySell.BUY, s, account,
						session.getOrderManager().getPrismManager().getOrderType(), price, null, 2, false, -1, null, null));
			} catch (Exception e) {
				// Wrapped because the runnable cannot throw the checked exception placeOrder
				// declares.
				throw new RuntimeException(e);
			}
		});
		flush();
		return po[0];
	}

	private static PrismMonitorWindow open(PrismOrder select) throws Exception {
		final PrismMonitorWindow[] w = new PrismMonitorWindow[1];
		// Activation and selection run in one event-thread task, so the window shows the chosen
		// order's header before the queue drains; null selects nothing.
		SwingUtilities.invokeAndWait(() -> {
			w[0] = (PrismMonitorWindow) EETraderMain.activateTool(tool);
			find(w[0], PrismMonitorOrderList.class).get(0).setSelectedValue(select, false);
		});
		flush();
		return w[0];
	}

	private static void press(Container root, String textKey) throws Exception {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (bundle.getString(textKey).equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				flush();
				return;
			}
		}
		fail("no button " + textKey);
	}

	/**
	 * Returns the first child whose parent is a shadow order and that has not completed, or null
	 * when there is none.
	 */
	private static Order hungChild(PrismOrder po) {
		for (Order o : po.getSubObjects()) {
			if (o.getParentOrder() instanceof com.peltalor.api.VirtualStrategyShadowOrder && !o.getOrderInfo().isCompleted())
				return o;
		}
		return null;
	}

	@Test
	public void openListsLiveOrdersAndSelectionShowsTheHeader() throws Exception {
		PrismOrder po = place(plain, false);
		PrismMonitorWindow w = open(po);
		PrismMonitorOrderList list = find(w, PrismMonitorOrderList.class).get(0);
		boolean listed = false;
		for (int i = 0; i < list.getModel().getSize(); i++)
			listed |= list.getModel().getElementAt(i) == po;
		assertTrue(listed);
		boolean idShown = false;
		for (JLabel l : find(w, JLabel.class))
			idShown |= po.getOrderInfo().getPATSId().equals(l.getText());
		assertTrue(idShown);
		// Stop stops the selected order.
		press(w, "PrismOrderStop");
		assertEquals(OrderInfo.STOPPED, po.getOrderInfo().getOrderState());
	}

	@Test
	public void pullCancelsTheSelectedOrder() throws Exception {
		PrismOrder po = place(plain, false);
		PrismMonitorWindow w = open(po);
		press(w, "PrismOrderPull");
		assertEquals(OrderInfo.CANCELLED, po.getOrderInfo().getOrderState());
	}

	@Test
	public void hungHedgeShowsInLegAndGridAndGoesToMarket() throws Exception {
		// Priced at the offer, the principal fills at once and the hedge child is left hanging.
		PrismOrder po = place(hedged, true);
		Order hung = hungChild(po);
		assertNotNull(hung);
		assertEquals(OrderInfo.HUNG, po.getOrderInfo().getOrderState());
		PrismMonitorWindow w = open(po);
		PrismMonitorHungTableGrid grid = find(w, PrismMonitorHungTableGrid.class).get(0);
		assertEquals(1, grid.getModel().getRowCount());
		assertEquals(hung.getOrderInfo().getPATSId(), grid.getModel().getValueAt(0, 0));
		boolean hungLabel = false;
		for (JLabel l : find(w, JLabel.class))
			hungLabel |= l.getText() != null && l.getText().endsWith("H2");
		assertTrue(hungLabel);

		// the leg's go-to-market button trades the hung hedge
		PrismMonitorLegComponent leg = null;
		// The last leg component whose first button is enabled is the one holding the hung hedge.
		for (PrismMonitorLegComponent c : find(w, PrismMonitorLegComponent.class))
			if (find(c, JButton.class).get(0).isEnabled())
				leg = c;
		JButton go = find(leg, JButton.class).get(0);
		SwingUtilities.invokeAndWait(go::doClick);
		flush();
		assertEquals(OrderInfo.FILLED, hung.getOrderInfo().getOrderState());
		assertEquals(OrderInfo.FILLED, po.getOrderInfo().getOrderState());
		// Once filled, the hedge leaves the hung grid.
		assertEquals(0, grid.getModel().getRowCount());
	}

	@Test
	public void hungGridBestPriceAmendsToTheFillPrice() throws Exception {
		PrismOrder po = place(hedged, true);
		Order hung = hungChild(po);
		PrismMonitorWindow w = open(po);
		PrismMonitorHungTableModel model = (PrismMonitorHungTableModel) find(w, PrismMonitorHungTableGrid.class).get(0).getModel();
		// Captures price level 0 before acting, so the expected amended price cannot move with the
		// fill.
		Price best = hung.getTradable().getPrice(0);
		// Triggers the grid action for row 0, column 5; the amended hedge is then expected at that
		// price and filled.
		SwingUtilities.invokeAndWait(() -> model.action(0, 5, 2, w));
		flush();
		assertEquals(best.getPrice(), hung.getOrderInfo().getPrice().getPrice(), 1e-9);
		assertEquals(OrderInfo.FILLED, hung.getOrderInfo().getOrderState());
	}

	@Test
	public void windowOpensOffsetWithoutMovingTheSavedBounds() throws Exception {
		Rectangle saved = new Rectangle(100, 80, 600, 300);
		// The saved bounds are held by the tool and used when the window opens.
		tool.setLastWindowBounds(saved);
		PrismMonitorWindow w = open(null);
		// Compared with a fresh equal rectangle, so any change to the passed instance in place
		// would be caught.
		assertEquals(new Rectangle(100, 80, 600, 300), saved);
		// The window opens 32 pixels right of the saved x of 100.
		assertEquals(132, w.getWindowBounds().x);
	}

	@Test
	public void progressBarsPaintInsideTheComponent() {
		PrismMonitorProgressComponent.ColorBar bar = new PrismMonitorProgressComponent.ColorBar(Color.GREEN, Color.BLACK);
		PrismMonitorProgressComponent p = new PrismMonitorProgressComponent(10,
				new PrismMonitorProgressComponent.ColorBar[] { bar }, "Lots");
		// Placed far from the origin while the image is only 250 by 48, so green pixels appear
		// only if the bar is drawn in the component's own coordinates rather than its parent's.
		p.setBounds(300, 200, 250, 48);
		p.setBarValue(0, 10);
		BufferedImage img = new BufferedImage(250, 48, BufferedImage.TYPE_INT_RGB);
		p.paint(img.getGraphics());
		boolean green = false;
		for (int x = 0; x < 250; x++)
			for (int y = 0; y < 48; y++) {
				Color c = new Color(img.getRGB(x, y));
				// A pixel counts as bar colour when green is above 200 while red and blue are both
				// below 80.
				green |= c.getGreen() > 200 && c.getRed() < 80 && c.getBlue() < 80;
			}
		assertTrue(green);
	}
}
