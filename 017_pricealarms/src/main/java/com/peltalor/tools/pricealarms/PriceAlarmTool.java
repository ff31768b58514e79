package com.peltalor.tools.pricealarms;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * This is the 'tool' that is responsible for creating the Price Alarms monitor.
 * 
 */
public class PriceAlarmTool extends AbstractTradingTool
{
	/**
	 * This is the name that is used as the key to refer to this tool and its actions.
	 */
	public static final String				TOOLNAME				= "PriceAlarm";

	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			HIGH_BG_COLOR			= new GUIColor(TOOLNAME, "highBg", Color.RED, bundle.getString("SettingsHighBg"));
	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			HIGH_FG_COLOR			= new GUIColor(TOOLNAME, "highFg", Color.BLACK, bundle.getString("SettingsHighFg"));
	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			LOW_BG_COLOR			= new GUIColor(TOOLNAME, "lowBg", Color.BLUE, bundle.getString("SettingsLowBg"));
	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			LOW_FG_COLOR			= new GUIColor(TOOLNAME, "lowFg", Color.WHITE, bundle.getString("SettingsLowFg"));
	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			VOLUME_BG_COLOR			= new GUIColor(TOOLNAME, "volumeBg", Color.RED, bundle.getString("SettingsVolumeBg"));
	/**
	 * color for alarm cells 
	 */
	public static final GUIColor			VOLUME_FG_COLOR			= new GUIColor(TOOLNAME, "volumeFg", Color.BLACK, bundle.getString("SettingsVolumeFg"));
	/**
	 * The colors returned by getColors()
	 */
	private static final GUIColor[]			COLORS					= new GUIColor[]{HIGH_BG_COLOR,HIGH_FG_COLOR,LOW_BG_COLOR,LOW_FG_COLOR};

	/** The toolbar button used for this.. */
	private static TradingToolButton		button;
	
	/**
	 * Built on first request and then shared by every instance of the tool.
	 */
	private static ArrayList<SettingsScreen>	settingScreens; 

	/**
	 * The one and only Price Alarm Window.
	 */
	private static PriceAlarmWindow theOneAndOnly;

	//this is the icon we use when we have alarms
	private OverLayedIcon		iconOn;
	
	//this is the icon we use when we have no alarms
	private OverLayedIcon 		iconOff;

	/** Has any alarms at the moment. */
	private boolean	hasAlarms;
	
	
	
	/**
	 * Default constructor.
	 */
	public PriceAlarmTool()
	{
		// The icons depend on the localized short name, so they are built after the superclass
		// constructor has run.
		super(false,false,false);
		iconOn=new OverLayedIcon(new LocalImageIcon(GuiUtils.loadURL(bundle.getString(TOOLNAME+"_imageOn"))),getLocalizedShortName());
		iconOff=new OverLayedIcon(new LocalImageIcon(GuiUtils.loadURL(bundle.getString(TOOLNAME+"_image"))),getLocalizedShortName());
	}


	public ManagedWindow activate(Tradable t)
	{
		return activate();
	}

	public ManagedWindow activate(ArrayList tradables)
	{
		return activate();
	}

	public ManagedWindow activate(TradingContext cxt)
	{
		return activate();
	}

	
	/**
	 * This will activate the tool and return the linked managed window. If the window is not yet in existence
	 * then it will be created and made visible. If it does exist then the existing one is used.
	 * 
	 * @return the managed window.
	 */
	public ManagedWindow activate()
	{
		// The window is a singleton; once closed, getInstance creates a new one, so the reference
		// is refreshed on every activation.
		theOneAndOnly = PriceAlarmWindow.getInstance();
		// Make sure that we make it visible and to the normal state, then bring to front.
		theOneAndOnly.setVisible(true);
		// A window shown while iconified would stay minimized, so it is restored before being
		// brought to the front.
		theOneAndOnly.setIconified(false);
		theOneAndOnly.moveToFront();
		return theOneAndOnly;
	}

	public boolean needsTradable()
	{
		return false;
	}

	public TradeInitiator[] getTradeInitiators()
	{
		return null;
	}

	public GUIColor[] getColors()
	{
		// Only the high and low colors are offered here; the volume colors are never included in
		// this array.
		return COLORS;
	}

	/**
	 * Not enabled for JTrader sessions.
	 */
	public boolean isEnabled()
	{
		return !SessionContext.getSessionContext().isJTrader();
	}

	public boolean isToolSupported()
	{
		return !SessionContext.getSessionContext().isJTrader();
	}
	

	/**
	 * The name of this tool, can also be found statically as TOOLNAME.
	 * @return the name of this tool.
	 */
	public String getToolName()
	{
		return TOOLNAME;
	}


	/**
	 * @return the localised tooltip.
	 */
	public String getTooltip()
	{
		return bundle.getString("PriceAlarmTooltip");
	}


	public JMenu getSettingsMenu()
	{
		return null;
	}


	public AbstractButton getToolBarButton(DesktopController cont)
	{
		if (button == null)
		{
			// The button is static, so every tool instance returns the button created with the
			// first controller passed in.
			button = new TradingToolButton(this, bundle, cont);
		}
		return button;
	}
	
	
	public List<SettingsScreen> getSettingsScreens()
	{
		if (settingScreens == null)
		{
			settingScreens = new ArrayList<SettingsScreen>();
			// Now add the Colors panel.
			settingScreens.add(new ColorSettingsScreen(this));
		}
		return settingScreens;
	}
	
	
	public OverLayedIcon getIcon()
	{
		boolean iconText=false;
		if(button!=null)
		{
			Icon ic=button.getIcon();
			// The icon mode, icon with text or icon only, is copied from the button so switching
			// between the on and off icons keeps the user's choice.
			if(ic!=null && ic instanceof OverLayedIcon)
			{
				iconText=((OverLayedIcon)ic).isIconAndText();
			}
		}
		iconOn.setIconAndText(iconText);
		iconOff.setIconAndText(iconText);
		if(hasAlarms)
		{
			return iconOn;
		}
		return iconOff;
	}
	
	
	/**
	 * Set to true to indicate we have alarms.
	 * @param yesNo
	 */
	public void setHasAlarms(boolean yesNo)
	{
		hasAlarms=yesNo;
		if(button!=null)
		{
			// Only an already created button is updated; a button created later picks up the
			// current state through getIcon.
			button.setIcon(getIcon());
		}
	}
}
