// Stand-in for the trading server's class (the order report library is not in the repo).
package com.peltalor.stas;

import java.util.LinkedHashMap;
import java.util.Map;

/** The raw report message: named fields (for example "AvP" the average price as text). */
public class StasMessage {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
