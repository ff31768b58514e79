/*
 * Builds the entry form of a wholesale ticket on top of WholeSaleTicket: account, customer
 * reference, an open/close toggle and four extra text fields. On send, getOrderSpecification
 * combines the tradable, account, lots and reference from the shared order handler and the price
 * from the trade panel with order type 49. It also attaches an AssetAllocationInfo filled from the
 * four fields. setBuySell recolours the panels built in createTradeParameters and relabels the
 * trade button. saveContent and loadContent keep the fields under fixed preference keys, and
 * setTradable refuses tradables whose exchange lacks order type 49, and strategies.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.AssetAllocationInfo;
import com.peltalor.api.BuySell;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * A basic Asset Allocation ticket.
 */
public class AssetAllocationTicket extends WholeSaleTicket {

    /**
     * Kept so that setBuySell can recolour the labels this layout draws.
     */
    private LabelEditLayout labelLayout;
        
    /**
     * The text of this field and the next three is copied into AssetAllocationInfo on send and
     * persisted. matchingITMSequence is stored under the key ISINCode.
     */
    JTextField ITMSequence;
    JTextField matchingITMSequence;
    JTextField matchingCode;
    JTextField componentLegKey;
    JTextField customerReference;
    
    /**
     * Built with the shared order handler, so the account chosen here is the one
     * getOrderSpecification and saveContent read back from the handler.
     */
    AccountSelectionWidget accountSelectionWidget;
        
    /**
     * Its selected state becomes 1 in the order specification (0 otherwise) and is persisted under
     * OpenClose.
     */
    AbstractButton openClose;
        
    /**
     * Both panels are created in createTradeParameters. setBuySell dereferences them, so it must
     * not run before they exist.
     */
    JPanel parameterPanel,panel;

    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#WholeSaleTicket()
     */
    public AssetAllocationTicket() {
        // The title starts with an empty product name until setTradable supplies one.
        setWindowName(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), ""));
        // The AssetAllocation tool is used without a null check, so it must be registered in
        // ToolBarModel before a ticket is created. Its icon, when present, becomes the window
        // icon.
        Tool aaTool = ToolBarModel.getInstance().getTool("AssetAllocation");
        OverLayedIcon ic = aaTool.getIcon();
        if (ic != null) {
            setWindowIcon(ic.getIcon());
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#createTradeParameters()
     */
    protected JPanel createTradeParameters() 
    {
        parameterPanel = new JPanel();
        parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS));
        parameterPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        labelLayout = new LabelEditLayout();  
        panel = new JPanel(labelLayout);
        
        // The toggle is added without a label constraint, unlike the fields below, which each pass
        // their localized label text.
        openClose = new JToggleButton(new OpenCloseAction());
        panel.add(openClose);
        
        accountSelectionWidget = new AccountSelectionWidget(ticketBundle.getString("Account"),orderHandler);
        panel.add(accountSelectionWidget,ticketBundle.getString("Account"));
        customerReference = new JTextField();      
        panel.add(customerReference,ticketBundle.getString("Reference"));
            
        ITMSequence = new JTextField();     
        panel.add(ITMSequence,bundle.getString("AssetAllocationITMSequence"));
        matchingITMSequence = new JTextField();
        panel.add(matchingITMSequence,bundle.getString("AssetAllocationMatchingITMSequence"));
        matchingCode = new JTextField();       
        panel.add(matchingCode,bundle.getString("AssetAllocationMatchingCode"));
        componentLegKey = new JTextField();       
        panel.add(componentLegKey,bundle.getString("AssetAllocationComponentLegKey"));
            
        parameterPanel.add(panel);
        
        // Applies the current side's colours now that the panels and label layout exist.
        setBuySell(buySell);//Update colors
        
        Action escapeAction = new EscapeKeyListener();
        getActionMap().put("escape",escapeAction); 
        // Escape is bound while the ticket's window has focus and closes it through
        // EscapeKeyListener.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"escape");
        
        return parameterPanel;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#getSendActionName()
     */
    protected String getSendActionName()
    {
        // Any side other than BUY, null included, gets the sell label.
        return bundle.getString(buySell == BuySell.BUY ? "AssetAllocationBuyTradeButton" : "AssetAllocationSellTradeButton");
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#getOrderSpecification()
     */
    protected OrderSpecification getOrderSpecification()
    {
        // With no selected tradable, no specification is built and null is returned.
        if(orderHandler.getSelectedTradable() != null)
        {
            // The typed reference is written into the handler first, so that getReference in the
            // constructor call below returns the current text.
            orderHandler.setReference(customerReference.getText());
            // Order type 49 comes from the tradable's exchange; it is the same type that
            // setTradable requires.
            OrderType aaOrderType = orderHandler.getSelectedTradable().getExchange().getOrderType(49);
            // The price comes from the trade panel, and account, lots and reference come from the
            // handler. For example, a selected toggle with 10 lots and reference R gives
            // open/close 1, lots 10 and reference R.
            OrderSpecification orderSpec = new OrderSpecification(buySell,orderHandler.getSelectedTradable(),orderHandler.getSelectedAccount(),aaOrderType,tradePanel.getPrice(),
                    null,orderHandler.getLots(),false,openClose.isSelected()? 1 : 0,null,orderHandler.getReference());
            AssetAllocationInfo info = createAssetAllocationInfo();
            orderSpec.setAssetAllocationInfo(info);
            return orderSpec;
        }
        return null;
    }
    
    /**
     * Fields are copied as typed, without trimming or checks, so an empty field yields an empty
     * string.
     */
    private AssetAllocationInfo createAssetAllocationInfo() {
        AssetAllocationInfo info = new AssetAllocationInfo();
        info.setITMSequence(ITMSequence.getText());
        info.setMatchingITMSequence(matchingITMSequence.getText());
        info.setMatchingCode(matchingCode.getText());
        info.setComponentLegKey(componentLegKey.getText());
        return info;
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#setBuySell(com.peltalor.api.BuySell)
     */
    protected void setBuySell(BuySell buySell)
    {
        super.setBuySell(buySell);
        // Uses the same rule as getSendActionName: BUY takes the buy colours and label, and any
        // other value takes the sell ones.
        if(buySell == BuySell.BUY)
        {
            parameterPanel.setBackground(BUY_BG_COLOR);
            parameterPanel.setForeground(BUY_FG_COLOR);
            panel.setBackground(BUY_BG_COLOR);
            panel.setForeground(BUY_FG_COLOR);
            labelLayout.setLabelForeGround(BUY_FG_COLOR);
            tradeButton.setText(bundle.getString("AssetAllocationBuyTradeButton"));
        }
        else
        {
            parameterPanel.setBackground(SELL_BG_COLOR);
            parameterPanel.setForeground(SELL_FG_COLOR);
            panel.setBackground(SELL_BG_COLOR);
            panel.setForeground(SELL_FG_COLOR);
            labelLayout.setLabelForeGround(SELL_FG_COLOR);
            tradeButton.setText(bundle.getString("AssetAllocationSellTradeButton"));
        }
    }
                
    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#saveContent(java.util.prefs.Preferences)
     */
    protected void saveContent(Preferences node) throws BackingStoreException
    {
        super.saveContent(node);
        // The account is written only when one is chosen. Without the key, loadContent leaves the
        // handler's account untouched.
        if(orderHandler.getSelectedAccount() != null)
        {
            node.put("TraderAccount",orderHandler.getSelectedAccount().getName());
        }
        node.putBoolean("OpenClose",openClose.isSelected());
        node.put("ITMSequence",ITMSequence.getText());
        // matchingITMSequence is saved under ISINCode, and loadContent reads the same key, so both
        // sides must change together.
        node.put("ISINCode",matchingITMSequence.getText());
        node.put("MatchingCode",matchingCode.getText());
        node.put("ComponentLegKey",componentLegKey.getText());
        node.put("CustomerReference",customerReference.getText());
    }

    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#loadContent(java.util.prefs.Preferences)
     */
    protected void loadContent(Preferences node) throws BackingStoreException
    {
        // Account names are resolved through the reference data manager of the session current at
        // load time.
        RefDataManager mgr = SessionContext.getSessionContext().getSession().getRefDataManager();
        super.loadContent(node);
        String traderAccountName = node.get("TraderAccount",null);
        if(traderAccountName != null)
        {
            orderHandler.setSelectedAccount(mgr.getTraderAccount(traderAccountName));
        }
        
        // doClick toggles the button and also runs OpenCloseAction. A saved true is therefore
        // restored correctly only while the button is still unselected, and a saved false leaves
        // the button as it is.
        if(node.getBoolean("OpenClose",false))
        {
            openClose.doClick();
        }
        
        // Each missing key falls back to the field's current text, so absent entries leave the
        // fields unchanged.
        ITMSequence.setText(node.get("ITMSequence",ITMSequence.getText()));
        matchingITMSequence.setText(node.get("ISINCode",matchingITMSequence.getText()));
        matchingCode.setText(node.get("MatchingCode",matchingCode.getText()));
        componentLegKey.setText(node.get("ComponentLegKey",componentLegKey.getText()));
        customerReference.setText(node.get("CustomerReference",customerReference.getText()));
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.tools.wholesale.WholeSaleTicket#setTradable(com.peltalor.api.Tradable)
     */
    protected void setTradable(Tradable tradable) {
        Component parent;
        // A tradable whose exchange lacks order type 49, or a strategy, is refused with a dialog and
        // never reaches the superclass.
        if (tradable != null && (tradable.getExchange().getOrderType(49) == null || tradable instanceof Strategy)) {
            parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            // The exchange test runs first, so a strategy on an exchange without order type 49
            // gets the exchange message, not the strategy one.
            if (tradable.getExchange().getOrderType(49) == null) {
                DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("AssetAllocationUnsupportedExchange"), tradable.getExchange().getName()),
                    bundle.getString("AssetAllocationUnsupportedExchangeTitle"), 1);       
            }
            else {
                DialogPane.showMessageDialog(parent, MessageFormat.format(bundle.getString("AssetAllocationUnsupported"), tradable.getFullDisplayName()),
                    bundle.getString("AssetAllocationUnsupportedTitle"), 1);       
            }
            return;
        }
        else if (tradable == null) {
            // A null tradable clears the product from the title and is still passed on to the
            // superclass.
            setWindowName(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), ""));
        }
        else {
            // For a tradable whose full display name is X, the title pattern is filled with X.
            setWindowName(MessageFormat.format(bundle.getString("AssetAllocationTicketTitle"), tradable.getFullDisplayName()));
        }

        super.setTradable(tradable);
    }
    
    private class EscapeKeyListener extends BasicAction
    {
        public void actionPerformed(ActionEvent e)
        {
            // Closes the ticket through disposeWindow.
            disposeWindow();
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.templates.ui.AbstractManagedWindow#getHelpId()
     */
    public String getHelpId() {
        return "AssetAllocationTicket";
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.menu.DynamicMenuItemUser#getToolName()
     */
    protected String getToolName() {
        // Returns the same name the constructor uses to look up the tool's icon in ToolBarModel.
        return AssetAllocationTool.TOOL_NAME;
    }
}
