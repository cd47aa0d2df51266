package com.lanbelor.cda.utilities;

import java.math.BigInteger;
import java.util.UUID;

/**
 * Helpers around CDA documents: new identifiers for documents and their ids.
 */
public class CdaUtilities {

	private CdaUtilities() {
	}

	/**
	 * A new, globally unique OID for a document id root or an XDS unique id: the "2.25" arc of
	 * ISO/IEC 9834-8 (ITU-T X.667) followed by a random UUID as decimal number, for example
	 * "2.25.329800735698586629295641978511506172918".
	 */
	public static String generateOID() {
		UUID uuid = UUID.randomUUID();
		BigInteger value = new BigInteger(1, toBytes(uuid));
		return "2.25." + value.toString();
	}

	/**
	 * A new random UUID as URN, for example "urn:uuid:f81d4fae-7dec-11d0-a765-00a0c91e6bf6".
	 */
	public static String generateUUID_URN() {
		return "urn:uuid:" + UUID.randomUUID().toString();
	}

	/**
	 * A new random UUID, for example "f81d4fae-7dec-11d0-a765-00a0c91e6bf6".
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	private static byte[] toBytes(UUID uuid) {
		byte[] bytes = new byte[16];
		long msb = uuid.getMostSignificantBits();
		long lsb = uuid.getLeastSignificantBits();
		for (int i = 0; i < 8; i++) {
			bytes[i] = (byte) (msb >>> (8 * (7 - i)));
			bytes[8 + i] = (byte) (lsb >>> (8 * (7 - i)));
		}
		return bytes;
	}
}
