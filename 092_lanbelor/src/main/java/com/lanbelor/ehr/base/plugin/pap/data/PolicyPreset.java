/*
 * A preset carries its exclusion ids, a selection flag and two effective dates. The dates start
 * null and change only through their setters, as the selection flag does. A preset made with the
 * no-argument constructor starts with an empty exclusion array, so its getter doesn't return null
 * unless another constructor stored one.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A ready-made policy set that the patient's consent selects or not, for a validity period; it
 * can't be combined with the policy sets it names.
 */
public class PolicyPreset implements Serializable {
	private static final long serialVersionUID = 1L;

	private String policySetId;
	private String description;
	/**
	 * Starts empty so a preset with no exclusions can still be iterated without a null check.
	 */
	private String[] notCombinableWithArray = new String[0];
	private boolean selected;
	private Date effectiveDateFrom;
	private Date effectiveDateTo;

	public PolicyPreset() {
	}

	public PolicyPreset(String policySetId, String description, String[] notCombinableWithArray) {
		this.policySetId = policySetId;
		this.description = description;
		// The array is stored as given, null included, and the getter returns that same array, so
		// later changes by the caller show through.
		this.notCombinableWithArray = notCombinableWithArray;
	}

	public String getPolicySetId() {
		return policySetId;
	}

	public String getDescription() {
		return description;
	}

	public String[] getNotCombinableWithArray() {
		return notCombinableWithArray;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Date getEffectiveDateFrom() {
		return effectiveDateFrom;
	}

	public void setEffectiveDateFrom(Date effectiveDateFrom) {
		this.effectiveDateFrom = effectiveDateFrom;
	}

	public Date getEffectiveDateTo() {
		return effectiveDateTo;
	}

	public void setEffectiveDateTo(Date effectiveDateTo) {
		this.effectiveDateTo = effectiveDateTo;
	}
}
