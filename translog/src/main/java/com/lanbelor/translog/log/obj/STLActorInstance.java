package com.lanbelor.translog.log.obj;

/**
 * @name				STLActorInstance
 * @description			the configured instance of an actor that runs a transaction (e.g. the device name)
 */
public class STLActorInstance
{
	private final String instance;

	public STLActorInstance(String instance)
	{
		this.instance = instance;
	}

	@Override
	public String toString()
	{
		return this.instance;
	}
}
