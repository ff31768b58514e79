/*
 * Builds the "General" settings screen of the hot quotes tool from three titled panels: DOM depth
 * with active markets, which tickers are shown, and non-aggregated order depth. Each panel is an
 * inner class that moves values between its widgets and the shared ContractTableTool. load reads
 * the tool into the widgets, commit writes the widgets back, resetToDefaults sets only the
 * widgets, and abort does nothing. The constructor only stores the tool, and init creates,
 * registers and lays out the panels. JTrader sessions get their own DOM panel title and an off
 * default for price tickers.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
* General settings panel.
*/
public class HQSettings extends SettingsScreen {
    
    /**
     * Every nested panel reads this tool in load and writes it in commit; the panels are inner
     * classes and reach it through the enclosing instance.
     */
    private ContractTableTool tool;
        
    public HQSettings(ContractTableTool tool) {
        super(new BorderLayout());
        setName("General");
        
        this.tool = tool;
    }
    
    /**
     * Creates one instance of each panel, passes each to registerPanel, then lays them out;
     * calling it again would build and register a second set.
     */
    public void init() {
        
        EmbeddedDomPanel hqp = new EmbeddedDomPanel();
        PriceTickersShownPanel pts = new PriceTickersShownPanel();
        OrderDepthSettingsPanel ods = new OrderDepthSettingsPanel();
        
        registerPanel(hqp);
        registerPanel(pts);
        registerPanel(ods);
        
        // GridLayout(0,2) fixes two columns and adds rows as needed, so the DOM and ticker panels
        // fill the first row and the order depth panel sits alone at the left of the second.
        JPanel p = new JPanel(new GridLayout(0,2));
        p.add(hqp);
        p.add(pts);
        p.add(ods);
        
        // NORTH gives the grid its preferred height instead of stretching it over the whole
        // screen.
        add(p, BorderLayout.NORTH);
        
    }

    
    /**
     * Edits the tool's DOM depth and its active-markets flag.
     */
    class EmbeddedDomPanel extends SettingsPanel {
        private JSpinner domDepth = null;
        private JCheckBox activeMarketsChk;
        
        public EmbeddedDomPanel() {
            String hotQuotesTitle = "HotQuotes.title";
            // Only the title key differs for JTrader sessions; the label texts come from the same
            // bundle.
            if (SessionContext.getSessionContext().isJTrader()) {                    
                hotQuotesTitle = "HotQuotesJT.title";
            }
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString(hotQuotesTitle)));
            initialiseComponents();
            buildGUI();
        }

        private void initialiseComponents() {
            // The spinner holds integers from 1 to 10 in steps of 1 and shows 1 until load copies
            // the tool's value in.
            domDepth = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
            activeMarketsChk = new JCheckBox(bundle.getString("EnableActiveMarkets"));
        }

        private void buildGUI() {
            JLabel domLabel = new JLabel(bundle.getString("DOMDepth"));
            
            JPanel panel = new JPanel(new GridLayout(2,1));
            JPanel domPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            domPanel.add(domLabel);
            domPanel.add(domDepth);
            panel.add(domPanel);
            panel.add(activeMarketsChk);

            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);   
        }

        @Override
        public void load() {
            this.domDepth.setValue(tool.getDomDepth());
            this.activeMarketsChk.setSelected(tool.isActiveMarketsEnabled());
        }


        @Override
        public void commit() {
            // The cast holds because a SpinnerNumberModel built from int arguments stores Integer
            // values.
            tool.setDomDepth((Integer)this.domDepth.getValue());
            tool.setActiveMarketsEnabled(this.activeMarketsChk.isSelected());
        }


        @Override
        public void abort() {    
        }


        @Override
        public void resetToDefaults(boolean globalReset) {
            // The defaults are depth 5 and active markets off; they change only the widgets and
            // reach the tool on the next commit.
            this.domDepth.setValue(Integer.valueOf(5));
            this.activeMarketsChk.setSelected(false);
        }

    }
    
   
    
    /**
     * The panel that controls which tickers are shown in the hot quotes lists
     */
    class PriceTickersShownPanel extends SettingsPanel {
        private JCheckBox showPrice;
        private JCheckBox showVolume;
        /**
         * Bound to the tool's selected-item-only flag, not to a ticker type.
         */
        private JCheckBox selectedItem;
          
        PriceTickersShownPanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("TICKER_TITLE")));
            showPrice = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
            showVolume = new JCheckBox(bundle.getString("USE_VOLUME_TICKERS"));
            selectedItem = new JCheckBox(bundle.getString("SettingsDisplaySelectedItem"));
            add(showPrice);
            add(showVolume);
            add(selectedItem);
            // BoxLayout on the Y axis stacks the three check boxes vertically; setting it after
            // the adds still works because layout runs later.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        }
                
        /**
         * There is nothing to undo, because the tool is written only in commit.
         */
        public void abort() {
                
        }
                
        public void commit() {
            tool.setPriceTickersShown(showPrice.isSelected());
            tool.setVolumeTickersShown(showVolume.isSelected());
            tool.setSelectedItemOnly(selectedItem.isSelected());
        }
                
        public void load() {
            showPrice.setSelected(tool.isPriceTickersShow());
            showVolume.setSelected(tool.isVolumeTickersShow());
            selectedItem.setSelected(tool.isSelectedItemOnly());
        }
                
        public void resetToDefaults(boolean globalReset) {
            // Price tickers default to on except in JTrader sessions, while volume tickers and
            // selected-item-only always default to off.
            if (SessionContext.getSessionContext().isJTrader()) {
                showPrice.setSelected(false);
            }
            else {
                showPrice.setSelected(true);            
            }
            showVolume.setSelected(false);
            selectedItem.setSelected(false);
        }
    }
    
    
    
    private class OrderDepthSettingsPanel extends SettingsPanel {

        /**
         * Created during field initialisation, before the constructor body adds it, and uses the
         * enclosing screen's static bundle.
         */
        private JCheckBox displayNonAggregatedOrderDepth = new JCheckBox(HQSettings.bundle.getString("DOMNonAggregated"));

        OrderDepthSettingsPanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), HQSettings.bundle.getString("DOMNonAggregatedTitle")));
            this.setLayout(new BorderLayout());
            this.add(displayNonAggregatedOrderDepth, BorderLayout.NORTH);
        }

        @Override
        public void load() {
            this.displayNonAggregatedOrderDepth.setSelected(tool.isNonAggregated());
        }

        @Override
        public void commit() {
            tool.setNonAggregated(this.displayNonAggregatedOrderDepth.isSelected());
        }

        @Override
        public void abort() {    
        }

        @Override
        public void resetToDefaults(boolean globalReset) {
            // The default comes from the shared ContractTableTool constant rather than from a
            // literal.
            this.displayNonAggregatedOrderDepth.setSelected(ContractTableTool.DEFAULT_NON_AGGREGATED);  
        }
    }
    
   
}
