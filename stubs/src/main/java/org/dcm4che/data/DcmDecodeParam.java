/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * How a data set to read is encoded: by its transfer syntax, Implicit or Explicit VR Little Endian.
 */
public class DcmDecodeParam {

	final boolean explicitVR;

	private DcmDecodeParam(boolean explicitVR) {
		this.explicitVR = explicitVR;
	}

	/**
	 * @throws IllegalArgumentException for Big Endian and Deflated transfer syntaxes, which are not
	 *         supported
	 */
	public static DcmDecodeParam valueOf(String tsuid) {
		return new DcmDecodeParam(DcmEncodeParam.valueOf(tsuid).explicitVR);
	}

	public boolean isExplicitVR() {
		return explicitVR;
	}
}
