package com.lanbelor.cda.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.constant.EnumStatusCode;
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
	 * scheme set does not hold as an empty concept (its parts ""); null for no code.
	 *
	 * @param strLanguageCode the language of the display
	 * @throws CodeSystemException when the CDA code system or the scheme set can't be read
	 */
	public static ConceptDescriptor createConceptDescriptor(SchemeSetDefinition objSchemeSet, String strLanguageCode, String strCode)
			throws CodeSystemException {
		if (strCode == null || strCode.isEmpty()) return null;
		Code code = getCode(objSchemeSet, strLanguageCode, strCode);
		if (code == null) return new ConceptDescriptor("", "", "", "");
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

	/**
	 * The code of the named code system (its HL7 v2 name, e.g. "LN") with the code system's OID and
	 * name from the CDA scheme set HL7CodeSystem; without it the code and display alone.
	 */
	public static ConceptDescriptor createConceptDescriptor(String strCode, String strDisplay, String strLanguageCode,
			String strCodeSystemName) throws CodeSystemException {
		Code system = strCodeSystemName != null && !strCodeSystemName.isEmpty() ? getCode(SchemeSetDefinition.HL7CodeSystem, strLanguageCode,
				strCodeSystemName) : null;
		if (system == null) return new ConceptDescriptor(strCode, strDisplay, null, strCodeSystemName);
		return new ConceptDescriptor(strCode, strDisplay, system.getAttrVal("codeSystem"), system.getAttrVal("codeSystemName", strCodeSystemName));
	}

	public static Identifier createIdentifer(String strRoot, String strExtension) {
		return new Identifier(strRoot, strExtension);
	}

	/**
	 * The id of a document (of the root and extension a message gives), null when neither is given. A
	 * document's own id without a root gets a new root; a parent document's id keeps what is given,
	 * its extension alone as root.
	 */
	public static Identifier getDocumentIdentifier(String strRoot, String strExtension, boolean bolParentDocument) {
		boolean noRoot = strRoot == null || strRoot.isEmpty();
		boolean noExtension = strExtension == null || strExtension.isEmpty();
		if (noRoot && noExtension) return null;
		if (noRoot) return bolParentDocument ? new Identifier(strExtension) : new Identifier(generateOID(), strExtension);
		return new Identifier(strRoot, noExtension ? null : strExtension);
	}

	/**
	 * The XDS unique id of a document's id: "root^extension", the root alone without an extension;
	 * null for no id.
	 */
	public static String getDocumentUniqueId(Identifier objId) {
		if (objId == null || objId.getRoot() == null || objId.getRoot().isEmpty()) return null;
		return objId.getExtension() != null && !objId.getExtension().isEmpty() ? objId.getRoot() + "^" + objId.getExtension() : objId.getRoot();
	}

	/**
	 * The act status of an HL7 v2 order or result status (ORC-5, OBR-25: CM, F, C completed; A, IP,
	 * SC, P, R, I, S active; CA, DC, X cancelled; HD held) or of the status's CDA name; the default
	 * for none or an unknown one.
	 */
	public static EnumStatusCode getStatusCode(String strStatus, EnumStatusCode objDefault) {
		if (strStatus == null || strStatus.trim().isEmpty()) return objDefault;
		switch (strStatus.trim().toUpperCase()) {
			case "CM": case "F": case "C": return EnumStatusCode.Completed;
			case "A": case "IP": case "SC": case "P": case "R": case "I": case "S": return EnumStatusCode.Active;
			case "CA": case "DC": case "X": return EnumStatusCode.Cancelled;
			case "HD": return EnumStatusCode.Held;
			default:
				EnumStatusCode status = EnumStatusCode.getStatusCode(strStatus);
				return status != null ? status : objDefault;
		}
	}

	/**
	 * The CDA data type of an observation value of this HL7 v2 data type (OBX-2): NM, SN physical
	 * quantity (PQ), CE, CWE, CNE coded (CD), TS, DT, DTM a time (TS), ED encapsulated data, else a string.
	 */
	public static String getCdaDataType(String strHl7DataType) {
		if (strHl7DataType == null) return "ST";
		switch (strHl7DataType.trim().toUpperCase()) {
			case "NM": case "SN": return "PQ";
			case "CE": case "CWE": case "CNE": case "CF": return "CD";
			case "TS": case "DT": case "DTM": return "TS";
			case "ED": return "ED";
			default: return "ST";
		}
	}

	/**
	 * The title of a laboratory report of this status: a preliminary report while the order is
	 * active, else the final report; in German for "de", else in English.
	 */
	public static String getCompositionTitle(String strStatus, String strLanguageCode) {
		boolean preliminary = getStatusCode(strStatus, EnumStatusCode.Completed) == EnumStatusCode.Active;
		if ("de".equalsIgnoreCase(strLanguageCode)) return preliminary ? "Vorläufiger Laborbefund" : "Laborbefund";
		return preliminary ? "Preliminary laboratory report" : "Laboratory report";
	}

	/**
	 * The strings as array (empty for none).
	 */
	public static String[] list2Array(List<String> objList) {
		return objList == null ? new String[0] : objList.toArray(new String[0]);
	}
}
