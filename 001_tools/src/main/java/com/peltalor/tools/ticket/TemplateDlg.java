/*
 * Modal dialog with two tabs: one holds a TemplatePanel for saving the current ticket as a
 * template, the other lists existing templates from TicketTemplate's list model with a Remove
 * button. The constructor builds and shows the dialog, then blocks until it closes. Global hotkeys
 * are off while it is open and are switched back on by each closing button and again after
 * setVisible returns. Save closes the dialog only when the panel's commit succeeds.
 */
package com.peltalor.tools.ticket;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.swingext.ImageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class TemplateDlg extends JDialog {
	private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

	private TemplatePanel panel;
	private JList existingTemplates;
	private JButton remove = new JButton("Remove", ImageManager.getImageIcon(getClass(), "/com/peltalor/generalgui/images/remove.gif"));
	private JButton ok = new JButton("Save", ImageManager.getLocalizedOKIcon());
	private JButton cancel = new JButton("Cancel", ImageManager.getLocalizedCancelIcon());
	private JButton close = new JButton("Close", ImageManager.getLocalizedCancelIcon());

	/**
	 * The dialog is modal, so setVisible(true) blocks until a button hides it and the line after
	 * it runs only once the dialog has closed; hotkeys stay off for the whole time the dialog is
	 * shown.
	 */
	public TemplateDlg(TradeTicketModel model, Component parent) {
super(SwingUtilities.getWindowAncestor(parent), "Ticket Templates");
		initialiseMembers(model);
		buildGUI();
		pack();
		setModal(true);
		GlobalHotkeyManager.getInstance().setEnabled(false);
		setLocationRelativeTo(parent);
		setVisible(true);
		GlobalHotkeyManager.getInstance().setEnabled(true);
	}

	private void initialiseMembers(TradeTicketModel model) {
		panel = new TemplatePanel(model);
		// The JList is built on TicketTemplate's list model itself rather than on a copy of its
		// entries.
		existingTemplates = new JList(TicketTemplate.getTemplateListModel());
		existingTemplates.setCellRenderer(new TemplateListRenderer());
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When commit returns false the dialog stays open and hotkeys stay disabled.
				if (panel.commit()) {
					GlobalHotkeyManager.getInstance().setEnabled(true);
					setVisible(false);
					dispose();
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
				setVisible(false);
				dispose();
			}
		});
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GlobalHotkeyManager.getInstance().setEnabled(true);
				setVisible(false);
				dispose();
			}
		});
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With nothing selected, getSelectedValue returns null and Remove does nothing.
				TicketTemplate t = (TicketTemplate) existingTemplates.getSelectedValue();
				if (t != null) {
					TicketTemplate.remove(t);
				}
			}
		});
	}

	private void buildGUI() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(createTabPanel(), BorderLayout.CENTER);
	}

	private Component createTabPanel() {
		JTabbedPane result = new JTabbedPane();
		result.addTab("Save Ticket", createTemplatePanel());
		result.addTab("Existing Tickets", createListPanel());
		return(result);
	}
	
	private Component createTemplatePanel() {
		JPanel panelAndButtons = new JPanel(new BorderLayout());
		panelAndButtons.add(panel, BorderLayout.CENTER);
		panelAndButtons.add(createButtonPanel(), BorderLayout.SOUTH);
		return panelAndButtons;
	}

	private Component createListPanel() {
		JPanel result = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout());
		result.add(buttons, BorderLayout.SOUTH);
		buttons.add(remove);
		buttons.add(close);
		JScrollPane scroll = new JScrollPane(existingTemplates);
		result.add(scroll, BorderLayout.CENTER);
		return(result);
	}

	private Component createButtonPanel() {
		JPanel result = new JPanel();
		result.add(ok);
		result.add(cancel);
		return result;
	}
	
    /**
     * Looks up a toolbar tool by the template's name. If a tool with a shortcut is found, the cell
     * shows the tool's localized name followed by the keystroke text in parentheses. Otherwise the
     * template object passes through unchanged and DefaultListCellRenderer shows its usual text.
     */
    private class TemplateListRenderer extends DefaultListCellRenderer {
		private final JLabel lbl = new JLabel();
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			TicketTemplate template = (TicketTemplate) value;
			TradingTool t = (TradingTool) ToolBarModel.getInstance().getTool(template.getName());
			if (t != null && t.getShortcutKey() != null ) {
				value = t.getLocalizedName() + "    (" + JWTKeystrokeEntryField.buildStringFromKeyStroke(t.getShortcutKey()) + ")";
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
    }
}
