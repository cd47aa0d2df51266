/*
 * Stand-in for dcm4che 1.x (org.dcm4che.net), which no package registry serves: only the members
 * the project calls, a DICOM upper layer (PS3.8) over TCP with the DIMSE messages the project sends.
 */
package org.dcm4che.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the PDUs of the DICOM upper layer (PS3.8 section 9.3; big endian lengths).
 */
final class PduCodec {

	static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
	static final String IMPLEMENTATION_CLASS_UID = org.dcm4che.data.DcmObjectFactory.IMPLEMENTATION_CLASS_UID;

	private PduCodec() {
	}

	/**
	 * @return the next PDU, null at the end of the stream
	 */
	static PDU read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int type = din.read();
		if (type == -1) {
			return null;
		}
		din.readUnsignedByte();
		int length = din.readInt();
		if (length < 0 || length > 64 * 1024 * 1024) {
			throw new IOException("PDU length " + length + " out of range");
		}
		byte[] body = new byte[length];
		din.readFully(body);
		switch (type) {
			case 1: return readAssociateRQ(body);
			case 2: return readAssociateAC(body);
			case 3: return new AAssociateRJ(body[1] & 0xFF, body[2] & 0xFF, body[3] & 0xFF);
			case 4: return new PDataTF(body);
			case 5: return new AReleaseRQ();
			case 6: return new AReleaseRP();
			case 7: return new AAbort(body[2] & 0xFF, body[3] & 0xFF);
			default: throw new IOException("unknown PDU type " + type);
		}
	}

	private static AAssociateRQ readAssociateRQ(byte[] b) throws IOException {
		AAssociateRQ rq = new AAssociateRQ();
		rq.calledAET = aet(b, 4);
		rq.callingAET = aet(b, 20);
		for (int pos = 68; pos + 4 <= b.length;) {
			int itemType = b[pos] & 0xFF;
			int len = u16(b, pos + 2);
			int start = pos + 4;
			if (itemType == 0x20) {
				int pcid = b[start] & 0xFF;
				String asuid = null;
				List<String> tsuids = new ArrayList<String>();
				for (int sub = start + 4; sub + 4 <= start + len;) {
					int subType = b[sub] & 0xFF;
					int subLen = u16(b, sub + 2);
					String uid = uid(b, sub + 4, subLen);
					if (subType == 0x30) {
						asuid = uid;
					} else if (subType == 0x40) {
						tsuids.add(uid);
					}
					sub += 4 + subLen;
				}
				rq.addPresContext(pcid, asuid, tsuids.toArray(new String[0]));
			} else if (itemType == 0x50) {
				rq.maxPDULength = maxLength(b, start, len, rq.maxPDULength);
			}
			pos = start + len;
		}
		return rq;
	}

	private static AAssociateAC readAssociateAC(byte[] b) throws IOException {
		AAssociateAC ac = new AAssociateAC();
		ac.calledAET = aet(b, 4);
		ac.callingAET = aet(b, 20);
		for (int pos = 68; pos + 4 <= b.length;) {
			int itemType = b[pos] & 0xFF;
			int len = u16(b, pos + 2);
			int start = pos + 4;
			if (itemType == 0x21) {
				int pcid = b[start] & 0xFF;
				int result = b[start + 2] & 0xFF;
				String tsuid = null;
				if (len > 8 && (b[start + 4] & 0xFF) == 0x40) {
					tsuid = uid(b, start + 8, u16(b, start + 6));
				}
				ac.putResult(pcid, result, tsuid);
			} else if (itemType == 0x50) {
				ac.maxPDULength = maxLength(b, start, len, ac.maxPDULength);
			}
			pos = start + len;
		}
		return ac;
	}

	private static int maxLength(byte[] b, int start, int len, int def) {
		for (int sub = start; sub + 4 <= start + len;) {
			int subLen = u16(b, sub + 2);
			if ((b[sub] & 0xFF) == 0x51 && subLen == 4) {
				return ((b[sub + 4] & 0xFF) << 24) | ((b[sub + 5] & 0xFF) << 16) | ((b[sub + 6] & 0xFF) << 8) | (b[sub + 7] & 0xFF);
			}
			sub += 4 + subLen;
		}
		return def;
	}

	static void write(OutputStream out, PDU pdu) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int type;
		if (pdu instanceof AAssociateRQ) {
			AAssociateRQ rq = (AAssociateRQ) pdu;
			type = 1;
			header(body, rq.calledAET, rq.callingAET);
			for (AAssociateRQ.PresContext pc : rq.presContexts) {
				ByteArrayOutputStream item = new ByteArrayOutputStream();
				item.write(new byte[] {(byte) pc.pcid, 0, 0, 0});
				item(item, 0x30, pc.asuid.getBytes(StandardCharsets.US_ASCII));
				for (String ts : pc.tsuids) {
					item(item, 0x40, ts.getBytes(StandardCharsets.US_ASCII));
				}
				item(body, 0x20, item.toByteArray());
			}
			userInfo(body, rq.maxPDULength);
		} else if (pdu instanceof AAssociateAC) {
			AAssociateAC ac = (AAssociateAC) pdu;
			type = 2;
			header(body, ac.calledAET, ac.callingAET);
			for (Map.Entry<Integer, Integer> e : ac.results.entrySet()) {
				ByteArrayOutputStream item = new ByteArrayOutputStream();
				item.write(new byte[] {(byte) (int) e.getKey(), 0, (byte) (int) e.getValue(), 0});
				String ts = ac.tsuids.get(e.getKey());
				item(item, 0x40, (ts != null ? ts : "").getBytes(StandardCharsets.US_ASCII));
				item(body, 0x21, item.toByteArray());
			}
			userInfo(body, ac.maxPDULength);
		} else if (pdu instanceof AAssociateRJ) {
			AAssociateRJ rj = (AAssociateRJ) pdu;
			type = 3;
			body.write(new byte[] {0, (byte) rj.result, (byte) rj.source, (byte) rj.reason});
		} else if (pdu instanceof PDataTF) {
			type = 4;
			body.write(((PDataTF) pdu).body);
		} else if (pdu instanceof AReleaseRQ) {
			type = 5;
			body.write(new byte[4]);
		} else if (pdu instanceof AReleaseRP) {
			type = 6;
			body.write(new byte[4]);
		} else {
			AAbort ab = (AAbort) pdu;
			type = 7;
			body.write(new byte[] {0, 0, (byte) ab.source, (byte) ab.reason});
		}
		int len = body.size();
		out.write(new byte[] {(byte) type, 0, (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
		body.writeTo(out);
		out.flush();
	}

	private static void header(ByteArrayOutputStream body, String called, String calling) throws IOException {
		body.write(new byte[] {0, 1, 0, 0});
		body.write(padAET(called));
		body.write(padAET(calling));
		body.write(new byte[32]);
		item(body, 0x10, APPLICATION_CONTEXT.getBytes(StandardCharsets.US_ASCII));
	}

	private static void userInfo(ByteArrayOutputStream body, int maxPDULength) throws IOException {
		ByteArrayOutputStream ui = new ByteArrayOutputStream();
		item(ui, 0x51, new byte[] {(byte) (maxPDULength >>> 24), (byte) (maxPDULength >>> 16), (byte) (maxPDULength >>> 8), (byte) maxPDULength});
		item(ui, 0x52, IMPLEMENTATION_CLASS_UID.getBytes(StandardCharsets.US_ASCII));
		item(body, 0x50, ui.toByteArray());
	}

	private static void item(ByteArrayOutputStream out, int type, byte[] value) throws IOException {
		out.write(new byte[] {(byte) type, 0, (byte) (value.length >>> 8), (byte) value.length});
		out.write(value);
	}

	private static byte[] padAET(String aet) {
		byte[] b = new byte[16];
		java.util.Arrays.fill(b, (byte) ' ');
		byte[] v = aet.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(v, 0, b, 0, Math.min(16, v.length));
		return b;
	}

	private static String aet(byte[] b, int at) throws IOException {
		if (b.length < at + 16) {
			throw new EOFException("A-ASSOCIATE PDU too short");
		}
		return new String(b, at, 16, StandardCharsets.US_ASCII).trim();
	}

	private static String uid(byte[] b, int at, int len) {
		return new String(b, at, len, StandardCharsets.US_ASCII).replace("\u0000", "").trim();
	}

	private static int u16(byte[] b, int at) {
		return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
	}
}
