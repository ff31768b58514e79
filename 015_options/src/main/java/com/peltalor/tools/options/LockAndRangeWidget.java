/*
 * Builds a row of three buttons (add, a Hi/Lo toggle and remove) and turns their clicks into
 * higher-level action events for registered listeners. The toggle only flips its own label between
 * the Hi and Lo texts and fires nothing. Its selected state decides whether add and remove are
 * reported as the LOW or the HIGH commands from OptionsConsts. Listeners are kept in a list
 * without duplicates and are called synchronously in registration order.
 */
package com.peltalor.tools.options;

import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.log4j.Logger;

/**
* This class builds the GUI component that has buttons to add or remove another call
* and also a button to set either side of the centre strike.
*/
public class LockAndRangeWidget extends JPanel {

	/**
	 * These are internal commands for the three buttons. Registered listeners never receive them,
	 * only the OptionsConsts commands derived from them.
	 */
	private static final String HILO_ACTION = "HILO_ACTION";
	private static final String ADD_ACTION = "ADD_ACTION";
	private static final String REMOVE_ACTION = "REMOVE_ACTION";

	private static final Logger logger = Logger.getLogger(UnderlyingBar.class);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final String HI_BUTTON_TEXT = bundle.getString("HiLabel");
	private static final String LO_BUTTON_TEXT = bundle.getString("LoLabel");

	private List actionListeners;
	private ControlListener localActionListener;

	private JPanel hiLoPanel = null;
	/**
	 * Selected means Lo: a selected toggle shows the Lo text and makes add and remove report the
	 * LOW commands.
	 */
	private JToggleButton hiLoButton = null;
	private JButton addButton = null;
	private JButton removeButton = null;

	public LockAndRangeWidget() {
		localActionListener = new ControlListener();
		actionListeners = new LinkedList();
		buildGui();
	}

	private void buildGui() {
		// create buttons first
		addButton = new JButton(ImageManager.getLocalizedImageIcon(bundle,"Add_image"));
		addButton.setActionCommand(ADD_ACTION);
		addButton.addActionListener(localActionListener);
		addButton.setBorderPainted(false);
		addButton.setRolloverEnabled(true);

		hiLoButton = new JToggleButton(HI_BUTTON_TEXT);
		hiLoButton.setActionCommand(HILO_ACTION);
		hiLoButton.addActionListener(localActionListener);

		removeButton = new JButton(ImageManager.getLocalizedImageIcon(bundle,"Remove_image"));
		removeButton.setActionCommand(REMOVE_ACTION);
		removeButton.addActionListener(localActionListener);
		removeButton.setBorderPainted(false);
		removeButton.setRolloverEnabled(true);

		// now add them to a pane
		hiLoPanel = new JPanel(new GridLayout(1,0, 2,0));
		// The add order sets the left-to-right position. A GridLayout with one row and 0 columns
		// gives each button an equal cell, with a 2-pixel horizontal gap.
		hiLoPanel.add(addButton);
		hiLoPanel.add(hiLoButton);
		hiLoPanel.add(removeButton);

		// add the panel
		add(hiLoPanel, BorderLayout.CENTER);
	}

	public boolean isLockOnPrice() {
		return false;
	}

	/**
	 * A disabled button stays in place but stops firing actions, so no ADD event reaches the
	 * listeners.
	 */
	public void setAddControlEnabled(boolean flag) {
		addButton.setEnabled(flag);
	}

	public void setRemoveControlEnabled(boolean flag) {
		removeButton.setEnabled(flag);
	}

	public void addActionListener(ActionListener al) {
		// Registering the same listener twice is ignored, using equals, so each listener is called
		// at most once per event.
		if (actionListeners.contains(al)) return; // no dupes
		actionListeners.add(al);
	}

	public void removeActionListener(ActionListener al) {
		actionListeners.remove(al);
	}

	private void notifyActionListeners(ActionEvent ae) {
		Iterator iter = actionListeners.iterator();
		// Each registered listener gets the same event object, one after another, on the thread
		// that delivered the click.
		while (iter.hasNext()) {
			((ActionListener) iter.next()).actionPerformed(ae);
		}
	}

	private class ControlListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {

			String ac = ae.getActionCommand();

			// The toggle is recognised by its source, not by its command. isSelected already
			// reflects the click, so selecting it switches the label to Lo.
			if (ae.getSource() == hiLoButton) {
				// swap text according to its state
				hiLoButton.setText(hiLoButton.isSelected() ? LO_BUTTON_TEXT : HI_BUTTON_TEXT);
				return; // dont want to notify for this one
			}
			
			ActionEvent newAE = null;

			// The new event keeps the clicked button as its source but carries an OptionsConsts
			// command. With the toggle selected, add becomes ADD_LOW, otherwise ADD_HIGH, and
			// remove maps the same way to REMOVE_LOW or REMOVE_HIGH.
			if (ac.equals(ADD_ACTION)) {
				newAE = new ActionEvent(ae.getSource(),
										ActionEvent.ACTION_PERFORMED,
										hiLoButton.isSelected() ? OptionsConsts.ADD_LOW : OptionsConsts.ADD_HIGH);
			} else if (ac.equals(REMOVE_ACTION)) {
				newAE = new ActionEvent(ae.getSource(),
										ActionEvent.ACTION_PERFORMED,
										hiLoButton.isSelected() ? OptionsConsts.REMOVE_LOW : OptionsConsts.REMOVE_HIGH);
			}
			// Any other command leaves newAE null, so nothing is forwarded.
			if (newAE != null) notifyActionListeners(newAE);
		}
	}

}
