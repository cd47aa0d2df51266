/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmDecodeParam;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;

/**
 * A DIMSE message: its presentation context, command and data set (as a Dataset, or as the bytes
 * received in the context's transfer syntax).
 */
public class Dimse {

	private final int pcid;
	private final Command cmd;
	private Dataset dataset;
	private byte[] data;
	private String tsuid;
	/** For a data set streamed on: its encoded start and the rest of the stream. */
	private byte[] head = null;
	private InputStream rest = null;

	Dimse(int pcid, Command cmd, Dataset dataset) {
		this.pcid = pcid;
		this.cmd = cmd;
		this.dataset = dataset;
	}

	Dimse(int pcid, String tsuid, Command cmd, byte[] data) {
		this.pcid = pcid;
		this.tsuid = tsuid;
		this.cmd = cmd;
		this.data = data;
	}

	Dimse(int pcid, Command cmd, byte[] head, InputStream rest) {
		this.pcid = pcid;
		this.cmd = cmd;
		this.head = head;
		this.rest = rest;
	}

	public int pcid() {
		return pcid;
	}

	public Command getCommand() {
		return cmd;
	}

	public String getTransferSyntaxUID() {
		return tsuid;
	}

	/**
	 * @return the data set (read from the received bytes the first time), null without one
	 */
	public Dataset getDataset() throws IOException {
		if (dataset == null && data != null) {
			dataset = DcmObjectFactory.getInstance().newDataset();
			DcmParser parser = DcmParserFactory.getInstance().newDcmParser(new ByteArrayInputStream(data));
			parser.setDcmHandler(dataset.getDcmHandler());
			parser.parseDataset(DcmDecodeParam.valueOf(tsuid), -1);
		}
		return dataset;
	}

	/**
	 * @return the received data set bytes (in the transfer syntax of getTransferSyntaxUID())
	 */
	public InputStream getDataAsStream() {
		return new ByteArrayInputStream(data != null ? data : new byte[0]);
	}

	boolean hasData() {
		return dataset != null || data != null || head != null;
	}

	/**
	 * The data set encoded in the transfer syntax.
	 */
	byte[] encodeData(String tsuid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (head != null) {
			out.write(head);
			rest.transferTo(out);
		} else if (data != null && tsuid.equals(this.tsuid)) {
			out.write(data);
		} else {
			getDataset().writeDataset(out, DcmEncodeParam.valueOf(tsuid));
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "Dimse[pcid=" + pcid + (tsuid != null ? ", ts=" + tsuid : "") + "]\n" + cmd;
	}
}
