/*
 * Builds the ticket window used by the block, basis and against-actuals tools, with a type code
 * choosing its layout. The constructor stores the type and makes sure init has created the order
 * handler and trade panel. Then buildGUI puts the trade panel and button row in the centre and a
 * side panel for the type on the east, and the constructor sets a window name for the type.
 * addTradable passes one tradable to both the trade panel and the order handler, so it needs the
 * objects init creates.
 */
package com.peltalor.tools.block;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class BlockTicket extends HelpEnabledWindowPane implements ComponentWhichCanHaveItsTradablesUpdated {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";

    BlockTool tool;
    TradePanel tradePanel;
    OrderHandler orderHandler;

    /**
     * Type codes given to the constructor. Each one selects one east panel in buildGUI and one
     * window name.
     */
    public static final int BLOCK = 0;
    public static final int BASIS = 1;
    public static final int AA = 2;

    /**
     * Loaded once for the class and passed to every IndividualLegTradePanel that init creates.
     */
    private static final ResourceBundle ticketBundle = ResourceBundle.getBundle( "com.peltalor.eetrader.ui.ticket.ticket_ui_resources" );

    private int type;

    public BlockTicket( int type ) {
        // Set before buildGUI runs, since buildGUI reads type to choose the east panel.
        this.type = type;
        // Looks up the tool registered as "Block". If a different class were registered under that
        // name, this cast would throw ClassCastException.
        tool = (BlockTool) ToolBarModel.getInstance().getTool( "Block" );
        // tradePanel must exist before buildGUI adds it to the centre panel; it is created in init,
        // which is run here when the window has not run it already.
        if( tradePanel == null ) init();
        buildGUI();
        // A type other than the three constants matches no case here, and no window name is set.
        switch( type ) {
            case BLOCK:
                setWindowName( "Block Trade" );
                break;
            case BASIS:
                setWindowName( "Basis Trade" );
                break;
            case AA:
                setWindowName( "Against Actuals" );
        }
    }

    private void buildGUI() {
        JPanel buttonPanel = createButtonPanel();

        JPanel eastPanel = null;
        switch( type ) {
            case BLOCK:
                eastPanel = createBlockPanel();
                break;
            case BASIS:
                eastPanel = createBasisPanel();
                break;
            case AA:
                eastPanel = createAAPanel();
        }

        // Under BorderLayout the trade panel takes the remaining space, and the buttons sit in a
        // row below it.
        JPanel centrePanel = new JPanel( new BorderLayout() );
        centrePanel.add( tradePanel, BorderLayout.CENTER );
        centrePanel.add( buttonPanel, BorderLayout.SOUTH );

        add( centrePanel, BorderLayout.CENTER );
        add( eastPanel, BorderLayout.EAST );
        packWindow();
    }

    private JPanel createBasisPanel() {
        JPanel result = new JPanel();
        // BoxLayout stacks the buy half above the sell half at their own heights. This differs
        // from the equal-height grid in createBlockPanel.
        result.setLayout( new BoxLayout( result, BoxLayout.Y_AXIS ) );

        JPanel buySide = new JPanel( new LabelEditLayout() );
        JPanel sellSide = new JPanel( new LabelEditLayout() );

        buySide.setBackground( com.peltalor.generalgui.ui.settings.GUIColors.GLOBAL_BUY_BG );
        sellSide.setBackground( com.peltalor.generalgui.ui.settings.GUIColors.GLOBAL_SELL_BG );

        // Each field is added with a string constraint for LabelEditLayout; the toggle button gets
        // the empty string.
        buySide.add( new JTextField( 15 ), "Reference" );
        buySide.add( new JTextField( 15 ), "Account" );
        buySide.add( new JToggleButton( "Open" ), "" );

        // The sell half holds four instrument fields instead of a second Reference and Account
        // pair.
        sellSide.add( new JTextField( 15 ), "ISIN Code" );
        sellSide.add( new JTextField( 15 ), "Cash Price" );
        sellSide.add( new JTextField( 5 ), "Methodolgy" );
        sellSide.add( new JTextField( 15 ), "ReferenceNo" );

        result.add( buySide );
        result.add( sellSide );

        return result;
    }

    private JPanel createAAPanel() {
        // One panel in the buy colour, with no sell half as the other two types have.
        JPanel result = new JPanel( new LabelEditLayout() );

        result.setBackground( com.peltalor.generalgui.ui.settings.GUIColors.GLOBAL_BUY_BG );

        result.add( new JTextField( 15 ), "Reference" );
        result.add( new JTextField( 15 ), "Account" );
        result.add( new JTextField( 15 ), "Bid User" );
        result.add( new JTextField( 15 ), "Offer User" );
        result.add( new JToggleButton( "Open" ), "" );

        return result;
    }

    private JPanel createBlockPanel() {
        JPanel result = new JPanel();
        // GridLayout(2, 1) gives the buy half and the sell half equal heights.
        result.setLayout( new GridLayout( 2, 1 ) );
        JPanel buySide = new JPanel( new LabelEditLayout() );
        JPanel sellSide = new JPanel( new LabelEditLayout() );

        buySide.setBackground( com.peltalor.generalgui.ui.settings.GUIColors.GLOBAL_BUY_BG );
        sellSide.setBackground( com.peltalor.generalgui.ui.settings.GUIColors.GLOBAL_SELL_BG );

        buySide.add( new JTextField( 15 ), "Reference" );
        buySide.add( new JTextField( 15 ), "Account" );
        buySide.add( new JToggleButton( "Open" ), "" );

        // Both halves carry the same Reference, Account and Open controls.
        sellSide.add( new JTextField( 15 ), "Reference" );
        sellSide.add( new JTextField( 15 ), "Account" );
        sellSide.add( new JToggleButton( "Open" ), "" );

        result.add( buySide );
        result.add( sellSide );

        return result;
    }

    private JPanel createButtonPanel() {
        JPanel result = new JPanel();
        // Sell First sits above Cancel in a two-row grid with 2-pixel gaps, next to the large Send
        // button.
        JPanel smallPanel = new JPanel( new GridLayout( 2, 1, 2, 2 ) );
        JButton cancelButton = new JButton( "Cancel" );
        JButton sellFirst = new JButton( "Sell First" );
        JButton sendBlock = new JButton( "Send" );

        smallPanel.add( sellFirst );
        smallPanel.add( cancelButton );

        // Send gets a size-50 default font, bold when Utils.getAllowsBoldFonts() is true and plain
        // otherwise.
        sendBlock.setFont( FontManager.getDefaultFontByStyleAndSize( Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 50 ) );

        result.add( smallPanel );
        result.add( sendBlock );

        return result;
    }

    protected void init() {
        // The order handler is made first because the trade panel's constructor takes it. buildGUI
        // and addTradable then read both fields.
        orderHandler = new com.peltalor.generalgui.ui.orders.DefaultOrderHandler();
        tradePanel = new com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel( ticketBundle, orderHandler );
    }

    public void addTradable( com.peltalor.api.Tradable tradable ) {
        // The trade panel is set before the order handler, so both refer to the same tradable.
        tradePanel.setTradable( tradable );
        orderHandler.setSelectedTradable( tradable );
    }

    /**
     * insertIndex is ignored, and the call goes straight to addTradable(Tradable).
     */
    public void addTradable( Tradable tradable, int insertIndex ) {
        addTradable( tradable );
    }

    public void addTradables( ArrayList tradables ) {
    }

    /**
     * All three ticket types return the same help id.
     */
    public String getHelpId() {
        return "BlockTicket";
    }

}
