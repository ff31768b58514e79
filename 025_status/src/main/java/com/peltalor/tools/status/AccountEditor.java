/*
 * A table cell editor that lets the user pick a new trader account for an order row and sends an
 * amendment carrying only that account. getTableCellEditorComponent first records the row's order
 * and order handler in fields, then either refuses to edit or loads the widget with the cell's
 * current account. When the widget later fires its action event, actionPerformed reads those
 * fields, so it depends on that earlier call. A successful amend stops editing; an OrderException
 * is logged and shown in a dialog while editing continues.
 */
package com.peltalor.tools.status;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.MappedTableModel;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.EventObject;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class AccountEditor extends BasicCellEditor implements ActionListener, Disposable
{
    private static Logger logger = Logger.getLogger( AccountEditor.class );
    
    private AccountSelectionWidget accountWidget;
    private OrderHandler orderHandler;

    private Order order;
    
    public AccountEditor() 
    {
        // Passes null as the widget's nullName argument.
        this( null );
    }

    public AccountEditor( String nullName ) 
    {
        // Handed to the widget. The override returns a null parent, and propertyChange replaces
        // the inherited handling without calling super, so every other property change is ignored
        // here.
        final OrderHandler activeHandler =
        new DefaultOrderHandler()
        {
            @Override
            public Component getParent()
            {
                return null;
            }
            
            // Need to intercept the expiry status change for
            // the selected security to null the value of the combo
            @Override
            public void propertyChange( PropertyChangeEvent evt ) 
            {
                // The event must be the ExpiryStatus change of the exact selected tradable
                // instance (identity, not equals); the null check matters because getExpiryStatus
                // is called on it next.
                if (   evt.getPropertyName().equals("ExpiryStatus")
                    && ((getSelectedTradable()) != null)
                    && (evt.getSource() == getSelectedTradable()) )
                {
                    if ( getSelectedTradable().getExpiryStatus() == ExpiryStatus.PURGED )
                    {
                        setSelectedTradable( null ); 
                    }
                }
            }
        };
        
        this.accountWidget = new AccountSelectionWidget( 
            "Amend Account:", nullName, activeHandler );
        
        accountWidget.addActionListener( this );

        accountWidget.setAutoCommit( false );
        
        // Registers the widget as the editor component, which is why getComponent can cast it
        // back.
        setComponent( this.accountWidget );
    }
    
    /**
     * Returns the account selected in the <code>AccountSelectionWidget</code>.
     */
    public Object getCellEditorValue()
    {
        // Reads the widget's current account, not the value the cell started with.
        return this.accountWidget.getAccount();
    }

    /**
     * Default implementation. Returns an <code>AccountSelectionWidget</code>.
     */
    public AccountSelectionWidget getComponent()
    {
        return (AccountSelectionWidget) super.getComponent();
    }
    
    /**
     * Returns a configured <code>AccountSelectionWidget</code>, or null if
     * the account of the order cannot be amended.
     */
    public Component getTableCellEditorComponent
    (
        JTable            table, 
        Object            value, 
        boolean           isSelected, 
        int               row, 
        int               column 
    )
    {
        // When the model is not a MappedTableModel the order and handler fields keep whatever an
        // earlier call left. The wrapped model must be a DefaultOrderTableModel or the cast throws
        // ClassCastException.
        if ( table.getModel() instanceof MappedTableModel )
        {
            MappedTableModel mtm = (MappedTableModel) table.getModel();
            DefaultOrderTableModel model = (DefaultOrderTableModel) mtm.getModel();
            // Translates the displayed row into the wrapped model's row so the order fetched
            // matches the row shown.
            int realRow = mtm.mappedRowToRealRow( row );
            this.order        = model.getOrder( realRow );
            this.orderHandler = model.getOrderHandler();
        }
        
        // Bit 1 of the amendable fields flags the account
        if( order != null 
         && (order.getOrderInfo().getAmendableFields() & 1) == 0)
        {
            return null;
        }

        // A non-null value that is not a TraderAccount throws ClassCastException here.
        this.accountWidget.setAccount( (TraderAccount) value );
        return this.accountWidget;
    }

    /**
     * Prevents the cell editor widget from activating on a right click.
     */
    @Override
    public boolean isCellEditable( EventObject e )
    {
        // BUTTON3 is the right mouse button; any other event, mouse or not, falls through to the
        // superclass decision.
        if (   e instanceof MouseEvent
            && ((MouseEvent) e).getButton() == MouseEvent.BUTTON3 )
        {
            return false;
        }
        return super.isCellEditable( e );
    }

    /**
     * Responds to the cell editing component's action events.
     */
    public void actionPerformed( ActionEvent e )
    {
        // Check required event from editable component
        
        if (   order != null 
            && orderHandler != null
            && e.getActionCommand().equals( 
                   "ACCOUNT_SELECTION_ACTION") )
        {
            // Reached only after getTableCellEditorComponent has set both order and handler and
            // the command matches.
            TraderAccount selectedAccount // Get event component's value
                = this.accountWidget.getAccount();

            if ( selectedAccount == null )
            {
                return; // Ignore
            }

            // An identity comparison: a different object describing the same account still counts
            // as a change and is sent.
            if ( selectedAccount == order.getOrderInfo().getTraderAccount() )
            {
                return; // Ignore - account not changed
            }

            // Just send the amend request with the current account value
            
            OrderAmendment amendment 
                = new OrderAmendment(
                      selectedAccount, null,
                      null, -1, -1 );

            try { // to amend order
                // stopCellEditing runs only when amendOrder returns without throwing, so a failed
                // amend leaves the editor open.
                orderHandler.amendOrder(order,amendment,accountWidget);
                stopCellEditing();
            } catch(OrderException oe) {
                logger.error(
                      "Exception when amending trader account " 
                    + oe.getMessage() );
                reportError(oe);
            }
        }
    }

    private void reportError( Exception e )
    {
        // Uses the window holding the widget as the dialog's parent.
        Component topLevel = GuiUtils.getTopLevelComponent( getComponent() );
        DialogPane.showMessageDialog( topLevel, e.getMessage() );
    }
    
    public void dispose() 
    {
        // The guard lets dispose run even if construction failed before the widget was assigned.
        if ( accountWidget != null )
        {
            accountWidget.dispose();
        }
    }
}
