// Stand-in for the host's system settings object returned by GUISettings.getSystemSettings() (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

/** Read-only facts about the running application. */
public class GUISystemSettings {

    GUISystemSettings() {
    }

    /** The product version: system property {@code product.version}, else the package's implementation version. */
    public String getProductVersion() {
        String v = System.getProperty("product.version");
        if (v == null) {
            Package p = GUISystemSettings.class.getPackage();
            v = p != null ? p.getImplementationVersion() : null;
        }
        return v != null ? v : "stand-in";
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public String getOperatingSystem() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    public String getUserName() {
        return System.getProperty("user.name");
    }
}
