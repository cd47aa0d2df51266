package com.lanbelor.translog.log.obj;

/**
 * @name				STLCreaDate
 * @description			when a transaction log was created (epoch milliseconds)
 */
public class STLCreaDate
{
	private final long millis;

	public STLCreaDate(long millis)
	{
		this.millis = millis;
	}

	/**
	 * @description			the creation time as Long (epoch milliseconds)
	 */
	public Object value()
	{
		return Long.valueOf(this.millis);
	}

	@Override
	public String toString()
	{
		return String.valueOf(this.millis);
	}
}
