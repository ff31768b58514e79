// Stand-in for the trading server's class (the server API is not in the repo).
package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;

/**
 * Something whose expiry follows another object's (an order on an expiring tradable). When the
 * object is purged the server hands it a Zombie that remembers what was removed; the bus carries
 * ExpiryDelegate events with the purged object as value.
 */
public interface ExpiryDelegate {

    ExpiryStatus getExpiryStatus();

    /** What remains of a purged object. */
    class Zombie {
        private final Object purged;
        private final String description;

        public Zombie(Object purged) {
            this.purged = purged;
            this.description = String.valueOf(purged);
        }

        public Object getPurged() {
            return purged;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
