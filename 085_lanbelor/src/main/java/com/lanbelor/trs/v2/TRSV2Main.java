/*
 * Entry point for the TRSV2 process: it first forces COBClassModelHL7V2TRS to register its
 * classes, then starts SusiMain with V2Server as the class to start.
 */
package com.lanbelor.trs.v2;

import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.hl7.v2.srv.V2Server;

public class TRSV2Main extends SusiMain<V2Server> {

    public TRSV2Main(String[] args, Class<?> classToStart, String cs) {
        super(args, (Class) classToStart, cs);
    }

    public static void main(String[] args) throws Exception {
        // force COBClassModelHL7V2TRS initialization
        COBClassModelHL7V2TRS.init();

        new TRSV2Main(args, V2Server.class, "TRSV2").start();
    }
}
