/*
 * Kinds of order type parameter; GROUP marks a nested parameter set.
 */
package com.peltalor.tools.conditional.digester;

public enum COTParamType {
	VOLUME,
	PRICE,
	TRADABLE,
	GROUP;
}
