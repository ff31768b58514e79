/*
 * Lets the user edit price colours and a few price display options, reading them from and writing
 * them back to the inherited displaySettings. Colour edits go through colorModel: load() and
 * abort() call its abort(), and commit() calls its commit(). The user picks a row in the table,
 * chooses a colour in the ColorPanel, and applies it with Modify, or undoes a changed row with
 * Reset. The selection listener, the table model listener and the chooser's property listener all
 * lead to updateActionStates(), which recomputes whether each of the two buttons is enabled.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.PriceColorSettingsTableModel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ColorPanel;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.table.ColorCellRenderer;
import com.peltalor.swingext.table.TableUtilities;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * The price color settings panel, where the user can specify how the price color service
 * works.
 */
class PriceColorsPanel extends SettingsPanel implements ItemListener, ListSelectionListener, TableModelListener, PropertyChangeListener {
    //---------------------------------------------------------- 
    // Variable Declarations
    //---------------------------------------------------------- 

    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Number of table rows the scroll viewport is sized to show; more rows than this scroll.
     */
    private final static int COLOR_ROWS_HINT = 8;	

    /**
     * Upper bound for both time spinners, which start at 0 and step by 1.
     */
    private final static int MAXIMUM_TIME = 60;

    private JTable colorTable;

    /**
     * The colour table reads its rows from this model, and the panel's commit(), abort() and
     * resetToDefaults() are passed on to it.
     */
    private PriceColorSettingsTableModel colorModel = new PriceColorSettingsTableModel();

    private ColorPanel colorPanel;

    
    private JSpinner priceChangeTimeSpinner;    
    private JSpinner onMarketPriceTimeSpinner;
    private JCheckBox onMarketAlwaysShownCheckbox;
    private JCheckBox tagOrderIndicatorCheckbox;
    private JCheckBox flashBidOfferCheckBox;
    private JCheckBox lastVolColourChangeCheckBox;
    

    private ResetColorAction resetAction;
    private ModifyColorAction modifyAction;

    /**
     * Bold form of the default font, shared by every instance; its line height also sets the table
     * row height.
     */
    private final static Font tableFont = FontManager.getDefaultFont().deriveFont(Font.BOLD);

    //---------------------------------------------------------- 
    // Constructors 
    //---------------------------------------------------------- 
    private boolean tradingToolSpecific;

    /**
     * init() reads displaySettings, so the superclass constructor must have set it before this
     * call.
     */
    PriceColorsPanel() {
        super();
        init();
    }

    //---------------------------------------------------------- 
    // Initialization 
    //---------------------------------------------------------- 
    private void init() {
        // Both actions must exist before any listener is registered, because every listener calls
        // updateActionStates(), which dereferences both of them.
        resetAction = new ResetColorAction();
        modifyAction = new ModifyColorAction();

        setLayout(new GridBagLayout());

        // Border
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), 
                  								 BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                  								 bundle.getString("ColorsBorderTitle"))));
        
       

        // Create table to show actual colours
        colorModel.addTableModelListener(this);

        colorTable = new JTable(colorModel); 

        colorTable.setRowSelectionAllowed(true);
        colorTable.setColumnSelectionAllowed(false);
        // Only one row can be selected at a time; both actions act on getSelectedRow().
        colorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
        colorTable.getSelectionModel().addListSelectionListener(this);
        colorTable.setFont(tableFont);
        
        // Initialize the colour renderer
        TableColumn colorColumn = colorTable.getColumnModel().getColumn(2);		
        // Model column 2 is drawn with ColorCellRenderer, so this depends on the model's column
        // order.
        colorColumn.setCellRenderer(new ColorCellRenderer());
        

        TableUtilities.resizeColumns(colorTable, true);
        
        if (tradingToolSpecific) {
            colorTable.getColumnModel().moveColumn(0, 3);
            colorTable.getColumnModel().removeColumn(colorTable.getColumnModel().getColumn(3));
        }		

        // Size the viewport to show COLOR_ROWS_HINT rows
        int rowHeight = colorTable.getFontMetrics(tableFont).getHeight();
        // The row height matches the bold font's line height, so the text in each row fits.
        colorTable.setRowHeight(rowHeight);

        Dimension d = colorTable.getPreferredSize();
        // The viewport height ignores the actual row count. For example, a 16-pixel line height
        // gives 8 × 16 = 128 pixels, and any extra rows scroll.
        d.height = COLOR_ROWS_HINT * rowHeight;
        d.width += 32;

        colorTable.setPreferredScrollableViewportSize(d);
                

        JPanel chooserPanel = new JPanel(new BorderLayout());

       
        colorPanel = new ColorPanel(1);
        // Listens only to "selectedColor", so picking a colour in the chooser re-evaluates whether
        // Modify is enabled.
        colorPanel.addPropertyChangeListener("selectedColor", this);
                        
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));		       		


        buttonsPanel.putClientProperty("DisplayActionIconProperty", Boolean.TRUE);
        buttonsPanel.putClientProperty("DisplayActionTextProperty", Boolean.TRUE);       

		// Add the buttons
		buttonsPanel.add(Box.createVerticalGlue());
		// The glue above and below centres the two buttons vertically, with a 4-pixel strut
		// between them.
		modifyAction.addTo(buttonsPanel);		
		buttonsPanel.add(Box.createVerticalStrut(4));
		resetAction.addTo(buttonsPanel);		
		buttonsPanel.add(Box.createVerticalGlue());        

		chooserPanel.add(buttonsPanel, BorderLayout.WEST);
		chooserPanel.add(colorPanel, BorderLayout.CENTER);				

        // Other settings
	   	priceChangeTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1));
	   	priceChangeTimeSpinner.setFont(displaySettings.getDefaultFont());
        
        onMarketPriceTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1));        
        onMarketPriceTimeSpinner.setFont(displaySettings.getDefaultFont());
        onMarketAlwaysShownCheckbox = new JCheckBox(bundle.getString("OnMarketAlwaysShown"));
        // While "always shown" is ticked, the on-market time spinner is disabled.
        onMarketAlwaysShownCheckbox.addItemListener(this);
        
        
        // Layout
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 1;		
		c.insets = new Insets(2, 2, 2, 2);
        // The table scroll pane spans grid columns 0–1 on row 0, and its weights of 1.0 give it
        // all the extra space.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(colorTable), c);
		c.gridx = 2;		
		c.gridwidth = 1;
		// The chooser panel has zero weight and keeps its preferred width, but fill BOTH,
		// inherited from the table's constraints, stretches it to the row height.
		c.weightx = 0;
		c.weighty = 0;
		add(chooserPanel, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        // The constraints object is reused for every later row. gridwidth 1, zero weights, a WEST
        // anchor and fill NONE carry through to each checkbox and the label row unless they are
        // changed again.
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        lastVolColourChangeCheckBox = new JCheckBox(bundle.getString("ShowLastVolumeColourChange"));
        add(lastVolColourChangeCheckBox, c);
        
        c.gridy = c.gridy + 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        flashBidOfferCheckBox = new JCheckBox(bundle.getString("FlashBidOfferPrices"));
        add(flashBidOfferCheckBox, c);

        c.gridy = c.gridy + 1;
        c.gridx = 0;
        tagOrderIndicatorCheckbox = new JCheckBox(bundle.getString("TAGOrderIndicator")); 
        add(tagOrderIndicatorCheckbox, c);
        
        c.gridy = c.gridy + 1;
		c.gridx = 0;
		// The label keeps a left inset and no right inset, and the spinner has no left inset, so
		// the two sit tight against each other.
		c.insets = new Insets(2, 6, 2, 0);
		add(new JLabel(bundle.getString("PriceChangeColorTime"), SwingConstants.RIGHT), c);		
		++c.gridx;
		c.insets = new Insets(2, 0, 2, 2);
		add(priceChangeTimeSpinner, c);
		++c.gridx;

        // No row is selected yet, so this leaves both Modify and Reset disabled.
        updateActionStates();
    }

    public void load() {
        // Throws away any colour edits not yet committed before the controls are refilled from
        // displaySettings.
        colorModel.abort();        
        
        lastVolColourChangeCheckBox.setSelected(displaySettings.isLastVolumeColourChangeSet());        
        flashBidOfferCheckBox.setSelected(displaySettings.isBidOfferFlashingRequired());
        priceChangeTimeSpinner.setValue(Utils.internInt(displaySettings.getPriceChangeColorTime()));
        onMarketPriceTimeSpinner.setValue(Utils.internInt(displaySettings.getOnMarketColorTime()));
        onMarketAlwaysShownCheckbox.setSelected(displaySettings.isOnMarketColorAlwaysShown());
        // This is set explicitly because setSelected fires itemStateChanged only when the state
        // actually changes.
        onMarketPriceTimeSpinner.setEnabled(!onMarketAlwaysShownCheckbox.isSelected());
        tagOrderIndicatorCheckbox.setSelected(displaySettings.tagMarketIndicator());     
        
        updateActionStates();
    }

    public void commit() {

        colorModel.commit();        
        
        displaySettings.setLastVolumeColourChange(lastVolColourChangeCheckBox.isSelected());       
        displaySettings.setBidOfferFlashing(flashBidOfferCheckBox.isSelected());
        
        // The cast holds because a SpinnerNumberModel built from int arguments holds Integer
        // values.
        Integer value = (Integer) priceChangeTimeSpinner.getValue();        
        displaySettings.setPriceChangeColorTime(value);
        value = (Integer) onMarketPriceTimeSpinner.getValue();           
        displaySettings.setOnMarketColorTime(value);
        displaySettings.setOnMarketColorAlwaysShown(onMarketAlwaysShownCheckbox.isSelected());
        
        displaySettings.setTAGMarketIndicator(tagOrderIndicatorCheckbox.isSelected());        

        // After commit the model's modified flags may differ, so Reset's state is recomputed.
        updateActionStates();
    }

    public void abort() {
    	colorModel.abort();
        updateActionStates();
    }

    public void resetToDefaults(boolean globalReset) {
        // Only the colour model is reverted here. The checkboxes and the spinner are set from
        // displaySettings defaults and are stored only when commit() runs.
        colorModel.revertToDefaults();
        updateActionStates();
        
        tagOrderIndicatorCheckbox.setSelected(displaySettings.defaultTAGMarketIndicator());
        flashBidOfferCheckBox.setSelected(displaySettings.getDefaultBidOfferFlashingRequired());        
        lastVolColourChangeCheckBox.setSelected(displaySettings.getDefaultLastVolumeColourChange());
        
        priceChangeTimeSpinner.setValue(Utils.internInt(displaySettings.getDefaultPriceChangeColorTime()));
    }    

    //---------------------------------------------------------- 
    // Action handling
    //---------------------------------------------------------- 
    /**
     * Get the color of the selected cell.
     */
    private Color getSelectedColor() {

        Color result = null;

        int index = colorTable.getSelectedRow();
        // Returns null when no row is selected (index -1).
        if (index != -1)
            result = colorModel.getColor(index);


        return result;
    }

    /**
     *Updates the actions state in accordance to the selected table cell.
     */
    private void updateActionStates() {

        resetAction.update();
        modifyAction.update();
    }

    //---------------------------------------------------------- 
    // Change and Item listeners
    //---------------------------------------------------------- 

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Mirrors the selected row's colour into the chooser. When the selection is cleared, the
        // chooser gets null.
        colorPanel.setSelectedColor(getSelectedColor());
        updateActionStates();
    }    

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateActionStates();
    }

    @Override
    public void tableChanged(TableModelEvent evt) {
        // setColor() and revertColor() change a row's modified state, so the table model's events
        // keep Reset's state current.
        updateActionStates();
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        onMarketPriceTimeSpinner.setEnabled(!onMarketAlwaysShownCheckbox.isSelected());        
    }

    //---------------------------------------------------------- 
    // Inner classes
    //---------------------------------------------------------- 
    private class ResetColorAction extends BasicAction {


        ResetColorAction() {

            super();

            putValue(SHORT_DESCRIPTION, bundle.getString("ResetColorText"));
            putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "ResetColor_image"));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            int index = PriceColorsPanel.this.colorTable.getSelectedRow();

            // Reverts only a row that has been modified, then disables itself until the next
            // update() recomputes it.
            if (index != -1 && colorModel.isModifiedColor(index)) {
            	colorModel.revertColor(index);
                setEnabled(false);
            }
        }

        /**
         * Updates the internal enabled state. 
         */
        public void update() {
            int index = PriceColorsPanel.this.colorTable.getSelectedRow();
            // Enabled only when a selected row has a colour that differs from its unmodified
            // value, according to isModifiedColor.
            setEnabled((index != -1 && colorModel.isModifiedColor(index)));
        }
    }

    private class ModifyColorAction extends BasicAction {


        ModifyColorAction() {

            super();

            putValue(SHORT_DESCRIPTION, bundle.getString("ModifyColorText"));
            putValue(SMALL_ICON, ImageManager.getLocalizedImageIcon(bundle, "ModifyColor_image"));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            int index = PriceColorsPanel.this.colorTable.getSelectedRow();

            // Both a selected row and a chosen colour are required; either one missing makes this
            // a no-op.
            Color selectedColor = colorPanel.getSelectedColor();

            if (index != -1 && selectedColor != null) {
                // Disables itself right after applying; updateActionStates() recomputes it on the
                // next selection, table or chooser change.
                colorModel.setColor(index, selectedColor);                    		
                setEnabled(false);
            }
        }

        /**
         * Updates the internal enabled state. 
         */
        public void update() {
            int index = PriceColorsPanel.this.colorTable.getSelectedRow();
            // Example: with row 3 selected but nothing chosen in the chooser, getSelectedColor()
            // is null and Modify stays disabled.
            setEnabled(index != -1 && colorPanel.getSelectedColor() != null);
        }
    }
}
