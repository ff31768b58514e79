// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.jwt;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * A text field that records a key stroke: pressing a key (with its modifiers) stores it and shows
 * it as text such as "Ctrl+Shift+F5". Backspace or Delete alone clears it. A validator may refuse
 * keys.
 */
public class JWTKeystrokeEntryField extends JTextField {

    private static final long serialVersionUID = 1L;

    /** Decides whether a key stroke may be recorded. */
    public interface KeyValidator {
        boolean isValidKey(KeyStroke keyStroke);
    }

    private KeyStroke keyStroke;
    private KeyValidator keyValidator;
    private final Component owner;

    public JWTKeystrokeEntryField() {
        this(null);
    }

    /** The owner (a table, say) is the component the field edits for. */
    public JWTKeystrokeEntryField(Component owner) {
        super(12);
        this.owner = owner;
        setEditable(false);
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                handleKey(e);
            }
        });
    }

    public Component getOwnerComponent() {
        return owner;
    }

    private void handleKey(KeyEvent e) {
        int code = e.getKeyCode();
        if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
                || code == KeyEvent.VK_META || code == KeyEvent.VK_ALT_GRAPH || code == KeyEvent.VK_UNDEFINED) {
            return;
        }
        if ((code == KeyEvent.VK_BACK_SPACE || code == KeyEvent.VK_DELETE) && e.getModifiersEx() == 0) {
            setKeyStroke(null);
            e.consume();
            return;
        }
        if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_TAB) {
            // leave these to the table or dialog
            return;
        }
        KeyStroke k = KeyStroke.getKeyStroke(code, e.getModifiersEx());
        if (keyValidator == null || keyValidator.isValidKey(k)) {
            setKeyStroke(k);
        }
        e.consume();
    }

    public KeyStroke getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(KeyStroke keyStroke) {
        KeyStroke old = this.keyStroke;
        this.keyStroke = keyStroke;
        setText(buildStringFromKeyStroke(keyStroke));
        firePropertyChange("keyStroke", old, keyStroke);
    }

    public KeyValidator getKeyValidator() {
        return keyValidator;
    }

    public void setKeyValidator(KeyValidator keyValidator) {
        this.keyValidator = keyValidator;
    }

    /** "Ctrl+Alt+F5" style text for the key stroke; "" for null or an undefined key. */
    public static String buildStringFromKeyStroke(KeyStroke keyStroke) {
        if (keyStroke == null || keyStroke.getKeyCode() == KeyEvent.VK_UNDEFINED) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int m = keyStroke.getModifiers();
        if ((m & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK)) != 0) {
            sb.append("Ctrl+");
        }
        if ((m & (KeyEvent.ALT_DOWN_MASK | KeyEvent.ALT_MASK)) != 0) {
            sb.append("Alt+");
        }
        if ((m & (KeyEvent.SHIFT_DOWN_MASK | KeyEvent.SHIFT_MASK)) != 0) {
            sb.append("Shift+");
        }
        if ((m & (KeyEvent.META_DOWN_MASK | KeyEvent.META_MASK)) != 0) {
            sb.append("Meta+");
        }
        sb.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
        return sb.toString();
    }
}
