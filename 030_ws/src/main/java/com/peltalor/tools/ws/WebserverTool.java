/*
 * Toolbar tool that owns the web server's settings and lifecycle. It keeps the user name, hashed
 * password, port and maximum order limit, and loads and saves them through java.util.prefs. On
 * start it hands them, together with a fixed set of request solvers, to the shared ProMarkServer.
 * activate opens or restores a single WebServerWindow, and a property-change listener on the
 * server switches the toolbar button among three icons. Whether the server was running is saved as
 * well, so loadState starts it again.
 */
package com.peltalor.tools.ws;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LocalImageIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.tools.ws.services.accounts.AccountSolver;
import com.peltalor.tools.ws.services.client.UpdateSolver;
import com.peltalor.tools.ws.services.fillreport.FillReportSolver;
import com.peltalor.tools.ws.services.login.LoginSolver;
import com.peltalor.tools.ws.services.metadata.MetaDataSolver;
import com.peltalor.tools.ws.services.orderamend.OrderAmendSolver;
import com.peltalor.tools.ws.services.ordercancel.OrderCancelSolver;
import com.peltalor.tools.ws.services.orderentry.OrderEntrySolver;
import com.peltalor.tools.ws.services.ordersubscription.OrderSubscribeSolver;
import com.peltalor.tools.ws.services.ordertypes.OrderTypeSolver;
import com.peltalor.tools.ws.services.positionmetadata.PositionMetaDataSolver;
import com.peltalor.tools.ws.services.positionsubscription.PositionSubscribeSolver;
import com.peltalor.tools.ws.services.pricemetadata.PriceMetaDataSolver;
import com.peltalor.tools.ws.services.pricesubscription.PriceSubscribeSolver;
import com.peltalor.tools.ws.services.unsubscribe.UnsubscribeSolver;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XSolver;
import com.peltalor.util.Message;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenu;

import org.apache.log4j.Logger;

public class WebserverTool extends AbstractTradingTool {

	public static final String TOOL_NAME = "WebServer";
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private final static String NODE_USER_NAME = "UserName";
	private final static String NODE_PASSWORD = "Password";
	private final static String NODE_PORT_NUMBER = "PortNumber";
	private final static String NODE_MAX_ORDER_LIMIT = "MaxOrderLimit";

	/**
	 * Static, so a single button, and the single server listener added with it, is shared by every
	 * instance of this tool.
	 */
	private static TradingToolButton button;
	
	private static Logger logger = Logger.getLogger(WebserverTool.class);
	/**
	 * Taken when the tool is constructed. The solvers built on the first start keep this session;
	 * a later setSession does not reach them.
	 */
	private Session session = SessionContext.getSessionContext().getSession();

	private String userName;
	private String password;
	private int portNumber;
	private int maxOrderLimit;

	/**
	 * Built on the first start and kept; later starts replace only its LoginSolver.
	 */
	private XSolver [] SOLVERS; 
	
	private WebServerWindow mw;

	private OverLayedIcon on;

	private OverLayedIcon off;

	/**
	 * The three icons share the tool's short name as overlay text, and getIcon picks among them.
	 */
	private OverLayedIcon connected = new OverLayedIcon(new LocalImageIcon(GuiUtils.loadURL(bundle.getString("WebServer_imageOn"))),
			getLocalizedShortName());

	public WebserverTool() {
		super(false, false, false);
		on = new OverLayedIcon(new LocalImageIcon(GuiUtils.loadURL(bundle.getString("WebServer_image"))), getLocalizedShortName());
		off = new OverLayedIcon(new LocalImageIcon(GuiUtils.loadURL(bundle.getString("WebServer_imageOff"))), getLocalizedShortName());
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.api.Tradable)
	 */
	public ManagedWindow activate(Tradable t) {
		return activate();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(java.util.ArrayList)
	 */
	public ManagedWindow activate(ArrayList tradables) {
		return activate();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#activate(com.peltalor.generalgui.ui.shared.TradingContext)
	 */
	public ManagedWindow activate(TradingContext cxt) {
		return activate();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#needsTradable()
	 */
	public boolean needsTradable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getTradeInitiators()
	 */
	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[0];
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTradingTool#getColors()
	 */
	public GUIColor[] getColors() {
		return new GUIColor[0];
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public boolean isEnabled() {
		// Reads the feature flag from the current session context, not from the session field, so
		// setSession does not affect it.
		return SessionContext.getSessionContext().getSession().isFeatureSupported(27);
	}

	public boolean isToolSupported() {
		return isEnabled();
	}
	
	public ManagedWindow activate() {
		
		try {
			// The first activation builds the window; later ones de-iconify, raise and focus the
			// existing one.
			if (mw == null){
				mw = new WebServerWindow(this);
			} else {
				mw.setIconified(false);
				mw.moveToFront();
				mw.requestFocus();
			}
			mw.setVisible(true);
		} catch (ManagedWindowException e) {
			logger.error(e.getMessage());
			MessagePoster.userMessage(e.getMessage(), Message.MessageSeverity.WARN, null);
		}
		return mw;
	}

	public String getToolName() {
		return WebserverTool.TOOL_NAME;
	}

	public String getTooltip() {
		return bundle.getString("WebServerTabTip");
	}

	public OverLayedIcon getIcon() {
		// The icon-and-text mode is copied from the icon the button currently shows, so swapping
		// icons keeps that mode. With no button yet, the mode is icon only.
		boolean iconText = false;
		if (button != null) {
		    Icon ic = button.getIcon();
		    if (ic != null && ic instanceof OverLayedIcon) {
		        iconText = ((OverLayedIcon)ic).isIconAndText();
		    }
		}
		connected.setIconAndText(iconText);
		on.setIconAndText(iconText);
		off.setIconAndText(iconText);
		
		ProMarkServer pms = ProMarkServer.getInstance();
		// Connected clients take priority over the started state. A started server with 2 clients
		// shows connected, a started server with 0 clients shows on, and a stopped server shows
		// off.
		if (pms.getNumberOfClients() > 0) {
			return connected;
		} else if (pms.isStarted()) {
			return on;
		} else {
			return off;
		}
	}

	public JMenu getSettingsMenu() {
		return null;
	}

	public AbstractButton getToolBarButton(DesktopController cont) {
		
		
		// The listener is added only when the button is first created, so repeated calls do not
		// stack listeners.
		if (button == null) {
			button = new TradingToolButton(this, bundle, cont);
			ProMarkServer.getInstance().addPropertyChangeListener(new PropertyChangeListener(){
			    public void propertyChange(PropertyChangeEvent evt) {
			        button.setIcon(getIcon());
			    }
			});
		}
		return button;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.eetrader.ui.toolbar.AbstractTool#getSettingsScreens()
	 */
	public List<SettingsScreen> getSettingsScreens() {
		final ArrayList<SettingsScreen> screens = new ArrayList<SettingsScreen>();
		
		screens.add(new WebServerScreen());
		screens.add(new WebServerLoginScreen(this));
		
		return screens;
	}

	public boolean startWebServer() {
		try {
			// On a restart, only the LoginSolver is replaced, so changed credentials take effect.
			// The other solvers are reused with the session they were built with.
			if (SOLVERS != null) {
				for (int i = 0; i < SOLVERS.length; i++) {
					if (SOLVERS[i] instanceof LoginSolver) {
						SOLVERS[i] = new LoginSolver(userName, password, false);
						break;
					}
				}
			} else {
				// First start: builds 15 solvers, all sharing the session except the login,
				// unsubscribe and update solvers.
				SOLVERS = new XSolver[] {
						new AccountSolver(session), new FillReportSolver(
								session),
						new LoginSolver(userName, password, false),
						new MetaDataSolver(session),
						new OrderAmendSolver(session),
						new OrderCancelSolver(session),
						new OrderEntrySolver(session),
						new OrderSubscribeSolver(session),
						new OrderTypeSolver(session),
						new PositionMetaDataSolver(session),
						new PositionSubscribeSolver(session),
						new PriceMetaDataSolver(session),
						new PriceSubscribeSolver(session),
						new UnsubscribeSolver(),
						new UpdateSolver() };
			}
			// Port and maximum order limit are read at each start, so values committed since the
			// previous start apply.
			ProMarkServer.getInstance().start(portNumber,
					SOLVERS, 60000, getMaximumOrderLimit());
			return true;
		} catch (Exception e) {
			// Any exception, including one from start, is logged and reported as false; the
			// window's start action does not use the result.
			logger.error("Could not start webserver", e);
			return false;
		}
	}
	
	
	// ****************** Load/Save Preferences *************************
	
	public void loadState(Preferences node) throws BackingStoreException{
		// A disabled tool loads nothing, leaving the name and password null and both numbers 0.
		if (isEnabled()){
			super.loadState(node);
			
			String defUserName = bundle.getString("UserNameDefault");
		
			userName = node.get(NODE_USER_NAME, defUserName);
			
			String defPassword = bundle.getString("PasswordDefault");
			
			
			// The default is hashed with the same encrypt that commit uses, so a default password
			// has the same form as one the user set.
			password = node.get(NODE_PASSWORD,  encrypt(defPassword));
			
			String defPortNumber = bundle.getString("PortNumberDefault");
			// The bundle defaults must parse as integers; otherwise parseInt throws a
			// NumberFormatException that escapes loadState.
			int defPortNumberInt = Integer.parseInt(defPortNumber);
			
			portNumber = node.getInt(NODE_PORT_NUMBER, defPortNumberInt);

			String defMaxOrderLimit = bundle.getString("MaximumOrderDefault");
			int defMaxOrderLimitInt = Integer.parseInt(defMaxOrderLimit);
			maxOrderLimit = node.getInt(NODE_MAX_ORDER_LIMIT, defMaxOrderLimitInt);
			
			final boolean webServerStarted = node.getBoolean("WebserverRunning", false);
			// Restarts a server that was running when state was last saved; the result of
			// startWebServer is not checked here.
			if (webServerStarted) {
				startWebServer();
			}
		}
	}
	
	public void saveState(Preferences node) throws BackingStoreException {
		super.saveState(node);
		
		final boolean webServerStarted = ProMarkServer.getInstance().isStarted();
		// This is the flag that loadState reads back to decide whether to restart the server.
		node.putBoolean("WebserverRunning", webServerStarted);
		// Preferences.put throws on null, so a user name or password that was never loaded is not saved.
		if (userName != null) {
			node.put(NODE_USER_NAME, userName);
		}
		if (password != null) {
			node.put(NODE_PASSWORD, password);
		}
		// Both numbers are saved as they are, including a 0 saved from a blank field.
		node.putInt(NODE_PORT_NUMBER, portNumber);
		node.putInt(NODE_MAX_ORDER_LIMIT, maxOrderLimit);
	}
	
	
	// ****************** Properties *************************	

	
	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMaximumOrderLimit() {
		return maxOrderLimit;
	}

	public void setMaximumOrderLimit(int maxOrderLimit) {
		this.maxOrderLimit = maxOrderLimit;
	}

	public void setWindowInstance(WebServerWindow webServerWindow) {
		mw = webServerWindow;
	}

	/**
	 * Hashes with SHA-256; the result cannot be turned back into the input. The digest bytes are
	 * decoded as UTF-8 text, and each decoded char's numeric value is appended in decimal, giving
	 * a digit string of varying length. For example, a digest byte 0x41 decodes to 'A' and appends
	 * "65". The same input always yields the same output.
	 */
	public static String encrypt(String string) {
		String result = null;
		try {
			CharArrayWriter caw = new CharArrayWriter(32);
			caw.write(string.toCharArray());
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(caw.toString().getBytes());
			caw.close();
			byte[] bPW = md.digest();
			ByteArrayInputStream bIS = new ByteArrayInputStream(bPW);  //  create InputStream
			InputStreamReader iSR = new InputStreamReader(bIS,"UTF8");
			StringBuffer sbResult = new StringBuffer();
			int iNext;
			while ((iNext = iSR.read()) > -1 ) {
				sbResult.append(iNext);
			}
			iSR.close();
			result = sbResult.toString();
		} catch (NoSuchAlgorithmException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}				
		// Null when SHA-256 is unavailable or reading the digest fails; a null input throws before
		// the try's handlers apply.
		return result;
	}
}
