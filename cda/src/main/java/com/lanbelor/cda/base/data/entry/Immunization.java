package com.lanbelor.cda.base.data.entry;

import java.util.Date;

/**
 * An immunization (substance administration of a vaccine).
 */
public class Immunization extends Entry {

	private StatusCode statusCode;
	private Date effectiveTime;
	private Product immunization;

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(StatusCode statusCode) {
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
}
