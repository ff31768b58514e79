// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

/** A ticket component that takes part in the ticket's tab order; -1 means not in the order. */
public interface AmendableComponent {
	int getTabOrder();
}
