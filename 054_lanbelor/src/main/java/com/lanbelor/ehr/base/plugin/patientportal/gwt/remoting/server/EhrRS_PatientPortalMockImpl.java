/*
 * Implements the same RPC contract on the plain GWT servlet, so no EHR session or plugin is
 * consulted and every response is built in memory. getPatient ignores its request and assembles
 * one patient with three identifiers, each with its own assigning-domain record. checkAgreement
 * returns a freshly constructed response without setting any field.
 */
package com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client.EhrRS_PatientPortal;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class EhrRS_PatientPortalMockImpl extends RemoteServiceServlet implements
		EhrRS_PatientPortal {

	private static final long serialVersionUID = 5078236814346567931L;

	/* Remoting wrapper methods. */
	
	@Override
	public GetPatientRsp getPatient(GetPatientRq rq) throws Exception {
		
		// A new response and patient graph are built per call, so callers never share instances.
		GetPatientRsp response = new GetPatientRsp();
		
		// Fill with dummy data instead of contacting back end.
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Beispiel");
		patient.setGivenName("Anna");
		patient.setSex("F");
		patient.setBirthdate("19810811");
		
		// The initial capacity of 3 matches the three identifiers added below.
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>(3);
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID("A123456789");
		pid.setPatientIDType("PI");
		pid.setEhrPIDType(6);
		pid.setFlagLocalPI();
		EhrDomainClientDto pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.2.276.0.76.4.8");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("AVNR");
		pids.add(pid);

		// pid and pidDomain are reassigned to new objects for each entry so that list entries
		// never share an identifier or domain instance.
		pid = new EhrPIDClientDto();
		pid.setPatientID("1");
		pid.setPatientIDType("PI");
		pid.setEhrPIDType(6);
		pid.setFlagLocalPI();
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("9.8.7.9.6");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("KH St.Pölten");
		pids.add(pid);

		// Unlike the first two entries, this one uses type code 24 and does not call
		// setFlagLocalPI.
		pid = new EhrPIDClientDto();
		pid.setPatientID("1");
		pid.setPatientIDType("PI");
		pid.setEhrPIDType(24);
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.2.3.4.1");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("Central Hospital");
		pids.add(pid);
		
		patient.setPid(pids);
		
		response.setPatient(patient);
		
		return response;
	}

	@Override
	public CheckAgreementRsp checkAgreement(CheckAgreementRq rq) throws Exception{
		
		// Returned as constructed, so the client receives whatever defaults the CheckAgreementRsp
		// constructor sets.
		CheckAgreementRsp response = new CheckAgreementRsp();
		
		return response;
	}

	
}
