/*
 * Decides whether a patient is an AOK patient by querying PDQ with a reduced search patient, and
 * optionally whether the single hit also holds an identifier in a second domain. doExecute builds
 * the search from the birthdate plus the one PID whose domain matches the domainId property, then
 * hands it to the inherited PDQ call. determineResult turns the response into a map keyed by the
 * executor id and, when configured, by versPortal.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.executor.ModuleStatusExecutorResultId;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AokPatientStatusExecutor extends PdqStatusExecutor {
	
	/**
	 * Property naming the domain whose identifier on the found patient sets the versPortal entry;
	 * if it is absent or empty, that entry is left out on success.
	 */
	public static final String PROPERTY_DOMAIN_VERSICHERTEN_PORTAL = "domainVersPortal";

	public AokPatientStatusExecutor(String id) {
		super(id);
	}
	
	@Override
	protected void doExecute(Object input, HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if((input != null) && (input instanceof EhrPatientClientDto)){
			EhrPatientClientDto patient = (EhrPatientClientDto) input;
			String patientBirthdate = null;
			String domainKvnr = null;
			if(properties != null){
				domainKvnr = properties.get(PROPERTY_PDQ_DOMAIM_ID);
			}
			EhrPIDClientDto pidKvnr = null;
			// A fresh patient carries only the birthdate and the matching PID, so no other field
			// of the input is sent to PDQ.
			EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
			patientBirthdate = patient.getBirthdate();
			if(patientBirthdate != null && !patientBirthdate.isEmpty()){
				patientToSearch.setBirthdate(patientBirthdate);
			}
			// If no PID matches domainKvnr, or domainId is unset, the search patient has no PID
			// and the query goes out with only the birthdate, if there is one.
			pidKvnr = getDomainFromPatient(patient, domainKvnr);
			if(pidKvnr != null){
				ArrayList<EhrPIDClientDto> pidsToSearch = new ArrayList<EhrPIDClientDto>(0);
				pidsToSearch.add(pidKvnr);
				patientToSearch.setPid(pidsToSearch);
			}
			super.doExecute(patientToSearch, properties, onFinishedCallback);
		}else{
			// Non-patient or null input answers at once, mapping only this executor's id to false,
			// with no versPortal entry.
			HashMap<String, Boolean> resultMap = new HashMap<String, Boolean>(0);
			resultMap.put(id, false);
			onFinishedCallback.onSuccess(resultMap);
		}
	}
	
	@Override
	protected HashMap<String, Boolean> determineResult(EhrPatientRsp result, HashMap<String, String> properties) {
		clientFactory.getLogger().debug("determineResult");
		HashMap<String, Boolean> resultMap = null;
		// Exactly one hit counts as a match; zero hits and several hits both fall to the else
		// branch.
		if((result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1)){
			clientFactory.getLogger().debug("PDQ returned exactly one result --> assuming that patient is a AOKInsuree");
			resultMap = createSingeValueResult(true);
			String domainVersPortal = (properties != null) ? properties.get(PROPERTY_DOMAIN_VERSICHERTEN_PORTAL) : null;
			clientFactory.getLogger().debug("domainVersPortal: " + domainVersPortal);
			if(domainVersPortal != null && !domainVersPortal.isEmpty()){
				boolean isInVersPortal = false;
				EhrPatientClientDto foundPatient = (EhrPatientClientDto) result.getResponseData().get(0);
				List<EhrPIDClientDto> foundPids = null;
				try{
					// Any exception from getPIPIDForDomain leaves isInVersPortal false, so
					// versPortal is true only when exactly one identifier exists for that domain.
					foundPids = foundPatient.getPIPIDForDomain(domainVersPortal);
					if((foundPids != null) && foundPids.size() == 1){
						isInVersPortal = true;
					}
				}catch(Exception e){
					
				}
				clientFactory.getLogger().debug("isInVersPortal: " + isInVersPortal);
				resultMap.put(ModuleStatusExecutorResultId.versPortal.name(), isInVersPortal);
			}
		}else{
			clientFactory.getLogger().debug("PDQ returned no result --> Patient is not a AOKInsuree AOKInsuree");
			// Unlike the success path, the negative result includes versPortal=false whether or
			// not domainVersPortal is set.
			resultMap = createMultiValueResult(new Map.Entry[]{
				createEntryDefaultSingleValue(false),
				new AbstractMap.SimpleEntry<String, Boolean>(ModuleStatusExecutorResultId.versPortal.name(), false)});
		}
		return resultMap;
	}

}
