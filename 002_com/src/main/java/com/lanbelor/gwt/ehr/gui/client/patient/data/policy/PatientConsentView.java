/*
 * Shows a patient's consent policy groups and lets the user save them or print a consent form
 * through the remote PAP service. queryPolicies loads the groups, setPolicies builds one
 * PatientPolicyGroup row per group, and save or print read the groups back from those rows into a
 * request. Each request's callback object switches the view into its loading state in its
 * constructor. The constructor runs while the call's arguments are built, before the request goes
 * out. The locale, direction and language from the last language change are stored here and reused
 * for requests and message popups.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Pap;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.exception.InvalidPolicyDateRangeException;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicyEditorListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicySelectionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicyTransactionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationActionListener;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A five-row, one-column layout: the title in row 0, the progress indicator in row 1, the policy
 * groups in row 2 and the save and print controls in row 4.
 */
public class PatientConsentView extends Grid implements LanguageChangeListener, PatientPolicySelectionListener, PatientRegistrationActionListener, PatientPolicyEditorListener, AuthorizationListener {
	
	private Label labelPatientConsentTitle = null;
	private ProgressGrid progress = null;
	/**
	 * Each row holds a PatientPolicyGroup in column 1, with column 0 kept narrow as an indent.
	 * getPolicyGroups, changeLanguage and onFinish cast column 1 of every row, so only setPolicies
	 * should fill this grid.
	 */
	private Grid policy_group_grid = null;
	// Buttons.
	private Button buttonSave = null;	
	private Button buttonPrint = null;
	// Patient data.
	private EhrPatientClientDto patient = null;
	// Listeners.
	private List<PatientPolicyTransactionListener> transactionListeners = new ArrayList<PatientPolicyTransactionListener>();
	private List<PatientPolicyEditorListener> editorListeners = new ArrayList<PatientPolicyEditorListener>();
	// Language service.
	private String locale = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	public PatientConsentView(){
		super(5, 1);
		setCellSpacing(0);
		setCellPadding(0);
		// The save button starts hidden and becomes visible only through onAuthorizationLoad when
		// the ConsentSave right is granted.
		setSize("1024px", "1");
		// Components.
		
		progress = new ProgressGrid("1");
		// Both the progress indicator and the group grid start hidden, so the view shows only its
		// title and controls until a query runs.
		progress.setVisible(false);
		policy_group_grid = new Grid();
		// Hide the container.
		policy_group_grid.setVisible(false);
		labelPatientConsentTitle = new Label("Patientconsent"); // Localized.
		labelPatientConsentTitle.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelPatientConsentTitle);
		// Add components in the layout.
		setWidget(0, 0, headerGrid);
		setWidget(1, 0, progress);
		setWidget(2, 0, policy_group_grid);
		setWidget(4, 0, createControlGrid());
		// Height.
		getCellFormatter().setHeight(0, 0, "30px");
		// Vertical alignment.
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		// Horizontal alignment.
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);
	}
	
	private Grid createControlGrid(){
		Grid controlGrid = new Grid(1, 2);
		controlGrid.setWidth("100%");
		controlGrid.setCellSpacing(0);
		controlGrid.setCellPadding(0);
		controlGrid.setWidget(0, 0, createModifyGrid());
		controlGrid.setWidget(0, 1, createPrintGrid());
		controlGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		controlGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		return controlGrid;
	}
	
	private Grid createModifyGrid(){
		buttonSave = new Button("save"); // Localized.
		buttonSave.setVisible(false);
		buttonSave.addClickHandler(new ClickHandler(){
			
			// Saves the stored patient. A date-range error raised while reading a group's editor
			// becomes a warning popup, and nothing is sent.
			public void onClick(ClickEvent event){
				try {
					save(patient);
				} catch (InvalidPolicyDateRangeException e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showWarning("policy.not.stored.in.case.off.error", null, language, direction);
				}
			}
		});		
		Grid saveGrid = EhrConstants.createControlGrid(1); // 1 column
		saveGrid.setWidget(0, 0, buttonSave);
		return saveGrid;
	}
	
	private Grid createPrintGrid(){
		Grid grid = new Grid(1, 1);
		grid.setWidth("250px");
		grid.setStyleName("title_bg_4 bg_title");
		grid.setCellSpacing(0);
		grid.setCellPadding(0);
		grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		buttonPrint = new Button();
		buttonPrint.setText("print Label"); // Localized.
		buttonPrint.addClickHandler(new ClickHandler(){

			// Same pattern as save: a date-range error from any group editor stops the print and
			// shows a warning.
			public void onClick(ClickEvent event) {
				try {
					prepareConsentPrint(patient);					
				} catch (InvalidPolicyDateRangeException e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showWarning("policy.not.printed.in.case.off.error", null, language, direction); // Localized.
				}			
			}
			
		});
		grid.setWidget(0, 0, buttonPrint);
		return grid;
	}
	
	public void addPatientPolicyTransactionListener(PatientPolicyTransactionListener listener){
		transactionListeners.add(listener);
	}
	
	public void removePatientPolicyTransactionListener(PatientPolicyTransactionListener listener){
		transactionListeners.remove(listener);
	}
	
	public void addPatientPolicyEditorListener(PatientPolicyEditorListener listener){
		editorListeners.add(listener);
	}

	public void removePatientPolicyEditorListener(PatientPolicyEditorListener listener){
		editorListeners.remove(listener);
	}
	
	public void setPatientData(EhrPatientClientDto patient){
		this.patient = patient;
	}
	
	public boolean hasPatientData(){
		return patient != null;
	}
	
	public EhrPatientClientDto getPatientData(){
		return patient;
	}
	
	/**
	 * The patient may still be null here; onSuccess keeps both buttons disabled in that case.
	 */
	public void queryPolicies(){
		EhrPapQRq request = new EhrPapQRq();
		request.setPatient(patient);
		EhrRS_Pap.Util.getInstance().queryConsent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrPapQRsp>(new PolicySetQuery())));
	}
	
	/**
	 * Callback for the consent query. Its constructor shows the progress indicator and disables
	 * both buttons. It also tells transaction listeners a query has started; each then gets
	 * exactly one onPolicyQueryResult from either outcome.
	 */
	class PolicySetQuery implements AsyncCallback<EhrPapQRsp> {
		
		public PolicySetQuery(){
			// Set the loading gui
			progress.setVisible(true);
			policy_group_grid.setVisible(false);
			buttonSave.setEnabled(false);
			buttonPrint.setEnabled(false);
			// Notify others
			for(PatientPolicyTransactionListener listener : transactionListeners){
				listener.onPolicyQuery();
			}
		}
		
		public void onFailure(Throwable caught) {
			// Leave the loading gui; the grid may hold another patient's groups, so it stays hidden.
			progress.setVisible(false);
			// Notify others, otherwise they will wait forever for the respond.
			for(PatientPolicyTransactionListener listener : transactionListeners){
				listener.onPolicyQueryResult();
			}
		}

		public void onSuccess(EhrPapQRsp result) {
			// Set the loading gui
			progress.setVisible(false);
			policy_group_grid.setVisible(true);
			// Save needs a patient. Print needs a patient and the server's print flag; for
			// example, a loaded patient with the flag false gives save enabled and print disabled.
			buttonSave.setEnabled(patient != null);
			if(result.isEnablePrintConsent() == true){
				buttonPrint.setEnabled(patient != null);
			}else{
				buttonPrint.setEnabled(false);
			}
			// Notify others
			for(PatientPolicyTransactionListener listener : transactionListeners){
				listener.onPolicyQueryResult();
			}
			// An empty or null group list disables both buttons after listeners were notified and
			// leaves the grid contents as they were.
			if(result.getGroupList() == null || result.getGroupList().size() == 0){
				buttonSave.setEnabled(false);
				buttonPrint.setEnabled(false);
			}else{
				setPolicies(result.getGroupList(), result.isEnableValidityPeriod(), result.isEditValidityPeriod());
			}
		}	
	}
	
	/**
	 * Rebuilds the grid from scratch by resizing to zero rows and appending one row per group. For
	 * example, three groups produce rows 0 to 2, each with a new editor that gets the current
	 * language and reports editor events back to this view.
	 */
	private void setPolicies(List<PolicyGroup> groups, boolean isPresetDateTimeVisible, boolean isPresetDateTimeEnabled){
		policy_group_grid.clear();
		policy_group_grid.resize(0, 2);
		for(PolicyGroup group : groups){
			PatientPolicyGroup ppg = new PatientPolicyGroup(group, isPresetDateTimeVisible, isPresetDateTimeEnabled);
			ppg.addPatientPolicyEditorListener(this);
			ppg.onLanguageChange(null, direction, language);
			int rows = policy_group_grid.getRowCount(); 
			policy_group_grid.resize(rows+1, 2);
			policy_group_grid.setWidget(rows, 1, ppg);
			policy_group_grid.getCellFormatter().setWidth(rows, 0, "20");
		}
	}
	
	/**
	 * Submits only when at least one group has a selected preset or a non-empty template list. For
	 * example, one group with no selected presets and a null template list, plus a second group
	 * with one template, passes because isTemplateCreated becomes true. Otherwise an info popup
	 * asks the user to select or create a policy.
	 */
	private void save(EhrPatientClientDto patient) throws InvalidPolicyDateRangeException{
		EhrPapSubmitRq request = new EhrPapSubmitRq();
		request.setPatient(patient);
		ArrayList<PolicyGroup> policyGroups = getPolicyGroups();
		if(policyGroups.size() == 0){
			new SpiritMessagePopup(true).showInfo("policy.select.or.create", null, language, direction);
			return;
		}else{
			boolean isPresetSelected = false;
			boolean isTemplateCreated = false;
			for (PolicyGroup policyGroup : policyGroups) {
				List<PolicyPreset> policyPresets = policyGroup.getPolicyPresetList();
				if(policyPresets != null){
					for (PolicyPreset policyPreset : policyPresets) {
						isPresetSelected = isPresetSelected || policyPreset.isSelected();
					}
				}
				List<PolicyTemplate> policyTemplates = policyGroup.getPolicyTemplateList();
				isTemplateCreated = isTemplateCreated || (policyTemplates != null && policyTemplates.size() != 0);
			}
			if((isPresetSelected == false) && (isTemplateCreated == false)){
				new SpiritMessagePopup(true).showInfo("policy.select.or.create", null, language, direction);
				return;
			}
		}
		request.setGroupList(policyGroups);
		request.setLocale(locale);
		EhrRS_Pap.Util.getInstance().submitConsent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrPapSubmitRsp>(new PolicySetStore())));
	}
	
	/**
	 * Collects the current state of every editor row in grid order. An empty grid yields an empty
	 * list, and any editor with an invalid date range aborts the whole collection with that
	 * exception.
	 */
	private ArrayList<PolicyGroup> getPolicyGroups() throws InvalidPolicyDateRangeException{
		ArrayList<PolicyGroup> policies = new ArrayList<PolicyGroup>();
		for(int i=0; i < policy_group_grid.getRowCount(); i++){
			PatientPolicyGroup group = (PatientPolicyGroup) policy_group_grid.getWidget(i, 1);
			policies.add(group.getPolicyGroup());
		}
		return policies;
	}

	/**
	 * Callback for storing consent. While the request runs, the save button is disabled and the
	 * grid hidden; the print button keeps its state throughout.
	 */
	class PolicySetStore implements AsyncCallback<EhrPapSubmitRsp> {
		
		public PolicySetStore(){
			progress.setVisible(true);
			policy_group_grid.setVisible(false);
			buttonSave.setEnabled(false);
		}
		
		public void onFailure(Throwable caught) {
			progress.setVisible(false);
			policy_group_grid.setVisible(true);
			buttonSave.setEnabled(true);
		}

		public void onSuccess(EhrPapSubmitRsp result) {
			progress.setVisible(false);
			policy_group_grid.setVisible(true);
			buttonSave.setEnabled(true);
			// Rebuilds the editors from the server's answer, so the grid shows the groups as
			// stored rather than as typed.
			setPolicies(result.getGroupList(), result.isEnableValidityPeriod(), result.isEditValidityPeriod());
			new SpiritMessagePopup(true).showInfo("policy.stored.succesful", null, language, direction); // Localized.
		}		
	}
	
	/**
	 * Nothing is sent when there are no group rows, and in that case the loading state is never
	 * entered.
	 */
	private void prepareConsentPrint(EhrPatientClientDto patient) throws InvalidPolicyDateRangeException{
		EhrPapPrintRq request = new EhrPapPrintRq();
		request.setPatient(patient);
		ArrayList<PolicyGroup> policies = getPolicyGroups();
		if(policies.size() == 0){
			return;
		}
		request.setGroupList(policies);
		request.setLocale(locale);
		EhrRS_Pap.Util.getInstance().printConsent(request, new EhrRpcWrapper(request, new EhrPortalCallback<EhrPapPrintRsp>(new PrintConsent())));
	}
	
	/**
	 * Callback for the print request. On success it opens the returned loader URI, resolved
	 * against the module base URL, in a new browser window.
	 */
	class PrintConsent implements AsyncCallback<EhrPapPrintRsp> {
	
		public PrintConsent(){
			progress.setVisible(true);
			policy_group_grid.setVisible(false);
			buttonSave.setEnabled(false);
			buttonPrint.setEnabled(false);
		}
		
		public void onFailure(Throwable caught) {
			progress.setVisible(false);
			policy_group_grid.setVisible(true);
			buttonSave.setEnabled(true);
			buttonPrint.setEnabled(true);
		}

		public void onSuccess(EhrPapPrintRsp result) {
			progress.setVisible(false);
			policy_group_grid.setVisible(true);
			buttonSave.setEnabled(true);
			buttonPrint.setEnabled(true);
			if( result != null ){
				Window.open(GWT.getModuleBaseURL() + result.getLoaderURI(), "_blank", "");
			}
		}
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	/**
	 * Expects non-null language properties, since getString is called on them directly. The new
	 * texts are then pushed down to every existing group editor, so the rows do not need
	 * rebuilding.
	 */
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language){
		this.locale = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		labelPatientConsentTitle.setText(language.getString("patient.data.agreement.title"));
		buttonSave.setText(language.getString("patient.consent.save"));
		buttonPrint.setText(language.getString("patient.consent.print"));
		// Policy groups.
		for(int i=0; i < policy_group_grid.getRowCount(); i++){
			PatientPolicyGroup policy_group = (PatientPolicyGroup) policy_group_grid.getWidget(i, 1);
			policy_group.onLanguageChange(null, direction, language);
		}
	}

	@Override
	public boolean onPolicySelection(PolicyPreset detail) {
		return true;
	}

	@Override
	public void onPatientRegistrationSave(EhrPatientClientDto patient, int listIndex, int rowIndex) {
		setPatientData(patient);
	}

	@Override
	public void onPatientRegistrationUpdate(EhrPatientClientDto patient, int listIndex, int rowIndex) {
		setPatientData(patient);
	}

	@Override
	public void onFinish(PolicySet policy) {
		// Notify views.
		for(int i=0; i < policy_group_grid.getRowCount(); i++){
			PatientPolicyGroup policy_group = (PatientPolicyGroup) policy_group_grid.getWidget(i, 1);
			policy_group.onFinish(policy);
		}
	}

	@Override
	public void onCancel(PolicySet policy) {
	}

	@Override
	public void onCreate(PolicySet policy) {
		// Notify listeners.
		for(PatientPolicyEditorListener listener : editorListeners){
			listener.onCreate(policy);
		}
	}

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		setVisible(authorization.get("ConsentDisplay"));
		buttonSave.setVisible(authorization.get("ConsentSave"));
	}

}
