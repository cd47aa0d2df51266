package com.lanbelor.hsb;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.hl7.v2.adapter.COBClassModelHL7V2Adapters;
import com.lanbelor.hl7.v3.COBClassModelHL7V3;
import com.lanbelor.hl7.v3.xpid.COBClassModelHL7V3XPID;
import com.lanbelor.saml.artifact.config.SamlArtifactCache;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.dcm.srv.COBClassModelDCMServer;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.http.srv.COBClassModelHL7V2HttpServer;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.susi.user.fhir.config.UserInformationCfgImpl;
import com.lanbelor.trs.v2.COBClassModelHL7V2TRS;
import com.lanbelor.xds.COBClassModelXDS;

/**
 * Holds the class registrations for this service bus. The static block runs once, when the JVM
 * initialises this class, and calls each module's init in exactly the listed order.
 */
public class SpiritHealthServiceBusCfgImpl extends SusiCfgImpl
{	
	private static final long serialVersionUID = 1L;

    static {
    	// The service is registered under two names, "SpiritHealthServiceBus" and the alias
    	// "SpiritHSB", which both resolve to the same class. This configuration class is
    	// registered as well.
    	COBClassModel.instance().addClassDef("SpiritHealthServiceBus", SpiritHealthServiceBus.class,				"the main/APP service for the SpiritHealthServiceBus" );
    	COBClassModel.instance().addClassDef("SpiritHSB", 	   SpiritHealthServiceBus.class,                "equivalent to SpiritHealthServiceBus");
    	COBClassModel.instance().addClassDef("SpiritHealthServiceBusCfgImpl", SpiritHealthServiceBusCfgImpl.class, "the SpiritHealthServiceBus code system impl");
    	
    	// add implementation classes we need in our service bus
    	// like (HL7V2,3 ... Soap interfaces for documents, XPID ets.
    	COBClassModelHl7Client.init();						// 1 - low level classes that are needed as default in HL7 itf.
    	COBClassModelHL7V3.init();							// 2
    	COBClassModelHL7V2TRS.init();						// 3 - HL7V2TRS Transformation
    	COBClassModelSoap.init();							// 4 - low level Soap support base
    	COBClassModelSecurity.init();						// 5 - low level Security support base (DAO, AUTHZ)
    	COBClassModelDBCache.init();						// 6 - Database Cache, Memory Cache
    	COBClassModelMemCache.init();
        COBClassModelInfinispanCache.init();            // 6a Infinispan Cache Support
    	COBClassModelAuditClient.init(); 					// 7 - ATNA Constructor 	
    	COBClassModelXDS.init(); 							// 8 - XDS Constructor 	
    	COBClassModelHL7V3XPID.init(); 						// 9 - HL7v3 PIX Constructor/Support  	
    	COBClassModelHL7V2Adapters.init(); 					// 10 - HL7V2 Adapter Constructor/Support  	
    	COBClassModelDCMServer.init(); 						// 11 - DCM Image Support
    	SamlArtifactCache.init(); 
    	UserInformationCfgImpl.init();
        COBClassModelFhirClient.init(); 						// 12 - Fhir Client Support
        COBClassModelHL7V2HttpServer.init(); 				// 13 - HL7V2 Http Server Itf
    }

    /**
     * Calling it initialises this class, which runs the registrations above once.
     */
    public static void init() {
    }
} // class SpiritHealthServiceBusCfgImpl
