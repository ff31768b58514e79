// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** A value given to an algo tag on an order. */
public class AlgoValue<T> {
    private final AlgoTag tag;
    private final T value;

    public AlgoValue(AlgoTag tag, T value) {
        this.tag = tag;
        this.value = value;
    }

    public AlgoTag getTag() { return tag; }

    public T getValue() { return value; }

    public String toString() { return String.valueOf(value); }

    /** Same tag and same value (the ticket compares a new value with the stored one). */
    public boolean equals(Object o) {
        return o instanceof AlgoValue && java.util.Objects.equals(tag, ((AlgoValue<?>) o).tag)
                && java.util.Objects.equals(value, ((AlgoValue<?>) o).value);
    }

    public int hashCode() { return java.util.Objects.hash(tag, value); }
}
