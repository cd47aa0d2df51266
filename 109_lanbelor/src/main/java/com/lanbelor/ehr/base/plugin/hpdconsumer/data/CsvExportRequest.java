package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

/**
 * Request of the CSV export of the users of an organisation; without an organisation the export
 * covers all of them.
 */
public class CsvExportRequest extends EhrRequestBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String organisationID = null;

	public CsvExportRequest() {
		super();
	}

	public CsvExportRequest(String organisationID) {
		super();
		this.organisationID = organisationID;
	}

	public String getOrganisationID() {
		return organisationID;
	}

	@Override
	public String toString() {
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("organisationID: " + organisationID + "\n");
		return sb.toString();
	}
}
