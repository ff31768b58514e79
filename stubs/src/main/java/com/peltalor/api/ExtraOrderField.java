// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A broker-desk field carried on an order: free text or one of a list of values. Immutable. */
public class ExtraOrderField {
    private final String name;
    private final String value;
    private final int length;
    private final boolean freeTextField;
    private final List<String> possibleValues;

    public ExtraOrderField(String name, String value, int length, boolean freeTextField, List<String> possibleValues) {
        this.name = name;
        this.value = value;
        this.length = length;
        this.freeTextField = freeTextField;
        this.possibleValues = possibleValues == null ? new ArrayList<String>() : new ArrayList<String>(possibleValues);
    }

    public String getName() { return name; }

    public String getValue() { return value; }

    public String getDisplayValue() { return value == null ? "" : value; }

    public int getLength() { return length; }

    public boolean isFreeTextField() { return freeTextField; }

    /** The allowed values of a field that is not free text. */
    public List<String> getOptions() { return getPossibleValues(); }

    public List<String> getPossibleValues() { return Collections.unmodifiableList(possibleValues); }

    /** The same field carrying another value (cut to the field's length). */
    public ExtraOrderField getFieldFor(String newValue) {
        String v = newValue;
        if (v != null && length > 0 && v.length() > length) {
            v = v.substring(0, length);
        }
        return new ExtraOrderField(name, v, length, freeTextField, possibleValues);
    }

    public String toString() { return name + "=" + getDisplayValue(); }
}
