/*
 * Acts as a Filter that passes an object only when it is an Option whose getSubtype returns 0.
 * Null and every other type are rejected.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Option;
import com.peltalor.util.Filter;

public class OptionsFilter implements Filter {

	// accepts only plain (non-spread) options, subtype 0
	public boolean accepts(Object obj) {
		return obj != null &&
			(obj instanceof Option && ((Option)obj).getSubtype() == 0);
	}

	
}
