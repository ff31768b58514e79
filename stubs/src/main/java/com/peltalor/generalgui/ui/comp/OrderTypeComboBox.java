// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

/**
 * Combo box of order types for a settings object (an exchange, a commodity or a tradable: the
 * order types of its exchange; anything else: those of every exchange). An item may also be
 * selected by its order type value (OrderType.getOrderType()).
 */
public class OrderTypeComboBox extends JComboBox<Object> {
	/** Style with a blank first entry meaning "no order type". */
	public static final int WITH_EMPTY_ENTRY = 2;

	private final int style;

	public OrderTypeComboBox(int style) {
		super(new DefaultComboBoxModel<Object>());
		this.style = style;
		setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel,
					boolean focus) {
				Object shown = value instanceof OrderType ? ((OrderType) value).getShortDisplayName() : value;
				return super.getListCellRendererComponent(list, shown == null ? "" : shown, index, sel, focus);
			}
		});
		setObject(null);
	}

	/** Lists the order types that suit the object. */
	public void setObject(Object object) {
		Exchange exchange = null;
		if (object instanceof Exchange) exchange = (Exchange) object;
		else if (object instanceof Commodity) exchange = ((Commodity) object).getExchange();
		else if (object instanceof Tradable) exchange = ((Tradable) object).getExchange();
		List<Object> exchanges = new ArrayList<Object>();
		if (exchange != null) {
			exchanges.add(exchange);
		} else {
			try {
				ListModel<?> all = SessionContext.getSessionContext().getSession().getRefDataManager().getExchanges();
				for (int i = 0; all != null && i < all.getSize(); i++) exchanges.add(all.getElementAt(i));
			} catch (RuntimeException e) {
				// no session: no order types
			}
		}
		Map<String, OrderType> types = new LinkedHashMap<String, OrderType>();
		for (Object ex : exchanges) {
			ListModel<?> ots = ((Exchange) ex).getOrderTypes();
			for (int i = 0; ots != null && i < ots.getSize(); i++) {
				OrderType ot = (OrderType) ots.getElementAt(i);
				if (!types.containsKey(ot.getOrderType())) types.put(ot.getOrderType(), ot);
			}
		}
		Object selected = getSelectedItem();
		DefaultComboBoxModel<Object> m = (DefaultComboBoxModel<Object>) getModel();
		m.removeAllElements();
		if (style == WITH_EMPTY_ENTRY) m.addElement(null);
		for (OrderType ot : types.values()) m.addElement(ot);
		setSelectedItem(selected);
	}

	/** Selects an OrderType, or the order type whose value (getOrderType()) is given. */
	public void setSelectedItem(Object item) {
		if (item != null && !(item instanceof OrderType)) {
			for (int i = 0; i < getItemCount(); i++) {
				Object o = getItemAt(i);
				if (o instanceof OrderType && item.toString().equals(((OrderType) o).getOrderType())) {
					item = o;
					break;
				}
			}
		}
		if (item != null && ((DefaultComboBoxModel<Object>) getModel()).getIndexOf(item) < 0) item = null;
		super.setSelectedItem(item);
	}
}
