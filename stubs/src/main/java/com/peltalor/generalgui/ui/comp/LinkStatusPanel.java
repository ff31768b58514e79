// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import com.peltalor.api.Session;

/** Shows the state of the session's link: the user and whether the session is loaded. */
public class LinkStatusPanel extends JPanel {
	private final Session session;
	private final JLabel user = new JLabel();
	private final JLabel link = new JLabel();
	private final Timer timer;

	public LinkStatusPanel(Session session) {
		super(new FlowLayout(FlowLayout.LEFT, 6, 0));
		this.session = session;
		add(user);
		add(link);
		refresh();
		timer = new Timer(1000, e -> refresh());
		timer.start();
	}

	/** Reads the session state again. */
	public void refresh() {
		if (session == null) {
			user.setText("");
			link.setText("No session");
			link.setForeground(Color.RED);
			return;
		}
		user.setText(session.getUserID());
		boolean up = session.isLoaded();
		link.setText(up ? "Link up" : "Loading");
		link.setForeground(up ? new Color(0, 128, 0) : Color.ORANGE.darker());
	}

	public void removeNotify() {
		super.removeNotify();
		timer.stop();
	}

	public void addNotify() {
		super.addNotify();
		timer.start();
	}
}
