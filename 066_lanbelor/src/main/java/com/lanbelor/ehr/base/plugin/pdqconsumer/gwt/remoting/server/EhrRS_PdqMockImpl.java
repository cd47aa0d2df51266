/*
 * Serves patient-demographics queries from a fixed in-memory list, as a GWT RPC servlet
 * implementing EhrRS_Pdq. When the class loads, a static block registers the EHR DTO creator
 * factory and fills a shared static list through createMockData. createMockData builds ten patient
 * DTOs and attaches to each a list of patient identifiers from one of the two createMockPids
 * overloads. queryForPatients ignores its request and answers with that same list on every call.
 * Identifier values come from a static counter and the system clock: timestamp-based ones change
 * with each class load, counter-based ones do not.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.sql.Date;
import java.util.ArrayList;

public class EhrRS_PdqMockImpl
	extends RemoteServiceServlet
	implements EhrRS_Pdq
{
	private static final long serialVersionUID = -1355395295152683701L;
	
	/**
	 * Holds the ten mock patients. The static block fills it once, and because it is static it is
	 * shared by every servlet instance and request.
	 */
	protected static ArrayList<EhrPatientClientDto> data = new ArrayList<EhrPatientClientDto>();
	/**
	 * Counts calls to the no-argument createMockPids and is never reset. Eight patients use that
	 * overload, so the static block takes it from 1 to 8.
	 */
	private static int pidCounter = 0;

	/**
	 * Runs once at class load. The DTO info factory instance and the EHR creator factory are set
	 * up first, then createMockData builds the patients, so both are in place before any DTO in
	 * the list is created.
	 */
	static 
	{
		DtoInfoFacEHR.getInstance();
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
		data.addAll(createMockData());
	}
	
	/**
	 * Does not read ehrClientReq and applies no filter, so every query, however narrow, receives
	 * all ten patients in list order.
	 */
	@Override
	public EhrPatientRsp queryForPatients(EhrPatientRq ehrClientReq) throws EhrException 
	{
		EhrPatientRsp response = new  EhrPatientRsp(
				data);


		return response;
	}
	
	/**
	 * Builds four identifiers for one patient, each with its own assigning domain: a local PI, an
	 * RRI, an HC and a second PI.
	 */
	private static ArrayList<EhrPIDClientDto> createMockPids() {
		try
		{
		     // The 3 ms pause means each call reads a later clock value than the previous call, so
		     // timestamp-based IDs of different patients are unlikely to repeat.
		     Thread.sleep(3L);
		} catch (InterruptedException e)
		{
		     // An interrupt only prints the trace. Building continues, and the interrupt flag
		     // stays cleared because sleep cleared it when throwing.
		     e.printStackTrace();
		}

		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();

		EhrPIDClientDto pid = new EhrPIDClientDto();
		// On the very first call the local PI gets a fixed text. Later calls use the counter
		// instead, so the second patient gets "2" and the fifth gets "5".
		pidCounter++;
		if(pidCounter==1) {
			pid.setPatientID("PatIdOfJaneDoe");
		}else { 
			pid.setPatientID(String.valueOf(pidCounter));
		}
		pid.setPatientIDType("PI");
		pid.setEhrPIDType(6);
		pid.setFlagLocalPI();

		EhrDomainClientDto pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("9.8.7.9.6");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("KH Example Hospital");

		pids.add(pid);
		// RRI
		pid = new EhrPIDClientDto();
		// Uses the timestamp read after the sleep. For example, a clock of 1700 ms gives
		// "004.1700", and the HC read below may see the same or a later millisecond.
		pid.setPatientID("004." + Long.toString(System.currentTimeMillis()));
		pid.setPatientIDType("RRI");
		pid.setEhrPIDType(24);

		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.1.1.3.1");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("Regional XDS Domain");
		pids.add(pid);

		//HC
		pid = new EhrPIDClientDto();
		// This ID has no prefix, so it can equal the numeric part of the RRI ID when both reads
		// fall in the same millisecond.
		pid.setPatientID(Long.toString(System.currentTimeMillis()));
		pid.setPatientIDType("HC");
		pid.setEhrPIDType(1024);
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("3.8.3.7");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("Community Domain");
		pids.add(pid);
		
		//PI
		pid = new EhrPIDClientDto();
		// Reuses the counter already incremented above. For the first patient this PI is "1" while
		// the local PI holds the fixed text; on later calls both PIs carry the same number in
		// different domains.
		pid.setPatientID(String.valueOf(pidCounter));
		pid.setPatientIDType("PI");
		pid.setEhrPIDType(24);
		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.2.3.4.1");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("Central Hospital");
		pids.add(pid);
		return pids;
	}

	/**
	 * Returns ten patients in a fixed order, several with fields left unset. The fourth and sixth
	 * have no birthdate, the seventh has only a birthdate, the eighth has no names, the ninth no
	 * given name and the tenth no family name. The sixth and seventh get identifiers without a
	 * local PI. pidCounter must be zero when this starts for the first patient to receive the
	 * fixed local PI text.
	 */
	protected static ArrayList<EhrPatientClientDto> createMockData() {	
		ArrayList<EhrPatientClientDto> data = new ArrayList<EhrPatientClientDto>();

		EhrPatientClientDto patient = null;

		patient = new EhrPatientClientDto();
		// The patient is added before its fields are set. The list holds the same object, so the
		// setters below still show in the list.
		data.add(patient);

		patient.setFamilyName("Huber");
		patient.setGivenName("Sarah");
		patient.setMiddleName("Theresa");
		patient.setSecondFamilyName("Maier");
		patient.setBirthPlace("Wien");
		patient.setSsnNumber("42911108181");
		patient.setSex("F");
		patient.setBirthdate("19810811");
		patient.setStreetAddress("LinzerStrasse 164");
		patient.setZip("4363");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Hohenreich");
		patient.setNationality("AUT");
		patient.setCitizenship("AUT");
		patient.setMaritalStatus("M");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		// This is the first call of the counter-based overload, so this patient's local PI gets
		// the fixed text and its second PI is "1".
		patient.setPid(createMockPids());

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Gans");
		patient.setGivenName("Gustav");
		patient.setSecondFamilyName("Hans");
		patient.setMiddleName("ArmerWicht");
		patient.setBirthPlace("Wien");
		patient.setSsnNumber("42911108181");
		patient.setSex("M");
		patient.setBirthdate("19710811");
		patient.setStreetAddress("LinzerStrasse 24");
		patient.setZip("4363");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Hohenreich");
		patient.setNationality("AUT");
		patient.setCitizenship("AUT");
		patient.setMaritalStatus("T");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids());

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Fantom");
		patient.setGivenName("Fritz");
		patient.setMiddleName("Igor");
		patient.setBirthPlace("Wien");
		patient.setSsnNumber("42911108181");
		patient.setSex("M");
		patient.setBirthdate("19811211");
		patient.setStreetAddress("Wienerstrasse 64");
		patient.setZip("4363");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT");
		patient.setCitizenship("AUT");
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids());


		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Zorngiebel");
		patient.setGivenName("Zacharias");
		patient.setMiddleName("Schorsch");
		patient.setBirthPlace("Wien");
		patient.setSsnNumber("4291660709");
		patient.setSex("M");
		patient.setStreetAddress("Entenhausen 78");
		patient.setZip("4363");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT");
		patient.setCitizenship("AUT");
		patient.setMaritalStatus("S");		
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids());


		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Behrens");
		patient.setGivenName("Nikita");
		patient.setMiddleName("Honor");
		patient.setBirthPlace("Hamburg");
		patient.setSsnNumber("4292120877");
		patient.setSex("F");
		patient.setBirthdate("19770812");
		patient.setStreetAddress("Lutzstrasse 32");
		patient.setZip("436346");
		patient.setCountry("DEU");
		patient.setState("AT-2");
		patient.setCity("Hamburg");
		patient.setNationality("DEU");
		patient.setCitizenship("DEU"); 
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids());
		
		
		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Brinksdink");
		patient.setGivenName("Baptist");
		patient.setMiddleName("Albert");
		patient.setBirthPlace("Wien");
		patient.setSsnNumber("5391270167");
		patient.setSex("M");
		patient.setStreetAddress("Entenhausen 33");
		patient.setZip("4363");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT");
		patient.setCitizenship("AUT");
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		// Uses the boolean overload with false, which yields only RRI and HC identifiers and
		// leaves pidCounter unchanged. The eighth patient therefore continues with counter value
		// 6.
		patient.setPid(createMockPids(false)); //Test Pid Ansicht

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setBirthdate("19570127");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids(false)); //Test Pid Ansicht

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setBirthPlace("Wien");
		patient.setSsnNumber("539123463467");
		patient.setSex("W");
		patient.setBirthdate("19890127");
		patient.setStreetAddress("ZuHause 11");
		patient.setZip("4263");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT"); 
		patient.setCitizenship("AUT"); 
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		// The counter reaches 6 here, giving this patient's PIs the value "6". The two patients
		// that follow get 7 and 8.
		patient.setPid(createMockPids()); //Test Pid Ansicht

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setFamilyName("Sasori");
		patient.setBirthPlace("Tokio"); //ohne Vorname
		patient.setSsnNumber("539195939467");
		patient.setSex("M");
		patient.setBirthdate("19690227");
		patient.setStreetAddress("Japanstrasse 11");
		patient.setZip("4263");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT"); 
		patient.setCitizenship("AUT"); 
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids()); //Test Pid Ansicht

		patient = new EhrPatientClientDto();
		data.add(patient);

		patient.setGivenName("Hanso"); //ohne Familienname
		patient.setSecondFamilyName("Sasori");
		patient.setBirthPlace("Shinbi"); 
		patient.setSsnNumber("53573243539467");
		patient.setSex("M");
		patient.setBirthdate("19590217");
		patient.setStreetAddress("Japanstrasse 12");
		patient.setZip("4263");
		patient.setCountry("AUT");
		patient.setState("AT-9");
		patient.setCity("Wien");
		patient.setNationality("AUT"); 
		patient.setCitizenship("AUT"); 
		patient.setMaritalStatus("S");
		patient.setLastUpdtateTime(new Date(System.currentTimeMillis()));		
		patient.setPid(createMockPids()); //Test Pid Ansicht
		
		
		return data;
		
	}

	/**
	 * Always asks for the local PI, so it yields three identifiers.
	 */
	private static ArrayList<EhrPIDClientDto> createMockPidsOne() {
		return createMockPids(true);
	}
	
	/**
	 * Builds three identifiers when withLocalPid is true and two when it is false, without
	 * touching pidCounter.
	 */
	private static ArrayList<EhrPIDClientDto> createMockPids(boolean withLocalPid) {
		try
		{
		     Thread.sleep(3L);
		} catch (InterruptedException e)
		{
		     e.printStackTrace();
		}
		
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		
		EhrPIDClientDto pid = null;
		EhrDomainClientDto pidDomain = null; 
		//Local PI
		if(withLocalPid) {
			pid = new EhrPIDClientDto();
			// The +1, +2 and +3 offsets keep the numeric parts of one call's IDs distinct even if
			// the clock does not advance between reads. For example, a clock of 5000 gives "5001",
			// "XDS.5002" and "HC1.5003".
			pid.setPatientID(Long.toString(System.currentTimeMillis()+1));
			pid.setPatientIDType("PI");
			pid.setEhrPIDType(6);
			pid.setFlagLocalPI();

			pidDomain = new EhrDomainClientDto();
			pid.setDomain(pidDomain);
			pidDomain.setAuthUniversalID("1.2.3.4.1");
			pidDomain.setAuthUniversalIDType("ISO");
			pidDomain.setAuthNamespaceID("4.1");

			pids.add(pid);
		}
		// RRI
		pid = new EhrPIDClientDto();
		// When the local PI branch is skipped, this RRI becomes the first entry and callers see a
		// two-element list.
		pid.setPatientID("XDS." + Long.toString(System.currentTimeMillis()+2));
		pid.setPatientIDType("RRI");
		pid.setEhrPIDType(24);

		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.2.3.4.0");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("4.0");

		pids.add(pid);
		
		//HC
		pid = new EhrPIDClientDto();
		pid.setPatientID("HC1." + Long.toString(System.currentTimeMillis()+3));
		pid.setPatientIDType("HC");
		pid.setEhrPIDType(1024);

		pidDomain = new EhrDomainClientDto();
		pid.setDomain(pidDomain);
		pidDomain.setAuthUniversalID("1.1.3");
		pidDomain.setAuthUniversalIDType("ISO");
		pidDomain.setAuthNamespaceID("113");

		pids.add(pid);
		
		return pids;
	}
	
	
}
