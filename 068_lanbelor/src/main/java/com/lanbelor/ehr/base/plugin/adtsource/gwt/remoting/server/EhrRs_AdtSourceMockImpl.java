/*
 * Answers the ADT source service calls without any plug-in, printing to standard output and
 * building the answers in memory. Insert and update stamp the given patient's last update time and
 * return it in a one-element response. Delete returns an empty response. The two identifier calls
 * each build one identifier from the current time. Merge, local XDS identifiers, ADT info and
 * reports return null. Nothing is stored, so calls do not affect each other.
 */
package com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtReportRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Date;

public class EhrRs_AdtSourceMockImpl extends SpiritRemoteServiceServlet implements
		EhrRS_AdtSource {
	private static final long serialVersionUID = -1053294245408502243L;

	@Override
	public EhrPatientRsp insertPatient(EhrPatientRq ehrClientReq) throws EhrException {
		System.out.println("-AdtSourceMock-InsertPatient");
		EhrPatientClientDto patientToInsert;
		ArrayList<EhrPatientClientDto> patients;
		EhrPatientRsp		 patientResponse = null;
		
		// A null request, or a request without patient data, falls through to return null rather
		// than throwing.
		if ( ehrClientReq != null ) 
		{
			patientToInsert = ehrClientReq.getRequestData();
			if ( patientToInsert != null )
			{
				System.out.println("Inserting the following patient:");
				System.out.println(patientToInsert);
				// Changes the caller's patient object in place, so the response holds that same
				// object with the new timestamp.
				patientToInsert.setLastUpdtateTime( new Date(System.currentTimeMillis()) );
				patients = new ArrayList<EhrPatientClientDto>();
				patients.add(patientToInsert);
				patientResponse = new EhrPatientRsp();
				patientResponse.setResponseData(patients);
				// The patient is printed twice: once by the println above and once here.
				printPatient(patientToInsert);
				return patientResponse;
			}
		}
		return null;
	}

	@Override
	public EhrPatientRsp updatePatient(EhrPatientRq ehrClientReq) throws EhrException {
		System.out.println("-AdtSourceMock-updatePatient");
		EhrPatientClientDto patientToUpdate;
		ArrayList<EhrPatientClientDto> patients;
		EhrPatientRsp		 patientResponse;
		
		if ( ehrClientReq != null )
		{
			// Same path as insertPatient; only the log line differs, printing the family and given
			// name instead of the whole patient.
			patientToUpdate = ehrClientReq.getRequestData();
			if ( patientToUpdate != null )
			{
				System.out.println("Updating "
								+ patientToUpdate.getFamilyName() + " " + patientToUpdate.getGivenName());
				patientToUpdate.setLastUpdtateTime( new Date(System.currentTimeMillis()) );
				patients = new ArrayList<EhrPatientClientDto>();
				patients.add(patientToUpdate);
				patientResponse = new EhrPatientRsp();
				patientResponse.setResponseData(patients);
				printPatient(patientToUpdate);
				return patientResponse;
			}
		}
		return null;
	}

	@Override
	public EhrPatientRsp mergePatient(EhrMergePatientRq ehrClientReq) throws EhrException {
		return null;
	}

	@Override
	public EhrPatientRsp deletePatient(EhrPatientRq rq) throws EhrException {
		System.out.println("-AdtSourceMock-deletePatient");
		// Returns a new response with no patient data, whatever the request holds.
		EhrPatientRsp		 response = new EhrPatientRsp();
		return response;
	}

	@Override
	public EhrPatIdRsp createPID(EhrAdtPidRq ehrClientReq) throws EhrException {
		System.out.println("AdtSource-CreatePID");
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		EhrPIDClientDto pid;
		EhrDomainClientDto pidDomain;
		String domainName = null;

		// Only a single requested domain is used. A null array, an empty array, several domains or
		// a patient-shaped request all fall back to the literal "Null". For example, {"X"} puts
		// "X" into both the universal id and the namespace id, while {"X","Y"} puts "Null" into
		// both.
		if ( ehrClientReq.getPidReqDoms()!=null && ehrClientReq.getPidReqDoms().length==1 )
			domainName = ehrClientReq.getPidReqDoms()[0];
		else
			domainName = "Null";

		pid = new EhrPIDClientDto();
		// The identifier is the current epoch milliseconds as text, so two calls in the same
		// millisecond return the same id.
		pid.setPatientID(Long.toString(System.currentTimeMillis()));
		pid.setPatientIDType( "PI" );
		pid.setEhrPIDType( 1024 );
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID(domainName);
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID(domainName);
		pids.add(pid);

		EhrPatIdRsp patIdResponse = new EhrPatIdRsp(pids);
		System.out.println("AdtSource-CreatePID-end");

		return patIdResponse;
	}

	@Override
	public EhrPatIdRsp createLocalPID() throws EhrException {
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		EhrPIDClientDto pid;
		EhrDomainClientDto pidDomain;

		pid = new EhrPIDClientDto();
		pid.setPatientID(Long.toString(System.currentTimeMillis()));
		pid.setPatientIDType( "PI" );
		pid.setEhrPIDType( 6 );
		// Unlike createPID, this marks the identifier local and uses fixed domain values instead
		// of requested ones.
		pid.setFlagLocalPI();
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.2.3.4.1");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("4.1");
		pids.add(pid);

		EhrPatIdRsp patIdResponse = new EhrPatIdRsp(pids);

		return patIdResponse;
	}

	@Override
	public EhrPatIdRsp createLocalXDSPID() throws EhrException {
		return null;
	}

	
	/**
	 * Protected so subclasses can change how patients are printed. It dereferences the patient,
	 * but both callers here pass it only after their null checks.
	 */
	protected void printPatient(EhrPatientClientDto patient)
	{
		System.out.println(patient.toString());
	}

	@Override
	public EhrAdtInfoRsp getAdtInfo() throws EhrException {
		return null;
	}

	@Override
	public ReportRsp createReport(EhrAdtReportRq ehrClientReq) throws EhrException {
		return null;
	}
}
