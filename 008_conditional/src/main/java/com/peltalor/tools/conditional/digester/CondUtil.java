/*
 * Element names that the Digester rules in OrderExec match in order type XML files, plus the type
 * strings that Param.setType recognises.
 */
package com.peltalor.tools.conditional.digester;

public class CondUtil {

	public static final String ROOT = "ORDEREXEC";
	public static final String PARAMETERS = "PARAMETERS";
	public static final String PARAM = "PARAM";
	public static final String PRICE = "PRICE";
	public static final String VOLUME = "VOLUME";
	public static final String TRADABLE = "TRADABLE";

	public static final String PARAMSET = "PARAMSET";
	
}
