// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import javax.swing.ListModel;

/**
 * A combo box model over a list of displayable objects; displayType says which name a renderer
 * shows (0 full display name, 1 short display name).
 */
public class DisplayableObjectComboBoxModel extends DelegatedComboBoxModel {

    private final int displayType;

    public DisplayableObjectComboBoxModel(ListModel model, int displayType) {
        super(model);
        this.displayType = displayType;
        setSelectedItem(null);
    }

    public int getDisplayType() {
        return displayType;
    }
}
