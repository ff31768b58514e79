package com.peltalor.tools.pricealarms;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.pricealarms.model.PriceAlarmModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * This window displays the price alarms.
 */
public class PriceAlarmWindow extends JWTWindowPane implements PriceAlarmMonitor.PriceAlarmListener
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * High resolution displays get a proportionally larger default window.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1400, 500) : new Dimension(550, 200);

	private PriceAlarmGrid grid;

	private PriceAlarmModel priceAlarmModel;

	/** The checkbox to indicate that the window must be brought to the front. */
	private JCheckBox bringToFrontCheck = new JCheckBox(bundle.getString("PopupWhenAlertFired")); //$NON-NLS-1$

	private static PriceAlarmWindow		priceAlarmWindow;
	private static WindowAdapter	windowAdapter = null;
	
	
	
	/**
	 * Constructor.
	 */
	private PriceAlarmWindow()
	{
		// The model must exist before buildGUI, which builds the grid on it.
		priceAlarmModel = new PriceAlarmModel();
		//listen for fired alarms
		PriceAlarmMonitor.getInstance().addPriceAlarmListener(this);
		//build the gui
		buildGUI();
		//set visible
		setVisible(true);
		//size, icon and window title 
		setWindowName(bundle.getString("PriceAlarmTitle"));
		setWindowSize(WINDOW_SIZE);
		String imagePath = bundle.getString("PriceAlarm_image");
		Icon ic = ImageManager.getImageIcon(PriceAlarmWindow.class, imagePath);
		setWindowIcon(ic);
	}

	
	/**
	 * Will return the one and only instance, which will be created if necessary.
	 * @return the price alarm window.
	 */
	public static PriceAlarmWindow getInstance()
	{
		if (priceAlarmWindow == null)
		{
			// The close listener is added after construction, so closing the window calls
			// closedPriceAlarm and the next getInstance builds a fresh window.
			priceAlarmWindow = new PriceAlarmWindow();
			// Add a close listener, to handle disposal and completely happy to create a new one...
			windowAdapter = new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					closedPriceAlarm();
				}
			};

			priceAlarmWindow.addWindowListener(windowAdapter);
		}
		return priceAlarmWindow;
	}
	

	/**
	 * Returns boolean indicating whether the instance has been initialized.
	 */
	public static boolean isInitialized()
	{
		if (priceAlarmWindow == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	
	/**
	 * Will undertake 'cleanup' tasks on closedown of the price alarm window.
	 */
	public static void closedPriceAlarm()
	{
		// This will cause all listeners to be disposed and freed.
		PriceAlarmMonitor.getInstance().removePriceAlarmListener(priceAlarmWindow);
		priceAlarmWindow.disposeWindow();
		// Finally null the static reference allowing it to be garbage collected.
		priceAlarmWindow = null;
	}
	
	
	/**
	 * Will build all GUI components.
	 */
	private void buildGUI()
	{
		//build the grid on the model
		grid = new PriceAlarmGrid(priceAlarmModel);

		//build toolbar panel, use buttons from grid
		JPanel toolBarPanel = createToolBarPanel();

		//add to window
		getContentPane().add(toolBarPanel, BorderLayout.NORTH);
		// The grid fills the center so it takes all space left by the toolbar.
		getContentPane().add(grid,BorderLayout.CENTER);
	}


	/***
	 * No tradable is treated as shown on this screen.
	 * 
	 * @param tradable the tradable to check.
	 * @return always false.
	 */
	protected boolean isTradableShownOnScreen(Tradable tradable)
	{
		return false;
	}

	
	/**
	 * create the panel with for checkbox that pops this panel up to front
	 * @return the toolbar panel.
	 */
	private JPanel createToolBarPanel()
	{
		JPanel result= new JPanel(new BorderLayout());
		JPanel east = new JPanel();
		JPanel west = new JPanel();
		result.add(east,BorderLayout.EAST);
		result.add(west,BorderLayout.WEST);
		west.add(bringToFrontCheck);
		//button for setting font
		AbstractButton b=grid.getAction("SetFontAction").addTo(east);
		b.setText("");
		ButtonUtils.configureRolloverButton(b, b.getIcon());
		
		return result;
	}

	
	protected void init()
	{
	}
	

	public void alarmOn(PriceAlarm a, int type,Price price)
	{
		if (bringToFrontCheck.isSelected())
		{
			Desktop desktop = DesktopController.getInstance().getActiveDesktop();
			// If the window lives on another desktop, it is moved to the active one so the alert
			// is seen.
			if (desktop != null && desktop != getDesktop())
			{
				desktop.addWindow(this);
			}
			setVisible(true);
			setIconified(false);
			moveToFront();
		}
	}

	
	public void alarmOff(PriceAlarm a)
	{
	}
	
	
	public void alarmChanged(PriceAlarm alarm)
	{
		// Ignore...
	}
	

	/**
	 * Loads the content based on the specific stored preferences.
	 * @param p the node to load from.
	 */
	@Override
	public void loadContent(Preferences p) throws BackingStoreException
	{
		super.loadContent(p);
		// The popup choice defaults to off when it has not been saved before.
		bringToFrontCheck.setSelected(p.getBoolean("popup", false));
	}

	
    /**
     * Called to save the content specific data of the subclasses.
     * @param p the node to use for saving.
     */
    @Override
    public void saveContent(Preferences p) throws BackingStoreException
    {
        super.saveContent(p);
        // Stored under the same key loadContent reads, so the two must stay in step.
        p.putBoolean("popup", bringToFrontCheck.isSelected());
    }

	
    public String getHelpId()
    {
    	return PriceAlarmTool.TOOLNAME;
    }
	
    
	/**
	 * Get the name of the tool.
	 * @return the name of the tool.
	 */
	protected String getToolName()
	{
		return PriceAlarmTool.TOOLNAME;
	}
}
