/*
 * Builds the Swing controls of a wholesale trade ticket from a TradeTicketModel and writes the
 * user's edits into the WholesaleTicketModel that the ticket model supplies. createControl calls
 * initialize, which stops any running timer, clears the panel and the wholesale model, then calls
 * createGui. createGui picks spinners and a details layout from the order-type id and whether a
 * strategy is selected. Leg spinners and the ticket model call back into propertyChange, which
 * copies leg prices into the wholesale model, starts the request timer or toggles the main
 * spinners. dispose detaches the leg spinners and stops the timer.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.DaemonThreadFactory;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The first side of an order is read from and written to model; the second side, the account
 * choice and the wholesale-only values go to wholesaleTicketModel.
 */
public class WholesalePanel extends JPanel implements ParamPanel, PropertyChangeListener, Disposable {
    /**
     * Supplies the Account and FAK labels; the other bundle supplies the unsupported-strategy
     * messages, the RFQ label and the AA and basis field labels.
     */
    protected static final ResourceBundle ticketUIBundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private SpinnerWithBigButtons priceSpinner;
    private SpinnerWithBigButtons volumeSpinner;
    private TradeTicketModel model;
    private JTextField firstSideReference;
    private JCheckBox firstSideOpenClose;
    private JTextField secondSideReference;
    private JCheckBox secondSideOpenClose;
    private JPanel detailsPanel;
    private JPanel strategyLegsPanel;
    private WholesaleTicketModel wholesaleTicketModel;
    /**
     * Holds one spinner per strategy leg, in the strategy's own leg order, so that propertyChange
     * can build a price list that lines up with the legs.
     */
    private ArrayList<PriceSpinnerWithBigButtons> legSpinners = new ArrayList<PriceSpinnerWithBigButtons>();
    private JTextField bidUserTextField;
    private JTextField offerUserTextField;
    private JTextField isinCodeTextField;
    private JTextField cashPriceTextField;
    private JTextField methodologyTextField;
    private JTextField referenceNoTextField;
    /**
     * Only the cross layout creates this label, and a later rebuild replaces it.
     */
    private TimerLabel counter;

    public WholesalePanel(TradeTicketModel model) {
        this.model = model;
        // Registering here lets the ticket model's RFQRequest, crossNotifyState and crossReady
        // events reach propertyChange.
        model.addPropertyChangeListener(this);
        wholesaleTicketModel = model.getWholesaleTicketModel();
        // Copies the first side's account choice into the second-side model as its starting value.
        wholesaleTicketModel.setSelectedAccount(model.getSelectedAccount()); //initialize the account
    }

    /* creates Gui from scratch*/
    protected void initialize() {
        // Shuts down the old label's scheduler before the label is dropped, so no thread keeps
        // updating a discarded component.
        stopCounter();
        removeAll();
        // reset clears the reference, the RFQ and FAK flags and the leg price list. It does not
        // clear the AA or basis strings.
        wholesaleTicketModel.reset();
        legSpinners.clear();  //make sure legs are cleared out if instrument changes
        // Without this, an order type that builds no details panel would re-add the previous
        // build's panel, because createGui only adds it when it is non-null.
        detailsPanel = null;
        createGui();
    }

    /* rebuilds this control and returns it */
    public JComponent createControl(OrderType orderType, TradeTicketModel model) {
        // The rebuild reads the order type and tradable from the model that was given to the
        // constructor.
        initialize();
        return this;
    }

    /* removes listeners listening for price events*/
    public void dispose() {
        for (PriceSpinnerWithBigButtons ps : legSpinners) {
            ps.removePropertyChangeListener(this);
        }
        stopCounter();
    }

    private void stopCounter() {
        // Setting timer to null after shutdownNow lets a later actionPerformed call on the same
        // label start a new scheduler.
        if (counter != null && counter.timer != null) {
            counter.timer.shutdownNow();
            counter.timer = null;
        }
    }

    /* listen for leg price events, RFQ requests and cross state changes */
    public void propertyChange(PropertyChangeEvent evt) {
        // PRICE_EVENT comes from the leg spinners. Any change on one leg sends a new snapshot of
        // every leg's price; with three legs the list always has three entries, in leg order.
        if (evt.getPropertyName().equals("PRICE_EVENT")) {
            //collect the current leg prices
            ArrayList<Price> prices = new ArrayList<Price>();
            for (PriceSpinnerWithBigButtons ps : legSpinners) {
                prices.add(ps.getValue());
            }

            // setPrices keeps this list object as the model's own list, so a later reset clears
            // this same list.
            wholesaleTicketModel.setPrices(prices);
        } else if (evt.getPropertyName().equals("RFQRequest")) {
            // Starts the elapsed-time label. Further requests do not restart the count, because
            // actionPerformed only builds a scheduler when none is running.
            counter.actionPerformed(null);
        } else if (evt.getPropertyName().equals("crossNotifyState")) {
            // Price and volume stay locked from crossNotifyState until crossReady arrives.
            enableSpinners(false);
        } else if (evt.getPropertyName().equals("crossReady")) {
            enableSpinners(true);
        }
    }

    public void enableSpinners(boolean isEnableSpinners) {
        // Both are null before the first build. They keep their old objects when a rebuild only
        // shows an unsupported-strategy message.
        if (priceSpinner != null && volumeSpinner != null) {
            priceSpinner.setEnabled(isEnableSpinners);
            volumeSpinner.setEnabled(isEnableSpinners);
        }
    }

    /* Creates the gui with the spinners and the details panel for the order type */
    private void createGui() {
        int orderTypeID = model.getOrderType().getOrderTypeId();
        setLayout(new OrderParamLayout(2, 4)); //init the layout
        // A strategy is allowed only with ids 44, 42 and 49. For example, a strategy with id 43
        // shows the BasisUnsupported text, with 46 the EFSUnsupported text, and with any other id,
        // such as 45, the AAUnsupported text.
        if (isStrategySelected() && !isStrategySupported()) {
            String message = "";
            if (orderTypeID == 43) {
                message = bundle.getString("BasisUnsupported");
            } else if (orderTypeID == 46) {
                message = bundle.getString("EFSUnsupported");
            } else {
                message = bundle.getString("AAUnsupported");
            }
            add(new JLabel(message), "LEFT_TO_RIGHT");
        } else {
            // New spinners are made on each rebuild, so their values come from the model and not
            // from the previous controls.
            priceSpinner = TicketUtil.createPriceSpinner(0, model);
            volumeSpinner = TicketUtil.createLotsSpinner(model);
            volumeSpinner.setTitle(TicketUtil.TOTAL);
            priceSpinner.setTitle(TicketUtil.PRICE);

            add(volumeSpinner, "LEFT_TO_RIGHT");
            add(priceSpinner, "LEFT_TO_RIGHT");

            // Only strategies with ids 44 or 42 get per-leg spinners. A strategy with id 49 gets
            // the total and price spinners only.
            if (isStrategySelected() && (orderTypeID == 44 || orderTypeID == 42)) {
                strategyLegsPanel = createStrategyLegsPanel();
                add(strategyLegsPanel, "LEFT_TO_RIGHT");
            }

            // Ids 46 and 49, and any id not listed here, get no details panel.
            if (orderTypeID == 44) {
                detailsPanel = createBlockDetailsPanel();
            } else if (orderTypeID == 42) {
                detailsPanel = createCrossDetailsPanel();
            } else if (orderTypeID == 45) {
                detailsPanel = createAADetailsPanel();
            } else if (orderTypeID == 43) {
                detailsPanel = createBasisDetailsPanel();
            }

            if (detailsPanel != null) {
                add(detailsPanel, "LAST_COMPONENT");
            }
        }
    }

    /* creates and returns the Block Details panel */
    private JPanel createBlockDetailsPanel() {
        JPanel detailsPanel = new JPanel();
        JPanel firstSidePanel = new JPanel();
        JPanel secondSidePanel = new JPanel();
        firstSidePanel.setLayout(new LabelEditLayout());
        secondSidePanel.setLayout(new LabelEditLayout());
        // The widget is bound to wholesaleTicketModel, so the account it picks belongs to the
        // second side only.
        AccountSelectionWidget accountSelectionWidget = new AccountSelectionWidget(ticketUIBundle.getString("Account"), wholesaleTicketModel);
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        firstSideOpenClose = new JCheckBox(TicketUtil.CLOSE_POSITION_SHORT);
        firstSideReference = new ReferenceField(model);
        // Removing the transfer handler turns off the field's clipboard and drag-and-drop
        // transfer, so text comes in only by typing.
        firstSideReference.setTransferHandler(null);

        secondSideOpenClose = new JCheckBox(TicketUtil.CLOSE_POSITION_SHORT);
        secondSideReference = new ReferenceField(wholesaleTicketModel);
        secondSideReference.setTransferHandler(null);

        // The check box shows open/close value 1 as checked and writes 1 when checked and 0 when
        // not, so a rebuild shows the model's existing choice.
        firstSideOpenClose.setSelected(model.getOpenClose() == 1);
        firstSideOpenClose.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (firstSideOpenClose.isSelected()) {
                    model.setOpenClose(1);
                } else {
                    model.setOpenClose(0);
                }
            }
        });

        // Same mapping as the first side, but stored in the wholesale model.
        secondSideOpenClose.setSelected(wholesaleTicketModel.getOpenClose() == 1);
        secondSideOpenClose.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (secondSideOpenClose.isSelected()) {
                    wholesaleTicketModel.setOpenClose(1);
                } else {
                    wholesaleTicketModel.setOpenClose(0);
                }
            }
        });
        firstSidePanel.add(firstSideReference, TicketUtil.REFERENCE);
        firstSidePanel.add(firstSideOpenClose, ""); //note the label must be non null for the close to show as the right most component
        firstSidePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        secondSidePanel.add(secondSideReference, TicketUtil.REFERENCE);
        // The widget's own title is used as its label in the LabelEditLayout.
        secondSidePanel.add(accountSelectionWidget, accountSelectionWidget.getTitle());
        secondSidePanel.add(secondSideOpenClose, ""); // label must be non null
        secondSidePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        detailsPanel.add(firstSidePanel);
        detailsPanel.add(secondSidePanel);
        return detailsPanel;
    }

    /* creates and returns the Cross Details Panel by extending the details panel of the block*/
    private JPanel createCrossDetailsPanel() {
        // The cross layout is the block layout with one more row, holding the RFQ check box, the
        // timer and, on CME-behaviour exchanges, the FAK check box.
        JPanel detailsPanel = createBlockDetailsPanel();
        JPanel rfqPanel = new JPanel();
        final JCheckBox isRFQ = new JCheckBox(bundle.getString("RfqButton"));
        final JCheckBox isFAK = new JCheckBox(ticketUIBundle.getString("FAK")); //in ticketUIResources..
        // Both checkboxes take their starting state from isRFQ and isUseFAK. A rebuild calls
        // reset first, which clears those two flags.
        isRFQ.setSelected(wholesaleTicketModel.isRFQ());
        isRFQ.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (isRFQ.isSelected()) {
                    wholesaleTicketModel.setRFQ(true);
                } else {
                    wholesaleTicketModel.setRFQ(false);
                }
            }
        }
        );

        isFAK.setSelected(wholesaleTicketModel.isUseFAK());
        isFAK.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (isFAK.isSelected()) {
                    wholesaleTicketModel.setUseFAK(true);
                } else {
                    wholesaleTicketModel.setUseFAK(false);
                }
            }
        });

        rfqPanel.setLayout(new BoxLayout(rfqPanel, BoxLayout.X_AXIS));
        rfqPanel.add(isRFQ);
        rfqPanel.add(Box.createHorizontalGlue());
        // A new label is made on every cross rebuild. A timer from an earlier build is stopped
        // before the rebuild.
        counter = new TimerLabel();
        // Uses bold only when Utils allows bold fonts, and otherwise plain, both at size 12.
        counter.setFont(FontManager.getDefaultFontByStyleAndSize(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 12));
        rfqPanel.add(counter);
        // The exchange comes from the selected tradable. Exchanges with other behaviours get no
        // FAK control.
        if (model.getSelectedTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
            rfqPanel.add(Box.createHorizontalGlue());
            rfqPanel.add(isFAK);
        }
        detailsPanel.add(rfqPanel);
        return detailsPanel;
    }

    /* AA Details Panel Added Here */
    private JPanel createAADetailsPanel() {
        JPanel detailsPanel = new JPanel();
        JPanel AASidePanel = new JPanel();
        AASidePanel.setLayout(new LabelEditLayout());
        // A two-row grid holding a single child, so the user fields take the top half.
        detailsPanel.setLayout(new java.awt.GridLayout(2, 1));
        bidUserTextField = new JTextField(10);
        bidUserTextField.setTransferHandler(null);
        // The model gets the text only when focus leaves the field; typing alone does not update
        // it.
        bidUserTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setBidUser(bidUserTextField.getText());
            }
        });

        offerUserTextField = new JTextField(10);
        offerUserTextField.setTransferHandler(null);
        offerUserTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setOfferUser(offerUserTextField.getText());
            }
        });

        AASidePanel.add(bidUserTextField, bundle.getString("AABidUser"));
        AASidePanel.add(offerUserTextField, bundle.getString("AAOfferUser"));

        detailsPanel.add(AASidePanel);
        return detailsPanel;
    }

    /* Basis Details Panel Added Here */
    private JPanel createBasisDetailsPanel() {
        // Each of the four basis values is kept as raw text and copied into the model when its
        // field loses focus; none is parsed or checked here.
        JPanel basisPanel = new JPanel();
        basisPanel.setLayout(new LabelEditLayout());

        isinCodeTextField = new JTextField(20);
        isinCodeTextField.setTransferHandler(null);
        isinCodeTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setIsinCode(isinCodeTextField.getText());
            }
        });

        cashPriceTextField = new JTextField(20);
        cashPriceTextField.setTransferHandler(null);
        cashPriceTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setCashPrice(cashPriceTextField.getText());
            }
        });

        methodologyTextField = new JTextField(20);
        methodologyTextField.setTransferHandler(null);
        methodologyTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setMethodology(methodologyTextField.getText());
            }
        });

        referenceNoTextField = new JTextField(20);
        referenceNoTextField.setTransferHandler(null);
        referenceNoTextField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                wholesaleTicketModel.setReferenceNo(referenceNoTextField.getText());
            }
        });

        basisPanel.add(isinCodeTextField, bundle.getString("BasisISINCode"));
        basisPanel.add(cashPriceTextField, bundle.getString("BasisCashPrice"));
        basisPanel.add(methodologyTextField, bundle.getString("BasisMethodology"));
        basisPanel.add(referenceNoTextField, bundle.getString("BasisReferenceNo"));

        return basisPanel;
    }

    /* Visual Panel Which Contains The Legs Of Given Strategy */
    private JPanel createStrategyLegsPanel() {
        JPanel detailsPanel = new JPanel();
        // The cast relies on createGui calling this only after isStrategySelected has returned
        // true.
        Strategy strategy = (Strategy) model.getSelectedTradable();
        AbstractList<Tradable> legs = strategy.getSubObjects();
        Iterator<Tradable> iter = legs.iterator();

        // Rows are unlimited and columns are capped at four: six legs give four columns over two
        // rows, and two legs give two columns.
        detailsPanel.setLayout(new java.awt.GridLayout(0, Math.min(legs.size(), 4)));
        while (iter.hasNext()) {
            Tradable leg = iter.next();
            PriceSpinnerWithBigButtons spinner = new PriceSpinnerWithBigButtons(leg.getShortDisplayName(), SpinnerWithBigButtons.DEFAULT_FONT, true);
            // This panel listens to each leg so that any PRICE_EVENT from a leg reaches
            // propertyChange.
            spinner.addPropertyChangeListener(this);
            legSpinners.add(spinner);
            spinner.setTradable(leg);
            detailsPanel.add(spinner);
        }
        return detailsPanel;
    }

    /**
     * Lists the ids that may carry a strategy; createGui shows a message instead of spinners for
     * any other id.
     */
    private boolean isStrategySupported() {
        boolean isStrategySupported = false;
        if (model.getOrderType().getOrderTypeId() == 44 || model.getOrderType().getOrderTypeId() == 42 
                || model.getOrderType().getOrderTypeId() == 49) {
            isStrategySupported = true;
        }
        return isStrategySupported;
    }

    private boolean isStrategySelected() {
        boolean isStrategySelected = false;
        // A null tradable counts as no strategy.
        if (model.getSelectedTradable() != null && model.getSelectedTradable().getType() == Tradable.Type.STRATEGY) {
            isStrategySelected = true;
        }
        return isStrategySelected;
    }

    /* A SIMPLE TIMER LABEL WHICH COUNTS THE TIME ELAPSED SINCE THE REQUEST */
    private class TimerLabel extends JLabel implements ActionListener {

        /**
         * Stays null until the first RFQRequest, and is package-visible so that stopCounter can
         * shut it down from the outer class.
         */
        ScheduledExecutorService timer;
        /**
         * The number of scheduler runs so far; it is not reset when the scheduler is stopped and
         * restarted.
         */
        int counter = 0;

        TimerLabel() {
            super("00:00");
        }

        public void actionPerformed(ActionEvent e) {
            if (timer == null) {
                // DaemonThreadFactory.newTimer is called with 1000L for both of its last two
                // arguments, and each run of the scheduled task adds one to counter through
                // updateLabel.
                timer = DaemonThreadFactory.newTimer(new Runnable() {

                    public void run() {
                        updateLabel();
                    }
                }, "TimerLabel", 1000L, 1000L);
            }
        }

        private void updateLabel() {
            // Adds one before dividing: a count of 59 becomes 60 and shows 01:00, and 125 shows
            // 02:05. Minutes are not capped, so 6000 shows 100:00.
            int minutes = ++counter / 60;
            int seconds = counter % 60;
            // Pads each part below ten with a leading zero, so 7 minutes and 3 seconds shows
            // 07:03.
            setText((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
            repaint();
        }
    }
}
