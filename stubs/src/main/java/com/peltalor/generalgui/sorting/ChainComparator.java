// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.sorting;

import java.util.Comparator;
import java.util.Date;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

/**
 * A comparator of orders for one grid column, which can be chained: when two orders are equal
 * for this column the next comparator in the chain decides. Sort order 1 is ascending, 2
 * descending. Missing values sort before present ones (ascending).
 */
public abstract class ChainComparator implements Comparator<Object> {

    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    private final String name;
    private int sortOrder = ASCENDING;
    private ChainComparator next;

    protected ChainComparator(String name) {
        this.name = name;
    }

    /** The value of this column for the order (null when there is none). */
    protected abstract Object getKey(Order order);

    public String getName() {
        return name;
    }

    /** Whether this comparator serves the column with that identifier. */
    public boolean isNameSameAsIdentifier(String identifier) {
        return name != null && name.equals(identifier);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder == DESCENDING ? DESCENDING : ASCENDING;
    }

    public ChainComparator getNextComparator() {
        return next;
    }

    public void setNextInChain(ChainComparator next) {
        if (next == this) {
            return;
        }
        this.next = next;
    }

    public int compare(Object o1, Object o2) {
        int c = 0;
        if (o1 instanceof Order && o2 instanceof Order) {
            c = compareKeys(getKey((Order) o1), getKey((Order) o2));
        } else if (o1 instanceof Order) {
            c = 1;
        } else if (o2 instanceof Order) {
            c = -1;
        }
        if (sortOrder == DESCENDING) {
            c = -c;
        }
        if (c == 0 && next != null) {
            c = next.compare(o1, o2);
        }
        return c;
    }

    /** Compares two column values: numbers, prices, dates, text (case-insensitive), others as text. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compareKeys(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Price && b instanceof Price) {
            return Double.compare(((Price) a).getPrice(), ((Price) b).getPrice());
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            String sa = (String) a;
            String sb = (String) b;
            Long la = asLong(sa);
            Long lb = asLong(sb);
            if (la != null && lb != null) {
                return la.compareTo(lb);
            }
            return sa.compareToIgnoreCase(sb);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            try {
                return ((Comparable) a).compareTo(b);
            } catch (ClassCastException e) {
                // compare as text
            }
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    private static Long asLong(String s) {
        String t = s.trim();
        if (t.isEmpty() || t.length() > 18) {
            return null;
        }
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            if (!(Character.isDigit(ch) || (i == 0 && (ch == '-' || ch == '+') && t.length() > 1))) {
                return null;
            }
        }
        return Long.valueOf(t.startsWith("+") ? t.substring(1) : t);
    }

    // helpers for the column comparators

    protected static OrderInfo info(Order order) {
        return order == null ? null : order.getOrderInfo();
    }

    protected static Tradable tradable(Order order) {
        return order == null ? null : order.getTradable();
    }

    protected static Date dayOf(Date d) {
        if (d == null) {
            return null;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(d);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    protected static Long timeOfDay(Date d) {
        if (d == null) {
            return null;
        }
        return Long.valueOf(d.getTime() - dayOf(d).getTime());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ChainComparator c = this; c != null; c = c.next) {
            if (sb.length() > 0) {
                sb.append(" -> ");
            }
            sb.append(c.getClass().getSimpleName()).append('(').append(c.name)
              .append(c.sortOrder == DESCENDING ? ", descending)" : ", ascending)");
        }
        return sb.toString();
    }
}
