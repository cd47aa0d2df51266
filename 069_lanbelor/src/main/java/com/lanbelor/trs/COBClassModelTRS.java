/*
 * Registers the TRS service, the transaction and a TRS-keyed datasource with the shared
 * COBClassModel in a static initializer. Before that, it initializes the security, DTO and HL7
 * client models. Calling the empty init() from another module forces this class to load, so the
 * registration runs once per class loader and later calls do nothing.
 */
package com.lanbelor.trs;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.dto.trs.susi.COBClassModelTRSDTO;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.trs.transaction.TRSTransaction;
import com.melvitro.dto.susi.DtoDSService;

public final class COBClassModelTRS {
  static {
    // The dependent models are initialized before any addClassDef call here, so their
    // registrations are already in place when the TRS definitions are added.
    COBClassModelSecurity.init();
    COBClassModelTRSDTO.init();
    COBClassModelHl7Client.init();
    COBClassModel.instance().addClassDef("TRSService", TRSService.class, "WS Trust based treatment relationship service (TRS/KBS)");
    COBClassModel.instance().addClassDef("TRSTransaction", TRSTransaction.class, "WS Trust based treatment relationship transaction");
    // DtoDSService is registered again under a second name, so one implementation class is
    // reachable under two keys.
    COBClassModel.instance().addClassDef("DtoDatasourceTRS", DtoDSService.class, "same as DtoDSService with default key DtoDatasourceTRS");
  } 
  
  private COBClassModelTRS() {
    /* prevent instantiation */
  }
  
  public static void init() {
    // Dummy method for preloading the model from other modules 
    // Classes won't be reloaded !!!
  }

}
