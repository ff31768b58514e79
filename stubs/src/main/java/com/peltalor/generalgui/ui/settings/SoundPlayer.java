// Stand-in helper of the host's settings package: plays an alert sound (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.settings;

import java.awt.Toolkit;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/** Plays a sound file once; beeps when there is no file or it cannot be played. */
final class SoundPlayer {

    private SoundPlayer() {
    }

    static void play(URL url) {
        if (url != null) {
            try {
                AudioInputStream in = AudioSystem.getAudioInputStream(url);
                Clip clip = AudioSystem.getClip();
                clip.open(in);
                clip.start();
                return;
            } catch (Exception | LinkageError e) {
                // fall through to the beep
            }
        }
        try {
            Toolkit.getDefaultToolkit().beep();
        } catch (RuntimeException | Error e) {
            // headless: nothing to play on
        }
    }
}
