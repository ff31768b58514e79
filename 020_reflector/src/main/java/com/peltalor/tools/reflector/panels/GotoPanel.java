/*
 * Lets the user jump the prices grid to a typed price. Pressing Enter in the field or clicking the
 * go button both run EntryFieldActionListener. That listener turns the text into a Price through
 * the selected tradable's getPriceFor and passes it to the prices panel's setCenterPrice. Any
 * exception along the way is shown to the user as an alert. EntryFieldListener is attached to the
 * field as a mouse listener. As an action listener, it silently ignores "Cancelled" and logs any
 * other command.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.docs.DecimalDocument;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.reflector.RflrPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class GotoPanel extends JPanel implements Disposable {
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private static final Logger logger = Logger.getLogger(GotoPanel.class);
	
	private OrderHandler orderHandler = null;
	
	protected RflrPanel pricesPanel = null;
	
	
	private JTextField priceField = null;
	private JButton goButton = null;
	private ActionListener entryActionListener;
	private EntryFieldListener entryListener;
	
	public GotoPanel(OrderHandler oh, RflrPanel pp) {
		orderHandler = oh;
		pricesPanel = pp;
		// The components must exist before buildGUI adds them to the layout.
		initialliseComponents();
		buildGUI();		        

	}
	
	private void buildGUI() {
		        setOpaque(false);
		       		
				setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy=1;
				gbc.weightx = 0;
				gbc.weighty = 0;
				gbc.fill = GridBagConstraints.BOTH;
				gbc.anchor=GridBagConstraints.CENTER;
				
				gbc.gridx = 0;
				// gridy starts at 1 and is raised here, so the field and the button share row 2.
				gbc.gridy++;
				// The field takes nearly all spare width and the button none, so the button stays
				// at its icon size.
				gbc.weightx = 0.95d;
				add(priceField, gbc);
				gbc.gridx++;
				gbc.weightx = 0d;
				add(goButton,gbc);
	}
	
	
	private void initialliseComponents() {
		entryActionListener = new EntryFieldActionListener();
		entryListener = new EntryFieldListener();
		
		priceField = new JTextField(" ");
		priceField.setColumns(4);
		// The " " text was put in the default document, which setDocument replaces with a
		// DecimalDocument.
		priceField.setDocument(new DecimalDocument());
		priceField.addActionListener(entryActionListener);
		priceField.addMouseListener(entryListener);
		
		goButton = new JButton("");
		goButton.setIcon(ImageManager.getLocalizedImageIcon(bundle, "Popright_image"));
		// shrinks the button to fit its contents.
		goButton.setMargin(new Insets(1,1,1,1));
		// The field and the button share one listener instance, so Enter and a click do the same
		// jump.
		goButton.addActionListener(entryActionListener);			
	}
	

	/**Checks if the price entry field has got the focus.*/
	public boolean
	hasNumberFocus() {
		return priceField.hasFocus();
	}
	
	/**
	 * A second call passes null to both remove methods, which Swing ignores.
	 */
	public void dispose() {
		priceField.removeActionListener(entryActionListener);
		priceField.removeMouseListener(entryListener);
		entryActionListener = null;
		entryListener = null;
	}
	
	public class EntryFieldListener extends MouseAdapter implements ActionListener {

		/**Constructs an instance of <code>GotoPanel.EntryFieldListener</code>. */
		public EntryFieldListener() {
		}

		/**Constructs an instance of <code>GotoPanel.EntryFieldListener</code> that replaces the
		 * panel's go button with the given button.
		 */
		public EntryFieldListener(JButton b) {
			// This constructor writes to the outer panel's goButton field, not to a field of the
			// listener.
			goButton = b;
		}

		public void
		actionPerformed(final ActionEvent e) {
			String c = e.getActionCommand();
			if( "Cancelled".equals(c)){
			}  
			else{
				logger.info("Unknown action command: " + c);
			} 
		}
	}
	
	
	/**
	 * This class is used as a listener for the number entry field in the goto panel.
	 */
	public class EntryFieldActionListener implements ActionListener {

		/**Constructs an instance of <code>GotoPanel.EntryFieldActionListener</code>. */
		public EntryFieldActionListener() {
		}

		public void 
		actionPerformed(ActionEvent e) {
			try {
				String val = priceField.getText();
				// Empty text does nothing, and so does having no selected tradable.
				if (val.length() == 0) {
					return;
				}
				if (orderHandler.getSelectedTradable() != null) {
					Price p = orderHandler.getSelectedTradable().getPriceFor(val) ;
					pricesPanel.setCenterPrice(p);
				}
				
			} catch (Exception ex) {
				// The alert is posted relative to the panel itself, not to the inner listener.
				MessagePoster.userMessage(ex.getLocalizedMessage(), Message.MessageSeverity.ALERT, GotoPanel.this);
			}
		}		
	}	
}
