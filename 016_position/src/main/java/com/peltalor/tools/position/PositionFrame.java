package com.peltalor.tools.position;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * This frame contains all the code to create a PositionPanel object and add it to itself, essentially it acts
 * as a window to hold the panel.
*/
public class PositionFrame extends JWTWindowPane {

	/**
	 * This value is fixed. Changing it breaks compatibility with earlier serialized forms.
	 */
	private static final long serialVersionUID = -4990897243311389947L;

	/**
     * The help id of this window.
    */
    public static final String HELP_ID = "Position";

	/*
	*	Logger
	*/
	private static Logger logger = Logger.getLogger(PositionFrame.class);

    /**
     * This is the size we want the window to appear.
    */
    public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 800) : new Dimension(600, 400);

    /**
     * A reference to our position panel, this is the child control contained in itself.
    */
    private PositionPanel posPanel;

    /**
     * The bundle we use to get strings from.
    */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Get a handle to the general settings instance, used for the always on top setting.
    */
    private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

    /**
     * The constructor for this frame  
    */
    public PositionFrame() {
        super();
        createGUI();
    }


	/**
     * This frame never reports a tradable as shown on screen.
     * @param tradable the tradable
	 * @return false
    */
    protected boolean isTradableShownOnScreen(Tradable tradable) {
        // Always false, so this frame never counts as showing any tradable.
        return false;
    }

    protected void init() {}

    /**
     * The jbInit method called from createGUI to build up the child components belonging to this class
     * in this method we add our child position panel.
     * @exception Exception if the child components cannot be created
    */
    private void jbInit() throws Exception    {
        posPanel = new PositionPanel();
        add(posPanel);
    }

    /**
     Call jbInit to do the actual instantiating of components, then set the window size, icon, name
     and always on top setting
    */
    protected boolean createGUI() {
        // Any failure while building the window is logged and shown as a false return, not thrown.
        try {
            jbInit();

            this.setWindowSize(WINDOW_SIZE);

            Tool tool = ToolBarModel.getInstance().getTool("Position");
            OverLayedIcon ic = tool.getIcon();
            if (ic != null) {
                setWindowIcon(ic.getIcon());
            }
            this.setWindowName(tool.toString());
            // The always-on-top state comes from the "positionOnTop" general setting.
            setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("positionOnTop"));
            return true;
        }
        catch (Exception e) {
            logger.error("error", e);
            return false;
        }
    }

    /**
     * Filters the position table on a single tradable. This method just calls filterOnTradables
     * with a list holding only the given tradable.
     * @param tradable the tradable to select in the position grid
    */
     public void filterOnTradable(Tradable tradable) {
         ArrayList<Tradable> l = new ArrayList<>();
         l.add(tradable);
         filterOnTradables(l);
    }

    /**
     * Filters the position table on the given tradables and their sub objects.
     * @param tradables the list of tradable to be used to filter the position grid
     */
     public void filterOnTradables(List<Tradable> tradables) {
        // The list starts with the given tradables, then adds their sub objects one level deep. A
        // null entry in tradables throws NullPointerException.
        ArrayList<Tradable> list = new ArrayList<>(tradables);
        for(Tradable t:tradables){
            if(t.getSubObjects() != null) {
                list.addAll(t.getSubObjects());
            }            
        }
        // posPanel is set in jbInit, so this fails if createGUI did not succeed.
        posPanel.filterOn(list);
    }
    
    public String getHelpId() {
        return HELP_ID;
    }

    
    protected String getToolName() {
        return "Position";
    }

}
