package com.lanbelor.susi.dcm.srv;

import com.lanbelor.susi.core.SusiMain;

public class DCMServerMain extends SusiMain<DCMServer> {

    public DCMServerMain(String[] args, Class<?> classToStart, String cs) {
        // The raw Class cast lets any Class<?> reach the SusiMain constructor; the type is not
        // checked here.
        super(args, (Class) classToStart, cs);
    }

    public static void main(String[] args) throws Exception {
        try {
            // Registers the class definitions before start(), so the configured class names are
            // known when it runs.
            COBClassModelDCMServer.init();
            DCMServerMain main = new DCMServerMain(args,DCMServer.class,"DCMServer");
            main.start();
        } catch (Exception e) {
            // A failing start prints the stack trace and exits with status 1.
            e.printStackTrace();
            System.exit(1);
        }
    }

}
