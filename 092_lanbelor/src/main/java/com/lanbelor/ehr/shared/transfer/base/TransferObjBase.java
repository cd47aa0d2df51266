package com.lanbelor.ehr.shared.transfer.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/***
 * Base class for the different request and response classes.
 * <p>
 * In difference to other implementations, this is a quite simple class and has only 
 * a very limited amount of functionality and attributes.
 */
public abstract class TransferObjBase implements Serializable 
{
	/**
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -4935907474896657374L;

	/**
	 * <i>dataMap</i> attribute
	 */
	private HashMap<String,DataObject> dataMap = new HashMap<String,DataObject>();
	
	private String stateID = null;
	
	
	/**
	 * Helper function to generate a string with all the keys contained in the map,
	 * followed by the state ID.
	 * 
	 * @return String with the keys and the state ID
	 */
	public String toStringDataMapKeys()
	{
		String s = "DataMapKeys=";
		
		// A null or empty map leaves just "DataMapKeys=" before the state ID.
		if (this.dataMap != null && this.dataMap.size() > 0) {
			StringBuffer sb = new StringBuffer();
			
			Iterator<String> it = this.dataMap.keySet().iterator();
			while (it.hasNext()) {
				// The prefix is repeated before every key, e.g. keys a and b give "DataMapKeys=
				// a,DataMapKeys= b,". The order follows HashMap iteration and is not fixed.
				sb.append(s + " " + it.next() + ",");
			}
			
			s = sb.toString();
		}
		
		// The state ID is always appended and prints "null" when unset.
		s += "\n\nstateID= " + stateID + "\n";
		
		return s;
	}

	/***
	 * Get the State Identifier attached to the Ehr Request and Response objects
	 *
	 * @return String StateID
	 */
	public String getStateID() {
		return stateID;
	}

	/***
	 * Set the State Identifier to be attached to the Ehr Request and Response objects
	 *
	 * @param stateID State Identifier
	 */
	public void setStateID(String stateID) {
		this.stateID = stateID;
	}

	/***
	 * @param dataMap Map of <i>DataObject</i> entries.
	 */
	public void setDataMap(HashMap<String,DataObject> dataMap) {
		// Null is accepted. toStringDataMapKeys() handles it.
		this.dataMap = dataMap;
		return;
	}
	
	/***
	 * Return <i>dataMap</i> attribute.
	 * 
	 * @return Map of <i>DataObject</i> entries
	 */
	public HashMap<String,DataObject> getDataMap() {
		// Returns the live map, so changes by the caller affect this object.
		return this.dataMap;	
	}
	
} // END-class
