/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che.data.Command;

/**
 * One association over a socket, as acceptor (accept) or requestor (connect): the negotiated
 * presentation contexts, properties its users keep on it, and DIMSE messages read and written in
 * P-DATA-TF PDUs. Its listeners are told of each PDU and message.
 */
public class Association {

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final boolean requestor;
	private String calledAET = null;
	private String callingAET = null;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final List<AssociationListener> listeners = new CopyOnWriteArrayList<AssociationListener>();
	private final Map<Integer, String> asuids = new HashMap<Integer, String>();
	private final Map<Integer, String> tsuids = new HashMap<Integer, String>();
	private int peerMaxPDULength = 16352;
	private int rqTimeout = 5000;
	private int dimseTimeout = 0;
	private int soCloseDelay = 500;
	private int msgID = 0;
	private boolean closed = false;

	Association(Socket socket, boolean requestor) throws IOException {
		this.socket = socket;
		this.requestor = requestor;
		this.in = new BufferedInputStream(socket.getInputStream());
		this.out = new BufferedOutputStream(socket.getOutputStream());
	}

	public String getCalledAET() {
		return calledAET;
	}

	public String getCallingAET() {
		return callingAET;
	}

	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Keeps a value on the association (null removes it).
	 */
	public synchronized void putProperty(String key, Object value) {
		if (value != null) {
			properties.put(key, value);
		} else {
			properties.remove(key);
		}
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

	public Socket getSocket() {
		return socket;
	}

	/**
	 * Requests the association.
	 *
	 * @return the answer: A-ASSOCIATE-AC, A-ASSOCIATE-RJ or A-ABORT
	 */
	public PDU connect(AAssociateRQ rq) throws IOException {
		if (!requestor) {
			throw new IllegalStateException("not a requestor");
		}
		calledAET = rq.calledAET;
		callingAET = rq.callingAET;
		for (AAssociateRQ.PresContext pc : rq.presContexts) {
			asuids.put(pc.pcid, pc.asuid);
		}
		writePDU(rq);
		socket.setSoTimeout(rqTimeout);
		PDU rsp = readPDU();
		if (rsp == null) {
			throw new IOException("connection closed by " + calledAET + " during association negotiation");
		}
		if (rsp instanceof AAssociateAC) {
			AAssociateAC ac = (AAssociateAC) rsp;
			for (Map.Entry<Integer, Integer> e : ac.results.entrySet()) {
				if (e.getValue() == 0) {
					tsuids.put(e.getKey(), ac.tsuids.get(e.getKey()));
				}
			}
			peerMaxPDULength = ac.maxPDULength;
			socket.setSoTimeout(dimseTimeout);
		} else {
			close();
		}
		return rsp;
	}

	/**
	 * Reads the A-ASSOCIATE-RQ and answers it as the policy decides.
	 *
	 * @return the answer written (A-ASSOCIATE-AC or A-ASSOCIATE-RJ)
	 */
	public PDU accept(AcceptorPolicy policy) throws IOException {
		socket.setSoTimeout(rqTimeout);
		PDU pdu = readPDU();
		if (!(pdu instanceof AAssociateRQ)) {
			throw new IOException("A-ASSOCIATE-RQ expected, received " + pdu);
		}
		AAssociateRQ rq = (AAssociateRQ) pdu;
		calledAET = rq.calledAET;
		callingAET = rq.callingAET;
		peerMaxPDULength = rq.maxPDULength;
		PDU rsp = policy.negotiate(rq);
		if (rsp instanceof AAssociateAC) {
			AAssociateAC ac = (AAssociateAC) rsp;
			for (AAssociateRQ.PresContext pc : rq.presContexts) {
				if (ac.getTransferSyntaxUID(pc.pcid) != null) {
					asuids.put(pc.pcid, pc.asuid);
					tsuids.put(pc.pcid, ac.getTransferSyntaxUID(pc.pcid));
				}
			}
		}
		writePDU(rsp);
		socket.setSoTimeout(dimseTimeout);
		return rsp;
	}

	/**
	 * @return the id of the first accepted presentation context of the abstract syntax, -1 when none
	 */
	public synchronized int pcidFor(String asuid) {
		for (Map.Entry<Integer, String> e : asuids.entrySet()) {
			if (e.getValue().equals(asuid) && tsuids.containsKey(e.getKey())) {
				return e.getKey();
			}
		}
		return -1;
	}

	/**
	 * @return the transfer syntax of the accepted presentation context
	 */
	public synchronized String getAcceptedTransferSyntaxUID(int pcid) {
		return tsuids.get(pcid);
	}

	synchronized int nextMsgID() {
		return ++msgID;
	}

	boolean isRequestor() {
		return requestor;
	}

	/**
	 * Reads the next DIMSE message. An A-RELEASE-RQ is answered; at release, abort or the end of the
	 * connection: null.
	 */
	Dimse readDimse() throws IOException {
		ByteArrayOutputStream cmdBuf = new ByteArrayOutputStream();
		ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
		Command cmd = null;
		int pcid = -1;
		while (true) {
			PDU pdu = readPDU();
			if (pdu == null) {
				return null;
			}
			if (pdu instanceof AReleaseRQ) {
				writePDU(new AReleaseRP());
				return null;
			}
			if (pdu instanceof AReleaseRP || pdu instanceof AAbort) {
				return null;
			}
			if (!(pdu instanceof PDataTF)) {
				throw new IOException("unexpected PDU " + pdu);
			}
			byte[] b = ((PDataTF) pdu).body;
			for (int pos = 0; pos + 6 <= b.length;) {
				int len = ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
				pcid = b[pos + 4] & 0xFF;
				int control = b[pos + 5];
				if ((control & 1) != 0) {
					cmdBuf.write(b, pos + 6, len - 2);
					if ((control & 2) != 0) {
						cmd = Command.read(cmdBuf.toByteArray());
						if (!cmd.hasDataset()) {
							return received(new Dimse(pcid, getAcceptedTransferSyntaxUID(pcid), cmd, null));
						}
					}
				} else {
					dataBuf.write(b, pos + 6, len - 2);
					if ((control & 2) != 0) {
						if (cmd == null) {
							throw new IOException("data set before its command");
						}
						return received(new Dimse(pcid, getAcceptedTransferSyntaxUID(pcid), cmd, dataBuf.toByteArray()));
					}
				}
				pos += 4 + len;
			}
		}
	}

	private Dimse received(Dimse dimse) {
		for (AssociationListener l : listeners) {
			l.received(this, dimse);
		}
		return dimse;
	}

	/**
	 * Writes the message: its command, then its data set in the transfer syntax of its presentation
	 * context, in PDVs of at most the peer's maximal PDU length.
	 */
	public void write(Dimse dimse) throws IOException {
		for (AssociationListener l : listeners) {
			l.write(this, dimse);
		}
		ByteArrayOutputStream cmd = new ByteArrayOutputStream();
		dimse.getCommand().write(cmd);
		synchronized (out) {
			writePDVs(dimse.pcid(), cmd.toByteArray(), true);
			if (dimse.hasData()) {
				String ts = getAcceptedTransferSyntaxUID(dimse.pcid());
				if (ts == null) {
					throw new IOException("presentation context " + dimse.pcid() + " not accepted");
				}
				writePDVs(dimse.pcid(), dimse.encodeData(ts), false);
			}
		}
	}

	private void writePDVs(int pcid, byte[] data, boolean command) throws IOException {
		int max = (peerMaxPDULength == 0 ? 16352 : peerMaxPDULength) - 6;
		int pos = 0;
		do {
			int len = Math.min(max, data.length - pos);
			boolean last = pos + len >= data.length;
			ByteArrayOutputStream pdv = new ByteArrayOutputStream();
			int l = len + 2;
			pdv.write(new byte[] {(byte) (l >>> 24), (byte) (l >>> 16), (byte) (l >>> 8), (byte) l, (byte) pcid, (byte) ((command ? 1 : 0) | (last ? 2 : 0))});
			pdv.write(data, pos, len);
			writePDU(new PDataTF(pdv.toByteArray()));
			pos += len;
		} while (pos < data.length);
	}

	void writeReleaseRQ() throws IOException {
		writePDU(new AReleaseRQ());
	}

	void writePDU(PDU pdu) throws IOException {
		if (!(pdu instanceof PDataTF)) {
			for (AssociationListener l : listeners) {
				l.write(this, pdu);
			}
		}
		synchronized (out) {
			PduCodec.write(out, pdu);
		}
	}

	private PDU readPDU() throws IOException {
		PDU pdu = PduCodec.read(in);
		if (pdu != null && !(pdu instanceof PDataTF)) {
			for (AssociationListener l : listeners) {
				l.received(this, pdu);
			}
		}
		return pdu;
	}

	void error(IOException e) {
		for (AssociationListener l : listeners) {
			l.error(this, e);
		}
	}

	/**
	 * Closes the connection (after the close delay), telling the listeners.
	 */
	void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		for (AssociationListener l : listeners) {
			l.closing(this);
		}
		try {
			if (!requestor && soCloseDelay > 0) {
				Thread.sleep(Math.min(soCloseDelay, 100));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
		for (AssociationListener l : listeners) {
			l.closed(this);
		}
	}

	@Override
	public String toString() {
		return "Association[" + callingAET + " -> " + calledAET + ", " + socket.getRemoteSocketAddress() + "]";
	}
}
