package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

/**
 * Interface to implement that the user is informed that the form was submitted.
 */
public interface FormSubmissionListener {

	/**
	 * Store unique id
	 * @param strName
	 * @param strUniqueID
	 */
	public void storeUniqueID(String strName, String strUniqueID);

	/**
	 * Method which is invoke if the form is submit
	 */
	public void onFormSubmission();

	/**
	 * Method which is invoke if the form submit is canceled
	 */
	public void onFormSubmissionCancel();

	/**
	 * Get global visit number
	 */
	public String getGlobalVisitNumber();
}
