package com.peltalor.tools.pricealarms.model;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.PriceAlarm;

/**
 * We need the row to interact between the actual stored PriceAlarm, and stuff we wish to show on the gui. So this stores the actual
 * alarm and the last price received.
 * 
 */
public class PriceAlarmRow {
	public static final String COPYRIGHT = "Copyright (c) Acme Markets Corp 2000-2005";
	private PriceAlarm alarm;
	public static final int HIGH = 0;
	public static final int LOW = 1;
	private Price price = null;

	public PriceAlarmRow(PriceAlarm alarm) {
		this.alarm = alarm;
	}

	public PriceAlarm getPriceAlarm() {
		return alarm;
	}

	public boolean isActive() {
		// A row is active while either its price state or its volume state is nonzero.
		return alarm.getPriceState() != 0 || alarm.getVolumeState() != 0;
	}

	public int getPriceType() {
		return alarm.getPriceState();
	}

	public int getVolumeType() {
		return alarm.getVolumeState();
	}

	public Tradable getTradable() {
		return alarm.getTradable();
	}

	/**
	 * Until a price event has arrived, this falls back to asking the tradable directly.
	 */
	public Price getPrice() {
		if (price != null) {
			return price;
		}
		return alarm.getTradable().getPrice(5);
	}

	public void setPrice(Price in) {
		this.price = in;
	}

	/**
	 * Resets the shared PriceAlarm itself, not just this row.
	 */
	public void disableAlarm() {
		alarm.reset();
	}
}
