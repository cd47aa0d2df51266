/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The VRs of the data elements the project sets by tag alone (PS3.6); other tags are LO.
 */
final class DcmVR {

	private static final Map<Integer, String> VR = new HashMap<Integer, String>();

	static {
		String[] defs = {
			"00000002 UI", "00000003 UI", "00000100 US", "00000110 US", "00000120 US", "00000600 AE", "00000700 US", "00000800 US",
			"00000900 US", "00000902 LO", "00001000 UI", "00001001 UI", "00001002 US", "00001008 US", "00001020 US", "00001021 US",
			"00001022 US", "00001023 US",
			"00080005 CS", "00080012 DA", "00080013 TM", "00080016 UI", "00080018 UI", "00080020 DA", "00080021 DA", "00080023 DA",
			"00080030 TM", "00080031 TM", "00080033 TM", "00080050 SH", "00080052 CS", "00080054 AE", "00080056 CS", "00080060 CS",
			"00080061 CS", "00080070 LO", "00080080 LO", "00080090 PN", "00080100 SH", "00080102 SH", "00080103 SH", "00080104 LO",
			"00081030 LO", "0008103E LO", "00081115 SQ", "00081150 UI", "00081155 UI", "00081199 SQ",
			"00100010 PN", "00100020 LO", "00100021 LO", "00100030 DA", "00100040 CS",
			"0020000D UI", "0020000E UI", "00200010 SH", "00200011 IS", "00200013 IS", "00201206 IS", "00201208 IS", "00201209 IS",
			"0040A010 CS", "0040A040 CS", "0040A043 SQ", "0040A050 CS", "0040A160 UT", "0040A168 SQ", "0040A370 SQ", "0040A372 SQ",
			"0040A375 SQ", "0040A491 CS", "0040A493 CS", "0040A504 SQ", "0040A730 SQ", "0040DB00 CS",
			"00081160 IS", "00080105 CS", "0040A123 PN", "0040E011 UI", "00280010 US", "00280011 US", "00280100 US", "7FE00010 OW"
		};
		for (String d : defs) {
			VR.put(Integer.parseUnsignedInt(d.substring(0, 8), 16), d.substring(9));
		}
	}

	private DcmVR() {
	}

	static String vrOf(int tag) {
		String vr = VR.get(tag);
		return vr != null ? vr : "LO";
	}

	/**
	 * The VR of an element read in Implicit VR: from the dictionary, UN for other tags.
	 */
	static String implicitVR(int tag) {
		String vr = VR.get(tag);
		return vr != null ? vr : "UN";
	}
}
