/*
 * Builds the general tab of the settings screen as a grid of titled sub-panels. Each sub-panel is
 * a SettingsPanel that copies stored values into its controls in load, writes the controls back in
 * commit, and sets fixed defaults in resetToDefaults without saving them. init places the
 * function-key panel on the left, spanning rows, with the font panel under it, and stacks the
 * other panels in a right-hand column. Most panels use the inherited generalSettings, but the
 * conventions panel reads and writes the session's RefDataManager. Every abort shown is empty.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.CommodityDisplay;
import com.peltalor.api.RefDataManager;
import com.peltalor.eetrader.ui.toolbar.TradingToolUtil;
import com.peltalor.generalgui.ui.comp.ArrowButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;
import com.peltalor.util.font.FontUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

class EETraderSettingsGeneralTab extends SettingsScreen {
  
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  /**
   * Evaluated once, when the class is initialised, so a session context must already exist. A
   * later change of session type is never seen by init or by SelectionStylePanel.resetToDefaults.
   */
  private static boolean isTrader = SessionContext.getSessionContext().isJTrader();
	
  
  /**
   * The BorderLayout given here is replaced by GridBagLayout as soon as init runs.
   */
  EETraderSettingsGeneralTab() {
    super(new BorderLayout());
  }

  public void init() {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 0;
    gbc.gridx = 0;
    // The left panel spans one row per right-hand panel. Traders get six rows (conventions,
    // spinner, selection, pull-all, auto-complete, toolbar); other sessions get five, because the
    // toolbar panel is skipped.
    gbc.gridheight = isTrader ? 6 : 5;
    gbc.anchor=GridBagConstraints.NORTHWEST;
    FunctionKeysPanel fkeyPanel = new FunctionKeysPanel();
    add(fkeyPanel,gbc);
    registerPanel(fkeyPanel);

    // Puts the font panel on the first row below the span: row 6 for traders, row 5 otherwise.
    gbc.gridy += gbc.gridheight;
    gbc.gridheight=1;
    FontSettingsPanel fontSettingsPanel = new FontSettingsPanel();
    add(fontSettingsPanel,gbc);
    registerPanel(fontSettingsPanel);

    ShowExchangeNamePanel showExchangeNamePanel = new ShowExchangeNamePanel();
    // Moves to column 1 and back to row 0 for the right-hand stack. fill stays HORIZONTAL and
    // anchor stays NORTHWEST.
    gbc.gridx ++;
    gbc.gridy=0;
    gbc.gridheight=1;
    add(showExchangeNamePanel,gbc);
    registerPanel(showExchangeNamePanel);

    gbc.gridy ++;
    SpinnerStylePanel spinnerPanel = new SpinnerStylePanel();
    add(spinnerPanel,gbc);
    registerPanel(spinnerPanel);

    gbc.gridy ++;
    SelectionStylePanel miscPanel = new SelectionStylePanel();
    add(miscPanel,gbc);
    registerPanel(miscPanel);

    gbc.gridy ++;
    PullAllScreen pullAllPanel = new PullAllScreen();
    add(pullAllPanel, gbc);
    registerPanel(pullAllPanel);

    gbc.gridy ++;
    AutoCompletePanel autoPanel = new AutoCompletePanel();
    add(autoPanel, gbc);
    registerPanel(autoPanel);
    
    if(isTrader){
      gbc.gridy++;
      JtraderSettingsPanel jtraderSettingsPanel = new JtraderSettingsPanel();
      add(jtraderSettingsPanel, gbc);
      registerPanel(jtraderSettingsPanel);
    }

    // The glue lands one row past the last right-hand panel and in column 2. For a trader that is
    // row 6, since the toolbar panel sat in row 5. Its weights of 1 take all spare space, so the
    // panels stay packed toward the top left.
    gbc.gridy ++;
    gbc.gridx ++;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    add(Box.createGlue(),gbc);
  }
  
  
  /**
   * Edits the naming conventions: exchange names, short month codes and how commodities are
   * displayed.
   */
  class ShowExchangeNamePanel extends SettingsPanel {

    private JCheckBox exchangeCheckBox;
    private JCheckBox shortMonths;
    private JComboBox commodityNames;
    /**
     * Fetched when the panel is built, so the session must already hold a RefDataManager at that
     * point.
     */
    private RefDataManager refMgr = SessionContext.getSessionContext().getSession().getRefDataManager();

    ShowExchangeNamePanel() {
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("SettingsConventions")));
      exchangeCheckBox = new JCheckBox(bundle.getString("SettingsShowExchangeNames"));
      shortMonths = new JCheckBox(bundle.getString("SettingsShortMonthCodes"));
      // The items are the CommodityDisplay constants in declaration order, so index 0 in
      // resetToDefaults is the first constant.
      commodityNames = new JComboBox(CommodityDisplay.values());

      this.setLayout(new GridBagLayout());
      GridBagConstraints gbCons = new GridBagConstraints();
      gbCons.gridy = 0;
      gbCons.gridx = 0;
      gbCons.anchor= GridBagConstraints.WEST;
      this.add(exchangeCheckBox, gbCons);
      gbCons.gridy++;
      this.add(shortMonths,gbCons);
      gbCons.gridy++;
      // The inset is set after the two check boxes are added. GridBagLayout copies the constraints
      // on each add, so only the combo is shifted 4 pixels right.
      gbCons.insets = new Insets(0, 4,0 ,0);
      this.add(commodityNames, gbCons);
    }

    /**
     * load and commit touch the same three values, so what is committed is read back unchanged
     * next time.
     */
    public void load() {
      exchangeCheckBox.setSelected(refMgr.exchangeNamesShown());
      commodityNames.setSelectedItem(refMgr.getCommodityDisplay());
      shortMonths.setSelected(refMgr.isShortMonths());
    }

    public void commit() {
      refMgr.showExchangeNames(exchangeCheckBox.isSelected());
      refMgr.setCommodityDisplay((CommodityDisplay) commodityNames.getSelectedItem());
      refMgr.setShortMonths(shortMonths.isSelected());
    }

    public void abort() {
    }

    /**
     * globalReset is ignored. The defaults are exchange names on, long month codes, and the first
     * display option.
     */
    public void resetToDefaults(boolean globalReset) {
      exchangeCheckBox.setSelected(true);
      shortMonths.setSelected(false);
      commodityNames.setSelectedIndex(0);
    }
  }

  /**
   * Chooses between split and single arrow buttons for spinners.
   */
  class SpinnerStylePanel extends SettingsPanel {
    private JRadioButton splitArrowButtons = null;
    private JRadioButton nonSplitArrowButtons = null;

    SpinnerStylePanel() {
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("SettingsSpinnerSytle")));
      splitArrowButtons = new JRadioButton(bundle.getString("SettingsSplitSpinners"));
      nonSplitArrowButtons = new JRadioButton(bundle.getString("SettingsSingleSpinners"));

      Box box = new Box(BoxLayout.Y_AXIS);
      box.add(splitArrowButtons);
      box.add(nonSplitArrowButtons);

      this.setLayout(new BorderLayout());
      this.add(box, BorderLayout.CENTER);
      // The group makes the two buttons exclusive. It starts with neither selected until load or
      // resetToDefaults runs.
      ButtonGroup bg = new ButtonGroup();

      bg.add(splitArrowButtons);
      bg.add(nonSplitArrowButtons);

    }

    public void abort() {
    }

    /**
     * Besides saving the flag, this pushes the choice into ArrowButton's static default.
     */
    public void commit() {
      generalSettings.setSplitSpinners(splitArrowButtons.isSelected());
      ArrowButton.setDefaultSplit(splitArrowButtons.isSelected());
    }

    public void load() {
      splitArrowButtons.setSelected(generalSettings.isSplitSpinners());
      nonSplitArrowButtons.setSelected(!generalSettings.isSplitSpinners());
    }

    public void resetToDefaults(boolean globalReset) {
      splitArrowButtons.setSelected(false);
      nonSplitArrowButtons.setSelected(true);
    }
  }

  /**
   * Chooses how accounts are picked: a combo box (mode 2) or a popup (mode 1).
   */
  class SelectionStylePanel extends SettingsPanel {
    private JRadioButton comboButton = null;
    private JRadioButton popupButton = null;

    public SelectionStylePanel() {
      super();
      initialiseComponents();
      buildGUI();
    }

    private void buildGUI() {
        this.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("MiscTitle")));
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(comboButton);
        box.add(popupButton);
        this.setLayout(new BorderLayout());
        this.add(box, BorderLayout.CENTER);
    }

    private void initialiseComponents() {
      comboButton = new JRadioButton(bundle.getString("SelectByCombo"));
      popupButton = new JRadioButton(bundle.getString("SelectByPopup"));
      ButtonGroup bg = new ButtonGroup();
      bg.add(comboButton);
      bg.add(popupButton);
    }

    public void abort() {
    }

    /**
     * Anything other than the combo button, including no selection at all, is stored as mode 1.
     */
    public void commit() {
      if (comboButton.isSelected()) {
        generalSettings.setAccountSelectionMode(2);
      }
      else {
        generalSettings.setAccountSelectionMode(1);
      }
    }

    public void load() {
      // Only mode 1 selects the popup; any other value selects the combo. For example, 0 or 2 both
      // give the combo.
      int selectionMode = generalSettings.getSelectionMode();
      if (selectionMode == 1) {
        popupButton.setSelected(true);
      }
      else {
        comboButton.setSelected(true);
      }
    }

    /**
     * Trader sessions always reset to the combo. Other sessions get the popup unless the default
     * mode is 2. For example, a non-trader with default 1 gets the popup, while a trader with
     * default 1 still gets the combo.
     */
    public void resetToDefaults(boolean globalReset) {
      int selectionMode = generalSettings.getDefaultSelectionMode();
      if (!isTrader && selectionMode != 2) {
        popupButton.setSelected(true);
      }
      else {
        comboButton.setSelected(true);
      }
    }
  }
  
  /**
   * A single check box for enabling pull-all, stored in generalSettings.
   */
  private class PullAllScreen extends SettingsPanel {
    private JCheckBox enable;
    
    PullAllScreen() {
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("PullTitle")));
      enable = new JCheckBox(bundle.getString("EnablePullAll"));
      setLayout(new BorderLayout());
      add(enable, BorderLayout.CENTER);
    }
    
    public void load() {
      enable.setSelected(generalSettings.getPullAllEnabled());
    } 
    
    public void commit() {
      generalSettings.setPullAllEnabled(enable.isSelected());
    } 
    
    public void abort() {
    }

    public void resetToDefaults(boolean globalReset) {
      // Pull-all defaults to enabled, unlike the auto-complete and toolbar boxes, which default to
      // off.
      enable.setSelected(true);
    }
  }
  
  /**
   * A single check box for auto-complete, defaulting to off.
   */
  private class AutoCompletePanel extends SettingsPanel {
    private JCheckBox enable;
    
    AutoCompletePanel() {
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("SettingsAutoComplete")));
      enable = new JCheckBox(bundle.getString("SettingsEnableAutoComplete"));
      setLayout(new BorderLayout());
      add(enable, BorderLayout.CENTER);
    }
    
    public void load() {
      enable.setSelected(generalSettings.getAutoComplete());
    } 
    
    public void commit() {
      generalSettings.setAutoComplete(enable.isSelected());
    } 
    
    public void abort() {
    }

    public void resetToDefaults(boolean globalReset) {
      enable.setSelected(false);
    }
  }
  
  /**
   * Added only for trader sessions. It holds one check box for the toolbar, defaulting to off.
   */
  private class JtraderSettingsPanel extends SettingsPanel{
    private JCheckBox enable;
    
    JtraderSettingsPanel(){
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("SettingsToolBar")));
      enable = new JCheckBox(bundle.getString("SettingsEnableToolBar"));
      setLayout(new BorderLayout());
      add(enable, BorderLayout.CENTER);
    }
    
    public void load() {
      enable.setSelected(generalSettings.isToolBarEnabled());
    } 
    
    public void commit() {
      generalSettings.setEnableToolBar(enable.isSelected());
    } 
    
    public void abort() {
    }

    public void resetToDefaults(boolean globalReset) {
      enable.setSelected(false);
    }
  }
  
  /**
   * Edits the font name, bold and italic flags, and size, then applies the new font on commit.
   */
  private class FontSettingsPanel extends SettingsPanel{
    /**
     * Initialised before the constructor body runs. It may be disabled below, but its selection is
     * still committed.
     */
    private FormComboBox fontCombo = FontUtils.getFontCombo();
    private JCheckBox isBold;
    private JCheckBox isItalic;
    private JSpinner minFontSpinner;
    private int minFontSize = 3;
    private int maxFontSize = 48;
    
    FontSettingsPanel(){
      fontCombo.setEnabled(FontManager.isFontSupported());
      
      setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString("SettingsFont")));
      isBold = new JCheckBox(bundle.getString("SettingsFontBold"));
      isItalic = new JCheckBox(bundle.getString("SettingsFontItalic"));
      // Sizes range from 3 to 48 in steps of 1, and the spinner starts at the minimum of 3.
      minFontSpinner = new JSpinner(new SpinnerNumberModel(minFontSize, minFontSize, maxFontSize, 1));
      ((JSpinner.NumberEditor)minFontSpinner.getEditor()).getTextField().setColumns(2);
      minFontSpinner.setMinimumSize(minFontSpinner.getPreferredSize());
      
      if(Utils.getAllowsBoldFonts()){
        minFontSpinner.setFont(minFontSpinner.getFont().deriveFont(Font.BOLD));
      }
      // mainPanel sits WEST and an empty panel fills CENTER. This takes up extra width so the
      // controls stay on the left.
      setLayout(new BorderLayout());
      GridBagConstraints gridBagCon = new GridBagConstraints();
      gridBagCon.gridy = 0;
      gridBagCon.gridx = 0;
      gridBagCon.anchor= GridBagConstraints.WEST;
      JPanel mainPanel = new JPanel(new GridBagLayout());
      JPanel fontComboPanel = new JPanel();
      JLabel fontNameLabel = new JLabel("Name:", SwingConstants.LEFT);
      fontComboPanel.add(fontNameLabel);
      fontComboPanel.add(fontCombo);
      mainPanel.add(fontComboPanel,gridBagCon);
      gridBagCon.gridy++;

      JPanel tmpPanel = new JPanel();
      tmpPanel.add(isBold);
      tmpPanel.add(isItalic);
      tmpPanel.add(minFontSpinner);
      mainPanel.add(tmpPanel,gridBagCon);
      add(mainPanel, BorderLayout.WEST);
      add(new JPanel(), BorderLayout.CENTER);
    }
    
    public void load() {
      isBold.setSelected(generalSettings.isFontBold());
      isItalic.setSelected(generalSettings.isFontItalic());
      minFontSpinner.setValue(generalSettings.getFontSize());
      fontCombo.setSelectedItem(generalSettings.getFontName());
    } 
    
    public void commit() {
      // The previous font must be read before any setter runs, because it is what
      // updateWindowFontForExistingWindow receives. The new font is read afterwards for
      // FontManager.
      Font lastFont = generalSettings.getFontFromSettings();
      generalSettings.setFontBold(isBold.isSelected());
      generalSettings.setFontItalic(isItalic.isSelected());
      // The combo needs a selected item here, because toString is called on it directly.
      generalSettings.setFontName(fontCombo.getSelectedItem().toString());
      // The spinner value is parsed from its string form. With the Integer model above, this gives
      // back the same whole number.
      generalSettings.setFontSize(Integer.parseInt(minFontSpinner.getValue().toString()));
      TradingToolUtil.updateWindowFontForExistingWindow(lastFont);
      FontManager.getInstance().setFontFromSettings(generalSettings.getFontFromSettings());
    } 
    
    public void abort() {
    }

    /**
     * Resets to the GUIGeneralSettings default name and size with plain style. Nothing is saved
     * until commit.
     */
    public void resetToDefaults(boolean globalReset) {
      isBold.setSelected(false);
      isItalic.setSelected(false);
      minFontSpinner.setValue(GUIGeneralSettings.DEFAULT_FONT_SIZE);
      fontCombo.setSelectedItem(GUIGeneralSettings.DEFAULT_FONT_NAME);
    }
  }
  
}
