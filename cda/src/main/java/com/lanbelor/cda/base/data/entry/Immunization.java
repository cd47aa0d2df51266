package com.lanbelor.cda.base.data.entry;

import com.lanbelor.constant.EnumStatusCode;
import java.util.Date;

/**
 * An immunization (substance administration of a vaccine).
 */
public class Immunization extends Entry {

	private EnumStatusCode statusCode;
	private Date effectiveTime;
	private Product immunization;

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
}
