// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.filteredgrid;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.Icon;

/**
 * Filters a column of times by how recent they are: last minute, last 5 minutes, last 15 minutes,
 * last hour or today (measured when the filter is applied).
 */
public abstract class ColumnTimeRangeFilterFactory<T> extends ColumnFilterFactoryWithOptions<ColumnTimeRangeFilterFactory.Range, T> {

    /** A time range back from now. */
    public enum Range {
        LAST_MINUTE("Last minute", 60000L),
        LAST_5_MINUTES("Last 5 minutes", 300000L),
        LAST_15_MINUTES("Last 15 minutes", 900000L),
        LAST_HOUR("Last hour", 3600000L),
        TODAY("Today", -1L);

        private final String label;
        private final long millis;

        Range(String label, long millis) {
            this.label = label;
            this.millis = millis;
        }

        /** The earliest time inside the range, now. */
        public long start(long now) {
            if (millis >= 0) {
                return now - millis;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        public String toString() {
            return label;
        }
    }

    protected ColumnTimeRangeFilterFactory(Icon icon) {
        super(icon);
    }

    /** The element's time in this column. */
    protected abstract Date getValue(T t);

    protected ColumnFilterWithOptions<Range, T> createFilter() {
        return new ColumnFilterWithOptions<Range, T>() {
            public Range getColumnObject(T t) {
                return null;
            }

            public Collection<Range> getOptions() {
                return Arrays.asList(Range.values());
            }

            public void setSelected(Range option, boolean b) {
                if (b) {
                    clear();
                }
                super.setSelected(option, b);
            }

            public boolean accepts(T element) {
                if (!isActive()) {
                    return true;
                }
                Date d = getValue(element);
                if (d == null) {
                    return false;
                }
                long now = System.currentTimeMillis();
                for (Range r : getSelected()) {
                    if (d.getTime() >= r.start(now)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** Adding a row's value keeps the rows from that time on: the smallest range holding it is chosen. */
    public void addFilterValue(javax.swing.table.TableModel model, T rowObject) {
        ColumnFilterWithOptions<Range, T> f = getColumnFilter(model);
        Date d = rowObject == null ? null : getValue(rowObject);
        if (f == null || d == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Range r : Range.values()) {
            if (d.getTime() >= r.start(now)) {
                f.setSelected(r, true);
                refilter(model);
                return;
            }
        }
    }
}
