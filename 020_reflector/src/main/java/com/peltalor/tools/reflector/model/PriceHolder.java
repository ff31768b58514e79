/*
 * Carries one price together with the flags and last volume that describe it, all set through the
 * constructor. The nariyuki-market flag, the nariyuki flag and the column lock are not constructor
 * arguments, so they start false. While the nariyuki-market flag is false, the over, under,
 * reference and nariyuki getters all return false. The working-order flag is the only constructor
 * value that has a setter.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;

public class PriceHolder {

    private boolean isMovementIndicator;
    private Price price;
    private boolean insideMarket;
    private boolean bidPrice;
    private boolean offerPrice;
    private boolean overPrice;
    private boolean underPrice;
    private boolean isReferencePrice;
    private boolean highPrice;
    private boolean lowPrice;
    private int lastVolume;
    private boolean columnLock;
    private boolean isNariyukiMarket;
    private boolean isNariyuki;
    private boolean isAboveLimit;
    private boolean isBelowLimit;
    private boolean isWorkingOrderPrice;
    private boolean isWorkingBidOrderPrice;
    private boolean isWorkingOfferOrderPrice;

    /**
     * isInsideMarket comes after lastVolume in this parameter list, so callers must match the
     * order by position.
     */
    public PriceHolder(Price price, boolean isMovementIndicator, boolean isBidPrice, boolean isOfferPrice, boolean isOverPrice, boolean isUnderPrice, boolean isReferencePrice, boolean isHighPrice, boolean isLowPrice, int lastVolume, boolean isInsideMarket, boolean isAboveLimit, boolean isBelowLimit, boolean isWorkingOrderPrice, boolean isWorkingBidOrderPrice, boolean isWorkingOfferOrderPrice) {
        this.price = price;
        this.isMovementIndicator = isMovementIndicator;
        this.insideMarket = isInsideMarket;
        this.lastVolume = lastVolume;
        this.bidPrice = isBidPrice;
        this.offerPrice = isOfferPrice;
        this.overPrice = isOverPrice;
        this.underPrice = isUnderPrice;
        this.isReferencePrice = isReferencePrice;
        this.highPrice = isHighPrice;
        this.lowPrice = isLowPrice;
        this.isAboveLimit=isAboveLimit;
        this.isBelowLimit=isBelowLimit;
        this.isWorkingOrderPrice = isWorkingOrderPrice;
        this.isWorkingBidOrderPrice = isWorkingBidOrderPrice;
        this.isWorkingOfferOrderPrice = isWorkingOfferOrderPrice;
    }

    public boolean isMovementIndicator() {
        return isMovementIndicator;
    }

    public Price getPrice() {
        return price;
    }

    public int getLastVolume() {
        return lastVolume;
    }

    public boolean isInsideMarket() {
        return insideMarket;
    }

    /**
     * Derived rather than stored: a last volume of 0 gives false, and 1 or more gives true.
     */
    public boolean isLastPrice() {
        return lastVolume > 0;
    }

    public boolean isBestBid() {
        return bidPrice;
    }

    public boolean isBestOffer () {
        return offerPrice;
    }

    /**
     * Gated by the nariyuki-market flag: with overPrice true but setNariyukiMarket never called,
     * this returns false.
     */
    public boolean isOverPrice() {
        return isNariyukiMarket && overPrice;
    }

    public boolean isUnderPrice() {
        return isNariyukiMarket && underPrice;
    }

    public boolean isReferencePrice() {
        return isNariyukiMarket && isReferencePrice;
    }

    public boolean isHighPrice() {
        return highPrice;
    }

    public boolean isLowPrice() {
        return this.lowPrice;
    }

    public void setColumnLock(boolean b) {
        columnLock = b;
    }

    public boolean isColumnLock() {
        return columnLock;
    }

    public boolean isNariyukiMarket() {
        return isNariyukiMarket;
    }

    public void setNariyukiMarket(boolean value) {
        isNariyukiMarket = value;
    }

    public boolean isNariyuki() {
        return isNariyukiMarket && isNariyuki;
    }

    public void setNariyuki(boolean value) {
        isNariyuki = value;
    }

    public boolean isAboveLimit() {
      return isAboveLimit;
    }

    public boolean isBelowLimit() {
      return isBelowLimit;
    }
    public boolean isWorkingOrderPrice() {
      return isWorkingOrderPrice;
    }

    public void setWorkingOrderPrice(boolean isWorkingOrderPrice) {
        this.isWorkingOrderPrice = isWorkingOrderPrice;
    }

    /**
     * Returns the working bid order flag, not the best bid flag that isBestBid reports.
     * isOfferPrice likewise returns the working offer order flag.
     */
    public boolean isBidPrice() {
      return isWorkingBidOrderPrice;
    }

    public boolean isOfferPrice() {
      return isWorkingOfferOrderPrice;
    }

}
