/*
 * Drives the template manager window on the event thread through the tool the toolbar registers,
 * and checks its model effects. Each test opens the window through the host, acts on its
 * components or table models, and waits for the event queue to drain before asserting. The
 * session, the registered tool and the reference data are shared by all tests, so templates and
 * prism strategies added by one test remain for later ones. Confirmation dialogs are answered by a
 * helper thread that must be started before the action that opens them.
 */
package com.peltalor.tools.prism.templatemanager;

import static org.junit.Assert.*;

import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.eetrader.EETraderMain;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.tools.prism.templatemanager.models.StrategyTableModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The template manager jobs, through TemplateManagerTool and its window as the host joins them. */
public class TemplateManagerToolTest {

	/**
	 * Button captions are looked up by key here so tests match the text the buttons actually show
	 * rather than literal strings; a missing key throws MissingResourceException.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static TemplateManagerTool tool;

	/**
	 * Runs once for the class, so every test shares the same session and tool instance.
	 */
	@BeforeClass
	public static void start() throws Exception {
		EETraderMain.startSession();
		EETraderMain.registerTools(Arrays.asList(TemplateManagerTool.class.getName()));
		// The tool is registered by class name and then fetched back from the toolbar model by its
		// name, which is how the host's activation path is exercised.
		tool = (TemplateManagerTool) ToolBarModel.getInstance().getTool(TemplateManagerTool.TOOL_NAME);
	}

	/**
	 * Depth-first walk that includes nested matches as well as their matching children; the root
	 * itself is never tested, only its descendants, and an empty list comes back when nothing
	 * matches.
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
	 * Each empty invokeAndWait returns only after every event queued before it has run; the second
	 * round also drains events that the first round's handlers posted.
	 */
	static void flush() throws Exception {
		EventQueue.invokeAndWait(() -> { });
		EventQueue.invokeAndWait(() -> { });
	}

	/**
	 * Presses the named button of the next dialog that opens (a confirmation); with no name, closes
	 * the dialog with its window's close box, choosing none of its buttons.
	 */
	static void answerNextDialog(final String buttonText) {
		// Polls about every 50 ms for up to 200 rounds, roughly ten seconds, then gives up
		// silently. It has to run on its own thread because the action that opens a modal dialog
		// blocks the caller until the dialog closes.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						if (buttonText == null) {
							// The close event and the click below are posted to the event thread,
							// where the modal dialog's own event loop dispatches them.
							SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
							return;
						}
						for (AbstractButton b : find((Container) w, AbstractButton.class)) {
							if (buttonText.equals(b.getText())) {
								SwingUtilities.invokeLater(b::doClick);
								return;
							}
						}
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a poller that never finds its dialog cannot keep the JVM alive after the
		// tests end.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Clicks the first button, in depth-first order, whose text equals the bundle value for the
	 * key, then drains the queue; fails the test when no button matches.
	 */
	static void press(Container root, String textKey) throws Exception {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (bundle.getString(textKey).equals(b.getText())) {
				SwingUtilities.invokeAndWait(b::doClick);
				flush();
				return;
			}
		}
		fail("no button " + textKey);
	}

	static Tradable tradable(String code) {
		RefDataManager rdm = SessionContext.getSessionContext().getSession().getRefDataManager();
		return rdm.getTradableFromCode(code);
	}

	/**
	 * Picks futures whose code is the commodity prefix plus exactly three more characters; for
	 * "ES" only five-character codes starting with "ES" qualify. n indexes them in reference data
	 * order and throws IndexOutOfBoundsException when fewer exist.
	 */
	static Tradable future(String commodity, int n) {
		ListModel all = SessionContext.getSessionContext().getSession().getRefDataManager().getTradables();
		List<Tradable> found = new ArrayList<Tradable>();
		for (int i = 0; i < all.getSize(); i++) {
			Tradable t = (Tradable) all.getElementAt(i);
			if (t.getType() == Tradable.Type.FUTURE && t.getCode().startsWith(commodity) && t.getCode().length() == commodity.length() + 3)
				found.add(t);
		}
		return found.get(n);
	}

	static PrismManager prismManager() {
		return (PrismManager) SessionContext.getSessionContext().getSession().getRefDataManager().getSyntheticExchangeManager(4);
	}

	private static TemplateManagerWindow open() throws Exception {
		// A one-element array lets the lambda hand the window back, since it cannot assign a local
		// variable.
		final TemplateManagerWindow[] w = new TemplateManagerWindow[1];
		SwingUtilities.invokeAndWait(() -> w[0] = (TemplateManagerWindow) EETraderMain.activateTool(tool));
		flush();
		return w[0];
	}

	private static StrategyTable strategies(TemplateManagerWindow w) {
		return find(w, StrategyTable.class).get(0);
	}

	private static LegTable legs(TemplateManagerWindow w) {
		return find(w, LegTable.class).get(0);
	}

	/** Adds a template through the Add button, selects it and gives it two legs, the first principal. */
	private static PrismTemplate addTemplateWithLegs(TemplateManagerWindow w, Tradable a, Tradable b) throws Exception {
		StrategyTable st = strategies(w);
		press(w, "StrategyControlAdd");
		SwingUtilities.invokeAndWait(() -> {
			// If Add left a name cell being edited, stopping the editor commits it before rows are
			// counted and the selection changes.
			if (st.isEditing())
				st.getCellEditor().stopCellEditing();
		});
		// Relies on Add appending its template as the last row.
		int row = st.getRowCount() - 1;
		SwingUtilities.invokeAndWait(() -> {
			// The selection comes first because the tradables added next become legs of the
			// selected template.
			st.getSelectionModel().setSelectionInterval(row, row);
			w.addTradables(new ArrayList<Tradable>(Arrays.asList(a, b)));
			// JTable.setValueAt takes view columns, so model column 0 is converted in case the
			// columns have been reordered.
			legs(w).setValueAt(Boolean.TRUE, 0, legs(w).convertColumnIndexToView(0));
		});
		flush();
		return ((StrategyTableModel) st.getModel()).getPrismTemplate(row);
	}

	@Test
	public void addLegsAndSaveAllMakesAPrismStrategy() throws Exception {
		TemplateManagerWindow w = open();
		StrategyTableModel stm = (StrategyTableModel) strategies(w).getModel();
		// The prism count before saving, so the save can be shown to add exactly one strategy.
		int before = prismManager().getTradables().getSize();
		PrismTemplate pt = addTemplateWithLegs(w, future("ES", 2), future("ES", 5));
		int row = stm.getRowCount() - 1;
		assertTrue(pt.getName().startsWith(StrategyTableModel.NEW_TEMPLATE_NAME));
		// Column 10 reads TRUE while the new template is unsaved and FALSE after the save below.
		assertEquals(Boolean.TRUE, stm.getValueAt(row, 10));
		assertEquals(2, legs(w).getRowCount());
		assertEquals(Boolean.TRUE, legs(w).getModel().getValueAt(0, 0));

		int audit = PrismAuditWriter.getLines().size();
		// Started before the press because the save's confirmation is modal and would block the
		// press until answered.
		answerNextDialog("OK");
		press(w, "PrismTemplateManagerControlSave");
		assertEquals(before + 1, prismManager().getTradables().getSize());
		assertNotNull(pt.getPrismStrategy());
		assertEquals(pt.getName(), pt.getPrismStrategy().getName());
		assertEquals(Boolean.FALSE, stm.getValueAt(row, 10));
		// Saving also writes at least one audit line.
		assertTrue(PrismAuditWriter.getLines().size() > audit);

		// a saved template takes no more legs, nor does any template take a prism
		SwingUtilities.invokeAndWait(() -> w.addTradable(future("ES", 7)));
		assertEquals(2, pt.getLegs().size());
	}

	@Test
	public void copyKeepsTheNameWithASuffixAndIsValid() throws Exception {
		TemplateManagerWindow w = open();
		StrategyTable st = strategies(w);
		StrategyTableModel stm = (StrategyTableModel) st.getModel();
		PrismTemplate pt = addTemplateWithLegs(w, future("CL", 1), future("CL", 2));
		int row = stm.getRowCount() - 1;
		SwingUtilities.invokeAndWait(() -> st.getSelectionModel().setSelectionInterval(row, row));
		press(w, "StrategyControlCopy");
		PrismTemplate copy = stm.getPrismTemplate(row + 1);
		// Copying the selected template inserts it directly after the source row, with " (2)"
		// appended to the source name.
		assertEquals(pt.getName() + " (2)", copy.getName());
		assertEquals(2, copy.getLegs().size());
		assertNull(copy.getErrorState());
		assertFalse(copy.isRestricted());
	}

	@Test
	public void closingDiscardsAndTheNextActivationOpensANewWindow() throws Exception {
		TemplateManagerWindow w = open();
		press(w, "StrategyControlAdd");
		// The Add leaves an unsaved item, which makes closing prompt to save.
		assertFalse(((StrategyTableModel) strategies(w).getModel()).getModifiedItems().isEmpty());
		// Answering No to the save prompt discards the edits and lets the window close.
		answerNextDialog("No");
		SwingUtilities.invokeAndWait(w::doDefaultCloseAction);
		flush();
		assertTrue(w.isWindowClosed());
		TemplateManagerWindow again = open();
		// A closed window is not reused; activation builds a fresh one whose table holds only the
		// saved prism strategies.
		assertNotSame(w, again);
		StrategyTableModel stm = (StrategyTableModel) strategies(again).getModel();
		assertTrue(stm.getModifiedItems().isEmpty());
		assertEquals(prismManager().getTradables().getSize(), stm.getRowCount());
	}

	@Test
	public void closingTheSavePromptKeepsTheWindowAndTheEdits() throws Exception {
		TemplateManagerWindow w = open();
		StrategyTableModel stm = (StrategyTableModel) strategies(w).getModel();
		press(w, "StrategyControlAdd");
		// A null answer dismisses the save prompt with its close box, so neither saving nor
		// discarding happens.
		answerNextDialog(null);
		SwingUtilities.invokeAndWait(w::doDefaultCloseAction);
		flush();
		assertFalse(w.isWindowClosed());
		assertFalse(stm.getModifiedItems().isEmpty());
		// Closes the window, discarding the edit, so it does not stay open into later tests.
		answerNextDialog("No");
		SwingUtilities.invokeAndWait(w::doDefaultCloseAction);
		flush();
	}

	@Test
	public void hotZoneCapsTheLegsHotRecalc() throws Exception {
		TemplateManagerWindow w = open();
		StrategyTableModel stm = (StrategyTableModel) strategies(w).getModel();
		addTemplateWithLegs(w, future("B", 1), future("B", 2));
		int row = stm.getRowCount() - 1;
		LegTableModel ltm = (LegTableModel) legs(w).getModel();
		SwingUtilities.invokeAndWait(() -> {
			// Legs start at 5 and 2 in column 6; a value of 3 in strategy column 4 caps leg 0 at 3
			// and leaves leg 1 at 2, since 2 is already within it.
			ltm.setValueAt(5, 0, 6);
			ltm.setValueAt(2, 1, 6);
			stm.setValueAt(3, row, 4);
		});
		assertEquals(3, ltm.getValueAt(0, 6));
		assertEquals(2, ltm.getValueAt(1, 6));
		// With 0 in strategy column 4, both legs read 1 in column 6.
		SwingUtilities.invokeAndWait(() -> stm.setValueAt(0, row, 4));
		assertEquals(1, ltm.getValueAt(0, 6));
		assertEquals(1, ltm.getValueAt(1, 6));
	}

	@Test
	public void impliedFlagIsCheckedOnMovedColumns() throws Exception {
		TemplateManagerWindow w = open();
		Tradable spread = null;
		ListModel all = SessionContext.getSessionContext().getSession().getRefDataManager().getTradables();
		for (int i = 0; i < all.getSize() && spread == null; i++) {
			Tradable t = (Tradable) all.getElementAt(i);
			// Looks for an exchange strategy rather than a prism, whose code starts with "ZN"; the
			// first leg of that strategy becomes the second tradable.
			if (t.getType() == Tradable.Type.STRATEGY && !(t instanceof PrismStrategy) && t.getCode().startsWith("ZN"))
				spread = t;
		}
		Tradable leg = (Tradable) spread.getSubObjects().get(0);
		addTemplateWithLegs(w, spread, leg);
		final LegTable lt = legs(w);
		// The spread's row is found from the leg model because its position among the legs is not
		// fixed.
		int spreadRow = ((LegTableModel) lt.getModel()).getLeg(0).getTradable() == spread ? 0 : 1;
		int messages = MessageHandler.getMessageHandler().getMessages().getSize();
		SwingUtilities.invokeAndWait(() -> {
			// After model column 11 is moved to view column 0, setting view column 0 writes model
			// column 11, so the check must map view columns to model columns.
			lt.moveColumn(11, 0);
			lt.setValueAt(Boolean.TRUE, spreadRow, 0);
		});
		assertEquals(Boolean.TRUE, lt.getModel().getValueAt(spreadRow, 11));
		ListModel<Message> list = MessageHandler.getMessageHandler().getMessages();
		assertTrue(list.getSize() > messages);
		// The newest message in the handler is the one raised by ticking the flag on a strategy
		// leg.
		assertEquals(bundle.getString("PrismTemplateImpliedPricesOnStrategies"),
				list.getElementAt(list.getSize() - 1).getMessageText());
	}
}
