// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext.layoutmanagers.centreanddroppablelayout;

/**
 * Where a component goes in a centre-and-droppable layout: location is the horizontal placement
 * (SwingConstants CENTER 0, EAST 3, WEST 7), drop the extra space above it, yspace the space below.
 * The layout copies the values when the component is added, so one object can be reused.
 */
public class CentreAndDroppableLayoutConstraints implements Cloneable {
    public int location;
    public int drop;
    public int yspace;

    public CentreAndDroppableLayoutConstraints() {
    }

    public CentreAndDroppableLayoutConstraints(int location, int drop, int yspace) {
        this.location = location;
        this.drop = drop;
        this.yspace = yspace;
    }

    public CentreAndDroppableLayoutConstraints copy() {
        return new CentreAndDroppableLayoutConstraints(location, drop, yspace);
    }
}
