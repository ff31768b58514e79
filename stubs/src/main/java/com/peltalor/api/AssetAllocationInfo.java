// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

/** Matching details for an asset-allocation (give-up) order. */
public class AssetAllocationInfo {
    private String componentLegKey;
    private String itmSequence;
    private String matchingCode;
    private String matchingItmSequence;

    public String getComponentLegKey() { return componentLegKey; }

    public void setComponentLegKey(String s) { componentLegKey = s; }

    public String getITMSequence() { return itmSequence; }

    public void setITMSequence(String s) { itmSequence = s; }

    public String getMatchingCode() { return matchingCode; }

    public void setMatchingCode(String s) { matchingCode = s; }

    public String getMatchingITMSequence() { return matchingItmSequence; }

    public void setMatchingITMSequence(String s) { matchingItmSequence = s; }
}
