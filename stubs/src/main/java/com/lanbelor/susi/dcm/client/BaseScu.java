/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers (here the
 * DICOM SCUs a handler forwards requests with, over the dcm4che 1.x stand-in).
 */
package com.lanbelor.susi.dcm.client;

import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.susi.dcm.srv.util.DcmSrvSocketFac;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.Command;
import org.dcm4che.net.AAssociateAC;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.AssociationFactory;
import org.dcm4che.net.PDU;

/**
 * An SCU: opens an association to a DICOM node (DCME) proposing the given presentation contexts (and
 * the SCU's SOP class in Explicit and Implicit VR Little Endian when they lack it), sends requests on
 * it, releases it.
 */
public abstract class BaseScu {

	protected static final AssociationFactory af = AssociationFactory.getInstance();
	private static final String[] DEFAULT_TSX = {"1.2.840.10008.1.2.1", "1.2.840.10008.1.2"};

	protected final String sopClass;
	private final List<PresentationContext> presContexts;
	protected STL stl;
	private ActiveAssociation actAssoc = null;

	protected BaseScu(String sopClass, List<PresentationContext> presContexts, STL stl) {
		this.sopClass = sopClass;
		this.presContexts = presContexts != null ? presContexts : new ArrayList<PresentationContext>();
		this.stl = stl;
	}

	/**
	 * The factory of DICOM data sets.
	 */
	public static DcmObjectFactory getDicomObjectFac() {
		return DcmObjectFactory.getInstance();
	}

	/**
	 * Opens the association (unless it is open).
	 */
	public synchronized void openAssoc(DcmEndpointImpl dcme, String callingAet, STL stl) throws Exception {
		openAssoc(dcme, null, callingAet, stl);
	}

	/**
	 * Opens the association (unless it is open) to the called AET given, else the endpoint's.
	 */
	public synchronized void openAssoc(DcmEndpointImpl dcme, String calledAet, String callingAet, STL stl) throws Exception {
		if (actAssoc != null) {
			return;
		}
		this.stl = stl;
		Socket s = DcmSrvSocketFac.createClientSocket(dcme, stl);
		Association assoc = af.newRequestor(s);
		AAssociateRQ rq = af.newAAssociateRQ();
		rq.setCalledAET(calledAet != null ? calledAet : dcme.getCalledAET());
		rq.setCallingAET(callingAet);
		int pcid = 1;
		boolean hasSopClass = false;
		for (PresentationContext pc : presContexts) {
			rq.addPresContext(pcid, pc.getKey(), pc.tsxAsArray());
			pcid += 2;
			hasSopClass |= pc.getKey().equals(sopClass);
		}
		if (!hasSopClass && sopClass != null) {
			rq.addPresContext(pcid, sopClass, DEFAULT_TSX);
		}
		stl.debug("open association: " + rq);
		PDU rsp = assoc.connect(rq);
		if (!(rsp instanceof AAssociateAC)) {
			throw new IOException("association to " + dcme + " not accepted: " + rsp);
		}
		actAssoc = af.newActiveAssociation(assoc, null);
		actAssoc.start();
	}

	public synchronized ActiveAssociation actAssoc() {
		return actAssoc;
	}

	/**
	 * Releases the association (when open).
	 */
	public synchronized void closeAssoc() {
		if (actAssoc == null) {
			return;
		}
		try {
			actAssoc.release(true);
		} catch (Exception e) {
			stl.warn("release of " + actAssoc.getAssociation() + " failed: " + e.getMessage(), e);
		}
		actAssoc = null;
	}

	/**
	 * The accepted presentation context of the SOP class.
	 */
	protected int pcid(String cuid) throws IOException {
		int pcid = actAssoc().getAssociation().pcidFor(cuid);
		if (pcid == -1) {
			throw new IOException("no presentation context accepted for " + cuid);
		}
		return pcid;
	}

	/**
	 * A request command of the SCU's association: its command field, a new message id, the SOP class.
	 */
	protected Command newRQ(int commandField, String cuid, boolean withDataset) {
		return new Command().initRQ(commandField, actAssoc().nextMsgID(), cuid, withDataset);
	}
}
