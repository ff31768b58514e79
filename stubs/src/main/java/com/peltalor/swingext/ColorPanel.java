// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A palette of colour swatches with a preview of the selected colour; choosing a swatch sets the
 * "selectedColor" property (bound). The int argument is the border width of the swatches.
 */
public class ColorPanel extends JPanel {
    public static final String SELECTED_COLOR_PROPERTY = "selectedColor";
    private static final Color[] PALETTE = {
        Color.WHITE, Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY, Color.BLACK, new Color(128, 0, 0),
        Color.RED, Color.PINK, Color.ORANGE, new Color(255, 255, 192), Color.YELLOW, new Color(128, 128, 0),
        Color.GREEN, new Color(0, 128, 0), new Color(192, 255, 192), Color.CYAN, new Color(0, 128, 128), new Color(192, 255, 255),
        Color.BLUE, new Color(0, 0, 128), new Color(192, 192, 255), Color.MAGENTA, new Color(128, 0, 128), new Color(255, 192, 255)};

    private Color selectedColor;
    private final JLabel preview = new JLabel(" ");
    private final JPanel accessoryHolder = new JPanel(new BorderLayout());
    private final JPanel swatches;

    public ColorPanel(int borderWidth) {
        super(new BorderLayout(2, 2));
        swatches = new JPanel(new GridLayout(4, 6, 1, 1));
        for (final Color c : PALETTE) {
            JComponent swatch = new JPanel();
            swatch.setBackground(c);
            swatch.setPreferredSize(new Dimension(14, 14));
            swatch.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, Math.max(1, borderWidth)));
            swatch.setToolTipText(c.getRed() + "," + c.getGreen() + "," + c.getBlue());
            swatch.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (ColorPanel.this.isEnabled()) {
                        setSelectedColor(c);
                    }
                }
            });
            swatches.add(swatch);
        }
        add(swatches, BorderLayout.CENTER);
        preview.setOpaque(true);
        preview.setPreferredSize(new Dimension(40, 20));
        preview.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        JPanel south = new JPanel(new BorderLayout(2, 2));
        south.add(preview, BorderLayout.WEST);
        south.add(accessoryHolder, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color c) {
        Color old = selectedColor;
        selectedColor = c;
        preview.setBackground(c == null ? getBackground() : c);
        preview.repaint();
        firePropertyChange(SELECTED_COLOR_PROPERTY, old, c);
    }

    /** A component (buttons) shown beside the preview. */
    public void setAccessory(JComponent accessory) {
        accessoryHolder.removeAll();
        if (accessory != null) {
            accessoryHolder.add(accessory, BorderLayout.CENTER);
        }
        revalidate();
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        swatches.setEnabled(b);
        for (java.awt.Component c : swatches.getComponents()) {
            c.setEnabled(b);
        }
    }
}
