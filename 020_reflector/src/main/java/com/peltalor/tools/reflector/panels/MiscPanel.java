package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This panel contains the zoom buttons, which fire the
 * &quot;less rows&quot; / &quot;more rows&quot; action commands.
 * <p>
 * It also keeps the order and lots price lock buttons in step with
 * the lock property changes.
 */
public class MiscPanel extends JPanel implements PropertyChangeListener
{
    public static final String COPYRIGHT =
        "Copyright (c) Example Trading Software 2000-2005";

    private static final ResourceBundle bundle = ResourceBundle
        .getBundle("com.peltalor.generalgui.ui.ui_resources"); 
    
    /** This is the last price traded constant. */
	public static final String	C_LAST_TRADED						= "C_LAST_TRADED";

	/** Action command to show more rows. */
	public static final String	C_MORE_ROWS							= "C_MORE_ROWS";
	
    /** Action command to show fewer rows. */
	public static final String	C_LESS_ROWS							= "C_LESS_ROWS";

	/** The order on hold state has changed. */
	public static final String        C_ORDERS_ON_HOLD                     = "ORDER_ON_HOLD";
    
	/** The lots on hold state has changed. */
    public static final String        C_LOTS_ON_HOLD                       = "LOTS_ON_HOLD";


	/** Indicates there is a gap in the upper table which might cause confusion. */
	public static final String	C_GAP_IN_UPPER_TABLE		= "UPPER_GAP";
	
	/** Indicates there is no gap */
	public static final String	C_NO_GAP							= "NO_GAP";
	
	/** Indicates there is a gap in the lower table which might cause confusion. */
	public static final String	C_GAP_IN_LOWER_TABLE		= "LOWER_GAP";
	
	/** Store the length of the sides of the button images 
     *  Set to 30 for a 4k screen, 20 otherwise */
    public static final int		IMG_SIDE_LENGTH					= ScreenAdapter.is4kDispaly() ? 30 : 20;

	
	/**
	 * These lock buttons are never added to the panel here; propertyChange only keeps their
	 * selected state in step with the lock events.
	 */
	JToggleButton orderPriceLockButton = new JToggleButton();
	JToggleButton lotsPriceLockButton = new JToggleButton();
	
	public MiscPanel(ActionListener listener)
	{
		buildGUI(listener);
	}
	
	private void buildGUI(ActionListener listener)
	{
		JButton b = new JButton();
		JPanel P_zoomButtons = new JPanel(new GridLayout(1,2));
		setLayout(new BoxLayout(this ,BoxLayout.Y_AXIS));
		
		// left zoom button
		b.setMargin(new Insets(0, 0, 0, 0));
		// The third argument, 16, is Image.SCALE_SMOOTH.
		Image image = (ImageManager.getLocalizedImage(bundle, "ZoomIn_image")).getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH,16);
		b.setIcon(new ImageIcon(image));
		// The zoom-in image sends "less rows", so zooming in shows fewer, larger rows.
		b.setActionCommand("C_LESS_ROWS");
		b.addActionListener(listener);		
		P_zoomButtons.add(b);
		
		// right zoom button
		b = new JButton();
        b.setMargin(new Insets(0, 0, 0, 0));
		image = (ImageManager.getLocalizedImage(bundle, "ZoomOut_image")).getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH,16);
		b.setIcon(new ImageIcon(image));
		b.addActionListener(listener);
		b.setActionCommand("C_MORE_ROWS");
		P_zoomButtons.add(b);
		add(P_zoomButtons);
	}

    public void addGotoPanel(JPanel gtp)
    {
        // BoxLayout ignores the constraints, so the goto panel is placed below the zoom buttons in
        // the order it is added.
        GridBagConstraints gbc = GridBagUtils.createDefaultConstriaints();
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
		add(gtp, gbc);
    }
    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent pce)
    {
        // New values for both lock events must be Boolean; anything else throws a
        // ClassCastException, and a null throws a NullPointerException.
        if ( orderPriceLockButton != null && pce.getPropertyName().equals("ORDERPRICE_LOCK"))
        {
            	orderPriceLockButton.setSelected(
            			((Boolean)pce.getNewValue()).booleanValue());
        }
        else
        {
            if ( lotsPriceLockButton != null && pce.getPropertyName().equals("LOTSPRICE_LOCK"))
            {
                	lotsPriceLockButton.setSelected(
                			((Boolean)pce.getNewValue()).booleanValue());
            }
        }
        
    }
}
