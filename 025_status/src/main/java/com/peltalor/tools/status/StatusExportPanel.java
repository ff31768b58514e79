/*
 * Shows export options: a radio choice between exporting all orders or only the selected ones, and
 * a checkbox for including orders already exported. getParameters copies the current choices into
 * a new Parameters object.
 */
package com.peltalor.tools.status;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class StatusExportPanel extends JPanel {
	
	private JPanel							basePanel;
	private JRadioButton					exportAll;
	private JRadioButton					exportSelected;
	private JCheckBox						includeExported;
	private ResourceBundle					bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * The selected-orders option is enabled only when orderSelected is true; export-all and
	 * include-exported start checked, so the group always has a choice.
	 */
	public StatusExportPanel(boolean orderSelected) {
		
		basePanel = new JPanel();
		basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));
		ButtonGroup				radioGroup = new ButtonGroup();
		exportAll = new JRadioButton(bundle.getString("ExportAll"));
		exportAll.setSelected(true);
		exportSelected = new JRadioButton(bundle.getString("ExportSelected"));
		exportSelected.setEnabled(orderSelected);
		includeExported = new JCheckBox(bundle.getString("IncludeExportedOrders"));
		includeExported.setSelected(true);
		
		radioGroup.add(exportAll);
		radioGroup.add(exportSelected);
		
		basePanel.add(exportAll);
		basePanel.add(exportSelected);
		basePanel.add(includeExported);
		
		add(basePanel);
		TitledBorder statusPrintBorder = BorderFactory.createTitledBorder(bundle.getString("ExportOptions"));
		setBorder(statusPrintBorder);

		
	}

	/**
	 * Each call returns a fresh snapshot; exportAll and exportedSelected cannot both be true
	 * because the two buttons share one group.
	 */
	public Parameters getParameters() {
		
		Parameters parameters = new Parameters();
		parameters.exportAll = this.exportAll.isSelected();
		parameters.exportedSelected = this.exportSelected.isSelected();
		parameters.includeExported = this.includeExported.isSelected();
		return parameters;
		
	}
	

}
