/*
 * Client-side actor configuration: the chained constructors fill in defaults and always pass
 * isServer false and isClient true.
 */
package com.lanbelor.gwt.configuration.client.tool;

public class ClientConfiguration extends ActorConfiguration
	{
	/**
	 * The shorter constructors pass null for the provider parameter, organisation DN and user DN.
	 */
	public ClientConfiguration(String object, String object_provider_class)
		{
		this(object,object_provider_class,null);
		}
	
	public ClientConfiguration(String object, String object_provider_class, String object_provider_class_parameter)
		{
		this(object,null,null,object_provider_class,object_provider_class_parameter);
		}
	
	public ClientConfiguration(String object, String organisation_dn, String user_dn, String object_provider_class, String object_provider_class_parameter)
		{
		// Control "1" shows the create, delete and reload controls.
		this(object,organisation_dn,user_dn,object_provider_class,object_provider_class_parameter,"1");
		}
	
	public ClientConfiguration(String object, String organisation_dn, String user_dn, String object_provider_class, String object_provider_class_parameter, String control)
		{
		super(object,false,true,organisation_dn,user_dn,object_provider_class,object_provider_class_parameter,control);
		}
	}
