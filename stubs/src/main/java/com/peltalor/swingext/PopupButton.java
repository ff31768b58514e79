// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A button that opens a popup (a JPopupMenu, or any component shown in one) next to itself.
 * The placement is a SwingConstants side: NORTH / TOP above, EAST / RIGHT to the right,
 * WEST / LEFT to the left, anything else below.
 */
public class PopupButton extends JButton {
    private JComponent popupComponent;
    private JPopupMenu wrapper;
    private int popupPlacement = SwingConstants.SOUTH;
    private boolean autoResize;

    public PopupButton() {
        this("", null, null);
    }

    public PopupButton(String text, Icon icon, JComponent popup) {
        this(text, icon, popup, false, SwingConstants.SOUTH);
    }

    public PopupButton(String text, Icon icon, JComponent popup, boolean autoResize, int placement) {
        super(text, icon);
        this.popupComponent = popup;
        this.autoResize = autoResize;
        this.popupPlacement = placement;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPopupVisible(true);
            }
        });
    }

    public void setPopupComponent(JComponent popup) {
        this.popupComponent = popup;
        this.wrapper = null;
    }

    public JComponent getPopupComponent() {
        return popupComponent;
    }

    public void setPopupPlacement(int placement) {
        this.popupPlacement = placement;
    }

    public int getPopupPlacement() {
        return popupPlacement;
    }

    /** With auto resize the button keeps its preferred size fitted to text and icon. */
    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        revalidate();
    }

    public boolean isAutoResize() {
        return autoResize;
    }

    private JPopupMenu popup() {
        if (popupComponent instanceof JPopupMenu) {
            return (JPopupMenu) popupComponent;
        }
        if (popupComponent == null) {
            return null;
        }
        if (wrapper == null) {
            wrapper = new JPopupMenu();
            wrapper.add(popupComponent);
        }
        return wrapper;
    }

    public boolean isPopupVisible() {
        JPopupMenu p = popup();
        return p != null && p.isVisible();
    }

    public void setPopupVisible(boolean visible) {
        JPopupMenu p = popup();
        if (p == null) {
            return;
        }
        if (!visible) {
            p.setVisible(false);
            return;
        }
        if (!isShowing() || !isEnabled()) {
            return;
        }
        Dimension ps = p.getPreferredSize();
        int x;
        int y;
        switch (popupPlacement) {
            case SwingConstants.NORTH:
                x = 0;
                y = -ps.height;
                break;
            case SwingConstants.EAST:
            case SwingConstants.RIGHT:
                x = getWidth();
                y = 0;
                break;
            case SwingConstants.WEST:
            case SwingConstants.LEFT:
                x = -ps.width;
                y = 0;
                break;
            default:
                x = 0;
                y = getHeight();
                break;
        }
        p.show(this, x, y);
    }

    public Component getComponentForPopup() {
        return popupComponent;
    }
}
