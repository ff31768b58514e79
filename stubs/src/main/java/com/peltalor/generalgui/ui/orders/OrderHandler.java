// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.swingext.BasicAction;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * The order context of one window: the selected tradable, account(s), lots, prices, reference and
 * the other order fields, plus the order operations that go through the session's OrderManager.
 * Every change fires a property change named after the field ("selectedTradable",
 * "selectedAccount", "lots", "price0", "price1", "reference", "bigReference", "selectedOrders",
 * "IMPLIEDS", "clipsize", "minclipsize", "hiddenVolume", "syomsPriority", "syomsTriggerTime",
 * "autoLots", "selectedPositionFilter", "orderType", "OPEN_CLOSE_CHANGED", "speculativeHedgeType").
 */
public interface OrderHandler {

    /** What a ticket is doing. */
    enum TicketMode { BUY_OR_SELL, BUY, SELL, AMEND, BROKER_INTERVENTION }

    /** The wholesale (two sided) and OCO order kinds a ticket can build. */
    enum WholeSaleAndOCO { CROSS, BLOCK, BASIS, AA, OCO }

    /** How an iceberg's visible clip is chosen. */
    enum IcebergType { FIXED, RANDOM }

    /** Whether protection offsets are given in ticks or as prices. */
    enum ProtectOrderTickType {
        POTT_TICK, POTT_PRICE;

        public static ProtectOrderTickType fromInteger(int i) {
            return i == 1 ? POTT_PRICE : POTT_TICK;
        }
    }

    /** The two reference fields of an order. */
    enum Reference { REFERENCE, BIG_REFERENCE }

    // listeners
    void addPropertyChangeListener(PropertyChangeListener l);
    void addPropertyChangeListener(String property, PropertyChangeListener l);
    void removePropertyChangeListener(PropertyChangeListener l);
    void removePropertyChangeListener(String property, PropertyChangeListener l);

    // life cycle and copies
    void addRef();
    void dispose();
    OrderHandler clone();
    OrderHandler getCopy();
    void copy(OrderHandler other);
    Component getParent();
    void loadState(Preferences node) throws BackingStoreException;
    void saveState(Preferences node) throws BackingStoreException;

    // selection
    Tradable getSelectedTradable();
    void setSelectedTradable(Tradable tradable);
    void setSelectedTradable(Tradable tradable, boolean changeDefaults);
    TraderAccount getSelectedAccount();
    TraderAccount getSelectedAccount(int index);
    void setSelectedAccount(TraderAccount account);
    void setSelectedAccount(int index, TraderAccount account);
    Map<Integer, TraderAccount> getTraderAcctMap();
    void checkDefaultTraderAccount();
    Order[] getSelectedOrders();
    void setSelectedOrders(Order[] orders);
    boolean hasValidOrderContext();
    String getSelectedPositionFilter();
    void setSelectedPositionFilter(String filter);

    // order fields
    int getLots();
    void setLots(int lots);
    void setLots(Integer lots);
    void resetLotsToDefault();
    boolean getAutoLots();
    void setAutoLots(boolean autoLots);
    boolean isLotsEdited();
    void setMinValue(int min);
    int getMaxLots();
    Price getPrice(int index);
    void setPrice(int index, Price price);
    void resetPrices();
    String getReference();
    void setReference(String reference);
    String getBigReference();
    void setBigReference(String reference);
    boolean getImpliedPrices();
    void setImpliedPrices(boolean implieds);
    int getClipSize();
    void setClipSize(Integer clipSize);
    int getMinClipSize();
    void setMinClipSize(Integer clipSize);
    int getHiddenVolume();
    void setHiddenVolume(int volume);
    int getPriority();
    void setPriority(int priority);
    void setPriority(Integer priority);
    Date getTriggerTime();
    void setTriggerTime(Date time);
    Date getGoodTillDate();
    void setGoodTillDate(Date date);
    OrderType getOrderType();
    void setOrderType(OrderType orderType);
    int getOpenClose();
    void setOpenClose(int openClose);
    SpeculativeHedgeType getSpeculativeHedgeType();
    void setSpeculativeHedgeType(SpeculativeHedgeType type);
    void setSpeculativeHedgeType(SpeculativeHedgeType type, boolean fire);
    TicketMode getTicketMode();
    IcebergType getIcebergType();
    void setIcebergType(IcebergType type);
    void enableDefaultLots(boolean enable);
    int[] getSupportedTicketTypes();
    int[] getSupportedOrderTypes(Exchange exchange);
    void checkEnabled();
    boolean canTrade(Tradable tradable, Price price, int priceType);

    // actions
    BasicAction getAction(String name);
    BasicAction[] getPullActions();
    void setShortKeys(JComponent component);

    // order operations (through the session's OrderManager)
    Order newOrder(OrderSpecification spec, boolean confirm, Component comp) throws OrderException;
    Order newOrder(OrderSpecification spec, OrderSpecification spec2, boolean confirm, Component comp)
        throws OrderException;
    Order[] newBuySellOrders(OrderSpecification sellSpec, OrderSpecification buySpec, boolean confirm,
                             Component comp) throws OrderException;
    boolean amendOrder(Order order, OrderAmendment amendment, Component comp) throws OrderException;
    boolean amendOrder(Order order, OrderAmendment amendment, Component comp, boolean confirm)
        throws OrderException;
    boolean amendOrders(List<Order> orders, OrderAmendment amendment, Component comp) throws OrderException;
    boolean splitAmendOrders(List<Order> orders, int lots, Component comp) throws OrderException;
    boolean lifoAmendOrders(List<Order> orders, int lots, Component comp) throws OrderException;
    boolean cancelOrder(Order order, Component comp) throws OrderException;
    int cancelOrders(com.peltalor.api.BuySell side, Tradable tradable, Price price, TraderAccount account,
                     Component comp) throws OrderException;
    void gotoMarket(Order order, Component comp) throws OrderException;
    Order activateOrder(Order order) throws OrderException;
    void checkOrder(Order order, boolean checked) throws OrderException;
    void rfq() throws OrderException;
    void rfqCMECross() throws OrderException;

    /** Which ticket field an algo tag stands for ({@code AlgoTag.getPatsField()}); 0 is none. */
    int LOTS_FIELD = 1;
    int PRICE1_FIELD = 2;
    int PRICE2_FIELD = 3;
}
