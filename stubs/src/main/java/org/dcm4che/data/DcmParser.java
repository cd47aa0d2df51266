/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a DICOM stream (a Part 10 file or a bare data set) into the data set of its handler, up to a
 * stop tag; what follows the stop tag stays unread (getInputStream()).
 */
public class DcmParser {

	private final InputStream in;
	private byte[] bytes = null;
	private DcmCodec.Reader reader = null;
	private DcmHandler handler = null;
	private DcmDecodeParam decodeParam = null;

	DcmParser(InputStream in) {
		this.in = in;
	}

	public void setDcmHandler(DcmHandler handler) {
		this.handler = handler;
	}

	private DcmCodec.Reader reader() throws IOException {
		if (reader == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			bytes = out.toByteArray();
			reader = new DcmCodec.Reader(bytes);
		}
		return reader;
	}

	private Dataset dataset() {
		if (!(handler instanceof Dataset.Handler)) {
			throw new IllegalStateException("no data set handler set");
		}
		return ((Dataset.Handler) handler).dataset;
	}

	/**
	 * @return DICOM_FILE for a Part 10 stream (preamble and "DICM"), else null
	 */
	public FileFormat detectFileFormat() throws IOException {
		reader();
		return bytes.length >= 132 && bytes[128] == 'D' && bytes[129] == 'I' && bytes[130] == 'C' && bytes[131] == 'M' ? FileFormat.DICOM_FILE : null;
	}

	/**
	 * Reads the file meta information and the data set up to (not including) the stop tag (-1: all).
	 */
	public void parseDcmFile(FileFormat format, int stopTag) throws IOException {
		Dataset ds = dataset();
		FileMetaInfo fmi = reader().readFileMetaInfo();
		ds.setFileMetaInfo(fmi);
		decodeParam = DcmDecodeParam.valueOf(fmi.getTransferSyntaxUID());
		reader.readDataset(ds, decodeParam.explicitVR, stopTag);
	}

	/**
	 * Reads a bare data set up to (not including) the stop tag (-1: all).
	 */
	public void parseDataset(DcmDecodeParam param, int stopTag) throws IOException {
		decodeParam = param;
		reader().readDataset(dataset(), param.explicitVR, stopTag);
	}

	/**
	 * @return how the parsed data set is encoded
	 */
	public DcmDecodeParam getDcmDecodeParam() {
		return decodeParam;
	}

	/**
	 * @return the bytes not parsed yet: from the stop tag on
	 */
	public InputStream getInputStream() throws IOException {
		reader();
		return new ByteArrayInputStream(bytes, reader.position(), bytes.length - reader.position());
	}
}
