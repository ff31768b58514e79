/*
 * Holds protection settings: three two-value targets, a profit-target count, a loss limit, a stop
 * type and a frequency. Each setter returns early when the value is unchanged. Otherwise it stores
 * the value and fires a property change under its own name constant, so listeners see only real
 * changes.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.ProtectionOrderSpecification.StopType;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.Arrays;

public class RflrProtectionAttributes extends PropertyChangeSupportEx {

	
	public static final String PROTECTION1_PROPERTY = "protection1";
	/**
	 * Defaults to {1, 1}. The getter returns this array itself, so editing it in place changes the
	 * state without firing an event.
	 */
	private int[] protectionTarget1 = new int[] { 1, 1 };
	public int[] getProtectionTarget1() {
		return protectionTarget1;
	}
	public void setProtectionTarget1(int[] protectionTarget1) {
		
		// Two arrays are equal when they are the same reference, or both non-null with equal
		// contents. A new array with the same contents is neither stored nor announced; null
		// against a non-null array counts as a change.
		boolean equal =
			protectionTarget1 == this.protectionTarget1 || 
				(this.protectionTarget1 != null
					&& protectionTarget1 != null
						&& Arrays.equals(protectionTarget1, this.protectionTarget1));

		if (equal) return;
		int[] old = this.protectionTarget1;
		this.protectionTarget1 = protectionTarget1;
		firePropertyChange(PROTECTION1_PROPERTY, old, this.protectionTarget1);
	}
	
	
	public static final String PROTECTION2_PROPERTY = "protection2";
	private int[] protectionTarget2 = new int[] { 1, 1 };
	public int[] getProtectionTarget2() {
		return protectionTarget2;
	}
	public void setProtectionTarget2(int[] protectionTarget2) {
		

		// Same equality rule as the first target; the event is named PROTECTION2_PROPERTY.
		boolean equal =
			protectionTarget2 == this.protectionTarget2 || 
				(this.protectionTarget2 != null
					&& protectionTarget2 != null
						&& Arrays.equals(protectionTarget2, this.protectionTarget2));

		if (equal) return;
		
		int[] old = this.protectionTarget2;
		this.protectionTarget2 = protectionTarget2;
		firePropertyChange(PROTECTION2_PROPERTY, old, this.protectionTarget2);
	}	
	
	public static final String PROTECTION3_PROPERTY = "protection3";
	private int[] protectionTarget3 = new int[] { 1, 1 };
	public int[] getProtectionTarget3() {
		return protectionTarget3;
	}
	public void setProtectionTarget3(int[] protectionTarget3) {
		
		// Same equality rule again, firing PROTECTION3_PROPERTY.
		boolean equal =
			protectionTarget3 == this.protectionTarget3 || 
				(this.protectionTarget3 != null
					&& protectionTarget3 != null 
						&& Arrays.equals(protectionTarget3, this.protectionTarget3));

		if (equal) return;
		
		int[] old = this.protectionTarget3;
		this.protectionTarget3 = protectionTarget3;
		firePropertyChange(PROTECTION3_PROPERTY, old, this.protectionTarget3);
	}
	
	
	public static final String NUMB_OF_PROFIT_TARGETS_PROPERTY = "numbOfProfitTargets";
	/**
	 * Starts at 0, while the three targets start at {1, 1}. Setters accept any int without range
	 * checks.
	 */
	private int numbOfProfitTargets = 0;
	public int getNumbOfProfitTargets() {
		return numbOfProfitTargets;
	}
	public void setNumbOfProfitTargets(int numbOfProfitTargets) {
		if (this.numbOfProfitTargets == numbOfProfitTargets) return;
		
		int old = this.numbOfProfitTargets;
		this.numbOfProfitTargets = numbOfProfitTargets;
		firePropertyChange(NUMB_OF_PROFIT_TARGETS_PROPERTY, old, numbOfProfitTargets);
	}
	
	
	public static final String LOSS_LIMIT_PROPERTY = "lossLimit";
	/**
	 * Starts at 1 and is compared by value, so setting 1 again fires nothing.
	 */
	private int lossLimit = 1;
	public int getLossLimit() {
		return lossLimit;
	}
	public void setLossLimit(int lossLimit) {
		if (lossLimit == this.lossLimit) return;
		
		int old = this.lossLimit;
		this.lossLimit = lossLimit;
		firePropertyChange(LOSS_LIMIT_PROPERTY, old, lossLimit);
	}
	
	
	public static final String STOP_TYPE_PROPERTY = "stopType";
	private StopType stopType = StopType.STOP;
	public StopType getStopType() {
		return stopType;
	}
	public void setStopType(StopType stopType) {
		// Compared by reference, which is identity for the enum constants.
		if (this.stopType == stopType) return;
		
		StopType old = this.stopType;
		this.stopType = stopType;
		firePropertyChange(STOP_TYPE_PROPERTY, old, this.stopType);
	}

	
	public static final String FREQ_PROPERTY = "frequency";
	private int frequency = 1;
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		// The event carries the old and new ints, so listeners can tell the direction of the
		// change.
		if (this.frequency == frequency) return;
		
		int old = this.frequency;
		this.frequency = frequency;
		firePropertyChange(FREQ_PROPERTY, old, frequency);
	}
}
