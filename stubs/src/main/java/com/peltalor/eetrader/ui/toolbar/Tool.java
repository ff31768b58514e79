// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.eetrader.ui.toolbar;

import java.util.List;

import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.desktop.ManagedWindow;

/** Something the host lists in its toolbar model: it has a name, an icon and may open a window. */
public interface Tool {

    /** The name the tool is registered under in {@link ToolBarModel}. */
    String getToolName();

    String getLocalizedName();

    String getLocalizedShortName();

    String getTooltip();

    OverLayedIcon getIcon();

    boolean isEnabled();

    /** Whether the tool exists in the running session kind. */
    boolean isToolSupported();

    List<SettingsScreen> getSettingsScreens();

    /** Opens the tool's window (null when none is opened). */
    ManagedWindow activate();
}
