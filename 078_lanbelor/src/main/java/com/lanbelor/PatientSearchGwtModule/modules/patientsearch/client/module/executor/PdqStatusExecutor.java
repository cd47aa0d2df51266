/*
 * Checks a patient's status by sending it as a PDQ query over GWT RPC and reducing the response to
 * a boolean map. doExecute wraps the input in a request and optionally names the consumer from
 * properties. On reply it passes the response through determineResult, which subclasses override,
 * and the callback receives either that map or the RPC failure. getDomainFromPatient lets
 * subclasses narrow a search to one identifier.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;
import java.util.List;

public class PdqStatusExecutor extends PatientStatusExecutor {

	public static final String PROPERTY_PDQ_CONSUMER_NAME = "pdqConsumerName";
	/**
	 * Property key holding the universal ID of the domain that each PID's assigning authority is
	 * compared against.
	 */
	public static final String PROPERTY_PDQ_DOMAIM_ID = "domainId";

	public PdqStatusExecutor(String id) {
		super(id);
	}

	protected void doExecute(Object input, final HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback) {
		if((input != null) && (input instanceof EhrPatientClientDto)){
			EhrPatientClientDto patient = (EhrPatientClientDto) input;
			EhrPatientRq rqPdq = new EhrPatientRq();
			// The input patient is sent as given, so every field set on it goes into the request.
			rqPdq.setRequestData(patient);
			
            clientFactory.getLogger().debug("PdqStatusExecutor-properties: " + properties);
            if(properties != null) {
                clientFactory.getLogger().debug("PdqStatusExecutor-property-pdqConsumerName: " + properties.get(PROPERTY_PDQ_CONSUMER_NAME));
                // Without properties, no consumer name is set on the request.
                rqPdq.setPdqConsumer(properties.get(PROPERTY_PDQ_CONSUMER_NAME));
            }
            
			EhrRS_Pdq.Util.getInstance().queryForPatients(rqPdq, new AsyncCallback<EhrPatientRsp>() {
				@Override
				public void onSuccess(EhrPatientRsp result) {
					
					clientFactory.getLogger().debug("PdqStatusExecutor.onSuccess");
					if(onFinishedCallback != null){
						// properties is captured final, so determineResult sees the same map the
						// call was started with.
						onFinishedCallback.onSuccess(determineResult(result, properties));
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					clientFactory.getLogger().debug("PdqStatusExecutor.onFailure");
					if(onFinishedCallback != null){
						onFinishedCallback.onFailure(caught);
					}
				}
			});
		}else if(onFinishedCallback != null){
			onFinishedCallback.onSuccess(createSingeValueResult(false));
		}
	}
	
	protected HashMap<String, Boolean> determineResult(EhrPatientRsp result, HashMap<String, String> properties) {
		clientFactory.getLogger().debug("determineResult");
		HashMap<String, Boolean> resultMap = null;
		// Only a response with exactly one patient yields true; a null response, null data, zero
		// hits or two or more hits all give false.
		if((result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1)){
			clientFactory.getLogger().debug("PDQ returned exactly one result --> assuming that patient is a AOKInsuree");
			resultMap = createSingeValueResult(true);
		}else{
			clientFactory.getLogger().debug("PDQ returned no result --> Patient is not a AOKInsuree AOKInsuree");
			resultMap = createSingeValueResult(false);
		}
		return resultMap;
	}

	@Override
	protected void doFinish(HashMap<String, Boolean> result) {
	}
	
	/**
	 * Returns the first PID, in list order, that has a non-empty patient ID and a domain whose
	 * universal ID equals domainId. A null patient, an empty list or no match gives null.
	 */
	protected EhrPIDClientDto getDomainFromPatient(EhrPatientClientDto patient, String domainId){
		if(patient != null){
			List<EhrPIDClientDto> pids = patient.getPid();
			if((pids != null) && !pids.isEmpty()){
				
				clientFactory.getLogger().debug("PID-size: " + pids.size());
				EhrDomainClientDto currentDomain = null;
				String currentDomainId = null;
				for(EhrPIDClientDto currentPid : pids){
					clientFactory.getLogger().debug("CurrentPid: " + (currentPid != null ? currentPid.getPatientID() : null));
					if(currentPid != null && currentPid.getPatientID() != null && !currentPid.getPatientID().isEmpty()){
						currentDomain = currentPid.getDomain();
						if(currentDomain != null){
							currentDomainId = currentDomain.getAuthUniversalID();
							
							clientFactory.getLogger().debug("DomainId: " + currentDomainId);
							clientFactory.getLogger().debug("CompareTo: " + domainId);
							// A null or empty domainId never matches: empty IDs are skipped before
							// comparing, and equals(null) is false.
							if((currentDomainId != null) && (!currentDomainId.isEmpty())
								&& (currentDomainId.equals(domainId))){
								clientFactory.getLogger().debug("FOUND");
								return currentPid;
							}
						}
					}
				}
			}
		}
		return null;
	}
}
