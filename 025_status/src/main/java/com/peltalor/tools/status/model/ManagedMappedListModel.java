/*
 * Adds column-driven sorting to a MappedListModel. Sort column events from a registered grid
 * become ChainComparator chains, built by SortColumnComparatorHandler and installed through
 * setComparator. A single-column event replaces the comparator. A multi-column event either
 * appends a link to the existing chain or flips the direction of one link in it. Every reorder or
 * list change is bracketed by start and finish calls on the registered grid, and these calls are
 * skipped until registerSortedGrid is called. A static allowSort flag is cleared during comparator
 * swaps and list inserts or removals, so the inner timer listener skips its re-sort while they
 * run.
 */
package com.peltalor.tools.status.model;

import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedEvent;
import com.peltalor.generalgui.externallysortedgrid.SortColumnChangedListener;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.swingext.grid.ExtendedTableColumn;
import com.peltalor.util.MappedListModel;
import com.peltalor.util.logging.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

/**
 * ManagedMappedListModel
 * extends MappedListModel to add column aware sorting
 */
public class ManagedMappedListModel extends MappedListModel implements SortColumnChangedListener {
    /**
     * Incremented at the start of each timer re-sort and decremented when it ends; being static,
     * it is shared by all instances.
     */
    public static int count = 0;
    /**
     * Static, so clearing it in one instance also makes every instance's timer listener skip its
     * re-sort.
     */
    private static boolean allowSort = true;
    private ManagedMappedListModelTimer mmlt = new ManagedMappedListModelTimer();
    private AbstractExternallySortedGrid aesg;

    /**
	 * Constructor
	 * @param listModel The underlying ListModel we wish to sort
	 */
	public ManagedMappedListModel(ListModel listModel) {
		super(listModel);
	}

    //A column has been added to the sort panel
    public void columnAdded(SortColumnChangedEvent evt) {
        ChainComparator comp;

        // With one sort column, the comparator is built afresh and any previous chain is dropped.
        if (evt.isOnlyOneColumnSelected()) {
            comp = SortColumnComparatorHandler.getComparatorForColumn(
                    evt.getTableColumn());
            // A column with no mapped comparator (the handler returned null) leaves the current
            // sorting unchanged.
            if (comp == null) {
                return  ;
            }
        } else {
            // getComparator must already return a ChainComparator here, or the cast throws
            // ClassCastException.
            comp = (ChainComparator) getComparator();

            ChainComparator tComp =
                    SortColumnComparatorHandler.getComparatorForColumn(evt.
                    getTableColumn());
            if (tComp == null) {
                return  ;
            }

            ChainComparator last = getLastInTheChain(comp);
            // Mutates the chain in place; comp still points at its head, and the head is what gets
            // installed below.
            last.setNextInChain(tComp);
        }

        Debug.DEV("columnAdded -> Comparator is " + comp.toString(), this);

        // allowSort is cleared around the swap so the timer listener does not re-sort while the
        // new comparator is applied.
        synchronized (this) {
            allowSort = false;
            setComparator(comp);
            allowSort = true;
        }
    }

    //A column has changed direction
    public void columnDirectionChange(SortColumnChangedEvent evt) {
        ChainComparator comp = null;

        if (evt.isOnlyOneColumnSelected()) {
            comp = SortColumnComparatorHandler.getComparatorForColumn(evt.
                    getTableColumn());
            if (comp == null) {
                return  ;
            }

            Debug.DEV("columnDirectionChange -> Comparator is " +
                      comp.toString(), this);

            // Direction 1 maps to sort order 1, and any other value maps to sort order 2.
            if (evt.getDirection() == 1) {
                comp.setSortOrder(1);
            } else {
                comp.setSortOrder(2);
            }

            synchronized (this) {
                allowSort = false;
                setComparator(comp);
                allowSort = true;
            }
        } else { //multiple columns are selected
            // Only an ExtendedTableColumn supplies the identifier used to find the matching link,
            // so other column types are logged and ignored.
            if ( !
                    (evt.getTableColumn() instanceof ExtendedTableColumn)) {
                Debug.ERROR(
                        "Unable to reverse direction as the TableColumn model is the wrong type",
                        this);
                return  ;
            }

            ExtendedTableColumn etc = (ExtendedTableColumn) evt.getTableColumn();
            String name = etc.getIdentifier().toString();
            comp = (ChainComparator) getComparator();

            ChainComparator cc = comp;
            // Walks from the head of the chain. The first link whose name matches the column
            // identifier has its order toggled between 1 and 2, and the whole chain is
            // reinstalled. Reaching the tail with no match logs an error and leaves the sorting as
            // it was.
            while (true) { //infinite loop until we break

                if (cc.isNameSameAsIdentifier(name)) {
                    // reverse the sort order of the matching comparator
                    if (cc.getSortOrder() == 1) {
                        cc.setSortOrder(2);
                    } else {
                        cc.setSortOrder(1);
                    }

                    Debug.DEV(
                            "columnDirectionChange (multiple)-> Comparator is " +
                            comp.toString(), this);

                    setComparator(comp);
                    return  ;
                }

                if (cc.getNextComparator() == null) {
                    Debug.ERROR(
                            "Unable to reverse direction as the selected TableColumn has no ChainComparator",
                            this);
                    return  ;
                }

                cc = cc.getNextComparator();
            }
        }
    }

    /**
     * Follows next links to the tail, which requires a non-null argument; a chain of one link
     * returns its head.
     */
    private ChainComparator getLastInTheChain(ChainComparator cc) {
        for (; (cc.getNextComparator() != null); cc = cc.getNextComparator()) {
            ;
        }
        return cc;
    }


    /**
     * Registers the grid that displays this model and listens for its sort column changes.
     * @param aesg AbstractExternallySortedGrid
     */
    public void registerSortedGrid(AbstractExternallySortedGrid aesg) {
        // dispose unsubscribes from the grid stored here.
        this.aesg = aesg;
        aesg.addSortColumnChangedListener(this);
    }

    /**
     * Stops listening to the registered grid and disposes the model.
     */
    public void dispose() {
        // Unsubscribes from the grid before the superclass disposes the mapped view.
        mmlt = null;
        if (aesg != null) {
            aesg.removeSortColumnChangedListener(this);
        }
        super.dispose();
    }

    /**
     * Sets the list comparator, which reflects the sequence of data.
     * @param comparator The new list comparator
     */
    public void setComparator(Comparator comparator) {
		// Brackets the superclass comparator change with the grid's forced start and finish calls,
		// under the same lock as sort and the timer re-sort.
		synchronized (this) {
			if (aesg != null) {
				aesg.forcedGridChangeStart();
			}

			super.setComparator(comparator);

			if (aesg != null) {
				aesg.gridChangeFinished(true);
			}
		}

	}

    /**
     * Same bracketing as setComparator, for a one-off sort with the given comparator.
     */
    public synchronized void sort(Comparator comparator) {
        if (aesg != null) {
            aesg.forcedGridChangeStart();
        }

        super.sort(comparator);

        if (aesg != null) {
            aesg.gridChangeFinished(true);
        }
    }

    /**
     * Serialises source content changes with setComparator, sort and the timer re-sort, all of
     * which lock this model.
     */
    public void contentsChanged(ListDataEvent e) {
        synchronized (this) {
            super.contentsChanged(e);
        }
    }

    //ListDataListener
    public void intervalRemoved(ListDataEvent evt) {

        // Removals use gridChangingStart, not the forced start used for comparator changes.
        allowSort = false;//disable our sorting

        if (aesg != null) {
            aesg.gridChangingStart();
        }

        super.intervalRemoved(evt);

        if (aesg != null) {
            aesg.gridChangeFinished(true);
        }

        allowSort = true;//enable our sorting
    }

    public void intervalAdded(ListDataEvent evt) {
        // Without a registered grid, additions are passed on to the mapped view with no grid calls.
        if (aesg == null) {
            super.intervalAdded(evt);
            return;
        }
        // From here aesg is known to be non-null, so the grid is always bracketed around the add.
        allowSort = false;//disable our sorting

        aesg.gridChangingStart();
        super.intervalAdded(evt);


        if (aesg != null) {
            aesg.gridChangeFinished(true);
        }

        allowSort = true;//enable our sorting
    }

    /**
     * Re-sort listener that rebuilds modelView and fires list events describing how positions
     * moved; it does nothing while allowSort is false.
     */
    private class ManagedMappedListModelTimer implements ActionListener {
        private ManagedMappedListModelTimer me;
        public ManagedMappedListModelTimer getInstance(){
            me = new ManagedMappedListModelTimer();
            return me;
        }


        public void actionPerformed(ActionEvent e) {
            if (!allowSort) {
                return;
            }

            // Locks this model, then modelView, then modelCopy; any other code that takes the same
            // locks needs the same order to avoid deadlock.
            synchronized (ManagedMappedListModel.this) {
                allowSort = false;
                count++;
                if (aesg==null) allowSort=true;

                synchronized (modelView) {
                    synchronized (modelCopy) {
                        if (aesg != null) {
                            aesg.gridChangingStart();
                        }

                        // The view is snapshotted before and after buildModelView so positions can
                        // be compared by identity.
                        Object[] oldArray = modelView.toArray();

                        buildModelView();

                        Object[] newArray = modelView.toArray();

                        int newSize = newArray.length;
                        int oldSize = oldArray.length;

                        // A size change cannot be described position by position, so it falls back
                        // to fireRemapEvents with the old size.
                        if (newSize != oldSize) { //something has been added or deleted
                            fireRemapEvents(oldSize);
                            count--;
                            allowSort = true;
                            return;
                        } else {
                            boolean reline = false;
                            // Each position whose element changed is reported as a removal plus an
                            // add at that index; for example old [A,B,C] and new [A,C,B] fire
                            // remove and add at 1 and at 2, and nothing at 0.
                            for (int i = 0; i < oldSize; i++) {
                                if (oldArray[i] != newArray[i]) {
                                    fireIntervalRemoved(this, i, i);
                                    fireIntervalAdded(this, i, i);
                                    reline = true;
                                }
                            }
                        }



                        count--;
                        allowSort = true;
                    }

                    if (aesg != null) {
                        aesg.gridChangeFinished(true);
                    }
                }
            }
        }
    }
}
