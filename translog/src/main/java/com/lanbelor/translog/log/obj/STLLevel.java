package com.lanbelor.translog.log.obj;

/**
 * @name				STLLevel
 * @description			the levels of the transaction log; the value rises with the verbosity (syslog order:
 * 						a smaller value is more severe), so a message is logged when its value is not above the
 * 						value of the level that is set
 */
public enum STLLevel
{
	ERROR(3),
	WARN(4),
	NOTICE(5),
	INFO(6),
	DEBUG(7),
	TRACE(8),
	ALL(9);

	private final int value;

	private STLLevel(int value)
	{
		this.value = value;
	}

	public int value()
	{
		return this.value;
	}
}
