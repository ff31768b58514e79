package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A label that paints a vertical bar from the bottom edge, its height in proportion to value over
 * maxValue, with the value shown as centred text on top.
 */
public class BarComponent extends JLabel {
  
  public static final String COPYRIGHT = 
    "Copyright (c) Acme Trading Software 2000-2005";

  private static final long serialVersionUID = -1;
  
  private final int borderThickness_ = 3;
  private int maxValue = 1000;
  private int value;
  private Color barColor = new Color(0.8f, 0.8f, 0.4f);
  private Color borderColor = null;
  
  
  public BarComponent() {
    setOpaque(false);
    
    // assign it the same font as JTextField so we can get this
    // font using getFont() in Painting methods
    setFont(new JTextField().getFont());
    
    setHorizontalAlignment(JLabel.CENTER);
  }
  
  /**
   * This method updates the maxValue of this bar and repaints the component.
   */
  public void setMaxValue( final int maxValue ) {
    if ( this.maxValue == maxValue ) {
      return;
    }
    
    this.maxValue = maxValue;
    
    repaint();
  }
  
  public int getMaxValue() {
    return maxValue;
  }
  
  /**
   * This method updates the value of this bar and updates the string
   * displayed in the middle of this bar.
   */
  public void setValue( final int value ) {
    this.value = value;
    setText( String.valueOf( value ) );
  }
  
  public int getValue() {
    return value;
  }
  
  /**
   * Setting the barColor to null throws an IllegalArgumentException.
   */
  public void setBarColor( final Color barColor ) {
    if ( barColor == null ) {
      throw new IllegalArgumentException( "null barColor" );
    }
    
    if ( ( this.barColor != null ) && ( this.barColor.equals( barColor ) ) ) {
      return;
    }
    
    this.barColor = barColor;
    
    repaint();
  }
  
  public Color getBarColor() {
    return barColor;
  }
  
  /**
   * The default value for the border is null, which means there is no border.
   * Setting the border to null removes any border param setting. Revert back
   * to no border symbolism.
   */
  public void setBorderColor( final Color borderColor ) {
    if ( this.borderColor == null && borderColor == null ) {
      // no need to process this, both are null
      return;
    }
    
    if ( ( this.borderColor != null ) && ( this.borderColor.equals( borderColor ) ) ) {
      return;
    }
    
    this.borderColor = borderColor;
    
    repaint();
  }
  
  public Color getBorderColor() {
    return borderColor;
  }
  
  public void paintComponent( final Graphics g ) {
    final int h = getHeight();
    final int w = getWidth();
    
    // Bar height in pixels, for example value 50, maxValue 200 and h 100 gives 25; maxValue 0
    // makes the double division infinite or NaN, so the int cast gives an unusable height.
    final int dx = (int)( ( (double)value / (double)maxValue * h ) );
    
    g.setColor( getBackground() );
    g.fillRect( 0, 0, w, h );
    
    if ( borderColor == null ) {
      // without a border only the bar is painted, no label
      g.setColor( barColor );
      // The bar spans the width less 4 pixels, starting 2 in from the left and stopping 2 short of
      // the bottom edge.
      g.fillRect( borderThickness_ - 1, ( h - dx ), ( w - ( 2 *  borderThickness_ ) + 2 ), ( dx - 2  ) );
      return;
    } else {
      g.setColor( borderColor );
      // When a border colour is set, this fills the full bar area in the border colour, and the
      // inset fill below overlays it in the bar colour.
      g.fillRect( borderThickness_ - 1, ( h - dx ), ( w - ( 2 *  borderThickness_ ) + 2 ), ( dx - 2  ) );
      g.setColor( barColor );
      g.fillRect( borderThickness_ + 2, ( h - dx + borderThickness_ ), ( w - ( 2 *  borderThickness_ ) - 6 + 2 ), ( dx - 2 - ( 2 * borderThickness_ ) ) );
    }
    
    
    // The label colour only adapts when the bar reaches more than 6 pixels past half height, where
    // the centred text falls over the bar.
    if ( ( dx - h/2 ) > 6 ) {
      // then label length is good for inverting color of label
      if ( ( barColor != null ) && ( barColor.getBlue() + barColor.getRed() + barColor.getGreen() < 256 ) ) {
        setForeground( Color.white );
      } else {
        setForeground( Color.black );
      }
    } else {
      setForeground( Color.black );
    }
    
    // Painted last, so the centred text sits above the bar drawn here.
    super.paintComponent( g );
  }
}
