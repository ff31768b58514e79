/*
 * Hosts one ReportPanel in a help-enabled window and takes the window icon and title from the
 * shared UI resource bundle. The default size is doubled when the display is flagged as 4K. Any
 * exception thrown during init is logged and not rethrown.
 */
package com.peltalor.tools.reports;

import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.swingext.ImageManager;

import java.awt.Dimension;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ReportFrame extends HelpEnabledWindowPane {
    /**
     * ReportPanel.getHelpId returns this same value, so the panel and the frame point at one help
     * topic.
     */
    public static final String HELP_ID = "Reports";
    
    private static Logger logger = Logger.getLogger(ReportFrame.class);       

    private static final Dimension DEFAULT_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200,800) : new Dimension(600,400);


    protected void init() {
        try {
            ReportPanel reportPanel = new ReportPanel();
            add(reportPanel);
            ResourceBundle b = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
            setWindowIcon(ImageManager.getImageIcon(ReportFrame.class, b.getString("Reports_image")));
            setWindowName(b.getString("ReportsTitle"));
            setWindowSize(DEFAULT_WINDOW_SIZE);
        }
        catch (Exception e) {
            logger.error("error", e);
        }
    }

    public String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getToolName() {
        return "Reports";
    }

}
