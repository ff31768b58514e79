/*
 * Window that hosts hot quotes tables as tabs. createGUI gives the frame a DefaultOrderHandler and
 * builds a tabbed pane whose single tab creator makes a HotQuotesPanel from that handler and from
 * the tool registered under HotQuotesTool.NAME. It then sizes the window and takes the icon and
 * title from that same tool. A new tab copies the properties of the tab shown at that moment, and
 * postInit shows the filter.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class HotQuotesFrame extends ContractTableFrame {
    
    public static final String HELP_ID = "LiveQuotes";
    
    private final static Logger logger = Logger.getLogger(HotQuotesFrame.class);
    private final static GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
    
    /**
     * On 4K displays the default window is about twice as large: 1600x1100 instead of 820x550.
     */
    private static final Dimension DEFAULT_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1600, 1100) : new Dimension(820, 550);
    
    /**
     * Holds the panel from the most recent createTab call; each new tab overwrites it.
     */
    private HotQuotesPanel hotQuotesPanel; 
  
    public HotQuotesFrame() { 
    	super();
    }
    
    /**
     * The tradables are added right after the implicit super() call.
     */
    public HotQuotesFrame(ArrayList<Tradable> tradables) { 
        addTradables(tradables);
    }

    public String getHelpId() {
    	return HELP_ID;
    }
    
    @Override
    protected boolean createGUI() {    
        
        // Any exception while building is logged and reported as false, including a failed tool
        // lookup or a failed cast.
        try {
            
            setOrderHandler(new DefaultOrderHandler());
            
            List<TabbableComponent.TabCreator> creators = new ArrayList<TabbableComponent.TabCreator>();
            // A single creator means every tab in this frame is a HotQuotesPanel made by
            // newCreator.
            creators.add(newCreator("Default"));            

            this.onOffTabbedPane = new TabbableComponent(creators, "Default", this);
            this.onOffTabbedPane.installShortCuts();
            add(onOffTabbedPane);
            
            setWindowSize(DEFAULT_WINDOW_SIZE);
            setRestorable(true);            
            
            setWindowAlwaysOnTop(generalSettings.isAlwaysOnTop("hotQuotesOnTop"));
            
            // In JTrader sessions the tool is looked up under "HotQuotesJT", because NAME is
            // switched by the HotQuotesTool constructor.
            ContractTableTool tool = (HotQuotesTool) ToolBarModel.getInstance().getTool(HotQuotesTool.NAME);
            OverLayedIcon ic = tool.getIcon();
            setWindowIcon(ic.getIcon());
            setWindowName(tool.toString());
            
            return true;
        } catch (Exception e) {
            logger.error("Failed to build GUI", e);
            return false;
        }
    }
    
    @Override
    public void postInit() {
        showFilter();
    }
    
    private TabbableComponent.TabCreator newCreator(final String forName) {
        return new TabbableComponent.TabCreator() {
            
            String name = forName;
            
            public String getName() {
                return name;
            }
            
            // The panel takes the name passed to createTab, not the creator's own name field.
            public TabComponentHolder createTab(String name) {
                hotQuotesPanel = new HotQuotesPanel(getOrderHandler(), (HotQuotesTool) ToolBarModel.getInstance().getTool(HotQuotesTool.NAME));
                hotQuotesPanel.setName(name);

                // When a HotQuotesPanel tab is already current, the new panel starts from its
                // properties; otherwise, as with the first tab, it keeps its defaults.
                if (onOffTabbedPane != null) {
                    TabComponentHolder currentTab = onOffTabbedPane.getCurrentTab();

                    if (currentTab != null && currentTab instanceof HotQuotesPanel) {
                        hotQuotesPanel.setPropertiesFromPanel((HotQuotesPanel) currentTab);
                    }                    
                }                
                
                setFontForAllSubCompWithComparison(hotQuotesPanel, GUISettings.getGeneralSettings().getFontFromSettings(), GUISettings.getGeneralSettings().getFontFromSettings());
                return hotQuotesPanel;
            }
        };
    }

    @Override
    protected String getToolName() {
        // Returns "HotQuotes" in every session, whereas HotQuotesTool.getToolName returns the
        // current NAME.
        return "HotQuotes";
    }
    
    
}
