/*
 * Holds the protection settings of a trade ticket: three named tick/volume pairs, a profit-target
 * count, a loss limit, a stop type and a frequency. Each setter fires a property-change event only
 * when the value actually differs. saveState and loadState persist the same values to a
 * Preferences node. Each pair's tick is stored under the item name and its volume under the name
 * plus "vol", and the stop type is stored as its enum ordinal.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.ProtectionOrderSpecification.StopType;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ProtectionAttributes extends PropertyChangeSupportEx implements
		PreferenceConfigurable {

	/**
	 * Pairs a tick and a volume under a fixed name; that name is both the property-change event
	 * name and the preferences key for the pair. equals compares only tick and volume, so items
	 * with different names but the same numbers are equal.
	 */
	static class ProtectionAttributeItem {

		private String name;

		private int tick;

		private int volume;

		public ProtectionAttributeItem(String name, int tick, int volume) {
			super();
			this.name = name;
			this.tick = tick;
			this.volume = volume;
		}

		public String getName() {
			return name;
		}

		public int getTick() {
			return tick;
		}

		public void setTick(int tick) {
			this.tick = tick;
		}

		public int getVolume() {
			return volume;
		}

		public void setVolume(int volume) {
			this.volume = volume;
		}

		/**
		 * Returns a fresh two-element array on each call, with tick at index 0 and volume at index
		 * 1. setProtectionTarget reads this layout, and the fresh copy keeps the old value passed
		 * to listeners intact after the item is mutated.
		 */
		public int[] getProtectionTarget() {
			return new int[] { tick, volume };
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ProtectionAttributeItem)) {
				return false;
			} else if (obj == this) {
				return true;
			} else {
				ProtectionAttributeItem rhs = (ProtectionAttributeItem) obj;
				return rhs.getTick() == getTick()
						&& rhs.getVolume() == getVolume();
			}
		}

	}

	/**
	 * The instance initializer of an anonymous subclass fills three items, each starting at tick 1
	 * and volume 1. The accessors below are 1-based, so index 1 reads list position 0 and index 0
	 * or 4 throws IndexOutOfBoundsException.
	 */
	private List<ProtectionAttributeItem> protectionAttributeItems = new ArrayList<ProtectionAttributeItem>() {
		{
			add(new ProtectionAttributeItem("protection1", 1, 1));
			add(new ProtectionAttributeItem("protection2", 1, 1));
			add(new ProtectionAttributeItem("protection3", 1, 1));
		}
	};

	public static final String NUMB_OF_PROFIT_TARGETS_PROPERTY = "numbOfProfitTargets";
	private int numbOfProfitTargets = 0;

	public static final String LOSS_LIMIT_PROPERTY = "lossLimit";
	private int lossLimit = 1;

	public static final String STOP_TYPE_PROPERTY = "stopType";
	private StopType stopType = StopType.STOP;

	public static final String FREQ_PROPERTY = "frequency";
	private int frequency = 1;

	public ProtectionAttributes() {
		super();
	}

	public String getProtectionProperty(int index) {
		return protectionAttributeItems.get(index - 1).name;
	}

	public ProtectionAttributeItem getProtectionAttributeItem(int index) {
		return protectionAttributeItems.get(index - 1);
	}

	public int[] getProtectionTarget(int index) {
		return protectionAttributeItems.get(index - 1).getProtectionTarget();
	}

	/**
	 * Requires an array of at least two elements. Example: item 2 holds {1,1} and the call passes
	 * {3,1}, so unchanged is false and "protection2" fires with old {1,1} and new {3,1}; passing
	 * {1,1} again fires nothing.
	 */
	public void setProtectionTarget(int index, int[] protectionTarget) {
		ProtectionAttributeItem item = getProtectionAttributeItem(index);
		boolean unchanged = item.getTick() == protectionTarget[0]
				&& item.getVolume() == protectionTarget[1];
		if (!unchanged) {
			int[] old = item.getProtectionTarget();
			item.setTick(protectionTarget[0]);
			item.setVolume(protectionTarget[1]);
			this.firePropertyChange(item.getName(), old,
					item.getProtectionTarget());
		}
	}

	public int getLossLimit() {
		return lossLimit;
	}

	/**
	 * Same pattern as the other scalar setters: compare, keep the old value, store, then fire. An
	 * equal value is a no-op.
	 */
	public void setLossLimit(int lossLimit) {
		if (lossLimit != this.lossLimit) {
			int old = this.lossLimit;
			this.lossLimit = lossLimit;
			this.firePropertyChange(LOSS_LIMIT_PROPERTY, old, lossLimit);
		}
	}

	public StopType getStopType() {
		return stopType;
	}

	public void setStopType(StopType stopType) {
		// Reference comparison is sufficient here because enum constants are singletons.
		if (this.stopType != stopType) {
			StopType old = this.stopType;
			this.stopType = stopType;
			this.firePropertyChange(STOP_TYPE_PROPERTY, old, this.stopType);
		}
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		if (this.frequency != frequency) {
			int old = this.frequency;
			this.frequency = frequency;
			this.firePropertyChange(FREQ_PROPERTY, old, frequency);
		}
	}

	public int getNumbOfProfitTargets() {
		return numbOfProfitTargets;
	}

	public void setNumbOfProfitTargets(int numbOfProfitTargets) {
		if (this.numbOfProfitTargets != numbOfProfitTargets) {
			int old = this.numbOfProfitTargets;
			this.numbOfProfitTargets = numbOfProfitTargets;
			this.firePropertyChange(NUMB_OF_PROFIT_TARGETS_PROPERTY, old,
					numbOfProfitTargets);
		}
	}

	/**
	 * Writes nine ints, two per protection item plus four scalars. Because the stop type is saved
	 * by ordinal, reordering the StopType constants would change what stored values mean.
	 */
	@Override
	public void saveState(Preferences node) {
		node.putInt(NUMB_OF_PROFIT_TARGETS_PROPERTY, numbOfProfitTargets);
		node.putInt(FREQ_PROPERTY, frequency);
		node.putInt(getProtectionProperty(1), getProtectionAttributeItem(1)
				.getTick());
		node.putInt(getProtectionProperty(1) + "vol",
				getProtectionAttributeItem(1).getVolume());
		node.putInt(getProtectionProperty(2), getProtectionAttributeItem(2)
				.getTick());
		node.putInt(getProtectionProperty(2) + "vol",
				getProtectionAttributeItem(2).getVolume());
		node.putInt(getProtectionProperty(3), getProtectionAttributeItem(3)
				.getTick());
		node.putInt(getProtectionProperty(3) + "vol",
				getProtectionAttributeItem(3).getVolume());
		node.putInt(STOP_TYPE_PROPERTY, stopType.ordinal());
		node.putInt(LOSS_LIMIT_PROPERTY, lossLimit);
	}

	/**
	 * Assigns the fields directly, so loading fires no property-change events. Missing keys fall
	 * back as follows: profit targets to 0, frequency to 1, item 1 tick and volume to 1, while
	 * items 2 and 3 and the loss limit keep their current values.
	 */
	@Override
	public void loadState(Preferences node) throws BackingStoreException {
		numbOfProfitTargets = node.getInt(NUMB_OF_PROFIT_TARGETS_PROPERTY, 0);
		frequency = node.getInt(FREQ_PROPERTY, 1);
		getProtectionAttributeItem(1).setTick(
				node.getInt(getProtectionProperty(1), 1));
		getProtectionAttributeItem(1).setVolume(
				node.getInt(getProtectionProperty(1) + "vol", 1));
		getProtectionAttributeItem(2).setTick(
				node.getInt(getProtectionProperty(2),
						getProtectionAttributeItem(2).getTick()));
		getProtectionAttributeItem(2).setVolume(
				node.getInt(getProtectionProperty(2) + "vol",
						getProtectionAttributeItem(2).getVolume()));
		getProtectionAttributeItem(3).setTick(
				node.getInt(getProtectionProperty(3),
						getProtectionAttributeItem(3).getTick()));
		getProtectionAttributeItem(3).setVolume(
				node.getInt(getProtectionProperty(3) + "vol",
						getProtectionAttributeItem(3).getVolume()));
		// The current ordinal is the default, so a missing key leaves the stop type unchanged. An
		// out-of-range stored ordinal is also ignored instead of throwing
		// ArrayIndexOutOfBoundsException.
		int stopTypeOrdinal = node.getInt(STOP_TYPE_PROPERTY, stopType.ordinal());
		if (stopTypeOrdinal >= 0 && stopTypeOrdinal < StopType.values().length) {
			stopType = StopType.values()[stopTypeOrdinal];
		}
		lossLimit = node.getInt(LOSS_LIMIT_PROPERTY, lossLimit);
	}
}
