// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** One firm's volume in the at-best queue of a side. */
public class AtBest {

    private final String firm;
    private final int volume;

    public AtBest(String firm, int volume) {
        this.firm = firm;
        this.volume = volume;
    }

    public String getFirm() {
        return firm;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return firm + " " + volume;
    }
}
