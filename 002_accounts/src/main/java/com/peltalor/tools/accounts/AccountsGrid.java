/*
 * Shows an AccountsModel as a grid with four column definitions, one per AccountsModel column name
 * and in the same order, and lets the user select several rows at once. The grid definition is
 * static, so all instances share it, including the font set in the static block.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;
import com.peltalor.util.font.FontManager;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

public class AccountsGrid extends ProMarkGrid
{
	private static final long serialVersionUID = 720340748219314235L;
	private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
	protected static final String SYSTEM_DEFAULT_ACCOUNT_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
	/**
	 * Each definition is tied to a model column through AccountsModel.COLUMN_NAMES, using indices
	 * 0 to 3.
	 */
	protected static ColumnDefinition isDefaultColumnDef = new ColumnDefinition( AccountsModel.COLUMN_NAMES[0],
			bundle.getString( "AccountsIsDefaultName" ), bundle.getString( "AccountsIsDefaultFullName" ), 5, 2, 2,
			null, null, null, null, null, null, null, null, true, false, false, true, true, true, true );
	protected static ColumnDefinition accountNameColumnDef = new ColumnDefinition( AccountsModel.COLUMN_NAMES[1],
			bundle.getString( "AccountsAccountName" ), bundle.getString( "AccountsAccountFullName" ), 15, 2, 2, null,
			null, null, null, "com.peltalor.tools.accounts.rendering.AccountsRenderer", null, null, null, true, false,
			false, true, true, true, false );
	protected static ColumnDefinition backOfficeIDColumnDef = new ColumnDefinition( AccountsModel.COLUMN_NAMES[2],
			bundle.getString( "AccountsBackOfficeIDName" ), bundle.getString( "AccountsBackOfficeIDFullName" ), 10, 2,
			2, null, null, null, null, null, null, null, null, true, false, false, true, false, true, false );
	protected static ColumnDefinition tradableIDColumnDef = new ColumnDefinition( AccountsModel.COLUMN_NAMES[3],
			bundle.getString( "AccountsTradableName" ), bundle.getString( "AccountsTradableFullName" ), 10, 2, 2, null,
			null, null, null, null, null, null, null, true, false, false, true, false, true, false );
	private static final ColumnDefinition[] COL_DEFS = { isDefaultColumnDef, accountNameColumnDef,
			backOfficeIDColumnDef, tradableIDColumnDef };

	private static final GridDefinition GRID_DEFINITION = new GridDefinition( "Accounts", Color.WHITE, Color.BLACK,
			null, null, 0, null, null, true, false, false, false, true, false, 0, 0, 1, Color.BLACK, null, null,
			COL_DEFS );
	/**
	 * Static initializers run in source order, so this block runs after GRID_DEFINITION is built.
	 * Placed above it, GRID_DEFINITION would still be null here.
	 */
	static
	{
		GRID_DEFINITION.setCellHeightResizingAllowed( true );
		GRID_DEFINITION.setFont( FontManager.getDefaultFont() );
	}

	public AccountsGrid( AccountsModel model )
	{
		super( GRID_DEFINITION, model );
		setSelectionMode( javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
	}

	/**
	 * @return All the selected values for this grid.
	 */
	public TraderAccount[] getSelectedValues()
	{
		// Returns an empty array rather than null when nothing is selected. Otherwise it returns
		// one account per selected row, in the order getSelectedRows gives, so rows {0, 2} yield
		// the accounts at rows 0 and 2.
		TraderAccount[] accounts = new TraderAccount[0];
		if ( getSelectedRowCount() > 0 )
		{
			accounts = new TraderAccount[getSelectedRowCount()];
			int j = 0;
			for ( int i : getSelectedRows() )
			{
				accounts[j] = ( (AccountsModel) getModel() ).getTraderAccout( i );
				j++;
			}
		}
		return accounts;
	}

	/**
	 * The font comes from the grid's settings through the superclass.
	 */
	public Font getDefaultFont()
	{
		return super.getDefaultFontFromSettings();
	}
}
