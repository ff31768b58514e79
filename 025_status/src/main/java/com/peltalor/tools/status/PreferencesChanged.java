/*
 * Source of the display preferences, namely flash rate, flash count and multi-recap mode, with
 * registration of listeners to be told when they change.
 */
package com.peltalor.tools.status;

/**
 * Source of preference change notifications.
 * 
 */
public interface PreferencesChanged
{
	public String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006"; //$NON-NLS-1$

	public void addPreferencesChangedListener(PreferenceChangedListener listener);

	public void removePreferencesChangedListener(PreferenceChangedListener listener);

	public int getFlashRate();
	public int getNumberOfFlashes();
	public boolean isMultiRecap();
}
