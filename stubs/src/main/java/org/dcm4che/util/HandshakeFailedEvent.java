/*
 * Stand-in for dcm4che 1.x (org.dcm4che.util), which no package registry serves: only the members
 * the project calls, TLS server sockets for a DICOM server.
 */
package org.dcm4che.util;

import java.util.EventObject;

import javax.net.ssl.SSLSocket;

/**
 * A failed TLS handshake: its socket and the failure.
 */
public class HandshakeFailedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public HandshakeFailedEvent(SSLSocket socket, Exception exception) {
		super(socket);
		this.exception = exception;
	}

	public SSLSocket getSocket() {
		return (SSLSocket) getSource();
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public String toString() {
		return "HandshakeFailedEvent[" + getSocket().getRemoteSocketAddress() + ": " + exception + "]";
	}
}
