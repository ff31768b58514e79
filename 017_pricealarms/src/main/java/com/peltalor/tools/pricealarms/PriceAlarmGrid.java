package com.peltalor.tools.pricealarms;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.pricealarms.model.PriceAlarmModel;
import com.peltalor.tools.pricealarms.model.PriceAlarmRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class PriceAlarmGrid extends ProMarkGrid
{
	public static final String COPYRIGHT = "Copyright (c) Sample Trading Co 2000-2005";

	private static final ResourceBundle bundle						= ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	protected static final String CANCEL_RENDERER 					= "com.peltalor.generalgui.ui.rendering.CancelRenderer";
	
	/** The context menu for the tradable. */
	private TradableContextMenu menu;

	/**
	 * The listener added to the grid
	 */
	private MyGridListener listener= new MyGridListener();
	
	/**
	 * Delete column definition.
	 */
	protected static ColumnDefinition deleteColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[0],
			ImageManager.getLocalizedImageIcon(bundle, "Cancel_image"),//icon
			bundle.getString("FillsCancelFullName"),//tooltip
			1,//width in chars
			0,//weight
			0,//initial alignment
			null,//not used now
			null,//not used now
			null,//filter
			null,//sorter
			CANCEL_RENDERER,//renderer
			null,null,null,
			true,//sizable
			false,//moveable
			false,//popup
			true,//show
			true,//disable the model to view column index conversion for the column index
			true,//tooltip
			true//header tooltip
	);

	
	/**
	 * The market column definition.
	 */
	protected static ColumnDefinition marketColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[1],
		bundle.getString("Market"),//short name
		bundle.getString("Market"),//header
		10,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		"com.peltalor.generalgui.ui.rendering.TradableNameRenderer",//renderer
		null,null,null,
		true,//sizable
		false,//moveable
		false,//popup
		true,//show
		true,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The price column definition.
	 */
	protected static ColumnDefinition priceColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[2],
		bundle.getString("Price"),//short name
		bundle.getString("Price"),//header
		10,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);
	
	/**
	 * The breached limit description column definition.
	 */
	protected static ColumnDefinition descriptionColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[3],
		bundle.getString("LimitBreached"),//short name
		bundle.getString("LimitBreached"),//header
		10,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		null,//renderer
		null,null,null,
		true,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The upper limit column definition.
	 */
	protected static ColumnDefinition upperPriceColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[4],
		bundle.getString("UpperLimit"),//short name
		bundle.getString("UpperLimit"),//header
		10,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The upper limit set column definition.
	 */
	protected static ColumnDefinition upperPriceSetColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[5],
		bundle.getString("USet"),//short name
		bundle.getString("UpperLimitSet"),//header
		1,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		null,//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The lower limit column definition.
	 */
	protected static ColumnDefinition lowerPriceColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[6],
		bundle.getString("LowerLimit"),//short name
		bundle.getString("LowerLimit"),//header
		10,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The lower limit set column definition.
	 */
	protected static ColumnDefinition lowerPriceSetColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[7],
		bundle.getString("LSet"),//short name
		bundle.getString("LowerLimitSet"),//header
		1,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		null,//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The volume column definition.
	 */
	protected static ColumnDefinition volumeColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[8],
		bundle.getString("Volume"),//short name
		bundle.getString("Volume"),//header
		1,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		null,//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	/**
	 * The volume set column definition.
	 */
	protected static ColumnDefinition volumeSetColumnDef=new ColumnDefinition(PriceAlarmModel.COLUMN_NAMES[9],
		bundle.getString("VSet"),//short name
		bundle.getString("VolumeSet"),//header
		1,//width in chars
		2,//weight
		2,//initial alignment
		null,//not used now
		null,//not used now
		null,//filter
		null,//sorter
		null,//renderer
		null,null,null,
		false,//sizable
		false,//moveable
		false,//popup
		true,//show
		false,//disable the model to view column index conversion for the column index
		true,//tooltip
		true//header tooltip
	);

	
	/**
	 * The view order puts the lower limit columns before the upper ones, unlike the order of
	 * COLUMN_NAMES; the color rule and click handling work on model indexes, so they follow
	 * COLUMN_NAMES instead.
	 */
	private static final ColumnDefinition[]	COL_DEFS= new ColumnDefinition[] 
	{
		deleteColumnDef,marketColumnDef,priceColumnDef,descriptionColumnDef,lowerPriceColumnDef,lowerPriceSetColumnDef,upperPriceColumnDef,upperPriceSetColumnDef,volumeColumnDef,volumeSetColumnDef
	};

	/**
	 * The grid definition.
	 */
	private static final GridDefinition GRID_DEFINITION= new GridDefinition
	(
		"PriceAlert",//table settings name 
		Color.WHITE,//backgroundcolor
		Color.BLACK,//foregroundcolor
		null,//selection background
		null,//selection foreground
		0,//style
		null,//font family
		null,//font size
		true,//show vertical grid
        false,//show horizontal grid
        false,//compress cols
        false,//sort event on top ness
		true,//can toggle grid
		false,//fill screen vertically only
		0,//min rows
		0,//max rows
		1,//lines per row
		Color.BLACK, //active cell border color
		null, //handler class for the model
		"com.peltalor.tools.pricealarms.PriceAlarmColorRule",//colorrule
		COL_DEFS//columns
	);

	/**
	 * Constructor
	 * @param model the price alarm model.
	 */
	public PriceAlarmGrid(PriceAlarmModel model)
	{
		// The grid definition names PriceAlarmColorRule by class name, so that rule's casts to
		// MappedTableModel and PriceAlarmModel hold only for grids built on this model.
		super(GRID_DEFINITION,model);
		// Single selection keeps the tradable menu and row deletion tied to one row at a time.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addGridListener(listener);
	}
	

	/**
	 * Removes the grid listener.
	 */
	public void dispose()
	{
		// Without removing the listener, the grid keeps handling cell clicks for a model that has
		// been discarded.
		removeGridListener(listener);
	}
	
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		Component src=evt.getComponent();
		if(src instanceof JTableHeader)
		{
			JTableHeader header=(JTableHeader)src;
			int columnIndex=header.columnAtPoint(evt.getPoint());
			// a click on the delete column header removes all alarms after confirmation
			if(columnIndex==0)
			{
				PriceAlarmModel model=(PriceAlarmModel)getModel();
				if(model.getModel().getSize()>0)
				{
					int retCode=JOptionPane.showConfirmDialog(
							this,bundle.getString("PriceAlertsRemoveAllConfirmMsg"),
							bundle.getString("PriceAlertsRemoveAllConfirmTitle"),
							JOptionPane.YES_NO_OPTION);
					if(retCode==JOptionPane.YES_OPTION)
					{
						model.removeAll();
						// Returning here keeps the superclass from also handling this click, for
						// example as a sort request.
						return;
					}
				}
			}
		}
		// Every other header or cell click, including a declined confirmation, goes through normal
		// grid handling.
		super.mouseClicked(evt);
	}
	
	/**
	 * Handle deletion of alarms and showing the tradableMenu.
	 */
	private class MyGridListener implements GridListener
	{
		public void gridRowSelectionChanged(GridEvent evt)
		{
		}

		public void gridFocusCellChanged(GridEvent evt)
		{
		}

		public void gridActiveCellChanged(GridEvent evt)
		{
		}

		public void gridCellClicked(GridEvent evt)
		{
			PriceAlarmModel model=(PriceAlarmModel)getModel();
			// The row is fetched before the column test because the market column needs it; it is
			// checked for null only in that branch.
			PriceAlarmRow alarmRow=model.getPriceAlarmRow(evt.getModelRow());
			if(evt.getModelColumn()==0)
			{
				// A click anywhere in the delete column removes that alarm at once, without
				// confirmation.
				model.removeAlarm(evt.getModelRow());
			}
			else if (evt.getModelColumn()==1 && alarmRow!=null)
			{
				Tradable tradable=alarmRow.getTradable();
				if(menu == null)
				{
					// The context menu is created on first use and reused for every later market
					// click.
					menu = new TradableContextMenu();
				}
				List tradables=new ArrayList();
				tradables.add(tradable);
				menu.setItems(tradables);
				// The event coordinates are relative to the cell, so the cell rectangle offset
				// converts them to grid coordinates for the menu.
				Rectangle rect=getCellRect(evt.getRow(),evt.getColumn(),true);
				menu.show(PriceAlarmGrid.this, evt.getX() + rect.x, evt.getY() + rect.y);
			}
		}

		public void gridCellDoubleClicked(GridEvent evt)
		{
		}
		
	}
}
