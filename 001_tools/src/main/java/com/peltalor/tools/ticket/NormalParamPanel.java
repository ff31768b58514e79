/*
 * Builds the generic order-parameter panel. For each parameter in the model, createControl adds a
 * widget: full-size types fill the row, and others get a flat label with the parameter name.
 * Widgets are cached per parameter object, so rebuilding the panel reuses existing components.
 * Lots and price spinners are given their tab order and registered with the model as focusable
 * each time they are fetched.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NormalParamPanel extends JPanel implements ParamPanel
{
   private boolean isInitialized = false;

   public NormalParamPanel()
   {
      super();
   }


   /**
    * The first call installs the layout; later calls only clear the components, so createControl
    * can add the current parameters again.
    */
   protected void initialize()
   {
      if( !isInitialized )
      {
         setLayout( new OrderParamLayout(2) );
         isInitialized = true;
      }
      else
      {
         removeAll();
      }
   }

   public JComponent createControl( OrderType t, TradeTicketModel model )
   {
      initialize();

      List<OrderParameter> parameters = model.getParameters() ;
      // Parameters whose component comes back null are skipped and leave no gap.
      for( OrderParameter param : parameters )
      {
         Component component = createComponentForParam( param, model );

         if( component == null )
         {
            continue;
         }
         else if( param.getType().isFullSizeComponent() )
         {
            add( component, "LEFT_TO_RIGHT" );
         }         
         else 
         {
            add(  component, new OrderParamLayout.FlatLabelConstraint( param.getName() ) );
         }

      }

      return this;
   }


   /**
    * Cache keyed by parameter, so a parameter seen before gets back its existing widget instead of
    * a new one.
    */
   private Map<OrderParameter,Component> paramMap = new HashMap<OrderParameter, Component>();
   /**
    * Only one backwardation/contango panel is ever made; any later LME parameter reuses it, along
    * with the index it was first built with.
    */
   private Component backContango;

   protected Component createComponentForParam( OrderParameter param, final TradeTicketModel model )
   {
      

      ParamType paramType = param.getType();
      // Lookup happens before the switch, so the factories below run only for parameters not yet
      // cached.
      Component result =  paramMap.get( param );
      if( result == null )
      {
         switch( paramType )
         {
            case LME_BACKWARDATION_CONTANGO:
               result = createLMEField( param, model );
               break;

            case DATE:
               result = TicketUtil.createDateWidget( param, model );
               break;

            case SPINNER_DATE:
               result = TicketUtil.createTriggerDateSpinner( model );
               break;

            case SPINNER_TIME:
               result = TicketUtil.createTriggerTimeSpinner( model );
               break;

            case NUMBER:
               result = TicketUtil.createPrioritySpinner( model );
               break;
               
             case CLIP_COUNT:
               result = TicketUtil.createClipCountLabel( model );
               break;  

            default:
               // Types without a dedicated widget become a spinner when full-size and otherwise a
               // plain text field.
               if( param.getType().isFullSizeComponent() )
               {
                  result = TicketUtil.createSpinner( param, model );
               }
               else
               {
                  result = new JTextField();
               }
         }
         paramMap.put( param, result );
      }

      // Runs for cached widgets too, so tab order and model focus registration are refreshed on
      // every rebuild.
      if( result != null )
      {
         if( result instanceof TicketLotsSpinner )
         {
            ((TicketLotsSpinner)result).setTabOrder( TicketUtil.getLotsTab( model ) );
            model.setFocussableSpinner( (SpinnerWithBigButtons)result );
         }
         else if( result instanceof TicketPriceSpinner )
         {
            TicketPriceSpinner spinner = (TicketPriceSpinner)result;
            // The price tab order comes from the spinner's own index, so several price spinners
            // each get their own tab position.
            spinner.setTabOrder( TicketUtil.getPriceTab( ((TicketPriceSpinner)result).getIndex() ) );
            model.setFocussableSpinner( (SpinnerWithBigButtons)result );
         }
      }

      return result;
   }

   


	private Component createLMEField( OrderParameter param, TradeTicketModel model )
   {
      if( backContango == null )
      {
         backContango = new BackwardationContangoPanel( model, param.getIndex() );
      }

      return backContango;
   }

   public void stopEditing()
   {
   }
}
