package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoEnumValue;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoTag.AlgoOption;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** UI popup that allows users to choose one of a number of options. */
public class AlgoEnumPopup extends JDialog {

	/** Selected option from algo tag. */
	private AlgoOption selectedOption;
	/** Algo Tag. */
	private AlgoTag tag;
	/** ActionListener for this component. */
	private ActionListener actionListener;

	/** Map of abstract button and values. */
	private Map<AlgoOption, AbstractButton> buttonMap;

	/**
	 * Constructor: generates a dialog with a group of buttons.
	 * The buttons are labeled with the value of what they represent.
	 * This popup is where the user selects an algo/option from all the available options.
	 * 
	 * @param frame
	 *            the parent frame of this dialog
	 * @param tag
	 *            the current algo tag
	 * @param actionListener
	 *            Used to forward press events on the buttons to.
	 */
	public AlgoEnumPopup(JFrame frame, AlgoTag tag,
			ActionListener actionListener) {
		super(frame);
		this.tag = tag;
		this.actionListener = actionListener;
		buildGui();
	}

	/** Returns whether query on exit is allowed. */
	public boolean isQueryOnExitAllowed() {
		return false;
	}

	/**
	 * Sets the value that this popup will show.
	 * @param value the AlgoEnumValue.
	 */
	public void setValue(AlgoEnumValue value) {
		if (buttonMap == null) {
			return;
		}
		// The map is keyed by option, so the lookup works only if the value's getValue() returns
		// an AlgoOption equal to a key.
		JToggleButton tb = (JToggleButton) buttonMap.get(value.getValue());

		if (tb != null) {
			tb.setSelected(true);
		}

		for (AlgoOption option : tag.getPossibleValues()) {
			if (value.getValue().equals(option)) {
				selectedOption = option;
				return;
			}
		}
	}

	/**
	 * Sets the tag for this pop up and sets the selected option
	 * @param tag the algo tag.
	 */
	public void setTag(AlgoTag tag) {
		// Clear the old buttons before building the new set, so the two never appear together.
		if (this.tag != null) {
			getContentPane().removeAll();
		}
		this.tag = tag;
		if (tag != null && tag.getPossibleValues() != null
				&& tag.getPossibleValues().size() > 0) {
			// The first option starts out selected, so buildGui can compare every button against
			// it.
			selectedOption = tag.getPossibleValues().get(0);
			buildGui();
		}
	}

	/** 
	 * Creates the GUI.  
	 */
	protected void buildGui() {
		if (tag == null) {
			return;
		}

		// About one column for every eight options, with at least two; for example, 20 options
		// give 2 columns and 40 give 5.
		int columns = tag.getPossibleValues().size() / 8;

		if (columns < 2)
			columns = 2;

		JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
		ButtonGroup buttonGroup = new ButtonGroup();
		
		if (buttonMap != null) {
			buttonMap.clear();
		}
		buttonMap = new HashMap<AlgoOption, AbstractButton>();

		for (int i = 0; i < tag.getPossibleValues().size(); i++) {
			// Generate a button for every element
			// use a toggle button with an active pressed state
			AlgoOption option = tag.getPossibleValues().get(i);
			String buttonString = option.getDisplayValue();

			// Add and define button
			JToggleButton tmpButton = new JToggleButton(buttonString);
			buttonGroup.add(tmpButton);
			buttonMap.put(option, tmpButton);

			// Buttons are matched by display text, so two options with the same text would both be
			// marked; ButtonGroup then keeps only the last one selected.
			if (selectedOption != null && buttonString.equals(selectedOption.getDisplayValue())) {
				tmpButton.setSelected(true);
			}
			// The display text is the action command the listener receives.
			tmpButton.setActionCommand(buttonString);
			tmpButton.addActionListener(actionListener);
			tmpButton.setFocusable(false);  // Dont want this buttons to receive focus
			buttonPanel.add(tmpButton);
		}

		add(buttonPanel, BorderLayout.CENTER);
	}

	/** Does nothing. */
	protected void init() {
	}
}
