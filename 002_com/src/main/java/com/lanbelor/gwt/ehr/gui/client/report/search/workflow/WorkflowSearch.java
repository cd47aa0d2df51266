/*
 * Builds a workflow-document search panel on top of the classified report search. The constructor
 * starts two asynchronous loads. One is the format-code value set: once it finishes, the base
 * query arguments are built, restricted to the configured workflow format code and to approved
 * documents. The other is the server's workflow definitions: once they arrive, the definition
 * combo, the task-type combo and a per-definition cache of task-type boxes are created. At search
 * time the chosen definition adds a type code and the chosen task type adds an event code to the
 * shared query arguments. Language callbacks relabel the grid and re-localize every task-type box.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.workflow;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Xdw;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchClassified;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBoxListener;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowSearch extends ReportSearchClassified {
	/**
	 * Set only inside the value-set listener, so it stays null until the format codes have loaded
	 * or if the configured code is not found.
	 */
	private IHEClassificationClientDto xdwClassCode = null;
	/**
	 * Stays null until the format-code listener runs; getQueryArguments and onSearch both return
	 * early while it is null.
	 */
	private XdsQArgsMPQ queryArguments = null;
	
	private Grid gridWorkflowSelection = null;
	private Label labelWorkflowDefinition = null;
	private Label labelWorkflowTaskType = null;
	private SpiritTranslatableListBox comboWorkflowDefinition = null;
	private SpiritValueSetListBox comboWorkflowTaskType = null;

	private List<WorkflowDefinition> workflowDefinitionList = null;
	/**
	 * Keyed by workflow definition identifier; filled by createTaskTypeMap once the definitions
	 * arrive, and null before that.
	 */
	private HashMap<String, SpiritValueSetListBox> workflowDefinitionTaskTypeMap = null;

	/**
	 * Null until a language callback arrives; createTaskTypeMap falls back to "en" in that case,
	 * but updateWorkflowTaskType passes the field as it is.
	 */
	private String selectedLanguageCode = null;
	private LanguageProperties language = null;
	
	/**
	 * Notified by XdsMultiPatientQuery when a multi-patient query starts, fails or returns.
	 */
	private List<PatientSearchListener> patientSearchListeners = new ArrayList<PatientSearchListener>();

	public WorkflowSearch(Configuration portalConfiguration, SpiritUserClientDto[] users) throws Exception {
		super(portalConfiguration, users);
		// Reads the workflow format code from the "Document Search" / "General" configuration
		// section.
		String workflowClassCode = portalConfiguration.getStringValue(new String[]{ "Document Search", "General" }, "Workflow FormatCode");

		final SpiritValueSetListBox comboXdwClassCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes);

		// Fires after the list box has loaded its items, so the query arguments can only be built
		// from that point on.
		comboXdwClassCode.setSpiritValueSetListBoxListener(new SpiritValueSetListBoxListener() {
			@Override
			public void onInitializationFinished(Collection<SpiritListBoxItem> items) {
				xdwClassCode = (IHEClassificationClientDto) comboXdwClassCode.getObject(workflowClassCode);

				// The popup does not stop the method, and the query arguments are still built
				// below.
				if(xdwClassCode == null) {
					new SpiritMessagePopup(true).showError("Please configure XDW ClassCode! Configuration 'EllaLin - Client - Document Search - General - Document Search Codes' select value for 'Workflow search'");
				}

				ArrayList<IHEClassificationClientDto> filterCodes = new ArrayList<IHEClassificationClientDto>();
				filterCodes.add(xdwClassCode);

				queryArguments = new XdsQArgsMPQ();
				queryArguments.setFormatCodes(filterCodes);
				// Limits results to documents whose registry status is Approved.
				queryArguments.setDocumentStatus(new String[]{ "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });				
			}
		});
		
		comboXdwClassCode.changeLanguage("en");

		// Column 0 holds the two labels; column 1 stays empty until initWorkflowDefinition places
		// the combos after the RPC returns.
		gridWorkflowSelection = new Grid(2, 2);
		gridWorkflowSelection.getCellFormatter().setWidth(0, 0, "250");
		
		labelWorkflowDefinition = new Label("WorkflowDefinitionReference:");
		labelWorkflowDefinition.setStyleName("label_normal_bold");
		
		labelWorkflowTaskType = new Label("WorkflowTaskType:");
		labelWorkflowTaskType.setStyleName("label_normal_bold");

		gridWorkflowSelection.setWidget(0, 0, labelWorkflowDefinition);
		gridWorkflowSelection.setWidget(1, 0, labelWorkflowTaskType);

		// Asynchronous; the grid is added to the search filters before the definitions arrive.
		queryWorkflowDefinition();
		
		addAdditionalSearchFilter(gridWorkflowSelection);
	}
	
	public void queryWorkflowDefinition() {
		XdwQRq request = new XdwQRq();
		
		EhrRS_Xdw.Util.getInstance().queryWorkflowDefinition(request, new EhrRpcWrapper(request, new EhrPortalCallback(new QueryWorkflowDefinition())));
	}
	
	/**
	 * onFailure is empty, so on an RPC failure the combos are never created; getQueryArguments and
	 * onSearchArgumentReset guard against their absence.
	 */
	class QueryWorkflowDefinition implements AsyncCallback<XdwQRsp>{
		public QueryWorkflowDefinition(){}
		@Override
		public void onFailure(Throwable caught) {
		}
		@Override
		public void onSuccess(XdwQRsp result) {
			try {
				initWorkflowDefinition(result.getWorkflowDefinitionList());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The leading blank item carries a null object, so choosing it makes getSelectedObject return
	 * null, and the change handler then clears the task types.
	 */
	private void initWorkflowDefinition(List<WorkflowDefinition> workflowDefinitionList) throws Exception {
		this.workflowDefinitionList = workflowDefinitionList;
		
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		items.add(new SpiritListBoxItem("", "", null));
		
		for(WorkflowDefinition workflowDefinition : workflowDefinitionList) {
			items.add(new SpiritListBoxItem(workflowDefinition.getDescription(), workflowDefinition.getIdentifier(), workflowDefinition));
		}

		comboWorkflowDefinition = new SpiritTranslatableListBox("workflowDefinitionList", false, items);
		// Selecting a definition swaps in a task-type box built from that definition's task type
		// map. An exception while doing so leaves the current box cleared instead.
		comboWorkflowDefinition.addChangeHandler(new ChangeHandler() { public void onChange(ChangeEvent event) {
			WorkflowDefinition workflowDefinition = (WorkflowDefinition) comboWorkflowDefinition.getSelectedObject();
			
			if (workflowDefinition == null){
				comboWorkflowTaskType.clear();
			} else {
				try {
					updateWorkflowTaskType(workflowDefinition);
				} catch(Exception e) {
					e.printStackTrace();
					comboWorkflowTaskType.clear();
				}
			}
		} });
		
		comboWorkflowDefinition.setWidth("400px");

		// Starts empty; updateWorkflowTaskType replaces it when a definition is chosen.
		comboWorkflowTaskType = new SpiritValueSetListBox();
		comboWorkflowTaskType.setWidth("400px");

		gridWorkflowSelection.setWidget(0, 1, comboWorkflowDefinition);
		gridWorkflowSelection.setWidget(1, 1, comboWorkflowTaskType);

		// Must run after this.workflowDefinitionList has been assigned, because createTaskTypeMap
		// iterates over that field.
		createTaskTypeMap();
	}
	
	private void createTaskTypeMap(){
		workflowDefinitionTaskTypeMap = new HashMap<String, SpiritValueSetListBox>();
		
		for (WorkflowDefinition workflowDefinition : workflowDefinitionList){
			// One localized task-type box per definition, built from that definition's task type
			// map and stored under its identifier.
			SpiritValueSetListBox listBoxWorkflowTaskType = new SpiritValueSetListBox( CSDefinition.XDW, null, workflowDefinition.getTaskTypeMap(), null, false, true );
			
			if (selectedLanguageCode == null){
				listBoxWorkflowTaskType.changeLanguage("en");
			} else {
				listBoxWorkflowTaskType.changeLanguage(selectedLanguageCode);
			}
			
			workflowDefinitionTaskTypeMap.put(workflowDefinition.getIdentifier(), listBoxWorkflowTaskType);
		}
	}
	
	private void updateWorkflowTaskType(WorkflowDefinition workflowDefinition){
		// Builds a fresh box each time instead of reusing the cached map entry, then puts it in
		// cell (1,1) in place of the previous one.
		comboWorkflowTaskType = new SpiritValueSetListBox( CSDefinition.XDW, null, workflowDefinition.getTaskTypeMap(), null, false, true );
		comboWorkflowTaskType.setWidth("400px");
		comboWorkflowTaskType.changeLanguage(selectedLanguageCode);
		
		gridWorkflowSelection.setWidget(1, 1, comboWorkflowTaskType);
	}

	public List<WorkflowDefinition> getWorkflowDefinitionList(){
		return workflowDefinitionList;
	}
	
	public HashMap<String, SpiritValueSetListBox> getWorkflowDefinitionTaskTypeMap(){
		return workflowDefinitionTaskTypeMap;
	}

	/**
	 * Mutates and returns the single shared query-arguments object. The type and event codes are
	 * reset first so that an earlier selection does not carry over. Example: with a definition
	 * chosen but no task type, typeCodes becomes [wd.getTypeCode()] and eventCodes stays null.
	 */
	public XdsQArgsMPQ getQueryArguments() {
		if(queryArguments == null) return null;
		queryArguments.setTypeCodes(null);
		queryArguments.setEventCodes(null);
		
		if( (comboWorkflowDefinition != null) && (comboWorkflowTaskType != null) ){
			WorkflowDefinition wd = (WorkflowDefinition) comboWorkflowDefinition.getSelectedObject();
			if(wd == null) return queryArguments;
			
			ArrayList<IHEClassificationClientDto> typeCodes = new ArrayList<IHEClassificationClientDto>();
			typeCodes.add(wd.getTypeCode());
			queryArguments.setTypeCodes(typeCodes);
			
			IHEClassificationClientDto typeCode = (IHEClassificationClientDto) comboWorkflowTaskType.getSelectedObject();
			if(typeCode == null) return queryArguments;
			
			// Writes the definition identifier into the schema of the selected task-type object
			// itself, so the list item's object is changed too.
			typeCode.setSchema(new String[]{ wd.getIdentifier() });
			
			ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
			eventCodes.add(typeCode);
			queryArguments.setEventCodes(eventCodes);
			
			return queryArguments;
		} else return queryArguments;
	}

	/**
	 * Tags the request with the XDW FindDocuments purpose and attaches the current workflow
	 * filters.
	 */
	public EhrXdsQArgsReq getQueryRequest() {
		EhrXdsQArgsReq request = new EhrXdsQArgsReq();
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments_XDW));
		request.setQueryArguments(getQueryArguments());
		return request;
	}
	
	/**
	 * Resets the base search fields, deselects the definition and empties the task-type box, so no
	 * type or event codes are added on the next search.
	 */
	public void onSearchArgumentReset() {
		searchReset();
		if(comboWorkflowDefinition != null) comboWorkflowDefinition.setSelectedIndex(-1);
		if(comboWorkflowTaskType != null) {
			comboWorkflowTaskType.setSelectedIndex(-1);
			comboWorkflowTaskType.clear();
		}
	}
	
	public void onSearch() {
		// No search runs before the format-code value set has loaded and built the query arguments.
		if(queryArguments == null) return;
		// hasPatientData comes from the base class: with patient data it runs the base
		// single-patient search, otherwise a multi-patient query.
		if(hasPatientData()) search();
		else searchMPQ();
	}
	
	public void addPatientSearchListener(PatientSearchListener listener) {
		patientSearchListeners.add(listener);
	}
	
	public void removePatientSearchListener(PatientSearchListener listener) {
		patientSearchListeners.remove(listener);
	}
	
	private void searchMPQ() {
		// Builds the request from the base class's search parameters and tags it with the same XDW
		// purpose as getQueryRequest.
		EhrXdsQArgsReq request = new EhrXdsQArgsReq(getSearchParameter());
		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments_XDW));
		EhrRS_XdsConsumer.Util.getInstance().queryMultiplePatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XdsMultiPatientQuery())));
	}
	
	/**
	 * Creating an instance marks the start of a query: it disables the search controls and calls
	 * onPdqQuery on each listener. Both outcomes re-enable the controls.
	 */
	public class XdsMultiPatientQuery implements AsyncCallback<EhrPatientRsp> {
		public XdsMultiPatientQuery() {
			setSearchControlEnabled(false);
			for(PatientSearchListener listener : patientSearchListeners) listener.onPdqQuery();
		}
		
		public void onFailure(Throwable caught) {
			setSearchControlEnabled(true);
			for(PatientSearchListener listener : patientSearchListeners) {
				listener.onPdqFailure(caught);
			}
		}
		
		public void onSuccess(EhrPatientRsp result) {
			setSearchControlEnabled(true);
			for(PatientSearchListener listener : patientSearchListeners) {
				// A null response is passed on as a null result to every listener rather than
				// treated as a failure.
				if(result == null) listener.onPdqResult(null);
				else listener.onPdqResult(result.getResponseData());
			}
		}
	}
	
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		super.onLanguageChange(selectedLanguageCode, direction, language);
		changeLanguage(selectedLanguageCode, direction, language);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		super.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		changeLanguage(selectedLanguageCode, direction, language);
	}		

	/**
	 * Stores the code so that task-type boxes created later use it. The labels must already exist,
	 * which the constructor ensures.
	 */
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language){
		this.selectedLanguageCode = selectedLanguageCode;
		this.language = language;
		
		labelWorkflowDefinition.setText(language.getString("workflow.definition"));
		labelWorkflowTaskType.setText(language.getString("workflow.task"));
		
		// Re-localizes every cached per-definition box as well as the one currently shown; the map
		// is skipped before the definitions have loaded.
		if (workflowDefinitionTaskTypeMap != null){
			for( Iterator<Map.Entry<String, SpiritValueSetListBox>> it = workflowDefinitionTaskTypeMap.entrySet().iterator(); it.hasNext();  ){
				Map.Entry<String, SpiritValueSetListBox> entry = it.next();
				entry.getValue().changeLanguage(selectedLanguageCode);
			}
		}
		if (comboWorkflowTaskType != null){
			comboWorkflowTaskType.changeLanguage(selectedLanguageCode);
		}
	}

}
