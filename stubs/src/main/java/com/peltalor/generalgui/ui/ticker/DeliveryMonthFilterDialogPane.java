// Stand-in for the host's class com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterDialogPane (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.ticker;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.peltalor.swingext.DialogPane;

/**
 * Dialog listing a commodity's delivery months with a tick box each. Ticking changes the data
 * objects at once; the apply action (if any) applies them without closing; OK closes with
 * {@link DialogPane#OK_BUTTON} as value.
 */
public class DeliveryMonthFilterDialogPane extends DialogPane {

    private static final long serialVersionUID = 1L;

    private final List<DeliveryMonthFilterData> data;
    private final List<JCheckBox> boxes = new ArrayList<JCheckBox>();

    public DeliveryMonthFilterDialogPane(List<DeliveryMonthFilterData> data, Action applyAction) {
        super();
        this.data = data == null ? new ArrayList<DeliveryMonthFilterData>() : data;
        JPanel list = new JPanel(new GridLayout(0, 1));
        for (final DeliveryMonthFilterData d : this.data) {
            final JCheckBox box = new JCheckBox(String.valueOf(d.getDeliveryMonth()), d.isFiltered());
            box.addActionListener(e -> d.setFiltered(box.isSelected()));
            boxes.add(box);
            list.add(box);
        }
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton all = new JButton("All");
        all.addActionListener(e -> setAll(true));
        JButton none = new JButton("None");
        none.addActionListener(e -> setAll(false));
        buttons.add(all);
        buttons.add(none);
        if (applyAction != null) {
            buttons.add(new JButton(applyAction));
        }
        panel.add(buttons, BorderLayout.SOUTH);
        setMessage(panel);
        setOptions(new Object[] { OK_BUTTON, CANCEL_BUTTON });
        setInitialValue(OK_BUTTON);
    }

    private void setAll(boolean ticked) {
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setSelected(ticked);
            data.get(i).setFiltered(ticked);
        }
    }

    public List<DeliveryMonthFilterData> getData() {
        return data;
    }
}
