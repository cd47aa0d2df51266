package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

/**
 * This class is used request for a remote XDS-Repository Query. 
 *
 */
public class XdsViewerModuleQueryPatientContentRq extends EhrRequestBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = -6753822880032031240L;

	/**
	 * The XDS patient ids to query.
	 */
	protected ArrayList<String> xdsPatientIds;
	
	/**
	 * The patient consumer to query PatientContent from.
	 */
	protected String xdsConsumer;

	/*============================ Methods ============================*/

	public XdsViewerModuleQueryPatientContentRq() {

	}

	/**
	 * @param xdsPatientIds
	 * @param xdsConsumer
	 */
	public XdsViewerModuleQueryPatientContentRq(ArrayList<String> xdsPatientIds, String xdsConsumer) {
		// Stores the given list itself, not a copy, so later changes by the caller show up in this
		// request.
		this();

		this.xdsPatientIds = xdsPatientIds;
		this.xdsConsumer = xdsConsumer;
	}

	@Override
	public String toString() {
		final StringBuffer sb = toStringBaseRequest(getClass());
		
		sb.append("\n");
		sb.append("XdsConsumer: " + xdsConsumer);

		// A null list and an empty list are both logged as "PatientIds to query: NONE".
		if (xdsPatientIds != null && !xdsPatientIds.isEmpty()) {
			sb.append("\n");
			sb.append("PatientIds to query:");

			// Prints one line per id, in list order. Duplicates print as often as they occur.
			for (String currentPatientId : xdsPatientIds) {
				sb.append("\n");
				sb.append("PatientId: " + currentPatientId);
			}

			sb.append("\n");

		} else {
			sb.append("\n");
			sb.append("PatientIds to query: NONE");
		}

		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	/**
	 * @return the xdsConsumer
	 */
	public String getXdsConsumer() {
		return xdsConsumer;
	}

	/**
	 * @param xdsConsumer the xdsConsumer to set
	 */
	public void setXdsConsumer(String xdsConsumer) {
		this.xdsConsumer = xdsConsumer;
	}

	/**
	 * @return the xdsPatientIds
	 */
	public ArrayList<String> getXdsPatientIds() {
		// Returns the stored list directly. It is null when the request was built with the
		// no-argument constructor and never set.
		return xdsPatientIds;
	}

	/**
	 * @param xdsPatientIds the xdsPatientIds to set
	 */
	public void setXdsPatientIds(ArrayList<String> xdsPatientIds) {
		this.xdsPatientIds = xdsPatientIds;
	}

}
