package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;

import java.util.Date;

/**
 * Provides methods to format a date entered in the defined format to a CDA date.
 * 
 * 
 */
public class DateTimeMapper {

	protected String strDateFormat;
	protected String strTimeFormat;
	protected String strDateTimeFormat;
	protected String strCdaDateTimeFormat;
	protected DateTimeFormat objDateTimeFormat;
	protected DateTimeFormat objCdaDateTimeFormat;

	private static DateTimeMapper objInstance = null;

	/**
	 * The shared mapper of the header sections, made with the configuration's patterns at its first use.
	 */
	public static DateTimeMapper getInstance() {
		if (objInstance == null)
			objInstance = new DateTimeMapper();
		return objInstance;
	}

	/**
	 * The patterns come from MainForm's configuration, which must already be loaded.
	 */
	public DateTimeMapper() {
		try {
			this.strDateFormat = MainForm.getInstance().getConfiguration().getStringValue(
					ConstConfiguration.PARENTS_General, ConstConfiguration.STR_DateFormat);
			this.strTimeFormat = MainForm.getInstance().getConfiguration().getStringValue(
					ConstConfiguration.PARENTS_General, ConstConfiguration.STR_TimeFormat);
			this.strDateTimeFormat = MainForm.getInstance().getConfiguration().getStringValue(
					ConstConfiguration.PARENTS_General, ConstConfiguration.STR_DateTimeFormat);
		} catch (ConfigurationException e) {
			e.printStackTrace();

			// All three are reset together, so a failure on the time key also discards a date
			// format that was read successfully.
			this.strDateFormat = "dd.MM.yyyy";
			this.strTimeFormat = "HH:mm";
			this.strDateTimeFormat = "dd.MM.yyyy HH:mm";
		}

		// Display formatting, parsing and DateBox all use only the combined pattern.
		this.objDateTimeFormat = DateTimeFormat.getFormat(this.strDateTimeFormat);
		// Z appends the offset. For example, 31.03.2000 14:05:00 at UTC+1 becomes
		// 20000331140500+0100, which is 19 characters.
		this.strCdaDateTimeFormat = "yyyyMMddHHmmssZ";
		this.objCdaDateTimeFormat = DateTimeFormat.getFormat(this.strCdaDateTimeFormat);

	}

	/**
	 * Formats a Date to the format in the configuration file; default: dd.MM.yyyy HH:mm
	 *
	 * @param datDate	The date which should be formatted
	 *
	 * @return			The formatted date
	 *
	 * @throws Exception
	 */
	public String formatDate(Date datDate) throws Exception {
		// null becomes an empty string, whereas formatDate(String) maps null to null.
		if (datDate != null) {
			return this.objDateTimeFormat.format(datDate);
		} else {
			return "";
		}
	}

	/**
	 * Formats a Date to the CDA format yyyyMMddHHmmssZ.
	 * 
	 * @param datDate	The date which should be formatted
	 * 
	 * @return			The formatted date
	 * 
	 * @throws Exception
	 */
	public String formatCdaDate(Date datDate) throws Exception {
		if (datDate != null) {
			return this.objCdaDateTimeFormat.format(datDate);
		} else {
			return "";
		}
	}

	/**
	 * Formats a CDA date to a Date.
	 * 
	 * @param strDate	The CDA date which should be formatted
	 * 
	 * @return			The formatted CDA date
	 * 
	 * @throws Exception
	 */
	public Date formatCdaDate(String strDate) throws Exception {

		if (strDate != null) {
			// Dispatch is by length only. 8 is a date, 12 adds hour and minute, 14 adds seconds,
			// and 17 and 19 add a five-character offset. A listed length that does not match its
			// pattern makes parse throw.
			switch (strDate.length()) {
				case 8: // yyyyMMdd
					return DateTimeFormat.getFormat("yyyyMMdd").parse(strDate);
				case 12: // yyyyMMddHHmm
					return DateTimeFormat.getFormat("yyyyMMddHHmm").parse(strDate);
				case 14: // yyyyMMddHHmmss
					return DateTimeFormat.getFormat("yyyyMMddHHmmss").parse(strDate);
				case 17: // yyyyMMddHHmmZ
					return DateTimeFormat.getFormat("yyyyMMddHHmmZ").parse(strDate);
				case 19: // yyyyMMddHHmmssZ
					return DateTimeFormat.getFormat("yyyyMMddHHmmssZ").parse(strDate);
				// Any other length, such as 10, is logged and yields null.
				default:
					MainForm.getInstance().logger.info(
							"Cannot parse the Date " + strDate + ".");
					return null;
			}
		}
		return null;
	}

	/**
	 * Formats the String to a Date.
	 * 
	 * @param strDate	The string that should be formatted
	 * 
	 * @return			The Date
	 * 
	 * @throws Exception
	 */
	public Date formatDate(String strDate) throws Exception {
		// An empty string is not treated like null; parse throws on it.
		if (strDate != null) {
			return this.objDateTimeFormat.parse(strDate);
		} else {
			return null;
		}
	}

	/**
	 * Validates the given date for the correct format.
	 * 
	 * @param strDate			The date that should be validated.
	 * @param bolIsRequired 	Is the date required or not
	 * 
	 * @return					True if the date is valid or false if the date is invalid
	 * 
	 * @throws Exception
	 */
	public boolean validateDate(String strDate, boolean bolIsRequired) throws Exception {
		try {

			// Empty input is valid only when the date is optional.
			if (strDate == null || strDate.equals("")) {
				if (bolIsRequired) {
					return false;
				} else {
					return true;
				}
			}

			// Map date:
			Date datDate = formatDate(strDate);
			// The round trip also rejects input without leading zeros. Under dd.MM.yyyy, 1.3.2000
			// reformats to 01.03.2000 and fails the comparison below.
			String strFormattedDate = formatDate(datDate);
			// A year with more than four digits, such as 10000, fails the length check.
			String strYear = DateTimeFormat.getFormat("yyyy").format(datDate);
			MainForm.getInstance().logger.info(
					"validateDate: Mapped the date " + strDate + " to [" + datDate + " / "
							+ strFormattedDate + " (year=" + strYear + ")].");

			// The year must have four digits:
			if (strYear.length() != 4) {
				return false;
			}
			// Check if reformatted date not equals original one:
			// Date is like 31.33.2000: invalid
			if (!strDate.equals(strFormattedDate)) {
				return false;
			}
		} catch (Exception e) {
			// Parse errors count as invalid here instead of reaching the caller.
			e.printStackTrace();
			MainForm.getInstance().logger.warning("Invalid date " + strDate + ".");
			return false;
		}

		return true;
	}

	/**
	 * Sets format of a DateBox.
	 * 
	 * @param datDateBox	The DateBox
	 * 
	 * @throws Exception
	 */
	public void setDateTimeFormat(DateBox datDateBox) throws Exception {
		// The box shows the same pattern that validateDate and formatDate(String) expect.
		datDateBox.setFormat(new DateBox.DefaultFormat(this.objDateTimeFormat));
	}

	/**
	 * Checks whether the event is valid with two given Date objects. DateFrom is valid if it is
	 * before DateTo.
	 *
	 * @param objDateFrom	DateFrom
	 * @param objDateTo		DateTo
	 *
	 * @return				false if DateFrom is after DateTo and true if DateFrom is before DateTo
	 *
	 * @throws Exception
	 */
	public boolean validateDateRange(Date objDateFrom, Date objDateTo) throws Exception {
		boolean bolIsValid = true;
		int intCompare;

		// Both dates set: from after to is invalid, and equal dates are valid. Only to set is
		// invalid. Only from set, or neither set, is valid.
		if (objDateFrom != null && objDateTo != null) {
			intCompare = objDateFrom.compareTo(objDateTo);
			if (intCompare > 0) {
				bolIsValid = false;
			}
		} else {
			if (objDateFrom == null && objDateTo != null) {
				bolIsValid = false;
			}
		}

		return bolIsValid;
	}

	/**
	 * This method checks whether the event is active or finished.
	 *
	 * @param datDateFrom	The date at which the event started
	 * @param datDateTo		The date at which the event finished
	 *
	 * @return				True if the event is active or finished, otherwise false
	 *
	 * @throws Exception
	 */
	public boolean isEventActiveOrFinished(Date datDateFrom, Date datDateTo) throws Exception {

		// A start date decides the result whenever it is present, even if the end date is still in
		// the future. The end date counts only without a start, and a date equal to now counts as
		// started.
		if (datDateFrom != null) {
			int intResult = isDateInFuture(datDateFrom);
			if (intResult <= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (datDateTo != null) {
				int intResult = isDateInFuture(datDateTo);
				if (intResult <= 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns a positive (date in future) or a negative (date in past) value to the
	 * actual date. The result is 0, if the date is null or equals the actual date.
	 *
	 * @param datDate		A date
	 *
	 * @return				Positive or negative value
	 *
	 * @throws Exception
	 */
	public int isDateInFuture(Date datDate) throws Exception {
		if (datDate == null) {
			return 0;
		}
		// The comparison includes the time of day, so a date earlier today counts as past.
		return datDate.compareTo(new Date());
	}

}
