package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.patient.data.kbs.PatientKbsDataTable;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierCollapseBehavior;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Shows the KBS contact data of a patient
 */
public class PatientDataPatientKBS extends Composite implements LanguageListener{
	
	//Initialise the widget
	protected static PatientDataPatientIdentifierUiBinder uiBinder = (PatientDataPatientIdentifierUiBinder)GWT.create(PatientDataPatientIdentifierUiBinder.class);
	
	//GSS injection
	protected PatientDataResource resources;
	//Table showing the KBS data
	@UiField(provided=true)
	protected PatientKbsDataTable dataTableKBS;
	//States the behaviour on collapsing
	protected PatientIdentifierCollapseBehavior tableCollapsBehavior = PatientIdentifierCollapseBehavior.NEVER;
	
	//The currently set patient
	private EhrPatientClientDto patient = null;
	
	public PatientDataPatientKBS() {
		// Uses freshly created resources and NEVER, so the table starts expanded.
		this((PatientDataResource)GWT.create(PatientDataResource.class), PatientIdentifierCollapseBehavior.NEVER);
	}
	
	public PatientDataPatientKBS(PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {
		this((PatientDataResource)GWT.create(PatientDataResource.class), tablePidCollapseBehavior);
	}
	
	/**
	 * 
	 * @param resources The resources to be used
	 * @param tablePidCollapseBehavior The behaviour of the table on collapsing
	 */
	public PatientDataPatientKBS(PatientDataResource resources, PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {
		this.resources = resources;
		this.resources.gss().ensureInjected();
		PatientDataResource.INSTANCE.gss().ensureInjected();
		
		// A null behaviour keeps the NEVER default instead of replacing it.
		if (tablePidCollapseBehavior != null) {
			this.tableCollapsBehavior = tablePidCollapseBehavior;
		}
		
		dataTableKBS = new PatientKbsDataTable();
		// Collapsing must be enabled before any of the collapse calls below can take effect.
		dataTableKBS.setCollapsable(true);
		
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// ONCE collapses only here, at construction, so a user's later expanding survives
		// re-attachment. ALWAYS collapses again in onLoad on every attach.
		if (tableCollapsBehavior == PatientIdentifierCollapseBehavior.ONCE) {
			dataTableKBS.collapse(false);
		}
	}

	/**
	 * Changes the language
	 * @param languageEvent
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null){
			dataTableKBS.onLanguageChange(languageEvent);
		}
	}
	
	/**
	 * Clear the entered data in the GUI
	 */
	public void clearData(){
		dataTableKBS.clearData();
	}
	
	/**
	 * On load collapses the table, if it should always be collapsed
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		if (tableCollapsBehavior == PatientIdentifierCollapseBehavior.ALWAYS){
			dataTableKBS.collapse(false);
		}		
	}
	
	/**
	 * Sets the currently needed patient
	 * @param patient
	 */
	public void setPatient(EhrPatientClientDto patient){
		this.patient = patient;
		loadKBSData();
	}
	
	/**
	 * Loads the KBS contact data of the current patient.
	 */
	public void loadKBSData(){
		// Clears first so the previous patient's rows vanish at once, and stay empty when there is
		// no patient.
		clearData();
		if (patient == null){
			return;
		}
		// Each call sends its own request, and only a response for the still current patient fills
		// the table. On failure the table is left empty.
		final EhrPatientClientDto requestedPatient = patient;
		EhrRS_NoeKBSClient.Util.getInstance().listAllContactData(new NoeKBSRequest(patient, null), new EhrPortalCallback<NoeKBSResponse>(new AsyncCallback<NoeKBSResponse>() {
			@Override
			public void onSuccess(NoeKBSResponse result) {
				if (requestedPatient != patient) {
					return;
				}
				dataTableKBS.setKBSData(result.getKBSDataList());
			}		
			@Override
			public void onFailure(Throwable caught) {}
		}));
	}
	
	interface PatientDataPatientIdentifierUiBinder extends UiBinder<IsWidget, PatientDataPatientKBS> {}
}
