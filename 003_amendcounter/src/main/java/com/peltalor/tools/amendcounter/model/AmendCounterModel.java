package com.peltalor.tools.amendcounter.model;

import com.peltalor.api.OrderStats;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.amendcounter.dataobj.AmendCounterDO;
import com.peltalor.util.AbstractListTableModel;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

/**
 * The model for AmendCounter
 */
public class AmendCounterModel extends AbstractListTableModel implements Disposable, PropertyChangeListener
{
    public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-" + ("2005");

    /** The instance of our logger to use for all instance operations in this class. */
    private static Logger logger = Logger.getLogger(AmendCounterModel.class);

    /** The index of the Exchange column */
    public static final int EXCHANGE_COLUMN = 0;
    /** The index of the place column */
    public static final int PLACE_COLUMN = 1;
    /** The index of the amend column */
    public static final int AMEND_COLUMN = 2;
    /** The index of the cancel column */
    public static final int CANCEL_COLUMN = 3;
    /** The index of the fill column */
    public static final int FILL_COLUMN = 4;

    /** Maximum size */
    public static final int MAX_SIZE = 200;

    /** The column names */
    public static final String[] COL_NAMES = new String[]{"Exchange", "Place", "Amend", "Cancel", "Fill"};

    /** The column classes */
    public static final Class[] COL_CLASSES = new Class[]{String.class, Integer.class, Integer.class, Integer.class, Integer.class};
    /** The list of AmendCounterDO objects */
    private final DefaultListModel data = new DefaultListModel();
    /** Reference to the order stats from our session */
    private OrderStats orderStats;

    /**
     * Creates a new AmendCounterModel.
     */
    public AmendCounterModel()
    {
        // The list model must be in place before the order-stats listener is registered, since a
        // callback may add rows right away.
        super.setModel(data);
        
        //Add myself to the orderStats as a PropertyChangeListener        
        this.orderStats = SessionContext.getSessionContext().getSession().getOrderManager().getOrderStats();
        // The stats object keeps a reference to this model until dispose is called; a model that
        // is never disposed keeps receiving updates and is not collected.
        this.orderStats.addPropertyChangeListener(this);
    }    
        
    /**
     * Returns the column count
     *
     * @return number of columns
     */
    @Override
    public int getColumnCount()
    {
        return COL_NAMES.length;
    }

    /**
     * Returns the name of the specified column.
     *
     * @param columnIndex The column number.
     * @return String
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        return COL_NAMES[columnIndex];
    }

    /**
     * @param rowIndex    the row index.
     * @param columnIndex the column index.
     * @return the value of the cell
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Throws if rowIndex is out of range; an unknown column index yields null.
        AmendCounterDO acdo = (AmendCounterDO) data.get(rowIndex);

        switch (columnIndex)
        {
            case EXCHANGE_COLUMN:
                return acdo.getExchangeName();
            case PLACE_COLUMN:
                return acdo.getPlaceCount();
            case AMEND_COLUMN:
                return acdo.getAmendCount();
            case CANCEL_COLUMN:
                return acdo.getCancelCount();
            case FILL_COLUMN:
                return acdo.getFillCount();
        }
        return null;
    }

    /**
     * Remove the listener so the model can be GCd
     */
    public void dispose()
    {
        this.orderStats.removePropertyChangeListener(this);
    }
    
    /**
     * Callback from the orderstats data
     * 
     * @param evt Details of the property change
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String property = evt.getPropertyName();
                
        //The property will be the exchange name, so look for the data object!
        AmendCounterDO acdo = new AmendCounterDO(property);
        
        // New exchanges go in at the top, so the newest exchange is row 0 and existing rows shift
        // down by one.
        if(!data.contains(acdo))
            data.add(0, acdo);
        
        // Linear search by key; after an insert the match is always found at row 0.
        for(int i = 0; i < data.size(); i++)
        {
            AmendCounterDO dataObj = (AmendCounterDO)data.get(i);
            
            if(dataObj.equals(acdo))
            {
                //Update the new Object and fire the event
                dataObj.update((Map<OrderStats.CounterType, Integer>)evt.getNewValue());
                // Only the matched row is repainted; its cells are read again through getValueAt.
                fireTableRowsUpdated(i,i);
                return;
            }            
        }
    }
}
