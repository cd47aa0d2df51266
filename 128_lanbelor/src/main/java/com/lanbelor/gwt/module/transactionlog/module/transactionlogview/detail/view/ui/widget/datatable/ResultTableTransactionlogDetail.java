/*
 * Result table for the detail view that calls the shared implementation with false and shows every
 * row on one page.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.datatable;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.ResultTableTransactionlogImpl;

public class ResultTableTransactionlogDetail extends ResultTableTransactionlogImpl {

    public ResultTableTransactionlogDetail() {
        super(false);

        // Integer.MAX_VALUE as page size turns off paging, so all rows are shown at once.
        setPageSize(Integer.MAX_VALUE);
    }

    @Override
    protected void createColumns(boolean sortable) {
        super.createColumns(sortable);
    }
}
