/*
 * Holds one Multimedia object for an observation media entry; the field starts null and changes
 * only through its setter.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.Multimedia;

/**
 * An observation media entry (observationMedia).
 */
public class ObservationMedia extends Entry {

	private Multimedia objMultimedia;

	public Multimedia getObjMultimedia() {
		return objMultimedia;
	}

	public void setObjMultimedia(Multimedia objMultimedia) {
		this.objMultimedia = objMultimedia;
	}
}
