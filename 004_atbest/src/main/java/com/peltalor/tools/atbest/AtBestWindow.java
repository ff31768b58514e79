/*
 * Shows market depth for one tradable: a header with the commodity, the contract, and the last
 * traded price and volume, above two side-by-side panels built with price types 0 and 1, held as
 * bid and offer. Every change of tradable goes through setTradable, whether it comes from a
 * constructor, a drop, the tradable-update interface, restored preferences or the order handler's
 * selection. setTradable moves the price listener from the old tradable to the new one, pushes the
 * tradable into both panels and refreshes the header. After that, each price event re-runs
 * populate, and disposeWindow detaches both listeners.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.layoutmanagers.InverseBorderLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Class which represents a window in which the market prices are displayed.
 * <p>
 * Title: AtBestWindow
 * 
 */
public class AtBestWindow extends JWTWindowPane implements DropTargetListener, ComponentWhichCanHaveItsTradablesUpdated {
	private static final long serialVersionUID = -5210294815978402311L;

	/**
	 * Each size is picked once, when the class loads, from the inherited IS_4K_DISPLAY flag, and
	 * setWindowSize(boolean) applies one of the pair.
	 */
	public static final Dimension HORIZINAL_WINDOW_SIZE  = IS_4K_DISPLAY ? new Dimension(1200, 600) : new Dimension(1200, 160);
	public static final Dimension WINDOW_SIZE  = IS_4K_DISPLAY ? new Dimension(600, 600) : new Dimension(160, 300);

	private static final Logger logger = Logger.getLogger(AtBestWindow.class);

	private static final ResourceBundle ui_bundle =  ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private static final Color LAST_PRICE_COLOUR = new Color(0,150,0);

	private Tradable tradable;

	/**
	 * These start as vertical panels, and buildCenterPanel replaces both with panels that match
	 * the horizonal flag.
	 */
	private AtBestPanel bidPanel = new VerticalAtBestPanel(0);
	private AtBestPanel offerPanel = new VerticalAtBestPanel(1);

	private PriceLabel lastTradedPriceLabel = new PriceLabel();
	private JLabel lastTradedVolumeLabel = new JLabel();
	private OrderHandlerListener orderHandlerListener;
	private LastTradedPriceListener lastTradedPriceListener = new LastTradedPriceListener();

	/**
	 * It is read only in buildGUI, where it picks the header, the panels and the size, so a change
	 * takes effect only on the next build.
	 */
	private boolean horizonal = false;

	private JLabel commodityLabel = new JLabel("");
	private JLabel contractLabel = new JLabel("");

	private JPanel mainPanel;

	/**
	 * Creates a new <code>AtBestWindow</code> instance.
	 * 
	 */
	public AtBestWindow() {
		buildGUI();
		setWindowVisible(true);
	}

	/**
	 * Creates a new <code>AtBestWindow</code> instance.
	 * 
	 * @param tradingContext
	 */
	public AtBestWindow(TradingContext tradingContext) {
		buildGUI();
		// A null context gives an empty window, because setTradable(null) blanks the labels.
		Tradable tradable = (tradingContext !=null) ? tradingContext.getTradable(): null;

		setTradable(tradable);
		setWindowVisible(true);

	}

	/**
	 * Creates a new <code>AtBestWindow</code> instance.
	 * 
	 * @param orderHandler
	 */
	public AtBestWindow(OrderHandler orderHandler) {
		buildGUI();
		setTradable(orderHandler.getSelectedTradable());
		// The listener's constructor registers for selectedTradable changes and calls setTradable
		// again with the current selection, so the handler's choice is applied twice here.
		orderHandlerListener = new OrderHandlerListener(orderHandler);
	}

	private void buildGUI() {
		setWindowIcon(ImageManager.getLocalizedImageIcon(ui_bundle, "AtBest_image"));
		setWindowName( ui_bundle.getString("AtBestTabTitle"));

		setLayout(new BorderLayout());
		lastTradedPriceLabel.setForeground(LAST_PRICE_COLOUR);
		lastTradedPriceLabel.setToolTipText( ui_bundle.getString("AtBestLTPToolTip"));
		lastTradedVolumeLabel.setForeground(LAST_PRICE_COLOUR);
		lastTradedVolumeLabel.setToolTipText( ui_bundle.getString("AtBestLTVToolTip"));

		if (horizonal) {
			add(buildHorizontalNorthPanel(), BorderLayout.NORTH);
		} else {
			add(buildVerticalNorthPanel(), BorderLayout.NORTH);
		}

		add(buildCenterPanel(horizonal), BorderLayout.CENTER);
		setWindowName(ui_bundle.getString("AtBestTabTitle"));
		setWindowSize(horizonal);

		// The window is its own drop target, so tradable lists dragged onto it reach drop().
		new DropTarget(this,this);
	}

	protected boolean isTradableShownOnScreen(Tradable tradable) {
		boolean value =false;
		if(tradable !=null && orderHandler !=null){
			if (tradable == orderHandler.getSelectedTradable()) {
				value = true;
			}
		}
		return value;
	}
	
	
	/**
	 * On the first call this creates the one-row, two-column container. On later calls it empties
	 * the container and disposes the old panels before replacing them. In both cases the new
	 * panels get the current tradable, with type 0 in the left cell and type 1 in the right.
	 */
	private JComponent buildCenterPanel(boolean horizontal) {
		if (mainPanel == null) {
			mainPanel = new JPanel(new GridLayout(1, 2));
		} else {
			mainPanel.removeAll();
			if (bidPanel != null) {
				bidPanel.dispose();
			}
			if (offerPanel != null) {
				offerPanel.dispose();
			}
		}

		if (horizontal) {
			bidPanel = new HorizontalAtBestPanel(0);
			offerPanel = new HorizontalAtBestPanel(1);
		} else {
			bidPanel = new VerticalAtBestPanel(0);
			offerPanel = new VerticalAtBestPanel(1);
		}
		bidPanel.setTradable(tradable);
		offerPanel.setTradable(tradable);

		mainPanel.add(bidPanel);
		mainPanel.add(offerPanel);

		return mainPanel;
	}

	private JPanel buildHorizontalNorthPanel() {
		JPanel result = new JPanel();
		JPanel nortPanel = new JPanel(new InverseBorderLayout(2));

		result.add(lastTradedPriceLabel);
		result.add(lastTradedVolumeLabel);

		nortPanel.add(result, BorderLayout.CENTER);

		return nortPanel;
	}

	private JPanel buildVerticalNorthPanel() {
		JPanel box = new JPanel();
		box.setLayout(new GridBagLayout());
		GridBagConstraints gbCons = new GridBagConstraints();
		// The four labels are stacked in one centred column, in rows 1 to 4 from top to bottom.
		gbCons.gridy = 1;
		gbCons.gridx = 1;
		gbCons.anchor = GridBagConstraints.CENTER;
		box.add(commodityLabel, gbCons);
		gbCons.gridy++;
		box.add(contractLabel, gbCons);
		gbCons.gridy++;
		box.add(lastTradedPriceLabel, gbCons);
		gbCons.gridy++;
		box.add(lastTradedVolumeLabel, gbCons);

		return box;
	}

	private void setWindowSize(boolean horizonal) {
		if (horizonal) {
			setWindowSize(HORIZINAL_WINDOW_SIZE);
		} else {
			setWindowSize(WINDOW_SIZE);
		}
	}

	protected void init() {
		// Nothing to do
	}

	/**
	 * Method to handle the selected tradable.
	 * 
	 * @param t
	 */
	public void setTradable(Tradable t) {
		// Detaching from the old tradable first stops its price events from rewriting this
		// window's last traded figures after the switch.
		if (tradable != null) {
			tradable.removePriceListener(lastTradedPriceListener);
		}
		tradable = t;
		// The window name is the localized title alone, or the title, a dash and the tradable's
		// full display name when a tradable is set.
		String name = ui_bundle.getString("AtBestTabTitle");
		if (tradable != null) {
			tradable.addPriceListener(lastTradedPriceListener);
			if (tradable.getCommodity() != null) {
				commodityLabel.setText(tradable.getCommodity()
						.getShortDisplayName());
			}
			contractLabel.setText(tradable.getShortDisplayName());
			name +="-"+ tradable.getFullDisplayName();
		} else {
			// A single space rather than empty text keeps each label one text line high, so the
			// header does not collapse.
			commodityLabel.setText(" ");
			contractLabel.setText(" ");
		}
		bidPanel.setTradable(tradable);
		offerPanel.setTradable(tradable);
		populate();
		setWindowName(name);
		this.revalidate();
	}

	/**
	 * Copies the last traded price, together with the tradable's ticks per point, and its volume
	 * into the header labels, blanking both when no such price exists. With no tradable it does
	 * nothing, so the labels keep the blanks that setTradable wrote.
	 */
	private void populate() {
		if (tradable != null) {
			// 5 is the last traded price type
			Price ltp = tradable.getPrice(5,
					false);
			if (ltp != null) {
				lastTradedPriceLabel.setPrice(ltp, tradable.getTicksPerPoint());
				lastTradedVolumeLabel.setText(ltp.getVolume() + "");
			} else {
				lastTradedPriceLabel.setText(" ");
				lastTradedVolumeLabel.setText(" ");
			}
			((JPanel) lastTradedPriceLabel.getParent()).revalidate();
		}

	}

	@Override
	public void disposeWindow() {
		super.disposeWindow();
		// setTradable(null) removes the price listener and blanks the labels. The order handler
		// listener exists only when the window was built from an OrderHandler.
		setTradable(null);
		if (orderHandlerListener != null) {
			orderHandlerListener.dispose();
		}
	}

	public void addTradable(Tradable tradable) {
		setTradable(tradable);
	}

	/**
	 * insertIndex is ignored: the window shows one tradable, so any add replaces it.
	 */
	public void addTradable(Tradable tradable, int insertIndex) {
		setTradable(tradable);
	}

	/**
	 * Takes the first non-null entry and ignores the rest, so for [null, A, B] the window switches
	 * to A. A null or empty list, or one holding only nulls, leaves the current tradable
	 * unchanged.
	 */
	public void addTradables(ArrayList<Tradable> listOfTradables) {
		if(listOfTradables!=null && !listOfTradables.isEmpty()){
			for(Tradable nextTradable: listOfTradables){
				if(nextTradable!=null){
					setTradable(nextTradable);
					return; // dont continue
				}
			}
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// The drop is accepted before the data is read. If the flavour is unsupported or reading
		// fails, the exception is only logged and dropComplete is never called.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = dtde.getTransferable();

		DataFlavor flavor = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
		try {
			@SuppressWarnings("unchecked")
			ArrayList<Tradable> tradables  = (ArrayList<Tradable>) transferable.getTransferData(flavor);

			addTradables(tradables);

			dtde.dropComplete(true);
		} catch (UnsupportedFlavorException e) {
			logger.debug("This ain't the drop target! It doesn't belong here.");
		} catch (IOException e) {
			logger.error("Error getting transfer data", e);
		}
	}

	/**
	 * Keeps the window following the order handler's selected tradable. On each event it reads the
	 * handler's current selection instead of the event's value.
	 */
	private class OrderHandlerListener implements PropertyChangeListener {
		private OrderHandler orderHandler;

		OrderHandlerListener(OrderHandler orderHandler) {
			this.orderHandler = orderHandler;
			orderHandler.addPropertyChangeListener("selectedTradable", this);
			update();
		}

		private void update() {
			setTradable(orderHandler.getSelectedTradable());
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			update();
		}

		/**
		 * disposeWindow calls this so that the handler stops driving a closed window.
		 */
		public void dispose() {
			orderHandler.removePropertyChangeListener("selectedTradable", this);
		}

	}

	/**
	 * Every price event of the current tradable re-runs populate, so only the last traded figures
	 * refresh here, while the two panels follow the tradable on their own.
	 */
	private class LastTradedPriceListener implements PriceListener {
		public void priceChange(PriceEvent evt) {
			populate();
		}
	}
	
	@Override
	protected void loadContent(Preferences node) throws BackingStoreException {
		super.loadContent(node);
		Session session = SessionContext.getSessionContext().getSession();

		// The tradable is stored as its code under the key "tradable". Whatever
		// getTradableFromCode returns is passed to setTradable, so a null result blanks the
		// window.
		String tradableCode = node.get("tradable", null);
		if (tradableCode != null) {
			setTradable(session.getRefDataManager().getTradableFromCode(tradableCode));
		}
	}
	
	@Override
	protected void saveContent(Preferences node) throws BackingStoreException {
		super.saveContent(node);
		// Nothing is written for a floating window or when no tradable is shown, so a later
		// loadContent finds no key and leaves the tradable as it is.
		if (!isFloating() && this.tradable != null) {
			node.put("tradable", tradable.getCode());
		}
	}
	
	public String getHelpId() {
		return "AtBestWindow";
	}

	protected String getToolName() {
		return "AtBest";
	}
}
