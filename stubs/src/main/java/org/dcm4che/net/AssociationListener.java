/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;

/**
 * Told what happens on an association: the PDUs and DIMSE messages read and written, errors, its
 * closing and end.
 */
public interface AssociationListener {

	void write(Association assoc, PDU pdu);

	void received(Association assoc, PDU pdu);

	void write(Association assoc, Dimse dimse);

	void received(Association assoc, Dimse dimse);

	void error(Association assoc, IOException ioe);

	void closing(Association assoc);

	void closed(Association assoc);
}
