/*
 * Carries the outcome of a CSV export back to the caller as a directory identifier and a file
 * string, both fixed at construction because the class has no setters.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class CsvExportResponse extends EhrResponseBase {

	private static final long serialVersionUID = -6135499551099930040L;

	private String directoryID = null;

	private String file = null;

	public CsvExportResponse() {
	}

	public CsvExportResponse(String directoryID, String file) {
		this.directoryID = directoryID;
		this.file = file;
	}

	public String getDirectoryID() {
		return directoryID;
	}


	public String getFile() {
		return file;
	}


	@Override
	public String toString() {
		
		return "";
	}
}
