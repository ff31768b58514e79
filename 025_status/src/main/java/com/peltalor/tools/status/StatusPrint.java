/*
 * Prints a report of orders, optionally with each order's history entries and fills, through an
 * AWT PrintJob. doPrint first flattens the list model into a vector of lines made of orders,
 * OrderInfoRecord wrappers for history entries, fills and null separators. It then asks the user
 * for a print job and hands the drawing to a low-priority background thread. That thread sets up
 * each page with a title, header, column headings and footer, and draws every line through
 * printLine, which splits the printable width by the fraction arrays and calls drawObject for each
 * cell. pageSize and fullDisplayName are instance fields that the print thread sets and the
 * drawing helpers read.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Fill;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.ListModel;

/**
 * This class is used to write orders to the printer.
 * The fill list can be included as part of the order printout.
 *
 *
 */
public class StatusPrint {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); // NOTRANS

    /**
     * Print type codes pick the wording of the page title; ALL matches no case in the title switch
     * and so gets no suffix.
     */
    public static final int ALL = 1;
    public static final int WORKING = 2;
    public static final int COMPLETED = 3;
    public static final int SELECTED = 4;
    public static final int FILTERED_ALL = 5;
    public static final int FILTERED_WORKING = 6;
    public static final int FILTERED_COMPLETED = 7;

    /**
     * Alignment codes read by drawObject to shift text within its cell.
     */
    protected static final int LEFT = 0;
    protected static final int RIGHT = 1;
    protected static final int CENTRE = 2;

    /**
     * Headings for the order columns, matched by index with oWidths, oAligns and the oData cells;
     * the blank entry labels a spacer column whose cell is always null.
     */
    protected static final String[] oHeadings =
        {bundle.getString("PrintHeadingOrderID"),
        bundle.getString("PrintHeadingType"),
        bundle.getString("PrintHeadingStatus"),
        bundle.getString("PrintHeadingDetails"),
        bundle.getString("PrintHeadingLots"),
        bundle.getString("PrintHeadingPrice"),
        bundle.getString("PrintHeadingFilled"),
        bundle.getString("PrintHeadingFills"),
        bundle.getString("PrintHeadingAveragePrice"),
        " ",
        bundle.getString("PrintHeadingAccount"),
        bundle.getString("PrintHeadingUserID"),
        bundle.getString("PrintHeadingEntryTime")};

    /**
     * Each entry is a fraction of the printable width that printLine multiplies out; with a width
     * of 1000 pixels, column 3 gets 200.
     */
    protected static final double[] oWidths =
        {0.08, 0.07, 0.03, 0.20, 0.04, 0.07, 0.04, 0.04, 0.08, 0.02, 0.11, 0.10, 0.13};

    protected static final int[] oAligns =
        {LEFT,
        LEFT,
        LEFT,
        LEFT,
        RIGHT,
        RIGHT,
        RIGHT,
        RIGHT,
        RIGHT,
        LEFT,
        LEFT,
        LEFT,
        LEFT};

    /**
     * Headings for fill rows; null entries draw nothing but still take their column width.
     */
    protected static final String[] fHeadings =
        {null, bundle.getString("PrintHeadingTimeFilled"),
        null, bundle.getString("PrintHeadingContract"),
        bundle.getString("PrintHeadingLots"),
        bundle.getString("PrintHeadingPrice")};

    /**
     * The first two fill columns split order column 0 into 10% and 90% and add column 1 to the
     * second: 0.008 + 0.142 = 0.15 = oWidths[0] + oWidths[1], so from column 2 on the fill cells
     * line up under order columns 2 to 5.
     */
    protected static final double[] fWidths =
        {oWidths[0]*0.1, oWidths[0]*0.9 + oWidths[1], oWidths[2], oWidths[3], oWidths[4], oWidths[5]};

    protected static final int[] fAligns =
        {LEFT, LEFT, LEFT, LEFT, RIGHT, RIGHT};

    /**
     * Set by the print thread from the job before anything is drawn; drawObject builds its clip
     * from it, so drawObject must not run before that.
     */
    private Dimension pageSize;
    private SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss"); // NOTRANS
    /**
     * Tradable name and buy/sell letter of the last order drawn; history rows reuse it, because in
     * the line vector each order's history follows that order directly.
     */
    private String fullDisplayName;
    /**
     * Kept as a field so the anonymous print task can reach it.
     */
    private PrintJob job;


    /**
     * Constructor
     */
    public StatusPrint(Component component,
                       ListModel listModel,
                       int printType,
                       boolean fillsReqd,
                       boolean historyReqd) {

        // Printing starts in the constructor, which returns once the print thread has started, or
        // at once if the list is empty or the dialog yields no job.
        doPrint(component, listModel, printType, fillsReqd, historyReqd);
    } // End constructor


    private void doPrint(Component component,
                         ListModel listModel,
                         final int printType,
                         final boolean fillsReqd,
                         final boolean historyReqd) {

        // An empty list returns before any print dialog is shown.
        if (listModel.getSize() == 0) return;

        Vector lines = new Vector();

        // Put the objects that need displaying into the lines of a vector.
        // The order in the vector is the same as the order in the list
        // with each order containing all the history elements (if required)
        // and all the fills (if required).

        for (int i=0; i < listModel.getSize(); i++) {
            // Every list element must be an Order; anything else fails this cast.
            Order order = (Order)listModel.getElementAt(i);
            lines.addElement(order);

            if (historyReqd) {
                ListModel history = order.getOrderHistory();

                for (int j=0; j < history.getSize(); j++) {
                    // Each history element is wrapped with its order so the print loop can get
                    // that order's tradable and buy/sell side for the average price.
                    OrderInfoRecord rec = new OrderInfoRecord(
                                                  order, history.getElementAt(j));
                    lines.addElement(rec);
                    // The null after each history entry adds a half-line gap between history rows.
                    lines.addElement(null);
                } // end for
            } // end if

            if (fillsReqd) {
                ListModel fills = order.getFills();

                for (int j=0; j < fills.getSize(); j++)
                    lines.addElement(fills.getElementAt(j));

                // One null closes the fills block, added even when the order has no fills.
                lines.addElement(null);
            } // end if

        } // end for

        // Do the print and deal with multiple pages
        job = Toolkit.getDefaultToolkit().getPrintJob(
                                                     javax.swing.JOptionPane.getFrameForComponent(component), "Orders", null); // NOTRANS
        // getPrintJob returns null when the user cancels the dialog, and then nothing is printed.
        if (job != null) {
            Runnable printTask = new Runnable() {
                public void run() {
                    boolean newPage = true;
                    int pageNum = 1;
                    Graphics g = null;
                    // Resolution is in pixels per inch, so the margins below are fractions of an
                    // inch; at 72, left is 7 + 10 = 17, top is 36 and bottom is the page height
                    // minus 18.
                    int res = job.getPageResolution();
                    pageSize = job.getPageDimension();

                    // Work out left, right, top, and bottom boundaries
                    int left   = res/10 + 10;
                    int right  = pageSize.width - res/10 - 10;
                    int width  = right - left;
                    int top    = res/2;
                    int bottom = pageSize.height - res/4;

                    FontMetrics fm = null;

                    boolean allowsBoldFont = Utils.getAllowsBoldFonts();

                    Font heading1 = FontManager.getDefaultFontByStyleAndSize(allowsBoldFont ? Font.BOLD : Font.PLAIN, 16);
                    Font text1    = FontManager.getDefaultFontByStyleAndSize(Font.PLAIN, 8);
                    Font text2    = FontManager.getDefaultFontByStyleAndSize(Font.ITALIC, 8);
                    Font heading2 = FontManager.getDefaultFontByStyleAndSize(allowsBoldFont ? Font.BOLD : Font.PLAIN, 8);
                    Font heading3 = FontManager.getDefaultFontByStyleAndSize(allowsBoldFont ? Font.BOLD + Font.ITALIC : Font.ITALIC, 8);

                    // y is the drawing position down the page; h is the body-font line height, set
                    // at the end of each page setup.
                    int y=0, h=0;

                    // Row buffers reused for every line; each branch below rewrites all cells, so
                    // no value carries over from the row before.
                    Object[] oData = new Object[13]; // NOTRANS
                    Object[] fData = new Object[6]; // NOTRANS

                    for (int i=0; i < lines.size(); i++) {
                        // Page setup runs before the first line and before any line that follows
                        // one ending too near the bottom.
                        if (newPage) {
                            newPage = false;

                            if (g != null) {
                                // With a PrintJob, disposing the page's Graphics sends that page,
                                // and getGraphics then starts the next one.
                                g.dispose();
                                g = null;
                            }

                            g = job.getGraphics();
                            g.setColor(Color.black);

                            // Draw the heading with a horizontal line
                            g.setFont(heading1);
                            fm = g.getFontMetrics();
                            y = top;

                            String title = bundle.getString("OrderText") +
                                            (fillsReqd ? "/" + bundle.getString("FillText") : "") + " " + bundle.getString("ReportText"); // NOTRANS

                            // WORKING, COMPLETED and SELECTED append a suffix, FILTERED_ALL adds a
                            // prefix, and FILTERED_WORKING and FILTERED_COMPLETED replace the
                            // whole title.
                            switch (printType) {
                                case WORKING:
                                    title = title + " - " + bundle.getString("WorkingOrders");
                                    break;
                                case COMPLETED:
                                    title = title + " - " + bundle.getString("CompletedOrders");
                                    break;
                                case SELECTED:
                                    title = title + " - " + bundle.getString("SelectedOrders");
                                    break;
                                case FILTERED_ALL:
                                    title = bundle.getString("Filtered")+ " " + title; // NOTRANS
                                    break;
                                case FILTERED_WORKING:
                                    title = bundle.getString("Filtered") + "  - " + bundle.getString("WorkingOrders"); // NOTRANS
                                    break;
                                case FILTERED_COMPLETED:
                                    title = bundle.getString("Filtered") + "  - " + bundle.getString("CompletedOrders"); // NOTRANS
                                    break;
                            } // end switch

                            drawObject(g, title, left, width, top, CENTRE);

                            // Moves below the title by its height plus an eighth of an inch for
                            // the rule, then half an inch more to the column headings.
                            y += fm.getHeight() + res/8;
                            g.drawLine(left, y, right, y);
                            y += res/2;

                            // Draw the column headings
                            g.setFont(heading2);

                            // Add product version to header
                            String versionDetails = GUISettings.getSystemSettings().getProductVersion();
                            // A y of 1 puts the version at the very top left of the page, above
                            // the title, with the date at top right.
                            drawObject(g, versionDetails, left, width, 1, LEFT);

                            // Add date to header
                            g.setFont(heading2);
                            Date date = new Date();
                            String strDateTime = formatter.format(date);
                            drawObject(g, strDateTime, left, width, 1, RIGHT);

                            g.setFont(heading2);
                            fm = g.getFontMetrics();
                            // printLine returns the y just below the heading row, which becomes
                            // the start of the next row.
                            y = printLine(g, left, width, y, oHeadings, oWidths, oAligns);

                            if (fillsReqd) {
                                g.setFont(heading3);
                                // Fill rows get a second heading row in the italic heading font,
                                // drawn under the order headings.
                                y = printLine(g, left, width, y, fHeadings, fWidths, fAligns);
                                g.setFont(heading2);
                            } // end if

                            y += res/16;
                            g.drawLine(left, y, right, y);
                            y += res/16;

                            // Leave room for the footer
                            if (pageNum == 1)
                                bottom = bottom - fm.getHeight() - res/4;

                            // Draw the footer with a horizontal line
                            int fy = bottom + res/8;
                            // bottom was raised by one heading-font line plus a quarter inch on
                            // page 1 only; bottom keeps that value across pages, so every footer
                            // rule sits an eighth of an inch below the same limit, with the user
                            // name at left and the page number at right.
                            g.drawLine(left, fy, right, fy);
                            String userName = SessionContext.getSessionContext()
                                                .getUserContext().getUserName();
                            drawObject(g, bundle.getString("UserText") + " " + userName, left, width, fy + res/8, LEFT);
                            // The post-increment prints the current page number and counts on to
                            // the next page.
                            drawObject(g, bundle.getString("PageText") + " " + pageNum++, left, width, fy + res/8, RIGHT);

                            g.setFont(text1);
                            fm = g.getFontMetrics();
                            // This height sets both the overflow test and the half-line gap for
                            // null lines.
                            h = fm.getHeight();
                        } // end newPage

                        Object item = lines.elementAt(i);

                        if (item instanceof Order) {
                            Order order = (Order)item;
                            oData[0]  = order.getOrderInfo().getShortId();
                            oData[1]  = order.getOrderType().getShortDisplayName();
                            oData[2]  = order.getOrderInfo().getShortDescription();
                            String letter = order.getBuySell().getShortLetter();
                            // The source text " \\ " puts a literal backslash in the name;
                            // isTradableFullName needs it before drawObject will wrap a long name
                            // onto two lines.
                            fullDisplayName = order.getTradable().getFullDisplayName() + " \\ " + letter;
                            oData[3]  = fullDisplayName;
                            // Concatenating with "" turns the numeric lot count into a String for
                            // drawing.
                            oData[4]  = "" + order.getOrderInfo().getLots();
                            oData[5]  = order.getOrderInfo().getPrice();
                            oData[6]  = "" + order.getOrderInfo().getFilledLots();
                            // Column 6 shows the filled lots and column 7 the number of fills.
                            oData[7]  = "" + order.getFills().getSize();

                            String average;

                            // The average is shown only when there is an average price and a
                            // tradable; a fractional result uses its own string, any other goes
                            // through the formatting helper, and otherwise the cell is blank.
                            if (order.getOrderInfo().getAveragePrice(true) != null
                                    && order.getTradable() != null) {

                                Price averagePrice =
                                PriceUtils.getAveragePrice(
                                       order.getOrderInfo().getAveragePrice(true),
                                       order.getTradable(), order.getBuySell());

                                if (averagePrice instanceof FractionalPrice) {
                                    average = averagePrice.getStringValue();
                                } else {
                                    average = PriceUtils.getFormattedAveragePrice(
                                           order.getOrderInfo().getAveragePrice(true),
                                           order.getTradable(),
                                           order.getBuySell());
                                } // end if

                            } else {
                                average = "";
                            } // end if

                            oData[8]  = average;
                            oData[9]  = null;
                            // Order rows show the account's full display name, history rows only
                            // its name.
                            oData[10] = order.getOrderInfo().getTraderAccount().getFullDisplayName();
                            oData[11] = order.getOrderInfo().getUser();
                            // A missing entry time prints as blank instead of being formatted.
                            oData[12] = (order.getOrderInfo().getTime() == null) ? "" :
                                         formatter.format(order.getOrderInfo().getTime());
                            g.setFont(text1);
                            y = printLine(g, left, width, y, oData, oWidths, oAligns);

                        } else if (item instanceof OrderInfoRecord &&
                                   ((OrderInfoRecord)item).getInfo() instanceof OrderInfo) {

                            // Only history records whose info is an OrderInfo are drawn; any other
                            // record falls through to the last branch and leaves just a half-line
                            // gap.
                            OrderInfoRecord record = (OrderInfoRecord)item;
                            OrderInfo orderInfo = (OrderInfo)(record.getInfo());

                            // Blank ID and type cells set history rows apart from their order,
                            // while column 3 repeats the contract kept from that order.
                            oData[0]  = "";
                            oData[1]  = "";
                            oData[2]  = orderInfo.getShortDescription();
                            oData[3]  = fullDisplayName;
                            oData[4]  = "" + orderInfo.getLots();
                            oData[5]  = orderInfo.getPrice();
                            oData[6]  = "" + orderInfo.getFilledLots();
                            oData[7]  = "" + orderInfo.getFilledLots();

                            String average;

                            if (orderInfo.getAveragePrice(true) != null
                                    && record.getOrder().getTradable() != null) {

                                Price averagePrice =
                                PriceUtils.getAveragePrice(
                                       orderInfo.getAveragePrice(true),
                                       record.getOrder().getTradable(),
                                       record.getOrder().getBuySell());

                                if (averagePrice instanceof FractionalPrice) {
                                    average = averagePrice.getStringValue();
                                } else {
                                    average = PriceUtils.getFormattedAveragePrice(
                                           orderInfo.getAveragePrice(true),
                                           record.getOrder().getTradable(),
                                           record.getOrder().getBuySell());
                                } // end if

                            } else {
                                average = "";
                            } // end if

                            oData[8]  = average;
                            oData[9]  = null;
                            oData[10] = orderInfo.getTraderAccount().getName();
                            oData[11] = orderInfo.getUser();
                            oData[12] = (orderInfo.getTime() == null) ? "" :
                                         formatter.format(orderInfo.getTime());
                            // History rows use the italic body font, order rows the plain one.
                            g.setFont(text2);
                            y = printLine(g, left, width, y, oData, oWidths, oAligns);

                        } else if (item instanceof Fill) {
                            Fill fill = (Fill)item;
                            fData[0] = null;
                            fData[1] = formatter.format(fill.getTimeFilled());
                            fData[2] = null;
                            // The contract cell joins the commodity name and the tradable's short
                            // name with a backslash.
                            fData[3] = fill.getTradable().getCommodity().getName() + " \\ " + fill.getTradable().getShortDisplayName();
                            fData[4] = "" + fill.getLots();
                            fData[5] = fill.getPrice().getStringValue();
                            g.setFont(text2);
                            y = printLine(g, left, width, y, fData, fWidths, fAligns);

                        } else {
                            // A null separator advances half a line, drawing nothing.
                            y += h/2;
                        } // end if

                        // After each line, if one more body line would cross bottom, the next item
                        // starts a new page.
                        if ((y+h) > bottom)
                            newPage = true;

                    } // end for

                    // Disposing the last Graphics sends the final page before the job is ended.
                    if (g != null)
                        g.dispose();

                    job.end();
                } // end run()
            }; // end Runnable

            // The print runs off the calling thread at minimum priority so the caller is not held
            // up while pages are drawn.
            Thread printThread = new Thread(printTask, "Orderbook print"); // NOTRANS
            printThread .setPriority(Thread.MIN_PRIORITY);
            printThread.start();
        } // end if
    } // end doPrint()


    /**
     * Padding source for formatLeft and formatRight, so chars minus the text length must not
     * exceed its 50 spaces.
     */
    protected static final String SPACE50 = "                                                  "; // NOTRANS

    /**
     * Pads with trailing spaces or cuts from the right; formatLeft("AB", 5) gives "AB" plus three
     * spaces, and null counts as empty.
     */
    protected static String formatLeft(String source, int chars) {
        if (source == null) source = ""; // NOTRANS
        if (source.length() > chars) return source.substring(0, chars);
        if (source.length() == chars) return source;
        return source + SPACE50.substring(0, chars-source.length());
    } // end formatLeft()


    /**
     * Pads with leading spaces or keeps the rightmost characters; formatRight("ABCDEF", 4) gives
     * "CDEF".
     */
    protected static String formatRight(String source, int chars) {
        if (source == null) source = ""; // NOTRANS
        if (source.length() > chars) return source.substring(source.length() - chars);
        if (source.length() == chars) return source;
        return SPACE50.substring(0, chars-source.length()) + source;
    } // end formatRight


    protected int printLine(Graphics g,
                            int left,
                            int width,
                            int y,
                            Object[] data,
                            double[] widths,
                            int[] aligns) {

        int tempY;
        FontMetrics fm = g.getFontMetrics();
        double x = left;
        double w;

        for (int i=0; i<data.length; i++) {
            w = width * widths[i];
            // drawObject returns y moved down by one ascent when it wrapped a cell; keeping the
            // largest lets the row grow to fit its tallest cell.
            tempY = drawObject(g, data[i], (int)x, (int)w, y, aligns[i]);

            if (tempY > y)
                y = tempY;

            x += w;
        } // end for

        // With all cells on one line this is y plus one line height; with a wrapped cell it is y
        // plus an ascent plus one line height.
        return y + fm.getHeight();
    } // end printLine()


    /**
     * Draws an object, using two lines for Tradables with long names.
     */
    protected int drawObject(Graphics g, Object obj, int xVal, int width, int yVal, int align) {
        // Don't do anything for null objects
        if (obj == null) return yVal;

        int x = xVal;
        int y = yVal;

        // Metrics come from the current font, so callers must set the font before drawing.
        FontMetrics fm = g.getFontMetrics();

        // Make sure clip includes whole page
        Rectangle bounds = new Rectangle(
                                    x, y, pageSize.width, pageSize.height);

        // Narrows the clip to the page, then clips to the area right of and below (x, y) while
        // drawing, and restores the page-limited clip afterwards.
        g.clipRect(0, 0, pageSize.width, pageSize.height);
        Rectangle oldClip = g.getClipBounds();

        if (oldClip != null)
            bounds = oldClip.intersection(bounds);

        g.setClip(bounds);

        // Adjust x for justification
        if (align != LEFT) {
            // Shifts x within the cell; centring 100-pixel text in a 500-pixel cell adds 200,
            // right alignment adds 400.
            int w = fm.stringWidth(obj.toString());

            if (align == CENTRE)
                x += (width - w) / 2;
            else if (align == RIGHT)
                x += width - w;
        } // end if

        String str = obj.toString();

        // Wraps only text with both a backslash and a slash that is wider than the cell; it splits
        // after the last slash, so "A/B \ S" draws "A/" and then "B \ S" one ascent lower.
        if (isTradableFullName(str) && fm.stringWidth(str) > width) {
            String firstPart = str.substring(0, str.lastIndexOf("/") + 1); // NOTRANS
            g.drawString(firstPart, x, y + fm.getAscent());
            // This advance is returned so printLine can make the whole row taller.
            y += fm.getAscent();
            String secondPart = str.substring(str.lastIndexOf("/") + 1); // NOTRANS
            g.drawString(secondPart, x, y + fm.getAscent());
        } else {
            g.drawString(str, x, y + fm.getAscent());
        }

        // Reset clip
        g.setClip(oldClip);

        // Returns the given y, or y plus one ascent after a two-line draw.
        return y;
    } // end drawObject()


    /**
     * True only when the text holds both a backslash and a forward slash.
     */
    private boolean isTradableFullName(String str) {
        if (str == null
                || str.indexOf("\\") == -1  // NOTRANS
                || str.indexOf("/") == -1) { // NOTRANS
            return false;
        } else {
            return true;
        }
    }


    /**
     * Holds a record of an order history item that is used
     * when printing orders.
     */
    private static class OrderInfoRecord {

        /**
         * The order whose tradable and buy/sell side are used for the history row's average price.
         */
        Order order;
        /**
         * The element as taken from the order history model; it is printed only if it is an
         * OrderInfo.
         */
        Object info;

        public OrderInfoRecord(Order order, Object info) {
            this.order = order;
            this.info = info;
        } // end constructor

        public Order getOrder() { return order; }
        public Object getInfo() { return info;  }

    } // end OrderInfoRecord
} // end class StatusPrint
