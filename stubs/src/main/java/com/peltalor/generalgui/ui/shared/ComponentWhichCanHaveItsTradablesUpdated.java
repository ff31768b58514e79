// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Tradable;

import java.util.ArrayList;

/** A window the host (or a drag and drop) can hand tradables to. */
public interface ComponentWhichCanHaveItsTradablesUpdated {

    void addTradable(Tradable tradable);

    void addTradable(Tradable tradable, int insertIndex);

    void addTradables(ArrayList<Tradable> tradables);
}
