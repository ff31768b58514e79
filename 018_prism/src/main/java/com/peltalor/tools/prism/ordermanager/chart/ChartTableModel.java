package com.peltalor.tools.prism.ordermanager.chart;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table model holds the bar values and is used internally by the
 * ChartComponent class. The table rows 0 is the data and row 1 is
 * the simple string name that is shown below cell 0 on the
 * ChartComponent cell renderer.
 */
public class ChartTableModel extends AbstractTableModel {
  
  /**
   * Columns are stored as parallel lists, so list and names must always have the same length and
   * the same order.
   */
  public static final String COPYRIGHT = 
    "Copyright (c) Acme Trading Software 2000-2005";
  
  private static final long serialVersionUID = -1;
  
  private final ArrayList<Object> list = new ArrayList<Object>();
  private final ArrayList<String> names = new ArrayList<String>();
  /**
   * Index of the selected column, or -1 when no column is selected.
   */
  private int selIndex = -1;
  
  public ChartTableModel() {
  }
  
  public int getRowCount() {
    return 2;
  }
  
  public int getColumnCount() {
    return list.size();
  }
  
  /**
   * Throws IndexOutOfBoundsException for a column outside the current list.
   */
  public Object getValueAt( final int row, final int col ) {
    if ( row == 0 ) {
      return list.get( col );
    } else if ( row == 1 ) {
      return names.get( col );
    } else {
      throw new IndexOutOfBoundsException( "row greater than 2 [" + row + "]" );
    }
  }
  
  /**
   * This method will set the value to the required column. This method calls
   * invokeLater to ensure events passed on the EventQueue.
   * @param object
   * @param row
   * @param col
   */
  public void setValueAt( final Object object, final int row, final int col ) {    
    if ( row != 0 ) {
      throw new IllegalArgumentException( "you can only set the values on row zero row:" + row );
    }
    
    // The row check runs at once, but the write runs later on the event thread, so a col that is
    // valid now may be out of range by the time it runs.
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        list.set( col, object );
        fireTableCellUpdated( 0, col );
      }
    } );
  }
  
  /**
   * This method will add a column to this TableModel. This method calls
   * invokeLater to ensure events passed on the EventQueue.
   * @param name
   * @param obj
   */
  public void addColumn( final String name, final Object obj ) {
    // The column count changes only after this runnable runs, so getColumnCount does not reflect
    // it when the call returns.
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        list.add( obj );
        names.add( name );
        fireTableStructureChanged();
      }
    } );
  }
  
  /**
   * This method will remove a column from this TableModel. This method calls
   * invokeLater to ensure events passed on the EventQueue.
   * @param col
   */
  public void removeColumn( final int col ) {
    
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        if ( col == selIndex ) {
          // we are deleting the selected column
          // then set the index to -1 == none
          selIndex = -1;
        }
        
        // Keeps selIndex on the same column once the entries before it shift down; for example,
        // with 3 selected, removing 1 changes it to 2.
        if ( col < selIndex ) {
          selIndex--;
        }
        
        list.remove( col );
        names.remove( col );
        fireTableStructureChanged();
      }
    } );
  }
  
  public void removeColumnByName( final String name ) {
    
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        final int col = names.indexOf( name );
        if ( col == -1 ) {
          return;  // column not found exit
        }
        
        if ( col == selIndex ) {
          // we are deleting the selected column
          // then set the index to -1 == none
          selIndex = -1;
        }
        
        if ( col < selIndex ) {
          selIndex--;
        }
        
        
        list.remove( col );
        names.remove( col );
        fireTableStructureChanged();
      }
    } );
  }
  
  public int columnNameIndexOf( final String name ) {
    return names.indexOf( name );
  }
  
  /**
   * Only the cells for the old and new selection are refreshed, so only those two bars repaint.
   */
  public void setSelectedIndex( final int selIndex ) {
    if ( this.selIndex == selIndex ) {
      return;
    }
    
    final int oldIndex = this.selIndex;
    this.selIndex = selIndex;
    
    if ( oldIndex != -1 ) {
      fireTableCellUpdated( 0, oldIndex );
    }
    
    if ( selIndex != -1 ) {
      fireTableCellUpdated( 0, selIndex );
    }
  }
  
  public int getSelectedIndex() {
    return selIndex;
  }
}
