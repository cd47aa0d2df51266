/*
 * String-to-string HashMap; getValue is a plain get, returning null when the key is absent or
 * mapped to null.
 */
package com.lanbelor.ehr.base.plugin.patientportal.data;

import java.io.Serializable;
import java.util.HashMap;

public class ConfigurationMap extends HashMap<String,String> implements Serializable{

	private static final long serialVersionUID = 5765679018639231897L;
	
	public ConfigurationMap() {
		super();
	}
	
	public String getValue(String key){
		return this.get(key);
	}
	

}
