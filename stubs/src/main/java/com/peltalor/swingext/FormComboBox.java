// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** A combo box for forms; its popup may be wider than the box to show long items. */
public class FormComboBox extends JComboBox<Object> {
    private boolean allowsVariablePopupWidth;

    public FormComboBox() {
        super();
        init();
    }

    public FormComboBox(Object[] items) {
        super(items);
        init();
    }

    public FormComboBox(Vector<?> items) {
        super(new Vector<Object>(items));
        init();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public FormComboBox(ComboBoxModel model) {
        super(model);
        init();
    }

    private void init() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                if (!allowsVariablePopupWidth) {
                    return;
                }
                Object child = getAccessibleContext().getAccessibleChild(0);
                if (child instanceof javax.swing.plaf.basic.ComboPopup) {
                    JList<?> list = ((javax.swing.plaf.basic.ComboPopup) child).getList();
                    int width = Math.max(getWidth(), list.getPreferredSize().width + 20);
                    JComponent popup = (JComponent) child;
                    Dimension d = popup.getPreferredSize();
                    popup.setPreferredSize(new Dimension(width, d.height));
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setModel(ComboBoxModel model) {
        super.setModel(model);
    }

    /** A renderer used for the items in the popup list only (the box itself keeps its renderer). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setPopupRenderer(final javax.swing.ListCellRenderer popupRenderer) {
        final javax.swing.ListCellRenderer boxRenderer = getRenderer();
        setRenderer(new javax.swing.ListCellRenderer<Object>() {
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                javax.swing.ListCellRenderer r = index >= 0 && popupRenderer != null ? popupRenderer : boxRenderer;
                return r.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    public void setAllowsVariablePopupWidth(boolean b) {
        allowsVariablePopupWidth = b;
    }

    public boolean isAllowsVariablePopupWidth() {
        return allowsVariablePopupWidth;
    }
}
