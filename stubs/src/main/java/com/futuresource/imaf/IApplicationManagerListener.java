// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf;

/** Told when the chart widget's session changes state. */
public interface IApplicationManagerListener {
    void onStatusChanged(IMAFStatus newStatus, IMAFStatus oldStatus, String message);
}
