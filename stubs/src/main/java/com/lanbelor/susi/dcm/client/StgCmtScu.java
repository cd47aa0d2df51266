/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers (here the
 * DICOM SCUs a handler forwards requests with, over the dcm4che 1.x stand-in).
 */
package com.lanbelor.susi.dcm.client;

import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.Dimse;

/**
 * Sends the storage commitment messages: N-ACTION (request, action type 1) and N-EVENT-REPORT
 * (result, event type 1), and waits for the answer.
 */
public class StgCmtScu extends BaseScu {

	public StgCmtScu(String sopClass, List<PresentationContext> presContexts, STL stl) {
		super(sopClass, presContexts, stl);
	}

	public Dimse doNAction(Dataset ds, String iuid) throws Exception {
		Command cmd = new Command().putUI(0x00000003, sopClass).putUS(0x00000100, Command.N_ACTION_RQ).putUS(0x00000110, actAssoc().nextMsgID())
				.putUS(0x00000800, ds != null ? 0 : Command.NO_DATASET).putUI(0x00001001, iuid).putUS(0x00001008, 1);
		return actAssoc().invoke(af.newDimse(pcid(sopClass), cmd, ds)).get();
	}

	public Dimse doNEventReport(Dataset ds, String iuid) throws Exception {
		Command cmd = newRQ(Command.N_EVENT_REPORT_RQ, sopClass, ds != null).putUI(0x00001000, iuid).putUS(0x00001002, 1);
		return actAssoc().invoke(af.newDimse(pcid(sopClass), cmd, ds)).get();
	}
}
