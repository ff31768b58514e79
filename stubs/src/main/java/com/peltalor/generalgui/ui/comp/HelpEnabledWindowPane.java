// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.comp;

import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.util.help.HelpProvider;

/** A tool window with a help topic (by default the tool's name); F1 help looks the id up. */
public abstract class HelpEnabledWindowPane extends JWTWindowPane implements HelpProvider {
	private boolean undecorated;

	protected HelpEnabledWindowPane() {
	}

	/** The help topic of the window. */
	public String getHelpId() {
		return getToolName();
	}

	/** Shows the window without its title bar and frame border (or with them again). */
	public void setUndecordated(boolean undecorated) {
		this.undecorated = undecorated;
		if (getUI() instanceof BasicInternalFrameUI) {
			BasicInternalFrameUI ui = (BasicInternalFrameUI) getUI();
			if (undecorated) {
				ui.setNorthPane(null);
				setBorder(BorderFactory.createEmptyBorder());
			} else {
				updateUI();
			}
		}
	}

	/** Window-listener hook: the window became the active one (nothing by default). */
	public void windowActivated(WindowEvent e) {
	}

	/** Window-listener hook: the window was closed (nothing by default). */
	public void windowClosed(WindowEvent e) {
	}

	public boolean isUndecorated() {
		return undecorated;
	}

	/** Window-listener hook: the window stopped being the active one (nothing by default). */
	public void windowDeactivated(WindowEvent e) {
	}
}
