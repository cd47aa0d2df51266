/*
 * Holds one index name, set in the constructor and read back through getName.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.data;

public class STLSegmentIndex {

	public STLSegmentIndex(String indexName) {
		this.indexName = indexName;
	}
	
	protected String indexName;

	public String getName(){
		return indexName;
	}

}
