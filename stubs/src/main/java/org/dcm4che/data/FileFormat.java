/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * The format of a DICOM stream to read.
 */
public enum FileFormat {
	/** Part 10 file: 128 byte preamble, "DICM", file meta information, data set. */
	DICOM_FILE
}
