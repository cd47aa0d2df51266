/*
 * Shows which segment a row came from, taking the first non-empty value among the segment
 * reference's index name and index URL, and falling back to its segment name.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn;

import com.google.gwt.cell.client.TextCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLColumn;
import com.lanbelor.translog.query.obj.STLDto;
import com.lanbelor.translog.query.obj.STLSegmentInfo;

/**
 * This column is shows the segment name or index name
 * 
 * 
 */
public class STLColumnIndexName extends STLColumn<String> {

	/**
	 * Constructor
	 */
	public STLColumnIndexName(String name) {
		super(name, new TextCell());
	}

	@Override
	public String getValue(STLDto object) {

		STLSegmentInfo segmentReference;

		// A null row, or a row without a segment reference, yields null, which TextCell renders as
		// empty.
		if (object != null && object.getSegRef() != null) {
			segmentReference = object.getSegRef();

			// For example, an index name of "" with an index URL of "x" yields "x"; if both are
			// null or empty, the segment name is returned as is, even when it is null.
			if (segmentReference.getIndexName() != null && !segmentReference.getIndexName().isEmpty()){
				return segmentReference.getIndexName();
			}else if(segmentReference.getIndexUrl() != null && !segmentReference.getIndexUrl().isEmpty()){
				return segmentReference.getIndexUrl();
			}else{
				return segmentReference.getSegName();
			}
		}
		return null;
	}

}
