// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** The sound of each alert (by index), played when the alert happens. */
public class PlaySoundsManager {

    private static final PlaySoundsManager INSTANCE = new PlaySoundsManager();

    private final Map<Integer, URL> sounds = new HashMap<Integer, URL>();

    public static PlaySoundsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheSoundForIndex(int index, URL sound) {
        if (sound == null) {
            sounds.remove(index);
        } else {
            sounds.put(index, sound);
        }
    }

    public synchronized URL getSoundForIndex(int index) {
        return sounds.get(index);
    }

    public void playSoundForIndex(int index) {
        URL url = getSoundForIndex(index);
        if (url != null) {
            Utils.playSound(url);
        }
    }
}
