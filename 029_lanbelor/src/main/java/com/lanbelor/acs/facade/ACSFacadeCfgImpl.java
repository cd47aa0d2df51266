/*
 * Registers class definitions with the shared COBClassModel registry as soon as this configuration
 * class is initialized. First it adds one entry binding the name "SpiritACSFacade" to ACSFacade,
 * then it calls the init of the SOAP, security, XDS, cache, audit and HL7 modules. Beyond
 * serialVersionUID it declares no members, so all its effect comes from the static blocks running
 * at class load. Those blocks run in textual order, so the facade entry is added before any module
 * init.
 */
package com.lanbelor.acs.facade;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v3.COBClassModelHL7V3;
import com.lanbelor.hl7.v3.xpid.COBClassModelHL7V3XPID;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.xds.COBClassModelXDS;

public class ACSFacadeCfgImpl extends SusiCfgImpl
{
    /**
     * Fixed at 1L so serialized instances stay readable across recompiles until this value is
     * changed.
     */
    private static final long serialVersionUID = 1L;

    static {
        // Maps the name SpiritACSFacade to the ACSFacade class in the singleton registry, along
        // with a description text.
        COBClassModel.instance().addClassDef("SpiritACSFacade", ACSFacade.class, "Top level Service instance for the Spirit Access Control System Facade. This class provides the root level service instance for SACS Facade.All other services used in the ACS facade are child services of this service.");
    }

    static {
        //
        // register all Susi defs
        //
        COBClassModelSoap.init();
        COBClassModelSecurity.init();
        COBClassModelXDS.init();
        COBClassModelDBCache.init();
        COBClassModelMemCache.init();
        COBClassModelInfinispanCache.init();
        COBClassModelAuditClient.init();
        COBClassModelHl7Client.init();
        COBClassModelHL7V3.init();
        COBClassModelHL7V3XPID.init();

    }
}
