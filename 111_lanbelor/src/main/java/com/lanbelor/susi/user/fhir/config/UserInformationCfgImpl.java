/*
 * Registers the two user service configuration classes with COBClassModel under the names
 * DocumentService and UserRegistrationService. The SOAP and HL7 client class models are
 * initialized first, all in a static block that runs once per class loading.
 */
package com.lanbelor.susi.user.fhir.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public class UserInformationCfgImpl extends SusiCfgImpl {
    private static final long serialVersionUID = 1L;
    
    static {
        COBClassModelSoap.init();
        COBClassModelHl7Client.init();
        COBClassModel.instance().addClassDef("DocumentService", DocumentServiceCfg.class, "The User Documents Mobile Application service");
        COBClassModel.instance().addClassDef("UserRegistrationService", UserRegistrationServiceCfg.class, "The User Registration Mobile Application service");
    }
  
    /**
     * Has no body; a call only forces the class to load, which runs the static registration block
     * once.
     */
    public static void init() {
        //To initialize the classes;
    } 
}
