package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.xds.COBClassModelXDS;

public final class COBClassModelCDRCDSTransform
{
    /**
     * Runs once when the class is loaded. XDS and security definitions are registered before the
     * transaction classes that use them.
     */
    static
    {
        // XDS classes
        COBClassModelXDS.init();
        COBClassModelSecurity.init();

        // Transaction classes
        COBClassModel.instance().addClassDef( XdsFHIRCdaAll.class.getSimpleName(), XdsFHIRCdaAll.class, "XdsFHIRCdaMedicationOrder to FHIR resources" );
        // Loading this class registers the document transactions.
        XdsFHIRDocs.init();
    }

    // Registration happens once in the static initializer when the class is loaded
    public static void init()
    {
    }

    public void initNonStatic()
    {
    }
}
