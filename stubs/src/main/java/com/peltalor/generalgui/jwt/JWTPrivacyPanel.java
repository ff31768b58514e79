// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel that either shows its content or hides it behind a privacy card. Cards are added with
 * {@link #addCard(Component, String)}; CARD_CONTENT is the content, CARD_PRIVACY the cover.
 */
public class JWTPrivacyPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String CARD_CONTENT = "CARD_CONTENT";
    public static final String CARD_PRIVACY = "CARD_PRIVACY";

    private final CardLayout layout = new CardLayout();
    private String cardShowing;

    public JWTPrivacyPanel() {
        this(null);
    }

    public JWTPrivacyPanel(Component content) {
        setLayout(layout);
        JLabel cover = new JLabel("Hidden", SwingConstants.CENTER);
        add(cover, CARD_PRIVACY);
        if (content != null) {
            addCard(content, CARD_CONTENT);
            showCard(CARD_CONTENT);
        } else {
            cardShowing = CARD_PRIVACY;
        }
    }

    public void addCard(Component card, String cardName) {
        add(card, cardName);
        if (cardShowing == null) {
            cardShowing = cardName;
        }
    }

    public void showCard(String cardName) {
        if (cardName == null) {
            return;
        }
        layout.show(this, cardName);
        String old = cardShowing;
        cardShowing = cardName;
        firePropertyChange("cardShowing", old, cardName);
    }

    public String getCardShowing() {
        return cardShowing;
    }
}
