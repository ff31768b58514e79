// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** One leg of a strategy: a tradable bought or sold in a ratio. */
public interface StrategyLeg {

    Tradable getTradable();

    /** Lots of this leg per lot of the strategy. */
    int getVolumeRatio();

    double getPriceRatio();

    BuySell getBuySell();

    int getDelta();

    /** The leg's fixed price, when the strategy has one (else null). */
    Price getPrice();

    String getRawPrice();

    /** A plain leg. */
    class Default implements StrategyLeg {
        private final Tradable tradable;
        private final BuySell buySell;
        private final int volumeRatio;
        private final double priceRatio;
        private final int delta;
        private final Price price;

        public Default(Tradable tradable, BuySell buySell, int volumeRatio, double priceRatio, int delta, Price price) {
            this.tradable = tradable;
            this.buySell = buySell;
            this.volumeRatio = volumeRatio;
            this.priceRatio = priceRatio;
            this.delta = delta;
            this.price = price;
        }

        public Default(Tradable tradable, BuySell buySell, int volumeRatio) {
            this(tradable, buySell, volumeRatio, volumeRatio, 0, null);
        }

        public Tradable getTradable() {
            return tradable;
        }

        public int getVolumeRatio() {
            return volumeRatio;
        }

        public double getPriceRatio() {
            return priceRatio;
        }

        public BuySell getBuySell() {
            return buySell;
        }

        public int getDelta() {
            return delta;
        }

        public Price getPrice() {
            return price;
        }

        public String getRawPrice() {
            return price == null ? null : price.getStringValue();
        }

        @Override
        public String toString() {
            return (buySell == BuySell.BUY ? "B" : "S") + volumeRatio + " " + tradable.getCode();
        }
    }
}
