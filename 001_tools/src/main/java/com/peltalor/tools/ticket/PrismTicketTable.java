/*
 * A single-selection JTable for a PrismTicketTableModel, with its row height set to the default
 * font size plus 5.
 */
package com.peltalor.tools.ticket;

import com.peltalor.util.font.FontManager;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PrismTicketTable extends JTable {
    private static final long serialVersionUID = -2761843754047342375L;

    public PrismTicketTable(PrismTicketTableModel prismTicketTableModel) {
        super(prismTicketTableModel);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeight(FontManager.getDefaultFontSize() + 5);
        initialiseEditors();
        initialiseRenderers();
    }

    private void initialiseRenderers() {
    }

    private void initialiseEditors() {
    }

}
