/*
 * Builds a panel that turns the current trade ticket's values into a named, reusable ticket
 * template with a shortcut key. The inner table model offers one row for each value the ticket can
 * contribute: six fixed rows for tradable, order type, account, lots, price and reference, plus
 * rows taken from the FIX algo tags of the current order type. The user ticks which rows to
 * include. Value cells read the live ticket model each time they are drawn. commit() checks the
 * inputs and resolves name clashes with existing templates and tools, then creates the template,
 * copies the ticked values into it and asks the ticket model to build the tool.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.FixAlgoUtil.FixTagID;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.Tool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingTool;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.font.FontManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 *  panel to adapt and name the template
 */

public class TemplatePanel extends JPanel {

    /**
     * Used only when building the algo rows throws.
     */
    private static Logger logger = Logger.getLogger(TemplatePanel.class);

    private JTextField nameField = new JTextField();
    private JCheckBox inToolBar = new JCheckBox("Toolbar");
    private JCheckBox inMenu = new JCheckBox("Menu");
    private TicketTemplateTableModel tableModel;
    /**
     * Shared with the inner table model, whose rows read it on every getValue and apply call.
     */
    private TradeTicketModel model;

    JTable table;
    TicketTemplate template;
    JWTKeystrokeEntryField shortcut;

    /**
     * Used by the Start/End Date rows; timeFormat is used by the Start/End Time rows.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public TemplatePanel(TradeTicketModel model) {
        this.model = model;
        // The table model is an inner class that reads model in its own constructor, so model must
        // be assigned first. The shortcut field is built after the table because it takes the
        // table as its argument.
        tableModel = new TicketTemplateTableModel();
        table = new JTable(tableModel);
        shortcut = new JWTKeystrokeEntryField(table);
        setLayout(new BorderLayout());
        add(createCenterPanel(), BorderLayout.CENTER);
    }

    private Component createCenterPanel() {

        JPanel placementPanel = new JPanel();
        JPanel result = new JPanel(new BorderLayout(3, 3));
        JPanel centerPanel = new JPanel(new BorderLayout(3, 3));


        // Preferred widths of 70, 180 and 10 give most space to the value column and keep the
        // checkbox column narrow.
        table.getColumnModel().getColumn(0).setPreferredWidth(70);
        table.setBackground(getBackground());
        table.getColumnModel().getColumn(1).setPreferredWidth(180);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.setOpaque(false);
        // Overriding getFont makes every name cell use a bold form of the panel's font. The font
        // is derived again on each call, so it follows later font changes.
        table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
            @Override
            public Font getFont() {
                return TemplatePanel.this.getFont().deriveFont(Font.BOLD);
            }
        });
        table.setShowVerticalLines(false);
        table.setShowGrid(false );
        // Row height follows the default font size plus 5 pixels, so size 12 gives 17-pixel rows.
        table.setRowHeight(FontManager.getDefaultFontSize() + 5);
        centerPanel.add(table);

        result.add(centerPanel, BorderLayout.CENTER);
        result.add(placementPanel, BorderLayout.SOUTH);
        JPanel namePanel = new JPanel(new LabelEditLayout());
        nameField.setColumns(10);
        namePanel.add(nameField, "Name");
        namePanel.add(shortcut, "Shortcut key");

        result.add(namePanel, BorderLayout.NORTH);

        result.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        namePanel.setBorder(BorderFactory.createTitledBorder("Ticket"));
        placementPanel.setBorder(BorderFactory.createTitledBorder("Available In"));
        centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Include Values"), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        placementPanel.add(inToolBar);
        placementPanel.add(inMenu);

        return result;
    }


    /**
     * Returns true only after a template and its tool have been created. On each failed check it
     * shows an error or confirm dialog and returns false, so the panel stays open for correction.
     */
    public boolean commit() {

        KeyStroke keyStroke = shortcut.getKeyStroke();
        String name = nameField.getText();
        // Accepts names of 1 to 6 characters, so "ABCDEFG" with 7 characters is rejected.
        if (name == null || name.length() == 0 || name.length() > 6) {
            JOptionPane.showMessageDialog(this, "Please enter a name. (1 to 6 letters)", "template", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (keyStroke == null) {
            JOptionPane.showMessageDialog(this, "Please select a shortcut key", "template", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // This check runs before any existing template is replaced. When overriding a template,
        // reusing that template's own key is therefore refused, because the key is still
        // registered at this point.
        if (GlobalHotkeyManager.getInstance().isKeyStrokeInUse(keyStroke)) {
            JOptionPane.showMessageDialog(this, "Selected shortcut key is already in use or reserved. Please select another shortcut", "template", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The counter is kept up to date by setValueAt as rows are ticked and unticked.
        if (tableModel.getValuesIncluded() == 0) {
            JOptionPane.showMessageDialog(this, "Please select at least one value to include", "template", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Templates and tools are both looked up by name. A tool with this name but no template is
        // some other tool and blocks the name.
        TicketTemplate existingTemplate = TicketTemplate.getTemplate(name);
        Tool existingTool = ToolBarModel.getInstance().getTool(name);

        if (existingTemplate != null) {
            //template already in use
            int result = JOptionPane.showConfirmDialog(this, "Template already in use. Do you want to override exising?", "template", JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return false;
            } else {
                // When the user agrees to override, the old tool and its hotkey are released
                // before the replacement is created.
                if (existingTool != null) {
                    //remove the old one
                    ToolBarModel.getInstance().removeElement(existingTool);
                    // The cast requires the tool found under this name to be a TradingTool.
                    GlobalHotkeyManager.getInstance().remove(((TradingTool) existingTool).getShortcutKey());
                }
            }
        } else {
            if (existingTool != null) {
                JOptionPane.showMessageDialog(this, "The name " + name + " is already in use. Please select another", "template", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Only the ticked rows are copied into the new template. The ticket mode is set afterwards
        // and always, whatever rows were ticked.
        TicketTemplate template = TicketTemplate.createTemplate(name);
        tableModel.apply(template);
        template.setTicketMode(model.getTicketMode());
        // Passes the placement checkboxes and the chosen keystroke on to the ticket model, which
        // builds the tool.
        model.createTemplateTool(template, inToolBar.isSelected(), inMenu.isSelected(), keyStroke);
        return true;
    }

    /**
     * One table row: a display name, an include flag that starts false, a getValue for the Value
     * column and an apply that copies the live value into a template.
     */
    private abstract class TemplateValue {
        private String name;
        private boolean isIncluded;

        public TemplateValue(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract Object getValue();

        public abstract void apply(TicketTemplate template);

        public boolean isIncluded() {
            return isIncluded;
        }

        public void setIncluded(boolean included) {
            isIncluded = included;
        }
    }

    /**
     * Rows are fixed when the model is constructed, from the order type at that moment. Changing
     * the order type later does not add or remove rows.
     */
    private class TicketTemplateTableModel extends AbstractTableModel {
        private TemplateValue values[];
        private int valuesIncluded;

        public TicketTemplateTableModel() {
        	
        	//add the static variables
        	OrderType orderType = model.getOrderType();
            ArrayList<TemplateValue> templates = new ArrayList<TemplateValue>();
          
            
            templates.add(new TemplateValue("Tradable") {
                public Object getValue() {
                    Tradable selectedTradable = model.getSelectedTradable();
                    // Shows an empty string when no tradable is selected, so the cell stays blank.
                    return selectedTradable == null ? "" : selectedTradable.getFullDisplayName();
                }

                @Override
                public void apply(TicketTemplate template) {
                    template.setTradable(model.getSelectedTradable());
                }
            });
            templates.add(new TemplateValue("Order Type") {
                public Object getValue() {
                    return model.getOrderType();
                }

                @Override
                public void apply(TicketTemplate template) {
                    OrderType type = model.getOrderType();
                    // A null order type is skipped, and the template stores only the type's id.
                    if (type != null) {
                        template.setOrderType(type.getOrderTypeId());
                    }
                }
            });
            templates.add(new TemplateValue("Account") {

                @Override
                public Object getValue() {
                    return model.getSelectedAccount();
                }

                @Override
                public void apply(TicketTemplate template) {
                    template.setAccount(model.getSelectedAccount());
                }
            });

            templates.add(new TemplateValue("Lots") {
                @Override
                public Object getValue() {
                    return model.getLots();
                }

                @Override
                public void apply(TicketTemplate template) {
                    template.setLots(model.getLots());
                }
            });
            templates.add(new TemplateValue("Price"){
                @Override
                public Object getValue() {
                    // Uses the price at index 0.
                    return model.getPrice(0);
                }

                @Override
                public void apply(TicketTemplate template){
                    template.setPrice(model.getPrice(0));
                }
            });
            templates.add(new TemplateValue("Reference"){
                @Override
                public Object getValue() {
                    return model.getReference();
                }

                @Override
                public void apply(TicketTemplate template){
                    template.setReference(model.getReference());
                }
            });

            // One try covers all algo rows. If any tag throws, the error is logged and the rows
            // added before it are kept.
            try{
                // Only FIX algo order types contribute extra rows.
                if(OrderType.isFixAlgo(orderType.getOrderTypeId())){
                    List<AlgoTag> algos = orderType.getAlgoTags();

                    if(algos != null){
                        // The tag is final so the anonymous rows can capture it. Each row reads
                        // its value from the model at call time, not when the row is built.
                        for(final AlgoTag tag : algos){
                            if(tag.getTag().equals(FixTagID.VOLUME.tagID())){
                                //volume is not offered as a template value
                            }else{
                                // A start-time tag yields two rows, a date and a time. Both read
                                // the same tag value and split it with the calendar helpers below.
                                if(tag.getTag().equals(FixTagID.START_TIME.tagID())){
                                    templates.add(new TemplateValue("Start Date"){
                                        @Override
                                        public void apply(TicketTemplate template) {
                                            Calendar calendar = giveDateCalendar(tag);
                                            template.setStartDate(calendar.getTime());
                                        }

                                        @Override
                                        public Object getValue() {
                                            Calendar calendar = giveDateCalendar(tag);
                                            return dateFormat.format(calendar.getTime());
                                        }
                                    });
                                    templates.add(new TemplateValue("Start Time"){
                                        @Override
                                        public void apply(TicketTemplate template) {
                                            Calendar calendar = giveTimeCalendar(tag);
                                            template.setStartTime(calendar.getTime());
                                        }

                                        @Override
                                        public Object getValue() {
                                            Calendar calendar = giveTimeCalendar(tag);
                                            return timeFormat.format(calendar.getTime());
                                        }
                                    });

                                }else if(tag.getTag().equals(FixTagID.END_TIME.tagID())){
                                    // An end-time tag is split into date and time rows in the same
                                    // way as the start tag.
                                    templates.add(new TemplateValue("End Date"){
                                        @Override
                                        public void apply(TicketTemplate template) {
                                            Calendar calendar = giveDateCalendar(tag);
                                            template.setEndDate(calendar.getTime());
                                        }

                                        @Override
                                        public Object getValue() {
                                            Calendar calendar = giveDateCalendar(tag);
                                            return dateFormat.format(calendar.getTime());
                                        }
                                    });
                                    templates.add(new TemplateValue("End Time"){
                                        @Override
                                        public void apply(TicketTemplate template) {
                                            Calendar calendar = giveTimeCalendar(tag);
                                            template.setEndTime(calendar.getTime());
                                        }

                                        @Override
                                        public Object getValue() {
                                            Calendar calendar = giveTimeCalendar(tag);
                                            return timeFormat.format(calendar.getTime());
                                        }
                                    });
                                }else{
                                    // Any other tag gets a row named by its display name, showing
                                    // the raw algo value.
                                    templates.add(new TemplateValue(tag.getDisplayName()){
                                        @Override
                                        public Object getValue() {
                                            return model.getAlgoValue(tag).getValue();
                                        }

                                        @Override
                                        public void apply(TicketTemplate template) {
                                            Object value = model.getAlgoValue(tag).getValue();
                                            // Only five tags have setters, so an included row for
                                            // any other tag adds nothing to the template.
                                            // Threshold value, slice time and peg offset must hold
                                            // Integer values for these casts.
                                            if(tag.getTag().equals(FixTagID.THRESHOLD_TYPE.tagID())){
                                                template.setThresholdType(value.toString());
                                            }else if(tag.getTag().equals(FixTagID.THRESHOLD_VALUE.tagID())){
                                                template.setThresholdValue((Integer)value);
                                            }else if(tag.getTag().equals(FixTagID.SLICE_TIME_TO_MARKET.tagID())){
                                                template.setSliceTimeToMarket((Integer)value);
                                            }else if(tag.getTag().equals(FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID())){
                                                template.setSliceToMarketOption(value.toString());
                                            }else if(tag.getTag().equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID())){
                                                template.setPegOffsetOverride((Integer)value);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){
                logger.error("Error at validating Fix Algo fields");
            }
            // Fixes the row count for the life of the model.
            values = templates.toArray(new TemplateValue[0]);
        }


        public int getRowCount() {
            return values.length;
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return "Name";
                case 1:
                    return "Value";
                case 2:
                    return "Included";
            }
            // A column index outside 0 to 2 gets an empty header.
            return "";
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return Boolean.class;
            }
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the Included column is editable, and its Boolean class makes JTable show it as
            // a checkbox.
            return columnIndex == 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TemplateValue v = values[rowIndex];
            switch (columnIndex) {
                case 0:
                    return v.getName();
                case 1:
                    // Read live from the ticket model each time the cell is drawn.
                    return v.getValue();
                case 2:
                    return v.isIncluded();
                default:
                    return null;
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 2) {
                Boolean b = (Boolean) aValue;
                // The early return keeps valuesIncluded equal to the number of ticked rows.
                // Ticking an already ticked row leaves the count unchanged instead of raising it
                // to 2.
                if (b.booleanValue() == values[rowIndex].isIncluded()) {
                    return;
                }
                values[rowIndex].setIncluded(b);
                if (b) {
                    valuesIncluded++;
                } else {
                    valuesIncluded--;
                }
            }
        }

        public void apply(TicketTemplate template) {

            // Included rows are applied in table order, fixed rows first and then algo rows.
            for (TemplateValue v : values) {
                if (v.isIncluded()) {
                    v.apply(template);
                }
            }
        }

        public int getValuesIncluded() {
            return valuesIncluded;
        }
        
        /**
         * Keeps today's date and takes only the hour, minute and second from the tag's value,
         * which must be a Date. A value of 14:30:00 on any day gives today at 14:30:00.
         */
        private Calendar giveTimeCalendar(AlgoTag tag){
            Date value = (Date)model.getAlgoValue(tag).getValue();
            Calendar selectedCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(value.getTime());
            currentCalendar.set(Calendar.HOUR_OF_DAY, selectedCalendar.get(Calendar.HOUR_OF_DAY));
            currentCalendar.set(Calendar.MINUTE, selectedCalendar.get(Calendar.MINUTE));
            currentCalendar.set(Calendar.SECOND, selectedCalendar.get(Calendar.SECOND));
            return currentCalendar;
        }

        /**
         * Keeps the current time of day and replaces year, month and day with those of the tag's
         * value, which must be a Date.
         */
        private Calendar giveDateCalendar(AlgoTag tag){
            Date value = (Date)model.getAlgoValue(tag).getValue();
            Calendar selectedCalendar = Calendar.getInstance();
            Calendar currentCalendar = Calendar.getInstance();
            selectedCalendar.setTimeInMillis(value.getTime());
            currentCalendar.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DATE));
            return currentCalendar;
        }
    }
}
