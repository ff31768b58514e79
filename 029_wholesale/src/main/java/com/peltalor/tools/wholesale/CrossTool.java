/*
 * Toolbar tool that opens cross trade tickets. Each activate variant that opens a ticket first
 * runs isCrossTradeSupported, which needs session feature 10 and, for a given tradable, exchange
 * order type 42. A failed check shows an information dialog and returns null. On success a visible
 * CrossTicket is created and either seeded with a tradable, populated from an order handler, or
 * left empty.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class CrossTool extends AbstractTradingTool{
    
    public static final String TOOL_NAME = "Cross";
    
    /**
     * Captured from the session context at construction and replaceable through setSession; only
     * isCrossTradeSupported reads it, while isEnabled asks the context's current session directly.
     */
    private Session session = SessionContext.getSessionContext().getSession();
    
   public CrossTool(){
       super( true, false, false  );
   }
   
   /**
    * A null tradable yields null without any dialog; the window is made visible before the
    * tradable is added.
    */
   public ManagedWindow activate( Tradable t ){
      if( t != null && isCrossTradeSupported(t)){
          CrossTicket mw = new CrossTicket();
          mw.setVisible( true );
          mw.addTradable( t );
          return mw;
      }
      
      return null;
  }
  
  /**
   * Uses only the first element; an empty list or a null first element gives null.
   */
  public ManagedWindow activate( ArrayList tradables ){
      if ( !tradables.isEmpty() && tradables.get(0) != null ){
          return activate((Tradable) tradables.get( 0 ));
      }
      
      return null;
  }
  
  /**
   * A non-empty tradables list overrides the context's single tradable with its first entry. The
   * context's order handler is reused when present; otherwise a new handler from
   * createOrderHandler is set to the tradable. If the tradable is null, only the feature check
   * applies.
   */
  public ManagedWindow activate( TradingContext cxt ){
      Tradable tradable = cxt.getTradable();
      if(cxt.getTradables()!=null && !cxt.getTradables().isEmpty() ){
          tradable = (Tradable) cxt.getTradables().get(0);
      }
      
      if( isCrossTradeSupported(tradable) ){
          CrossTicket mw = new CrossTicket();
          mw.setVisible( true );
          OrderHandler orderHandler = cxt.getOrderHandler();
          if( cxt.getOrderHandler() == null ) {
              orderHandler = createOrderHandler();
              orderHandler.setSelectedTradable( tradable );
          }
          mw.populate( orderHandler );
          return mw;
      }
      
      return null;
  }
  
  public boolean needsTradable(){
      return false;
  }
  
  public TradeInitiator[] getTradeInitiators(){
      return new TradeInitiator[0];
  }
  
  public GUIColor[] getColors(){
      return new GUIColor[0];
  }

  public void setSession( Session session ) {
      this.session = session;
  }

  public boolean isEnabled(){
      return SessionContext.getSessionContext().getSession().isFeatureSupported( 10 );
  }
  
  public boolean isToolSupported(){
    return !SessionContext.getSessionContext().isJTrader();  
  }
  
  
  /**
   * Opens an empty ticket after the feature check alone, since no tradable is passed.
   */
  public ManagedWindow activate(){
      if( isCrossTradeSupported(null) ){
          CrossTicket mw = new CrossTicket();
          mw.setVisible( true );
          return mw;
      }
      
      return null;
  }
  
  public String getToolName(){
      return TOOL_NAME;
  }
  
  public String getTooltip(){
      return bundle.getString("CrossToolTip");
  }
  
  public JMenu getSettingsMenu(){
      return null;
  }
  
  public AbstractButton getToolBarButton( DesktopController cont ){
      return new TradingToolButton( this, bundle, cont );
  }
  
  public java.util.List<SettingsScreen> getSettingsScreens(){
      return null;
  }
  
  /**
   * The feature check comes first: when it fails, only its dialog is shown, even if the exchange
   * check would also fail. Both dialogs are parented to the active desktop's selected window.
   */
  private boolean isCrossTradeSupported( Tradable tradable ) {
    boolean isCrossSupported = true;
    if(!session.isFeatureSupported( 10 )) {
      Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
      DialogPane.showMessageDialog(parent,
          bundle.getString("CrossUnsupportedFeature"),
          bundle.getString("CrossUnsupportedFeatureTitle"),
          JOptionPane.INFORMATION_MESSAGE);
      isCrossSupported = false;
    } else if( tradable != null &&
               tradable.getExchange().getOrderType( 42 ) == null) {
      Component parent = (Component) DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
      DialogPane.showMessageDialog(parent,
          MessageFormat.format(bundle.getString("CrossUnsupportedExchange"),
              tradable.getExchange().getName()),
              bundle.getString("CrossUnsupportedExchangeTitle"),
              JOptionPane.INFORMATION_MESSAGE);
      isCrossSupported = false;
    }
    return isCrossSupported;
}

}
