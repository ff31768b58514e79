/*
 * Paints price cells of a table, picking foreground and background paints from the flags on a
 * PriceHolder and shrinking the font until the text fits the cell. setAttributes runs first for
 * each cell: it stores the holder in price and records selection in selectedFg. paintComponent
 * then reads both through setBackgroundColor and setForegroundColor, so for any cell these must
 * follow setAttributes. Last-traded prices are drawn with the traded volume at the left and the
 * price at the right, in a separate last-traded font. When the inherited fractionalPrice is set,
 * paintFractionalPrice draws a whole part followed by a smaller fraction.
 */
package com.peltalor.tools.reflector.renderers;

import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.PriceHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RflrPriceRenderer extends PriceTableCellRenderer {
    /**
     * Supplies the text shown in place of a price for nariyuki holders in setValue.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Lower bound for reduceFont; text that still does not fit at this size is drawn anyway.
     */
    private final static int minimumFontSize = 10;
    /**
     * size and bounds are passed to getSize and getBounds so each paint refills them instead of
     * allocating new objects.
     */
    private final Dimension size = new Dimension();
    private final Rectangle bounds = new Rectangle();

    private static final int PRICE_MARGIN = 2;
    private static final int LAST_PRICE_OFFSET = 2;

    /**
     * Built lazily on first use and cleared by resetMixedColors, so changed colour settings are
     * picked up on the next paint.
     */
    private GradientPaint lastAndMovementBackground;
    /**
     * Rebuilt on every paint of a last, working-order price, because its first colour depends on
     * the bid or offer side.
     */
    private GradientPaint lastAndWorkingBackground;
    /**
     * Null until getLastTradedFont falls back to the component font. paintComponent overwrites it
     * with the font that reduceFont left on the Graphics, so a shrunk size carries over to later
     * cells until adjustFont or setLastTraderFont sets it again.
     */
    private Font lastTradedFont;
    private PriceHolder price;
    /**
     * Non-null only when the latest setAttributes call was for a selected cell; the paint methods
     * use it as the selection flag.
     */
    private Color selectedFg;

    /**
     * Colours are looked up by index: 6 and 7 for bid background and foreground, 18 and 19 for
     * offer background and foreground.
     */
    private GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

    /**
     * Base colours come from selection first, then from the movement indicator, then from the
     * table defaults. For unselected holders the price flags then override the foreground, and the
     * later check wins: a holder that is last price and best bid gets the best-bid colour, and
     * best offer beats both.
     */
    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color fgColor, bgColor;
        if (isSelected) {
            fgColor = tbl.getSelectionForeground();
            bgColor = tbl.getSelectionBackground();
            selectedFg = fgColor;
        } else if (value instanceof PriceHolder && ((PriceHolder) value).isMovementIndicator()) {
            fgColor = (unselectedForeground != null) ? unselectedForeground : tbl.getForeground();
            bgColor = RflrTool.MARKED_PRICE_BACKGROUND.getColor();
            selectedFg = null;
        } else {
            fgColor = (unselectedForeground != null) ? unselectedForeground : tbl.getForeground();
            bgColor = (unselectedBackground != null) ? unselectedBackground : tbl.getBackground();
            selectedFg = null;
        }
        // A value that is not a PriceHolder leaves price pointing at the previous cell's holder.
        if (value instanceof PriceHolder) {
            price = (PriceHolder) value;
            if (price.isLastPrice() && !isSelected) {
                fgColor = RflrTool.PRICE_LAST_FOREGROUND.getColor();
            }
            if (!isSelected && price.isBestBid()) {
                fgColor = RflrTool.BEST_BID_FOREGROUND.getColor();
            }
            if (!isSelected && price.isBestOffer()) {
                fgColor = RflrTool.BEST_OFFER_FOREGROUND.getColor();
            }
        }

        // Colours are compared by reference, so a setter runs only when a different Color object
        // is chosen.
        if (fgColor != getForeground()) setForeground(fgColor);
        if (bgColor != getBackground()) setBackground(bgColor);
    }

    /**
     * The first matching test wins. Best bid is checked before best offer here, so a holder
     * flagged as both gets the bid colour, while setAttributes gives it the offer colour. A
     * selected cell uses the foreground that setAttributes placed on the component.
     */
    private void setForegroundColor(Graphics2D g) {
        if (selectedFg != null) {
            g.setPaint(getForeground());
        } else if (price != null && price.isBestBid()) {
            g.setPaint(RflrTool.BEST_BID_FOREGROUND.getColor());
        } else if (price != null && price.isBestOffer()) {
            g.setPaint(RflrTool.BEST_OFFER_FOREGROUND.getColor());
        } else if (price != null && price.isLastPrice()) {
            g.setPaint(RflrTool.PRICE_LAST_FOREGROUND.getColor());
        } else if (price != null && (price.isAboveLimit() || price.isBelowLimit())) {
            g.setPaint(RflrTool.PRICE_OUTSIDE_LIMIT_FOREGROUND.getColor());
        } else if (price != null && (price.isHighPrice() || price.isLowPrice())) {
            g.setPaint(RflrTool.PRICE_OUTSIDE_FOREGROUND.getColor());
        } else if (price != null && price.isInsideMarket()) {
            g.setPaint(RflrTool.PRICE_INSIDE_FOREGROUND.getColor());
        } else if (price.isBidPrice()) {
            g.setPaint(displaySettings.getColor(7));
        } else if (price.isOfferPrice()) {
            g.setPaint(displaySettings.getColor(19));
        } else {
            g.setPaint(RflrTool.PRICE_NORMAL_FOREGROUND.getColor());
        }
    }

    /**
     * After selection and the movement indicator, the base colour from setPriceBackgroundColour is
     * overwritten in turn by the bid or offer colour and then by the last-price paint, and the
     * last assignment that applies wins. For example, a last price that is a bid working order
     * gets a gradient from colour 6 to the last-price background, which repeats every 10 pixels
     * diagonally.
     */
    private void setBackgroundColor(Graphics2D g) {
        if (selectedFg != null) {
            g.setPaint(getBackground());
        } else if (price != null && price.isMovementIndicator()) {
            if (price.isLastPrice()) {
                if (lastAndMovementBackground == null) {
                    lastAndMovementBackground = new GradientPaint(0, 0, RflrTool.MARKED_PRICE_BACKGROUND.getColor(), 10, 10, RflrTool.PRICE_LAST_BACKGROUND.getColor(), true);
                }
                g.setPaint(lastAndMovementBackground);
            } else {
                g.setPaint(RflrTool.MARKED_PRICE_BACKGROUND.getColor());
            }
        } else if (price != null) {
            setPriceBackgroundColour(g);
            if (price.isBidPrice()) {
                g.setPaint(displaySettings.getColor(6));
            }
            if (price.isOfferPrice()) {
                g.setPaint(displaySettings.getColor(18));
            }
            if (price.isLastPrice()) {
                if (price.isWorkingOrderPrice()) {
                    lastAndWorkingBackground = new GradientPaint(0, 0, price.isBidPrice() ? displaySettings.getColor(6) : displaySettings.getColor(18), 10, 10, RflrTool.PRICE_LAST_BACKGROUND.getColor(), true);
                    g.setPaint(lastAndWorkingBackground);
                } else {
                    g.setPaint(RflrTool.PRICE_LAST_BACKGROUND.getColor());
                }
            }
        } else {
            setPriceBackgroundColour(g);
        }
    }

    /**
     * The first matching flag wins. The over, under, reference and nariyuki backgrounds outrank
     * last price, and the above-limit and below-limit colour applies only when none of high, low
     * or inside market is set.
     */
    private void setPriceBackgroundColour(Graphics2D g) {
        if (price != null && price.isOverPrice()) {
            g.setPaint(RflrTool.OVER_PRICE_BACKGROUND.getColor());
        } else if (price != null && price.isUnderPrice()) {
            g.setPaint(RflrTool.UNDER_PRICE_BACKGROUND.getColor());
        } else if (price != null && price.isReferencePrice()) {
            g.setPaint(RflrTool.REFERENCE_PRICE_BACKGROUND.getColor());
        } else if (price != null && price.isNariyuki()) {
            g.setPaint(RflrTool.NARIYUKI_BACKGROUND.getColor());
        } else if (price != null && price.isLastPrice()) {
            g.setPaint(RflrTool.PRICE_LAST_BACKGROUND.getColor());
        } else if (price != null && price.isColumnLock()) {
            g.setPaint(Color.WHITE);
        } else if (price != null && price.isHighPrice()) {
            g.setPaint(RflrTool.PRICE_OUTSIDE_BACKGROUND.getColor());
        } else if (price != null && price.isLowPrice()) {
            g.setPaint(RflrTool.PRICE_OUTSIDE_BACKGROUND.getColor());
        } else if (price != null && price.isInsideMarket()) {
            g.setPaint(RflrTool.PRICE_INSIDE_BACKGROUND.getColor());
        } else if (price != null && (price.isAboveLimit() || price.isBelowLimit())) {
            g.setPaint(RflrTool.PRICE_OUTSIDE_LIMIT_BACKGROUND.getColor());
        } else {
            g.setPaint(RflrTool.PRICE_NORMAL_BACKGROUND.getColor());
        }
    }

    /**
     * LEADING and TRAILING are turned into LEFT or RIGHT according to text direction for this
     * paint only; currentAlignment holds the resolved value and is written back at the end. There
     * are three paths: fractional prices, plain text, and empty cells, which are filled with the
     * grid colour.
     */
    public void paintComponent(Graphics g) {
        if (alignment == JLabel.LEADING) {
            alignment = isLeftToRight ? JLabel.LEFT : JLabel.RIGHT;
        } else if (alignment == JLabel.TRAILING) {
            alignment = isLeftToRight ? JLabel.RIGHT : JLabel.LEFT;
        }

        Dimension d = getSize(size);
        Rectangle r = getBounds(bounds);
        Graphics2D g2 = (Graphics2D) g;
        int currentAlignment = alignment;

        if (fractionalPrice != null) {
            paintFractionalPrice(g2);
        } else if (getText() != null && getText().length() > 0) {
            String txt = getText();
            int x, y, volumeX = 0, volumeY = 0;
            String volumeString = null;
            // The first fit is for the volume, a space and the price together, using the
            // last-traded font; if that is still wider than the cell at minimum size, the volume
            // is dropped. With a cell height of 20 and a text height of 10, volumeY = (20+10)/2 +
            // 2 - 2 = 15 and the price baseline y = 15 + 4 - 2 = 17.
            if (price.isLastPrice()) {
                volumeString = Integer.toString(price.getLastVolume());
                String shortestText = volumeString + " " + txt;

                g.setFont(getLastTradedFont());
                Rectangle2D bounds = reduceFont(getLastTradedFont(), shortestText, r.width, r.height, g2);
                // Stores the font that reduceFont may have shrunk, so the next call starts from
                // it.
                lastTradedFont = g.getFont();
                volumeX = PRICE_MARGIN;
                volumeY = (int) ((d.getHeight() + bounds.getHeight()) / 2) + LAST_PRICE_OFFSET - PRICE_MARGIN;
                if (bounds.getWidth() > r.width) {
                    volumeString = null;
                }

                // The price alone is measured again from the stored font, and its right edge is
                // placed PRICE_MARGIN pixels from the cell's right border.
                bounds = reduceFont(getLastTradedFont(), txt, r.width, r.height, g2);
                x = (int) (d.getWidth() - (double) PRICE_MARGIN - bounds.getWidth());
                y = volumeY + LAST_PRICE_OFFSET * 2 - PRICE_MARGIN;
            } else {
                // Other prices are centred. If the text is still too wide at minimum size, x is
                // set so its right end sits 2 pixels inside the cell, which can make x negative
                // and cut off the leading digits instead.
                Rectangle2D bounds = reduceFont(getFont(), txt, r.width, r.height, g2);
                // Keeps the component font in step with the shrunk font that reduceFont placed on
                // the Graphics.
                super.setFont(g.getFont());
                x = (int) ((d.getWidth() - bounds.getWidth()) / 2);
                y = (int) ((d.getHeight() + bounds.getHeight()) / 2) + PRICE_MARGIN;
                if (bounds.getWidth() > r.width) {
                    x = r.width - bounds.getBounds().width - PRICE_MARGIN;
                }
            }
            // The background is filled after the layout, and the text is then drawn over it in the
            // foreground paint.
            setBackgroundColor(g2);
            g.fillRect(0, 0, d.width, d.height);

            setForegroundColor(g2);
            g2.drawString(txt, x, y);
            if (volumeString != null) {
                g2.drawString(volumeString, volumeX, volumeY);
            }
        } else {
            g2.setPaint(RflrTool.GRID_COLOR.getColor());
            g.fillRect(0, 0, d.width, d.height);
        }
        alignment = currentAlignment;
    }

    /**
     * Steps the size down one point at a time from the given font until the layout bounds fit
     * within width-4 and height-4, or the size reaches minimumFontSize. The smaller font is set on
     * the Graphics only if one was derived. The bounds returned may still exceed the cell. For
     * example, size 14 text 60 pixels wide in a 50-pixel cell is retried at 13, 12 and so on until
     * it is at most 46 wide or the size is 10.
     */
    private Rectangle2D reduceFont(Font font, String txt, int width, int height, Graphics2D g) {
        int size = font.getSize();    // Start at default size for column.
        Font smallerFont = font;
        FontRenderContext frc = g.getFontRenderContext();
        TextLayout tl = new TextLayout(txt, smallerFont, frc);
        Rectangle2D rect = tl.getBounds();
        // Keep reducing font size till string fits in the given dimensions, or the minimum is reached.
        while ((rect.getHeight() > height - 4 || rect.getWidth() > width - 4) && size > minimumFontSize) {
            int style = font.getStyle();
            smallerFont = font.deriveFont(style, --size);
            tl = new TextLayout(txt, smallerFont, frc);
            rect = tl.getBounds();
        }
        if (font != smallerFont) {
            g.setFont(smallerFont);
        }
        return rect;
    }

    /**
     * Same loop as reduceFont, but the fraction is measured in a font three quarters the size, the
     * width test covers both parts plus a 4-pixel gap, and the floor is 4 points. Returns the
     * whole-part bounds and the fraction bounds, in that order.
     */
    private Rectangle2D[] reduceFractionalFont(Font font, String wholeTxt, String fractionalTxt, int width, int height, Graphics2D g) {
        int size = font.getSize();    // Start at default size for column.
        Font smallerFont = font;
        // For example, a 12-point font gives a 9-point fraction font.
        Font fractionalFont = smallerFont.deriveFont((smallerFont.getSize() * 3) / 4.0f);
        // The bar is used only for measuring, because TextLayout rejects an empty string; the
        // caller still draws its own empty fraction.
        if (fractionalTxt.length() == 0) {
            fractionalTxt = "|"; // set so height a bit more than whole numbers only
        }
        FontRenderContext frc = g.getFontRenderContext();
        TextLayout tl = new TextLayout(wholeTxt, smallerFont, frc);
        TextLayout t2 = new TextLayout(fractionalTxt, fractionalFont, frc);
        Rectangle2D rect1 = tl.getBounds();
        Rectangle2D rect2 = t2.getBounds();
        // Keep reducing font size till string fits in the given dimensions, or the minimum is reached.
        while ((rect1.getHeight() > height - 4 || (rect1.getWidth() + rect2.getWidth()) + 4.0 > width - 4) && size > 4) {
            int style = font.getStyle();
            smallerFont = font.deriveFont(style, --size);
            fractionalFont = smallerFont.deriveFont((size * 3) / 4.0f);
            tl = new TextLayout(wholeTxt, smallerFont, frc);
            t2 = new TextLayout(fractionalTxt, fractionalFont, frc);
            rect1 = tl.getBounds();
            rect2 = t2.getBounds();
        }
        if (font != smallerFont) {
            g.setFont(smallerFont);
        }
        return new Rectangle2D[]{rect1, rect2};
    }

    /**
     * Falls back to the plain component font when no bold last-traded font has been set.
     */
    public Font getLastTradedFont() {
        if (lastTradedFont == null) {
            lastTradedFont = getFont();
        }
        return lastTradedFont;
    }

    /**
     * The whole part, with a minus sign prefixed when negative, and the numerator/denominator text
     * are centred as one block with a 4-pixel gap between them; the fraction is left out when the
     * numerator is zero. With a height of 20 and a whole-part height of 10, the whole baseline is
     * 17 and the fraction baseline is max(fraction height + 2, 12).
     */
    private void paintFractionalPrice(Graphics2D g2) {
        dim = getSize(dim);
        Font wholeFont = getFont();
        boolean isNegative = fractionalPrice.isNegative();
        // When the display setting asks for it, the LCD numerator and denominator are shown
        // instead of the raw ones.
        boolean useLCD = GUISettings.getDisplaySettings().getLCDFractionalPricesRequired();

        String whole = String.valueOf(fractionalPrice.getWholeNumber());
        StringBuffer sb = new StringBuffer();
        if (isNegative) {
            sb.append("-");
        }
        sb.append(whole);
        String wholePart = sb.toString();
        sb.setLength(0);

        int numeratorValue = fractionalPrice.getNumerator();
        // The zero test uses the raw numerator even when the LCD values are displayed.
        if (numeratorValue != 0) {
            String numerator = String.valueOf(useLCD ? fractionalPrice.getLCDNumerator() : fractionalPrice.getNumerator());
            String denominator = String.valueOf(useLCD ? fractionalPrice.getLCDDenominator() : fractionalPrice.getDenominator());
            sb.append(numerator).append("/").append(denominator);
        }
        String fractionalPart = sb.toString();

        Rectangle2D[] bounds = reduceFractionalFont(wholeFont, wholePart, fractionalPart, dim.width, dim.height, g2);
        Rectangle2D wholeBounds = bounds[0];
        Rectangle2D fractionalBounds = bounds[1];

        int wholePartWidth = (int) wholeBounds.getWidth();
        int width = wholePartWidth + (int) fractionalBounds.getWidth() + PRICE_MARGIN * 2;
        int x = (dim.width - width) / 2;
        int y = (int) ((dim.height + wholeBounds.getHeight()) / 2) + PRICE_MARGIN;

        g2.setColor(getForeground());
        g2.drawString(wholePart, x, y);

        // Copies the possibly shrunk font back to the component.
        super.setFont(g2.getFont());
        y = Math.max((int) (fractionalBounds.getHeight()) + PRICE_MARGIN, y - (int) (wholeBounds.getHeight() / 2.0));
        wholeFont = g2.getFont();
        // The fraction font is derived from the shrunk whole font, matching the size measured in
        // reduceFractionalFont.
        g2.setFont(wholeFont.deriveFont((wholeFont.getSize() * 3) / 4.0f));
        g2.drawString(fractionalPart, x + wholePartWidth + PRICE_MARGIN * 2, y);
    }

    /**
     * The default is TRAILING, which paintComponent resolves to RIGHT or LEFT.
     */
    protected int getDefaultAlignment() {
        return SwingConstants.TRAILING;
    }

    /**
     * A nariyuki holder in a nariyuki market shows the bundle symbol; other holders show their
     * price, and values that are not holders show nothing.
     */
    protected void setValue(Object value) {
        if (value instanceof PriceHolder) {
            PriceHolder ph = (PriceHolder) value;
            if (ph.isNariyukiMarket() && ph.isNariyuki()) {
                super.setValue(bundle.getString("ReflectorNariyukiSymbol"));
            } else {
                super.setValue(ph.getPrice());
            }
        } else {
            super.setValue(null);
        }
    }

    /**
     * Replaces any shrunk last-traded font with a bold version of the given font.
     */
    public void setLastTraderFont(Font priceFont) {
        lastTradedFont = priceFont.deriveFont(Font.BOLD);
    }

    /**
     * Resets both the last-traded font and the normal font from one price font.
     */
    public void adjustFont(Font priceFont) {
        setLastTraderFont(priceFont);
        super.setFont(priceFont);
    }

    /**
     * Only the movement gradient is cached; the working-order gradient is rebuilt on every paint.
     */
    public void resetMixedColors() {
        lastAndMovementBackground = null;
    }

}
