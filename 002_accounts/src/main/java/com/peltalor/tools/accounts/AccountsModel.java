/*
 * Backs an accounts grid with a DefaultListModel of TraderAccount objects kept in sorted order.
 * Rows are found by binary search, and new accounts are inserted at the search's insertion point.
 * The instance for selected accounts shows all four columns. The instance for available accounts
 * hides IsDefault by shifting every column index by one. Both check the owning AccountGroup's
 * default: the available list never takes it in, and the selected list never gives it up.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.TraderAccount;
import com.peltalor.util.AbstractListTableModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

public class AccountsModel extends AbstractListTableModel
{
    DefaultListModel model;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Indices into COLUMN_NAMES and COLUMN_CLASSES before the shift is applied.
     */
    public static final int IS_DEFAULT_COLUMN = 0;
    public static final int ACCOUNT_NAME = 1;
    public static final int BACK_OFFICE_ID = 2;
    public static final int TRADABLE_COLUMN = 3;
    
    public static final String[] COLUMN_NAMES = { "IsDefault", "AccountName", "BackOfficeID", "Tradable" };
    public static final Class[] COLUMN_CLASSES = { Boolean.class, String.class, String.class, String.class };
    
    private boolean isSelectedAccounts = false;
    /**
     * Set to 1 in the available model, which then reports three columns, and its view column 0
     * maps to COLUMN_NAMES[1], "AccountName".
     */
    private int shiftColumn = 0;
    private AccountGroup accountGroup;
    
    
    public AccountsModel(boolean isSelectedAccounts, AccountGroup accountGroup)
    {
        this.accountGroup = accountGroup;
        this.isSelectedAccounts = isSelectedAccounts;
        model = new DefaultListModel();
        setModel(model);
        if(!isSelectedAccounts)
        {
           shiftColumn = 1;
        }
    }

   public int getColumnCount()
   {
      return COLUMN_NAMES.length - shiftColumn;
   }
   
   public String getColumnName(int columnIndex)
   {
      return COLUMN_NAMES[columnIndex+shiftColumn];
   }
   
   public Class getColumnClass(int columnIndex)
   {
      return COLUMN_CLASSES[columnIndex+shiftColumn];
   }

   public void setValueAt(Object value, int rowIndex, int columnIndex)
   {
      columnIndex += shiftColumn;
      // Only ticking the IsDefault cell has an effect: the row's account becomes the group
      // default, and the whole table is refreshed so the previous tick clears. Any other edit is
      // ignored.
      if(columnIndex == IS_DEFAULT_COLUMN && (Boolean)value == true)
      {
         TraderAccount traderAccount = (TraderAccount)getModel().getElementAt(rowIndex);
         accountGroup.setGroupDefaultAccount(traderAccount);
         fireTableDataChanged();
      }
   }

   public Object getValueAt(int rowIndex, int columnIndex)
   {
      Object value = null;
      TraderAccount traderAccount = (TraderAccount)getModel().getElementAt(rowIndex);
      columnIndex += shiftColumn;
      switch(columnIndex)
      {
         case IS_DEFAULT_COLUMN:
         {
            // Compares by identity, so only the exact object held as the group default shows
            // ticked.
            value = (traderAccount == accountGroup.getGroupDefaultAccount());
            break;
         }
         case ACCOUNT_NAME:
         {
            value = traderAccount.getFullDisplayName();
            break;
         }
         case BACK_OFFICE_ID:
         {
            value = traderAccount.getBackOfficeID();
            break;
         }
         case TRADABLE_COLUMN:
         {
             // Tradable accounts show the bundle's "Tradable" text, and all others show its
             // "ViewOnly" text.
             value = traderAccount.isTradable() ? bundle.getString("Tradable") : bundle.getString("ViewOnly");
            break;
         }
         default: 
         {
         }
      }
      return value;
   }
   
   public TraderAccount getTraderAccout(int row) 
   {
      return (TraderAccount)model.getElementAt(row);
   }

   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      boolean editable = false;
      if(columnIndex != ACCOUNT_NAME && columnIndex != BACK_OFFICE_ID && columnIndex != TRADABLE_COLUMN)
      {
         editable = true;
      }
      return editable;
   }

   public boolean add(TraderAccount traderAccount)
   {
      boolean result = false;
      int index = getTraderAccountRow(traderAccount);
      // For a missing account, binarySearch returns -(insertion point) - 1, and the next line
      // turns that back into the insertion point. Adding B to [A, C] gives -2, so B goes to index
      // 1. As Arrays.binarySearch requires, TraderAccount must be comparable.
      if (index < 0 && (isSelectedAccounts || traderAccount != accountGroup.getGroupDefaultAccount()))
      {
         index = -(index + 1);
         ( (DefaultListModel) getModel() ).add(index, traderAccount);
         result = true;
      }
      return result;
   }

   public void addAll(Collection<? extends TraderAccount> accounts)
   {
      for (TraderAccount traderAccount : accounts)
      {
         add(traderAccount);
      }
   }

   public boolean remove(Object o)
   {
      boolean result = false;
      // Anything that is not a TraderAccount is ignored, and the selected model will not remove
      // the group default.
      if(!(o instanceof TraderAccount) || (isSelectedAccounts && o == accountGroup.getGroupDefaultAccount()))
      {
         return result;
      }
      int row = getTraderAccountRow((TraderAccount) o);
      if (row >= 0)
      {
         model.removeElementAt(row);
         result = true;
      }
      return result;
   }

   /**
    * Returns true when at least one element was removed.
    */
   public boolean removeAll(Collection<?> c)
   {
      boolean result = false;
      for (Object o : c)
      {
         if (remove(o))
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * Removes each element in turn, so in the selected model the group default stays behind.
    */
   public void removeAll()
   {
      for (Object o : getAllElements())
      {
         remove(o);
      }
   }

   public TraderAccount get(int index)
   {
      return (TraderAccount) model.getElementAt(index);
   }

   public Object[] getAllElements()
   {
      return model.toArray();
   }

   public int getSize()
   {
      return model.size();
   }

   /**
    * Returns -1 for null. Otherwise it returns the Arrays.binarySearch result: the row when found,
    * or a negative value that encodes the insertion point.
    */
   public int getTraderAccountRow(TraderAccount traderAccount)
   {
      int index = -1;
      if (traderAccount != null)
      {
         index = Arrays.binarySearch(getAllElements(), traderAccount);
      }
      return index;
   }
}
