package com.lanbelor.gwt.patient.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Encapsulates the RPC request
 * to make a patient local (exist only in the eHR frame and not in Partner system)
 * 
 *
 */
public class RpcMakePatientLocal
{
	/**
	 * Runs the two-step chain that makes a patient local: create a local PID, then insert the
	 * patient carrying it.
	 */
	protected ClientFactory clientFactory = (ClientFactory)GWT.create(ClientFactory.class);

	/**
	 * Calls RPC to create the local PIDS and insert the patient
	 * 
	 * @param event PatientMakeLocalEvent that contains the patient to be made local external
	 * @param callback Callback that is called when everything went fine or something fails
	 */
	public void makePatientLocalExternalFromEvent(PatientMakeLocalEvent event, AsyncCallback<EhrPatientClientDto> callback)
	{
		clientFactory.getLogger().debug("makePatientLocalExternalFromEvent-Start");

		// With no event or patient the callback is never invoked.
		if(event!=null && event.getPatient()!=null)
		{
			makePatientLocalExternal(event.getPatient(), callback);			
		}

		clientFactory.getLogger().debug("makePatientLocalExternalFromEvent-End");
	}

	/**
	 * Calls RPC to create the local PIDS and insert the patient
	 * 
	 * @param patient Patient to be made local external
	 * @param callback Callback that is called when everything went fine or something fails
	 */
	public void makePatientLocalExternal(EhrPatientClientDto patient, AsyncCallback<EhrPatientClientDto> callback)
	{
		clientFactory.getLogger().debug("makePatientLocalExternal-Start");

		// A null patient returns without invoking the callback, so a caller must not wait for it.
		if(patient==null)
			return;

		EhrRS_AdtSource.Util.getInstance().createLocalPID(new AsyncCallback<EhrPatIdRsp>()
		{
			@Override
			public void onSuccess(EhrPatIdRsp result)
			{
				clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID-onSuccess-Start");
				// Any response other than exactly one PID stops the chain and the callback is
				// never invoked.
				if((result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1))
				{
					final EhrPIDClientDto localPid = (EhrPIDClientDto)result.getResponseData().get(0);

					// The local PID is attached only for the insert request; both outcomes remove
					// it again, so the caller's patient is left unchanged and the stored patient
					// arrives through the callback.
					patient.addPid(localPid);					
					EhrPatientRq patientRequest = new EhrPatientRq(patient);
					EhrRS_AdtSource.Util.getInstance().insertPatient(patientRequest, new AsyncCallback<EhrPatientRsp>()
					{
						@Override
						public void onSuccess(EhrPatientRsp result)
						{
							clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-Start");
							// Removed before the response is checked, so it happens on every
							// successful reply.
							patient.removePid(localPid);
							// A reply without exactly one patient invokes neither onSuccess nor
							// onFailure.
							if((result != null) && (result.getResponseData() != null) && (result.getResponseData().size() == 1))
							{
								EhrPatientClientDto insertedPatient = (EhrPatientClientDto)result.getResponseData().get(0);
								if(callback != null)
								{
									clientFactory.getLogger().debug("Patient successfully inserted -> made patient ( " + insertedPatient.getGivenName() + " " + insertedPatient.getFamilyName() + ") local");
									callback.onSuccess(insertedPatient);
								}
							}
							clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID-insertPatient-onSuccess-End");
						}

						@Override
						public void onFailure(Throwable caught)
						{
							clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID-insertPatient: onFailure");
							patient.removePid(localPid);
							if(callback != null) callback.onFailure(caught);
						}
					});
				}
				clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID-onSuccess-End");
			}

			@Override
			public void onFailure(Throwable caught)
			{
				clientFactory.getLogger().debug("makePatientLocalExternal-createLocalPID: onFailure");
				if(callback != null) callback.onFailure(caught);
			}
		});

		// Logged before either RPC answers; results arrive later through the callbacks.
		clientFactory.getLogger().debug("makePatientLocalExternal-End");
	}
}
