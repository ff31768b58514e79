/*
 * Paints every list cell with one shared AtBestLabel. Each call loads that cell's order into the
 * label and returns it, ignoring selection and focus.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.AtBest;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class AtBestListCellRenderer implements ListCellRenderer
{
    private AtBestLabel label;
    
    /**
     * Place 0 and no arrows; priceType 0 selects the bid colors.
     */
    public AtBestListCellRenderer(int priceType)
    {
        // price type 0 is the bid side
        label = new AtBestLabel(null, priceType == 0, 0, false);
        label.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 5));
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        label.setData((AtBest)value);
        return label;
    }
}
