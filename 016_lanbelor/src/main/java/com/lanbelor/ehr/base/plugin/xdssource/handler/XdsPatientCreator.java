package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.rits.cloning.Cloner;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.XdwPatientRequest;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard creator for a XDS patient object<br>
 *
 */
public class XdsPatientCreator
{
    private EhrSessionBase session = null;

    
    /**
     * indicates if the XDW workflow context applies to the creation of the XDS patient
     */
    private boolean isXDWWorkflow = false;
    
    
    /**
     * the configured source patient id domain
     */
    private Domain sourceDomain = null;


    private Domain xdsDomain = null;
    
    
    private Domain localWorkingDomain = null;
    

    /**
     * 
     * initializes itself and with the given parameters
     * @param session 
     * @param xdsSource 
     * @param locWorkingDomain
     * @throws Exception
     */
    public XdsPatientCreator(
    		EhrSessionBase session, 
    		XdsSource xdsSource,
    		Domain locWorkingDomain)
    throws Exception
    {
        this.session = session;
        
        // Only the XDW context makes both domains mandatory; checking here lets getXdsPatient
        // dereference them in that branch without null checks.
        isXDWWorkflow = xdsSource.getContext().equals(XdsSource.Context.XDW);

        sourceDomain = xdsSource.getSourcePatientIdDomain();
        if (isXDWWorkflow && 
            sourceDomain == null) 
        {
        	throw new Exception("XDW context need's a xds source patient id domain!");
        }
        
        xdsDomain = xdsSource.getXdsDomain();
        if (isXDWWorkflow && 
            xdsDomain == null)
        {
        	throw new Exception("XDW context need's a xds patient id domain!");
        }
        
        // Its namespace picks between several PIDs of one domain in findPIDForDomain, so it must
        // be set whenever a source or XDS domain is configured outside XDW.
        localWorkingDomain = locWorkingDomain;
    }
   

    
    /**
     * inspects the PI_PIDs and the UIDs found in the given patient
     * and resolves for a patient representant in the target document handling infrastructure<br>
     * if no corresponding patient is found a new one is created<br>
     * either the standard HL7 or the XDW context<br>
     * 
     * @param patient
     * @param theReq
     * @param log
     * @return a XdsPatient
     */
    public XdsPatient getXdsPatient(
    		EhrPatientClientDto patient,
    		EhrBasePluginConnectionContext theReq,
    		STLSoap log)
    throws Exception
    {
    	if (isXDWWorkflow)
    	{
    		patient = this.createXDWPatient(
    				sourceDomain.domain(), sourceDomain.nameSpace(), 
    				xdsDomain.domain(), 
    				patient, theReq, log
    		);
    		
    		Hl7PatId xdwSourcePatientID = null;
    		Hl7PatId xdsPatientID = null;
    		// If several PIDs match a rule, the last one wins; either ID stays null if nothing
    		// matches.
    		for (EhrPIDClientDto domainPID : patient.getPid()) {
    		    
    		    if ((domainPID.getDomain() != null) && 
    		        (domainPID.getDomain().getAuthUniversalID().equals(sourceDomain.domain())))
    		    {
    		        xdwSourcePatientID = Hl7PatId.createHl7PatIdFromPix(domainPID);
    		    }
    		    
    		    // The XDS ID must match the XDS domain's universal ID and the source domain's
    		    // namespace, the same pair hasXDSPatientID checks and createXDWPatient writes.
    		    if ((domainPID.getDomain() != null) && 
                    (domainPID.getDomain().getAuthUniversalID().equals(xdsDomain.domain())) &&
                    (domainPID.getDomain().getAuthNamespaceID() != null) &&
                    (domainPID.getDomain().getAuthNamespaceID().equals(sourceDomain.nameSpace())))
                {
                    xdsPatientID = Hl7PatId.createHl7PatIdFromPix(domainPID);
                }
    		} 
    		
    		return new XdsPatient(patient, xdwSourcePatientID, xdsPatientID);
    	}
    	
    	Hl7PatId sourcePatientID = getXdsSourcePatientID(patient, theReq, log);
    	
    	log.info("XdsPatientCreator.getXdsPatient: sourcePatientID= "+ sourcePatientID);
    	
    	// 0 = LOCPID sub set patient id behavior
    	if ( EhrApplication.getInstance().getMultiEBPCfg().getSubSetPatIdBehavior() == 0)
    	{
    		log.info("XdsPatientCreator.getXdsPatient: subSetPatIdBehavior=LOCPID");
    		
    		if (xdsDomain != null) {
    		    log.info("XdsPatientCreator.getXdsPatient: configured alternative xdsDomain="+ xdsDomain);
    			
        		Hl7PatId xdsPatientID = this.findPIDForDomain(
        				patient, 
        				xdsDomain,
        				localWorkingDomain.nameSpace(),        				 
        				log);
        		
        		log.info("XdsPatientCreator.getXdsPatient: xdsPatientID="+ xdsPatientID);
        	
        		return new XdsPatient(patient, sourcePatientID, xdsPatientID);
        	}
    		
    		log.info("XdsPatientCreator.getXdsPatient: xdsPatientID="+ sourcePatientID);
    	
    		// no xdsDomain defined, will have to return the corresponding source id
    		return new XdsPatient(patient, sourcePatientID, sourcePatientID);
    	}
    			
    	log.info("XdsPatientCreator.getXdsPatient");
    			
		if (xdsDomain != null) {
		    log.info("XdsPatientCreator.getXdsPatient: configured alternative xdsDomain="+ xdsDomain);
    		
    		Hl7PatId xdsPatientID = this.findPIDForDomain(
    				patient, 
    				xdsDomain,
    				localWorkingDomain.nameSpace(), 
    				log
    		);
    		
    		log.info("XdsPatientCreator.getXdsPatient: xdsPatientID="+ xdsPatientID);
    	
    		return new XdsPatient(patient, sourcePatientID, xdsPatientID);
    	}
		
		// findXdsPID may return a different patient object (PIX result or updated patient), so the
		// reassigned patient is the one whose XDS PID is read.
		patient = findXdsPID(patient, theReq, log);
		
		log.info("XdsPatientCreator.getXdsPatient: xdsPatientID="+ Hl7PatId.createHl7PatIdFromPix(patient.getXDSPIDForSubmit()));
		
		return new XdsPatient(
					patient, 
					sourcePatientID, 
					Hl7PatId.createHl7PatIdFromPix(patient.getXDSPIDForSubmit()));
    }
    
    
    
    /**
     * 
     * 
     * @param patient
     * @param log
     * @return
     */
    private Hl7PatId getXdsSourcePatientID(
    		EhrPatientClientDto patient,
    		EhrBasePluginConnectionContext theReq,
    		STLSoap log)
    throws Exception 
    {
    	// A configured source domain takes precedence; the patient's PI_PIDs are used only without
    	// one.
    	if (sourceDomain != null) {
            log.info("XdsPatientCreator.getXdsSourcePatientID: configured alternative sourceDomain="+ sourceDomain);
    		
    		return this.findPIDForDomain(
    				patient, 
    				sourceDomain, 
    				localWorkingDomain.nameSpace(), 
    				log);
    	}
    	
    	// no source domain set up: fall back to the PI_PIDs of the patient
    	
    	if ((patient.getPIPIDs() == null) || 
			(patient.getPIPIDs().isEmpty()))
    	{
    		
    		throw new EhrException(EhrExceptionCode.XDSSRC, "NO_LOCPID_FOUND");
    	}
    		
    	EhrPIDClientDto localPid = patient.getPIPIDForSubmit();
    		
		if (localPid == null)
    	{
			// A missing submit PID and an empty PI_PID list give the same error code.
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_LOCPID_FOUND");
    	}
		
    	return Hl7PatId.createHl7PatIdFromPix(localPid);
    }
    

    
    /**
     * retrieves the PID for the given domain<br>
     * if several PIDs are found the namespace decides
     * 
     * @param patient
     * @param domain
     * @param log
     * @return a Hl7PatId of the given domain
     * @exception EhrException
     */
    private Hl7PatId findPIDForDomain(EhrPatientClientDto patient, 
    								  Domain domain,
    								  String namespace,
    								  STLSoap log)
    throws Exception
    {
        log.info("XdsPatientCreator.findPIDForDomain: domain="+ domain);
    	if (domain == null) {
    		throw new EhrException(EhrExceptionCode.XDSSRC, "GIVEN_DOMAIN_TO_GET_FROM_PAT_IS_NULL");
    	}
    	
    	List<EhrPIDClientDto> foundPids = patient.getPIPIDForDomain(domain.domain());
    	
    	if ((foundPids == null) || 
    		 foundPids.isEmpty()) {
    		throw new EhrException(EhrExceptionCode.XDSSRC, "NO_PID_FOUND FOR DOMAIN '"+domain.domain()+"'");
    	}
    	 
    	// The namespace is consulted only with more than one PID; a single PID is returned
    	// whatever its namespace. Example: two PIDs for the domain, namespace "A": the first PID
    	// whose domain namespace is "A" is returned, PIDs without a domain are skipped.
    	if (foundPids.size() > 1)
    	{
    		// to avoid erratic behaviour i expect a fully defined domain
    		if (namespace == null ||
    			namespace.isEmpty())
    		{
        		throw new EhrException(EhrExceptionCode.XDSSRC, "FOUND_MULTIPLE_PIDS FOR DOMAIN '"+domain.domain()+"' and no namespace available!");
    		}
    		
    		log.info("XdsPatientCreator.findPIDForDomain: nameSpace="+ namespace);
    		
    		for (EhrPIDClientDto domainPID : foundPids) {
    			if ((domainPID.getDomain() == null) || 
    				(!namespace.equals(domainPID.getDomain().getAuthNamespaceID())))
    			{
    				continue;
    			}
    			
    			return Hl7PatId.createHl7PatIdFromPix(domainPID);
    		}
    		
    	    // Reached when several PIDs exist but none carries the requested namespace.
    	    throw new EhrException(EhrExceptionCode.XDSSRC, "FOUND_MULTIPLE_PIDS FOR DOMAIN '"+domain.domain()+"' and no namespace '"+namespace+"'");
    	}

    	log.info("XdsPatientCreator.findPIDForDomain: pid="+ foundPids.get(0));
    	
    	return Hl7PatId.createHl7PatIdFromPix(foundPids.get(0));    	
    }
    

    
    /**
     * returns the patient id from the document handling domain<br>
     * if not find triggers a PixQ to request for the valid one<br>
     * if also the PixQ does not bring a XdsId fires a create and feed for a local xds id
     * 
     * @param patient
     * @param theReq
     * @param t works on the given log
     * @return the patient with the selected XdsId
     * @exception EhrException
     */
    public EhrPatientClientDto findXdsPID(EhrPatientClientDto patient, EhrBasePluginConnectionContext theReq, STLSoap t)
    throws Exception
    {
    	// Each step runs only if the previous one left no submit PID: PIX query, then create and
    	// feed, then failure.
    	if (patient.getXDSPIDForSubmit() == null)
    	{
    		t.debug("XdsPatientCreator._findXdsPID: no XdsPID found -> performing PixQ");
        	
    	   	// The PIX query adds the PIDs it returns to the PID list of the patient.
    	   	patient = performPixQuery(patient, t);
    	}
    	
    	if (patient.getXDSPIDForSubmit() == null)
    	{
    		t.info("XdsPatientCreator._findXdsPID: no XdsPID found -> will feed one now");
        	
    		patient = createAndFeedLocalXdsId(patient, theReq, t);
    	}
    	
    	if (patient.getXDSPIDForSubmit() == null)
    	{
    		throw new EhrException(EhrExceptionCode.XDSSRC, "NO_XDSPID_FOUND");
    	}
    	
    	return patient;
    }

    
	/**
     * locate a patient with the complete XDW id set:
     *  1. XDW source patient ID
     *  2. XDS patient ID 
     *  3. if missing add it to the patient via the ADT source
     * 
     * @param xdwSourceDomain
     * @param xdwSourceDomainNamespace
     * @param xdsDomain 
     * @param patient
     * @param connectionContext
     * @param log
     * @return
     * @throws EhrException
     */
    private EhrPatientClientDto createXDWPatient(String xdwSourceDomain, 
												 String xdwSourceDomainNamespace,												 
												 String xdsDomain,
												 EhrPatientClientDto patient,
												 EhrBasePluginConnectionContext connectionContext,
												 STLSoap log)
    throws 
    	EhrException, 
    	ConfigurationException 
    {
    	log.info("XdsPatientCreator.createXDWPatient createSourcePatientID: "+ xdwSourceDomain+" "+xdwSourceDomainNamespace);
    	log.info("XdsPatientCreator.createXDWPatient createXdsPatientID: "+ xdsDomain+" "+xdwSourceDomainNamespace);
    	
		boolean hasXDWSourcePatientID = false;
		boolean hasXDSPatientID = false;
		
		hasXDWSourcePatientID = this.hasXDWSourcePatientID(patient, xdwSourceDomain, xdwSourceDomainNamespace, log);
		
		hasXDSPatientID = this.hasXDSPatientID(patient, xdsDomain, xdwSourceDomainNamespace, log);
		
		// With both IDs present, no PDQ or ADT call is made.
		if (hasXDWSourcePatientID && hasXDSPatientID)
		{
			return patient;
		}
		    
	   	// PDQ failures are only logged; processing falls through to creating the IDs.
	   	EhrPatientClientDto saftyPatient = null;
	   	try {
	   		saftyPatient = pdqQuery(patient, patient.getPdqConsumer(), connectionContext, log);
	   		if (saftyPatient != null) {
	   			
	   			hasXDWSourcePatientID = this.hasXDWSourcePatientID(saftyPatient, xdwSourceDomain, xdwSourceDomainNamespace, log);
	   			
				hasXDSPatientID = this.hasXDSPatientID(saftyPatient, xdsDomain, xdwSourceDomainNamespace, log);
				
				// If the PDQ query returned a patient, the flags now describe that patient rather
				// than the input one.
				if (hasXDWSourcePatientID && hasXDSPatientID)
				 {
					return saftyPatient;
				 }
	   		}
   	   	}
	   	catch(Exception e) {
	   		log.error(e);
	   	}
    	
    		
        log.info("XdsPatientCreator.createPatientID hasXDWSourcePatientID " + hasXDWSourcePatientID);
        log.info("XdsPatientCreator.createPatientID hasXDSPatientID " + hasXDSPatientID);
    								
    	// clone patient
        log.info("XdsPatientCreator.createPatientID clone patient for inserting");
         
    	// Deep clone so clearing its PID list below leaves the caller's patient untouched; the
    	// original goes into the request alongside the clone.
    	EhrPatientClientDto patientClone = (EhrPatientClientDto) new Cloner().deepClone(patient);
        
        EhrPIDClientDto svnr = null;
        EhrPIDClientDto xdsSourcePatientID = null;
        // A PID matching neither rule is not carried into the clone.
        for (EhrPIDClientDto objPid : patientClone.getPid()) {
        	if (objPid.getDomain() == null) {
        		continue;
        	}
        	if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1")) {
            	svnr = objPid;
            	log.info("XdsPatientCreator.createPatientID found svnr " + svnr + ", keep it");
        	}
        	
        	if (objPid.getDomain().getAuthUniversalID().equals(xdwSourceDomain)) {
            	xdsSourcePatientID = objPid;
            	log.info("XdsPatientCreator.createPatientID found xdwSourcePatientID " + xdsSourcePatientID + ", keep it");
        	}
        }
        
    	// After this only the PID with the fixed universal ID and the source and XDS entries
    	// remain in the clone.
    	patientClone.getPid().clear();
        log.info("XdsPatientCreator.createPatientID remove all pids");
        
        if (svnr != null) {
        	patientClone.getPid().add(svnr);
            log.info("XdsPatientCreator.createPatientID add svnr again");
        }
        
        if (hasXDWSourcePatientID == false)
        {
	        // The new entry carries only a domain (source universal ID plus namespace); no ID
	        // value is set here.
	        EhrPIDClientDto xdwSourcePatientID = new EhrPIDClientDto();
	        EhrDomainClientDto xdwSourcePatientDomain = new EhrDomainClientDto();
	        xdwSourcePatientDomain.setAuthUniversalID(xdwSourceDomain);
	        xdwSourcePatientDomain.setAuthNamespaceID(xdwSourceDomainNamespace);
	        xdwSourcePatientID.setDomain(xdwSourcePatientDomain);
	        patientClone.getPid().add(xdwSourcePatientID);
	        log.info("XdsPatientCreator.createPatientID add new xdwSourcePatientID " + xdwSourcePatientID);
        }
        else
        {
        	// When several source PIDs matched, only the last one is put back.
        	if ((xdsSourcePatientID == null) && (saftyPatient != null)) {
        		for (EhrPIDClientDto objPid : saftyPatient.getPid()) {
        			if ((objPid.getDomain() != null) && xdwSourceDomain.equals(objPid.getDomain().getAuthUniversalID())) {
        				xdsSourcePatientID = objPid;
        			}
        		}
        	}
        	patientClone.getPid().add(xdsSourcePatientID);
            log.info("XdsPatientCreator.createPatientID add xdsSourcePatientID again");
        }
        
        // When the XDS ID already exists, no XDS entry is put back into the clone after the clear
        // above. A new one uses the source namespace, as hasXDSPatientID requires.
        if (hasXDSPatientID == false){
	        EhrPIDClientDto xdsPatientID = new EhrPIDClientDto();
	        EhrDomainClientDto xdsPatientDomain = new EhrDomainClientDto();
	        xdsPatientDomain.setAuthUniversalID(xdsDomain);
	        xdsPatientDomain.setAuthNamespaceID(xdwSourceDomainNamespace);
	        xdsPatientID.setDomain(xdsPatientDomain);
	        patientClone.getPid().add(xdsPatientID);
	        log.info("XdsPatientCreator.createPatientID add new xdsPatientID " + xdsPatientID);
        }

        XdwPatientRequest createRequest = new XdwPatientRequest(patient, patientClone);
        
        // add the data needed for querying for the complete pid set
        createRequest.setPdqConsumer(patientClone.getPdqConsumer());
        createRequest.setPixClient(patientClone.getPixClient());

        AdtSourceEBPAccess adtSourcePlugin = (AdtSourceEBPAccess) session.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);

        EhrPatientRsp response = adtSourcePlugin.createPatient(createRequest, connectionContext, log);
        
        // The patient returned by the ADT source, not the clone, becomes the XDW patient.
        return response.getResponseData().get(0);
    }



    /**
     * 
     * @param patient
     * @param xdwSourceDomain
     * @param xdwSourceDomainNamespace
     * @param log
     * @return
     */
    private boolean hasXDWSourcePatientID(
    		EhrPatientClientDto patient, 
    		String xdwSourceDomain, 
    		String xdwSourceDomainNamespace, 
    		STLSoap log)
    {
    	if (patient == null)
    	{
    		return false;
    	}
    	
    	List<EhrPIDClientDto> allPatientIDs = patient.getPid();
    	
    	if (allPatientIDs == null)
    	{
    		return false;
    	}

    	boolean hasXDWSourcePatientID = false;
    	for (EhrPIDClientDto patientID : allPatientIDs)
    	{
    		EhrDomainClientDto patientIDDomain = patientID.getDomain();
    		if (patientIDDomain == null)
    		{
    			continue;
    		}
    		String domainID = patientIDDomain.getAuthUniversalID();
    		patientIDDomain.getAuthNamespaceID();
    		
    		// Once matched, later PIDs are only skipped. Only the universal ID is compared; the
    		// namespace is not, unlike hasXDSPatientID.
    		if(hasXDWSourcePatientID == false) 
    		{
    			log.info("XdsPatientCreator.createXDWPatient compare xdwSourceDomain " + xdwSourceDomain + " <> " + domainID);
    			if(xdwSourceDomain.equals(domainID)) 
    			{
    				log.info("XdsPatientCreator.createXDWPatient createXdsSourcePatientID domain match");
    		    	hasXDWSourcePatientID = true;
    			}    					
    		}
    	}
		return hasXDWSourcePatientID;
	}

    
    
    /**
     * 
     * @param patient
     * @param xdsDomain
     * @param xdwSourceDomainNamespace
     * @param log
     * @return
     */
	private boolean hasXDSPatientID(
			EhrPatientClientDto patient,
			String xdsDomain,
			String xdwSourceDomainNamespace,
			STLSoap log)
	{
    	if (patient == null)
    	{
    		return false;
    	}
    	
    	List<EhrPIDClientDto> allPatientIDs = patient.getPid();
    	
    	if (allPatientIDs == null)
    	{
    		return false;
    	}

    	boolean hasXDSPatientID = false;
    	for (EhrPIDClientDto patientID : allPatientIDs)
    	{
    		EhrDomainClientDto patientIDDomain = patientID.getDomain();
    		if (patientIDDomain == null)
    		{
    			continue;
    		}
    		String domainID = patientIDDomain.getAuthUniversalID();
    		String domainNamespace = patientIDDomain.getAuthNamespaceID();
    		if(hasXDSPatientID == false) 
    		{
    			log.info("XdsPatientCreator.createXDWPatient compare xdsDomain " + xdsDomain + " <> " + domainID);
    			// A PID counts only if both universal ID and namespace match; a PID without
    			// namespace never counts.
    			if(xdsDomain.equals(domainID)) 
    			{
    				log.info("XdsPatientCreator.createXDWPatient createXdsPatientID domain match");
    		    	if (domainNamespace != null)
    		    	{    		    		
    		        	log.info("XdsPatientCreator.createXDWPatient compare xdwSourceDomainNamespace " + xdwSourceDomainNamespace + " <> " + domainNamespace);
    		        	if (xdwSourceDomainNamespace.equals(domainNamespace)) 
    		        	{
        					log.info("XdsPatientCreatorcreateXDWPatient createXdsPatientID namespace match");
        					log.info("XdsPatientCreatorcreateXDWPatient createXdsPatientID already exist");
    		        		hasXDSPatientID = true;
    		        	}
    		        	else
    		        	{
	    					log.info("XdsPatientCreator.createXDWPatient createXdsPatientID NO namespace match");    		    			
    		        	}
    		    	}
    		    	else  
    		    	{
    	    			log.info("XdsPatientCreator.createXDWPatient ID " + domainID + " has no namespace");
    		    	}
    			}    					
    		}
    	}
		return hasXDSPatientID;
	}
    

    
    /**
     * create and immediately feeds a local XdsPID on side of the document handling domain
     * 
     * @param patient
     * @param theReq
     * @param log
     * @return the patient with the new XdsId
     * @throws EhrException
     */
    private EhrPatientClientDto createAndFeedLocalXdsId(
    		EhrPatientClientDto patient, 
    		EhrBasePluginConnectionContext theReq,
    		STLSoap log)
    throws 
    	EhrException, 
    	ConfigurationException 
    {
    	EhrPatIdRsp pidResponse = 
    		((AdtSourceEBPAccess) session.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME)).
    											createLocalXDSPID(theReq, log);
    	
    	// Check result
   		ArrayList<EhrPIDClientDto> pids = pidResponse.getResponseData();
    	
    	// Exactly one newly created PID is expected; zero or several abort.
    	if ((pids == null) ||
    		(pids.size() != 1)) {
    		throw new EhrException(EhrExceptionCode.XDSSRC, "LOCAL_XDS_ID_NOT_CREATED");
    	}
    	
   		EhrPIDClientDto localXdsPID = pidResponse.getResponseData().get(0);
    	
    	// update the patient with the new id
    	patient.getPid().add(localXdsPID);
    	
    	log.addContent(STLLevel.TRACE, new STLContentClientDto(localXdsPID, "local XdsPID to feed"));
    	
    	EhrPatientRsp patientResponse = 
    		((AdtSourceEBPAccess) session.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME)).
    				updatePatient(new EhrPatientRq(patient), theReq, log);
    	
    	// Check result
   		ArrayList<EhrPatientClientDto> patients = patientResponse.getResponseData();
    	
    	if ((patients == null) ||
    		(patients.size() != 1)) {
    		throw new EhrException(EhrExceptionCode.XDSSRC, "UPDATED_PATIENT_NOT_FOUND");
    	}

   		// The patient from the update response is returned, not the input object.
   		return patientResponse.getResponseData().get(0);
    }

    
    
    /**
     * perform a pix query to gather the document handling XdsId
     * 
     * @param patient
     * @param t
     * @return the updated patient - with the new XdsId
     * @throws EhrException
     */
    private EhrPatientClientDto performPixQuery(EhrPatientClientDto patient, STLSoap t)
    throws EhrException{
    	ArrayList<EhrPIDClientDto> result = 
    		((PixConsumerEBPAccess) session.getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).
    					queryPatientIds(new EhrPatIdReq(patient.getPid()), t).getResponseData();
    	
    	addNewPids(patient, result);
    	
    	return patient;
    }

    /**
     * Adds to the patient's PID list the PIDs of a PIX answer that it does not hold yet (same id
     * and domain universal ID).
     */
    static void addNewPids(EhrPatientClientDto patient, ArrayList<EhrPIDClientDto> result) {
    	ArrayList<EhrPIDClientDto> merged = new ArrayList<EhrPIDClientDto>(patient.getPid());
    	if (result != null) {
    		for (EhrPIDClientDto pid : result) {
    			boolean known = false;
    			for (EhrPIDClientDto own : patient.getPid()) {
    				known |= (own.getDomain() != null) && (pid.getDomain() != null) && String.valueOf(own.getPatientID()).equals(pid.getPatientID())
    						&& String.valueOf(own.getDomain().getAuthUniversalID()).equals(pid.getDomain().getAuthUniversalID());
    			}
    			if (!known) {
    				merged.add(pid);
    			}
    		}
    	}
    	patient.setPid(merged);
    }

 
	/**
	 * query the patient registry for the shared pid set for the given patient id
	 * 
	 * @param xdwPatient the patient as it is leading to the process instance
	 * @param log the log instance for auditing
	 * @return the patient
	 * @throws Exception
	 */
	private EhrPatientClientDto pdqQuery(
			EhrPatientClientDto xdwPatient, 
			String pdqConsumer,
			EhrBasePluginConnectionContext connctx, 
			STLSoap log)
	throws Exception
	{
		log.addContent(STLLevel.DEBUG, new STLContentClientDto(xdwPatient, "XDW Patient query"));
		EhrPatientRq request = new EhrPatientRq(xdwPatient);
		
		request.setPdqConsumer(pdqConsumer);
			
		EhrPatientRsp response = ((PdqConsumerEBPAccess) session.getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME)).queryPatients(request, connctx, log);
		// Zero or several matches yield null, which the caller treats as no patient found.
		if (response != null &&
			response.getResponseData() != null &&
			response.getResponseData().size() == 1)
	    {
			log.addContent(STLLevel.DEBUG, new STLContentClientDto(response.getResponseData().get(0), "XDW Patient query response"));
				
			return response.getResponseData().get(0);
		}
		
		return null;
	}
    
}

// eof
