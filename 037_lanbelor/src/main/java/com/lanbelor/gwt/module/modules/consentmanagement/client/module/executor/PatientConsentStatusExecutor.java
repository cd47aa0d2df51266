/*
 * Computes, for one patient, a map from each consent use case key to whether the patient has
 * consented to it. An extra customUseCase entry is true when any of the consents is custom.
 * doExecute checks that the input is a patient and builds the request, and doQuery makes the RPC
 * calls. On the first run, doQuery loads the HCP's use cases into useCasesOfHcp before asking for
 * the patient's consents. determineResult starts from createInitialResultMap, where every entry is
 * false, and switches entries to true. Later runs on the same instance reuse the cached use cases,
 * and results and failures go to the supplied callback when it is non-null.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.executor;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.gwt.executor.ModuleStatusExecutorBase;
import com.lanbelor.gwt.executor.ModuleStatusExecutorResultId;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;
import java.util.List;

public class PatientConsentStatusExecutor extends ModuleStatusExecutorBase<Object, HashMap<String, Boolean>>
{
	/**
	 * Cached use cases of the HCP, null until the first getConsentUseCases call succeeds and then
	 * kept for every later query on this instance. createInitialResultMap builds its keys from
	 * this list.
	 */
	protected List<ConsentUseCase> useCasesOfHcp = null;
	
	
	public PatientConsentStatusExecutor(String executorId)
	{
		super(executorId);
	}

	protected void doExecute(Object input, HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback)
	{
		// Any input that is not an EhrPatientClientDto, including null, is reported to the
		// callback as a failure without any RPC.
		if (input != null && input instanceof EhrPatientClientDto)
		{
			final EhrPatientClientDto patient = (EhrPatientClientDto)input;
			
			final GetPatientConsentRq request = new GetPatientConsentRq();
			request.setPatient(patient);
			
			doQuery(patient, request, properties, onFinishedCallback);
		}
		else if (onFinishedCallback != null)
		{
			onFinishedCallback.onFailure(new Exception("No patient given"));
		}
	}
	
	
	/**
	 * Queries the patient consent from the backend using RPC.
	 * If the use cases of the HCP are not known yet, they are loaded first.
	 * Without a request the callback is notified of a failure.
	 * 
	 * @param patient
	 * @param request
	 * @param properties
	 * @param onFinishedCallback
	 */
	protected void doQuery(final EhrPatientClientDto patient, final GetPatientConsentRq request, final HashMap<String, String> properties, final AsyncCallback<HashMap<String, Boolean>> onFinishedCallback)
	{
		if (request != null)
		{
			// The use cases have to be loaded before the consent query, because determineResult
			// iterates useCasesOfHcp through createInitialResultMap. The two RPCs are therefore
			// chained rather than issued in parallel.
			if (useCasesOfHcp == null)
			{
				EhrRS_ConsentManagement.Util.getInstance().getConsentUseCases(new GetConsentUseCasesRq(), new AsyncCallback<GetConsentUseCasesRsp>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						if (onFinishedCallback != null)
						{
							onFinishedCallback.onFailure(caught);
						}
					}
					
					@Override
					public void onSuccess(GetConsentUseCasesRsp result)
					{
						// Stored before the second RPC starts, so the nested onSuccess finds the
						// list in place.
						useCasesOfHcp = result.getConsentUseCases();
			
						EhrRS_ConsentManagement.Util.getInstance().getPatientConsent(request, new AsyncCallback<GetPatientConsentRsp>()
						{
							@Override
							public void onFailure(Throwable caught)
							{
								clientFactory.getLogger().debug("XdsStatusExecutor.onFailure");
								
								if (onFinishedCallback != null)
								{
									onFinishedCallback.onFailure(caught);
								}
							}
							
							@Override
							public void onSuccess(GetPatientConsentRsp result)
							{
								clientFactory.getLogger().debug("XdsStatusExecutor.onSuccess");
								
								if (onFinishedCallback != null)
								{
									onFinishedCallback.onSuccess(determineResult(result, properties));
								}
							}
						});
					}
				});	
			}
			else
			{
				// Use cases are already cached, so only the consent query is sent.
				EhrRS_ConsentManagement.Util.getInstance().getPatientConsent(request, new AsyncCallback<GetPatientConsentRsp>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
						clientFactory.getLogger().debug("XdsStatusExecutor.onFailure");
						
						if (onFinishedCallback != null)
						{
							onFinishedCallback.onFailure(caught);
						}
					}
					
					@Override
					public void onSuccess(GetPatientConsentRsp result)
					{
						clientFactory.getLogger().debug("XdsStatusExecutor.onSuccess");
						
						if (onFinishedCallback != null)
						{
							onFinishedCallback.onSuccess(determineResult(result, properties));
						}
					}
				});
			}
		}
		else if (onFinishedCallback != null)
		{
			onFinishedCallback.onFailure(new Exception("No request given"));
		}
	}
	
	/**
	 * Marks each use case the patient has consented to, and the custom use case if any consent is custom.
	 * 
	 * @param result
	 * @param properties
	 * @return the status per use case id
	 */
	protected HashMap<String, Boolean> determineResult(GetPatientConsentRsp result, HashMap<String, String> properties)
	{
		clientFactory.getLogger().debug("determineResult");
		// The map begins with every HCP use case key and customUseCase set to false. A null or
		// empty consent list therefore returns that map unchanged.
		HashMap<String, Boolean> resultMap = createInitialResultMap();
		
		if (result != null && result.getPatientConsents() != null && result.getPatientConsents().size() != 0)
		{
			clientFactory.getLogger().debug("ConsentManagement returned a result --> result true");
			
			for (PatientConsentClientDto currentPatientConsent : result.getPatientConsents())
			{
				String useCaseId = currentPatientConsent.getConsentUseCase().getKey();
				clientFactory.getLogger().debug("UseCaseId: " + useCaseId);
				clientFactory.getLogger().debug("IsCustom: " + currentPatientConsent.getConsentUseCase().isCustom());
				
				// Any single custom consent sets customUseCase to true, independent of its key.
				if (currentPatientConsent.getConsentUseCase().isCustom())
				{
					clientFactory.getLogger().debug("Adding UseCase to CustomUseCaseResultMap");
					resultMap.put(ModuleStatusExecutorResultId.customUseCase.name(), true);
				}
				
				// Only keys already in the map are set. A consent whose use case is not among the
				// HCP's use cases changes nothing apart from the custom flag. For example, with
				// HCP use cases A and B, consents for A and for a custom X give {A=true, B=false,
				// customUseCase=true}.
				if (resultMap.containsKey(useCaseId))
				{
					clientFactory.getLogger().debug("Adding UseCase SaticUseCaseResultMap");
					resultMap.put(useCaseId, true);
				}
			}
		}
		else
		{
			clientFactory.getLogger().debug("ConsentManagement returned no result --> result false");
		}
		
		return resultMap;
	}

	/**
	 * Performs no work with the finished result.
	 */
	@Override
	protected void doFinish(HashMap<String, Boolean> result)
	{
	}	
	
	
	/**
	 * Creates the initial result map.
	 * <br> Creates for each UseCase a entry
	 * <br> Creates for the custom UseCase a entry
	 * <br>
	 * <br> All entries have false as status.
	 */
	protected HashMap<String, Boolean> createInitialResultMap()
	{
		HashMap<String, Boolean> resultMap = new HashMap<String, Boolean>(1);		

		// Requires useCasesOfHcp to be non-null; within this class it is only reached after
		// doQuery has loaded the list. Duplicate keys collapse into a single entry.
		for (ConsentUseCase currentUseCaseOfHcp : useCasesOfHcp)
		{
			String hcpUseCaseId = currentUseCaseOfHcp.getKey();
			clientFactory.getLogger().debug("HcpUseCaseId: " + hcpUseCaseId);
			
			resultMap.put(hcpUseCaseId, false);
		}
		
		resultMap.put(ModuleStatusExecutorResultId.customUseCase.name(), false);
		
		return resultMap;
	}
}
