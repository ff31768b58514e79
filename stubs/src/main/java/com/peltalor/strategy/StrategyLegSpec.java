// Stand-in for the host library's class (the strategy library is not in the repo).
package com.peltalor.strategy;

/** One leg of a strategy template: contract, side, volume ratio, and for covered legs delta and price. */
public class StrategyLegSpec {

    private LegContract contract;
    private final LegType legType;
    private BuySellSide side;
    private int volumeRatio;
    private int delta = -1;
    private String price;
    private final boolean sideModifiable;
    private final boolean volumeModifiable;

    public StrategyLegSpec(LegType legType, BuySellSide side, int volumeRatio, boolean sideModifiable,
            boolean volumeModifiable) {
        this.legType = legType;
        this.side = side;
        this.volumeRatio = volumeRatio;
        this.sideModifiable = sideModifiable;
        this.volumeModifiable = volumeModifiable;
    }

    public StrategyLegSpec copy() {
        StrategyLegSpec s = new StrategyLegSpec(legType, side, volumeRatio, sideModifiable, volumeModifiable);
        s.contract = contract;
        s.delta = delta;
        s.price = price;
        return s;
    }

    public LegContract getContract() {
        return contract;
    }

    public void setContract(LegContract contract) {
        this.contract = contract;
    }

    public LegType getLegType() {
        return legType;
    }

    public BuySellSide getSide() {
        return side;
    }

    public void setSide(BuySellSide side) {
        this.side = side;
    }

    public int getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Integer ratio) {
        this.volumeRatio = ratio == null ? 0 : ratio.intValue();
    }

    /** The hedge delta in percent for a covered future leg; -1 when not set. */
    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    /** The fixed price of a covered future leg, as text; null when not set. */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isSideModifiable() {
        return sideModifiable;
    }

    public boolean isVolumeModifiable() {
        return volumeModifiable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StrategyLegSpec)) {
            return false;
        }
        StrategyLegSpec s = (StrategyLegSpec) o;
        return legType == s.legType && side == s.side && volumeRatio == s.volumeRatio
                && (contract == null ? s.contract == null : contract.equals(s.contract));
    }

    @Override
    public int hashCode() {
        return legType.hashCode() * 31 + side.hashCode() * 7 + volumeRatio;
    }

    @Override
    public String toString() {
        return side + " " + volumeRatio + " " + (contract == null ? legType : contract);
    }
}
