// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * A titled entry field flanked by big step buttons: "<<" and ">>" step fast, "<" and ">" step one,
 * "0" resets. Subclasses decide what a step means (tickUp, tickDown, ... ) and what the text is;
 * Enter calls handleEditingCompleted, leaving the field calls commitEditing.
 */
public class SpinnerWithBigButtons extends JPanel {
	public static final Font DEFAULT_FONT = new Font("Dialog", Font.BOLD, 14);

	protected Font font = DEFAULT_FONT;
	/** Position in the ticket's tab order (-1: none). */
	protected int tabOrder = -1;

	private final boolean hooverSensitive;
	private final JButton upButton = new JButton(">");
	private final JButton downButton = new JButton("<");
	private final JButton upFastButton = new JButton(">>");
	private final JButton downFastButton = new JButton("<<");
	private final JButton resetButton = new JButton("0");
	private JTextComponent textComponent;
	private TitledBorder titledBorder;

	/** @param hooverSensitive step buttons only show while the mouse is over the spinner */
	public SpinnerWithBigButtons(boolean hooverSensitive) {
		super(new BorderLayout(1, 0));
		this.hooverSensitive = hooverSensitive;
		for (JButton b : new JButton[] { upButton, downButton, upFastButton, downFastButton, resetButton }) {
			b.setMargin(new Insets(0, 2, 0, 2));
			b.setFocusable(false);
		}
		upButton.addActionListener(e -> tickUp());
		downButton.addActionListener(e -> tickDown());
		upFastButton.addActionListener(e -> tickUpFast());
		downFastButton.addActionListener(e -> tickDownFast());
		resetButton.addActionListener(e -> reset());
		JPanel left = new JPanel(new GridLayout(1, 0));
		left.add(downFastButton);
		left.add(downButton);
		JPanel right = new JPanel(new GridLayout(1, 0));
		right.add(upButton);
		right.add(upFastButton);
		right.add(resetButton);
		add(left, BorderLayout.WEST);
		add(right, BorderLayout.EAST);
		JTextComponent text = getTextComponent();
		if (text instanceof JTextField) ((JTextField) text).addActionListener(e -> handleEditingCompleted());
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commitEditing();
			}
		});
		add(text, BorderLayout.CENTER);
	}

	public int getTabOrder() {
		return tabOrder;
	}

	public void setTabOrder(int tabOrder) {
		this.tabOrder = tabOrder;
	}

	public boolean isHooverSensitive() {
		return hooverSensitive;
	}

	/** The entry field; made once through createTextComponent. */
	public JTextComponent getTextComponent() {
		if (textComponent == null) {
			textComponent = createTextComponent();
		}
		return textComponent;
	}

	/** Makes the entry field. */
	public JTextComponent createTextComponent() {
		JTextField f = new JTextField(6);
		f.setHorizontalAlignment(JTextField.CENTER);
		f.setFont(font);
		return f;
	}

	public void setTitle(String title) {
		if (title == null) {
			titledBorder = null;
			setBorder(null);
		} else {
			titledBorder = new TitledBorder(title);
			setBorder(titledBorder);
		}
	}

	public String getTitle() {
		return titledBorder == null ? null : titledBorder.getTitle();
	}

	public void setEditFont(Font f) {
		this.font = f;
		getTextComponent().setFont(f);
	}

	public void setUpEnabled(boolean enabled) {
		upButton.setEnabled(enabled);
		upFastButton.setEnabled(enabled);
	}

	public void setDownEnabled(boolean enabled) {
		downButton.setEnabled(enabled);
		downFastButton.setEnabled(enabled);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getTextComponent().setEnabled(enabled);
		setUpEnabled(enabled);
		setDownEnabled(enabled);
		resetButton.setEnabled(enabled);
	}

	public void setForeground(java.awt.Color c) {
		super.setForeground(c);
		if (textComponent != null) textComponent.setForeground(c);
	}

	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		getTextComponent().setFocusable(focusable);
	}

	protected void tickUp() {
	}

	protected void tickDown() {
	}

	protected void tickUpFast() {
	}

	protected void tickDownFast() {
	}

	protected void reset() {
	}

	/** Enter was pressed in the field. */
	protected void handleEditingCompleted() {
	}

	/** The field lost the focus: take its text. */
	protected void commitEditing() {
		handleEditingCompleted();
	}

	/** Releases listeners; the base has none. */
	public void dispose() {
	}
}
