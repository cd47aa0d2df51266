/*
 * Holds one saved document search filter: its name, favourite flag, time frame and several code
 * lists, built either from a configuration entry or from a flat string map. Code lists travel as
 * semicolon-separated strings, are split into lists on load and are joined again by getProperties.
 * When the filter is built from a map, getProperties writes back into that same map instance, so
 * the caller's map is updated in place.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFilter 
{
	/**
	 * Null unless given to the map constructor or created by getProperties; once set,
	 * getProperties reuses it.
	 */
	private Map <String, String> properties = null;
	private String fileName = null;
	private String filterName = null;
	private boolean isFavorit = false;
	private String timeFrame = null;
	private List<String> format = null;
	private List<String> healthcareFacility = null;
	private List<String> typeCode = null;
	private List<String> classCodes = null;
	private List<String> practiceSettingCodes = null;
	private List<String> confidentialityCodes = null;
	private List<String> folderCodes = null;
	
	public SearchFilter ()
	{
	}
	
	/**
	 * The time frame always starts empty here, and no file name or properties map is set.
	 */
	public SearchFilter (ConfigEntry entry) throws ConfigurationException
	{
		this.filterName = entry.getStringValue("Filtername");
		this.isFavorit = entry.getBooleanValue("Favorit");
		
		this.timeFrame = "";
		this.format = this.toCodeList(entry.getMultiValue("Format Code"));  
		this.healthcareFacility = this.toCodeList(entry.getMultiValue("Healthcare Facility"));
		this.typeCode = this.toCodeList(entry.getMultiValue("Type Code"));
		this.classCodes = this.toCodeList(entry.getMultiValue("Class Code"));
		this.practiceSettingCodes = this.toCodeList(entry.getMultiValue("Practice Setting"));
		this.confidentialityCodes = this.toCodeList(entry.getMultiValue("Confidentiality Code"));
		this.folderCodes = this.toCodeList(entry.getMultiValue("Folder Code"));
	}
	
	/**
	 * Each field is read by its key; a missing key leaves the matching name, time frame or code
	 * list null.
	 */
	public SearchFilter (Map <String, String> properties)
	{
		this.properties = properties;
		
		this.fileName = properties.get("propertyFileName");
		this.filterName = properties.get("filterName");
		
		// Only the string 1 marks a favourite; a missing key keeps the default false.
		if (properties.get("isFavorit") != null )
			this.isFavorit = properties.get("isFavorit").equals("1");
		this.timeFrame = properties.get("timeFrame");
		this.format = this.toCodeList(properties.get("format"));  
		this.healthcareFacility = this.toCodeList(properties.get("healthcareFacility"));
		this.typeCode = this.toCodeList(properties.get("typeCode"));
		this.classCodes = this.toCodeList(properties.get("classCodes"));
		this.practiceSettingCodes = this.toCodeList(properties.get("practiceSettingCodes"));
		this.confidentialityCodes = this.toCodeList(properties.get("confidentialityCodes"));
		this.folderCodes = this.toCodeList(properties.get("folderCodes"));
	}
	
	/**
	 * Splits on semicolons and drops empty pieces, so "A;;B" gives [A, B] and an empty string
	 * gives an empty list, while null stays null.
	 */
	private List<String> toCodeList (String multiValue)
	{
		if (multiValue == null)
			return null;

		String [] codes = multiValue.split(";");
		return this.toCodeList(codes);
	}
	
	/**
	 * Skips null and empty entries; returns null only for a null array.
	 */
	private List<String> toCodeList (String[] codes)
	{
		if (codes == null)
			return null;
		
		List<String> values = new ArrayList<String>();
		
		for (int i = 0; i < codes.length; i++)
			if (codes[i] != null && codes[i].length() != 0)
				values.add(codes[i]);
		
		return values;
	}
	
	/**
	 * Joins with semicolons and no trailing separator, so [A, B] becomes "A;B"; a null or empty
	 * list gives an empty string.
	 */
	private String toCodeString (List<String> multiValue)
	{
		String codeString = "";
		
		if (multiValue == null)
			return codeString;

		Iterator<String> it = multiValue.iterator();
		
		while (it.hasNext())
		{
			codeString += it.next();
			
			if (it.hasNext())
				codeString += ";";
		}
		
		return codeString;
	}

	/**
	 * Refreshes all eleven keys from the current fields and returns the stored map. A null code
	 * list is written as an empty string, so a map saved and read back yields an empty list
	 * instead of null. The time frame goes through its getter, so null is stored as empty.
	 */
	public Map<String, String> getProperties() 
	{
		if (this.properties == null)
			this.properties = new HashMap<String, String>();
		
		this.properties.put("propertyFileName", this.getFileName());
		this.properties.put("filterName", this.getFilterName());
		// The flag is written as 1 or 0, matching what the map constructor reads back.
		this.properties.put("isFavorit", this.isFavorit() ? "1" : "0");
		this.properties.put("timeFrame", this.getTimeFrame());
		this.properties.put("format", this.toCodeString(this.getFormat()));
		this.properties.put("healthcareFacility", this.toCodeString(this.getHealthcareFacility()));
		this.properties.put("typeCode", this.toCodeString(this.getTypeCode()));
		this.properties.put("classCodes", this.toCodeString(this.getClassCodes()));
		this.properties.put("practiceSettingCodes", this.toCodeString(this.getPracticeSettingCodes()));
		this.properties.put("confidentialityCodes", this.toCodeString(this.getConfidentialityCodes()));
		this.properties.put("folderCodes", this.toCodeString(this.getFolderCodes()));
		
		return this.properties;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilterName() {
		return this.filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public boolean isFavorit() {
		return this.isFavorit;
	}

	public void setFavorit(boolean isFavorit) {
		this.isFavorit = isFavorit;
	}

	/**
	 * Never returns null; a null time frame reads as an empty string.
	 */
	public String getTimeFrame() {
		if (this.timeFrame == null)
			return "";
		
		return this.timeFrame;
	}

	public void setTimeFrame(String timeFrame) {
		this.timeFrame = timeFrame;
	}

	/**
	 * The list getters return the stored lists themselves, and the setters keep the given list as
	 * is.
	 */
	public List<String> getFormat() {
		return this.format;
	}

	public void setFormat(List<String> format) {
		this.format = format;
	}

	public List<String> getHealthcareFacility() {
		return this.healthcareFacility;
	}

	public void setHealthcareFacility(List<String> healthcareFacility) {
		this.healthcareFacility = healthcareFacility;
	}

	public List<String> getTypeCode() {
		return this.typeCode;
	}

	public void setTypeCode(List<String> typeCode) {
		this.typeCode = typeCode;
	}

	public List<String> getClassCodes() {
		return this.classCodes;
	}

	public void setClassCodes(List<String> classCodes) {
		this.classCodes = classCodes;
	}

	public List<String> getPracticeSettingCodes() {
		return this.practiceSettingCodes;
	}

	public void setPracticeSettingCodes(List<String> practiceSettingCodes) {
		this.practiceSettingCodes = practiceSettingCodes;
	}

	public List<String> getConfidentialityCodes() {
		return this.confidentialityCodes;
	}

	public void setConfidentialityCodes(List<String> confidentialityCodes) {
		this.confidentialityCodes = confidentialityCodes;
	}

	public List<String> getFolderCodes() {
		return this.folderCodes;
	}

	public void setFolderCodes(List<String> folderCodes) {
		this.folderCodes = folderCodes;
	}
}
