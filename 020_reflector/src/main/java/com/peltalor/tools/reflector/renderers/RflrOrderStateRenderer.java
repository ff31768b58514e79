/*
 * Paints one JTable cell for an OrderStateHolder. The cell shows the own working, part-filled and
 * stop lots as text such as "W5F2S3" inside a coloured border. When the state is locked and has a
 * price string, that price takes half the cell. A red cross is drawn over the cell for an invalid
 * drop position, and a yellow dot marks the limit of a stop-limit. setAttributes records the
 * selection flag and setValue stores the holder; paint reads both. drawLotsInRectangle drops
 * trailing parts until the text fits, testing each try through drawTextInRectangle, which shrinks
 * the font via reduceFont. setFont is a no-op, so fonts are changed through adjustFont.
 */
package com.peltalor.tools.reflector.renderers;

import com.peltalor.swingext.grid.ExtendedCellRenderer;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.OrderStateHolder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class RflrOrderStateRenderer extends ExtendedCellRenderer{
    
    private static final int ORDERSTATE_MARGIN = 1;

    /**
     * Floor for reduceFont: text never shrinks below this point size, so it can still overflow.
     */
    private int minFontSize = 10;
    
    /**
     * The category logging for this class
     */
    Logger logger = Logger.getLogger("com.peltalor.tools.dome.OrderStateRenderer");

    /**
     * The order state
     */
    private OrderStateHolder orderState;
    
    /**
     * When true, both colour helpers return the component's own colours instead of the state
     * colours.
     */
    private boolean isSelected;

    /**
     * To indicate prices on the left
     */
    public static final int PRICES_ON_THE_LEFT = 0;

    /**
     * To indicate prices on the right
     */
    public static final int PRICES_ON_THE_RIGHT = 1;

    /**
     * The side on which the price is drawn
     */
    private int priceSide;
    
    /**
     * Defaults to true; when false, paint overlays a red cross.
     */
    private boolean validDropPosition = true;

    /**
     * Constructor for a new order state renderer
     * @param priceSide The side of the rectangle to place the price
     */
    public RflrOrderStateRenderer(final int priceSide) 
    {
        super();
        // Any value other than PRICES_ON_THE_RIGHT places the price on the left.
        this.priceSide = priceSide;
    }
    
    @Override
    protected void setAttributes(JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.setAttributes(tbl, value, isSelected, hasFocus, row, column);
        this.isSelected = isSelected;
    }

    public void setValue(Object value)
    {
        // A non-null value that is not an OrderStateHolder throws ClassCastException. A null value
        // is stored and later painted as an empty cell.
        this.orderState = (OrderStateHolder)value;
    }
    
    public void setValidDropPosition(boolean valid){
    	this.validDropPosition = valid;
    }

    /**
     * Paint the order state
     */
    @Override
    public void paint(final Graphics g)
    {
        final Graphics2D g2 = (Graphics2D) g;

        // Set the styling
        g2.setFont(getFont());
        
        // Reuses the inherited dim object to hold the current cell size.
        this.dim = getSize(this.dim);

 
        // Turn on anti-aliasing
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        // Find the main area for the order state
        final Rectangle orderStateRect = new Rectangle(0,
                                                       0,
                                                       this.dim.width,
                                                       this.dim.height);

        // A missing holder, or one with zero working plus stop lots, gets only a plain fill. The
        // yellow dot check below still runs.
        if (this.orderState == null || 
        		(this.orderState.getOwnWorkingLots() + this.orderState.getOwnStopLots() == 0)){
            g.setColor(getBackground(null));
            g.fillRect(0, 0, this.dim.width, this.dim.height);
            
            
            
        } else  {

                // Example with width 80 and prices on the right: the order state gets x 0, width
                // 40, and the price gets x 40, width 40.
                if (this.orderState.getPriceString() != null && this.orderState.isLocked() ) {
                    final Rectangle priceRect;

                    if (this.priceSide == PRICES_ON_THE_RIGHT) {
                        orderStateRect.width = this.dim.width / 2;
                        priceRect = new Rectangle(this.dim.width / 2,
                                                  0,
                                                  this.dim.width / 2,
                                                  this.dim.height);
                    } else {
                        // The chained assignment sets both x and width to half, which moves the
                        // order state into the right half.
                        orderStateRect.width = orderStateRect.x = this.dim.width / 2;
                        priceRect = new Rectangle(0,
                                                  0,
                                                  this.dim.width / 2,
                                                  this.dim.height);

                    }

                    // blankIfNotFit is false here, so an overflowing price is right-aligned rather
                    // than striped.
                    drawTextInRectangle(g2,
                                        priceRect,
                                        this.orderState.getPriceString(),
                            Color.WHITE,
                            Color.BLACK, false);
                }

                drawLotsInRectangle(g2,
                                    orderStateRect,
                                    getString(this.orderState),
                                    getBackground(this.orderState),
                                    getForeground(this.orderState));
                // The cross arms run diagonally from the cell centre. Cells of height 28 or more
                // get an 8-pixel pen and 10-pixel arms; for example, a 20-pixel-high cell gets a
                // 3-pixel pen and 5-pixel arms.
                if(!validDropPosition){
                	g2.setPaint(Color.RED);
                	int pensize = 8;
                	int crosslength = 10;
                	if(this.dim.height < 28){
                		pensize = 3;
                		crosslength = 5;
                	}
                	g2.setStroke(new BasicStroke(pensize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                	int middleX = this.dim.width / 2;
                	int middleY = this.dim.height / 2;
                	g2.drawLine(middleX - crosslength, middleY - crosslength, middleX + crosslength, middleY + crosslength );
                	g2.drawLine(middleX - crosslength, middleY + crosslength, middleX + crosslength, middleY - crosslength );
                }

                // Puts the component font back on g2 only when no price was drawn; otherwise the
                // font reduceFont left on g2 stays.
                if (this.orderState.getPriceString() == null || ! this.orderState.isLocked()) {
                    g2.setFont(getFont());
                }
        }
        
        // The dot is 8 pixels across, centred in the cell, and is drawn even when the cell was
        // painted empty.
        if(this.orderState != null && this.orderState.isLimitOfStopLimit()) {
            g2.setColor(Color.yellow);
            g2.fillArc(this.dim.width / 2 - 4, this.dim.height / 2 - 4, 8, 8, 0, 360);
            g2.setColor(Color.black);
            g2.drawArc(this.dim.width / 2 - 4, this.dim.height / 2 - 4, 8, 8, 0, 360);
        }
    }

    /**
     * Checks run in order: selected, null, hung, any stop lots, then positive working plus stop
     * lots. A hung state with stop lots therefore shows the hung colour.
     */
    private Color getBackground(OrderStateHolder orderState){
        if (this.isSelected){
            return getBackground();
        }

        if (orderState == null) {
            return RflrTool.ORDER_STATE_EMPTY.getColor();
        } else if (orderState.isHung()) {
            return RflrTool.HUNG_PRISM_BACKGROUND.getColor();
        } else if (orderState.getOwnStopLots() > 0) {
            return RflrTool.ORDER_STATE_BACKGROUND_STOP.getColor();
        } else if (orderState.getOwnWorkingLots() + orderState.getOwnStopLots() > 0){
            return RflrTool.ORDER_STATE_BACKGROUND.getColor();
        } else {
            return super.getBackground();
        }     
    }
    
    /**
     * A null colour from the holder means no border is drawn.
     */
    private Color getBorderColor(OrderStateHolder orderState){
        return orderState.getColor();
    }
    
    /**
     * Stop lots take precedence over working lots; selection and a null holder fall back to the
     * component foreground.
     */
    private Color getForeground(OrderStateHolder orderState){
        if (this.isSelected){
            return getForeground();
        }
        if (orderState == null){
            return getForeground();
        }
        
        if(orderState.getOwnStopLots() > 0) {
            return RflrTool.ORDER_STATE_FOREGROUND_STOP.getColor();
        } else if (orderState.getOwnWorkingLots() > 0) {
            return RflrTool.ORDER_STATE_FOREGROUND.getColor();
        } else {
            return super.getBackground();
        }

    }

     /**
      * Example: working 5, part-filled 2, stop 0 gives ["W5","F2"]. Counts of zero or less are
      * left out, so the list may be empty.
      */
     private ArrayList<String> getString( OrderStateHolder lastOrderState){

         ArrayList<String> result = new ArrayList<String>();
         int ownLots = lastOrderState.getOwnWorkingLots();
  	  	if (ownLots > 0){
  	  	 	 result.add("W"+ownLots);        
  	  	}

	  	ownLots = lastOrderState.getOwnPartFilledLots();
	  	if (ownLots > 0){
	  	 	 result.add("F"+ownLots);        
	  	}

	  	ownLots = lastOrderState.getOwnStopLots();
	  	if (ownLots > 0){
	  	 	 result.add("S"+ownLots);        
	  	}

	  	return result;
     }


     /**
      * Main logic to draw the lots inside the rectangle.
      */
     private void drawLotsInRectangle(Graphics2D g, Rectangle rect, ArrayList<String> textArray, Color bg, Color fg){

         // The iterator starts past the last element; each loop pass draws the prefix ending at
         // last.previousIndex() and then steps back one.
         ListIterator<String> last = textArray.listIterator(textArray.size());
         Color borderColor = getBorderColor(this.orderState);

         // A dashed outline or a solid fill, each 8 pixels wide, is drawn first. The rect is then
         // inset by 2 on every side, so a 40x20 area becomes 36x16 at (2,2) and the border colour
         // stays visible around the content.
         if (borderColor != null) {
             if (this.orderState.needToDrawADashedLine()){
                 g.setStroke(new BasicStroke(8, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {3,3}, 0.0f));
                 g.setPaint(RflrTool.BOTH_PRISM_AND_NON_PRISM_BORDER.getColor());
                 g.drawRect(rect.x,rect.y,rect.width,rect.height);
             }else{
                 g.setStroke(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
                 g.setPaint(borderColor);

                 g.fillRect(rect.x,rect.y,rect.width,rect.height);
             }
             // shrink rect by the thickness
             rect.x +=2;
             rect.y +=2;
             rect.width -= 4;
             rect.height -= 4;
         }


         boolean fit = false;

         // For ["W5","F2","S3"] this tries "W5F2S3", then "W5F2", then "W5". A failed try leaves
         // stripes, but the next try repaints the background over them.
         while (fit == false && last.hasPrevious()) {

             // The font is reset on each pass because the previous reduceFont call may have left a
             // smaller font on g.
             g.setFont(getFont());
             StringBuilder sb = new StringBuilder();

             ListIterator<String> iter = textArray.listIterator();
             while(iter.hasNext() && iter.nextIndex() <= last.previousIndex())
             {
                 sb.append(iter.next());
             }

             fit = drawTextInRectangle(g, rect, sb.toString(), bg, fg, true);
             last.previous();
         }

         // Reached when no prefix fits or the list is empty. It falls back to the total of working
         // plus stop lots, which may itself end up striped.
         if (fit == false){


             drawTextInRectangle (g,
                     rect,
                     "" + (this.orderState.getOwnWorkingLots() + this.orderState.getOwnStopLots()),
                     bg,
                     fg,
                     true);
         }

     }

     private boolean drawTextInRectangle(Graphics2D g, Rectangle rect, String text, Color bg, Color fg, boolean blankIfNotFit){
         // The background is filled before the text so that stripes or text from an earlier try
         // are covered.
         g.setPaint(bg);
         g.fillRect(rect.x,rect.y,rect.width,rect.height);

         g.setPaint(fg);
         if (text != null){

             // As a side effect, this may leave the reduced font set on g.
             Rectangle2D bounds = reduceFont(this.getFont(), text, rect.width, rect.height, g);

            // drawString takes a baseline, so adding the text height centres it vertically. For
            // example, y 2, height 16 and text height 10 give a baseline at 15.
            int x = rect.x + (rect.width - bounds.getBounds().width) / 2;
            int y = rect.y + (rect.height + bounds.getBounds().height) / 2;

            // This is true only when the text is still too wide even at the minimum font size.
            if (bounds.getWidth() > rect.getWidth() ) {
                // striped fill when the text does not fit
                if (blankIfNotFit) {
                    // A cyclic vertical gradient repeating every 3 pixels produces yellow and
                    // black stripes.
                    Paint p = new GradientPaint( 0, 0, Color.YELLOW, 0, 3, Color.BLACK, true);
                    g.setPaint(p);
                    g.fillRect(rect.x,rect.y,rect.width,rect.height);
                    return false;
                } else {
                    // Right-aligning keeps the end of the price visible; the start overflows to
                    // the left.
                    x = rect.x +  rect.width - (int) bounds.getBounds().width;
                }
            }

            g.drawString(text, x, y );
        }
        // Also returns true for null text, where only the background is painted.
        return true;
     }


     /**
      * Reduces the font size and returns the size in pixels of the aligned text.
      * @param font
      * @param txt text to be drawn
      * @param width is the width of the wrapping rectangle
      * @param height is the height of the wrapping rectangle
      * @param g is the Graphics2D object
      * @return the size in pixels of the aligned text.
      */
     private Rectangle2D reduceFont(Font font, String txt, int width, int height, Graphics2D g){
         int size = font.getSize();
         Font smallerFont= font;

         FontRenderContext frc = g.getFontRenderContext();

         TextLayout tl = new TextLayout(txt, smallerFont, frc);

         Rectangle2D rect = tl.getBounds();

         // The font shrinks one point per pass while the bounds exceed the rect minus 2 in either
         // direction. Starting at size 14 with a minimum of 10, it stops after at most four
         // passes.
         while ((rect.getHeight() > height-2 || rect.getWidth()>width-2) && size>this.minFontSize){

             int style = font.getStyle();

             size--;
             smallerFont = font.deriveFont(style, size);

             tl = new TextLayout(txt, smallerFont, frc);
             rect = tl.getBounds();

         }

         // g is changed only when a smaller font was derived; otherwise it keeps whatever font the
         // caller set.
         if (font != smallerFont)
             g.setFont(smallerFont);
         return rect;
     }

     /* (non-Javadoc)
      * @see javax.swing.JComponent#setFont(java.awt.Font)
      */
     @Override
        public void setFont(Font font) {
            // do not call - clashes with super setfont
        
     }

    /**
     * This is the route for changing the font, since the overridden setFont does nothing.
     */
    public void adjustFont(Font font){
        super.setFont(font);
    }

    /**
     * Takes PRICES_ON_THE_RIGHT or PRICES_ON_THE_LEFT and applies from the next paint.
     */
    public void setPriceSide(int pricesOnTheRight) {
        this.priceSide = pricesOnTheRight;
    }

}
