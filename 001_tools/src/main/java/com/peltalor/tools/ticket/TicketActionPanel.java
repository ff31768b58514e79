/*
 * Builds the action strip of a trade ticket: buy, sell, amend, activation and template buttons
 * plus a close-after checkbox, laid out either horizontally or vertically according to the model's
 * ticket mode. The constructor registers the panel as a property change listener on the model.
 * "ticketMode" events rebuild the layout, "closeAfterTrade" and "selectedTradable" events refresh
 * the checkbox and button labels, and every event ends by recomputing which buttons are enabled.
 * Button clicks go straight back to the model (buy, sell, amend, activate or deactivate) or open
 * the template dialog, so the panel itself keeps only layout state such as the vertical flag.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.layoutmanagers.InverseBorderLayout;
import com.peltalor.tools.ticket.brokerintervention.BrokerInterventionActionPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TicketActionPanel extends JComponent implements PropertyChangeListener, Disposable {

    private static final long serialVersionUID = 661842429084173635L;

    /**
     * Source of ticket mode, order, enablement and labels, and the target of every button action;
     * shared with the template dialog.
     */
    private TradeTicketModel model;

    /**
     * Buy, sell and amend are PatsButtons that forward to the model; template is an icon-only save
     * button.
     */
    private AbstractButton buy, sell, amend, template;

    private JCheckBox closeAfterTrade = new JCheckBox(TicketUtil.CLOSE_AFTER_TRADE);

    /**
     * Its text is set by shouldShowActivation and then read by ActivationActionListener to decide
     * whether a click activates or deactivates.
     */
    private AbstractButton activation;
    /**
     * The activation listener compares the button text against these two strings, so they must
     * equal the texts shouldShowActivation writes, otherwise a click does nothing.
     */
    public static String ACTIVATION_TEXT = TicketUtil.ACTIVATE;

    public static String DEACTIVATION_TEXT = TicketUtil.DEACTIVATE;

    static final private Font DEFAULT_FONT = FontManager.getDefaultFont();

    /**
     * Chooses the larger size for each font below, e.g. BUTTON_FONT is 40 on a 4K display and 20
     * otherwise.
     */
    static final private boolean IS_4K_DISPLAY = ScreenAdapter.is4kDispaly();

    /**
     * Keeps the default font's size, only made bold; used for amend and activation when the ticket
     * is embedded.
     */
    static final private Font SMALLER_BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);

    static final private Font BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, IS_4K_DISPLAY ? 40 : 20);

    static final private Font BIGGER_BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, IS_4K_DISPLAY ? 50 : 40);

    /**
     * Decides which populate method a "ticketMode" event triggers; changed only through
     * setVertical.
     */
    private boolean vertical = false;

    static final Logger logger = Logger.getLogger(TicketActionPanel.class);

    /**
     * Exists only when the session supports the feature checked in the constructor, and is shown
     * only by the horizontal broker-intervention layout.
     */
    private Component brokerInterventionPanel;

    TicketActionPanel(TradeTicketModel newModel) {
        this.model = newModel;
        
        if(SessionContext.getSessionContext().getSession().isFeatureSupported(26)) {
            brokerInterventionPanel = new BrokerInterventionActionPanel(model);
        }

        LocalImageIcon localImageIcon = ImageManager.getImageIcon(TicketActionPanel.class, "/com/peltalor/generalgui/images/save.png");
        // A grayed copy of the save icon, shown while the template button is disabled.
        ImageIcon disabledIcon = new ImageIcon(GrayFilter.createDisabledImage(localImageIcon.getImage()));

        template = new JButton(null, localImageIcon);
        template.setBorderPainted(false);
        template.setOpaque(false);
        template.setFocusPainted(false);
        template.setContentAreaFilled(false);
        template.setDisabledIcon(disabledIcon);
        template.setPressedIcon(ImageManager.getImageIcon(TicketActionPanel.class, "/com/peltalor/generalgui/images/save_pressed.png"));
        template.setRolloverEnabled(false);
        template.setMargin(new Insets(0, 0, 0, 0));

        template.setToolTipText(TicketUtil.TEMPLATE_ENABLED_TOOLTIP);
        // Each trade button gets its action, the model's after-trade action, a label and a
        // background colour; the buy and sell labels depend on the model and are refreshed on
        // "selectedTradable".
        buy = new PatsButton(new BuyAction(), model.getAfterTradeAction(), TicketUtil.getBuyText(model), GUIColors.GLOBAL_BUY_BG);
        sell = new PatsButton(new SellAction(), model.getAfterTradeAction(), TicketUtil.getSellText(model), GUIColors.GLOBAL_SELL_BG);
        amend = new PatsButton(new AmendAction(), model.getAfterTradeAction(), TicketUtil.AMEND, Color.GREEN);


        activation = new JButton();
        activation.setBackground(Color.LIGHT_GRAY);
        ActivationActionListener activationActionListener = new ActivationActionListener();
        activation.addActionListener(activationActionListener);

        // Registered before the first populate so that mode changes made from here on rebuild the
        // layout; the FlowLayout is immediately replaced by populateHorizontal.
        model.addPropertyChangeListener(this);
        setLayout(new FlowLayout());
        populateHorizontal(model.getTicketMode());

        PatsButton.patsifyButton(activation, model.getAfterTradeAction());

        closeAfterTrade.setSelected(model.getCloseAfterAction());
        // The checkbox writes its state into the model; the reverse direction is handled in
        // propertyChange on "closeAfterTrade".
        closeAfterTrade.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.setCloseAfterAction(closeAfterTrade.isSelected());
            }
        });
        
        template.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                Container parent = getParent();
                if (parent == null) {
                    parent = getParent();
                }
                
                // The dialog is given the panel's parent container.
                new TemplateDlg(model, parent);
            }
        });

        // Initial state only; after any model event, amend enablement comes from canAmend instead.
        amend.setEnabled(model.isAmended());
        model.addPropertyChangeListener("selectedTradable", this);
    }

    /**
     * Sell comes before buy in the returned list.
     */
    public List<Component> getFocusComponents() {
        List<Component> components = new ArrayList<Component>();
        components.add(sell);
        components.add(buy);
        return components;
    }

    /**
     * A TradeButton that also reports a tab order of -1 through AmendableComponent.
     */
    private class AmendableTradeButton extends TradeButton implements AmendableComponent {

        AmendableTradeButton(AbstractAction action, String text, Color colour) {
            super(action, text, colour);
        }

        @Override
        public int getTabOrder() {
            return -1;
        }
    }

    /**
     * Plain JButton variant that remembers its colour so it can restore it after being disabled.
     */
    private class TradeButton extends JButton {

        private Color background;

        TradeButton(AbstractAction action, String text, Color colour) {
            super(action);

            setText(text);
            background = colour;
            setBackground(background);
            setFocusable(true);
            setBorderPainted(true);
            setFocusPainted(true);
            setRolloverEnabled(true);

            // Mirrors keyboard focus as rollover, so a focused button is painted like a hovered
            // one.
            addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {
                    getModel().setRollover(true);
                }

                @Override
                public void focusLost(FocusEvent e) {
                    getModel().setRollover(false);
                }
            });
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The bound Action is disabled too, so it cannot be fired through anything else it is
            // attached to; the button turns gray until it is re-enabled.
            getAction().setEnabled(enabled);
            if (enabled) {
                setBackground(background);
            } else {
                setBackground(Color.GRAY);
            }
            super.setEnabled(enabled);
        }
    }

    /**
     * Embedded tickets use the smaller fonts (buy and sell 20 or 40, amend and activation
     * default-size bold); other contexts move each one step up (buy and sell 40 or 50, amend and
     * activation 20 or 40).
     */
    private void setButtonSize() {

        Font font = BUTTON_FONT;

        amend.setFont(SMALLER_BUTTON_FONT);
        activation.setFont(SMALLER_BUTTON_FONT);

        if (model.getTicketContext() != TradeTicketModel.TicketContextMode.EMBEDDED) {
            font = BIGGER_BUTTON_FONT;
            amend.setFont(BUTTON_FONT);
            activation.setFont(BUTTON_FONT);
        }

        amend.setMargin(new Insets(0, 0, 0, 0));
        activation.setMargin(new Insets(0, 0, 0, 0));

        buy.setFont(font);
        sell.setFont(font);

        // Runs after the fonts are set, because setSizes measures text with each button's current
        // font.
        setSizes(buy);
        setSizes(sell);
        setSizes(amend);
        setSizes(activation);
    }

    /**
     * Sizes a button tightly around its current text. With text 100 px wide, insets of 5 on each
     * side and 7 px of padding, the preferred width is 117; the height is max ascent plus max
     * descent plus the top and bottom insets. The maximum is twice the raw text size, and the
     * minimum equals the preferred size.
     */
    private void setSizes(AbstractButton button) {
        FontMetrics fm = button.getFontMetrics(button.getFont());
        int textWidth = fm.stringWidth(button.getText());
        int textHeight = fm.getMaxAscent() + fm.getMaxDescent();
        button.setPreferredSize(new Dimension(textWidth + button.getInsets().left + button.getInsets().right + 7, textHeight + button.getInsets().top
                + button.getInsets().bottom));
        button.setMinimumSize(button.getPreferredSize());
        button.setMaximumSize(new Dimension(textWidth * 2, textHeight * 2));
    }

    /**
     * Activation can return a new order, which replaces the model's order only when non-null;
     * deactivation keeps the current one. Failures are only logged, so the user sees no error.
     */
    private class ActivationActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {

            if (activation.getText().equals(ACTIVATION_TEXT)) {
                try {
                    Order newOrder = model.activateOrder(model.getOrder());
                    if (newOrder != null) {
                        model.setOrder(newOrder);
                    }
                } catch (Exception ex) {
                    logger.error(ex);
                }
            } else if (activation.getText().equals(DEACTIVATION_TEXT)) {
                try {
                    model.deactivateOrder(model.getOrder());
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
        }
    }

    /**
     * Sets the button text as a side effect. If the order can be both activated and deactivated,
     * the later check wins and the button reads deactivate; with no order the button stays hidden.
     */
    private boolean shouldShowActivation() {
        boolean shouldShowActivation = false;
        if (model.getOrder() != null) {
            OrderManager om = SessionContext.getSessionContext().getSession().getOrderManager();
            if (om.canActivateOrder(model.getOrder())) {
                activation.setText(TicketUtil.ACTIVATE);
                shouldShowActivation = true;
            }
            if (om.canDeactivateOrder(model.getOrder())) {
                activation.setText(TicketUtil.DEACTIVATE);
                shouldShowActivation = true;
            }
        }
        return shouldShowActivation;
    }

    /**
     * Rebuilds the horizontal layout: buttons in the centre, checkbox on the west, template on the
     * east. Broker intervention returns early with only its own panel, skipping sizing and
     * enablement.
     */
    private void populateHorizontal(TicketMode ticketMode) {
        removeAll();
        
        if (ticketMode == TicketMode.BROKER_INTERVENTION) {
            setLayout(new BorderLayout());
            add(brokerInterventionPanel);
            return;
        }
        
        setButtonSize();
        setOpaque(true);

        setLayout(new InverseBorderLayout(2));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
        JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // set background of the panels
        buttonPanel.setBackground(Color.LIGHT_GRAY);
        checkPanel.setBackground(Color.LIGHT_GRAY);

        // The checkbox label switches between the amend and trade wording, so each mode must set
        // it.
        if (ticketMode == TicketMode.AMEND) {
            buttonPanel.add(amend);
            buttonPanel.add(activation);
            activation.setVisible(shouldShowActivation());

            closeAfterTrade.setText(TicketUtil.CLOSE_AFTER_AMEND);

        } else {
            // BUY_OR_SELL shows both buttons, while BUY or SELL shows only the matching one.
            if (ticketMode == TicketMode.BUY_OR_SELL || ticketMode == TicketMode.BUY) {
                buttonPanel.add(buy);
            }

            if (ticketMode == TicketMode.BUY_OR_SELL || ticketMode == TicketMode.SELL) {
                buttonPanel.add(sell);
            }

            closeAfterTrade.setText(TicketUtil.CLOSE_AFTER_TRADE);
        }

        add(buttonPanel, BorderLayout.CENTER);

        closeAfterTrade.setOpaque(false);
        checkPanel.add(closeAfterTrade);
        add(checkPanel, BorderLayout.WEST);

        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        east.setBackground(Color.LIGHT_GRAY);
        east.add(template);
        add(east, BorderLayout.EAST);

        // Refreshed here because the shown buttons may have changed with the mode.
        buy.setEnabled(model.canBuy());
        sell.setEnabled(model.canSell());
    }

    /**
     * Single-column grid with no checkbox or template, and with buy and sell margins zeroed to
     * fit; in amend mode activation sits above amend. Broker intervention shows only two text
     * labels.
     */
    private void populateVertical(TicketMode ticketMode) {
        removeAll();

        setButtonSize();

        setOpaque(false);
        setLayout(new GridLayout(0, 1, 2, 2));

        sell.setMargin(new Insets(0, 0, 0, 0));
        buy.setMargin(new Insets(0, 0, 0, 0));

        if (ticketMode == TicketMode.BROKER_INTERVENTION) {
            add(new JLabel("Broker Intrv."));
            add(new JLabel("Not supported"));
        } else if (ticketMode == TicketMode.AMEND) {

            add(activation);
            activation.setVisible(shouldShowActivation());
            add(amend);

        } else {
            if (ticketMode == TicketMode.BUY_OR_SELL || ticketMode == TicketMode.BUY) {
                add(buy);
            }
            
            if (ticketMode == TicketMode.BUY_OR_SELL || ticketMode == TicketMode.SELL) {
                add(sell);
            }
        }

        // Asks Swing to lay out again, since components were swapped.
        revalidate();
    }

    /**
     * Template is enabled only for the listed order type ids or a FIX algo type; when the order
     * type is null, the template state is left as it was.
     */
    private void setEnableStateForActionButtons() {
        buy.setEnabled(model.canBuy());
        sell.setEnabled(model.canSell());
        amend.setEnabled(model.canAmend());

        if (model.getOrderType() != null) {
            int typeId = model.getOrderType().getOrderTypeId();
            boolean enable = (typeId == 2 || typeId == 1 || typeId == 5 || typeId == 27 || OrderType.isFixAlgo(typeId));

            template.setEnabled(enable);
            template.setToolTipText(enable ? TicketUtil.TEMPLATE_ENABLED_TOOLTIP : TicketUtil.TEMPLATE_DISABLED_TOOLTIP);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {

        // Each ticketMode change fully rebuilds the layout in the current orientation.
        if (propertyChangeEvent.getPropertyName().equals("ticketMode")) {
            if (vertical) {
                populateVertical(model.getTicketMode());
            } else {
                populateHorizontal(model.getTicketMode());
            }

        } else if (propertyChangeEvent.getPropertyName().equals("closeAfterTrade")) {

            // Only writes back when the states differ, keeping the checkbox and model in
            // agreement.
            if (closeAfterTrade.isSelected() != model.getCloseAfterAction()) {
                closeAfterTrade.setSelected(model.getCloseAfterAction());
            }
        } else if (propertyChangeEvent.getPropertyName().equals("selectedTradable")) {
            buy.setText(TicketUtil.getBuyText(model));
            sell.setText(TicketUtil.getSellText(model));
        } else if(propertyChangeEvent.getPropertyName().equals("PARAM_CHANGE") && model.getTicketMode() == TicketMode.AMEND){
            activation.setVisible(shouldShowActivation());
        }

        // Runs for every event, including names not matched above.
        setEnableStateForActionButtons();
    }

    @Override
    public void dispose() {
        // Stops this panel receiving model events once the ticket is closed.
        model.removePropertyChangeListener(this);
    }

    /**
     * Buy, sell and amend actions hand this panel to the model as the originating component.
     */
    private class BuyAction extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            model.buy(TicketActionPanel.this);
        }
    }

    private class SellAction extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            model.sell(TicketActionPanel.this);
        }
    }

    private class AmendAction extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            model.amend(TicketActionPanel.this);
        }
    }

    /**
     * Rebuilds at once in the requested orientation using the current ticket mode.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        removeAll();
        if (vertical) {
            populateVertical(model.getTicketMode());
        } else {
            populateHorizontal(model.getTicketMode());
        }

    }

    /**
     * Exposes the trade buttons, for example for focus handling by the ticket.
     */
    public AbstractButton getBuy() {
        return buy;
    }

    public AbstractButton getSell() {
        return sell;
    }
    
}
