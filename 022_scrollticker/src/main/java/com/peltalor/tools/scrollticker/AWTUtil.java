package com.peltalor.tools.scrollticker;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility Class with static methods to assist general AWT operation
 */
public final class AWTUtil {
	public static final Color navy = new Color(0, 0, 127);
	public static final Color darkGreen = new Color(0, 127, 0);
	public static final Color lightBlue = new Color(192, 192, 255);
	public static final Color lightGreen = new Color(192, 255, 192);
	public static final Color lightCyan = new Color(192, 255, 255);
	public static final Color lightRed = new Color(255, 192, 192);
	public static final Color lightPurple = new Color(255, 192, 255);
	public static final Color lightYellow = new Color(255, 255, 192);
	public static final Color lightOrange = new Color(255, 192, 137);
	public static final Color lighterOrange = new Color(255, 226, 171);

	/**
	 * Maps each window to the close-blocking handler added by enableWindowButton, so a later call
	 * can remove exactly that listener. Entries are never removed, so a window stays referenced
	 * here after it is disposed.
	 */
	private static Map windowHandlers = new HashMap();

	/**
	 * Evaluated once when the class is loaded. Displays added, removed or resized later are not
	 * reflected in getScreenSize or getScreenBounds.
	 */
	private static final Dimension screenSize = getFullScreenSize();

	/**
	 * Modify the clipping on a graphics context. This version performs an
	 * intersection with the existing clip.
	 * 
	 * @param g
	 *            the graphics context
	 * @param x
	 *            the x position of the clip
	 * @param y
	 *            the y position of the clip
	 * @param width
	 *            the width of the clip
	 * @param height
	 *            the height of the clip
	 * @return the old clip if any
	 */
	public static Rectangle clipRect(Graphics g, int x, int y, int width, int height) {
		// Saved before the clip is changed and returned so the caller can restore it; a null
		// result means the context had no clip at all.
		Rectangle oldClip = g.getClipBounds();
		if (oldClip != null) {
			int compX = oldClip.x;
			int compY = oldClip.y;
			int compWidth = oldClip.width;
			int compHeight = oldClip.height;
			// Intersection by hand: the left and top edges are the larger of the two, the right
			// and bottom edges the smaller. For example, a clip of (0,0,100,50) and a request of
			// (80,10,40,60) give (80,10,20,40).
			int x1 = x > compX ? x : compX;
			int x2 = x + width < compX + compWidth ? x + width : compX + compWidth;
			int y1 = y > compY ? y : compY;
			int y2 = y + height < compY + compHeight ? y + height : compY + compHeight;
			compX = x1;
			compY = y1;
			compWidth = x2 - x1;
			compHeight = y2 - y1;
			// When the two rectangles do not overlap, the width or height comes out negative, so
			// it is replaced by an empty clip at the origin.
			if (compWidth < 0 || compHeight < 0) {
				compHeight = 0;
				compWidth = 0;
				compY = 0;
				compX = 0;
			}
			//noinspection SuspiciousNameCombination
			g.setClip(compX, compY, compWidth, compHeight);
		} else
			g.setClip(x, y, width, height);
		// Returned unchanged. Callers can pass it back to setClip even when it is null.
		return oldClip;
	}

	/**
	 * Modify the clipping on a graphics context. This version performs an
	 * intersection with the existing clip.
	 * 
	 * @param g
	 *            the graphics context
	 * @param rect
	 *            the rectangle to intersect with the clip bounds
	 * @return the old clip if any
	 */
	public static Rectangle clipRect(Graphics g, Rectangle rect) {
		Rectangle oldClip = g.getClipBounds();
		// The intersection only happens when a clip exists. With no clip, the requested rectangle
		// becomes the clip as given.
		if (oldClip != null)
			rect = oldClip.intersection(rect);
		g.setClip(rect);
		return oldClip;
	}

	/**
	 * Return the clip bounds for a graphics context. If the context returns
	 * null then an empty rectangle is created and returned instead
	 * 
	 * @param g
	 *            the graphics context
	 * @return the clip rectangle (not null)
	 */
	public static Rectangle getClipBounds(Graphics g) {
		Rectangle result = g.getClipBounds();
		if (result == null)
			result = new Rectangle();
		return result;
	}

	/**
	 * Draw a dotted rectangle around a given rectangle. Used for focus drawing.
	 * 
	 * @param g
	 *            graphics context
	 * @param r
	 *            rectangle to draw
	 */
	public static void drawDottedRect(Graphics g, Rectangle r) {
		int maxX = r.x + r.width - 1;
		int maxY = r.y + r.height - 1;
		// i is 1 when the height is even and 0 when it is odd. It shifts the bottom row's dots so
		// the dot pattern keeps alternating around the corner.
		int i = (r.height & 1) ^ 1;
		g.setColor(Color.white);
		// XOR mode means a second call with the same rectangle erases the dots, which is what
		// focus toggling relies on.
		g.setXORMode(Color.black);
		for (int x = r.x; x <= maxX; x += 2) {
			g.drawLine(x, r.y, x, r.y);
			if (x + i <= maxX)
				g.drawLine(x + i, maxY, x + i, maxY);
		}

		// The same parity offset as for the rows, now based on the width, for the right column.
		// The column loop starts at r.y + 2 so the top corner dot already drawn is not XORed a
		// second time.
		i = (r.width & 1) ^ 1;
		for (int y = r.y + 2; y <= maxY; y += 2) {
			if (y < maxY)
				g.drawLine(r.x, y, r.x, y);
			if (y - i < maxY)
				g.drawLine(maxX, y - i, maxX, y - i);
		}
		// Switching back to paint mode is required, or later drawing with this context would keep
		// XORing.
		g.setPaintMode();
	}

	/**
	 * Draw a 3D rectangle
	 * 
	 * @param g
	 *            graphics context to draw in
	 * @param rect
	 *            bounding rectangle
	 * @param raised
	 *            raised or lowered
	 */
	public static void draw3DRect(Graphics g, Rectangle rect, boolean raised) {
		// The rectangle's width and height are reduced by 1 because the int variant treats width
		// and height as right and bottom offsets from the origin.
		draw3DRect(g, rect.x, rect.y, rect.width - 1, rect.height - 1, raised);
	}

	/**
	 * Draw a 3D rectangle
	 * 
	 * @param g
	 *            graphics context to draw in
	 * @param x
	 *            bounding rectangle left
	 * @param y
	 *            bounding rectangle top
	 * @param width
	 *            bounding rectangle width
	 * @param height
	 *            bounding rectangle height
	 * @param raised
	 *            raised or lowered
	 */
	public static void draw3DRect(Graphics g, int x, int y, int width, int height, boolean raised) {
		// The current colour picks the bevel colours and is restored at the end, so callers must
		// set the base colour before calling.
		Color c = g.getColor();

		Color bright;
		Color dark;
		// The system control colour gets the platform highlight and shadow colours. Any other
		// colour gets a colour derived from itself.
		if (c.equals(SystemColor.control)) {
			bright = SystemColor.controlLtHighlight;
			dark = SystemColor.controlShadow;
		} else {
			bright = brighter(c);
			dark = c.darker();
		}
		g.setColor(raised ? bright : dark);
		// The left and top edges use one shade and the bottom and right edges the other. Swapping
		// them on the raised flag makes the box look raised or sunk.
		g.drawLine(x, y + height, x, y);
		g.drawLine(x + 1, y, x + width, y);

		g.setColor(raised ? dark : bright);
		g.drawLine(x + 1, y + height, x + width, y + height);
		g.drawLine(x + width, y + 1, x + width, y + height - 1);
		g.setColor(c);
	}

	/**
	 * Find the first enclosing frame in a component's parent hierarchy
	 * 
	 * @param c
	 *            the component
	 * @return the parent frame
	 */
	public static Frame findParentFrame(Component c) {
		Component parent = c;
		while (parent != null && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}

		// Returns null when no ancestor is a Frame, including when c itself is null.
		return (Frame) parent;
	}

	/**
	 * Find the first enclosing window in a component's parent hierarchy
	 * 
	 * @param c
	 *            the component
	 * @return the parent window
	 */
	public static Window findParentWindow(Component c) {
		Component parent = c;
		while (parent != null && !(parent instanceof Window)) {
			parent = parent.getParent();
		}

		return (Window) parent;
	}

	/**
	 * Find the first enclosing dialog in a component's parent hierarchy
	 * 
	 * @param c
	 *            the component
	 * @return the parent dialog
	 */
	public static Dialog findParentDialog(Component c) {
		Component parent = c;
		while (parent != null && !(parent instanceof Dialog)) {
			parent = parent.getParent();
		}

		return (Dialog) parent;
	}

	/**
	 * Checks to see if one rectangle entirely contains another
	 * 
	 * @param source
	 *            the rectangle to test against
	 * @param dest
	 *            the rectangle to test inside the source
	 * @return true if the source contains the destination
	 */
	public static boolean rectangleContains(Rectangle source, Rectangle dest) {
		return rectangleContains(source, dest.x, dest.y, dest.width, dest.height);
	}

	/**
	 * Checks to see if a rectangle entirely contains a rectangular area
	 * 
	 * @param source
	 *            the rectangle to test against
	 * @param x
	 *            the x position to test
	 * @param y
	 *            the y position to test
	 * @param width
	 *            the width of the area to test
	 * @param height
	 *            the height of the area to test
	 * @return true if the source contains the destination
	 */
	public static boolean rectangleContains(Rectangle source, int x, int y, int width, int height) {
		return x >= source.x &&
				x + width <= source.x + source.width &&
				y >= source.y &&
				y + height <= source.y + source.height;
	}

	/**
	 * Returns TRUE if a given rectangle contains a given point
	 * 
	 * @param px
	 *            the x position of the point
	 * @param py
	 *            the y position of the point
	 * @param x
	 *            the x position of the rectangle
	 * @param y
	 *            the y position of the rectangle
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            the height of the rectangle
	 * @return boolean true if the rectangle contains the point
	 */
	public static boolean rectangleContainsPoint(int px, int py, int x, int y, int width, int height) {
		// A negative width or height never contains any point. Edges are inclusive on the left and
		// top and exclusive on the right and bottom.
		if (width < 0 || height < 0)
			return false;

		if (px < x || py < y)
			return false;
		// width and height now hold the right and bottom edges. The check against x and y handles
		// int overflow of those sums, treating an overflowed edge as unbounded.
		width += x;
		height += y;

		return ((width < x || width > px) && (height < y || height > py));
	}

	/**
	 * A single shared buffer that only grows. It is shared by every caller, and the unsynchronised
	 * static fields assume it is used from one thread, such as the AWT event thread.
	 */
	protected static Image buffer = null;

	protected static int iw = 0;

	protected static int ih = 0;

	/**
	 * Return an image that can be used for double buffering
	 */
	public static Image getBufferForDoubleBuffering(Component c, int width, int height) {
		// The buffer is reallocated only when a dimension grows, and it keeps the larger of the
		// old and new sizes. The returned image can therefore be larger than requested.
		if (buffer == null || iw < width || ih < height) {
			iw = Math.max(iw, width);
			ih = Math.max(ih, height);
			if (buffer != null) {
				buffer.flush();
				buffer = null;
				Runtime.getRuntime().gc();
			}
			buffer = c.createImage(iw, ih);
		}
		return buffer;
	}

	/**
	 * Paint a component into a graphics context, provided the component is
	 * showing
	 * 
	 * @param g
	 *            the graphics context to draw in
	 * @param component
	 *            the component to be drawn
	 */
	public static void paintComponent(Graphics g, Component component) {
		paintComponent(g, component, false);
	}

	/**
	 * Paint a component into a graphics context, optionally checking the
	 * component's showing state
	 * 
	 * @param g
	 *            the graphics context to draw in
	 * @param component
	 *            the component to be drawn
	 * @param ignoreShowing
	 *            TRUE if the component showing state is to be ignored
	 */
	public static void paintComponent(Graphics g, Component component, boolean ignoreShowing) {
		if (component != null && (ignoreShowing || component.isShowing())) {
			Rectangle bounds = component.getBounds();
			// The clip is narrowed to the component's bounds so the component cannot paint outside
			// its area.
			Rectangle oldClip = clipRect(g, bounds.x, bounds.y, bounds.width, bounds.height);
			// Painting is skipped when the narrowed clip is empty, but the old clip is still
			// restored.
			if (!getClipBounds(g).isEmpty()) {
				g.translate(bounds.x, bounds.y);
				component.paint(g);
				// The translation must be undone before the clip is restored, or the caller's
				// coordinates would stay shifted.
				g.translate(-bounds.x, -bounds.y);
			}
			g.setClip(oldClip);
		}
	}

	/**
	 * Returns a brighter variation of a given color
	 * 
	 * @param value
	 *            the color to process
	 * @return the brighter variation
	 */
	public static Color brighter(Color value) {
		// Color.brighter cannot lighten black and can leave some other colours unchanged. When
		// there is no visible change, white is used instead so a highlight still shows.
		Color result = value.brighter();
		if (value.equals(result))
			result = Color.white;
		return result;
	}

	/**
	 * Generate a greyscaled image from a coloured image
	 * 
	 * @param source
	 *            the coloured image
	 * @param component
	 *            the component to use for image observing/creation
	 * @return the greyscaled image
	 */
	public static Image greyImage(Image source, Component component) {
		if (source == null)
			return null;

		int iw = source.getWidth(component);
		int ih = source.getHeight(component);
		// Returns null when the image is not loaded yet, because the width and height are still
		// unknown.
		if (iw <= 0 || ih <= 0)
			return null;

		int sz = iw * ih;
		int[] pixels = new int[sz];

		PixelGrabber grabber = new PixelGrabber(source, 0, 0, iw, ih, pixels, 0, iw);
		try {
			// Interruption or failure of the grab is ignored. Pixels that were not grabbed stay 0,
			// which is fully transparent.
			grabber.grabPixels();
		} catch (Exception e) {
		}

		// Grey
		for (int i = 0; i < sz; i++) {
			int rgb = pixels[i];
			// Keeps the alpha byte so transparency survives the conversion to grey.
			int alpha = rgb & ~0xFFFFFF;
			int rv = (rgb >> 16) & 255;
			int gv = (rgb >> 8) & 255;
			int bv = rgb & 255;
			int max = Math.max(bv, Math.max(rv, gv));
			int min = Math.min(bv, Math.min(rv, gv));
			// Grey is the lightness, the average of the largest and smallest channels. For
			// example, RGB (200,100,50) becomes 125.
			rgb = (min + max) / 2;
			pixels[i] = alpha | (rgb << 16) | (rgb << 8) | rgb;
		}

		return component.createImage(new MemoryImageSource(iw, ih, pixels, 0, iw));
	}

	/**
	 * Generate a disabled (faded) image from a coloured image
	 * 
	 * @param source
	 *            the coloured image
	 * @param component
	 *            the component to use for image observing/creation
	 * @return the disabled image
	 */
	public static Image disabledImage(Image source, Component component) {
		if (source == null)
			return null;

		int iw = source.getWidth(component);
		int ih = source.getHeight(component);
		if (iw <= 0 || ih <= 0)
			return null;

		int[] pixels = new int[iw * ih];

		PixelGrabber grabber = new PixelGrabber(source, 0, 0, iw, ih, pixels, 0, iw);
		try {
			grabber.grabPixels();
		} catch (Exception e) {
		}

		// Shadow
		int[] newPixels = new int[(iw + 1) * (ih + 1)];
		for (int i = 0; i < newPixels.length; i++) {
			newPixels[i] = 0;
		}

		Color b = component.getBackground();
		int dark = b.darker().getRGB();
		int light = brighter(b).getRGB();
		//noinspection PointlessArithmeticExpression
		int i = 0, d1 = 0, d2 = d1 + iw + 2;
		for (int y = 0; y < ih; y++) {
			for (int x = 0; x < iw; x++) {
				// Any pixel that is not fully transparent is drawn as a dark shape with a light
				// echo below and to the right of it. Colour is discarded.
				if ((pixels[i++] & ~0xFFFFFF) != 0) {
					newPixels[d1] = dark;
					newPixels[d2] = light;
				}
				d1 += 1;
				d2 += 1;
			}
			// Skips the extra column at the end of each output row so both indices stay aligned
			// with the next source row.
			d1 += 1;
			d2 += 1;
		}

		return component.createImage(new MemoryImageSource(iw + 1, ih + 1, newPixels, 0, iw + 1));
	}

	/**
	 * Set the current cursor location
	 * 
	 * @param x
	 *            the x position
	 * @param y
	 *            the y position
	 */
	public static void setCursorLocation(int x, int y) {
		try {
			// A Robot is created on every call. If the platform refuses to create one, such as on
			// a headless system, the cursor is silently not moved.
			Robot r = new Robot();
			r.mouseMove(x, y);
		} catch (AWTException e) {
		}
	}

	/**
	 * Get the current cursor location
	 */
	public static Point getCursorLocation() {
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			return pointerInfo.getLocation();
		}
		// MouseInfo can report no pointer, for example on a headless system or when no mouse is
		// present.
		return null;
	}

	/**
	 * Normalise a rectangle so that its width and height are greater than or
	 * equal to zero
	 */
	public static Rectangle normaliseRectangle(Rectangle source) {
		Rectangle result = new Rectangle(source);
		if (result.width < 0) {
			result.x += result.width;
			result.width = -result.width;
		}

		if (result.height < 0) {
			result.y += result.height;
			result.height = -result.height;
		}
		return result;
	}

	/**
	 * Dump out a tree representing the component hierarchy, printing the
	 * visible components. Used for debugging.
	 */
	public static void showVisibleComponents(Component root) {
		showVisibleComponents(root, "");
	}

	/**
	 * Implementation of showVisibleComponents.
	 */
	private static void showVisibleComponents(Component root, String level) {
		if (root.isVisible())
			System.out.println(level + "- " + root);

		if (root instanceof Container) {
			Component[] components = ((Container) root).getComponents();
			String next = level + "  ";
			for (int i = 0, s = components.length; i < s; i++) {
				showVisibleComponents(components[i], next);
			}
		}
	}

	/**
	 * Force the layout to occur for every visible child container of the
	 * given parent.
	 */
	public static void layoutComponents(Container parent) {
		Component[] components = parent.getComponents();
		for (int i = 0, s = components.length; i < s; i++) {
			Component component = components[i];
			if (component instanceof Container) {
				if (component.isVisible())
					component.doLayout();
			}
		}
	}

	/**
	 * Returns the position of the component on the screen
	 */
	public static Point getLocationOnScreen(Component component) {
		Point result = new Point(0, 0);
		// Adds up parent offsets until a Window is reached. The window's own location is included
		// because window coordinates are screen coordinates.
		do {
			result.x += component.getX();
			result.y += component.getY();
			if (component instanceof Window)
				break;
			component = component.getParent();
		} while (component != null);
		return result;
	}

	/**
	 * Centre the display of a component over its parent component, or the
	 * screen, if no parent.
	 * 
	 * @param component
	 *            the component to move and centre. Must be in a real window.
	 * @param parent
	 *            the parent. Can be safely null.
	 * @return the new location set for the component
	 */
	public static Point centreComponent(Component component, Component parent) {

		// A parent that is not showing has no meaningful screen position, so the screen is used
		// for centring instead.
		if (parent != null && !parent.isShowing())
			parent = null;

		Dimension sSize = getScreenSize();

		Dimension cSize = parent != null ? parent.getSize() : sSize;
		Point cLocation = parent != null ? getLocationOnScreen(parent) : new Point(0, 0);

		Dimension size = component.getSize();

		Point origin = new Point(cLocation.x + (cSize.width - size.width) / 2,
				cLocation.y + (cSize.height - size.height) / 2);

		// Keeps the component on the screen. If the component is larger than the screen, the clamp
		// puts it at 0.
		origin.x = Math.max(0, Math.min(sSize.width - size.width, origin.x));
		origin.y = Math.max(0, Math.min(sSize.height - size.height, origin.y));

		component.setLocation(origin);

		return origin;
	}

	/**
	 * Placeholder for playing the audio clip in a file; does nothing.
	 * 
	 * @param file
	 *            the File containing the clip
	 */
	public static void playSound(File file) {
	}


	/**
	 * Enable or disable a window.
	 */
	public static void enableWindow(Window win, boolean enable) {
		win.setEnabled(enable);
	}

	/**
	 * Enable or disable the close button of a window.
	 */
	public static void enableWindowButton(Window window, boolean enable) {
		if (window == null) return;
		// Any earlier handler for this window is always removed first so handlers never pile up.
		// Removing null is a no-op, so this is harmless on the first call.
		window.removeWindowListener((WindowAdapter) windowHandlers.get(window));
		if (!enable) {
			WindowHandler wh = new WindowHandler();
			window.addWindowListener(wh);
			windowHandlers.put(window, wh);
		}
	}

	/**
	 * A simple window handler that captures the window closing event and does nothing with it
	 */
	private static final class WindowHandler extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			// NOP
		}
	}

	/**
	 * Return a rectangle describing most of the screen available.
	 *
	 * @return Screen rectangle
	 */
	public static Rectangle getScreenBounds() {
		Dimension size = getScreenSize();
		// 28 pixels are reserved at the bottom of the screen.
		return new Rectangle(0, 0, size.width, size.height - 28);
	}

	/**
	 * Return the size of the screen
	 *
	 * @return screen size
	 */
	public static Dimension getScreenSize() {
		return new Dimension(screenSize);
	}

	/**
	 * Protected method for internal use
	 */
	protected static Point convertPoint(Component parent, Component child, int x, int y, int mult) {
		// mult is -1 to convert down into a child and +1 to convert up into a parent. Returns null
		// when parent is not an ancestor of child.
		while (child != parent) {
			int whereX = child.getX();
			int whereY = child.getY();
			child = child.getParent();
			if (child == null)
				return null;
			x += mult * whereX;
			y += mult * whereY;
		}
		return new Point(x, y);
	}

	/**
	 * Convert a point in a parent component into a point in a child component.
	 * This code assumes that the child component is a descendant of the parent
	 * by parent.getParent() != null (checked as move toward parent) and no
	 * scrollbar adjustments have been made to child(e.g. scroll pane).
	 *
	 * @param parent parent component that is ancestor of child
	 * @param child  component to convert point to
	 * @param x      x coordinate of point on parent component
	 * @param y      y coordinate of point on parent component
	 * @return converted point in child component
	 */
	public static Point convertToChild(Component parent, Component child, int x, int y) {
		return convertPoint(parent, child, x, y, -1);
	}

	/**
	 * Convert a point in a child component into a point in a parent component.
	 * This code assumes that the child component is a descendant of the parent
	 * by parent.getParent() != null (checked as move toward parent) and no
	 * scrollbar adjustments have been made to child(e.g. scroll pane).
	 *
	 * @param child  component to convert point from
	 * @param parent parent component that is ancestor of child
	 * @param x      x coordinate of point on child component
	 * @param y      y coordinate of point on child component
	 * @return converted point in parent component
	 */
	public Point convertToParent(Component child, Component parent, int x, int y) {
		return convertPoint(parent, child, x, y, 1);
	}

	public static Color maybeNavy() {
		return maybeNavy(SystemColor.control);
	}

	public static Color maybeNavy(Color background) {
		int r = background.getRed();
		int g = background.getGreen();
		int b = background.getBlue();
		// Dark backgrounds get yellow text because navy would be hard to read on them.
		return (r < 64 && g < 64 && b < 192) ? Color.yellow : navy;
	}

	public static void enableChildren(Container container, boolean enable) {
		Component[] components = container.getComponents();
		for (int i = 0, s = components.length; i < s; i++) {
			Component component = components[i];
			component.setEnabled(enable);
			if (component instanceof Container) {
				enableChildren((Container) component, enable);
			}
		}
	}

	/**
	 * This routine returns the key without any modifiers. The modifiers are indicated instead by
	 * particular ranges within the 0-47 region
	 */
	public static int getGlobalKey(KeyEvent e) {
		int base = 0;
		switch (e.getKeyCode()) {
			case KeyEvent.VK_F1:
				break;
			case KeyEvent.VK_F2:
				base = 1;
				break;
			case KeyEvent.VK_F3:
				base = 2;
				break;
			case KeyEvent.VK_F4:
				base = 3;
				break;
			case KeyEvent.VK_F5:
				base = 4;
				break;
			case KeyEvent.VK_F6:
				base = 5;
				break;
			case KeyEvent.VK_F7:
				base = 6;
				break;
			case KeyEvent.VK_F8:
				base = 7;
				break;
			case KeyEvent.VK_F9:
				base = 8;
				break;
			case KeyEvent.VK_F10:
				base = 9;
				break;
			case KeyEvent.VK_F11:
				base = 10;
				break;
			case KeyEvent.VK_F12:
				base = 11;
				break;
			// 189 and 187 are raw key codes, compared as they stand. Unshifted 189 or plain
			// subtract give 37. Shifted 187 or plain add give 36. The other combinations of those
			// keys give -1.
			case 189:
			case KeyEvent.VK_SUBTRACT:
				if (e.getKeyCode() == 189 && e.isShiftDown()) return -1;
				return 37;
			case KeyEvent.VK_ADD:
			case 187:
				if (e.getKeyCode() == 187 && !e.isShiftDown()) return -1;
				return 36;
			default:
				return -1;
		}
		// F1 to F12 give 0 to 11, Shift adds 12 and Control adds 24. Shift wins when both are
		// held, so the results range from 0 to 35.
		if (e.isShiftDown())
			base += 12;
		else if (e.isControlDown()) base += 24;
		return base;
	}

	public static TextLayout createTextLayout(Graphics2D graphics, String value) {
		return createTextLayout(graphics, value, graphics.getFont());
	}

	public static TextLayout createTextLayout(Graphics2D graphics, String value, Font font) {
		FontRenderContext fontRenderContext = graphics.getFontRenderContext();
		TextLayout layout = new TextLayout(value, font, fontRenderContext);
		return layout;
	}

	public static Rectangle getLocationBoundsOnScreen(Component component) {
		Rectangle bounds = component.getBounds();
		Point location = component.getLocationOnScreen();
		bounds.setLocation(location);
		return bounds;
	}

	/**
	 * Fills in and returns the caller's rectangle so no new object is allocated.
	 * getLocationOnScreen requires the component to be showing.
	 */
	public static Rectangle getLocationBoundsOnScreen(Component component, Rectangle bounds) {
		bounds.setSize(component.getWidth(), component.getHeight());
		Point location = component.getLocationOnScreen();
		bounds.setLocation(location);
		return bounds;
	}

	public static Dimension getFullScreenSize() {
		Rectangle virtualBounds = new Rectangle();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (GraphicsDevice gd : gs) {
			GraphicsConfiguration[] gc = gd.getConfigurations();
			int gcLength = gc.length;
			for (int i = 0; i < gcLength; i++) {
				// The union of every configuration on every device covers multi-monitor layouts.
				// Only the size is kept, so a screen placed at negative coordinates enlarges the
				// size without moving the origin.
				virtualBounds = virtualBounds.union(gc[i].getBounds());
			}
		}
		return new Dimension(virtualBounds.width, virtualBounds.height);
	}



}
