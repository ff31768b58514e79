/*
 * Shows a report page in a read-only Swing HTML view inside a help-enabled window, loading the
 * page from the URL given to the constructor. The constructor builds the viewer, its stylesheet
 * and the panel layout in that order, then shows the window at a fixed size. Clicking a link sends
 * the link's target through goToURL, which clears the one shared document, reads the new page into
 * it and walks the new element tree to attach button listeners. Load failures are printed to
 * standard error and are not shown to the user.
 */
package com.peltalor.tools.webreports;

import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class WebReportsFrame extends HelpEnabledWindowPane
{
    private JTextPane htmlViewer;
    private HTMLEditorKit editorKit;

    private String urlString;

    public WebReportsFrame( String urlString )
    {
        this.urlString = urlString;
        init();
        setBounds( 100, 100, 800, 600 );
        setVisible( true );
    }

    /**
     * initializeWebBrowser must run first, because setupPanel wraps htmlViewer in a scroll pane
     * and getNavigationBar registers the link listener on it, and both need the viewer to exist.
     */
    protected void init()
    {
        initializeWebBrowser( urlString );
        setupPanel();
    }

    private void initializeWebBrowser( String urlString )
    {
        htmlViewer = new JTextPane();

        //Read-only HTML view with the report stylesheet
        editorKit = new HTMLEditorKit();
        htmlViewer.setEditorKit( editorKit );
        htmlViewer.setEditable( false );

        // The rules go onto the kit's stylesheet before createDefaultDocument, because the
        // document built there links to that sheet. HTMLEditorKit shares its default sheet across
        // instances, so these rules also reach other HTML views that use the default sheet.
        WebBrowserUtil.initializeStyleSheet( editorKit.getStyleSheet() );

        htmlViewer.setDocument( editorKit.createDefaultDocument() );

        try
        {
            // A malformed string makes the URL constructor throw; the catch below prints the error
            // and the viewer stays empty.
            URL url = new URL( urlString );
            if ( url != null )
            {
                goToURL( url );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    private void setupPanel()
    {
        setLayout( new BorderLayout() );
        add( getNavigationBar(), BorderLayout.NORTH );
        add( new JScrollPane( htmlViewer ), BorderLayout.CENTER );
    }

    private Component getNavigationBar()
    {
        JPanel navPanel = new JPanel( new BorderLayout() );
        
        JPanel outerPanel = new JPanel( new GridLayout( 1, 2, 10, 10 ) );
        outerPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        
        navPanel.add( outerPanel, BorderLayout.WEST );

        // Link navigation is wired here, so it depends on setupPanel calling this method.
        htmlViewer.addHyperlinkListener( new FormHyperlinkListener() );

        return navPanel;

    }

    private class FormHyperlinkListener implements HyperlinkListener
    {
        public void hyperlinkUpdate( HyperlinkEvent e )
        {
            // Only clicks (ACTIVATED) navigate; hover enter and exit events are ignored, as are
            // links whose target yields no URL.
            if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
                 if ( e.getURL() != null )
                 {
                    try
                    {
                        goToURL( e.getURL() );
                    }
                    catch( Exception ex )
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

    //Contains the String and value of the URL request parameter type pairs
    class URLParameter
    {
        /**
         * Pairs a request parameter name with its value; both fields can be changed after
         * construction.
         */
        String param;
        String value;

        public URLParameter(String param, String value)
        {
            this.param = param;
            this.value = value;
        }

        public String getParam()
        {
            return param;
        }

        public void setParam(String param)
        {
            this.param = param;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }
    }

    /**
     * Reuses the viewer's existing document rather than creating a new one: it removes the old
     * text, reads the stream into the same object and then scans the result for form controls.
     */
    private void goToURL( URL url )
    {
        try
        {
            System.out.println( "WebReportsFrame.goToURL, url: " + url.toExternalForm() );

                // Read in the page
            Document doc = htmlViewer.getDocument();

                // Reset the document
            doc.putProperty( "IgnoreCharsetDirective", Boolean.TRUE );
            // IgnoreCharsetDirective, set just above, keeps a charset meta tag in the page from
            // aborting the read with a charset-change exception; this line records the page URL as
            // the document's source.
            doc.putProperty( Document.StreamDescriptionProperty, url );

            try
            {
                // The document is cleared before the stream is opened, so a page that then fails
                // to load leaves the view empty.
                doc.remove( 0, doc.getLength() );
            }
            catch( BadLocationException ble )
            {
                ble.printStackTrace();
            }

            htmlViewer.setDocument( doc );
            htmlViewer.read( url.openStream(), doc );

            parseElements( doc.getDefaultRootElement() );
        }

        catch( Exception io )
        {
            io.printStackTrace();
        }
    }

    /**
     * Builds the fixed string "sortColumn=price&sortType=ASC", joining each name and value with
     * "=" and the two pairs with "&".
     */
    private String getContent()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "sortColumn" );
        sb.append( "=" );
        sb.append( "price" );
        sb.append( "&" );

        sb.append( "sortType" );
        sb.append( "=" );
        sb.append( "ASC" );

        return sb.toString();
    }

    //Walks the element tree and attaches listeners to submit buttons and form elements

    private void parseElements( Element e )
    {
        // Recurses depth-first through every element. HTMLEditorKit stores each form control's
        // Swing model under StyleConstants.ModelAttribute, and for a submit input that model is a
        // button model, so the added listener runs when the rendered button is pressed. Any
        // element whose name attribute is "form" gets the same cast and listener. Both listeners
        // only print a line.
        AttributeSet attributes = e.getAttributes();
        Object model = attributes.getAttribute( StyleConstants.ModelAttribute );
        Object type = attributes.getAttribute( HTML.Attribute.TYPE );
        Object name = attributes.getAttribute( HTML.Attribute.NAME );
        attributes.getAttribute( HTML.Attribute.VALUE );
        
        //Add submit listener
        if ( type != null )
        {
            if ( type.equals( "submit" ) )
            {
                DefaultButtonModel btn = ( DefaultButtonModel ) model;
                btn.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        System.out.println( "Yay!" );
                    }
                }
                );
            }
        }
        if ( name != null )
        {
            if ( name.equals( "form" ) )
            {
                DefaultButtonModel btn = ( DefaultButtonModel ) model;
                btn.addActionListener( new ActionListener()
                {
                    public void actionPerformed( ActionEvent e )
                    {
                        System.out.println( "Yay!" );
                    }
                }
                );
            }
        }
        
        for ( int i = 0; i < e.getElementCount(); i++ )
        {
            parseElements( e.getElement( i ) );
        }
    }

    public String getHelpId()
    {
        return "WebReports";
    }
}
