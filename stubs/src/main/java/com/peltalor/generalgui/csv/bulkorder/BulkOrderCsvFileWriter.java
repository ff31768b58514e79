// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.csv.bulkorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes bulk orders to a CSV file: a header line, then one line per order with the columns of
 * COLUMNS. Fields holding a comma, a quote or a line break are quoted ("" for a quote).
 */
public class BulkOrderCsvFileWriter {

    /** The columns of a bulk order file, in order. */
    public static final String[] COLUMNS = { "BuySell", "Lots", "OrderType", "Price1", "Price2", "Price3", "Exchange",
            "Commodity", "ContractDate", "Account", "GoodTillDate", "Reference", "TriggerTime", "Priority" };

    private final File file;
    private final List<BulkOrder> orders;

    public BulkOrderCsvFileWriter(File file, List<BulkOrder> orders) {
        this.file = file;
        this.orders = orders == null ? new ArrayList<BulkOrder>() : new ArrayList<BulkOrder>(orders);
    }

    public void write() throws IOException {
        if (file == null) {
            throw new IOException("No file to write the bulk orders to");
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(line(COLUMNS));
            for (BulkOrder order : orders) {
                if (order != null) {
                    out.write(line(order.toFields()));
                }
            }
        }
    }

    static String line(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote(fields[i]));
        }
        sb.append("\r\n");
        return sb.toString();
    }

    static String quote(String field) {
        if (field == null) {
            return "";
        }
        if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0
                || (!field.isEmpty() && (Character.isWhitespace(field.charAt(0))
                        || Character.isWhitespace(field.charAt(field.length() - 1))))) {
            return '"' + field.replace("\"", "\"\"") + '"';
        }
        return field;
    }
}
