// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.peltalor.generalgui.ui.context.SessionContext;

/**
 * The status line at the bottom of a tool window: a short message and, once a help topic is
 * registered, a help button. It is hidden while it has nothing to show.
 */
public class JWTStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel text = new JLabel(" ");
    private final JButton helpButton = new JButton("?");
    private String helpId;

    public JWTStatusBar() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 2));
        add(text, BorderLayout.CENTER);
        helpButton.setMargin(new java.awt.Insets(0, 4, 0, 4));
        helpButton.setFocusable(false);
        helpButton.setVisible(false);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
        add(helpButton, BorderLayout.EAST);
        setVisible(false);
    }

    public void setText(String message) {
        text.setText(message == null || message.length() == 0 ? " " : message);
        updateVisibility();
    }

    public String getText() {
        String t = text.getText();
        return " ".equals(t) ? "" : t;
    }

    /** Shows the help button for the topic (null hides it). */
    public void registerHelpButton(String helpId) {
        this.helpId = helpId;
        helpButton.setVisible(helpId != null);
        helpButton.setToolTipText(helpId == null ? null : "Help: " + helpId);
        updateVisibility();
    }

    public String getHelpId() {
        return helpId;
    }

    private void showHelp() {
        Component owner = SwingUtilities.getAncestorOfClass(JWTWindowPane.class, this);
        Component c = owner != null ? owner : this;
        SessionContext.getSessionContext().getHelpManager().enableHelpForComponent(c, helpId);
        SessionContext.getSessionContext().getHelpManager().showHelp(c);
    }

    private void updateVisibility() {
        setVisible(helpId != null || getText().length() > 0);
        revalidate();
    }
}
