/*
 * Builds a patient demographics query from request parameters and sends it to the PDQ service over
 * GWT RPC, reporting progress to registered listeners. The map constructor reads names, a birth
 * date and ID^DOMAIN identifiers, validates them, and reads two configuration flags that choose
 * how several IDs are combined: all in one filter, or one filter per ID tried in turn. search
 * sends the first query. The inner callback notifies listeners on start, failure and result, and
 * on an empty result may send the next single-ID query built by getNextID; search and getNextID
 * share idIterator for this. While no authorization has been loaded, search runs without an access
 * check.
 */
package com.lanbelor.gwt.ehr.gui.client.remote;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Purpose: Patient search in PDQ with paremeters from remoting
 */
public class PatientSearchRemote implements AuthorizationListener {

    /**
     * Demographic filters. Each holds the first value of its request parameter, or null when that
     * value is absent or empty, and addDemographic copies it into every query filter.
     */
    private String surname 		= null;
    private String givenname 	= null;
    private String birthdate 	= null;    
    /**
     * Identifiers in ID^DOMAIN form, with the patientID parameter first when given; null only with
     * the single-ID constructor when that ID is null.
     */
    private List<String> ids 	= null;
    /**
     * Walks ids for the one-ID-per-query mode: search consumes the first element and getNextID the
     * rest, so both must share this one iterator. It stays null with the single-ID constructor.
     */
    private Iterator<String> idIterator = null;
    
    /**
     * Combination modes from configuration; search gives idAND precedence. These defaults apply
     * only to the single-ID constructor, where idAND true sends the given ID in one filter.
     */
    private boolean idAND  = true;
    private boolean idOR   = false;    
    
    /**
     * Null until onAuthorizationLoad runs; while null, search skips the access check.
     */
    private Authorization authorization = null;
    
    private List<PatientSearchListener> patientSearchListeners = new ArrayList<PatientSearchListener>();
    
    
    /**
     * Instantiates a new patient search remote.
     *
     * @param request_parameter the request_parameter
     * @param ehr_portal_configuration the ehr_portal_configuration
     * @throws Exception 
     */
    public PatientSearchRemote(Map<String, List<String>> request_parameter, Configuration ehr_portal_configuration ) throws Exception {
        
        // Only the first value of each parameter is read, and an empty first value counts as
        // absent.
        String patientID 	= getRequestParameterValue(request_parameter.get("patientID")); 
        // SVNR benutze ids;
    	String svnr	= getRequestParameterValue(request_parameter.get("svnr"));
    	// Every id value is kept and the svnr value is appended as one more identifier, so svnr
    	// must also carry a domain.
    	ids			= request_parameter.get("id");
        if (ids == null) ids = new ArrayList<String>();
        if (svnr != null) ids.add(svnr);
        
        surname 	= getRequestParameterValue(request_parameter.get("surname"));
        // The parameter name surename is accepted as a fallback when surname is absent.
        if (surname == null) surname = getRequestParameterValue(request_parameter.get("surename"));
        givenname 	= getRequestParameterValue(request_parameter.get("givenname"));
        birthdate 	= getRequestParameterValue(request_parameter.get("birthdate"));
        
        idAND  		= ehr_portal_configuration.getBooleanValue(new String[]{"Patient Search", "Remote Parameter Search"}, "ID and");
        idOR   		= ehr_portal_configuration.getBooleanValue(new String[]{"Patient Search", "Remote Parameter Search"}, "ID or");
        
        for (String id : ids) {
	    	if (id != null && id.indexOf("^") == -1) 
	    		throw new Exception(id + " has no Domain defined! Use following format ID^DOMAIN (1234^1.2.3.4)");
        }
        // Inserted at index 0 so that it is the first ID tried in one-ID-per-query mode.
        if (patientID != null) ids.add(0, patientID);

        // Created only after the list is complete, so later iteration sees every ID.
        idIterator	= ids.iterator();

        // At least one criterion is required. The validators run left to right and stop at the
        // first field that holds a value; if a lone '*' name or a malformed birth date is reached,
        // it throws from inside them.
        if (!isValidValue(surname) && !isValidValue(givenname) && !isValidDate(birthdate) && (ids == null || ids.size() == 0))
        	throw new IllegalArgumentException("No remote parameters surname, givenname, birthdate or id's for patient search are given!"); 
        // A birth date of only a year or a year and month, such as 1980 or 198005, is rejected
        // when no name and no ID are given; a full date such as 19800512 may stand alone.
        if (isMinimumDate(birthdate) && !isValidValue(surname) && !isValidValue(givenname) && (ids == null || ids.size() == 0))
        	throw new IllegalArgumentException("No minimum date '" + birthdate + "' without any other search parameter allowed!"); 
    } 

    /**
     * Instantiates a new patient search remote.
     *
     * @param patientID the patient id
     */
    public PatientSearchRemote(String patientID) {

    	// With a null ID, ids and idIterator stay null, and search sends a filter without IDs or
    	// demographics.
    	if (patientID != null) {
    		ids = new ArrayList<String>();
    		ids.add(0, patientID);
    	}
    }
    
    /**
     * Returns false for null or empty text and true for any other text. A lone '*' throws instead
     * of returning false, while a '*' inside longer text is accepted.
     */
    private boolean isValidValue(String value) {
        
    	if (value == null || value.length() == 0) return false;
        
        if (value.length() == 1 && value.equals("*"))
        	throw new IllegalArgumentException("Unsupported wildcard '*' search!");
        
        return true;        
    }
    
    /**
     * Accepts only digit strings of even length from 4 to 14, e.g. 1980, 198005, 19800512, up to
     * 19800512103000. Null or empty gives false and anything else throws. Digits are checked
     * before length, so 1980-05 fails on the '-'.
     */
    private boolean isValidDate(String date) {
        
    	if (date == null || date.length() == 0) return false;
        
        for (int i = 0; i < date.length(); i++) {
            if ('0' > date.charAt(i) || date.charAt(i) > '9') {
                throw new IllegalArgumentException("Illeagal character '" + date.charAt(i) + "' for date '" + date + "'"); 
            }
        }
        if (date.length() != 4 && date.length() != 6 && date.length() != 8 && 
            date.length() != 10 && date.length() != 12 && date.length() != 14 )
            throw new IllegalArgumentException("Illeagal length '" + date.length() + "' for date '" + date + "'"); 
        
        return true; 
    }
    
    // A date with only year or year and month
    private boolean isMinimumDate(String date) {
        
    	// Only the length is checked: 1980 and 198005 count as minimum dates, 19800512 does not.
    	if (date == null) return false;
        
        if (date.length() != 4 && date.length() != 6)
        	return false;
        
        return true; 
    }
    
    /**
     * Adds the patient search listener.
     *
     * @param listener the listener
     */
    public void addPatientSearchListener(PatientSearchListener listener) {
        patientSearchListeners.add(listener);
    }

    /**
     * Removes the patient search listener.
     *
     * @param listener the listener
     */
    public void removePatientSearchListener(PatientSearchListener listener) {
        patientSearchListeners.remove(listener);
    }

    /**
     * Sends the first PDQ query. In AND mode every ID goes into one filter; in OR mode only the
     * first ID is sent, and the callback tries the others while results stay empty. If both flags
     * are true, the AND query runs first, and because the iterator is untouched, an empty result
     * then falls back to one query per ID. With neither flag, the IDs are ignored.
     */
    public void search(){

    	// Denied access shows a popup and sends no query, so listeners receive no callback.
    	if (authorization != null && !authorization.get("PatientQueryRemote")) {
    		new SpiritMessagePopup(true).showAccess("patient.search.remote.not.allowed");
    		return;
    	}
    	
        EhrPatientClientDto patFilter 	= new EhrPatientClientDto();
        if (ids != null) {
        	if (idAND) {
	        	for (String id : ids) {
	        		addID(patFilter, id);
	        	}
        	}
        	else if (idOR) {
        		if (idIterator.hasNext())
        			addID(patFilter, idIterator.next());
        	}
        }
        // Demographics are added in every mode, so each ID query is narrowed by the same name and
        // birth date.
        addDemographic(patFilter);
        EhrPatientRq clReq = new EhrPatientRq(patFilter);
        // Each query gets a fresh PdqRemoteQuery, whose constructor at once tells listeners that a
        // query has started.
        EhrRS_Pdq.Util.getInstance().queryForPatients(clReq,
                new EhrRpcWrapper(clReq, new EhrPortalCallback(new PdqRemoteQuery())));
    }

    // Splits ID^DOMAIN into patient id and domain
    private void addID(EhrPatientClientDto patFilter, String id) {
    	
    	if (id == null) return;
    	
    	String idDomain = null;
    	String _id = null;
    	if (id.indexOf("^") == -1) {
    		_id = id;
        } 
    	else {
	        idDomain 	= id.substring(id.indexOf("^")+1, id.length());
	        _id 		= id.substring(0, id.indexOf("^"));            
    	}
        EhrPIDClientDto pixFilter = new EhrPIDClientDto();
        pixFilter.setPatientID(_id);
        if (idDomain != null && idDomain.length() != 0) {
            EhrDomainClientDto pixDomain = new EhrDomainClientDto();
            pixDomain.setAuthUniversalID(idDomain);
            pixFilter.setDomain(pixDomain);
        }
        patFilter.addPid(pixFilter);
    }     
    
    /**
     * Copies each non-null demographic field into the filter; birthdate is passed on as the raw
     * digit string.
     */
    private void addDemographic(EhrPatientClientDto patFilter) {
        if (surname != null) {
        	patFilter.setFamilyName(surname);
        }
        if (givenname != null) {
        	patFilter.setGivenName(givenname);
        }
        if (birthdate != null) {
        	patFilter.setBirthdate(birthdate);            
        }        
    }
    
    /**
     * Gets the request parameter value.
     *
     * @param value the value
     * @return the request parameter value
     */
    private String getRequestParameterValue(List <String> value) {    	 
        // Only the first value is used; null, an empty list or an empty first value give null.
        if (value == null || value.size() == 0 || value.get(0).length() == 0) {
            return null;
        }
        return value.get(0); 
    }
    
    /**
     * Purpose: callback handler for pdq remote query
     */
    class PdqRemoteQuery implements AsyncCallback<EhrPatientRsp> {
        /**
         * Instantiates a new pdq remote query.
         */
        public PdqRemoteQuery() {
            // Listeners are notified when the callback is created, that is as each query is sent,
            // including every follow-up query.
            for (int i = 0; i < patientSearchListeners.size(); i++) {
                patientSearchListeners.get(i).onPdqQuery();    
            }
        }

        /* (non-Javadoc)
         * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
         */
        @Override
        public void onFailure(Throwable caught){
            for (int i = 0; i < patientSearchListeners.size(); i++) {
                patientSearchListeners.get(i).onPdqFailure(caught);
            }
        }

        /* (non-Javadoc)
         * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
         */
        @Override
        public void onSuccess(EhrPatientRsp result) {
        	// A non-empty result ends the search here and falls through to the listener loop
        	// below.
        	if (result != null && result.getResponseData() != null && result.getResponseData().size() != 0) {
        		// OK - result der PDQ-Abfrage - weitergeben
        	}        	
        	else {
        		// An empty or missing result tries the next ID in OR mode. The return keeps
        		// listeners from seeing this empty intermediate result; the new callback reports
        		// instead.
        		EhrPatientClientDto patFilter = getNextID();
        		if (patFilter != null) {
        	        EhrPatientRq clReq = new EhrPatientRq(patFilter);
        	        EhrRS_Pdq.Util.getInstance().queryForPatients(clReq,
        	                new EhrRpcWrapper(clReq, new EhrPortalCallback(new PdqRemoteQuery())));
        	        return;
        		}
        	}
        		
        	// Reached for a non-empty result or when no ID is left. A null response reaches
        	// listeners as null, and an empty one as its empty list.
        	for (int i = 0; i < patientSearchListeners.size(); i++) {
        		if (result == null)
        			patientSearchListeners.get(i).onPdqResult(null);
        		else
        			patientSearchListeners.get(i).onPdqResult(result.getResponseData());
            }
        }
    }

    private EhrPatientClientDto getNextID() {
        if (idIterator != null && idIterator.hasNext() && idOR) {
            EhrPatientClientDto patFilter = new EhrPatientClientDto();
            addID(patFilter, idIterator.next());
        	addDemographic(patFilter);
            return patFilter;        	        	
        }
        return null;
    }
    
	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// Only stores the object; search checks it at call time, so it must arrive before search
		// to take effect.
		this.authorization = authorization;
	}    
    
}
