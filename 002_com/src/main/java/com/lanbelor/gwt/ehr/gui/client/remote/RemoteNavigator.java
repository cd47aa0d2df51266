/*
 * Opens the portal view named by the navigateTo request parameter in one of two contexts: a list
 * of patients from a remote search, or patient content holding documents from a remote document
 * search. navigatePatient selects a patient only when exactly one was found and otherwise falls
 * back to the patient search view. navigateReport opens the first document of the content. Views
 * are reached through the PortalMainPanel singleton. Targets that need document access check the
 * loaded authorization, and subclasses supply the document query through remoteReportSearch.
 */
package com.lanbelor.gwt.ehr.gui.client.remote;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.List;
import java.util.Map;

/**
 * Purpose: Navigation in portal from remoting
 */
public abstract class RemoteNavigator implements AuthorizationListener {

    /**
     * Raw request parameters: navigateTo names the target view and docUUID the document for report
     * targets.
     */
    private Map<String, List<String>> requestParameter = null;
    /**
     * Only the first constructor sets this list and only the second sets patientContent, leaving
     * the other null. navigatePatient therefore works in the list context and navigateReport in
     * the content context.
     */
    private List<EhrPatientClientDto> patientList = null;
    private PatientContentClientDto  patientContent   = null;
    
    /**
     * Used only to localize the access-denied popups.
     */
    private LanguageProperties language 				= null;
    private HasDirection.Direction direction 			= null;        
    
    /**
     * Null until onAuthorizationLoad runs; while null, every target opens without an access check.
     */
    private Authorization authorization = null;
    
    /**
     * Instantiates a new remote navigator.
     *
     * @param requestParameter the request parameter
     * @param patientList the patient list
     * @param language the language
     * @param direction the direction
     */
    public RemoteNavigator(Map<String, List<String>>  requestParameter, List<EhrPatientClientDto> patientList, LanguageProperties language, HasDirection.Direction direction) {
        
        this.requestParameter = requestParameter;
        this.patientList = patientList;
        this.language = language;
        this.direction = direction;
    }

    /**
     * Instantiates a new remote navigator.
     *
     * @param requestParameter the request parameter
     * @param patientContent the patient content
     * @param language the language
     * @param direction the direction
     */
    public RemoteNavigator(Map<String, List<String>>  requestParameter, PatientContentClientDto patientContent, LanguageProperties language, HasDirection.Direction direction) {
        this.requestParameter = requestParameter;
        this.patientContent = patientContent;
        this.language = language;
        this.direction = direction;
    }
    
    /**
     * Called after the advanced search view is shown for report targets; the subclass starts the
     * document query here.
     */
    public abstract void remoteReportSearch();
    
    /**
     * Navigate patient.
     */
    public void navigatePatient() {
        
        // Only the first navigateTo value counts and target names are matched ignoring case; a
        // missing or empty value throws.
        List<String> navigateTo = requestParameter.get("navigateTo");
        if (navigateTo == null || navigateTo.size() == 0) {
            throw new IllegalArgumentException("Remote parameter navigateTo is missing!");  
        }
        if (navigateTo.get(0).length() == 0) {
            throw new IllegalArgumentException("Remote parameter navigateTo is empty!");  
        }
        
        String to = navigateTo.get(0);
        
        // PatientList opens the search view without selecting anyone, even when exactly one
        // patient was found.
        if (to.equalsIgnoreCase("PatientList")) {
        	PortalMainPanel.getInstance().showPatientSearchView();	        	
            return; 
        }
        
        // Every other target first selects the patient. With zero or several patients, any target
        // ends in the search view without an exception, even an unknown one; for example,
        // navigateTo=Foo with two patients opens the list.
        boolean exact_one = setSelectedPatient();
        if (!exact_one) {
        	PortalMainPanel.getInstance().showPatientSearchView();	        	
        }
        else if (to.equalsIgnoreCase("PatientDetail")) {
            PortalMainPanel.getInstance().showPatientDetail();
        }
        else if (to.equalsIgnoreCase("ContentConsumer")) {
        	
        	// A denied right shows a localized popup and stops navigation; the patient selected
        	// above stays selected.
        	if (authorization != null && !authorization.get("DocumentInsert")) {
        		new SpiritMessagePopup(true).showAccess("report.insert.remote.not.allowed", language, direction);
        		return;
        	}
        	
            PortalMainPanel.getInstance().showFormFiller(null, null, null);
        }
        else if (to.equalsIgnoreCase("MedicalHistory")) {
        	
        	// MedicalHistory needs both query and retrieve rights, checked in that order, so a
        	// user lacking both sees the query message.
        	if (authorization != null && !authorization.get("DocumentQuery")) {
        		new SpiritMessagePopup(true).showAccess("report.search.remote.not.allowed", language, direction);
        		return;
        	}
        	if (authorization != null && !authorization.get("DocumentRetrieve")) {
        		new SpiritMessagePopup(true).showAccess("report.retrieve.remote.not.allowed", language, direction);
        		return;
        	}
            
            PortalMainPanel.getInstance().showMedicalHistory();
        }        
        else if (to.equalsIgnoreCase("ReportList") || to.equalsIgnoreCase("ReportDetail")) {

        	// ReportList and ReportDetail need only the query right. The advanced search view is
        	// opened before the subclass query is started.
        	if (authorization != null && !authorization.get("DocumentQuery")) {
        		new SpiritMessagePopup(true).showAccess("report.search.remote.not.allowed", language, direction);
        		return;
        	}
            
            // A query to XDS has to be initiatied
            PortalMainPanel.getInstance().showAdvancedSearch();
            // Execute query
            remoteReportSearch();            
        }        
        else if (to.equalsIgnoreCase("ReportViewer")) {
        	
        	// ReportViewer needs both query and retrieve rights, unlike ReportList and
        	// ReportDetail.
        	if (authorization != null && !authorization.get("DocumentQuery")) {
        		new SpiritMessagePopup(true).showAccess("report.search.remote.not.allowed", language, direction);
        		return;
        	}
        	if (authorization != null && !authorization.get("DocumentRetrieve")) {
        		new SpiritMessagePopup(true).showAccess("report.retrieve.remote.not.allowed", language, direction);
        		return;
        	}
            // A query to XDS has to be initiatied
            PortalMainPanel.getInstance().showAdvancedSearch();
            // Execute query
            remoteReportSearch();            
        }        
        else {
            // Reached only after exactly one patient was selected, so an unknown target throws
            // after the selection has happened.
            throw new IllegalArgumentException("Wrong remoteNavigation target: " + to);  
        }           
    }
    
    /**
     * Navigate report.
     */
    public void navigateReport() {
    
        // Both parameters are read up front, but docUUID is checked only for the detail and viewer
        // targets.
        List<String> navigateTo = requestParameter.get("navigateTo");
        List<String> uuid = requestParameter.get("docUUID");
        if (navigateTo == null || navigateTo.size() == 0) {
            throw new IllegalArgumentException("Remote parameter navigateTo is missing!");  
        }
        if (navigateTo.get(0).length() == 0) {
            throw new IllegalArgumentException("Remote parameter navigateTo is empty!");  
        }
        
        String to = navigateTo.get(0);
        
        // ReportList needs neither a document ID nor any documents.
        if (to.equalsIgnoreCase("ReportList")) {
            PortalMainPanel.getInstance().showAdvancedSearch();
        }
        else if (to.equalsIgnoreCase("ReportDetail") || to.equalsIgnoreCase("ReportViewer")) {
            // The UUID only has to be present. The document shown is the first one in
            // patientContent, not one looked up by that UUID.
            if (uuid == null || uuid.size() == 0) {
                throw new IllegalArgumentException("No document uuid given to navigate to: " + to);                   
            }
            // An absent or empty document list throws, with the requested UUID in the message.
            if (patientContent == null || patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0) {
                List<String> doc_uuid = requestParameter.get("docUUID");
                throw new IllegalArgumentException("No document found for given uuid: " + doc_uuid.get(0));                   
            }
            if (to.equalsIgnoreCase("ReportDetail")) {
            	PortalMainPanel.getInstance().showReportDetail(null, (DocumentClientDto) patientContent.getDocuments().get(0), true, null);
            }
            else if (to.equalsIgnoreCase("ReportViewer")) {
                // The viewer request carries a LoadDocument purpose of transaction.
                PortalMainPanel.getInstance().viewReport((DocumentClientDto) patientContent.getDocuments().get(0), new PurposeOfTransaction(PoTType.LoadDocument), null, null, null);
            }
        }
        else {
            throw new IllegalArgumentException("Wrong remoteNavigation target: " + to);  
        }        
    }

    /**
     * Sets the selected patient if exactly one patient is given.
     *
     * @return true, if successful
     */
    private boolean setSelectedPatient() {
        // True only for a list of exactly one patient, who is then selected in the main panel;
        // null, empty or longer lists select nobody.
        if (patientList != null && patientList.size() != 0) {
            if (patientList.size() == 1) {
                PortalMainPanel.getInstance().setSelectedPatient(patientList.get(0), -1, -1, true, null);
                return true;
            }            
        }
        return false;
    }

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// Stored for later checks; it must be set before navigatePatient to take effect.
		this.authorization = authorization;
	}
}
