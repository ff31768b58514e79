/*
 * Holds shared integer constants, including a minimum font size of 12.
 */
package com.peltalor.tools.reflector;

public interface RflrConstants {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2005";
	
	public static final int MIN_FONT_SIZE = 12;
	public static final int MAX_FONT_SIZE = -1;
}
