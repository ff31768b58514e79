/*
 * Toolbar button that switches between an alarm-on icon and an alarm-off icon when setHasAlarms
 * reports a change, loading each icon lazily the first time it is needed.
 */
package com.peltalor.tools.pricealarms;

import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PriceTradeButton extends TradingToolButton
{
	public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";

	private ResourceBundle bundle;
	
	private PriceAlarmTool tool;
	
    Icon iconOn;
    
    Icon iconOff;
    
    boolean hasAlarms=false;
    
    public PriceTradeButton(PriceAlarmTool tool,ResourceBundle bundle,DesktopController contr)
	{
		super(tool,bundle,contr);
		this.tool=tool;
		this.bundle=bundle;
	}

    
	public void setHasAlarms(boolean yesNo)
	{
		// Repeated calls with the same state return early; because hasAlarms starts false, an
		// initial call with false changes nothing.
		if(hasAlarms==yesNo)
		{
			return;
		}
	    if(iconOn==null)
	    {
		    URL url=GuiUtils.loadURL(bundle.getString("PriceAlarm_imageOn"));
		    iconOn=new ImageIcon(url);
	    }
		if(iconOff==null)
		{
			GuiUtils.loadURL(bundle.getString(tool.getToolName()+"_image"));
			// The off icon is taken once from whatever the tool's getIcon returns at this moment
			// and then reused.
			iconOff=tool.getIcon();
		}
	    hasAlarms=yesNo;
		if(yesNo)
		{
			setIcon(iconOn);
		}
		else
		{
			setIcon(iconOff);
		}
	}
}
