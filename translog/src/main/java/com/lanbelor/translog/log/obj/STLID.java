package com.lanbelor.translog.log.obj;

import java.util.UUID;

/**
 * @name				STLID
 * @description			the unique id of one transaction log (sent on as header "STLID" and kept with exceptions)
 */
public class STLID
{
	private final String id = UUID.randomUUID().toString();

	public Object value()
	{
		return this.id;
	}

	@Override
	public String toString()
	{
		return this.id;
	}
}
