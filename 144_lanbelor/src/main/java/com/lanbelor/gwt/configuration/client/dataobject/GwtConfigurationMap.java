/*
 * Wraps a map of GwtConfiguration objects plus two IP strings, returned to the client over GWT
 * RPC. The server keys the map by instance name for normal lookups and by object name for the old
 * XML lookup, so the key depends on which service call built it.
 */
package com.lanbelor.gwt.configuration.client.dataobject;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

/**
 * This class represents a Configuration map, keyed by configuration name. These objects are transferred from the service class to the client!
 */
public class GwtConfigurationMap implements IsSerializable
{	// ----------------------------------------------------------------------
	/**
	 * Held by reference; the map passed to setInternalMap is stored as is, and it stays null until
	 * that call.
	 */
	private Map<String, GwtConfiguration> internal_map;
	private String localhost_ip;
	private String ip;

	// ----------------------------------------------------------------------
		
	/**
	 * constructor 
	 */
	public GwtConfigurationMap()
	{	super();
		// Every field starts null, so clients must check for null before use.
		internal_map = null;
		localhost_ip = null;
		ip=null;
	}
	
	// ---------------------------------------------------------------------

	public GwtConfigurationMap setInternalMap(Map<String, GwtConfiguration> map)
	{	internal_map = map;
		// Returning this lets callers build and fill the object in one expression.
		return this;
	}

	public Map<String, GwtConfiguration> getInternalMap()
	{	return internal_map;
	}

	// ----------------------------------------------------------------------

	public void setLocalHostIP(String localhost_ip)
	{	this.localhost_ip = localhost_ip;
	}

	public String getLocalHostIP()
	{	return localhost_ip;
	}
	
	// ----------------------------------------------------------------------

	
	public void setLocalIP(String ip)
	{
		// Kept apart from localhost_ip; the two setters write different fields.
		this.ip=ip;
	}
	
	public String getLocalIP()
	{
		return ip;
	}
	

	// ----------------------------------------------------------------------

}
