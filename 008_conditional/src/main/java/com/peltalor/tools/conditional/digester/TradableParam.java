/*
 * A Param whose getType always reports TRADABLE, for TRADABLE elements.
 */
package com.peltalor.tools.conditional.digester;

public class TradableParam extends Param {

	/**
	 * @return COTParamType
	 */
	public COTParamType getType() {
		return COTParamType.TRADABLE;
	}

}
