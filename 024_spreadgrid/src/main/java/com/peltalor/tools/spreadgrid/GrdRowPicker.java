/*
 * Builds a dialog where the user picks an exchange, then one of its commodities, then one kind of
 * spread-grid row, and inserts that row into the grid model at the table's first selected row.
 * createGUI puts all nineteen row-kind toggles into a single ButtonGroup and routes their actions
 * to this pane's actionPerformed. That method shows only the month lists the chosen kind needs and
 * enables Add when enough input is present; the month lists report changes through valueChanged.
 * The Add listener reads the commodity combo and the selected toggle, then calls addRow or
 * addMatrix on the shared GrdModel. The constructor registers the pane as a child of the table's
 * managed window, and disposeWindow finds that window the same way, unregisters the pane and
 * disposes the combo models.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.swingext.desktop.DesktopUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.spreadgrid.model.BundleRow;
import com.peltalor.tools.spreadgrid.model.ButterflyRow;
import com.peltalor.tools.spreadgrid.model.CalendarSpreadRow;
import com.peltalor.tools.spreadgrid.model.CondorRow;
import com.peltalor.tools.spreadgrid.model.FutureRow;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.tools.spreadgrid.model.PckRow;
import com.peltalor.util.DelegatedComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pane is its own listener in three roles: ActionListener for every row-kind toggle,
 * ListSelectionListener for the three month lists, and WindowListener for the frame's close
 * request.
 */
public class GrdRowPicker  extends HelpEnabledWindowPane
  implements ActionListener, ListSelectionListener, WindowListener 
{

    /**
     * Builds every component and then lays them out, so later steps depend on the order. The add
     * and close buttons and both combos must exist before the panels use them, and exchangeCombo
     * must be assigned before createCommodityCombo, which reads its selection. Returns true in
     * every case.
     */
    protected boolean createGUI()
    {
        // Window properties.
        setWindowIcon(Branding.getFrameIcon());

        // Language specific properties.
        setWindowName(uiBundle.getString("GrdAddRow"));

        // Common properties.
        setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        // Every toggle below joins this one group, so selecting one clears the previous selection.
        // The Add handler therefore acts on at most one row kind per click, and actionPerformed
        // can treat the kinds as exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        futureBtn = new JToggleButton(uiBundle.getString("GrdFuture"));
        buttonGroup.add(futureBtn);
        futureBtn.addActionListener(this);
        
        futureMatrixBtn = new JToggleButton(uiBundle.getString("GrdMatrix"));
        buttonGroup.add(futureMatrixBtn);
        futureMatrixBtn.addActionListener(this);

        // Each localized pattern is formatted with a month count, so the same three patterns label
        // all twelve fixed spread buttons (3, 6, 9 and 12 months).
        String formatCal = uiBundle.getString("GrdXmCal");
        String formatFly = uiBundle.getString("GrdXmFly");
        String formatCon = uiBundle.getString("GrdXmCon");

        // A fixed three-month calendar spread. The six, nine and twelve month buttons below follow
        // the same pattern, and Add turns each into a row with that gap.
        threeMonthCalBtn = new JToggleButton(MessageFormat.format(formatCal, 3));
        buttonGroup.add(threeMonthCalBtn);
        threeMonthCalBtn.addActionListener(this);

        threeMonthFlyBtn = new JToggleButton(MessageFormat.format(formatFly, 3));
        buttonGroup.add(threeMonthFlyBtn);
        threeMonthFlyBtn.addActionListener(this);

        threeMonthCdrBtn = new JToggleButton(MessageFormat.format(formatCon, 3));
        buttonGroup.add(threeMonthCdrBtn);
        threeMonthCdrBtn.addActionListener(this);


        sixMonthCalBtn = new JToggleButton(MessageFormat.format(formatCal, 6));
        buttonGroup.add(sixMonthCalBtn);
        sixMonthCalBtn.addActionListener(this);

        sixMonthFlyBtn = new JToggleButton(MessageFormat.format(formatFly, 6));
        buttonGroup.add(sixMonthFlyBtn);
        sixMonthFlyBtn.addActionListener(this);

        sixMonthCdrBtn = new JToggleButton(MessageFormat.format(formatCon, 6));
        buttonGroup.add(sixMonthCdrBtn);
        sixMonthCdrBtn.addActionListener(this);


        nineMonthCalBtn = new JToggleButton(MessageFormat.format(formatCal, 9));
        buttonGroup.add(nineMonthCalBtn);
        nineMonthCalBtn.addActionListener(this);

        nineMonthFlyBtn = new JToggleButton(MessageFormat.format(formatFly, 9));
        buttonGroup.add(nineMonthFlyBtn);
        nineMonthFlyBtn.addActionListener(this);

        nineMonthCdrBtn = new JToggleButton(MessageFormat.format(formatCon, 9));
        buttonGroup.add(nineMonthCdrBtn);
        nineMonthCdrBtn.addActionListener(this);


        twelveMonthCalBtn = new JToggleButton(MessageFormat.format(formatCal, 12));
        buttonGroup.add(twelveMonthCalBtn);
        twelveMonthCalBtn.addActionListener(this);

        twelveMonthFlyBtn = new JToggleButton(MessageFormat.format(formatFly, 12));
        buttonGroup.add(twelveMonthFlyBtn);
        twelveMonthFlyBtn.addActionListener(this);

        twelveMonthCdrBtn = new JToggleButton(MessageFormat.format(formatCon, 12));
        buttonGroup.add(twelveMonthCdrBtn);
        twelveMonthCdrBtn.addActionListener(this);

        // Pack and bundle rows take only the commodity, with no month gap.
        pack = new JToggleButton(uiBundle.getString("GrdPack"));
        buttonGroup.add(pack);
        pack.addActionListener(this);

        bundle = new JToggleButton(uiBundle.getString("GrdBundle"));
        buttonGroup.add(bundle);
        bundle.addActionListener(this);

        // Create the month selectors.
        monthSelectors = createMonthSelectors();

        // Custom kinds whose gaps come from the month lists. Calendar uses list 0, butterfly uses
        // lists 0 and 1, and condor uses all three.
        calendar = new JToggleButton(uiBundle.getString("GrdCal"));
        buttonGroup.add(calendar);
        calendar.addActionListener(this);

        butterfly = new JToggleButton(uiBundle.getString("GrdFly"));
        buttonGroup.add(butterfly);
        butterfly.addActionListener(this);

        condor = new JToggleButton(uiBundle.getString("GrdCondor"));
        buttonGroup.add(condor);
        condor.addActionListener(this);

        // Created before the layout code because closeAddPanel adds the close and add fields by
        // reference.
        createAddButton();
        createCloseButton();

        // The exchange combo must exist first. populateCommodityCombo reads its selection to fill
        // the commodity combo, and its listener refills the commodities on later exchange changes.
        exchangeCombo = createExchangeCombo();
    	createCommodityCombo();

        // The bevel and padding frame the exchange and instrument pickers as one block at the top.
        JPanel contractSelectionPanel = new JPanel(new LabelEditLayout());
        contractSelectionPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));


        // GridLayout fills row by row, so the three rows hold the calendar, butterfly and condor
        // buttons in 3, 6, 9, 12 month order, matching the add calls below.
        JPanel twelveBtnPanel = new JPanel(new GridLayout(3, 4));
        JPanel packBundleBtnPanel = new JPanel(new GridLayout(1, 2));
        JPanel customPanel = new JPanel(new BorderLayout());
        customPanel.setBorder(BorderFactory
            .createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Custom"));
        JPanel custBtnPanel = new JPanel(new GridLayout(1, 3));
        // One column per month list, so list 0 sits left, list 1 in the middle and list 2 right.
        JPanel monthPanel = new JPanel(new GridLayout(1, 3));
        JPanel closeAddPanel = new JPanel(new FlowLayout());
        setFont(new Font("Dialog", Font.PLAIN, 12));

        // The localized string is passed as the layout constraint and serves as the label for the
        // combo.
        contractSelectionPanel.add(exchangeCombo, uiBundle.getString("GrdExchange"));
        contractSelectionPanel.add(commodityCombo, uiBundle.getString("GrdInstrument"));

        twelveBtnPanel.add(threeMonthCalBtn);
        twelveBtnPanel.add(sixMonthCalBtn);
        twelveBtnPanel.add(nineMonthCalBtn);
        twelveBtnPanel.add(twelveMonthCalBtn);
        twelveBtnPanel.add(threeMonthFlyBtn);
        twelveBtnPanel.add(sixMonthFlyBtn);
        twelveBtnPanel.add(nineMonthFlyBtn);
        twelveBtnPanel.add(twelveMonthFlyBtn);
        twelveBtnPanel.add(threeMonthCdrBtn);
        twelveBtnPanel.add(sixMonthCdrBtn);
        twelveBtnPanel.add(nineMonthCdrBtn);
        twelveBtnPanel.add(twelveMonthCdrBtn);

        packBundleBtnPanel.add(pack);
        packBundleBtnPanel.add(bundle);

        custBtnPanel.add(calendar);
        custBtnPanel.add(butterfly);
        custBtnPanel.add(condor);

        customPanel.add(custBtnPanel, BorderLayout.NORTH);

        // Adds the three month lists in index order, so their on-screen order matches the indices
        // used by Add and checkAddButton.
        for (int i = 0; i < monthSelectors.length; i++)
        {
            monthPanel.add(monthSelectors[i]);
        }

        customPanel.add(monthPanel, BorderLayout.CENTER);

        closeAddPanel.add(close);
        closeAddPanel.add(add);

        // Components stack vertically in this order: pickers, future toggles, fixed spread grid,
        // pack/bundle, custom section, then Close and Add.
        add(contractSelectionPanel);
        add(Box.createVerticalStrut(10));
        JPanel futureTogglePanel = new JPanel(new GridLayout(1, 2));
        futureTogglePanel.add(futureBtn);
        futureTogglePanel.add(futureMatrixBtn);
        add(futureTogglePanel);
        add(twelveBtnPanel);
        add(packBundleBtnPanel);
        add(Box.createVerticalStrut(10));
        add(customPanel);
        add(Box.createVerticalStrut(10));
        add(closeAddPanel);

        setWindowResizable(false);

        // Closing the frame does nothing by itself. The request reaches windowClosing, which
        // removes the window from the desktop.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        // Sized after all components are added so the packed size fits the complete layout.
        packWindow();
        return true;
    }   // end method createGUI()

    private void createCommodityCombo()
	{
    	// The commodity combo starts without a model. populateCommodityCombo gives it one for the
    	// currently selected exchange.
    	commodityCombo = new JComboBox<Object>();		// instrument
        populateCommodityCombo();
	}

    /**
     * Create the button that will close this dialog.
     */
    private void createCloseButton()
    {
        // Close removes this pane from the desktop. If the pane is not on a desktop, the click
        // does nothing.
        close = new JButton(uiBundle.getString("GrdClose"));
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Desktop dt = getDesktop();

                if (dt != null)
                {
                    dt.removeWindow(GrdRowPicker.this);
                }
            }
        });
    }   // end method createCloseButton()

    /**
     * Create the button that will add selected grid rows to the spread grid.
     */
    private void createAddButton()
    {
        // Starts disabled because no row kind is selected yet. checkAddButton enables it once the
        // selection is complete.
        add = new JButton(uiBundle.getString("GrdAdd"));
        add.setEnabled(false);

        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Rows are inserted at the model index of the first selected view row. For
                // example, if view rows 4 and 7 are selected in a sorted table, the model row
                // behind view row 4 is used. With no selection the value stays -1, and addRow
                // receives it unchanged.
                int[] rows = table.getSelectedRows();
                int insertionPoint;

                if ((rows == null) || (rows.length < 1))
                {
                    insertionPoint = -1;
                }
                else
                {
                    insertionPoint = table.viewRowToModelRow(rows[0]);
                }

                // The cast assumes the commodity combo holds Commodity entries, as supplied by the
                // exchange's commodity list.
                Commodity commodity = (Commodity) commodityCombo.getSelectedItem();

                // Add any grid rows that the user has selected.
                if (futureBtn.isSelected())
                {
                    model.addRow(
                        new FutureRow(commodity),
                        insertionPoint);
                }

                // The matrix is the only kind that replaces -1 itself. With 20 rows in the table
                // and nothing selected, the matrix goes in at index 20, after the last row.
                if (futureMatrixBtn.isSelected())
                {
                    if (insertionPoint == -1)
                    {
                        // Position the future matrix at the bottom of the table.
                        insertionPoint = table.getModel().getRowCount();
                    }
                    model.addMatrix(commodity, insertionPoint);
                }

                // Fixed calendar spreads pass their month count as the single gap.
                if (threeMonthCalBtn.isSelected())
                {
                    model.addRow(
                        new CalendarSpreadRow(commodity, 3),
                        insertionPoint);
                }

                if (sixMonthCalBtn.isSelected())
                {
                    model.addRow(
                        new CalendarSpreadRow(commodity, 6),
                        insertionPoint);
                }

                if (nineMonthCalBtn.isSelected())
                {
                    model.addRow(
                        new CalendarSpreadRow(commodity, 9),
                        insertionPoint);
                }

                if (twelveMonthCalBtn.isSelected())
                {
                    model.addRow(
                        new CalendarSpreadRow(commodity, 12),
                        insertionPoint);
                }

                // The gap comes from list 0; choosing the 6-month entry gives
                // CalendarSpreadRow(commodity, 6). checkAddButton enables Add for calendar only
                // when list 0 has a selection.
                if (calendar.isSelected())
                {
                    model.addRow(
                        new CalendarSpreadRow(
                            commodity,
                            ((MonthSpread) monthSelectors[0].getSelectedValue()).getGap()),
                        insertionPoint);
                }

                // Fixed butterflies use the same gap for both legs, for example (3, 3).
                if (threeMonthFlyBtn.isSelected())
                {
                    model.addRow(
                        new ButterflyRow(commodity, 3, 3),
                        insertionPoint);
                }

                if (sixMonthFlyBtn.isSelected())
                {
                    model.addRow(
                        new ButterflyRow(commodity, 6, 6),
                        insertionPoint);
                }

                if (nineMonthFlyBtn.isSelected())
                {
                    model.addRow(
                        new ButterflyRow(commodity, 9, 9),
                        insertionPoint);
                }

                if (twelveMonthFlyBtn.isSelected())
                {
                    model.addRow(
                        new ButterflyRow(commodity, 12, 12),
                        insertionPoint);
                }

                // Custom butterfly gaps come from lists 0 and 1 in that order. Picking 1 and 3
                // gives ButterflyRow(commodity, 1, 3). If either list has no selection, no row is
                // added and nothing is reported.
                if (butterfly.isSelected())
                {
                    MonthSpread firstMonthSpread =
                        (MonthSpread) monthSelectors[0].getSelectedValue();
                    MonthSpread secondMonthSpread =
                        (MonthSpread) monthSelectors[1].getSelectedValue();

                    if ((firstMonthSpread != null) && (secondMonthSpread != null))
                    {
                        model.addRow(
                            new ButterflyRow(
                                commodity,
                                firstMonthSpread.getGap(),
                                secondMonthSpread.getGap()),
                            insertionPoint);
                    }
                }

                // Fixed condors use the one-gap CondorRow constructor. Custom condors below use
                // the three-gap form.
                if (threeMonthCdrBtn.isSelected())
                {
                    model.addRow(
                        new CondorRow(commodity, 3),
                        insertionPoint);
                }

                if (sixMonthCdrBtn.isSelected())
                {
                    model.addRow(
                        new CondorRow(commodity, 6),
                        insertionPoint);
                }

                if (nineMonthCdrBtn.isSelected())
                {
                    model.addRow(
                        new CondorRow(commodity, 9),
                        insertionPoint);
                }

                if (twelveMonthCdrBtn.isSelected())
                {
                    model.addRow(
                        new CondorRow(commodity, 12),
                        insertionPoint);
                }

                // Custom condor gaps are read from lists 0, 1 and 2 in order. The row is added
                // only when all three lists have a selection.
                if (condor.isSelected())
                {
                    MonthSpread firstMonthSpread =
                        (MonthSpread) monthSelectors[0].getSelectedValue();
                    MonthSpread secondMonthSpread =
                        (MonthSpread) monthSelectors[1].getSelectedValue();
                    MonthSpread thirdMonthSpread =
                        (MonthSpread) monthSelectors[2].getSelectedValue();

                    if ((firstMonthSpread != null) && (secondMonthSpread != null) &&
                        (thirdMonthSpread != null))
                    {
                        model.addRow(
                            new CondorRow(
                                commodity,
                                firstMonthSpread.getGap(),
                                secondMonthSpread.getGap(),
                                thirdMonthSpread.getGap()),
                            insertionPoint);
                    }
                }

                // Pack and bundle rows are built from the commodity alone and placed at the same
                // insertion point.
                if (pack.isSelected())
                {
                    model.addRow(
                        new PckRow(commodity),
                        insertionPoint);
                }

                if (bundle.isSelected())
                {
                    model.addRow(
                        new BundleRow(commodity),
                        insertionPoint);
                }
            }
        });
    }   // end method createAddButton()

    public void disposeWindow()
    {
        // Both delegated combo models are disposed before the superclass teardown. Each field may
        // be null if the GUI was never built.
        if (exchangeComboBoxModel != null)
        {
            exchangeComboBoxModel.dispose();
        }

        if (commoditiesComboBoxModel != null)
        {
            commoditiesComboBoxModel.dispose();
        }

        if (table != null)
        {
            // Repeats the constructor's lookup so the same parent is unregistered. If the table's
            // nearest managed window has no desktop, the search restarts one level up from that
            // window's parent component.
            ManagedWindow parentWindow = DesktopUtils.getParentManagedWindow(table);
            if (parentWindow != null)
            {
                if (parentWindow.getDesktop() == null)
                {
                    parentWindow =
                            DesktopUtils.getParentManagedWindow(((Component)parentWindow).getParent());
                }
                parentWindow.unregisterChildWindow(this);
            }
        }

        // Superclass disposal runs last, after this pane's own cleanup.
        super.disposeWindow();
    }   // end method disposeWindow()

    /**
     * Create an exchange combo box.
     * This creates a list of exchanges that support commodities.
     */
    private JComboBox createExchangeCombo()
    {
        JComboBox result = new JComboBox<Object>();

        // Reads the session's reference-data exchange list once. The filtered copy built here does
        // not follow later changes to that list.
        ListModel exchanges = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
        DefaultListModel usableExchanges = new DefaultListModel<Object>();

        // count always equals the copy's size, so add(count++, e) appends and keeps the source
        // order. Entries that are not Exchange objects, or do not use commodities, are skipped.
        int count = 0;
        for (int i = 0; i < exchanges.getSize(); i++)
        {
            Object o = exchanges.getElementAt(i);
            if (!(o instanceof Exchange))
            {
                continue;
            }

            Exchange e = (Exchange) o;
            if (e.usesCommodities())
            {
                usableExchanges.add(count++, e);
            }
        }

        // The combo's model is set before the listener is attached, so this initial setModel does
        // not trigger a commodity refill.
        exchangeComboBoxModel = new DelegatedComboBoxModel(usableExchanges);
        result.setModel(exchangeComboBoxModel);
        // Each exchange selection event rebuilds the commodity combo for the newly chosen
        // exchange.
        result.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	populateCommodityCombo();
            }
        });
        return result;

    }

	// repopulates the commodity combo box based on the selected exchange.
    public void populateCommodityCombo()
    {
        // Does nothing when the exchange combo is empty, or during createGUI before the commodity
        // combo exists.
        Exchange exchange = (Exchange) exchangeCombo.getSelectedItem();

        if ((exchange == null) || (commodityCombo == null))
        {
            return;
        }

        // Each call installs a fresh delegated model over the exchange's commodity list, and the
        // field keeps the latest one so disposeWindow can dispose it.
        commoditiesComboBoxModel = new DelegatedComboBoxModel(exchange.getCommodities(true));
        commodityCombo.setModel(commoditiesComboBoxModel);
    }

    //
    // Toggle the visibility of the sets.
    //
    public void setSetListVisibility()
    {
        // The cascade shows list 2 only for condor, lists 1–2 for butterfly or condor, and lists
        // 0–2 for any custom kind. With butterfly selected, the third flag is cleared and the
        // second and first stay true. Any fixed kind hides all three lists.
        boolean firstVisible = true;
        boolean secondVisible = true;
        boolean thirdVisible = true;

        if (!condor.isSelected())
        {
            thirdVisible = false;

            if (!butterfly.isSelected())
            {
                secondVisible = false;

                if (!calendar.isSelected())
                {
                    firstVisible = false;
                }
            }
        }

        // Visibility changes only which lists appear; a hidden list keeps its selection.
        monthSelectors[0].setVisible(firstVisible);
        monthSelectors[1].setVisible(secondVisible);
        monthSelectors[2].setVisible(thirdVisible);
    }   // end method setSetListVisibility()

    /**
     * Create 3 JList instances that contain available month spreads
     *
     * @return An array of the 3 JList instances.
     */
    private JList[] createMonthSelectors()
    {
        // All three lists share one model, so they offer identical entries. Each JList still has
        // its own selection, so the three gaps are chosen independently.
        monthModel = createMonthModel();

        JList[] result = new JList[3];
        result[0] = new JList(monthModel);
        result[1] = new JList(monthModel);
        result[2] = new JList(monthModel);
        

        // Single selection means getSelectedValue yields the one chosen MonthSpread, or null when
        // nothing is selected. Each list reports changes to valueChanged.
        result[0].setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        result[0].addListSelectionListener(this);
        result[1].setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        result[1].addListSelectionListener(this);
        result[2].setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        result[2].addListSelectionListener(this);

        return result;
    }   // end method createMonthSelectors()

    /**
     * Create the default list model used to populate the spread selectors.
     *
     * @return The list model of month spreads.
     */
    private DefaultListModel createMonthModel()
    {
        DefaultListModel result = new DefaultListModel();

        // Each entry's label is this pattern formatted with its gap, so every label matches the
        // gap it carries.
        String formatText = uiBundle.getString("GrdXMonth");

        // The offered gaps in display order: 1, 2, 3, then every three months up to 24.
        for (int i: new int[] { 1, 2, 3, 6, 9, 12, 15, 18, 21, 24 })
        {
            result.addElement(new MonthSpread(MessageFormat.format(formatText, i), i));
        }

        return result;
    }   // end method createMonthModel()

    /**
     * Stores a printable string and a corresponding month gap for use in spread selection.
     */
    private class MonthSpread
    {
        /**
         * Shown to the user through toString.
         */
        String label;
        /**
         * Month count passed to the row constructors when this entry is selected.
         */
        int gap;

        /**
         * New instance.
         *
         * @param label The label to be displayed for this object.
         * @param gap The month gap that this object represents.
         */
        MonthSpread(String label, int gap)
        {
            this.label = label;
            this.gap = gap;
        }

        /**
         * Get the month gap for this instance.
         *
         * @return The month gap.
         */
        int getGap()
        {
            return gap;
        }

        /**
         * Get the string that will be used to represent this object to the
         * user.
         *
         * @return The string representing this object.
         */
        public String toString()
        {
            // JList's default renderer displays toString, so this label is what appears in the
            // month lists.
            return label;
        }
    }   // end inner class MonthSpread

    /**
     * Runs for every toggle click. Visibility is updated first, then the Add state is rechecked
     * for the newly chosen kind.
     */
    public void actionPerformed(ActionEvent e)
    {
        setSetListVisibility();
        checkAddButton();
    }

    /**
     * A selection change in any month list can complete or break a custom choice, so only the Add
     * state is rechecked here.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        checkAddButton();
    }

    private void checkAddButton()
    {
        // Add stays disabled unless one of the branches below finds enough input.
        boolean enableAddButton = false;

        // For custom kinds, list 0 must have a selection, plus list 1 when butterfly is chosen and
        // list 2 when condor is chosen. For example, butterfly with only list 0 set leaves Add
        // disabled.
        if (calendar.isSelected() || butterfly.isSelected() || condor.isSelected())
        {
            if ((monthSelectors[0].getSelectedValue() != null) &&
                (!butterfly.isSelected() ||
                    (monthSelectors[1].getSelectedValue() != null)) &&
                (!condor.isSelected() ||
                    (monthSelectors[2].getSelectedValue() != null)))
            {
                enableAddButton = true;
            }
        }
        else
        {
            // Any fixed kind, including the future and matrix toggles, enables Add without regard
            // to the month lists.
            if (futureBtn.isSelected() || futureMatrixBtn.isSelected() ||
                threeMonthCalBtn.isSelected() || sixMonthCalBtn.isSelected() || nineMonthCalBtn.isSelected() ||
                twelveMonthCalBtn.isSelected() || threeMonthFlyBtn.isSelected() ||
                sixMonthFlyBtn.isSelected() || nineMonthFlyBtn.isSelected() ||
                twelveMonthFlyBtn.isSelected() || threeMonthCdrBtn.isSelected() ||
                sixMonthCdrBtn.isSelected() || nineMonthCdrBtn.isSelected() ||
                twelveMonthCdrBtn.isSelected() || pack.isSelected() || bundle.isSelected())
            {
                enableAddButton = true;
            }
        }

        add.setEnabled(enableAddButton);
    }   // end method checkAddButton()

    /**
     * Builds the GUI; the boolean result of createGUI is not used.
     */
    protected void init()
    {
        createGUI();
    }

    public GrdRowPicker(GrdModel _model, GrdTable _table)
    {
        // The model receives new rows, and the table supplies the insertion point and the parent
        // window lookup.
        model = _model;
        table = _table;

        setKeepWindow(true);

        // Without a managed parent window the constructor returns early. The pane is then not
        // registered as a child, and the one-time focus listener below is not installed.
        ManagedWindow parentWindow = DesktopUtils.getParentManagedWindow(table);
        if (parentWindow == null)
        {
            return;
        }
        // If the table's nearest managed window is not on a desktop, the search continues from
        // that window's parent component. disposeWindow repeats the same step.
        if (parentWindow.getDesktop() == null)
        {
            parentWindow =
                    DesktopUtils.getParentManagedWindow(((Component)parentWindow).getParent());
        }

        parentWindow.registerChildWindow(this);

        // Register a WindowListener that waits until we've been activated
        addWindowListener(new WindowAdapter()
        {
           // Runs once: focus is requested on the first activation, and the adapter then removes
           // itself, so later activations leave focus alone.
           public void windowActivated(WindowEvent e)
            {
                // Once we're active, request focus
                GrdRowPicker.this.requestFocus();
                // Remove the WindowListener, so this only happens once
                GrdRowPicker.this.removeWindowListener(this);
            }
        });
    }

    public void windowClosing(WindowEvent e)
    {
        // Because the frame does nothing on close by itself, this call is what removes the window
        // from its desktop.
        getDesktop().removeWindow(this);
    }

    /**
     * These window events need no handling by the picker.
     */
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    public boolean isRestorable() { return false; }

    /**
     * The help system looks this pane up under this id.
     */
    public String getHelpId() { return "GridRowPicker"; }

    /**
     * Toggles for the row kinds. All share one ButtonGroup, and Add reads their selection.
     */
    private JToggleButton futureBtn;
    private JToggleButton futureMatrixBtn;
    private JToggleButton threeMonthCalBtn;
    private JToggleButton threeMonthFlyBtn;
    private JToggleButton threeMonthCdrBtn;
    private JToggleButton sixMonthCalBtn;
    private JToggleButton sixMonthFlyBtn;
    private JToggleButton sixMonthCdrBtn;
    private JToggleButton nineMonthCalBtn;
    private JToggleButton nineMonthFlyBtn;
    private JToggleButton nineMonthCdrBtn;
    private JToggleButton twelveMonthCalBtn;
    private JToggleButton twelveMonthFlyBtn;
    private JToggleButton twelveMonthCdrBtn;
    private JToggleButton pack;
    private JToggleButton bundle;
    private JToggleButton calendar;
    private JToggleButton butterfly;
    private JToggleButton condor;
    /**
     * Indices 0, 1 and 2 are the first, second and third gap lists used by the custom calendar,
     * butterfly and condor kinds.
     */
    private JList[] monthSelectors;
    private JButton close;
    private JButton add;
    private JComboBox exchangeCombo;
    private JComboBox commodityCombo;
    /**
     * Kept so disposeWindow can dispose the models installed on the two combos.
     */
    private DelegatedComboBoxModel exchangeComboBoxModel;
    private DelegatedComboBoxModel commoditiesComboBoxModel;
    private GrdModel model;			// spread grid model
    private GrdTable table;			// spread grid table
    /**
     * The single month model shared by all three month lists.
     */
    private DefaultListModel monthModel;
    /**
     * Loaded once when the class initializes. ResourceBundle.getBundle throws
     * MissingResourceException if the bundle cannot be found.
     */
    private static final ResourceBundle uiBundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
}
