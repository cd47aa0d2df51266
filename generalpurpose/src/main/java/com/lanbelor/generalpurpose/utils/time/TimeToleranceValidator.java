package com.lanbelor.generalpurpose.utils.time;

import java.util.Calendar;
import java.util.Date;

/**
 * Checks that a time lies within tolerances around a reference time: no further in the past than
 * the past tolerance, no further in the future than the future tolerance. A tolerance is given as
 * "&lt;amount&gt;.&lt;unit&gt;" (e.g. "1.second", "5.minutes", "2.days"; units millisecond, second,
 * minute, hour, day, week, month, year, singular or plural); a tolerance not given is not checked.
 */
public class TimeToleranceValidator {

	private final String pastToleranceInput;
	private final String futureToleranceInput;
	private final int[] pastTolerance;
	private final int[] futureTolerance;

	public TimeToleranceValidator(String pastTolerance, String futureTolerance) {
		this.pastToleranceInput = pastTolerance;
		this.futureToleranceInput = futureTolerance;
		this.pastTolerance = parse(pastTolerance);
		this.futureTolerance = parse(futureTolerance);
	}

	/**
	 * Whether the time is not after the reference plus the future tolerance.
	 */
	public boolean futureValid(Date time, Date reference) {
		if (futureTolerance == null)
			return true;
		return !time.after(shift(reference, futureTolerance, 1));
	}

	/**
	 * Whether the time is not before the reference minus the past tolerance.
	 */
	public boolean pastValid(Date time, Date reference) {
		if (pastTolerance == null)
			return true;
		return !time.before(shift(reference, pastTolerance, -1));
	}

	public String pastToleranceInput() {
		return pastToleranceInput;
	}

	public String futureToleranceInput() {
		return futureToleranceInput;
	}

	/**
	 * The reference time minus the tolerance (e.g. "30.days").
	 */
	public static Date before(String tolerance, Date reference) {
		return shift(reference, parse(tolerance), -1);
	}

	private static Date shift(Date reference, int[] tolerance, int sign) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(reference);
		cal.add(tolerance[1], sign * tolerance[0]);
		return cal.getTime();
	}

	/**
	 * The amount and Calendar field of a tolerance text, null for none.
	 */
	private static int[] parse(String tolerance) {
		if (tolerance == null)
			return null;
		int dot = tolerance.indexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("tolerance '" + tolerance + "' is not <amount>.<unit>");
		int amount = Integer.parseInt(tolerance.substring(0, dot).trim());
		String unit = tolerance.substring(dot + 1).trim().toLowerCase();
		if (unit.endsWith("s"))
			unit = unit.substring(0, unit.length() - 1);
		int field;
		switch (unit) {
			case "millisecond": field = Calendar.MILLISECOND; break;
			case "second": field = Calendar.SECOND; break;
			case "minute": field = Calendar.MINUTE; break;
			case "hour": field = Calendar.HOUR_OF_DAY; break;
			case "day": field = Calendar.DAY_OF_MONTH; break;
			case "week": field = Calendar.WEEK_OF_YEAR; break;
			case "month": field = Calendar.MONTH; break;
			case "year": field = Calendar.YEAR; break;
			default: throw new IllegalArgumentException("unknown unit in tolerance '" + tolerance + "'");
		}
		return new int[] {amount, field};
	}
}
