/*
 * Declares the synchronous GWT remote service for inserting, updating, merging and deleting
 * patients, creating identifiers, and reading ADT info and reports. GWT pairs it by name with the
 * async interface, and the relative path annotation sends client calls to the servlet registered
 * under that name. Server classes implement this interface, while client code calls the async
 * proxy obtained through Util.
 */
package com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

@RemoteServiceRelativePath("EhrRS_AdtSource")
public interface EhrRS_AdtSource extends RemoteService {
	public static class Util
	{	
		/**
		 * Created by GWT.create on the first getInstance call and shared by every later call.
		 */
		private static EhrRS_AdtSourceAsync instance;
		public static EhrRS_AdtSourceAsync getInstance()
		{
			if (instance == null)
				instance = (EhrRS_AdtSourceAsync) GWT.create(EhrRS_AdtSource.class);
			return instance;
		}
	}
	
	EhrPatientRsp insertPatient (EhrPatientRq ehrClientReq) throws EhrException;
	
	EhrPatientRsp updatePatient (EhrPatientRq ehrClientReq) throws EhrException;

	EhrPatientRsp mergePatient(EhrMergePatientRq ehrClientReq) throws EhrException;

	EhrPatientRsp deletePatient (EhrPatientRq ehrClientReq) throws EhrException;
	
	/**
	 * Takes either the requested domains or the patient, domain and namespace carried in the
	 * request, and returns the created identifiers in the response.
	 */
	EhrPatIdRsp createPID(EhrAdtPidRq ehrClientReq) throws EhrException;

	/**
	 * Takes no request, so the caller supplies no domain for the new identifier.
	 */
	EhrPatIdRsp createLocalPID() throws EhrException;

	EhrPatIdRsp createLocalXDSPID() throws EhrException;

	/**
	 * The patient identifier domains the ADT source knows, and those whose identifiers may be added
	 * and removed.
	 */
	EhrAdtInfoRsp getAdtInfo() throws EhrException;

	/**
	 * A label or report of the patient.
	 */
	ReportRsp createReport(EhrAdtReportRq ehrClientReq) throws EhrException;
}
