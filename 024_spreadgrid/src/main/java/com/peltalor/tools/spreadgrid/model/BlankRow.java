/*
 * A placeholder row with no commodity or tradable. Every lookup returns null, false or an empty
 * string, and only an optional title is kept, written by saveState and read back by loadState.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

public class BlankRow implements GrdRow {

    public BlankRow() {
    }

    /**
     * Both arguments are ignored, so the title stays null until loadState or setTitle sets it.
     */
    public BlankRow(Commodity commodity, Preferences node) {
    }

    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiryMonth, GrdModel model, int x, int y) {
        return null;
    }

    public Commodity getCommodity() {
        return null;
    }

    public String getRowName() {
        return "";
    }

    public Tradable getTradable(ExpiryMonth month) {
        return null;
    }

    public boolean isPossible(ExpiryMonth month) {
        return false;
    }

    public String nameStrategy(ExpiryMonth month) {
        return "";
    }

    public String getTypeName() {
        return "";
    }

    /**
     * The title key is written only when a title is set, and loadState reads it with a null
     * default, so an unset title is still null after a reload.
     */
    public void saveState(Preferences node) {
        node.put("className", this.getClass().getName());
        if (title != null)
            node.put("title", title);
    }

    public boolean isPartOfSet() {
        return false;
    }

    public boolean isSpecial(Tradable t) {
        return false;
    }

    public ExpiryMonth getReqMonth() {
        return null;
    }
    private String title;

    public boolean containsTradable(Tradable tradable) {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String s) {
        title = s;
    }

    public void loadState(Preferences node) {
        title=node.get("title", null);
    }
}
