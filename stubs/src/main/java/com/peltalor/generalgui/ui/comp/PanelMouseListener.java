// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Puts a mouse listener and a mouse-motion listener on a component and on every component inside
 * it, including components added later, so a whole panel reacts like one surface.
 */
public class PanelMouseListener implements ContainerListener {
	private final MouseListener mouseListener;
	private final MouseMotionListener motionListener;

	public PanelMouseListener(MouseListener mouseListener, MouseMotionListener motionListener) {
		this.mouseListener = mouseListener;
		this.motionListener = motionListener;
	}

	public void startListening(Component c) {
		if (c == null) return;
		if (mouseListener != null) c.addMouseListener(mouseListener);
		if (motionListener != null) c.addMouseMotionListener(motionListener);
		if (c instanceof Container) {
			Container ct = (Container) c;
			ct.addContainerListener(this);
			for (Component child : ct.getComponents()) startListening(child);
		}
	}

	public void stopListening(Component c) {
		if (c == null) return;
		if (mouseListener != null) c.removeMouseListener(mouseListener);
		if (motionListener != null) c.removeMouseMotionListener(motionListener);
		if (c instanceof Container) {
			Container ct = (Container) c;
			ct.removeContainerListener(this);
			for (Component child : ct.getComponents()) stopListening(child);
		}
	}

	public void componentAdded(ContainerEvent e) {
		startListening(e.getChild());
	}

	public void componentRemoved(ContainerEvent e) {
		stopListening(e.getChild());
	}
}
