/*
 * Draws a vertical bar chart as a Swing component. A JTable over a ChartTableModel shows each
 * column as a bar in row 0 and its name in row 1, and a ruler is painted to its left. One
 * BarComponent is reused to render every bar cell, and subclasses fill it in for each cell through
 * updateBarComponent. The mouse wheel steps through a fixed list of maximum values that the bars
 * and the ruler share. Resizing the table sets the row height, and pressing a column moves the
 * model's selection and calls newIndexSelected when the selection changes.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public abstract class ChartComponent extends JComponent {
  
  public static final String COPYRIGHT = 
    "Copyright (c) Acme Trading Software 2000-2005";
  
  private static final long serialVersionUID = -1;
  
  /**
   * Maximum values the mouse wheel can switch between, in ascending order; scaleCursor_ indexes
   * this list and starts at 2, so the initial maximum is 20.
   */
  private static final int[] SCALES = {
    4, 12, 20, 40, 100, 200, 500, 1000
  };
  
  /**
   * Pixels taken off the table height for both the row height and the ruler height, so the two use
   * the same drawing height.
   */
  private static final int CHART_HEADER_HEIGHT = 19;
  
  private final ChartTableModel chartTableModel_ = new ChartTableModel();
  private final JTable chartTable_ = new JTable( chartTableModel_ );
  private final BarComponent barComp_ = new BarComponent();
  private int scaleCursor_ = 2;
  
  private final Font FONT = new JTextField().getFont().deriveFont( 9.0f );
  
  
  public ChartComponent() {
    super();
    
    setLayout( new BorderLayout() );
    
    chartTable_.setBorder( BorderFactory.createMatteBorder( 0, 1, 0, 0, Color.gray ) );
    chartTable_.setIntercellSpacing( new Dimension( 0, 0 ) );
    chartTable_.getTableHeader().setReorderingAllowed( false );
    chartTable_.getTableHeader().setResizingAllowed( false );
    chartTable_.setShowHorizontalLines( false );
    chartTable_.setShowVerticalLines( false );
    chartTable_.setMinimumSize( new Dimension( 0, 0 ) );
    chartTable_.setBackground( Color.white );
    
    barComp_.setBackground( chartTable_.getBackground() );
    // Bar height is value / maxValue * height, so with the initial maximum of 20 a value of 10 in
    // a 200-pixel row fills 100 pixels.
    barComp_.setMaxValue( SCALES[ scaleCursor_ ] );
    barComp_.setHorizontalAlignment( JLabel.CENTER );
    
    // assign it the same font as JTextField so we can get this
    // font using getFont() in Painting methods
    barComp_.setFont( new JTextField().getFont() );
    
    final JComponent vertical_ruler = new JComponent() {
      
      private static final long serialVersionUID = -1;
      
      public void paintComponent( final Graphics g ) {
        g.setFont( FONT );
        g.setColor( Color.black );
        
        final int h = chartTable_.getHeight() - CHART_HEADER_HEIGHT;
        final int w = getWidth();
        final int maxValue = barComp_.getMaxValue();
        
        // Draws a line every quarter of the maximum, from 0 up to but not including the maximum;
        // for maxValue 20 and h 200 the lines sit at values 0, 5, 10 and 15, at y = 200, 150, 100
        // and 50.
        double delta = (float)maxValue / 4.0f;
        double abs_val = 0.0f;
        while ( abs_val < (float)maxValue ) {
          final int dx = (int)( abs_val / (float)maxValue * h );
          
          g.drawLine( 3, ( h - dx ), ( w - 1 ), ( h - dx ) );
          
          // Numbers are drawn only when the drawing height is above 40 pixels; shorter rulers show
          // the lines alone.
          if ( h > 40 ) {
            g.drawString( String.valueOf( (int)abs_val ), 2, ( h - dx - 2 ) );
          }
          
          abs_val += delta;
        }
      }
    };
    vertical_ruler.setOpaque( false );
    vertical_ruler.setPreferredSize( new Dimension( 20, 0 ) );
    
    chartTable_.addComponentListener( new ComponentAdapter() {
      public void componentResized( final ComponentEvent e ) {
        // Every row gets the same height, the table height minus the header allowance, with a
        // minimum of 1; the ruler repaints because it reads the same height.
        int h = chartTable_.getHeight() - CHART_HEADER_HEIGHT;
        
        if ( h < 1 ) {
          h = 1; // don't like it to get too small, set a min
        }
        chartTable_.setRowHeight( h );
        
        vertical_ruler.repaint();
      }
    } );
    
    chartTable_.addMouseWheelListener( new MouseWheelListener() {
      public void mouseWheelMoved( final MouseWheelEvent e ) {
        // Dividing by the scroll amount keeps only the direction of the wheel movement. A positive
        // result steps to a larger maximum, which gives shorter bars, and a negative one steps to
        // a smaller maximum. The cursor never moves past either end of the list.
        final int i = e.getUnitsToScroll() / e.getScrollAmount();
        if ( ( i > 0 ) && ( scaleCursor_ < ( SCALES.length - 1 ) ) ) {
          scaleCursor_++;
        }
        if ( ( i < 0 ) && ( scaleCursor_ > 0 ) ) {
          scaleCursor_--;
        }
        
        barComp_.setMaxValue( SCALES[ scaleCursor_ ] );
        // Repainting the table redraws every bar against the new maximum, and the ruler relabels
        // its lines to match.
        chartTable_.repaint();
        vertical_ruler.repaint();
      }
    } );
    
    chartTable_.addMouseListener( new MouseAdapter() {
      public void mousePressed( final MouseEvent e ) {
        // A press outside any column gives -1, which clears the model's selection and, if a column
        // was selected, calls newIndexSelected with -1.
        final int col = chartTable_.columnAtPoint( e.getPoint() );
        final int oldIndex = chartTableModel_.getSelectedIndex();
        chartTableModel_.setSelectedIndex( col );
        
        if ( oldIndex != col ) {
          newIndexSelected( col );
        }
      }
    } );
    
    chartTable_.addMouseMotionListener( new MouseMotionListener() {
      public void mouseDragged( final MouseEvent e ) {
      }
      
      public void mouseMoved( final MouseEvent e ) {
        final Point p = e.getPoint();
        
        final int row = chartTable_.rowAtPoint( p );
        if ( row == -1 ) {
          return;
        }
        
        final int col = chartTable_.columnAtPoint( p );
        if ( col == -1 ) {
          return;
        }
        
        // The tooltip always shows the column's name from row 1, whichever row the pointer is
        // over.
        final String colName = (String) chartTable_.getModel().getValueAt( 1, col );
        chartTable_.setToolTipText( colName );
      }
    } );
    
    
    /**
     * This class is required so that we can override the standard
     * renderer for handling Object data types. Using the JTable default
     * renderer is just not exciting enough, and this class will do
     * all the setting up of the Component and Border to correctly
     * display the bar with value graph in each cell of the JTable.
     */
    chartTable_.setDefaultRenderer( Object.class, new TableCellRenderer() {
      
      private final JComponent NULL_COMPONENT = new JLabel();
      private final JLabel LBL = new JLabel();
      
      public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column ) {
        // Null values render as an empty label.
        if ( value == null ) {
          return NULL_COMPONENT;
        }
        
        // Every bar cell returns the same BarComponent, so updateBarComponent must set each
        // property that differs between cells; the selected flag comes from the model's selected
        // index, not from the JTable selection.
        if ( row == 0 ) {
          updateBarComponent( barComp_, value, ( column == ( (ChartTableModel)table.getModel() ).getSelectedIndex() ) );
          return barComp_;
        }
        
        // Any row other than 0 renders its value as a String name label.
        LBL.setOpaque( true );
        LBL.setBorder( BorderFactory.createMatteBorder( 1, 0, 0, 0, Color.gray ) );
        LBL.setBackground( new JPanel().getBackground() );
        LBL.setFont( FONT );
        LBL.setHorizontalAlignment( JLabel.CENTER );
        LBL.setVerticalAlignment( JLabel.TOP );
        LBL.setText( (String)value );
        return LBL;
      }
    } );
    
    add( chartTable_, BorderLayout.CENTER );
    add( vertical_ruler, BorderLayout.WEST );
  }
  
  public ChartTableModel getChartTableModel() {
    // Returns the model created in the field initializer, cast back from the table.
    return (ChartTableModel) chartTable_.getModel();
  }
  
  /**
   * Here you must change the BarComponent for the value passed in.
   * The bc object is used on all cells in the table and you must
   * act accordingly.
   */
  protected abstract void updateBarComponent( 
      final BarComponent bc, final Object value, final boolean isSelected );
  
  /**
   * This method is called when the ChartTable column index has changed
   * so you can perform your tasks when this action is made.
   */
  protected void newIndexSelected( final int index ) {
  }
}
