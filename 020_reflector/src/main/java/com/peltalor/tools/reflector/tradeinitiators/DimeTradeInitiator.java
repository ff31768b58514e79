/*
 * Base for the bid and offer dime initiators, which fix buy/sell, lots type and price type but
 * allow order type and trade action to change.
 */
package com.peltalor.tools.reflector.tradeinitiators;

import com.peltalor.api.BuySell;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DimeTradeInitiator extends TradeInitiator { 
   
   public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005"; 
  
   public DimeTradeInitiator(String id)
   {
      super(id);
   }

   
   @Override 
   public boolean canChangeBuySell() 
   { 
         return false; 
   } 
    
   @Override 
   public boolean canChangeLotsType() 
   { 
         return false; 
   } 
    
   @Override 
   public boolean canChangeOrderType() 
   { 
         return true; 
   } 
    
   @Override 
   public boolean canChangePriceType() 
   { 
         return false; 
   } 
    
   @Override 
   public boolean canChangeTradeAction() 
   { 
         return true; 
   } 
    
   /**
    * Default is a confirmed BUY with entered lots and -1, 2 as the last two values; the bid
    * subclass inherits it, while the offer subclass overrides only the side, to SELL.
    */
   @Override 
   public
   void setDefaults()
   {
         setDefaults(TradeActionCreator.CONFIRM_TRADE,BuySell.BUY,LotsType.LOTS_ENTERED,-1,2);
   }
}
