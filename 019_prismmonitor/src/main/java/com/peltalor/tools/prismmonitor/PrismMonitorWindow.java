/*
 * Builds the Prism Monitor window, with a list of Prism orders on the left and a PrismMonitorPanel
 * on the right. Selecting a row shows that order in the panel, and clearing the selection shows
 * null. The constructor refuses to build when the tool is disabled; otherwise it builds the
 * components, lays them out, adds listeners, sets the title, icon and size, and then shows itself.
 * Ancestor moves and resizes are pushed to the tool, and the next window reads them back.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.desktop.ManagedWindowException;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PrismMonitorWindow extends JWTWindowPane {
	
	private static final long serialVersionUID = -9211960906293692664L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Default size when the tool has no saved bounds; loadState also falls back to it.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 800) : new Dimension(800, 400);
	
	public static final int DIVIDER_LOCATION = IS_4K_DISPLAY ? 400 : 200;
	
	private PrismMonitorOrderList prismOrderList;
	private PrismMonitorPanel prismOrderPanel;
		
	public PrismMonitorWindow() throws ManagedWindowException {
		// The exception is thrown before anything is built, so activate receives no window.
		if (!ToolBarModel.getInstance().getTool(PrismMonitorTool.TOOL_NAME).isEnabled()) {
			throw new ManagedWindowException("PrismMonitor is disabled");
		}

		initComponents();
		initLayout();
		initListeners();
		
		setWindowProperties();
        setVisible(true);
	}
	
	public String getHelpId() {
		return PrismMonitorTool.TOOL_NAME;
	}
	
	@Override
	protected boolean isTradableShownOnScreen(Tradable tradable) {
		return tradable instanceof PrismStrategy;
	}

	@Override
	protected void init() {
	}

	private void initComponents() {
		prismOrderPanel = new PrismMonitorPanel();

		prismOrderList = new PrismMonitorOrderList();
		// The panel must already exist and the listener must be added before the first row is
		// selected, so that this first selection reaches the panel.
		prismOrderList.addListSelectionListener(new PrismOrderListSelectionListener());
		if (prismOrderList.getModel().getSize() > 0) {
        	prismOrderList.setSelectedIndex(0);
		}
		prismOrderList.setFixedCellHeight(FontManager.getDefaultFontSize() + 5);

        
	}

	private void initLayout() {
		JScrollPane leftCompScr = new JScrollPane(prismOrderList,
	            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftCompScr, prismOrderPanel);
		jsp.setOneTouchExpandable(true);
		jsp.setDividerLocation(DIVIDER_LOCATION);

		setLayout(new BorderLayout());

		add(jsp, BorderLayout.CENTER);
	}
	
	private void initListeners() {
		addHierarchyBoundsListener(new HierarchyBoundsAdapter() {

			@Override
			public void ancestorMoved(HierarchyEvent e) {
				setLastWindowBounds();
			}

			@Override
			public void ancestorResized(HierarchyEvent e) {
				setLastWindowBounds();
			}

			private void setLastWindowBounds() {
				// The cast assumes the tool registered under TOOL_NAME is a PrismMonitorTool.
				PrismMonitorTool pmTool = (PrismMonitorTool)ToolBarModel.getInstance().getTool(PrismMonitorTool.TOOL_NAME);
				pmTool.setLastWindowBounds(getWindowBounds());
			}
		});
	}
	
	private void setWindowProperties() {
		setWindowName(bundle.getString("PrismMonitorTitle"));
		setWindowIcon(ImageManager.getImageIcon(PrismMonitorWindow.class, bundle.getString("PrismMonitor_image")));
		
		PrismMonitorTool pmTool = (PrismMonitorTool)ToolBarModel.getInstance().getTool(PrismMonitorTool.TOOL_NAME);
		Rectangle bounds = pmTool.getLastWindowBounds();
		// Later windows are offset 32 pixels: saved bounds at (100, 50) open at (132, 82).
		if (bounds == null) {
			setWindowSize(WINDOW_SIZE);
		} else {
			// offset a bit (a copy: the tool's saved bounds stay as they are)
			bounds = new Rectangle(bounds);
			bounds.x+=32;
			bounds.y+=32;
			setWindowBounds(bounds);
		}
	}

	private class PrismOrderListSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events are skipped, so the panel is rebuilt once per completed change.
			if (!e.getValueIsAdjusting()) {
				PrismOrder por = null;
				if (!prismOrderList.isSelectionEmpty()) {
					por = (PrismOrder)prismOrderList.getSelectedValue();
				}
				prismOrderPanel.setOrder(por);
			}
		}
		
	}

	@Override
	protected String getToolName() {
		return PrismMonitorTool.TOOL_NAME;
	}
	
}
