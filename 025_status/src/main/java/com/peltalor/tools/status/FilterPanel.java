/*
 * Builds a Swing form for choosing which orders a status view shows: exchange, commodity and
 * tradable combos, a buy/sell combo, order-type and status check boxes, a lots range and a user ID
 * field. The commodity and tradable combos are filled from the orders in the
 * DefaultOrderTableModel given to setModel, and picking a commodity narrows the tradable combo to
 * that commodity's tradables. The panel listens to its own combos; actionPerformed sends each
 * selection to the matching setter, which stores it in a field that the getters return. The
 * StatusFilter supplies the check box labels and counts, and the labels of ticked boxes are what
 * getOrderTypes and getOrderStates return. setModel has to come before any call that reads the
 * order model.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.comp.BuySellComboBox;
import com.peltalor.generalgui.ui.comp.LotsSpinner;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.DisplayableObjectComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ShadedPanel;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.DisplayableObjectComboBoxModel;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class FilterPanel extends JPanel implements ActionListener {

    /**
     * Supplies the text of every row label by resource key.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected DisplayableObjectComboBox exchangeCombo;
    protected DisplayableObjectComboBox commodityCombo;
    protected DisplayableObjectComboBox tradableCombo;
    protected BuySellComboBox buySellComboBox;

    protected Exchange exchange;
    protected Commodity commodity;

    /**
     * Stays null until setModel; setCommodities, setTradables and setCommodity with a non-null
     * argument all read it.
     */
    private DefaultOrderTableModel orderModel = null;

    protected Tradable tradable;
    protected String buySell;

    private JCheckBox typeCheck;
    private JCheckBox statusCheck;
    /**
     * Gives the labels used to build both check box panels and the counts used to walk them;
     * setFilter replaces it.
     */
    private StatusFilter statusFilter;

    private JPanel jStatusPanel;
    private JPanel jTypePanel;

    /**
     * Both sets hold the labels of ticked check boxes, so they list what is shown, as StatusFilter
     * reads them.
     */
    private HashSet statusHash = new HashSet();
    private HashSet typeHash = new HashSet();

    private JPanel lotsPanel;
    private LotsSpinner lotsFrom;
    private LotsSpinner lotsTo;
    private ListModel exchanges;

    /**
     * Type boxes are not built here, because setTypeChecks returns while orderModel is still null;
     * status boxes are built from the filter and all start ticked.
     */
    protected FilterPanel(StatusFilter statusFilter) {

        ShadedPanel containerPanel = new ShadedPanel();
        containerPanel.setDirection(3);
        containerPanel.setCycles(1);
        this.statusFilter = statusFilter;
        setOpaque(false);

        containerPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Reference data comes from the session, so a session must already be set up when the
        // panel is built.
        exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
        exchangeCombo = new DisplayableObjectComboBox(exchanges, 8, 1);

        // Each combo starts with nothing selected, meaning no filter, and its listener is added
        // after that, so this first clearing does not reach actionPerformed.
        exchangeCombo.setSelectedItem(null);
        exchangeCombo.addActionListener(this);

        commodityCombo = new DisplayableObjectComboBox(8, 1);

        commodityCombo.setSelectedItem(null);
        commodityCombo.addActionListener(this);

        tradableCombo = new DisplayableObjectComboBox(12, 1, 1);
        tradableCombo.setSelectedItem(null);
        tradableCombo.addActionListener(this);

        buySellComboBox = new BuySellComboBox(1);
        buySellComboBox.addActionListener(this);

        containerPanel.setLayout(new BorderLayout(16, 2));
        JPanel leftPanel = new JPanel(new GridBagLayout());

        JPanel rightPanel = new JPanel(new GridBagLayout());

        rightPanel.setOpaque(false);
        leftPanel.setOpaque(false);

        // With a non-zero row count GridLayout ignores the column value and derives columns from
        // the component count, so seven status boxes give 3 rows by 3 columns.
        jStatusPanel = new JPanel(new GridLayout(3, 3));
        jStatusPanel.setBorder(BorderFactory.createEtchedBorder());
        jStatusPanel.setOpaque(false);
        GuiUtils.setSmallMargins(jStatusPanel);

        // Six fixed rows with columns derived from the count, so eight type boxes give 6 rows by 2
        // columns.
        jTypePanel = new JPanel(new GridLayout(6, 0));
        jTypePanel.setOpaque(false);
        jTypePanel.setBorder(BorderFactory.createEtchedBorder());
        GuiUtils.setSmallMargins(jTypePanel);
        setTypeChecks();
        setStateChecks();
        
        // Label column
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, 0, new Insets(1, 10, 1, 1), 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        leftPanel.add(new JLabel(bundle.getString("ExchangeText"), SwingConstants.TRAILING), c);
        c.gridy++;
        leftPanel.add(new JLabel(bundle.getString("CommodityText"), SwingConstants.TRAILING), c);
        c.gridy++;
        leftPanel.add(new JLabel(bundle.getString("ContractDateText"), SwingConstants.TRAILING), c);
        c.gridy++;
        leftPanel.add(new JLabel(bundle.getString("BuyOrSellText"), SwingConstants.TRAILING), c);

        c.gridy++;
        // Type and status labels are anchored to the top so they line up with the first row of
        // their tall check box panels.
        c.anchor = GridBagConstraints.NORTHEAST;
        leftPanel.add(new JLabel(bundle.getString("OrderTypeText"), SwingConstants.TRAILING), c);
        c.gridy++;
        leftPanel.add(new JLabel(bundle.getString("StatusText"), SwingConstants.TRAILING), c);

        c.gridy++;
        c.anchor = GridBagConstraints.EAST;
        leftPanel.add(new JLabel(bundle.getString("LotsText"), SwingConstants.TRAILING), c);
        c.gridy++;
        leftPanel.add(new JLabel(bundle.getString("UserIDText"), SwingConstants.TRAILING), c);

        c.gridy++;
        // The empty component in the last row takes all extra height, keeping the rows packed at
        // the top.
        c.weighty = 1.0;
        leftPanel.add(new JComponent() {
        }, c);

        // Input column
        c.gridx++;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0;

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        leftPanel.add(exchangeCombo, c);
        c.gridy++;

        leftPanel.add(commodityCombo, c);
        c.gridy++;

        leftPanel.add(tradableCombo, c);
        c.gridy++;
        // weighty stays 1.0 for the buy/sell row and every later row of this column.
        c.weighty = 1.0;

        leftPanel.add(buySellComboBox, c);

        c.gridy++;
        // Order type check boxes
        c.fill = 15;
        leftPanel.add(jTypePanel, c);

        c.gridy++;
        // Status check boxes
        leftPanel.add(jStatusPanel, c);

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        // The two spinners sit side by side as a from-to range for lots.
        lotsFrom = new LotsSpinner();
        lotsTo = new LotsSpinner();
        lotsPanel = new JPanel();
        lotsPanel.setLayout(new BoxLayout(lotsPanel,BoxLayout.X_AXIS));
        lotsPanel.add(lotsFrom);
        lotsPanel.add(new JLabel(" to "));
        lotsPanel.add(lotsTo);

        leftPanel.add(lotsPanel, c);

        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        leftPanel.add(new JTextField(10), c);

        containerPanel.add(leftPanel, BorderLayout.WEST);
        setLayout(new GridBagLayout());
        // The framed container is placed in this panel with a 3-pixel margin on every side.
        GridBagConstraints gbc = GridBagUtils.createMarginConstraints(new Insets(3, 3, 3, 3));
        add(containerPanel, gbc);
    }

    public void setExchange(Exchange exchange) {
    }

    /**
     * Selects the given value in the combo, then passes whatever the combo ends up selecting to
     * setExchange.
     */
    public void setExchangeString(String exchange) {
        exchangeCombo.setSelectedItem(exchange);
        setExchange((Exchange) exchangeCombo.getSelectedItem());
    }

    /**
     * Acts only when the argument is a different object from the current commodity. Null refills
     * the tradable combo with every tradable; otherwise it keeps the distinct tradables whose
     * commodity matches. Example: orders on A(X), B(X), C(Y), A(X) with X chosen give [A, B].
     */
    public void setCommodity(Commodity commodity) {
        if (commodity != this.commodity) {
            if (commodity == null) {
                commodityCombo.setSelectedItem(null);
                setTradables();
            } else {
                Vector tList = new Vector();
                for (int i = 0; i < orderModel.getRowCount(); i++) {
                    Order order = orderModel.getOrder(i);
                    Tradable t = order.getTradable();
                    if (t != null) {
                        Commodity c = t.getCommodity();
                        // Commodities are matched by full display name, not by identity, and
                        // contains() drops tradables already listed.
                        if ((c != null) && (commodity.getFullDisplayName().equals(c.getFullDisplayName())) && !tList.contains(t)) {
                            tList.addElement(t);
                        }
                    }
                }
                DefaultComboBoxModel model = new DefaultComboBoxModel();
                for (int t = 0; t < tList.size(); t++) {
                    model.addElement(tList.elementAt(t));
                }
                tradableCombo.setModel(model);
            }
            // The field is set before the combo, so if the combo raises an action event back into
            // setCommodity it sees no change and stops.
            this.commodity = commodity;
            commodityCombo.setSelectedItem(commodity);
            // A tradable chosen earlier may not belong to the new commodity, so the tradable
            // choice is cleared.
            tradable = null;
            tradableCombo.setSelectedItem(null);
        }
    }

    /**
     * Order matters: setCommodity(null) does nothing when no commodity was chosen, so setTradables
     * is called explicitly, and setTypeChecks can now build the type boxes because orderModel is
     * set.
     */
    public void setModel(DefaultOrderTableModel model) {
        orderModel = model;
        setCommodities();
        setCommodity(null);
        setTypeChecks();
        setTradables();
        setTradable(null);
    }

    /**
     * Collects the distinct commodities of orders that have a tradable, in first-seen order, and
     * replaces the commodity combo's model.
     */
    protected void setCommodities() {
        Vector cList = new Vector();
        for (int t = 0; t < orderModel.getRowCount(); t++) {
            Order order = orderModel.getOrder(t);
            if (order.getTradable() != null) {
                Commodity c = order.getTradable().getCommodity();
                if (!cList.contains(c)) {
                    cList.addElement(c);
                }
            }
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int t = 0; t < cList.size(); t++) {
            Commodity c = (Commodity) cList.elementAt(t);
            model.addElement(c);
        }
        commodityCombo.setModel(new DisplayableObjectComboBoxModel(model, 1));
        commodityCombo.setActive(true);
    }

    public void setCommodityString(String commodity) {
        commodityCombo.setSelectedItem(commodity);
        setCommodity((Commodity) commodityCombo.getSelectedItem());
    }

    /**
     * The string is stored before the combo is updated, so getBuySell reflects it even if the
     * combo does not hold that value.
     */
    public void setBuySell(String buySell) {
        this.buySell = buySell;
        buySellComboBox.setSelectedItem(buySell);
        if (buySell == null) {
            buySellComboBox.setSelectedItem(null);
        }
    }

    /**
     * Lists each distinct tradable across all order rows in first-seen order. A
     * DefaultComboBoxModel selects the first element added, so the combo shows a tradable while
     * the field is unchanged; callers such as setModel then reset the selection.
     */
    public void setTradables() {
        Vector tList = new Vector();
        for (int i = 0; i < orderModel.getRowCount(); i++) {
            Order order = orderModel.getOrder(i);
            Tradable t = order.getTradable();
            if ((t != null) && !tList.contains(t)) {
                tList.addElement(t);
            }
        }
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (int t = 0; t < tList.size(); t++) {
            model.addElement(tList.elementAt(t));
        }
        tradableCombo.setModel(model);
    }

    /**
     * On a change to a non-null tradable, the exchange is passed on and the commodity combo (not
     * the commodity field) is pointed at the tradable's commodity.
     */
    public void setTradable(Tradable tradable) {
        if (tradable != this.tradable) {
            if (tradable != null) {
                setExchange(tradable.getExchange());
                if (tradable.hasCommodity()) {
                    commodityCombo.setSelectedItem(tradable.getCommodity());
                }
            }
            this.tradable = tradable;
            tradableCombo.setSelectedItem(tradable);

        }
    }

    /**
     * Selects the given value in the combo, then hands the combo's resulting selection to
     * setTradable.
     */
    public void setTradableString(String tradable) {
        tradableCombo.setSelectedItem(tradable);
        setTradable((Tradable) tradableCombo.getSelectedItem());
    }

    public Exchange getExchange() {
        return exchange;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public String getBuySell() {
        return buySell;
    }

    /**
     * Refills the shared typeHash and returns that same set, so a set obtained earlier changes on
     * the next call. Only the first getTypeCount() components are read.
     */
    public HashSet getOrderTypes() {
        Component[] components;
        int count;
        typeHash.clear();
        components = jTypePanel.getComponents();
        count = statusFilter.getTypeCount();
        for (int i = 0; i < count; i++) {
            JCheckBox check = (JCheckBox) components[i];
            // A ticked box means the type is shown, so only ticked boxes go into the set.
            if (check.isSelected()) {
                typeHash.add(check.getText());
            }
        }

        return typeHash;
    }

    /**
     * Refills and returns the shared statusHash with the labels of ticked status boxes, walking
     * the panel by the filter's state description count.
     */
    public HashSet getOrderStates() {
        Component[] components;
        int count;
        statusHash.clear();
        components = jStatusPanel.getComponents();
        count = statusFilter.getStateDescriptionsCount();
        for (int i = 0; i <= count; i++) {
            JCheckBox check = (JCheckBox) components[i];
            if (check.isSelected()) {
                statusHash.add(check.getText());
            }
        }
        return statusHash;
    }

    /**
     * Ticks the first getTypeCount() boxes of the type panel.
     */
    public void initialiseOrderTypes() {
        Component[] components;
        int count;
        components = jTypePanel.getComponents();
        count = statusFilter.getTypeCount();
        for (int j = 0; j < count; j++) {
            JCheckBox check = (JCheckBox) components[j];
            check.setSelected(true);
        }

    }

    /**
     * Adopts the caller's set as typeHash, so a later getOrderTypes clears and refills that same
     * set. Null is ignored; an empty set leaves every box ticked; {"A"} leaves only the box
     * labelled A ticked.
     */
    public void setOrderTypes(HashSet typeHash) {
        Component[] components;
        int count;
        if (typeHash != null) {
            this.typeHash = typeHash;
            // Every box is ticked first; a non-empty set then ticks only the types it names.
            initialiseOrderTypes();
            components = jTypePanel.getComponents();
            count = statusFilter.getTypeCount();
            if (!typeHash.isEmpty()) {
                    for (int j = 0; j < count; j++) {
                        JCheckBox check = (JCheckBox) components[j];
                        check.setSelected(typeHash.contains(check.getText()));
                    }
            }
        }
    }

    /**
     * Adopts the caller's set as statusHash. Null is ignored; an empty set leaves every status box
     * ticked; otherwise only boxes whose label is in the set stay ticked.
     */
    public void setOrderStates(HashSet statusHash) {
        Component[] components;
        int count;
        if (statusHash != null) {
            this.statusHash = statusHash;
            components = jStatusPanel.getComponents();
            count = statusFilter.getStateDescriptionsCount();
            // Every box is reset to ticked; a non-empty set then ticks only the statuses it names.
            initialiseOrderStates();
            if (!statusHash.isEmpty()) {
                    for (int j = 0; j <= count; j++) {
                        JCheckBox check = (JCheckBox) components[j];
                        check.setSelected(statusHash.contains(check.getText()));
                    }
            }
        }
    }

    public void initialiseOrderStates() {
        Component[] components;
        int count;

        components = jStatusPanel.getComponents();
        count = statusFilter.getStateDescriptionsCount();
        for (int j = 0; j <= count; j++) {
            JCheckBox check = (JCheckBox) components[j];
            check.setSelected(true);
        }
    }

    /**
     * Unboxes the spinner's value; the cast assumes the spinner holds an Integer.
     */
    public int getMinimumLots() {
        return (Integer) lotsFrom.getValue();
    }

    public int getMaximumLots() {
        return (Integer) lotsTo.getValue();
    }

    /**
     * Sets the spinner from the int passed through Utils.internInt.
     */
    public void setMinimumLots(int minLots) {
        lotsFrom.setValue(Utils.internInt(minLots));
    }

    public void setMaximumLots(int maxLots) {
        lotsTo.setValue(Utils.internInt(maxLots));
    }

    /**
     * Clears only the selection fields; combo contents and check boxes are left as they are.
     */
    public void dispose() {
        exchange = null;
        commodity = null;
        tradable = null;
    }

    /**
     * Only the four combos have a branch; events from the check boxes reach here and do nothing.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == exchangeCombo) {
            setExchange((Exchange) exchangeCombo.getSelectedItem());
        } else if (source == commodityCombo) {
            setCommodity((Commodity) commodityCombo.getSelectedItem());
        } else if (source == tradableCombo) {
            setTradable((Tradable) tradableCombo.getSelectedItem());
        } else if (source == buySellComboBox) {
            // A null selection is passed on as null; otherwise the item's toString() becomes the
            // stored buy/sell value.
            if (buySellComboBox.getSelectedItem() != null) {
                setBuySell(buySellComboBox.getSelectedItem().toString());
            } else
                setBuySell(null);
        }
    }

    /**
     * Returns the form to its empty state: no selections, both lots at 0, and every type and
     * status box ticked again.
     */
    public void nullify() {
        setExchange(null);
        setExchangeString(null);
        setCommodity(null);
        setCommodityString(null);
        setTradable(null);
        setTradableString(null);
        setBuySell(null);
        lotsFrom.setValue(Utils.internInt(0));
        lotsTo.setValue(Utils.internInt(0));
        typeHash.clear();
        initialiseOrderTypes();
        statusHash.clear();
        initialiseOrderStates();
    }

    /**
     * Both check box sets are rebuilt from the new filter with every box ticked, so earlier tick
     * states are lost.
     */
    public void setFilter(StatusFilter statusFilter) {
        this.statusFilter = statusFilter;
        setTypeChecks();
        setStateChecks();
    }

    /**
     * Clears the status panel and adds one ticked box per state description, labelled with its
     * toString().
     */
    private void setStateChecks() {
        Iterator statusIterator = statusFilter.getStateDescriptions().iterator();
        jStatusPanel.removeAll();
        while (statusIterator.hasNext()) {
            statusCheck = new JCheckBox(statusIterator.next().toString(), true);
            statusCheck.addActionListener(this);
            statusCheck.setOpaque(false);
            jStatusPanel.add(statusCheck);
        }

    }

    /**
     * Does nothing until a model is set; after that it asks the filter for the type descriptions
     * of the session's exchanges and adds one ticked box per description.
     */
    private void setTypeChecks() {
        if (orderModel == null) {
            return;
        }
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
        Iterator typeIterator = statusFilter.getOrderTypeDescriptions(exchanges).iterator();
        jTypePanel.removeAll();
        while (typeIterator.hasNext()) {
            typeCheck = new JCheckBox(typeIterator.next().toString(), true);
            typeCheck.setOpaque(false);
            typeCheck.addActionListener(this);
            jTypePanel.add(typeCheck);
        }

    }

}
