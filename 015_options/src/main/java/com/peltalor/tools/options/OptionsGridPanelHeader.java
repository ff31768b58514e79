/*
 * Builds the header strip shown above one delivery month's options grid, and keeps the month's
 * underlying in step across the header, the order handler and the grid. The constructor finds the
 * underlying (the month's future, else the underlying of its first option) and passes it to the
 * order handler and the grid before any child component is built. It then builds three areas: a
 * left show/hide button titled with the month and underlying, a centre slot that swaps between
 * UnderlyingBar and NoUnderlyingBar, and a right area with goto, strike and sync controls. The
 * header is also a drop target that takes a single dragged Future as the underlying. It subscribes
 * to the bus for ExpiryDelegate events, and cleanUpListener must be called to unsubscribe.
 */
package com.peltalor.tools.options;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Future;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

public class OptionsGridPanelHeader extends JPanel implements DropTargetListener {

    private static Logger logger = Logger.getLogger(OptionsGridPanelHeader.class);

    /**
     * Held in a field so that cleanUpListener removes the same object the constructor registered
     * on the bus.
     */
    private final ExpiryDelegateListener listener = new ExpiryDelegateListener();

    private Tradable underlying;
    private DeliveryMonth deliveryMonth;
    private OrderHandler orderHandler;
    private JWTWindowPane optionsFrame;
    private OptionsPanel optionsPanel;
    private OptionsGridPanel optionsGridPanel;
    private OptionsGrid optionsGrid;
    /**
     * Records which bar sits in the centre slot; setNoUnderlying compares against it so the bars
     * are swapped only when the state really changes.
     */
    private boolean noUnderlying;

    private BasicAction atTheMoneyAction;
    private BasicAction syncTablesAction;

    /**
     * Mouse presses on child panels and buttons are passed to the header's own dispatchEvent, so
     * listeners registered on the header also see presses made over its children.
     */
    private MouseListener buttonDelegateListener = new MouseAdapter() {

        public void mousePressed(MouseEvent e) {

            dispatchEvent(e);
        }
    };

    private ShowOptionAction showOptionsAction;

    /**
     * Source of every label and icon in the header; the icons are static, so they are loaded once
     * for the class, not once per header.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Icon ADD_ICON = ImageManager.getLocalizedImageIcon(bundle, "Add_image");
    private static final Icon REMOVE_ICON = ImageManager.getLocalizedImageIcon(bundle, "Remove_image");
    private static final Icon SYNC_TABLES_ICON = ImageManager.getLocalizedImageIcon(bundle, "SyncTables_image");

    private JPanel underlyingBarBacking;
    private UnderlyingBar underlyingBar;
    private NoUnderlyingBar noUnderlyingBar;
    private JPanel leftPanel;
    private JPanel rightPanel;

    /**
     * The month must be non-null because getUnderlyingFromDeliveryMonth calls it directly, and the
     * order handler is also used directly. The underlying must be known before setupPanel, because
     * the panel builders read it to choose the centre bar and to enable the ATM action.
     */
    OptionsGridPanelHeader(JWTWindowPane optionsFrame, OptionsPanel optionsPanel, OptionsGridPanel optionsGridPanel, OptionsGrid optionsGrid,
            DeliveryMonth deliveryMonth, OrderHandler orderHandler) {

        this.optionsFrame = optionsFrame;
        this.optionsPanel = optionsPanel;
        this.optionsGridPanel = optionsGridPanel;
        this.optionsGrid = optionsGrid;
        this.deliveryMonth = deliveryMonth;
        this.orderHandler = orderHandler;

        this.underlying = getUnderlyingFromDeliveryMonth(deliveryMonth);
        orderHandler.setSelectedTradable(underlying);
        noUnderlying = underlying == null;
        optionsGrid.setUnderlying(underlying);

        setupPanel();

        // The DropTarget registers itself on this component, with this header as its listener, so
        // no reference needs to be kept.
        new DropTarget(this, this);
        Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
    }

    /**
     * The month's future wins when present. Otherwise the first element of the options list is
     * cast to Option and its underlying is returned. An empty list or a null first element gives
     * null, and a failed cast is logged and also gives null. Example: no future and options
     * [callA, putB] returns callA.getUnderlying().
     */
    private Tradable getUnderlyingFromDeliveryMonth(DeliveryMonth month) {

        if (month.getFuture() != null) {

            return month.getFuture();
        }
        else {

            ListModel options = month.getOptions();

            if (options.getSize() > 0) {

                try {

                    Option o = (Option) options.getElementAt(0);
                    return o != null ? o.getUnderlying() : null;
                }
                catch (Exception e) {

                    logger.error(e.getMessage(), e);
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * The drag callbacks do nothing, so drags are not filtered while they hover; all checking
     * happens in drop.
     */
    public void dragEnter(DropTargetDragEvent dtde) {

    }

    public void dragOver(DropTargetDragEvent dtde) {

    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    public void dragExit(DropTargetEvent dte) {

    }

    /**
     * The drop is handled here only while the grid panel has no month, or its month has no future.
     * In any other case it is passed to the frame, which is cast to DropTargetListener. The drop
     * is accepted as a copy before the data is read. Only a list of exactly one tradable that is a
     * Future becomes the underlying, through the grid panel; for example, dragging two futures
     * does nothing.
     */
    public void drop(DropTargetDropEvent event) {

        if (optionsGridPanel.getDeliveryMonth() == null || optionsGridPanel.getDeliveryMonth().getFuture() == null) {

            event.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = event.getTransferable();
            try {

                ArrayList tradables = (ArrayList) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
                if (tradables == null || tradables.size() != 1) return;

                Tradable tradable = (Tradable) tradables.get(0);
                if (!(tradable instanceof Future))
                    return;
                optionsGridPanel.setUnderlying(tradable);
            }
            catch (Exception e) {

                logger.error(e.getMessage(), e);
            }

            event.dropComplete(true);
        }
        else {

            ((DropTargetListener) optionsFrame).drop(event);
        }
    }

    /**
     * Both bars are built here even though only one is shown, so setNoUnderlying can swap them
     * later without rebuilding them. The panels are added left, centre, right, matching the three
     * entries given to the SandwichLayout.
     */
    private void setupPanel() {

        setLayout(new SandwichLayout(new int[] { 20, 50, 30 }, 5, 0));

        underlyingBar = new UnderlyingBar(orderHandler, buttonDelegateListener);
        noUnderlyingBar = new NoUnderlyingBar(optionsGridPanel, deliveryMonth, buttonDelegateListener);
        underlyingBar.setTradable(underlying);
        add(getLeftPanel());
        add(getCentrePanel());
        add(getRightPanel());

        setBackground(Color.GRAY);
        setForeground(Color.WHITE);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

    /**
     * Creates showOptionsAction, which setNoUnderlying renames later, so setNoUnderlying cannot
     * run before setupPanel. The button has no fill, border or focus painting, so only its icon
     * and title show.
     */
    private Component getLeftPanel() {

        leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        leftPanel.addMouseListener(buttonDelegateListener);
        leftPanel.setOpaque(false);

        showOptionsAction = new ShowOptionAction(getDeliveryMonthTitle());
        JButton showOptionsButton = new JButton(showOptionsAction);
        showOptionsButton.setMargin(new Insets(0, 0, 0, 0));
        showOptionsButton.setContentAreaFilled(false);
        showOptionsButton.setBorderPainted(false);
        showOptionsButton.setFocusPainted(false);
        showOptionsButton.addMouseListener(buttonDelegateListener);
        leftPanel.add(showOptionsButton);

        leftPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        return leftPanel;
    }

    /**
     * The first bar shown depends on whether an underlying was found; from then on setNoUnderlying
     * swaps the slot's child.
     */
    private Component getCentrePanel() {

        underlyingBarBacking = new JPanel(new BorderLayout());
        underlyingBarBacking.setOpaque(false); // we want the added cell
        // renderer's background
        underlyingBarBacking.addMouseListener(buttonDelegateListener);

        if (underlying != null)
            underlyingBarBacking.add(underlyingBar, BorderLayout.CENTER);
        else
            underlyingBarBacking.add(noUnderlyingBar, BorderLayout.CENTER);

        underlyingBarBacking.setAlignmentY(Component.CENTER_ALIGNMENT);
        return underlyingBarBacking;
    }

    /**
     * Builds three sections in order: the labelled goto panel, the add/ATM/remove strike buttons,
     * and the sync button. The ATM button has a green background and no border, while the other
     * buttons use the rollover look. The ATM action starts enabled only when an underlying exists,
     * the same rule setNoUnderlying keeps afterwards.
     */
    private Component getRightPanel() {

        rightPanel = new JPanel(new SandwichLayout(new int[] { 45, 40, 15 }, 5, 0));
        rightPanel.setOpaque(false);
        rightPanel.addMouseListener(buttonDelegateListener);

        JPanel gotoPanelBacking = new JPanel(new GridLayout(1, 2));
        gotoPanelBacking.setOpaque(false);
        JLabel gotoLabel = new JLabel(bundle.getString("OptionsCentre") + " ", SwingConstants.RIGHT);
        gotoPanelBacking.add(gotoLabel);

        GotoPanel gotoPanel = new GotoPanel(orderHandler, optionsGridPanel);
        gotoPanelBacking.add(gotoPanel);

        rightPanel.add(gotoPanelBacking);

        JPanel strikePanel = new JPanel(new GridLayout(1, 3));
        strikePanel.setOpaque(false);
        strikePanel.addMouseListener(buttonDelegateListener);
        strikePanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        BasicAction addStrikeAction = new AddStrikeAction();
        AbstractButton addStrikeButton = addStrikeAction.addTo(strikePanel);
        addStrikeButton.addMouseListener(buttonDelegateListener);
        setButtonLook(addStrikeButton);

        atTheMoneyAction = new ATMAction();
        AbstractButton atTheMoneyButton = atTheMoneyAction.addTo(strikePanel);
        atTheMoneyButton.addMouseListener(buttonDelegateListener);
        atTheMoneyButton.setBorder(null);
        atTheMoneyButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        atTheMoneyButton.setBackground(Color.GREEN);

        BasicAction removeStrikeAction = new RemoveStrikeAction();
        AbstractButton removeStrikeButton = removeStrikeAction.addTo(strikePanel);
        removeStrikeButton.addMouseListener(buttonDelegateListener);
        setButtonLook(removeStrikeButton);

        rightPanel.add(strikePanel);

        syncTablesAction = new SyncTablesAction();
        AbstractButton syncTablesButton = syncTablesAction.addTo(rightPanel);
        syncTablesButton.setToolTipText(bundle.getString("OptionsSynchTables"));
        syncTablesButton.addMouseListener(buttonDelegateListener);
        setButtonLook(syncTablesButton);

        rightPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        atTheMoneyAction.setEnabled(underlying != null);
        return rightPanel;
    }

    public UnderlyingBar getUnderlyingBar() {

        return underlyingBar;
    }

    /**
     * A null underlying is not sent to the order handler, so the handler is left as it was. The
     * bar still receives the null, and setNoUnderlying then updates the title and shows the
     * matching bar.
     */
    public void setUnderlying(Tradable underlying) {

        this.underlying = underlying;
        if (underlying != null) {

            orderHandler.setSelectedTradable(underlying);
        }
        underlyingBar.setTradable(underlying);
        setNoUnderlying(underlying == null);
    }

    /**
     * The button's own icon is passed in as the base image for its rollover look.
     */
    private void setButtonLook(AbstractButton b) {

        ButtonUtils.configureRolloverButton(b, b.getIcon());
    }

    public void enablePriceTicker(boolean onOff) {

        underlyingBar.enablePriceTicker(onOff);
    }

    /**
     * The title is refreshed on every call, even when the state is unchanged, because the
     * underlying may have moved from one non-null tradable to another. Example: switching from
     * future A to future B updates the title but swaps nothing. After a swap, revalidate and
     * repaint are needed for the slot to lay out and draw its new child.
     */
    public void setNoUnderlying(boolean noUnderlying) {

        showOptionsAction.putValue(Action.NAME, getDeliveryMonthTitle());

        if (this.noUnderlying == noUnderlying)
            return;
        this.noUnderlying = noUnderlying;
        if (noUnderlying) {

            underlyingBarBacking.remove(underlyingBar);
            underlyingBarBacking.add(noUnderlyingBar);
            atTheMoneyAction.setEnabled(false);
        }
        else {

            underlyingBarBacking.remove(noUnderlyingBar);
            underlyingBarBacking.add(underlyingBar);
            atTheMoneyAction.setEnabled(true);
        }
        revalidate();
        repaint();
    }

    /**
     * Format: the month's short name, two spaces, then the underlying's full name. Either part is
     * left out when its field is null, and with both null the title is empty.
     */
    private String getDeliveryMonthTitle() {

        StringBuffer sb = new StringBuffer();
        if (deliveryMonth != null)
            sb.append(deliveryMonth.getShortDisplayName());
        if (underlying != null) {
            sb.append("  ");
            sb.append(underlying.getFullDisplayName());
        }

        return sb.toString();
    }

    /**
     * Returns false only when a different, non-null action would replace an existing non-null one.
     * A null argument always clears the action and returns true, as does setting the same action
     * again or setting one when none is held.
     */
    public boolean setTradeAction(TradeAction action) {

        if (this.underlyingBar.getTradeAction() != null && action != null && action != this.underlyingBar.getTradeAction())
            return false;

        this.underlyingBar.setTradeAction(action);
        return true;
    }

    /**
     * Casts the grid's model to OptionsTableModel and removes strikes on both sides.
     */
    private class RemoveStrikeAction extends BasicAction {

        RemoveStrikeAction() {

            putValue(Action.SMALL_ICON, REMOVE_ICON);
        }

        public void actionPerformed(ActionEvent e) {

            OptionsTableModel m = (OptionsTableModel) optionsGrid.getModel();
            m.removeBothSides();
        }
    }

    /**
     * Uses the month's future when the month and its future exist, otherwise the stored
     * underlying. It does nothing when neither is available or when the price comes back null;
     * otherwise it passes the price to the model's updateDisplayRange.
     */
    private class ATMAction extends BasicAction {

        ATMAction() {

            super(bundle.getString("OptionsATM"));
        }

        public void actionPerformed(ActionEvent e) {

            OptionsTableModel m = (OptionsTableModel) optionsGrid.getModel();
            Tradable t = (deliveryMonth == null || deliveryMonth.getFuture() == null ? underlying : deliveryMonth.getFuture());
            if (t == null)
                return;
            Price p = t.getPrice(5);
            if (p != null)
                m.updateDisplayRange(p);
        }
    }

    /**
     * getValue is read only after setVisible returns. status starts at 1, so any answer that is
     * not an Integer, such as closing the dialog, counts as not confirmed. Only 0 syncs all tables
     * to this grid.
     */
    private class SyncTablesAction extends BasicAction {

        SyncTablesAction() {

            putValue(Action.SMALL_ICON, SYNC_TABLES_ICON);
        }

        public void actionPerformed(ActionEvent e) {

            DialogPane dPane = new DialogPane(bundle.getString("OptionsSynchConfirmation"), 3, 0);
            JDialog dlg = dPane.createDialog(optionsFrame, bundle.getString("OptionsSynchConfirmationTitle"));

            dlg.setAlwaysOnTop(true);
            dlg.setVisible(true);

            Object value = dPane.getValue();
            int status = 1;

            if (value instanceof Integer)
                status = ((Integer) value).intValue();

            dlg.dispose();
            dPane = null;

            // 0 is the confirming answer
            if (status == 0) {

                optionsPanel.syncAllTables(optionsGrid);
            }
        }
    }

    /**
     * adjust sets the tooltip and icon from whether the options are showing; the constructor calls
     * it so the first icon matches the panel's state.
     */
    private class ShowOptionAction extends BasicAction {

        ShowOptionAction(String name) {

            super(name);
            adjust();
        }

        public void actionPerformed(ActionEvent e) {

            optionsGridPanel.showOptions(!optionsGridPanel.isOptionsShowing());
            adjust();
        }

        public void adjust() {

            if (optionsGridPanel.isOptionsShowing()) {

                putValue(Action.SHORT_DESCRIPTION, "Hide Options");
                putValue(Action.SMALL_ICON, OptionsConsts.CLOSE_ICON);
            }
            else {

                putValue(Action.SHORT_DESCRIPTION, "Show Options");
                putValue(Action.SMALL_ICON, OptionsConsts.OPEN_ICON);
            }
        }
    }

    /**
     * Makes sure the options are showing before strikes are added on both sides.
     */
    private class AddStrikeAction extends BasicAction {

        AddStrikeAction() {

            putValue(Action.SMALL_ICON, ADD_ICON);
        }

        public void actionPerformed(ActionEvent e) {

            OptionsTableModel m = (OptionsTableModel) optionsGrid.getModel();
            optionsGridPanel.showOptions(true);
            m.addBothSides();
        }
    }

    /**
     * Compares by identity with the current underlying and month and only clears the matching
     * field. Bars, title and order handler are not touched here. After the month is cleared, the
     * title omits it and the ATM action falls back to the underlying.
     */
    private class ExpiryDelegateListener implements Bus.Listener {

        public void grab(Object key, Object value) {

            if (value == underlying) {

                underlying = null;
                logger.debug("Purged underlying from OptionGridPanelHeader" + value);
            }
            else if (value == deliveryMonth) {

                deliveryMonth = null;
                logger.debug("Purged delivery month from OptionGridPanelHeader" + value);
            }
        }
    }

    /**
     * The bus holds the listener, and the listener, as an inner class, holds this header, so the
     * header stays reachable until this is called.
     */
    void cleanUpListener() {

        Bus.getTypedAccessor().removeListener(listener);
    }

}
