/*
 * Shows one order in its own window: a grid on top lists the order's history entries followed by
 * its fills, and the area below shows the details of whichever grid row is selected. A selected
 * row whose index is below the history size goes to setOrderDetails, which fills the order-info
 * panel; higher rows map to fills and go to setFillDetails, which swaps the fill panel into the
 * same slot. Both paths end by recolouring through setColourEffects, which picks buy, sell or
 * neutral colours from the order's side using four colour objects shared with StatusTool. The
 * panel listens to those colour objects and recolours on "colorChange" events, and disposeWindow
 * unregisters it. Buttons under the details print the order after a confirm dialog, export it
 * through StatusExport, or close the window.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.BuySell;
import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Fill;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.LiffeBasisOrderInfo;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.PopupButton;
import com.peltalor.swingext.ShadedPanel;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.CompoundTableModel;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * The status detail panel displays detailed information about an order that
 * has been entered: its history and fills in a grid, and the details of the
 * selected row below. The buy and sell colours are taken from the status tool.
 */
public class StatusDetailPanel extends HelpEnabledWindowPane implements ActionListener, GridListener,
        PropertyChangeListener
{
    /**
     * Every caption, column heading and button text is looked up from this one bundle;
     * ResourceBundle.getString throws MissingResourceException for a missing key, which for the
     * static column definitions happens while the class is being initialised.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Time-only medium format shared by all instances, used for the four order timing labels and
     * both fill times; DateFormat instances are not synchronized, so it belongs to the Swing event
     * thread.
     */
    private static DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);

    /**
     * Date-only medium format, used solely for the good-till date.
     */
    private static DateFormat dtf = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * Initial window width in pixels: 1300 when IS_4K_DISPLAY is set, otherwise 650; passed to
     * setWindowSize at the end of the constructor.
     */
    private static final int DETAIL_WINDOW_WIDTH =  IS_4K_DISPLAY ? 1300 : 650;
    /**
     * Height allowance for the grid, added to the bottom panel's preferred height to size the
     * window; for example without a 4K display and a bottom panel wanting 250 pixels the window
     * opens 130 + 250 = 380 pixels high.
     */
    private static final int DETAIL_GRID_HEIGTH = IS_4K_DISPLAY ? 300 : 130;

    /**
     * Eight grid columns; the first argument is the column key and the second its localized
     * heading. The price and time columns name their cell renderer classes as strings, so the
     * compiler does not check those names.
     */
    private final static ColumnDefinition[] columnDefinitions = new ColumnDefinition[]
            {
                    new ColumnDefinition("History", bundle.getString("History"), null, 11, 2, 2, null, null, true),
                    new ColumnDefinition("Status", bundle.getString("Status"), null, 9, 2, 2, null, null, true),
                    new ColumnDefinition("Price", bundle.getString("OrderPriceName"), null, 8, 2, 2, null, null, true, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer"),
                    new ColumnDefinition("FillPrice", bundle.getString("FillPrice"), null, 8, 2, 2, null, null, true, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer"),
                    new ColumnDefinition("FillLots", bundle.getString("FillLots"), null, 7, 2, 2, null, null, true),
                    new ColumnDefinition("Balance", bundle.getString("Balance"), null, 7, 2, 2, null, null, true),
                    new ColumnDefinition("Account", bundle.getString("Account"), null, 10, 2, 2, null, null, true),
                    new ColumnDefinition("Time", bundle.getString("Time"), null, 16, 2, 2, null, null, true, "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer")
            };

    /**
     * One definition shared by every detail grid; it carries the column list above and uses navy
     * as one of its colours.
     */
    private final static GridDefinition detailGridDefinition = new GridDefinition("DetailGrid", Color.white, Color.black, null, null, 0, null, null, false, false, false, false, true, false, 0, 0, 1, GUIColors.COLOR_NAVY, null, null, columnDefinitions);

    static
    {
        // Runs once at class load, after detailGridDefinition exists, so every grid built from it
        // gets FontManager's default font.
        detailGridDefinition.setFont(FontManager.getDefaultFont());
    }

    // GUI details.
    private String orderIDLabel = bundle.getString("StatusOrderID");
    /**
     * Each of these strings is passed as the add() constraint to a LabelEditLayout panel together
     * with its value component, so it serves as the caption shown beside that value.
     */
    private String reasonLabel = bundle.getString("StatusReason");
    private String lotsLabel = bundle.getString("StatusLots");
    private String typeLabel = bundle.getString("StatusOrderType");
    private String statusLabel = bundle.getString("StatusStatus");
    private String avFillPriceLabel = bundle.getString("StatusAvFillPrice");
    private String totalFilledLabel = bundle.getString("StatusTotalFilled");
    private String priceLabel = bundle.getString("StatusPrice");
    private String price2Label = bundle.getString("StatusPrice2");
    private String referenceLabel = bundle.getString("Reference");
    private String reference2Label = bundle.getString("Reference2");
    private String exchIdLabel = bundle.getString("StatusExchangeOrderID");
    private String clipSizeLabel = bundle.getString("ClipSize");
    private String clipMinSizeLabel = bundle.getString("MinClip");
    private String clipMaxSizeLabel = bundle.getString("MaxClip");
    /**
     * Appended to the order type text when the iceberg clip size is random rather than fixed.
     */
    private String randomized = bundle.getString("Randomized");
    private String createdLabel = bundle.getString("StatusCreated");
    private String hostRecLabel = bundle.getString("StatusHostRec");
    private String exchRecLabel = bundle.getString("StatusExchRec");
    private String exchAcknLabel = bundle.getString("StatusExchAckn");
    private String gtdLabel = bundle.getString("StatusGoodTill");
    /**
     * Value components for the order view; setOrderDetails writes their text and setColourEffects
     * their colour.
     */
    private JLabel orderIDText = new JLabel();
    /**
     * Centred over the top row of the order panel, spanning its three columns.
     */
    private JLabel tradableText = new JLabel("", SwingConstants.CENTER);
    /**
     * Read-only text area, two rows high, shown inside a scroll pane under the "reason" titled
     * border.
     */
    private JTextArea reasonText = new JTextArea();
    private JLabel dateText = new JLabel();
    private JLabel lotsText = new JLabel();
    private JLabel typeText = new JLabel();
    private JLabel statusText = new JLabel();
    /**
     * PriceLabel is fed either a Price with an int argument or a ready-formatted string, depending
     * on the price kind.
     */
    private PriceLabel avFillPriceText = new PriceLabel();
    private JLabel totalFilledText = new JLabel();
    private PriceLabel priceText = new PriceLabel();
    private PriceLabel price2Text = new PriceLabel();
    private JLabel clipSizeText = new JLabel();
    private JLabel clipMinSizeText = new JLabel();
    private JLabel clipMaxSizeText = new JLabel();
    private JLabel referenceText = new JLabel();
    private JLabel reference2Text = new JLabel();
    private JLabel createdText = new JLabel();
    private JLabel hostRecText = new JLabel();
    private JLabel exchRecText = new JLabel();
    private JLabel exchAcknText = new JLabel();
    private JLabel gtdText = new JLabel();
    private JLabel exchIdText = new JLabel();
    /**
     * Assigned in ExtraOrderFieldPanel's constructor and in getAlgoValuePanel; setColourEffects
     * uses all four without a null check, so both must have run before it is first called.
     */
    private LabelEditLayout extraFieldsLeftLabelEditLayout;
    private LabelEditLayout extraFieldsRightLabelEditLayout;
    private LabelEditLayout algoValuesLeftLabelEditLayout;
    private LabelEditLayout algoValuesRightLabelEditLayout;
    /**
     * Display elements built once in the constructor from the order's current info; afterwards
     * they are only recoloured.
     */
    private List<AlgoValueDisplayElement> algoValues = new ArrayList<>();

    /**
     * Created only for a type 43 order whose info is a LiffeBasisOrderInfo; they stay null
     * otherwise, so code that touches them checks the same condition or lelBasis1.
     */
    private JLabel isinCodeText;
    private JLabel methodologyText;
    private JLabel cashPriceText;
    private JLabel referenceNoText;

    /**
     * Fill captions are real JLabels rather than layout constraints because the fill panel places
     * each caption in its own GridBagLayout cell.
     */
    private JLabel fillIDLabel = new JLabel(bundle.getString("StatusFillID"));
    private JLabel fillLotsLabel = new JLabel(bundle.getString("StatusLots"));
    private JLabel fillPriceLabel = new JLabel(bundle.getString("StatusAvFillPrice"));
    private JLabel timeFilledLabel = new JLabel(bundle.getString("StatusTimeFilled"));
    private JLabel timeHostRecLabel = new JLabel(bundle.getString("StatusTimeHostRecd"));
    /**
     * Spans the top row of the fill panel across all four columns.
     */
    private JLabel fillTradableText = new JLabel("", SwingConstants.CENTER);
    private JLabel fillIDText = new JLabel();
    private JLabel fillLotsText = new JLabel();
    private PriceLabel fillPriceText = new PriceLabel();
    private JLabel timeFilledText = new JLabel();
    private JLabel timeHostRecText = new JLabel();
    private JLabel counterPartyLabel = new JLabel(bundle.getString("FillCounterParty"));
    private JLabel counterPartyText = new JLabel();
    /**
     * Shared colour objects from StatusTool; the constructor registers this panel on each and
     * disposeWindow removes it, and every listener added here needs a matching removal there or
     * the shared objects keep this panel referenced.
     */
    private GUIColor buyFGColour = StatusTool.COLOR_STATUS_BUY_FG;
    private GUIColor buyBGColor = StatusTool.COLOR_STATUS_BUY_BG;
    private GUIColor sellFGColor = StatusTool.COLOR_STATUS_SELL_FG;
    private GUIColor sellBGColor = StatusTool.COLOR_STATUS_SELL_BG;
    /**
     * Current foreground for all values and captions; recomputed by setColourEffects from side,
     * and still black while the constructor builds the layouts.
     */
    private Color valueColour = Color.black;
    /**
     * Rows are the order history entries first, then the fills, in the compound model's order.
     */
    private ProMarkGrid grid;

    // Main and other panels.
    private Order order;
    private TitledBorder reasonBorder; // Need this so can colour changed.
    /**
     * Kept as fields so setColourEffects can recolour the captions each layout draws; lelBasis1
     * and lelBasis2 exist only for basis orders.
     */
    private LabelEditLayout lelOrder;
    private LabelEditLayout lelLots;
    private LabelEditLayout lelPrices;
    private LabelEditLayout lelTiming;
    private LabelEditLayout lelBasis1;
    private LabelEditLayout lelBasis2;
    /**
     * fillPanel and orderInfoPanel take turns as detailPanel's content; setOrderDetails and
     * setFillDetails each remove one and add the other.
     */
    private JPanel fillPanel;
    private JPanel orderInfoPanel;
    private JPanel detailPanel;
    private JPanel bottomPanel;
    private JButton closeButton;
    /**
     * actionPerformed tells the buttons apart by comparing the event source against these fields.
     */
    private JButton printButton;

    // Actions
    private AbstractButton exportButton;

    /**
     * Parent component for the print dialog, the print job and the exports.
     */
    private Component component;
    /**
     * Created in the constructor, where it also builds the extra-field layouts, and refreshed by
     * setOrderDetails for each history row.
     */
    private ExtraOrderFieldPanel extraOrderFieldPanel;

    // This panel is used for displaying the extra order fields.
    class ExtraOrderFieldPanel extends JPanel
    {
        /**
         * Fields are dealt alternately into these two columns.
         */
        JPanel left, right;

        /**
         * The outer constructor sets side before creating this panel, so the initial call to
         * setOrderInfo already colours the values for the order's side.
         */
        ExtraOrderFieldPanel(OrderInfo initial)
        {
            // Two equal columns with as many rows as needed.
            setLayout(new GridLayout(0, 2));
            // Assigns the outer fields, which setColourEffects later recolours.
            extraFieldsLeftLabelEditLayout = new LabelEditLayout();
            extraFieldsRightLabelEditLayout = new LabelEditLayout();
            left = new JPanel(extraFieldsLeftLabelEditLayout);
            right = new JPanel(extraFieldsRightLabelEditLayout);
            left.setOpaque(false);
            right.setOpaque(false);
            add(left);
            add(right);
            setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            setOpaque(false);
            setOrderInfo(initial);
        }

        /**
         * Rebuilds both columns from the given info. A null info or a null field list returns
         * early and leaves the fields already shown. Fields alternate starting on the left: with
         * five fields the left column gets the first, third and fifth and the right column the
         * second and fourth.
         */
        public void setOrderInfo(OrderInfo orderInfo)
        {
            if (orderInfo == null)
                return;
            List<ExtraOrderFieldDisplayElement> extraOrderElements = new ArrayList<>();
            if (orderInfo.getExtraOrderFields() == null)
                return;
            Iterator<ExtraOrderField> extraOrderFields = orderInfo.getExtraOrderFields().iterator();
            while (extraOrderFields.hasNext())
                extraOrderElements.add(new ExtraOrderFieldDisplayElement(extraOrderFields.next()));
            boolean leftPosition = true;
            // Cleared before re-adding so selecting another history row replaces the fields
            // instead of adding to them.
            left.removeAll();
            right.removeAll();
            for (Iterator<ExtraOrderFieldDisplayElement> extraOrderElementsIterator = extraOrderElements.iterator(); extraOrderElementsIterator.hasNext(); )
            {
                ExtraOrderFieldDisplayElement element = extraOrderElementsIterator.next();
                if (leftPosition)
                    left.add(element.getValueLabel(), element.getName());
                else
                    right.add(element.getValueLabel(), element.getName());
                // Flips after each field so the next one goes to the other column.
                leftPosition = !leftPosition;
            }
            // Colour comes straight from the shared buy or sell colour for the current side, or
            // black when side is neither.
            Color c = null;
            if (side == BuySell.BUY.getId())
                c = buyFGColour.getColor();
            else if (side == BuySell.SELL.getId())
                c = sellFGColor.getColor();
            else
                c = Color.black;
            for (Iterator<ExtraOrderFieldDisplayElement> fieldsIterator = extraOrderElements.iterator(); fieldsIterator.hasNext(); )
            {
                ExtraOrderFieldDisplayElement element = fieldsIterator.next();
                // Sets each value label's colour; captions are coloured through the layouts by
                // setColourEffects.
                if (element != null)
                    element.setForeground(c);
            }
            repaint();
        }
    }

    // Used to show relevant sell/buy colours for the labels and background.
    private int side = -1;

    /**
     * Builds the whole window and shows it. The order must be non-null and its buy/sell, order
     * info and order type are dereferenced, so all of them must be present. Layouts are built
     * first, then the grid and buttons, and setOrderDetails runs last because its recolouring
     * needs every layout to exist.
     */
    protected StatusDetailPanel(Order order, Component component)
    {
        setWindowIcon(Branding.getFrameIcon());
        GridBagLayout gbl = new GridBagLayout();
        // Registers for changes to all four shared colours; propertyChange then recolours the
        // panel.
        buyFGColour.addPropertyChangeListener(this);
        buyBGColor.addPropertyChangeListener(this);
        sellFGColor.addPropertyChangeListener(this);
        sellBGColor.addPropertyChangeListener(this);
        setRestorable(false);
        setWindowVisible(true);
        setLayout(new BorderLayout());
        setName("StatusDetail");
        this.order = order;
        // Must precede creating ExtraOrderFieldPanel, whose setOrderInfo reads side to pick the
        // value colour.
        side = order.getBuySell().getId();
        this.component = component;

         // layouts
        bottomPanel = new JPanel();
        fillPanel = new JPanel();
        orderInfoPanel = new JPanel();
        detailPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        detailPanel.setLayout(new BorderLayout());
        detailPanel.add(orderInfoPanel, BorderLayout.CENTER);
        extraOrderFieldPanel = new ExtraOrderFieldPanel(order.getOrderInfo());
        // A null list leaves algoValues empty, so the algo panel is added with no rows.
        List<AlgoValue> algoValues = order.getOrderInfo().getAlgoValues();
        if (algoValues != null)
        {
            for (AlgoValue algoValue : algoValues)
            {
                AlgoValueDisplayElement displayElement = new AlgoValueDisplayElement(algoValue);
                this.algoValues.add(displayElement);
            }
        }
        orderInfoPanel.setOpaque(false);
        fillPanel.setOpaque(false);
        detailPanel.setOpaque(false);
        // Create a standard border/margin here around the detail panel.
        // First the border.
        GridBagConstraints gbc = GridBagUtils.createMarginConstraints(new Insets(2, 2, 2, 2));
        // BOTH lets the detail panel stretch to fill the bevelled border panel.
        gbc.fill = GridBagConstraints.BOTH;
        ShadedPanel borderPanel = new ShadedPanel(gbl);
        borderPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // setConstraints is called on the layout that borderPanel owns, before adding, so the
        // constraints take effect for that child.
        gbl.setConstraints(detailPanel, gbc);
        borderPanel.setOpaque(false);
        borderPanel.add(detailPanel);
        // Next the margin.
        gbl = new GridBagLayout();
        // gbl was replaced with a fresh layout just above, so these margin constraints belong to
        // the margin panel's layout and not the border panel's.
        gbc = GridBagUtils.createMarginConstraints(new Insets(5, 5, 5, 5));
        JPanel marginPanel = new JPanel(gbl);
        gbl.setConstraints(borderPanel, gbc);
        marginPanel.add(borderPanel);
        // Order details panel
        JPanel instrumentPanel = new JPanel();
        lelOrder = new LabelEditLayout(0, 5);
        lelOrder.setLabelForeGround(valueColour);
        instrumentPanel.setLayout(lelOrder);
        instrumentPanel.setOpaque(false);
        // Reason panel
        JPanel reasonPanel = new JPanel();
        reasonPanel.setOpaque(false);
        // Kept as a field so setColourEffects can change the title colour; the title itself is
        // drawn in an italic form of the look-and-feel's titled-border font.
        reasonBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0), reasonLabel, TitledBorder.LEADING, TitledBorder.ABOVE_TOP);
        Font font = UIManager.getDefaults().getFont("TitledBorder.font");
        reasonBorder.setTitleFont(font.deriveFont(Font.ITALIC));
        reasonBorder.setTitleColor(valueColour);
        reasonPanel.setBorder(reasonBorder);
        reasonPanel.setLayout(new BoxLayout(reasonPanel, BoxLayout.X_AXIS));
        JScrollPane spReason = new JScrollPane();
        spReason.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        spReason.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        reasonPanel.add(spReason);
        // Two visible rows; longer reasons scroll vertically.
        reasonText.setRows(2);
        reasonText.setEditable(false);
        spReason.setViewportView(reasonText);
        // Lots details panel
        JPanel lotsPanel = new JPanel();
        lelLots = new LabelEditLayout(0, 5);
        lotsPanel.setLayout(lelLots);
        lotsPanel.setOpaque(false);

        // Each caption string is the constraint, so LabelEditLayout draws it beside its value
        // label.
        lotsPanel.add(orderIDText, orderIDLabel);
        lotsPanel.add(lotsText, lotsLabel);
        lotsPanel.add(typeText, typeLabel);
        lotsPanel.add(statusText, statusLabel);
        lotsPanel.add(exchIdText, exchIdLabel);
        // Prices details panel
        JPanel statusPanel = new JPanel();
        lelPrices = new LabelEditLayout(0, 5);
        statusPanel.setLayout(lelPrices);
        statusPanel.setOpaque(false);
        // Nine price and reference rows; the clip rows are filled only when the order has iceberg
        // attributes.
        statusPanel.add(avFillPriceText, avFillPriceLabel);
        statusPanel.add(totalFilledText, totalFilledLabel);
        statusPanel.add(priceText, priceLabel);
        statusPanel.add(price2Text, price2Label);
        statusPanel.add(clipSizeText, clipSizeLabel);
        statusPanel.add(clipMinSizeText, clipMinSizeLabel);
        statusPanel.add(clipMaxSizeText, clipMaxSizeLabel);
        statusPanel.add(referenceText, referenceLabel);
        statusPanel.add(reference2Text, reference2Label);
        // Times details panel
        JPanel timingsPanel = new JPanel();
        timingsPanel.setOpaque(false);
        lelTiming = new LabelEditLayout(0, 5);
        timingsPanel.setLayout(lelTiming);
        timingsPanel.add(createdText, createdLabel);
        timingsPanel.add(hostRecText, hostRecLabel);
        timingsPanel.add(exchRecText, exchRecLabel);
        timingsPanel.add(exchAcknText, exchAcknLabel);

        // Good-till is the last timing row and uses the date format instead of the time format.
        timingsPanel.add(gtdText, gtdLabel);

        // Stays null unless this is a basis order, in which case its row is added to the grid bag
        // below.
        JPanel liffeBasis = null;
        // Order type 43 is the Liffe basis order.
        if(order.getOrderType().getOrderTypeId() == 43 && order.getOrderInfo() instanceof LiffeBasisOrderInfo){
            // Both the type id and the info class must match, the same test setOrderDetails uses
            // before casting to LiffeBasisOrderInfo.
            liffeBasis = new JPanel();
            liffeBasis.setOpaque(false);
            lelBasis1 = new LabelEditLayout(0, 5);
            lelBasis2 = new LabelEditLayout(0, 5);
            JPanel basis1 = new JPanel(lelBasis1);
            JPanel basis2 = new JPanel(lelBasis2);
            basis1.setOpaque(false);
            basis2.setOpaque(false);

            isinCodeText = new JLabel();
            basis1.add(isinCodeText, bundle.getString("StatusISINCode"));
            methodologyText = new JLabel();
            basis1.add(methodologyText, bundle.getString("StatusMethodology"));

            cashPriceText = new JLabel();
            basis2.add(cashPriceText, bundle.getString("StatusCashPrice"));
            referenceNoText = new JLabel();
            basis2.add(referenceNoText, bundle.getString("StatusReferenceNo"));

            // JPanel's default FlowLayout places the two basis columns side by side.
            liffeBasis.add(basis1);
            liffeBasis.add(basis2);
        }

        // orderInfoPanel
        orderInfoPanel.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell; GridBagLayout copies the constraints on
        // each add, so later changes do not move earlier components.
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(0,10,0,0);
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.CENTER;
        // Equal horizontal weight for the three columns so extra width is shared between them.
        gc.weightx = 0.25;
        gc.gridx = 0;
        gc.gridy = 0;
        // Row 0 holds the tradable name across all three columns.
        gc.gridwidth = 3;

        orderInfoPanel.add(tradableText, gc);

        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        gc.weightx = 0.25;
        gc.gridx = 0;
        gc.gridy = 1;
        // Row 1 holds the lots, prices and timings panels, one per column.
        gc.gridwidth = 1;

        orderInfoPanel.add(lotsPanel, gc);

        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 0.25;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridwidth = 1;

        orderInfoPanel.add(statusPanel, gc);

        // Timings hug the bottom-right corner of their cell.
        gc.anchor = GridBagConstraints.LAST_LINE_END;
        gc.weightx = 0.25;
        gc.gridx = 2;
        gc.gridy = 1;
        gc.gridwidth = 1;

        orderInfoPanel.add(timingsPanel, gc);

        // The basis row goes at row 2 when present; the rows after it increment gridy so they stay
        // contiguous either way.
        if(liffeBasis != null){
            gc.anchor = GridBagConstraints.CENTER;
            gc.gridx = 0;
            gc.gridy++;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            orderInfoPanel.add(liffeBasis,gc);
        }

        // Without a basis row the algo values, extra fields and reason land on rows 2, 3 and 4;
        // with one they land on 3, 4 and 5.
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        // getAlgoValuePanel also creates the algo layouts that setColourEffects needs.
        orderInfoPanel.add(getAlgoValuePanel(), gc);

        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        orderInfoPanel.add(extraOrderFieldPanel, gc);

        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 1;
        gc.gridx = 0;
        gc.gridy++;
        gc.gridwidth = GridBagConstraints.REMAINDER;

        orderInfoPanel.add(reasonPanel, gc);

        // fillPanel
        fillPanel.setLayout(new GridBagLayout());
        // Now build up the details panel.
        CompoundTableModel compoundTableModel = new CompoundTableModel(new WrappedOrderInfoTableModel(order),
                new WrappedFillTableModel(order));

        // The model's history rows come before its fill rows; gridRowSelectionChanged depends on
        // that order to split a row index between history and fills.
        grid = new ProMarkGrid(detailGridDefinition, compoundTableModel);
        // Registered before the first row is selected and with single selection, so only one row
        // drives the detail view at a time.
        grid.addGridListener(this);
        grid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // An empty model leaves nothing selected and the view shows the info passed to
        // setOrderDetails below.
        if (grid.getModel().getRowCount() > 0)
            grid.setSelectedRow(0);
        JPanel buttonPanel = createButtonPanel();
        // Adding detailPanel here takes it out of the border panel built above, since a Swing
        // component has one parent at a time.
        bottomPanel.add(detailPanel, BorderLayout.CENTER);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Give the grid the same preferred height as the detail and button
        // panels combined.
        grid.setPreferredSize(new Dimension(grid.getPreferredSize().width, bottomPanel.getPreferredSize().height));

        //-- add fill panels to Layout

        gc = new GridBagConstraints();
        // Fill layout: captions sit in columns 0 and 2 with no horizontal weight, values in
        // columns 1 and 3 with weight 1, so extra width goes to the values.
        gc.insets = new Insets(0,0,10,0);
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.CENTER;
        gc.weightx = 0.25;
        gc.gridx = 0;
        gc.gridy = 0;
        // Fill tradable name spans all four columns with 10 pixels of space below it.
        gc.gridwidth = 4;
        fillPanel.add(fillTradableText,gc);


        // This anchor stays in force for every fill cell that follows, because gc is not reset
        // afterwards.
        gc.anchor = GridBagConstraints.FIRST_LINE_START;
        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.gridwidth = 1;
        fillPanel.add(fillIDLabel,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 1.0;
        gc.gridx = 1;
        gc.gridy = 1;
        // The fill ID value spans columns 1 to 3 because its row has no right-hand pair.
        gc.gridwidth = 3;
        fillPanel.add(fillIDText,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 2;
        gc.gridwidth = 1;
        fillPanel.add(fillLotsLabel,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 1.0;
        gc.gridx = 1;
        gc.gridy = 2;
        gc.gridwidth = 1;
        fillPanel.add(fillLotsText,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 3;
        gc.gridwidth = 1;
        fillPanel.add(fillPriceLabel,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 1.0;
        gc.gridx = 1;
        gc.gridy = 3;
        gc.gridwidth = 1;
        fillPanel.add(fillPriceText,gc);

        // The counterparty row is the last of the left pair, so it gets a 10-pixel bottom inset.
        gc.insets = new Insets(0,5,10,0);
        gc.weightx = 0;
        gc.gridx = 0;
        gc.gridy = 4;
        gc.gridwidth = 1;
        fillPanel.add(counterPartyLabel,gc);

        gc.insets = new Insets(0,5,10,0);
        gc.weightx = 1.0;
        gc.gridx = 1;
        gc.gridy = 4;
        gc.gridwidth = 1;
        fillPanel.add(counterPartyText,gc);

        // The right pair starts on row 2 in columns 2 and 3, next to the lots row.
        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 0;
        gc.gridx = 2;
        gc.gridy = 2;
        gc.gridwidth = 1;
        fillPanel.add(timeFilledLabel,gc);

        gc.insets = new Insets(0,5,0,0);
        gc.weightx = 1.0;
        gc.gridx = 3;
        gc.gridy = 2;
        gc.gridwidth = 1;
        fillPanel.add(timeFilledText,gc);


        // The host-received pair is the last of the right column pairs, so it also gets the
        // 10-pixel bottom inset.
        gc.insets = new Insets(0,5,10,0);
        gc.weightx = 0;
        gc.gridx = 2;
        gc.gridy = 3;
        gc.gridwidth = 1;
        fillPanel.add(timeHostRecLabel,gc);

        gc.insets = new Insets(0,5,10,0);
        gc.weightx = 1.0;
        gc.gridx = 3;
        gc.gridy = 3;
        gc.gridwidth = 1;
        fillPanel.add(timeHostRecText,gc);


        // All this is just to create a relatively standard border/margin
        // round the grid.
        gbl = new GridBagLayout();
        // The grid gets the same bevel-plus-margin wrapping the detail panel was given above.
        JPanel gridBorderPanel = new JPanel(gbl);
        gridBorderPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        gbc = GridBagUtils.createMarginConstraints(new Insets(2, 2, 2, 2));
        gbl.setConstraints(grid, gbc);
        gridBorderPanel.add(grid);
        // Next the margin.
        gbl = new GridBagLayout();
        gbc = GridBagUtils.createMarginConstraints(new Insets(5, 5, 5, 5));
        JPanel gridMarginPanel = new JPanel(gbl);
        gbl.setConstraints(gridBorderPanel, gbc);
        gridMarginPanel.add(gridBorderPanel);

        // BorderLayout gives all extra height to the grid in the centre; the bottom panel keeps
        // its preferred height.
        add(gridMarginPanel, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        // Called explicitly with the order's current info after every layout exists; it also
        // applies the first colouring and puts the order panel in place.
        setOrderDetails(order.getOrderInfo());
        // Height is derived from the finished bottom panel, so it must run after the details have
        // been filled in.
        setWindowSize(DETAIL_WINDOW_WIDTH, DETAIL_GRID_HEIGTH + bottomPanel.getPreferredSize().height);
        setVisible(true);
    }

    /**
     * Builds a two-column panel from algoValues, alternating left and right as
     * ExtraOrderFieldPanel does, and stores its two layouts in fields so a second call would
     * replace them; an empty list gives an empty panel.
     */
    private JPanel getAlgoValuePanel()
    {
        JPanel panel = new JPanel(new GridLayout(0, 2));

        algoValuesLeftLabelEditLayout = new LabelEditLayout();
        algoValuesRightLabelEditLayout = new LabelEditLayout();

        JPanel left = new JPanel(algoValuesLeftLabelEditLayout);
        left.setOpaque(false);
        JPanel right = new JPanel(algoValuesRightLabelEditLayout);
        right.setOpaque(false);
        panel.add(left);
        panel.add(right);
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.setOpaque(false);

        boolean leftPosition = true;
        for (Iterator<AlgoValueDisplayElement> algoValueElements = algoValues.iterator(); algoValueElements.hasNext(); )
        {
            AlgoValueDisplayElement element = algoValueElements.next();
            if (leftPosition)
                left.add(element.getValueLabel(), element.getName());
            else
                right.add(element.getValueLabel(), element.getName());
            leftPosition = !leftPosition;
        }
        return panel;
    }

    @Override
    public void closed()
    {
        // After the superclass close handling, removes this panel as a "NumbersGroup" listener
        // from the global GUI settings.
        super.closed();
        GUISettings.getSettings().removePropertyChangeListener("NumbersGroup", this);
    }

    public boolean isQueryOnExitAllowed()
    {
        // This window never asks for confirmation when the application exits.
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only "colorChange" events matter; other property names from the shared colours are
        // ignored. The colours are recomputed from the current side.
        if (evt.getPropertyName().equals("colorChange"))
        {
            setColourEffects();
            repaint();
        }
    }
    /**
     * Lays out print and export on the left and close on the right, with glue between them taking
     * the spare width.
     */
    private JPanel createButtonPanel()
    {
        JPanel  buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        GuiUtils.setSmallMargins(buttonPanel);
        printButton = new JButton(bundle.getString("PrintButtonText"), ImageManager.getLocalizedImageIcon(bundle, "Print_image"));
        printButton.addActionListener(this);
        buttonPanel.add(printButton);
        // When the default language is English a single export button exports in the default
        // locale; otherwise a popup offers the root locale and the default locale.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            exportButton = new JButton(new ExportAction());
        else
            exportButton = createExportPopupMenu();
        buttonPanel.add(exportButton);
        buttonPanel.add(Box.createGlue());
        closeButton = new JButton(bundle.getString("StatusCloseButtonText"), ImageManager.getLocalizedImageIcon(bundle, "Cancel_image"));
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);
        return buttonPanel;
    }

    protected boolean createGUI()
    {
        setVisible(true);
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Only the close and print buttons are registered with this listener; export uses its own
        // actions.
        Object source = evt.getSource();
        if (source == closeButton)
        {
            // false is passed to the inherited close method.
            close(false);
        }
        else if(source == printButton)
        {
            // Asks which parts to print, starting from a fresh Parameters object.
            StatusPrintPanel statusPrintPanel = new StatusPrintPanel(component, new Parameters());
            int result = DialogPane.showConfirmDialog(component, statusPrintPanel, bundle.getString("StatusPrintTitle"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            // Cancelling or closing the dialog prints nothing.
            if (result == JOptionPane.OK_OPTION)
            {
                boolean fillsReqd = statusPrintPanel.getParameters().printFillsParam;
                boolean histReqd = statusPrintPanel.getParameters().printHistoryParam;
                // The print job takes a list model, so this order is wrapped as its only element.
                final DefaultListModel defaultListModel = new DefaultListModel();
                defaultListModel.addElement(order);
                // Constructing StatusPrint starts the print; the instance is not kept.
                new StatusPrint(component, defaultListModel, 4, fillsReqd, histReqd);
            }
        }
    }

    /**
     * GridListener callbacks this panel does not use; only row selection changes update the
     * details.
     */
    public void gridActiveCellChanged(GridEvent event)
    {
    }

    public void gridCellClicked(GridEvent event)
    {
    }

    public void gridCellDoubleClicked(GridEvent event)
    {
    }

    public void gridFocusCellChanged(GridEvent event)
    {
    }

    /**
     * Shows one history entry: the values come from the given info while the tradable name and
     * side come from the order itself, so they are the same for every history row. Null or empty
     * ids and references are shown as a single space rather than no text.
     */
    private void setOrderDetails(OrderInfo orderInfo)
    {
        orderIDText.setText(orderInfo.getPATSId());
        typeText.setText(getOrderTypeText(orderInfo));
        String exchId = orderInfo.getExchangeOrderId();
        exchIdText.setText((exchId == null) || (exchId.length() == 0) ? " " : exchId);
        tradableText.setText(order.getTradable().getFullDisplayName());
        reasonText.setText(orderInfo.getReason());
        dateText.setText(order.getTradable().getShortDisplayName());
        lotsText.setText(Integer.toString(orderInfo.getLots()));
        statusText.setText(orderInfo.getStateDescription());
        String ref = orderInfo.getReference();
        referenceText.setText(ref == null || ref.length() == 0 ? " " : ref);
        String ref2 = orderInfo.getBigReference();
        reference2Text.setText(ref2 == null || ref2.length() == 0?" ":ref2);
        // A null average price means there is nothing to show, so the label is blanked with a
        // space.
        Double averagePrice = orderInfo.getAveragePrice(true);

        if (averagePrice != null)
        {
            // Fractional prices are shown from the Price object; any other price is shown as the
            // formatted average string.
            Price average = PriceUtils.getAveragePrice(averagePrice, order.getTradable(), order.getBuySell());
            if (average instanceof FractionalPrice)
                avFillPriceText.setPrice(average, 0);
            else
                avFillPriceText.setPrice(PriceUtils.getFormattedAveragePrice(averagePrice, order.getTradable(), order.getBuySell()));
        }
        else
        {
            avFillPriceText.setPrice(" ");
        }
        totalFilledText.setText(Integer.toString(orderInfo.getFilledLots()));
        com.peltalor.api.OrderType orderType = orderInfo.getOrderType();

        // price2 is cleared first and filled only if the type needs two prices; a null type is
        // treated as needing both. With one required price only the first price is set, with two
        // both are.
        price2Text.setPrice(null, 0);
        if (orderType == null || orderType.getNumPricesReqd() >= 1)
        {
            priceText.setPrice(orderInfo.getPrice(), 0);
            if (orderType == null || orderType.getNumPricesReqd() >= 2)
                price2Text.setPrice(orderInfo.getPrice2(), 0);
        }
        setClipSizeText(orderInfo);
        // Update side info even though it may be unchanged.
        BuySell bs = order.getBuySell();
        // side is refreshed from the order on every call, so the recolouring below always uses the
        // order's side.
        if (bs != null)
            side = (order == null ? -1 : bs.getId());
        // Timings
        Date time = orderInfo.getTimeSent();
        // A missing timestamp shows as an empty label.
        createdText.setText(time == null ? "" : tf.format(time));
        time = orderInfo.getTimeHostReceived();
        hostRecText.setText(time == null ? "" : tf.format(time));
        time = orderInfo.getTimeExchangeReceived();
        exchRecText.setText(time == null ? "" : tf.format(time));
        time = orderInfo.getTimeExchangeAck();
        exchAcknText.setText(time == null ? "" : tf.format(time));

        Date gtd = orderInfo.getGTD();
        // Good-till shows only the date, since it uses dtf.
        gtdText.setText(gtd == null ? "" : dtf.format(gtd));
        // Extra Order fields
        extraOrderFieldPanel.setOrderInfo(orderInfo);

        // The basis labels exist only if the constructor found a type 43 basis order; the
        // instanceof test also guards the cast below.
        if(order.getOrderType().getOrderTypeId() == 43 && orderInfo instanceof LiffeBasisOrderInfo){
            LiffeBasisOrderInfo basisInfo = (LiffeBasisOrderInfo)orderInfo;
            isinCodeText.setText(basisInfo.getIsinCode()==null?" ":basisInfo.getIsinCode());
            methodologyText.setText(basisInfo.getMethodology()==null?" ":basisInfo.getMethodology());
            cashPriceText.setText(basisInfo.getCashPrice()==null?" ":basisInfo.getCashPrice());
            referenceNoText.setText(basisInfo.getReferenceNo()==null? " ":basisInfo.getReferenceNo());
        }


        // Now update foreground and background colours.
        setColourEffects();
        // Finally switch back to order when displaying a new selected order
        // if in fill panel.
        detailPanel.remove(fillPanel);
        // Removing a component that is not a child does nothing, so this works whether the fill
        // panel or the order panel was showing; with no constraint BorderLayout places the panel
        // in the centre.
        detailPanel.add(orderInfoPanel);
        // The child swap needs revalidate to lay out again and repaint to redraw.
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    /**
     * Buy uses the buy colours and sell the sell colours; any other side, including the initial
     * -1, gives black text on a light grey bottom panel.
     */
    private void setColourEffects()
    {
        if (side == com.peltalor.api.BuySell.BUY.getId())
        {
            valueColour = buyFGColour.getColor();
            bottomPanel.setBackground(buyBGColor.getColor());
        }
        else if (side == com.peltalor.api.BuySell.SELL.getId())
        {
            valueColour = sellFGColor.getColor();
            bottomPanel.setBackground(sellBGColor.getColor());
        }
        else
        {
            valueColour = Color.black;
            bottomPanel.setBackground(Color.lightGray);
        }
        // Layouts that may not yet exist are checked for null; the extra-field and algo layouts
        // below are not, so they must already be built.
        if (lelOrder != null)
            lelOrder.setLabelForeGround(valueColour);
        orderIDText.setForeground(valueColour);
        exchIdText.setForeground(valueColour);
        tradableText.setForeground(valueColour);
        dateText.setForeground(valueColour);
        lotsText.setForeground(valueColour);
        typeText.setForeground(valueColour);
        statusText.setForeground(valueColour);
        avFillPriceText.setForeground(valueColour);
        clipSizeText.setForeground(valueColour);
        clipMinSizeText.setForeground(valueColour);
        clipMaxSizeText.setForeground(valueColour);
        totalFilledText.setForeground(valueColour);
        priceText.setForeground(valueColour);
        price2Text.setForeground(valueColour);
        referenceText.setForeground(valueColour);
        reference2Text.setForeground(valueColour);
        reasonBorder.setTitleColor(valueColour);
        createdText.setForeground(valueColour);
        hostRecText.setForeground(valueColour);
        exchRecText.setForeground(valueColour);
        exchAcknText.setForeground(valueColour);

        gtdText.setForeground(valueColour);

        extraFieldsLeftLabelEditLayout.setLabelForeGround(valueColour);
        extraFieldsRightLabelEditLayout.setLabelForeGround(valueColour);
        algoValuesLeftLabelEditLayout.setLabelForeGround(valueColour);
        algoValuesRightLabelEditLayout.setLabelForeGround(valueColour);
        // Each algo value label is recoloured; the captions come from the layouts above.
        for (Iterator<AlgoValueDisplayElement> algoValuesIterator = algoValues.iterator(); algoValuesIterator.hasNext(); )
        {
            AlgoValueDisplayElement element = algoValuesIterator.next();
            if (element != null)
                element.setForeground(valueColour);
        }
        if (lelPrices != null)
            lelPrices.setLabelForeGround(valueColour);
        if (lelLots != null)
            lelLots.setLabelForeGround(valueColour);
        if (lelTiming != null)
            lelTiming.setLabelForeGround(valueColour);
        // The basis group is recoloured only when it was built, which lelBasis1 being non-null
        // signals.
        if(lelBasis1 !=null){
            lelBasis1.setLabelForeGround(valueColour);
            lelBasis2.setLabelForeGround(valueColour);
            isinCodeText.setForeground(valueColour);
            methodologyText.setForeground(valueColour);
            cashPriceText.setForeground(valueColour);
            referenceNoText.setForeground(valueColour);

        }

        // Fill components are recoloured even while the order panel is showing, so they are right
        // when a fill row is chosen.
        fillLotsLabel.setForeground(valueColour);
        fillLotsText.setForeground(valueColour);
        fillPriceLabel.setForeground(valueColour);
        fillPriceText.setForeground(valueColour);
        timeFilledLabel.setForeground(valueColour);
        timeFilledText.setForeground(valueColour);
        timeHostRecLabel.setForeground(valueColour);
        timeHostRecText.setForeground(valueColour);
        fillIDLabel.setForeground(valueColour);
        fillIDText.setForeground(valueColour);
        fillTradableText.setForeground(valueColour);
        counterPartyLabel.setForeground(valueColour);
        counterPartyText.setForeground(valueColour);
    }

    /**
     * A fixed clip shows its size in the clip size row; a random clip fills the minimum and
     * maximum rows. Without iceberg attributes the three labels keep their existing text.
     */
    private void setClipSizeText(OrderInfo orderInfo)
    {
        IcebergAttributes ia = orderInfo.getIcebergAttributes();
        if (ia != null)
        {
            if (ia.getIsFixedClipSize())
            {
                clipSizeText.setText(String.valueOf(ia.getFixedClipSize()));
            }
            else
            {
                clipMinSizeText.setText(String.valueOf(ia.getMinimumRandomClipSize()));
                clipMaxSizeText.setText(String.valueOf(ia.getMaximumRandomClipSize()));
            }
        }
    }

    /**
     * Returns the order type's short display name, followed by a space and the randomized text
     * when the iceberg clip is random; for a type shown as "X" with random clips the result is "X"
     * plus a space and that text. A missing order type yields an error string instead.
     */
    private String getOrderTypeText(OrderInfo info)
    {
        if (info.getOrderType() == null)
            return "Internal Error: No BestX order type set";
        String text = info.getOrderType().getShortDisplayName();
        IcebergAttributes ia = info.getIcebergAttributes();
        if (ia != null)
            text += (ia.getIsFixedClipSize() ? "" : (" " + randomized));
        return text;
    }

    /**
     * Shows one fill and swaps the fill panel into the detail area in place of the order panel.
     * The price label is updated only when the fill has a price.
     */
    private void setFillDetails(Fill fill)
    {
        fillIDText.setText(fill.getId());
        fillTradableText.setText(fill.getTradable().getFullDisplayName());
        fillLotsText.setText(Integer.toString(fill.getLots()));
        if (fill.getPrice() != null)
            fillPriceText.setPrice(fill.getPrice(), 0);
        if (fill.getTimeFilled() != null)
            timeFilledText.setText(tf.format(fill.getTimeFilled()));
        else
            timeFilledText.setText("");
        if (fill.getTimeHostReceived() != null)
            timeHostRecText.setText(tf.format(fill.getTimeHostReceived()));
        else
            timeHostRecText.setText("");
        String counterParty = fill.getCounterParty();
        // An empty counterparty hides both the caption and the value.
        boolean visible = counterParty.length() > 0;
        counterPartyText.setText(counterParty);
        counterPartyText.setVisible(visible);
        counterPartyLabel.setVisible(visible);

        detailPanel.remove(orderInfoPanel);
        detailPanel.add(fillPanel);
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    /**
     * Maps the first selected row onto history or fills. With a history of 3, rows 0 to 2 show
     * history entries 0 to 2 and row 4 shows fill 1 (4 - 3). No selected row changes nothing.
     */
    public void gridRowSelectionChanged(GridEvent event)
    {
        int orderInfoCount;
        orderInfoCount = order.getOrderHistory().getSize();

        int[] rows = grid.getSelectedRows();
        if (rows.length > 0)
        {
            int row = rows[0];
            if (row < orderInfoCount)
                setOrderDetails((OrderInfo) order.getOrderHistory().getElementAt(row));
            else
                setFillDetails((Fill) order.getFills().getElementAt(row - orderInfoCount));
        }
    }

    /**
     * Nothing to initialise; the constructor builds everything.
     */
    protected void init()
    {
    }

    @Override
    public void disposeWindow()
    {
        // After the superclass dispose, removes this panel from all four shared colours that the
        // constructor registered it on.
        super.disposeWindow();
        buyFGColour.removePropertyChangeListener(this);
        buyBGColor.removePropertyChangeListener(this);
        sellFGColor.removePropertyChangeListener(this);
        sellBGColor.removePropertyChangeListener(this);
    }

    public String getHelpId()
    {
        // Same id as the window name set in the constructor.
        return "StatusDetail";
    }

    /**
     * The popup opens above the button and lists a root-locale export and a default-locale export.
     */
    protected PopupButton createExportPopupMenu() {
        JPopupMenu exportMenu = new JPopupMenu();
        PopupButton exportButton = new PopupButton(bundle.getString("ExportButtonText"), ImageManager.getLocalizedImageIcon(bundle, "Save_image"), exportMenu);
        exportButton.setPopupPlacement(SwingConstants.NORTH);
        exportMenu.add(new JMenuItem(new ExportMenuAction(Locale.ROOT)));
        exportMenu.add(new JMenuItem(new ExportMenuAction(Locale.getDefault())));
        return exportButton;
    }

    /**
     * Holds one extra order field as a caption name and a value label; a null or empty display
     * value shows as a single space.
     */
    class ExtraOrderFieldDisplayElement
    {
        private JLabel valueLabel;
        private String name;

        ExtraOrderFieldDisplayElement(ExtraOrderField field)
        {
            name = field.getName();
            String displayVal = field.getDisplayValue();
            valueLabel = new JLabel(displayVal == null || displayVal.length() <= 0? " " : field.getDisplayValue());
            valueLabel.setOpaque(false);
        }

        String getName()
        {
            // The colon is added on each call; the stored name does not include it.
            return name + ":";
        }

        JLabel getValueLabel()
        {
            return valueLabel;
        }

        /**
         * Updates the stored name and the existing label's text in place, using the same
         * blank-to-space rule as the constructor.
         */
        void setExtraOrderField(ExtraOrderField field)
        {
            name = field.getName();
            String displayVal = field.getDisplayValue();
            valueLabel.setText(displayVal == null || displayVal.length() <= 0? " " : field.getDisplayValue());
        }

        void setForeground(Color c)
        {
            valueLabel.setForeground(c);
        }
    }


    /**
     * Holds one algo value as a caption name taken from its tag and a value label; the value text
     * comes from toString on the value.
     */
    class AlgoValueDisplayElement
    {
        private JLabel valueLabel;
        private String name;

        AlgoValueDisplayElement(AlgoValue value)
        {
            name = value.getTag().getDisplayName();
            String displayVal = value.getValue().toString();
            // An empty string from toString shows as a single space.
            valueLabel = new JLabel(displayVal == null || displayVal.length() <= 0? " " : displayVal);
            valueLabel.setOpaque(false);
        }

        String getName()
        {
            return name + ":";
        }

        JLabel getValueLabel()
        {
            return valueLabel;
        }

        /**
         * Updates the stored name and existing label in place with the same rules as the
         * constructor.
         */
        void setAlgoValue(AlgoValue value)
        {
            name = value.getTag().getDisplayName();
            String displayVal = value.getValue().toString();
            valueLabel.setText(displayVal == null || displayVal.length() <= 0? " " : displayVal);
        }

        void setForeground(Color c)
        {
            valueLabel.setForeground(c);
        }
    }

    /**
     * Single export button used when the default language is English; it always exports in the
     * default locale.
     */
    class ExportAction extends BasicAction {

        public ExportAction() {
            super(bundle.getString("ExportButtonText"), null, ImageManager.getLocalizedImageIcon(bundle, "Save_image"));
            // Sets the action name to the same export text passed to the superclass.
            putValue(Action.NAME, bundle.getString("ExportButtonText"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new StatusExport(component, order, Locale.getDefault());
        }
    }

    class ExportMenuAction extends BasicAction {

        private Locale locale;

        /**
         * The label depends only on whether the locale equals the default. For example with a
         * French default locale the root item reads as the English export text and the French item
         * as the local-language text.
         */
        public ExportMenuAction(Locale locale) {
            this.locale = locale;
            if (Locale.getDefault().equals(locale))
                putValue(Action.NAME, bundle.getString("ExportMenuLocalLanguageText"));
            else
                putValue(Action.NAME, bundle.getString("ExportMenuEnglishText"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Exports this order in the locale chosen for this menu item.
            new StatusExport(component, order, locale);
        }
    }
}
