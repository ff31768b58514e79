/*
 * Runs a demo window for ChartComponent. An anonymous subclass shows each Integer value as a bar,
 * outlines the selected column in black and puts the selected index in the frame title. The same
 * model also feeds a plain JTable below it in a split pane. Buttons add or remove columns, and a
 * background thread, switched on and off through the text of one button, randomly adds, changes
 * and removes columns.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class TestChartComponent {
  
  public static final String COPYRIGHT = 
    "Copyright (c) Acme Trading Software 2000-2005";
  
  private static final String START = "Start Thread";
  
  public static void main( final String[] args ) {
    
    final JFrame fm = new JFrame( "Test Chart Table" );
    final ChartComponent cc = new ChartComponent() {
      
      private static final long serialVersionUID = -1;
      
      public void updateBarComponent( final BarComponent bc, final Object value, final boolean isSelected ) {
        bc.setValue( ( (Integer)value ).intValue() );
        
        if ( isSelected ) {
          bc.setBorderColor( Color.black );
        } else {
          // Using the bar color as the border keeps an unselected bar looking plain while leaving
          // the border non-null, so BarComponent goes on to paint its value text, which it skips
          // when the border is null.
          bc.setBorderColor( bc.getBarColor() );
        }
      }
      
      protected void newIndexSelected( final int selIndex ) {
        fm.setTitle( "Test Chart Table [sel:" + selIndex + "]" );
      }
    };
    cc.setBorder( BorderFactory.createTitledBorder( "Just Random Values " ) );
    
    final ChartTableModel dtm = cc.getChartTableModel();
    
    
    final JTable t2 = new JTable( dtm );
    
    fm.getContentPane().setLayout( new BorderLayout() );
    final JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT,
        cc, new JScrollPane( t2 ) );
    fm.getContentPane().add( split, BorderLayout.CENTER );
    
    final JButton btnAdd = new JButton( "Add" );
    final JButton btnDel0 = new JButton( "Delete [0]" );
    final JButton btnDel1 = new JButton( "Delete [1]" );
    final JButton btnDel2 = new JButton( "Delete [2]" );
    final JButton btnThread = new JButton( START );
    final ActionListener al = new ActionListener() {
      public void actionPerformed( final ActionEvent e ) {
        Object src = e.getSource();
        
        if ( src == btnAdd ) {
          // Name and value both come from the column count read at the click: with 0, 1, 2 or 3
          // columns the new value is 100, 100, 200 or 200.
          dtm.addColumn( "col:" + dtm.getColumnCount(), new Integer( 100 * ( 1 + ( dtm.getColumnCount() / 2 ) ) ) );
        }
        if ( src == btnDel0 ) {
          dtm.removeColumn( 0 );
        }
        if ( src == btnDel1 ) {
          dtm.removeColumn( 1 );
        }
        if ( src == btnDel2 ) {
          dtm.removeColumn( 2 );
        }
        if ( src == btnThread ) {
          // The button text serves as the on/off flag that the updater thread polls.
          btnThread.setText( btnThread.getText().equals( START ) ? "Stop Thread" : START );
        }
      }
    };
    
    btnAdd.addActionListener( al );
    btnDel0.addActionListener( al );
    btnDel1.addActionListener( al );
    btnDel2.addActionListener( al );
    btnThread.addActionListener( al );
    
    final JPanel pnl = new JPanel();
    pnl.add( btnAdd );
    pnl.add( btnDel0 );
    pnl.add( btnDel1 );
    pnl.add( btnDel2 );
    pnl.add( btnThread );
    fm.getContentPane().add( pnl, BorderLayout.SOUTH );
    
    
    fm.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    fm.setSize( 500, 500 );
    fm.setVisible( true );
    split.setDividerLocation( 0.5 );
    
    new Thread( "Updater" ) {
      
      private final Random RANDOM = new Random();
      
      public void run() {
        while ( true ) {
          // While paused, the loop checks the flag once a second.
          if ( btnThread.getText().equals( START ) ) {
            try {
              Thread.sleep( 1000 );
            } catch ( Exception e ) {
            }
            continue;
          } else {
            // One pass in 15 on average adds a column named xxx with value 20.
            final int newColumn = RANDOM.nextInt( 15 );
            if ( newColumn == 10 ) {
              dtm.addColumn( "xxx",
                  new Integer( 20 ) );
              
              try {
                // addColumn and removeColumn only queue their change on the event thread, so the
                // column count read next may not reflect it yet; this short pause gives the queued
                // change a chance to run first.
                Thread.sleep( 10 );
              } catch ( Exception e ) {}
            }
            
            if ( dtm.getColumnCount() == 0 ) {
              continue;
            }
            
            final int col = RANDOM.nextInt( dtm.getColumnCount() );
            
            if ( dtm.getValueAt( 0, col ) == null ) {
              dtm.setValueAt(
                  new Integer( RANDOM.nextInt( 1000 ) ), 0, col );
            } else {
              final Integer tmp = (Integer)dtm.getValueAt( 0, col );
              // An existing value moves by a random step from -25 to +25; a result below zero
              // removes the column instead of storing the new value.
              final int x = tmp.intValue() + ( RANDOM.nextInt( 51 ) - 25 );
              if ( x < 0 ) {
                dtm.removeColumn( col );
                
                try {
                  Thread.sleep( 10 );
                } catch ( Exception e ) {}
                
              } else {
                dtm.setValueAt(
                    new Integer( x ), 0, col );
              }
            }
          }
          try {
            Thread.sleep( 100 );
          } catch ( Exception e ) {}
        }
      }
    }.start();
    
  }
}
