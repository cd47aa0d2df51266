/*
 * Receives a chosen policy preset and returns a boolean; an implementation may instead throw
 * InvalidPolicyDateRangeException.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener;

import com.lanbelor.ehr.base.plugin.pap.data.PolicyPreset;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.exception.InvalidPolicyDateRangeException;

public interface PatientPolicySelectionListener
{
	public boolean onPolicySelection(PolicyPreset policyPreset)
		throws InvalidPolicyDateRangeException;
}
