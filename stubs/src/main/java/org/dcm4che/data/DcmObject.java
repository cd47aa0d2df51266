/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

/**
 * What a data set and a DIMSE command have in common: elements read by tag.
 */
public abstract class DcmObject {

	/**
	 * @return the first value of a text element without padding, null when the element is missing
	 *         or empty
	 */
	public abstract String getString(int tag);
}
