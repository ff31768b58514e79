/*
 * Small desktop window that shows the web server's state and the number of connected clients, with
 * a start/stop button for a WebserverTool. It subscribes to ProMarkServer property changes and
 * refreshes every label through updateStatus on each event. The labels therefore follow the
 * server's reported state, not the button clicks. Construction throws ManagedWindowException when
 * the tool is disabled, before any GUI is built or any listener is added.
 */
package com.peltalor.tools.ws;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.util.font.ScreenAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WebServerWindow extends JWTWindowPane implements PropertyChangeListener{
	
	public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * The size is chosen once, when the class loads: 500×300 when the adapter reports a 4K
	 * display, 235×140 otherwise.
	 */
	private static boolean is4kDisplay = ScreenAdapter.is4kDispaly();
	static private Dimension windowSize = is4kDisplay ? new Dimension(500, 300) : new Dimension(235, 140);
	
	private JLabel status;
	private JLabel clients;
	private JButton startServer;
	
	private WebserverTool tool;

	/**
	 * Create the web server window for the registered web server tool.
	 * @throws ManagedWindowException
	 */
	public WebServerWindow() throws ManagedWindowException {
		// The no-arg path looks the tool up in the toolbar model by name and then registers this
		// window with it. Later tool.activate calls then reuse this window instead of creating
		// another.
		this((WebserverTool)ToolBarModel.getInstance().getTool("WebServer"));
		tool.setWindowInstance(this);
	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return false;
	}
	
	/**
	 * Create the web server window for the given tool.
	 * @param tool
	 * @throws ManagedWindowException if the tool is disabled
	 */
	public WebServerWindow(WebserverTool tool) throws ManagedWindowException {
		this.tool = tool;
		// The check runs before createGUI and before the server listener is added, so a disabled
		// tool leaves no half-built window subscribed to the server.
		if(!tool.isEnabled()) {
			throw new ManagedWindowException("Excel Integraion is disabled.");
		}
		createGUI();
		// From here on, every server property change calls updateStatus.
		ProMarkServer.getInstance().addPropertyChangeListener(this);
		ensureVisible();
		setWindowAlwaysVisible(true);
		setKeepWindow(true);
	}

	protected void init() {
		setWindowName(bundle.getString("WebServerTitle"));
		
		String imagePath = bundle.getString("WebServer_image");
		Icon ic = ImageManager.getImageIcon(WebServerWindow.class, imagePath);
		setWindowIcon(ic);
	}
	
	

	public boolean isQueryOnExitAllowed() {
		return false;
	}

	/**
	 * Do the window layout.
	 */
	private void createGUI() {
		
		status = new JLabel(bundle.getString("WebServerNotStarted"));
		clients = new JLabel(bundle.getString("WebServerNoClients"));

		startServer = new JButton(bundle.getString("WebServerStart"));
		startServer.setAction(new StartServerAction());
		// setAction resets the button text from the action's NAME, which StartServerAction never
		// sets, so the label has to be set again afterwards.
		startServer.setText(bundle.getString("WebServerStart"));


		JPanel statusPanel  = new JPanel();
		statusPanel.setLayout(new LabelEditLayout());
		statusPanel.add(status, bundle.getString("WebServerStatus"));
		statusPanel.add(clients, bundle.getString("WebServerClientsConnected"));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(startServer);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(statusPanel, BorderLayout.CENTER);		
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		setLayout(new FlowLayout());
		add(mainPanel);

		// The first labels reflect the server's current state; for example, a server already
		// started at load shows the running text and the Stop label.
		updateStatus();
		setWindowSize(windowSize);
	}

	/**
	 * Refreshes the client count, server status and start/stop button label.
	 */
	private void updateStatus() {
		
		final int numbOfClients =ProMarkServer.getInstance().getNumberOfClients();
		// Zero clients uses the fixed no-clients text. Any other count is passed as argument {0}
		// to the WebServerNumberClients pattern; for example, 3 clients formats that pattern with
		// 3.
		if (numbOfClients == 0) {
			clients.setText(bundle.getString("WebServerNoClients"));
		} else {
			clients.setText(MessageFormat.format(bundle.getString("WebServerNumberClients"), new Object[] {new Integer(numbOfClients)}));
		}
		
		// The button label flips with the server state. The action checks isStarted again at click
		// time, so the click acts on the actual state even if the label is stale.
		if (ProMarkServer.getInstance().isStarted()){
			status.setText(bundle.getString("WebServerRunning"));
			startServer.setText(bundle.getString("WebServerStop"));
		} else {
			status.setText(bundle.getString("WebServerNotStarted"));
			startServer.setText(bundle.getString("WebServerStart"));
		}
		
	}

	public void disposeWindow() {
		super.disposeWindow();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		updateStatus();
	}

	public String getHelpId() {
		return "ExcelIntegration";
	}

	/**
	 * Toggles the server: a running server is stopped directly, otherwise the tool starts it with
	 * its stored port, order limit and solvers. The action changes no labels itself; they change
	 * only through updateStatus, which runs from propertyChange.
	 */
	class StartServerAction extends BasicAction {

		StartServerAction() {
			this.putValue(Action.SHORT_DESCRIPTION, bundle.getString("WebServerStart"));
		}

		public void actionPerformed(ActionEvent ae) {
			if (ProMarkServer.getInstance().isStarted()){
				ProMarkServer.getInstance().stop();
			} else {
				tool.startWebServer();
			}
		}
	}

	protected String getToolName() {
		return WebserverTool.TOOL_NAME;
	}	
}
