/*
 * Builds and shows a yes/no dialog that summarizes a strategy template before it is created.
 * sendCreationRequest assembles a two-column panel. getLabelPanel writes a strategy title row and
 * one "Leg n:" row per leg, while getDataPanel writes the template's display name and one text row
 * per leg from getStringRepresentation. Both columns walk the same leg list in GridLayout(0, 1),
 * so their rows line up one for one. When a tradable list is supplied, its element i is shown with
 * leg i.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Tradable;
import com.peltalor.strategy.LegType;
import com.peltalor.strategy.StrategyCategory;
import com.peltalor.strategy.StrategyLegSpec;
import com.peltalor.strategy.StrategyTemplate;
import com.peltalor.swingext.DialogPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;

/**
 * The <code>StrategyCreationConfirmationDialog</code> type shows a confirmation dialog for creating a Strategy.
 *
 */
public class StrategyCreationConfirmationDialog {

    private Container parent;
    private StrategyTemplate strategyTemplate;
    /**
     * Null when the two-argument constructor is used; each leg is then shown without a tradable
     * name.
     */
    private ListModel tradableList;
    private Color labelColor = Color.blue;
    private Color dataColor = Color.black;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * @param parent the parent component
     * @param strategyTemplate the strategy configuration
     */
    public StrategyCreationConfirmationDialog(Container parent, StrategyTemplate strategyTemplate) {
        this.strategyTemplate = strategyTemplate;
        this.parent = parent;
    }

    /**
     * @param parent the parent component
     * @param strategyTemplate the strategy configuration
     * @param tradableList list of tradables to create the strategy for
     */
    public StrategyCreationConfirmationDialog(Container parent, StrategyTemplate strategyTemplate, ListModel tradableList) {
        this.strategyTemplate = strategyTemplate;
        this.tradableList = tradableList;
        this.parent = parent;
    }

    /**
     * Shows the confirmation dialog for creating the strategy.
     *
     * @return true if the strategy creation confirmation dialog has been confirmed
     */
    public boolean sendCreationRequest() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(getMainPanel(), BorderLayout.CENTER);

        DialogPane dialogPane = new DialogPane(dialogPanel, -1, -1, null, new Object[]{DialogPane.YES_BUTTON, DialogPane.NO_BUTTON},
                DialogPane.YES_BUTTON);
        // The title, like the row captions, comes from the shared resource bundle.
        JDialog dialog = dialogPane.createDialog(parent, bundle.getString("StrategyManagerCreate"));
        dialog.setVisible(true);
        // The chosen button is read after setVisible returns, then the dialog is disposed and the
        // pane's message cleared.
        Object obj = dialogPane.getValue();
        dialog.dispose();
        dialogPane.setMessage(null);
        dialogPane = null;

        // Only the identical YES_BUTTON object counts as confirmation; any other value, including
        // null, gives false.
        return obj == DialogPane.YES_BUTTON ? true : false;
    }

    private Component getMainPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createRaisedBevelBorder());
        panel.setBackground(Color.lightGray);

        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBackground(Color.lightGray);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weighty = 1;
        gbc.weightx = 1;
        // This right inset of 2, together with the data column's left inset of 2, keeps captions
        // close to their values.
        gbc.insets = new Insets(5, 5, 5, 2);
        contentPanel.add(getLabelPanel(), gbc);

        gbc.gridx++;
        gbc.insets = new Insets(5, 2, 5, 5);
        contentPanel.add(getDataPanel(), gbc);

        panel.add(contentPanel, BorderLayout.CENTER);
        return panel;
    }

    private Component getLabelPanel() {
        // Takes any number of rows, one per line. Its row count must match getDataPanel's, which
        // holds because both loop over the same getLegs() list.
        JPanel labelPanel = new JPanel(new GridLayout(0, 1));
        labelPanel.setBackground(Color.lightGray);

        JLabel strategyLabel = new JLabel(bundle.getString("StrategyConfirmStrategyTitle"), JLabel.RIGHT);
        strategyLabel.setForeground(labelColor);
        labelPanel.add(strategyLabel);
        List<StrategyLegSpec> strategyLegSpecs = strategyTemplate.getLegs();
        for (int i = 0; i < strategyLegSpecs.size(); i++) {
            JLabel legLabel = new JLabel(bundle.getString("StrategyConfirmLegTitle") + " " + (i + 1) + ":", JLabel.RIGHT);
            legLabel.setForeground(Color.blue);
            labelPanel.add(legLabel);
        }

        return labelPanel;
    }

    private Component getDataPanel() {
        JPanel labelPanel = new JPanel(new GridLayout(0, 1));
        labelPanel.setBackground(Color.lightGray);

        JLabel strategyLabel = new JLabel(strategyTemplate.getDisplayName(), JLabel.LEFT);
        strategyLabel.setForeground(dataColor);
        labelPanel.add(strategyLabel);

        // Volatility templates are treated as covered, which changes how their future legs are
        // written in getStringRepresentation.
        boolean coveredStrategy = (strategyTemplate.getStrategyCategory() == StrategyCategory.VOLATILITY) ? true : false;
        List<StrategyLegSpec> strategyLegSpecs = strategyTemplate.getLegs();
        for (int i = 0; i < strategyLegSpecs.size(); i++) {
            StringBuffer strategyText = new StringBuffer();
            strategyText.append(getStringRepresentation(strategyLegSpecs.get(i),
                    tradableList == null ? null : (Tradable) tradableList.getElementAt(i), coveredStrategy));
            JLabel legLabel = new JLabel(strategyText.toString(), JLabel.LEFT);
            legLabel.setForeground(dataColor);
            labelPanel.add(legLabel);
        }

        return labelPanel;
    }

    /**
     * Builds " [tradable] side ratio" for one leg. Example: with no tradable, ratio -2 and not
     * covered, the result is " " + side + " 2", because the sign is dropped. A covered future leg
     * with delta 50 and price "101.5" gives " " + side + "  - Delta 50% @ Price 101.5". Its ratio
     * is omitted, which leaves two spaces.
     */
    private String getStringRepresentation(StrategyLegSpec legSpec, Tradable tradable, boolean covered) {
        StringBuilder sb = new StringBuilder();
        if (tradable != null) {
            sb.append(" ").append(tradable.getFullDisplayName());
        }
        sb.append(" ").append(legSpec.getSide().toString());
        int r = legSpec.getVolumeRatio();

        sb.append(" ");
        // Evaluates as (covered && FUTURE) || r == 0, so a zero ratio is hidden for every leg
        // type.
        if (covered && legSpec.getLegType() == LegType.FUTURE || r == 0) {
            // do not display for covered FUTURE leg or zero ratio
        } else {
            if (r < 0) {
                r = -r;
            }
            sb.append(r);
        }
        if (covered && legSpec.getLegType() == LegType.FUTURE) {
            sb.append(" - Delta ");
            sb.append(legSpec.getDelta() + "%");
            sb.append(" @ Price ");
            String price = legSpec.getPrice();
            // A null or empty price leaves the text ending in " @ Price ".
            if (price != null && !price.isEmpty()) {
                sb.append(price);
            }
        }

        return sb.toString();
    }
}
