package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Whether the session ended (timed out or destroyed) while the caller waited for it.
 */
public class WaitForSessionTimeoutResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private boolean done = false;

	public WaitForSessionTimeoutResponse()
	{
		super();
	}

	public WaitForSessionTimeoutResponse(boolean done)
	{
		super();

		this.done = done;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("done: " + this.done);	sb.append("\n");

		return sb.toString();
	}

	public boolean isDone()
	{
		return this.done;
	}
}
