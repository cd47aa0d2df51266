package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener;

import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;

/**
 * 	Handlers for the Patient Policy editor.
 *
 */
public interface PatientPolicyEditorListener
{
	/**
	 * 	Called when the Patient Policy editor finishes.
	 *
	 * @param patientPolicy
	 */
	public void onFinish(PolicySet patientPolicy);

	/**
	 * 	Called when the Patient Policy editor is cancelled.
	 *
	 * @param patientPolicy
	 */
	public void onCancel(PolicySet patientPolicy);

	/**
	 * 	Called when a policy is created or edited
	 * in the Patient Policy editor.
	 *
	 * @param existingPolicy
	 */
	public void onCreate(PolicySet existingPolicy);
}
