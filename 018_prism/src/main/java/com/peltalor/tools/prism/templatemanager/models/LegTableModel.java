/*
 * Backs the leg table with its own list of TemplateLeg references, filled by setData and shortened
 * by removeLeg. Each row maps its columns to a leg's getters and setters through two switch
 * statements, with COLUMN_KEYS and COLUMN_CLASSES indexed in parallel. Edits go straight to the
 * leg objects passed to setData; the list only decides which legs show and in what order. Rows out
 * of range read as null and take no edits, and a value a leg refuses with IllegalArgumentException
 * is logged and fires no update.
 */
package com.peltalor.tools.prism.templatemanager.models;

import com.peltalor.api.BuySell;
import com.peltalor.api.PrismConstants.VolumeRounding;
import com.peltalor.api.TraderAccount;
import com.peltalor.tools.prism.templatemanager.TemplateLeg;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * The legs of the selected prism template: 0 principal, 1 contract, 2 side, 3 volume ratio,
 * 4 rounding, 5 price ratio, 6 hot recalc, 7 cold recalc, 8 volume protection, 9 order type,
 * 10 offset ticks, 11 implied prices, 12 account. Legs of a persisted template keep their
 * contract, principal flag, side, ratios, rounding and implied flag.
 */
public class LegTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1;
	private static final Logger logger = Logger.getLogger(LegTableModel.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * The length of this array is the column count, so it must keep the same length and order as
	 * COLUMN_CLASSES and the switch cases.
	 */
	private static final String[] COLUMN_KEYS = { "LegTableColPrincipal", "LegTableColContract",
			"LegTableColBuySell", "LegTableColVolRatio", "LegTableColRounding", "LegTableColPriceRatio",
			"LegTableColHotRecalc", "LegTableColColdRecalc", "LegTableColVolProtection",
			"LegTableColOrderType", "LegTableColOffsetTicks", "LegTableColImplied", "LegTableColAccount" };

	/**
	 * JTable picks renderers and editors by these classes: the Boolean columns 0 and 11 show check
	 * boxes, and the Integer and Double columns get number editors.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { Boolean.class, String.class, Object.class,
			Integer.class, Object.class, Double.class, Integer.class, Integer.class, Integer.class,
			String.class, Integer.class, Boolean.class, TraderAccount.class };

	/**
	 * Holds the same leg objects that were passed in, not copies.
	 */
	private final List<TemplateLeg> legs = new ArrayList<TemplateLeg>();

	/** Shows these legs (the template's own list is copied, not kept). */
	public void setData(List data) {
		legs.clear();
		if (data != null) {
			for (Object o : data) {
				// An element that is not a TemplateLeg throws ClassCastException after the earlier
				// elements were added and before any change event fires.
				legs.add((TemplateLeg) o);
			}
		}
		fireTableDataChanged();
	}

	/** The leg in a row, or null for a row outside the table (e.g. -1). */
	public TemplateLeg getLeg(int row) {
		if (row < 0 || row >= legs.size())
			return null;
		return legs.get(row);
	}

	public void removeLeg(int row) {
		// A row of -1, as with no selection, is ignored.
		if (row < 0 || row >= legs.size())
			return;
		legs.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public int getRowCount() {
		return legs.size();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		return bundle.getString(COLUMN_KEYS[column]);
	}

	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	public boolean isCellEditable(int row, int column) {
		TemplateLeg leg = getLeg(row);
		// The contract column shows only a display name, so it is never editable.
		if (leg == null || column == 1)
			return false;
		// A restricted leg takes edits only in columns 6 to 10 and 12: hot recalc (6) can change,
		// side (2) cannot.
		if (leg.isRestricted()) {
			// what a saved prism can still change (see PrismTemplate.commit)
			return column >= 6 && column <= 10 || column == 12;
		}
		return true;
	}

	public Object getValueAt(int row, int column) {
		TemplateLeg leg = getLeg(row);
		if (leg == null)
			return null;
		switch (column) {
		case 0:
			return leg.getPrincipal();
		case 1:
			return leg.getTradable() == null ? null : leg.getTradable().getFullDisplayName();
		case 2:
			return leg.getBuySell();
		case 3:
			return leg.getVolumeRatio();
		case 4:
			// Rounding round-trips through a string: setValueAt stores value.toString(), and
			// valueOf here throws IllegalArgumentException for a string that names no constant.
			return VolumeRounding.valueOf(leg.getRoundingPref());
		case 5:
			return leg.getPriceRatio();
		case 6:
			return leg.getHotRecalc();
		case 7:
			return leg.getColdRecalc();
		case 8:
			return leg.getVolumePro();
		case 9:
			return leg.getOrderTypeString();
		case 10:
			return leg.getOffsetTicks();
		case 11:
			return leg.getImpliedPrices();
		case 12:
			return leg.getTraderAccount();
		default:
			return null;
		}
	}

	public void setValueAt(Object value, int row, int column) {
		TemplateLeg leg = getLeg(row);
		if (leg == null)
			return;
		try {
			switch (column) {
			case 0:
				// Values must arrive as the column's class; the catch below covers only
				// IllegalArgumentException, not a ClassCastException from these casts.
				leg.setPrincipal((Boolean) value);
				break;
			case 2:
				leg.setBuySell((BuySell) value);
				break;
			case 3:
				leg.setVolumeRatio((Integer) value);
				break;
			case 4:
				// A null rounding changes nothing, but the cell update still fires.
				if (value != null)
					leg.setRoundingPref(value.toString());
				break;
			case 5:
				leg.setPriceRatio((Double) value);
				break;
			case 6:
				leg.setHotRecalc((Integer) value);
				break;
			case 7:
				leg.setColdRecalc((Integer) value);
				break;
			case 8:
				leg.setVolumePro((Integer) value);
				break;
			case 9:
				leg.setOrderType((String) value);
				break;
			case 10:
				leg.setOffsetTicks((Integer) value);
				break;
			case 11:
				leg.setImpliedPrices((Boolean) value);
				break;
			case 12:
				leg.setTraderAccount((TraderAccount) value);
				break;
			default:
				// The contract column and unknown columns leave without firing an update.
				return;
			}
		} catch (IllegalArgumentException e) {
			logger.warn("Leg value refused: " + e.getMessage());
			// The table keeps showing the leg's old value, since no update fires.
			return;
		}
		fireTableCellUpdated(row, column);
	}
}
