/*
 * Keeps a Swing table of price alarms in step with the alarm monitor and with live market prices.
 * On construction it registers with the monitor, looks up the toolbar tool and fills a list model
 * with the alarms that have something to act on, sorted by tradable, subscribing to each row's
 * tradable for price events. Monitor callbacks repaint, insert or check rows and switch the tool's
 * alarm indicator on or off, and price events store the latest price on matching rows. Table edits
 * are written straight through to the underlying alarm objects, and dispose undoes the listener
 * registrations.
 */
package com.peltalor.tools.pricealarms.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.tools.pricealarms.PriceAlarmTool;
import com.peltalor.util.AbstractListTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;

public class PriceAlarmModel extends AbstractListTableModel implements PriceAlarmMonitor.PriceAlarmListener, PriceListener {
	public static final String COPYRIGHT = "Copyright (c) Acme Markets Corp 2000-2005";

	/**
	 * Holds PriceAlarmRow elements; a table row index is the index into this list, so every row
	 * lookup below casts its elements to PriceAlarmRow.
	 */
	DefaultListModel model = new DefaultListModel();
	/**
	 * These indexes must match the positions in COLUMN_NAMES and COLUMN_CLASSES; moving a column
	 * means changing all three together.
	 */
	public static final int DELETE_COLUMN = 0;
	public static final int TRADABLE_NAME_COLUMN = 1;
	public static final int PRICE_COLUMN = 2;
	public static final int TYPE_COLUMN = 3;
	public static final int UPPER_LIMIT_COLUMN = 4;
	public static final int UPPER_LIMIT_SET_COLUMN = 5;
	public static final int LOWER_LIMIT_COLUMN = 6;
	public static final int LOWER_LIMIT_SET_COLUMN = 7;
	public static final int VOLUME_COLUMN = 8;
	public static final int VOLUME_SET_COLUMN = 9;
	/**
	 * May be null if the toolbar has no tool under that key at construction; alarmOn and alarmOff
	 * repeat the lookup before using it.
	 */
	private PriceAlarmTool tool;

	public PriceAlarmModel() {
		super();
		setModel(model);
		// Once registered here, the instance stays a monitor listener until dispose is called.
		PriceAlarmMonitor.getInstance().addPriceAlarmListener(this);
		tool = (PriceAlarmTool) ToolBarModel.getInstance().getTool("PriceAlarm");
		loadAllPriceAlarms();
	}

	private void loadAllPriceAlarms() {
		Map<Tradable,PriceAlarm> alarmsMap = PriceAlarm.getPriceAlarmsMap();
		List<Tradable> tradableList=new ArrayList<Tradable>(alarmsMap.keySet());
		// Tradable must be Comparable for this sort; rows start in this order, but alarms that
		// fire later are inserted at the top by alarmOn.
		Collections.sort(tradableList);
		for (int i = 0; i < tradableList.size(); i++) {
			PriceAlarm alarm = (PriceAlarm) alarmsMap.get(tradableList.get(i));
			addAlarmToListModel(alarm);
		}
	}

	/**
	 * @param newAlarm
	 *            Will add the alarm to the users list of alarms. We need to make sure there is an action that needs to be done, else
	 *            don't add it.
	 */
	private void addAlarmToListModel(PriceAlarm newAlarm) {
		// A row is shown only if the high limit is enabled and set, the low limit is enabled and
		// set, or a volume is set. For example, an alarm with a high limit set but not enabled,
		// and no volume, is skipped and gets no price listener.
		if ((newAlarm.isHighAlarmSet() && newAlarm.isHighSet()) || (newAlarm.isLowAlarmSet() && newAlarm.isLowSet())
				|| newAlarm.isVolumeSet()) {
			model.addElement(new PriceAlarmRow(newAlarm));
			// One listener is added per added row; removeAlarm and dispose remove one per row, so
			// the adds and removes stay balanced.
			newAlarm.getTradable().addPriceListener(this);
		}
	}

	public static final String[] COLUMN_NAMES = { "Remove", "Market", "Price", "Type", "UpperLimit", "UL", "LowerLimit", "LL", "Volume",
			"VolumeSet" };
	/**
	 * Swing uses these classes to choose renderers and editors, so Boolean columns show
	 * checkboxes; setValueAt casts incoming values to Double, Integer and Boolean to match.
	 */
	public static final Class[] COLUMN_CLASSES = { Boolean.class, String.class, Price.class, String.class, Double.class, Boolean.class,
			Double.class, Boolean.class, Integer.class, Boolean.class };

	/**
	 * @see com.peltalor.util.AbstractListTableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	public String getColumnName(int col) {
		return COLUMN_NAMES[col];
	}

	public Class getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Only the six editable columns are handled; values for any other column are ignored.
		switch (columnIndex) {
		case UPPER_LIMIT_COLUMN:
			setHighAlarmPrice(rowIndex, value);
			break;
		case LOWER_LIMIT_COLUMN:
			setLowAlarmPrice(rowIndex, value);
			break;
		case VOLUME_COLUMN:
			setVolumeAlarmNumber(rowIndex, value);
			break;
		case UPPER_LIMIT_SET_COLUMN:
			setHighAlarm(rowIndex, ((Boolean) value).booleanValue());
			break;
		case LOWER_LIMIT_SET_COLUMN:
			setLowAlarm(rowIndex, ((Boolean) value).booleanValue());
			break;
		case VOLUME_SET_COLUMN:
			// The value must be a non-null Boolean because it is unboxed to call
			// setVolumeAlarm(int, boolean).
			setVolumeAlarm(rowIndex, (Boolean) value);
			break;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PriceAlarmRow row = (PriceAlarmRow) getModel().getElementAt(rowIndex);
		switch (columnIndex) {
		case DELETE_COLUMN:
			// Always reports true; isCellEditable returns false for this column, so the table
			// cannot change it.
			return new Boolean(true);
		case TRADABLE_NAME_COLUMN:
			return row.getTradable().getFullDisplayName();
		case PRICE_COLUMN:
			return row.getPrice();
		case TYPE_COLUMN:
			// A price state of 1 shows as an upper limit and 2 as a lower limit; any other state,
			// including 0, shows an empty string.
			if (row.getPriceType() == 1) {
				return "Upper Limit";
			} else if (row.getPriceType() == 2) {
				return "Lower Limit";
			}
			return "";
		case UPPER_LIMIT_COLUMN:
			return row.getPriceAlarm().getHigh();
		case UPPER_LIMIT_SET_COLUMN:
			return new Boolean(row.getPriceAlarm().isHighSet());
		case LOWER_LIMIT_COLUMN:
			return row.getPriceAlarm().getLow();
		case LOWER_LIMIT_SET_COLUMN:
			return new Boolean(row.getPriceAlarm().isLowSet());
		case VOLUME_COLUMN:
			return row.getPriceAlarm().getVolume();
		case VOLUME_SET_COLUMN:
			return new Boolean(row.getPriceAlarm().isVolumeSet());
		}
		return null;
	}

	/**
	 * Rows are matched by identity, and every matching row is repainted. If none matches, the
	 * alarm is inserted at the top even when addAlarmToListModel would have filtered it out, and
	 * the tool is then told that alarms exist.
	 */
	public void alarmOn(PriceAlarm priceAlarm, int type, Price price) {
		boolean found = false;
		for (int i = 0; i < model.getSize(); i++) {
			PriceAlarmRow row = (PriceAlarmRow) model.getElementAt(i);
			if (row.getPriceAlarm() == priceAlarm) {
				found = true;
				fireTableRowsUpdated(i, i);
			}
		}
		if (!found) {
			model.add(0, new PriceAlarmRow(priceAlarm));
			priceAlarm.getTradable().addPriceListener(this);
		}
		if (tool == null) {
			tool = (PriceAlarmTool) ToolBarModel.getInstance().getTool("PriceAlarm");
		}
		tool.setHasAlarms(true);
	}

	public void alarmOff(PriceAlarm priceAlarm) {
		boolean activeAlarms = false;
		// Scans the whole list, both to repaint rows holding this alarm and to check whether any
		// row is still active. For example, if another row still has price state 2, the indicator
		// stays on.
		for (int i = 0; i < model.getSize(); i++) {
			PriceAlarmRow row = (PriceAlarmRow) model.getElementAt(i);
			if (row.getPriceAlarm() == priceAlarm) {
				fireTableRowsUpdated(i, i);
			}
			if (row.isActive()) {
				activeAlarms = true;
			}
		}
		if (!activeAlarms) {
			if (tool == null) {
				tool = (PriceAlarmTool) ToolBarModel.getInstance().getTool("PriceAlarm");
			}
			tool.setHasAlarms(false);
		}
	}

	public void alarmChanged(PriceAlarm priceAlarm) {
		// Unlike alarmOn, this repaints only the first matching row and returns.
		for (int i = 0; i < model.getSize(); i++) {
			PriceAlarmRow row = (PriceAlarmRow) model.getElementAt(i);
			if (row.getPriceAlarm() == priceAlarm) {
				fireTableRowsUpdated(i, i);
				return;
			}
		}
		// If we get here the alarm wasn't in the list when changed,
		// so add it.
		addAlarmToListModel(priceAlarm);
	}

	/**
	 * Called to stop our model from listening to other price alarms.
	 */
	public void dispose() {
		PriceAlarmMonitor.getInstance().removePriceAlarmListener(this);

		//Stop listening to market changes.
		for (int i = 0; i < model.size(); i++) {
			PriceAlarmRow par = (PriceAlarmRow) model.elementAt(i);
			// Removes one listener per row, so a tradable with two rows gets two removals,
			// matching its two adds.
			par.getTradable().removePriceListener(this);
		}
	}

	/**
	 * Thius removes an alarm, needs to remove any listeners in case we add it again.
	 */
	public boolean removeAlarm(int row) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getTradable().removePriceListener(this);
		// The row leaves the list before the alarm is reset, so the table no longer shows it.
		model.removeElementAt(row);
		r.disableAlarm();
		return true;
	}

	public void removeAll() {
		// removeAlarm always returns true, so i is decremented after every removal and stays at 0.
		// For example, with 3 rows, index 0 is removed three times until the list is empty.
		for (int i = 0; i < getRowCount(); i++) {
			if (removeAlarm(i)) {
				i--;
			}
		}
	}

	public void setHighAlarm(int row, boolean onOff) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setHighAlarm(onOff);
	}

	public void setHighAlarm(int row, Price price) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setHigh(price);
	}

	public void setHighAlarmPrice(int row, Object price) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		// Edited values arrive as Double and are converted to a Price using the tradable's own
		// price format; a null value is passed on as null.
		r.getPriceAlarm().setHigh(
				price == null ? null : (r.getPriceAlarm().getTradable().getPriceFormat())
						.getPriceFor(((Double) price).doubleValue()));
	}

	public void setLowAlarm(int row, boolean onOff) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setLowAlarm(onOff);
	}

	public void setLowAlarm(int row, Price price) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setLow(price);
	}

	public void setLowAlarmPrice(int row, Object price) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setLow(
				price == null ? null : (r.getPriceAlarm().getTradable().getPriceFormat())
						.getPriceFor(((Double) price).doubleValue()));
	}

	public void setVolumeAlarm(int row, boolean onOff) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		r.getPriceAlarm().setVolumeSet(onOff);
	}

	public void setVolumeAlarmNumber(int row, Object volume) {
		PriceAlarmRow r = (PriceAlarmRow) model.getElementAt(row);
		// The current volume-set flag is passed back unchanged, so editing the number does not
		// switch the volume alarm on or off.
		r.getPriceAlarm().setVolume(volume == null ? null : (Integer) volume, r.getPriceAlarm().isVolumeSet());
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the limit values, volume and their on/off flags can be edited; the delete, name,
		// price and type columns are read-only.
		switch (columnIndex) {
		case UPPER_LIMIT_COLUMN:
		case UPPER_LIMIT_SET_COLUMN:
		case LOWER_LIMIT_COLUMN:
		case LOWER_LIMIT_SET_COLUMN:
		case VOLUME_SET_COLUMN:
		case VOLUME_COLUMN:
			return true;
		}
		return false;
	}

	public PriceAlarmRow getPriceAlarmRow(int rowIndex) {
		return ((PriceAlarmRow) model.getElementAt(rowIndex));
	}

	public void priceChange(PriceEvent evt) {
		Tradable theTrad = evt.getTradable();
		for (int i = 0; i < model.size(); i++) {
			Tradable temp = ((PriceAlarmRow) model.elementAt(i)).getTradable();
			// Rows are matched by full display name rather than by object, so every row whose
			// tradable has the same name is updated, even if it is a different Tradable instance.
			if (theTrad.getFullDisplayName().equals(temp.getFullDisplayName())) {
				//it's ok to update the price..
				PriceAlarmRow par = (PriceAlarmRow) model.elementAt(i);
				// The cached price is taken with the same getPrice(5) call that PriceAlarmRow uses
				// when no price has been cached yet.
				par.setPrice(evt.getTradable().getPrice(5));
				fireTableRowsUpdated(i, i);
			}
		}
	}
}
