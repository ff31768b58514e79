package com.peltalor.tools.reflector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Viewport layout that vertically centres a view shorter than the viewport.
 */
class MyViewPortLayout extends ViewportLayout{

	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";

	/**
	 * Instructs the passed in <code>Container</code> to layout its
	 * viewport. The viewport will typically by the first and only
	 * component of the <code>Container</code>. If the view is less
	 * than the height of the viewport then the view is vertically
	 * centred in the viewport.
	 * 
	 * @param parent The <code>Container</code> representing
	 * 					the viewport
	 */
	@Override
    public void layoutContainer(Container parent) {

		JViewport vp = (JViewport)parent;
		Component view = vp.getView();
		int height = view.getPreferredSize().height;
		int containerHeight = parent.getHeight();

		if (containerHeight > height) {
			// E.g. viewport 100 high, view 60 high: the view sits at y=20, leaving 20 pixels above
			// and below.
			int yPos = (containerHeight - height) / 2;
			
			int width = parent.getSize().width;
			vp.setViewSize(new Dimension(width, height));
			view.setLocation(0, yPos);
		}
		else {
			// A view as tall as the viewport or taller falls back to the normal top-aligned,
			// scrollable layout.
			super.layoutContainer(parent);
		}
	}

}
