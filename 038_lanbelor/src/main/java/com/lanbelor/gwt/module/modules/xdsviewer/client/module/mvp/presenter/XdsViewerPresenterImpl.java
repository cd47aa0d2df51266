/*
 * Drives the XDS viewer. Each action sends a request to the EhrRS_XdsViewerModule remote service
 * and marks that operation as in progress in the view; the callback then clears the mark and
 * passes results or messages back to the view. The last patient query is kept in
 * currentPatientContentQuery so that a successful deletion can repeat it and refresh the view.
 * reQueryPatientContent reads that field, so a query must have run before any deletion succeeds.
 * Query results are reordered to follow the queried patient ids and kept in
 * currentPatientContents.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleDeleteDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleQueryPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.data.XdsViewerModuleRetrieveDocumentRsp;
import com.lanbelor.ehr.base.plugin.xdsviewermodule.gwt.remoting.client.EhrRS_XdsViewerModule;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class XdsViewerPresenterImpl extends PresenterBase<XdsViewerPresenter, XdsViewerView> implements XdsViewerPresenter
{
	/*
	 * Attributes
	 */
    // Query data
    protected PatientContentQueryData currentPatientContentQuery;
    
	// Further data
	protected Map<String, PatientContentClientDto> currentPatientContents;
	
	/*
	 * Static block
	 */
	//Dtos
	static
	{
		//Group-creator
		DtoInfoFacEHR.getInstance();
		// Runs once when the class is loaded, so the EHR DTO creator factory is registered before
		// any presenter instance can send a request; DtoInfoFacEHR.getInstance() is called first
		// and its result is discarded.
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());
	}
	
	/*
	 * Constructors
	 */
	public XdsViewerPresenterImpl(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext, XdsViewerView view) throws Exception
	{
		super(moduleContext, view);
	}
	
	/*
	 * Implemented PresenterBase methods
	 */
	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback)
	{
        // Set the presenter in the view
		view.setPresenter(this);
		
		// Callback
		callback.onSuccess(true);
	}
	
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// bind repeats the setPresenter call made in initializeInternal, then init runs; success
		// is reported only after both return.
		this.bind();
		
		this.init();
        
		// Callback
		callback.onSuccess(true);
	}
	
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}
	
	/*
	 * Getter
	 */
	@Override
	public XdsViewerView getView()
	{
		return view;
	}
	
	/*
	 * Initialization
	 */
	public void bind()
	{
		// Set the presenter in the view
		view.setPresenter(this);
	}
	
	/**
	 * These activation hooks do nothing, so activating or deactivating the module leaves any
	 * patient content already shown unchanged.
	 */
	@Override
	public void onFirstActivate()
	{
		//Does something happen if the module is activated for the first time?
	}
	
	@Override
	public void onActivate()
	{
		//Does something happen if the module is activated?
	}
	
	@Override
	public void onPassivate()
	{
		//Does something happen if the module is deactivated?
	}
    
    protected void init()
    {
        
    }
    
	/*
	 * Other implemented methods
	 */
    // Document query
    @Override
    public void queryPatientContent(ArrayList<String> patientIds, String xdsConsumer)
    {
        GWT.log("XdsViewerPresenterImpl-queryPatientContent with patientIds");
        
        // Replaces the stored query. PatientContentQueryData drops null and repeated ids and keeps
        // first-seen order, so [A, null, B, A] becomes [A, B].
        currentPatientContentQuery = new PatientContentQueryData(patientIds, xdsConsumer);
        
        // The request is built from the stored, filtered ids, not from the caller's list;
        // getXdsPatientIds hands over the stored list itself.
        XdsViewerModuleQueryPatientContentRq request = new XdsViewerModuleQueryPatientContentRq(currentPatientContentQuery.getXdsPatientIds(), 
                                                                                                currentPatientContentQuery.getXdsConsumer());
        
        this.queryPatientContent(request);
    }
    
    protected void queryPatientContent(XdsViewerModuleQueryPatientContentRq request)
    {
        // Set before the call is sent; both callbacks reset it, so every completed call clears the
        // mark.
        view.setPatientContentQueryInProgress(true);
        
        //Query
        EhrRS_XdsViewerModule.Util.getInstance().queryPatientContent(request, 
                new AsyncCallbackNotification<XdsViewerModuleQueryPatientContentRsp>(new AsyncCallback<XdsViewerModuleQueryPatientContentRsp>()
        {
            @Override
            public void onSuccess(XdsViewerModuleQueryPatientContentRsp response)
            {
                GWT.log("XdsViewerPresenterImpl-queryPatientContent-onSuccess");
                view.setPatientContentQueryInProgress(false);
                
                // A null response, a null map or an empty map all lead to the else branch, which
                // shows no content and leaves currentPatientContents as it was.
                if(response != null && response.getPatientContents() != null && !response.getPatientContents().isEmpty())
                {
                    //Resulting PatientContents
                    HashMap<String, PatientContentClientDto> patientContentsFromResponse = new HashMap<>(response.getPatientContents());
                 // This log line and the loop below only report the size and keys received; they
                 // do not change the result.
                 GWT.log("XdsViewerPresenterImpl-queryPatientContent-onSuccess-patientContentsFromResponse: " + patientContentsFromResponse.size());
                for(Map.Entry<String, PatientContentClientDto> currentEntry : patientContentsFromResponse.entrySet())
                {
                    GWT.log("XdsViewerPresenterImpl-queryPatientContent-onSuccess-patientContentsFromResponse-Entry: " + currentEntry.getKey());
                }
                    //Build the sorted PatientContent-list
                    LinkedHashMap<String, PatientContentClientDto> patientContents    = new LinkedHashMap<>();
                    // The order comes from the stored query as it is when the response arrives,
                    // not when the request was sent, so if a newer query started in the meantime,
                    // its ids decide which entries are kept.
                    List<String>                                   sortedPatientIds = new ArrayList<>(currentPatientContentQuery.getXdsPatientIds());
                    if(patientContentsFromResponse != null && !patientContentsFromResponse.isEmpty())
                    {
                        PatientContentClientDto currentPatientContent;
                    
                        // Walks the queried ids in order so that the LinkedHashMap keeps that
                        // order, and drops response entries whose keys were not queried. For
                        // example, ids [P1, P2] with the response {P2: c2, P9: c9} give {P1:
                        // empty, P2: c2}.
                        for(String currentPid : sortedPatientIds)
                        {
                            currentPatientContent = patientContentsFromResponse.get(currentPid);
                            if(currentPatientContent != null)
                            {
                                patientContents.put(currentPid, currentPatientContent);
                            }
                            else
                            {
                                // A queried id with no content gets an empty
                                // PatientContentClientDto, so the result always has exactly one
                                // entry per queried id.
                                patientContents.put(currentPid, new PatientContentClientDto());
                            }
                        }
                    }
                    else
                    {
                        for(String currentPid : sortedPatientIds)
                        {
                            patientContents.put(currentPid, new PatientContentClientDto());
                        }
                    }
                    
                    // Stored just before the view is updated, so in this branch
                    // currentPatientContents matches what the view was last given.
                    currentPatientContents = patientContents;
                    view.setPatientContent(patientContents);
                }
                else
                {
                    view.setPatientContent(null);
                }
            }
            
            @Override
            public void onFailure(Throwable throwable)
            {
                GWT.log("XdsViewerPresenterImpl-queryPatientContent-onFailure", throwable);
                view.setPatientContentQueryInProgress(false);
                // A failure clears the shown content the same way an empty result does.
                view.setPatientContent(null);
            }
        }, "queryPatientContent", true));
    }
    
    protected void reQueryPatientContent()
    {
        // Rebuilds the request from the stored query, so it repeats the last ids and consumer,
        // including any change made later through setXdsConsumer or through the live id list.
        XdsViewerModuleQueryPatientContentRq request = new XdsViewerModuleQueryPatientContentRq(currentPatientContentQuery.getXdsPatientIds(), 
                                                                                                currentPatientContentQuery.getXdsConsumer());
        
        this.queryPatientContent(request);
    }
    
    @Override
    public void retrieveDocument(DocumentClientDto document)
    {
        GWT.log("XdsViewerPresenterImpl-retrieveDocument");
        // A null document is ignored without touching the view.
        if(document != null)
        {
            XdsViewerModuleRetrieveDocumentRq retrieveRequest = new XdsViewerModuleRetrieveDocumentRq(document);
            
            view.setRetrieveDocumentInProgress(true);
            
            //Query
            EhrRS_XdsViewerModule.Util.getInstance().retrieveDocument(retrieveRequest, 
                    new AsyncCallbackNotification<XdsViewerModuleRetrieveDocumentRsp>(new AsyncCallback<XdsViewerModuleRetrieveDocumentRsp>()
            {
                @Override
                public void onSuccess(XdsViewerModuleRetrieveDocumentRsp response)
                {
                    GWT.log("XdsViewerPresenterImpl-retrieveDocument-onSuccess");
                    view.setRetrieveDocumentInProgress(false);
                    
                    // A response with no document only clears the progress mark; nothing new is
                    // shown.
                    if(response != null && response.getDocument() != null)
                    {
                        view.setRetrievedDocument(response.getDocument());
                    }
                }
                
                @Override
                public void onFailure(Throwable throwable)
                {
                    GWT.log("XdsViewerPresenterImpl-retrieveDocument-onFailure", throwable);
                    // A failure only clears the progress mark; unlike deletion, no dialog is
                    // shown.
                    view.setRetrieveDocumentInProgress(false);
                }
            }, 
            "retrieveDocument", 
            true));
        }
    }
    
    // Document deletion
    @Override 
    public void deleteDocument(DocumentClientDto document, String patientId, boolean deleteFromRepository)
    {
        GWT.log("XdsViewerPresenterImpl-deleteDocument");
        // The request needs both the document and the patient id; if either is null nothing is
        // sent and the view is left unchanged.
        if(document != null && 
           patientId != null)
        {
            XdsViewerModuleDeleteDocumentRq deleteRequest = new XdsViewerModuleDeleteDocumentRq(document, patientId);
            deleteRequest.setRemoveDocuments(deleteFromRepository);
            
            view.setDocumentDeleteInProgress(true);
            // Actions stay disabled until one of the callbacks below turns them back on, so they
            // are off for the whole deletion.
            view.setActionsEnabled(false);
            
            //Query
            EhrRS_XdsViewerModule.Util.getInstance().deleteDocument(deleteRequest, 
                    new AsyncCallbackNotification<XdsViewerModuleDeleteDocumentRsp>(new AsyncCallback<XdsViewerModuleDeleteDocumentRsp>()
            {
                @Override
                public void onSuccess(XdsViewerModuleDeleteDocumentRsp response)
                {
                    GWT.log("XdsViewerPresenterImpl-deleteDocument-onSuccess");
                    
                    view.setDocumentDeleteInProgress(false);
                    view.setActionsEnabled(true);
                    
                    // The name in the message comes from the document argument captured by this
                    // anonymous callback.
                    view.showInfoDialog("Document deletion successful", "The document '" + document.getName() + "' has been successfully deleted!");
                    
                    // Repeats the last patient query so the view reflects the deletion; this reads
                    // currentPatientContentQuery.
                    reQueryPatientContent();
                }
                
                @Override
                public void onFailure(Throwable throwable)
                {
                    GWT.log("XdsViewerPresenterImpl-deleteDocument-onFailure", throwable);
                    
                    view.setDocumentDeleteInProgress(false);
                    view.setActionsEnabled(true);
                    
                    // After a failure the content is not queried again, so the view keeps its
                    // previous listing.
                    view.showInfoDialog("Document deletion failed", "Failed to delete the document '" + document.getName() + "'!");
                }
            }, 
            "deleteDocument", 
            true));
        }
    }
    
    // Helper
    protected EhrPIDClientDto getPidByDocument(Map<EhrPIDClientDto, DocumentClientDto> map, DocumentClientDto document)
    {
        // Scans the entries and returns the key of the first value equal to the document by
        // Objects.equals, which also matches a null document to a null value. When several values
        // match, the map's iteration order decides which key is returned.
        for(Map.Entry<EhrPIDClientDto, DocumentClientDto> entry : map.entrySet())
        {
            if(Objects.equals(document, entry.getValue()))
            {
                return entry.getKey();
            }
        }
        
        // An empty map, or one with no matching value, gives null.
        return null;
    }
    
    /*
     * Inner classes
     */
    public static class PatientContentQueryData
    {
        /*
         * Attributes
         */
        protected String xdsConsumer; //Has to be unique, for each consuming program/module (e.g. user-id, product/program-name, etc.)
        
        /**
         * Holds the ids with no nulls or repeats, in the order they were first added.
         */
        protected ArrayList<String> xdsPatientIds = new ArrayList<String>(1);
        
        /*
         * Constructors
         */
        public PatientContentQueryData(ArrayList<String> xdsPatientIds, String xdsConsumer)
        {
            // The consumer is stored exactly as given, null included.
            this.xdsConsumer   = xdsConsumer;
            
            // Ids are copied one by one into this object's own list, so later changes to the
            // caller's list do not affect the stored query.
            this.addPatientIds(xdsPatientIds);
        }
        
        /*
         * Getter- & setter-methods
         */
        public String getXdsConsumer()
        {
            return xdsConsumer;
        }

        public void setXdsConsumer(String xdsConsumer)
        {
            this.xdsConsumer = xdsConsumer;
        }
        
        public ArrayList<String> getXdsPatientIds()
        {
            // Returns the stored list itself, so changes made through it alter what
            // reQueryPatientContent sends.
            return xdsPatientIds;
        }
        
        public void addPatientId(String patientIdToAdd)
        {
            // contains scans the whole list, so adding n ids takes on the order of n squared
            // comparisons.
            if(patientIdToAdd != null && !xdsPatientIds.contains(patientIdToAdd))
            {
                xdsPatientIds.add(patientIdToAdd);
            }
        }

        public void addPatientIds(List<String> patientIdsToAdd)
        {
            // A null or empty list adds nothing and leaves the existing ids in place.
            if(patientIdsToAdd != null && !patientIdsToAdd.isEmpty())
            {
                for(String currentPidToAdd : patientIdsToAdd)
                {
                    this.addPatientId(currentPidToAdd);
                }
            }
        }
    }
}
