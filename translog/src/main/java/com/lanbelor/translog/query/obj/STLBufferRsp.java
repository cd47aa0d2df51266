package com.lanbelor.translog.query.obj;

import java.util.LinkedHashMap;

/**
 * @name				STLBufferRsp
 * @description			the loaded buffers by their id (an id the server does not hold is missing)
 */
public class STLBufferRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private LinkedHashMap<String, STLBuffer> buffers = new LinkedHashMap<String, STLBuffer>();

	public void addBuffer(String id, STLBuffer buffer)
	{
		this.buffers.put(id, buffer);
	}

	public LinkedHashMap<String, STLBuffer> getBuffers()
	{
		return this.buffers;
	}

	@Override
	public String toString()
	{
		return "STLBufferRsp" + this.buffers.keySet();
	}
}
