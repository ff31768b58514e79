/*
 * Paints a vertical strip for a MarketIndicatorModel: a grey background, then every visible marker
 * drawn by its type between the pixel rows of its start and end values. The component listens to
 * the model and repaints on each change, and a left or right click calls the model's reset or
 * resetAll. Each paint stores the current size in a field that getYPosition and all marker
 * painters read, so those helpers only work inside a paint pass. splitSize reserves a band of rows
 * separating values below -0.5 from the rest.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.tools.reflector.panels.MarketIndicatorModel.Marker;
import com.peltalor.tools.reflector.panels.MarketIndicatorModel.MarkerType;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * This is the actual component, used to draw a market indicator.
 * Each visible marker of the model is painted according to its type:
 * {@link MarkerType#BOX Box} as a yellow area between start and end position,
 * {@link MarkerType#ARROW_RAISE Arrow_Raise} and {@link MarkerType#ARROW_FALL Arrow_Fall}
 * as an arrow with the marker text, and
 * {@link MarkerType#AREA_VANISHED Area_Vanished} as a thin black arrow.
 * A left click resets the model, a right click resets all.
 */
public class MarketIndicator extends JComponent implements ChangeListener, MouseListener, Disposable
{
	public static final String COPYRIGHT =
		"Copyright (c) Example Trading Software 2000-2005";
	
	private static final Font TICKFONT =  new Font("Times", Font.PLAIN, 10);
	private static Logger logger = Logger.getLogger(MarketIndicator.class);
	
	private MarketIndicatorModel model;
	private Dimension size;
    private Polygon arrow;
    
    private Color upArrowColor ;
	private Color downArrowColor;
	
	/**
	 * Height in pixels of the band between values at or above -0.5 and those below; it also sets
	 * the minimum box height and the shortest vanish arrow that is drawn.
	 */
	private int splitSize = 0;
	
	public MarketIndicator(MarketIndicatorModel model, Color upColor, Color downColor, int splitSize) 
	{
		upArrowColor = upColor;
		downArrowColor = downColor;
		this.model = model;
		this.model.addChangeListener(this);
		this.setPreferredSize(new Dimension(20, 100));
		addMouseListener(this);
		this.splitSize = splitSize;
	}
	
	protected void paintComponent(Graphics g)
	{
		
		// make sure we have the ui painted first
		super.paintComponent(g);
		
		// Reuses the cached Dimension when present; the paint helpers rely on this field being set
		// here.
		size = getSize(size);
		
		// paint bg
		g.setColor(Color.GRAY);
		g.fillRect(0,0,size.width, size.height);
		
		// draw bounds
		g.setColor(Color.BLACK);
		g.drawRect(0,0,size.width, size.height);
		
		// iterate and draw markers
		for (int i=0; i < model.getMarkerCount() ; i++)
		{
			Marker m = model.getMarker(i);
			if (m.isVisible())
				paintMarker(m, g);
		}
	}
	
	private void paintScale(Graphics g)
	{
		int max = (int)model.getMaxValue();
		int min = (int)model.getMinValue();
		int width = (int)size.getWidth();

		g.setColor(Color.WHITE);
	
		
		int y;
		for (int i = min ; i <= max ; i++)
		{
			y = getYPosition(i); 
			int halfSplit = splitSize / 2;
			g.drawLine(0, y, width, y);
			g.drawString(""+i, halfSplit, y + halfSplit);

		}

	}
	
	
	private void paintMarker(Marker marker, Graphics g)
	{
		if (marker.getType() == MarkerType.BOX)
			paintBoxMarker(marker, g);
		
		if (marker.getType() == MarkerType.ARROW_FALL)
			paintFallingArrow(marker, g, marker.getText());
		
		if (marker.getType() == MarkerType.ARROW_RAISE)
			paintRaisingArrow(marker, g, marker.getText());
		
		if (marker.getType() == MarkerType.AREA_VANISHED)
			paintVanishMarker(marker, g);
	}

	private void paintBoxMarker(Marker marker, Graphics g)
	{		
		double endPos 	= marker.getEndPosition();
		double startPos =  marker.getStartPosition();
		
		//origin bottom left
		int yStart = getYPosition(startPos);
		int yEnd = getYPosition(endPos);
		
		Color c = g.getColor();
		g.setColor(Color.YELLOW);
		
		// A box starting at zero is extended down by splitSize so it also covers the separating
		// band.
		if (startPos == 0)
			yStart += splitSize;
		
		// Boxes thinner than splitSize are drawn as a fixed splitSize strip starting two rows
		// above the end row, so they stay visible.
		if ( ( yStart - yEnd ) < splitSize )
		{
			g.fillRect( 0, yEnd - 2, size.width , splitSize);
		}
		else
		{
			g.fillRect( 0, yEnd + 1, size.width ,  yStart - yEnd);
		}
		
		// Restores the caller's colour so later markers are unaffected.
		g.setColor(c);
	}
	
	private void paintVanishMarker(Marker marker, Graphics g)
	{		
		Graphics2D g2 = (Graphics2D) g;
		double endPos 	= marker.getEndPosition();
		double startPos =  marker.getStartPosition();
		
		//origin bottom left
		int yStart = getYPosition(startPos);
		int yEnd = getYPosition(endPos);
		
		Color c = g.getColor();
		g.setColor(Color.BLACK);

		yStart++;
		yEnd++;
		Polygon arrow = new Polygon();
		// yStart above yEnd on screen means the end value is lower, so the arrow points down with
		// its tip at yEnd; otherwise the tip at yEnd points up. The stem is two pixels wide and
		// the head wings spread three or four pixels.
		if ( yStart < yEnd )
		{
			yStart += splitSize;
			arrow.addPoint( size.width / 2 -1  , yEnd -4);
			arrow.addPoint( size.width / 2 -3  , yEnd -3);
			arrow.addPoint( size.width / 2 , yEnd );
			arrow.addPoint( size.width / 2 +3  , yEnd -3);
			arrow.addPoint( size.width / 2 +1  , yEnd -4);
			arrow.addPoint( size.width / 2 +1  , yStart );
			arrow.addPoint( size.width / 2 -1  , yStart);
		}
		else
		{
			arrow.addPoint( size.width / 2 +1  , yStart );
			arrow.addPoint( size.width / 2 -1  , yStart);
			arrow.addPoint( size.width / 2 -1  , yEnd+4 );
			arrow.addPoint( size.width / 2 -4  , yEnd + 4);
			arrow.addPoint( size.width / 2 , yEnd);
			arrow.addPoint( size.width / 2 +4  , yEnd + 4);
			arrow.addPoint( size.width / 2 +1  , yEnd + 4);
		}
		// Moves no longer than splitSize rows draw nothing.
		if (Math.abs(yStart - yEnd) > splitSize)
			g2.fill(arrow);
		
		g.setColor(c);

	}


	/**
	 * Maps a value to a pixel row with the origin at the bottom. Example: height 100, splitSize
	 * 10, min 0, max 10 and value 5 give h 90, p 0.5 and row 45, returned as 44. With min -2, max
	 * 2 and value -1, p is 0.25 and the row is 67; it is shifted by splitSize to 77 and 76 is
	 * returned, so values below -0.5 sit under the reserved band.
	 */
	private int getYPosition(double dval) 
	{
		double h = size.getHeight() - splitSize;				//height
		double p = ( (dval - model.getMinValue()) / (model.getMaxValue() - model.getMinValue()) );	//percent
		double y = 1.0 - p;
		
		int result = (int)(h * y); 
				
		if (dval < -0.5)
			result += splitSize;
		
		return result - 1;
	}

	private void paintFallingArrow(MarketIndicatorModel.Marker marker, Graphics g, String text)
	{
		int y = getYPosition(marker.getStartPosition());
		int yEnd = getYPosition(marker.getEndPosition());
		int third = size.width / 3;
		int half = size.width / 2;
		
		// The head length is capped by both the width and the arrow's vertical extent, so a short
		// arrow never gets a head longer than itself.
		int arrowSize = size.width;		
		if (arrowSize > Math.abs(yEnd - y) )
			arrowSize = Math.abs(yEnd - y);
		
		Graphics2D g2 = (Graphics2D) g;
		
		arrow = new Polygon();
		// Tip at the end row in the middle, wings across the full width, and a stem filling the
		// middle third up to the start row; with width 20 the stem spans x 6 to 14.
		arrow.addPoint( half, yEnd  );
		arrow.addPoint( size.width, yEnd - arrowSize );
		arrow.addPoint( size.width -third, yEnd - arrowSize);
		arrow.addPoint( size.width -third, y );
		arrow.addPoint( third, y );
		arrow.addPoint( third, yEnd - arrowSize );
		arrow.addPoint( 0, yEnd - arrowSize);
		
		
		// use a gradient color scheme to make things more visible
		GradientPaint paint = new GradientPaint (0.0f, yEnd, downArrowColor , 0.0f, y, Color.white);			
		g2.setPaint(paint);
		
		g2.fill(arrow);
		g.setColor(Color.WHITE);
		((Graphics2D)g).draw(arrow);
		
		// draw the text
		g2.setPaint(Color.WHITE);
		g2.setFont(TICKFONT);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D bounds = fm.getStringBounds(text, g2);
		int textY = yEnd;
		// The baseline is moved one text height below the tip so the text appears under a falling
		// arrow.
		textY = (int)(textY + bounds.getHeight());
		g2.drawString(text, (int)((size.width - bounds.getWidth())/2), textY );
	}

	
	private void paintRaisingArrow(MarketIndicatorModel.Marker marker, Graphics g, String text)
	{
		int y = getYPosition(marker.getStartPosition());
		int third = size.width / 3;
		int half = size.width / 2;
		int arrowSize = size.width;		
		int zero = getYPosition(marker.getEndPosition());

		if (arrowSize > Math.abs(zero - y) )
			arrowSize = Math.abs(zero - y);

		Graphics2D g2 = (Graphics2D) g;
		arrow = new Polygon();
		
		// Mirrors the falling arrow: the tip at the end row points up and the head base lies
		// arrowSize rows below it.
		arrow.addPoint( half, zero);
		arrow.addPoint( size.width, zero + arrowSize );
		arrow.addPoint( size.width -third, zero + arrowSize);
		arrow.addPoint( size.width -third, y );
		arrow.addPoint( third, y );
		arrow.addPoint( third, zero + arrowSize );
		arrow.addPoint( 0, zero + arrowSize);

		// use a gradient color scheme to make things more visible
		GradientPaint paint = new GradientPaint (0.0f, zero, upArrowColor , 0.0f, y, Color.white);			
		g2.setPaint(paint);

		g2.fill(arrow);
		g.setColor(Color.WHITE);
		((Graphics2D)g).draw(arrow);

		// draw the text
		g2.setPaint(Color.WHITE);
		g2.setFont(TICKFONT);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D bounds = fm.getStringBounds(text, g2);
		int textY = zero;
		
		// The baseline sits on the tip row, so the text appears just above a raising arrow.
		g2.drawString(text, (int)((size.width - bounds.getWidth())/2), textY );
	}
	
	public void stateChanged(ChangeEvent e) 
	{
		repaint();
	}

	/**
	 * Only buttons 1 and 3 act; other buttons leave the model unchanged.
	 */
	public void mouseClicked(MouseEvent e) 
	{
		if (e.getButton() == MouseEvent.BUTTON1)
			model.reset();
		if (e.getButton() == MouseEvent.BUTTON3)
			model.resetAll();
	}

	public void mousePressed(MouseEvent e) 
	{
	}

	public void mouseReleased(MouseEvent e) 
	{
	}

	public void mouseEntered(MouseEvent e) 
	{
	}

	public void mouseExited(MouseEvent e) 
	{
	}
	
	/**
     * @param upArrowColor The upArrowColor to set.
     */
    public void setUpArrowColor(Color upArrowColor)
    {
        this.upArrowColor = upArrowColor;
    }
    /**
     * @param downArrowColor The downArrowColor to set.
     */
    public void setDownArrowColor(Color downArrowColor)
    {
        this.downArrowColor = downArrowColor;
    }
    
    public int getSplitSize()
    {
		return splitSize;
	}
	
	/**
	 * These setters do not repaint; the new value takes effect on the next paint.
	 */
	public void setSplitSize(int splitSize)
	{
		this.splitSize = splitSize;
	}
	
	public void dispose()
	{
		// The model is disposed only when it implements Disposable; otherwise nothing happens.
		if (model instanceof Disposable)
			((Disposable)model).dispose();
	}
    public MarketIndicatorModel getModel()
    {
        return model;
    }
}
