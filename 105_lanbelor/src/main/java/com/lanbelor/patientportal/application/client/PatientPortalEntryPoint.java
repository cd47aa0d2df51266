/*
 * Gates start-up of the patient portal: before the application module is built, it optionally asks
 * the server whether an agreement must be accepted, then loads the logged-in patient, and only
 * then resumes the inherited start-up sequence. When the configuration enables the agreement
 * check, a returned agreement URL sends the browser away and start-up stops there; with no URL it
 * goes on to the patient request. The patient from that request is stored in a field and later
 * handed to the created PatientPortalPresenter. A failed request shows an alert and halts
 * start-up.
 */
package com.lanbelor.patientportal.application.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.CheckAgreementRsp;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRq;
import com.lanbelor.ehr.base.plugin.patientportal.data.GetPatientRsp;
import com.lanbelor.ehr.base.plugin.patientportal.gwt.remoting.client.EhrRS_PatientPortal;
import com.lanbelor.gwt.application.ApplicationModuleBase;
import com.lanbelor.gwt.application.client.MaterialApplicationEntryPoint;
import com.lanbelor.gwt.authorizations.client.SpiritGwtApplication;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.application.patientportal.SpiritPatientPortalConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.patientportal.application.client.module.PatientPortalModule;
import com.lanbelor.patientportal.application.client.module.mvp.presenter.PatientPortalPresenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class PatientPortalEntryPoint extends MaterialApplicationEntryPoint {

	/**
	 * Alert text for a failed or empty patient request; the agreement constant below holds the
	 * same text, so the user sees one message whichever step fails.
	 */
	protected static final String ERROR_MSG_GET_PATIENT = "Beim Login ist ein Problem aufgetreten";	
	protected static final String ERROR_MSG_CHECK_AGREEMENT = "Beim Login ist ein Problem aufgetreten";
	
	/**
	 * Set only by a successful patient request in getPatient and null until then;
	 * afterApplicationPresenterCreation passes whatever it holds to the presenter.
	 */
	protected EhrPatientClientDto patient = null;

	/**
	 * @return the name of the application
	 */
	@Override
	public String getApplicationName() {	
		return SpiritGwtApplication.SpiritPatientPortal.name();
	}

	@Override
	public ApplicationModuleBase getApplicationModule(
			List<Module<? extends Presenter<?, ?>>> registeredMainModules, SpiritUserClientDto user,
			boolean isRemote) {
		// Builds the portal module from the registered main modules, license access, user
		// authorization and the application config inherited from the base entry point; isRemote
		// is not used here.
		PatientPortalModule applicationModule = new PatientPortalModule(
				registeredMainModules, getLicenseAccess(), this.userAuthorization, user, this.spiritGwtApplicationConfig);
		return applicationModule;
	}

	
	/**
	 * Overrides the base hook but moves the super call into the asynchronous chain, so the
	 * inherited start-up resumes only after the agreement and patient requests succeed.
	 */
	@Override
	protected void beforeApplicationModule(final SpiritUserClientDto user) {
		GWT.log("PatientPortalEntryPoint-beforeApplicationModule");		
		// The cast requires the entry point to be configured with a SpiritPatientPortalConfig; any
		// other config type throws a ClassCastException here.
		SpiritPatientPortalConfig patientPortalConfig = (SpiritPatientPortalConfig) spiritGwtApplicationConfig;						
		boolean checkAgreement = patientPortalConfig.isCheckAgreement();
		GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement: " + checkAgreement);		
		if(checkAgreement) {						
			GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement");			
			CheckAgreementRq checkAgreementRq = new CheckAgreementRq();												
			EhrRS_PatientPortal.Util.getInstance().checkAgreement(checkAgreementRq, new AsyncCallback<CheckAgreementRsp>() {				
				@Override
				public void onSuccess(CheckAgreementRsp result) {
					GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement-onSuccess");					
					String urlAgreement = result.getUrlAgreement();
					if (urlAgreement != null) {
						GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement-onSuccess-Redirect to: " + urlAgreement);						
						// Navigating away ends this page, so neither getPatient nor the base
						// start-up is called in this branch.
						Window.Location.assign(urlAgreement);
					} else {
						// no url given continue
						GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement-onSuccess-No agreement url given -> continue ");				
						getPatient(user);
					}
				}				
				@Override
				public void onFailure(Throwable caught) {				
					GWT.log("PatientPortalEntryPoint-beforeApplicationModule-checkAgreement-onFailure");					
					// Start-up stops after the alert: there is no retry and no call to getPatient.
					Window.alert(ERROR_MSG_CHECK_AGREEMENT);					
				}
			});
		} else {
			GWT.log("PatientPortalEntryPoint-beforeApplicationModule-Continue without agreement check");
			getPatient(user);
		}
	}

	/**
	 * Second step of the start-up chain, reached directly when the agreement check is off or after
	 * a check that returned no URL.
	 */
	protected void getPatient(final SpiritUserClientDto user) {
		GWT.log("PatientPortalEntryPoint-beforeApplicationModule-getPatient");					
		EhrRS_PatientPortal.Util.getInstance().getPatient(new GetPatientRq(), new AsyncCallback<GetPatientRsp>() {			
			@Override
			public void onFailure(Throwable caught) {			
				GWT.log("PatientPortalEntryPoint-beforeApplicationModule-getPatient-onFailure");					
				Window.alert(ERROR_MSG_GET_PATIENT);				
			}			
			@Override
			public void onSuccess(GetPatientRsp result) {			
				GWT.log("PatientPortalEntryPoint-beforeApplicationModule-getPatient-onSuccess");
				// A response without a patient is treated like a failure, so the base start-up
				// never resumes with a null patient.
				if (result != null && result.getPatient() != null) {
					patient = result.getPatient();
					// Qualified super call because this runs inside the anonymous callback; it
					// resumes the inherited start-up that beforeApplicationModule postponed, with
					// the patient field already assigned.
					PatientPortalEntryPoint.super.beforeApplicationModule(user);
				} else {
					Window.alert(ERROR_MSG_GET_PATIENT);
				}
			}
		});
	}

	/**
	 * The cast requires the application module to create a PatientPortalPresenter; the patient
	 * field is assigned just before the base start-up resumes.
	 */
	@Override
	protected void afterApplicationPresenterCreation(
			Presenter<?, ?> createdPresenter) {
		((PatientPortalPresenter)createdPresenter).setPatient(patient);		
	}
	
}
