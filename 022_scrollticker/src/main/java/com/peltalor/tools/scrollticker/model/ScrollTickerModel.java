package com.peltalor.tools.scrollticker.model;

import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

/**
 * The ticker model of the scroll ticker.
 *
 */
public class ScrollTickerModel extends TickerModel {

  /** The Serial ID */
  private static final long serialVersionUID = 6556785833314924052L;

  /**
   * Check if the given object can be processed by this model.<br>
   * <br>
   * This model accepts all objects of type 0 with a volume of at least the configured volume
   * value, and all RFQ objects.
   * 
   * @param displayObject the DisplayObject to check
   * @return true if the TickerDisplayObject can be processed by this model, otherwise false
   */
  public boolean canProcessObject(TickerDisplayObject displayObject) {
    // Trade ticks (type 0) pass only when their volume reaches the configured threshold; the
    // volume is truncated to an int first, so fractional parts are dropped before comparing.
    if (displayObject.type == 0
            && displayObject.getVolume().intValue() >= volumeValue) {
      return true;
    } else if (isRFQType(displayObject)) {
      return true;
    } else if (displayObject.type == 2) {
      return false;
    }
    return false;
  }
}
