/*
 * Table model for the broker intervention grid, presenting the ticket's spec list plus one extra
 * row being edited. The edited row, at index currentRow, reads its values live from
 * TradeTicketModel; every other row reads a stored OrderSpecification, with the Column enum
 * supplying a getter for each source. setCurrentRow and removeCurrentRow move the edited row under
 * a shared re-entry guard, and submit detaches the list while the ticket model submits. Any ticket
 * property change repaints just the edited row.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.api.OrderSpecification;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * This is the table model that is used with the table
 * in the broker intervention panel.  It is called via the grid.
 */
public class BrokerInterventionTableModel extends AbstractListTableModel implements Disposable,
    PropertyChangeListener
{
    private static final Logger logger = Logger.getLogger(BrokerInterventionTableModel.class);
    
    /** The row that is currently being edited */
    private int currentRow = 0;
    
    private TradeTicketModel model;
    
    BrokerInterventionTableModel(TradeTicketModel model)
    {
        super(model.getBrokerInterventionOrderSpecs());
        this.model = model;
        // Registered for all properties, since any ticket change can alter what the edited row
        // shows.
        model.addPropertyChangeListener(this);
    }
    
    

    /**
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only the edited row draws from the ticket model, so only that row is refreshed.
        this.fireTableRowsUpdated(currentRow, currentRow);       
    }



    /**
     * @return The row that is currently being edited
     */
    public int getCurrentRow()
    {
        return this.currentRow;
    }

    /**
     * Re-entry guard shared by setCurrentRow and removeCurrentRow, so a listener reacting to one
     * row switch cannot start another.
     */
    private boolean currentlyChangingRow = false;
    
    /**
     * Sets the row that is currently being edited
     * @param row The row that is currently being edited
     */
    public void setCurrentRow(int row)
    {
        // List events are muted while the spec list changes, so the grid does not refresh in the
        // middle of a row switch. While submit has the list detached, the grid's re-selection of
        // the edited row changes nothing.
        if (this.getModel() == null) return;
        if ((row < 0) || this.currentlyChangingRow)
        {
            return;
        }
        this.getModel().removeListDataListener(this);
        this.currentlyChangingRow = true;
        if (row != this.currentRow)
        {
            // The row being left is handed to the ticket model before currentRow changes, so it is
            // passed with its old index.
            this.model.addNewBrokerInterventionOrderSpec(this.currentRow);
            this.currentRow = row;
            if (row > -1)
            {
                model.startEditingBrokerInterventionOrderSpec(row);
            }
        }
        this.currentlyChangingRow = false;
        this.getModel().addListDataListener(this);
    }
    
    public boolean isCellInvalid(int row, int column)
    {
        // Only the lots column is checked: a null or non-positive count is invalid, so 0 or -1
        // lots mark the cell while 1 does not.
        if (Column.values()[column] == Column.LOTS_COLUMN)
        {
            Integer lots = (Integer)getValueAt(row, column);
            return (lots == null) || (lots.intValue() <= 0);
        }
        return false;
    }

    public void submit(int currentRow)
    {
       ListModel lmodel = this.getModel();
       // Detached for the duration of submitBrokerInterventionSpecs, which receives the edited row
       // index; setCurrentRow checks for this null list.
       this.setModel(null);
       this.model.submitBrokerInterventionSpecs(currentRow);
       this.setModel(lmodel);
    }



    public void removeCurrentRow()
    {
        // Fewer than 2 rows means only the edited row exists, so nothing stored can be removed.
        if (this.getRowCount() < 2)
        {
            return;
        }
        if (this.currentlyChangingRow)
        {
            return;
        }
        this.currentlyChangingRow = true;
        int rowToGoTo = this.currentRow == 0 ? 1 : 0;
        // Whichever row was current, the ticket model is told to start editing spec 0 and the
        // edited row resets to 0.
        this.model.startEditingBrokerInterventionOrderSpec(0);
        this.currentRow = 0;
        this.currentlyChangingRow = false;       
    }



    /**
     * Each Column holds one getter pair: getValue reads a stored spec, getModelValue reads the
     * ticket model for the edited row.
     */
    private interface ValueGetter
    {
        Object getValue(OrderSpecification spec);
        
        Object getModelValue(TradeTicketModel model);
    }
    
    public  enum Column
    {
        ORDER_TYPE_COLUMN(new ValueGetter()
        {
            @Override
            public Object getValue(OrderSpecification spec)
            {
                return spec.getOrderType();
            }
            
            @Override
            public Object getModelValue(TradeTicketModel model)
            {
                return model.getOrderType();
            }
        }), 
        
        LOTS_COLUMN(new ValueGetter()
        {
            @Override
            public Object getValue(OrderSpecification spec)
            {
                return spec.getLots();
            }
            @Override
            public Object getModelValue(TradeTicketModel model)
            {
                return model.getLots();
            }
        }),
        
        PRICE_COLUMN(new ValueGetter()
        {
            @Override
            public Object getValue(OrderSpecification spec)
            {
                // Price is shown only for order types needing at least one price; with no order
                // type it is null.
                if ((spec.getOrderType() != null) && (spec.getOrderType().getNumPricesReqd() > 0))
                {
                    return spec.getPrice();
                }
                return null;
            }
            @Override
            public Object getModelValue(TradeTicketModel model)
            {
                if ((model.getOrderType() != null) && (model.getOrderType().getNumPricesReqd() > 0))
                {
                    return model.getPrice(0);
                }
                return null;
            }
        }),

        /**
         * The second price comes from price index 1 of the ticket model and is not filtered by
         * order type.
         */
        PRICE2_COLUMN(new ValueGetter()
        {
            @Override
            public Object getValue(OrderSpecification spec)
            {
                return spec.getPrice2();
            }
            @Override
            public Object getModelValue(TradeTicketModel model)
            {
                return model.getPrice(1);
            }
        }),
        REFERENCE_COLUMN(new ValueGetter()
        {
            @Override
            public Object getValue(OrderSpecification spec)
            {
                return spec.getReference();
            }
            @Override
            public Object getModelValue(TradeTicketModel model)
            {
                return model.getReference();
            }
        });

         
        ValueGetter getter;
        
        Column(ValueGetter getter)
        {
            this.getter = getter;
        }
    }

    
    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount()
    {
        // Counts all five Column constants, PRICE2_COLUMN included.
        return Column.values().length;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows map around the edited row: with currentRow 1 and two stored specs, row 0 reads spec
        // 0, row 1 reads the ticket model, and row 2 is shifted down to read spec 1.
        if (rowIndex == this.currentRow)
        {
            return  Column.values()[columnIndex].getter.getModelValue(model);
        }
        if (rowIndex > this.currentRow)
        {
            rowIndex--;
        }
        final OrderSpecification spec = (OrderSpecification) this.getModel().getElementAt(rowIndex);
        if (spec == null)
        {
            return null;
        }
        
        return Column.values()[columnIndex].getter.getValue(spec);
    }

    /**
     * For the broker intervention table model
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        // Returns the enum constant name, the same string used as the key of each ColumnDefinition
        // in the action panel.
        return Column.values()[columnIndex].toString();
    }

    /**
     * @see com.peltalor.util.AbstractListTableModel#getRowCount()
     */
    @Override
    public int getRowCount()
    {
        // The extra row is the edited one, so an empty spec list still yields 1 row.
        return super.getRowCount() + 1;
    }

    /**
     * @see com.peltalor.util.AbstractListTableModel#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        model.removePropertyChangeListener(this);
        
    }
}
