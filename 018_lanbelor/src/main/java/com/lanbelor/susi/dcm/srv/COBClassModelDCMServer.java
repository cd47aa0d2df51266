/*
 * Adds the DCM server's configuration classes to the shared `COBClassModel` when this class is
 * initialised, after the core and HL7 client models have been initialised.
 */
package com.lanbelor.susi.dcm.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.dcm.srv.service.CalledAET;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransaction;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;

public class COBClassModelDCMServer extends SusiCfgImpl {
    private static final long serialVersionUID = -6148241427884327018L;

    static
    {
        COBClassModelSusi.init();
        COBClassModelHl7Client.init();
        COBClassModel.instance().addClassDef("DCMServer",DCMServer.class,"DCMServer based on the dcm4che impl, the server has DICOM Services as child COB");
        COBClassModel.instance().addClassDef("CalledAET",CalledAET.class,"CalledAET");
        COBClassModel.instance().addClassDef("DCMTransaction", DCMTransaction.class,"SUSI DCMTransaction created for each received DICOM object");
    }
    /**
     * The empty body only forces class initialisation, which runs the static block once; later
     * calls do nothing.
     */
    public static void init() {}
}
