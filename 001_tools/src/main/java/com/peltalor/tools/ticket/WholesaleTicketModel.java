package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Holds the second side of a wholesale ticket together with the order-type-specific fields edited
 * by WholesalePanel.
 */
public class WholesaleTicketModel extends TradeTicketModel implements PropertyChangeListener {
    private boolean isUseFAK;
    private boolean isRFQ;
    private ArrayList<Price> lstPrices = new ArrayList<Price>();
    private String bidUser;
    private String offerUser;
    private String isinCode;
    private String cashPrice;
    private String methodology;
    private String referenceNo;

    public WholesaleTicketModel(TradingContext context,AbstractTradingTool tool) {
        super(context,tool); // delegate to super
        /*No account is selected by default*/
        setSelectedAccount(null);
    }

    /* get the leg prices */
    public ArrayList<Price> getPrices() {
        return lstPrices;
    }

    public void setPrices(ArrayList<Price> prices) {
        // Keeps the list that was passed in, not a copy. reset clears that same list in place.
        this.lstPrices = prices;
    }

    public String getBidUser() {
        return bidUser;
    }
    
    /* Set the Bid User For The Allocation */
    public void setBidUser(String bidUser) {
        this.bidUser = bidUser;
    }

    public String getOfferUser() {
        return offerUser;
    }

    /* Set the Offer User For The Allocation */
    public void setOfferUser(String offerUser) {
        this.offerUser = offerUser;
    }
    
    /* Set the ISIN Code For The Basis */
    public void setIsinCode(String isinCode) {
        this.isinCode = isinCode;
    }
    
    public String getIsinCode(){
        return isinCode;
    }
    
    /* Set the Cash Price For The Basis */
    public void setCashPrice(String cashPrice){
        this.cashPrice = cashPrice;
    }
    
    public String getCashPrice(){
        return cashPrice;
    }
    
    /* Set the Methodology For The Basis */
    public void setMethodology(String methodology){
        this.methodology = methodology;
    }    
    
    public String getMethodology(){
        return methodology;
    }
    
    /* Set the Reference No For The Basis */
    public void setReferenceNo(String referenceNo){
        this.referenceNo = referenceNo;
    }
    
    public String getReferenceNo(){
        return referenceNo;
    }

    public boolean isUseFAK()
    {
        return isUseFAK;
    }

    public void setUseFAK(boolean isUseFAK)
    {
        this.isUseFAK = isUseFAK;
    }

    public boolean isRFQ() {
        return isRFQ;
    }

    public void setRFQ(boolean isRFQ) {
        this.isRFQ = isRFQ;
    }

    /* Resets The Model */
    public void reset() {
        // The user, ISIN, cash price, methodology and reference-number fields are not cleared
        // here. Only the reference, the RFQ and FAK flags and the leg prices are reset.
        setReference("");
        isRFQ = false;
        isUseFAK = false;
        lstPrices.clear();
    }

    /* overrides set price to notify only if the price is different, or if the old price is not null and the new one is */
    public void setPrice(int i, Price price) {
        // Returns early when the same instance is passed, when both values are null, or when the
        // values are equal. In those cases tracking stays on and no event fires.
        if (prices[i] == price || prices[i] != null && prices[i].equals(price)) {
            //no change so let's skip notify    
            return;
        }
        // Any real change turns off price tracking for this index.
        priceTracking[i] = false;

        Price old = prices[i];
        // Once the early return has run, price.equals(prices[i]) can't be true here, so this
        // branch is reached only with a null price and a non-null old one.
        if (price == null || price.equals(prices[i])) {
            if (price == null && null != prices[i]) {
                prices[i] = price;
                firePropertyChange("price" + i, old, price);
            }
        } else {
            // A clone is stored so that later changes to the caller's object don't alter the
            // model. The event still carries the caller's instance.
            prices[i] = price.getClone();
            firePropertyChange("price" + i, old, price);
        }
        setAmended(checkIfAmended());
    }

    public Price getPrice(int index) {
        return prices[index];
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if ("lots".equalsIgnoreCase(propertyName)) {
            // Throws NumberFormatException if the new value is null or not an integer.
            setLots(Integer.parseInt(String.valueOf(evt.getNewValue())));
        }
    }
}
