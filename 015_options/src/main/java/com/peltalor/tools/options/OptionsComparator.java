/*
 * Orders objects by casting both to Option and delegating to Option.compareTo, so any non-Option
 * argument throws a ClassCastException.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Option;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class OptionsComparator implements Comparator {

    private static final Logger logger = Logger.getLogger(OptionsComparator.class);

	public int compare(Object o1, Object o2) {
		return ((Option)o1).compareTo((Option)o2);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
}
