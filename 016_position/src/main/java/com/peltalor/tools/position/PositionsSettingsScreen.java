/*
 * Settings page for the position tool. init lays out panels that each edit one PositionTool
 * setting, and registerPanel hands each panel to the SettingsScreen framework, which drives its
 * load, commit, abort and resetToDefaults callbacks. Panels keep no separate copy of a setting.
 * load and abort copy values from the tool, while commit and reset write back to it, so the tool
 * stays the single store and its setters fire the change events.
 */
package com.peltalor.tools.position;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * Provides an UI in which the user can change their settings for the position tool,
 * such as the local currency display.
 */
class PositionsSettingsScreen extends SettingsScreen {
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    /**
     * Tool whose settings are edited
     */
    private PositionTool tool;

    /**
     * All panel callbacks read and write this one tool instance.
     */
    public PositionsSettingsScreen(PositionTool tool) {
        this.tool = tool;
        setName("General");
    }


    public void init() {

        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints mpGbc = new GridBagConstraints();

        // local currency panel
        LocalCurrencyPanel sfp = new LocalCurrencyPanel();
        // Registration ties the panel's load, commit, abort and resetToDefaults callbacks to the
        // settings framework.
        registerPanel(sfp);
        mpGbc.gridx = 0;
        mpGbc.gridy = 0;
        mpGbc.anchor = GridBagConstraints.NORTHWEST;
        mainPanel.add(sfp, mpGbc);

        // risk web report panel
        boolean  isGlobalTrading = false;
        RiskWebReportPanel riskWebReportPanel = null;
        if (isGlobalTrading) {
            riskWebReportPanel = new RiskWebReportPanel();
            registerPanel(riskWebReportPanel);

            mpGbc.gridy++;
            mpGbc.ipady = 20;
            mainPanel.add(riskWebReportPanel, mpGbc);

        }


        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Weight 1.0 on both axes with a NORTHWEST anchor gives the extra space to the cell.
        // Because fill stays at its NONE default, mainPanel keeps its preferred size in the
        // top-left corner.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(2, 2, 2, 2);

        add(mainPanel, gbc);
    }

    /**
     * Simple panel, containing a check box to turn on/off the local currency display.
     */
    class LocalCurrencyPanel extends SettingsPanel {
        private JCheckBox localCurrencyEnabledCheckBox;

        LocalCurrencyPanel() {
            localCurrencyEnabledCheckBox = new JCheckBox(bundle.getString("PositionLocalCurrencySetting"));

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("PositionLocalCurrencySettingTitle")));
            setLayout(new BorderLayout());
            add(localCurrencyEnabledCheckBox, BorderLayout.CENTER);
        }

        public void load() {
            // Copies the tool's current flag, so the box shows the last committed or loaded value.
            localCurrencyEnabledCheckBox.setSelected(tool.isLocalCurrencyEnabled());
        }

        public void commit() {
            // Goes through the tool's setter, so listeners get LOCAL_CURRENCY_PROPERTY_CHANGE when
            // the value actually changed.
            tool.setLocalCurrencyEnabled(localCurrencyEnabledCheckBox.isSelected());
        }

        public void abort() {
            // Discards unsaved edits by copying the tool's value back into the box.
            localCurrencyEnabledCheckBox.setSelected(tool.isLocalCurrencyEnabled());
        }

        public void resetToDefaults(boolean globalReset) {
            // Writes the default straight to the tool, firing the change event at once; the check
            // box itself is not updated here.
            tool.setLocalCurrencyEnabled(PositionTool.DEFAULT_LOCAL_CURRENCY_ENABLED);
        }
    }


    /**
     * Panel containing an edit box for the URL (default http://) of the risk web report
     */
    class RiskWebReportPanel extends SettingsPanel {
        private JTextField urlField = null;

        RiskWebReportPanel() {
            // The field starts with the bare default prefix until load copies in the tool's
            // address.
            urlField = new JTextField(PositionTool.URL_DEFAULT_PREFIX, 30);
            JLabel urlLabel = new JLabel(bundle.getString("PositionRiskWebReportsAddress"));
            SpringLayout sprLayout = new SpringLayout();

            this.setLayout(sprLayout);

            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("PositionRiskWebReportsSettingTitle")));

            this.add(urlLabel);
            this.add(urlField);

            // The label sits 2 pixels in from the panel's west and north edges, and the field sits
            // 5 pixels right of the label. The panel's east edge is 2 pixels past the field, so
            // the panel's width follows the 30-column field.
            sprLayout.putConstraint(SpringLayout.WEST, urlLabel, 2, SpringLayout.WEST, this);
            sprLayout.putConstraint(SpringLayout.NORTH, urlLabel, 2, SpringLayout.NORTH, this);
            sprLayout.putConstraint(SpringLayout.WEST, urlField, 5, SpringLayout.EAST, urlLabel);
            sprLayout.putConstraint(SpringLayout.EAST, this, 2, SpringLayout.EAST, urlField);
        }

        public void load() {
            urlField.setText(tool.getRiskWebReprotsUrl());
        }

        public void commit() {
            tool.setRiskWebReprotsUrl(urlField.getText());
        }

        public void abort() {
            urlField.setText(tool.getRiskWebReprotsUrl());
        }

        public void resetToDefaults(boolean globalReset) {
            // Like the currency reset, this writes the bare prefix directly to the tool, and
            // isRiskWebReportValid then reports that address as invalid.
            tool.setRiskWebReprotsUrl(PositionTool.URL_DEFAULT_PREFIX);
        }
    }
}
