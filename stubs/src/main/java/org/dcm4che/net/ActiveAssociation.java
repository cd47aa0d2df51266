/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che.data.Command;

/**
 * An established association at work. As acceptor (run()): each request is answered by the service
 * its SOP class is bound to in the registry. As requestor (start()): requests are invoked and their
 * responses read on a reader thread, handed to the request's listener or FutureRSP.
 */
public class ActiveAssociation implements Runnable {

	private final Association assoc;
	private final DcmServiceRegistry registry;
	private final Map<Integer, FutureRSP> futures = new HashMap<Integer, FutureRSP>();
	private final Map<Integer, DimseListener> dimseListeners = new HashMap<Integer, DimseListener>();
	private Thread reader = null;

	ActiveAssociation(Association assoc, DcmServiceRegistry registry) {
		this.assoc = assoc;
		this.registry = registry;
	}

	public Association getAssociation() {
		return assoc;
	}

	/**
	 * Starts reading (a requestor's responses) on its own thread.
	 */
	public synchronized void start() {
		if (reader == null) {
			reader = new Thread(this, "dcm-" + assoc.getCallingAET() + "-" + assoc.getCalledAET());
			reader.setDaemon(true);
			reader.start();
		}
	}

	/**
	 * Reads the messages until the association ends: requests are answered by their service,
	 * responses go to their request.
	 */
	@Override
	public void run() {
		IOException failure = null;
		try {
			Dimse dimse;
			while ((dimse = assoc.readDimse()) != null) {
				Command cmd = dimse.getCommand();
				if (cmd.isRequest()) {
					serve(dimse);
				} else {
					response(dimse);
				}
			}
		} catch (IOException e) {
			failure = e;
			assoc.error(e);
		} finally {
			assoc.close();
			failAll(failure != null ? failure : new IOException("association closed"));
		}
	}

	private void serve(Dimse rq) throws IOException {
		Command cmd = rq.getCommand();
		String cuid = cmd.getAffectedSOPClassUID() != null ? cmd.getAffectedSOPClassUID() : cmd.getString(0x00000003);
		DcmService service = registry != null ? registry.lookup(cuid) : null;
		if (service == null) {
			Command rspCmd = new Command().initRSP(cmd, 0x0118);
			assoc.write(new Dimse(rq.pcid(), rspCmd, (org.dcm4che.data.Dataset) null));
			return;
		}
		service.process(this, rq);
	}

	private void response(Dimse rsp) {
		int id = rsp.getCommand().getMessageIDToBeingRespondedTo();
		boolean last = !rsp.getCommand().isPending();
		DimseListener l;
		FutureRSP f;
		synchronized (this) {
			l = last ? dimseListeners.remove(id) : dimseListeners.get(id);
			f = last ? futures.remove(id) : null;
		}
		if (l != null) {
			l.dimseReceived(assoc, rsp);
		}
		if (f != null) {
			f.set(rsp);
		}
	}

	private void failAll(IOException e) {
		Map<Integer, FutureRSP> open;
		synchronized (this) {
			open = new HashMap<Integer, FutureRSP>(futures);
			futures.clear();
		}
		for (FutureRSP f : open.values()) {
			f.fail(e);
		}
	}

	/**
	 * Sends the request.
	 *
	 * @return its final response, when it comes
	 */
	public FutureRSP invoke(Dimse rq) throws IOException, InterruptedException {
		FutureRSP f = new FutureRSP();
		synchronized (this) {
			futures.put(rq.getCommand().getMessageID(), f);
		}
		assoc.write(rq);
		return f;
	}

	/**
	 * Sends the request; each response (pending ones and the final one) goes to the listener.
	 */
	public void invoke(Dimse rq, DimseListener l) throws IOException, InterruptedException {
		synchronized (this) {
			dimseListeners.put(rq.getCommand().getMessageID(), l);
		}
		assoc.write(rq);
	}

	/**
	 * Releases the association (A-RELEASE-RQ); when asked, waits for the reader to read the answer
	 * (unless called on the reader thread itself).
	 */
	public void release(boolean waitOnRSP) throws InterruptedException, IOException {
		try {
			assoc.writeReleaseRQ();
		} catch (IOException e) {
			assoc.close();
			throw e;
		}
		Thread r;
		synchronized (this) {
			r = reader;
		}
		if (r == null) {
			assoc.close();
		} else if (waitOnRSP && r != Thread.currentThread()) {
			r.join(5000);
			assoc.close();
		}
	}

	/**
	 * The next message id of the association.
	 */
	public int nextMsgID() {
		return assoc.nextMsgID();
	}
}
