// Stand-in for the host's class com.peltalor.generalgui.ui.settings.ApiSettingsScreen (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

import com.peltalor.api.SettingsItem;

/** The page listing the settings the trading server publishes for the session (read only). */
public class ApiSettingsScreen extends SettingsScreen {

    private static final long serialVersionUID = 1L;

    private final List<SettingsItem> items;

    public ApiSettingsScreen(List<SettingsItem> items) {
        this.items = items == null ? new ArrayList<SettingsItem>() : new ArrayList<SettingsItem>(items);
        setName("API");
        setLayout(new BorderLayout());
        add(new JScrollPane(new JList<Object>(this.items.toArray())), BorderLayout.CENTER);
    }

    public List<SettingsItem> getItems() {
        return new ArrayList<SettingsItem>(items);
    }
}
