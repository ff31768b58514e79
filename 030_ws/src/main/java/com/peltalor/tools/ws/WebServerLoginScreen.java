/*
 * Builds the settings page where the user edits the web server's user name, port, maximum order
 * limit and password for a WebserverTool. LoginPanel copies values between its fields and the
 * tool. load reads the tool's getters into the fields, commit parses the fields and writes them
 * back, and resetToDefaults fills them from resource-bundle defaults. The password is never shown.
 * A modal PasswordDialog holds the last accepted entry, and commit hashes it with
 * WebserverTool.encrypt before storing it on the tool.
 */
package com.peltalor.tools.ws;

import com.peltalor.generalgui.jwt.docs.DigitDocument;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WebServerLoginScreen extends SettingsScreen {

	public WebServerLoginScreen(WebserverTool tool) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		LoginPanel panel = new LoginPanel(tool);
		add(panel);
		registerPanel(panel);
		this.setName("General");
	}



	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.settings.SettingsScreen#init()
	 */
	public void init() {
	}
	
	
	
	
	
	
	/**
	 * Form panel that mirrors four tool settings. The tool reference is the only source and target
	 * of its values. The password dialog is created once per panel and reused each time it opens,
	 * so its last accepted password stays in place as long as the panel exists.
	 */
	private class LoginPanel extends SettingsPanel {

		private static final int NUM_COLUMNS = 10;


		private WebserverTool tool;

		private com.peltalor.swingext.FormTextField userNameFld;

		private javax.swing.JTextField portNumberFld;
		
		private javax.swing.JTextField maxOrderFld;

		private javax.swing.JButton passwordButton;
		
		private PasswordDialog passwordDialog;

		public LoginPanel(WebserverTool tool) {

			this.tool = tool;

			setLayout(new LabelEditLayout());
			userNameFld = new com.peltalor.swingext.FormTextField(NUM_COLUMNS);
			userNameFld.setUpperCaseOnly(true);
			
			portNumberFld = new javax.swing.JTextField(NUM_COLUMNS);
			portNumberFld.setDocument(new DigitDocument());

			maxOrderFld = new javax.swing.JTextField(NUM_COLUMNS);
			maxOrderFld.setDocument(new DigitDocument());
						
			passwordDialog = new PasswordDialog();

			passwordButton = new javax.swing.JButton(bundle.getString("ChangePasswordButtonLabel"));
			passwordButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Places the dialog just under the button, left-aligned with it and 5 pixels
					// below its bottom edge; for example, a 25-pixel-high button at screen (100,
					// 400) puts the dialog at (100, 430).
					Point p = passwordButton.getLocationOnScreen();
					Rectangle bounds = passwordButton.getBounds();
					passwordDialog.setLocation(p.x, p.y + bounds.height + 5);
					// The dialog is modal, so this call blocks until OK, Cancel or the close box
					// hides it.
					passwordDialog.setVisible(true);
				}
			});

			add(userNameFld, bundle.getString("UserNameField"));
			add(portNumberFld, bundle.getString("PortNumberField"));
			add(maxOrderFld, bundle.getString("MaximumOrderField"));
			// The empty label keeps the button in the same label/editor layout without any
			// caption.
			add(passwordButton, "");

			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("WebServerLoginScreenTitle")));

			// Starts the fields at the bundle defaults; resetToDefaults does not use the false
			// passed here.
			resetToDefaults(false);

		}

		/** Loads the current values from the settings object */
		public void load() {
			userNameFld.setText(tool.getUserName());
			portNumberFld.setText(String.valueOf(tool.getPortNumber()));
			maxOrderFld.setText(String.valueOf(tool.getMaximumOrderLimit()));
		}

		/** Saves changes to the settings object */
		public void commit() {
			tool.setUserName(userNameFld.getText());
			
			// A null array means OK was never pressed, and an empty one means OK was pressed on an
			// empty field; neither changes the stored password. The dialog keeps its last accepted
			// value, so every later commit hashes and stores that same password again until a new
			// one is accepted.
			char[] password = passwordDialog.getPassword();
			if(password != null && password.length > 0 ) {
				String string = new String(password);
				string = WebserverTool.encrypt(string);
				tool.setPassword(string);
			}
			
			String pnTxt = portNumberFld.getText();
			int pn = 0;
			// Blank or whitespace-only text saves 0 instead of reaching parseInt, so "" saves 0
			// and "8080" saves 8080. trim is used only for this check; parseInt receives the
			// untrimmed text.
			if (pnTxt.trim().length() > 0) {
				pn = Integer.parseInt(pnTxt);
			}
			tool.setPortNumber(pn);

			String maxOrdTxt = maxOrderFld.getText();
			int maxOrd = 0;
			// Same blank-means-0 rule as the port number.
			if (maxOrdTxt.trim().length() > 0) {
				maxOrd = Integer.parseInt(maxOrdTxt);
			}
			tool.setMaximumOrderLimit(maxOrd);

		}

		/** Aborts any changes to the settings object */
		public void abort() {
		}

		/** Resets the settings back to the hardcoded defaults */
		public void resetToDefaults(boolean globalReset) {
			// Only the three text fields are reset; the password on the tool and in the dialog is
			// left as it was.
			userNameFld.setText(bundle.getString("UserNameDefault"));
			portNumberFld.setText(bundle.getString("PortNumberDefault"));
			maxOrderFld.setText(bundle.getString("MaximumOrderDefault"));
		}
	}

	
	
	
	
	
	/**
	 * Modal dialog that captures one password. OK copies the field into password and then clears
	 * the field. Cancel and the close box only clear the field, so any earlier accepted value is
	 * kept.
	 */
	private class PasswordDialog extends javax.swing.JDialog {

		private javax.swing.JPasswordField passwordField;



		private char[] password;

		public PasswordDialog() {

			setLayout(new BorderLayout());			
			this.setTitle(bundle.getString("ChangePasswordDialogTitle"));
			
			JPanel panel = new JPanel();
			passwordField= new javax.swing.JPasswordField(15);
			panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("changePasswordFieldBorderTitle")));
			panel.add(passwordField);
			add(panel,BorderLayout.NORTH);
					
			panel = new JPanel();
			javax.swing.JButton button = new javax.swing.JButton("OK", ImageManager.getLocalizedOKIcon());
			button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					password = passwordField.getPassword();
					// Clearing after the copy makes the next opening start empty, while the copied
					// array survives in password.
					passwordField.setText(null);
					setVisible(false);
				}
			});
			panel.add(button);
			
			button = new javax.swing.JButton("Cancel", ImageManager.getLocalizedCancelIcon());
			button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					passwordField.setText(null);
					setVisible(false);
				}
			});
			panel.add(button);
			
			add(panel,BorderLayout.SOUTH);

			
			// pack runs before setResizable(false) so the dialog is sized to its contents.
			// HIDE_ON_CLOSE keeps the dialog for reuse instead of disposing it.
			setModal(true);
			pack();
			setResizable(false);
			setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
			this.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent e) {
					passwordField.setText(null);
				}
			});

		}

		
		

		/**
		 * Returns null until OK is first pressed, and afterwards the stored array itself rather
		 * than a copy.
		 */
		public char[] getPassword() {
			return password;
		}

	}

}
