package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoEnumValue;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoTag.AlgoOption;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.WidgetGuiType;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.Desktop;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/** Used to display algo fields where we have "Enumeration" values. */
public class AlgoEnumWidget extends AbstractWidget implements
		PropertyChangeListener, Disposable{
	/** SELECTION_CHANGED static final value. */
	public static final String SELECTION_CHANGED = "SELECTION_CHANGED";
	/** initialises the general gui settings. */
	private static final GUIGeneralSettings generalSettings = GUISettings
			.getGeneralSettings();
	/**
	 * Log4j logger Log4j.
	 */
	private static final Logger logger = Logger
			.getLogger(AlgoEnumWidget.class);

	/** The current value. */
	private AlgoEnumValue selection;
	/** The title. */
	private String title;

	/** The popup button. */
	private JButton popupButton;

	/** The pull down combo box. */
	private FormComboBox combo = new FormComboBox();
	/** mapping all widgets. */
	private List<AbstractAlgoComponent> widgetList = new LinkedList<AbstractAlgoComponent>();
	/** The algo tag. */
	private AlgoTag tag;
	/** The trade ticket model. */
	private TradeTicketModel model;

	/**
	 * Creates the algo widget. 
	 * @param tag the algo tag
	 * @param title the title. 
	 * @param model the trade ticket model. 
	 */
	public AlgoEnumWidget(AlgoTag tag, String title, TradeTicketModel model) {
		this.title = title;
		this.tag = tag;
		this.model = model;

		// The components must exist before the gui type is chosen and the value is loaded from the
		// model.
		buildGui();
		updateWidgetType();
		model.addPropertyChangeListener(tag.getTag(), this);
		// Settings changes arrive here too; the "General" property switches between popup and
		// pulldown.
		GUISettings.getSettings().addPropertyChangeListener(this);
		updateFromModel();
		updateEnableState();
	}

	/** 
	 * Building the GUI.
	 */
	private void buildGui() {
		setLayout(new CardLayout());
		AbstractAlgoComponent component = new AlgoPopupComponent();
		widgetList.add(component);
		add(component, WidgetGuiType.POPUP.toString());
		component = new AlgoPulldownComponent();
		widgetList.add(component);
		add(component, WidgetGuiType.PULLDOWN.toString());
	}

	/** Returns the current selection. */
	public AlgoValue getAlgoValue() {
		return selection;
	}

	/**
	 * Sets the current selection on for the widget. 
	 * @param value the current selection. 
	 */
	public void setSelection(AlgoEnumValue value) {
		// Identity check: the same instance is not pushed to the components or the model again,
		// which stops the model's change event from looping back.
		if (selection != value) {
			this.selection = value;
			for (AbstractAlgoComponent widget : widgetList) {
				widget.setValue(value);
			}
			updateModel();
		}
	}

	/**
	 * Used to listen the the selected area. 
	 * @evt the property change event. 
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if ("General".equals(evt.getPropertyName())) {
			updateWidgetType();
		}

		// The model listener is registered by tag key, but settings events also come here, so
		// check the property name.
		if (evt.getPropertyName().equals(tag.getTag())) {
			Object newValue = evt.getNewValue();

			// Values other than AlgoEnumValue, including null, leave the selection unchanged.
			if (newValue instanceof AlgoEnumValue) {
				AlgoEnumValue algoValue = (AlgoEnumValue) newValue;
				setSelection(algoValue);
			}
		}
	}

	/** Used to update the selection mode. */
	private void updateWidgetType() {
		int mode = generalSettings.getSelectionMode();

		try {
			// Selection mode 2 shows the pulldown and 1 the popup; any other value keeps the
			// current card.
			if (mode == 2) {
				setGuiType(WidgetGuiType.PULLDOWN);
			} else if (mode == 1) {
				setGuiType(WidgetGuiType.POPUP);
			}
		} catch (Exception ex) {
			logger.error("Unsupported GUI type selected: ", ex);
		}
	}

	/** Returns the action command. 
	 * @return as string as SELECTION_CHANGED.
	 */
	public String getActionCommand() {
		return SELECTION_CHANGED;
	}

	/**
	 * Returns the algo title. 
	 * @return The title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the gui type. 
	 * @param widgetGuiType the type of selection pulldown/popup
	 */
	public void setGuiType(WidgetGuiType widgetGuiType) throws Exception {
		// Throws before switching the card when the type is not supported, so the display is left
		// as it was.
		if (!isGuiTypeSupported(widgetGuiType)) {
			throw new Exception("GUI type not supported");
		}
		((CardLayout) this.getLayout()).show(this, widgetGuiType.toString());
	}

	/**
	 * Used to set the enabled state.
	 * @param enabled true if enabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		for (AbstractAlgoComponent widget : widgetList) {
			widget.setEnabled(enabled);
		}
	}

	/** Used to set this widget editable. 
	 * @param editable if set to true the widget will be editable.
	 * */
	public void setEditable(boolean editable) {
		for (AbstractAlgoComponent widget : widgetList) {
			widget.setEditable(editable);
		}
	}

	/**
	 * Returns the component
	 */
	@Override
	public Component getFocusComponent() {
		// The focus target follows the selection mode, so any mode other than 1 gives the combo
		// box.
		if (generalSettings.getSelectionMode() == 1) {
			return popupButton;
		} else {
			return combo;
		}
	}

	/**
	 * Setting the desktop. 
	 * @param desktop the desktop 
	 */
	public void setDesktop(Desktop desktop) {
	}

	/**
	 * Returns true if enabled.
	 * @return true if enabled.
	 */
	@Override
	public boolean isEnabled() {
		// Only the first component is asked; the setters keep every component in the same state.
		for (AbstractAlgoComponent widget : widgetList) {
			return widget.isEnabled();
		}
		return false;
	}

	/**
	 * Returns true if a given gui type is supported.
	 * @param widgetGuiType gui type.
	 * @return true if gui type is support, false otherwise.
	 */
	public static synchronized boolean isGuiTypeSupported(
			WidgetGuiType widgetGuiType) {
		return supportedGuiList.contains(widgetGuiType);
	}
	
	/** used to dispose of any property listeners. */
	@Override
	public void dispose() {
		// Both the model listener and the GUISettings listener are removed.
		model.removePropertyChangeListener(tag.getTag(), this);
		GUISettings.getSettings().removePropertyChangeListener(this);
	}

	// AbstracComponent that will be implemented for the Popup and Pulldown impls.
	/**
	 * Private abstract class used for both widget types.
	 * 		Listens, for changes to the current selection option.
	 */
	private abstract class AbstractAlgoComponent extends JPanel {

		
		public abstract void setAlgoList(AlgoTag tag, AlgoEnumValue selection);

		protected abstract void setSelection(AlgoEnumValue value);

		@Override
		public abstract void setEnabled(boolean enabled);

		@Override
		public abstract boolean isEnabled();

		public abstract void setEditable(boolean editable);

		public abstract void setValue(AlgoEnumValue value);
	}

	/**
	 * Class used for pull selection.
	 * 	Listens, for changes to the currently selected option.
	 *
	 */
	private class AlgoPulldownComponent extends AbstractAlgoComponent
			implements ActionListener {

		/** The combo model. */
		private ComboBoxModel cmbmodel;

		/** PullDown widget. */
		public AlgoPulldownComponent() {
			super();
			setLayout(new BorderLayout());
			add(combo, BorderLayout.CENTER);
			// The combo starts with no option selected.
			setAlgoList(tag, null);
		}

		/** Used to set the algo tag. 
		 * @param tag the algo tag. 
		 */
		@Override
		public void setAlgoList(AlgoTag tag, AlgoEnumValue selection) {
			cmbmodel = new DefaultComboBoxModel(tag.getPossibleValues()
					.toArray());
			combo.setModel(cmbmodel);
			// Setting the selection before adding the listener keeps the setup from writing to the
			// model.
			combo.setSelectedItem(selection);
			revalidate();
			// Each call adds this listener again, so repeated calls would deliver each change more
			// than once.
			combo.addActionListener(this);
		}

		

		/** Uses to set the current algo selection value.
		 * @param value the enum value. 
		 */
		@Override
		protected void setSelection(AlgoEnumValue value) {
			model.setAlgoValue(value);
		}

		/**
		*	Sets this pull down enabled.
		* 	@param enabled true if pulldown enabled.
 		*/
		@Override
		public void setEnabled(boolean enabled) {
			combo.setEnabled(enabled);
		}

		/** Returns true if enabled.
		 * @return true if enabled.
		 */
		@Override
		public boolean isEnabled() {
			return combo.isEnabled();
		}

		/** Set the component editable 
		 * @param editable true for editable
		 * */
		@Override
		public void setEditable(boolean editable) {
			combo.setEditable(editable);
		}

		/** Uses to set the current selected value. 
		 * @param enumValue the enum value. 
		 */
		@Override
		public void setValue(AlgoEnumValue enumValue) {
			// The combo holds AlgoOption items, so the option inside the value is selected, not
			// the value itself; a null value throws NullPointerException here.
			combo.setSelectedItem(enumValue.getValue());
		}

		/** Used to when an action has been performed.  
		 * param e the action to performed. 
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The combo is shared with the outer widget, so this reads the same combo that
			// getFocusComponent returns.
			AlgoOption option = (AlgoOption) combo.getSelectedItem();
			setSelection(new AlgoEnumValue(tag, option));
		}
	}

	/**
	 * Class used for pop up selection.
	 * 	Listens, for changes to the currently selected option.
	 *
	 */
	private class AlgoPopupComponent extends AbstractAlgoComponent {
		/** The pop up for all algo components. */
		private AlgoPopup algoPopup;
		/** The text field for all algo components. */
		private JTextField mTextField;

		/** Constructs the Popup widget. */
		public AlgoPopupComponent() {
			super();
			buildGui();
		}

		/**
		 * Used to set the tag and the selection value.
		 * @param tag the Algo Tag.
		 * @param selection the value of the selection. 
		 */
		@Override
		public void setAlgoList(AlgoTag tag, AlgoEnumValue selection) {
			algoPopup.setTag(tag);
			algoPopup.setValue(selection);
		}

		/**
		 * Used to set the current selection value.
		 * @param value the algo enum value. 
		 */
		@Override
		protected void setSelection(AlgoEnumValue value) {
			algoPopup.setValue(value);
			// The popup path updates its text field and the model directly, and does not go
			// through the outer setSelection.
			mTextField.setText(((AlgoOption) value.getValue()).getDisplayValue());
			model.setAlgoValue(value);
		}

		/**
		 * Used to set if the algo widget is enabled
		 * @param enabled true if its enabled. 
		 */
		@Override
		public void setEnabled(boolean enabled) {
			mTextField.setEnabled(enabled);
			popupButton.setEnabled(enabled);
		}

		/** returns true if the widget is enabled. 
		 * @return true if enabled 
		 */
		@Override
		public boolean isEnabled() {
			return mTextField.isEnabled();
		}

		/**
		 * Set to editable.
		 * @param editable true if editable.
		 */
		@Override
		public void setEditable(boolean editable) {
			mTextField.setEditable(editable);
		}

		/** Used to set the value for the widget. 
		 * @param value the algo enum value. 
		 */
		@Override
		public void setValue(AlgoEnumValue value) {
			// Null is ignored here, because the outer widget passes the new selection to every
			// component without checking it.
			if (value == null) {
				return;
			}
			if (algoPopup != null) {
				algoPopup.setValue(value);
			}
			mTextField.setText(((AlgoOption) value.getValue()).getDisplayValue());
		}

		/**
		 * Builds the gui display.
		 */
		private void buildGui() {
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
					0);
			mTextField = new JTextField(10);
			mTextField.setEditable(false);
			if (selection != null) {
				// At build time the selection is normally still null, because buildGui runs before
				// updateFromModel.
				mTextField.setText(((AlgoOption) selection.getValue()).toString());
			}
			add(mTextField, gbc);
			gbc.gridx++;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.weightx = 0;
			popupButton = new JButton("...");
			popupButton.setMargin(GuiUtils.getNoMargin());
			popupButton.setActionCommand(SELECTION_CHANGED);
			popupButton.addActionListener(new PopupActionListener());

			add(popupButton, gbc);
			setOpaque(false);
		}

		/** 
		 * Sets the button text for this control.
		 * @ param text - String used to set the tool tip.
		 */
		@Override
		public void setToolTipText(String text) {
			super.setToolTipText(text);
			mTextField.setToolTipText(text);
			popupButton.setToolTipText(text);
		}

		/** 
		 * Displays the pop up window.  
		 */
		private void showPopup() {
			ActionListener actionListener;

			// The popup is built on first use and then reused; after that it only moves to the
			// button's current position.
			if (algoPopup == null) {
				Window w = SwingUtilities.getWindowAncestor(this);

				if (w instanceof Frame) {
					actionListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setSelection(algoPopup.getSelection());
						}
					};

					// The cast to JFrame fails with ClassCastException if the owning Frame is not
					// a JFrame.
					algoPopup = new AlgoPopup((JFrame) w, tag, selection,
							actionListener);

				}
				if (w instanceof JDialog) {
					actionListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							setSelection(algoPopup.getSelection());
						}
					};

					algoPopup = new AlgoPopup((JDialog) w, tag, selection,
							actionListener);
				}

				// If the window ancestor is neither a Frame nor a JDialog, the popup is still null
				// and this throws NullPointerException.
				algoPopup.setLocation(getLocationOnScreen());
				algoPopup.addWindowListener(new PopupWindowListener());
				algoPopup.pack();
				algoPopup.setTitle(title);
				algoPopup.setVisible(true);
			} else {
				algoPopup.setLocation(getLocationOnScreen());
				algoPopup.setVisible(true);
			}
		}

		/*
		 * Handles actions events on the popup button, and forwards them onto
		 * the relevant action listeners.
		 * 
		 */
		private class PopupActionListener implements ActionListener {
			/** Performs the action.
			 * @param the action event. 
			 */
			public void actionPerformed(ActionEvent ae) {
				showPopup();
				// Listeners are told straight after the popup opens, before the user has chosen
				// anything.
				notifyActionListeners(SELECTION_CHANGED);
			}
		}

		/*
		 * Called when the pop up window is closed.
		 */
		private class PopupWindowListener extends WindowAdapter {
			/** Does nothing. */
			public void windowClosed(WindowEvent we) {
			}
		}
	}

	/** Used to update the current selection from model. */
	private void updateFromModel() {
		Object value = model.getAlgoValue(tag);
		if (value instanceof AlgoEnumValue) {
			setSelection((AlgoEnumValue) value);
		}
	}

	/** Used to update model.
	 * Uses the "selection" value.*/
	private void updateModel() {
		model.setAlgoValue(selection);
	}

	/** Set the tool tip text. 
	 * @param text the tool tip text.
	 */
	public void setToolTipText(String text) {
		for (AbstractAlgoComponent comp : widgetList) {
			comp.setToolTipText(text);
		}
	}

	/** will enable or disable the algo widget, depending on order info.
	 * */
	private void updateEnableState() {
		boolean enable = true;

		Order order = model.getOrder();
		if (order != null && order.getOrderInfo() != null) {
			// Bit 4 of the amendable fields decides whether this field may change on an existing
			// order; a new order with no order info is always editable.
			enable = (order.getOrderInfo().getAmendableFields() & 4) != 0;
		}

		for (Component comp : getComponents()) {
			comp.setEnabled(enable);
		}
		setEnabled(enable);
	}

}
