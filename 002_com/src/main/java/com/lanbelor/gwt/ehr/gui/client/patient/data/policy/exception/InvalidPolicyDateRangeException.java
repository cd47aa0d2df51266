/*
 * Checked exception that carries only a message; PatientPolicySelectionListener.onPolicySelection
 * declares it.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.exception;

public class InvalidPolicyDateRangeException
	extends Exception
{
	private static final long serialVersionUID = 1794215320236806032L;

	public InvalidPolicyDateRangeException(String exception)
	{
		super(exception);
	}
}
