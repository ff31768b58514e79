/*
 * Shows one side of the book as a JList whose model is refilled from the AtBest entries on each
 * populate, with AtBestListCellRenderer drawing each row for the panel's price type. A
 * ColorSettingsListener is registered while the panel is constructed and repaints the panel when
 * any of eight AtBestTool colour settings changes. dispose unregisters it after the base class
 * cleanup.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.AtBest;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VerticalAtBestPanel extends AtBestPanel {
    /**
     * populate assumes that createMainPanel has already created this model.
     */
    private DefaultListModel model;
    private ColorSettingsListener colorSettingsListener = new ColorSettingsListener();

    public VerticalAtBestPanel(int priceType) {
        super(priceType);
    }

    @Override
    protected JPanel createQueuePanel(int priceType) {
        JPanel p = new JPanel();
        // The grid has a single column with any number of rows, a 2 pixel horizontal gap and a 5
        // pixel vertical gap. The border pads the top and sides by 5 but leaves the bottom
        // unpadded.
        p.setLayout(new GridLayout(0, 1, 2, 5));
        p.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        return p;
    }

    @Override
    protected AtBestHeader createAtBestHeader(int priceType) {
        return new AtBestHeader(priceType, false);
    }

    @Override
    protected JComponent createMainPanel(int priceType) {
        model = new DefaultListModel();
        JList jList = new JList(model);
        // The list scrolls vertically only when needed and never scrolls sideways.
        JScrollPane scrollPane = new JScrollPane(jList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jList.setCellRenderer(new AtBestListCellRenderer(priceType));
        return scrollPane;
    }

    @Override
    protected void populate(List<AtBest> vols) {

        // The whole model is cleared and refilled on each update, and a null list leaves it empty.
        model.removeAllElements();
        if (vols != null) {
            for (AtBest atBest : vols) {
                model.addElement(atBest);
            }
        }
    }

    protected JScrollPane createScrollPane(JComponent view) {
        // Keep the view at the top, with glue filling the remaining space.
        JPanel p = new JPanel(new BorderLayout());
        p.add(view, BorderLayout.NORTH);
        p.add(Box.createVerticalGlue(), BorderLayout.CENTER);
        // Unlike the pane from createMainPanel, this one always shows its vertical bar.
        return new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    @Override
    protected boolean isArrowsRequired() {
        return false;
    }

    /**
     * Each colour setting holds this listener, and through it the panel, until dispose runs.
     */
    private class ColorSettingsListener implements PropertyChangeListener {
        ColorSettingsListener() {
            AtBestTool.NORMAL_BID_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_BID_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_FOREGROUND.addPropertyChangeListener(this);
        }

        public void dispose() {
            AtBestTool.NORMAL_BID_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_BID_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_FOREGROUND.removePropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            repaint();
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        // AtBestWindow.buildCenterPanel calls dispose on the panels it replaces, so a rebuilt
        // window does not leave old panels registered with the colour settings.
        colorSettingsListener.dispose();
    }
}
