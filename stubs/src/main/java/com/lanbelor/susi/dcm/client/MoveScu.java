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

/**
 * Sends a C-MOVE request and waits for its final answer.
 */
public class MoveScu extends BaseScu {

	public MoveScu(String sopClass, List<PresentationContext> presContexts, STL stl) {
		super(sopClass, presContexts, stl);
	}

	/**
	 * @return the status of the final answer
	 */
	public int doMove(Dataset keys, String moveAET) throws Exception {
		Command cmd = newRQ(Command.C_MOVE_RQ, sopClass, true).putUS(0x00000700, 0).putAE(0x00000600, moveAET);
		return actAssoc().invoke(af.newDimse(pcid(sopClass), cmd, keys)).get().getCommand().getStatus();
	}
}
