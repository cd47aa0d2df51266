/*
 * Stand-in for dcm4che 1.x (org.dcm4che.util), which no package registry serves: only the members
 * the project calls, TLS server sockets for a DICOM server.
 */
package org.dcm4che.util;

/**
 * Told when a TLS handshake fails.
 */
public interface HandshakeFailedListener {

	void handshakeFailed(HandshakeFailedEvent event);
}
