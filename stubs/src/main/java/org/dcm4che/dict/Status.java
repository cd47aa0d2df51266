/*
 * Stand-in for dcm4che 1.x (org.dcm4che.dict), which no package registry serves: the DIMSE status
 * codes (PS3.7 Annex C) by name.
 */
package org.dcm4che.dict;

/**
 * Names the DIMSE status codes as int constants. toString reads each public int field reflectively
 * and returns the name whose value matches, so a constant added here is named without further
 * code. For example, 0xB000 gives "CoercionOfDataElements (0xB000)", while an unlisted code such
 * as 0x0001 gives "0x0001" alone.
 */
public class Status {

	public static final int Success = 0x0000;
	public static final int Pending = 0xFF00;
	public static final int PendingWarning = 0xFF01;
	public static final int Cancel = 0xFE00;
	public static final int AttributeListError = 0x0107;
	public static final int AttributeValueOutOfRange = 0x0116;
	public static final int ProcessingFailure = 0x0110;
	public static final int DuplicateSOPInstance = 0x0111;
	public static final int NoSuchObjectInstance = 0x0112;
	public static final int NoSuchEventType = 0x0113;
	public static final int NoSuchArgument = 0x0114;
	public static final int InvalidArgumentValue = 0x0115;
	public static final int InvalidObjectInstance = 0x0117;
	public static final int NoSuchSOPClass = 0x0118;
	public static final int ClassInstanceConflict = 0x0119;
	public static final int MissingAttribute = 0x0120;
	public static final int MissingAttributeValue = 0x0121;
	public static final int SOPClassNotSupported = 0x0122;
	public static final int NoSuchActionType = 0x0123;
	public static final int NotAuthorized = 0x0124;
	public static final int DuplicateInvocation = 0x0210;
	public static final int UnrecognizedOperation = 0x0211;
	public static final int MistypedArgument = 0x0212;
	public static final int ResourceLimitation = 0x0213;
	public static final int OutOfResources = 0xA700;
	public static final int MoveDestinationUnknown = 0xA801;
	public static final int DataSetDoesNotMatchSOPClassError = 0xA900;
	public static final int CoercionOfDataElements = 0xB000;
	public static final int ElementsDiscarded = 0xB006;
	public static final int DataSetDoesNotMatchSOPClassWarning = 0xB007;
	public static final int CannotUnderstand = 0xC000;

	/**
	 * The status by name (e.g. "Success (0x0000)"), or its code in hex where it has no name here.
	 */
	public static String toString(int status) {
		String code = String.format("0x%04X", status);
		for (java.lang.reflect.Field f : Status.class.getFields()) {
			try {
				if (f.getType() == int.class && f.getInt(null) == status) return f.getName() + " (" + code + ")";
			} catch (IllegalAccessException e) {
				// public constants only
			}
		}
		return code;
	}
}
