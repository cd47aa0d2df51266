/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers (here the
 * DICOM SCUs a handler forwards requests with, over the dcm4che 1.x stand-in).
 */
package com.lanbelor.susi.dcm.client;

import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.util.List;

import org.dcm4che.data.Command;
import org.dcm4che.net.Dimse;

/**
 * Sends C-ECHO requests.
 */
public class EchoScu extends BaseScu {

	public EchoScu(String sopClass, List<PresentationContext> presContexts, STL stl) {
		super(sopClass, presContexts, stl);
	}

	public Dimse makeEchoRQ() throws IOException {
		return af.newDimse(pcid(sopClass), newRQ(Command.C_ECHO_RQ, sopClass, false));
	}
}
