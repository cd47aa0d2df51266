package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener;

/**
 * 	Signifies the start of a policy request,
 * and when its result arrives.
 *
 */
public interface PatientPolicyTransactionListener
{
	/**
	 * None of these calls carries data; implementations must track any state themselves.
	 */
	public void onPolicyStore();

	public void onPolicyStoreResult();

	public void onPolicyQuery();

	public void onPolicyQueryResult();
}
