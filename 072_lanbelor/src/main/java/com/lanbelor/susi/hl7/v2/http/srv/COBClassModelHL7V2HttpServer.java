/*
 * Registers the SOAP and HL7 v2 client class models, and the HttpV2Service class under that name,
 * when this class is first initialized.
 */
package com.lanbelor.susi.hl7.v2.http.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.hl7.v2.client.COBClassModelHL7V2Client;
import com.lanbelor.susi.hl7.v2.http.srv.service.HttpV2Service;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public class COBClassModelHL7V2HttpServer extends SusiCfgImpl{

  static private final long serialVersionUID = 4785954701094268670l;
  
  static {
    COBClassModelSoap.init();
    
    COBClassModelHL7V2Client.init();
    
    COBClassModel.instance().addClassDef("HttpV2Service", HttpV2Service.class, "HttpV2Service Application service");
  }

  /**
   * Calling this only forces class initialization, which runs the static registrations above.
   */
  public static void init(){
    // load all defs above
  }

}
