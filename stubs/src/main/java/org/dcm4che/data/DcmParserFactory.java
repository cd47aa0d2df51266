/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.io.InputStream;

public class DcmParserFactory {

	private static final DcmParserFactory INSTANCE = new DcmParserFactory();

	public static DcmParserFactory getInstance() {
		return INSTANCE;
	}

	public DcmParser newDcmParser(InputStream in) {
		return new DcmParser(in);
	}
}
