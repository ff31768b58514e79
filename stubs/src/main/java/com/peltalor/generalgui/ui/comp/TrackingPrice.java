// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

/** Which live price a ticket's price follows. */
public enum TrackingPrice {
	NONE(0), BID(1), OFFER(2), LAST(3);

	private final int index;

	TrackingPrice(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
