// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * An order handler with its own order fields that takes over a master handler's state when the
 * master is set and, while synchronous, follows the master's tradable and account changes.
 */
public class SlaveOrderHandler extends DefaultOrderHandler {

    private OrderHandler master;

    private final PropertyChangeListener masterListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            handleMasterEvent(evt);
        }
    };

    public SlaveOrderHandler(OrderHandler master) {
        super(master == null ? null : master.getParent());
        // Only fields are taken here: subclass fields are not set up yet while this runs.
        this.master = master;
        if (master != null) {
            copyFieldsQuietly(master);
            master.addPropertyChangeListener(masterListener);
        }
    }

    public OrderHandler getMaster() {
        return master;
    }

    /** Leaves the old master, copies the new one's state and starts listening to it. */
    public void setMaster(OrderHandler newMaster) {
        if (master == newMaster) {
            return;
        }
        if (master != null) {
            master.removePropertyChangeListener(masterListener);
        }
        master = newMaster;
        if (master != null) {
            copy(master);
            master.addPropertyChangeListener(masterListener);
        }
    }

    private void handleMasterEvent(PropertyChangeEvent evt) {
        if (!isSynchronous()) {
            return;
        }
        String name = evt.getPropertyName();
        if ("selectedTradable".equals(name)) {
            Tradable old = getSelectedTradable();
            Tradable t = (Tradable) evt.getNewValue();
            if (old != t) {
                setSelectedTradableSilently(t);
                firePropertyChange("selectedTradable", old, t);
                dealWithMasterEvent(evt);
            }
        } else if ("selectedAccount".equals(name) && master != null) {
            TraderAccount ta = master.getSelectedAccount();
            if (ta != getSelectedAccount()) {
                setSelectedAccount(ta);
            }
            dealWithMasterEvent(evt);
        } else {
            dealWithMasterEvent(evt);
        }
    }

    /** Hook for subclasses: called for each master change the slave follows. */
    protected void dealWithMasterEvent(PropertyChangeEvent evt) {
    }

    @Override
    public void dispose() {
        if (master != null) {
            master.removePropertyChangeListener(masterListener);
        }
        super.dispose();
    }
}
