package com.peltalor.tools.prism.templatemanager.models;

import com.peltalor.api.OrderException;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.prism.templatemanager.PrismTemplate;
import com.peltalor.tools.prism.templatemanager.TemplateLeg;
import com.peltalor.util.Message;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * The prism templates: the saved prism strategies of the prism manager (synthetic exchange
 * manager 4) and the new, unsaved ones. Columns: 0 group, 1 name, 2 legs, 3 pricing, 4 hot zone,
 * 5 colour, 6 depth, 7 settlement prices, 8 shadow on fill, 9 illiquid management, 10 save (true
 * while the template has unsaved changes). A saved template keeps its group, name, pricing and
 * settlement flag.
 */
public class StrategyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1;
	private static final Logger logger = Logger.getLogger(StrategyTableModel.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The name a new template starts with (made unique with " (n)"). */
	public static final String NEW_TEMPLATE_NAME = "NEW PRISM";

	private static final String[] COLUMN_KEYS = { "StrategyTableColGroup", "StrategyTableColName",
			"StrategyTableColLegs", "StrategyTableColPricing", "StrategyTableColHotZone",
			"StrategyTableColColour", "StrategyTableColDepth", "StrategyTableColSettlement",
			"StrategyTableColShadowOnFill", "StrategyTableColIlliquid", "StrategyTableColSave" };

	private static final Class<?>[] COLUMN_CLASSES = { String.class, String.class, Integer.class,
			Object.class, Integer.class, Color.class, Integer.class, Boolean.class, Boolean.class,
			Boolean.class, Boolean.class };

	/**
	 * The rows, in display order.
	 */
	private final List<PrismTemplate> templates = new ArrayList<PrismTemplate>();
	/**
	 * Templates with unsaved changes, always a subset of templates. insert adds to both, and
	 * removeTemplate and a successful save take a template out again.
	 */
	private final List<PrismTemplate> modified = new ArrayList<PrismTemplate>();

	public StrategyTableModel() {
		initialize();
	}

	private static PrismManager getPrismManager() {
		SyntheticExchangeManager m = SessionContext.getSessionContext().getSession().getRefDataManager()
				.getSyntheticExchangeManager(4);
		// Null when synthetic exchange manager 4 is not a PrismManager. Then initialize loads
		// nothing, saving a new template reports "Prism is not available", and removing drops only
		// the row.
		return m instanceof PrismManager ? (PrismManager) m : null;
	}

	/** Reloads the saved prism strategies; unsaved templates and changes are dropped. */
	public void initialize() {
		templates.clear();
		modified.clear();
		PrismManager pm = getPrismManager();
		if (pm != null) {
			ListModel tradables = pm.getTradables();
			for (int i = 0; i < tradables.getSize(); i++) {
				Object o = tradables.getElementAt(i);
				// Tradables that are not prism strategies are skipped. A strategy PrismTemplate
				// refuses is logged and left out, and the rest still load.
				if (o instanceof PrismStrategy) {
					try {
						templates.add(new PrismTemplate((PrismStrategy) o));
					} catch (IllegalArgumentException e) {
						logger.error("Prism " + o + " can't be shown: " + e.getMessage());
					}
				}
			}
		}
		fireTableDataChanged();
	}

	/** The name, or the name with the first free " (n)" suffix when another template has it. */
	private String uniqueName(String name) {
		String result = name;
		// The suffix goes on the original name, starting at 2. If "NEW PRISM" and "NEW PRISM (2)"
		// are taken, the result is "NEW PRISM (3)". A copy of "X (2)" becomes "X (2) (2)".
		for (int i = 2; isNameUsed(result); i++)
			result = name + " (" + i + ")";
		return result;
	}

	private boolean isNameUsed(String name) {
		for (PrismTemplate pt : templates) {
			// Exact, case-sensitive match. Templates with a null name never match.
			if (name.equals(pt.getName()))
				return true;
		}
		return false;
	}

	private int insert(int index, PrismTemplate pt) {
		// An index out of range, such as -1, appends at the end.
		if (index < 0 || index > templates.size())
			index = templates.size();
		templates.add(index, pt);
		// New rows start as modified, so their save column is ticked until they are saved.
		modified.add(pt);
		fireTableRowsInserted(index, index);
		return index;
	}

	/** Adds a new template with default settings at the given row. */
	public int insertNewTemplate(int index) {
		return insert(index, new PrismTemplate(uniqueName(NEW_TEMPLATE_NAME)));
	}

	/** Adds a copy of a template (unsaved, with its legs) at the given row. */
	public int insertNewTemplate(int index, PrismTemplate source) {
		PrismTemplate copy = new PrismTemplate(source);
		// A copy with a null name keeps it as is.
		if (copy.getName() != null)
			copy.setName(uniqueName(copy.getName()));
		return insert(index, copy);
	}

	/** The template in a row, or null for a row outside the table. */
	public PrismTemplate getPrismTemplate(int row) {
		if (row < 0 || row >= templates.size())
			return null;
		return templates.get(row);
	}

	/** Removes a template; a saved one is removed from the prism manager first. */
	public void removeTemplate(PrismTemplate pt) {
		int row = templates.indexOf(pt);
		if (row < 0)
			return;
		// The manager removes the strategy before the row goes, so a refused removal leaves the
		// table unchanged and the user gets the message.
		if (pt.getPrismStrategy() != null) {
			PrismManager pm = getPrismManager();
			try {
				if (pm != null)
					pm.removePrismStrategy(pt.getPrismStrategy());
			} catch (OrderException e) {
				MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
				return;
			}
		}
		templates.remove(row);
		modified.remove(pt);
		fireTableRowsDeleted(row, row);
	}

	/** The template changed outside the table (legs added or removed): it counts as modified. */
	public void udpateTemplate(PrismTemplate pt) {
		int row = templates.indexOf(pt);
		if (row < 0)
			return;
		addModifiedItem(pt);
		fireTableRowsUpdated(row, row);
	}

	/** The templates with unsaved changes (a copy). */
	public List getModifiedItems() {
		return new ArrayList<PrismTemplate>(modified);
	}

	public void addModifiedItem(PrismTemplate pt) {
		if (pt != null && !modified.contains(pt))
			modified.add(pt);
	}

	public void addModifiedItems(List items) {
		for (Object o : items)
			addModifiedItem((PrismTemplate) o);
	}

	public boolean savePrismStrategy(int row) {
		return savePrismStrategy(getPrismTemplate(row));
	}

	/**
	 * Saves a template: a new one becomes a prism strategy of the prism manager, a saved one gets
	 * its changes (PrismTemplate.commit). A refused save leaves the template modified.
	 */
	public boolean savePrismStrategy(PrismTemplate pt) {
		// A template not in the table is not saved and returns false.
		int row = templates.indexOf(pt);
		if (row < 0)
			return false;
		try {
			if (pt.getPrismStrategy() == null) {
				PrismManager pm = getPrismManager();
				if (pm == null)
					throw new OrderException("Prism is not available");
				// The manager creates the strategy from the specification, and the template keeps
				// it; later saves go through commit.
				pt.setPrismStrategy(pm.createPrismStrategy(pt.getPrismSpecification()));
			} else {
				pt.commit();
			}
		} catch (OrderException e) {
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
			return false;
		}
		// Leg dirty flags are cleared only after the save succeeded.
		for (TemplateLeg leg : pt.getLegs())
			leg.setDirty(false);
		modified.remove(pt);
		fireTableRowsUpdated(row, row);
		return true;
	}

	/** Sorts the rows on a column's values (empty values first when ascending). */
	public void sortColumn(final int column, final boolean ascending) {
		if (column < 0 || column >= getColumnCount())
			return;
		// A copy of the old order, so the table fires only when the sort actually moved rows.
		final List<PrismTemplate> before = new ArrayList<PrismTemplate>(templates);
		Collections.sort(templates, new Comparator<PrismTemplate>() {
			public int compare(PrismTemplate a, PrismTemplate b) {
				Comparable va = sortKey(valueOf(a, column));
				Comparable vb = sortKey(valueOf(b, column));
				// Nulls sort before values when ascending and after them when descending, since c
				// is negated. Collections.sort is stable, so equal keys keep their order.
				int c = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
				return ascending ? c : -c;
			}
		});
		if (!before.equals(templates))
			fireTableDataChanged();
	}

	private static Comparable sortKey(Object v) {
		// Colours compare by their packed ARGB int. Any other value that is not Comparable
		// compares by toString.
		if (v instanceof Color)
			return Integer.valueOf(((Color) v).getRGB());
		if (v instanceof Comparable)
			return (Comparable) v;
		return v == null ? null : v.toString();
	}

	public int getRowCount() {
		return templates.size();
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
		PrismTemplate pt = getPrismTemplate(row);
		// The leg count is never edited here; it changes through udpateTemplate.
		if (pt == null || column == 2)
			return false;
		if (column == 10)
			return modified.contains(pt);
		if (pt.isRestricted()) {
			// A saved template with working orders allows no edits except the save column. Without
			// working orders, it allows hot zone, colour, depth, shadow on fill and illiquid
			// management.
			if (pt.hasWorkingOrders())
				return false;
			return column == 4 || column == 5 || column == 6 || column == 8 || column == 9;
		}
		return true;
	}

	public Object getValueAt(int row, int column) {
		PrismTemplate pt = getPrismTemplate(row);
		if (pt == null)
			return null;
		if (column == 10)
			return Boolean.valueOf(modified.contains(pt));
		return valueOf(pt, column);
	}

	private static Object valueOf(PrismTemplate pt, int column) {
		switch (column) {
		case 0:
			return pt.getGroup();
		case 1:
			return pt.getName();
		case 2:
			return pt.getNumLegs();
		case 3:
			return pt.getPricing();
		case 4:
			return pt.getHotZoneSize();
		case 5:
			return pt.getColor();
		case 6:
			return pt.getDepthLevel();
		case 7:
			return pt.isSettlementPriceUsed();
		case 8:
			return Boolean.valueOf(pt.getShadowOnFill());
		case 9:
			return Boolean.valueOf(pt.getIlliquidManagement());
		default:
			return null;
		}
	}

	/** Stores an edit; the template then counts as modified. Column 10 only repaints the flag. */
	public void setValueAt(Object value, int row, int column) {
		PrismTemplate pt = getPrismTemplate(row);
		if (pt == null)
			return;
		switch (column) {
		case 0:
			pt.setGroup(value == null ? null : value.toString());
			break;
		case 1:
			// A null name or colour is ignored, and the template is not marked modified.
			if (value == null)
				return;
			pt.setName(value.toString());
			break;
		case 3:
			pt.setPricing((PricingValue) value);
			break;
		case 4:
			pt.setHotZoneSize((Integer) value);
			break;
		case 5:
			if (value == null)
				return;
			pt.setColor((Color) value);
			break;
		case 6:
			pt.setDepthLevel((Integer) value);
			break;
		case 7:
			pt.setSettlementPriceUsed((Boolean) value);
			break;
		case 8:
			// Null counts as false for shadow on fill and illiquid management.
			pt.setShadowOnFill(Boolean.TRUE.equals(value));
			break;
		case 9:
			pt.setIlliquidManagement(Boolean.TRUE.equals(value));
			break;
		case 10:
			// Unticking save stores nothing. The template stays modified until it is saved.
			fireTableCellUpdated(row, column);
			return;
		default:
			return;
		}
		addModifiedItem(pt);
		fireTableCellUpdated(row, column);
		// The save column is repainted as well, since the edit may have just ticked it.
		fireTableCellUpdated(row, 10);
	}
}
