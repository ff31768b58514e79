/*
 * Builds a six-column grid over a ListTickerModel from column and grid definitions that are
 * created once per class from a resource bundle, with ListTickerColourRule named by class name as
 * the colour rule. Both constructors hand the shared definition and the model to ProMarkGrid and
 * register a drag gesture listener; one also keeps a ListTickerWindow so that mouse enter and exit
 * events reach it before the grid handles them. When a drag starts, the market of each selected
 * row goes into a TradableListTransferable that is then dragged.
 */
package com.peltalor.tools.listticker;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * <p>Title: ListTickerGrid</p> <p>Description: Contract table for list ticker</p>
 *
 */
public class ListTickerGrid extends ProMarkGrid
{
public static final String COPYRIGHT = "Copyright (c) Acme Widgets Inc " + "2000-2005";

private static final Logger logger = Logger.getLogger(ListTickerGrid.class);

private static final String WINDOW_ICON = "Window_image";

protected static ResourceBundle bundle      =
	ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
/**
 * Loaded while the class initialises, using the image name under the Window_image key; bundle is
 * declared above, so it is already set when this runs.
 */
protected static ImageIcon      icon        =
	new ImageIcon(ImageManager.getImage(ListTickerGrid.class,
									  bundle.getString(WINDOW_ICON)));

protected static ColumnDefinition marketColumnDef;

protected static ColumnDefinition volumeColumnDef;

protected static ColumnDefinition priceColumnDef;

protected static ColumnDefinition underlyingColumnDef;

protected static ColumnDefinition timeColumnDef;

protected static ColumnDefinition ticketColumnDef;

/**
 * Static initialisers run in textual order, so this block fills the column fields before COL_DEFS
 * below reads them; declaring COL_DEFS above the block would leave nulls in that array.
 */
static
{
	// Each definition takes its name from ListTickerModel.COL_NAMES by index, 0 to 5, so it stays
	// tied to that slot of the model's name list.
	marketColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[0],
							 bundle.getString("ListTickerMarket"),
							 bundle.getString("ListTickerMarket"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 true,
							 true,
							 true,
							 false);

	volumeColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[1],
							 bundle.getString("ListTickerVolume"),
							 bundle.getString("ListTickerVolume"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 true,
							 true,
							 true,
							 false);

	priceColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[2],
							 bundle.getString("ListTickerPrice"),
							 bundle.getString("ListTickerPrice"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 true,
							 true,
							 true,
							 false);

	// Apart from its title and bundle key, this matches the price column except for two later
	// boolean flags, which are false here.
	underlyingColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[3],
							 bundle.getString("ListTickerUnderlyingPrice"),
							 bundle.getString("ListTickerUnderlyingPrice"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 false,
							 false,
							 true,
							 false);

	timeColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[4],
							 bundle.getString("ListTickerTime"),
							 bundle.getString("ListTickerTime"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 true,
							 false,
							 true,
							 false);

	// Only this column passes the icon as its header, with the Ticket.title text as the other
	// label.
	ticketColumnDef =
		new ColumnDefinition(ListTickerModel.COL_NAMES[5],
							 icon,
							 bundle.getString("Ticket.title"),
							 10,
							 2,
							 2,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 null,
							 true,
							 false,
							 false,
							 true,
							 false,
							 true,
							 false);
}

//The List of Column Definitions needed for the ListTickerGrid
private static final ColumnDefinition[] COL_DEFS =
{
	marketColumnDef, volumeColumnDef, priceColumnDef, underlyingColumnDef, timeColumnDef,
	ticketColumnDef
};

//The definition of the ListTickerGrid
private static final GridDefinition GRID_DEFINITION =
	new GridDefinition("ListTicker", Color.WHITE, Color.BLACK, null, null,
					   0, null, null, false, false, false, false, true, false,
					   0, 0, 1, Color.BLACK, null,
					   "com.peltalor.tools.listticker.ListTickerColourRule", COL_DEFS);

public ListTickerGrid(ListTickerModel model)
{
	super(GRID_DEFINITION, model);
	
	setName("ListTickerGrid");
	
	// dragStarter is set by its field initialiser, which runs after super returns and before this
	// line, so the listener passed on is never null.
	setupDnD();
}

public ListTickerGrid(ListTickerModel model, ListTickerWindow ltw)
{
	super(GRID_DEFINITION, model);
	
	setName("ListTickerGrid");
	listTickerWindow = ltw;
	
	setupDnD();
}

/**
 * Field initialisers run before the constructor body, so this null never overwrites the window
 * assigned in the second constructor.
 */
private ListTickerWindow listTickerWindow = null;

/**
 * @see com.peltalor.generalgui.ui.comp.ProMarkGrid#mouseEntered(java.awt.event.MouseEvent)
 */
public void mouseEntered(MouseEvent evt)
{
	// Stays null after the one-argument constructor, so forwarding is skipped.
	if (listTickerWindow != null)
	{
		listTickerWindow.mouseEntered(evt);
	}
	// The window hears the event first; the grid's own handling follows in either case.
	super.mouseEntered(evt);
}

/**
 * @see com.peltalor.generalgui.ui.comp.ProMarkGrid#mouseExited(java.awt.event.MouseEvent)
 */
public void mouseExited(MouseEvent evt)
{
	if (listTickerWindow != null)
	{
		listTickerWindow.mouseExited(evt);
	}
	super.mouseExited(evt);
}



private void setupDnD()
{
	DragSource dragSource = new DragSource();
	// Hooks dragStarter to this grid for copy or move gestures through the given drag source.
	getDragGestureRecogniser(dragSource,
							 DnDConstants.ACTION_COPY_OR_MOVE,
							 dragStarter);
}

private LetsStartADrag dragStarter = new LetsStartADrag();


public class LetsStartADrag implements DragGestureListener
{
	public void dragGestureRecognized(DragGestureEvent event)
	{
		int[] rows = getSelectedRows();

		TradableListTransferable tlt =	new TradableListTransferable();
		
		// With no selection the transferable stays empty and is still dragged.
		if (rows != null && rows.length > 0)
		{
			ListTickerModel model =	(ListTickerModel) getModel();
			
			for (int row : rows)
			{
				// Each selected row index is passed unchanged to getDisplayObject on the model.
				tlt.addTradable(model.getDisplayObject(row).market);
			}
		}

		try
		{
			// A null cursor leaves the drag cursor to the default drag handling.
			event.startDrag(null, tlt);
		}
        catch (InvalidDnDOperationException ex)
        {
        	// Raised when the drag cannot start; the gesture is dropped and only logged at debug
        	// level.
        	logger.debug("Invalid drag action", ex);
        }
    }
}
}
