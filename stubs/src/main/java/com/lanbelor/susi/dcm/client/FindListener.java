/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers (here the
 * DICOM SCUs a handler forwards requests with, over the dcm4che 1.x stand-in).
 */
package com.lanbelor.susi.dcm.client;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;

/**
 * Told the answers to a C-FIND: each pending answer's data set, then the end (finished) or a final
 * status other than Success (warnErrorStatus).
 */
public interface FindListener {

	void pendingResult(Dataset ds);

	void finished();

	void warnErrorStatus(Association association, Dimse dimse);
}
