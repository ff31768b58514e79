package com.peltalor.tools.options;

import com.peltalor.swingext.ImageManager;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class OptionsConsts {

	//these constants are defined as the action commands for the action
	//listeners for the add/remove buttons
    public static final String ADD_LOW = "ADD_LOW";
    public static final String ADD_HIGH = "ADD_HIGH";
    public static final String REMOVE_LOW = "REMOVE_LOW";
    public static final String REMOVE_HIGH = "REMOVE_HIGH";
    /**
     * Default count of strikes shown on each side of the centre strike.
     */
    public static final int DEFAULT_OPTIONS_BELOW_STRIKE = 2;
    public static final int DEFAULT_OPTIONS_ABOVE_STRIKE = 2;

    public static final String NAME_CHANGE_EVENT = "NAME_CHANGE_EVENT";

    //the file where the resources for this application are stored
    public static final String UI_RESOURCES = "com.peltalor.generalgui.ui.ui_resources";
    public static final String COMPONENT_RESOURCES = "com.peltalor.generalgui.ui.comp.component_resources";

    //constants only, not instantiable
    private OptionsConsts() {}

    /**
     * Declared after the icons would fail: static initialisers run in textual order, so the bundle
     * must come before the icons that use it.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");


    public static final Icon SELECTED_ICON = ImageManager.getLocalizedImageIcon(bundle,"TickIcon");

    public static final Icon NOT_SELECTED_ICON = ImageManager.getLocalizedImageIcon(bundle,"CrossIcon");

    public static final Icon OPEN_ICON = ImageManager.getLocalizedImageIcon(bundle,"OpenNode_image");

    public static final Icon CLOSE_ICON = ImageManager.getLocalizedImageIcon(bundle,"CloseNode_image");

}
