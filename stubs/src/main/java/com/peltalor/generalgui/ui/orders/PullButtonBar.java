// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * Pull buttons over an order handler: pull the contract's bids, its offers, or all its orders.
 * A popup component (more pull choices) opens on a right click.
 */
public class PullButtonBar extends JPanel {

    private static final Logger logger = Logger.getLogger(PullButtonBar.class);

    private final OrderHandler orderHandler;
    private JPopupMenu popup;
    private String loggingName;

    public PullButtonBar(OrderHandler orderHandler) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        this.orderHandler = orderHandler;
        addButton("PullContractBids");
        addButton("PullContractOffers");
        addButton("PullContractAll");
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                    showPopup(e);
                }
            }
        });
    }

    private void addButton(final String actionName) {
        final JButton b = new JButton(orderHandler.getAction(actionName));
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (loggingName != null) {
                    logger.info(loggingName + ": " + actionName);
                }
            }
        });
        b.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
                    showPopup(e);
                }
            }
        });
        add(b);
    }

    private void showPopup(MouseEvent e) {
        if (popup != null) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void setPopupComponent(JPopupMenu popup) {
        this.popup = popup;
    }

    public JPopupMenu getPopupComponent() {
        return popup;
    }

    /** Pulls made with the bar are logged under this name. */
    public void addToLogging(String name) {
        this.loggingName = name;
    }
}
