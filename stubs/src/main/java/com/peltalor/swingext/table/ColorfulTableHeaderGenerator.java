// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/** Gives a table header a coloured look: dark background, white bold centred text. */
public final class ColorfulTableHeaderGenerator {
    public static final Color HEADER_BACKGROUND = new Color(0, 51, 102);
    public static final Color HEADER_FOREGROUND = Color.WHITE;

    private ColorfulTableHeaderGenerator() {
    }

    public static void decorate(JTableHeader header) {
        if (header == null) {
            return;
        }
        header.setDefaultRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, false, false, row, column);
                setHorizontalAlignment(SwingConstants.CENTER);
                setBackground(HEADER_BACKGROUND);
                setForeground(HEADER_FOREGROUND);
                Font f = table != null && table.getTableHeader() != null ? table.getTableHeader().getFont() : getFont();
                setFont(f.deriveFont(Font.BOLD));
                setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.GRAY));
                return this;
            }
        });
        header.repaint();
    }
}
