package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A patient's policy set (XACML-like): its target and policies, made from a policy template.
 */
public class PolicySet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String policySetId;
	private Attribute description;
	private Target target = new Target();
	private ArrayList<Policy> policyList = new ArrayList<Policy>();

	public PolicySet() {
	}

	public PolicySet(String policySetId, Attribute description) {
		this.policySetId = policySetId;
		this.description = description;
	}

	/**
	 * A copy of the other policy set under the given id, with values that change apart from it.
	 */
	public PolicySet(String policySetId, PolicySet other) {
		this(policySetId, Rule.copy(other.description));
		this.target = new Target(other.target);
		for (Policy policy : other.policyList)
			policyList.add(new Policy(policy));
	}

	public String getPolicySetId() {
		return policySetId;
	}

	public Attribute getDescription() {
		return description;
	}

	public Target getTarget() {
		return target;
	}

	public List<Policy> getPolicyList() {
		return policyList;
	}
}
