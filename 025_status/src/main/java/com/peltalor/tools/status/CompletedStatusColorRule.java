/*
 * Picks the foreground and background color for each cell of the completed-orders table. The row
 * entry's color type and row parity give base colors; model columns 4 to 8 then switch to buy or
 * sell colors, with stop variants for a listed set of order types. Error colors from the
 * superclass override both, and a helper may still adjust the pair. Results go into one static
 * two-element array shared by every instance and call, so a caller must read it before the next
 * call.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.types.Pair;

import java.awt.Color;

import javax.swing.JTable;

/**
 * <code>CompletedStatusColorRule</code>
 */
public class CompletedStatusColorRule extends AbstractStatusColorRule
{

    public static final String COPYRIGHT
        = "Copyright (c) Sample Trading Corp 2000-2006";

    /**
     * Static and reused: each call overwrites and returns this same array.
     */
    private static final Color[] colors = new Color[2]; // (0) FG, (1) BG

    private static final GUIColor COMPLETED_ALT_BG
        = StatusTool.COLOR_STATUS_COMPLETED_ALT_BG;

    private static final GUIColor COMPLETED_BG
        = StatusTool.COLOR_STATUS_COMPLETED_BG;

    private static final GUIColor COMPLETED_FG
        = StatusTool.COLOR_STATUS_COMPLETED_FG;

    private static final GUIColor FLASH
        = StatusTool.COLOR_STATUS_FLASH;

    /**
     * Created per instance, but it works on the shared static array.
     */
    private ObjectStatusColorRuleHelper objectStatusHelper
        = new ObjectStatusColorRuleHelper();
    
    /* (non-Javadoc)
     * @see com.peltalor.tools.status.AbstractStatusColorRule#getCellColors(javax.swing.JTable, java.lang.Object, int, int, boolean, boolean)
     */
    public Color[] getCellColors(
                                  JTable         table, 
                                  Object         value,
                                  int            row,  
                                  int            column, 
                                  boolean        isSelected, 
                                  boolean        hasFocus )
    {
        // Obtain the row entry and order object - if one exists

        AbstractCompoundObjectTableModel.TableRowEntry tre = getTableRowEntry(table, row);

        // Without a row entry a fresh black-on-white array is returned, skipping the error-color
        // and helper overrides.
        if ( tre == null )
        {
            return new Color[] { Color.BLACK, Color.WHITE };
        }
        
        // The object may be null, leaving buySell null; a non-Order object throws
        // ClassCastException.
        Order order = (Order) tre.getObject();

        BuySell buySell = null;
        
        if ( order != null )
        {
            buySell = order.getBuySell();
        }  

        // The column switch below uses the model index so colors follow the data when the user
        // rearranges view columns.
        int modelIndex = table.convertColumnIndexToModel( column );
        
        Color color = null;
        Color foreBg = null;
        
        // For non-negative rows this equals row % 2; example: row 3 gives 5 % 2 = 1, odd, so
        // COMPLETED_BG.
        boolean isEven = ( row + 2 ) % 2 == 0;

        // Types 0 and 1 give the same colors, as do 2 and 3; 4 and 5 ignore parity; 7 uses FLASH
        // behind the completed foreground. Any other value leaves both colors null until later
        // steps.
        switch ( tre.getColorType() ) 
        {   
            case 0 :
                
                color = isEven 
                         ? COMPLETED_ALT_BG.getColor()
                         : COMPLETED_BG.getColor();

                foreBg = COMPLETED_FG.getColor();
                break;
                
            case 1 :
                
                color = isEven
                         ? COMPLETED_ALT_BG.getColor()
                         : COMPLETED_BG.getColor();

                foreBg = COMPLETED_FG.getColor();
                break;

            case 2 :
                
                color = isEven
                          ? MEL_ALT_BG.getColor()
                          : MEL_BG.getColor();

                foreBg = MEL_FG.getColor();
                break;

            case 3 :
                
                color = isEven
                          ? MEL_ALT_BG.getColor()
                          : MEL_BG.getColor();

                foreBg = MEL_FG.getColor();
                break;
                
            case 4 :
                
                color = MEL_LEG_ALT_BG.getColor();
                foreBg = MEL_LEG_FG.getColor();
                break;
                
            case 5 :
                
                color = MEL_LEG_BG.getColor();
                foreBg = MEL_LEG_FG.getColor();
                break;
                
            case 7 :
                
                color = FLASH.getColor();
                foreBg = COMPLETED_FG.getColor();
                break;

        } // end switch
        
        // Model columns 4 to 8 replace whatever the color type chose.
        switch ( modelIndex ) 
        {   
            case 4 :
            case 5 :
            case 6 :
            case 7 :
            case 8 :

                // A null order or order type yields 0, which takes the default branch.
                int orderType = (order != null && order.getOrderType() != null)? order.getOrderType().getOrderTypeId() : 0;
                
                switch ( orderType ) 
                {   
                    // Stop Orders
                    
                    case 5 :
                    case 13 :
                    case 14 :
                    case 16 :
                    case 27 :
                    case 28 :
                    case 52 :
                    case 55 :
                    case 10006 :
                    case 10007 :    
            
                        // A null buySell is not BUY, so it gets the sell colors.
                        color = (buySell == BuySell.BUY)
                                 ? STOP_BUY_BG.getColor()
                                 : STOP_SELL_BG.getColor(); 
                        
                        foreBg = (buySell == BuySell.BUY)
                                 ? STOP_BUY_FG.getColor()    
                                 : STOP_SELL_FG.getColor();
                        break;
                    default : 
                        
                        color = (buySell == BuySell.BUY)
                                 ? BUY_BG.getColor()
                                 : SELL_BG.getColor(); 
                        
                        foreBg = (buySell == BuySell.BUY)
                                 ? BUY_FG.getColor()    
                                 : SELL_FG.getColor();
                        break;
                }
                break;
        }    

        // A non-null pair overrides both colors: first is foreground, second background.
        Pair<Color, Color> errorColors = super.getErrorColor( order ); 
        
        if( errorColors != null )
        {
            foreBg = errorColors.getFirst();           
            color = errorColors.getSecond();
        }
        
        colors[1] = color;
        colors[0] = foreBg;

        // The helper receives the same array, so any change it makes is what the caller gets back.
        objectStatusHelper.overrideColors( 
            order, // may be null 
            colors );

        return colors;
    }
}
