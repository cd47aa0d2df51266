/*
 * Registers the TRS V2 classes with the shared COBClassModel. The static block runs once, when the
 * class is first initialized. It first initializes the DTO, HL7 V2 server and HL7 client class
 * models this code depends on, then adds TRSV2Service and TRSV2Transaction under those names with
 * their descriptions.
 */
package com.lanbelor.trs.v2;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelHL7V2Server;
import com.lanbelor.trs.v2.service.TRSV2Service;
import com.lanbelor.trs.v2.transaction.TRSV2Transaction;
import com.melvitro.dto.susi.COBClassModelDTO;

/**
 * COBClassModel for V2 classes in SUSI TRS
 */
public class COBClassModelHL7V2TRS {

    static {
        // init all dependend OBs
        COBClassModelDTO.init();
        COBClassModelHL7V2Server.init();
        COBClassModelHl7Client.init();

        // init own classes
        COBClassModel.instance().
                addClassDef("TRSV2Service", TRSV2Service.class,
                        "The TRSV2Service is extended from the V2Service and offers contact specific " +
                                "configuration options like trsContactTypes and trsIdentityMethods and an " +
                                "DtoDatasourceTRS,DtoDatasource resolvedHierarchical.");

        COBClassModel.instance().
                addClassDef("TRSV2Transaction", TRSV2Transaction.class,
                        "Multiple V2Transaction instances can be added either to a V2Server or V2Service instance. All " +
                                "Filters like for V2Server or V2Service instances can also be used for the V2Transaction. The " +
                                "used filters must select exactly one instance for the received message.");
    }

    /**
     * Has no body; calling it makes the JVM initialize the class and run the static block once,
     * and later calls do nothing.
     */
    public static void init() {

    }
}
