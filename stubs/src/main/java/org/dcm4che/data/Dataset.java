/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A DICOM data set: its elements by tag (sequence items are data sets too) and, when read from or
 * written to a file, the file meta information.
 */
public class Dataset extends DcmObject {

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
	@Override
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

	/**
	 * The handler a DcmParser reads into this data set with.
	 */
	static final class Handler implements DcmHandler {
		final Dataset dataset;

		Handler(Dataset dataset) {
			this.dataset = dataset;
		}
	}

	public DcmHandler getDcmHandler() {
		return new Handler(this);
	}

	/**
	 * Sets a text element, its VR from the dictionary (the values joined by backslashes, padded to even
	 * length: UI with a zero byte, other text with a space).
	 */
	public DcmElement putXX(int tag, String value) {
		return putText(tag, DcmVR.vrOf(tag), value);
	}

	/**
	 * Sets an empty element (a C-FIND return key), its VR from the dictionary; an SQ element gets no
	 * item.
	 */
	public DcmElement putXX(int tag) {
		String vr = DcmVR.vrOf(tag);
		if ("SQ".equals(vr)) {
			return putSQ(tag);
		}
		return putText(tag, vr, null);
	}

	/**
	 * Sets an empty or valued Person Name element.
	 */
	public DcmElement putPN(int tag) {
		return putText(tag, "PN", null);
	}

	public DcmElement putUI(int tag, String value) {
		return putText(tag, "UI", value);
	}

	public DcmElement putCS(int tag, String value) {
		return putText(tag, "CS", value);
	}

	public DcmElement putUS(int tag, int value) {
		DcmElement e = new DcmElement(tag, "US", new byte[] {(byte) value, (byte) (value >>> 8)});
		elements.put(tag, e);
		return e;
	}

	/**
	 * Sets a sequence without items (DcmElement.addNewItem adds them).
	 */
	public DcmElement putSQ(int tag) {
		DcmElement e = new DcmElement(tag);
		e.owner = this;
		elements.put(tag, e);
		return e;
	}

	DcmElement putText(int tag, String vr, String value) {
		byte[] v = value == null ? new byte[0] : value.getBytes("UI".equals(vr) ? StandardCharsets.US_ASCII : getSpecificCharacterSet().charset);
		if (v.length % 2 != 0) {
			byte[] padded = new byte[v.length + 1];
			System.arraycopy(v, 0, padded, 0, v.length);
			padded[v.length] = (byte) ("UI".equals(vr) ? 0 : ' ');
			v = padded;
		}
		DcmElement e = new DcmElement(tag, vr, v);
		elements.put(tag, e);
		return e;
	}

	/**
	 * @return the first value of a binary (US, UL, SS, SL) or number string (IS) element, the default
	 *         when the element is missing or empty
	 */
	public int getInt(int tag, int def) {
		DcmElement e = elements.get(tag);
		if (e == null || e.value == null || e.value.length == 0) {
			return def;
		}
		switch (e.vr) {
			case "US": return (e.value[0] & 0xFF) | ((e.value[1] & 0xFF) << 8);
			case "SS": return (short) ((e.value[0] & 0xFF) | ((e.value[1] & 0xFF) << 8));
			case "UL": case "SL": return (e.value[0] & 0xFF) | ((e.value[1] & 0xFF) << 8) | ((e.value[2] & 0xFF) << 16) | ((e.value[3] & 0xFF) << 24);
			default:
				String s = getString(tag);
				return s == null ? def : Integer.parseInt(s.trim());
		}
	}

	/**
	 * @return the date of a DA element combined with the time of a TM element (midnight without one),
	 *         null without a date
	 */
	public Date getDateTime(int dateTag, int timeTag) {
		String da = getString(dateTag);
		if (da == null) {
			return null;
		}
		da = da.replace(".", "");
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(da.substring(0, 4)), Integer.parseInt(da.substring(4, 6)) - 1, Integer.parseInt(da.substring(6, 8)));
		String tm = getString(timeTag);
		if (tm != null) {
			tm = tm.replace(":", "");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tm.substring(0, 2)));
			if (tm.length() >= 4) {
				c.set(Calendar.MINUTE, Integer.parseInt(tm.substring(2, 4)));
			}
			if (tm.length() >= 6) {
				c.set(Calendar.SECOND, Integer.parseInt(tm.substring(4, 6)));
			}
			if (tm.length() > 7) {
				c.set(Calendar.MILLISECOND, (int) (Double.parseDouble("0" + tm.substring(6)) * 1000));
			}
		}
		return c.getTime();
	}

	/**
	 * Writes a text dump: one line per element, "(gggg,eeee) VR #length [value]", sequence items
	 * indented by '>'. Parameters (strings): "maxlen" the line length, "vallen" the value length,
	 * "prefix" put before each line.
	 */
	@SuppressWarnings("rawtypes")
	public void dumpDataset(PrintWriter out, Map param) throws IOException {
		int maxlen = param != null && param.get("maxlen") != null ? Integer.parseInt((String) param.get("maxlen")) : 128;
		int vallen = param != null && param.get("vallen") != null ? Integer.parseInt((String) param.get("vallen")) : 64;
		String prefix = param != null && param.get("prefix") != null ? (String) param.get("prefix") : "";
		dump(out, prefix, maxlen, vallen);
		out.flush();
	}

	@SuppressWarnings("rawtypes")
	public void dumpDataset(OutputStream out, Map param) throws IOException {
		dumpDataset(new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)), param);
	}

	private void dump(PrintWriter out, String prefix, int maxlen, int vallen) {
		for (DcmElement e : elements.values()) {
			StringBuilder line = new StringBuilder(prefix).append(String.format("(%04X,%04X) %s ", e.tag >>> 16, e.tag & 0xFFFF, e.vr));
			if (e.items != null) {
				line.append("#").append(e.items.size());
				out.println(line.length() > maxlen ? line.substring(0, maxlen) : line);
				for (Dataset item : e.items) {
					out.println(prefix + ">ITEM");
					item.dump(out, prefix + ">", maxlen, vallen);
				}
				continue;
			}
			String v = e.valueText(getSpecificCharacterSet());
			if (v.length() > vallen) {
				v = v.substring(0, vallen) + "...";
			}
			line.append("#").append(e.value.length).append(" [").append(v).append("]");
			out.println(line.length() > maxlen ? line.substring(0, maxlen) : line);
		}
	}

	/**
	 * Writes the file (as writeFile(OutputStream, DcmEncodeParam)).
	 */
	public void writeFile(File file, DcmEncodeParam param) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			writeFile(out, param);
		}
	}

	/**
	 * Writes the data set without file meta information, as the parameter encodes it.
	 */
	public void writeDataset(OutputStream out, DcmEncodeParam param) throws IOException {
		DcmCodec.writeDataset(this, param.explicitVR, out);
		out.flush();
	}

	/**
	 * @return whether the data set holds no element
	 */
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/**
	 * @return the value multiplicity of the element (items of a sequence), 0 when it is missing
	 */
	public int vm(int tag) {
		DcmElement e = elements.get(tag);
		return e == null ? 0 : e.vm(getSpecificCharacterSet());
	}

	/**
	 * @return the item of a sequence, null when the sequence or the item is missing
	 */
	public Dataset getItem(int tag, int index) {
		DcmElement e = elements.get(tag);
		return e == null ? null : e.getItem(index);
	}

	/**
	 * @return the first value of a binary or number string element, null when it is missing or empty
	 */
	public Integer getInteger(int tag) {
		DcmElement e = elements.get(tag);
		if (e == null || e.value == null || e.value.length == 0) {
			return null;
		}
		return getInt(tag, 0);
	}
}
