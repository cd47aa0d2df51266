/*
 * Shows one subscription order as a two-row grid. Row 0 holds the patient entry, built once a PDQ
 * query for the order's patient ID returns, and row 1 holds a hidden grid of document entries from
 * the order's notifications. The constructor fills the document grid and the counts of a
 * PatientSubscribtionInfo. queryPatient must then be called to fetch the patient, whose entry
 * carries that info widget and toggles the document grid on selection. updateDocuments appends
 * documents not yet shown, matched by UUID, and refreshes the counts. Language events are
 * forwarded to the patient entry and to every document row.
 */
package com.lanbelor.gwt.ehr.gui.client.subscribtion;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.dsub.DsubFilterClientDto;
import com.melvitro.cldtoehr.dsub.DsubNotificationClientDto;
import com.melvitro.cldtoehr.dsub.DsubOrderClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

public class PatientSubscribtionEntry extends Grid implements DtoSortableObject, LanguageChangeListener
{
	
	private PatientListEntryLayout patientLayout = null;
	private ReportListEntryLayout reportLayout = null;
	private DsubOrderClientDto order = null;
	private PatientDataLabelCreator patientDataLabelCreator = null;
	/**
	 * Null until a PDQ response with at least one patient arrives; getPatientDto and getDto return
	 * it as is.
	 */
	private EhrPatientClientDto patient = null;

	private PatientListEntry patient_list_entry = null;
	/**
	 * Holds exactly one ReportListDocumentEntry per row; updateDocuments and the language handlers
	 * cast every row to that type.
	 */
	private Grid documents = null;
	/**
	 * Counter widget created in the constructor and shown only after the patient entry is built,
	 * which adds it as a custom widget.
	 */
	private PatientSubscribtionInfo info = null;
	private List<PatientSubscriptionSearchListener> patientSearchListeners = new ArrayList<PatientSubscriptionSearchListener>();
	private LanguageProperties language = null;

	public PatientSubscribtionEntry(
			PatientListEntryLayout patientLayout,
			ReportListEntryLayout reportLayout,
			DsubOrderClientDto order,
			PatientDataLabelCreator patientDataLabelCreator) throws ConfigurationException
	{	
		// Row 0 is for the patient entry, row 1 for the documents grid.
		super(2,1);
		
		this.patientLayout = patientLayout;
		this.reportLayout = reportLayout;
		this.order = order;
		this.patientDataLabelCreator = patientDataLabelCreator;

		int total = 0;		
		// Null filters count as none, giving an empty documents grid and counts 0/0/0. Each
		// filter's notification list is used without a null check.
		ArrayList<DsubFilterClientDto> filters = order.getFilters();
		if(filters == null){
			filters = new ArrayList<DsubFilterClientDto>();
		}
		
		// This first pass only sizes the grid, so the second pass can fill rows 0 to total-1 in
		// order. For example, filters with 2 and 3 notifications give a 5-row grid.
		for(DsubFilterClientDto filter : filters){
			ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
			total += notifications.size();
		}
		
		documents = new Grid(total, 1);
		// Hidden until the user selects the patient entry, which toggles it.
		documents.setVisible(false);
		
		int unread = 0;
		int row_counter = 0;
		// enter all doc entries
		for(DsubFilterClientDto filter : filters){
			ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
			
			for(DsubNotificationClientDto notification : notifications){
				// Unseen notifications are counted; with one unseen out of five, the info shows
				// (5/1/0).
				if(notification.isSeen() == false){
					unread++;
				}			
				ReportListDocumentEntry entry = new ReportListDocumentEntry(reportLayout, null, notification.getDocRef(), 1, null, null, null, null, null);
				entry.setListEntrySelectionVisible(true);
				
				documents.setWidget(row_counter++, 0, entry);
			}
		}
	
		setWidget(1,0, documents);
		info = new PatientSubscribtionInfo();
		// The session count is zero because nothing has been added since construction.
		info.onSubscriptionQuery(total, unread, 0);
	}
	
	public void addPatientSearchListener(PatientSubscriptionSearchListener listener)
	{
		patientSearchListeners.add(listener);
	}

	public void removePatientSearchListener(PatientSubscriptionSearchListener listener)
	{
		patientSearchListeners.remove(listener);
	}

	public DsubOrderClientDto getOrderDto()
	{
		return order;
	}

	public EhrPatientClientDto getPatientDto()
	{
		return patient;
	}

	public void queryPatient()
	{
		// The lookup key is the order's patient ID with an empty domain object; no other patient
		// attribute is set.
		EhrPIDClientDto pixFilter = new EhrPIDClientDto();
		pixFilter.setDomain(new EhrDomainClientDto());
		pixFilter.setPatientID(order.getPatId());

		final EhrPatientClientDto patFilter = new EhrPatientClientDto();
		patFilter.addPid(pixFilter);

		EhrPatientRq clReq = new EhrPatientRq(patFilter);

		// The response passes through EhrRpcWrapper and EhrPortalCallback into
		// SubscriptionPdqQuery. This call returns at once, and the patient row stays empty until
		// the response arrives.
		EhrRS_Pdq.Util.getInstance().queryForPatients(clReq, 
				new EhrRpcWrapper(clReq, 
				new EhrPortalCallback(new SubscriptionPdqQuery())));
	}

	/**
	 * Receives the PDQ result for this entry and reports it to the search listeners before using
	 * it.
	 */
	class SubscriptionPdqQuery implements AsyncCallback<EhrPatientRsp>
	{
		public SubscriptionPdqQuery()
		{

		}

		public void onFailure(Throwable caught)
		{
			// Failures are only passed on to the listeners; the patient row stays empty.
			for(int i=0; i<patientSearchListeners.size(); i++){
				patientSearchListeners.get(i).onPdqFailure(PatientSubscribtionEntry.this, caught);
			}
		}

		public void onSuccess(EhrPatientRsp result)
		{
			// Listeners are notified first: with null when the whole response is null, otherwise
			// with the raw patient list, which may be empty.
			for(int i=0; i<patientSearchListeners.size(); i++){
				if(result == null){ 
					patientSearchListeners.get(i).onPdqResult(PatientSubscribtionEntry.this, null);
				}
				else{
					patientSearchListeners.get(i).onPdqResult(PatientSubscribtionEntry.this, result.getResponseData());				
				}
			}	
			
			if(result == null){ 
				return;
			}				

			ArrayList<EhrPatientClientDto> patients = result.getResponseData();
			// Only the first match is used; an empty or null list leaves row 0 empty and
			// getPatientDto null.
			if(patients != null  &&  patients.size() != 0){
				EhrPatientClientDto resultDto = patients.get(0);
				initPatientListEntry(resultDto);
			}
		}
	}

	private void initPatientListEntry(EhrPatientClientDto patient)
	{
		this.patient = patient;		
		this.patient_list_entry = new PatientListEntry(patientLayout, patient, -1, -1, patientDataLabelCreator);
		this.patient_list_entry.setListEntrySelectionVisible(true);
		
		final PatientSubscribtionEntry match = PatientSubscribtionEntry.this;
		
		this.patient_list_entry.setPatientListActionListener(new PatientListActionListener(){

			public void onPatientListEntrySelection(PatientListEntry listEntry, int listIndex, int rowIndex)
			{
				// Each selection flips the documents grid between hidden and shown.
				match.documents.setVisible(!match.documents.isVisible());
			}

			public void onPatientListDetailSelection(PatientListEntry listEntry, int listIndex, int rowIndex){}
			
			public boolean onPatientListCheckboxSelection(PatientListEntry listEntry){
				return false;
			}
			
			public void onPatientListCheckboxDeSelection(PatientListEntry listEntry){}
		});
		
		// The counter widget is attached here, so it becomes visible only together with the
		// patient entry.
		patient_list_entry.addCustomWidget(info);
		setWidget(0,0, patient_list_entry);
	}

	/**
	 * Merges a newer order state. Counts are recomputed from all its notifications, but rows are
	 * only appended, never removed. Null filters return without touching the counts. The order
	 * passed here is not stored, so getOrderDto still returns the one from construction.
	 */
	public void updateDocuments(DsubOrderClientDto order)
	{
		int total = 0;
		ArrayList<DsubFilterClientDto> filters = order.getFilters();
		if(filters == null){
			return;
		}
		
		for(DsubFilterClientDto filter : filters){
			ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
			total += notifications.size();
		}
		

		int unread = 0;
		int unread_during_session = 0;
		boolean allready_in_list;
		
		// enter all doc entries
		for(DsubFilterClientDto filter : filters){

			ArrayList<DsubNotificationClientDto> notifications = filter.getNotifications();
			
			for(DsubNotificationClientDto notification : notifications){
			
				if(notification.isSeen() == false){
					unread++;
				}			
				
				allready_in_list = false;
				// The row count is read again for each notification. Documents appended earlier in
				// this call are therefore also compared, and a UUID repeated within one update is
				// added only once.
				int rows = documents.getRowCount();
				for(int i=0; i<rows ; i++){

					ReportListDocumentEntry entry = (ReportListDocumentEntry) documents.getWidget(i, 0);
					// Rows are compared by the UUID of the document reference, so each existing
					// row needs a DTO with a UUID.
					if(entry.getDto().getUUID().equals(notification.getDocRef().getUUID())){
						allready_in_list = true;
					}
				}

				if(!allready_in_list){
					ReportListDocumentEntry entry = new ReportListDocumentEntry(reportLayout, null, notification.getDocRef(), 1, null, null, null, null, null);
					entry.setListEntrySelectionVisible(true);
					// Grows the grid by one row and writes into the new last row. For example,
					// with 5 rows, a new document goes to row 5 and the grid then has 6 rows.
					documents.resize(rows+1, 1);
					documents.setWidget(rows, 0, entry);
					// Counts only the documents added by this call, whatever their seen flag. The
					// third counter therefore shows the additions from the latest update, not a
					// running total.
					unread_during_session++;
				}			
		
			}
		}
		// For example, 6 notifications with 2 unseen and 1 new give (6/2/1).
		info.onSubscriptionQuery(total, unread, unread_during_session);
	}
	
	/**
	 * Sort key object for DtoSortableObject; null until the patient has been found.
	 */
	public ClientDtoBase getDto(){
		return patient;
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		this.language = language;
		
		// Before the PDQ result arrives there is no patient entry to update.
		if(patient_list_entry != null){
			patient_list_entry.onLanguageChange(selectedLanguageCode, direction, language);
		}
		int rows = documents.getRowCount();
		// Every document row is a ReportListDocumentEntry, so the cast holds for rows added by
		// either the constructor or updateDocuments.
		for(int i=0; i<rows ; i++){
			ReportListDocumentEntry entry = (ReportListDocumentEntry) documents.getWidget(i, 0);
			entry.onLanguageChange(selectedLanguageCode, direction, language);
		}
		
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		this.language = language;
		
		// Same forwarding as onLanguageChange, for the first language delivery.
		if(patient_list_entry != null){
			patient_list_entry.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		}
		int rows = documents.getRowCount();
		for(int i=0; i<rows ; i++){
			ReportListDocumentEntry entry = (ReportListDocumentEntry) documents.getWidget(i, 0);
			entry.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		}
		
	}
	
	
	
}
