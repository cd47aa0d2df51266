/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;

/**
 * Creates the objects of the upper layer: policies, registries, associations and DIMSE messages.
 */
public class AssociationFactory {

	private static final AssociationFactory INSTANCE = new AssociationFactory();

	public static AssociationFactory getInstance() {
		return INSTANCE;
	}

	public AcceptorPolicy newAcceptorPolicy() {
		return new AcceptorPolicy();
	}

	public DcmServiceRegistry newDcmServiceRegistry() {
		return new DcmServiceRegistry();
	}

	public AAssociateRQ newAAssociateRQ() {
		return new AAssociateRQ();
	}

	/**
	 * An association to request over the connected socket.
	 */
	public Association newRequestor(Socket s) throws IOException {
		return new Association(s, true);
	}

	/**
	 * An association to accept over the accepted socket.
	 */
	public Association newAcceptor(Socket s) throws IOException {
		return new Association(s, false);
	}

	/**
	 * The established association at work; the registry holds the services that answer requests
	 * (null: none).
	 */
	public ActiveAssociation newActiveAssociation(Association assoc, DcmServiceRegistry registry) {
		return new ActiveAssociation(assoc, registry);
	}

	public Dimse newDimse(int pcid, Command cmd) {
		return new Dimse(pcid, cmd, (Dataset) null);
	}

	public Dimse newDimse(int pcid, Command cmd, Dataset ds) {
		return new Dimse(pcid, cmd, ds);
	}

	/**
	 * A message whose data set is sent as the encoded start followed by the rest of the stream, both
	 * in the transfer syntax of the presentation context.
	 */
	public Dimse newDimse(int pcid, Command cmd, byte[] encodedStart, InputStream rest) {
		return new Dimse(pcid, cmd, encodedStart, rest);
	}
}
