package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A policy set template: the consent editor makes policy sets of the patient from it.
 */
public class PolicyTemplate implements Serializable {
	private static final long serialVersionUID = 1L;

	private String templateName;
	private PolicySet template;
	private ArrayList<PolicySet> createdPolicySetList = new ArrayList<PolicySet>();

	public PolicyTemplate() {
	}

	public PolicyTemplate(String templateName, PolicySet template) {
		this.templateName = templateName;
		this.template = template;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * The policy sets made from this template.
	 */
	public ArrayList<PolicySet> getCreatedPolicySetList() {
		return createdPolicySetList;
	}

	/**
	 * Makes a new policy set of the template under the given id and keeps it among the created ones.
	 */
	public PolicySet createInstanceFromTemplate(String policySetId) {
		PolicySet policySet = new PolicySet(policySetId, template);
		createdPolicySetList.add(policySet);
		return policySet;
	}

	/**
	 * Drops the created policy set of that id.
	 */
	public void removeTemplateInstance(String policySetId) {
		for (int i = createdPolicySetList.size() - 1; i >= 0; i--)
			if (createdPolicySetList.get(i).getPolicySetId().equals(policySetId))
				createdPolicySetList.remove(i);
	}
}
