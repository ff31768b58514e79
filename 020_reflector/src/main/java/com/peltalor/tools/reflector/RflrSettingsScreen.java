/*
 * Builds the reflector tool's "General" settings page out of nine SettingsPanel inner classes,
 * each registered with the screen and placed in a two-row grid. Every panel follows the same
 * cycle: load copies stored values into its controls, the user edits them, resetToDefaults puts
 * default values into the controls only, and commit writes the controls back. Most values live on
 * the RflrTool held by the screen. The reflector row count and the bid/offer column order are read
 * from and written to displaySettings instead. Numeric fields all come from the shared
 * createSpinner helper, and two panels also call load from their own constructors.
 */
package com.peltalor.tools.reflector;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.layoutmanagers.SandwichLayout;
import com.peltalor.util.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Container screen for the reflector settings: the constructor stores the tool and builds the
 * whole layout, and the panels do the loading and saving.
 */
class RflrSettingsScreen extends SettingsScreen
{
    /**
     * Shared by every inner panel, since the non-static inner classes read and write settings
     * through this field rather than holding their own reference.
     */
    private RflrTool tool;

    /**
     * The tool must be assigned before initGUI runs, because panel constructors such as the
     * reverse/flatten and inside-market style panels call load, which reads from tool at once.
     */
    public RflrSettingsScreen(RflrTool tool)
    {
        this.tool = tool;

        initGUI();
    }

    /**
     * Spinner starting at 0 with a floor of 0, used for width, height, flash count and flash
     * interval.
     */
    private JSpinner createSpinner()
    {
        return createSpinner(0, 0);
    }

    /**
     * Builds an integer spinner ranging from minimum to Integer.MAX_VALUE with step 1, starting at
     * value; for example (1, 1) gives the row-count spinner, which cannot go below 1.
     */
    private JSpinner createSpinner(int value, int minimum)
    {
        // SpinnerNumberModel itself rejects a value outside its bounds, so this check reports the
        // bad argument pair first with its own message.
        if (minimum > value)
        {
            throw new IllegalArgumentException("The minimum value is greater than the current value");
        }

        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, minimum, Integer.MAX_VALUE, 1));

        // The default spinner editor is a JSpinner.NumberEditor, so the cast reaches its formatted
        // text field for styling.
        JFormattedTextField tf = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();

        // Left alignment and a five-column width keep every spinner on the page the same narrow
        // size whatever its value.
        tf.setHorizontalAlignment(SwingConstants.LEFT);
        tf.setColumns(5);
        // One-shot listener: on the first loss of focus it removes itself and then sets the model
        // to its current value again.
        spinner.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // Removing the listener before touching the model means later focus losses run
                // nothing, so the reassignment happens at most once per spinner.
                spinner.removeFocusListener(this);
                spinner.getModel().setValue(spinner.getModel().getValue());
            }
        });
        return spinner;
    }

    /**
     * Creates the nine panels, registers them with the screen, and then nests them: the top row
     * holds a left stack and a right stack, and the bottom row holds the inside-market panel
     * beside a column of two smaller panels.
     */
    public void initGUI()
    {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // The screen keeps no fields for these panels; after registerPanel and add they are
        // reached only through the screen.
        RflrColumnOrderPanel columnOrderPanel = new RflrColumnOrderPanel();
        RflrMouseWheelSettingsPanel mouseWheelSettingsPanel = new RflrMouseWheelSettingsPanel();
        RflrDOMPanel rflrDOMPanel = new RflrDOMPanel();
        RflrEnableComponentsPanel enableComponentsPanel = new RflrEnableComponentsPanel();
        RflrReverseFlattenPanel reverseFlattenPanel = new RflrReverseFlattenPanel();
        RflrInsideMarketPanel insideMarketPanel = new RflrInsideMarketPanel();
        RflrAmendmentPanel amendmentPanel = new RflrAmendmentPanel();
        RflrSizePanel sizePanel = new RflrSizePanel();
        RflrInsideMarketStylePanel insideMarketStylePanel = new RflrInsideMarketStylePanel();

        // All nine panels are registered, including those nested inside sub-panels, so each one
        // takes part in the screen's load, commit, abort and reset cycle.
        registerPanel(columnOrderPanel);
        registerPanel(mouseWheelSettingsPanel);
        registerPanel(rflrDOMPanel);
        registerPanel(enableComponentsPanel);
        registerPanel(reverseFlattenPanel);
        registerPanel(insideMarketPanel);
        registerPanel(amendmentPanel);
        registerPanel(sizePanel);
        registerPanel(insideMarketStylePanel);

        // GridLayout with a nonzero row count works out the columns from the number of children,
        // so with two children added this row splits into two equal halves despite the 3.
        JPanel topRow = new JPanel(new GridLayout(1, 3));
        JPanel bottomRow = new JPanel(new GridLayout(1, 2));
        // SandwichLayout arguments: the array holds proportional shares, the next value the
        // orientation (7 stacks) and the last the gap. Here the three stacked panels get 30/30/40
        // of the height with no gap between them. The array needs one entry per child added below.
        JPanel topLeft = new JPanel(new SandwichLayout(new int[] { 30, 30, 40 }, 7, 0));
        // Right stack: the size panel takes half the height and a further sandwich of
        // reverse/flatten and mouse-wheel settings takes the other half.
        JPanel topRight = new JPanel(new SandwichLayout(new int[] { 50, 50 }, 7, 0));
        // Zero rows means the column grows one row per child, giving the style and amendment
        // panels equal height.
        JPanel bottomRight = new JPanel(new GridLayout(0, 1));

        topRow.add(topLeft);
        topRow.add(topRight);
        bottomRow.add(insideMarketPanel);
        bottomRow.add(bottomRight);

        topLeft.add(columnOrderPanel);
        topLeft.add(rflrDOMPanel);
        topLeft.add(enableComponentsPanel);

        topRight.add(sizePanel);
        // Within the lower half of the right stack, reverse/flatten gets 60 and the mouse-wheel
        // panel 40 of the height.
        JPanel topRightSouthPanel = new JPanel(new SandwichLayout(new int[] { 60, 40 }, 7, 0));
        topRightSouthPanel.add(reverseFlattenPanel);
        topRightSouthPanel.add(mouseWheelSettingsPanel);
        topRight.add(topRightSouthPanel);

        bottomRight.add(insideMarketStylePanel);
        bottomRight.add(amendmentPanel);

        // The screen uses a vertical BoxLayout, so the top row sits above the bottom row.
        this.add(topRow);
        this.add(bottomRow);

        // This name is the screen's own component name.
        setName("General");
    }

    /**
     * Empty, because initGUI in the constructor already builds everything and loading is left to
     * each panel.
     */
    public void init() {}

    /**
     * Window width, height and reflector row count. It also has a button that copies these values
     * from the window that was selected before, into the spinners only.
     */
    class RflrSizePanel extends SettingsPanel
    {
        private JSpinner widthSpinner;
        private JSpinner heightSpinner;
        private JSpinner rowCountSpinner;

        RflrSizePanel()
        {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("ReflectorSizeSettings")));

            widthSpinner = createSpinner();
            heightSpinner = createSpinner();
            // Row count starts at 1 with a floor of 1, while width and height may be 0.
            rowCountSpinner = createSpinner(1, 1);

            JLabel saveT = new JLabel(bundle.getString("Reflector_settings_defaults_t"));
            JButton save = new JButton(bundle.getString("Reflector_settings_defaults_b"));

            save.setMargin(new Insets(2, 0, 2, 0));
            // The copied values only reach the spinners. They become settings once commit runs,
            // like any value typed by hand.
            save.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    // The previously selected window is used, not the selected one, since pressing
                    // this button inside the settings window can change which window is selected.
                    ManagedWindow w = DesktopController.getInstance().getActiveDesktop().getPreviousSelectedWindow();

                    // Only reflector windows have a row count to copy. Any other window, or no
                    // window, falls through to the message branch.
                    if(w instanceof RflrWindow)
                    {
                        widthSpinner.setValue(w.getWindowSize().width);
                        heightSpinner.setValue(w.getWindowSize().height);

                        RflrWindow rw = (RflrWindow) w;

                        // The row count comes from the window's models, not from its pixel height,
                        // so it is copied separately from the size.
                        rowCountSpinner.setValue(rw.getRowCountOfRowsInTheModels());
                    }
                    else
                    {
                        // The message is posted on the currently selected window, which the code
                        // casts to JWTWindowPane.
                        w = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
                        MessagePoster.userMessage(bundle.getString("Reflector_settings_defaults_e"), Message.MessageSeverity.INFO, (JWTWindowPane) w);
                    }
                }
            });

            JLabel note = new JLabel(bundle.getString("Reflector_settings_notes"), SwingConstants.CENTER);
            note.setForeground(Color.RED);

            // Three grid columns: label, spinner and, on the first row only, the button in column
            // 2 beside the description text that spans columns 0 and 1.
            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.insets = new Insets(0, 0, 5, 0);
            gbc.anchor = GridBagConstraints.WEST;
            add(saveT, gbc);

            gbc.gridx = 2;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(0, 5, 5, 0);
            add(save, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("Reflector_settings_width")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(widthSpinner, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("Reflector_settings_height")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(heightSpinner, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("Reflector_settings_rows")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(rowCountSpinner, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.gridwidth = 2;
            gbc.insets = new Insets(10, 0, 0, 0);
            add(note, gbc);

            // A glue cell spanning all three columns takes all extra width and height through its
            // weights, so the controls stay packed at the top left of the border.
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.gridwidth = 3;
            gbc.weighty = 1.0D;
            gbc.weightx = 1.0D;
            gbc.fill = GridBagConstraints.BOTH;
            add(Box.createGlue(), gbc);
        }

        public void abort() {}

        /**
         * Row count goes to displaySettings while width and height go to the tool as one
         * Dimension, so load has to read them back from the same two places.
         */
        public void commit()
        {
            int width = (Integer) widthSpinner.getValue();
            int height = (Integer) heightSpinner.getValue();
            displaySettings.setReflectorRowCount((Integer) rowCountSpinner.getValue());
            tool.setWindowSize(new Dimension(width, height));
        }

        /**
         * Split from load so the two size spinners are always filled together from a single
         * Dimension read.
         */
        private void loadSize()
        {
            Dimension dim = tool.getWindowSize();

            widthSpinner.setValue(dim.width);
            heightSpinner.setValue(dim.height);
        }

        /**
         * Reads the row count from displaySettings and the size from the tool, mirroring where
         * commit writes them.
         */
        public void load()
        {
            rowCountSpinner.setValue(displaySettings.getReflectorRowCount());
            loadSize();
        }

        /**
         * Changes only the controls: the large default size and 10 rows reach the tool and
         * displaySettings when commit runs.
         */
        public void resetToDefaults(boolean globalReset)
        {
            widthSpinner.setValue(RflrTool.DEFAULT_LARGE_WIDTH);
            heightSpinner.setValue(RflrTool.DEFAULT_LARGE_HEIGHT);
            rowCountSpinner.setValue(10);
        }
    }

    /**
     * Chooses a TradeAction for the flatten and reverse commands, each from a combo box listing
     * every TradeAction constant.
     */
    class RflrReverseFlattenPanel extends SettingsPanel
    {
        private JComboBox reverseCombo;
        private JComboBox flattenCombo;

        RflrReverseFlattenPanel()
        {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("Reflector_settings_reverse_flatten")));
            reverseCombo = new JComboBox();
            // Each combo gets its own model built from values(), so both list every action in
            // declaration order and select independently.
            reverseCombo.setModel(new DefaultComboBoxModel(RflrTool.TradeAction.values()));
            flattenCombo = new JComboBox();
            flattenCombo.setModel(new DefaultComboBoxModel(RflrTool.TradeAction.values()));
            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.anchor = GridBagConstraints.WEST;
            // Flatten is placed on the first row and Reverse on the second. The Reverse row adds a
            // 5-pixel top inset to separate them.
            add(new JLabel(bundle.getString("Flatten")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(flattenCombo, gbc);

            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(5, 0, 0, 0);
            add(new JLabel(bundle.getString("Reverse")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(5, 5, 0, 0);
            add(reverseCombo, gbc);

            // Glue in the next row absorbs the extra space so the two rows stay at the top.
            gbc.gridy++;
            gbc.weighty = 1.0D;
            gbc.weightx = 1.0D;
            gbc.fill = GridBagConstraints.BOTH;
            add(Box.createGlue(), gbc);
            // Loading here fills the combos from the tool as soon as the panel exists, before the
            // screen shows it.
            load();
        }

        /**
         * setSelectedItem matches by equals against the model's constants, so the tool's current
         * action appears selected.
         */
        public void load()
        {
            reverseCombo.setSelectedItem(tool.getReverse());
            flattenCombo.setSelectedItem(tool.getFlatten());
        }

        /**
         * The casts hold because both models contain only TradeAction values, and one of them is
         * always selected once load has run.
         */
        public void commit()
        {
            tool.setReverse((RflrTool.TradeAction) reverseCombo.getSelectedItem());
            tool.setFlatten((RflrTool.TradeAction) flattenCombo.getSelectedItem());
        }

        public void abort() {}

        /**
         * Like the other panels, this only changes the controls. The defaults reach the tool when
         * commit runs.
         */
        public void resetToDefaults(boolean globalReset)
        {
            reverseCombo.setSelectedItem(RflrTool.TradeAction.NO_ACTION);
            flattenCombo.setSelectedItem(RflrTool.TradeAction.NO_ACTION);
        }
    }

    /**
     * Price and volume amendment settings: a checkbox picks fixed or dropped price handling, and
     * two grouped radio buttons pick pro-rata or queue-based volume handling.
     */
    class RflrAmendmentPanel extends SettingsPanel
    {
        private JCheckBox fixPrice;
        private JRadioButton splitAmend;
        private JRadioButton fifoAmend;

        RflrAmendmentPanel()
        {
            // LabelEditLayout takes the row label as the add constraint, so each add below pairs a
            // control with its label text.
            setLayout(new LabelEditLayout());
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("ReflectorAmendmentSettings")));

            fixPrice = new JCheckBox(bundle.getString("SettingsEnable"));
            splitAmend = new JRadioButton(bundle.getString("SettingsProRata"));
            fifoAmend = new JRadioButton(bundle.getString("SettingsQueueBased"));


            // Grouping makes the two volume options exclusive. Within a ButtonGroup,
            // setSelected(false) leaves the selection unchanged, so only a true call switches it.
            ButtonGroup bg = new ButtonGroup();
            bg.add(splitAmend);
            bg.add(fifoAmend);

            JPanel amendOrderPanel = new JPanel();
            amendOrderPanel.setLayout(new BoxLayout(amendOrderPanel, BoxLayout.Y_AXIS));
            amendOrderPanel.add(splitAmend);
            amendOrderPanel.add(fifoAmend);

            // The checkbox has the "enable" caption while its row label names price amendment:
            // checked commits FIX_PRICE_AMEND and unchecked DROP_PRICE_AMEND.
            add(fixPrice, bundle.getString("SettingsPriceAmend"));
            add(amendOrderPanel, bundle.getString("SettingsVolumeAmend"));
        }

        public void abort() {}

        /**
         * The price method is always written. The volume method is written only when one of the
         * two radio buttons is selected, and otherwise the tool's value is left unchanged.
         */
        public void commit()
        {
            if (fixPrice.isSelected())
            {
                tool.setPriceAmendMethod(RflrTool.FIX_PRICE_AMEND);
            }
            else
            {
                tool.setPriceAmendMethod(RflrTool.DROP_PRICE_AMEND);
            }

            // The buttons share a group, so at most one of these two tests passes.
            if (fifoAmend.isSelected())
            {
                tool.setVolumeAmendMethod(RflrTool.FIFO_AMEND);
            }

            if (splitAmend.isSelected())
            {
                tool.setVolumeAmendMethod(RflrTool.SPLIT_AMEND);
            }
        }

        /**
         * For a volume method that is neither SPLIT_AMEND nor FIFO_AMEND, both calls pass false,
         * which in a ButtonGroup keeps whichever button was already selected.
         */
        public void load()
        {
            fixPrice.setSelected(tool.getPriceAmendMethod() == RflrTool.FIX_PRICE_AMEND);
            splitAmend.setSelected(tool.getVolumeAmendMethod() == RflrTool.SPLIT_AMEND);
            fifoAmend.setSelected(tool.getVolumeAmendMethod() == RflrTool.FIFO_AMEND);
        }

        /**
         * Defaults in the controls only: fixed price and queue-based volume. Setting split to
         * false does nothing in the group; selecting fifo is what switches the choice.
         */
        public void resetToDefaults(boolean globalReset)
        {
            fixPrice.setSelected(true);
            splitAmend.setSelected(false);
            fifoAmend.setSelected(true);
        }
    }

    /**
     * Chooses whether inside-market information is shown in the side panel or in pop-ups, using
     * two grouped radio buttons.
     */
    private class RflrInsideMarketStylePanel extends SettingsPanel
    {
        private JRadioButton onSide;
        private JRadioButton popUps;

        RflrInsideMarketStylePanel()
        {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("SettingsMarketStyle")));

            onSide = new JRadioButton(bundle.getString("SettingsSidePanel"));
            popUps = new JRadioButton(bundle.getString("SettingsPopups"));


            // The group keeps the two choices exclusive, and setSelected(false) on either one
            // leaves the group's selection unchanged.
            ButtonGroup bg = new ButtonGroup();
            bg.add(onSide);
            bg.add(popUps);

            JPanel optionsPanel = new JPanel();
            optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
            optionsPanel.add(onSide);
            optionsPanel.add(popUps);

            // The layout is set after the options panel is built, and its add constraint supplies
            // the row label text.
            setLayout(new LabelEditLayout());
            add(optionsPanel, bundle.getString("SettingsMarketPosition"));

            // Loads at construction so a button reflects the tool's style right away.
            load();
        }

        /**
         * A style other than the two constants selects neither button, through a true call.
         */
        public void load()
        {
            onSide.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL);
            popUps.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS);
        }

        /**
         * Any state where onSide is not selected commits IN_POPUPS, including the case where
         * neither button is selected.
         */
        public void commit()
        {
            if (onSide.isSelected())
            {
                tool.setInsideMarketStyle(InsideMarketStyle.IN_SIDE_PANEL);
            }
            else
            {
                tool.setInsideMarketStyle(InsideMarketStyle.IN_POPUPS);
            }
        }

        /**
         * Unlike the other panels, abort restores both buttons from the tool, discarding any
         * unsaved choice in this panel.
         */
        public void abort()
        {
            onSide.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL);
            popUps.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS);
        }

        /**
         * Pop-ups is the default; the false call on onSide has no effect in the group, and popUps'
         * true call switches the selection.
         */
        public void resetToDefaults(boolean globalReset)
        {
            onSide.setSelected(false);
            popUps.setSelected(true);
        }
    }

    /**
     * Inside-market indicator settings. barSize is 1 for small, 2 for medium and 3 for large. It
     * is set by the radio buttons' action listeners, not by reading the buttons when committing.
     * So a button changed only with setSelected does not update barSize, which must then be set
     * alongside it, as resetToDefaults does.
     */
    class RflrInsideMarketPanel extends SettingsPanel
    {
        /**
         * Flash count and interval spinners start at 0 with a floor of 0.
         */
        private JSpinner numberOfFlashSpinner;
        private JSpinner flashIntervalSpinner;
        private JSpinner maxRowsInsideMarketTicker;
        /**
         * Holds the chosen bar size between the button clicks and commit; load seeds it from the
         * tool.
         */
        private int barSize;
        private JRadioButton largeBtn;
        private JRadioButton mediumBtn;
        private JRadioButton smallBtn;
        private JCheckBox marketIndicatorChk;

        /**
         * The LabelEditLayout set first is replaced by the GridBagLayout below before any child is
         * added, so all positions come from GridBagConstraints.
         */
        RflrInsideMarketPanel()
        {
            setLayout(new LabelEditLayout());
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("InsideMarketIndicatorSettings")));
            numberOfFlashSpinner = createSpinner();
            flashIntervalSpinner = createSpinner();
            // The ticker row spinner starts at 6 with a floor of 0, unlike the other spinners,
            // which start at 0.
            maxRowsInsideMarketTicker = createSpinner(6, 0);
            JPanel barSizePanel = new JPanel();
            barSizePanel.setLayout(new BoxLayout(barSizePanel, BoxLayout.Y_AXIS));
            ButtonGroup bg = new ButtonGroup();
            largeBtn = new JRadioButton(bundle.getString("BarSizeLarge"));
            // Each listener runs only on a user action such as a click, so a click on large sets
            // barSize to 3, medium to 2, and small to 1.
            largeBtn.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    barSize = 3;
                }
            });
            bg.add(largeBtn);
            barSizePanel.add(largeBtn);
            mediumBtn = new JRadioButton(bundle.getString("BarSizeMedium"));
            mediumBtn.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    barSize = 2;
                }
            });
            bg.add(mediumBtn);
            barSizePanel.add(mediumBtn);
            smallBtn = new JRadioButton(bundle.getString("BarSizeSmall"));
            smallBtn.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    barSize = 1;
                }
            });
            smallBtn.setSelected(barSize == 2);
            marketIndicatorChk = new JCheckBox(bundle.getString("SettingsEnable"));
            bg.add(smallBtn);
            barSizePanel.add(smallBtn);

            // Two columns: labels in column 0 and controls in column 1, with a glue row at the
            // bottom.
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.anchor = GridBagConstraints.WEST;
            // The "BarSize" label spans the three rows of large, medium and small, which are
            // stacked in column 1.
            gbc.gridheight = 3;
            add(new JLabel(bundle.getString("BarSize")), gbc);
            gbc.gridx++;
            gbc.gridheight = 1;
            add(largeBtn, gbc);
            gbc.gridy++;
            add(mediumBtn, gbc);
            gbc.gridy++;
            add(smallBtn, gbc);
            gbc.gridx = 0;
            gbc.gridy++;
            add(new JLabel(bundle.getString("SettingsNumFlashed")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(numberOfFlashSpinner, gbc);
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("SettingsFlashInterval")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(flashIntervalSpinner, gbc);
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("SettingsPopupRows")), gbc);
            gbc.gridx++;
            gbc.insets = new Insets(0, 5, 0, 0);
            // fill stays NONE for the following cells until the glue row, so the ticker spinner
            // keeps its preferred width.
            gbc.fill = GridBagConstraints.NONE;
            add(maxRowsInsideMarketTicker, gbc);
            // gridx is still 1 here, so this explanatory label sits directly under the ticker
            // spinner, not in the label column.
            gbc.gridy++;
            gbc.insets = new Insets(0, 5, 0, 0);
            add(new JLabel(bundle.getString("SettingsZeroRows")), gbc);
            gbc.gridx = 0;
            gbc.gridy++;
            gbc.insets = new Insets(0, 0, 0, 0);
            add(new JLabel(bundle.getString("MarketIndicatorEnabled")), gbc);
            gbc.gridx++;
            add(marketIndicatorChk, gbc);
            gbc.gridy++;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1.0D;
            gbc.weightx = 1.0D;
            add(Box.createGlue(), gbc);
        }

        public void abort() {}

        /**
         * Writes the spinners, barSize and the checkbox to the tool; barSize is whatever the last
         * click, load or reset set.
         */
        public void commit()
        {
            tool.setNumberOfFlashes((Integer) numberOfFlashSpinner.getValue());
            tool.setFlashInterval((Integer) flashIntervalSpinner.getValue());
            tool.setMaxRowsInTicker((Integer) maxRowsInsideMarketTicker.getValue());
            // barSize is not read from the buttons here: after load with a stored size of 5, no
            // button is selected and 5 is written back unchanged unless the user clicks one.
            tool.setInsideMarketIndicatorSize(barSize);
            tool.setMarketIndicatorEnabled(marketIndicatorChk.isSelected());
        }

        /**
         * Seeds barSize from the tool before choosing a button, so commit returns the stored size
         * even when no button is clicked.
         */
        public void load()
        {
            numberOfFlashSpinner.setValue(tool.getNumberOfFlashes());
            flashIntervalSpinner.setValue(tool.getFlashInterval());
            maxRowsInsideMarketTicker.setValue(tool.getMaxRowsInTicker());
            barSize = tool.getInsideMarketIndicatorSize();
            // Only sizes 1 to 3 select a button. Any other value leaves the group's previous
            // selection as it was, while barSize keeps the stored number.
            switch (barSize)
            {
                case 1:
                    smallBtn.setSelected(true);
                    break;
                case 2:
                    mediumBtn.setSelected(true);
                    break;
                case 3:
                    largeBtn.setSelected(true);
                    break;
            }
            marketIndicatorChk.setSelected(tool.isMarketIndicatorEnabled());
        }

        /**
         * Selects medium and sets barSize to match, because setSelected does not fire the
         * action listeners.
         */
        public void resetToDefaults(boolean globalReset)
        {
            // Defaults go to the controls only and reach the tool when commit runs.
            numberOfFlashSpinner.setValue(3);
            flashIntervalSpinner.setValue(100);
            largeBtn.setSelected(false);
            mediumBtn.setSelected(true);
            barSize = 2;
            smallBtn.setSelected(false);
            marketIndicatorChk.setSelected(true);
            // The reset value for ticker rows is 0, below the 6 the spinner starts with when
            // built.
            maxRowsInsideMarketTicker.setValue(0);
        }
    }

    /**
     * Picks whether the bid column comes before the offer column; the choice is stored as an
     * integer location in displaySettings.
     */
    class RflrColumnOrderPanel
            extends SettingsPanel
            implements ActionListener
    {
        private JRadioButton bidThenOffer = new JRadioButton(bundle.getString("DOMEBidOffer"));
        private JRadioButton offerThenBid = new JRadioButton(bundle.getString("DOMEOfferBid"));

        RflrColumnOrderPanel()
        {
            ButtonGroup group = new ButtonGroup();

            group.add(bidThenOffer);
            group.add(offerThenBid);
            this.add(bidThenOffer);
            this.add(offerThenBid);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("DOMEBorderTitle")));
        }

        /**
         * Location 0 selects bid-then-offer; any other stored value, for example 2, selects
         * offer-then-bid, and commit would then write it back as 1.
         */
        public void load()
        {
            int domeOrder = displaySettings.getDOMEBidOfferLocation();
            // Only 0 counts as bid first; negative and larger values all count as offer first.
            boolean bidFirst = domeOrder == 0;

            bidThenOffer.setSelected(bidFirst);
            offerThenBid.setSelected(!bidFirst);
            updateComponentStates();
        }

        /**
         * Writes only 0 or 1, whatever value was loaded.
         */
        public void commit()
        {
            displaySettings.setDOMEBidOfferLocation(bidThenOffer.isSelected() ? 0 : 1);
        }

        public void abort() {}

        /**
         * The default comes from displaySettings rather than a constant and goes through the same
         * 0 test as load.
         */
        public void resetToDefaults(boolean globalReset)
        {
            int defaultLocation = displaySettings.getDefaultDOMEBidOfferLocation();

            bidThenOffer.setSelected(defaultLocation == 0);
            offerThenBid.setSelected(!(defaultLocation == 0));
            updateComponentStates();
        }

        public void actionPerformed(ActionEvent evt)
        {
            updateComponentStates();
        }

        private void updateComponentStates()
        {
            return;
        }
    }

    /**
     * A single checkbox that reverses the mouse wheel's scroll direction, mapped directly to the
     * tool's flag.
     */
    class RflrMouseWheelSettingsPanel extends SettingsPanel
    {
        private JCheckBox reverseScrollCheckBox = new JCheckBox(bundle.getString("RevereScrollDirection"));

        public RflrMouseWheelSettingsPanel()
        {
            add(reverseScrollCheckBox);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("MouseWheelSettings")));
        }

        public void load()
        {
            reverseScrollCheckBox.setSelected(tool.isReverseScrollDirection());
        }

        public void commit()
        {
            tool.setReverseScrollDirection(reverseScrollCheckBox.isSelected());
        }

        public void abort() {}

        /**
         * This sets the checkbox only. The default reaches the tool when commit runs.
         */
        public void resetToDefaults(boolean globalReset)
        {
            reverseScrollCheckBox.setSelected(true);
        }
    }

    /**
     * A single checkbox that turns the reflector's DOM display on or off, mapped directly to the
     * tool's flag.
     */
    class RflrDOMPanel
            extends SettingsPanel
    {
        private JCheckBox displayDOM = new JCheckBox(bundle.getString("DisplayActiveDOM"));

        RflrDOMPanel()
        {
            this.add(displayDOM);
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("ReflectorDOMBorderTitle")));
        }

        public void load()
        {
            displayDOM.setSelected(tool.isReflectorDomEnabled());
        }

        public void commit()
        {
            tool.setReflectorDomEnabled(displayDOM.isSelected());
        }

        public void abort() {}

        /**
         * Uses the tool's constant as the default, so the default is defined alongside the tool
         * rather than in this panel.
         */
        public void resetToDefaults(boolean globalReset)
        {
            displayDOM.setSelected(RflrTool.DEFAULT_DOME_CONFIG_ENABLED);
        }
    }


    /**
     * Eleven checkboxes, each mapped one-to-one to a tool flag for showing a reflector control.
     * Load, commit and reset all go through the list in the same order.
     */
    class RflrEnableComponentsPanel
            extends SettingsPanel
    {
        private JCheckBox enableHold = new JCheckBox(bundle.getString("EnableHold"));
        private JCheckBox enableChange = new JCheckBox(bundle.getString("EnableChange"));
        private JCheckBox enableLotsKeypad = new JCheckBox(bundle.getString("EnableLotsKeypad"));
        private JCheckBox enableFlatten = new JCheckBox(bundle.getString("EnableFlatten"));
        private JCheckBox enableReverse = new JCheckBox(bundle.getString("EnableReverse"));
        private JCheckBox enableReset = new JCheckBox(bundle.getString("EnableReset"));
        private JCheckBox enableTickSize = new JCheckBox(bundle.getString("EnableTickSize"));
        private JCheckBox enableGoto = new JCheckBox(bundle.getString("EnableGoto"));
        private JCheckBox enableReference = new JCheckBox(bundle.getString("EnableReference"));
        private JCheckBox enableIOPCentering = new JCheckBox(bundle.getString("EnableIOPCentering"));
        private JCheckBox enableIndicateOutsideOrders = new JCheckBox(bundle.getString("IndicateOutsideOrders"));

        RflrEnableComponentsPanel()
        {
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    bundle.getString("ReflectorEnableComponentsSettings")));
            setupPanel();
        }

        private void setupPanel()
        {
            // Zero rows with two columns lays out the eleven checkboxes in six rows, with the last
            // row holding one box.
            JPanel eastPanel = new JPanel(new GridLayout(0, 2));

            eastPanel.add(enableHold);
            eastPanel.add(enableChange);
            eastPanel.add(enableLotsKeypad);
            eastPanel.add(enableFlatten);
            eastPanel.add(enableReverse);
            eastPanel.add(enableReset);
            eastPanel.add(enableTickSize);
            eastPanel.add(enableGoto);
            eastPanel.add(enableReference);
            eastPanel.add(enableIOPCentering);
            eastPanel.add(enableIndicateOutsideOrders);
            setLayout(new BorderLayout());
            // Placing the grid at WEST keeps it at its preferred width instead of stretching
            // across the border.
            add(eastPanel, BorderLayout.WEST);
        }

        public void load()
        {
            enableHold.setSelected(tool.isHoldControlEnabled());
            enableChange.setSelected(tool.isChangeControlEnabled());
            enableLotsKeypad.setSelected(tool.isLotsKeypadEnabled());
            enableFlatten.setSelected(tool.isFlattenControlEnabled());
            enableReverse.setSelected(tool.isReverseControlEnabled());
            enableReset.setSelected(tool.isResetControlEnabled());
            enableTickSize.setSelected(tool.isTickSizeControlEnabled());
            enableGoto.setSelected(tool.isGotoControlEnabled());
            enableReference.setSelected(tool.isReferenceEnabled());
            enableIOPCentering.setSelected(tool.isIopCenteringEnabled());
            enableIndicateOutsideOrders.setSelected(tool.isIndicateOutsideOrders());
        }

        /**
         * Every flag is set before the single change notification, so whatever the notification
         * triggers sees all eleven new values together.
         */
        public void commit()
        {
            tool.setHoldControlEnabled(enableHold.isSelected());
            tool.setChangeControlEnabled(enableChange.isSelected());
            tool.setLotsKeypadEnabled(enableLotsKeypad.isSelected());
            tool.setFlattenControlEnabled(enableFlatten.isSelected());
            tool.setReverseControlEnabled(enableReverse.isSelected());
            tool.setResetControlEnabled(enableReset.isSelected());
            tool.setTickSizeControlEnabled(enableTickSize.isSelected());
            tool.setGotoControlEnabled(enableGoto.isSelected());
            tool.setReferenceEnabled(enableReference.isSelected());
            tool.setIopCenteringEnabled(enableIOPCentering.isSelected());
            tool.setIndicateOutsideOrders(enableIndicateOutsideOrders.isSelected());

            // Only this panel fires a notification after commit. The other panels rely on the
            // setters alone.
            tool.fireEnableControlsChanged();
        }

        public void abort() {}

        /**
         * Each checkbox takes its matching RflrTool default constant, and the tool changes only
         * when commit runs.
         */
        public void resetToDefaults(boolean globalReset)
        {
            enableHold.setSelected(RflrTool.DEFAULT_HOLD_CONTROL_ENABLED);
            enableChange.setSelected(RflrTool.DEFAULT_CHANGE_CONTROL_ENABLED);
            enableLotsKeypad.setSelected(RflrTool.DEFAULT_LOTS_KEYPAD_ENABLED);
            enableFlatten.setSelected(RflrTool.DEFAULT_FLATTEN_CONTROL_ENABLED);
            enableReverse.setSelected(RflrTool.DEFAULT_REVERSE_CONTROL_ENABLED);
            enableReset.setSelected(RflrTool.DEFAULT_RESET_CONTROL_ENABLED);
            enableTickSize.setSelected(RflrTool.DEFAULT_TICK_SIZE_CONTROL_ENABLED);
            enableGoto.setSelected(RflrTool.DEFAULT_GOTO_CONTROL_ENABLED);
            enableReference.setSelected(RflrTool.DEFAULT_REFERENCE_CONTROL_ENABLED);
            enableIOPCentering.setSelected(RflrTool.DEFAULT_IOP_CENTERING_ENABLED);
            enableIndicateOutsideOrders.setSelected(RflrTool.DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED);
        }
    }
}
