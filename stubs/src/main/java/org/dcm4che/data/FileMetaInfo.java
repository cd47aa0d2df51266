/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * The file meta information (group 0002) of a DICOM file.
 */
public class FileMetaInfo extends Dataset {

	FileMetaInfo() {
	}

	/**
	 * @return the Transfer Syntax UID (0002,0010) the data set is encoded in
	 */
	public String getTransferSyntaxUID() {
		return getString(0x00020010);
	}
}
