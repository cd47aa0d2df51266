package com.lanbelor.gwt.ehr.gui.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Map;

/**
 * The <code>UserConfiguration</code> provides a list of configuration maps
 * for a user ID and directory.
 */
public class UserConfiguration extends ArrayList<Map<String, String>> implements IsSerializable {

	/** Serial version UID. */
	private static final long serialVersionUID = 4669952608357081013L;
	
	/** The user ID. */
	private String uid = null;
	
	/** The directory. */
	private String dir = null;
	
	/**
	 * Create a empty user configuration.
	 */
	public UserConfiguration() {
		
	}
	
	/**
	 * Create a new user configuration.
	 * 
	 * @param uid The user ID.
	 * @param dir The directory.
	 */
	public UserConfiguration(String uid, String dir) {		
		// The list content holds the configuration maps. The uid and dir fields have no setters,
		// so they are fixed once constructed.
		this.uid = uid;
		this.dir = dir;
	}
	
	/**
	 * Get the user ID.
	 * 
	 * @return The user ID.
	 */
	public String getUID() {
		return this.uid;
	}
	
	/**
	 * Get the directory.
	 * 
	 * @return The directory.
	 */
	public String getDir() {
		return this.dir;
	}
}
