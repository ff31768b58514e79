/*
 * Shows a modal dialog saying that a cross could not be executed because a resting market price
 * stands in the way, and hands the user's choice back as one of four int codes. showCrossDialog
 * returns OK at once when the source reports no blocking price. Otherwise it resets the static
 * result to OK, builds the dialog and blocks in setVisible. Each button action writes its code
 * into that static field and disposes the dialog, which releases setVisible so the code can be
 * returned.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.PatsDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CrossCheckDialog extends PatsDialog {

    /**
     * Codes returned by showCrossDialog; OK is also returned when nothing blocks the cross or no
     * button action runs before the dialog closes.
     */
    public static final int OK = 0;
    public static final int RETRY = 1;
    public static final int CANCEL = 2;
    public static final int NOTIFY = 3;

    /** What the dialog reports on: the price that stands in the way of the cross. */
    public interface CrossPriceSource {
        Price getCheckCrossPrice();
    }

    private static ResourceBundle bundle = ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.ui_resources");

    /**
     * Static so that the static showCrossDialog can read the code written by an instance's button
     * action after the modal dialog has closed.
     */
    private static int result;

    /**
     * Requires the source's price to be non-null, since price.getType() is called on it;
     * showCrossDialog checks this before constructing.
     */
    protected CrossCheckDialog(Frame owner, CrossPriceSource crossHandler) throws HeadlessException {
        super(owner, bundle.getString("CrossOptionsDialogTitle"), true);

        Price price = crossHandler.getCheckCrossPrice();
        JLabel lbCross = new JLabel(bundle.getString("CrossCouldNotBeExe"));

        // The user's fractional-price display settings decide how the blocking price is rendered
        // in the reason text.
        GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
        // price type 0 is a bid, anything else an offer
        String reasonMessage = MessageFormat.format((price.getType()==0)?
                bundle.getString("CrossBidExistsInMarket"):
                bundle.getString("CrossOfferExistsInMarket"),
                new Object[]{Integer.valueOf(price.getVolume()),
                             price.getStringValue(displaySettings.getFractionalPricesRequired(),
                                displaySettings.getLCDFractionalPricesRequired())});

        JLabel lbCrossReason = new JLabel(reasonMessage);

        // Two rows, so the headline label sits above the reason label.
        JPanel textPanel = new JPanel(new GridLayout(2, 0));
        textPanel.add(lbCross);
        textPanel.add(lbCrossReason);

        JPanel mainPanel = new JPanel(new BorderLayout(3, 3));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        mainPanel.add(textPanel, BorderLayout.CENTER);
        mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);

        Container contentPane = getContentPane();
        contentPane.add(mainPanel, BorderLayout.CENTER);

        // Packing first gives the dialog its final size, so that centering on the owner uses the
        // right dimensions.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner); // Center dialog on owner
    }

    public static int showCrossDialog(Frame owner, CrossPriceSource crossHandler) {
        if(crossHandler.getCheckCrossPrice()==null) {
            return OK;
        }
        // Without this reset, the code left by the previous dialog would be returned if no button
        // action runs this time.
        result = OK;
        CrossCheckDialog dialog = new CrossCheckDialog(owner, crossHandler);
        // The dialog is modal, so this call does not return until an action disposes it.
        dialog.setVisible(true);

        return result;
    }

    private JPanel createButtonPanel() {
        // One row of four equal cells, holding the buttons in the order they are added.
        JPanel result = new JPanel(new GridLayout(1, 4, 2, 2));
        new RetryAction().addTo(result);
        new OverrideAction().addTo(result);

        new CancelAction().addTo(result);
        new NotifyWhenToCross().addTo(result);
        return result;
    }

    private final class RetryAction extends BasicAction {
        public RetryAction() {
            super("Retry");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            result = RETRY;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class OverrideAction extends BasicAction {
        public OverrideAction() {
            super("Override"); // TODO: resourcebundle!
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Override reports OK, the same code as the no-blocking-price case, so the caller goes
            // on as if the cross were clear.
            result = OK;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class CancelAction extends BasicAction {
        public CancelAction() {
            super("Cancel"); // TODO: resourcebundle!
            putValue(SHORT_DESCRIPTION, "Notify when ready to Cross.");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            result = CANCEL;
            CrossCheckDialog.this.dispose();
        }
    }

    private final class NotifyWhenToCross extends BasicAction {
        public NotifyWhenToCross() {
            super("Notify when ready"); // TODO: resourcebundle!
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            result = NOTIFY;
            CrossCheckDialog.this.dispose();
        }
    }
}
