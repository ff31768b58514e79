/*
 * Provides a small price-entry row, made of a text field followed by an icon button, that
 * re-centres an options grid on a typed price. Pressing Enter in the field and clicking the button
 * both reach the same EntryFieldActionListener. That listener reads the field and picks the
 * delivery month's future, or else the grid's underlying, as the instrument to price against. It
 * converts the text through that instrument and hands the result to the grid's setCenterPrice. The
 * order handler is only stored, and dispose detaches the field's listeners and clears the
 * references.
 */
package com.peltalor.tools.options;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.docs.DecimalDocument;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageManager;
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


	public static final String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2005";

	private static final Logger logger = Logger.getLogger(GotoPanel.class);

	private OrderHandler orderHandler = null;
	protected OptionsGridPanel optionsGridPanel = null;

	private JTextField priceField = null;
	private JButton goButton = null;

	private ActionListener l;
	private EntryFieldListener entryListener;

	public GotoPanel(OrderHandler oh, OptionsGridPanel optionsGridPanel){
		orderHandler = oh;
		this.optionsGridPanel = optionsGridPanel;
		// The components must exist before buildGUI adds them to the layout, so initialisation
		// runs first.
		initialliseComponents();
		buildGUI();
	}

	private void buildGUI(){
		setOpaque(false);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor =GridBagConstraints.CENTER;

		// The field and the button share one row. The field takes a horizontal weight of 0.95, so
		// extra width goes to it, while the button has weight 0.
		gbc.gridx=0; gbc.gridy++; gbc.weightx = 0.95; this.add(priceField,gbc);gbc.gridx++;gbc.weightx = 0;this.add(goButton,gbc);
	}

	private void initialliseComponents(){
	     // One EntryFieldActionListener instance is attached to both the field and the button, so
	     // Enter and a click run the same re-centring.
	     l= new EntryFieldActionListener();
	     entryListener = new EntryFieldListener();

		priceField = new JTextField(" ");
		priceField.setColumns(4);
		priceField.setDocument(new DecimalDocument());
		priceField.addActionListener(l);
		priceField.addMouseListener(entryListener);

		goButton = new JButton("");
		goButton.setIcon(ImageManager.getLocalizedImageIcon(bundle,"Popright_image"));
		goButton.setMargin(new Insets(1,1,1,1));

		goButton.addActionListener(l );

	}

	public void dispose() {
		priceField.removeActionListener(l);
		priceField.removeMouseListener(entryListener);
		l = null;
		entryListener = null;
	}

	public class EntryFieldListener extends MouseAdapter implements ActionListener{

		public EntryFieldListener(){
		}

		public EntryFieldListener(JButton b){
			goButton = b;
		}


		/** Cancelled commands are ignored; any other command is logged.
		 */
		public void actionPerformed(ActionEvent e){
			// Only the command "Cancelled" is dropped silently. Every other command, including a
			// null one, is logged at info level.
			String c = e.getActionCommand();
			if("Cancelled".equals(c)){
			} else {
				logger.info("Unknown action command: "+c);
			}
		}
	}

	public class EntryFieldActionListener implements ActionListener{
		public void actionPerformed(ActionEvent e){

			try {
				String val = priceField.getText();

				// An empty field falls back to the text "1.0" instead of aborting.
				if(val.length()==0)
					val="1.0";

				DeliveryMonth deliveryMonth = optionsGridPanel.getDeliveryMonth();

				// The month's future is preferred. The grid's underlying is used when there is no
				// delivery month or the month has no future.
				Tradable t = deliveryMonth==null || deliveryMonth.getFuture()==null?optionsGridPanel.getUnderlying() : deliveryMonth.getFuture();

				// With neither instrument available there is nothing to price against, so the
				// request ends without any message.
				if(t ==null) {
					return;
				}

				// The text is converted by the chosen tradable itself. Any exception from this
				// call or from setCenterPrice lands in the catch below.
				Price p = t.getPriceFor(val);

				optionsGridPanel.setCenterPrice(p);

			} catch (Exception ex) {
				// Failures are shown to the user as an alert on this panel rather than propagating
				// out of the listener.
				MessagePoster.userMessage(ex.getLocalizedMessage(), Message.MessageSeverity.ALERT, GotoPanel.this);

			}
		}
	}

}
