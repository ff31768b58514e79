/*
 * Edits the protection settings kept in the model's protection attributes: stop or trailing stop,
 * loss-limit ticks, trailing frequency, and up to three profit targets, each a pair of ticks and
 * volume. Every spinner listener writes its value into the attributes as soon as it changes. Each
 * profit checkbox works through a LevelCheckModel, so whether it is ticked is read from the
 * attributes' target count rather than stored in the button. doProfitOne, doProfitTwo and
 * doProfitThree run as a chain, so turning off a lower level clears and disables every level above
 * it. loadContent copies the attributes back into the controls, and the widen and tighten buttons
 * move working child orders one tick after the user confirms.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.common.AbstractOrder;
import com.peltalor.swingext.DialogPane;
import com.peltalor.tools.reflector.RflrWindow;
import com.peltalor.tools.reflector.model.RflrModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Panel to set up protected orders, with stop and profit orders placed automatically with the main order.
 */
public class ReflectorProtectionPanel extends JPanel implements ActionListener
{
    /**
     * Every label and dialog text comes from this bundle, so each key used below must exist in it.
     * getString throws MissingResourceException for a missing key while the fields are being set
     * up.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Logger logger = Logger.getLogger(ReflectorProtectionPanel.class);

    /**
     * The checkbox has no text of its own; its caption is the separate label placed in column 1.
     */
    private final JCheckBox cbProtect = new JCheckBox();

    private final JRadioButton rbStop = new JRadioButton(bundle.getString("RfrProtectionStop"));
    private final JRadioButton rbTrailingStop = new JRadioButton(bundle.getString("RfrProtectionTrailingStop"));

    private final JCheckBox cbProfitOne = new JCheckBox(bundle.getString("RfrProtectionProfitOne"));
    private final JCheckBox cbProfitTwo = new JCheckBox(bundle.getString("RfrProtectionProfitTwo"));
    private final JCheckBox cbProfitThree = new JCheckBox(bundle.getString("RfrProtectionProfitThree"));


    /**
     * All spinners share this upper bound and start at 1 with a minimum of 1 and a step of 1.
     * Values typed or stepped in the controls therefore stay within 1..9999, so zero or a negative
     * number never reaches the attributes from these spinners.
     */
    private final int spinnerMaxNumber = 9999;
    private final JSpinner sbStopTicks = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));

    private final JSpinner sbProfitOneTicks = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));
    private final JSpinner sbProfitOneVolume = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));

    private final JSpinner sbProfitTwoTicks = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));
    private final JSpinner sbProfitTwoVolume = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));

    private final JSpinner sbProfitThreeTicks = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));
    private final JSpinner sbProfitThreeVolume = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));

    private final JSpinner sbTrailingStopFreq = new JSpinner(new SpinnerNumberModel(1, 1, spinnerMaxNumber, 1));

    private final JButton ibFlatten = new JButton(bundle.getString("RfrProtectionFlatten"));
    private final JButton ibReverse = new JButton(bundle.getString("RfrProtectionReverse"));
    private final JButton ibWiden = new JButton(bundle.getString("RfrProtectionWiden"));
    private final JButton ibTighten = new JButton(bundle.getString("RfrProtectionTighten"));

    private RflrModel rflrModel;
    private RflrWindow rflrWindow;

    ProtectionOrderSpecification protectionOrderSpecification;

    /**
     * The model is set before the panel is built because doProfitOne, and every LevelCheckModel,
     * read the attributes through getRflrModel(). A null model would fail right away in the
     * doProfitOne call at the end.
     */
    public ReflectorProtectionPanel(RflrModel rflrModel, RflrWindow rflrWindow)
    {
        super(new BorderLayout());
        setRflrModel(rflrModel);
        setRflrWindow(rflrWindow);
        add(createProtectionPanel(), BorderLayout.CENTER);
        // Runs the profit cascade once so that the enabled state of each level's checkbox and
        // spinners matches the target count already stored in the attributes.
        doProfitOne();
    }

    /*
     * The protection panel with all values to enable/disable/set orders to add
     * when order is placed.
     */
    public JPanel createProtectionPanel()
    {
        JPanel panel = new JPanel();
        Border raisedbevel = BorderFactory.createRaisedBevelBorder();
        panel.setBorder(raisedbevel);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        // Enable checkbox
        gbc.anchor = GridBagConstraints.WEST;
        // A weighty of 0.1 shares spare vertical space among the rows. The header row sets it to
        // 0, and the profit rows set it back to 0.1.
        gbc.weighty = 0.1;
        cbProtect.addActionListener(this);
        panel.add(cbProtect, gbc);

        // To the right lets show text for enable protection.
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // The resource text may contain newlines, and convertToMultiline turns them into HTML line
        // breaks that the JLabel can show.
        panel.add(new JLabel(convertToMultiline(bundle.getString("RfrProtectionEnabled"))), gbc);

        // Lets add buttons for stop/trailing stop.
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        rbStop.addActionListener(this);
        panel.add(rbStop, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        rbTrailingStop.addActionListener(this);
        panel.add(rbTrailingStop, gbc);

        gbc.gridy++;
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        // These insets carry over to every later component until the widen and tighten row
        // replaces them.
        gbc.insets = new Insets(0, 2, 0, 2);
        JLabel lbTicks = new JLabel(bundle.getString("RfrProtectionTicksConfig"));
        lbTicks.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(lbTicks, gbc);
        gbc.gridx++;

        // Selectable number of ticks to use for stops losses.
        sbStopTicks.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // The cast is safe because the SpinnerNumberModel was built from int arguments, so
                // its values are Integers.
                int losLimits = (Integer) sbStopTicks.getValue();
                getRflrModel().getProtectionAttributes().setLossLimit(losLimits);
            }
        });
        panel.add(sbStopTicks, gbc);

        // Below number of ticks we display the possibility to select number of frequency for new orders placement.
        gbc.gridy++;
        gbc.gridx = 2;

        JLabel lbFrequency = new JLabel(bundle.getString("RfrProtectionFrequency"));
        lbFrequency.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(lbFrequency, gbc);
        gbc.gridx++;
        // The frequency only has meaning for a trailing stop. The spinner starts disabled, and
        // doStop and doTrStop enable it only while the trailing radio button is selected.
        sbTrailingStopFreq.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int frequency = (Integer) sbTrailingStopFreq.getValue();
                getRflrModel().getProtectionAttributes().setFrequency(frequency);
            }
        });
        panel.add(sbTrailingStopFreq, gbc);
        sbTrailingStopFreq.setEnabled(false);

        // Lets set below that we could have profittargets.
        gbc.gridy++;
        gbc.gridx = 2;
        // The ticks and quantity header row gets no extra vertical space; the profit rows restore
        // 0.1.
        gbc.weighty = 0;

        lbTicks = new JLabel(bundle.getString("RfrProtectionTicksConfig"));
        lbTicks.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(lbTicks, gbc);
        gbc.gridx++;
        JLabel lbQuantity = new JLabel(bundle.getString("RfrProtectionQuantity"));
        lbQuantity.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(lbQuantity, gbc);

        // Profit target level 1
        gbc.gridx = 0;
        gbc.gridy++;
        // The checkbox spans columns 0 and 1, so the ticks and volume spinners sit in columns 2
        // and 3, under their headers.
        gbc.gridwidth = 2;
        gbc.weighty = 0.1;
        gbc.anchor = GridBagConstraints.WEST;
        cbProfitOne.addActionListener(this);
        // Setting this model ties the tick state to the attributes' target count. AbstractButton
        // re-wires its listener forwarding when the model is replaced, so the action listener
        // added above still fires.
        cbProfitOne.setModel(new LevelCheckModel(1));
        panel.add(cbProfitOne, gbc);
        gbc.gridx += 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;

        sbProfitOneTicks.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit1Ticks = (Integer) sbProfitOneTicks.getValue();
                // Element 0 of the target array holds ticks and element 1 holds volume. The
                // changed array is passed back to the setter, so the update works whether the
                // getter returns the stored array or a copy.
                int[] target1 = getRflrModel().getProtectionAttributes().getProtectionTarget1();
                target1[0] = plusProfit1Ticks;
                getRflrModel().getProtectionAttributes().setProtectionTarget1(target1);
            }
        });
        panel.add(sbProfitOneTicks, gbc);
        gbc.gridx++;

        sbProfitOneVolume.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit1Vol = (Integer) sbProfitOneVolume.getValue();
                // Same read-modify-write as the ticks listener, but on element 1, the volume, of
                // the level-one target.
                int[] target1 = getRflrModel().getProtectionAttributes().getProtectionTarget1();
                target1[1] = plusProfit1Vol;
                getRflrModel().getProtectionAttributes().setProtectionTarget1(target1);
            }
        });
        panel.add(sbProfitOneVolume, gbc);

        // Profit target level 2
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        cbProfitTwo.setModel(new LevelCheckModel(2));
        cbProfitTwo.addActionListener(this);
        panel.add(cbProfitTwo, gbc);

        gbc.gridx += 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;

        sbProfitTwoTicks.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit2Ticks = (Integer) sbProfitTwoTicks.getValue();
                // Level two uses the same layout as level one: ticks in element 0, volume in
                // element 1.
                int[] target2 = getRflrModel().getProtectionAttributes().getProtectionTarget2();
                target2[0] = plusProfit2Ticks;
                getRflrModel().getProtectionAttributes().setProtectionTarget2(target2);
            }
        });
        panel.add(sbProfitTwoTicks, gbc);
        gbc.gridx++;

        sbProfitTwoVolume.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit2Vol = (Integer) sbProfitTwoVolume.getValue();
                int[] target2 = getRflrModel().getProtectionAttributes().getProtectionTarget2();
                target2[1] = plusProfit2Vol;
                getRflrModel().getProtectionAttributes().setProtectionTarget2(target2);
            }
        });
        panel.add(sbProfitTwoVolume, gbc);

        // Profit target level 3
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        cbProfitThree.setModel(new LevelCheckModel(3));
        cbProfitThree.addActionListener(this);
        panel.add(cbProfitThree, gbc);

        gbc.gridx += 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;

        sbProfitThreeTicks.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit3Ticks = (Integer) sbProfitThreeTicks.getValue();
                // Level three follows the same layout as the lower levels.
                int[] target3 = getRflrModel().getProtectionAttributes().getProtectionTarget3();
                target3[0] = plusProfit3Ticks;
                getRflrModel().getProtectionAttributes().setProtectionTarget3(target3);
            }
        });
        panel.add(sbProfitThreeTicks, gbc);
        gbc.gridx++;

        sbProfitThreeVolume.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                int plusProfit3Vol = (Integer) sbProfitThreeVolume.getValue();
                int[] target3 = getRflrModel().getProtectionAttributes().getProtectionTarget3();
                target3[1] = plusProfit3Vol;
                getRflrModel().getProtectionAttributes().setProtectionTarget3(target3);
            }
        });
        panel.add(sbProfitThreeVolume, gbc);

        // Buttons for widen and tighten protection orders.
        gbc.gridy++;
        gbc.gridx = 2;
        // Vertical padding for the button row. Zero margins keep the buttons no wider than their
        // text.
        gbc.insets = new Insets(5, 0, 5, 0);
        ibWiden.setMargin(new Insets(0, 0, 0, 0));
        ibWiden.addActionListener(this);
        panel.add(ibWiden, gbc);

        gbc.gridx = 3;
        ibTighten.setMargin(new Insets(0, 0, 0, 0));
        ibTighten.addActionListener(this);
        panel.add(ibTighten, gbc);

        // Make it possible to only select one of the stop types, trailing or regular.
        ButtonGroup group = new ButtonGroup();
        group.add(rbStop);
        group.add(rbTrailingStop);

        rbStop.setSelected(true);
        return panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Requests are routed by comparing the event source with each control, by identity.
        Object src = e.getSource();
        if (src == cbProtect)
        {
            doProtection();
        } else if (src == ibFlatten || src == ibReverse)
        {
            // Disabled
        } else if (src == ibWiden)
        {
            doWidenTighten(true);
        } else if (src == ibTighten)
        {
            doWidenTighten(false);
        } else if (src == rbStop)
        {
            doStop();
        } else if (src == rbTrailingStop)
        {
            doTrStop();
        } else if (src == cbProfitOne)
        {
            doProfitOne();
        } else if (src == cbProfitTwo)
        {
            doProfitTwo();
        } else if (src == cbProfitThree)
        {
            doProfitThree();
        }

    }

    /**
     * Copies the checkbox state into the model's protection flag. This is the only place the panel
     * writes that flag.
     */
    protected void doProtection()
    {
        getRflrModel().setProtectionEnabled(cbProtect.isSelected());
    }

    protected void doStop()
    {
        // The frequency spinner is enabled only while the trailing radio button is both enabled
        // and selected.
        sbTrailingStopFreq.setEnabled(rbTrailingStop.isEnabled() && rbTrailingStop.isSelected());
        // With both radio buttons in one group, exactly one is selected, so this stop type always
        // matches the visible choice.
        getRflrModel().getProtectionAttributes().setStopType(rbStop.isSelected() ? ProtectionOrderSpecification.StopType.STOP : ProtectionOrderSpecification.StopType.TRAILING_STOP);
    }

    protected void doTrStop()
    {
        sbTrailingStopFreq.setEnabled(rbTrailingStop.isEnabled() && rbTrailingStop.isSelected());
        getRflrModel().getProtectionAttributes().setStopType(rbTrailingStop.isSelected() ? ProtectionOrderSpecification.StopType.TRAILING_STOP : ProtectionOrderSpecification.StopType.STOP);
    }

    /**
     * A user click has already changed the target count through LevelCheckModel before this runs.
     * Example: with a count of 3, unticking level one sets the count to 0. This method then resets
     * the level-one spinners to 1, its setSelected(false) on level two finds that level already
     * off, it disables level two, and it calls doProfitTwo, which clears level two and then level
     * three the same way.
     */
    protected void doProfitOne()
    {
        // A level is active only when its checkbox is both enabled and ticked, so a level whose
        // lower level is off stays inert even if its count would tick it.
        boolean enabled = cbProfitOne.isEnabled() && cbProfitOne.isSelected();
        sbProfitOneTicks.setEnabled(enabled);
        sbProfitOneVolume.setEnabled(enabled);
        if (enabled && getRflrModel().getProtectionAttributes().getNumbOfProfitTargets() < 1)
        {
            getRflrModel().getProtectionAttributes().setNumbOfProfitTargets(1);
        }

        if (!cbProfitOne.isSelected())
        {
            // Resetting to 1 fires the change listeners when the value differs, so the stored
            // target for this level is also set back to 1 ticks and 1 volume.
            sbProfitOneTicks.setValue(1);
            sbProfitOneVolume.setValue(1);
            // Through LevelCheckModel, this lowers the count to 1 only if it was at least 2. That
            // keeps any count above a level that is switched off from surviving.
            cbProfitTwo.setSelected(false);
        }
        cbProfitTwo.setEnabled(enabled);
        doProfitTwo();
    }

    /**
     * Mirrors doProfitOne one level up: it keeps the count at least 2 while level two is active,
     * clears level two when it is off, and passes on to level three.
     */
    protected void doProfitTwo()
    {
        boolean enabled = cbProfitTwo.isEnabled() && cbProfitTwo.isSelected();
        sbProfitTwoTicks.setEnabled(enabled);
        sbProfitTwoVolume.setEnabled(enabled);
        if (enabled && getRflrModel().getProtectionAttributes().getNumbOfProfitTargets() < 2)
        {
            getRflrModel().getProtectionAttributes().setNumbOfProfitTargets(2);
        }

        if (!cbProfitTwo.isSelected())
        {
            sbProfitTwoTicks.setValue(1);
            sbProfitTwoVolume.setValue(1);
            cbProfitThree.setSelected(false);
        }
        cbProfitThree.setEnabled(enabled);
        doProfitThree();
    }

    /**
     * The last link in the chain. It has no higher level to clear or disable, and it sets the
     * count to 3 whenever level three is active.
     */
    protected void doProfitThree()
    {
        boolean enabled = cbProfitThree.isEnabled() && cbProfitThree.isSelected();
        sbProfitThreeTicks.setEnabled(enabled);
        sbProfitThreeVolume.setEnabled(enabled);
        if (enabled)
        {
            getRflrModel().getProtectionAttributes().setNumbOfProfitTargets(3);
        }

        if (!cbProfitThree.isSelected())
        {
            sbProfitThreeTicks.setValue(1);
            sbProfitThreeVolume.setValue(1);
        }
    }

    /**
     * Pushes the attributes into the controls. Spinner setValue fires the change listeners only
     * when the value differs, and they write the same values back into the attributes.
     */
    public void loadContent()
    {
        // Reads the field directly; the listeners read the same model through getRflrModel().
        cbProtect.setSelected(rflrModel.isProtectionEnabled());
        int numberOfProfitTargets = rflrModel.getProtectionAttributes().getNumbOfProfitTargets();

        if (rflrModel.getProtectionAttributes().getStopType() == ProtectionOrderSpecification.StopType.STOP)
        {
            rbStop.setSelected(true);
            sbStopTicks.setEnabled(true);
            sbStopTicks.setValue(rflrModel.getProtectionAttributes().getLossLimit());
        } else
        {
            // Both branches load the loss limit into the stop spinner. In this branch rbStop is
            // selected first, then rbTrailingStop, which makes the button group deselect rbStop.
            rbStop.setSelected(true);
            sbStopTicks.setEnabled(true);
            sbStopTicks.setValue(rflrModel.getProtectionAttributes().getLossLimit());

            rbTrailingStop.setSelected(true);

            sbTrailingStopFreq.setEnabled(true);
            sbTrailingStopFreq.setValue(rflrModel.getProtectionAttributes().getFrequency());
        }

        // The blocks below run cumulatively. With a count of 2, levels one and two are loaded and
        // level three is skipped. The setSelected calls change nothing, because LevelCheckModel
        // already reports these levels as ticked from the same count.
        if (numberOfProfitTargets > 0)
        {
            int[] target = rflrModel.getProtectionAttributes().getProtectionTarget1();
            cbProfitOne.setSelected(true);
            sbProfitOneTicks.setValue(target[0]);
            sbProfitOneVolume.setValue(target[1]);
            doProfitOne();
        }
        if (numberOfProfitTargets > 1)
        {
            int[] target = rflrModel.getProtectionAttributes().getProtectionTarget2();
            cbProfitTwo.setSelected(true);
            sbProfitTwoTicks.setValue(target[0]);
            sbProfitTwoVolume.setValue(target[1]);
            doProfitTwo();
        }
        if (numberOfProfitTargets > 2)
        {
            int[] target = rflrModel.getProtectionAttributes().getProtectionTarget3();
            cbProfitThree.setSelected(true);
            sbProfitThreeTicks.setValue(target[0]);
            sbProfitThreeVolume.setValue(target[1]);
            doProfitThree();
        }
    }

    /**
     * Amends every working order from getWorkingOrders by one tick, after the user confirms.
     * Exceptions are caught per order, so one failed amendment is logged and the loop goes on with
     * the remaining orders.
     */
    protected void doWidenTighten(boolean widen)
    {
        List<Order> orders = getWorkingOrders();

        //If there are any working orders to widen, then amend.
        if (orders.size() == 0)
        {
            // With no working orders, the message pattern gets the localized widen or tighten
            // label as its argument, and nothing is amended.
            DialogPane.showMessageDialog(getRflrWindow(), (MessageFormat.format(bundle.getString("RfrProtectionNoWorkingOrder"),
                    widen ? bundle.getString("RfrProtectionWiden") : bundle.getString("RfrProtectionTighten"))));
            return;
        }

        String msg = widen ? bundle.getString("RfrWidenConfirmationMsg") : bundle.getString("RfrTightenConfirmationMsg");

        // The selected account is read once before the dialog and used for every amendment in the
        // loop.
        TraderAccount account = getRflrModel().getOrderHandler().getSelectedAccount();

        int intYesNo = DialogPane.showConfirmDialog(getRflrWindow(), msg, "", JOptionPane.YES_NO_OPTION);

        // Only an explicit Yes goes on to amend; any other answer cancels.
        if (intYesNo != JOptionPane.YES_OPTION)
            return;

        for (Order order: orders)
        {
            AbstractOrder newOrder = (AbstractOrder) order;
            Price newPrice = newOrder.getOrderInfo().getPrice();

            // The direction of the move depends on the numeric order type id. Ids other than 2, 27
            // and 133 keep their current price, but they are still sent an amendment.
            int orderTypeId = newOrder.getOrderType().getOrderTypeId();

            // Move the price one tick, the direction depending on side, order type and widen/tighten
            if (newOrder.getBuySell() == BuySell.BUY)
            {
                if (orderTypeId == 2)
                    newPrice = newPrice.addTicks(widen ? -1 : 1);
                else if (orderTypeId == 27 || orderTypeId == 133)
                    newPrice = newPrice.addTicks(widen ? 1 : -1);
            }
            else
            {
                if (orderTypeId == 2)
                    newPrice = newPrice.addTicks(widen ? 1 : -1);
                else if (orderTypeId == 27 || orderTypeId == 133)
                    newPrice = newPrice.addTicks(widen ? -1 : 1);
            }
            try
            {
                // Only the price is taken from this code; the other constructor arguments are
                // passed as null, -1 and -1 for every order.
                OrderAmendment orderAmendment = new OrderAmendment(account, newPrice, null, -1, -1);
                getRflrModel().getOrderHandler().amendOrder(newOrder, orderAmendment, null, false);
            } catch (Exception e)
            {
                e.printStackTrace();
                logger.error(e);
            }
        }
    }

    /**
     * Collects orders for the selected account and tradable. It returns an empty list when either
     * of them, or the trader position, is null, and doWidenTighten treats that as no working
     * orders.
     */
    private List<Order> getWorkingOrders()
    {
        List<Order> orders = new ArrayList<>();

        TraderAccount account = getRflrModel().getOrderHandler().getSelectedAccount();
        Tradable tradable = getRflrModel().getOrderHandler().getSelectedTradable();
        if (tradable != null && account != null)
        {
            TraderPosition traderPosition = tradable.getTraderPosition(account);
            if (traderPosition != null)
            {
                Iterator<OrderPositionEntry> iter = traderPosition.getOrderPositionEntries();
                while (iter.hasNext())
                {
                    // Each position entry exposes its orders as a Swing ListModel, so elements are
                    // read by index and cast to Order.
                    ListModel ordersList = iter.next().getOrders();
                    for (int i = 0; i < ordersList.getSize(); i++)
                    {
                        Order order = (Order) ordersList.getElementAt(i);
                        // An order is kept only if its order state is 3 and it has a parent order
                        // that is not completed and whose order type id is 134. Orders with no
                        // parent are skipped before the parent is dereferenced.
                        if (3 == order.getOrderInfo().getOrderState() && order.getParentOrder() != null &&
                                !order.getParentOrder().getOrderInfo().isCompleted() && 134 == order.getParentOrder().getOrderType().getOrderTypeId())
                        {
                            orders.add(order);
                        }
                    }
                }
            }
        }
        return orders;
    }

    /**
     * The <html> prefix makes a JLabel render the text as HTML, and each newline becomes <br>. Any
     * other HTML-like characters in the text are then read as markup too. Swing accepts the text
     * without a closing tag.
     */
    private static String convertToMultiline(String orig)
    {
        return "<html>" + orig.replaceAll("\n", "<br>");
    }

    /**
     * The listeners and LevelCheckModel call this getter every time instead of keeping a
     * reference, so a model set later through setRflrModel is what they use from then on.
     */
    public RflrModel getRflrModel()
    {
        return rflrModel;
    }

    public void setRflrModel(RflrModel rflrModel)
    {
        this.rflrModel = rflrModel;
    }

    public RflrWindow getRflrWindow()
    {
        return rflrWindow;
    }

    public void setRflrWindow(RflrWindow rflrWindow)
    {
        this.rflrWindow = rflrWindow;
    }

    /**
     * Selection model for Jcheckboxes for profit targets.
     */
    private class LevelCheckModel extends JToggleButton.ToggleButtonModel
    {
        /**
         * The profit level this box stands for: 1, 2 or 3 as created in createProtectionPanel.
         */
        private final int level;

        LevelCheckModel(int level)
        {
            this.level = level;
        }

        public boolean isSelected()
        {
            return getRflrModel().getProtectionAttributes().getNumbOfProfitTargets() >= level;
        }

        /**
         * Ticking sets the count to this level, and unticking sets it to one below, which also
         * unticks every higher level. Example: level 2 with a count of 3, set false, gives a count
         * of 1. Level 2 with a count of 0, set true, gives a count of 2, so level one also reads
         * as ticked. No change events are fired here.
         */
        public void setSelected(boolean b)
        {
            if (b && !isSelected())
                getRflrModel().getProtectionAttributes().setNumbOfProfitTargets(level);
            if (!b && isSelected())
                getRflrModel().getProtectionAttributes().setNumbOfProfitTargets(level - 1);
        }
    }
}
