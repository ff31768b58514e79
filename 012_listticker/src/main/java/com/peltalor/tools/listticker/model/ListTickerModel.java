package com.peltalor.tools.listticker.model;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Commodity;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.ImageManager;
import com.peltalor.tools.listticker.ListTickerGrid;

import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * @description This class represents the list tickers table model
 */
public class ListTickerModel extends TickerModel {

	private static final String WINDOW_ICON = "Window_image";

	/**
	 * ResourceBundle bundle
	 */
	protected static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * ImageIcon icon
	 */
	protected static ImageIcon icon = new ImageIcon(ImageManager.getImage(
			ListTickerGrid.class, bundle.getString(WINDOW_ICON)));

	private BlockTradeListener blockTradeListener = new BlockTradeListener();

	private DefaultListModel rfqMonitor;

	private DefaultListModel blockTradeMonitor;

	/**
	 * Name of the Monitors on the HOST
	 */
	protected String monitorName;

	/**
	 * Creates a new instance of ListTickerModel
	 */
	public ListTickerModel() {
		// Calling the getter here creates the block trade monitor, and with it the monitor name,
		// as soon as the model is built, so block trades arrive from the start.
		getBlockTradeMonitor().addListDataListener(blockTradeListener);
	}

	/**
	 * @description: returns the value for the cell at column and row
	 * @param: int rowIndex - the row coordinate of the cell
	 * @param: int columnIndex - the column coordinate of the cell
	 * @return: Object - the value at the row/column coordinates
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		TickerDisplayObject ltdo = getDisplayObject(rowIndex);

		Object retval = null;

		switch (columnIndex) {
		case 0:	// description
			retval = getDescription(ltdo);
			break;
		case 1:	// volume
			// Block trade rows show their volume with a suffix: a volume of 50 on an EFP row reads
			// "50 EFP".
			if (ltdo.type == TickerDisplayObject.TYPE_EFP) {
				retval = "" + ltdo.getVolume() + " EFP";
			} else if (ltdo.type == TickerDisplayObject.TYPE_EFS) {
				retval = "" + ltdo.getVolume() + " EFS";
			} else if (ltdo.type == TickerDisplayObject.TYPE_BLOCK_TRADE) {
				retval = "" + ltdo.getVolume() + " BV";
			} else if (ltdo.type == 2) {
			    retval = "";
			} else {
			    retval = ltdo.getVolume();
			}
			break;
		case 2: // price
			// Rows of types 1, 3, 4, 5 and 6 have no price, so the cell is left null.
			if (ltdo.type == 1 || ltdo.type == 3
					|| ltdo.type == 4
					|| ltdo.type == 5
					|| ltdo.type == 6) {
				retval = null;
			} else {
				retval = ltdo.price;
			}
			break;
		case 3:	// underlying
			retval = ltdo.underlying;
			break;
		case 4:	// time
			// Precondition: the row's date must be set, as it is formatted without a null check.
			retval = dateFormat.format(ltdo.date);
			break;
		case 5:	// icon column
			// Every row shows the same shared window icon in the last column.
			retval = icon;
			break;
		default:
			retval = null;
		}

		return retval;
	}

	/**
	 * Static so every model gets a distinct monitor name, for example LISTTICKER0 then
	 * LISTTICKER1. The increment is not synchronised.
	 */
	private static int monitorInt = 0;

	/**
	 * Gets the rFQMonitor attribute of the ListTickerModel object
	 * 
	 * @return The rFQMonitor value
	 */
	public DefaultListModel getRFQMonitor() {
		Session session = SessionContext.getSessionContext().getSession();

		// Both monitor getters share one name, so the RFQ and block trade monitors of a model are
		// always requested under the same name, whichever is asked for first.
		if (monitorName == null)
			monitorName = "LISTTICKER" + monitorInt++;

		// Fetched from the session once and cached; a later session change is not picked up by
		// this model.
		if (rfqMonitor == null) {
			rfqMonitor = session.getRfqMonitor(monitorName);
		}

		return rfqMonitor;
	}

	/**
	 * Gets the blockTradeMonitor attribute of the ListTickerModel object
	 * 
	 * @return The blockTradeMonitor value
	 */
	public DefaultListModel getBlockTradeMonitor() {
		Session session = SessionContext.getSessionContext().getSession();

		if (monitorName == null)
			monitorName = "LISTTICKER" + monitorInt++;

		if (blockTradeMonitor == null) {
			blockTradeMonitor = session.getBlockTradeMonitor(monitorName);
		}

		return blockTradeMonitor;
	}

	private class CommodityComparator implements Comparator<SubscriptionItem> {
		public int compare(SubscriptionItem o1, SubscriptionItem o2) {
			return o1.toString().compareTo(o2.toString());
		}
	}

	public boolean hadProperPriceFeed() {
		Session session = SessionContext.getSessionContext().getSession();
		// Reports whether the current session supports feature 20.
		return session.isFeatureSupported(20);
	}

	/**
	 * @description This class listens for block trades and adds them to the
	 *              display list if they are on a subscribed commodity
	 */
	private class BlockTradeListener implements ListDataListener {

		/**
		 * @param: ListDataEvent e
		 * @description: adds a block trade
		 */
		public void intervalAdded(ListDataEvent e) {
			// The added interval is inclusive at both ends, so a single added item has index0
			// equal to index1.
			for (int i = e.getIndex0(), n = e.getIndex1(); i <= n; i++) {
				BlockTradeVolume block = (BlockTradeVolume) getBlockTradeMonitor()
						.getElementAt(i);
				
				// Block trades on a tradable with no commodity, or on a commodity without a mass
				// subscription in this model, are dropped.
				Commodity commodity = block.getTradable().getCommodity();
				if (commodity != null) {
					SubscriptionItem subscr = (SubscriptionItem) massSubscriptions.get(commodity);
					if (subscr != null) {
						TickerDisplayObject ltdo = new TickerDisplayObject(block
								.getTradable(), null, block.getVolume(), block.getTime(),
								getBlockTradeType(block), subscr);
						// Rows are added to this outer model, not to the monitor being listened
						// to.
						ListTickerModel.this.addElement(ltdo);
					}
				}
			}

		}

		/**
		 * @param: ListDataEvent e
		 * @description: - not implemented
		 */
		public void intervalRemoved(ListDataEvent e) {

		}

		/**
		 * @param: ListDataEvent e
		 * @description: - not implemented
		 */
		public void contentsChanged(ListDataEvent e) {

		}

	}

	/**
	 * @description This method returns the type of the block trade, either EFP,
	 *              EFS or block trade
	 * @param: BlockTradeVolume block
	 * @return: int - the type of block trade
	 */
	private int getBlockTradeType(BlockTradeVolume block) {
		// Defaults to EFS: any type other than EFP or BLOCK_TRADE, including null, is shown as an
		// EFS row.
		int type = TickerDisplayObject.TYPE_EFS;
		if (block.getType() == BlockTradeVolume.Type.EFP) {
			type = TickerDisplayObject.TYPE_EFP;
		} else if (block.getType() == BlockTradeVolume.Type.BLOCK_TRADE) {
			type = TickerDisplayObject.TYPE_BLOCK_TRADE;
		}
		return type;
	}

}
