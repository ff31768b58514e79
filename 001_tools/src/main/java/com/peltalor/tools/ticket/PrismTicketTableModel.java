/*
 * Table model that shows one row per leg of a PrismStrategy. The principal flag, name and side
 * come from the leg, and volume ratio and protection are scaled by the current volume. Offset
 * ticks and hot and cold recalc come from per-row arrays that populateLegs fills. setStrategy
 * fills those arrays from the legs' defaults and allows edits. setOrder fills them from the
 * order's info and switches to amend mode, which blocks editing. The map getters read the rows
 * back, keyed by leg tradable code.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.BuySell;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class PrismTicketTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -1L;

    /**
     * These indexes also index COL_STRINGS and COL_CLASSES, so all three must stay aligned.
     */
    public static final int COLPRINCIPAL = 0;
    public static final int COLNAME = 1;
    public static final int COLBUYSELL = 2;
    public static final int COLVOLRATIO = 3;
    public static final int COLVOLPROTECTION = 4;
    public static final int COLOFFSETTICKS = 5;
    public static final int COLHOTRECALC = 6;
    public static final int COLCOLDRECALC = 7;

    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Logger logger = Logger.getLogger(PrismTicketTableModel.class);

    private static final String[] COL_STRINGS = {
        "PrismTicketTableColPrincipal", "PrismTicketTableColName",
        "PrismTicketTableColBuySell", "PrismTicketTableColVolRatio",
        "PrismTicketTableColVolProtection", "PrismTicketTableColOffsetTicks",
        "PrismTicketTableColHotRecalc", "PrismTicketTableColColdRecalc" };

    private static final Class<?>[] COL_CLASSES = {Boolean.class, String.class, String.class,
        Integer.class, Integer.class, Integer.class, Integer.class, Integer.class };

    /**
     * Static fields are initialised in textual order, so bundle, logger and COL_STRINGS must be
     * declared above this line for getColumnNames to work.
     */
    private static final String[] COL_NAMES = getColumnNames();

    /**
     * Indexed by row, sized to getNumberOfLegs by populateLegs, and always null for principal
     * legs.
     */
    private Integer[] offsetTicksValues;
    private Integer[] hotRecalcValues;
    private Integer[] coldRecalcValues;
    /**
     * True after setOrder and false after setStrategy; while true, setValueAt ignores edits and
     * isCellEditable returns false.
     */
    private boolean isAmendMode = false;

    private PrismStrategy prismStrategy;
    /**
     * Multiplier for the volume ratio and volume protection columns; 0 until setVolume is called.
     */
    private int volume = 0;

    /**
     * Builds the per-row arrays from the strategy legs' own defaults.
     */
    PrismTicketTableModel(PrismStrategy strategy) {
        prismStrategy = strategy;
        populateLegs(null);
    }

    /**
     * A null order leaves the strategy null, so getRowCount returns 0.
     */
    PrismTicketTableModel(PrismOrder order) {
        if (order != null) {
            setOrder(order);
        }
    }

    /**
     * If two legs share a tradable code, the later row overwrites the earlier one in the map.
     */
    public HashMap<String, Integer> getHotRecalcValues() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < getRowCount(); i++) {
            map.put(prismStrategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i, COLHOTRECALC));
        }
        return map;
    }

    public HashMap<String, Integer> getColdRecalcValues() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < getRowCount(); i++) {
            map.put(prismStrategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i, COLCOLDRECALC));
        }
        return map;
    }

    public Map<String, Integer> getOffsetTicksValues() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < getRowCount(); i++) {
            map.put(prismStrategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i,
                COLOFFSETTICKS));
        }
        return map;
    }

    /**
     * Reads the leg's raw protection, unlike the COLVOLPROTECTION column, which multiplies it by
     * volume.
     */
    public HashMap<String, Integer> getVolumeProtectionValues() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < getRowCount(); i++) {
            map.put(prismStrategy.getLeg(i).getTradableCode(),
                    prismStrategy.getLeg(i).getVolumeProtection());
        }
        return map;
    }

    /**
     * Returns the leg of the first row whose principal column is true, or null if no row is
     * principal.
     */
    public PrismStrategyLeg getPrincipalLeg() {

        for (int i = 0; i < getRowCount(); i++) {

            Boolean principal = (Boolean) getValueAt(i, 0);

            if (principal.equals(Boolean.TRUE))
                return prismStrategy.getLeg(i);

        }
        return null;
    }

    /**
     * A key missing from the bundle is logged, and the key itself is used as the header.
     */
    private static String[] getColumnNames() {
        String[] colNames = new String[COL_STRINGS.length];
        for (int i = COL_STRINGS.length - 1; i >= 0; i--) {
            try {
                colNames[i] = bundle.getString(COL_STRINGS[i]);
            } catch (MissingResourceException mre) {
                colNames[i] = COL_STRINGS[i];
                logger.error("Column name string missing for " + COL_STRINGS[i], mre);
            }
        }
        return colNames;
    }

    /**
     * Principal plus shadow legs; zero while no strategy is set.
     */
    public int getRowCount() {
        if (prismStrategy == null) {
            return 0;
        }
        return prismStrategy.getPrincipalLegs().size() + prismStrategy.getShadowLegs().size();

    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside the column range yields an empty header instead of throwing.
        return columnIndex >= 0 && columnIndex < getColumnCount() ? COL_NAMES[columnIndex] : "";
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Unlike getColumnName there is no range check, so an index outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return COL_CLASSES[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the three per-row value columns are editable, and only when not in amend mode.
        if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs()) {
            return false;
        }
        switch (columnIndex) {
        case COLOFFSETTICKS:
            return !isAmendMode;
        case COLHOTRECALC:
            return !isAmendMode;
        case COLCOLDRECALC:
            return !isAmendMode;
        default:
            return false;
        }
    }

    /**
     * Rows outside 0 to getNumberOfLegs-1 yield null. The name is looked up through the session's
     * reference data and is null when the code is unknown.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs()) {
            return null;
        }
        Object result;
        switch (columnIndex) {
        case COLPRINCIPAL:
            result = prismStrategy.getLeg(rowIndex).isPrincipal();
            break;
        case COLNAME:
            Tradable tradable = SessionContext.getSessionContext().getSession().getRefDataManager()
                    .getTradableFromCode(prismStrategy.getLeg(rowIndex).getTradableCode());
            if (tradable == null) {
                result = null;
            } else {
                result = tradable.getFullDisplayName();
            }
            break;
        case COLBUYSELL:
            result = prismStrategy.getLeg(rowIndex).getBuySell() == BuySell.BUY ? "BUY" : "SELL";
            break;
        case COLVOLRATIO:
            // For example, a ratio of 2 with volume 5 shows 10.
            result = prismStrategy.getLeg(rowIndex).getVolumeRatio() * volume;
            break;
        case COLVOLPROTECTION:
            result = prismStrategy.getLeg(rowIndex).getVolumeProtection() * volume;
            break;
        case COLOFFSETTICKS:
            result = offsetTicksValues[rowIndex];
            break;
        case COLHOTRECALC:
            result = hotRecalcValues[rowIndex];
            break;
        case COLCOLDRECALC:
            result = coldRecalcValues[rowIndex];
            break;
        default:
            result = null;
        }
        return result;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Edits are dropped in amend mode, so the order's loaded values stay fixed.
        if (isAmendMode) {
            return;
        }
        if (rowIndex < 0 || rowIndex >= prismStrategy.getNumberOfLegs()) {
            return;
        }
        switch (columnIndex) {
        case COLOFFSETTICKS:
            // A principal row always has its value cleared to null, whatever was entered.
            if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE) {
                offsetTicksValues[rowIndex] = null;
            } else {
                // Values below -10 are silently ignored: -11 leaves the old value, -10 is stored,
                // and null is stored as null.
                if (checkBoundaries((Integer) aValue, -10, Integer.MAX_VALUE)) {
                    offsetTicksValues[rowIndex] = (Integer) aValue;
                }
            }
            break;
        case COLHOTRECALC:
            if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE) {
                hotRecalcValues[rowIndex] = null;
            } else {
                // Recalc values must be at least 1; 0 is ignored.
                if (checkBoundaries((Integer) aValue, 1, Integer.MAX_VALUE)) {
                    hotRecalcValues[rowIndex] = (Integer) aValue;
                }
            }
            break;
        case COLCOLDRECALC:
            if (getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE) {
                coldRecalcValues[rowIndex] = null;
            } else {
                if (checkBoundaries((Integer) aValue, 1, Integer.MAX_VALUE)) {
                    coldRecalcValues[rowIndex] = (Integer) aValue;
                }
            }
            break;
        }
    }

    /**
     * Null counts as within bounds, so a cleared cell is accepted.
     */
    private static boolean checkBoundaries(Integer value, int minValue, int maxValue)
            throws IllegalArgumentException {
        if (value == null) {
            return true;
        }
        if (value < minValue) {
            return false;
        }
        return value <= maxValue;
    }

    /**
     * Fires a full data change, so the volume-scaled columns are redrawn for every row.
     */
    public void setVolume(int volume) {
        this.volume = volume;
        fireTableDataChanged();
    }

    /**
     * Leaves amend mode and reloads every row from the new strategy's leg defaults.
     */
    public void setStrategy(PrismStrategy prismStrategy) {
        this.prismStrategy = prismStrategy;
        isAmendMode = false;
        populateLegs(null);
        fireTableDataChanged();
    }

    /**
     * Enters amend mode and takes the strategy from the order itself.
     */
    public void setOrder(PrismOrder order) {
        isAmendMode = true;
        prismStrategy = order.getTradable();
        populateLegs(order.getOrderInfo());
    }

    /**
     * Does nothing when no strategy is set, so the arrays stay as they were.
     */
    private void populateLegs(PrismOrderInfo info) {
        if (prismStrategy != null) {
            offsetTicksValues = new Integer[prismStrategy.getNumberOfLegs()];
            hotRecalcValues = new Integer[prismStrategy.getNumberOfLegs()];
            coldRecalcValues = new Integer[prismStrategy.getNumberOfLegs()];
            for (int i = 0; i < prismStrategy.getNumberOfLegs(); i++) {
                PrismStrategyLeg leg = prismStrategy.getLeg(i);
                if (leg.isPrincipal()) {
                    offsetTicksValues[i] = null;
                    hotRecalcValues[i] = null;
                    coldRecalcValues[i] = null;
                } else {
                    // Without order info the leg's defaults are used. Otherwise the info supplies
                    // the value for the leg's tradable, with the leg default passed as the second
                    // argument.
                    if (info == null) {
                        offsetTicksValues[i] = leg.getOffsetTicks();
                        hotRecalcValues[i] = leg.getHotZoneRecalc();
                        coldRecalcValues[i] = leg.getColdZoneRecalc();
                    } else {
                        Tradable tradable = SessionContext.getSessionContext().getSession()
                                .getRefDataManager().getTradableFromCode(leg.getTradableCode());
                        offsetTicksValues[i] = info.getOffsetTicksForLeg(tradable,
                            leg.getOffsetTicks());
                        hotRecalcValues[i] = info.getHotRecalcForLeg(tradable,
                            leg.getHotZoneRecalc());
                        coldRecalcValues[i] = info.getColdRecalcForLeg(tradable,
                            leg.getColdZoneRecalc());
                    }
                }
            }
        }
    }

}
