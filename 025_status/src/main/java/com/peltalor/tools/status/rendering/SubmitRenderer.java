package com.peltalor.tools.status.rendering;

import com.peltalor.generalgui.ui.comp.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class implements <code>TableCellRenderer</code> in order that its
 * <code>Component</code> may be rendered in the <code>JTable</code>. This
 * class renders a button with text set to the localized ResourceBundle
 * property of order submit buttons. The button is disabled when the cell
 * data value is Boolean (<code>false</code>) and enabled otherwise.
 */
public class SubmitRenderer implements TableCellRenderer {

    private final static Logger logger =
        Logger.getLogger(SubmitRenderer.class);

    /** Localization bundle reference */
    private final static ResourceBundle bundle =
        ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.ui_resources");

    /**
     * One shared button serves every cell; its enabled state is reset on each call, so no cell
     * inherits another's state.
     */
    private ColorButton button =  new ColorButton( bundle.getString("OrderSubmitButtonName"));

    /** Constructor. */
    public SubmitRenderer() {
        super();
        button.setMargin(new Insets(0,0,0,0));
        button.setBackground(Color.GREEN.darker());
        button.setForeground(Color.WHITE);
    }
    
    @Override
    public Component getTableCellRendererComponent(
        JTable aTable,
        Object thisCellObject,
        boolean cellIsSelected,
        boolean cellHasFocus,
        int cellRow,
        int cellColumn) {

        // Enabled by default, so null or non-Boolean values give an active button and only Boolean
        // false disables it.
        boolean enable = true;
        if( thisCellObject instanceof Boolean)
        {
        	enable = ((Boolean)thisCellObject).booleanValue();
        }
            button.setEnabled(enable);
            return button;

    }
}
