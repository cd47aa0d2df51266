/*
 * Holds one rule: its id, description, effect attribute, target and optional condition. The copy
 * constructor and the package-level copy helper, which Policy and PolicySet also use, let a
 * template be duplicated without sharing mutable parts.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;

/**
 * A rule of a policy: its effect ("Permit" or "Deny"), target and condition.
 */
public class Rule implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ruleId;
	private Attribute description;
	private Attribute effect;
	private Target target = new Target();
	private Condition condition;

	public Rule() {
	}

	public Rule(String ruleId, Attribute description, Attribute effect, Condition condition) {
		this.ruleId = ruleId;
		this.description = description;
		this.effect = effect;
		this.condition = condition;
	}

	/**
	 * A null condition stays null; otherwise its Apply is copied into a fresh Condition. The
	 * target is copied after this() because that constructor keeps the default empty one.
	 */
	public Rule(Rule other) {
		this(other.ruleId, copy(other.description), copy(other.effect),
				other.condition == null ? null : new Condition(new Apply(other.condition.getApply())));
		this.target = new Target(other.target);
	}

	/**
	 * Null-tolerant Attribute copy: null in, null out.
	 */
	static Attribute copy(Attribute attribute) {
		return attribute == null ? null : new Attribute(attribute);
	}

	public String getRuleId() {
		return ruleId;
	}

	public Attribute getDescription() {
		return description;
	}

	public Attribute getEffect() {
		return effect;
	}

	public Target getTarget() {
		return target;
	}

	public Condition getCondition() {
		return condition;
	}
}
