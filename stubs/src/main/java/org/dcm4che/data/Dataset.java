/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A DICOM data set: its elements by tag (sequence items are data sets too) and, when read from or
 * written to a file, the file meta information.
 */
public class Dataset {

	final Map<Integer, DcmElement> elements = new TreeMap<Integer, DcmElement>((a, b) -> Integer.compareUnsigned(a, b));
	Dataset parent = null;
	private FileMetaInfo fileMetaInfo = null;

	Dataset() {
	}

	public DcmElement get(int tag) {
		return elements.get(tag);
	}

	/**
	 * @return the character set of the text values: Specific Character Set (0008,0005) of this data
	 *         set or, in a sequence item, of the data set holding it
	 */
	public SpecificCharacterSet getSpecificCharacterSet() {
		for (Dataset ds = this; ds != null; ds = ds.parent) {
			DcmElement e = ds.elements.get(0x00080005);
			if (e != null && e.value != null) {
				return new SpecificCharacterSet(new String(e.value, StandardCharsets.ISO_8859_1).split("\\\\")[0]);
			}
		}
		return new SpecificCharacterSet(null);
	}

	/**
	 * @return the first value of a text element without padding, null when the element is missing,
	 *         empty or a sequence
	 */
	public String getString(int tag) {
		DcmElement e = elements.get(tag);
		if (e == null || e.value == null || e.value.length == 0) {
			return null;
		}
		String s = new String(e.value, getSpecificCharacterSet().charset);
		int end = s.indexOf('\\');
		if (end != -1) {
			s = s.substring(0, end);
		}
		s = s.replaceAll("[\\s\\u0000]+$", "").trim();
		return s.isEmpty() ? null : s;
	}

	/**
	 * Sets an Application Entity element (padded with a space to even length).
	 */
	public DcmElement putAE(int tag, String value) {
		byte[] v = value.getBytes(StandardCharsets.US_ASCII);
		if (v.length % 2 != 0) {
			byte[] padded = new byte[v.length + 1];
			System.arraycopy(v, 0, padded, 0, v.length);
			padded[v.length] = ' ';
			v = padded;
		}
		DcmElement e = new DcmElement(tag, "AE", v);
		elements.put(tag, e);
		return e;
	}

	/**
	 * Reads a file: its meta information and the data set up to (not including) the stop tag.
	 */
	public void readFile(InputStream in, FileFormat format, int stopTag) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		DcmCodec.Reader reader = new DcmCodec.Reader(bytes.toByteArray());
		fileMetaInfo = reader.readFileMetaInfo();
		reader.readDataset(this, DcmEncodeParam.valueOf(fileMetaInfo.getTransferSyntaxUID()).explicitVR, stopTag);
	}

	public void setFileMetaInfo(FileMetaInfo fileMetaInfo) {
		this.fileMetaInfo = fileMetaInfo;
	}

	public FileMetaInfo getFileMetaInfo() {
		return fileMetaInfo;
	}

	/**
	 * Writes the file: preamble, "DICM", the file meta information and the data set as the
	 * parameter encodes it (sequences and items of undefined length, no group lengths).
	 */
	public void writeFile(OutputStream out, DcmEncodeParam param) throws IOException {
		if (fileMetaInfo == null) {
			throw new IOException("no file meta information");
		}
		out.write(new byte[128]);
		out.write("DICM".getBytes(StandardCharsets.US_ASCII));
		DcmCodec.writeFileMetaInfo(fileMetaInfo, out);
		DcmCodec.writeDataset(this, param.explicitVR, out);
		out.flush();
	}
}
