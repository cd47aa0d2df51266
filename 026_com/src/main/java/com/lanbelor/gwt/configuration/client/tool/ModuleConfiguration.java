/*
 * Module actor configuration: it always passes isServer and isClient as false. Its short
 * constructor also uses null DNs and parameter, with control "1".
 */
package com.lanbelor.gwt.configuration.client.tool;

public class ModuleConfiguration extends ActorConfiguration
	{
	public ModuleConfiguration(String object, String object_provider_class)
		{
		this(object,null,null,object_provider_class,null,"1");
		}
	
	public ModuleConfiguration(String object, String organisation_dn, String user_dn, String object_provider_class, String object_provider_class_parameter, String control)
		{
		super(object,false,false,organisation_dn,user_dn,object_provider_class,object_provider_class_parameter,control);
		}
	}
