/*
 * Compiles one JasperReports XML template at a fixed path into a compiled report file in the same
 * folder, when run from main.
 */
package com.peltalor.tools.status.reports.util;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

public class JasperUtil {

    public static void main(String[] args) {
        String jrxmlFile = "C:\\work\\trading_gui\\promark\\tools\\orderbook\\src\\main\\resources\\com\\patsystems\\tools\\status\\reports\\recap.jrxml";
        String jasperFile = "C:\\work\\trading_gui\\promark\\tools\\orderbook\\src\\main\\resources\\com\\patsystems\\tools\\status\\reports\\recap.jasper";

         compileJrxml2Jasper(jrxmlFile, jasperFile);
    }

    private static void compileJrxml2Jasper(String jrxmlFile, String jasperFile) {
        try {
            JasperCompileManager.compileReportToFile(jrxmlFile, jasperFile);
        } catch (JRException e) {
            // Compile errors are printed to standard error and not rethrown, so main returns
            // normally either way.
            e.printStackTrace();
        }
    }
}
