// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Commodity;

import java.util.List;

/** A window the host (or a drag and drop) can hand commodities to. */
public interface ComponentWhichCanHaveItsCommodityUpdated {

    void addCommodities(List<Commodity> commodities);
}
