// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.message;

/** The sub types (sources) of the messages posted to the message window. */
public final class ProMarkMessageSubTypes {

    public static final String API = "API";
    public static final String INTERNAL_ERROR = "Internal error";
    public static final String ORDER = "Order";
    public static final String FILL = "Fill";
    public static final String RFQ = "RFQ";
    public static final String TAG_ALERT = "Tag alert";
    public static final String PRISM = "Prism";
    public static final String STRATEGY = "Strategy";
    public static final String USER_INPUT = "User input";
    public static final String USER_MESSAGE = "User message";

    private ProMarkMessageSubTypes() {
    }

    public static String[] values() {
        return new String[] { API, INTERNAL_ERROR, ORDER, FILL, RFQ, TAG_ALERT, PRISM, STRATEGY, USER_INPUT, USER_MESSAGE };
    }
}
