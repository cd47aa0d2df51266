package com.lanbelor.mdr.handler.massscan.patient;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.SExceptionInfoMassScan;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.PatientCheckerConfiguration;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;

public class PatientDatabank {
	
	private SusiBaseCacheProvider patientCacheProvider = null;
	private PatientChecker patientChecker = null;
	
	/**
	 * @param patientCheckConfiguration provides the Cache Provider for the Patient Query Responses and the configuration of the Patient Checker
	 */
	public PatientDatabank(PatientCheckerConfiguration patientCheckConfiguration) {
		this.patientCacheProvider = patientCheckConfiguration.getPatientCacheProvider();
		this.patientChecker = new PatientChecker(patientCheckConfiguration);
	}
	
	/**
	 * Checks the Patient Information
	 * @param patient
	 * @param assertion
	 * @param stl
	 * @return
	 * @throws SException
	 */
	public PatientData checkPatient(PatientData patient, WrappedSAMLAssertion assertion, OrganizationConfiguration organizationConfiguration, STLSoap stl, boolean deepContentCheck) throws SException{
		//Step 1: Format the Patient ID as Needed
		String patientId = patient.getPid() + "^^^&"+organizationConfiguration.getSourceDomain().domain()+"&ISO";
		// The check runs again when nothing is cached for this ID, or when deepContentCheck is on
		// and the cached result was not a success. Otherwise the cached result is returned as it
		// is, including any exception stored on it.
		PatientData ret = (PatientData) patientCacheProvider.compute(patientId, (key,value)->{
			if(value == null || 
			   deepContentCheck && !((PatientData)value).isSuccess()
			){
				//The Patient has not been checked yet, or checked, but had an error!
				//Try it again!
				value = patientChecker.check(patient, assertion, organizationConfiguration, stl);
			}
			return value;
		}, stl);
		
		//Since the ret is now the correct Patient (PDS Response), if the IDs don't match, cache it under the correct ID as well
		if(!ret.getPid().equalsIgnoreCase(patient.getPid())){
			// The checker may return a different (case-insensitive) PID than the one queried.
			// Caching the result under that PID as well lets later lookups by that ID hit the
			// cache.
			String correctPatientId = ret.getPid() + "^^^&"+organizationConfiguration.getSourceDomain().domain()+"&ISO";
			patientCacheProvider.add(new ObjectCacheEntry(correctPatientId, ret), stl);
		}
		
		//Check the Return Value
		//throw Exception if Needed
		if(ret.getLastException() != null){
			//There has been an exception, re-throw it
			Exception e = ret.getLastException();
			
			//To avoid throwing the same exception all over again!
			ret.setLastException(null);
			
			// An SException keeps its own code. Any other exception is wrapped as
			// MSC_UNABLE_TO_CHECK_PATIENT.
			if(e instanceof SException){
				throw (SException)e;
			}else{
				throw new SException(SExceptionInfoMassScan.MSC_UNABLE_TO_CHECK_PATIENT, "Patient Could Not Be checked!", "PatientCheck" ,e);
			}
		}
		
		//DeepContentCheck:
		if(deepContentCheck){
			stl.info(CommandUtils.currentTime() + ": deepContentCheck enabled, checking the result patient against the queried one");
			// All three fields must match. Values are trimmed and compared case-insensitively, two
			// nulls count as equal, and the birth time compares only its first 7 characters.
			boolean equal = //Compare SVNRs:
							  equals(patient.getSvnr(), ret.getSvnr()) && 
							  //Compare Gender:
							  equals(patient.getGender(), ret.getGender()) && 
							  //Compare Birth Time (first 7 characters):
							  equals(patient.getBirthTime(), ret.getBirthTime(),7);
			if(!equal){
				stl.info(CommandUtils.currentTime() + ": Returned Patient is NOT the same as the queried one.");
				stl.info(CommandUtils.currentTime() + ": Queried Patient: SVNR["+patient.getSvnr()+"], Gender["+patient.getGender()+"], BirthTime["+patient.getBirthTime()+"]");
				stl.info(CommandUtils.currentTime() + ": Returned Patient: SVNR["+ret.getSvnr()+"], Gender["+ret.getGender()+"], BirthTime["+ret.getBirthTime()+"]");
				throw new SException(SExceptionInfoMassScan.MSC_PDQ_RESPONSE_PATIENT_MISMATCH, "Returned Patient is NOT the same as the queried one!", "PdqQueryRspImpl");
			}
		}
		return ret;
	}
	
	/**
	 * Compares two string
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	private static boolean equals(String obj1, String obj2){
		return equals(obj1,obj2,-1);
	}
	
	/**
	 * If only one value is null, they are not equal. An endIndex of -1 compares the whole trimmed
	 * strings.
	 */
	private static boolean equals(String obj1, String obj2, int endIndex){
		boolean ret = true;
		
		if(obj1 != null){
			ret = obj2!=null && cutValue(obj1.trim(), endIndex).equalsIgnoreCase( cutValue(obj2.trim(), endIndex) );
		}else{
			ret = obj2 == null;
		}
		
		return ret;
	}
	
	
	/**
	 * The value is cut only when endIndex is shorter than it, so for example "19800512" with 7
	 * becomes "1980051" while "1980" stays whole.
	 */
	private static String cutValue(String obj, int endIndex){
		String ret = obj;
		
		if(endIndex>-1 && ret != null && endIndex < ret.length()){
			ret = ret.substring(0,endIndex);
		}
		return ret;
	}
	
}
