// Stand-in for the host's class com.peltalor.generalgui.ui.contracttable.ContractTablePanel (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.contracttable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.MappedListModel;

/**
 * A contract table tab: the list of tradables shown (tradableList, in the order added), a one-line
 * and a two-line grid over it (the subclass creates both, then calls {@link #initialise()}), a
 * tool bar on the left and the selector ("filter") from which tradables are added. Tradables can
 * also be dropped on the panel.
 */
public abstract class ContractTablePanel extends JPanel
        implements TradingTabComponentHolder, ListDataListener, ComponentWhichCanHaveItsTradablesUpdated,
        com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener, com.peltalor.util.help.HelpProvider {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(ContractTablePanel.class);

    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    private static final String ONE_LINE = "oneLine";
    private static final String TWO_LINE = "twoLine";

    protected OrderHandler orderHandler;
    protected ContractTableTool tool;
    /** The tradables shown, in the order added (null elements are blank lines). */
    protected DefaultListModel tradableList = new DefaultListModel();
    /** The view of tradableList the grids show. */
    protected MappedListModel tradableMappedListModel;
    protected ContractTableGrid oneLineGrid;
    protected TwoLineContractTableGrid twoLineGrid;
    /** The vertical tool bar on the left. */
    protected JToolBar leftBar = new JToolBar(SwingConstants.VERTICAL);

    private final SelectorTreeModel.SelectorType selectorType;
    private final JPanel gridCards = new JPanel(new CardLayout());
    private JSplitPane split;
    private JTree selectorTree;
    private boolean twoLineMode;
    private boolean filterShown;
    private boolean initialised;
    private final FilterButtonFilterAction filterAction = new FilterButtonFilterAction();
    private final JToggleButton twoLineButton = new JToggleButton("2");
    private Action[] tabActions = new Action[0];

    /** The filter (selector) button's action holder. */
    public class FilterButtonFilterAction {
        private final BasicAction action = new BasicAction(bundle.containsKey("Filter") ? bundle.getString("Filter") : "Filter") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                showFilter(!isFilterShown());
            }
        };

        public Action getAction() {
            return action;
        }
    }

    public ContractTablePanel(OrderHandler orderHandler, ContractTableTool tool, SelectorTreeModel.SelectorType selectorType) {
        super(new BorderLayout());
        this.orderHandler = orderHandler;
        this.tool = tool;
        this.selectorType = selectorType == null ? SelectorTreeModel.SelectorType.ALL : selectorType;
        tradableMappedListModel = new MappedListModel(tradableList);
        tradableList.addListDataListener(this);
    }

    // ------------------------------------------------------------------ hooks

    protected SelectorTreeModel.SelectorType getSelectorType() {
        return selectorType;
    }

    protected DataFlavor getDataFlavor() {
        return TradableListTransferable.PATS_TRADABLE_FLAVOUR;
    }

    public boolean isHitActionSupported() {
        return true;
    }

    public boolean isTakeActionSupported() {
        return true;
    }

    // ------------------------------------------------------------------ building

    /** Lays the panel out; call once the subclass created oneLineGrid and twoLineGrid. */
    protected void initialise() {
        if (initialised) {
            return;
        }
        initialised = true;
        if (oneLineGrid != null) {
            gridCards.add(oneLineGrid, ONE_LINE);
        }
        if (twoLineGrid != null) {
            gridCards.add(twoLineGrid, TWO_LINE);
        }
        selectorTree = new JTree(new SelectorTreeModel(getSelectorType()));
        selectorTree.setRootVisible(false);
        selectorTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    addSelectedFromSelector();
                }
            }
        });
        JPanel selectorPanel = new JPanel(new BorderLayout());
        selectorPanel.add(new JScrollPane(selectorTree), BorderLayout.CENTER);
        JButton add = new JButton(bundle.containsKey("Add") ? bundle.getString("Add") : "Add");
        add.addActionListener(e -> addSelectedFromSelector());
        selectorPanel.add(add, BorderLayout.SOUTH);
        split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectorPanel, gridCards);
        split.setDividerLocation(200);

        leftBar.setFloatable(false);
        leftBar.add(filterAction.getAction());
        twoLineButton.setToolTipText("Two-line view");
        twoLineButton.addActionListener(e -> setTwoLineMode(twoLineButton.isSelected()));
        leftBar.add(twoLineButton);
        JButton remove = new JButton("x");
        remove.setToolTipText("Remove the selected tradables");
        remove.addActionListener(e -> removeTradables(getCurrentGrid() == null ? new ArrayList<Tradable>()
                : getCurrentGrid().getSelectedTradables()));
        leftBar.add(remove);
        add(leftBar, BorderLayout.WEST);
        add(gridCards, BorderLayout.CENTER);
        setDropTarget(new DropTarget(this, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent event) {
                dropped(event);
            }
        }));
        setTwoLineMode(false);
    }

    private void dropped(DropTargetDropEvent event) {
        try {
            event.acceptDrop(DnDConstants.ACTION_COPY);
            DataFlavor flavor = event.isDataFlavorSupported(getDataFlavor()) ? getDataFlavor()
                    : TradableListTransferable.PATS_TRADABLE_FLAVOUR;
            Object data = event.getTransferable().getTransferData(flavor);
            if (data instanceof Collection) {
                ArrayList<Tradable> list = new ArrayList<Tradable>();
                for (Object o : (Collection<?>) data) {
                    if (o instanceof Tradable) {
                        list.add((Tradable) o);
                    }
                }
                addTradables(list);
            }
            event.dropComplete(true);
        } catch (Exception e) {
            LOG.warn("Drop failed: " + e);
            event.dropComplete(false);
        }
    }

    /** Adds the tradables (or all tradables of the commodities) selected in the selector tree. */
    protected void addSelectedFromSelector() {
        if (selectorTree == null || selectorTree.getSelectionPaths() == null) {
            return;
        }
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        for (TreePath path : selectorTree.getSelectionPaths()) {
            collect((DefaultMutableTreeNode) path.getLastPathComponent(), list);
        }
        addTradables(list);
    }

    private static void collect(DefaultMutableTreeNode node, List<Tradable> into) {
        Object o = node.getUserObject();
        if (o instanceof Tradable) {
            if (!into.contains(o)) {
                into.add((Tradable) o);
            }
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect((DefaultMutableTreeNode) node.getChildAt(i), into);
        }
    }

    public ContractTableGrid getCurrentGrid() {
        return twoLineMode && twoLineGrid != null ? twoLineGrid : oneLineGrid;
    }

    public boolean isTwoLineMode() {
        return twoLineMode;
    }

    public void setTwoLineMode(boolean twoLine) {
        this.twoLineMode = twoLine && twoLineGrid != null;
        twoLineButton.setSelected(twoLineMode);
        ((CardLayout) gridCards.getLayout()).show(gridCards, twoLineMode ? TWO_LINE : ONE_LINE);
    }

    public boolean isFilterShown() {
        return filterShown;
    }

    /** Shows or hides the selector (the filter) beside the grid. */
    public void showFilter(boolean show) {
        if (!initialised || show == filterShown) {
            filterShown = show && initialised;
            return;
        }
        filterShown = show;
        if (show) {
            remove(gridCards);
            split.setRightComponent(gridCards);
            add(split, BorderLayout.CENTER);
        } else {
            remove(split);
            add(gridCards, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public FilterButtonFilterAction getFilterButtonFilterAction() {
        return filterAction;
    }

    /** Copies the view settings of another panel (used when a new tab is made from the current one). */
    public void setPropertiesFromPanel(ContractTablePanel other) {
        if (other == null) {
            return;
        }
        setTwoLineMode(other.isTwoLineMode());
        showFilter(other.isFilterShown());
        if (other.oneLineGrid != null && oneLineGrid != null && other.oneLineGrid.getContractTableModel() != null) {
            oneLineGrid.setAggregatedOrderDepth(other.oneLineGrid.getContractTableModel().isAggregatedOrderDepth());
            oneLineGrid.setImpliedPrices(other.oneLineGrid.getContractTableModel().getImpliedPrices());
        }
        if (other.twoLineGrid != null && twoLineGrid != null && other.twoLineGrid.getContractTableModel() != null) {
            twoLineGrid.setAggregatedOrderDepth(other.twoLineGrid.getContractTableModel().isAggregatedOrderDepth());
            twoLineGrid.setImpliedPrices(other.twoLineGrid.getContractTableModel().getImpliedPrices());
        }
    }

    // ------------------------------------------------------------------ tradables

    /** Whether the tradable belongs in this table (the selector type decides). */
    protected boolean accepts(Tradable tradable) {
        return tradable != null && (getSelectorType() != SelectorTreeModel.SelectorType.STRATEGIES
                || tradable.getType() == Tradable.Type.STRATEGY);
    }

    public void addTradable(Tradable tradable) {
        addTradable(tradable, tradableList.getSize());
    }

    public void addTradable(Tradable tradable, int insertIndex) {
        if (!accepts(tradable) || tradableList.contains(tradable)) {
            return;
        }
        int i = insertIndex < 0 || insertIndex > tradableList.getSize() ? tradableList.getSize() : insertIndex;
        tradableList.add(i, tradable);
    }

    public void addTradables(ArrayList<Tradable> tradables) {
        if (tradables == null) {
            return;
        }
        for (Tradable t : tradables) {
            addTradable(t);
        }
    }

    public void removeTradables(List<Tradable> tradables) {
        for (Tradable t : tradables) {
            tradableList.removeElement(t);
        }
    }

    /** Adds a blank line (a separator row). */
    public void addBlankLine() {
        tradableList.addElement(null);
    }

    public List<Tradable> getTradables() {
        List<Tradable> list = new ArrayList<Tradable>();
        for (int i = 0; i < tradableList.getSize(); i++) {
            Object o = tradableList.getElementAt(i);
            if (o instanceof Tradable) {
                list.add((Tradable) o);
            }
        }
        return list;
    }

    public void intervalAdded(ListDataEvent e) {
        changed();
    }

    public void intervalRemoved(ListDataEvent e) {
        changed();
    }

    public void contentsChanged(ListDataEvent e) {
        changed();
    }

    private void changed() {
        firePropertyChange("tradables", null, tradableList.getSize());
    }

    // ------------------------------------------------------------------ tab content

    public JComponent getComponent() {
        return this;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public boolean isTradableShownOnScreen(Tradable tradable) {
        return tradableList.contains(tradable);
    }

    public boolean setTradeAction(TradeAction action) {
        if (oneLineGrid != null) {
            oneLineGrid.setTradeAction(action);
        }
        if (twoLineGrid != null) {
            twoLineGrid.setTradeAction(action);
        }
        return true;
    }

    public void setTabActions(Action[] tabActions) {
        this.tabActions = tabActions == null ? new Action[0] : tabActions.clone();
        leftBar.addSeparator();
        for (Action a : this.tabActions) {
            leftBar.add(a);
        }
    }

    public Action[] getTabActions() {
        return tabActions.clone();
    }

    public TabbableComponent.TabEventListener getTabEventListener() {
        return null;
    }

    /** Stores the tradables (by code; "" for a blank line), the view and the filter state. */
    public void saveState(Preferences node) throws BackingStoreException {
        Preferences list = node.node("tradables");
        list.clear();
        for (int i = 0; i < tradableList.getSize(); i++) {
            Object o = tradableList.getElementAt(i);
            list.put("tradable" + i, o instanceof Tradable ? ((Tradable) o).getCode() : "");
        }
        node.putBoolean("twoLine", twoLineMode);
        node.putBoolean("filterShown", filterShown);
        if (oneLineGrid != null) {
            oneLineGrid.saveState(node.node(oneLineGrid.getGridName() == null ? "oneLine" : oneLineGrid.getGridName()));
        }
        if (twoLineGrid != null) {
            twoLineGrid.saveState(node.node(twoLineGrid.getGridName() == null ? "twoLine" : twoLineGrid.getGridName()));
        }
    }

    public void loadState(Preferences node) throws BackingStoreException {
        Preferences list = node.node("tradables");
        tradableList.clear();
        for (int i = 0; ; i++) {
            String code = list.get("tradable" + i, null);
            if (code == null) {
                break;
            }
            if (code.length() == 0) {
                addBlankLine();
                continue;
            }
            Tradable t = null;
            try {
                t = SessionContext.getSessionContext().getSession().getRefDataManager().getTradableFromCode(code);
            } catch (RuntimeException e) {
                LOG.warn("Cannot look up " + code + ": " + e);
            }
            if (t != null) {
                addTradable(t);
            }
        }
        setTwoLineMode(node.getBoolean("twoLine", false));
        showFilter(node.getBoolean("filterShown", false));
        if (oneLineGrid != null) {
            oneLineGrid.loadState(node.node(oneLineGrid.getGridName() == null ? "oneLine" : oneLineGrid.getGridName()));
        }
        if (twoLineGrid != null) {
            twoLineGrid.loadState(node.node(twoLineGrid.getGridName() == null ? "twoLine" : twoLineGrid.getGridName()));
        }
    }

    public void dispose() {
        tradableList.removeListDataListener(this);
        if (oneLineGrid != null) {
            oneLineGrid.dispose();
        }
        if (twoLineGrid != null) {
            twoLineGrid.dispose();
        }
        tradableMappedListModel.dispose();
    }

    /** All tradables of the commodity (a convenience for drops of commodities). */
    protected static ArrayList<Tradable> tradablesOf(Commodity c) {
        ArrayList<Tradable> list = new ArrayList<Tradable>();
        javax.swing.ListModel lm = c.getTradables();
        for (int i = 0; lm != null && i < lm.getSize(); i++) {
            list.add((Tradable) lm.getElementAt(i));
        }
        return list;
    }

    static String exchangeName(Exchange e) {
        return e == null ? "" : e.getName();
    }

    /** The tabbed window's default account (when it has one) becomes the account this panel trades for. */
    public void accountChanged() {
        TabbableComponent tc = TabbableComponent.getTabbableParent(this);
        if (tc != null && tc.getTabbedWindowDefaultAccount() != null && orderHandler != null) {
            orderHandler.setSelectedAccount(tc.getTabbedWindowDefaultAccount());
        }
    }
}
