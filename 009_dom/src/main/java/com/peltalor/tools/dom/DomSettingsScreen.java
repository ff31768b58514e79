/*
 * Settings page for the DOM tool, with one checkbox panel for disabling trading and one for
 * non-aggregated order depth, each reading and writing the DOMTool passed in. Both panels follow
 * the same cycle: load and abort copy the tool's current value into the checkbox, and commit
 * copies the checkbox into the tool. resetToDefaults writes the default false to the tool straight
 * away instead of waiting for commit.
 */
package com.peltalor.tools.dom;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * User settings DOM specific panel.
 */
class DomSettingsScreen extends SettingsScreen {

    /**
     * Both defaults are false: trading enabled and aggregated depth.
     */
    private boolean DEFAULT_TRADING_DISABLED = false;
    private boolean DEFAULT_NON_AGGREGATED = false;

    private DOMTool domTool;

    public DomSettingsScreen(DOMTool domTool) {
        this.domTool = domTool;
        setName("General");
    }

    public void init() {

        setLayout(new BorderLayout());

        DomTradingSettingsPanel sfp = new DomTradingSettingsPanel();
        registerPanel(sfp);

        DomOrderDepthSettingsPanel odp = new DomOrderDepthSettingsPanel();
        registerPanel(odp);

        // GridLayout with one row and zero columns lays out any number of panels side by side at
        // equal width, and the NORTH position keeps that row at the top of the screen.
        JPanel mainPanel = new JPanel(new GridLayout(1, 0));

        mainPanel.add(sfp);
        mainPanel.add(odp);
        add(mainPanel, BorderLayout.NORTH);
    }

    private class DomTradingSettingsPanel extends SettingsPanel {

        private JCheckBox disableTradingCheckbox = new JCheckBox(bundle.getString( "DOMDisableTrading" ));

        DomTradingSettingsPanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString( "DOMDisableTradingTitle" )));
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            add(disableTradingCheckbox);
        }

        public void load() {
            disableTradingCheckbox.setSelected(domTool.isDisableTrading());
        }

        public void commit() {
            // Goes through setTradingDisabled, so every EnableTradingListener registered on the
            // tool is told the new value.
            domTool.setTradingDisabled(disableTradingCheckbox.isSelected());
        }

        public void abort() {
            disableTradingCheckbox.setSelected(domTool.isDisableTrading());
        }

        public void resetToDefaults(boolean globalReset) {
            // Applies the default to the tool at once and then reads the tool back into the
            // checkbox.
            domTool.setTradingDisabled(DEFAULT_TRADING_DISABLED);
            disableTradingCheckbox.setSelected(domTool.isDisableTrading());
        }
    }

    private class DomOrderDepthSettingsPanel extends SettingsPanel {

        private JCheckBox displayNonAggregatedOrderDepth = new JCheckBox(bundle.getString( "DOMNonAggregated" ));

        DomOrderDepthSettingsPanel() {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString( "DOMNonAggregatedTitle" )));
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            add(displayNonAggregatedOrderDepth);
        }

        public void load() {
            displayNonAggregatedOrderDepth.setSelected(domTool.isNonAggregated());
        }

        public void commit() {
            // Only stores the flag on the tool; nothing here switches any open table's mode.
            domTool.setNonAggregated(displayNonAggregatedOrderDepth.isSelected());
        }

        public void abort() {
            displayNonAggregatedOrderDepth.setSelected(domTool.isNonAggregated());
        }

        public void resetToDefaults(boolean globalReset) {
            // Writes the default to the tool at once and sets the checkbox to the same constant.
            domTool.setNonAggregated(DEFAULT_NON_AGGREGATED);
            displayNonAggregatedOrderDepth.setSelected(DEFAULT_NON_AGGREGATED);
        }
    }
}
