/*
 * Stand-in for dcm4che 1.x (org.dcm4che.server), which no package registry serves: only the members
 * the project calls, a TCP server that runs a DICOM acceptor per connection.
 */
package org.dcm4che.server;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che.net.AAssociateAC;
import org.dcm4che.net.AcceptorPolicy;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.AssociationListener;
import org.dcm4che.net.DcmServiceRegistry;
import org.dcm4che.net.PDU;

/**
 * Handles one accepted connection: negotiates the association by the acceptor policy, then answers
 * its requests by the services of the registry until it is released or ends.
 */
public class DcmHandler {

	private AcceptorPolicy policy;
	private final DcmServiceRegistry services;
	private final List<AssociationListener> listeners = new CopyOnWriteArrayList<AssociationListener>();
	private int rqTimeout = 5000;
	private int dimseTimeout = 0;
	private int soCloseDelay = 500;
	private boolean packPDVs = false;

	DcmHandler(AcceptorPolicy policy, DcmServiceRegistry services) {
		this.policy = policy;
		this.services = services;
	}

	public void addAssociationListener(AssociationListener l) {
		listeners.add(l);
	}

	public void setRqTimeout(int rqTimeout) {
		this.rqTimeout = rqTimeout;
	}

	public void setDimseTimeout(int dimseTimeout) {
		this.dimseTimeout = dimseTimeout;
	}

	public void setSoCloseDelay(int soCloseDelay) {
		this.soCloseDelay = soCloseDelay;
	}

	/**
	 * Whether command and data set may share a PDU (this stand-in sends each in its own).
	 */
	public void setPackPDVs(boolean packPDVs) {
		this.packPDVs = packPDVs;
	}

	public boolean isPackPDVs() {
		return packPDVs;
	}

	public void setAcceptorPolicy(AcceptorPolicy policy) {
		this.policy = policy;
	}

	public AcceptorPolicy getAcceptorPolicy() {
		return policy;
	}

	public DcmServiceRegistry getDcmServiceRegistry() {
		return services;
	}

	void handle(Socket s) throws IOException {
		AssociationFactory af = AssociationFactory.getInstance();
		Association assoc = af.newAcceptor(s);
		assoc.setRqTimeout(rqTimeout);
		assoc.setDimseTimeout(dimseTimeout);
		assoc.setSoCloseDelay(soCloseDelay);
		for (AssociationListener l : listeners) {
			assoc.addAssociationListener(l);
		}
		ActiveAssociation active = af.newActiveAssociation(assoc, services);
		PDU rsp;
		try {
			rsp = assoc.accept(policy);
		} catch (IOException e) {
			for (AssociationListener l : listeners) {
				l.error(assoc, e);
			}
			s.close();
			return;
		}
		if (rsp instanceof AAssociateAC) {
			active.run();
		} else {
			s.close();
		}
	}
}
