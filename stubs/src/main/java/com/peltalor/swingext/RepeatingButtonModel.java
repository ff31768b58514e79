// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultButtonModel;
import javax.swing.Timer;

/** A button model that keeps firing its action while the button is held down. */
public class RepeatingButtonModel extends DefaultButtonModel {
    private final Timer timer;

    public RepeatingButtonModel() {
        this(400, 80);
    }

    public RepeatingButtonModel(int initialDelay, int repeatDelay) {
        timer = new Timer(repeatDelay, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (isPressed() && isArmed() && isEnabled()) {
                    fireActionPerformed(new ActionEvent(RepeatingButtonModel.this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
                } else {
                    timer.stop();
                }
            }
        });
        timer.setInitialDelay(initialDelay);
    }

    public void setPressed(boolean b) {
        boolean was = isPressed();
        super.setPressed(b);
        if (b && !was && isEnabled()) {
            timer.restart();
        } else if (!b) {
            timer.stop();
        }
    }
}
