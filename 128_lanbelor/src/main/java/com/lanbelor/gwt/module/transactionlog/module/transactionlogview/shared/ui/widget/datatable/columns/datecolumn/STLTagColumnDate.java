package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.datecolumn;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn.STLTagColumnText;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * Internal class for a column showing creation date.
 */
public class STLTagColumnDate extends STLTagColumnText {

    /**
     * Instantiates a new stl tag column date.
     */
    public STLTagColumnDate() {
	// Width is 30px. The "CD" tag is stored and read through STLTagColumnText.
	super("Date", "CD", 30D);
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.cellview.client.Column#getValue(java.lang.Object)
     */
    @Override
    public String getValue(STLDto object) {
	if (object != null) {
	    String creationDateString = object.getStringTag(this.tag);

	    return UtilTransactionlog.get().convertDtoDateToString(creationDateString);
	}

	// A null row yields null text.
	return null;
    }

}
