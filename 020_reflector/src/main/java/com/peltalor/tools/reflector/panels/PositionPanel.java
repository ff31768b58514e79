/*
 * Shows the trader's position on the selected tradable as a column of labels: net lots, total PL,
 * average price, total volume, last trade price and quantity, and the change figure. State is read
 * on demand from the OrderHandler's selected account and tradable and from the RflrModel, and each
 * model event redraws the relevant labels. Colour properties on RflrTool are observed so that a
 * colour change repaints the matching labels at once. The constructor registers every listener and
 * dispose removes the same set, so dispose must be the last call on the panel, because the update
 * methods read reflectorModel afterwards.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel for maintaining the position on the tradable.
 * This will indicate several things :
 * i) the current net position and potential total PL.
 * ii) the total trading volume.
 */
public class PositionPanel
	extends JPanel
	implements PropertyChangeListener, Disposable
{
	/**
	 * Supplies the tooltip text and the no-data placeholder text used by the labels below.
	 */
	private static final ResourceBundle bundle =
		ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");

	/** The net figure text field */
	private JLabel netFigure = new JLabel("", JLabel.CENTER);
	/**
	 * Shows the position's total PL, formatted by setNetAndPL, and is blank and transparent when
	 * that PL is exactly zero.
	 */
	private JLabel lblTotalPL = new JLabel("", JLabel.CENTER);

	/** The Average Price figure text field */
	private PriceLabel apFigure = 
		new PriceLabel(
			bundle.getString("DOMENoPositionData"),
			JLabel.LEFT);

	/** Property name fired when the net position or total PL changes */
	public static final String POSITION_CHANGED = "POSITION_CHANGED";

	/** The total trading volume figure */
	private JLabel tvFigure =
		new JLabel(
			bundle.getString("DOMENoPositionData"),
			JLabel.LEFT);

	/** The current PL figure text field */
	private JLabel plFigure =
		new JLabel(
			bundle.getString("DOMENoPositionData"),
			JLabel.LEFT);

	/** The account PL figure text field */
	private JLabel tplFigure =
		new JLabel(
			bundle.getString("DOMENoPositionData"),
			JLabel.LEFT);

	/** The last price figure */
	private PriceLabel ltpFigure =
		new PriceLabel("", JLabel.LEFT);

	/** The last qty figure */
	private JLabel ltqFigure =
		new JLabel("", JLabel.LEFT);

	/** The order handler for futher information */
	private OrderHandler orderHandler = null;

	/** The reflector model */
	private RflrModel reflectorModel;

	/** The last price panel */
	private JPanel ltpPanel;

	/** The change panel */
	private JPanel changePanel;

	/** The change panel content */
	private PriceLabel changeFigure = new PriceLabel();

	/**
	 * Net lots last shown, kept so that a colour change can redraw the net label without asking
	 * the order handler again.
	 */
	private int lots = 0;

	/**
	 * Total PL last shown, reused on colour changes and formatted as the old value of
	 * POSITION_CHANGED.
	 */
	private double totalPL = 0;
	/**
	 * Construct the summary panel.
	 */
	public PositionPanel(
		OrderHandler oh,
		RflrModel reflectorModel)
	{
		orderHandler = oh;
		this.reflectorModel = reflectorModel;
		// The panel listens to the model and to eight colour properties, and dispose removes
		// exactly these nine registrations.
		reflectorModel.addPropertyChangeListener(this);

		RflrTool.PRICE_LAST_BACKGROUND.addPropertyChangeListener(this);
		RflrTool.PRICE_LAST_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.PRICE_CHANGE_BACKGROUND.addPropertyChangeListener(this);
		RflrTool.PRICE_CHANGE_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.addPropertyChangeListener(this);

		// ltpPanel and changePanel exist only after this call, so the two update calls after it
		// can fill them in.
		buildGUI();

		updateSummaryPanel();
		updateLastPriceDisplay();
	}

	/**
	 * We may toggle the visibility of the change panel.
	 */
	public void setChangePanelVisible(boolean visible)
	{
		// The panel and its figure are toggled together so that neither stays visible on its own.
		changePanel.setVisible(visible);
		changeFigure.setVisible(visible);
	}

	/**
	 * Build the shit.
	 */
	private void buildGUI()
	{
		ltqFigure.setForeground(Color.GREEN.darker());

		// Every component is stacked in column 0, and gridy is increased before each new row: net,
		// total PL, average price, volume, last price panel, change panel.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		setLayout(gbl);
		setOpaque(false);

		//Add the figures in the appropriate panel.
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.insets = new Insets(1,0,1,0);

		this.add(netFigure, gbc);
		gbc.gridy++;
		this.add(lblTotalPL, gbc);

		gbc.gridy++;
		apFigure.setHorizontalAlignment(SwingConstants.CENTER);
		this.add(apFigure, gbc);

		gbc.gridy++;
		tvFigure.setHorizontalAlignment(SwingConstants.CENTER);
		this.add(tvFigure, gbc);

		gbc.gridy++;
		//Build the last price panel.
		ltpPanel = new JPanel(new GridLayout(0,1));

		ltpPanel.setBackground(
			RflrTool.PRICE_LAST_BACKGROUND.getColor());

		ltpFigure.setForeground(
			RflrTool.PRICE_LAST_FOREGROUND.getColor());

		// The figures are transparent so the block background set from PRICE_LAST_BACKGROUND shows
		// through.
		ltpFigure.setOpaque(false);
		ltpFigure.setHorizontalAlignment(SwingConstants.CENTER);

		ltpPanel.add(ltpFigure);

		ltqFigure.setForeground(
			RflrTool.PRICE_LAST_FOREGROUND.getColor());

		ltqFigure.setOpaque(false);
		ltqFigure.setHorizontalAlignment(SwingConstants.CENTER);
		ltpPanel.add(ltqFigure);

		this.add(ltpPanel, gbc);

		gbc.gridy++;
		changePanel = new JPanel(new GridLayout(1,1));
		changePanel.setBackground(RflrTool.PRICE_CHANGE_BACKGROUND.getColor());
		changePanel.setForeground(RflrTool.PRICE_CHANGE_FOREGROUND.getColor());

		changeFigure.setHorizontalAlignment(SwingConstants.CENTER);
		changeFigure.setOpaque(false);
		changePanel.add(changeFigure);
		changeFigure.setForeground(RflrTool.PRICE_CHANGE_FOREGROUND.getColor());
		this.add(changePanel, gbc);
		gbc.gridy++;

		tvFigure.setToolTipText(
			bundle.getString("NETPanelTVToolTip"));

		apFigure.setToolTipText(
			bundle.getString("NETPanelAPToolTip"));

		ltqFigure.setToolTipText(
			bundle.getString("NETPanelLTQToolTip"));

		ltpFigure.setToolTipText(
				bundle.getString("NETPanelLTQToolTip"));

		changeFigure.setToolTipText(
				bundle.getString("NETLastMinusYDSP"));

		netFigure.setToolTipText(
				bundle.getString("NETPanelFlattenTT"));

		lblTotalPL.setToolTipText(
				bundle.getString("NETPanelPL"));
	}
	
	/**
	 * Red or green is not hard-coded here; the net label takes bid colours when long and offer
	 * colours when short. For example, lots 3 shows "+3" and lots -2 shows "-2". Zero lots gives
	 * an empty, transparent label.
	 */
	private void setNetAndPL(int lots, double totalPL)
	{
		if (lots == 0)
		{
			netFigure.setText("");
			netFigure.setOpaque(false);
			netFigure.setForeground(Color.BLACK);
		}
		else if (lots > 0)
		{
			netFigure.setOpaque(true);
			netFigure.setText("+"+Integer.toString(lots));
			netFigure.setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
			netFigure.setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
		}
		else
		{
			netFigure.setOpaque(true);
			netFigure.setText(Integer.toString(lots));
			netFigure.setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
			netFigure.setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		}
		
		// "0.##" drops trailing zeros, so 12.5 shows "12.5" and 7.0 shows "7".
		DecimalFormat format = new DecimalFormat("0.##");
		String formattedString = format.format(totalPL);
		
		if (totalPL == 0)
		{
			lblTotalPL.setText("");
			lblTotalPL.setOpaque(false);
		}
		else
		{
			lblTotalPL.setOpaque(true);
			lblTotalPL.setText(formattedString);
		}
		
		// The old value is formatted from the stored totalPL before the fields are overwritten, so
		// listeners see previous versus new. Component.firePropertyChange skips the event when
		// both strings are equal, so a change in lots alone with the same PL sends nothing.
		firePropertyChange(POSITION_CHANGED, format.format(this.totalPL), formattedString);
		this.lots = lots;
		this.totalPL = totalPL;
	}

	/**
	 * Update the summary panel with the new details.
	 */
	private void updateSummaryPanel()
	{
		// position stays null when no account or tradable is selected, and the net, PL and average
		// labels then keep what they last showed.
		TraderPosition position = null;

		TraderAccount traderAccount = orderHandler.getSelectedAccount();
		Tradable tradable = orderHandler.getSelectedTradable();
		
		if (tradable != null
			&& traderAccount != null)
		{
			position = tradable.getTraderPosition(traderAccount);
			if (position != null)
			{
				// Net lots is bought minus sold, so 5 bought and 7 sold gives -2.
				setNetAndPL(position.getBoughtLots()-position.getSoldLots(),
					position.getTotalPL());
			}
			else
			{
				setNetAndPL(0, 0.0);
				apFigure.setText(bundle.getString("DOMENoPositionData"));
			}
		}
		
		if (position != null)
		{
			// BigDecimal(double) takes the exact binary value, and HALF_UP to two places gives the
			// text, so 10.0 shows "10.00".
			BigDecimal bd =
				new BigDecimal(position.getTotalPL())
					.setScale(2, BigDecimal.ROUND_HALF_UP);

			plFigure.setText(bd.toString());
			
			double averagePrice = position.getAveragePrice();

			Price average = PriceUtils.getAveragePrice(
					averagePrice,
					tradable);
				
			// A fractional price is passed to the label with 0 as the second argument; any other
			// price uses the formatted string from PriceUtils.
			if (average instanceof FractionalPrice)
			{
				apFigure.setPrice(average, 0);
			}
			else
			{
				apFigure.setPrice(
					PriceUtils.getFormattedAveragePrice(
							averagePrice,
							tradable));
			}
		}
		
		// The account PL is blank when no account is selected.
		if (traderAccount == null)
		{
			tplFigure.setText("");
		}
		else
		try
		{
			BigDecimal bd =
				new BigDecimal(traderAccount.getPnL())
					.setScale(2, BigDecimal.ROUND_HALF_UP);

			tplFigure.setText(bd.toString());
		}
		catch (NumberFormatException nfe)
		{
			tplFigure.setText("?");
		}
	}

	/**
	 * Return the font metrics of the net figure.
	 */
	public FontMetrics getNetFigureFontMetrics()
	{
		return netFigure.getFontMetrics(netFigure.getFont());
	}

	/**
	 * Process property change events.
	 */
	public void propertyChange(final PropertyChangeEvent evt)
	{
		// The source is compared by identity so that each model object or colour property is
		// matched to its own branch.
		if (evt.getSource() == reflectorModel)
		{
			updateSummaryPanel();

			String propertyName =
				evt.getPropertyName();

			// The last price display is redrawn only for these two property names, while the
			// summary and total volume refresh on every model event.
			if (Arrays.asList(new String[]{"LAST_CHANGE", "LAST_VOLUME"}).contains(propertyName))
			{
				updateLastPriceDisplay();
			}

			updateTotalVolume();
		}
		else if (evt.getSource() == RflrTool.PRICE_LAST_BACKGROUND
			|| evt.getSource() == RflrTool.PRICE_LAST_FOREGROUND)
		{
			// ltpPanel is only null if an event arrives before buildGUI has created it.
			if (ltpPanel != null)
			{
				ltpPanel.setBackground(
					RflrTool.PRICE_LAST_BACKGROUND.getColor());
			}
			ltpFigure.setForeground(
				RflrTool.PRICE_LAST_FOREGROUND.getColor());
			ltqFigure.setForeground(
				RflrTool.PRICE_LAST_FOREGROUND.getColor());
		}
		else if (
			evt.getSource() == RflrTool.PRICE_CHANGE_BACKGROUND
			|| evt.getSource() == RflrTool.PRICE_CHANGE_FOREGROUND)
		{
			changePanel.setBackground(
				RflrTool.PRICE_CHANGE_BACKGROUND.getColor());
			changeFigure.setForeground(
				RflrTool.PRICE_CHANGE_FOREGROUND.getColor());
		}
		else if (
			evt.getSource() == RflrTool.VOLUME_OFFER_FOREGROUND
			|| evt.getSource() == RflrTool.VOLUME_OFFER_BACKGROUND
			|| evt.getSource() == RflrTool.VOLUME_BID_FOREGROUND
			|| evt.getSource() == RflrTool.VOLUME_BID_BACKGROUND)
		{
			// The stored lots and PL are passed back in, so only the colours change, and the
			// formatted PL matches its old value so no POSITION_CHANGED is sent.
			setNetAndPL(lots, totalPL);
		}
	}

	public void dispose()
	{
		reflectorModel.removePropertyChangeListener(this);
		RflrTool.PRICE_LAST_BACKGROUND.removePropertyChangeListener(this);
		RflrTool.PRICE_LAST_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.PRICE_CHANGE_BACKGROUND.removePropertyChangeListener(this);
		RflrTool.PRICE_CHANGE_FOREGROUND.removePropertyChangeListener(this);
		
		RflrTool.VOLUME_OFFER_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.removePropertyChangeListener(this);
		
		reflectorModel = null;
	}

	/**
	 * Update the last price figure.
	 */
	private void updateLastPriceDisplay()
	{
		// Price and quantity are blanked if either the model's last price or the selected tradable
		// is missing.
		Price price = reflectorModel.getLastPrice();
		Tradable tradable =
			orderHandler.getSelectedTradable();

		if (price == null
			|| tradable == null)
		{
			ltpFigure.setText("");
			ltqFigure.setText("");
		}
		else
		{
			ltpFigure.setPrice(
				price,
				tradable.getTicksPerPoint());

			ltqFigure.setText(Integer.toString(price.getVolume()));
		}

		if (tradable != null)
		{
			// Last traded price and yesterday's settlement price
			Price lastPrice = tradable.getPrice(5, false);
			Price ydsp = tradable.getPrice(77);

			if (lastPrice == null
				|| ydsp == null)
			{
				changeFigure.setText("");
			}
			else 
			{
				// The change is the raw difference of the two prices turned back into a Price by
				// the tradable's format. For example, raw values 105 and 100 pass getPriceFor(5).
				changeFigure.setPrice(
					tradable.getPriceFormat().getPriceFor(
						lastPrice.getPrice()-ydsp.getPrice()
					),
					tradable.getTicksPerPoint());
			}
		}
	}

	/**
	 * Update the total trading volume.
	 */
	private void updateTotalVolume()
	{
		// The total volume comes from the model with no formatting.
		tvFigure.setText("" + reflectorModel.getTotalVolume());
	}
}
