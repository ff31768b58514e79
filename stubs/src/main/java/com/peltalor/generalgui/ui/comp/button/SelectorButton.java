// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp.button;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntryEvent;
import com.peltalor.generalgui.listener.TableRowEntryListener;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.selector.SelectorTreeCellRenderer;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;

/**
 * The "+" button that opens a tradable selector: a popup tree of exchanges, commodities and
 * tradables. The "Add" entry hands the chosen tradables (or commodities, for a commodity
 * selector) to the registered listeners and to the listeners of the copy selectors. Tradables
 * already shown by the registered table sources are marked as shown and not handed again.
 */
public class SelectorButton extends JButton implements TableRowEntryListener {
	private final SelectorTreeModel.SelectorType type;
	private final boolean multipleSelection;
	private final List<ComponentWhichCanHaveItsTradablesUpdated> tradableListeners = new ArrayList<ComponentWhichCanHaveItsTradablesUpdated>();
	private final List<ComponentWhichCanHaveItsCommodityUpdated> commodityListeners = new ArrayList<ComponentWhichCanHaveItsCommodityUpdated>();
	private final List<TableRowEntrySource> sources = new ArrayList<TableRowEntrySource>();
	private final Set<Object> shown = new HashSet<Object>();
	private SelectorButton[] copySelectors = new SelectorButton[0];
	private int popupPlacement = SwingConstants.SOUTH;
	private JPopupMenu popup;
	private JTree tree;

	public SelectorButton(boolean multipleSelection) {
		this(SelectorTreeModel.SelectorType.ALL, multipleSelection);
	}

	public SelectorButton(SelectorTreeModel.SelectorType type, boolean multipleSelection) {
		super("+");
		this.type = type;
		this.multipleSelection = multipleSelection;
		setMargin(new java.awt.Insets(0, 4, 0, 4));
		addActionListener(e -> showSelector());
	}

	public SelectorTreeModel.SelectorType getSelectorType() {
		return type;
	}

	/** Where the popup opens: SwingConstants EAST/RIGHT (beside the button) or below it. */
	public void setPopupPlacement(int placement) {
		this.popupPlacement = placement;
	}

	public void setCopySelectors(SelectorButton[] others) {
		this.copySelectors = others == null ? new SelectorButton[0] : others;
	}

	public void addTradableSelectionListener(ComponentWhichCanHaveItsTradablesUpdated l) {
		if (l != null && !tradableListeners.contains(l)) tradableListeners.add(l);
	}

	public void removeTradableSelectionListener(ComponentWhichCanHaveItsTradablesUpdated l) {
		tradableListeners.remove(l);
	}

	public void addCommoditySelectionListener(ComponentWhichCanHaveItsCommodityUpdated l) {
		if (l != null && !commodityListeners.contains(l)) commodityListeners.add(l);
	}

	public void removeCommoditySelectionListener(ComponentWhichCanHaveItsCommodityUpdated l) {
		commodityListeners.remove(l);
	}

	/** Registers the sources whose shown tradables are marked in the selector. */
	public void addTradableTableModel(TableRowEntrySource... models) {
		for (TableRowEntrySource s : models) {
			if (s != null && !sources.contains(s)) {
				sources.add(s);
				s.addTableRowEntryListener(this);
				if (s.getTradables() != null) shown.addAll(s.getTradables());
			}
		}
	}

	/** Listens to the registered sources again. */
	public void addTableRowEntryListener() {
		for (TableRowEntrySource s : sources) {
			s.removeTableRowEntryListener(this);
			s.addTableRowEntryListener(this);
		}
	}

	/** Stops listening to the registered sources. */
	public void removeTableRowEntryListener() {
		for (TableRowEntrySource s : sources) s.removeTableRowEntryListener(this);
	}

	public void tableRowEntryAdded(TableRowEntryEvent evt) {
		shown.add(evt.getEntry());
	}

	public void tableRowEntryRemoved(TableRowEntryEvent evt) {
		shown.remove(evt.getEntry());
	}

	/** True when a registered source shows this entry already. */
	public boolean isShown(Object entry) {
		return shown.contains(entry);
	}

	private void showSelector() {
		if (!isShowing()) return;
		tree = new JTree(new SelectorTreeModel(type));
		tree.setRootVisible(false);
		tree.setCellRenderer(new SelectorTreeCellRenderer());
		tree.getSelectionModel().setSelectionMode(multipleSelection
				? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) addSelection();
			}
		});
		popup = new JPopupMenu();
		JScrollPane sp = new JScrollPane(tree);
		sp.setPreferredSize(new Dimension(260, 320));
		popup.add(sp);
		JMenuItem add = new JMenuItem("Add");
		add.addActionListener(e -> addSelection());
		popup.add(add);
		if (popupPlacement == SwingConstants.EAST || popupPlacement == SwingConstants.RIGHT) {
			popup.show(this, getWidth(), 0);
		} else {
			popup.show(this, 0, getHeight());
		}
	}

	private void addSelection() {
		List<Tradable> tradables = new ArrayList<Tradable>();
		List<Commodity> commodities = new ArrayList<Commodity>();
		TreePath[] paths = tree == null ? null : tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath p : paths) {
				Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
				if (o instanceof Tradable && !shown.contains(o)) tradables.add((Tradable) o);
				else if (o instanceof Commodity) commodities.add((Commodity) o);
			}
		}
		if (popup != null) popup.setVisible(false);
		select(tradables, commodities);
		for (SelectorButton b : copySelectors) {
			if (b != null && b != this) b.select(tradables, commodities);
		}
	}

	/** Hands tradables and commodities to this button's listeners. */
	protected void select(List<Tradable> tradables, List<Commodity> commodities) {
		if (!tradables.isEmpty()) {
			for (ComponentWhichCanHaveItsTradablesUpdated l : new ArrayList<ComponentWhichCanHaveItsTradablesUpdated>(tradableListeners)) {
				l.addTradables(new ArrayList<Tradable>(tradables));
			}
		}
		if (!commodities.isEmpty()) {
			for (ComponentWhichCanHaveItsCommodityUpdated l : new ArrayList<ComponentWhichCanHaveItsCommodityUpdated>(commodityListeners)) {
				l.addCommodities(new ArrayList<Commodity>(commodities));
			}
		}
	}
}
