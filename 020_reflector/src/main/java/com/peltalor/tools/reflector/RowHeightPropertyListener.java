package com.peltalor.tools.reflector;

import com.peltalor.util.Disposable;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

/**
 * Listens for changes in rowHeight in the master table and notifies a listening table to have the
 * same row height.
 */
class RowHeightPropertyListener implements PropertyChangeListener, Disposable
{
    /**
     * This table notifies its row height by property change. Once the row height has changed all rows are equal height
     */
    JTable masterTable;

    /**
     * Requires row height information for this table to set row height
     */
    JTable follower;

    /**
     * The container containing the follower table
     */
    Container followerContainer;

    /**
     * Registers with the master table to receive information on rowHeight Property change.
     * 
     * @param masterTable Table that notifies row height property
     * @param follower Need row height information of master
     * @param followerContainer Component that needs to be invalidated to resize
     */
    RowHeightPropertyListener(JTable masterTable, JTable follower, Container followerContainer)
    {
        this.masterTable = masterTable;
        this.follower = follower;
        this.followerContainer = followerContainer;

        masterTable.addPropertyChangeListener(this);

        // The follower copies the master's height as soon as it is created, not only on later
        // changes.
        adjustRowHeight();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // The listener is registered for every property change on the master, so only rowHeight
        // events are handled.
        if (evt.getPropertyName().equals("rowHeight"))
            adjustRowHeight();
    }

    private void adjustRowHeight()
    {
        follower.setRowHeight(masterTable.getRowHeight());

        follower.invalidate();
        follower.revalidate();
        follower.repaint();

        // The follower's container is invalidated so its layout is redone for the new row height.
        followerContainer.invalidate();
    }

    /**
     * Removes the rowHeight listener
     */
    public void dispose()
    {
        // Without this call the master table keeps a reference to this listener and keeps updating
        // the follower.
        masterTable.removePropertyChangeListener(this);
    }
}
