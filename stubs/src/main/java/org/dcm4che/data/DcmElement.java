/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no package registry serves: only the members
 * the project calls, reading and writing DICOM Part 10 files (Implicit and Explicit VR Little Endian).
 */
package org.dcm4che.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One element of a data set: tag, VR and value (bytes), or the items of a sequence.
 */
public class DcmElement {

	final int tag;
	final String vr;
	final byte[] value;
	final List<Dataset> items;

	DcmElement(int tag, String vr, byte[] value) {
		this.tag = tag;
		this.vr = vr;
		this.value = value;
		this.items = null;
	}

	DcmElement(int tag) {
		this.tag = tag;
		this.vr = "SQ";
		this.value = null;
		this.items = new ArrayList<Dataset>();
	}

	/**
	 * @return the value multiplicity: the number of items of a sequence, of backslash separated
	 *         text values, or of binary values
	 */
	public int vm(SpecificCharacterSet cs) {
		if (items != null) {
			return items.size();
		}
		if (value == null || value.length == 0) {
			return 0;
		}
		switch (vr) {
			case "US": case "SS": return value.length / 2;
			case "UL": case "SL": case "FL": case "AT": return value.length / 4;
			case "FD": return value.length / 8;
			case "OB": case "OW": case "OF": case "OD": case "OL": case "UN": case "UT": case "LT": case "ST": return 1;
			default:
				int vm = 1;
				for (byte b : value) {
					if (b == '\\') {
						vm++;
					}
				}
				return vm;
		}
	}

	/**
	 * @return the item of a sequence, null when there is no such item
	 */
	public Dataset getItem(int index) {
		return items != null && index < items.size() ? items.get(index) : null;
	}
}
