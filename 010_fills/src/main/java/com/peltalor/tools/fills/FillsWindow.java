/*
 * Shows the session's fills in a FillsGrid inside a desktop window. The constructor gets a fills
 * list model from the session under a key built from this window's class and hash code. It shares
 * that one list between the table model and the grid, lays out the grid under a top bar of
 * buttons, and registers a listener for cancel-column clicks. closed releases the list under the
 * same key and then disposes the table model.
 */
package com.peltalor.tools.fills;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.fills.model.FillsTableModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This window shows the fills of the current session.
 *
 */
public class FillsWindow extends JWTWindowPane implements Disposable {
	private static final long serialVersionUID = 6115248150100438089L;
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software Ltd 2000-2005";
	private static final ResourceBundle bundle = 
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * IS_4K_DISPLAY comes from a supertype. When it is set, the default window is 1400 by 500
	 * instead of 600 by 200.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1400, 500) : new Dimension(600, 200);

	private static final String ICON_RESOURCE = "Fills_image";

	private DefaultListModel fillMonitor;
	private FillsGrid fillsGrid;
	private FillsTableModel fillsTableModel;

	public FillsWindow() {
		SessionContext session = SessionContext.getSessionContext();
		// The key is built from this window's class and hash code. closed builds the identical
		// string, so the release matches this request.
		fillMonitor = session.getSession().getFillsMonitor(FillsWindow.class.toString() + ":" + this.hashCode());
		fillsTableModel = new FillsTableModel(fillMonitor);		
		// The grid and the table model get the same list, so clearing the grid empties the list
		// the table model reads.
		fillsGrid = new FillsGrid(fillsTableModel, fillMonitor);
		buildGUI();
		fillsGrid.addGridListener(new FillsGridListener());
		String resName = bundle.getString(ICON_RESOURCE);
		Icon icon = ImageManager.getImageIcon(FillsWindow.class, resName);
		setWindowIcon(icon);
		setWindowSize(WINDOW_SIZE);
	}

	/**
	 * The tool argument is not used; this constructor only adds the window title.
	 */
	public FillsWindow(FillsTool tool) {
		this();
		setWindowName(bundle.getString("FillsTitle"));
	}

	public void closed() {
		// The superclass close runs first, then the release and the table model dispose.
		super.closed();
		SessionContext session = SessionContext.getSessionContext();
		session.getSession().releaseFillsMonitor(FillsWindow.class.toString() + ":" + this.hashCode());
		fillsTableModel.dispose();
	}

	public void dispose() {
	}

	protected boolean createGUI() {
		return false;
	}

	/** Builds the GUI */
	private void buildGUI() {
		JPanel fillsPanel = new JPanel(new BorderLayout());
			fillsPanel.add(fillsGrid, BorderLayout.CENTER);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(fillsPanel, BorderLayout.CENTER);

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

		JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		AbstractButton button = ButtonUtils.createNewButton(fillsGrid.getAction("SetFontAction"));
		// Clears the text the action gave the button.
		button.setText("");
		rightButtonPanel.add(button);
		topPanel.add(rightButtonPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JButton clear = new JButton(bundle.getString("FillsClearButton"));
		clear.setMargin(new Insets(0,0,0,0));
		// Clear empties the whole shared list through the grid, while the cancel column removes
		// one fill.
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				fillsGrid.clearGrid();
			}
		});
		buttonPanel.add(clear);
	    // The purge button is added only when the session reports global trading.
	    if ( SessionContext.getSessionContext().getSession().isGlobalTrading())
		{
	    	buttonPanel.add(ButtonUtils.createNewButton(new PurgeAction()));
		}
	    
	    topPanel.add(buttonPanel, BorderLayout.WEST);
		
	    
		this.getContentPane().add(topPanel, BorderLayout.NORTH);
	}
	
	/**
	 * Returns false for every tradable, because this window is not tied to one.
	 */
	protected boolean isTradableShownOnScreen(Tradable theTradable) {
		return false;
	}

    protected void saveContent(Preferences theParent) throws BackingStoreException {
		super.saveContent(theParent);
    }

    protected void loadContent(Preferences theParent) throws BackingStoreException {
		super.loadContent(theParent);
    }
    
	protected void init() {
		
	}

	private class FillsGridListener implements GridListener {
		public void gridCellDoubleClicked(GridEvent theEvt) {}
		public void gridCellClicked(GridEvent theEvt) {
			// Only grid events of type 2 are acted on, and every other click is ignored.
			if (theEvt.getType() == 2) {
			
				int col = theEvt.getModelColumn();
				// A click on the cancel column removes that fill
				if (col == FillsTableModel.CANCEL) {
					// The permission check and the removal index both use the model row, so sorting
					// does not remove the wrong fill.
					if (fillsTableModel.canIDeleteThisRow(theEvt.getModelRow())) {
						// getListIndex turns the model row into a position in the shared list, and
						// that entry is removed from fillMonitor.
						fillMonitor.remove(fillsTableModel.getListIndex(theEvt.getModelRow()));
					}
				}
			}
		} 
		public void gridActiveCellChanged(GridEvent theEvt) {}
		public void gridFocusCellChanged(GridEvent theEvt) {}
		public void gridRowSelectionChanged(GridEvent theEvt) {}
	}

	public String getHelpId() {
		return "Fills";
	}

	protected String getToolName() {
		return "Fills";
	}
}
