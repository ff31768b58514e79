package com.peltalor.tools.status.rendering;

import com.peltalor.generalgui.ui.comp.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This class implements <code>TableCellRenderer</code> in order that its
 * <code>Component</code>s may be rendered in the <code>JTable</code>. This
 * class renders two components. A button with text set to the localized
 * ResourceBundle property of broker intervention buttons is returned
 * when the cell data value of the component is Boolean (<code>true</code>).
 * An empty <code>JLabel</code> is returned for all other values.
 */
public class BrokerInterventionBtnRenderer implements TableCellRenderer {
    
    private final static Logger logger = Logger.getLogger(SubmitRenderer.class);

    /** Localization bundle reference */
    private final static ResourceBundle bundle = ResourceBundle
    .getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    /**
     * One button instance is shared by every cell, since a renderer component only paints and is
     * never kept by the table.
     */
    private ColorButton button = new ColorButton(bundle
            .getString("OrderBrokerInterventionButtonName"));

    /**
     * Opaque and given the button's colour so that cells without the action show the same green
     * fill rather than the table background.
     */
    private JLabel actionDisabledComponent = new JLabel("");

    /**
     * Constructor
     */
    public BrokerInterventionBtnRenderer() {
        super();
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBackground(Color.GREEN.darker());
        button.setForeground(Color.WHITE);
        actionDisabledComponent.setBackground(Color.GREEN.darker());
        actionDisabledComponent.setOpaque(true);  
    }

    /**
     * Only Boolean true shows the button; false, null or any other type shows the empty label.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Boolean value indicates whether the component should be enabled for
        // the specific object that the component is rendering
        if (value instanceof Boolean && ((Boolean) value).booleanValue()) // render the button
            return button;
        else
            // no button when the action is not available
            return actionDisabledComponent;
    }
}
