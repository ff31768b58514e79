// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

import java.awt.Color;
import java.util.List;

/** A strategy the broker's own engine prices and works (shown in the colour of its spec). */
public class BEPStrategy extends Strategy {

    /** The broker engine's settings for the strategy. */
    public static class Spec {
        private final Color color;

        public Spec(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }

    private final Spec spec;

    public BEPStrategy(String code, String name, int strategyType, List<StrategyLeg> legs, Spec spec) {
        super(code, name, strategyType, legs);
        this.spec = spec;
    }

    public Spec getSpec() {
        return spec;
    }
}
