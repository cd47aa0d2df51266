package com.lanbelor.translog.log.obj;

/**
 * @name				STLAction
 * @description			the action a transaction performs (e.g. the servlet action or handler method)
 */
public class STLAction
{
	private final String action;

	public static final STLAction Action_StartService = new STLAction("StartService");

	public STLAction(String action)
	{
		this.action = action;
	}

	/**
	 * @name				STLAction
	 * @description			the action with a suffix added (e.g. ".noGrSelected")
	 */
	public STLAction(String action, String suffix)
	{
		this(action + suffix);
	}

	public Object value()
	{
		return this.action;
	}

	@Override
	public String toString()
	{
		return this.action;
	}
}
