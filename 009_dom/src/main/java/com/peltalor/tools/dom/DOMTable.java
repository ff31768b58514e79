/*
 * Displays one side of an order book as a Swing table whose rows come from a DOMTableModel,
 * drawing every cell with an inner price-label renderer that stripes the rows and outlines the
 * cell under the mouse. The table listens to its own mouse motion and exit events and records the
 * hovered row and column in shared fields. It then asks the model to refresh the affected rows, so
 * the renderer reads those fields and redraws the outline. Callers read row contents back through
 * typed accessors that use the model's column constants.
 */
package com.peltalor.tools.dom;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class DOMTable extends JTable  implements Disposable,
                                                 MouseMotionListener, 
                                                 MouseListener{
    private static final long serialVersionUID = -8100495531153592780L;

    private Color selectedFColor = Color.black;
    private Color selectedBColor = new Color(200,200,255);
    
    private Color baseFColor = Color.black;
    private Color baseBColor = Color.white;
    
    private Color altFColor = Color.black;
    private Color altBColor = Color.lightGray;
    
    /**
     * Negative sentinel for "no hovered cell"; table rows and columns start at 0, so no rendered
     * cell ever matches it.
     */
    private static int MOUSE_EXIT_CONSTANT = -99;    
    private int mouseOverRow = MOUSE_EXIT_CONSTANT;
    private int mouseOverCol = MOUSE_EXIT_CONSTANT;
        
    public DOMTable (DOMTableModel model) {
        super (model);
        setBackground(Color.white);
        setOpaque (true);
        
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(false);
        addMouseMotionListener(this);
        addMouseListener(this);
    
        // One renderer instance serves every column, because Object.class is the fallback class
        // for all columns; dispose casts it back to this type.
        DOMTableCellRenderer rend = new DOMTableCellRenderer();
        setDefaultRenderer(Object.class, rend);
        
        setFont(FontManager.getDefaultFont());
        // Row height follows the font, so a font with taller metrics gives taller rows.
        setRowHeight(getFontMetrics(getFont()).getHeight());
    }
    
    public void setBaseCols(Color fColor, Color bColor) {
    	baseFColor = fColor;
    	baseBColor = bColor;
    }
    
    public void setAltCols(Color fColor, Color bColor) {
    	altFColor = fColor;
    	altBColor = bColor;    	
    }
    
    /**
     * Both the previously hovered row and the new one are refreshed, so the old outline is cleared
     * and the new one drawn; rowAtPoint gives -1 when the pointer is below the last row.
     */
    public void mouseMoved (MouseEvent mouseEvent) {
        int oRow = mouseOverRow;
        mouseOverRow = rowAtPoint(mouseEvent.getPoint());
        mouseOverCol = columnAtPoint(mouseEvent.getPoint());
        ((AbstractTableModel) getModel()).fireTableRowsUpdated(oRow, oRow);
        ((AbstractTableModel) getModel()).fireTableRowsUpdated(mouseOverRow, mouseOverRow);
    }
    
    public void mouseDragged(MouseEvent mouseEvent) { }    
    public void mouseClicked(MouseEvent mouseEvent) { }
    public void mousePressed(MouseEvent mouseEvent) { }
    public void mouseReleased(MouseEvent mouseEvent){ }
    public void mouseEntered(MouseEvent mouseEvent) { }
    
    /**
     * Resetting both fields to the sentinel and refreshing the last hovered row removes the
     * outline once the pointer leaves the table.
     */
    public void mouseExited(MouseEvent mouseEvent) {
        int oRow = mouseOverRow;
        mouseOverRow = MOUSE_EXIT_CONSTANT;
        mouseOverCol = MOUSE_EXIT_CONSTANT;
        ((AbstractTableModel) getModel()).fireTableRowsUpdated(oRow, oRow);
    }
    
    public Price getPriceAtRow (int row) {
        DOMTableModel model = (DOMTableModel)getModel();
        return (Price) model.getValueAt (row, DOMTableModel.PRICE_COLUMN);
    }
    
    public int getAccumVolumeAtRow (int row) {
        DOMTableModel model = (DOMTableModel)getModel();
        // Unboxes the cell, so the row must be within getRowCount and the accumulation cell must
        // hold an Integer.
        return (Integer)model.getValueAt(row, DOMTableModel.ACCUM_COLUMN);
    }
        
    public class DOMTableCellRenderer extends PriceLabel implements TableCellRenderer {

        public DOMTableCellRenderer() {
            super();
            setOpaque(true);
            setHorizontalAlignment(JLabel.CENTER);
        }
        
        /**
         * The same label is reused for every cell, so each call resets the price, text, colours,
         * border and font; setPrice(null, 0) clears the previous cell's price before plain text is
         * shown.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col) {
            if (value instanceof Price) {
                Price price = (Price)value;
                setPrice(price, 0);
            } else {
                setPrice(null, 0);
                if (value != null) {
                    setText(value.toString());
                }
            }
                   
            if (isSelected) {
                setBackground(selectedBColor);
                setForeground(selectedFColor);
            } else {
            
	            // Even rows take the alternate colours and odd rows the base colours; for example,
	            // row 3 gets baseBColor, which is white unless setBaseCols changed it.
	            if(row%2==0){
	            	setBackground(altBColor);
	            	setForeground(altFColor);
	
	            } else {
	            	setBackground(baseBColor);
	            	setForeground(baseFColor);
	            
	            }
            }
            
            if (row==mouseOverRow && col==mouseOverCol) {
                setBorder(BorderFactory.createLineBorder(Color.black, 1));
            } else {
                setBorder(null);
            }
            setFont (DOMTable.this.getFont());
            return this;
        }
    }
    
    /**
     * Disposes the model, which detaches its listeners, and then the shared renderer.
     */
    public void dispose() {
        ((DOMTableModel)getModel()).dispose();
        ((DOMTableCellRenderer)getDefaultRenderer(Object.class)).dispose();
    }
}
