/*
 * Drags the window that holds a component. mousePressed records the pointer in screen coordinates,
 * and each mouseDragged moves the window by the change since the last recorded point. No move
 * happens while the enclosing TradeTicket reports itself pinned.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.comp.PanelMouseListener;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class TicketMover extends MouseInputAdapter {
    // last mouse position in screen coordinates
    private int xOffset;
    private int yOffset;
    private JComponent component;

    public TicketMover(JComponent c) {
       this.component = c;
       PanelMouseListener l = new PanelMouseListener(this, this);
       l.startListening(c);
    }

    public void mouseDragged(MouseEvent e) {
       TradeTicket t = (TradeTicket) SwingUtilities.getAncestorOfClass(TradeTicket.class, component);
       if ( t == null || !t.isPinned()) {
           Window w = SwingUtilities.getWindowAncestor(component);
           Point pt = e.getPoint();
           // Screen coordinates keep the deltas steady although the source component moves with
           // the window; a press at 300,200 and a drag to 310,195 shift the window by 10,-5.
           SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());
           // calculate offset from last position
           int moveX = pt.x - xOffset;
           int moveY = pt.y - yOffset;

           // notify next move of new offset
           xOffset = pt.x;
           yOffset = pt.y;

           // move ticket to new position.
           w.setLocation(w.getLocation().x + moveX, w.getLocation().y + moveY);
       }
    }

    public void mousePressed(MouseEvent e) {
       Point pt = e.getPoint();
       SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());

       xOffset = pt.x;
       yOffset = pt.y;
    }

}
