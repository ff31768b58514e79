/*
 * Builds a titled panel of print options: four mutually exclusive radio buttons that choose which
 * orders to print, plus three check boxes for fills, history and filters. A Parameters object
 * holds the shared state. The constructor stores it, initialise copies its flags into the
 * controls, and getParameters writes the controls' current state back into that same object and
 * returns it. Labels come from the ui_resources bundle, so each key used must exist there or
 * getString throws MissingResourceException.
 */
package com.peltalor.tools.status;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class StatusPrintPanel extends JPanel {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JPanel radioPanel;
	private JPanel checkPanel;
	private JRadioButton allOrders;
	private JRadioButton workingOrders;
	private JRadioButton completedOrders;
	private JRadioButton selectedOrders;
	private JCheckBox printFills;
	private JCheckBox printHistory;
	private JCheckBox useFilters;

	// parameters to use 
	private Parameters parameters;

	public StatusPrintPanel(Component component, Parameters parameters) {
		this.parameters = parameters;

		// The controls are built at once, so parameters must already be assigned when
		// doPrintOptions calls initialise.
		doPrintOptions(component);

	}

	protected void doPrintOptions(Component component) {

		ButtonGroup radioGroup = new ButtonGroup();
		radioPanel = new JPanel();
		checkPanel = new JPanel();

		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));

		allOrders = new JRadioButton(bundle.getString("AllOrders"));
		workingOrders = new JRadioButton(bundle.getString("WorkingOrders"));
		completedOrders = new JRadioButton(bundle.getString("CompletedOrders"));
		selectedOrders = new JRadioButton(bundle.getString("SelectedOrders"));
		printFills = new JCheckBox(bundle.getString("PrintFills"));
		printHistory = new JCheckBox(bundle.getString("PrintHistory"));
		useFilters = new JCheckBox(bundle.getString("UseFilters"));

		// default selection
		allOrders.setSelected(true);

		// set common flags
		initialise();

		//setup opaque
		allOrders.setOpaque(false);
		workingOrders.setOpaque(false);
		completedOrders.setOpaque(false);
		selectedOrders.setOpaque(false);

		// Grouping happens after initialise. ButtonGroup.add keeps the first selected button it
		// receives and deselects any later selected one, so if parameters mark several as
		// selected, e.g. working and completed, only workingOrders stays selected.
		radioGroup.add(allOrders);
		radioGroup.add(workingOrders);
		radioGroup.add(completedOrders);
		radioGroup.add(selectedOrders);

		radioPanel.add(allOrders);
		radioPanel.add(workingOrders);
		radioPanel.add(completedOrders);
		radioPanel.add(selectedOrders);

		checkPanel.add(printFills);
		checkPanel.add(printHistory);
		checkPanel.add(useFilters);

		// JPanel's default FlowLayout places the radio column and the check column side by side.
		add(radioPanel);
		add(checkPanel);

		//setup the border
		TitledBorder statusPrintBorder = BorderFactory.createTitledBorder(bundle.getString("PrintOptionsTitle"));
		setBorder(statusPrintBorder);
	}

	public void initialise() {
		// With null parameters the controls keep their constructor state: allOrders is selected,
		// everything is enabled and the boxes are unchecked. A fresh Parameters is then created so
		// getParameters has an object to fill.
		if (parameters != null) {
			allOrders.setSelected(parameters.allOrdersParam);
			allOrders.setEnabled(parameters.allOrdersEnabled);

			workingOrders.setSelected(parameters.workingOrdersParam);
			workingOrders.setEnabled(parameters.workingOrdersEnabled);

			completedOrders.setSelected(parameters.completedOrdersParam);
			completedOrders.setEnabled(parameters.completedOrdersEnabled);

			selectedOrders.setSelected(parameters.selectedOrdersParam);
			selectedOrders.setEnabled(parameters.selectedOrdersEnabled);

			// The fills and history boxes take only their selected state here; their enabled state
			// is left as built.
			printFills.setSelected(parameters.printFillsParam);

			printHistory.setSelected(parameters.printHistoryParam);

			useFilters.setSelected(parameters.filterParam);
			useFilters.setEnabled(parameters.filterEnabled);

		} else {
			parameters = new Parameters();
		}
	}

	/**
	 * Output:
	 * allOrdersParam
	 * workingOrdersParam
	 * completedOrdersParam
	 * selectedOrdersParam
	 * printFillsParam
	 * printHistoryParam
	 * filterParam
	 */
	public Parameters getParameters() {
		// The held Parameters is updated in place rather than copied, so the caller and this panel
		// share one object and each later call overwrites it.
		Parameters outputparam = parameters;

		if (allOrders.isSelected()) {
			outputparam.allOrdersParam = true;
		} else {
			outputparam.allOrdersParam = false;
		}

		if (workingOrders.isSelected()) {
			outputparam.workingOrdersParam = true;
		} else {
			outputparam.workingOrdersParam = false;
		}

		if (selectedOrders.isSelected()) {
			outputparam.selectedOrdersParam = true;
		} else {
			outputparam.selectedOrdersParam = false;
		}

		if (completedOrders.isSelected()) {
			outputparam.completedOrdersParam = true;
		} else {
			outputparam.completedOrdersParam = false;
		}

		if (printFills.isSelected()) {
			outputparam.printFillsParam = true;
		} else {
			outputparam.printFillsParam = false;
		}

		if (printHistory.isSelected()) {
			outputparam.printHistoryParam = true;
		} else {
			outputparam.printHistoryParam = false;
		}

		if (useFilters.isSelected()) {
			outputparam.filterParam = true;
		} else {
			outputparam.filterParam = false;
		}
		return outputparam;
	}

	/**
	 * Replacing the parameters does not refresh the controls; initialise must run afterwards for
	 * the new flags to show.
	 */
	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}
}
