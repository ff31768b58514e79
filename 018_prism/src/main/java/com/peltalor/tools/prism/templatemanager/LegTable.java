/*
 * Shows and edits template legs in a Swing table backed by a LegTableModel. The constructor
 * installs per-column editors, a renderer that shows placeholder text for a missing account, and
 * preferred column widths read from a resource bundle. A mouse press on model column 9 swaps that
 * column's combo list, based on whether the row's model column 0 holds TRUE, before normal press
 * handling starts the edit. After an edit, setValueAt runs warning checks: setting column 11 to
 * TRUE checks for overlap between strategies and their underlyings, and setting column 0 to TRUE
 * checks the volume protection on principal legs.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.BuySell;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.editing.DoubleTextEditor;
import com.peltalor.generalgui.ui.editing.IntegerTextEditor;
import com.peltalor.tools.prism.AccountEditor;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.util.Message;
import com.peltalor.util.font.FontManager;

import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class LegTable extends JTable {

	private static final long serialVersionUID = -1;

	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Both order-type models belong to this table instance and are swapped into column 9's single
	 * combo box by processMouseEvent.
	 */
	private final DefaultComboBoxModel SHADOW_ORDER_TYPE_COMBO_MODEL = new DefaultComboBoxModel(
			TemplateLeg.SHADOW_ORDER_TYPE_STRINGS);

	private final DefaultComboBoxModel PRINCIPAL_ORDER_TYPE_COMBO_MODEL = new DefaultComboBoxModel(
			TemplateLeg.PRINCIPAL_ORDER_TYPE_STRINGS);

	/**
	 * A single static renderer is shared by every LegTable. A null account shows the bundle text
	 * StrategyTableNoAccount instead of an empty cell.
	 */
	private static TableCellRenderer accountRenderer = new DefaultTableCellRenderer()
	{
		protected void setValue(Object value)
		{
			if (value==null)
			{
				super.setValue(LegTable.bundle.getString("StrategyTableNoAccount"));
			}
			else
			{
				super.setValue(value);
			}
		}
	};
	
	
	/**
	 * Creates a table for the given legs.
	 * @param legTableModel all legs for the new table.
	 */
	public LegTable(final LegTableModel legTableModel)
	{
		super(legTableModel);		
		initialiseEditors();
		initialiseRenderers();
		initialiseColumnWidths();
		// Row height is the default font size plus 5 pixels of padding, so a 12-point font gives
		// rows 17 pixels high.
		setRowHeight(FontManager.getDefaultFontSize() + 5);
	}

	private void initialiseEditors()
	{
		// Indices refer to column-model positions at construction time, before the user can
		// reorder columns. Integer columns accept values from 1 upward, except column 10, which
		// also allows values down to -10. Column 9 starts with the full ORDER_TYPE_STRINGS list.
		TableColumn column = getColumnModel().getColumn(2);
		column.setCellEditor(getComboBoxEditor(new BuySell[]
		{ BuySell.BUY, BuySell.SELL }));
		column = getColumnModel().getColumn(3);
		column.setCellEditor(new IntegerTextEditor(1, Integer.MAX_VALUE));
		column = getColumnModel().getColumn(4);
		column.setCellEditor(getComboBoxEditor(PrismConstants.VolumeRounding
				.values()));
		column = getColumnModel().getColumn(6);
		column.setCellEditor(new IntegerTextEditor(1, Integer.MAX_VALUE));
		column = getColumnModel().getColumn(7);
		column.setCellEditor(new IntegerTextEditor(1, Integer.MAX_VALUE));
		column = getColumnModel().getColumn(8);
		column.setCellEditor(new IntegerTextEditor(1, Integer.MAX_VALUE));
		column = getColumnModel().getColumn(5);
		column.setCellEditor(new DoubleTextEditor(0.01, 100000.0, 1.0));
		column = getColumnModel().getColumn(9);
		column.setCellEditor(getComboBoxEditor(TemplateLeg.ORDER_TYPE_STRINGS));
		column = getColumnModel().getColumn(10);
		column.setCellEditor(new IntegerTextEditor(-10, Integer.MAX_VALUE));
		column = getColumnModel().getColumn(12);
		column.setCellEditor(new AccountEditor());
	}

	protected void processMouseEvent(final MouseEvent e)
	{
		if ( e.getID() == MouseEvent.MOUSE_PRESSED )
		{
			// The view column is converted to a model column, so the test still finds the
			// order-type column after the user drags columns around.
			final int col = this.convertColumnIndexToModel( this.columnAtPoint( e.getPoint() ) );
			if ( col == 9 )
			{
				final int row = this.rowAtPoint( e.getPoint() );
				// getCellEditor and getValueAt take view coordinates, so model columns 9 and 0 are
				// converted back to view indices. The cast holds because column 9's editor was
				// built by getComboBoxEditor.
				final DefaultCellEditor dce = ( DefaultCellEditor ) this.getCellEditor( row, this.convertColumnIndexToView( 9 ) );
				final JComboBox combo = ( JComboBox ) dce.getComponent();
				final boolean isPrincipal = Boolean.TRUE.equals( this.getValueAt( row, this.convertColumnIndexToView( 0 ) ) );
				// The list is replaced before super handles the press, so the editor that opens
				// already lists the order types for this row.
				combo.setModel( isPrincipal ? this.PRINCIPAL_ORDER_TYPE_COMBO_MODEL : this.SHADOW_ORDER_TYPE_COMBO_MODEL );
			}			
		}
		super.processMouseEvent( e );
	}
	
	private void initialiseRenderers() 
	{
		this.setDefaultRenderer(TraderAccount.class, accountRenderer);
	}

	private void initialiseColumnWidths() 
	{
		try
		{
			// The value is a whitespace-separated list of widths, one per column starting at index
			// 0, where -1 keeps the default width. For example, "40 -1 60" sets columns 0 and 2
			// only. A non-numeric token, or more tokens than columns, raises
			// IllegalArgumentException with the original cause attached.
			String initWidths = LegTable.bundle.getString("LegTableColumnsInitialWidths");
			StringTokenizer st = new StringTokenizer(initWidths);
			int count = st.countTokens();
			for (int i = 0; i < count; i++)
			{
				int width = Integer.parseInt(st.nextToken());
				if (width!=-1)
				{
					getColumnModel().getColumn(i).setPreferredWidth(width);
				}
			}
		}
		catch (final MissingResourceException e)
		{
			// properties not found - ignore
		}
		catch (RuntimeException e) 
		{
			IllegalArgumentException iae = new IllegalArgumentException("invalid property values");
			iae.initCause(e);
			throw iae;
		}
	}	

	/**
	 * Each call builds its own combo box, holding the given items in array order.
	 */
	private TableCellEditor getComboBoxEditor(Object[] objects)
	{
		JComboBox comboBox = new JComboBox<>();
		for (Object object : objects)
		{
			comboBox.addItem(object);
		}
		return new DefaultCellEditor(comboBox);
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		super.setValueAt(value, row, col);
		// The incoming column is a view index and is converted before comparison. The checks run
		// after super stores the value, so the model already holds it. Only setting TRUE triggers
		// a check; clearing the value does not.
		if ((convertColumnIndexToModel(col) == 11) && (Boolean.TRUE.equals(value)))
		{
			checkImplied(row);
		}
		if ((convertColumnIndexToModel(col) == 0) && (Boolean.TRUE.equals(value)))
		{
			checkMultiplePrincipals();
		}
	}

	/**
	 * Check to see if the given leg is implied and if it is then post a 
	 * warning message about the implied price and overlap
	 * @param row the row of the leg implied prices were set on
	 */
	protected void checkImplied(int row) 
	{
		// When the leg is a strategy, a warning is posted if any other leg's tradable is among its
		// sub-objects. Otherwise, a warning is posted if any other leg is a strategy containing
		// this tradable. For example, with legs A and S, where S is built from A and B, setting
		// the column on S warns. At most one warning is posted.
		LegTableModel model = (LegTableModel) getModel();
		Tradable impliedSetOn = model.getLeg(row).getTradable();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			// If we are setting this on a strategy
			if (impliedSetOn.getType() == Tradable.Type.STRATEGY)
			{
				if (i!=row)
				{
					Tradable tradable = model.getLeg(i).getTradable();
					for (Object o : impliedSetOn.getSubObjects())
					{
						Tradable underlying = (Tradable) o;
						if (tradable.equals(underlying))
						{
							MessagePoster.userMessage(bundle.getString("PrismTemplateImpliedPricesOnStrategies"), Message.MessageSeverity.WARN, this);
							return;
						}
					}
				}
			}
			else
			{
				// Otherwise, if this is a tradable
				if (i!=row)
				{
					// Loop through strategies
					Tradable leg = model.getLeg(i).getTradable();
					if (leg.getType() == Tradable.Type.STRATEGY)
					{
						for (Object o : leg.getSubObjects())
						{
							Tradable underlying = (Tradable) o;
							if (impliedSetOn.equals(underlying))
							{
								MessagePoster.userMessage(bundle.getString("PrismTemplateImpliedPricesOnStrategies"), Message.MessageSeverity.WARN, this);
								return;
							}
						}
					}
				}
			}
		}	 
	}

	protected void checkMultiplePrincipals() 
	{
		// A warning is posted only when more than one leg is principal and at least one principal
		// has a non-null volume protection of 1 or less. Principals with volumes 5 and 1 warn;
		// principals with 5 and null do not.
		int principalCount = 0;
		boolean volProtectionCorrect = true;
		LegTableModel model = (LegTableModel) getModel();
		for (int i = 0; i < model.getRowCount(); i++)
		{
			TemplateLeg leg = model.getLeg(i);
			if (leg.getPrincipal())
			{
				principalCount++;
				if (leg.getVolumePro() != null && (leg.getVolumePro().intValue() <= 1))
				{
					volProtectionCorrect = false;
				}
			}
		}
		if (principalCount > 1)
		{
			if (!volProtectionCorrect)
			{					
				MessagePoster.userMessage(bundle.getString("PrismTemplateMultiplePrincipalLegs"), Message.MessageSeverity.WARN, this);
			}
		}
	}
	
}
