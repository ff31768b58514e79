/*
 * Lays out broker-desk inputs as label/editor rows: one editor per extra order field of the ticket
 * model, followed by the two reference fields. It listens to the model and rebuilds the rows when
 * extraOrderFields changes. It reapplies enabling when ticketMode changes and refreshes the
 * reference text when selectedOrders changes. After a rebuild or an enable change it fires
 * "focusComponents", so a listener can call getFocusComponents again. Editors push edits back
 * through updateExtraOrderField, and setVisibility shows or hides the rows, with the reference
 * fields following order-type rules instead.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class BrokerDeskPanel extends JPanel implements Disposable, PropertyChangeListener {
	
	public static final String AUTOSOURCE_PREFIX = "brokerdeskticket.";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final int EXTRA_FIELD_TEXT_HEIGHT = FontManager.getDefaultFontSize() + 10;
	private LabelEditLayout labelEditLayout;
	private ReferenceField secondReference;
	private String secondRefName;
	/**
	 * These are the two reference fields, which setVisibility handles separately from the
	 * extra-field rows; reference comes first and secondReference second.
	 */
	private List<Component> avoidList = new ArrayList<Component>();
	private ReferenceField reference;
	private final String refName = TicketUtil.REFERENCE;
	private TradeTicketModel model;
	
	BrokerDeskPanel(TradeTicketModel model) {
		this.model = model;
		labelEditLayout = new LabelEditLayout();
		secondRefName = bundle.getString("Reference2Text");
		secondReference = new ReferenceField(this.model, OrderHandler.Reference.BIG_REFERENCE);
		
		reference = new ReferenceField(this.model);
		
		avoidList.add(reference);
		avoidList.add(secondReference);

		setLayout(labelEditLayout);
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));		
		populate();
		registerListers();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The layout draws the labels, so their colour is set there to match the enabled state.
		labelEditLayout.setLabelForeGround(enabled ? Color.BLACK : Color.GRAY);
		super.setEnabled(enabled);
	}
	

	private void registerListers() {
		model.addPropertyChangeListener("extraOrderFields", this);
		model.addPropertyChangeListener("selectedOrders", this);
		model.addPropertyChangeListener("ticketMode", this);
	}
	
	private void deregisterListeners() {
		model.removePropertyChangeListener("extraOrderFields", this);
		model.removePropertyChangeListener("selectedOrders", this);
		model.removePropertyChangeListener("ticketMode", this);
	}
	

	public void dispose() {
		deregisterListeners();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("extraOrderFields")) {
			populate();
			firePropertyChange("focusComponents", null, null);
		} else if (evt.getPropertyName().equals("ticketMode")) {
			updateEnableState();
			firePropertyChange("focusComponents", null, null);
		} else if(evt.getPropertyName().equals("selectedOrders")) {
			handleChangedOrder();
		}
		
	}

	private void handleChangedOrder() {
		Order order = model.getOrder();
		if (order != null && order.getOrderInfo() != null) {
			// Amending is allowed for an order that is still open or has any filled lots; a
			// completed order with 0 filled lots gets cleared, disabled reference fields.
			boolean canAmend = !order.getOrderInfo().isCompleted() || order.getOrderInfo().getFilledLots() > 0;
			if (canAmend) {
				reference.setText(model.getReference());
				secondReference.setText(model.getBigReference());
			} else {
				reference.setText("");
				secondReference.setText("");
			}
			reference.setEnabled(canAmend);
			secondReference.setEnabled(canAmend);
		}
	}

	private void populate() {
		// removeAll clears every row, so the whole panel is rebuilt each time, reference fields
		// included.
		removeAll();
		List<ExtraOrderField> extraOrderFields = model.getExtraOrderFields();
		// Extra fields appear only when there is at least one and the model supports broker desk;
		// a blank panel under an empty label follows them.
		if (extraOrderFields != null && extraOrderFields.size() > 0
				&& model.isBrokerDeskSupported()) {
			for (ExtraOrderField field : extraOrderFields) {
				if (field.isFreeTextField()) {
					add(field.getName(), createFreeTextField(field));
				} else {
					add(field.getName(), createOptionField(field));
				}
			}
			add("", new JPanel());
		}
		// Any layout entry for the reference fields is dropped first, so each field is placed
		// once, after the extra fields.
		labelEditLayout.removeLayoutComponent(reference);
		labelEditLayout.removeLayoutComponent(secondReference);
		add(refName,reference);
		add(secondRefName,secondReference);
		revalidate();
		
		updateEnableState();
	}

	private boolean checkOrderType() {
		// True when there is no order type, or when its id is neither 44 nor 42.
		return model.getOrderType() == null || (model.getOrderType().getOrderTypeId() != 44 && model.getOrderType().getOrderTypeId() != 42);
	}
	
	private boolean checkWholeSale() {
		return model.getOrderType() != null && model.getOrderType().isWholeSale();
	}

	public List<Component> getFocusComponents() {
		Component[] components = getComponents();
		List<Component> result = new ArrayList<Component>();
		for (Component component : components) {
			// Selection widgets contribute their inner focus component and AutoTextFields
			// contribute themselves; other components, such as the blank panel, are left out.
			if (component instanceof ExtraOrderFieldSelectionWidget) {
				result.add(((ExtraOrderFieldSelectionWidget)component).getFocusComponent());
			} else if (component instanceof AutoTextField){
				result.add(component);
			}
		}
		return result;
	}

	protected Component createFreeTextField(final ExtraOrderField field) {
		// Suggestions are stored per field name under the "brokerdeskticket." prefix.
		String context = getAutoSourceContext(field);
		AutoSource source = PersistantAutoSourceFactory.getInstance().getAutoSource(context);
		final AutoTextField textField = new AutoTextField(source);
		textField.setMaxInput(field.getLength());
		textField.setStrict(false);
		// The starting value is set before the listener is added, so it is not echoed back to the
		// model.
		textField.setText(field.getValue());
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				model.updateExtraOrderField(field.getName(), textField.getText());
			}
			public void removeUpdate(DocumentEvent e) {
				model.updateExtraOrderField(field.getName(), textField.getText());
			}
			// Attribute changes leave the text as it was, so nothing is sent.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		
        // Width is 7 pixels per allowed character, for example 70 for a length of 10; height is
        // the default font size plus 10.
        textField.setPreferredSize(new Dimension(field.getLength() * 7, EXTRA_FIELD_TEXT_HEIGHT));
		
		return textField;
	}

	protected Component createOptionField(final ExtraOrderField field) {
		final ExtraOrderFieldSelectionWidget widget = new ExtraOrderFieldSelectionWidget(field, field.getName());
		widget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.updateExtraOrderField(field.getName(), widget.getValue());
			}
		});
		return widget;
	}
	
	public static String getAutoSourceContext(ExtraOrderField field) {
		return AUTOSOURCE_PREFIX + field.getName();
	}
	
	private void updateEnableState() {
		boolean enable = true;
		Order order = model.getOrder();
		if (order != null && order.getOrderInfo() != null) {
			// Uses the same rule as handleChangedOrder; with no order or no order info, everything
			// stays enabled.
			enable = !order.getOrderInfo().isCompleted() || order.getOrderInfo().getFilledLots() > 0; 
		}
		for (Component comp : getComponents()) {
			comp.setEnabled(enable);
		}
		setEnabled(enable);
	}
	
	public void setVisibility(boolean visible, boolean populatePanel) {
			if(populatePanel) {
				populate();
			}
			for (Component comp : getComponents()) {
				// Each child is mapped through the layout's getIgnoreComponents before it is
				// compared with avoidList and shown or hidden.
				Component tmpComp = labelEditLayout.getIgnoreComponents(comp);
				if (!avoidList.contains(tmpComp)) {
					tmpComp.setVisible(visible);
					labelEditLayout.setLabelVisable(tmpComp, visible);
				}
			}
			boolean checkOrderType = checkOrderType();
			for (Component comp : avoidList) {
				if (comp == secondReference) {
					// Because avoidList holds reference first, the wholesale check narrows the
					// flag only for secondReference, which is hidden for wholesale order types.
					checkOrderType = checkOrderType & !checkWholeSale();
				}
				labelEditLayout.setLabelVisable(comp, checkOrderType);
				comp.setVisible(checkOrderType);
			}
			revalidate();
	}
}
