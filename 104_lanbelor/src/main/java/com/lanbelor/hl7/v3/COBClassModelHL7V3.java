package com.lanbelor.hl7.v3;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * Registers the HL7 v3 service and the communities and patient id domains its handlers use; the SOAP model is initialised
 * first.
 */
public final class COBClassModelHL7V3
{
    static
    {
        COBClassModelSoap.init();
        Communities.init();
        Domains.init();

        COBClassModel.instance().addClassDef(V3Service.class.getSimpleName(), V3Service.class, "SOAP service for HL7 v3 messages");
    }

    private COBClassModelHL7V3()
    {}

    /**
     * Empty, because calling it only forces the static block to run.
     */
    public static void init()
    {
    }
}
