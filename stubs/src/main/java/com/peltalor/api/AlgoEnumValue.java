// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** The chosen option of an ENUM algo tag. */
public class AlgoEnumValue extends AlgoValue<AlgoTag.AlgoOption> {
    public AlgoEnumValue(AlgoTag tag, AlgoTag.AlgoOption option) {
        super(tag, option);
    }
}
