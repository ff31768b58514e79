/*
 * Carries the volume for one cell of the prices grid, with an optional held price and its text, an
 * implied flag and display flags. The over, under and nariyuki flags only read true while the
 * nariyuki-market flag is also set. Callers must therefore call setNariyukiMarket(true) as well as
 * the matching setter before any of them shows. Anchor validity starts true and changes only
 * through setAnchor.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;

public class VolumeHolder {

	/** The volume that the user has passed. */
	private int volume;

	private Price holdPrice;
	
	private String holdPriceString;
	
	private boolean isImplied;

	private boolean isAnchor;
	
	/**
	 * Starts true, so a holder that was never anchored still reports a valid anchor.
	 */
	private boolean isAnchorValid = true;
	
	private boolean isOver;
	
	private boolean isUnder;
	
	private boolean isNariyuki;
	
	private boolean isNariyukiMarket;

	/**Constructs an instance of VolumeHolder.*/
	public VolumeHolder( int volume, Price holdPrice, String holdPriceString, boolean isImplied) {
		super();
		this.volume = volume;
		this.holdPrice = holdPrice;
		this.holdPriceString = holdPriceString;
		this.isImplied = isImplied;
	}

	public int getVolume() {
		return volume;
	}

	public Price getHoldPrice() {
		return holdPrice;
	}
	
	public String getHoldPriceAsString() {
		return holdPriceString;
	}

	public boolean isImplied() {
		return isImplied;
	}
	
	public void setAnchor(boolean onOff, boolean valid) {
		this.isAnchor = onOff;
		this.isAnchorValid = valid;
	}
	
	public boolean isAnchor() {
		return this.isAnchor;
	}
	
	public boolean isAnchorValid() {
		return this.isAnchorValid;
	}
	
	public void setNariyukiMarket(boolean value) {
		this.isNariyukiMarket = value;
	}
	
	public boolean isNariyukiMarket() {
		return this.isNariyukiMarket;
	}
	
	public void setOverVolume(boolean value) {
		this.isOver = value;
	}
	
	/**
	 * A stored true is hidden while isNariyukiMarket is false; setting that flag later exposes it
	 * again.
	 */
	public boolean isOverVolume() {
		return isNariyukiMarket && isOver;
	}
	
	public void setUnderVolume(boolean value) {
		this.isUnder = value;
	}
	
	public boolean isUnderVolume() {
		return isNariyukiMarket && isUnder;		
	}
	
	public void setNariyukiVolume(boolean value) {
		this.isNariyuki = value;
	}
	
	public boolean isNariyukiVolume() {
		return isNariyukiMarket && isNariyuki;		
	}
}
