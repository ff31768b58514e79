/*
 * Shows a small undecorated popup for changing the volume of the orders held at one price. The
 * caller sets an OrderStateHolder, which seeds the spinner, and then positions and shows the
 * window. The text field accepts digits, and the OK button is enabled only while the field parses
 * to a positive number. Pressing OK keeps only the orders that can be amended and passes them,
 * with the new volume, to RflrModel. It then releases both side locks on the model and hides the
 * window.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Order;
import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.tools.reflector.model.OrderStateHolder;
import com.peltalor.tools.reflector.model.RflrModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class VolumeAmender extends JWindow implements ActionListener {
    VolumeSpinner spinner = new VolumeSpinner();
    OrderStateHolder orderState;
    RflrModel model;
    JButton confirm;
    RflrTable table;

    public VolumeAmender(RflrModel model, RflrTable comp) {
        // The owner is the window that contains the table. Components go in by BorderLayout
        // constraint names, with the spinner in the centre and the button below it.
        super(SwingUtilities.getWindowAncestor(comp));
        table = comp;
        spinner.setOpaque(false);
        confirm = new JButton("Ok");
        getContentPane().add(spinner, "Center");
        getContentPane().add(confirm, "South");
        confirm.addActionListener(this);
        this.setSize(60, 90);
        this.model = model;
    }

    public void setOrderStateHolder(OrderStateHolder orderState) {
        this.orderState = orderState;
        // Starts from the working lots and falls back to stop lots when none are working, so 0
        // working and 5 stop shows 5. setValue writes straight to the text field that
        // getTextComponent creates on its first call.
        spinner.setValue(orderState.getWorkingLots() > 0 ? orderState.getWorkingLots(): orderState.getStopLots());
    }

    public void setLocation(int x, int y) {
        if (spinner != null) {
            // Moves the window up by the text field's y offset within its parent, so the field,
            // not the window's top edge, lands on the requested y. The else branch covers calls
            // made before the spinner field is initialised.
            super.setLocation(x, y - spinner.getTextComponent().getLocation().y);
        }
        else {
            super.setLocation(x, y);
        }
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            // Focus moves to the text field only when the window is shown, so a volume can be
            // typed straight away.
            spinner.getTextComponent().requestFocus();
        }
    }
    
    public void dispose(){
        super.dispose();
        spinner.dispose();
    }

    public void actionPerformed(ActionEvent e) {
        // Filters a copy, so the removals never touch the holder's orders. When any lots are
        // working, stop orders are dropped; every other order must carry the volume bit. Example:
        // 3 working lots, one stop order and one limit order with the bit set leave only the limit
        // order.
        ArrayList al = new ArrayList(orderState.getOrders());
        int w = orderState.getWorkingLots();
        for (Iterator iter = al.iterator(); iter.hasNext(); ) {
            Order order = (Order) iter.next();
            if (w > 0 && order.getOrderType().isStop()) {
                iter.remove();
            }
            else {
                // bit 1 of the amendable fields marks the volume as amendable
                if ((order.getOrderInfo().getAmendableFields() & 1) == 0) {
                    iter.remove();
                }
            }
        }
        // An empty result is reported to the model, and amendVolume is called afterwards in either
        // case.
        if (al.size() == 0) {
            model.reportError("NO orders could be amended");
        }
        model.amendVolume(spinner.getValue(), al, this);
        confirm.getModel().setPressed(false);
        // Both side locks are released, whichever side this window was editing.
        model.lockBidOrderState(false);
        model.lockOfferOrderState(false);
        this.setVisible(false);
    }

    class VolumeSpinner extends SpinnerWithBigButtons implements DocumentListener {
        JTextField entryField;

        public VolumeSpinner() {
            super(true);
        }

        /**
         * Creates the field on the first call and registers the spinner as its document listener,
         * so every insert, removal or attribute change re-runs updateOKButton.
         */
        public JTextComponent getTextComponent() {
            if (entryField == null) {
                entryField = new JTextField();
                Document doc = new DigitDocument(5);
                entryField.setDocument(doc);
                entryField.setHorizontalAlignment(entryField.CENTER);
                entryField.setFont(this.font);
                entryField.getDocument().addDocumentListener(this);
            }
            return entryField;
        }

        public void setValue(int value) {
            entryField.setText("" + value);
        }

        /**
         * Empty or non-numeric text reads as 0, which keeps OK disabled. The tick methods build on
         * this value, so ticking up from empty text gives 1.
         */
        public int getValue() {
            try {
                String txt = entryField.getText();
                return Integer.parseInt(txt);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        protected void reset() {
            this.setValue(0);
        }

        protected void tickDown() {
            this.setValue(this.getValue() - 1);
        }

        protected void tickDownFast() {
            this.setValue(this.getValue() - 10);
        }

        protected void tickUp() {
            this.setValue(this.getValue() + 1);
        }

        protected void tickUpFast() {
            this.setValue(this.getValue() + 10);
        }

        protected void handleEditingCompleted() {

        }

        public void changedUpdate(DocumentEvent e) {
            updateOKButton();
        }

        public void insertUpdate(DocumentEvent e) {
            updateOKButton();
        }

        public void removeUpdate(DocumentEvent e) {
            updateOKButton();
        }

        private void updateOKButton(){
          confirm.setEnabled(getValue()>0);
        }

    }

    /**
     * Also colours the content pane, because it covers the window's own background.
     */
    public void setBackground(Color color) {
        this.getContentPane().setBackground(color);
        super.setBackground(color);
    }

    public boolean hasNumberFocus() {
        return spinner.getTextComponent().hasFocus();
    }

}
