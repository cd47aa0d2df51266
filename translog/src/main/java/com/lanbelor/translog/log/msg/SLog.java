package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;

/**
 * @name				SLog
 * @description			the transaction log of one transaction of a device: each entry is written with the type,
 * 						device, actor, actor instance and action of the transaction
 */
public class SLog extends STL
{
	private final String origin;

	public SLog(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action)
	{
		super();
		this.origin = "[" + type + "/" + device + "/" + actor + "/" + actorInstance + "/" + action + "] ";
	}

	@Override
	protected void out(STLLevel level, String text, Throwable t)
	{
		super.out(level, this.origin + text, t);
	}
}
