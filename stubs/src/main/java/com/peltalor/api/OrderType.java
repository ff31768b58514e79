// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An order type an exchange accepts. The id decides how the stand-in engine treats it:
 * 1 market, 2 limit, 3 stop, 4 stop-limit, 6/7 synthetic stop / stop-limit, 42-45 wholesale,
 * 202 broker intervention, 501-507 FIX algos, 10010+ synthetic types registered by tools.
 */
public class OrderType {

    /** Every ticket type id a ticket can show. */
    public static final int[] ALL_TICKET_TYPES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    private final String orderType;
    private final String exchangeName;
    private final int orderTypeId;
    private final OrderPriceType[] priceTypes;
    private final int numVolumesReqd;
    private String shortDisplayName;
    private String fullDisplayName;
    private int ticketTypeId;
    private int numDatesReqd;
    private int numTimesReqd;
    private boolean inactiveSupported = true;
    private boolean multiDayOrder;
    private String[] amendableOrderTypes = new String[0];
    private List<AlgoTag> algoTags = new ArrayList<AlgoTag>();
    private transient PropertyChangeSupport changes;

    public OrderType(String orderType, String exchangeName, int orderTypeId, OrderPriceType[] priceTypes, int numVolumesReqd) {
        this.orderType = orderType;
        this.exchangeName = exchangeName;
        this.orderTypeId = orderTypeId;
        this.priceTypes = priceTypes == null ? new OrderPriceType[0] : priceTypes.clone();
        this.numVolumesReqd = numVolumesReqd;
        this.shortDisplayName = orderType;
        this.fullDisplayName = orderType;
        this.ticketTypeId = isFixAlgo(orderTypeId) ? 3 : 0;
        this.multiDayOrder = false;
    }

    /** The type's name as the exchange knows it. */
    public String getOrderType() { return orderType; }

    public String getName() { return orderType; }

    public String getExchangeName() { return exchangeName; }

    public int getOrderTypeId() { return orderTypeId; }

    public OrderPriceType[] getPriceTypes() { return priceTypes.clone(); }

    public int getNumPricesReqd() { return priceTypes.length; }

    public int getNumVolumesReqd() { return numVolumesReqd; }

    public String getShortDisplayName() { return shortDisplayName; }

    public String getFullDisplayName() { return fullDisplayName; }

    public void setDisplayNames(String shortName, String fullName) {
        this.shortDisplayName = shortName;
        this.fullDisplayName = fullName;
    }

    public int getTicketTypeId() { return ticketTypeId; }

    public void setTicketTypeId(int id) { this.ticketTypeId = id; }

    public int getNumDatesReqd() { return numDatesReqd; }

    public void setNumDatesReqd(int n) { this.numDatesReqd = n; }

    public int getNumTimesReqd() { return numTimesReqd; }

    public void setNumTimesReqd(int n) { this.numTimesReqd = n; }

    public boolean isMultiDayOrder() { return multiDayOrder; }

    public void setMultiDayOrder(boolean b) { this.multiDayOrder = b; }

    public boolean isInactiveSupported() { return inactiveSupported; }

    public void setInactiveSupported(boolean b) { this.inactiveSupported = b; }

    /** Names of the types an order of this type may be amended to. */
    public String[] getAmendableOrderTypes() { return amendableOrderTypes.clone(); }

    public void setAmendableOrderTypes(String[] names) { this.amendableOrderTypes = names == null ? new String[0] : names.clone(); }

    /** The algo parameters of the type (the server may fail to deliver them: AlgoException). */
    public List<AlgoTag> getAlgoTags() throws AlgoException { return algoTags; }

    public void setAlgoTags(List<AlgoTag> tags) { this.algoTags = tags == null ? new ArrayList<AlgoTag>() : new ArrayList<AlgoTag>(tags); }

    public boolean isAlgo() { return !algoTags.isEmpty() || isFixAlgo(); }

    public boolean isFixAlgo() { return isFixAlgo(orderTypeId); }

    public static boolean isFixAlgo(int orderTypeId) { return orderTypeId >= 501 && orderTypeId <= 507; }

    /** An exchange type priced by a stop (trigger) price; a tool's synthetic type (a bracket) is no stop unless it says so. */
    public boolean isStop() { return !isSynthetic() && Arrays.asList(priceTypes).contains(OrderPriceType.STOP_PRICE); }

    /** A type that works at a limit price once live. */
    public boolean isLimit() { return Arrays.asList(priceTypes).contains(OrderPriceType.LIMIT_PRICE); }

    /** A type that trades at the market (no price). */
    public boolean isMarket() { return priceTypes.length == 0; }

    /** A type id that stands for a stop (3, 4, 6, 7, 27, 28). */
    public static boolean isStop(int orderTypeId) {
        switch (orderTypeId) {
            case 3: case 4: case 6: case 7: case 27: case 28:
                return true;
            default:
                return false;
        }
    }

    public boolean isBrokerIntervention() { return orderTypeId == 202; }

    /** Type id a broker works the parts of such an order with (limit). */
    public int getRecommendedSubOrderType() { return 2; }

    public boolean isTimeTriggered() { return numTimesReqd > 0; }

    public boolean isOCO() { return orderTypeId == 16; }

    public boolean isWholeSale() { return orderTypeId >= 42 && orderTypeId <= 49; }

    /** Handled by a tool's synthetic order manager rather than by the exchange. */
    public boolean isSynthetic() { return orderTypeId >= 10000; }

    /** Synthetic types that the client manages itself (as opposed to server-side synthetics). */
    public boolean isRealSynthetic() { return isSynthetic(); }

    public ExpiryStatus getExpiryStatus() { return null; }

    public void addPropertyChangeListener(PropertyChangeListener l) { support().addPropertyChangeListener(l); }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) { support().addPropertyChangeListener(name, l); }

    public void removePropertyChangeListener(PropertyChangeListener l) { support().removePropertyChangeListener(l); }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) { support().removePropertyChangeListener(name, l); }

    private synchronized PropertyChangeSupport support() {
        if (changes == null) {
            changes = new PropertyChangeSupport(this);
        }
        return changes;
    }

    public String toString() { return shortDisplayName; }
}
