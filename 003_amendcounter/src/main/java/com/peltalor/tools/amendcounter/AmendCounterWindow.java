package com.peltalor.tools.amendcounter;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.amendcounter.model.AmendCounterModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class AmendCounterWindow extends JWTWindowPane implements ActionListener
{
    /** The instance of our logger to use for all instance operations in this class. */
    private static Logger logger =  Logger.getLogger(AmendCounterWindow.class);
    /** The size of the main window */
    public final static Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1400, 550) : new Dimension(700, 200);
    /** A resource bundle for action and ui options */
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /** The grid to display*/
    private AmendCounterGrid amendCounterGrid = null;
    /** The model to show */
    private AmendCounterModel amendCounterModel = null;
    
    
   /**
    * Creates a new AmendCounterWindow.
    *
    */
    public AmendCounterWindow()
    {

        setWindowSize(WINDOW_SIZE);
        String imagePath = bundle.getString("AmendCounter_image");
        Icon ic = ImageManager.getImageIcon(AmendCounterWindow.class, imagePath);
        setWindowIcon(ic);
        setWindowName(bundle.getString("AmendCounterTitle"));

        // The model registers itself with the session's order stats as it is built, so a session
        // must already exist when this window is created.
        amendCounterModel = new AmendCounterModel();
        amendCounterGrid = new AmendCounterGrid(amendCounterModel);
        // The grid takes the window background so it blends with the surrounding pane.
        amendCounterGrid.setBackground(getBackground());
        JPanel listTickerPanel = buildGui();
        JPanel tmpPanel = new JPanel(new BorderLayout());

        // Set on a panel that is never added to the window, so this has no visible effect.
        tmpPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
        getContentPane().add(listTickerPanel);
    }

    protected boolean isTradableShownOnScreen(Tradable t)
    {
        //AmendCounter is unlike all other windows in that it applies to EVERY tradable
        return false;
    }
    
   /**
    * Build the GUI
    *
    * @return JPanel containing the main section of this window
    */
    private JPanel buildGui()
    {
        JPanel total = new JPanel(new BorderLayout());
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel tablePanel = new JPanel(new BorderLayout());
 
        JPanel tmp = new JPanel();
        // Only the font action is offered; its text is cleared so it shows as an icon-only
        // rollover button at the top right.
        AbstractButton b = amendCounterGrid.getAction("SetFontAction").addTo(tmp);
        b.setText("");
        ButtonUtils.configureRolloverButton(b, b.getIcon());

        topPanel.add(tmp, BorderLayout.EAST);
        tablePanel.add(amendCounterGrid, BorderLayout.CENTER);

        total.add(topPanel,BorderLayout.NORTH);
        total.add(tablePanel,BorderLayout.CENTER);

        return total;
    }

   /**
    * EventListener for button press.
    * @param e The event details.
    */
    @Override
    public void actionPerformed(ActionEvent e)
    {

    }

    public String getHelpId()
    {
        return "AmendCounter";
    }

   /**
    * This is the name used for the settings of this class
    */
    protected String getToolName()
    {
        // Settings are stored under the tool's name, so the window and tool share one settings
        // key.
        return AmendCounterTool.TOOL_NAME;
    }
}
