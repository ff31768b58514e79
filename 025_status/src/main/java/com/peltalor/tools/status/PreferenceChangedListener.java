package com.peltalor.tools.status;

/**
 * Listener notified when preferences change.
 * 
 */
public interface PreferenceChangedListener {

	/**
	 * Called after a preference has changed.
	 */
	void preferencesChanged();
}
