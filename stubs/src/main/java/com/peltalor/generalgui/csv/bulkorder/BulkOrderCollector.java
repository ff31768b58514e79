// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.csv.bulkorder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the bulk orders of a CSV file (the columns of BulkOrderCsvFileWriter.COLUMNS). A first
 * line naming the columns may give them in another order or leave some out; without it the
 * fixed order is used. Blank lines and lines starting with '#' are skipped. Fields are kept as
 * text; empty fields are read as null. A line with more fields than columns is refused.
 */
public class BulkOrderCollector {

    private static final Map<String, Integer> HEADER_NAMES = new HashMap<String, Integer>();

    static {
        String[][] synonyms = {
            { "buysell", "buy/sell", "side", "bs" },
            { "lots", "quantity", "qty", "volume" },
            { "ordertype", "type", "order type" },
            { "price1", "price", "price 1" },
            { "price2", "price 2", "limitprice" },
            { "price3", "price 3" },
            { "exchange" },
            { "commodity", "instrument" },
            { "contractdate", "maturity", "contract date", "date", "expiry" },
            { "account", "traderaccount", "trader account" },
            { "goodtilldate", "gtdate", "gtd", "good till date" },
            { "reference", "ref" },
            { "triggertime", "trigger time", "triggerdate" },
            { "priority" },
        };
        for (int i = 0; i < synonyms.length; i++) {
            for (String s : synonyms[i]) {
                HEADER_NAMES.put(s, i);
            }
        }
    }

    private final String fileName;
    private final List<BulkOrder> items = new ArrayList<BulkOrder>();

    /** Reads the file at once. */
    public BulkOrderCollector(String fileName) throws IOException {
        this.fileName = fileName;
        if (fileName == null) {
            throw new IOException("No bulk order file given");
        }
        try (Reader in = new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8)) {
            read(in);
        }
    }

    /** Reads the orders from a reader (the name is used in messages). */
    public BulkOrderCollector(Reader in, String name) throws IOException {
        this.fileName = name;
        read(in);
    }

    public String getFileName() {
        return fileName;
    }

    public List<BulkOrder> getItems() {
        return new ArrayList<BulkOrder>(items);
    }

    private void read(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        int[] columns = null;
        int lineNumber = 0;
        String record;
        while ((record = readRecord(in)) != null) {
            lineNumber++;
            String trimmed = record.trim();
            if (lineNumber == 1 && trimmed.startsWith("\uFEFF")) {
                trimmed = trimmed.substring(1);
                record = record.substring(record.indexOf('\uFEFF') + 1);
            }
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            List<String> fields = split(record, lineNumber);
            if (columns == null) {
                columns = headerColumns(fields);
                if (columns != null) {
                    continue;
                }
                columns = new int[BulkOrderCsvFileWriter.COLUMNS.length];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = i;
                }
            }
            if (fields.size() > columns.length && !allBlank(fields.subList(columns.length, fields.size()))) {
                throw new IOException(fileName + ", line " + lineNumber + ": " + fields.size()
                        + " fields, at most " + columns.length + " expected");
            }
            BulkOrder order = new BulkOrder();
            for (int i = 0; i < fields.size() && i < columns.length; i++) {
                String v = fields.get(i).trim();
                if (columns[i] >= 0) {
                    order.setField(columns[i], v.isEmpty() ? null : v);
                }
            }
            items.add(order);
        }
    }

    private static boolean allBlank(List<String> l) {
        for (String s : l) {
            if (!s.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The column of each field when the line is a header line, else null. */
    private static int[] headerColumns(List<String> fields) {
        int[] columns = new int[fields.size()];
        int known = 0;
        for (int i = 0; i < fields.size(); i++) {
            Integer c = HEADER_NAMES.get(fields.get(i).trim().toLowerCase(Locale.ROOT));
            columns[i] = c == null ? -1 : c.intValue();
            if (c != null) {
                known++;
            }
        }
        // a header names its columns; a data line starts with B/S, which is no column name
        return known > 0 && columns[0] >= 0 && known * 2 >= fields.size() ? columns : null;
    }

    /** One CSV record (a quoted field may hold line breaks); null at the end. */
    private static String readRecord(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(line);
        while (countQuotes(sb) % 2 == 1) {
            String next = in.readLine();
            if (next == null) {
                break;
            }
            sb.append('\n').append(next);
        }
        return sb.toString();
    }

    private static int countQuotes(CharSequence s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '"') {
                n++;
            }
        }
        return n;
    }

    static List<String> split(String record, int lineNumber) throws IOException {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean wasQuoted = false;
        for (int i = 0; i < record.length(); i++) {
            char c = record.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < record.length() && record.charAt(i + 1) == '"') {
                        field.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    field.append(c);
                }
            } else if (c == '"' && field.toString().trim().isEmpty() && !wasQuoted) {
                field.setLength(0);
                quoted = true;
                wasQuoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
                wasQuoted = false;
            } else {
                field.append(c);
            }
        }
        if (quoted) {
            throw new IOException("line " + lineNumber + ": a quoted field is not closed");
        }
        fields.add(field.toString());
        return fields;
    }
}
