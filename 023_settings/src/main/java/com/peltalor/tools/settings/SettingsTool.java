package com.peltalor.tools.settings;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

/**
 * Simple trading tool for settings.
 */
public class SettingsTool extends AbstractTradingTool {
	
    /**
     * This field is public and not final, so other code can reassign the name getToolName()
     * returns.
     */
    public static String TOOL_NAME = "Settings";
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private boolean loaded = false;


	private TradingToolButton button;
	
    /**
     * Create a settings tool.
     */
    public SettingsTool(){
        // Settings become usable only once the session is loaded; until then the button stays
        // disabled and shows the waiting tooltip.
        super(false,true,false);
        final Session session = SessionContext.getSessionContext().getSession();
        
        if (session.isLoaded())
            // Loading builds the frame, which looks this tool up: wait until it is registered.
            EventQueue.invokeLater(new Runnable() { public void run() { load(); } });
        else
            SessionContext.getSessionContext().getSession().addPropertyChangeListener("STATE_LOADED" ,new PropertyChangeListener(){
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    load();
                    // The listener removes itself after the first load, since load() only acts
                    // once.
                    SessionContext.getSessionContext().getSession().removePropertyChangeListener("STATE_LOADED", this);
                }
             }); 
    }

    /**
     * Set Session - not used by this tool.
     */
    public void setSession(Session session) {    
    }
    
    /**
     * Returns true when the tool is enabled, false otherwise.
     */
    public boolean isEnabled(){
        return true;
    }

    /**
     * Returns true if the tool needs a tradable.
     */
    public boolean needsTradable(){
        return false;
    }
    
    /**
     * Returns the name of the tool.
     */
    @Override
    public String getToolName() {
        return TOOL_NAME;
    }

    /**
     * Get the tool tip for the trading tool.
     * @return the tool tip text for the trading tool.
     */
    public String getTooltip() {
        // Before loading, the tooltip tells the user the tool is waiting.
        return bundle.getString((loaded ? "SettingsTabTip" : "SettingsWaitingTip"));
    }

    /**
     * Get the settings menu for the trading tool.
     * @return the trading tool's settings menu.
     */
    public JMenu getSettingsMenu() {
        return null;

    }

    /**
     * Get the toolbar button for the trading tool.
     * @return the trading tool's toolbar button.
     */
    public AbstractButton getToolBarButton(DesktopController desktopController) {
        button = new TradingToolButton(this, bundle, desktopController);
        // The button may be created before or after loading; load() later updates it, if it
        // exists.
        button.setEnabled(loaded);            
        return button;
    }
    
    /**
     * Creates the settings frame once and enables the toolbar button.
     */
    public void load()
    {
    	// The guard makes repeated calls, from the constructor or the listener, harmless.
    	if (!loaded)
    	{ 
    	    
			// Builds the frame singleton up front, so activate() just returns it.
			EETraderSettingsFrame.getInstance();
			    	    
			loaded = true;

			// Button updates are posted to the event thread, since load() may run on the thread
			// that fires the session event.
			EventQueue.invokeLater( new Runnable() {
				@Override
				public void run() {
                    // No button is created until getToolBarButton runs, so one may not exist yet.
                    if (button != null) {
    					button.setEnabled(loaded);
    					button.setToolTipText(getTooltip());
                    }
				}
			});
    	}
    }
        
    public ManagedWindow activate()
    {
    	return EETraderSettingsFrame.getInstance();
    }

    public ManagedWindow activate(ArrayList tradableIndexes)
    {
        return activate();
    }

    public ManagedWindow activate(Tradable tradable)
    {
        return activate();
    }

	public TradeInitiator[] getTradeInitiators() {
		return null;
	}

	public GUIColor[] getColors() {
		return null;
	}

	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	public ManagedWindow activate(TradingContext cxt) {
		return activate();
	}
	private static ArrayList settingScreens = null;
    
}
