// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.livecharts.pats;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import com.futuresource.imaf.IApplicationManagerListener;
import com.futuresource.imaf.IMAFStatus;
import com.futuresource.imaf.widget.extintegration.ExtPriceProvider;
import com.futuresource.imaf.widget.extintegration.ExtPriceSubscriber;
import com.futuresource.imaf.widget.extintegration.Instrument;
import com.futuresource.imaf.widget.extintegration.InstrumentExpiry;

/**
 * The chart widget, as a plain panel: it lists the instruments its price provider offers, the
 * user picks an instrument and an expiry and subscribes, and every price the provider pushes is
 * shown in the table (last, bid, ask, open, high, low, volume, times) and drawn as a line of the
 * last prices of the selected contract. It connects to no chart server: the properties given
 * ("home", "uid") are kept but not used, and no login takes place.
 */
public class PatsMQWidget extends JPanel implements ExtPriceSubscriber {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(PatsMQWidget.class);
    private static final int HISTORY = 500;

    private final Properties initProperties;
    private final List<IApplicationManagerListener> statusListeners = new CopyOnWriteArrayList<IApplicationManagerListener>();
    private IMAFStatus status = IMAFStatus.NOT_STARTED;
    private ExtPriceProvider provider;
    private Map<String, List<Instrument>> instruments = new TreeMap<String, List<Instrument>>();

    private final DefaultComboBoxModel<String> exchangeModel = new DefaultComboBoxModel<String>();
    private final DefaultComboBoxModel<Instrument> instrumentModel = new DefaultComboBoxModel<Instrument>();
    private final JComboBox<String> expiryCombo = new JComboBox<String>();
    private final QuoteTableModel quotes = new QuoteTableModel();
    private final JTable table = new JTable(quotes);
    private final LineChart chart = new LineChart();
    private final JLabel statusLabel = new JLabel(" ");

    public PatsMQWidget(Properties initProperties) {
        super(new BorderLayout());
        this.initProperties = initProperties == null ? new Properties() : initProperties;
        buildGUI();
    }

    public Properties getInitProperties() {
        return initProperties;
    }

    private void buildGUI() {
        JComboBox<String> exchangeCombo = new JComboBox<String>(exchangeModel);
        JComboBox<Instrument> instrumentCombo = new JComboBox<Instrument>(instrumentModel);
        expiryCombo.setEditable(true);
        exchangeCombo.addActionListener(e -> fillInstruments((String) exchangeModel.getSelectedItem()));
        instrumentCombo.addActionListener(e -> fillExpiries((Instrument) instrumentModel.getSelectedItem()));
        JButton add = new JButton("Add");
        add.addActionListener(e -> subscribeSelected());
        JButton remove = new JButton("Remove");
        remove.addActionListener(e -> unsubscribeSelectedRow());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Exchange"));
        top.add(exchangeCombo);
        top.add(new JLabel("Instrument"));
        top.add(instrumentCombo);
        top.add(new JLabel("Expiry"));
        top.add(expiryCombo);
        top.add(add);
        top.add(remove);
        add(top, BorderLayout.NORTH);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(e -> chart.repaint());
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(600, 150));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, chart);
        split.setResizeWeight(0.3);
        add(split, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    // ------------------------------------------------------------------ provider

    /** Takes the instruments from the provider; prices are asked for as the user subscribes. */
    public void setExtPriceProvider(ExtPriceProvider provider) {
        this.provider = provider;
        Map<String, List<Instrument>> offered = provider == null ? null : provider.getInstruments();
        instruments = new TreeMap<String, List<Instrument>>();
        if (offered != null) {
            for (Map.Entry<String, List<Instrument>> e : offered.entrySet()) {
                instruments.put(e.getKey(), e.getValue() == null ? new ArrayList<Instrument>() : new ArrayList<Instrument>(e.getValue()));
            }
        }
        exchangeModel.removeAllElements();
        for (String exchange : instruments.keySet()) {
            exchangeModel.addElement(exchange);
        }
        if (exchangeModel.getSize() > 0) {
            exchangeModel.setSelectedItem(exchangeModel.getElementAt(0));
            fillInstruments(exchangeModel.getElementAt(0));
        }
        setStatus(provider == null ? IMAFStatus.NOT_STARTED : IMAFStatus.LOGGEDIN,
                provider == null ? "No price provider" : instrumentCount() + " instruments offered");
    }

    public ExtPriceProvider getExtPriceProvider() {
        return provider;
    }

    /** The instruments offered by the provider, by exchange. */
    public Map<String, List<Instrument>> getInstruments() {
        return Collections.unmodifiableMap(instruments);
    }

    private int instrumentCount() {
        int n = 0;
        for (List<Instrument> l : instruments.values()) {
            n += l.size();
        }
        return n;
    }

    private void fillInstruments(String exchange) {
        instrumentModel.removeAllElements();
        List<Instrument> list = exchange == null ? null : instruments.get(exchange);
        if (list != null) {
            for (Instrument i : list) {
                instrumentModel.addElement(i);
            }
        }
        if (instrumentModel.getSize() > 0) {
            instrumentModel.setSelectedItem(instrumentModel.getElementAt(0));
            fillExpiries(instrumentModel.getElementAt(0));
        } else {
            fillExpiries(null);
        }
    }

    /** Offers the contract dates the session knows for the instrument (any date can be typed). */
    private void fillExpiries(Instrument instrument) {
        expiryCombo.removeAllItems();
        if (instrument == null) {
            return;
        }
        try {
            com.peltalor.api.RefDataManager rdm = com.peltalor.generalgui.ui.context.SessionContext.getSessionContext()
                    .getSession().getRefDataManager();
            com.peltalor.api.Exchange ex = rdm.getExchange(instrument.getExchange());
            com.peltalor.api.Commodity c = ex == null ? null : ex.getCommodity(instrument.getName());
            ListModel tradables = c == null ? null : c.getTradables();
            if (tradables != null) {
                for (int i = 0; i < tradables.getSize(); i++) {
                    Object t = tradables.getElementAt(i);
                    if (t instanceof com.peltalor.api.Tradable) {
                        String date = ((com.peltalor.api.Tradable) t).getDate();
                        if (date != null && ((DefaultComboBoxModel<String>) expiryCombo.getModel()).getIndexOf(date) < 0) {
                            expiryCombo.addItem(date);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            logger.debug("No contract dates for " + instrument + ": " + e);
        }
    }

    // ------------------------------------------------------------------ subscriptions

    private void subscribeSelected() {
        Instrument instrument = (Instrument) instrumentModel.getSelectedItem();
        Object expiry = expiryCombo.getEditor().getItem();
        if (instrument == null || expiry == null || expiry.toString().trim().isEmpty()) {
            statusLabel.setText("Choose an instrument and an expiry");
            return;
        }
        subscribe(new InstrumentExpiry(instrument, expiry.toString().trim()));
    }

    /** Subscribes to the contract's prices (once). */
    public void subscribe(InstrumentExpiry ie) {
        if (ie == null || quotes.indexOf(ie) >= 0) {
            return;
        }
        int row = quotes.add(ie);
        if (provider != null) {
            provider.subscribePrice(ie);
        }
        table.getSelectionModel().setSelectionInterval(row, row);
        statusLabel.setText("Subscribed to " + ie);
    }

    public void unsubscribe(InstrumentExpiry ie) {
        int row = quotes.indexOf(ie);
        if (row < 0) {
            return;
        }
        quotes.remove(row);
        if (provider != null) {
            provider.unsubscribePrice(ie);
        }
        chart.repaint();
        statusLabel.setText("Unsubscribed from " + ie);
    }

    private void unsubscribeSelectedRow() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            unsubscribe(quotes.get(table.convertRowIndexToModel(row)).instrument);
        }
    }

    public List<InstrumentExpiry> getSubscriptions() {
        List<InstrumentExpiry> l = new ArrayList<InstrumentExpiry>();
        for (int i = 0; i < quotes.getRowCount(); i++) {
            l.add(quotes.get(i).instrument);
        }
        return l;
    }

    /** The last values pushed for a subscribed contract (null when not subscribed). */
    public Map<ExtField, Object> getLastValues(InstrumentExpiry ie) {
        int row = quotes.indexOf(ie);
        return row < 0 ? null : new EnumMap<ExtField, Object>(quotes.get(row).values);
    }

    /** A price pushed by the provider: shown in the contract's row and added to its line. */
    public void updatePrice(final InstrumentExpiry ie, final Map<ExtField, Object> values) {
        if (ie == null || values == null) {
            return;
        }
        final Map<ExtField, Object> copy = new EnumMap<ExtField, Object>(ExtField.class);
        copy.putAll(values);
        Runnable r = () -> {
            int row = quotes.indexOf(ie);
            if (row < 0) {
                return;
            }
            quotes.update(row, copy);
            chart.repaint();
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    // ------------------------------------------------------------------ status

    public void addWidgetStatusListener(IApplicationManagerListener l) {
        if (l != null) {
            statusListeners.add(l);
        }
    }

    public void removeWidgetStatusListener(IApplicationManagerListener l) {
        statusListeners.remove(l);
    }

    public IMAFStatus getStatus() {
        return status;
    }

    private void setStatus(IMAFStatus newStatus, String message) {
        IMAFStatus old = status;
        status = newStatus;
        statusLabel.setText(message == null ? " " : message);
        if (old != newStatus) {
            for (IApplicationManagerListener l : statusListeners) {
                l.onStatusChanged(newStatus, old, message);
            }
        }
    }

    /** Unsubscribes everything and ends the session. */
    public void dispose() {
        for (InstrumentExpiry ie : getSubscriptions()) {
            if (provider != null) {
                provider.unsubscribePrice(ie);
            }
        }
        quotes.clear();
        setStatus(IMAFStatus.LOGGEDOUT, "Logged out");
        statusListeners.clear();
        provider = null;
    }

    // ------------------------------------------------------------------ table and chart

    private static final class Quote {
        final InstrumentExpiry instrument;
        final Map<ExtField, Object> values = new EnumMap<ExtField, Object>(ExtField.class);
        final List<Double> lastPrices = new ArrayList<Double>();

        Quote(InstrumentExpiry instrument) {
            this.instrument = instrument;
        }
    }

    private static final ExtField[] SHOWN = { ExtField.LAST, ExtField.BID, ExtField.ASK, ExtField.OPEN, ExtField.HIGH,
            ExtField.LOW, ExtField.VOLUME, ExtField.TRADESIZE, ExtField.LASTTRADETIME, ExtField.QUOTETIME };

    private static final class QuoteTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private final List<Quote> rows = new ArrayList<Quote>();

        int add(InstrumentExpiry ie) {
            rows.add(new Quote(ie));
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
            return rows.size() - 1;
        }

        void remove(int row) {
            rows.remove(row);
            fireTableRowsDeleted(row, row);
        }

        void clear() {
            rows.clear();
            fireTableDataChanged();
        }

        Quote get(int row) {
            return rows.get(row);
        }

        int indexOf(InstrumentExpiry ie) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).instrument.equals(ie)) {
                    return i;
                }
            }
            return -1;
        }

        void update(int row, Map<ExtField, Object> values) {
            Quote q = rows.get(row);
            q.values.putAll(values);
            Object last = values.get(ExtField.LAST);
            if (last instanceof Number) {
                q.lastPrices.add(((Number) last).doubleValue());
                if (q.lastPrices.size() > HISTORY) {
                    q.lastPrices.remove(0);
                }
            }
            fireTableRowsUpdated(row, row);
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return 3 + SHOWN.length;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0: return "Exchange";
                case 1: return "Instrument";
                case 2: return "Expiry";
                default:
                    String n = SHOWN[column - 3].name();
                    return n.charAt(0) + n.substring(1).toLowerCase();
            }
        }

        public Object getValueAt(int row, int column) {
            Quote q = rows.get(row);
            switch (column) {
                case 0: return q.instrument.getExchange();
                case 1: return q.instrument.getInstrumentName();
                case 2: return q.instrument.getExpiryDate();
                default: return q.values.get(SHOWN[column - 3]);
            }
        }
    }

    /** The last prices received for the selected contract, as a line. */
    private final class LineChart extends JPanel {
        private static final long serialVersionUID = 1L;

        LineChart() {
            setBackground(Color.WHITE);
            setPreferredSize(new Dimension(600, 300));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int row = table.getSelectedRow();
            if (row < 0 || row >= table.getRowCount()) {
                g.setColor(Color.GRAY);
                g.drawString("Subscribe to a contract and select it to see its prices", 10, 20);
                return;
            }
            Quote q = quotes.get(table.convertRowIndexToModel(row));
            List<Double> prices = new ArrayList<Double>(q.lastPrices);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.DARK_GRAY);
            g2.drawString(q.instrument.toString() + "  (" + prices.size() + " trades)", 10, 16);
            if (prices.isEmpty()) {
                return;
            }
            double min = Collections.min(prices);
            double max = Collections.max(prices);
            if (max - min < 1e-12) {
                max = min + 1.0;
                min = min - 1.0;
            }
            int left = 60;
            int top = 24;
            int w = Math.max(1, getWidth() - left - 10);
            int h = Math.max(1, getHeight() - top - 10);
            g2.setColor(Color.LIGHT_GRAY);
            g2.drawRect(left, top, w, h);
            g2.setColor(Color.DARK_GRAY);
            g2.drawString(String.valueOf(max), 4, top + 10);
            g2.drawString(String.valueOf(min), 4, top + h);
            g2.setColor(new Color(0x1f4e79));
            int n = prices.size();
            int px = -1;
            int py = -1;
            for (int i = 0; i < n; i++) {
                int x = left + (n == 1 ? w / 2 : (int) Math.round((double) i * w / (n - 1)));
                int y = top + (int) Math.round((max - prices.get(i)) / (max - min) * h);
                if (px >= 0) {
                    g2.drawLine(px, py, x, y);
                }
                g2.fillOval(x - 2, y - 2, 4, 4);
                px = x;
                py = y;
            }
        }
    }
}
