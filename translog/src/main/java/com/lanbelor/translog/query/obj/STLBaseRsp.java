package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLBaseRsp
 * @description			the base of the answers of the log store: the operation answered and how long the server
 * 						and the client (the whole call) took, in ms
 */
public abstract class STLBaseRsp implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String rqUri = null;
	protected long durationServer = 0;
	protected long durationClient = 0;
	protected ArrayList<STLRspError> errors = new ArrayList<STLRspError>();

	/**
	 * @name				isSuccess
	 * @description			false when the server reported (partial) errors with its answer
	 */
	public boolean isSuccess()
	{
		return this.errors.isEmpty();
	}

	public ArrayList<STLRspError> getErrors()
	{
		return this.errors;
	}

	public String getRqUri()
	{
		return this.rqUri;
	}

	public void setRqUri(String rqUri)
	{
		this.rqUri = rqUri;
	}

	public long getDurationServer()
	{
		return this.durationServer;
	}

	public void setDurationServer(long durationServer)
	{
		this.durationServer = durationServer;
	}

	public long getDurationClient()
	{
		return this.durationClient;
	}

	public void setDurationClient(long durationClient)
	{
		this.durationClient = durationClient;
	}
}
