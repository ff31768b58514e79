// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api;

/** A setting the server shows in the settings screen: a name and its value. */
public class SettingsItem {

    private final String name;
    private String value;

    public SettingsItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
