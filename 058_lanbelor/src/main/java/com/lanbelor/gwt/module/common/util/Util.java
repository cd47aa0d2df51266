/*
 * Static helpers for a GWT fitness dashboard client. At class load, static blocks fill lookup
 * tables that map fitness data types to chart colours, observation codes, units and display names,
 * and that map aggregation and time-range enums to labels. Codes start from built-in defaults and
 * can later be overwritten from a configuration object. A JSON parser and a query creator are held
 * as shared singletons. The class also abbreviates large numbers and parses or formats timestamps
 * through the client's time zone. Every field is static, so all callers share the same maps, event
 * bus and parser.
 */
package com.lanbelor.gwt.module.common.util;

import static com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType.*;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DefaultDateTimeFormatInfo;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.gwt.module.clientconfiguration.module.fitnessdashboard.FitnessObservationCodes;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData_1_0_0;
import com.lanbelor.gwt.module.common.json.JSONParserFitnessData_3_0_1;
import com.lanbelor.gwt.module.common.query.FitnessDataQueryCreator;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.module.mvp.view.resources.ResourcesFitnessDashboardView;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Util {

	/**
	 * Shared, mutable user identifier; it starts empty and any caller may reassign it.
	 */
	public static String userID = "";

	//---------------- For Fitness Dashboard START ----------------------------

	private static String DEFAULT_VALUE_HEART_RATE = "HeartRate";
	/**
	 * Default observation codes that setFitnessCodesDefault writes into fitnessCodes at class
	 * load; these are declared above the static block because the block reads them.
	 */
	private static String DEFAULT_VALUE_DISTANCE = "DistanceWalkingRunning";
	private static String DEFAULT_VALUE_ENERGY_BURNED = "ActiveEnergyBurned";
	private static String DEFAULT_VALUE_STEP_COUNT = "StepCount";
	private static String DEFAULT_VALUE_BODY_FAT_PERCENTAGE = "BodyFatPercentage";
	private static String DEFAULT_VALUE_BODY_MASS = "BodyMass";
	private static String DEFAULT_VALUE_BODY_MASS_INDEX = "BodyMassIndex";
	private static String DEFAULT_VALUE_RESPIRATORY_RATE = "RespiratoryRate";
	private static String DEFAULT_VALUE_TEMPERATURE = "BodyTemperature";
	private static String DEFAULT_VALUE_BLOOD_PRESSURE_SYSTOLIC = "BloodPressureSystolic";
	private static String DEFAULT_VALUE_BLOOD_PRESSURE_DIASTOLIC = "BloodPressureDiastolic";
	private static String DEFAULT_VALUE_FLIGHTS_CLIMBED = "FlightsClimbed";

	/**
	 * Thresholds for formatSuffix, kept sorted so floorEntry finds the largest power of 1000 that
	 * does not exceed a value; 1E18 is the last step that fits in a long.
	 */
	private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

	static {
		suffixes.put(1_000L, "k");
		suffixes.put(1_000_000L, "M");
		suffixes.put(1_000_000_000L, "G");
		suffixes.put(1_000_000_000_000L, "T");
		suffixes.put(1_000_000_000_000_000L, "P");
		suffixes.put(1_000_000_000_000_000_000L, "E");
	}

	/**
	 * Hex chart colour per type; types without an entry, such as BLOODPRESSURE_SYSTOLIC, return
	 * null from get.
	 */
	public static EnumMap<FitnessDataType, String> fitnessColor = new EnumMap<FitnessDataType, String>(FitnessDataType.class);

	/**
	 * Current observation code per type; a base type and its MIN, AVG and MAX variants always
	 * receive the same code from the same setter.
	 */
	public static EnumMap<FitnessDataType, String> fitnessCodes = new EnumMap<FitnessDataType, String>(FitnessDataType.class);

	public static EnumMap<FitnessDataType, String> fitnessCodesDefault = new EnumMap<FitnessDataType, String>(FitnessDataType.class);

	/**
	 * Units exist only for base types, so a lookup for an aggregate variant such as HEARTRATE_MIN
	 * returns null; BMI and flights map to an empty string.
	 */
	public static EnumMap<FitnessDataType, String> fitnessUnit = new EnumMap<FitnessDataType, String>(FitnessDataType.class);

	public static EnumMap<FitnessDataType, String> fitnessReadableNames = new EnumMap<FitnessDataType, String>(FitnessDataType.class);

	public static EnumMap<FitnessAggregation, String> fitnessAggregation = new EnumMap<FitnessAggregation, String>(
			FitnessAggregation.class);

	public static EnumMap<FitnessTimeRange, String> fitnessTimeRange = new EnumMap<FitnessTimeRange, String>(FitnessTimeRange.class);

	/**
	 * One event bus shared by the whole client through this static field.
	 */
	public static EventBus eventBus = GWT.create(SimpleEventBus.class);

	static {

		// This block runs once at class load, after the field initialisers above it. It must call
		// setFitnessCodesDefault because fitnessCodes starts empty.
		fitnessColor.put(FitnessDataType.HEARTRATE, "#E70000");
		fitnessColor.put(FitnessDataType.HEARTRATE_MIN, "#90ED7D");
		fitnessColor.put(FitnessDataType.HEARTRATE_AVG, "#F7A35C");
		fitnessColor.put(FitnessDataType.HEARTRATE_MAX, "#E70000");
		fitnessColor.put(FitnessDataType.DISTANCE, "#42C0FB");
		fitnessColor.put(FitnessDataType.ENERGY_BURNED, "#FF513E");
		fitnessColor.put(FitnessDataType.STEPCOUNT, "#61B746");
		fitnessColor.put(FitnessDataType.BODYFATPERCENTAGE, "#F18C9D");
		fitnessColor.put(FitnessDataType.BODYFATPERCENTAGE_AVG, "#F18C9D");
		fitnessColor.put(FitnessDataType.BODYMASS, "#FFBA00");
		fitnessColor.put(FitnessDataType.BODYMASS_AVG, "#FFBA00");
		fitnessColor.put(FitnessDataType.BODYMASSINDEX, "#EF402E");
		fitnessColor.put(FitnessDataType.BODYMASSINDEX_AVG, "#EF402E");
		fitnessColor.put(FitnessDataType.RESPIRATORYRATE, "#08A4B3");
		fitnessColor.put(FitnessDataType.RESPIRATORYRATE_AVG, "#08A4B3");
		fitnessColor.put(FitnessDataType.TEMPERATURE, "#7D71A8");
		fitnessColor.put(FitnessDataType.TEMPERATURE_AVG, "#7D71A8");
		fitnessColor.put(FitnessDataType.BLOODPRESSURE, "#1894AC");

		// Codes
		setFitnessCodesDefault();

		// Lower-case token for each aggregation kind.
		fitnessAggregation.put(FitnessAggregation.MIN, "min");
		fitnessAggregation.put(FitnessAggregation.AVG, "avg");
		fitnessAggregation.put(FitnessAggregation.MAX, "max");
		fitnessAggregation.put(FitnessAggregation.SUM, "sum");

		fitnessTimeRange.put(FitnessTimeRange.HOUR, "Hourly");
		fitnessTimeRange.put(FitnessTimeRange.DAY, "Daily");
		fitnessTimeRange.put(FitnessTimeRange.WEEK, "Weekly");
		fitnessTimeRange.put(FitnessTimeRange.MONTH, "Monthly");
		fitnessTimeRange.put(FitnessTimeRange.YEAR, "Yearly");

		fitnessReadableNames.put(FitnessDataType.HEARTRATE, "Heart Rate");
		fitnessReadableNames.put(FitnessDataType.DISTANCE, "Distance travelled");
		fitnessReadableNames.put(FitnessDataType.ENERGY_BURNED, "Active Energy Burned");
		fitnessReadableNames.put(FitnessDataType.STEPCOUNT, "Step Count");
		fitnessReadableNames.put(FitnessDataType.BODYFATPERCENTAGE, "Bodyfat Percentage");
		fitnessReadableNames.put(FitnessDataType.BODYMASS, "Weight");
		fitnessReadableNames.put(FitnessDataType.BODYMASSINDEX, "Body Mass Index");
		fitnessReadableNames.put(FitnessDataType.RESPIRATORYRATE, "Respiratory Rate");
		fitnessReadableNames.put(FitnessDataType.TEMPERATURE, "Body Temperature");
		fitnessReadableNames.put(FitnessDataType.BLOODPRESSURE, "Bloodpressure (Systolic/Diastolic)");
		fitnessReadableNames.put(FitnessDataType.FLIGHTSCLIMBED, "Flights Climbed");

		fitnessUnit.put(FitnessDataType.HEARTRATE, "bpm");
		fitnessUnit.put(FitnessDataType.DISTANCE, "m");
		fitnessUnit.put(FitnessDataType.ENERGY_BURNED, "kcals");
		fitnessUnit.put(FitnessDataType.STEPCOUNT, "steps");
		fitnessUnit.put(FitnessDataType.BODYFATPERCENTAGE, "%");
		fitnessUnit.put(FitnessDataType.BODYMASS, "kg");
		fitnessUnit.put(FitnessDataType.BODYMASSINDEX, "");
		fitnessUnit.put(FitnessDataType.RESPIRATORYRATE, "/min");
		fitnessUnit.put(FitnessDataType.TEMPERATURE, "\u2103");
		fitnessUnit.put(FitnessDataType.BLOODPRESSURE, "mmHg");
		fitnessUnit.put(FitnessDataType.FLIGHTSCLIMBED, "");

	}

	/**
	 * Stays null until initJsonParserFitnessData runs, so getJsonParserFitnessData returns null
	 * before that.
	 */
	private static JSONParserFitnessData JSON_PARSER_FITNESS_DATA = null;

	/**
	 * Only the first call has any effect; later calls with another version are ignored. A null
	 * version selects 1.0.0, which also keeps the string switch from getting null. Any unknown
	 * value, for example "2.0", falls to the default branch and also gets the 1.0.0 parser.
	 */
	public static void initJsonParserFitnessData(String version) {

		if (Util.JSON_PARSER_FITNESS_DATA == null) {

			String versionToUse = "1.0.0";
			if (version != null) {
				versionToUse = version;
			}

			switch (versionToUse) {
			case "1.0.0":
				Util.JSON_PARSER_FITNESS_DATA = new JSONParserFitnessData_1_0_0();
				break;

			case "3.0.1":
				Util.JSON_PARSER_FITNESS_DATA = new JSONParserFitnessData_3_0_1();
				break;

			default:
				Util.JSON_PARSER_FITNESS_DATA = new JSONParserFitnessData_1_0_0();
				break;
			}
		}
	}

	public static JSONParserFitnessData getJsonParserFitnessData() {

		return Util.JSON_PARSER_FITNESS_DATA;
	}

	private static FitnessDataQueryCreator QUERY_CREATOR = null;

	/**
	 * Creates the query creator on first use and returns that same instance on every later call.
	 */
	public static FitnessDataQueryCreator getFitnessDataQueryCreator() {

		if (Util.QUERY_CREATOR == null) {

			Util.QUERY_CREATOR = new FitnessDataQueryCreator();
		}

		return Util.QUERY_CREATOR;
	}

	/**
	 * Writes each default through the same per-type setters that the configuration path uses, so
	 * the aggregate variants get their codes too.
	 */
	private static void setFitnessCodesDefault() {

		GWT.log("setFitnessCodesDefault");

		setFitnessCodeHeartRate(DEFAULT_VALUE_HEART_RATE);

		setFitnessCodeBloodPressureDiastolic(DEFAULT_VALUE_BLOOD_PRESSURE_DIASTOLIC);
		setFitnessCodeBloodPressureSystolic(DEFAULT_VALUE_BLOOD_PRESSURE_SYSTOLIC);
		setFitnessCodeBodyFatPercentage(DEFAULT_VALUE_BODY_FAT_PERCENTAGE);
		setFitnessCodeBodyMass(DEFAULT_VALUE_BODY_MASS);
		setFitnessCodeBodyMassIndex(DEFAULT_VALUE_BODY_MASS_INDEX);
		setFitnessCodeDistance(DEFAULT_VALUE_DISTANCE);
		setFitnessCodeEnergyBurned(DEFAULT_VALUE_ENERGY_BURNED);
		setFitnessCodeFlightsClimbed(DEFAULT_VALUE_FLIGHTS_CLIMBED);
		setFitnessCodeRespiratoryRate(DEFAULT_VALUE_RESPIRATORY_RATE);
		setFitnessCodeStepCount(DEFAULT_VALUE_STEP_COUNT);
		setFitnessCodeTemperature(DEFAULT_VALUE_TEMPERATURE);
	}

	/**
	 * Set the fitness codes from the given configuration.
	 */
	public static void setFitnessCodesFromCfg(FitnessObservationCodes codes) {

		GWT.log("setFitnessCodesFromCfg");

		// A null configuration leaves every current code in place. A getter that returns null or a
		// blank string also keeps the previous code for that type, because setFitnessCode ignores
		// such values.
		if (codes != null) {

			String codeFromCfgToSet = null;

			codeFromCfgToSet = codes.getHeartRate();
			setFitnessCodeHeartRate(codeFromCfgToSet);

			codeFromCfgToSet = codes.getBloodPressureDiastolic();
			setFitnessCodeBloodPressureDiastolic(codeFromCfgToSet);

			codeFromCfgToSet = codes.getBloodPressureSystolic();
			setFitnessCodeBloodPressureSystolic(codeFromCfgToSet);

			codeFromCfgToSet = codes.getBodyFatPercentage();
			setFitnessCodeBodyFatPercentage(codeFromCfgToSet);

			codeFromCfgToSet = codes.getBodyMass();
			setFitnessCodeBodyMass(codeFromCfgToSet);

			codeFromCfgToSet = codes.getBodyMassIndex();
			setFitnessCodeBodyMassIndex(codeFromCfgToSet);

			codeFromCfgToSet = codes.getDistance();
			setFitnessCodeDistance(codeFromCfgToSet);

			codeFromCfgToSet = codes.getEnergyBurned();
			setFitnessCodeEnergyBurned(codeFromCfgToSet);

			codeFromCfgToSet = codes.getFlightsClimbed();
			setFitnessCodeFlightsClimbed(codeFromCfgToSet);

			codeFromCfgToSet = codes.getRespiratoryRate();
			setFitnessCodeRespiratoryRate(codeFromCfgToSet);

			codeFromCfgToSet = codes.getStepCount();
			setFitnessCodeStepCount(codeFromCfgToSet);

			codeFromCfgToSet = codes.getTemperature();
			setFitnessCodeTemperature(codeFromCfgToSet);
		}
	}

	/**
	 * Central write for fitnessCodes. A null key, a null value or a whitespace-only value such as
	 * "  " is skipped without logging, so an existing code is never cleared. Successful writes log
	 * the old and new value.
	 */
	private static void setFitnessCode(FitnessDataType key, String value) {

		if (key != null && value != null && !value.trim().isEmpty()) {

			GWT.log("setFitnessCode for: " + key.name());
			GWT.log("Old value: " + fitnessCodes.get(key));
			GWT.log("New value: " + value);

			fitnessCodes.put(key, value);
		}
	}

	/**
	 * Fans one code out to the base heart-rate type and its three aggregate variants.
	 */
	private static void setFitnessCodeHeartRate(String value) {

		setFitnessCode(HEARTRATE, value);
		setFitnessCode(HEARTRATE_MIN, value);
		setFitnessCode(HEARTRATE_AVG, value);
		setFitnessCode(HEARTRATE_MAX, value);
	}

	private static void setFitnessCodeDistance(String value) {

		setFitnessCode(DISTANCE, value);
	}

	private static void setFitnessCodeEnergyBurned(String value) {

		setFitnessCode(ENERGY_BURNED, value);
	}

	private static void setFitnessCodeStepCount(String value) {

		setFitnessCode(STEPCOUNT, value);
	}

	/**
	 * The four body-fat keys share one code. The single-key setters around it, such as distance or
	 * body mass, write just their base type.
	 */
	private static void setFitnessCodeBodyFatPercentage(String value) {

		setFitnessCode(BODYFATPERCENTAGE, value);
		setFitnessCode(BODYFATPERCENTAGE_MIN, value);
		setFitnessCode(BODYFATPERCENTAGE_AVG, value);
		setFitnessCode(BODYFATPERCENTAGE_MAX, value);
	}

	private static void setFitnessCodeBodyMass(String value) {

		setFitnessCode(BODYMASS, value);
	}

	private static void setFitnessCodeBodyMassIndex(String value) {

		setFitnessCode(BODYMASSINDEX, value);
		setFitnessCode(BODYMASSINDEX_MIN, value);
		setFitnessCode(BODYMASSINDEX_AVG, value);
		setFitnessCode(BODYMASSINDEX_MAX, value);
	}

	private static void setFitnessCodeRespiratoryRate(String value) {

		setFitnessCode(RESPIRATORYRATE, value);
		setFitnessCode(RESPIRATORYRATE_MIN, value);
		setFitnessCode(RESPIRATORYRATE_AVG, value);
		setFitnessCode(RESPIRATORYRATE_MAX, value);
	}

	private static void setFitnessCodeTemperature(String value) {

		setFitnessCode(TEMPERATURE, value);
		setFitnessCode(TEMPERATURE_MIN, value);
		setFitnessCode(TEMPERATURE_AVG, value);
		setFitnessCode(TEMPERATURE_MAX, value);
	}

	/**
	 * Systolic and diastolic get separate codes, while the colour, unit and name maps hold only
	 * the combined BLOODPRESSURE key.
	 */
	private static void setFitnessCodeBloodPressureSystolic(String value) {

		setFitnessCode(BLOODPRESSURE_SYSTOLIC, value);
	}

	private static void setFitnessCodeBloodPressureDiastolic(String value) {

		setFitnessCode(BLOODPRESSURE_DIASTOLIC, value);
	}

	private static void setFitnessCodeFlightsClimbed(String value) {

		setFitnessCode(FLIGHTSCLIMBED, value);
		setFitnessCode(FLIGHTSCLIMBED_MIN, value);
		setFitnessCode(FLIGHTSCLIMBED_AVG, value);
		setFitnessCode(FLIGHTSCLIMBED_MAX, value);
	}
	//---------------- For Fitness Dashboard END ----------------------------

	public static String formatSuffix(final long value) {

		// Long.MIN_VALUE cannot be negated because its negation overflows back to itself. It is
		// moved up by one first, so the negative branch below always receives a value it can
		// negate.
		if (value == Long.MIN_VALUE)
			return formatSuffix(Long.MIN_VALUE + 1);
		if (value < 0)
			return "-" + formatSuffix(-value);
		// Values below 100000 are printed in full with grouping marks, and any grouping commas are
		// turned into dots, e.g. 12345 gives "12.345".
		if (value < 100000)
			return NumberFormat.getFormat("###,###,###,###.###").format(value).replace(",", ".");

		// Never null here, because the value is at least 100000 and the smallest key is 1000.
		final Map.Entry<Long, String> e = suffixes.floorEntry(value);
		final Long divideBy = e.getKey();
		final String suffix = e.getValue();

		// Divides by a tenth of the threshold to keep one extra digit. For 1234567, the entry is
		// 1000000 "M", the divisor is 100000 and truncated is 12. Because 1.2 differs from 1, the
		// result is "1.2M". For 2000000, truncated is 20 and the result is "2M". For 150000,
		// truncated is 1500, which is not below 1000, so the result is "150k". A decimal therefore
		// appears only when the whole part is below 100.
		final long truncated = value / (divideBy / 10); // the number part of the output times 10
		final boolean hasDecimal = truncated < 1000 && truncated / 10.0 != truncated / 10;
		return hasDecimal ? truncated / 10.0 + suffix : truncated / 10 + suffix;
	}

	/**
	 * Hands the data point to a highchartsapi object on the host page's window through JSNI, so
	 * that object must exist there when this is called.
	 */
	public native static void zoomOut(JavaScriptObject dataPoint) /*-{
		$wnd.highchartsapi.zoom(dataPoint);

	}-*/;

	/**
	 * Parses input in the pattern with milliseconds and a zone. It then renders the instant as
	 * wall-clock text in the fixed client offset and parses that text back in the browser's zone.
	 * The round trip drops milliseconds, and it returns the same instant only when the date's own
	 * local offset equals the offset captured at load. Input that does not match the pattern makes
	 * parse throw.
	 */
	public static long getTime(String date) {

		Date utc = dtfz.parse(date);
		Date local = dtf.parse(dtf.format(utc, timeZone));

		return local.getTime();
	}

	/**
	 * Shared by the three format fields below. Those fields must stay declared after this one,
	 * because their initialisers read it in textual order.
	 */
	private static DefaultDateTimeFormatInfo info = new DefaultDateTimeFormatInfo();

	/** DateTimeFormat with format: yyyy-MM-dd'T'HH:mm:ssZ */
	private static DateTimeFormat dtfz2 = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ssZ", info) {
	};

	/**
	 * Method for parsing DateTime (Fitness-Data) String to Long.
	 * It converts the value to the time zone of the client and returns it in long.
	 * Format of input (string): yyyy-MM-dd'T'HH:mm:ssZ
	 * 
	 * @param date {@link String}
	 * @return long;
	 */
	public static long getTime2(String date) {

		// Same round trip as getTime, but the input carries no milliseconds.
		Date utc = dtfz2.parse(date);
		Date local = dtf.parse(dtf.format(utc, timeZone));

		return local.getTime();
	}

	/**
	 * Format used for Tooltip.
	 */
	private static String tooltip_date_format = "E, MMM dd, yyyy - HH:mm";

	/**
	 * Formats in the browser's own zone; the pattern string is resolved again on each call.
	 */
	public static String getTooltipTime(long time) {

		return DateTimeFormat.getFormat(tooltip_date_format).format(new Date(time));
	}

	/**
	 * 
	 * Default info: new DefaultDateTimeFormatInfo()
	 * 
	 * Format: yyyy-MM-dd'T'HH:mm:ss.SSSZ
	 */
	private static DateTimeFormat dtfz = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", info) {
	};

	/**
	 * Default info: new DefaultDateTimeFormatInfo()
	 * 
	 * Format: yyyy-MM-dd'T'HH:mm:ss
	 */
	private static DateTimeFormat dtf = new DateTimeFormat("yyyy-MM-dd'T'HH:mm:ss", info) {
	};

	/**
	 * Built from the offset the browser reports when the class loads; it is not refreshed when
	 * that offset later changes.
	 */
	private static TimeZone timeZone = TimeZone.createTimeZone(getClientOffsetTimeZone());

	/**
	 * Get TimeZone of the Client (IE the computer you are on).<br>
	 * Return int value of {@code module.getTimezoneOffset()}.
	 * 
	 * @return int
	 */
	private native static int getClientOffsetTimeZone() /*-{
		var module;
		module = new Date();
		return module.getTimezoneOffset();
	}-*/;

	/**
	 * This method formats the input {@link Date} to String.<br>
	 * Format is currently fixed to: yyyy-MM-dd T HH:mm:ss
	 * 
	 * @param date {@link Date}
	 * @return {@link String}
	 */
	public static String formatDate(Date date) {

		// Output has a literal T between date and time, with no spaces, milliseconds or zone, and
		// uses the browser's zone.
		return dtf.format(date);
	}

	/**
	 * Date format used to display dates in the tiles of the Fitness Dashboard.
	 */
	public static String tile_date_format = "dd.MM.yyyy - HH:mm";

	/**
	 * Takes a {@link Date}, formats it using {@link #tile_date_format}.
	 * 
	 * @param date {@link Date}
	 * @return {@link String}
	 */
	public static String formatTileDate(Date date) {

		// Reads the public, mutable tile_date_format on every call, so reassigning it changes all
		// later tile dates.
		return DateTimeFormat.getFormat(tile_date_format).format(date);
	}

	/** Base URL */
	public static String getBaseURL() {

		// Returns an empty string, so any URL built by prefixing this stays relative to the page.
		return "";
	}

	/**
	 * Load gif to display loading state as a string.
	 */
	private static Image img = new Image(ResourcesFitnessDashboardView.INSTANCE.loadingGif());
	/**
	 * HTML snippet built once at class load from the bundled image's URL; later changes to img do
	 * not update it.
	 */
	public static String loadingImage = "<img src=\"" + img.getUrl() + "\"/>";
}
