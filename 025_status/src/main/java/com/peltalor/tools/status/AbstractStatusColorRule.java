/*
 * Gives Status grid colour rules a shared set of order and package row colours, each bound once at
 * class load to the matching StatusTool setting. It also offers a helper that yields a fixed
 * colour pair for an order in the error state. Subclasses read these constants directly and can
 * call getErrorColor, where a null result means no error colouring applies.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.util.compound.AbstractCompoundObjectColorRule;
import com.peltalor.util.types.Pair;

/**
 * An object colour rule that handles the various colours used for order and
 * package rows in the Status grid. The methods are applicable to any rules that
 * need these concepts.
 */
public abstract class AbstractStatusColorRule extends AbstractCompoundObjectColorRule {
   /**
    * Each constant aliases a StatusTool setting, so a colour is changed in StatusTool rather than
    * here.
    */
   protected static final GUIColor BUY_BG = StatusTool.COLOR_STATUS_BUY_BG;
   protected static final GUIColor BUY_FG = StatusTool.COLOR_STATUS_BUY_FG;

   protected static final GUIColor MEL_ACTIVE_BG = StatusTool.COLOR_STATUS_MEL_ACTIVE_BG;
   protected static final GUIColor MEL_ACTIVE_FG = StatusTool.COLOR_STATUS_MEL_ACTIVE_FG;
   protected static final GUIColor MEL_ALT_BG = StatusTool.COLOR_STATUS_MEL_ALT_BG;
   protected static final GUIColor MEL_BG = StatusTool.COLOR_STATUS_MEL_BG;
   protected static final GUIColor MEL_FG = StatusTool.COLOR_STATUS_MEL_FG;
   protected static final GUIColor MEL_LEG_ACTIVE_BG = StatusTool.COLOR_STATUS_MEL_LEG_ACTIVE_BG;
   protected static final GUIColor MEL_LEG_ACTIVE_FG = StatusTool.COLOR_STATUS_MEL_ACTIVE_FG;
   protected static final GUIColor MEL_LEG_ALT_BG = StatusTool.COLOR_STATUS_MEL_ALT_BG;
   protected static final GUIColor MEL_LEG_BG = StatusTool.COLOR_STATUS_MEL_LEG_BG;
   protected static final GUIColor MEL_LEG_FG = StatusTool.COLOR_STATUS_MEL_LEG_FG;

   protected static final GUIColor SELL_BG = StatusTool.COLOR_STATUS_SELL_BG;
   protected static final GUIColor SELL_FG = StatusTool.COLOR_STATUS_SELL_FG;

   protected static final GUIColor STOP_BUY_BG = StatusTool.COLOR_STATUS_STOP_BUY_BG;
   protected static final GUIColor STOP_BUY_FG = StatusTool.COLOR_STATUS_STOP_BUY_FG;
   protected static final GUIColor STOP_SELL_BG = StatusTool.COLOR_STATUS_STOP_SELL_BG;
   protected static final GUIColor STOP_SELL_FG = StatusTool.COLOR_STATUS_STOP_SELL_FG;

   protected static final GUIColor INACTIVE_FG = StatusTool.COLOR_STATUS_INACTIVE_FG;
   protected static final GUIColor INACTIVE_BG = StatusTool.COLOR_STATUS_INACTIVE_BG;
   protected static final GUIColor HUNG_BG = StatusTool.COLOR_HUNG_BG;
   protected static final GUIColor HUNG_FG = StatusTool.COLOR_HUNG_FG;

   /**
    * Returns a pair whose first element is the foreground and second the background, so callers
    * must read it in that order. Returns null for a null order, an order without info, or any
    * state other than the error state.
    */
   protected Pair<java.awt.Color, java.awt.Color> getErrorColor(Order order) {
      if ((order != null) && (order.getOrderInfo() != null)) {
         // order state 23 marks an order in error
         if (order.getOrderInfo().getOrderState() == 23) {
            // The background is derived by darkening Color.red, paired with white text so the text
            // stays readable.
            java.awt.Color bgColor = java.awt.Color.red.darker();
            java.awt.Color fgColor = java.awt.Color.white;
            return new Pair<java.awt.Color, java.awt.Color>(fgColor, bgColor);
         }
      }
      return null;
   }
}
