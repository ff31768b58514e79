/*
 * Builds a five-column order grid (cancel, short order ID, price, lots and buy/sell) over an
 * externally sorted table model. Each column is a static ColumnDefinition. Its name comes from the
 * order table model's column info table, and its header texts come from the shared UI resource
 * bundle. The static COL_DEFS array fixes their order, and createDefinition wraps it in a
 * GridDefinition. The constructor passes that definition and the caller's model to the superclass,
 * then names the component and sets its expansion column.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Session;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.table.ExternallySortedDefaultTableModel;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.ColumnDefinition;
import com.peltalor.swingext.grid.GridDefinition;

import java.awt.Color;
import java.util.ResourceBundle;

public final class StopOrderGrid extends AbstractExternallySortedGrid {
    /**
     * Static fields initialise in textual order, so this must stay above the column definitions
     * that read from it. A missing bundle or key throws MissingResourceException and fails class
     * initialisation.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
    /**
     * Cancel column: its header is the localized icon found under "Cancel_image", in the slot
     * where the other columns pass a short text name from the bundle.
     */
    protected static ColumnDefinition cancelColumnDef =
                new ColumnDefinition(DefaultOrderTableModel.COLUMN_INFOS[15].name,
                                     ImageManager.getLocalizedImageIcon(bundle,
                                                                        "Cancel_image"),
                                     bundle.getString("OrderCancelFullName"),
                                     1,
                                     0,
                                     0,
                                     null, null, null, null,
                                     CANCEL_RENDERER, null, null, null,
                                     true,
                                     false,
                                     false,
                                     true,
                                     false,
                                     true,
                                     false);

    /**
     * Short order ID column. Unlike the others it uses the longer ColumnDefinition constructor
     * with three extra trailing arguments. Its name is entry 21 of COLUMN_INFOS.
     */
    protected static ColumnDefinition shortOrderIDColumnDef =
                new ColumnDefinition(DefaultOrderTableModel.COLUMN_INFOS[21].name,
                                     bundle.getString("OrderShortOrderIDName"),
                                     bundle.getString("OrderShortOrderIDFullName"),
                                     9,
                                     2,
                                     2,
                                     null, null, null, null,
                                     "com.peltalor.swingext.render.CompoundObjectNameRenderer",
                                     null, null, null,
                                     true ,
                                     true,
                                     false,
                                     true,
                                     true,
                                     true,
                                     false,
                                     null,
                                     false ,
                                     false);

    /**
     * Price column: its name is entry 9 of COLUMN_INFOS, and it names the price cell renderer
     * class as a string.
     */
    protected static ColumnDefinition priceColumnDef =
                new ColumnDefinition(DefaultOrderTableModel.COLUMN_INFOS[9].name,
                                     bundle.getString("OrderPriceName"),
                                     bundle.getString("OrderPriceFullName"),
                                     8,
                                     4,
                                     4,
                                     null, null, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
                                     true,
                                     false,
                                     false,
                                     true,
                                     false,
                                     true,
                                     false);

    /**
     * Buy/sell column: its short header uses a reflector-specific bundle key, while its full name
     * uses the shared order key.
     */
    protected static ColumnDefinition buySellColumnDef =
                new ColumnDefinition(DefaultOrderTableModel.COLUMN_INFOS[6].name,
                                     bundle.getString("ReflectorBuyOrSell"),
                                     bundle.getString("OrderBuySellFullName"),
                                     7,
                                     2,
                                     2,
                                     null, null, null, null, null, null, null, null,
                                     true,
                                     false,
                                     false,
                                     true,
                                     false,
                                     true, false);

    /**
     * Lots column: declared after buy/sell but placed before it in COL_DEFS.
     */
    protected static ColumnDefinition lotsColumnDef =
                new ColumnDefinition(DefaultOrderTableModel.COLUMN_INFOS[8].name,
                                     bundle.getString("OrderLotsName"),
                                     bundle.getString("OrderLotsFullName"),
                                     5,
                                     4,
                                     4,
                                     null, null, null, null, null, null, null, null,
                                     true,
                                     false,
                                     false,
                                     true,
                                     false,
                                     true,
                                     false);

    /**
     * Must come after every column definition it lists, because static initialisers run top to
     * bottom and moving it up would fill the array with nulls. Every grid instance shares these
     * same ColumnDefinition objects.
     */
    private static final ColumnDefinition[] COL_DEFS =
                new ColumnDefinition[]{
                    cancelColumnDef,
                    shortOrderIDColumnDef,
                    priceColumnDef,
                    lotsColumnDef,
                    buySellColumnDef};

    /**
     * Every setting is a literal except TEXT_COLOR and COL_DEFS, so each grid gets an identical
     * definition.
     */
    private static GridDefinition createDefinition(Session session) {
        return new GridDefinition("WorkingGrid",
                                  Color.white,
                                  Color.black,
                                  null,
                                  null,
                                  0,
                                  null,
                                  null, true, true, false, false, true, true, 0, 0,
                                  1, TEXT_COLOR, null,
                                  null,
                                  COL_DEFS );
    }

    /**
     * The session is read from the global SessionContext before the superclass constructor runs,
     * so a session context has to exist when a grid is created.
     */
    public StopOrderGrid(ExternallySortedDefaultTableModel tableModel) {
        super(createDefinition(SessionContext.getSessionContext().getSession()), tableModel);

        this.setName("WorkingOrders");
        // 21 is also the COLUMN_INFOS index whose name the short order ID column uses.
        setExpansionColumn(21);
    }

    /**
     * Both external update hooks do nothing in this grid.
     */
    public void handleExternalGridUpdateStart() {
    }

    public void handleExternalGridUpdateFinish() {
    }
}
