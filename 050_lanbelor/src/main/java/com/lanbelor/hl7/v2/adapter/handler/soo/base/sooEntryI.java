package com.lanbelor.hl7.v2.adapter.handler.soo.base;

/**
 * Minimal view of an entry: the patient ID and the encounter it belongs to.
 */
public interface sooEntryI {
	/**
	 * Returns the Kis PatientID of this entry
	 * @return
	 */
	public String getKISPatientID ();

	/**
	 * Returns the encounter of this entry
	 * @return
	 */
	public String getEncounter();
	
}
