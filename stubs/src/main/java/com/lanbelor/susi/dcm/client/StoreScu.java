/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers (here the
 * DICOM SCUs a handler forwards requests with, over the dcm4che 1.x stand-in).
 */
package com.lanbelor.susi.dcm.client;

import com.lanbelor.susi.core.resource.dcm.PresentationContext;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmDecodeParam;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmParser;
import org.dcm4che.net.Association;

/**
 * Sends C-STORE requests. An SCU can be kept for an incoming association (scuForAssoc), so that the
 * objects received on it go out on one association, closed with it (closeScuForAssoc).
 */
public class StoreScu extends BaseScu {

	private static final String ASSOC_PROPERTY = "StoreScus";

	public StoreScu(String sopClass, List<PresentationContext> presContexts, STL stl) {
		super(sopClass, presContexts, stl);
	}

	/**
	 * The SCU kept for the incoming association and the called/calling AE titles (made when there is
	 * none).
	 */
	@SuppressWarnings("unchecked")
	public static StoreScu scuForAssoc(Association assoc, String calledAET, String callingAET, String sopClass, List<PresentationContext> presContexts, STL stl) {
		synchronized (assoc) {
			Map<String, StoreScu> scus = (Map<String, StoreScu>) assoc.getProperty(ASSOC_PROPERTY);
			if (scus == null) {
				scus = new HashMap<String, StoreScu>();
				assoc.putProperty(ASSOC_PROPERTY, scus);
			}
			return scus.computeIfAbsent(calledAET + "|" + callingAET, k -> new StoreScu(sopClass, presContexts, stl));
		}
	}

	/**
	 * Closes the SCUs kept for the incoming association.
	 */
	@SuppressWarnings("unchecked")
	public static void closeScuForAssoc(Association assoc, STL stl) {
		Map<String, StoreScu> scus;
		synchronized (assoc) {
			scus = (Map<String, StoreScu>) assoc.getProperty(ASSOC_PROPERTY);
			assoc.putProperty(ASSOC_PROPERTY, null);
		}
		if (scus != null) {
			for (StoreScu scu : scus.values()) {
				scu.closeAssoc();
			}
		}
	}

	private Command storeRQ(Dataset ds, String iuid) {
		String cuid = ds.getString(0x00080016) != null ? ds.getString(0x00080016) : sopClass;
		return newRQ(Command.C_STORE_RQ, cuid, true).putUS(0x00000700, 0).putUI(0x00001000, iuid);
	}

	/**
	 * @return the status of the answer
	 */
	public int doStore(Dataset ds, String iuid) throws Exception {
		Command cmd = storeRQ(ds, iuid);
		return actAssoc().invoke(af.newDimse(pcid(cmd.getAffectedSOPClassUID()), cmd, ds)).get().getCommand().getStatus();
	}

	/**
	 * Stores the data set the parser read up to its stop tag, followed by what the parser left unread:
	 * as it was received when the accepted transfer syntax encodes like the parser's, else read to the
	 * end first.
	 *
	 * @return the status of the answer
	 */
	public int doStreamedStore(DcmParser parser, Dataset ds, String iuid, int bufferSize) throws Exception {
		Command cmd = storeRQ(ds, iuid);
		int pcid = pcid(cmd.getAffectedSOPClassUID());
		String ts = actAssoc().getAssociation().getAcceptedTransferSyntaxUID(pcid);
		if (parser == null) {
			return doStore(ds, iuid);
		}
		if (DcmDecodeParam.valueOf(ts).isExplicitVR() != parser.getDcmDecodeParam().isExplicitVR()) {
			parser.parseDataset(parser.getDcmDecodeParam(), -1);
			return actAssoc().invoke(af.newDimse(pcid, cmd, ds)).get().getCommand().getStatus();
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream(bufferSize);
		ds.writeDataset(head, DcmEncodeParam.valueOf(ts));
		return actAssoc().invoke(af.newDimse(pcid, cmd, head.toByteArray(), parser.getInputStream())).get().getCommand().getStatus();
	}
}
