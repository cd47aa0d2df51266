/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads and writes DICOM elements in Little Endian, Implicit or Explicit VR.
 */
class DcmCodec {

	static final int ITEM = 0xFFFEE000;
	static final int ITEM_DELIMITER = 0xFFFEE00D;
	static final int SEQUENCE_DELIMITER = 0xFFFEE0DD;
	static final int UNDEFINED = 0xFFFFFFFF;

	/** VRs with a reserved field and a 4 byte length in Explicit VR. */
	private static boolean isLongVR(String vr) {
		switch (vr) {
			case "OB": case "OW": case "OF": case "OD": case "OL": case "OV": case "SQ": case "UT": case "UN": case "UC": case "UR": case "SV": case "UV":
				return true;
			default:
				return false;
		}
	}

	static class Reader {
		private final byte[] b;
		private int pos = 0;

		Reader(byte[] b) {
			this.b = b;
		}

		/**
		 * @return where the next element starts
		 */
		int position() {
			return pos;
		}

		FileMetaInfo readFileMetaInfo() throws IOException {
			if (b.length < 132 || b[128] != 'D' || b[129] != 'I' || b[130] != 'C' || b[131] != 'M') {
				throw new IOException("no DICOM file (preamble and DICM prefix missing)");
			}
			pos = 132;
			FileMetaInfo fmi = new FileMetaInfo();
			while (pos + 4 <= b.length && u16(pos) == 0x0002) {
				readElement(fmi, true);
			}
			if (fmi.getTransferSyntaxUID() == null) {
				throw new IOException("file meta information without transfer syntax");
			}
			return fmi;
		}

		void readDataset(Dataset ds, boolean explicitVR, int stopTag) throws IOException {
			while (pos + 4 <= b.length) {
				int tag = tag(pos);
				if (Integer.compareUnsigned(tag, stopTag) >= 0) {
					return;
				}
				readElement(ds, explicitVR);
			}
		}

		/**
		 * Reads elements into the item up to its end or, for undefined length, its delimiter.
		 */
		private void readItem(Dataset item, boolean explicitVR, int end) throws IOException {
			while (end == -1 ? pos + 8 <= b.length : pos < end) {
				if (tag(pos) == ITEM_DELIMITER) {
					pos += 8;
					return;
				}
				readElement(item, explicitVR);
			}
			if (end == -1) {
				throw new IOException("item without delimiter");
			}
		}

		private void readElement(Dataset ds, boolean explicitVR) throws IOException {
			int tag = tag(pos);
			pos += 4;
			String vr = null;
			int length;
			if (explicitVR) {
				vr = new String(b, pos, 2, StandardCharsets.US_ASCII);
				pos += 2;
				if (isLongVR(vr)) {
					length = u32(pos + 2);
					pos += 6;
				} else {
					length = u16(pos);
					pos += 2;
				}
			} else {
				length = u32(pos);
				pos += 4;
			}
			boolean sequence = "SQ".equals(vr)
					|| ((vr == null || "UN".equals(vr)) && (length == UNDEFINED || (length >= 8 && pos + 4 <= b.length && tag(pos) == ITEM)));
			if (sequence) {
				// an undefined length UN sequence is encoded in Implicit VR
				boolean itemsExplicit = explicitVR && "SQ".equals(vr);
				DcmElement sq = new DcmElement(tag);
				int end = length == UNDEFINED ? -1 : pos + length;
				while (end == -1 ? pos + 8 <= b.length : pos < end) {
					int itemTag = tag(pos);
					int itemLength = u32(pos + 4);
					pos += 8;
					if (itemTag == SEQUENCE_DELIMITER) {
						break;
					}
					if (itemTag != ITEM) {
						throw new IOException(String.format("item expected in sequence (%08X), found (%08X)", tag, itemTag));
					}
					Dataset item = new Dataset();
					item.parent = ds;
					readItem(item, itemsExplicit, itemLength == UNDEFINED ? -1 : pos + itemLength);
					sq.items.add(item);
				}
				ds.elements.put(tag, sq);
				return;
			}
			// An undefined length outside a sequence, as in encapsulated pixel data, ends the read
			// with an IOException in this stub; dcm4che 1.x reads such a value as a list of
			// fragments.
			if (length == UNDEFINED) {
				throw new IOException(String.format("undefined length of (%08X) not supported", tag));
			}
			if (pos + length > b.length) {
				throw new IOException(String.format("value of (%08X) beyond the end of the file", tag));
			}
			byte[] value = new byte[length];
			System.arraycopy(b, pos, value, 0, length);
			pos += length;
			ds.elements.put(tag, new DcmElement(tag, vr != null ? vr : DcmVR.implicitVR(tag), value));
		}

		private int tag(int at) {
			return (u16(at) << 16) | u16(at + 2);
		}

		/**
		 * Values are always taken as Little Endian here, so a file in Explicit VR Big Endian is
		 * misread; dcm4che 1.x also parses that transfer syntax.
		 */
		private int u16(int at) {
			return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
		}

		private int u32(int at) {
			return u16(at) | (u16(at + 2) << 16);
		}
	}

	static void writeFileMetaInfo(FileMetaInfo fmi, OutputStream out) throws IOException {
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		for (DcmElement e : fmi.elements.values()) {
			if (e.tag != 0x00020000) {
				writeElement(e, true, group);
			}
		}
		writeHeader(0x00020000, "UL", 4, true, out);
		writeU32(group.size(), out);
		group.writeTo(out);
	}

	/**
	 * Group lengths are always dropped here, and every sequence and item is written with undefined
	 * length, whatever the caller's DcmEncodeParam asks; in dcm4che 1.x those encode parameters
	 * decide both.
	 */
	static void writeDataset(Dataset ds, boolean explicitVR, OutputStream out) throws IOException {
		for (Map.Entry<Integer, DcmElement> e : ds.elements.entrySet()) {
			// no group lengths (they are retired) and no meta information in the data set
			if ((e.getKey() & 0xFFFF) == 0 || (e.getKey() >>> 16) == 0x0002) {
				continue;
			}
			writeElement(e.getValue(), explicitVR, out);
		}
	}

	private static void writeElement(DcmElement e, boolean explicitVR, OutputStream out) throws IOException {
		if (e.items != null) {
			writeHeader(e.tag, "SQ", UNDEFINED, explicitVR, out);
			for (Dataset item : e.items) {
				writeU16(0xFFFE, out);
				writeU16(0xE000, out);
				writeU32(UNDEFINED, out);
				writeDataset(item, explicitVR, out);
				writeU16(0xFFFE, out);
				writeU16(0xE00D, out);
				writeU32(0, out);
			}
			writeU16(0xFFFE, out);
			writeU16(0xE0DD, out);
			writeU32(0, out);
			return;
		}
		writeHeader(e.tag, e.vr, e.value.length, explicitVR, out);
		out.write(e.value);
	}

	private static void writeHeader(int tag, String vr, int length, boolean explicitVR, OutputStream out) throws IOException {
		writeU16(tag >>> 16, out);
		writeU16(tag & 0xFFFF, out);
		if (!explicitVR) {
			writeU32(length, out);
			return;
		}
		out.write(vr.getBytes(StandardCharsets.US_ASCII));
		if (isLongVR(vr)) {
			writeU16(0, out);
			writeU32(length, out);
		} else {
			writeU16(length, out);
		}
	}

	private static void writeU16(int v, OutputStream out) throws IOException {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	private static void writeU32(int v, OutputStream out) throws IOException {
		writeU16(v & 0xFFFF, out);
		writeU16(v >>> 16, out);
	}
}
