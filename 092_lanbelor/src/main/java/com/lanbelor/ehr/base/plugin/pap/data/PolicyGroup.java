package com.lanbelor.ehr.base.plugin.pap.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of the patient's consent: its ready-made policy sets and its templates; enableUpdate
 * marks that the patient changed the group.
 */
public class PolicyGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private String display;
	private ArrayList<PolicyPreset> policyPresetList = new ArrayList<PolicyPreset>();
	private ArrayList<PolicyTemplate> policyTemplateList = new ArrayList<PolicyTemplate>();
	private boolean enableUpdate;

	public PolicyGroup() {
	}

	public PolicyGroup(String display) {
		this.display = display;
	}

	public String getDisplay() {
		return display;
	}

	public ArrayList<PolicyPreset> getPolicyPresetList() {
		return policyPresetList;
	}

	public ArrayList<PolicyTemplate> getPolicyTemplateList() {
		return policyTemplateList;
	}

	public boolean isEnableUpdate() {
		return enableUpdate;
	}

	public void setEnableUpdate(boolean enableUpdate) {
		this.enableUpdate = enableUpdate;
	}
}
