/*
 * Holds one immunization entry as mutable fields, each null or false until set, on top of the id
 * and template ids from Entry. The given vaccine is a Product, while the case of no vaccine given
 * is told by negationInd together with the noImmunization code. ImmunizationRecommendation extends
 * this class and adds an end time.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.constant.EnumStatusCode;
import java.util.Date;

/**
 * An immunization (substance administration of a vaccine).
 */
public class Immunization extends Entry {

	private EnumStatusCode statusCode;
	private Date effectiveTime;
	private Product immunization;
	private ConceptDescriptor noImmunization;
	/**
	 * A primitive boolean, so it defaults to false and cannot be null. Nothing in this class ties
	 * it to noImmunization or immunization, so setting one leaves the others as they were.
	 */
	private boolean negationInd;
	private String description;
	/**
	 * A single Value, so a dose can carry a unit code beside its number.
	 */
	private Value doseQuantity;
	private ConceptDescriptor routeOfAdministration;
	private ConceptDescriptor approachSiteCode;

	public EnumStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(EnumStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Product getImmunization() {
		return immunization;
	}

	public void setImmunization(Product immunization) {
		this.immunization = immunization;
	}

	/**
	 * The code that tells that no immunization was given.
	 */
	public ConceptDescriptor getNoImmunization() {
		return noImmunization;
	}

	public void setNoImmunization(ConceptDescriptor noImmunization) {
		this.noImmunization = noImmunization;
	}

	/**
	 * Whether the immunization was not given.
	 */
	public boolean isNegationInd() {
		return negationInd;
	}

	public void setNegationInd(boolean negationInd) {
		this.negationInd = negationInd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Value getDoseQuantity() {
		return doseQuantity;
	}

	public void setDoseQuantity(Value doseQuantity) {
		this.doseQuantity = doseQuantity;
	}

	public ConceptDescriptor getRouteOfAdministration() {
		return routeOfAdministration;
	}

	public void setRouteOfAdministration(ConceptDescriptor routeOfAdministration) {
		this.routeOfAdministration = routeOfAdministration;
	}

	public ConceptDescriptor getApproachSiteCode() {
		return approachSiteCode;
	}

	public void setApproachSiteCode(ConceptDescriptor approachSiteCode) {
		this.approachSiteCode = approachSiteCode;
	}
}
