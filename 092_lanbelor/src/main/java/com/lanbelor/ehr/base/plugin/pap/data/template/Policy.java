/*
 * Holds one policy of a policy set: its id, description attribute, target and ordered rule list.
 * The getters hand out the live objects, so callers change a policy through them.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A policy of a policy set: its target and rules.
 */
public class Policy implements Serializable {
	private static final long serialVersionUID = 1L;

	private String policyId;
	private Attribute description;
	private Target target = new Target();
	private ArrayList<Rule> ruleList = new ArrayList<Rule>();

	public Policy() {
	}

	public Policy(String policyId, Attribute description) {
		this.policyId = policyId;
		this.description = description;
	}

	/**
	 * Deep copy: the target and each rule are copied, and a null description stays null, so edits
	 * to the copy leave the original alone.
	 */
	public Policy(Policy other) {
		this(other.policyId, Rule.copy(other.description));
		this.target = new Target(other.target);
		for (Rule rule : other.ruleList)
			ruleList.add(new Rule(rule));
	}

	public String getPolicyId() {
		return policyId;
	}

	public Attribute getDescription() {
		return description;
	}

	public Target getTarget() {
		return target;
	}

	public List<Rule> getRuleList() {
		return ruleList;
	}
}
