/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

/**
 * Receives the responses to a request (ActiveAssociation.invoke(Dimse, DimseListener)).
 */
public interface DimseListener {

	void dimseReceived(Association assoc, Dimse dimse);
}
