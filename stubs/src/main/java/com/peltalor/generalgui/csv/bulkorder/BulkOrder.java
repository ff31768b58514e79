// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.csv.bulkorder;

/**
 * One order of a bulk order file, as text: every field is kept as read (or typed), the tool
 * validates and converts them. The localised fields are what the grid shows; file and load time
 * say where the order came from.
 */
public class BulkOrder {

    private String buySell;
    private String lots;
    private String orderType;
    private String price1;
    private String price2;
    private String price3;
    private String exchange;
    private String commodity;
    private String maturity;
    private String account;
    private String gtDate;
    private String reference;
    private String triggerTime;
    private String priority;
    private boolean checked;
    private String file;
    private String loadTime;
    private String localisedOrderType;
    private String localisedExchange;
    private String localisedCommodity;
    private String localisedMaturity;

    public BulkOrder() {
    }

    public String getBuySell() { return buySell; }
    public void setBuySell(String buySell) { this.buySell = buySell; }

    public String getLots() { return lots; }
    public void setLots(String lots) { this.lots = lots; }

    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }

    public String getPrice1() { return price1; }
    public void setPrice1(String price1) { this.price1 = price1; }

    public String getPrice2() { return price2; }
    public void setPrice2(String price2) { this.price2 = price2; }

    public String getPrice3() { return price3; }
    public void setPrice3(String price3) { this.price3 = price3; }

    public String getExchange() { return exchange; }
    public void setExchange(String exchange) { this.exchange = exchange; }

    public String getCommodity() { return commodity; }
    public void setCommodity(String commodity) { this.commodity = commodity; }

    /** The contract date (or maturity name) of the tradable. */
    public String getMaturity() { return maturity; }
    public void setMaturity(String maturity) { this.maturity = maturity; }

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }

    /** Good-till date, dd/MM/yyyy. */
    public String getGtDate() { return gtDate; }
    public void setGtDate(String gtDate) { this.gtDate = gtDate; }

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }

    /** Trigger date and time, dd/MM/yyyy hh:mm:ss. */
    public String getTriggerTime() { return triggerTime; }
    public void setTriggerTime(String triggerTime) { this.triggerTime = triggerTime; }

    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }

    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }

    public String getLoadTime() { return loadTime; }
    public void setLoadTime(String loadTime) { this.loadTime = loadTime; }

    public String getLocalisedOrderType() { return localisedOrderType != null ? localisedOrderType : orderType; }
    public void setLocalisedOrderType(String s) { this.localisedOrderType = s; }

    public String getLocalisedExchange() { return localisedExchange != null ? localisedExchange : exchange; }
    public void setLocalisedExchange(String s) { this.localisedExchange = s; }

    public String getLocalisedCommodity() { return localisedCommodity != null ? localisedCommodity : commodity; }
    public void setLocalisedCommodity(String s) { this.localisedCommodity = s; }

    public String getLocalisedMaturity() { return localisedMaturity != null ? localisedMaturity : maturity; }
    public void setLocalisedMaturity(String s) { this.localisedMaturity = s; }

    /** The fields in file column order (see BulkOrderCsvFileWriter.COLUMNS). */
    public String[] toFields() {
        return new String[] { buySell, lots, orderType, price1, price2, price3, exchange, commodity, maturity,
                account, gtDate, reference, triggerTime, priority };
    }

    /** Sets the field of a file column (index into BulkOrderCsvFileWriter.COLUMNS). */
    public void setField(int column, String value) {
        switch (column) {
            case 0: buySell = value; break;
            case 1: lots = value; break;
            case 2: orderType = value; break;
            case 3: price1 = value; break;
            case 4: price2 = value; break;
            case 5: price3 = value; break;
            case 6: exchange = value; break;
            case 7: commodity = value; break;
            case 8: maturity = value; break;
            case 9: account = value; break;
            case 10: gtDate = value; break;
            case 11: reference = value; break;
            case 12: triggerTime = value; break;
            case 13: priority = value; break;
            default: break;
        }
    }

    @Override
    public String toString() {
        return buySell + " " + lots + " " + exchange + "/" + commodity + "/" + maturity + " " + orderType + " @" + price1
                + " " + account;
    }
}
