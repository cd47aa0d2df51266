/*
 * Keeps one cancer diagnosis in independent fields, each null until set, on top of the id and
 * template ids inherited from Entry. Behaviour, best method and laterality are each a Qualifier,
 * so they carry a name concept together with a value, while the histologic type is a bare Value
 * and the site a bare concept.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Qualifier;
import com.lanbelor.cda.base.data.Value;

import java.util.Date;

/**
 * A cancer diagnosis entry: the diagnosis with its histologic type, behaviour, method of diagnosis, laterality and site.
 */
public class CancerDiagnosis extends Entry {

	/**
	 * The diagnosis code itself. Unlike Diagnosis, this class has no hasValue, so callers must
	 * check each field for null themselves.
	 */
	private ConceptDescriptor cancerDiagnosis;
	private Value histologicType;
	private Qualifier behavior;
	private Qualifier bestMethod;
	private Qualifier laterality;
	private ConceptDescriptor targetSiteCode;
	private String description;
	/**
	 * Start and end of the diagnosis time. Either may be null, and nothing checks that the end is
	 * not before the start.
	 */
	private Date effectiveTime;
	private Date endTime;

	public ConceptDescriptor getCancerDiagnosis() {
		return cancerDiagnosis;
	}

	public void setCancerDiagnosis(ConceptDescriptor cancerDiagnosis) {
		this.cancerDiagnosis = cancerDiagnosis;
	}

	public Value getHistologicType() {
		return histologicType;
	}

	public void setHistologicType(Value histologicType) {
		this.histologicType = histologicType;
	}

	public Qualifier getBehavior() {
		return behavior;
	}

	public void setBehavior(Qualifier behavior) {
		this.behavior = behavior;
	}

	/**
	 * The best method of diagnosis.
	 */
	public Qualifier getBestMethod() {
		return bestMethod;
	}

	public void setBestMethod(Qualifier bestMethod) {
		this.bestMethod = bestMethod;
	}

	public Qualifier getLaterality() {
		return laterality;
	}

	public void setLaterality(Qualifier laterality) {
		this.laterality = laterality;
	}

	public ConceptDescriptor getTargetSiteCode() {
		return targetSiteCode;
	}

	public void setTargetSiteCode(ConceptDescriptor targetSiteCode) {
		this.targetSiteCode = targetSiteCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
