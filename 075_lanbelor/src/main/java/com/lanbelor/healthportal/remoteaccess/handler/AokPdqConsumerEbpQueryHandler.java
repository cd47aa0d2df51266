/*
 * Looks up a patient through the PDQ consumer plugin of the caller's EHR session and caches the
 * result list on the transaction. classLoaded reads the handler configuration once into fields,
 * and execute only reads those fields. execute takes a patient identifier and a birthdate from the
 * URL and splits the identifier into a domain and a patient id. It falls back to the configured
 * domain when the URL gives none, then sends one PDQ query for a single PID. The list is stored
 * before the not-found and multiple-found checks run, and on success the handler chain continues.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.healthportal.remoteaccess.core.UtilRemoteAccess;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.Arrays;

import jakarta.servlet.http.HttpServletRequest;

public class AokPdqConsumerEbpQueryHandler 
extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	/** optional: The fallback domainId to use for the PDQ query, maybe not specified in url parameter */
	protected String domainIdFromHandlerCfg = null;
	
	/** The PdqConsumer-definition to use */  	
	protected String pdqConsumer = null;
	
	/** optional: fail with an exception if no Patient is found */
	protected boolean errorOnNotFound = true;

	/** optional: fail with an exception if more than one Patient is found */
	protected boolean errorOnMultipleFound = false;
	
	
	/**
	 * These configured names come from the dob and kvnr handler attributes and are passed to the
	 * UtilRemoteAccess parameter lookups; each is null when its attribute is absent.
	 */
	protected String urlParameterNameBirthdate = null;
	protected String urlParameterNameKvnr = null;	
	
	
	@Override
	public void classLoaded() throws CodeSystemException {		
		super.classLoaded();

	    domainIdFromHandlerCfg  = handler().getAttrVal("domainId", null);
		
	    pdqConsumer = handler().getAttrVal("pdqConsumer", null);
		
		// When the attribute is absent this sets false, replacing the field's initial true;
		// errorOnMultipleFound likewise becomes false when unset.
		errorOnNotFound = handler().getAttrValBool("errorOnNotFound", false);
		
		errorOnMultipleFound = handler().getAttrValBool("errorOnMultipleFound", false);
		
		urlParameterNameBirthdate = handler().getAttrVal("dob", null);
		urlParameterNameKvnr = handler().getAttrVal("kvnr", null);
	}	
	
	  
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		trans.stl().info("PdqConsumerEbpQueryHandler execute");

		
		trans.stl().info("domainIdFromHandlerCfg: " + this.domainIdFromHandlerCfg);		
		trans.stl().info("pdqConsumer: " + this.pdqConsumer);		
		trans.stl().info("errorOnNotFound: " + this.errorOnNotFound);
		trans.stl().info("errorOnMultipleFound: " + this.errorOnMultipleFound);		

		// create the EBP connection context
		EhrBasePluginConnectionContext connectionContext = EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(trans.data());
		
	    HttpServletRequest request = trans.data().httpRq();

	    
	    // Both fixed names and the configured name from classLoaded are handed over; how they are
	    // combined is decided inside UtilRemoteAccess.
	    String patFullIdKvnr = UtilRemoteAccess.getUrlParameterSingeValue(trans,request,"kvnr",this.urlParameterNameKvnr,"kvnr",true);
	    
	    // The returned array holds the domain at index 0 and the patient id at index 1; the
	    // STLSoap cast requires the transaction log to be of that type, otherwise a
	    // ClassCastException is thrown.
	    String[] pidFromParameter = UtilRemoteAccess.getAndCheckPatIdParameter(patFullIdKvnr, true, (STLSoap) trans.stl());
	    
	    
	    // domainId
	    String domainId = pidFromParameter[0];
	    
	    // pid/patientId
	    String patientId = pidFromParameter[1];
	    

	    trans.stl().info("domainId: " + domainId);
	    
	    trans.stl().info("patientId: " + patientId);	
	    
			// Configuration cannot supply a missing patient id, so this fails at once as a
			// malformed URL, before any domain fallback or session lookup.
			if(patientId == null || patientId.isEmpty()) {
			    trans.stl().error("PatientId is missing!");
			    throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());			    
			}
	   
		    
				
			// Example: if index 0 is empty and domainId is configured, the configured value is
			// used; if both are empty the request fails as a malformed URL.
			if(domainId == null || domainId.isEmpty()) {
			    trans.stl().info("No DomainId from URLParameter -> fallback to handler config");
			    trans.stl().info("Configured fallback DomainId: " + this.domainIdFromHandlerCfg);
			    
			    if(this.domainIdFromHandlerCfg == null || this.domainIdFromHandlerCfg.isEmpty()) {
			    	trans.stl().error("No fallback DomainId from config available!");
			    	throw new SException(SExceptionInfo.MalformatedURLFormat, trans.actHandlerExecuted().buildCfgHierarchyInfo());
			    }
			    
			    
			    // set the fallback domainId
			    domainId = this.domainIdFromHandlerCfg;
			}

			
		    // birthdate
		    String birthdate = UtilRemoteAccess.getUrlParameterSingeValue(trans,request,"birthdate",this.urlParameterNameBirthdate,"dob",true);			
			
			// get the ehrSession
			EhrSessionBase ehrSession = getEhrSession(request,trans.stl());
		
			// Without an EHR session for this HTTP session there is no plugin access, so the
			// failure is reported as a failed login.
			if (ehrSession == null) {
		        throw new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed,
		                             trans.actHandlerExecuted().buildCfgHierarchyInfo());
		    }

			try {				
				// The cast requires the plugin registered under this name to implement
				// PdqConsumerEBPAccess.
				PdqConsumerEBPAccess pdqConsumerEbp = (PdqConsumerEBPAccess)ehrSession.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
		        EhrPatientClientDto patientToSearch = new EhrPatientClientDto();
		        patientToSearch.setBirthdate(birthdate);
		                
		        // create the domain for the patientId
		        EhrPIDClientDto pid = new EhrPIDClientDto();
		        // The search carries exactly one PID, the patient id qualified by its assigning
		        // domain, together with the birthdate set above.
		        pid.setPatientID(patientId);		        
		        
		        EhrDomainClientDto domain = new EhrDomainClientDto();
		        domain.setAuthUniversalID(domainId);
		        
		        pid.setDomain(domain);
		        
		        
		        // create the pid list for this request
		        ArrayList<EhrPIDClientDto> pids = new ArrayList<>(Arrays.asList(pid));
		        patientToSearch.setPid(pids);
		        
		                
		        EhrPatientRq pdqRequest = new EhrPatientRq();
		        // This selects the consumer definition from configuration and stays null when the
		        // pdqConsumer attribute is not set.
		        pdqRequest.setPdqConsumer(this.pdqConsumer);
		        pdqRequest.setRequestData(patientToSearch);		        
		        
		        EhrPatientRsp pdqResponse = pdqConsumerEbp.queryPatients(pdqRequest, connectionContext, (STLSoap) trans.stl());
		        		        		        
		        // we have a result from the PDQ-Query
		        ArrayList<EhrPatientClientDto> foundPatients = new ArrayList<>(0);
		        // A null response or null response data counts as zero matches, so the size checks
		        // below never meet null.
		        if((pdqResponse != null) && (pdqResponse.getResponseData() != null)) {
		        	foundPatients = pdqResponse.getResponseData();
		        }

		        
	        	// The list is cached under the PDQ result key before the checks, so it is stored
	        	// even when one of them throws; an empty list is stored when nothing matched.
	        	trans.stl().info("Found Patients: " + foundPatients.size());
	        	
	        	
	        	// store with the transaction
	        	trans.data().storeCachedObject(UtilRemoteAccess.TRANSACTION_STORED_OBJECT_PDQ_RESULT_LIST, foundPatients);

	        	
	        	// check if we should fail if no patient was found
	        	if(this.errorOnNotFound && (foundPatients.size() == 0)) {
	        		// This is reached only when errorOnNotFound is set and there are zero matches;
	        		// for any one list size at most one of the two checks can fire.
	        		throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());	        					        		 
	        	}
	        	
	        	// check if we should fail if multiple patients were found
	        	if(this.errorOnMultipleFound && (foundPatients.size() > 1)) {
	        		throw new SException(SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());	        					        		 
	        	}
		        
			} catch (EhrException ee) {
				// EhrException from the plugin is reported as a generic processing error, and the
				// original exception is not attached.
				throw new SException(SExceptionInfoEHB.GenericProcessingException, trans.actHandlerExecuted().buildCfgHierarchyInfo());				
			}	    	

	    
		return HandlerTerminationCondition.CONTINUE;				
	}
	
	
	  /**
	   * The EHR session is found by the servlet session id, and getSession() creates an HTTP
	   * session when none exists; execute treats a null result as a failed login.
	   */
	  private EhrSessionBase getEhrSession(HttpServletRequest request, STL stl)
			   throws SException {
		EhrSessionBase ehr_session;
		String       session = null;

		session = request.getSession().getId();
		
		ehr_session = EhrApplication.getInstance().getEhrSession(session);

		return ehr_session;
	}
	
	
}
