// Stand-in for the charting widget's class (the charting widget is not in the repo).
package com.futuresource.imaf;

/** The state of the chart widget's session. */
public enum IMAFStatus {
    NOT_STARTED,
    CONNECTING,
    LOGGEDIN,
    INITPARAMS_ERROR,
    AUTHENTICATION_ERROR,
    KICKEDOUT,
    LOGGEDOUT
}
