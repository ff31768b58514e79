// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/** Base of the ticket's compound widgets: a panel with one component that takes the focus. */
public abstract class AbstractWidget extends JPanel {
	/** Which ticket style a widget is built for. */
	public enum TradeTicketType {
		PROMARK, JTRADER
	}

	/** The presentations (popup, pulldown) the widgets support. */
	protected static List<WidgetGuiType> supportedGuiList = new ArrayList<WidgetGuiType>();
	static {
		supportedGuiList.add(WidgetGuiType.POPUP);
		supportedGuiList.add(WidgetGuiType.PULLDOWN);
	}

	/** The component that receives the focus when the widget is tabbed to. */
	public Component getFocusComponent() {
		return this;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/** Sends every action listener an action with this command, from the widget. */
	protected void notifyActionListeners(String command) {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		for (ActionListener l : listenerList.getListeners(ActionListener.class)) l.actionPerformed(e);
	}

	/** Releases listeners; the default has none. */
	public void dispose() {
	}
}
