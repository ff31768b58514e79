// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A BasicAction whose state is worked out again (update()) just before it is shown in a menu
 * or added to a container.
 */
public abstract class DynamicAction extends BasicAction {

    public DynamicAction() {
        super();
        setBooleanValue(false);
    }

    public DynamicAction(String name) {
        super(name);
        setBooleanValue(false);
    }

    /** Brings the action's name / selected state up to date. */
    public void update() {
    }

    public AbstractButton addTo(Container container) {
        update();
        return super.addTo(container);
    }

    public JMenuItem addTo(JPopupMenu menu) {
        update();
        final JMenuItem item = super.addTo(menu);
        menu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
                update();
            }

            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
            }

            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
            }
        });
        return item;
    }

    public abstract void actionPerformed(ActionEvent e);
}
