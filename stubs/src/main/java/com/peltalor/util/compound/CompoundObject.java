// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.compound;

import java.util.List;

/** An object that may be made of sub-objects (an order with legs, a strategy with legs ...). */
public interface CompoundObject {

    /** True when the object has sub-objects that can be shown under it. */
    boolean isCompound();

    /** The sub-objects (empty when not compound). */
    List getSubObjects();

    /** The number of sub-objects. */
    default int getSubObjectCount() {
        List subs = getSubObjects();
        return subs == null ? 0 : subs.size();
    }
}
