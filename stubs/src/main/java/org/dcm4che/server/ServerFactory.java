/*
 * Stand-in for dcm4che 1.x (org.dcm4che.server), which no package registry serves: only the members
 * the project calls, a TCP server that runs a DICOM acceptor per connection.
 */
package org.dcm4che.server;

import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.DcmServiceRegistry;

public class ServerFactory {

	private static final ServerFactory INSTANCE = new ServerFactory();

	public static ServerFactory getInstance() {
		return INSTANCE;
	}

	public DcmHandler newDcmHandler(AcceptorPolicy policy, DcmServiceRegistry services) {
		return new DcmHandler(policy, services);
	}

	public Server newServer(DcmHandler handler) {
		return new Server(handler);
	}
}
