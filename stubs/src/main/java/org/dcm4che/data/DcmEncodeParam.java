/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * How a data set is encoded: by the transfer syntax, Implicit or Explicit VR Little Endian
 * (encapsulated syntaxes encode the data set in Explicit VR Little Endian too).
 */
public class DcmEncodeParam {

	public static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";
	public static final String EXPLICIT_VR_LE = "1.2.840.10008.1.2.1";

	final boolean explicitVR;

	private DcmEncodeParam(boolean explicitVR) {
		this.explicitVR = explicitVR;
	}

	/**
	 * @throws IllegalArgumentException for Big Endian and Deflated transfer syntaxes, which are not
	 *         supported
	 */
	public static DcmEncodeParam valueOf(String tsuid) {
		if (IMPLICIT_VR_LE.equals(tsuid)) {
			return new DcmEncodeParam(false);
		}
		if ("1.2.840.10008.1.2.2".equals(tsuid) || "1.2.840.10008.1.2.1.99".equals(tsuid)) {
			throw new IllegalArgumentException("transfer syntax " + tsuid + " not supported");
		}
		return new DcmEncodeParam(true);
	}
}
