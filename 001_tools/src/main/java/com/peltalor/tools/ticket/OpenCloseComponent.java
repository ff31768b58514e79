/*
 * Shows open, close and close-yesterday radio buttons that set the order handler's open/close code
 * to 0, 1 or 7. One of the two factory methods chooses the layout: a vertical grid for the
 * embedded ticket or a left-aligned row for the separate one. The component listens to the shared
 * static ticket model, which decides whether close-yesterday is shown. When that option is
 * switched, a close-yesterday selection falls back to open.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class OpenCloseComponent extends JPanel implements PropertyChangeListener
{
    private static final long serialVersionUID = 6268916531695379239L;
    public static final int EMBEDDED_TICKET_STYLE = 0;
    public static final int SEPERATE_TICKET_STYLE = 1;

    /**
     * The three button captions are read from this bundle when the class loads.
     */
    private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");
    
    /**
     * Open starts selected; buildGUI then replaces this with the handler's current value if that
     * value is 0, 1 or 7.
     */
    private JRadioButton open = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_OPEN"),true);
    private JRadioButton close = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_CLOSE"));
    private JRadioButton closeYest = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_CLOSE_YEST"));
    private int style = 0;
    private OrderHandler handler;
    
    public static OpenCloseComponent createEmbeddedStyleComponent(OrderHandler handler)
    {
        return new OpenCloseComponent(handler, EMBEDDED_TICKET_STYLE);
    }
    
    public static OpenCloseComponent createSeperateStyleComponent(OrderHandler handler)
    {
        return new OpenCloseComponent(handler, SEPERATE_TICKET_STYLE);
    }
    
    /**
     * The constructor is private, so the style is always one of the two constants passed by the
     * factories.
     */
    private OpenCloseComponent(OrderHandler handler, int style)
    {
        this.handler = handler;
        this.style = style;
        buildGUI();
        
        // Registers for every property of the shared model; propertyChange acts only on
        // enableCloseYest.
        StaticTicketModel.getInstance().addPropertyChangeListener(this);
    }

    private void buildGUI()
    {
        // The group keeps at most one of the three choices selected.
        ButtonGroup group = new ButtonGroup();
        group.add(open);
        group.add(close);
        group.add(closeYest);

        if (style == EMBEDDED_TICKET_STYLE)
        {
            GridLayout gridLayout = new GridLayout(0, 1);
            setLayout(gridLayout);
        }
        else if (style == SEPERATE_TICKET_STYLE)
        {
            FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
            setLayout(flowLayout);
        }

        add(open);
        add(close);
        add(closeYest);
        // Initial visibility comes from the shared model; later changes arrive through
        // propertyChange.
        closeYest.setVisible(StaticTicketModel.getInstance().isEnableCloseYest());

        // open = 0, close = 1, close yesterday = 7
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Object src = e.getSource();
                if (src == open)
                {
                    OpenCloseComponent.this.handler.setOpenClose(0);
                }
                else if (src == close)
                {
                    OpenCloseComponent.this.handler.setOpenClose(1);
                }
                else if (src == closeYest)
                {
                    OpenCloseComponent.this.handler.setOpenClose(7);
                }
            }
        };
          
        open.addActionListener(actionListener);
        close.addActionListener(actionListener);
        closeYest.addActionListener(actionListener);

        setSelected(handler.getOpenClose());
    }
   
    /**
     * Overridden so that disabling the panel also disables each radio button, which the container
     * call alone would not do.
     */
    public void setEnabled(boolean enabled)
    {
        open.setEnabled(enabled);
        close.setEnabled(enabled);
        closeYest.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Values other than 0, 1 and 7 leave the current selection unchanged.
     */
    public void setSelected(int value)
    {
        if (value == 0)
        {
            open.setSelected(true);
        }
        else if (value == 1)
        {
            close.setSelected(true);
        }
        else if (value == 7)
        {
            closeYest.setSelected(true);
        }
    }

    /**
     * Returns -1 only when no button is selected.
     */
    public int getSelectedValue()
    {
        int result = -1;

        if (open.isSelected())
        {
            result = 0;
        }
        else if (close.isSelected())
        {
            result = 1;
        }
        else if (closeYest.isSelected())
        {
            result = 7;
        }

        return result;
    }

    /**
     * A close-yesterday selection is reset to open in both handler and UI before the button's
     * visibility changes, so the handler never holds 7 for a choice that may be hidden. The panel
     * is then re-enabled.
     */
    private void updateContent(boolean enableCloseYest)
    {
        if (closeYest.isSelected())
        {
            handler.setOpenClose(0);
            open.setSelected(true);
        }
        closeYest.setVisible(enableCloseYest);
        
        setEnabled(true);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // The property name is matched without regard to case.
        if (evt.getPropertyName().equalsIgnoreCase("enableCloseYest"))
        {
            boolean enableCloseYest = (Boolean) evt.getNewValue();
            updateContent(enableCloseYest);
        }
    }
}
