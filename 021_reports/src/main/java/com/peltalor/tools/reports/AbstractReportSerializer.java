/*
 * Gives report serializers a shared output buffer and a resource lookup that returns the key
 * itself when the bundle has no entry for it or the lookup throws.
 */
package com.peltalor.tools.reports;

import java.util.ResourceBundle;

public abstract class AbstractReportSerializer implements ReportSerializer {
    private final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected final StringBuilder stringBuilder = new StringBuilder();

    protected String getResString(String resName) {
        if (resourceBundle != null) {
            try {
                return resourceBundle.getString(resName);
            } catch (Exception e) {
                return resName;
            }
        }
        return resName;
    }
}
