package com.peltalor.tools.webreports;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class WebReportsSettingsScreen extends SettingsScreen
{

    private static final long serialVersionUID = 1L;
    private static final String URL_DEFAULT_PREFIX = "http://";

    private WebReportsTool tool;

    public WebReportsSettingsScreen( WebReportsTool tool )
    {
        this.tool = tool;
        setName( "General" );
        SettingsPanel webReportsPanel = new WebReportsServerPanel();
        registerPanel( webReportsPanel );
        setLayout( new FlowLayout( FlowLayout.LEFT ) );
        add( webReportsPanel );
    }

    public void init()
    {
    }

    private class WebReportsServerPanel extends SettingsPanel
    {
        private JTextField urlField;

        public WebReportsServerPanel()
        {
            init();
        }

        public void abort()
        {
        }

        public void commit()
        {
            tool.setReportsURL( urlField.getText().trim() );
        }
        
        public void load()
        {
            String url = tool.getReportsURL();
            if ( url != null && url.trim().length() > 0 )
            {
                urlField.setText( url );
            }
        }

        public void resetToDefaults( boolean globalReset )
        {
            urlField.setText( URL_DEFAULT_PREFIX );
        }

        private void init()
        {
            urlField = new JTextField( URL_DEFAULT_PREFIX, 30 );
            JLabel urlLabel = new JLabel( WebReportsSettingsScreen.bundle.getString( "WebReportsURLLabel" ) );
            JLabel egLabel = new JLabel( WebReportsSettingsScreen.bundle.getString( "WebReportsExampleLabel" ) );
            egLabel.setForeground( Color.gray );

            SpringLayout sprLayout = new SpringLayout();
            setLayout( sprLayout );

            setBorder( BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), WebReportsSettingsScreen.bundle.getString( "WebReportsServerTitle" ) ) );
            add( urlLabel );
            add( urlField );
            add( egLabel );
            // The label sits 2px in from the panel's top-left corner, the field starts 5px right
            // of the label, and the example line sits 2px below the field, aligned with its left
            // edge. The last two constraints put the panel's right and bottom edges 2px past the
            // field and the example line, which sets the panel's preferred size.
            sprLayout.putConstraint( SpringLayout.WEST, urlLabel, 2, SpringLayout.WEST, this );
            sprLayout.putConstraint( SpringLayout.NORTH, urlLabel, 2, SpringLayout.NORTH, this );
            sprLayout.putConstraint( SpringLayout.WEST, urlField, 5, SpringLayout.EAST, urlLabel );
            sprLayout.putConstraint( SpringLayout.NORTH, egLabel, 2, SpringLayout.SOUTH, urlField );
            sprLayout.putConstraint( SpringLayout.WEST, egLabel, 2, SpringLayout.WEST, urlField );
            sprLayout.putConstraint( SpringLayout.EAST, this, 2, SpringLayout.EAST, urlField );
            sprLayout.putConstraint( SpringLayout.SOUTH, this, 2, SpringLayout.SOUTH, egLabel );
        }
    }
}
