/*
 * Builds the status tool's General settings page out of small SettingsPanel sections. Each section
 * reads its values from the StatusTool in load, writes them back in commit, reloads them in abort
 * and sets fixed values in resetToDefaults. init lays the sections into one grid and passes each
 * one to registerPanel. The tool given to the constructor is the shared state that every inner
 * panel reads and writes.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class StatusSettingsScreen extends SettingsScreen {

    private StatusTool tool;

    public  StatusSettingsScreen( StatusTool tool ) {
        this.tool = tool;
        setName( "General" );
    }

    public void init() {

        setLayout( new BorderLayout() );

        //Setup two columns of settings                                                             
        JPanel mainPanel = new JPanel( new GridLayout( 3, 2 ) );

        //Flash panel                       
        StatusFlashPrefs sfp = new StatusFlashPrefs();
        registerPanel( sfp );
        // The grid fills row by row. With four or five sections GridLayout keeps two columns ((5 +
        // 2) / 3 = 2), so each section's column depends on its position in this sequence.
        mainPanel.add( sfp );

        //Recap Panel                                
        StatusRecapConfig recapConfig = new StatusRecapConfig();
        registerPanel( recapConfig );
        mainPanel.add( recapConfig );

        //Filters panel                         
        FilterConfigPanel filterPanel = new FilterConfigPanel();
        registerPanel( filterPanel );
        mainPanel.add( filterPanel );

        //Remote inactive orders, only when the session supports feature 16
        if ( SessionContext.getSessionContext().getSession().isFeatureSupported( 16 ) ) {
            // This section is built only when the session supports feature 16. On other sessions
            // it is neither registered nor laid out, and the confirmation section moves up one
            // cell.
            RemoteInactiveOrderPanel riop = new RemoteInactiveOrderPanel();
            registerPanel( riop );
            mainPanel.add( riop );
        }

        //Confirmation                      
        ActivateConfirmationPanel activateConfPanel = new ActivateConfirmationPanel();
        registerPanel( activateConfPanel );
        mainPanel.add( activateConfPanel );

        // At NORTH the grid keeps its preferred height instead of stretching to fill the screen.
        add( mainPanel, BorderLayout.NORTH );
    }

    /**
     * Flash settings, made of a number of flashes and a flash rate, each edited in a spinner tied
     * to the tool's getters and setters.
     */
    class StatusFlashPrefs extends SettingsPanel {

        private JSpinner flashes;
        private JSpinner rate;

        StatusFlashPrefs() {
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString( "Status_flash_panel_name" ) ) );
            setLayout( new BorderLayout() );

            JPanel top = new JPanel( new GridLayout( 2, 2 ) );

            // The rate spinner allows 100 to 1000 in steps of 1 and starts at 100; the flashes
            // spinner allows 0 to 6 and starts at 5. These starting values differ from
            // resetToDefaults, which uses 2 flashes and a rate of 400.
            rate = createSpinner( 100, 100, 1000 );
            rate.setToolTipText( bundle.getString( "Status_flash_rate_text_tt" ) );
            flashes = createSpinner( 5, 0, 6 );
            flashes.setToolTipText( bundle.getString( "Status_flash_number_text_tt" ) );

            top.add( new JLabel( bundle.getString( "Status_flash_number_text" ) ) );
            top.add( flashes );
            top.add( new JLabel( bundle.getString( "Status_flash_rate_text" ) ) );
            top.add( rate );
            add( top, BorderLayout.CENTER );
        }

        public void load() {
            flashes.setValue( tool.getNumberOfFlashes() );
            rate.setValue( tool.getFlashRate() );
        }

        public void commit() {
            // The cast to Integer relies on the spinner holding an Integer, which the int-based
            // model creates and which load must also supply.
            tool.setNumberOfFlashes( ( (Integer) flashes.getValue() ).intValue() );
            tool.setFlashRate( ( (Integer) rate.getValue() ).intValue() );
        }

        public void abort() {
            flashes.setValue( tool.getNumberOfFlashes() );
            rate.setValue( tool.getFlashRate() );
        }

        /**
         * globalReset is ignored. Both defaults lie inside the spinner ranges: 2 within 0..6 and
         * 400 within 100..1000.
         */
        public void resetToDefaults( boolean globalReset ) {
            flashes.setValue( new Integer( 2 ) );
            rate.setValue( new Integer( 400 ) );
        }

        private JSpinner createSpinner( int value, int minimum, int max ) {

            // Only the lower bound is checked here. SpinnerNumberModel itself throws
            // IllegalArgumentException for a value above max, e.g. createSpinner(7, 0, 6).
            if ( minimum > value )
                throw new IllegalArgumentException( "The minimum value is greater than the current value" );

            JSpinner spinner = new JSpinner( new SpinnerNumberModel( value, minimum, max, 1 ) );
            // A spinner with a SpinnerNumberModel gets a NumberEditor by default, which is what
            // makes this cast hold; the text is then forced to left alignment.
            JFormattedTextField tf = ( (JSpinner.NumberEditor) spinner.getEditor() ).getTextField();
            tf.setHorizontalAlignment( JTextField.LEFT );

            return spinner;
        }

    }

    /**
     * A single check box for the tool's multi recap flag. It starts checked, but resetToDefaults
     * clears it.
     */
    class StatusRecapConfig extends SettingsPanel {

        private JCheckBox multiRecap;

        StatusRecapConfig() {
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString( "Status_recap_panel_name" ) ) );
            setLayout( new GridLayout( 1, 1 ) );
            multiRecap = new JCheckBox( bundle.getString( "Status_multi_recap" ), true );
            add( multiRecap );
        }

        public void load() {
            multiRecap.setSelected( tool.isMultiRecap() );
        }

        public void commit() {
            tool.setMultiRecap( multiRecap.isSelected() );

        }

        public void abort() {
            multiRecap.setSelected( tool.isMultiRecap() );
        }

        public void resetToDefaults( boolean globalReset ) {
            multiRecap.setSelected( false );
        }

    }

    /**
     * abort simply reloads from the tool, and both the starting state and the default are checked.
     */
    class RemoteInactiveOrderPanel extends SettingsPanel {
        JCheckBox showRemoteInactive = new JCheckBox( bundle.getString( "Status_show_remote_inactive_order" ), true );

        RemoteInactiveOrderPanel() {
            setLayout( new FlowLayout( FlowLayout.LEFT ) );
            String title = bundle.getString( "Status_remote_inactive_title" );
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), title ) );
            add( showRemoteInactive );
        }

        public void load() {
            showRemoteInactive.setSelected( tool.showRemoteInactiveOrder() );
        }

        public void commit() {
            tool.setShowRemoteInactiveOrder( showRemoteInactive.isSelected() );
        }

        public void abort() {
            load();
        }

        public void resetToDefaults( boolean globalReset ) {
            showRemoteInactive.setSelected( true );
        }

    }

    /**
     * Two filter flags stacked vertically. GridLayout(2, 0) fixes two rows and derives the column
     * count from the component count, here one.
     */
    class FilterConfigPanel extends SettingsPanel {
        private static final long serialVersionUID = -5306982088661425636L;
        private JCheckBox showExchangesWithOrders = new JCheckBox( bundle.getString( "Status_Exchanges_Orders" ), false );
        private JCheckBox showAccountsWithOrders = new JCheckBox( bundle.getString( "Status_Accounts_Orders" ), false );

        FilterConfigPanel() {
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString( "Status_Filter_Title" ) ) );
            setLayout( new GridLayout( 2, 0 ) );

            add( showExchangesWithOrders );
            add( showAccountsWithOrders );
        }

        public void load() {
            showExchangesWithOrders.setSelected( tool.isShowExchangesWithOrders() );
            showAccountsWithOrders.setSelected( tool.isShowAccountsWithOrders() );
        }

        public void commit() {
            tool.setShowExchangesWithOrders( showExchangesWithOrders.isSelected() );
            tool.setShowAccountsWithOrders( showAccountsWithOrders.isSelected() );
        }

        public void abort() {
            showExchangesWithOrders.setSelected( tool.isShowExchangesWithOrders() );
            showAccountsWithOrders.setSelected( tool.isShowAccountsWithOrders() );

        }

        public void resetToDefaults( boolean globalReset ) {
            showExchangesWithOrders.setSelected( false );
            showAccountsWithOrders.setSelected( false );
        }

    }

    /**
     * Toggles the tool's order activation confirmation; it is unchecked at start and on reset.
     */
    class ActivateConfirmationPanel extends SettingsPanel {
        private static final long serialVersionUID = 3598381259088962871L;
        private JCheckBox enableConfirmation = new JCheckBox( bundle.getString( "Status_Show_Confirm" ), false );

        public ActivateConfirmationPanel() {
            buildGUI();
        }

        private void buildGUI() {
            setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), bundle.getString( "Status_Confirm_Title" ) ) );
            setLayout( new GridLayout( 1, 0 ) );

            add( enableConfirmation );
        }

        public void load() {
            enableConfirmation.setSelected( tool.isShowOrderActivationConfirm() );
        }

        public void commit() {
            tool.setShowOrderActivationConfirm( enableConfirmation.isSelected() );
        }

        public void abort() {
            load();
        }

        public void resetToDefaults( boolean globalReset ) {
            enableConfirmation.setSelected( false );
        }

    }

}
