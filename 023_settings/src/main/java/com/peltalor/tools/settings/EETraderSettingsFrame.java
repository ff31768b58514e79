/*
 * Presents a singleton settings window in which a JTree on the left lists settings screens and
 * selecting a node shows that node's screen in a scroll pane on the right. The constructor builds
 * the tree under a hidden root: general screens, contract groups, and a tools branch with one
 * child per enabled toolbar tool, sorted by toString. Each screen passed to addSettingsNode, and
 * each tool's General screen, is initialised and recorded in nodeList. That list is loaded when
 * the window is attached, committed on OK and Apply and aborted on Cancel, and the two defaults
 * buttons reset either the visible screen or all of them. Each tree selection is then announced as
 * a property change, which the contract screen listens for.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.Session;
import com.peltalor.api.SettingsItem;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.ProMarkMessageSubTypes;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.dingostuff.LogSettingsScreen;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.ApiSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class EETraderSettingsFrame extends JWTWindowPane implements
		TreeSelectionListener {

	private static final long serialVersionUID = -2705005982777258989L;

	private static final String C_OK = "C_OK";

	private static final String C_APPLY = "C_APPLY";

	private static final String C_CANCEL = "C_CANCEL";

	private static final Logger logger = Logger
			.getLogger(EETraderSettingsFrame.class);

	/**
	 * Size and divider grow when IS_4K_DISPLAY is set: 900x650 with a 200-pixel tree pane, versus
	 * 2000x1200 with 400.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(
			2000, 1200) : new Dimension(900, 650);

	public static final int DIVIDER_LOCATION = IS_4K_DISPLAY ? 400 : 200;

	private final static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private final static ResourceBundle resourceBundle = GuiUtils
			.getResourceBundle();

	private final static GUISettings settings = GUISettings.getSettings();

	private static EETraderSettingsFrame instance;

	/**
	 * Every screen that has been initialised, in tree-building order; load, commit, abort and the
	 * global reset all walk this list, and contract group nodes add nothing to it.
	 */
	private ArrayList<SettingsScreen> nodeList = new ArrayList<SettingsScreen>();

	private JTree settingsTree;

	private DefaultMutableTreeNode settingsRoot = new DefaultMutableTreeNode();

	private DefaultTreeModel settingsTreeModel = new DefaultTreeModel(
			settingsRoot);

	private JScrollPane settingsScroll;

	private JPanel emptyPanel = new JPanel();

	/**
	 * Property name fired after every tree selection; addContractsNode registers the contract
	 * screen as a listener for it.
	 */
	public static final String TREE_SELECTION_CHANGE = "settingsTreeSelectionChanged";

	/**
	 * The first call builds the window; later calls reuse it, de-iconify it, bring it to the front
	 * and request focus.
	 */
	public static synchronized EETraderSettingsFrame getInstance() {
		if (instance == null) {
			instance = new EETraderSettingsFrame();
		} else {
			instance.setIconified(false);
			instance.moveToFront();
			instance.requestFocus();
		}
		return instance;
	}

	private EETraderSettingsFrame() {

		settingsTree = new JTree();
		settingsTree.setCellRenderer(new SettingsTreeRenderer());
		settingsTree.setModel(settingsTreeModel);
		settingsTree.addTreeSelectionListener(this);

		addGeneralNode(bundle.getString("GeneralTab"), settingsRoot);

		addContractsNode(bundle.getString("ContractTab"), settingsRoot);

		ToolBarModel model = ToolBarModel.getInstance();

		// The tools branch shows the TradingToolsSettingsScreen itself; the nodes for single tools
		// are appended under it after sorting.
		DefaultMutableTreeNode tools = (DefaultMutableTreeNode) addSettingsNode(
				bundle.getString("ToolsNode"), new TradingToolsSettingsScreen(),
				settingsRoot);

		ArrayList<Tool> result = new ArrayList<Tool>();

		for (int i = 0; i < model.getSize(); i++) {

			Tool tool = (Tool) model.getElementAt(i);

			result.add(tool);
		}

		// Orders tools by their toString text, with null tools and null texts first. If toString
		// throws MissingResourceException, the error is logged, an alert is posted and the pair
		// counts as equal, so the sort carries on.
		Collections.sort(result, new Comparator<Tool>() {
			public boolean equals(Object obj) {
				return false;
			}

			public int compare(Tool o1, Tool o2) {
				try {
					if (o1 == null && o2 == null) {
						return 0;
					} else if (o1 == null) {
						return -1;
					} else if (o2 == null) {
						return 1;
					}

					String a = o1.toString();
					String b = o2.toString();
					if (a == null && b == null) {
						return 0;
					} else if (a == null) {
						return -1;
					} else if (b == null) {
						return 1;
					}
				} catch (MissingResourceException mre) {
					logger.error("Unable to find resource", mre);
					MessagePoster.alert(
							"UNABLE TO OPEN SETTINGS TOOL: Please contact support",
							ProMarkMessageSubTypes.INTERNAL_ERROR,
							3);
					return 0;
				}
				return o1.toString().compareTo(o2.toString());
			}
		});

		// Disabled tools are skipped, and a failure while building one tool's node is logged and
		// alerted without stopping the remaining tools.
		Iterator<Tool> iter = result.iterator();
		while (iter.hasNext()) {
			Tool tool = iter.next();
			if (tool.isEnabled()) {
				try {
					addToolNode(tool, tools);
				} catch (Exception e) {
					logger.error("Unable to find resource", e);
					MessagePoster
							.alert(
									"UNABLE TO OPEN SETTINGS TOOL: Please contact support",
									ProMarkMessageSubTypes.INTERNAL_ERROR,
									JOptionPane.OK_OPTION);
				}
			}
		}

		setWindowVisible(true);
		setWindowResizable(true);
		// The window's title and icon come from the settings tool's own toolbar entry, looked up
		// by SettingsTool.TOOL_NAME.
		Tool tool = ToolBarModel.getInstance().getTool(SettingsTool.TOOL_NAME);
		OverLayedIcon ic = tool.getIcon();
		if (ic != null) {
			setWindowIcon(ic.getIcon());
		}
		setWindowName(tool.toString());
		setSingleton(true);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		JScrollPane p = new JScrollPane();
		p.setViewportView(settingsTree);
		splitPane.add(p, JSplitPane.LEFT);

		settingsScroll = new JScrollPane();
		settingsScroll.setViewportView(new JPanel());
		splitPane.add(settingsScroll, JSplitPane.RIGHT);

		JPanel p1 = new JPanel(new BorderLayout());
		p1.add(splitPane, BorderLayout.CENTER);
		p1.add(createButtonPanel(), BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(p1, BorderLayout.CENTER);

		splitPane.setDividerLocation(DIVIDER_LOCATION);

		// Make sure not to show Extra root
		settingsTree.expandRow(0);
		settingsTree.setRootVisible(false);

		setWindowSize(WINDOW_SIZE);

		// The child index of tools is used as a row number. With the root hidden and the branches
		// before it still collapsed, the index equals the visible row: General 0, Contracts 1,
		// Tools 2.
		int i = settingsTreeModel.getIndexOfChild(settingsRoot, tools);
		if (i >= 0)
			settingsTree.expandRow(i);

	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return false;
	}

	/**
	 * A tool whose getSettingsScreens returns null gets no node. Otherwise the node's icon is
	 * loaded from the bundle key toolName + "_image" and scaled to a 20-pixel square (30 on 4K),
	 * and the screens are sorted by name. A screen named exactly "General" is shown on the tool
	 * node itself, and every other screen becomes a child node, with a null name shown as an empty
	 * string.
	 */
	private void addToolNode(Tool tool, DefaultMutableTreeNode parent) {

		List<SettingsScreen> settingScreens = tool.getSettingsScreens();

		if (settingScreens != null) {
			// Add tool node
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) addSettingsNode(
					tool.getLocalizedName(), null, parent);
			// Replaces the user object that addSettingsNode set, so the node can carry the icon
			// and, later, the General screen.
			SettingsTreeNodeObject nd = new SettingsTreeNodeObject(tool
					.getLocalizedName(), null);
			ImageIcon ic = new ImageIcon(GuiUtils.loadURL(bundle
					.getString(tool.getToolName() + "_image")));
			Image image = ic.getImage();
			final int sideLength = IS_4K_DISPLAY ? 30 : 20;
			nd.icon = new ImageIcon(image.getScaledInstance(sideLength,
					sideLength, Image.SCALE_AREA_AVERAGING));
			dmtn.setUserObject(nd);

			Collections.sort(settingScreens, new SettingsScreenComparator());

			// Add any sub nodes
			for (SettingsScreen s : settingScreens) {
				String name = s.getName();
				if (name == null) {
					name = "";
				}
				if (name.equals("General")) {
					// This screen skips addSettingsNode, so it is initialised and registered here
					// so that load, commit and abort still reach it.
					nd.screen = s;
					s.init();
					nodeList.add(s);
				} else {
					addSettingsNode(name, s, dmtn);
				}
			}
		}

	}

	/**
	 * The General node shows EETraderSettingsGeneralTab and has a fixed set of child screens; an
	 * API settings child is added only when the current session reports at least one settings
	 * item.
	 */
	private void addGeneralNode(String tabName, DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) addSettingsNode(
				tabName, new EETraderSettingsGeneralTab(), parent);

		addSettingsNode(bundle.getString("AlertsBorderTitle"),
				new AlertsPanel(), node);

		addSettingsNode(bundle.getString("MouseSettingsNode"),
				new MouseSettingsScreen(), node);

		addSettingsNode(bundle.getString("NotificationsLevelTab"),
				new NotificationsLevelSettiingsScreen(), node);

		addSettingsNode(bundle.getString("PricesNode"),
				new PricesSettingsScreen(), node);

		addSettingsNode(bundle.getString("ConfigNode"),
				new TimeZoneSettingsScreen(), node);

		// Add Log Settings Screen
		addSettingsNode(bundle.getString("LogNode"), new LogSettingsScreen(),
				node);

		// Add api settings
		Session session = SessionContext.getSessionContext().getSession();
		List<SettingsItem> apiSettings = session.getSettingItems();
		if (apiSettings != null && apiSettings.size() > 0) {
			addSettingsNode(bundle.getString("ApiSettingsName"),
					new ApiSettingsScreen(apiSettings), node);
		}
	}

	/**
	 * The left side holds the two reset buttons; the right side holds OK, Apply and Cancel, which
	 * share one listener that tells them apart by action command.
	 */
	private JPanel createButtonPanel() {
		// LeftPanel

		JPanel leftPanel = new JPanel((new FlowLayout(FlowLayout.LEFT)));
		leftPanel.setOpaque(false);

		leftPanel.add(new JButton(new GlobalDefaultsAction()));

		leftPanel.add(new JButton(new DefaultsAction()));

		JPanel rightPanel = new JPanel((new FlowLayout(FlowLayout.RIGHT)));
		rightPanel.setOpaque(false);

		ButtonActionListener bal = new ButtonActionListener();
		JButton button = new JButton(resourceBundle.getString("OK"),
				ImageManager.getLocalizedOKIcon());
		button.setActionCommand(C_OK);
		button.addActionListener(bal);
		rightPanel.add(button);

		button = new JButton(resourceBundle.getString("Apply"),
				ImageManager.getLocalizedApplyIcon());
		button.setActionCommand(C_APPLY);
		button.addActionListener(bal);
		rightPanel.add(button);

		button = new JButton(resourceBundle.getString("Cancel"),
				ImageManager.getLocalizedCancelIcon());
		button.setActionCommand(C_CANCEL);
		button.addActionListener(bal);
		rightPanel.add(button);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setOpaque(false);
		buttonPanel.add(leftPanel, BorderLayout.WEST);
		buttonPanel.add(rightPanel, BorderLayout.EAST);

		return buttonPanel;
	}

	/**
	 * OK commits and then closes, Apply commits and stays open, Cancel aborts and then closes; any
	 * other command is only logged.
	 */
	private class ButtonActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String c = e.getActionCommand();

			if (C_OK.equals(c)) {
				commit();
				closeWindow();
			} else if (C_APPLY.equals(c)) {
				commit();
			} else if (C_CANCEL.equals(c)) {
				abort();
				closeWindow();
			} else {
				logger
						.error("EETraderSettingsFrame.ButtonActionListener.actionPerformed: Unknown action command ("
								+ c + ")");
			}
		}
	}

	/**
	 * Wraps the name and screen in a SettingsTreeNodeObject so that valueChanged can reach the
	 * screen. A null screen makes a node that only groups children and shows the empty panel,
	 * while a non-null screen is initialised here once and appended to nodeList.
	 */
	private TreeNode addSettingsNode(String nodeName, SettingsScreen screen,
			DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeName);
		node.setUserObject(new SettingsTreeNodeObject(nodeName, screen));
		parent.add(node);
		if (screen != null) {
			screen.init();
			nodeList.add(screen);
		}
		return node;
	}

	/**
	 * The contract screen gets one child node for each entry of GROUPNAMES, and each child points
	 * at that same screen with its group index; these children create no screens and are not added
	 * to nodeList.
	 */
	private void addContractsNode(String name, DefaultMutableTreeNode parent) {
		EETraderSettingsContractTab screen = new EETraderSettingsContractTab();

		// Add them on the fly
		addPropertyChangeListener(TREE_SELECTION_CHANGE, screen);

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) addSettingsNode(
				name, screen, parent);

		String[] tabNames = screen.GROUPNAMES;

		// Add any sub nodes
		for (int i = 0; i < tabNames.length; i++) {
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(
					tabNames[i]);
			node.add(child);
			child.setUserObject(new ContractSettingsTreeNodeObject(
					tabNames[i], screen, i));
		}
	}

	protected boolean createGUI() {
		return false;
	}

	protected void init() {
		// Make abstract class happy
	}

	@Override
	public void addNotify() {
		super.addNotify();
		load();
	}

	public boolean isQueryOnExitAllowed() {
		return false;
	}

	/**
	 * Called from addNotify, so it runs again whenever the window is attached to a displayable
	 * parent.
	 */
	private void load() {
		Iterator<SettingsScreen> iter = nodeList.iterator();
		while (iter.hasNext()) {
			SettingsScreen screen = iter.next();
			screen.load();
		}
	}

	private void abort() {
		Iterator<SettingsScreen> iter = nodeList.iterator();
		while (iter.hasNext()) {
			SettingsScreen screen = iter.next();
			screen.abort();
		}
	}

	/**
	 * GUISettings is marked as updating before the first screen commits and unmarked after the
	 * last.
	 */
	private void commit() {
		settings.setUpdating(true);
		Iterator<SettingsScreen> iter = nodeList.iterator();
		while (iter.hasNext()) {
			SettingsScreen screen = iter.next();
			screen.commit();
		}
		settings.setUpdating(false);
	}

	/**
	 * Climbs the parent chain until it finds a JFrame, and returns null when the chain ends
	 * without one.
	 */
	private JFrame getParentFrame(Container child) {
		if (child == null) {
			return null;
		}
		if (child instanceof JFrame) {
			return (JFrame) child;
		} else {
			return getParentFrame(child.getParent());
		}
	}

	/**
	 * In the desktop application the window is removed from its Desktop, or, if it has none, its
	 * enclosing JFrame is disposed and hidden. Otherwise the nearest RootPaneContainer ancestor is
	 * hidden.
	 */
	private void closeWindow() {
		if (SessionContext.getSessionContext().isEETrader()) {
			Desktop desktop = getDesktop();
			if (desktop != null) {
				desktop.removeWindow(this);
			} else {
				// This is still a floating window.
				JFrame frame = getParentFrame(getParent());
				if (frame != null) {
					frame.dispose();
					frame.setVisible(false);
				}
			}
		} else {
			Container frame = SwingUtilities.getAncestorOfClass(
					RootPaneContainer.class, this);
			frame.setVisible(false);
		}
	}

	/**
	 * User object for ordinary tree nodes: toString gives the label, and icon is set only for tool
	 * nodes.
	 */
	class SettingsTreeNodeObject {

		String name;

		SettingsScreen screen;

		Icon icon;

		SettingsTreeNodeObject(String name, SettingsScreen screen) {
			this.name = name;
			this.screen = screen;
		}

		public String toString() {
			return name;
		}

		public SettingsScreen getSettingsScreen() {
			return screen;
		}

		public Icon getIcon() {
			return icon;
		}
	}

	/**
	 * User object for a contract group node: all groups share one contract screen, and
	 * selectThisNode tells it which group to show, by name and index.
	 */
	class ContractSettingsTreeNodeObject {
		String name;

		EETraderSettingsContractTab screen;

		int index;

		ContractSettingsTreeNodeObject(String name,
				EETraderSettingsContractTab screen, int index) {
			this.name = name;
			this.screen = screen;
			this.index = index;
		}

		public String toString() {
			return name;
		}

		public SettingsScreen getSettingsScreen() {
			return screen;
		}

		public void selectThisNode() {
			screen.setSelection(name, index);
		}

	}

	/**
	 * Shows the selected node's screen, or the empty panel for grouping nodes and for unknown user
	 * objects. For a contract group, the screen is first told which group to select.
	 */
	public void valueChanged(TreeSelectionEvent e) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath()
				.getLastPathComponent();

		if (node.getUserObject() instanceof SettingsTreeNodeObject) {

			SettingsTreeNodeObject obj = (SettingsTreeNodeObject) node
					.getUserObject();

			if (obj != null && obj.getSettingsScreen() != null) {
				settingsScroll.setViewportView(obj.getSettingsScreen());
			} else {
				settingsScroll.setViewportView(emptyPanel);
			}
		} else if (node.getUserObject() instanceof ContractSettingsTreeNodeObject) {
			ContractSettingsTreeNodeObject obj = (ContractSettingsTreeNodeObject) node
					.getUserObject();
			obj.selectThisNode();
			settingsScroll.setViewportView(obj.getSettingsScreen());

		} else {
			// Just show an empty panel
			settingsScroll.setViewportView(emptyPanel);
		}
		// The old and new values always differ, so the event is never suppressed and listeners
		// hear about every selection.
		firePropertyChange(TREE_SELECTION_CHANGE, false, true);
	}

	/**
	 * After confirmation, resets only the screen now in view; nothing happens while the empty
	 * panel is shown. It passes false to resetToDefaults, where GlobalDefaultsAction passes true.
	 */
	private class DefaultsAction extends BasicAction {

		public DefaultsAction() {
			super(bundle.getString("SettingsDefaultsButton"));
			putValue(SHORT_DESCRIPTION, bundle
					.getString("SettingsDefaultsToolTip"));
		}

		public void actionPerformed(ActionEvent e) {

			Component view = settingsScroll.getViewport().getView();

			if (view instanceof SettingsScreen) {

				int res = DialogPane.showConfirmDialog((Component) e.getSource(),
						bundle.getString("SettingsDefaultsConfirm"), bundle
								.getString("SettingsDefaultsTitle"),
						JOptionPane.OK_CANCEL_OPTION);

				// JOptionPane gives YES_OPTION and OK_OPTION the same value, 0, so this test
				// matches the OK choice of an OK/Cancel dialog.
				if (res == JOptionPane.YES_OPTION) {

					((SettingsScreen) view).resetToDefaults(false);

				}
			}
		}
	}

	/**
	 * After confirmation, resets every registered screen, including those not in view.
	 */
	private class GlobalDefaultsAction extends BasicAction {

		public GlobalDefaultsAction() {
			super(bundle.getString("SettingsGlobalDefaultsButton"));
			putValue(SHORT_DESCRIPTION, bundle
					.getString("SettingsGlobalDefaultsToolTip"));
		}

		public void actionPerformed(ActionEvent e) {

			int res = DialogPane.showConfirmDialog((Component) e.getSource(),
					bundle.getString("SettingsGlobalDefaultsConfirm"), bundle
							.getString("SettingsGlobalDefaultsTitle"),
					JOptionPane.OK_CANCEL_OPTION);

			if (res == JOptionPane.YES_OPTION) {

				Iterator<SettingsScreen> iter = nodeList.iterator();
				while (iter.hasNext()) {
					SettingsScreen screen = iter.next();
					screen.resetToDefaults(true);
				}
			}
		}
	}

	/**
	 * Sorts screens by name, treating a null name as the empty string, so unnamed screens come
	 * first.
	 */
	private static final class SettingsScreenComparator implements
			Comparator<SettingsScreen> {
		public int compare(SettingsScreen s1, SettingsScreen s2) {
			String name1 = s1.getName() == null ? "" : s1.getName();
			String name2 = s2.getName() == null ? "" : s2.getName();
			return name1.compareTo(name2);
		}
	}

	protected String getToolName() {
		return "Settings";
	}

	public String getHelpId() {
		return "Settings";
	}

}
