/*
 * Registers the adapter's service and transaction classes, each with a descriptive text, in the
 * shared class model, after first calling the init methods of four other class-model classes. The
 * registration sits in a static block, so it runs once when the class is first initialized, which
 * callers trigger through the empty init method.
 */
package com.lanbelor.hl7.v2.adapter;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransaction;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.xds.COBClassModelXDS;
import com.melvitro.dto.susi.COBClassModelDTO;

public class COBClassModelHL7V2Adapters
{
	static
    {
    	COBClassModelDTO.init();
    	COBClassModelHL7V2Server.init();
    	COBClassModelHl7Client.init();
    	COBClassModelXDS.init();
    	
        COBClassModel.instance().addClassDef(
                "V2AdpService",
                V2AdpService.class,
                "The V2AdapterService is extended from the V2Service and offers different message-type specific services, like MDM, ADT, CDA, the FilesystemImporter and Laboratory.");
        
        COBClassModel.instance().addClassDef(
                "V2AdpTransaction",
                V2AdpTransaction.class,
                "Multiple V2Transaction instances can be added either to a V2Server or V2Service instance. All Filters like for V2Server or V2Service instances can also be used for the V2Transaction. The used filters must select exactly one instance for the received message.");

    }
	
	/**
	 * Empty on purpose: the call forces class initialization, and later calls change nothing.
	 */
	public static void init(){}
}
