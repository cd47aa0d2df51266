/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * A service that answers each request through its do-method: the response command is prepared
 * (status Success; Pending for C-FIND, C-MOVE and C-GET, whose answers a MultiDimseRsp gives one by
 * one while the status stays Pending); a DcmServiceException becomes the response's status. A
 * subclass overrides the do-methods of the operations it serves (C-ECHO is served here).
 */
public class DcmServiceBase implements DcmService {

	protected static final DcmObjectFactory objFact = DcmObjectFactory.getInstance();

	private static final int SUCCESS = 0x0000;
	private static final int PENDING = 0xFF00;
	private static final int UNRECOGNIZED_OPERATION = 0x0211;

	/**
	 * The answers to a C-FIND, C-MOVE or C-GET: next() gives each pending answer's data set (null:
	 * none) and sets the status of the response command; the answers end when it is no longer Pending.
	 */
	public interface MultiDimseRsp {

		DimseListener getCancelListener();

		Dataset next(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws DcmServiceException;

		void release();
	}

	@Override
	public void process(ActiveAssociation assoc, Dimse rq) throws IOException {
		Command rqCmd = rq.getCommand();
		int cf = rqCmd.getCommandField();
		boolean multi = cf == Command.C_FIND_RQ || cf == Command.C_MOVE_RQ || cf == Command.C_GET_RQ;
		Command rspCmd = new Command().initRSP(rqCmd, multi ? PENDING : SUCCESS);
		Dataset rspData = null;
		try {
			MultiDimseRsp mdr = null;
			switch (cf) {
				case Command.C_ECHO_RQ: doCEcho(assoc, rq, rspCmd); break;
				case Command.C_STORE_RQ: doCStore(assoc, rq, rspCmd); break;
				case Command.C_FIND_RQ: mdr = doCFind(assoc, rq, rspCmd); break;
				case Command.C_MOVE_RQ: mdr = doCMove(assoc, rq, rspCmd); break;
				case Command.C_GET_RQ: mdr = doCGet(assoc, rq, rspCmd); break;
				case Command.N_EVENT_REPORT_RQ: rspData = doNEventReport(assoc, rq, rspCmd); break;
				case Command.N_GET_RQ: rspData = doNGet(assoc, rq, rspCmd); break;
				case Command.N_SET_RQ: rspData = doNSet(assoc, rq, rspCmd); break;
				case Command.N_ACTION_RQ: rspData = doNAction(assoc, rq, rspCmd); break;
				case Command.N_CREATE_RQ: rspData = doNCreate(assoc, rq, rspCmd); break;
				case Command.N_DELETE_RQ: rspData = doNDelete(assoc, rq, rspCmd); break;
				default: throw new DcmServiceException(UNRECOGNIZED_OPERATION);
			}
			if (mdr != null) {
				doMultiRsp(assoc, rq, rspCmd, mdr);
				return;
			}
		} catch (DcmServiceException e) {
			e.writeTo(rspCmd);
			rspData = null;
		}
		if (rspCmd.isPending()) {
			rspCmd.putUS(0x00000900, SUCCESS);
		}
		writeRsp(assoc, rq, rspCmd, rspData);
	}

	private Dimse writeRsp(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset rspData) throws IOException {
		rspCmd.putUS(0x00000800, rspData != null ? 0 : Command.NO_DATASET);
		Dimse rsp = AssociationFactory.getInstance().newDimse(rq.pcid(), rspCmd, rspData);
		assoc.getAssociation().write(rsp);
		doAfterRsp(assoc, rsp);
		return rsp;
	}

	/**
	 * Writes the answers while the status stays Pending, then releases them.
	 */
	protected void doMultiRsp(ActiveAssociation assoc, Dimse rq, Command rspCmd, MultiDimseRsp mdr) throws IOException, DcmServiceException {
		try {
			do {
				Dataset rspData = mdr.next(assoc, rq, rspCmd);
				writeRsp(assoc, rq, rspCmd, rspData);
			} while (rspCmd.isPending());
		} finally {
			mdr.release();
		}
	}

	protected void doAfterRsp(ActiveAssociation assoc, Dimse rsp) {
	}

	protected void doCEcho(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
	}

	protected void doCStore(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected MultiDimseRsp doCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected MultiDimseRsp doCMove(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected MultiDimseRsp doCGet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNGet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}

	protected Dataset doNDelete(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException, DcmServiceException {
		throw new DcmServiceException(UNRECOGNIZED_OPERATION);
	}
}
