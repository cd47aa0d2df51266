package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientDataBlock;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientIdData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierAddCollapsible;
import com.lanbelor.gwt.patient.data.pid.PatientIdentifierCollapseBehavior;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

/**
 * Standard Component for patient data.
 */
public class PatientData extends Composite implements LanguageListener{ 
	
	/**
	 * Created once per class and shared by every instance; each instance binds its own fields
	 * through it.
	 */
	protected static PatientDataUiBinder uiBinder = (PatientDataUiBinder)GWT.create(PatientDataUiBinder.class);
	
	//GSS injection
	protected PatientDataResource resources = null;
	
	//Patient Data Widgets
	@UiField(provided=true)
	protected PatientDataPersonal patientDataPersonal = null;
	@UiField
	protected PatientDataAddress patientDataAddress = null;
	@UiField
	protected PatientDataContact patientDataContact = null;
	@UiField
	protected PatientDataPrivate patientDataPrivate = null;
	@UiField(provided=true)
	protected PatientDataPatientIdentifier patientDataPatientIdentifier = null;
	@UiField(provided=true)
	protected PatientDataPatientKBS patientDataPatientKBS = null;
	
	//Data given to define the shown values (Defined by config)
	protected com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData patientDataConfig = null;
	
	//States if the KBS overview may be shown
	private boolean showKBSOverview = false;

	/**
	 * Instantiate the simple component based on a null definition
	 */
	public PatientData() {
		this(null, null);
	}
	
	/**
	 * Instantiate the component
	 * @param patientDataConfig The given definition of the patient data blocks
	 * @param patientIdDataConfig The given definition of the patient id data blocks 
	 */
	public PatientData(com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData patientDataConfig, PatientIdData patientIdDataConfig) {
		// A caller who gives no collapse behaviour gets NEVER, so the identifier table is not
		// collapsed.
		this(patientDataConfig, patientIdDataConfig, PatientIdentifierCollapseBehavior.NEVER);
	}
	
	/**
	 * Instantiate the component
	 * @param patientDataConfig The given definition of the patient data blocks
	 * @param patientIdDataConfig The given definition of the patient id data blocks
	 * @param tablePidCollapseBehavior {@link PatientIdentifierCollapseBehavior}
	 */
	public PatientData(com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData patientDataConfig, PatientIdData patientIdDataConfig, PatientIdentifierCollapseBehavior tablePidCollapseBehavior) {
		// The KBS overview is hidden unless a caller asks for it explicitly.
		this(patientDataConfig, patientIdDataConfig, tablePidCollapseBehavior, false);
	}
	
	/**
	 * Instantiate the component
	 * @param patientDataConfig The given definition of the patient data blocks
	 * @param patientIdDataConfig The given definition of the patient id data blocks
	 * @param tablePidCollapseBehavior {@link PatientIdentifierCollapseBehavior}
	 * @param showKBSOverview States if the KBS overview may be shown
	 */
	public PatientData(com.lanbelor.gwt.module.clientconfiguration.module.patientdata.PatientData patientDataConfig, PatientIdData patientIdDataConfig, PatientIdentifierCollapseBehavior tablePidCollapseBehavior, boolean showKBSOverview) {
		this.patientDataConfig = patientDataConfig;
		this.showKBSOverview = showKBSOverview;
		//Initialise resources
		resources = (PatientDataResource) GWT.create(PatientDataResource.class);
		// ensureInjected only injects a stylesheet once, so repeating it here and in the sub
		// components costs nothing.
		resources.gss().ensureInjected();
		PatientDataResource.INSTANCE.gss().ensureInjected();
		//Define the sub components
		patientDataPatientIdentifier = new PatientDataPatientIdentifier(patientIdDataConfig, tablePidCollapseBehavior);
		
		//Hide the KBS overview unless a KBS context is configured and the overview is requested
		try {
			// Any exception while building or hiding the KBS part is only logged, so construction
			// still goes on. The overview stays hidden unless a KBS context is configured, is
			// non-empty and showKBSOverview is true.
			patientDataPatientKBS = new PatientDataPatientKBS(tablePidCollapseBehavior);
			if (patientDataConfig.getKBSContext() == null || patientDataConfig.getKBSContext().isEmpty() || !showKBSOverview) {
				patientDataPatientKBS.setVisible(false);
			}
		} catch (Exception e) {
			GWT.log("", e);
		}
		
		PatientDataBlock patientDataBlockPersonal = null;
		if (patientDataConfig != null)
		for (PatientDataBlock currentDataBlock : patientDataConfig.getPatientDataBlocks()) {
			// The first block whose key is "patientDataBlockPerson" is used and later ones are
			// ignored. Every block key must be non-null for this call.
			if (currentDataBlock.getKey().equals("patientDataBlockPerson")) {
				patientDataBlockPersonal = currentDataBlock;
				break;
			}
		}
		
		// Without a matching block, or if its construction throws, patientDataPersonal stays null
		// when the template is bound.
		if (patientDataBlockPersonal != null){
			try {
				patientDataPersonal = new PatientDataPersonal(patientDataBlockPersonal);
			} catch (Exception e) {
				GWT.log("", e);
			}
		}
		
		// Must run after every provided=true field is assigned, because createAndBindUi reads
		// those fields while building the template.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}
	
	/**
	 * Sets the given patient data for visualisation
	 * @param patient
	 * @throws Exception 
	 */
	public void setPatient(EhrPatientClientDto patient, final PatientSearchDestination destination) throws Exception{
		// Clears first so no value from the previous patient stays in a section the new patient
		// does not fill.
		clearData();
		patientDataPersonal.setPatient(patient);
		patientDataAddress.setPatient(patient);
		patientDataContact.setPatient(patient);
		patientDataPrivate.setPatient(patient);
		patientDataPatientIdentifier.setPatient(patient);
		String kbsContext = patientDataConfig.getKBSContext();
		// KBS data is shown only when the overview was requested and the configured KBS context
		// equals the destination's context.
		// In every other case, including a null destination, the panel is hidden and no KBS
		// request is sent.
		if (kbsContext != null && showKBSOverview){
			if (destination != null && kbsContext.equals(destination.getContext())){
				patientDataPatientKBS.setPatient(patient);
				patientDataPatientKBS.setVisible(true);
			} else {
				patientDataPatientKBS.setVisible(false);
			}
		} else {
			patientDataPatientKBS.setVisible(false);
		}
	}
	
	/**
	 * Clear the given data in the UI
	 */
	public void clearData(){
		patientDataPersonal.clearData();
		patientDataAddress.clearData();
		patientDataContact.clearData();
		patientDataPrivate.clearData();
		patientDataPatientIdentifier.clearData();
		patientDataPatientKBS.clearData();
	}
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent != null){
			patientDataPersonal.onLanguageChange(languageEvent);
			patientDataAddress.onLanguageChange(languageEvent);
			patientDataContact.onLanguageChange(languageEvent);
			patientDataPrivate.onLanguageChange(languageEvent);
			patientDataPatientIdentifier.onLanguageChange(languageEvent);
			patientDataPatientKBS.onLanguageChange(languageEvent);
		}
	}
	
	/**
	 * Validates all the sub components of the patient master data component
	 */
	public boolean validateData(){
		boolean isValid = true;
		// The sub-component call comes before && so that every section is validated even after an
		// earlier one fails. The KBS panel takes no part in validation.
		isValid = patientDataPersonal.validateData() && isValid;
		isValid = patientDataAddress.validateData() && isValid;
		isValid = patientDataContact.validateData() && isValid;
		isValid = patientDataPrivate.validateData() && isValid;
		isValid = patientDataPatientIdentifier.validateData() && isValid;
		return isValid;
	}
	
	/**
	 * Populate the given Patient with the data
	 * @param patient
	 * @throws Exception
	 */
	public EhrPatientClientDto populatePatient(EhrPatientClientDto patient) throws Exception{
		// Returns null when validation fails, and nothing is written to the patient in that case.
		if (validateData()){
			// Later sections fill the instance returned here, which may differ from the argument.
			// A null result stops population.
			patient = patientDataPersonal.populatePatient(patient);
			if (patient == null){
				return null;
			} 
			patientDataAddress.populatePatient(patient);
			patientDataContact.populatePatient(patient);
			patientDataPrivate.populatePatient(patient);
			patientDataPatientIdentifier.populatePatient(patient);
			return patient;
		} 
		return null;
	}
	
	public void loadKBSData(){
		// The load is asynchronous, so the table is filled only after this method returns.
		patientDataPatientKBS.loadKBSData();
	}
	
	/**
	 * Adds the given PIDs
	 * @param pidsToAdd
	 */
	public void addPids(ArrayList<EhrPIDClientDto> pidsToAdd){
		patientDataPatientIdentifier.addPids(pidsToAdd);
	}
	
	/**
	 * Adds the given PID
	 * @param pidToAdd
	 */
	public void addPid(EhrPIDClientDto pidToAdd){
		patientDataPatientIdentifier.addPid(pidToAdd);
	}
	
	/**
	 * Adds the given PID
	 * @param pidToAdd
	 * @param removable
	 */
	public void addPid(EhrPIDClientDto pidToAdd, boolean removable){
		patientDataPatientIdentifier.addPid(pidToAdd, removable);
	}
	
	/**
	 * Sets a {@link PatientIdentifierAddCollapsible.PatientIdentifierCreator} to be used to parse text in the patient identifier widget
	 * @param patientIdentifierCreator
	 */
	public void setPatientIdentifierCreator(PatientIdentifierAddCollapsible.PatientIdentifierCreator patientIdentifierCreator) {
		patientDataPatientIdentifier.setPatientIdentifierCreator(patientIdentifierCreator);
	}
	
	/**
	 * Enables/disables the component
	 * @param enable
	 */
	public void enable(boolean enable){
		// The KBS panel is not affected, and readOnly below leaves it out as well.
		patientDataAddress.enable(enable);
		patientDataContact.enable(enable);
		patientDataPatientIdentifier.enable(enable);
		patientDataPersonal.enable(enable);
		patientDataPrivate.enable(enable);
	}
	
	/**
	 * Sets the component in read only, if the value is true, else allows editing
	 * @param readOnly
	 */
	public void readOnly(boolean readOnly){
		patientDataAddress.readOnly(readOnly);
		patientDataContact.readOnly(readOnly);
		patientDataPatientIdentifier.readOnly(readOnly);
		patientDataPersonal.readOnly(readOnly);
		patientDataPrivate.readOnly(readOnly);
	}
	
	public PatientDataPersonal getPatientDataPersonal() {
		return patientDataPersonal;
	}

	public PatientDataAddress getPatientDataAddress() {
		return patientDataAddress;
	}

	public PatientDataContact getPatientDataContact() {
		return patientDataContact;
	}

	public PatientDataPrivate getPatientDataPrivate() {
		return patientDataPrivate;
	}

	public PatientDataPatientIdentifier getPatientDataPatientIdentifier() {
		return patientDataPatientIdentifier;
	}

	@UiTemplate("PatientData.ui.xml")
	interface PatientDataUiBinder extends UiBinder<IsWidget, PatientData> {}
}
