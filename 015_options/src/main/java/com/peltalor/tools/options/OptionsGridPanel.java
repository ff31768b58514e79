/*
 * Shows one delivery month: a header along the top and an OptionsGrid of the month's options in
 * the centre, built over a filtered and sorted MappedListModel. The panel tracks an underlying
 * tradable (the month's future, else the first option's underlying). It watches that tradable's
 * ExpiryStatus and Bus expiry events, and drops its references once they are purged. setSelected
 * restyles the header and points the shared OrderHandler at the future or underlying. Grid and
 * property listeners are forwarded to the inner grid. saveState and loadState persist expansion,
 * grid state and font, and dispose detaches grid, list model, listeners and header.
 */
package com.peltalor.tools.options;

import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.FontComparablePanel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.PreferenceConfigurable;
import com.peltalor.util.Utils;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Logger;

/**
 * For a given delivery month, a panel for holding options and the delivery month combo. Selection
 * highlights this grid and sets that handler to point at that delivery month.
 */
@SuppressWarnings("serial")
public class OptionsGridPanel extends JPanel implements PreferenceConfigurable, Disposable, PropertyChangeListener, FontComparablePanel {

	private static Logger logger = Logger.getLogger(OptionsGridPanel.class);

	public static final String COMMODITY_SELECTION_CHANGE = "commodity_selection_change";

	/**
	 * These keys are stored under the node given to saveState and loadState; the grid's own state
	 * goes in the child node named by GRID.
	 */
	private static String EXPANDED = "expanded";
	private static String GRID = "grid";
	private static final String FONT_KEY = "FONT_KEY";

    // listen for expiry list purging
    private final ExpireDelegateListener listener = new ExpireDelegateListener();
    
	private OrderHandler orderHandler;

	private JScrollPane	scrollPane;

	private OptionsGrid optionsGrid;

	private DeliveryMonth deliveryMonth; 

	private Tradable underlying;

	private OptionsGridPanelHeader optionsGridPanelHeader;

	// The OptionsPanel object super window - for setFont(...)
	private JWTWindowPane optionsFrame;

	private boolean selected;

	private MappedListModel callOptionsList;

	/**
	 * Tells whether the grid is attached to the panel. When it is false, getPreferredSize counts
	 * only the header.
	 */
	private boolean isOptionsShowing = true;

	public OptionsGridPanel(DeliveryMonth month, OrderHandler orderHandler, JScrollPane scrollPane, final OptionsPanel optionsPanel, JWTWindowPane optionsFrame) {
		this.orderHandler = orderHandler;
		this.deliveryMonth = month;

		this.scrollPane = scrollPane;
		this.optionsFrame = optionsFrame;

		// The underlying is resolved before the grid is built, and its expiry changes reach
		// propertyChange.
		this.underlying = getUnderlyingFromDeliveryMonth(this.deliveryMonth);
		if (this.underlying != null) {
			this.underlying.addPropertyChangeListener("ExpiryStatus", this);
		}

		setLayout(new BorderLayout());

		// The grid must exist before the header, which is given a reference to it.
		optionsGrid = buildGrid(month);
		add(optionsGrid, BorderLayout.CENTER);
		
		optionsGridPanelHeader = new OptionsGridPanelHeader(optionsFrame, optionsPanel, this, optionsGrid, deliveryMonth, orderHandler);
		add(optionsGridPanelHeader, BorderLayout.NORTH);
		// The font is applied after both children are added, so it reaches the header and the
		// grid.
		setFontForAll(GUISettings.getGeneralSettings().getFontFromSettings());

		// Listen for changes on the grid
		optionsGrid.addGridListener(new GridListener() {
			public void gridRowSelectionChanged(GridEvent evt) {
			}

			public void gridFocusCellChanged(GridEvent evt) {
			}

			public void gridActiveCellChanged(GridEvent evt) {
			}

			public void gridCellDoubleClicked(GridEvent evt) {
			}

			// Clicking an option cell clears the futures selection in the owning panel.
			public void gridCellClicked(GridEvent evt) {
        // clicking an option cell clears the futures selection in the panel
      optionsPanel.clearFutures();
			}
		});
    
    // Removed again in dispose().
    Bus.getTypedAccessor().addListener(ExpiryDelegate.class, listener);
	}

	public void setFontForAll(Font font) {
		optionsFrame.setFontForAllSubComp(this, font);
	}

	/**
	 * Prefers the month's future. Otherwise it takes the underlying of the first option, and
	 * returns null for a month with no options or when reading the first option throws.
	 */
	private Tradable getUnderlyingFromDeliveryMonth(DeliveryMonth month) {
		if (month.getFuture() != null) {
			return month.getFuture();
		}
		ListModel options = month.getOptions();
		if (options.getSize() > 0) {
			try {
			Option o = (Option)options.getElementAt(0);
			return o != null ? o.getUnderlying() : null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected) {
			optionsGridPanelHeader.setBackground(Color.LIGHT_GRAY);
			optionsGridPanelHeader.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// select the future of this delivery month if it has one, otherwise the underlying
			if (deliveryMonth != null && deliveryMonth.getFuture() != null) {
				orderHandler.setSelectedTradable(deliveryMonth.getFuture());
			} else if ( underlying != null ) {
				orderHandler.setSelectedTradable(underlying);
			}
		} else {
			optionsGridPanelHeader.setBackground(Color.GRAY);
			optionsGridPanelHeader.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			// Deselecting also clears any row selection left in the grid.
			optionsGrid.clearRowSelection();
		}
	}
	
	
	public OptionsGridPanelHeader getOptionsGridPanelHeader () {
	  return optionsGridPanelHeader;
	}
	
	public boolean getSelected() {
		return selected;
	}

	/**
	 * Moves the ExpiryStatus listener from the old underlying to the new one, so only one tradable
	 * is watched at a time. Null is accepted and clears the header and grid too.
	 */
	public void setUnderlying(Tradable underlying) {
    if (this.underlying != null) {
      this.underlying.removePropertyChangeListener("ExpiryStatus", this);
    }

    this.underlying = underlying;

    if (this.underlying != null) {
      this.underlying.addPropertyChangeListener("ExpiryStatus", this);
    }
    
    optionsGridPanelHeader.setUnderlying(underlying);
		optionsGrid.setUnderlying(underlying);
	}
	
	public Tradable getUnderlying() {
		// The month's future always wins over the stored underlying.
		if (this.deliveryMonth != null && this.deliveryMonth.getFuture() != null) {
			return deliveryMonth.getFuture();
		}
		return underlying;
	}
	
	private OptionsGrid buildGrid(DeliveryMonth month) {

		/* Create a proxy list to filter and order */
		callOptionsList = new MappedListModel(month.getOptions());
		if (logger.isDebugEnabled()) {
			logger.debug("Current Thread: " + Thread.currentThread().getName());
		}

		/*
		 * Need to unregister the model so it doesn't get updates after it might have been
		 * destroyed, otherwise we might get a nullexception in due to data in a table row changing
		 * after its been removed.
		 */
		disposeGrid();

		// The list shows only the options that OptionsFilter passes, in the order set by
		// OptionsComparator.
		callOptionsList.setFilterAndComparator(new OptionsFilter(), new OptionsComparator());
		AbstractTradableTableModel model = new OptionsTableModel(callOptionsList, month, 2, 2, orderHandler);
		OptionsGrid optionsGrid = new OptionsGrid(orderHandler, model, optionsFrame);
		optionsGrid.setOrderHandler(orderHandler);

		return optionsGrid;
	}

	/**
	 * The order handler is detached before disposal, so the old grid stops reacting to order
	 * changes.
	 */
	void disposeGrid() {
		if (optionsGrid != null) {
			optionsGrid.setOrderHandler(null);
			optionsGrid.dispose();
		}
	}

	/**
	 * The selection need to be propagated along with the rest of the events from the underlying optionGrid
	 */
	void addGridListener(GridListener l) {
		optionsGrid.addGridListener(l);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// Listeners are registered on both the panel and the inner grid, so they also get the
		// grid's property events; removal mirrors this.
		super.addPropertyChangeListener(l);
		optionsGrid.addPropertyChangeListener(l);
	}

	/**
	 * The selection need to be propagated along with the rest of the events from the underlying optionGrid
	 */
	void removeGridListener(GridListener l) {
		optionsGrid.removeGridListener(l);
	}
	
public void syncTable(OptionsGrid gridToSync) {
	  // Syncing with its own grid is skipped.
	  if (optionsGrid != gridToSync) {
	    optionsGrid.syncGrid(gridToSync);
	  }
	
}

	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		super.removePropertyChangeListener(l);
		optionsGrid.removePropertyChangeListener(l);
	}

	public OptionsGrid getOptionsGrid() {
		return optionsGrid;
	}

	public void enablePriceTicker(boolean trueFalse) {
		this.optionsGrid.enablePriceTicker(trueFalse);
		this.optionsGridPanelHeader.enablePriceTicker(trueFalse);
	}

	public void dispose() {
		// The grid and proxy list are disposed first, then the expiry listeners, then the header's
		// listener.
		optionsGrid.dispose();
		callOptionsList.dispose();

		if (underlying != null) {
			underlying.removePropertyChangeListener("ExpiryStatus", this);
		}
		
    // remove the expire delegate listener as we no longer need it
    Bus.getTypedAccessor().removeListener(this.listener);

		optionsGridPanelHeader.cleanUpListener();
	}

	public Dimension getPreferredSize() {
		// Width follows the scroll pane's viewport, and height is the grid height plus the header
		// height. For example, a 200 px grid and a 30 px header give 230, or 30 when collapsed.
		int tableHeight = isOptionsShowing ? optionsGrid.getGridHeight() : 0;
		return new Dimension(scrollPane.getViewport().getWidth(), tableHeight + optionsGridPanelHeader.getPreferredSize().height);
	}

	public DeliveryMonth getDeliveryMonth() {
		return deliveryMonth;
	}

	public boolean isSelected() {
		return this.selected;
	}

  /**
   * Capping at the preferred size keeps layouts from stretching the panel beyond its content.
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
  
	public void showOptions(boolean onOff) {
		// Repeating the current state is a no-op, which avoids adding or removing the grid twice.
		if ( onOff == isOptionsShowing )
			return;	// do nothing
	 	if ( !onOff ) {
			remove(optionsGrid);
		} else {
			add(optionsGrid, BorderLayout.CENTER);
		}
		isOptionsShowing = onOff;
	}
	
	public boolean isOptionsShowing() {
		return isOptionsShowing;
	}

	public void saveState(Preferences node) throws BackingStoreException {
		Preferences gridNode = node.node(GRID);
		this.optionsGrid.saveState(gridNode);
		node.putBoolean(EXPANDED, isOptionsShowing);
		node.put(FONT_KEY, Utils.encodeFont(this.getFont()));
		// Flushing writes the node to the backing store at once.
		node.flush();

	}

	public void loadState(Preferences node) throws BackingStoreException {
		// Missing keys default to expanded and to the general settings font.
		boolean isOptionsShowing = node.getBoolean(EXPANDED, true);
		showOptions(isOptionsShowing);
		Preferences gridNode = node.node(GRID);
		this.optionsGrid.loadState(gridNode);
		setFontFromLoadState(node.get(FONT_KEY, Utils.encodeFont(GUISettings.getGeneralSettings().getFontFromSettings())));

	}

	private void setFontFromLoadState(String fontName) {
		// The string is the one Utils.encodeFont produced in saveState.
		Font newFont = Font.decode(fontName);
		this.setFontForAll(newFont);
	}


	public boolean setTradeAction(TradeAction action) {
		optionsGrid.setTradeAction(action);
		optionsGridPanelHeader.setTradeAction(action);
		// The price ticker runs only while no trade action is set; the method always reports true.
		enablePriceTicker(action == null);
		return true;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only a PURGED status from the current underlying clears it, through setUnderlying, which
		// also drops the listener.
		if (evt.getPropertyName().equals("ExpiryStatus") && evt.getSource() == underlying
				&& underlying.getExpiryStatus() == ExpiryStatus.PURGED) {
			this.setUnderlying(null);
		}
	}

	public void setCenterPrice(Price centerPrice) {
		OptionsTableModel m = (OptionsTableModel)optionsGrid.getModel();
		// Without a future or an underlying nothing is recentred, and a null price is ignored.
		Tradable t = this.deliveryMonth == null || this.deliveryMonth.getFuture() == null ? this.underlying : this.deliveryMonth.getFuture();
		if ( t == null ) return;
		if ( centerPrice != null )
			m.updateDisplayRange(centerPrice);
	}

  /**
   * Listen for the underlying or the delivery month being purged and set it to null so that we don't keep it alive. 
   */
  private class ExpireDelegateListener implements Bus.Listener {

    /**
     * Matched by identity. The underlying is checked first, so at most one field is cleared per
     * event.
     */
    public void grab(Object key, Object value) {
      if (value == OptionsGridPanel.this.underlying) {
        OptionsGridPanel.this.underlying = null;
        logger.debug("Purged underlying from OptionGridPanel" + value);
      }
      else if (value == OptionsGridPanel.this.deliveryMonth) {
        OptionsGridPanel.this.deliveryMonth = null;
        logger.debug("Purged deliveryMonth from OptionGridPanel" + value);
      }
    }
  }
}
