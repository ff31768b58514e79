// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.util.interconnect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple publish/subscribe bus: listeners subscribe to a key (a class), and every value posted
 * under that key is handed to them, in the poster's thread.
 */
public final class Bus {

    /** Receives the values posted under the keys it subscribed to. */
    public interface Listener {
        void grab(Object key, Object value);
    }

    /** Subscribes, unsubscribes and posts under class keys. */
    public static final class TypedAccessor {

        private final Map<Object, List<Listener>> listeners = new LinkedHashMap<Object, List<Listener>>();

        private TypedAccessor() {
        }

        public synchronized void addListener(Class<?> key, Listener listener) {
            List<Listener> l = listeners.get(key);
            if (l == null) {
                l = new ArrayList<Listener>();
                listeners.put(key, l);
            }
            if (!l.contains(listener)) {
                l.add(listener);
            }
        }

        /** Removes the listener from every key. */
        public synchronized void removeListener(Listener listener) {
            for (List<Listener> l : listeners.values()) {
                l.remove(listener);
            }
        }

        public synchronized void removeListener(Class<?> key, Listener listener) {
            List<Listener> l = listeners.get(key);
            if (l != null) {
                l.remove(listener);
            }
        }

        /** Hands the value to every listener of the key. */
        public void post(Class<?> key, Object value) {
            List<Listener> copy;
            synchronized (this) {
                List<Listener> l = listeners.get(key);
                if (l == null || l.isEmpty()) {
                    return;
                }
                copy = new ArrayList<Listener>(l);
            }
            for (Listener listener : copy) {
                listener.grab(key, value);
            }
        }

        public synchronized int getListenerCount(Class<?> key) {
            List<Listener> l = listeners.get(key);
            return l == null ? 0 : l.size();
        }
    }

    private static final TypedAccessor TYPED = new TypedAccessor();

    private Bus() {
    }

    public static TypedAccessor getTypedAccessor() {
        return TYPED;
    }
}
