/*
 * Builds a trade-ticket panel with a live price panel on top and, beneath it, a column of optional
 * controls: an inactive checkbox (with an inactive-type selector when remote inactive is
 * supported), an open/close component and, in CTP mode, a speculative hedge selector. The panel
 * listens to the shared TradeTicketModel and copies each change into the widgets, while widget
 * listeners push user edits back to the model. Equality checks on both sides keep an update from
 * bouncing back and forth. Which controls exist is fixed in the constructor, so later handlers
 * null-check the widgets that may be absent.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderType;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.InactiveTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.SpeculativeHedgeSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StaticPanel extends JComponent implements PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 4054105821840212782L;

	private LivePricePanel pricePanel;
	/**
	 * Shared with every widget built here: they read from it and write back to it, and this panel
	 * listens to all of its property changes.
	 */
	private TradeTicketModel model;
	/**
	 * Stays null unless the remote-inactive feature is supported; likewise the hedge widget stays
	 * null outside CTP mode.
	 */
	private InactiveTypeSelectionWidget inactiveType;
	private SpeculativeHedgeSelectionWidget speculativeHedgeWidget;
	/**
	 * Created in both branches of getInactivePanel, so propertyChange uses it without a null
	 * check.
	 */
	private JCheckBox inactive;
	/**
	 * Always created, even when the order type keeps it out of the layout.
	 */
	private OpenCloseComponent openClose;

	StaticPanel(TradeTicketModel model) {

		this.model = model;

		pricePanel = new TicketLivePricePanel(false, true, model);
		pricePanel.setOrderHandler(this.model);

		model.addPropertyChangeListener(this);

		setLayout(new BorderLayout());

		// set the height of the live price panel
		int pricePanelHeight = 80;
		if (ScreenAdapter.is4kDispaly()) {
			pricePanelHeight = 100;
		}
		pricePanel.setBorder(BorderFactory.createEtchedBorder());
		// Keeps the current preferred width and fixes only the height, which is 80 or 100 on a 4K
		// display.
		pricePanel.setPreferredSize(new Dimension((int)pricePanel.getPreferredSize().getWidth(), pricePanelHeight));

		add(pricePanel, BorderLayout.NORTH);

		JPanel lowerPanel = new JPanel(new BorderLayout());

		JPanel lowerContentPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(1, 0, 1, 1);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.ipadx = 0;
		gbc.gridx = 0;

		// feature 16: remote inactive
		boolean enableRemoteInactive = SessionContext.getSessionContext().getSession().isFeatureSupported(16);

		JPanel inactivePanel = getInactivePanel(enableRemoteInactive);
		
		// Wholesale order types get no inactive row, but the checkbox and its listeners are still
		// created.
		if ((model.getOrderType() == null) || (!model.getOrderType().isWholeSale())) {
			lowerContentPanel.add(inactivePanel, gbc);
			// Each added row moves gridy down one, so the rows stack in the order they are added.
			gbc.gridy++;
		}

		openClose = OpenCloseComponent.createEmbeddedStyleComponent(model);
		// Order type ids 42 and 44 omit the open/close row; the component still takes focus and
		// receives OPEN_CLOSE_CHANGED updates.
		if ( model.getOrderType() == null ||
			 ((model.getOrderType().getOrderTypeId() != 44) &&
			  (model.getOrderType().getOrderTypeId() != 42)))
		{
		    lowerContentPanel.add(openClose, gbc);
		    gbc.gridy++;
		}
		// When the model already holds an order, open/close is locked.
		if(model.getOrder() != null) {
			openClose.setEnabled(false);
		}
		// if we are in CTP add speculative hedge panel after open close panel
		if (model.isCTP()) {
			lowerContentPanel.add(getSpeculativeHedgePanel(), gbc);
		}

		lowerPanel.add(lowerContentPanel, BorderLayout.LINE_START);

		add(lowerPanel, BorderLayout.CENTER);

		int height = ScreenAdapter.is4kDispaly() ? 260 : 170;

		setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), height));

		// Sets the price panel's initial enabled state, which later changes only on
		// "selectedOrders" events.
		handleChangedOrder();

	}

	public Component getFocusComponent(){
		return openClose;
	}

	private JPanel getSpeculativeHedgePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		speculativeHedgeWidget = new SpeculativeHedgeSelectionWidget(model, model.getSpeculativeHedgeType().toString(), TicketUtil.SPEC_HEDGE_TITLE);
		speculativeHedgeWidget.setEnabled(true);
		panel.add(speculativeHedgeWidget, BorderLayout.CENTER);

		// applies the speculative hedge type sent with a clear request from the model
		model.addPropertyChangeListener("CLEAR_SPECULATIVE_HEDGE", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				model.setSpeculativeHedgeType((SpeculativeHedgeType) evt.getNewValue());
			}
		});

		// User edits use the two-argument setter with false, unlike the clear request above.
		speculativeHedgeWidget.addPropertyChangeListener("SPECULATIVE_HEDGE_CHANGE", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				model.setSpeculativeHedgeType((SpeculativeHedgeType) evt.getNewValue(), false);

			}
		});
		return panel;
	}

	private JPanel getInactivePanel(boolean enableRemoteInactive) {
		JPanel panel = new JPanel(new BorderLayout());
		if (enableRemoteInactive) {

			// Remote layout: an unlabelled checkbox on the left and the type selector beside it.
			// The selector's initial value comes from the StaticTicketModel singleton, not from
			// the ticket model.
			inactive = new JCheckBox();
			inactive.setEnabled(isInactiveSupported());
			inactive.setSelected(model.getInactive());
			
			StaticTicketModel stm = StaticTicketModel.getInstance();
			InactiveType initialSelection = stm.isRemoteInactive() ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE;
			inactiveType = new InactiveTypeSelectionWidget(model, initialSelection.toString(), "Inactive Type");
			// The selector is usable only while the ticket is marked inactive.
			inactiveType.setEnabled(model.getInactive());

			inactive.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Writes only on a real difference, so a click that already matches the model
					// does not trigger another model update.
					if (model.getInactive() != inactive.isSelected()) {
						model.setInactive(inactive.isSelected());
						inactiveType.setEnabled(inactive.isSelected());
					}
				}
			});

			// Bound property events on the checkbox, including its enabled state, copy enablement
			// into the model, so enabling or disabling in propertyChange reaches
			// model.isInactiveEnabled.
			inactive.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if(inactive.isEnabled() != model.isInactiveEnabled()) {
						model.setInactiveEnabled(inactive.isEnabled());
					}
				}
			});

			inactive.setMargin(new Insets(0,0,0,0));
			panel.add(inactive, BorderLayout.WEST);
			panel.add(inactiveType, BorderLayout.CENTER);
		} else {
			inactive = new JCheckBox(TicketUtil.INACTIVE);
			inactive.setEnabled(isInactiveSupported());

			inactive.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (model.getInactive() != inactive.isSelected()) {
						model.setInactive(inactive.isSelected());
					}
				}
			});

			inactive.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if(inactive.isEnabled() != model.isInactiveEnabled()) {
						model.setInactiveEnabled(inactive.isEnabled());
					}
				}
			});

			inactive.setMargin(new Insets(0,0,0,0));
			panel.add(inactive, BorderLayout.CENTER);
		}

		// Clears both the checkbox and the model; the checkbox is set first, so the model's
		// "inactive" event finds them already equal.
		model.addPropertyChangeListener("CLEAR_INACTIVE", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				inactive.setSelected(false);
				model.setInactive(false);
			}
		});

		// In amend mode the inactive controls are built but hidden; a later "ticketMode" change
		// can show them again.
		if (model.getTicketMode() == OrderHandler.TicketMode.AMEND) {
			inactive.setVisible(false);
			if ( inactiveType != null ) {
				inactiveType.setVisible(false);
			}
		}
		return panel;
	}

	public void dispose() {
		model.removePropertyChangeListener(this);
		if ( pricePanel != null ) {
			pricePanel.dispose();
		}
	}

	public class ReferenceLabel extends JLabel implements AmendableComponent {

		public ReferenceLabel(String text) {
			super(text);
			setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		}

		public int getTabOrder() {
			return -1;
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("inactive")) {
			// Updates only on a mismatch, so echoes of this panel's own writes are ignored.
			if (inactive.isSelected() != model.getInactive()) {
				inactive.setSelected(model.getInactive());
				if ( inactiveType != null ) {
					inactiveType.setEnabled(inactive.isSelected());
				}
			}
		} else if (propertyName.equals("inactiveType")) {
			if (inactiveType != null ) {
				inactiveType.setInactiveType(model.getInactiveType().toString());
			}
		} else if (propertyName.equals("speculativeHedgeType")) {
			if ( speculativeHedgeWidget != null ) {
				speculativeHedgeWidget.setSpeculativeHedgeType(model.getSpeculativeHedgeType().toString());
			}
		} else if (propertyName.equals("ticketMode")) {
			if (model.getTicketMode() == OrderHandler.TicketMode.AMEND) {
				inactive.setVisible(false);
				if ( inactiveType != null ) {
					inactiveType.setVisible(false);
				}
			} else {
				inactive.setVisible(true);
				if ( inactiveType != null ) {
					inactiveType.setVisible(true);
				}
			}
		} else if(propertyName.equals("OPEN_CLOSE_CHANGED")){
			// The event's new value must be an Integer, or the cast throws.
			openClose.setSelected((Integer)evt.getNewValue());
		} else if (propertyName.equals("selectedOrders")) {
			handleChangedOrder();
		} else if (propertyName.equals("IMPLIEDS")) {
			pricePanel.setImpliedPrices((Boolean)evt.getNewValue());
		} else if (propertyName.equals("orderType")) {
			// Enablement is left alone in amend mode, where the checkbox is hidden.
			if (model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
				boolean value = isInactiveSupported();
				if (value != inactive.isEnabled()) {
					inactive.setEnabled(value);
					if (inactiveType != null) {
						// Example: a supported type with the box unticked enables the checkbox but
						// keeps the selector disabled.
						inactiveType.setEnabled(value && inactive.isSelected());
					}
				}
			}
		} else if (propertyName.equals("DeactivatedSelectedOrders")) {
			// Closes any open selector popups when the selected orders are deactivated.
			if (speculativeHedgeWidget != null) {
				speculativeHedgeWidget.setPopupVisible(false);
			}
			if (inactiveType != null) {
				inactiveType.setPopupVisible(false);
			}
		}
	}

	private void handleChangedOrder() {
		if (pricePanel != null) {
			// The price can be edited only when a price parameter exists, it can be altered, and
			// the first selected order is not completed.
			pricePanel.setEnabled(model.getPriceParameter() != null && model.getPriceParameter().canBeAltered() && !isSelectedOrderCompleted());
		}
	}

	private boolean isSelectedOrderCompleted() {
		// Only the first selected order is checked; a null or empty selection counts as not
		// completed.
		if (model.getSelectedOrders() != null && model.getSelectedOrders().length > 0 && model.getSelectedOrders()[0].getOrderInfo().isCompleted()) {
			return true;
		}
		return false;
	}

	private boolean isInactiveSupported() {
		boolean value = false;
		OrderType ot = model.getOrderType();
		// A null order type counts as unsupported, so the checkbox starts disabled until an
		// "orderType" event arrives.
		if (ot != null && ot.isInactiveSupported()) {
			value = true;
		}
		return value;
	}

	public void clearTrackingSelection() {
		pricePanel.clearSelection();
	}

	public String getName() {
		return "StaticPanel";
	}
}
