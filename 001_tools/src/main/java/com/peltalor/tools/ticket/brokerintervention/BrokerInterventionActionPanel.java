/*
 * Builds the broker intervention editor: a toolbar with Delete, Add and remaining-lots buttons, a
 * grid of order specifications backed by BrokerInterventionTableModel, and a bottom strip with the
 * submit button, the close-after-trade checkbox and an error label. Every child control shares the
 * one TradeTicketModel passed in. Grid row selection flows through RowSelectionListener into the
 * table model's current row. The Delete handler and addRow detach that listener while they move
 * the selection themselves, so the grid's own selection event does not start a second row switch.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.layoutmanagers.InverseBorderLayout;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Contains the number of cancel lots, price, reference and order type, and
 * confirm button.
 */
public class BrokerInterventionActionPanel extends JPanel implements Disposable
{
    /**
     * Ticket model shared with every child control; the checkbox, the table model and all buttons
     * read and write its state.
     */
    private TradeTicketModel model;

    /** The font used in the grid */
    private final static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 14);

    /** Close on trade */
    private JCheckBox closeAfterTrade = new JCheckBox(TicketUtil.CLOSE_AFTER_TRADE);

    /** The colunm definitions for the grid */
    private static final ColumnDefinition[] COLUMN_DEFINITIONS =
    {
        new ColumnDefinition(BrokerInterventionTableModel.Column.ORDER_TYPE_COLUMN.toString(), "Type", "Order Type", 10,
            2, 0),
        new ColumnDefinition(BrokerInterventionTableModel.Column.LOTS_COLUMN.toString(), "Lots", "Lots", 10,
            2, 0),
        new ColumnDefinition(BrokerInterventionTableModel.Column.PRICE_COLUMN.toString(), "Price", "Price", 15,
            2, 0),
        new ColumnDefinition(BrokerInterventionTableModel.Column.REFERENCE_COLUMN.toString(), "Ref", "Ref", 30,
            2, 0)
    };

    /** The color rule class for the grid */
    private static final String COLOR_RULE = "com.peltalor.tools.ticket.brokerintervention.BrokerInterventionColorRule";

    /** The grid definition for the broker intervention grid */
    private static final GridDefinition GRID_DEFINITION =
        new GridDefinition("biGrid", Color.WHITE, Color.BLACK, GUIColors.COLOR_LIGHT_YELLOW,
            Color.BLACK, 1, DEFAULT_FONT, DEFAULT_FONT, false, false, false, false, true, false, 1, 0,
            BrokerInterventionTableModel.Column.values().length, null, null, COLOR_RULE,
            COLUMN_DEFINITIONS);

    /**
     * Created in the constructor before createGUI because both the grid and the submit button are
     * built on it.
     */
    private BrokerInterventionTableModel tableModel;

    private ProMarkGrid grid;

    /**
     * Kept in a field so the Delete handler and addRow can remove and re-add this same instance
     * around their own selection changes.
     */
    private RowSelectionListener rowSelectionListener;

    /** The add and remove buttons */
    private JButton addBtn, removeBtn;

    public BrokerInterventionActionPanel(TradeTicketModel model)
    {
        this.model = model;
        this.tableModel = new BrokerInterventionTableModel(model);

        // The checkbox starts from the model's close-after-action flag and writes each toggle
        // straight back, so the submit button reads the current choice when it fires.
        closeAfterTrade.setSelected(model.getCloseAfterAction());
        closeAfterTrade.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                model.setCloseAfterAction(closeAfterTrade.isSelected());
            }

        });
        // The north panel's handlers use grid, which is only assigned in createCenterPanel; those
        // handlers run only on clicks, after construction has finished.
        createGUI();
    }

    /**
     * Created the gui.
     */
    private void createGUI()
    {
        setLayout(new BorderLayout());
        add(createNorthPanel(), BorderLayout.NORTH);
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);
    }

    /**
     * @return The north panel
     */
    private JComponent createNorthPanel()
    {
        JPanel result = new JPanel(new FlowLayout(FlowLayout.LEFT));

        addBtn = new BrokerInterventionAddButton(this.model, this);

        removeBtn = new JButton("Delete");
        removeBtn.setIcon(ImageManager.getImageIcon(getClass(),
            "/com/peltalor/generalgui/images/remove.gif"));
        removeBtn.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Detaching the listener keeps the setSelectedRow call below from reaching
                // setCurrentRow, which would hand the row being left to the ticket model again;
                // removeCurrentRow has already reset the current row to 0.
                grid.removeGridListener(rowSelectionListener);
                tableModel.removeCurrentRow();
                // start editing the new row;
                grid.setSelectedRow(tableModel.getCurrentRow());
                grid.addGridListener(rowSelectionListener);
            }

        });

        result.add(removeBtn);
        result.add(addBtn);
        result.add(new BrokerInterventionRemainingButton(this.model, this));

        return result;
    }

    /**
     * This returns the central panel
     * 
     * @return The center panel
     */
    private JComponent createCenterPanel()
    {
        this.grid = new ProMarkGrid(GRID_DEFINITION, tableModel);
        grid.setPreferredSize(new Dimension(800, 200));
        // Single selection lets RowSelectionListener take just the first selected index as the row
        // being edited.
        grid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.rowSelectionListener = new RowSelectionListener();
        // Row 0 is selected before the listener is attached, so this initial selection does not
        // run setCurrentRow; the table model already starts at row 0.
        grid.setSelectedRow(0);
        grid.addGridListener(this.rowSelectionListener);
        return grid;
    }

    /**
     * This returns the bottom panel
     * 
     * @return The bottom panel
     */
    private JComponent createSouthPanel()
    {
        JPanel result = new JPanel(new InverseBorderLayout(2));

        // The submit button gets the table model itself because it submits using the table model's
        // current row.
        result.add(new BrokerInterventionSubmitButton(this.model, this.tableModel), BorderLayout.CENTER);
        result.add(closeAfterTrade, BorderLayout.WEST);

        JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        errorPanel.add(new BrokerInterventionErrorLabel(this.model));
        
        result.add(errorPanel, BorderLayout.EAST);

        return result;
    }

    @Override
    public void dispose()
    {
        // Disposes the table model, which removes its own listener from the ticket model.
        this.tableModel.dispose();
    }

    /**
     * Forwards grid selection changes to the table model; only selection changes matter here, and
     * the other callbacks do nothing.
     */
    private class RowSelectionListener implements GridListener
    {

        @Override
        public void gridRowSelectionChanged(GridEvent evt)
        {
            if (grid.getSelectedRowCount() > 0)
            {
                // With single selection at most one index is selected, so index 0 is the chosen
                // row; when nothing is selected the current row stays unchanged.
                int row = grid.getSelectedRows()[0];
                tableModel.setCurrentRow(row);
            }
        }

        @Override
        public void gridFocusCellChanged(GridEvent evt)
        {
        }

        @Override
        public void gridActiveCellChanged(GridEvent evt)
        {
        }

        @Override
        public void gridCellClicked(GridEvent evt)
        {
        }

        @Override
        public void gridCellDoubleClicked(GridEvent evt)
        {
        }

    }

    /**
     * Called by the Add and remaining buttons: passes the current row to
     * addNewBrokerInterventionOrderSpec, then makes row 0 the edited row in both the table model
     * and the grid. The selection listener is off meanwhile, so the grid's selection event does
     * not call setCurrentRow a second time.
     */
    public void addRow()
    {
        grid.removeGridListener(this.rowSelectionListener);
        this.model.addNewBrokerInterventionOrderSpec(this.tableModel.getCurrentRow());
        // start editing the new row
        tableModel.setCurrentRow(0);
        grid.setSelectedRow(tableModel.getCurrentRow());
        grid.addGridListener(this.rowSelectionListener);
    }

}
