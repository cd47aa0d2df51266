package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;

/**
 * @name				STLFac
 * @description			the factory of the transaction logs of one actor instance: it knows the system type, device,
 * 						actor, actor instance and main action, and starts a new transaction log for each action
 */
public class STLFac
{
	private final STLType type;
	private final STLDevice device;
	private final STLActor actor;
	private final STLActorInstance actorInstance;
	private final STLAction action;
	private final STLCurrentThreadPolicy threadPolicy;

	public STLFac(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLCurrentThreadPolicy threadPolicy)
	{
		this.type = type;
		this.device = device;
		this.actor = actor;
		this.actorInstance = actorInstance;
		this.action = action;
		this.threadPolicy = threadPolicy;
	}

	/**
	 * @name				instantiate
	 * @description			starts the transaction log of one action of this actor instance
	 */
	public STL instantiate(STLAction action)
	{
		STL stl = new STL();
		stl.debug("transaction " + this.type + "/" + this.device + "/" + this.actor + "/" + this.actorInstance + " "
				+ this.action + ": " + action + " (" + this.threadPolicy + ")");
		return stl;
	}
}
