/*
 * Builds a small Swing panel holding a pair of square icon buttons, increase on the left and
 * decrease on the right, above a label that shows a tradable's tick size. Both buttons report to
 * the single ActionListener passed to the constructor, which tells them apart by the action
 * commands C_INCREASE_TICKS and C_DECREASE_TICKS. The caller calls refreshTickSize whenever the
 * displayed tradable changes.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TickPanel extends JPanel{
    private static final long serialVersionUID = -7019419600943354503L;
    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); 

    public static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";
    
    private static Logger logger = Logger.getLogger(TickPanel.class);


    public static final String C_DECREASE_TICKS = "DecreaseTicks";

    public static final String C_INCREASE_TICKS = "IncreaseTicks";

    /**
     * Icon side in pixels: 30 when ScreenAdapter reports a 4k display, otherwise 20. Both button
     * images are scaled to this square.
     */
    public static final int IMG_SIDE_LENGTH = ScreenAdapter.is4kDispaly() ? 30 : 20;
    
   
    /**
     * Grouping separators, up to ten fraction digits and no trailing zeros. For example, 0.25
     * prints as "0.25" and 1234.5 as "1,234.5".
     */
    private final DecimalFormat tickFormatter = new DecimalFormat("###,###,###.##########");
    
  
  
    /**
     * Created once in buildGUI and rewritten by refreshTickSize, so buildGUI must have run before
     * any refresh.
     */
    private JLabel tickSizeLabel;
   
    public TickPanel(final ActionListener listener){
          
        buildGUI(listener);

    }// --------------------------------------------------------------------
   
    /**
     * Build the GUI components, arrange them & set there properties.
     */
    private void buildGUI(final ActionListener listener){
        
        
        // One variable serves both buttons; it is reassigned only after the increase button has
        // been added to zoomPanel.
        JButton button = new JButton();
        
        JPanel containerPanel = new JPanel();
        // The two equal grid cells are filled in add order, so the increase button sits left and
        // the decrease button right.
        JPanel zoomPanel = new JPanel(new GridLayout(1,2));
        
        containerPanel.setLayout(new BoxLayout(containerPanel,BoxLayout.Y_AXIS));
        
        setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));

        // A zero margin keeps the button tight around its scaled icon.
        button.setMargin(new Insets(0,0,0,0));

        Image image = ImageManager.getLocalizedImage(bundle,"IncreaseTick_image");
        image = image.getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH, Image.SCALE_AREA_AVERAGING);
        button.setIcon(new ImageIcon(image));
        button.setActionCommand(C_INCREASE_TICKS);
        button.addActionListener(listener);
       
        zoomPanel.add(button);

        button = new JButton();
        button.setMargin(new Insets(0,0,0,0));
        
        image = ImageManager.getLocalizedImage(bundle,"DecreaseTick_image");        
        image = image.getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH, Image.SCALE_AREA_AVERAGING);
        button.setIcon(new ImageIcon(image));
        
        button.addActionListener(listener);
        button.setActionCommand(C_DECREASE_TICKS);
        
        zoomPanel.add(button);
        containerPanel.add(zoomPanel);
        
        // A PriceLabel is stored as a plain JLabel; only setText is used on it.
        tickSizeLabel = new PriceLabel();
        tickSizeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        
        containerPanel.add(tickSizeLabel);

        add(containerPanel);
        
       }
    
    public void refreshTickSize(Tradable tradable) {
        // With no tradable the label shows a dash instead of keeping the old tick size.
        if(tradable == null ) {
            tickSizeLabel.setText("-");
        }
        else {
            // A tick size of 0.01, for example, displays as "0.01".
            double tickSize = PriceUtils.getTickSize(tradable);
            tickSizeLabel.setText(tickFormatter.format(tickSize));
        }
        
    }
}
