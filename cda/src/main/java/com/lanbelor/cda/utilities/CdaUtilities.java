package com.lanbelor.cda.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helpers around CDA documents: new identifiers for documents and their ids, codes of the CDA
 * scheme sets (code system CDA).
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

	/**
	 * The code of the CDA scheme set as concept (code, its coding scheme and display); a code the
	 * scheme set does not hold as the code alone; null for no code.
	 *
	 * @param strLanguageCode the language of the display
	 * @throws CodeSystemException when the CDA code system or the scheme set can't be read
	 */
	public static ConceptDescriptor createConceptDescriptor(SchemeSetDefinition objSchemeSet, String strLanguageCode, String strCode)
			throws CodeSystemException {
		if (strCode == null || strCode.isEmpty()) return null;
		Code code = getCode(objSchemeSet, strLanguageCode, strCode);
		if (code == null) return new ConceptDescriptor(strCode, null, null, null);
		return new ConceptDescriptor(code.getCode(), code.getDisplay(), code.getCodingScheme(), code.getAttrVal("codingSchemeName"));
	}

	/**
	 * The code of the CDA scheme set, null when it holds none.
	 */
	public static Code getCode(SchemeSetDefinition objSchemeSet, String strLanguageCode, String strCode) throws CodeSystemException {
		SchemeSetSystem system = (SchemeSetSystem) new SchemeSetAccess(CodeSystemDef.CDA, strLanguageCode).cs();
		return system.schemeSetNN(objSchemeSet).getCode(strCode);
	}

	/**
	 * Gives the policy the code system (and its name) where it names none.
	 */
	public static void setPolicyCodeSystem(BPPCPolicy objPolicy, String strCodeSystem, String strCodeSystemName) {
		if (objPolicy.getCodeSystem() == null || objPolicy.getCodeSystem().isEmpty()) {
			objPolicy.setCodeSystem(strCodeSystem);
			objPolicy.setCodeSystemName(strCodeSystemName);
		}
	}

	/**
	 * A new list of the same elements.
	 */
	public static <T> ArrayList<T> copyArrayList(List<T> objList) {
		return objList == null ? new ArrayList<T>() : new ArrayList<T>(objList);
	}
}
