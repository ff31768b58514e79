package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

class PricesSettingsScreen extends SettingsScreen {
	//----------------------------------------------------------
	// Constructors
	//----------------------------------------------------------
	//constructor
	public PricesSettingsScreen() {
		// The FlowLayout given here is replaced with a BorderLayout in init().
		super(new FlowLayout(FlowLayout.LEFT,0,0));
	}//constructor

	//----------------------------------------------------------
	// Initialization
	//----------------------------------------------------------
	//overide from settings Screen
	public void init() {
		setLayout(new BorderLayout());

		//create panels
		ImpliedSettings impliedSettings = new ImpliedSettings();
		// Every panel built here is also registered below, so load, commit, abort and reset reach
		// all four.
		FractionalPricesPanel fractionalPricesPanel = new FractionalPricesPanel();
		PriceTickerBarPanel priceTickerBarPanel = new PriceTickerBarPanel();
		PriceColorsPanel priceColorsPanel = new PriceColorsPanel();

		//register panels
		registerPanel(impliedSettings);
		// Registration drives these callbacks; adding a panel to the layout alone does not.
		registerPanel(fractionalPricesPanel);
		registerPanel(priceTickerBarPanel);
		registerPanel(priceColorsPanel);

		//layout panels
		JPanel panel = new JPanel(new GridLayout());

		panel.add(impliedSettings);
		panel.add(fractionalPricesPanel);
		panel.add(priceTickerBarPanel);

		add(panel, BorderLayout.NORTH);
		// The color panel takes the CENTER region, so it gets all the space left after the row of
		// small panels.
		add(priceColorsPanel, BorderLayout.CENTER);
	}//init

	//----------------------------------------------------------
	// Inner classes
	//----------------------------------------------------------
	/**
	 * The private implied panel.
	 */
	private class ImpliedSettings extends SettingsPanel {
		/**
		 * Implied prices are read from and written to the general settings, not the display
		 * settings.
		 */
		private JCheckBox impliedPrices = null;

		//---------------------------------------------------------- 
		// Constructors 
		//---------------------------------------------------------- 
		ImpliedSettings() {
			super();
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SettingsImpliedPricesBorder")),
					BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			impliedPrices = new JCheckBox(bundle.getString("SettingsImpliedPrices"));

			setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			add(impliedPrices);
		}

		//---------------------------------------------------------- 
		// PricePanel Implementation 
		//---------------------------------------------------------- 
		/**
		 * Override the parent class' load() method to initialize this panel.
		 */
		public void load() {
			// Reads the value fresh on every call, so a load after a commit shows the committed
			// state.
			impliedPrices.setSelected(GUISettings.getGeneralSettings().getImplieds());
		}

		/**
		 * Override the parent class' commit() method to update settings from this panel.
		 */
		public void commit() {
			GUISettings.getGeneralSettings().setImplieds(impliedPrices.isSelected());
		}

		/**
		 * Override the parent class' abort() method to do nothing
		 */
		public void abort() {}

		/**
		 * Override the parent class' resetToDefaults() method to update this pane from the defaults.
		 */
		public void resetToDefaults(boolean globalReset) {
			impliedPrices.setSelected(GUISettings.getGeneralSettings().getDefaultImplieds());
		}

	}

	/**
	 * The private fractional prices panel.
	 */
	private class FractionalPricesPanel extends SettingsPanel {
		private JCheckBox fractionalPrices;
		private JCheckBox lcdPrices;

		//---------------------------------------------------------- 
		// Constructors 
		//---------------------------------------------------------- 
		FractionalPricesPanel() {
			super();

			// Stacks the two checkboxes vertically.
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			fractionalPrices = new JCheckBox(bundle.getString("FractionalPrices"));
			lcdPrices = new JCheckBox(bundle.getString("LCDPrices"));
	 		add(fractionalPrices);
	 		add(lcdPrices);

	 		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("PricesBorderTitle")));
		}

		//---------------------------------------------------------- 
		// PricePanel Implementation 
		//---------------------------------------------------------- 

		/**
		 * Override the parent class' load() method to initialize this panel.
		 */
		public void load() {
			fractionalPrices.setSelected(GUISettings.getDisplaySettings().getFractionalPricesRequired());
			lcdPrices.setSelected(GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
		}

		/**
		 * Override the parent class' commit() method to update settings from this panel.
		 */
		public void commit() {
			// Both flags are written together, so they stay consistent with one commit.
			GUISettings.getDisplaySettings().setFractionalPricesRequired(fractionalPrices.isSelected());
			GUISettings.getDisplaySettings().setLCDFractionalPricesRequired(lcdPrices.isSelected());
		}

		/**
		 * Override the parent class' abort() method to do nothing
		 */
		public void abort() {}

    	/**
    	* Override the parent class' resetToDefaults() method to update this pane from the defaults.
    	*/
    	public void resetToDefaults(boolean globalReset) {
    	  // Taken once into a local, unlike load() and commit(), which call getDisplaySettings()
    	  // each time.
    	  GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
          
          fractionalPrices.setSelected(displaySettings.getDefaultFractionalPricesRequired());
          lcdPrices.setSelected(displaySettings.getDefaultLCDFractionalPricesRequired());
    	} 

	}

	/**
	 * The private price ticker bar panel.
	 */
	 class PriceTickerBarPanel extends SettingsPanel {
			private JSpinner pricesSpinner;

			PriceTickerBarPanel() {
				super();
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("PriceTickerBorderTitle")),
						BorderFactory.createEmptyBorder(0, 0, 0, 0)));

				JLabel label = new JLabel(bundle.getString("NumberOfTickerPrices"));

				// Create the spinner for the number of ticker prices
   				pricesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));				

				// Set number of column so it does not look stupid
				JFormattedTextField tf = ((JSpinner.NumberEditor)pricesSpinner.getEditor()).getTextField();
				// Three columns keep the field narrow even though the maximum value has ten
				// digits.
				tf.setColumns(3);
                tf.setHorizontalAlignment(SwingConstants.LEFT);
			

				JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
				topPanel.add(label);
				topPanel.add(pricesSpinner);

				add(topPanel);

				// Setting this layout after the child is added still places the child, since
				// layout runs later.
				setLayout(new FlowLayout(FlowLayout.LEFT,2,0));



			}

			//---------------------------------------------------------- 
			// PricePanel Implementation 
			//---------------------------------------------------------- 
			/**
			 * Override the parent class' load() method to initialize this panel.
			 */
			public void load() {
				pricesSpinner.setValue(Utils.internInt(generalSettings.getPriceTickerBarSize()));
			}

			/**
			 * Override the parent class' commit() method to update settings from this panel.
			 */
			public void commit() {
				// Relies on the spinner holding an Integer, which its int-based model ensures.
				generalSettings.setPriceTickerBarSize(((Integer)pricesSpinner.getValue()).intValue());
			}

			/**
			 * Override the parent class' abort() method to do nothing
			 */
			public void abort() { }

	    	/**
	    	* Override the parent class' resetToDefaults() method to update this pane from the defaults.
	    	*/
	    	public void resetToDefaults(boolean globalReset) {
	    		pricesSpinner.setValue(Utils.internInt(generalSettings.getDefaultPriceTickerBarSize()));
	    	} 
		}
}
