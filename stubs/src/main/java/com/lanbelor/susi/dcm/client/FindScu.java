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
import org.dcm4che.data.Dataset;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;

/**
 * Sends a C-FIND request; its answers go to the find listener as they come (on the association's
 * reader thread).
 */
public class FindScu extends BaseScu {

	private FindListener findListener;

	public FindScu(String sopClass, List<PresentationContext> presContexts, FindListener findListener, STL stl) {
		super(sopClass, presContexts, stl);
		this.findListener = findListener;
	}

	public void setFindListener(FindListener findListener) {
		this.findListener = findListener;
	}

	public void doFind(Dataset keys) throws IOException, InterruptedException {
		Command cmd = newRQ(Command.C_FIND_RQ, sopClass, true).putUS(0x00000700, 0);
		final FindListener l = findListener;
		actAssoc().invoke(af.newDimse(pcid(sopClass), cmd, keys), new DimseListener() {
			@Override
			public void dimseReceived(Association assoc, Dimse dimse) {
				Command rsp = dimse.getCommand();
				try {
					if (rsp.isPending()) {
						l.pendingResult(dimse.getDataset());
					} else if (rsp.getStatus() == 0) {
						l.finished();
					} else {
						l.warnErrorStatus(assoc, dimse);
					}
				} catch (IOException e) {
					stl.error("unreadable C-FIND answer: " + e.getMessage(), e);
					l.warnErrorStatus(assoc, dimse);
				}
			}
		});
	}
}
