/*
 * Non-modal dialog for editing a set of route filter actions: one check box per BasicAction, plus
 * a text field whose wildcard pattern ticks the actions whose names match. Each change sets the
 * action's boolean and SELECTED_KEY, runs the action, then re-sets the StatusFilter on the
 * MappedListModel while the dialog stays open. Cancel or closing the window restores the booleans
 * captured at construction, while OK keeps the current ticks and stores the pattern in a
 * persistent autocomplete history. Both paths re-enable the launching component, call
 * grid.filterPopupEvent and dispose the dialog.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageManager;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.autocomplete.AutoComboTextField;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.PersistantAutoSourceFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class OrderRouteFilterOptionsDialog extends JDialog
{
    
    private static final ResourceBundle bundle        = ResourceBundle.getBundle(
                                                          "com.peltalor.generalgui.ui.ui_resources");
    private JComponent                  launchingComponent;
    private Grid                        grid;
    private BasicAction[]               basicActions;
    /**
     * Snapshot of each action's boolean at construction, parallel to basicActions by index; Cancel
     * restores from it.
     */
    private boolean[]                   initialEnableValues;
    private ActionListener              okActionListener, cancelActionListener;
    /**
     * Key under which both autoSource and the text field's suggestion source are fetched.
     */
    private String                      regexContext;
    private AutoComboTextField          regexTextField;
    private AutoSource                  autoSource;
    private MappedListModel             mlm;
    private StatusFilter                filter;
    
    public OrderRouteFilterOptionsDialog(Grid grid, Frame parent, String title,
        JComponent launchingComponent, MappedListModel mlm, Action[] actions,
        Action clearAction)
    {
        super(parent, title, false);
        this.launchingComponent = launchingComponent;
        this.grid = grid;
        this.mlm = mlm;
        // The model's filter must be a StatusFilter; after running the actions, every change below
        // re-sets this same filter object on mlm.
        this.filter = (StatusFilter) mlm.getFilter();
        regexContext = getClass().getSimpleName();
        autoSource = PersistantAutoSourceFactory.getInstance().getAutoSource(
            regexContext);
        okActionListener = new OKActionListener();
        cancelActionListener = new CancelActionListener();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Closing the window counts as Cancel; the listener then runs with a null event, which is
        // passed on to each action's actionPerformed.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                cancelActionListener.actionPerformed(null);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("Ok", ImageManager.getLocalizedOKIcon());
        okButton.addActionListener(okActionListener);
        buttons.add(okButton);
        JButton cancelButton = new JButton("Cancel",
            ImageManager.getLocalizedCancelIcon());
        cancelButton.addActionListener(cancelActionListener);
        buttons.add(cancelButton);
        // Built from clearAction, so the button also runs that action; the extra listener unticks
        // and runs every filter action, re-sets the filter and clears the pattern.
        JButton resetButton = new JButton(clearAction);
        resetButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                for(BasicAction action : basicActions)
                {
                    action.setBooleanValue(false);
                    action.putValue(Action.SELECTED_KEY, false);
                    action.actionPerformed(e);
                }
                OrderRouteFilterOptionsDialog.this.mlm.setFilter(filter);
                // If the field held text, this removal runs updateActions, whose empty branch
                // unticks and reapplies everything once more.
                regexTextField.setText("");
            }
        });
        buttons.add(resetButton);
        basicActions = new BasicAction[actions.length];
        initialEnableValues = new boolean[actions.length];
        for(int i = 0; i < actions.length; ++i)
        {
            BasicAction basicAction = (BasicAction) actions[i];
            basicActions[i] = basicAction;
            initialEnableValues[i] = basicAction.getBooleanValue();
            // Syncs SELECTED_KEY with the action's boolean so the check boxes built from these
            // actions start in the matching state.
            basicAction.putValue(Action.SELECTED_KEY, basicAction
                .getBooleanValue());
        }
        // With a fixed row count and zero columns, GridLayout adds columns as needed: 12 actions
        // give 5 rows by 3 columns, and 101 actions give 10 rows by 11 columns. The scroll pane
        // below only scrolls sideways.
        int rows = (basicActions.length <= 100 ? 5 : 10);
        JPanel checkBoxesPanel = new JPanel(new GridLayout(rows, 0));
        for(BasicAction action : basicActions)
        {
            JCheckBox checkBox = new JCheckBox(action);
            checkBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Ticking a box clears the pattern first. Clearing non-empty text runs
                    // updateActions, which unticks everything, so this box's state is read first
                    // and applied afterwards or it would be wiped.
                    JCheckBox checkBox = (JCheckBox) e.getSource();
                    boolean selected = checkBox.isSelected();
                    regexTextField.setText("");
                    BasicAction basicAction = (BasicAction) checkBox
                        .getAction();
                    basicAction.setBooleanValue(selected);
                    basicAction.putValue(Action.SELECTED_KEY, selected);
                    basicAction.actionPerformed(e);
                    OrderRouteFilterOptionsDialog.this.mlm.setFilter(filter);
                }
            });
            checkBoxesPanel.add(checkBox);
        }
        JComponent checkBoxesComponent = new JScrollPane(checkBoxesPanel,
            JScrollPane.VERTICAL_SCROLLBAR_NEVER,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        checkBoxesComponent.setBorder(null);
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(checkBoxesComponent, BorderLayout.CENTER);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(bundle
            .getString("StatusOrderRouteFilterField")));
        regexTextField = new RegexTextField();
        regexTextField.setAlignmentX(0.5f);
        // With no actions there is nothing for a pattern to tick, so typing is disabled.
        if(basicActions == null || basicActions.length == 0)
        {
            regexTextField.setEditable(false);
        }
        
        panel.add(regexTextField, BorderLayout.NORTH);
        centerPanel.add(panel, BorderLayout.SOUTH);
        JPanel border = new JPanel(new BorderLayout());
        border.add(centerPanel);
        border.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(border);
        setLocationRelativeTo(grid);
        pack();
        // After a first pack, the width becomes twice the button row's width and the height the
        // packed height plus 20, then the dialog is packed again at that size.
        setPreferredSize(new Dimension(
            (int) buttons.getPreferredSize().getWidth() * 2, (int) getPreferredSize()
                .getHeight() + 20));
        pack();
    }
    
    private class RegexTextField extends AutoComboTextField
    {
        /**
         * Shared event passed to the actions when the pattern changes; 1001 is
         * ActionEvent.ACTION_PERFORMED and the command string is Action.SELECTED_KEY.
         */
        private final ActionEvent actionEvent = new ActionEvent(this, 1001,
                                                  Action.SELECTED_KEY);
        
        public RegexTextField()
        {
            super(PersistantAutoSourceFactory.getInstance().getAutoSource(
                regexContext));
            // Autocomplete is off for the initial empty setText and is then taken from the general
            // GUI settings; the document listener is added afterwards, so this clear does not run
            // updateActions.
            setCaseSensitive(false);
            setAutoComplete(false);
            setText("");
            setAutoComplete(GUISettings.getGeneralSettings().getAutoComplete());
            getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    updateActions();
                }
                
                public void removeUpdate(DocumentEvent e)
                {
                    updateActions();
                }
                
                public void changedUpdate(DocumentEvent e)
                {
                }
            });
            // Enter in the field goes to the OK listener, which ignores it while the suggestion
            // popup is open.
            addActionListener(okActionListener);
        }
        
        /**
         * Matches names as whole-string, case-insensitive wildcards: the text is upper-cased, gets
         * a '*' appended unless it already ends in one, and has each '*' turned into '.*'. So "ab"
         * becomes "AB.*" and matches "ABX", and "*x" becomes ".*X.*". Other characters keep their
         * regex meaning, and a pattern that fails to compile, such as "(", matches nothing. Each
         * action is set to its match result, so non-matching ones are unticked.
         */
        private void updateActions()
        {
            String regex = getText();
            if(!regex.isEmpty())
            {
                regex = regex.toUpperCase();
                int index = regex.lastIndexOf('*');
                if(index != regex.length() - 1)
                {
                    regex += '*';
                }
                regex = regex.replaceAll("[*]", ".*");
                for(BasicAction action : basicActions)
                {
                    boolean matches;
                    try
                    {
                        matches = ((String) action.getValue(Action.NAME))
                            .toUpperCase().matches(regex);
                    }
                    catch(PatternSyntaxException e)
                    {
                        matches = false;
                    }
                    action.setBooleanValue(matches);
                    action.putValue(Action.SELECTED_KEY, matches);
                    action.actionPerformed(actionEvent);
                }
            }
            else
            {
                // Empty text unticks every action rather than ticking all of them.
                for(BasicAction action : basicActions)
                {
                    action.setBooleanValue(false);
                    action.putValue(Action.SELECTED_KEY, false);
                    action.actionPerformed(actionEvent);
                }
            }
            mlm.setFilter(filter);
            grid.repaint();
        }
    }
    
    private class OKActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // While the popup is showing, Enter is left to pick a suggestion and the dialog stays
            // open.
            if(!regexTextField.isPopupVisible())
            {
                // The trimmed, upper-cased pattern goes into the history; the actions keep their
                // current ticks.
                String regex = regexTextField.getText().trim().toUpperCase();
                autoSource.add(regex);
                setVisible(false);
                launchingComponent.setEnabled(true);
                grid.filterPopupEvent();
                dispose();
            }
        }
    }
    
    private class CancelActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Restores each action from the snapshot by index and runs it with the incoming event,
            // which is null when the window was closed.
            int size = basicActions.length;
            for(int i = 0; i < size; ++i)
            {
                BasicAction action = basicActions[i];
                action.setBooleanValue(initialEnableValues[i]);
                action.putValue(Action.SELECTED_KEY,
                    initialEnableValues[i]);
                action.actionPerformed(e);
            }
            mlm.setFilter(filter);
            setVisible(false);
            launchingComponent.setEnabled(true);
            grid.filterPopupEvent();
            dispose();
        }
    }
}
