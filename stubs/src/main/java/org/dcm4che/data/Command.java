/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A DIMSE command (group 0000, always Implicit VR Little Endian).
 */
public class Command extends DcmObject {

	public static final int C_STORE_RQ = 0x0001, C_STORE_RSP = 0x8001;
	public static final int C_GET_RQ = 0x0010, C_GET_RSP = 0x8010;
	public static final int C_FIND_RQ = 0x0020, C_FIND_RSP = 0x8020;
	public static final int C_MOVE_RQ = 0x0021, C_MOVE_RSP = 0x8021;
	public static final int C_ECHO_RQ = 0x0030, C_ECHO_RSP = 0x8030;
	public static final int N_EVENT_REPORT_RQ = 0x0100, N_EVENT_REPORT_RSP = 0x8100;
	public static final int N_GET_RQ = 0x0110, N_GET_RSP = 0x8110;
	public static final int N_SET_RQ = 0x0120, N_SET_RSP = 0x8120;
	public static final int N_ACTION_RQ = 0x0130, N_ACTION_RSP = 0x8130;
	public static final int N_CREATE_RQ = 0x0140, N_CREATE_RSP = 0x8140;
	public static final int N_DELETE_RQ = 0x0150, N_DELETE_RSP = 0x8150;
	public static final int C_CANCEL_RQ = 0x0FFF;

	/** Command Data Set Type (0000,0800) of a command without data set. */
	public static final int NO_DATASET = 0x0101;

	private final Dataset ds = new Dataset();

	public Command() {
	}

	@Override
	public String getString(int tag) {
		return ds.getString(tag);
	}

	public Command putUS(int tag, int value) {
		ds.putUS(tag, value);
		return this;
	}

	public Command putUI(int tag, String value) {
		ds.putUI(tag, value);
		return this;
	}

	public Command putAE(int tag, String value) {
		ds.putAE(tag, value);
		return this;
	}

	public Command putLO(int tag, String value) {
		ds.putText(tag, "LO", value);
		return this;
	}

	public int getInt(int tag, int def) {
		return ds.getInt(tag, def);
	}

	public String getAffectedSOPClassUID() {
		return getString(0x00000002);
	}

	public String getAffectedSOPInstanceUID() {
		return getString(0x00001000);
	}

	public int getCommandField() {
		return getInt(0x00000100, -1);
	}

	public int getMessageID() {
		return getInt(0x00000110, -1);
	}

	public int getMessageIDToBeingRespondedTo() {
		return getInt(0x00000120, -1);
	}

	/**
	 * @return the Status (0000,0900), -1 without one
	 */
	public int getStatus() {
		return getInt(0x00000900, -1);
	}

	/**
	 * @return whether the status is Pending (FF00 or FF01)
	 */
	public boolean isPending() {
		int status = getStatus();
		return status == 0xFF00 || status == 0xFF01;
	}

	public boolean isRequest() {
		return (getCommandField() & 0x8000) == 0;
	}

	/**
	 * @return whether a data set follows the command (Command Data Set Type other than 0101)
	 */
	public boolean hasDataset() {
		return getInt(0x00000800, NO_DATASET) != NO_DATASET;
	}

	/**
	 * Initialises a request: command field, message id, affected SOP class and whether a data set
	 * follows.
	 */
	public Command initRQ(int commandField, int msgID, String sopClassUID, boolean withDataset) {
		putUI(0x00000002, sopClassUID);
		putUS(0x00000100, commandField);
		putUS(0x00000110, msgID);
		putUS(0x00000800, withDataset ? 0 : NO_DATASET);
		return this;
	}

	/**
	 * Initialises the response to a request: its command field, the request's message id, SOP class
	 * and instance, the status.
	 */
	public Command initRSP(Command rq, int status) {
		putUI(0x00000002, rq.getAffectedSOPClassUID() != null ? rq.getAffectedSOPClassUID() : rq.getString(0x00000003));
		putUS(0x00000100, rq.getCommandField() | 0x8000);
		putUS(0x00000120, rq.getMessageID());
		putUS(0x00000800, NO_DATASET);
		putUS(0x00000900, status);
		String iuid = rq.getAffectedSOPInstanceUID() != null ? rq.getAffectedSOPInstanceUID() : rq.getString(0x00001001);
		if (iuid != null) {
			putUI(0x00001000, iuid);
		}
		return this;
	}

	/**
	 * Writes the command (Implicit VR Little Endian, with its group length).
	 */
	public void write(OutputStream out) throws IOException {
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		DcmCodec.writeDataset(ds, false, group);
		byte[] len = {0, 0, 0, 0, 4, 0, 0, 0, (byte) group.size(), (byte) (group.size() >>> 8), (byte) (group.size() >>> 16), (byte) (group.size() >>> 24)};
		out.write(len);
		group.writeTo(out);
	}

	/**
	 * Reads a command (Implicit VR Little Endian).
	 */
	public static Command read(byte[] bytes) throws IOException {
		Command cmd = new Command();
		new DcmCodec.Reader(bytes).readDataset(cmd.ds, false, -1);
		return cmd;
	}

	@Override
	public String toString() {
		StringWriter w = new StringWriter();
		try {
			ds.dumpDataset(new PrintWriter(w), null);
		} catch (IOException e) {
			return e.toString();
		}
		return w.toString();
	}
}
