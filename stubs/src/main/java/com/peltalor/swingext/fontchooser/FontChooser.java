// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.fontchooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A panel to pick a font family, style and size, with a preview; show(...) asks in a dialog. */
public class FontChooser extends JPanel {
    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};
    private final JList<String> families;
    private final JComboBox<String> style = new JComboBox<String>(STYLES);
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 6, 72, 1));
    private final JLabel preview = new JLabel("AaBbYyZz 0123456789", SwingConstants.CENTER);

    public FontChooser(Font initial) {
        super(new BorderLayout(4, 4));
        String[] names = GraphicsEnvironment.isHeadless() ? new String[] {"Dialog", "DialogInput", "Monospaced", "SansSerif", "Serif"}
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        families = new JList<String>(names);
        families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(families);
        sp.setPreferredSize(new Dimension(200, 160));
        add(sp, BorderLayout.CENTER);
        JPanel options = new JPanel(new GridLayout(2, 2, 4, 4));
        options.add(style);
        options.add(size);
        add(options, BorderLayout.NORTH);
        preview.setPreferredSize(new Dimension(240, 50));
        add(preview, BorderLayout.SOUTH);
        setSelectedFont(initial == null ? new Font("Dialog", Font.PLAIN, 12) : initial);
        families.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updatePreview();
            }
        });
        style.addActionListener(e -> updatePreview());
        size.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updatePreview();
            }
        });
    }

    public final void setSelectedFont(Font f) {
        families.setSelectedValue(f.getFamily(), true);
        if (families.getSelectedIndex() < 0) {
            families.setSelectedValue(f.getName(), true);
        }
        style.setSelectedIndex(Math.max(0, Math.min(3, f.getStyle())));
        size.setValue(Integer.valueOf(Math.max(6, Math.min(72, f.getSize()))));
        updatePreview();
    }

    public Font getSelectedFont() {
        String family = families.getSelectedValue();
        if (family == null) {
            family = "Dialog";
        }
        return new Font(family, style.getSelectedIndex(), ((Number) size.getValue()).intValue());
    }

    private void updatePreview() {
        preview.setFont(getSelectedFont());
    }

    /** Asks for a font; null when cancelled. */
    public static Font show(Component parent, Font initial) {
        FontChooser chooser = new FontChooser(initial);
        int answer = JOptionPane.showConfirmDialog(parent, chooser, "Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return answer == JOptionPane.OK_OPTION ? chooser.getSelectedFont() : null;
    }
}
