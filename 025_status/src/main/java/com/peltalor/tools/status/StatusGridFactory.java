/*
 * Builds an AbstractStatusOrderGrid around a table model whose sorting is done outside it.
 */
package com.peltalor.tools.status;

import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;

public interface StatusGridFactory {
	AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel defaultOEMModel);
}
