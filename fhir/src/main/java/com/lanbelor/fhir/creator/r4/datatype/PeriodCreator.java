package com.lanbelor.fhir.creator.r4.datatype;

import java.util.Date;

import org.hl7.fhir.r4.model.Period;

/**
 * Creates R4 Periods.
 */
public class PeriodCreator
{
	/**
	 * A period of start and end; a bound given as null stays open.
	 */
	public static Period createPeriod(Date start, Date end)
	{
		Period p = new Period();
		if (start != null) p.setStart(start);
		if (end != null) p.setEnd(end);
		return p;
	}
}
