/*
 * Holds one coverage entry of the payers section as an Entry: the policy id, the coverage type
 * code, the health plan and three parties tied to the policy. The fields are plain references with
 * no checks, so any of them may be null until it is set.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;

/**
 * A payer (coverage) entry of the payers section.
 */
public class Payer extends Entry {

	private Identifier policyId;
	private ConceptDescriptor coverageType;
	private HealthPlan healthPlan;
	/**
	 * The three MedicalPerson fields are separate roles: the party that pays, the subscriber who
	 * holds the policy, and the member it covers. Nothing stops the same person from being set in
	 * more than one of them.
	 */
	private MedicalPerson coveragePayer;
	private MedicalPerson policySubscriber;
	private MedicalPerson policyMember;

	public Identifier getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Identifier policyId) {
		this.policyId = policyId;
	}

	public ConceptDescriptor getCoverageType() {
		return coverageType;
	}

	public void setCoverageType(ConceptDescriptor coverageType) {
		this.coverageType = coverageType;
	}

	public HealthPlan getHealthPlan() {
		return healthPlan;
	}

	public void setHealthPlan(HealthPlan healthPlan) {
		this.healthPlan = healthPlan;
	}

	public MedicalPerson getCoveragePayer() {
		return coveragePayer;
	}

	public void setCoveragePayer(MedicalPerson coveragePayer) {
		this.coveragePayer = coveragePayer;
	}

	public MedicalPerson getPolicySubscriber() {
		return policySubscriber;
	}

	public void setPolicySubscriber(MedicalPerson policySubscriber) {
		this.policySubscriber = policySubscriber;
	}

	public MedicalPerson getPolicyMember() {
		return policyMember;
	}

	public void setPolicyMember(MedicalPerson policyMember) {
		this.policyMember = policyMember;
	}
}
