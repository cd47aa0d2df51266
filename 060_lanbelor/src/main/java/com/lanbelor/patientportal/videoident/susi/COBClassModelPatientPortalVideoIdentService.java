/*
 * Initializes the SOAP, security and EHR base class models, then registers the video ident service
 * class and initializes consent submission. The static block runs once, when the class first
 * loads.
 */
package com.lanbelor.patientportal.videoident.susi;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.susi.COBClassModelEhrBase;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public class COBClassModelPatientPortalVideoIdentService {

  static {
    COBClassModelSoap.init();
    COBClassModelSecurity.init();
    COBClassModelEhrBase.init();

    // local
    COBClassModel.instance().addClassDef(PatientPortalVideoIdentService.class.getSimpleName(),
        PatientPortalVideoIdentService.class, "http service to handle video ident");
    
    ConsentSubmit.init();
  }

  /**
   * Calling this forces the class to load, which runs the static block.
   */
  public static void init() {

  }

}
