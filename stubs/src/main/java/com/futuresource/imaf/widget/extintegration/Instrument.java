// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf.widget.extintegration;

import java.util.Objects;

/** An instrument (commodity) a price provider offers: exchange, name and code. */
public class Instrument {

    private final String exchange;
    private final String name;
    private final String code;

    public Instrument(String exchange, String name, String code) {
        this.exchange = exchange;
        this.name = name;
        this.code = code;
    }

    public String getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Instrument)) {
            return false;
        }
        Instrument i = (Instrument) o;
        return Objects.equals(exchange, i.exchange) && Objects.equals(name, i.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(exchange, name);
    }

    @Override
    public String toString() {
        return name + (code != null && !code.isEmpty() && !code.equals(name) ? " (" + code + ")" : "");
    }
}
