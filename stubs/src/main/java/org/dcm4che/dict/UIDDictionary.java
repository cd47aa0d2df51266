/*
 * Stand-in for dcm4che 1.x (org.dcm4che.dict), which no package registry serves: the dictionary of the DICOM UIDs
 * by their names.
 */
package org.dcm4che.dict;

public interface UIDDictionary {

	/** A UID with its name. */
	class Entry {
		public final String uid;
		public final String name;

		public Entry(String uid, String name) {
			this.uid = uid;
			this.name = name;
		}
	}

	/**
	 * The entry of the UID; an unknown UID is its own name.
	 */
	Entry lookup(String uid);
}
