package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Commodity;
import com.peltalor.api.Tradable;

import java.util.prefs.Preferences;

/**
 * Represents a row of strategies on a GrdModel.
 */
public interface GrdRow {

    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2006";

    /**
     * Returns the Tradable for an ExpiryMonth
     * or null if there is none.
     */
    public Tradable getTradable(ExpiryMonth expiry);
    /**
     * Returns the commodity whose tradables this row shows.
     */
    public Commodity getCommodity();
    public String getRowName();
    /**
     * True when a strategy could be created for this expiry, as offered by getPossibleStrategy.
     */
    public boolean isPossible(ExpiryMonth expiry);

    /**
     * Given an ExpiryMonth gets a PossibleStrategy for it.
     */
    public PossibleStrategy getPossibleStrategy(ExpiryMonth expiry, GrdModel model, int x, int y);
    /**
     * First time this expiry month is offered how to name this strategy
     */
    public String nameStrategy(ExpiryMonth expiry);
    /**
     * Name of the strategy type.
     */
    public String getTypeName();

    /**
     * Save state to a Preferences
     * This should create a className key with the name of this class.
     */
    public void saveState(Preferences node);

    /**
     * Returns true if this strategy is part of a set of related strategies.
     */
    public boolean isPartOfSet();

    /**
     * Is this tradable part of this set.
     */
    public boolean isSpecial(Tradable tradable);
    
    /**
     * Returns the selected month for sets.
     * This should be null if isPartOfSet returns false
     */
    public ExpiryMonth getReqMonth();
    
    /**
     * Returns true if the tradable is of the kind shown in this row.
     */
    public boolean containsTradable(Tradable tradable);
}
