/*
 * Turns a set of orders into recap report rows that group fills by tradable and show a
 * lot-weighted average price for each side. The constructor first sorts the orders with
 * TradableComparator. It then collates them into RecapFill entries keyed by display text, storing
 * each order's fill ListModel under the buy or sell side and summing the filled lots. It also
 * keeps incomplete strategy orders aside and attaches the optional listener. getRecapRecords later
 * reads those models and emits one row per price for plain tradables, or paired buy/sell leg rows
 * for strategies. The static helpers return an average only for orders that share one tradable and
 * don't mix buy and sell.
 */
package com.peltalor.tools.status;

import com.peltalor.api.BuySell;
import com.peltalor.api.Fill;
import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.status.reports.RecapRecord;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class RecapUtil {
    /**
     * Supplies the "RecapContractHeader" pattern that labels each group in getRecapRecords.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Insertion-ordered, so groups come out in the order their keys were first met in the sorted
     * orders.
     */
    private Map<String, RecapFill> collatedMap;
    /**
     * Strategy orders that were not completed when collated; exposed through getWorkingOrders.
     */
    private List<Order> workingOrders;
    /**
     * May be null, as getAvgPrice passes; it is attached only where it also implements
     * ListDataListener or PropertyChangeListener.
     */
    private EventListener eventListener;

    public RecapUtil( final EventListener eventListener, final Order[] orders ) {
        this.eventListener = eventListener;
        // Sorting must come before collating, because the map's insertion order fixes the order of
        // the report groups.
        final Order[] sortedOrders = sortOrdersByContractExpiry(orders);
        collateOrders( sortedOrders );
    }

    private void collateOrders( final Order[] orders ) {
        collatedMap = new LinkedHashMap<String, RecapFill>();
        workingOrders = new ArrayList<Order>();

        Map<String, RecapFill> map = collatedMap;

        // One builder serves every order; it is emptied before each key because
        // getCollatedOrdersKey appends to it.
        StringBuilder keyStringBuf = new StringBuilder( 128 );

        for( int i = 0; i < orders.length; i++ ) {
            final Order order = orders[ i ];
            final Tradable tradable = order.getTradable();

            keyStringBuf.delete( 0, keyStringBuf.length() );
            final String mapKey = getCollatedOrdersKey(keyStringBuf, tradable);

            // Orders whose tradables give the same key share one RecapFill, and the first such
            // order's tradable becomes its orderTradable.
            RecapFill recapFill = map.get( mapKey );

            if( recapFill == null ) {
                recapFill = new RecapFill( tradable );
                map.put( mapKey, recapFill );
            }

            // Order-level filled lots; for strategies these sums, not the fill lots, are the
            // divisor of the average.
            final int filledLots = order.getOrderInfo().getFilledLots();

            List<ListModel> list;

            // Any side other than BUY is counted as a sell.
            if( order.getBuySell() == BuySell.BUY ) {
                recapFill.setFilledBuyLots( recapFill.getFilledBuyLots() + filledLots );
                list = recapFill.getBuyFills();
            } else {
                recapFill.setFilledSellLots( recapFill.getFilledSellLots() + filledLots );
                list = recapFill.getSellFills();
            }

            // The ListModel itself is kept; its elements are read only when getRecapRecords runs.
            final ListModel lm = order.getFills();
            list.add( lm );

            if( eventListener != null && eventListener instanceof ListDataListener ) {
                lm.addListDataListener( ( ListDataListener )eventListener );
            }

            // Only strategy orders not yet completed get the filledLots listener and are added to
            // workingOrders.
            if( tradable.getType() == Tradable.Type.STRATEGY && !order.getOrderInfo().isCompleted() ) {
                if( eventListener != null && eventListener instanceof PropertyChangeListener ) {
                    order.addPropertyChangeListener( "filledLots", ( PropertyChangeListener )eventListener );
                }

                workingOrders.add( order );
            }
        }
    }

    /**
     * Groups orders per tradable in a TreeMap ordered by TradableComparator, then flattens the
     * groups. Orders within a group keep their input order, and tradables the comparator calls
     * equal share one group. Empty input gives an empty array.
     */
    private Order[] sortOrdersByContractExpiry(Order[] orders) {
        TreeMap<Tradable, List<Order>> tradableOrderMap = new TreeMap<Tradable, List<Order>>(new TradableComparator());
        Tradable tradable;

        for (int i = 0; i < orders.length; i++) {
            Order order = orders[i];
            tradable = order.getTradable();

            if (tradableOrderMap.containsKey(tradable)) {
                List<Order> orderList = tradableOrderMap.get(tradable);
                orderList.add(order);
            } else {
                List<Order> orderList = new ArrayList<Order>();
                orderList.add(order);

                tradableOrderMap.put(tradable, orderList);
            }
        }

        List<Order> sortedOrders = new ArrayList<Order>();
        Iterator<Tradable> trdableItr = tradableOrderMap.keySet().iterator();


        while (trdableItr.hasNext()) {
            tradable = trdableItr.next();
            List<Order> orderList = tradableOrderMap.get(tradable);

            for (Order order : orderList) {
                sortedOrders.add(order);
            }
        }

        return sortedOrders.toArray(new Order[0]);
    }

    /**
     * Appends to the buffer and returns its whole content, so the caller must pass an empty
     * builder. With exchange "X", commodity "C" and tradable "T" the key is "X C T" when the
     * exchange uses commodities, otherwise "X T".
     */
    public String getCollatedOrdersKey( StringBuilder buffer, Tradable tradable ) {
        if( tradable.getExchange().usesCommodities() ) {
            buffer.append( tradable.getExchange().getShortDisplayName() ).append( " " )
                    .append( tradable.getCommodity().getShortDisplayName() ).append( " " )
                    .append( tradable.getShortDisplayName() );
        } else {
            buffer.append(tradable.getExchange().getShortDisplayName()).append(" ")
                    .append(tradable.getShortDisplayName());
        }
        return buffer.toString();
    }

    /**
     * For each collated key, in map order, builds a header from the bundle pattern with a 1-based
     * counter and the key as arguments 0 and 1. Buy rows for a key are added before its sell rows.
     * Whether the strategy layout is used depends on the group's orderTradable, not on each fill.
     */
    public List<RecapRecord> getRecapRecords() {
        final Map<String, RecapFill> map = collatedMap;

        final List<RecapRecord> records = new ArrayList<RecapRecord>();

        int counter = 1;
        final String contractNameKey = bundle.getString( "RecapContractHeader" );

        for( String key : map.keySet() ) {
            final String contractName = MessageFormat.format( contractNameKey, Integer.valueOf( counter++ ), key );

            final RecapFill recapFill = map.get( key );

            if( !recapFill.getBuyFills().isEmpty() ) {
                if( isStrategyFills( recapFill ) ) {
                    populateRecapRecordsForStrategyOrder( records, contractName, recapFill, true );
                } else {
                    populateRecapRecordsForOrder( records, contractName, getFillList( recapFill.getBuyFills() ), true );
                }
            }

            if( !recapFill.getSellFills().isEmpty() ) {
                if( isStrategyFills( recapFill ) ) {
                    populateRecapRecordsForStrategyOrder( records, contractName, recapFill, false );
                } else {
                    populateRecapRecordsForOrder( records, contractName, getFillList( recapFill.getSellFills() ), false );
                }
            }
        }

        return records;
    }

    /**
     * Sums lots per price in a TreeMap, so rows come out by ascending price, and weights the
     * average by lots. Example: 2 lots at 100.0 and 3 at 101.0 give (200 + 303) / 5 = 100.6, with
     * rows 100.0 x 2 and 101.0 x 3, each carrying the total 5.
     */
    private void populateRecapRecordsForOrder( List<RecapRecord> records, String contractName, List<Fill> fillList, boolean isBuyList ) {
        Map<Double, Integer> pricesLots = new TreeMap<Double, Integer>();
        int totalLots = 0;
        double averagePrice = 0.0d;
        Fill fill = null;

        for( Object aFillList : fillList ) {
            fill = ( Fill )aFillList;

            // The lots go through their string form into an int; a non-numeric form throws
            // NumberFormatException.
            final int lots = ( Integer.parseInt( "" + fill.getLots() ) );

            // Zero-lot fills count neither in the average nor in the rows.
            if( lots == 0 ) { continue; }

            final Double price = fill.getPrice().getPrice();

            averagePrice += ( price * lots );
            totalLots += lots;

            final Integer lotsAtPrice = pricesLots.get( price );
            pricesLots.put( price, ( ( lotsAtPrice == null ) ? lots : ( lotsAtPrice.intValue() + lots ) ) );
        }

        // fill stays null only for an empty fill list, and then no rows are added.
        if( fill == null ) return;
        averagePrice = averagePrice / totalLots;

        // The last fill's tradable is used when PriceUtils builds and formats the average.
        Price average = PriceUtils.getAveragePrice( averagePrice, fill.getTradable(),
                isBuyList ? BuySell.BUY : BuySell.SELL );

        String averagePriceString;

        // A FractionalPrice supplies its own text; other prices go through PriceUtils formatting.
        if( average instanceof FractionalPrice ) {
            averagePriceString = (( FractionalPrice ) average).getStringValue();
        } else {
            averagePriceString = PriceUtils.getFormattedAveragePrice( average.getPrice(), fill.getTradable(), isBuyList
                    ? BuySell.BUY : BuySell.SELL );
        }
        
        int count = 0;
        Tradable tradable = fill.getTradable();
        BuySell buySell = isBuyList ? BuySell.BUY : BuySell.SELL;
        String boughtSold = isBuyList ? "RecapBought" : "RecapSold";

        for( Map.Entry<Double, Integer> entry : pricesLots.entrySet() ) {
            final Double priceDouble = entry.getKey();

            final Price price = tradable.getPriceFor( priceDouble );

            // Only the first, lowest-price row carries the bought/sold resource key; later rows
            // get "". Every row repeats the same average text and lot total.
            final RecapRecord record = new RecapRecord( contractName, entry.getValue(), priceDouble,
                    price.getStringValue(), buySell, ( ( count == 0 ) ? boughtSold : "" ),
                    averagePriceString, totalLots );

            count++;

            records.add( record );
        }
    }

    /**
     * Flattens the elements of every ListModel, in list order, into one list; a null list gives an
     * empty result. Each element is cast to Fill, so any other type throws ClassCastException.
     */
    private List<Fill> getFillList( final List<ListModel> lmList ) {
        List<Fill> fillList = new Vector<Fill>();

        if( lmList == null ) return fillList;

        ListModel lm;

        for( Object aLmList : lmList ) {
            lm = ( ListModel )aLmList;

            final int size = lm.getSize();

            for( int i = 0; i < size; i++ ) {
                fillList.add( ( Fill )lm.getElementAt( i ) );
            }
        }

        return fillList;
    }

    private boolean isStrategyFills( final RecapFill recapFill ) {
        return ( recapFill.getOrderTradable().getType() == Tradable.Type.STRATEGY );
    }

    /**
     * Strategy fills may belong to legs, so each fill goes into the buy or sell map by its own
     * side, keyed by price and tradable. The average is signed: buys add price * lots * ratio and
     * sells subtract it. It is divided by the group's filled lots for the requested side and
     * negated for the sell list. Example: for the buy list, a buy of 2 at 100 and a sell of 2 at
     * 95, both with ratio 1 and filledBuyLots 2, give (200 - 190) / 2 = 5.
     */
    private void populateRecapRecordsForStrategyOrder( List<RecapRecord> records, String contractName, RecapFill recapFill, boolean isBuyList ) {

        boolean isInterCommoditySpread = false;
        boolean isImpliedCrushSpread = false;
        boolean isLegFromDiffCommodities = false;

        List<Fill> fillList = getFillList( isBuyList ? recapFill.getBuyFills() : recapFill.getSellFills() );

        // Both maps order their keys by PriceTradable.compareTo: tradable first, then price.
        final Map<PriceTradable, Integer> buyPricesLots = new TreeMap<PriceTradable, Integer>();
        final Map<PriceTradable, Integer> sellPricesLots = new TreeMap<PriceTradable, Integer>();

        double averagePrice = 0.0d;
        Tradable tradable = null;
        Tradable orderTradable = null;

        for( Object obj : fillList ) {
            final Fill fill = ( Fill )obj;

            tradable = fill.getTradable();

            final int lots = ( Integer.parseInt( "" + fill.getLots() ) );

            if( lots == 0 ) { continue; }

            final Double price = fill.getPrice().getPrice();
            // Scales leg prices to the strategy; see getPriceRatio.
            final double priceRatio = getPriceRatio(fill);
            final Map<PriceTradable, Integer> map;

            if( fill.getBuySell() == BuySell.BUY ) {
                map = buyPricesLots;
                averagePrice += ( price * lots * priceRatio );
            } else {
                map = sellPricesLots;
                averagePrice += ( -price * lots * priceRatio );
            }

            PriceTradable key = new PriceTradable( price, tradable );
            Integer lotsAtPrice = map.get( key );

            if( lotsAtPrice == null ) {
                map.put( key, lots );
            } else {
                map.put( key, ( lotsAtPrice = lotsAtPrice.intValue() + lots ) );
            }

            // orderTradable ends as the tradable of the last fill that has an order, and it drives
            // the average's formatting and the strategy checks below.
            if( fill.getOrder()!= null ) {
                orderTradable = fill.getOrder().getTradable();
            }
        }

        // No non-zero fill on either side means no rows.
        if( buyPricesLots.size() <= 0 && sellPricesLots.size() <= 0 ) return;

        final int averagePriceLots = isBuyList ? recapFill.getFilledBuyLots() : recapFill.getFilledSellLots();
        averagePrice = averagePrice / averagePriceLots;

        if (!isBuyList) {
            averagePrice  = -averagePrice;    // for sell list show -Ve
        }

        Price average = PriceUtils.getAveragePrice( averagePrice, orderTradable,
                isBuyList ? BuySell.BUY : BuySell.SELL );

        String averagePriceString;

        if( average instanceof FractionalPrice ) {
            averagePriceString = (( FractionalPrice ) average).getStringValue();
        } else {
            averagePriceString = PriceUtils.getFormattedAveragePrice( average.getPrice(), orderTradable, isBuyList
                    ? BuySell.BUY : BuySell.SELL );
        }
        // If any of the three flags is set, leg names below get their commodity name as a prefix.
        // A strategy that says not to show its average gets an empty average text.
        if( orderTradable instanceof Strategy) {
            isInterCommoditySpread = (orderTradable.getSubtype() == 47);
            isImpliedCrushSpread = (orderTradable.getSubtype() == 112);
            isLegFromDiffCommodities = isStrategyLegFromDiffCommodity((Strategy)orderTradable);
            
            if (!((Strategy)orderTradable).shouldShowAveragePrice()) {
                averagePriceString = "";
            }
        }

        // side1 is the side the list was requested for and side2 is the other, so each row pairs
        // one entry from each side.
        final Set<Map.Entry<PriceTradable, Integer>> side1 = isBuyList ? buyPricesLots.entrySet() : sellPricesLots.entrySet();

        final Set<Map.Entry<PriceTradable, Integer>> side2 = isBuyList ? sellPricesLots.entrySet() : buyPricesLots.entrySet();

        String side1BuySell = isBuyList ? "RecapBought" : "RecapSold";
        String side2BuySell = isBuyList ? "RecapSold" : "RecapBought";

        final BuySell buySell = isBuyList ? BuySell.BUY : BuySell.SELL;
        final Tradable strategy = recapFill.getOrderTradable();
        
        Iterator<Map.Entry<PriceTradable, Integer>> side1Iterator = side1.iterator();
        Iterator<Map.Entry<PriceTradable, Integer>> side2Iterator = side2.iterator();

        // There are as many rows as the longer side has entries; once a side runs out, its columns
        // stay null. Example: 3 buy entries and 1 sell entry give 3 rows, with sell columns only
        // in the first.
        while( side1Iterator.hasNext() || side2Iterator.hasNext() ) {
            PriceTradable priceTradable;
            Double price1 = null;
            String price1Str = null;
            Integer lots1 = null;
            String tradable1Name = null;

            Double price2 = null;
            String price2Str = null;
            Integer lots2 = null;
            String tradable2Name = null;

            Tradable tradable1;
            Tradable tradable2;

            Map.Entry<PriceTradable, Integer> entry;

            PriceFormat format;

            if( side1Iterator.hasNext() ) {
                entry = side1Iterator.next();
                priceTradable = entry.getKey();
                lots1 = entry.getValue();
                tradable1 = priceTradable.tradable;
                // Prices use the strategy's format unless the leg has a smaller tick size, in
                // which case the leg's own format keeps its precision.
                format = strategy.getPriceFormat();

                if( tradable1 != null ) {
                    if (isInterCommoditySpread || isImpliedCrushSpread || isLegFromDiffCommodities) {
                        tradable1Name = tradable1.getCommodity().getShortDisplayName() + " " + tradable1.getShortDisplayName();
                    } else {
                        tradable1Name = tradable1.getShortDisplayName();
                    }
                    if( tradable1.getTickSize() < strategy .getTickSize() ){
                        format = tradable1.getPriceFormat();
                    }
                }

                price1 = priceTradable.price;

                if( price1 != null ) {
                    price1Str = format.getPriceFor( price1 ).getStringValue();
                }
            } else {
                // Matters only when this side was empty from the start, because the labels are
                // otherwise cleared after the first row.
                side1BuySell = "";
            }

            if( side2Iterator.hasNext() ) {
                entry = side2Iterator.next();
                priceTradable = entry.getKey();
                lots2 = entry.getValue();
                tradable2 = priceTradable.tradable;
                format = strategy.getPriceFormat();

                if( tradable2 != null ) {
                    if (isInterCommoditySpread || isImpliedCrushSpread || isLegFromDiffCommodities) {
                        tradable2Name = tradable2.getCommodity().getShortDisplayName() + " " + tradable2.getShortDisplayName();
                    } else {
                        tradable2Name = tradable2.getShortDisplayName();
                    }
                    if( tradable2.getTickSize() < strategy .getTickSize() ){
                        format = tradable2.getPriceFormat();
                    }
                }

                price2 = priceTradable.price;

                if( price2 != null ) {
                    price2Str = format.getPriceFor( price2 ).getStringValue();
                }
            } else {
                side2BuySell = "";
            }

            // Each row carries averagePriceLots, the order-level lots, as its total.
            records.add( new RecapRecord( contractName, tradable1Name, lots1, price1, price1Str, side1BuySell,
                    tradable2Name, lots2, price2, price2Str, side2BuySell, buySell, averagePriceString, averagePriceLots ) );

            // only the first row of each side carries the bought/sold label
            side1BuySell = "";
            side2BuySell = "";
        }
    }

    /**
     * Returns the average text of the last recap record, or "" when checkOrders rejects the orders
     * or the text is null. No listener is attached, because null is passed.
     */
    public static String getAvgPrice(final Order[] orders ) {
        String avgPrice = "";

        if( checkOrders( orders ) ) {
            final RecapUtil recapUtil = new RecapUtil(null, StatusUtilHandler.getRecapOrders(orders) );
            final List<RecapRecord> recapRecords = recapUtil.getRecapRecords();

            for (RecapRecord recapRecord : recapRecords) {
                // Each record of a side carries that side's average text; the loop keeps the last
                // one.
                avgPrice = recapRecord.getTotalAveragePrice();
            }
        }

        return ( avgPrice == null ? "" : avgPrice );
    }

    /**
     * True only when the orders hold exactly one distinct tradable, judged by equals and hashCode,
     * and don't include both buys and sells. With null or empty input the size test fails first,
     * so checkBuySell is not reached.
     */
    public static boolean checkOrders( final Order[] orders ) {
        final Set<Tradable> tradableSet = new HashSet<Tradable>();

        if( orders != null ) {
            for (Order order : orders) {
                tradableSet.add(order.getTradable());
            }
        }

        return ( ( tradableSet.size() == 1 ) && !checkBuySell( orders ) );
    }

    /**
     * True only when there is at least one BUY and at least one SELL; any other side value is
     * counted by neither.
     */
    private static boolean checkBuySell( final Order[] orders ) {
        int buyCount = 0;
        int sellCount = 0;

        for (final Order order : orders) {
            final BuySell buySell = order.getBuySell();

            if (buySell == BuySell.BUY) {
                buyCount++;
            } else if (buySell == BuySell.SELL) {
                sellCount++;
            }
        }

        return (buyCount > 0) && (sellCount > 0);
    }

    /**
     * Returns 1 unless the fill's tradable is a different object from its strategy order's
     * tradable. In that case it uses the first leg that holds that same tradable object and has a
     * non-zero volume ratio, returning |priceRatio / volumeRatio|. Example: price ratio 2 and
     * volume ratio -1 give 2.
     */
    private double getPriceRatio( Fill f ) {
        Order order = f.getOrder();

        if ((order == null) || (order.getTradable() == null)) {
            return 1;
        } else if (order.getTradable().getType() != Tradable.Type.STRATEGY) {
            return 1;
        } else {
            if((f.getTradable() == null) || (f.getTradable() == order.getTradable())) {
                return 1;
            } else {
                Strategy strat = (Strategy)order.getTradable();
                
                for(int i = 0; i < strat.getSubObjectCount(); i++) {
                    StrategyLeg leg = strat.getLeg(i);
                    
                    if(leg != null) {
                        if(leg.getTradable() == f.getTradable()) {
                            if(leg.getVolumeRatio() != 0) {
                                return Math.abs(leg.getPriceRatio()/leg.getVolumeRatio());
                            }
                        }
                    }
                }

                return 1;
            }
        }
    }
    
    /**
     * Compares the commodity code of each leg from index 1 on with leg 0's and returns true at the
     * first difference, so it needs at least one leg.
     */
    private boolean isStrategyLegFromDiffCommodity (Strategy strategy) {
        String firstCommodityCode = strategy.getLeg(0).getTradable().getCommodity().getCode();
        String commodityCode;
        Tradable tradable;
        
        for (int i = 1; i < strategy.getNumberOfLegs(); i++) {
            tradable = strategy.getLeg(i).getTradable();
            commodityCode = tradable.getCommodity().getCode();
                        
            if (!firstCommodityCode.equals(commodityCode)) {
                return true;
            }            
        }
        
        return false;
    }

    public Map<String, RecapFill> getCollatedMap() {
        return collatedMap;
    }

    public List<Order> getWorkingOrders() {
        return workingOrders;
    }

    /**
     * One per collated key: the first order's tradable, the summed filled lots for each side, and
     * each side's fill ListModels.
     */
    static class RecapFill {
        private Tradable orderTradable;
        private int filledBuyLots;
        private int filledSellLots;

        private List<ListModel> buyFills;
        private List<ListModel> sellFills;

        public RecapFill( Tradable orderTradable ) {

            buyFills = new LinkedList<ListModel>();
            sellFills = new LinkedList<ListModel>();

            this.orderTradable = orderTradable;
        }
        
        public Tradable getOrderTradable() {
            return orderTradable;
        }

        public int getFilledBuyLots() {
            return filledBuyLots;
        }

        public int getFilledSellLots() {
            return filledSellLots;
        }

        public void setFilledBuyLots( int filledBuyLots ) {
            this.filledBuyLots = filledBuyLots;
        }

        public void setFilledSellLots( int filledSellLots ) {
            this.filledSellLots = filledSellLots;
        }

        public List<ListModel> getBuyFills() {
            return buyFills;
        }

        public List<ListModel> getSellFills() {
            return sellFills;
        }

    }   // End of RecapFill

    /**
     * Key for strategy leg rows. TreeMap lookups use only compareTo, which orders by
     * TradableComparator and then by price. equals compares the tradable by identity and the price
     * by value.
     */
    private static class PriceTradable implements Comparable<PriceTradable> {
        private static final TradableComparator TRADABLE_COMPARATOR = new TradableComparator();

        Double price;
        Tradable tradable;

        public PriceTradable( final Double price, final Tradable tradable ) {
            this.tradable = tradable;
            this.price = price;
        }

        public int hashCode() {
            return ( price.hashCode() * 47 ) + ( tradable.hashCode() * 47 );
        }

        public boolean equals( Object obj ) {
            if( this == obj ) return true;
            if( !( obj instanceof PriceTradable ) ) return false;

            final PriceTradable priceTradableLots = ( PriceTradable )obj;

            return ( tradable == priceTradableLots.tradable ) && ( price.equals( priceTradableLots.price ) );
        }

        public int compareTo( PriceTradable priceTradableLots ) {
            int result = TRADABLE_COMPARATOR.compare( tradable, priceTradableLots.tradable );

            if( result == 0 ) {
                result = price.compareTo( priceTradableLots.price );
            }

            return result;
        }
    }   // End of PriceTradable
}   // End of RecapUtil
