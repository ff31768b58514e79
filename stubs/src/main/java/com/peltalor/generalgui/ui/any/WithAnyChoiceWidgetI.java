// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.any;

/** A selection widget that can offer an extra "any" or "empty" entry in front of its real items. */
public interface WithAnyChoiceWidgetI {
	enum Choice {
		/** An entry meaning "no restriction". */
		ANY,
		/** A blank entry meaning "nothing chosen". */
		EMPTY
	}

	void addChoice(Choice choice);

	/** True when the enabled widget holds a choice (the extra any/empty entry or a real item). */
	boolean isChoiceSelected();
}
