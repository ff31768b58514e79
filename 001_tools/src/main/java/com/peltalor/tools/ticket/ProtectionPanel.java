/*
 * Builds the Swing controls for a protection order on a trade ticket. They are a volume and a
 * price spinner, a Stop / Trailing Stop choice, three profit-target rows (check box,
 * steps-or-price spinner, quantity spinner) and a stop row (loss limit and trailing frequency).
 * Each inner spinner model binds both ways to one property of model.getProtectionAttributes():
 * edits are written there, and change events for that property are read back. The panel listens to
 * the ticket model for mode, price, tradable and ticket-mode changes and switches editors,
 * minimums and enabled state to match. createControl must run before any other method, and dispose
 * undoes its registrations.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.NumberSpinner2;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ProtectionPanel implements ParamPanel, PropertyChangeListener, Disposable, ChangeListener
{
	/**
	 * Passed to NumberSpinner2.create by createSpinner unless the session context reports
	 * isJTrader, in which case null is passed instead.
	 */
	private static Font SMALL_SPINNER_FONT = FontManager.getDefaultFont();

	/**
	 * Ticket-model property for the first price. The same constant is matched in propertyChange,
	 * and it pairs with model.getPrice(0), which supplies the initial base price.
	 */
	private static final String PRICE_PROPERTY = "price0";
	private static final int DEFAULT_VALUE = 1; // used by both profit and loss numbers by default
	private static final int DEFAULT_PRICE_VALUE = 0; // used by both profit and loss (in POTT_PRICE mode) numbers by default
	private static final int MIN_VALUE = 1; // used by both profit and loss numbers minimum limit
	/**
	 * Negative because, in price mode, a spinner value is a tick offset from the base price, so
	 * prices below the base need values below zero.
	 */
	private static final int MIN_PRICE_VALUE = -100000; // used by both profit and loss (in POTT_PRICE mode) numbers minimum limit
	private static final int MAX_VALUE = 100000; // used by both profit and loss numbers maximum limit
	private static final int NUDGE_VALUE = 1; // used by both profit and loss numbers nudge value

	SpinnerWithBigButtons priceSpinner;
	LotsSpinnerWithBigButtons volumeSpinner;
    JPanel theParamPanel;
    TradeTicketModel model;
	private JSpinner stopStepsSpinner;
	private JLabel stopVolLabel;
	private JSpinner stopVolSpinner;

	/**
	 * Three parallel lists filled together by createSpinnerPanel: position i holds the controls
	 * for profit target i+1.
	 */
	private List<JCheckBox> plusCheckBoxes = new ArrayList<JCheckBox>();
	private List<JSpinner> tickSpinners = new ArrayList<JSpinner>();
	private List<JSpinner> volumeSpinners = new ArrayList<JSpinner>();
	private JRadioButton stopRadioButton;
	private JRadioButton trailingStopRadioButton;
	private JLabel profitStepsLabel;
	private JLabel stopsStepsLabel;

    /**
     * Builds the controls and registers listeners only on the first call or when a different model
     * is passed; later calls with the same model return the existing panel.
     */
    public JComponent createControl(OrderType t, TradeTicketModel model)
    {
    	if ((theParamPanel == null) || (this.model != model))
		{
			this.model = model;
			createTheParamPanel();
			this.model.addPropertyChangeListener("selectedOrders", this);
			this.model.addPropertyChangeListener("ticketMode", this);
			this.model.addPropertyChangeListener(PRICE_PROPERTY, this);
			this.model.addPropertyChangeListener("protectOrderTickType", this);
			this.model.addPropertyChangeListener("orderTradable", this);
			
			// Registered for every protection-attribute property, so any attribute change runs
			// propertyChange and re-applies updateEnabledState.
			this.model.getProtectionAttributes().addPropertyChangeListener(this);
		}

		return theParamPanel;
	}

	private void createTheParamPanel()
	{
		theParamPanel = new JPanel(new GridLayout(1, 2));

		JPanel leftPanel = new JPanel(new BorderLayout());

		JPanel spinnerPanel = new JPanel(new GridLayout(1, 2));

		volumeSpinner = TicketUtil.createLotsSpinner(model);

		priceSpinner = TicketUtil.createPriceSpinner(0, model);

		volumeSpinner.setTitle(TicketUtil.VOLUME);
		priceSpinner.setTitle(TicketUtil.PRICE);

		spinnerPanel.add(volumeSpinner);
		spinnerPanel.add(priceSpinner);

		leftPanel.add(spinnerPanel, BorderLayout.CENTER);

		ButtonGroup buttonGroup = new ButtonGroup();
		
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));

		stopRadioButton = new JRadioButton(TicketUtil.STOP);
		stopRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// The stop type is stored before getStopSpinnerMode is called, because that
					// method reads it back to decide between price and tick mode.
					model.getProtectionAttributes().setStopType(ProtectionOrderSpecification.StopType.STOP);
					
					stopVolLabel.setVisible(false);
					stopVolSpinner.setVisible(false);
					
					setSpinnerMode(stopStepsSpinner, getStopSpinnerMode());
					
					stopsStepsLabel.setText(model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES);
				}
			}
		});
		buttonGroup.add(stopRadioButton);
		radioPanel.add(stopRadioButton);

		trailingStopRadioButton = new JRadioButton("Trailing Stop");
		buttonGroup.add(trailingStopRadioButton);
		radioPanel.add(trailingStopRadioButton);
		trailingStopRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Storing TRAILING_STOP first makes getStopSpinnerMode return POTT_TICK, so a
					// trailing stop is always edited in steps, which is why the label is fixed to
					// STEPS.
					model.getProtectionAttributes().setStopType(ProtectionOrderSpecification.StopType.TRAILING_STOP);
					
					stopVolLabel.setVisible(true);
					stopVolSpinner.setVisible(true);

					setSpinnerMode(stopStepsSpinner, getStopSpinnerMode());
					
					stopsStepsLabel.setText(TicketUtil.STEPS);
				}
			}
		});

		leftPanel.add(radioPanel, BorderLayout.SOUTH);

		theParamPanel.add(leftPanel);
		theParamPanel.add(createAttributesPanel());
		
		// Selected only after createAttributesPanel has run, because the listener above uses
		// stopVolLabel, stopVolSpinner, stopStepsSpinner and stopsStepsLabel, which are created
		// there.
		stopRadioButton.setSelected(true);
	}

	private JPanel createAttributesPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createProtectionPanel(), BorderLayout.CENTER);
		return panel;
	}
	
	private void createSpinnerPanel(JPanel mainPanel)
	{
		// The level comes from how many rows already exist, so three calls produce levels 1, 2 and
		// 3.
		int index = plusCheckBoxes.size()+1;
		LevelCheckModel levelCheckModel = new LevelCheckModel(index);
		levelCheckModel.addChangeListener(this);
		JCheckBox plusCheckBox = new JCheckBox("+" + String.valueOf(index));
		plusCheckBox.setModel(levelCheckModel);
		plusCheckBoxes.add(plusCheckBox);

		JPanel centerSpinnerPanel = new JPanel(new SandwichLayout(new int[] {24, 38, 38}, 5, 0));
		JPanel plusCheckBoxBacking = new JPanel(new BorderLayout());
		plusCheckBoxBacking.add(plusCheckBox,BorderLayout.EAST);
		centerSpinnerPanel.add(plusCheckBoxBacking);
		
		// Both spinner models of this row listen to this one attribute property, so a change to
		// the level's target refreshes both its ticks and its volume.
		String propertyName = model.getProtectionAttributes().getProtectionProperty(index);
		
		ProtectTickSpinnerModel spinnerModel = new ProtectTickSpinnerModel(propertyName, index, model.getSelectedTradable());
		JSpinner plusStepsSpinner = createSpinner(NumberSpinner2.SpinnerType.ST_FLOAT, spinnerModel);
		setSpinnerBasePrice(plusStepsSpinner, model.getPrice(0));
		spinnerModel.addChangeListener(this);
		// The mode is applied after the base price, so in tick mode setSpinnerMode resets the
		// minimum to MIN_VALUE again after any minimum that setBasePrice calculated.
		setSpinnerMode(plusStepsSpinner, model.getProtectOrderTickType());
		tickSpinners.add(plusStepsSpinner);
		
		ProtectVolumeSpinnerModel volumeSpinnerModel = new ProtectVolumeSpinnerModel(propertyName, index);
		volumeSpinnerModel.addChangeListener(this);
		JSpinner plusVolSpinner = createSpinner(NumberSpinner2.SpinnerType.ST_INTEGER, volumeSpinnerModel);
		volumeSpinners.add(plusVolSpinner);

		centerSpinnerPanel.add(plusStepsSpinner);
		centerSpinnerPanel.add(plusVolSpinner);
		
		// Rows start disabled; updateEnabledState enables the first getNumbOfProfitTargets rows.
		plusStepsSpinner.setEnabled(false);
		plusVolSpinner.setEnabled(false);

		mainPanel.add(centerSpinnerPanel);
	}
	
	/**
	 * Uses price mode only when the ticket is in POTT_PRICE and the stop type is STOP. For
	 * example, POTT_PRICE with TRAILING_STOP gives POTT_TICK.
	 */
	private OrderHandler.ProtectOrderTickType getStopSpinnerMode()
	{
		if (model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_PRICE &&
			model.getProtectionAttributes().getStopType() == ProtectionOrderSpecification.StopType.STOP)
			return OrderHandler.ProtectOrderTickType.POTT_PRICE;
		else
			return OrderHandler.ProtectOrderTickType.POTT_TICK;
	}

	private JPanel protectionPanel;
	
	private Component createProtectionPanel()
	{
		if (protectionPanel == null)
		{
			protectionPanel = new JPanel(new BorderLayout());

			// The array has eight entries, matching the eight rows added below: title, column
			// headers, three target rows, stop title, stop headers and stop spinners.
			JPanel mainPanel = new JPanel(new SandwichLayout(new int[] {11, 11, 14, 14, 14, 11, 11, 14}, 7, 0));
	
			JPanel profitTargetsPanel = new JPanel(new SandwichLayout(new int[] {24, 76}, 5, 0));
			profitTargetsPanel.add(new JPanel());
			profitTargetsPanel.add(new JLabel(TicketUtil.PROFIT_TARGETS));
			mainPanel.add(profitTargetsPanel);
	
			JPanel centerTitlePanel = new JPanel(new SandwichLayout(new int[] {24, 38, 38}, 5, 0));
			centerTitlePanel.add(new JPanel());
	
			profitStepsLabel = new JLabel(model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES, SwingConstants.LEFT);
			// Rebuilds the label font with the same name and size but PLAIN style. The same is
			// done for the other column headers.
			profitStepsLabel.setFont(new Font(profitStepsLabel.getFont().getName(), Font.PLAIN, profitStepsLabel.getFont().getSize()));
			centerTitlePanel.add(profitStepsLabel);
			JLabel profitVolLabel = new JLabel(TicketUtil.QUANTITY, SwingConstants.LEFT);
			centerTitlePanel.add(profitVolLabel);
			profitVolLabel.setFont(new Font(profitVolLabel.getFont().getName(), Font.PLAIN, profitVolLabel.getFont().getSize()));

			mainPanel.add(centerTitlePanel);
	
			for (int i = 0; i < 3; i++)
				createSpinnerPanel(mainPanel);

			JPanel stopTitlePanel = new JPanel(new SandwichLayout(new int[] {24, 76}, 5, 0));
			stopTitlePanel.add(new JPanel());
			stopTitlePanel.add(new JLabel("Stop"), BorderLayout.CENTER);
			mainPanel.add(stopTitlePanel);

			JPanel southTitlePanel = new JPanel(new SandwichLayout(new int[] {24, 38, 38}, 5, 0));
			southTitlePanel.add(new JPanel());
	
			stopsStepsLabel = new JLabel(model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES, SwingConstants.LEFT);
			southTitlePanel.add(stopsStepsLabel);
			stopsStepsLabel.setFont(new Font(stopsStepsLabel.getFont().getName(), Font.PLAIN, stopsStepsLabel.getFont().getSize()));
			stopVolLabel = new JLabel(TicketUtil.FREQUENCY, SwingConstants.LEFT); 
			southTitlePanel.add(stopVolLabel);
			stopVolLabel.setVisible(false);
			stopVolLabel.setFont(new Font(stopVolLabel.getFont().getName(), Font.PLAIN, stopVolLabel.getFont().getSize()));

			mainPanel.add(southTitlePanel);
	
			JPanel southSpinnerPanel = new JPanel(new SandwichLayout(new int[] {24, 38, 38}, 5, 0));
			southSpinnerPanel.add(new JPanel());
	
			// The level argument passed down is -1 and is never used, because
			// ProtectStepsSpinnerModel reads and writes lossLimit directly.
			ProtectStepsSpinnerModel spinnerModel = new ProtectStepsSpinnerModel("lossLimit", model.getSelectedTradable());
			stopStepsSpinner = createSpinner(NumberSpinner2.SpinnerType.ST_FLOAT, spinnerModel);
			setSpinnerBasePrice(stopStepsSpinner, model.getPrice(0));
			spinnerModel.addChangeListener(this);
			setSpinnerMode(stopStepsSpinner, getStopSpinnerMode());
			southSpinnerPanel.add(stopStepsSpinner);
	
			// Binds the frequency attribute through an anonymous model. It stays hidden until
			// Trailing Stop is selected.
			stopVolSpinner = createSpinner(NumberSpinner2.SpinnerType.ST_INTEGER, new ProtectSpinnerModel("frequency")
			{
				protected void updateModel(int value)
				{
					model.getProtectionAttributes().setFrequency(value);
				}
	
				protected void updateSpinner()
				{
					setValue(model.getProtectionAttributes().getFrequency());
				}
			});

			southSpinnerPanel.add(stopVolSpinner);
			stopVolSpinner.setVisible(false);
	
			mainPanel.add(southSpinnerPanel);

			protectionPanel.add(mainPanel, BorderLayout.CENTER);

		}

		return protectionPanel;
	}

	/**
	 * Reads the target count once, then checks and enables only rows below it. For example, a
	 * count of 2 enables rows 1 and 2 and disables row 3. In AMEND mode every box is passed false,
	 * and LevelCheckModel.setSelected(false) on a selected box lowers the stored count: with a
	 * count of 2, box 1 sets it to 0.
	 */
	private void updateEnabledState()
	{
		boolean enable = model.getTicketMode() != OrderHandler.TicketMode.AMEND;
		int numberOfProfitTargets = model.getProtectionAttributes().getNumbOfProfitTargets();
		for (int i = 0; i < plusCheckBoxes.size(); i++)
			plusCheckBoxes.get(i).setSelected(enable && numberOfProfitTargets > i);
		for (int i = 0; i < tickSpinners.size(); i++)
			tickSpinners.get(i).setEnabled(enable && numberOfProfitTargets > i);
		for (int i = 0; i < volumeSpinners.size(); i++)
			volumeSpinners.get(i).setEnabled(enable && numberOfProfitTargets > i);
	}

	private JSpinner createSpinner(NumberSpinner2.SpinnerType spinnerType, ProtectSpinnerModel model)
	{
        return NumberSpinner2.create(spinnerType, model,SessionContext.getSessionContext().isJTrader() ? null : SMALL_SPINNER_FONT);
	}

	/**
	 * Installs an editor whose value stays an integer tick offset but is shown as a price. For
	 * display, the text is basePrice.addTicks(value) formatted with the tradable's price format.
	 * When parsing, typed text becomes (typed price - base) / increment, rounded. For example,
	 * base 100.00, increment 0.25 and input 100.75 give 3. The model cast means this editor works
	 * only with ProtectTickSpinnerModel spinners.
	 */
	private void setSpinnerPriceEditor(JSpinner spinner)
	{
		spinner.setEditor(new JSpinner.NumberEditor(spinner)
		{
			{
				getTextField().setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter()
				{
					public String valueToString(Object value) throws ParseException
					{
						ProtectTickSpinnerModel model = (ProtectTickSpinnerModel)spinner.getModel();
						if ((value != null) && (model.getBasePrice() != null) && (model.getTradable() != null))
						{
							Price p = model.getBasePrice().addTicks((Integer)value);
							return model.getTradable().getPriceFormat().format(p, GUISettings.getDisplaySettings().getFractionalPricesRequired(), GUISettings.getDisplaySettings().getLCDFractionalPricesRequired());
						}
						else
							return "";
					}

					public Object stringToValue(String text) throws ParseException
					{
						ProtectTickSpinnerModel model = (ProtectTickSpinnerModel)spinner.getModel();

						if ((model.getTradable() != null) && (model.getBasePrice() != null))
						{
							PriceFormat priceFormat = model.getTradable().getPriceFormat();
							if (priceFormat instanceof AbstractPriceFormat)
							{
								AbstractPriceFormat abstractPriceFormat = (AbstractPriceFormat)priceFormat;
								Price price = abstractPriceFormat.getPriceFor(text);
								if (price != null)
								{
									Double doubleResult = price.getPrice() - model.getBasePrice().getPrice();
									// With a zero increment, the raw price difference is rounded
									// and used instead of a tick count.
									if (abstractPriceFormat.getPriceIncrement() != 0)
										doubleResult = doubleResult / abstractPriceFormat.getPriceIncrement();
									return (int)Math.round(doubleResult);
								}
							}
						}

						// Returned when the text cannot be turned into a price or the format is
						// not an AbstractPriceFormat.
						return null;
					}
				}));
			}
		});
	}

	/**
	 * Swaps the editor and minimum for the mode and resets the value to DEFAULT_VALUE or
	 * DEFAULT_PRICE_VALUE. Because ProtectSpinnerModel.setValue writes through, this reset is also
	 * stored in the protection attributes. Models that are not SpinnerNumberModel are left
	 * untouched.
	 */
	private void setSpinnerMode(JSpinner spinner, OrderHandler.ProtectOrderTickType protectOrderTickType)
	{
		SpinnerModel model = spinner.getModel();
		if (model instanceof SpinnerNumberModel)
		{
			SpinnerNumberModel spinnerNumberModel = (SpinnerNumberModel)model;
			switch (protectOrderTickType)
			{
				case POTT_TICK:
					spinner.setEditor(new JSpinner.NumberEditor(spinner));
					spinnerNumberModel.setMinimum(MIN_VALUE);
					spinnerNumberModel.setValue(DEFAULT_VALUE);
					break;
				case POTT_PRICE:
					setSpinnerPriceEditor(spinner);
					spinnerNumberModel.setMinimum(MIN_PRICE_VALUE);
					spinnerNumberModel.setValue(DEFAULT_PRICE_VALUE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A null price is ignored, so the spinner keeps its previous base.
	 */
	private void setSpinnerBasePrice(JSpinner spinner, Price price)
	{
		SpinnerModel model = spinner.getModel();
		if ((model instanceof ProtectTickSpinnerModel) && (price != null))
			((ProtectTickSpinnerModel)model).setBasePrice(price);
	}

	private void setSpinnerTradable(JSpinner spinner, Tradable tradable)
	{
		SpinnerModel model = spinner.getModel();
		if (model instanceof ProtectTickSpinnerModel)
			((ProtectTickSpinnerModel)model).setTradable(tradable);
	}

	/**
	 * Runs for the registered ticket-model properties and for every protection-attribute change.
	 * Price and volume spinners are re-enabled from their parameters on each event, and every
	 * event ends with updateEnabledState and a repaint.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		priceSpinner.setEnabled((model.getPriceParameter() != null) && model.getPriceParameter().canBeAltered());
		volumeSpinner.setEnabled((model.getVolumeParameter() != null) && model.getVolumeParameter().canBeAltered());

		switch (evt.getPropertyName())
		{
			case "ticketMode":

				// AMEND disables the stop controls and radio buttons; any other ticket mode
				// enables them.
				boolean enable = model.getTicketMode() != OrderHandler.TicketMode.AMEND;
				
				updateEnabledState();
				
				stopStepsSpinner.setEnabled(enable);
				stopVolSpinner.setEnabled(enable);
				stopRadioButton.setEnabled(enable);
				trailingStopRadioButton.setEnabled(enable);

				break;
			case "protectOrderTickType":
				
				OrderHandler.ProtectOrderTickType tickType = model.getProtectOrderTickType();
				
				profitStepsLabel.setText(tickType == OrderHandler.ProtectOrderTickType.POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES);
				
				for (JSpinner spinner : tickSpinners)
					setSpinnerMode(spinner, tickType);
				
				// Applied after the target spinners because the stop spinner uses the combined
				// rule in getStopSpinnerMode rather than the tick type alone.
				setSpinnerMode(stopStepsSpinner, getStopSpinnerMode());
				
				stopsStepsLabel.setText(trailingStopRadioButton.isSelected() ? TicketUtil.STEPS :
										(tickType == OrderHandler.ProtectOrderTickType.POTT_TICK ? TicketUtil.STEPS : TicketUtil.PRICES));
				
				break;
			case PRICE_PROPERTY:
				// Base prices are refreshed only in price mode. The stop spinner gets the new base
				// only when its own mode is price, which excludes a trailing stop.
				if (model.getProtectOrderTickType().equals(OrderHandler.ProtectOrderTickType.POTT_PRICE))
				{
					for (JSpinner tickSpinner : tickSpinners)
						setSpinnerBasePrice(tickSpinner, (Price)evt.getNewValue());

					if (getStopSpinnerMode() == OrderHandler.ProtectOrderTickType.POTT_PRICE)
						setSpinnerBasePrice(stopStepsSpinner, (Price)evt.getNewValue());
				}
				
				break;

			case "orderTradable":

				// setTradable recalculates each model's minimum only when that spinner is in price
				// mode.
				for (JSpinner tickSpinner : tickSpinners)
					setSpinnerTradable(tickSpinner, (Tradable)evt.getNewValue());
				setSpinnerTradable(stopStepsSpinner, (Tradable)evt.getNewValue());

				break;
			default:
				break;
		}

		updateEnabledState();
		protectionPanel.repaint();
	}

	/**
	 * Removes every listener added in createControl, then detaches each spinner model from its
	 * attribute property, including the frequency model.
	 */
	public void dispose()
	{
		model.removePropertyChangeListener("selectedOrders", this);
		model.removePropertyChangeListener("ticketMode", this);
		model.removePropertyChangeListener(PRICE_PROPERTY, this);
		model.removePropertyChangeListener("protectOrderTickType", this);
		model.removePropertyChangeListener("orderTradable", this);
		model.getProtectionAttributes().removePropertyChangeListener(this);
		
		for (JSpinner tickSpinner : tickSpinners)
			((ProtectSpinnerModel)tickSpinner.getModel()).dispose();
		for (JSpinner volumeSpinner : volumeSpinners)
			((ProtectSpinnerModel)volumeSpinner.getModel()).dispose();
		
		((ProtectSpinnerModel)stopVolSpinner.getModel()).dispose();
		((ProtectSpinnerModel)stopStepsSpinner.getModel()).dispose();
	}

	/**
	 * Called by the level check models and the ticks, volume and loss-limit spinner models. The
	 * panel passes each of their changes on as a "protectOrderTick" property change on the ticket
	 * model, with null old and new values.
	 */
	public void stateChanged(ChangeEvent e)
	{
		model.firePropertyChange("protectOrderTick",null,null);
	}

	/**
	 * Range 1 to MAX_VALUE, step 1, starting at 1, bound to one attribute property. The
	 * constructor calls the abstract updateSpinner before a subclass constructor has set its own
	 * fields.
	 */
	private abstract class ProtectSpinnerModel extends SpinnerNumberModel
    implements PropertyChangeListener, Disposable
	{
		private String property;

		ProtectSpinnerModel(String property)
		{
			super(DEFAULT_VALUE,MIN_VALUE,MAX_VALUE,NUDGE_VALUE);
			this.property = property;
			model.getProtectionAttributes().addPropertyChangeListener(property, this);

			updateSpinner();
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			updateSpinner();
		}

		/**
		 * Null is ignored. A non-null value is written to the attributes first, so even a refresh
		 * from updateSpinner writes the read value back before storing it.
		 */
		public void setValue(Object value)
        {
            if (value != null)
            {
                updateModel((Integer)value);

                super.setValue(value);
            }
        }

		public void dispose()
		{
			model.getProtectionAttributes().removePropertyChangeListener(property,this);
		}

		protected abstract void updateModel(int value);

		protected abstract void updateSpinner();
	}

	/**
	 * Binds one slot of a level's target array: getValuePart selects slot 0 for ticks or slot 1
	 * for volume.
	 */
	private abstract class ProtectLevelValueSpinnerModel extends ProtectSpinnerModel
	{
		/**
		 * An Integer, so it is still null while the super constructor calls updateSpinner. The
		 * null checks skip that early call, and the constructor calls updateSpinner again once the
		 * index is set.
		 */
		private final Integer index;
		
		protected abstract int getValuePart();

		ProtectLevelValueSpinnerModel(String property, int index)
		{
			super(property);
			this.index = index;
			
			updateSpinner();
		}

		/**
		 * Reads the level's array, replaces only this model's slot and stores the array back, so
		 * the other slot keeps its value.
		 */
		protected void updateModel(int value)
		{
			if(index != null)
			{
				int [] protectionTarget = model.getProtectionAttributes().getProtectionTarget(index); 
				protectionTarget[getValuePart()] = value;
				model.getProtectionAttributes().setProtectionTarget(index, protectionTarget);
			}
		}

		protected void updateSpinner()
		{
			if(index != null)
				setValue(model.getProtectionAttributes().getProtectionTarget(index)[getValuePart()]);
		}
	}

	private class ProtectTickSpinnerModel extends ProtectLevelValueSpinnerModel
	{
		private Price basePrice;
		private Tradable tradable;
		
		protected int getValuePart()
		{
			return 0;
		}

		ProtectTickSpinnerModel(String property, int index, Tradable tradable)
		{
			super(property,index);
			this.tradable = tradable;
		}

		/**
		 * In price mode, keeps base + min ticks above zero: min = -floor(base / increment) + 1.
		 * For example, base 10.00 and increment 0.25 give 40 steps, so min = -39, and the lowest
		 * price is 0.25. Without a tradable, base price, AbstractPriceFormat or non-zero
		 * increment, the current minimum is kept.
		 */
		private void updateMinimum()
		{
			int min = (Integer)super.getMinimum();
			if (tradable != null)
			{
				if (basePrice != null)
				{
					PriceFormat priceFormat = tradable.getPriceFormat();
					if (priceFormat instanceof AbstractPriceFormat)
					{
						AbstractPriceFormat abstractPriceFormat = (AbstractPriceFormat)priceFormat;
						Double doubleResult = basePrice.getPrice();
						if (abstractPriceFormat.getPriceIncrement() != 0)
						{
							doubleResult = doubleResult / abstractPriceFormat.getPriceIncrement();
							min = -(int)Math.floor(doubleResult) + 1;
						}
					}
				}
			}
			setMinimum(min);
		}

		/**
		 * Compares by reference. The state-change event makes the editor show the new base price.
		 */
		public void setBasePrice(Price value)
		{
			if (basePrice != value)
			{
				basePrice = value;
				updateMinimum();
				fireStateChanged();
			}
		}

		public Price getBasePrice()
		{
			return basePrice;
		}

		public Tradable getTradable()
		{
			return tradable;
		}

		public void setTradable(Tradable tradable)
		{
			this.tradable = tradable;
			// The stop spinner follows getStopSpinnerMode while target spinners follow the ticket
			// tick type, and only price mode needs a new minimum.
			OrderHandler.ProtectOrderTickType mode = (this instanceof ProtectStepsSpinnerModel) ? getStopSpinnerMode() : model.getProtectOrderTickType();
			if (mode == OrderHandler.ProtectOrderTickType.POTT_PRICE)
				updateMinimum();
		}
	}

	private class ProtectStepsSpinnerModel extends ProtectTickSpinnerModel
	{
		ProtectStepsSpinnerModel(String property, Tradable tradable)
		{
			super(property, -1, tradable);
		}

		/**
		 * Overrides the level-based binding so the value goes to the loss limit instead of a
		 * target slot.
		 */
		protected void updateModel(int value)
		{
			model.getProtectionAttributes().setLossLimit(value);
		}

		protected void updateSpinner()
		{
			setValue(model.getProtectionAttributes().getLossLimit());
		}
	}
	
	private class ProtectVolumeSpinnerModel extends ProtectLevelValueSpinnerModel
	{
		@Override
		protected int getValuePart()
		{
			// Slot 1 of the level's target array holds the volume; slot 0 holds ticks.
			return 1;
		}
		
		ProtectVolumeSpinnerModel(String property, int index)
		{
			super(property,index);
		}
	}

	/**
	 * Check-box state is derived from the target count rather than stored: level n is selected
	 * when the count is at least n. Checking level 3 sets the count to 3, which selects levels 1
	 * and 2 as well. Unchecking level 2 sets the count to 1, which clears levels 2 and 3.
	 */
	private class LevelCheckModel extends JToggleButton.ToggleButtonModel
	{
		private int level = 1;
		LevelCheckModel(int level)
		{
			this.level = level;
		}

		public boolean isSelected()
		{
			return model.getProtectionAttributes().getNumbOfProfitTargets() >= level;
		}

		public void setSelected(boolean b)
		{
			// Acts only when the state really changes, so repeated calls with the same value leave
			// the count alone and fire nothing.
			if (b && !isSelected())
			{
				model.getProtectionAttributes().setNumbOfProfitTargets(level);
				fireStateChanged();
			}
			if (!b && isSelected())
			{
				model.getProtectionAttributes().setNumbOfProfitTargets(level - 1);
				fireStateChanged();				
			}
		}
	}
}
