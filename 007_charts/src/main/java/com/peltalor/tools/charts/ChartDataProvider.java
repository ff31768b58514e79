/*
 * Connects the trading API's reference data and live prices to the chart widget's external price
 * interface. getInstruments walks every exchange and its commodities and lists those that have at
 * least one tradable. subscribePrice resolves an exchange, instrument and expiry to a tradable and
 * attaches one listener per tradable, kept in listenersMap so that unsubscribePrice can detach the
 * same object. Each listener sends a map of fields to the widget only when the tradable's total
 * volume rises.
 */
package com.peltalor.tools.charts;

import com.futuresource.imaf.widget.extintegration.ExtPriceProvider;
import com.futuresource.imaf.widget.extintegration.ExtPriceSubscriber.ExtField;
import com.futuresource.imaf.widget.extintegration.Instrument;
import com.futuresource.imaf.widget.extintegration.InstrumentExpiry;
import com.futuresource.livecharts.pats.PatsMQWidget;
import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class ChartDataProvider implements ExtPriceProvider
{
	private static final Logger	logger	= Logger.getLogger(MQWidgetManager.class);

	/**
	 * Keyed by tradable, so repeated subscriptions for the same contract share one listener. An
	 * entry is added together with the listener's attachment and removed together with its
	 * detachment.
	 */
	private Map<Tradable, RealTimePriceListener>	listenersMap	= new HashMap<Tradable, RealTimePriceListener>();
	private PatsMQWidget							mqWidget;
	private RefDataManager							refDataManager;

	public ChartDataProvider(PatsMQWidget mqWidget)
	{
		// The manager is read from the current session once, at construction, so a session must
		// already exist when the provider is built.
		refDataManager = SessionContext.getSessionContext().getSession().getRefDataManager();

		this.mqWidget = mqWidget;
	}

	public Map<String, List<Instrument>> getInstruments()
	{
		// Maps each exchange name to its instruments. An exchange whose commodity list is null
		// gets no key, while one whose commodities all lack tradables maps to an empty list.
		Map<String, List<Instrument>> instruments = new HashMap<String, List<Instrument>>();

		ListModel exchanges = refDataManager.getExchanges();
		int s = exchanges.getSize();
		for (int i = 0; i < s; i++) {
			Exchange exchange = (Exchange)exchanges.getElementAt(i);
			String exchangeName = exchange.getName();

			List<Instrument> exchangeInstruments = new ArrayList<Instrument>();
			ListModel commodities = exchange.getCommodities();
			if (commodities != null) {
				int t = commodities.getSize();
				for (int j = 0; j < t; j++) {
					Commodity commodity = (Commodity)commodities.getElementAt(j);
					String commodityName = commodity.getName();

					ListModel tradables = commodity.getTradables();
					// Commodities without a tradable are skipped, because subscribePrice could
					// never resolve them.
					if (tradables.getSize() > 0) {
						String commodityCode = commodity.getCommodityCode();
						Instrument instrument = new Instrument(exchangeName, commodityName, commodityCode);
						exchangeInstruments.add(instrument);
					}
				}
				instruments.put(exchangeName, exchangeInstruments);
			}
		}

		return instruments;
	}

	public void subscribePrice(InstrumentExpiry inst)
	{
		// A null argument and an unknown contract both end here with a debug log and no
		// subscription.
		Tradable tradable = inst == null ? null : getTradableForInstrument(inst);
		if (inst == null || tradable == null) {
			logger.debug("No tradable found for instrument " + inst);
			return;
		}

		// Only the first subscription for a tradable creates and attaches a listener. Later calls
		// are no-ops, so a single unsubscribe removes it however many subscribes came before.
		if (listenersMap.get(tradable) == null) {
			RealTimePriceListener priceListener = new RealTimePriceListener();
			listenersMap.put(tradable, priceListener);
			tradable.addPriceListener(priceListener);
		}
	}

	public void unsubscribePrice(InstrumentExpiry inst)
	{
		Tradable tradable = inst == null ? null : getTradableForInstrument(inst);
		if (inst == null || tradable == null) {
			logger.debug("No tradable found for instrument " + inst);
		}
		else {
			// Removing from the map first and detaching only what was found means an unsubscribe
			// with no matching subscribe detaches nothing.
			RealTimePriceListener priceListener = listenersMap.remove(tradable);
			if (priceListener != null) {
				tradable.removePriceListener(priceListener);
			}
		}
	}

	/**
	 * Resolves by exchange name, then by commodity name, then returns the first tradable whose
	 * date string equals the expiry ignoring case. A miss at any step gives null.
	 */
	private Tradable getTradableForInstrument(InstrumentExpiry instExp)
	{
		Exchange exchange = refDataManager.getExchange(instExp.getExchange());
		if (exchange != null) {
			Commodity commodity = exchange.getCommodity(instExp.getInstrumentName());
			if (commodity != null) {
				ListModel tradables = commodity.getTradables();
				int s = tradables.getSize();
				for (int i = 0; i < s; i++) {
					Tradable tradable = (Tradable)tradables.getElementAt(i);
					if (tradable.getDate().equalsIgnoreCase(instExp.getExpiryDate()))
						return tradable;
				}
			}
		}
		return null;
	}

	private class RealTimePriceListener implements PriceListener
	{
		/**
		 * The total volume at the last send, starting at 0. It is held per listener and so per
		 * tradable.
		 */
		private int	previousTotalVolume;

		public void priceChange(PriceEvent evt)
		{
			Tradable tradable = evt.getTradable();
			// The volume of the price at index 25 is used as the running total, and a missing
			// price counts as 0.
			Price totalPrice = tradable.getPrice(25);
			int newTotalVolume = totalPrice == null ? 0 : totalPrice.getVolume();
			// Only a growing total sends an update. For example, a change from 120 to 125 sends
			// one, while a quote change that leaves it at 125 sends nothing. A total below the
			// stored one is ignored until it passes it again.
			if (newTotalVolume > previousTotalVolume) {
				Map<ExtField, Object> updateValues = new HashMap<ExtField, Object>();

				Price lastPrice = tradable.getPrice(5);
				// Without a last price, LAST, VOLUME and TRADESIZE are omitted, but both
				// timestamps are still set.
				if (lastPrice != null) {
					updateValues.put(ExtField.LAST, lastPrice.getPrice());
					updateValues.put(ExtField.VOLUME, newTotalVolume);
					updateValues.put(ExtField.TRADESIZE, lastPrice.getVolume());
				}
				updateValues.put(ExtField.LASTTRADETIME, getUTCDateTimeNow());

				putPrice(updateValues, ExtField.OPEN, tradable.getPrice(28));
				putPrice(updateValues, ExtField.LOW, tradable.getPrice(27));
				putPrice(updateValues, ExtField.HIGH, tradable.getPrice(26));

				putPrice(updateValues, ExtField.BID, tradable.getPrice(0));
				putPrice(updateValues, ExtField.ASK, tradable.getPrice(1));

				updateValues.put(ExtField.QUOTETIME, getUTCDateTimeNow());

				// The instrument is rebuilt from the same exchange name, commodity name and code
				// that getInstruments uses.
				if (mqWidget != null) {
					Instrument instrument = new Instrument(tradable.getExchange().getName(), tradable
							.getCommodity().getName(), tradable.getCommodity().getCommodityCode());
					InstrumentExpiry ie = new InstrumentExpiry(instrument, tradable.getDate());
					mqWidget.updatePrice(ie, updateValues);
				}

				// Stored after every qualifying change, even when mqWidget is null, so the next
				// update needs a still higher total.
				previousTotalVolume = newTotalVolume;
			}
		}

		// A price type the tradable has no price for is left out of the update.
		private void putPrice(Map<ExtField, Object> updateValues, ExtField field, Price price)
		{
			if (price != null)
				updateValues.put(field, price.getPrice());
		}

		/**
		 * A new formatter is built on each call, giving day/month/year with 24-hour time in GMT.
		 */
		private String getUTCDateTimeNow()
		{
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			return df.format(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime());
		}
	}
}
