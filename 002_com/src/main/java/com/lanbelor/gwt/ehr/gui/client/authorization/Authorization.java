package com.lanbelor.gwt.ehr.gui.client.authorization;

import java.util.HashMap;

/**
 * 
 * This class is a container for Authorizations: Any authorization not contained in this map is reported as false, which guarantees a more secure coding.
 * 
 */
public class Authorization extends HashMap<String, Boolean>
{
	/** Generated serialVersionUID **/
	private static final long serialVersionUID = -6894565655916395412L;


	/**
	 * This method returns true if and only if the given authorization can be found in this authorization map and is set to true.
	 * 
	 * @param key
	 */
	@Override
	public Boolean get(Object key)
	{
		// A missing key and a key stored with a null value both read as false, so this method
		// never returns null.
		Boolean value = super.get(key);

		if (value == null) return (false);
		else return (value.booleanValue());
	}


}
