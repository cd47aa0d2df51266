package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the response from a XDS-Repository patient query plugin. It contains a collection of all PatientContent
 * found in the given XDS-Repository.
 *
 */
public class XdsViewerModuleQueryPatientContentRsp extends EhrResponseBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = -443520391054377060L;

	/**
	 * PatientContent keyed by patient id.
	 */
	private HashMap<String, PatientContentClientDto> patientContents = new HashMap<String, PatientContentClientDto>();

	/*============================ Methods ============================*/

	public XdsViewerModuleQueryPatientContentRsp() {

	}

	/**
	 * @param patientContents
	 */
	public XdsViewerModuleQueryPatientContentRsp(HashMap<String, PatientContentClientDto> patientContents) {
		// Entries are copied into the response's own map, so later changes to the argument do not
		// affect it. A null or empty argument leaves the map empty.
		if (patientContents != null && !patientContents.isEmpty()) {
			this.patientContents.putAll(patientContents);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = toStringBaseRsp(getClass());

		// Entries print in HashMap iteration order, which is unspecified.
		if (patientContents != null && !patientContents.isEmpty()) {
			for (Map.Entry<String, PatientContentClientDto> currentEntry : patientContents.entrySet()) {
				sb.append("\n");
				sb.append("PatientId: " + currentEntry.getKey());
				sb.append("PatientContent: " + currentEntry.getValue());
			}
		}

		sb.append("\n");

		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	/**
	 * @return the patientContents
	 */
	public HashMap<String, PatientContentClientDto> getPatientContents() {
		// Returns the internal map itself, never null. Changes made through it alter this
		// response.
		return patientContents;
	}

}
