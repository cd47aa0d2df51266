package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Document;

import java.util.Date;

/**
 * The access-layer to get the Options and Settings of a configuration
 * document.
 * 
 * 
 */
public class Configuration extends ConfigAccess {

	/**
	 * Constructor of a configuration.
	 * 
	 * @param document -
	 *            {@link Document} linked DOM-document of the configuration
	 *            file
	 */
	public Configuration(Document document) {
		// Every lookup starts at the document root, so paths are given from the top-level
		// configuration node downward.
		this.setNode(document.getDocumentElement());
	}

	/**
	 * Gets the value of a given key value as Java-String.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element key
	 * @return static Java-String
	 * @throws ConfigurationException
	 */
	public String getStringValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		// These overloads cover the common path of exactly two levels, a parent node and then a
		// child node. Deeper paths must use the String[] forms inherited from ConfigAccess.
		return getStringValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * Gets the value of a given key value as Java-String[] -
	 * (multi-value-string).
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element key
	 * @return static String[]
	 * @throws ConfigurationException
	 */
	public String[] getStringMultiValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		// The path {parentConfigurationNode, configurationNode} is passed in that order, outermost
		// first.
		return getStringMultiValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * Returns the value of a given key element as Java-Boolean.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element name, which contains a java
	 *            boolean-value
	 * @return static boolean-value of the configuration element-element, which
	 *         normally is the boolean-value of a check box type configuration
	 *         element
	 * @throws ConfigurationException
	 */
	public boolean getBooleanValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		// This delegates to the inherited array form; the same two-element path is built for each
		// typed getter below.
		return getBooleanValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * The value of a given key-element will be parsed from a String to int and
	 * returned as Java-integer-value.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a java
	 *            integer-value
	 * @return static int-value of the configuration element-element
	 */
	public int getIntValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		return getIntValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * The value of a given key-element will be parsed from a String to long and
	 * returned as Java-long-value.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a java
	 *            long-value
	 * @return static long-value of the configuration element-element
	 */
	public long getLongValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		return getLongValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * The value of a given key-element will be parsed from a String to float
	 * and returned as Java-float-value.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a java float
	 *            floating-value
	 * @return static float-value of the configuration element-element
	 */
	public float getFloatValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		return getFloatValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * The value of a given key-element will be parsed from a String to double
	 * and returned as Java-double-value.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a java double
	 *            floating-value
	 * @return static double-value of the configuration element-element
	 */
	public double getDoubleValue(String parentConfigurationNode,
			String configurationNode, String key) throws ConfigurationException {
		return getDoubleValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * Returns the range of a dateRange-element as a date array.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a date-range
	 * @return static java date-array with the range of the dates from
	 *         configuration element-element (indices: 0, 1)
	 * @throws ConfigurationException
	 */
	public Date[] getDateRangeValue(String parentConfigurationNode,
			String configurationNode, String key)
			throws ConfigurationException {
		// The result has two entries, start at index 0 and end at index 1, taken from the value
		// and value2 attributes.
		return getDateRangeValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * Returns the range of a timeRange-element as a date array.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a time-range
	 * @return static java date-array with the range of the times from
	 *         configuration element-element (indices: 0, 1)
	 * @throws ConfigurationException
	 */
	public Date[] getTimeRangeValue(String parentConfigurationNode,
			String configurationNode, String key)
			throws ConfigurationException {
		return getTimeRangeValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

	/**
	 * Returns the range of a dateTimeRange-element as a date array.
	 * 
	 * @param parentConfigurationNode -
	 *            configuration node-element key
	 * @param configurationNode -
	 *            configuration entry node-element key
	 * @param key -
	 *            configuration element-element, which contains a date time-range
	 * @return static java date-array with the range of the date times from
	 *         configuration element-element (indices: 0, 1)
	 * @throws ConfigurationException
	 */
	public Date[] getDateTimeRangeValue(String parentConfigurationNode,
			String configurationNode, String key)
			throws ConfigurationException {
		// Each returned Date combines the date part and the time part of the same attribute.
		return getDateTimeRangeValue(new String[] { parentConfigurationNode,
				configurationNode }, key);
	}

}
