package com.lanbelor.gwt.ehr.gui.client.patient.search;

/**
 * This interface is a listener for the patient administration: the options to link, merge or remove the patient.
 */
public interface PatientAdministrationListener
{
	/**
	 * This method is called if the patients are linked.
	 */
	public void onLink();
	
	/**
	 * This method is called if the patient(s) are merged.
	 */
	public void onMerge();

	/**
	 * This method is called if the selected patient is removed.
	 * @return should the selected patient be removed in the patient search results list?
	 */
	public boolean onRemove();
}
