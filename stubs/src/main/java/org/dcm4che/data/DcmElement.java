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
	/** The data set a sequence made by Dataset.putSQ belongs to. */
	Dataset owner = null;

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
	 * @return the value multiplicity without a character set (that of the default repertoire)
	 */
	public int vm() {
		return vm(null);
	}

	/**
	 * @return the item of a sequence, null when there is no such item
	 */
	public Dataset getItem(int index) {
		return items != null && index < items.size() ? items.get(index) : null;
	}

	/**
	 * @return the number of items of a sequence (0 for other elements)
	 */
	public int countItems() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Adds an empty item to a sequence.
	 */
	public Dataset addNewItem() {
		Dataset item = new Dataset();
		item.parent = owner;
		items.add(item);
		return item;
	}

	/**
	 * The value as text: text VRs as they are, binary VRs as numbers, other bytes by length.
	 */
	String valueText(SpecificCharacterSet cs) {
		if (value == null) {
			return "";
		}
		switch (vr) {
			case "US":
				StringBuilder us = new StringBuilder();
				for (int i = 0; i + 1 < value.length; i += 2) {
					us.append(us.length() > 0 ? "\\" : "").append((value[i] & 0xFF) | ((value[i + 1] & 0xFF) << 8));
				}
				return us.toString();
			case "UL":
				StringBuilder ul = new StringBuilder();
				for (int i = 0; i + 3 < value.length; i += 4) {
					ul.append(ul.length() > 0 ? "\\" : "").append(((value[i] & 0xFFL) | ((value[i + 1] & 0xFFL) << 8) | ((value[i + 2] & 0xFFL) << 16) | ((value[i + 3] & 0xFFL) << 24)));
				}
				return ul.toString();
			case "OB": case "OW": case "OF": case "OD": case "OL": case "UN": case "SS": case "SL": case "FL": case "FD": case "AT":
				return value.length + " bytes";
			default:
				return new String(value, cs.charset).replaceAll("[\\s\\u0000]+$", "");
		}
	}

	/**
	 * @return the value bytes (little endian as read), null for a sequence
	 */
	public java.nio.ByteBuffer getByteBuffer() {
		return value == null ? null : java.nio.ByteBuffer.wrap(value).order(java.nio.ByteOrder.LITTLE_ENDIAN);
	}
}
