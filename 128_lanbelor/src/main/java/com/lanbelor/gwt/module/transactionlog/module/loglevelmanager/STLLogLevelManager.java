/*
 * Keeps one shared registry of log levels, each pairing a number, a name, a color and an image.
 * The lazily created instance registers nine built-in levels through addLogLevel. That method
 * files each level in a name map that keeps registration order and in a number map, and updates
 * the longest name length. Lookups by name or by number go through one generic helper that turns a
 * null key or a miss into the UNKNOWN level, so callers always get a LogLevel back.
 */
package com.lanbelor.gwt.module.transactionlog.module.loglevelmanager;

import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.resources.images.ResourceImagesTransactionlogModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class STLLogLevelManager {
	
	/**
	 * The numbers run 0 to 8 in registration order, and -1 belongs only to the UNKNOWN fallback,
	 * which is never registered, so no lookup finds -1 in the number map.
	 */
	protected final Integer LOGLEVEL_EMERGENCY_INTEGER = 0;
	protected final Integer LOGLEVEL_ALERT_INTEGER = 1;
	protected final Integer LOGLEVEL_CRITICAL_INTEGER = 2;
	protected final Integer LOGLEVEL_ERROR_INTEGER = 3;
	protected final Integer LOGLEVEL_WARN_INTEGER = 4;
	protected final Integer LOGLEVEL_NOTICE_INTEGER = 5;
	protected final Integer LOGLEVEL_INFO_INTEGER = 6;
	protected final Integer LOGLEVEL_DEBUG_INTEGER = 7;
	protected final Integer LOGLEVEL_TRACE_INTEGER = 8;
	protected final Integer LOGLEVEL_UNKNOWN_INTEGER = -1;
	
	protected final String LOGLEVEL_EMERGENCY_STRING = "EMERGENCY";
	protected final String LOGLEVEL_ALERT_STRING = "ALERT";
	protected final String LOGLEVEL_CRITICAL_STRING = "CRITICAL";
	protected final String LOGLEVEL_ERROR_STRING = "ERROR";
	protected final String LOGLEVEL_WARN_STRING = "WARN";
	protected final String LOGLEVEL_NOTICE_STRING = "NOTICE";
	protected final String LOGLEVEL_INFO_STRING = "INFO";
	protected final String LOGLEVEL_DEBUG_STRING = "DEBUG";
	protected final String LOGLEVEL_TRACE_STRING = "TRACE";
	protected final String LOGLEVEL_UNKNOWN_STRING = "UNKNOWN";
	
	/**
	 * Colors are hex strings kept exactly as given; nothing here parses or checks them.
	 */
	protected final String LOGLEVEL_EMERGENCY_COLOR = "#610B0B";
	protected final String LOGLEVEL_ALERT_COLOR = "#8A0808";
	protected final String LOGLEVEL_CRITICAL_COLOR = "#B60000";
	protected final String LOGLEVEL_ERROR_COLOR = "#FF0909";
	protected final String LOGLEVEL_WARN_COLOR = "#FF9F09";
	protected final String LOGLEVEL_NOTICE_COLOR = "#DFC500";
	protected final String LOGLEVEL_INFO_COLOR = "#009417";
	protected final String LOGLEVEL_DEBUG_COLOR = "#53CF00";
	protected final String LOGLEVEL_TRACE_COLOR = "#A4FF92";
	protected final String LOGLEVEL_UNKNOWN_COLOR = "#000000";
	
	/**
	 * Images are fetched from the shared image bundle while the instance fields initialise, once
	 * for each manager built.
	 */
	protected final ImageResource LOGLEVEL_EMERGENCY_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelEmergency();
	protected final ImageResource LOGLEVEL_ALERT_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelAlert();
	protected final ImageResource LOGLEVEL_CRITICAL_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelCritical();
	protected final ImageResource LOGLEVEL_ERROR_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelError();
	protected final ImageResource LOGLEVEL_WARN_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelWarn();
	protected final ImageResource LOGLEVEL_NOTICE_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelNotice();
	protected final ImageResource LOGLEVEL_INFO_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelInfo();
	protected final ImageResource LOGLEVEL_DEBUG_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelDebug();
	protected final ImageResource LOGLEVEL_TRACE_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelTrace();
	protected final ImageResource LOGLEVEL_UNKNOWN_IMAGE = ResourceImagesTransactionlogModule.ACCESS.logLevelUnknown();
	
	/**
	 * Java initialises instance fields in textual order before the constructor body runs, so these
	 * LogLevel objects must stay below the constants they read.
	 */
	protected final LogLevel LOGLEVEL_EMERGENCY_LOGLEVEL = new LogLevel(LOGLEVEL_EMERGENCY_INTEGER, LOGLEVEL_EMERGENCY_STRING, LOGLEVEL_EMERGENCY_COLOR, LOGLEVEL_EMERGENCY_IMAGE);
	protected final LogLevel LOGLEVEL_ALERT_LOGLEVEL = new LogLevel(LOGLEVEL_ALERT_INTEGER, LOGLEVEL_ALERT_STRING, LOGLEVEL_ALERT_COLOR, LOGLEVEL_ALERT_IMAGE);
	protected final LogLevel LOGLEVEL_CRITICAL_LOGLEVEL = new LogLevel(LOGLEVEL_CRITICAL_INTEGER, LOGLEVEL_CRITICAL_STRING, LOGLEVEL_CRITICAL_COLOR, LOGLEVEL_CRITICAL_IMAGE);
	protected final LogLevel LOGLEVEL_ERROR_LOGLEVEL = new LogLevel(LOGLEVEL_ERROR_INTEGER, LOGLEVEL_ERROR_STRING, LOGLEVEL_ERROR_COLOR, LOGLEVEL_ERROR_IMAGE);
	protected final LogLevel LOGLEVEL_WARN_LOGLEVEL = new LogLevel(LOGLEVEL_WARN_INTEGER, LOGLEVEL_WARN_STRING, LOGLEVEL_WARN_COLOR, LOGLEVEL_WARN_IMAGE);
	protected final LogLevel LOGLEVEL_NOTICE_LOGLEVEL = new LogLevel(LOGLEVEL_NOTICE_INTEGER, LOGLEVEL_NOTICE_STRING, LOGLEVEL_NOTICE_COLOR, LOGLEVEL_NOTICE_IMAGE);
	protected final LogLevel LOGLEVEL_INFO_LOGLEVEL = new LogLevel(LOGLEVEL_INFO_INTEGER, LOGLEVEL_INFO_STRING, LOGLEVEL_INFO_COLOR, LOGLEVEL_INFO_IMAGE);
	protected final LogLevel LOGLEVEL_DEBUG_LOGLEVEL = new LogLevel(LOGLEVEL_DEBUG_INTEGER, LOGLEVEL_DEBUG_STRING, LOGLEVEL_DEBUG_COLOR, LOGLEVEL_DEBUG_IMAGE);
	protected final LogLevel LOGLEVEL_TRACE_LOGLEVEL = new LogLevel(LOGLEVEL_TRACE_INTEGER, LOGLEVEL_TRACE_STRING, LOGLEVEL_TRACE_COLOR, LOGLEVEL_TRACE_IMAGE);
	protected final LogLevel LOGLEVEL_UNKNOWN_LOGLEVEL = new LogLevel(LOGLEVEL_UNKNOWN_INTEGER, LOGLEVEL_UNKNOWN_STRING, LOGLEVEL_UNKNOWN_COLOR, LOGLEVEL_UNKNOWN_IMAGE);
	
	/**
	 * Length of the longest registered name; starts at 0 and only ever grows.
	 */
	protected int logLevelMaxLength;
	
	protected HashMap<Integer, LogLevel> logLevelIntegerMap = new HashMap<Integer, LogLevel>();
	/**
	 * Insertion-ordered so getLogLevels lists levels in the order they were added; the number map
	 * needs no order.
	 */
	protected LinkedHashMap<String, LogLevel> logLevelMap = new LinkedHashMap<String, LogLevel>();
	
	/**
	 * Created on the first call to get() and reused by every later call.
	 */
	protected static STLLogLevelManager instance = null;
	
	protected STLLogLevelManager() {
		
		// Add the pre-defined LogLevels to the Manager; UNKNOWN only serves as fallback.
		addLogLevel(LOGLEVEL_EMERGENCY_LOGLEVEL);
		// After these nine calls the longest name is EMERGENCY, so the max length is 9.
		addLogLevel(LOGLEVEL_ALERT_LOGLEVEL);
		addLogLevel(LOGLEVEL_CRITICAL_LOGLEVEL);
		addLogLevel(LOGLEVEL_ERROR_LOGLEVEL);
		addLogLevel(LOGLEVEL_WARN_LOGLEVEL);
		addLogLevel(LOGLEVEL_NOTICE_LOGLEVEL);
		addLogLevel(LOGLEVEL_INFO_LOGLEVEL);
		addLogLevel(LOGLEVEL_DEBUG_LOGLEVEL);
		addLogLevel(LOGLEVEL_TRACE_LOGLEVEL);
		
	}
	
	public static STLLogLevelManager get() {
		if (instance == null) {
			instance = new STLLogLevelManager();
		}
		return instance;
	}
	
	/**
	 * Null is rejected before any map changes. A name or number already present replaces the old
	 * entry in that map, the name map keeps the old position, and the max length never shrinks. A
	 * level with a null name fails with a NullPointerException inside determineLongestLogLevel.
	 */
	protected void addLogLevel(LogLevel logLevel) {
		if (logLevel == null) {
			throw new IllegalArgumentException("Given LogLevel to add to the LogLevelManager is NULL!");
		}
		determineLongestLogLevel(logLevel.getString());
		logLevelMap.put(logLevel.getString(), logLevel);
		logLevelIntegerMap.put(logLevel.getInteger(), logLevel);
	}
	
	/**
	 * Returns a fresh copy in registration order, so changes to the list do not reach the
	 * registry.
	 */
	public ArrayList<LogLevel> getLogLevels() {
		return new ArrayList<LogLevel>(logLevelMap.values());
	}
	
	/**
	 * Matching is exact and case-sensitive: "WARN" finds the warn level, while "warn" yields
	 * UNKNOWN.
	 */
	public LogLevel getLogLevel(String logLevelName) {
		return getLogLevel(logLevelName, logLevelMap);
	}
	
	/**
	 * Example: 4 yields WARN, while 9 or -1 yields UNKNOWN because neither is a key in the number
	 * map.
	 */
	public LogLevel getLogLevel(Integer logLevelLevel) {
		return getLogLevel(logLevelLevel, logLevelIntegerMap);
	}
	
	/**
	 * Declared with HashMap so that the LinkedHashMap name map can be passed as well; the result
	 * is never null.
	 */
	protected <T> LogLevel getLogLevel(T key, HashMap<T, LogLevel> map) {
		if (key == null) {
			return LOGLEVEL_UNKNOWN_LOGLEVEL;
		}
		LogLevel logLevel = map.get(key);
		if (logLevel == null) {
			return LOGLEVEL_UNKNOWN_LOGLEVEL;
		}
		return logLevel;
	}
	
	/**
	 * Running maximum: EMERGENCY sets it to 9 first, and no later built-in name is longer, so it
	 * stays 9.
	 */
	protected void determineLongestLogLevel(String logLevel) {
		if (logLevel.length() > logLevelMaxLength) {
			logLevelMaxLength = logLevel.length();
		}
	}
	
	public int getLogLevelMaxLength() {
		return logLevelMaxLength;
	}
}
