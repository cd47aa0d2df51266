package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLBuffer
 * @description			a stored content of a log (request, response, long text), by the id its log refers to it
 */
public class STLBuffer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String buffer;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getBuffer()
	{
		return this.buffer;
	}

	public void setBuffer(String buffer)
	{
		this.buffer = buffer;
	}
}
