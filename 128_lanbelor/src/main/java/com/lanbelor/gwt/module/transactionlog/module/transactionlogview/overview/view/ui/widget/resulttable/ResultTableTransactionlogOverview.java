package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.resulttable;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.ResultTableTransactionlogImpl;

/**
 * Transactionlog overview result table, showing all rows on a single page.
 *
 */
public class ResultTableTransactionlogOverview extends ResultTableTransactionlogImpl {
    

    /** Default constructor */
    public ResultTableTransactionlogOverview() {
        super(true);
        
        // A page size of Integer.MAX_VALUE shows every row on a single page.
        setPageSize(Integer.MAX_VALUE);
    }


}
