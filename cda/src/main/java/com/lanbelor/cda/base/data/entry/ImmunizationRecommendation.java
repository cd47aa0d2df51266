package com.lanbelor.cda.base.data.entry;

import java.util.Date;

/**
 * A recommended immunization (an immunization in intent mood) with its time span.
 */
public class ImmunizationRecommendation extends Immunization {

	private Date endTime;

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
