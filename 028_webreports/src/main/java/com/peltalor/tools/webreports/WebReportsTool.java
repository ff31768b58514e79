/*
 * Opens web reports as a trading tool. Every activate variant picks a report URL, taking the
 * launch property "web.report.url" first and otherwise the URL held by the tool, then starts a
 * LaunchReportsTask with the session's user name and password. The held URL is set from the
 * settings screen this tool creates and is persisted under the preference key "URL" by loadState
 * and saveState. If neither source gives a usable URL, a warning message is posted instead, and
 * activate returns null in both cases.
 */
package com.peltalor.tools.webreports;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.LaunchReportsTask;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.SystemPropertyReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class WebReportsTool extends AbstractTradingTool
{
    private static Logger logger = Logger.getLogger( WebReportsTool.class );
    public static final String TOOL_NAME = "WebReports";
    private static final String NODE_URL = "URL";
    private static final String DEFAULT_VALUE = "http://";
    private static final String DEFAULT_HTTPS_VALUE = "https://";

    private String url;

    public WebReportsTool()
    {
        super( true, false );
    }

    private boolean checkReportUrl(String reportUrl)
    {
        if ( reportUrl != null &&
            reportUrl.trim().length() != 0 &&
            !reportUrl.equalsIgnoreCase(DEFAULT_VALUE) &&
            !DEFAULT_HTTPS_VALUE.equalsIgnoreCase(reportUrl))
        {
            url = reportUrl;
             return true;
        }
        return false;
    }

    public ManagedWindow activate()
    {
        String webReportURL = SystemPropertyReader.getJNLPProperty( "web.report.url" ); //$NON-NLS-1$
        // Because of short-circuiting, a valid launch property wins over the held URL and
        // overwrites it, so a later saveState persists the launch property's value.
        if (checkReportUrl(webReportURL) || checkReportUrl(url))
        {
            Session session = SessionContext.getSessionContext().getSession();
            LaunchReportsTask task = new LaunchReportsTask(url, session.getUserName(), session.getPassword());
            task.start();
        }
        else
        {
            MessagePoster.warn( "Please configure web reports URL.",
                    ProMarkMessageSubTypes.API, 0 );
        }
        return null;
    }

    /**
     * Every overload ignores its argument and runs the same launch as the no-argument activate.
     */
    public ManagedWindow activate( Tradable t )
    {
        return activate();
    }

    public ManagedWindow activate( ArrayList tradables )
    {
        return activate();
    }

    public ManagedWindow activate( TradingContext cxt )
    {
        return activate();
    }

    public TradeInitiator[] getTradeInitiators()
    {
        return new TradeInitiator[0];
    }

    public GUIColor[] getColors()
    {
        return new GUIColor[0];
    }

    public String getToolName()
    {
        return TOOL_NAME;
    }

    public String getTooltip()
    {
        return bundle.getString( "WebReportsTabTip" );
    }

    public JMenu getSettingsMenu()
    {
        return null;
    }

    public List<SettingsScreen> getSettingsScreens()
    {
        return new ArrayList<SettingsScreen>(Arrays.asList(new WebReportsSettingsScreen(this)));
    }

    public String getReportsURL()
    {
        return url;
    }

    public void setReportsURL( String newUrl )
    {
        this.url = newUrl;
    }

    public boolean isEnabled()
    {
        return false;
    }

    public boolean isToolSupported()
    {
        return !SessionContext.getSessionContext().isJTrader();
    }

    public boolean needsTradable()
    {
        return false;
    }

    public void setSession( Session session )
    {

    }

    public boolean canLaunchWithCommodity()
    {
        return false;
    }

    public boolean canLaunchWithTradable()
    {
        return false;
    }

    @Override
    public void loadState( Preferences node ) throws BackingStoreException
    {
        super.loadState( node );

        // A missing key reads back as "", which checkReportUrl rejects, so activate posts the
        // configuration warning until a URL is set.
        url = node.get( NODE_URL, "" );
    }

    @Override
    public void saveState( Preferences node ) throws BackingStoreException
    {
        super.saveState( node );
        // No URL loaded or set yet is saved as an empty string, which loadState reads back.
        node.put( NODE_URL, url == null ? "" : url );
    }
}
