/*
 * Draws one order's volume as a cell in an at-best queue. setData picks the implied colors and
 * appends "*" when the order has a non-empty firm, and uses the normal colors otherwise; all four
 * colors are AtBestTool settings chosen by the bid flag. With arrows, the first place shows an up
 * arrow, and every later place shows an arrow toward its predecessor: a right arrow on the east
 * for bids, a left arrow on the west for offers. setVolumeBefore turns the place and the volume
 * ahead into a tooltip.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.AtBest;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

class AtBestLabel extends JComponent
{
    private JLabel lbl = new JLabel();
    private GUIColor normalBackgroud;
    private GUIColor impliedBackgroud;
    private GUIColor normalForegroud;
    private GUIColor impliedForegroud;
    /**
     * Used only to measure a preferred size wide enough for five digits, which every cell then
     * takes.
     */
    private static final JLabel SZ_LABEL = new JLabel("88888");
    /**
     * The icons are loaded once and shared by all cells.
     */
    private static final LocalImageIcon RIGHT_ARROW = ImageManager.getImageIcon(AtBest.class, "/com/peltalor/generalgui/images/right.gif");
    private static final LocalImageIcon LEFT_ARROW = ImageManager.getImageIcon(AtBest.class, "/com/peltalor/generalgui/images/left.gif");
    private static final LocalImageIcon UP_ARROW = ImageManager.getImageIcon(AtBest.class, "/com/peltalor/generalgui/images/up.gif");
    private JLabel upArrowLabel = new JLabel(UP_ARROW);
    /**
     * Zero-based position in the queue; 0 is first.
     */
    private int place;
    private boolean bid;

    AtBestLabel(AtBest data, boolean bid, int place, boolean hasArrows)
    {
        setLayout(new BorderLayout(2, 0));
        this.place = place;
        this.bid = bid;
        // Must run before setData, which reads these color fields and would otherwise hit null.
        setLabelColors();
        // A null order, as the list renderer passes, leaves the label empty.
        setData(data);
        lbl.setOpaque(true);
        lbl.setMinimumSize(SZ_LABEL.getPreferredSize());
        lbl.setPreferredSize(SZ_LABEL.getPreferredSize());
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        add(lbl); 

        if (hasArrows)
        {
            String arrowLocation;
            JLabel arrowToPredecessor;
            if (bid)
            {
                arrowLocation = BorderLayout.EAST;
                arrowToPredecessor = new JLabel(RIGHT_ARROW);
            }
            else
            {
                arrowLocation = BorderLayout.WEST;
                this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                arrowToPredecessor = new JLabel(LEFT_ARROW);
            }

            if (place == 0)
            {
                add(upArrowLabel, arrowLocation);
            }
            else
            {
                add(arrowToPredecessor, arrowLocation);
            }
        }
    }

    private void setLabelColors()
    {
        normalBackgroud = this.bid ? AtBestTool.NORMAL_BID_BACKGROUND : AtBestTool.NORMAL_OFFER_BACKGROUND;
        impliedBackgroud = this.bid ? AtBestTool.IMPLIED_BID_BACKGROUND : AtBestTool.IMPLIED_OFFER_BACKGROUND;
        normalForegroud = this.bid ? AtBestTool.NORMAL_BID_FOREGROUND : AtBestTool.NORMAL_OFFER_FOREGROUND;
        impliedForegroud = this.bid ? AtBestTool.IMPLIED_BID_FOREGROUND : AtBestTool.IMPLIED_OFFER_FOREGROUND;
    }
    
    /**
     * Example: volume 150 with a non-empty firm shows "150*" in the implied colors; with a null or
     * empty firm it shows "150" in the normal colors. Null data changes nothing.
     */
    public void setData(AtBest data)
    {
        if (data != null)
        {
            if (data.getFirm() != null && !data.getFirm().isEmpty())
            {
                lbl.setText(""+data.getVolume()+"*");
                lbl.setBackground(impliedBackgroud.getColor());
                lbl.setForeground(impliedForegroud.getColor());
            }
            else
            {
                lbl.setText(""+data.getVolume());
                lbl.setBackground(normalBackgroud.getColor());
                lbl.setForeground(normalForegroud.getColor());
            }
            // The raised border is reapplied on every non-null update.
            lbl.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }
    }

    /**
     * volBefore is ignored for the first place. Example: place 2 with 300 ahead gives "Place:3
     * Volume In Front: 300", because the place is shown one-based.
     */
    public void setVolumeBefore(int volBefore)
    {
        if (this.place == 0)
        {
            setToolTipText("First In Queue");
        }
        else
        {
            this.setToolTipText("Place:"+(place+1)+" Volume In Front: "+volBefore);
        }
    }
}
