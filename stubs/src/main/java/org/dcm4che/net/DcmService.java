/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;

/**
 * A DIMSE service provider bound to SOP classes in a DcmServiceRegistry.
 */
public interface DcmService {

	/**
	 * Answers a request received on the association.
	 */
	void process(ActiveAssociation assoc, Dimse rq) throws IOException;
}
