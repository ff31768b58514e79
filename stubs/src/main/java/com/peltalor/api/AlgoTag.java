// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One parameter (FIX tag) an algo order type takes. */
public class AlgoTag {

    public enum Type { STRING, NUMBER, PRICE, VOLUME, ENUM, DATE_AND_TIME }

    /** One choice of an ENUM tag. */
    public static class AlgoOption {
        private final String value;
        private final String displayValue;

        public AlgoOption(String value, String displayValue) {
            this.value = value;
            this.displayValue = displayValue;
        }

        public String getValue() { return value; }

        public String getDisplayValue() { return displayValue; }

        public boolean equals(Object o) {
            return o instanceof AlgoOption && ((AlgoOption) o).value.equals(value);
        }

        public int hashCode() { return value.hashCode(); }

        public String toString() { return value; }

        /** The value sent on the wire for this choice. */
        public String getWireValue() { return value; }
    }

    private final String tag;
    private final String displayName;
    private final Type type;
    private final String tooltip;
    private final int patsField;
    private final List<AlgoOption> possibleValues;

    public AlgoTag(String tag, String displayName, Type type, String tooltip, int patsField, List<AlgoOption> possibleValues) {
        this.tag = tag;
        this.displayName = displayName;
        this.type = type;
        this.tooltip = tooltip;
        this.patsField = patsField;
        this.possibleValues = possibleValues == null ? new ArrayList<AlgoOption>() : new ArrayList<AlgoOption>(possibleValues);
    }

    public String getTag() { return tag; }

    public String getDisplayName() { return displayName; }

    public Type getType() { return type; }

    public String getTooltip() { return tooltip; }

    public int getPatsField() { return patsField; }

    public List<AlgoOption> getPossibleValues() { return Collections.unmodifiableList(possibleValues); }

    /** Parses text into a value of this tag's type. */
    public AlgoValue createValue(String text, Tradable tradable) throws AlgoException {
        if (text == null) {
            throw new AlgoException("No value for " + tag);
        }
        try {
            switch (type) {
                case NUMBER:
                case VOLUME:
                    return new AlgoValue<Integer>(this, Integer.valueOf(Integer.parseInt(text.trim())));
                case PRICE:
                    return new AlgoPrice(this, tradable.getPriceFor(text.trim()), tradable.getPriceFormat());
                case ENUM:
                    for (AlgoOption o : possibleValues) {
                        if (o.getValue().equals(text) || o.getDisplayValue().equals(text)) {
                            return new AlgoEnumValue(this, o);
                        }
                    }
                    throw new AlgoException(text + " is not a value of " + tag);
                case DATE_AND_TIME:
                    return new AlgoDateValue(this, new java.text.SimpleDateFormat("yyyyMMdd-HH:mm:ss").parse(text.trim()));
                default:
                    return new AlgoValue<String>(this, text);
            }
        } catch (NumberFormatException e) {
            throw new AlgoException(text + " is not a number for " + tag);
        } catch (java.text.ParseException e) {
            throw new AlgoException(text + " is not a date for " + tag);
        }
    }

    public boolean equals(Object o) {
        return o instanceof AlgoTag && ((AlgoTag) o).tag.equals(tag);
    }

    public int hashCode() { return tag.hashCode(); }

    public String toString() { return displayName; }
}
