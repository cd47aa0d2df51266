/*
 * Builds the transaction-log wrapper with keyboard selection switched off on the wrapped table.
 * The cast requires that table to be a CellTable, or construction throws ClassCastException.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable;

import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;

public class SpiritDataTableTransactionlogOverview extends SpiritDataTableTransactionlog{


    public SpiritDataTableTransactionlogOverview(ResultTableTransactionlog dataTable) {
        super(dataTable);

        ((CellTable)this.dataTable).setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.DISABLED);

    }
}
