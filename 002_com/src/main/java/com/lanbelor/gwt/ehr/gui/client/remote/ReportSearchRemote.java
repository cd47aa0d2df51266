/*
 * Builds a document query for one patient from request parameters and sends it to the XDS consumer
 * service over GWT RPC, reporting start, failure and result to registered listeners. The
 * constructor reads status and history options from configuration and keeps the docUUID, from and
 * to parameters. search then picks one query type: by document UUID, by creation date range, or
 * all documents of the patient. Access is checked against the authorization delivered through
 * onAuthorizationLoad.
 */
package com.lanbelor.gwt.ehr.gui.client.remote;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Purpose: Report search in XDS with paremeters from remoting
 */
public class ReportSearchRemote implements AuthorizationListener {

    /**
     * Configuration defaults. A failing lookup leaves this flag and any flag read after it at its
     * default.
     */
    private boolean approvedSearch = true;
    private boolean deprecatedSearch = true;
    /**
     * Passed to the query as its include-history option.
     */
    private boolean isOutsideCriteriaInfoIcon = false;
    /**
     * Raw parameter lists; only their first value is used, and only when it is non-empty.
     */
    private List <String> uuid = null;    
    private List <String> from = null;
    private List <String> to   = null;
    private Authorization authorization = null;
    
    private List<ReportSearchListener> reportSearchListeners = new ArrayList<ReportSearchListener>();
    
    /**
     * Instantiates a new report search remote.
     *
     * @param request_parameter the request_parameter
     * @param portalConfiguration the portal configuration
     * @throws Exception the exception
     */
    public ReportSearchRemote(Map<String, List<String>> request_parameter, Configuration portalConfiguration ) throws Exception {
        
        // Configuration errors are printed and swallowed, so construction continues with whatever
        // flags were read.
        try {
	        approvedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search approved documents");
	        deprecatedSearch = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "Search deprecated documents");
	        isOutsideCriteriaInfoIcon = portalConfiguration.getBooleanValue(new String[]{"Document Search", "Display Options"}, "Outside Criteria Document");
        } catch (Exception e) {
        	e.printStackTrace();
        }

        uuid 		= request_parameter.get("docUUID");       
        from  		= request_parameter.get("from");
        to      	= request_parameter.get("to");        
    } 

    /**
     * Adds the report search listener.
     *
     * @param listener the listener
     */
    public void addReportSearchListener(ReportSearchListener listener) {
    	reportSearchListeners.add(listener);
    }

    /**
     * Removes the report search listener.
     *
     * @param listener the listener
     */
    public void removeReportSearchListener(ReportSearchListener listener) {
    	reportSearchListeners.remove(listener);
    }

    /**
     * Search.
     *
     * @param patient the patient
     */
    public void search(EhrPatientClientDto patient) {
        
    	// Without the DocumentQuery right the method returns silently, with no popup and no
    	// listener callback.
    	if (authorization != null && !authorization.get("DocumentQuery")) {
    		return;
    	}
    	
        EhrXdsQArgsReq xdsQueryRequest = null;
        XdsQArgs arguments = null;
        
        // Query type by precedence: a document UUID wins over a date range, and the range needs
        // both from and to. Otherwise every document of the patient is requested. Only the first
        // UUID is sent.
        if (isValidValue(uuid)) {
            arguments = new XdsQArgsDocumentByUid();
            ((XdsQArgsDocumentByUid)arguments).setUuids(new String[]{uuid.get(0)});
        }
        else if (isValidValue(from) && isValidValue(to)) {
        	arguments = new XdsQArgsDocument();
            // A status filter is set only when exactly one of the two options is on. For example,
            // approved true and deprecated false sends only Approved, while both on or both off
            // sends no status.
            if ((!approvedSearch && deprecatedSearch) || (approvedSearch && !deprecatedSearch)) {
	            if (approvedSearch)
	                ((XdsQArgsDocument)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});       
	            if (deprecatedSearch)
	                ((XdsQArgsDocument)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});       
            }            
            // Each date is parsed by EhrDateTimeFormater from the first value of its parameter.
            Date dateFrom = EhrDateTimeFormater.parseDateString(from.get(0));
            Date dateTo   = EhrDateTimeFormater.parseDateString(to.get(0));
    		((XdsQArgsDocument)arguments).setCreationDateFrom(dateFrom);
    		((XdsQArgsDocument)arguments).setCreationDateTo(dateTo);
        }
        else {
            
            arguments = new XdsQArgsGetAll();
            // The same status rule applies as for the date range query.
            if ((!approvedSearch && deprecatedSearch) || (approvedSearch && !deprecatedSearch)) {
	            if (approvedSearch)
	                ((XdsQArgsGetAll)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});       
	            if (deprecatedSearch)
	                ((XdsQArgsGetAll)arguments).setDocumentStatus(new String[]{"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"});       
            }            
        }
        
        arguments.setIncludeHistory(isOutsideCriteriaInfoIcon);
            
        // The query is scoped by the patient's PIDs, so a null patient fails here.
        xdsQueryRequest = new EhrXdsQArgsReq(patient.getPid(), arguments);
        
        // Each call creates a new XdsRemoteQuery, whose constructor notifies listeners that the
        // query started.
        EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(xdsQueryRequest,
                new EhrRpcWrapper(xdsQueryRequest, new EhrPortalCallback(new XdsRemoteQuery())));
    }
    
    /**
     * Checks if is valid value.
     *
     * @param value the value
     * @return true, if is valid value
     */
    private static boolean isValidValue(List <String>value) {
        // True only when the list has a non-empty first element.
        if (value == null || value.size() == 0 || value.get(0).length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Purpose: callback handler for XDS remote query 
     */
    public class XdsRemoteQuery implements AsyncCallback<EhrXdsQRsp> {
        /**
         * Instantiates a new xds remote query.
         */
        public XdsRemoteQuery() {

            // Listeners hear about the query as soon as the callback is built, before the RPC is
            // sent.
            for (int i = 0; i < reportSearchListeners.size(); i++) {
            	reportSearchListeners.get(i).onXdsQuery();    
            }            
            
        }
        /* (non-Javadoc)
         * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
         */
        @Override
        public void onFailure(Throwable caught){
            
            for (int i = 0; i < reportSearchListeners.size(); i++) {
            	reportSearchListeners.get(i).onXdsFailure(caught);    
            }            
                             
        }
        
        /* (non-Javadoc)
         * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
         */
        @Override
        public void onSuccess(EhrXdsQRsp result) {            
        	
            // A null response reaches listeners as null data and null errors; otherwise they
            // receive the documents together with any partial errors.
            for (int i = 0; i < reportSearchListeners.size(); i++) {
            	if (result == null)
            		reportSearchListeners.get(i).onXdsResult(null, null);    
            	else
            		reportSearchListeners.get(i).onXdsResult(result.getResponseData(), result.getPartialErros());    
            }            
        }
    }

	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// Only stored; search reads it at call time, and while it is null no access check is made.
		this.authorization = authorization;
	}
    
}
