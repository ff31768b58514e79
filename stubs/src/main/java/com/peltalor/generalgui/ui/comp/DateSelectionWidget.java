// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/** A titled date chooser (a date spinner); fires "date" when the date changes. */
public class DateSelectionWidget extends JPanel {
	private final String title;
	private final JSpinner spinner;

	public DateSelectionWidget(String title, Date date) {
		super(new BorderLayout());
		this.title = title;
		setName(title);
		spinner = new JSpinner(new SpinnerDateModel(date != null ? date : new Date(), null, null, Calendar.DAY_OF_MONTH));
		spinner.setEditor(new JSpinner.DateEditor(spinner, "dd/MM/yyyy"));
		spinner.addChangeListener(e -> firePropertyChange("date", null, getDate()));
		add(spinner, BorderLayout.CENTER);
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return (Date) spinner.getValue();
	}

	public void setDate(Date date) {
		if (date != null && !date.equals(spinner.getValue())) spinner.setValue(date);
	}

	public Component getFocusableComponent() {
		return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (spinner != null) spinner.setEnabled(enabled);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
		if (spinner != null) ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setForeground(c);
	}
}
