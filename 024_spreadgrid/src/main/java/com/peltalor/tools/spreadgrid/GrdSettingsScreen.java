package com.peltalor.tools.spreadgrid;

import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.DelegatedComboBoxModel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GrdSettingsScreen extends SettingsScreen
{
   private GrdTool grdTool;


   public GrdSettingsScreen(GrdTool tool)
   {
      setName("General");
      grdTool = tool;
   }

   /**
   * Initializes the screen.
   */
   public void init()
   {
      // Uses a two-by-two grid: the stacked display panels, the price selection panel, and two
      // empty panels that fill the remaining cells.
      setLayout(new GridLayout(2, 2));

      ToolSettingsPanel toolsPanel = new ToolSettingsPanel();
      JPanel dspPanel = new JPanel(new GridLayout(3, 1));
      ToolPriceSelectionPanel priceSelectionPanel = new ToolPriceSelectionPanel();
      JPanel pnlSettings1 = new JPanel();
      JPanel pnlSettings3 = new JPanel();
      PriceTickersShownPanel tickersShownPanel = new PriceTickersShownPanel();
      InstrumentNameShownPanel instrumentNameShownPanel = new InstrumentNameShownPanel();

      // Each settings panel is registered so that load, commit, abort and reset reach it. The two
      // empty panels are not registered because they hold no settings.
      registerPanel(toolsPanel);
      registerPanel(priceSelectionPanel);
      registerPanel(tickersShownPanel);
      registerPanel(instrumentNameShownPanel);

      dspPanel.add(toolsPanel);
      dspPanel.add(tickersShownPanel);
      dspPanel.add(instrumentNameShownPanel);

      // Add panels
      add(dspPanel);
      add(priceSelectionPanel);
      add(pnlSettings1);
      add(pnlSettings3);
   } 


   //////////////////////////////////////// P R I V A T E ////////////////////////////////////////////////////

   /*
   ** Layout panel
   */
   class InstrumentNameShownPanel extends SettingsPanel
   {
      //GUI Elements
      JCheckBox show;

      InstrumentNameShownPanel()
      {
         setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("DISPLAY_INSTRUMENT_NAME_TITLE")));
         setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

         show = new JCheckBox(bundle.getString("DISPLAY_INSTRUMENT_NAME"));
         add(show);
      }

      public void abort()
      {
      }

      public void commit()
      {
         grdTool.setInstrumentNameShown(show.isSelected());
      }

      /**
      * Initializes the screen to the current settings. Called once, when the screen is first
      * made visible to the user.
      */
      public void load()
      {
         show.setSelected(grdTool.isInstrumentNameShown());
      }

      /**
      * Resets the screen back to the registered defaults.
      */
      public void resetToDefaults(boolean globalReset)
      {
         show.setSelected(true);
      }
   }


   /*
   ** Layout panel
   */
   class PriceTickersShownPanel extends SettingsPanel
   {
      //GUI Elements
      JCheckBox show;

      PriceTickersShownPanel()
      {
         setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("PRICE_TICKER_TITLE")));
         setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

         show = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
         add(show);

      }

      public void abort()
      {
      }

      public void commit()
      {
         grdTool.setPriceTickersShown(show.isSelected());
      }

      /**
      * Initializes the screen to the current settings. Called once, when the screen is first
      * made visible to the user.
      */
      public void load()
      {
         show.setSelected(grdTool.isPriceTickersShow());
      }

      /**
      * Resets the screen back to the registered defaults.
      */
      public void resetToDefaults(boolean globalReset)
      {
         // The default differs by client: JTrader sessions start with price tickers hidden, and
         // all others start with them shown.
         if (SessionContext.getSessionContext().isJTrader())
         {
            show.setSelected(false);
         }
         else
         {
            show.setSelected(true);
         }
      }
   }


  /*
   ** Layout panel
   */
   class ToolPriceSelectionPanel extends SettingsPanel implements java.awt.event.ItemListener
   {
      //GUI Elements
      JCheckBox bid;
      JCheckBox offer;
      JCheckBox last;
      JComboBox layoutCombo;
      JSpinner rowScalingFactor;

      String settingsGridLayout = "SettingsGridLayout";
      ToolPriceSelectionPanel()
      {
         // JTrader sessions use a different resource key for the border title.
         if (SessionContext.getSessionContext().isJTrader())
         {
            settingsGridLayout = "SettingsJTGridLayout";
         }
         setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString(settingsGridLayout)));

         bid = new JCheckBox(bundle.getString("BidPriceGroup"));
         offer = new JCheckBox(bundle.getString("OfferPriceGroup"));
         last = new JCheckBox(bundle.getString("LastPriceGroup"));
         // Row size is edited as a percentage: 150 by default, allowed from 100 to 500 in steps of
         // 1.
         rowScalingFactor = new JSpinner(new SpinnerNumberModel(150, 100, 500, 1));

         setLayout(new LabelEditLayout());
         JPanel priceDisplay = new JPanel(new GridLayout(3, 1));
         layoutCombo = new JComboBox(new Object[] {bundle.getString("SettingsHorizontal"), bundle.getString("SettingsVertical")});

         add(layoutCombo, bundle.getString("SettingsPriceLayout"));

         priceDisplay.add(bid);
         priceDisplay.add(offer);
         priceDisplay.add(last);
         add(priceDisplay, bundle.getString("SettingsDisplay"));

         add(rowScalingFactor, bundle.getString("SettingsRowSize"));
         // Listeners are attached only after construction, so the guard in itemStateChanged
         // applies to user changes and to load and reset alike.
         bid.addItemListener(this);
         offer.addItemListener(this);
         last.addItemListener(this);
      }

      public void abort()
      {
      }

      public void commit()
      {
         grdTool.setBidPriceShown(bid.isSelected());
         grdTool.setOfferPriceShown(offer.isSelected());
         grdTool.setLastPriceShown(last.isSelected());
         // The stored layout is the combo index: 0 for horizontal and 1 for vertical, in the order
         // the items were added.
         grdTool.setPriceLayout(layoutCombo.getSelectedIndex());

         Integer value = (Integer) rowScalingFactor.getValue();
         // Converts the spinner percentage back to a multiplier, so 150 commits as 1.5 and 100 as
         // 1.0. Dividing by 100.0 keeps the fraction, where integer division would not.
         double factor = (double) value.intValue() / 100.0; 
         grdTool.setRowScalingFactor(factor);
      }

      /**
      * Initializes the screen to the current settings. Called once, when the screen is first
      * made visible to the user.
      */
      public void load()
      {
         bid.setSelected(grdTool.isBidPriceShown());
         offer.setSelected(grdTool.isOfferPriceShown());
         last.setSelected(grdTool.isLastPriceShown());
         // The stored layout must be 0 or 1 to match the two combo entries.
         layoutCombo.setSelectedIndex(grdTool.getPriceLayout());
         // Spinner values are whole percentages, so a stored factor of 1.5 shows as 150. The cast
         // rounds to the nearest whole percentage, so a factor of 1.234 loads as 123 and commits back as 1.23.
         Integer factor = new Integer((int) Math.round(grdTool.getRowScalingFactor() * 100.0));
         rowScalingFactor.setValue(factor);
      }

      /**
      * Resets the screen back to the registered defaults.
      */
      public void resetToDefaults(boolean globalReset)
      {
         bid.setSelected(true);
         offer.setSelected(true);
         last.setSelected(true);
         layoutCombo.setSelectedIndex(0);
         // Must stay equal to the spinner's initial value of 150 so that a reset matches a freshly
         // built panel.
         Integer factor = new Integer(150);
         rowScalingFactor.setValue(factor);
      }

      /**
       * Runs after each checkbox change. If that change left bid, offer and last all cleared, the
       * box that was just unticked is ticked again, so at least one price group is always shown.
       */
      public void itemStateChanged(ItemEvent e)
      {
         //Prevent all checkboxes from being unchecked at the same time.
         if (!bid.isSelected() && !offer.isSelected() && !last.isSelected())
         {
            ((JCheckBox) e.getItemSelectable()).setSelected(true);
         }
      }
   }


   /*
    * Edit panel
    */
   class ToolSettingsPanel extends SettingsPanel
   {
      DelegatedComboBoxModel leftModel;
      DelegatedComboBoxModel rightModel;
      JComboBox leftCombo;
      JComboBox rightCombo;

      ToolSettingsPanel()
      {
         DefaultListModel listModel = new DefaultListModel();
         List<Tool> excludeToolList = getToolsToExcludeForTrade();
         ToolBarModel toolBarModel = ToolBarModel.getInstance();
         for (int i = 0; i < toolBarModel.getSize(); i++)
         {
            Tool tool = (Tool) toolBarModel.get(i);
            // Only supported tools that are not in the exclude list are offered.
            if (tool.isToolSupported() && !excludeToolList.contains(tool))
            {
               listModel.addElement(tool);
            }
         }

         // Both combos share the one filtered list model, so left and right click offer the same
         // set of tools while keeping separate selections.
         leftModel = new DelegatedComboBoxModel(listModel);
         rightModel = new DelegatedComboBoxModel(listModel);

         // The exclude list is only needed while the list model is filled; the model holds its own
         // copies of the entries.
         excludeToolList.clear();

         setLayout(new LabelEditLayout());
         setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SettingsLastVolume")));

         leftCombo = new JComboBox(leftModel);
         rightCombo = new JComboBox(rightModel);
         add(leftCombo, bundle.getString("SettingsLaunchLeftClick"));
         add(rightCombo, bundle.getString("SettingsLaunchRightClick"));

      }

      /*
      * The user has canceled his changes, abort them if there are changes to abort.
      */
      public void abort()
      {
      }

      /*
      * The user has changed the settings and they wish the changes to be committed.
      */
      public void commit()
      {
         // The cast assumes every tool in the shared list model is a TradingTool.
         grdTool.setLeftClickOnLastVolumeTool((TradingTool) leftModel.getSelectedItem());
         grdTool.setRightClickOnLastVolumeTool((TradingTool) rightModel.getSelectedItem());
      }

      /*
      * Initializes the screen to the current settings. Called once, when the screen is first
      * made visible to the user.
      */
      public void load()
      {
         TradingTool tool = grdTool.getLeftClickOnLastVolumeTool();
         // A saved tool is selected only if it is still supported, because unsupported tools are
         // left out of the list. Otherwise the combo keeps its current selection.
         if (tool != null && tool.isToolSupported())
         {
           leftModel.setSelectedItem(tool);
         }
         tool = grdTool.getRightClickOnLastVolumeTool();
         if (tool != null && tool.isToolSupported())
         {
           rightModel.setSelectedItem(tool);
         }
      }

      /*
      * Resets the screen back to the registered defaults.
      */
      public void resetToDefaults(boolean globalReset)
      {
          ToolBarModel model = ToolBarModel.getInstance();
          // The left-click default is looked up by the name "Dom". The right-click default comes
          // from the constant on GrdTool.
          TradingTool tool = (TradingTool)model.getTool("Dom");
          leftModel.setSelectedItem(tool);

          tool = (TradingTool)model.getTool(GrdTool.DEFAULT_RIGHT_CLICK_TOOL);
          rightModel.setSelectedItem(tool);
      }

     /*
      * Create a list of trading tools to be excluded.
      */

      private List<Tool> getToolsToExcludeForTrade()
      {
          List<Tool> toolsToExclude = new ArrayList<Tool>();
          // Exclusions apply only when the session supports feature 26; otherwise the list stays
          // empty and every supported tool is offered.
          if (SessionContext.getSessionContext().getSession().isFeatureSupported(26))
          {
            toolsToExclude.add(ToolBarModel.getInstance().getTool("TradeTicket"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("BEPTemplateManager"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("AssetAllocation"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("Basis"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("Block"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("Cross"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("AA"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("BuyTrade"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("SellTrade"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("WebServer"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("StrategyManager"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("PrismTemplateManager"));
            toolsToExclude.add(ToolBarModel.getInstance().getTool("BuySell"));
          }
          return toolsToExclude;
       }
   }
}
