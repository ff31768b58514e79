// Stand-in for the trading server's class (the server and its client library are not in the repo).
package com.peltalor.api;

import java.util.List;

/** Helpers for the FIX algo order types' tags. */
public final class FixAlgoUtil {

    public enum FixTagID {
        START_TIME("168"), END_TIME("126"), VOLUME("38"), THRESHOLD_TYPE("9001"), THRESHOLD_VALUE("9002"),
        CONVERT_SLICE_TIME_TO_MARKET_OPTION("9003"), SLICE_TIME_TO_MARKET("9004"), PEG_OFFSET_OVERRIDE("9005");

        private final String id;

        FixTagID(String id) { this.id = id; }

        public String tagID() { return id; }
    }

    private FixAlgoUtil() {
    }

    /** The tag with the given id, or null. */
    public static AlgoTag giveAlgoTag(List<AlgoTag> tags, String tagId) {
        if (tags != null) {
            for (AlgoTag t : tags) {
                if (t.getTag().equals(tagId)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Threshold value applies unless the threshold type is "None". */
    public static boolean isThresholdEnabled(String thresholdType) {
        return thresholdType != null && !thresholdType.trim().isEmpty() && !"None".equalsIgnoreCase(thresholdType.trim())
                && !"0".equals(thresholdType.trim());
    }

    /** Slice time applies unless the option is "No" / "0". */
    public static boolean isSliceEnabled(String sliceOption) {
        return sliceOption != null && !sliceOption.trim().isEmpty() && !"No".equalsIgnoreCase(sliceOption.trim())
                && !"0".equals(sliceOption.trim()) && !"None".equalsIgnoreCase(sliceOption.trim());
    }

    /** Seconds shown as HH:mm:ss. */
    public static String getFormattedValue(int seconds) {
        int s = Math.max(0, seconds);
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** HH:mm:ss (or mm:ss, or ss) read back to seconds; -1 when unreadable. */
    public static int getTotalValue(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        try {
            int total = 0;
            for (String part : text.trim().split(":")) {
                total = total * 60 + Integer.parseInt(part.trim());
            }
            return total;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
