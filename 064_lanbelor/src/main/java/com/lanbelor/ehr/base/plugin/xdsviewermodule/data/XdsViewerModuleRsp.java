package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;

/**
 * This class is the response from a XDS-Repository patient query with one or more PIDs. It contains
 * a collection of all PatientContent found in the given XDS-Repository.
 *
 */
public class XdsViewerModuleRsp extends EhrResponseBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = -7109497325464787753L;

	/**
	 * The PatientContent found.
	 */
	private ArrayList<PatientContentClientDto> patientContents;

	/*============================ Methods ============================*/

	public XdsViewerModuleRsp() {

	}

	/**
	 * @param patientContents
	 */
	public XdsViewerModuleRsp(ArrayList<PatientContentClientDto> patientContents) {
		// Keeps the given list reference without copying. The no-argument constructor leaves it
		// null.
		this.patientContents = patientContents;

	}

	@Override
	public String toString() {
		final StringBuilder sb = toStringBaseRsp(getClass());

		// A null list and an empty list both give only the base text and a trailing newline.
		if (patientContents != null && !patientContents.isEmpty()) {
			for (PatientContentClientDto currentPatientContent : patientContents) {
				sb.append("\n");
				sb.append("PatientContent :" + currentPatientContent);

			}
		}

		sb.append("\n");
		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	/**
	 * @return the patientContents
	 */
	public ArrayList<PatientContentClientDto> getPatientContents() {
		// Returns the stored list itself, or null when the response was built without one.
		return patientContents;
	}

}
