package com.peltalor.tools.reflector;

/**
 * Chooses where the inside market is shown.
 */
public enum InsideMarketStyle {

	// how we are going to show the inside market display - as a panel
	// to the right of the main panel or in a popup when the user clicks
	// on the inside market arrow

	IN_SIDE_PANEL,
	IN_POPUPS
}
