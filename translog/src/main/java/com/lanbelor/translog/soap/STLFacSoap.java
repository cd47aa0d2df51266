package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;

/**
 * @name				STLFacSoap
 * @description			the factory of the SOAP transaction logs of one actor instance (for example a SOAP client run
 * 						from a main): each log it starts is the log of its action of the actor instance
 */
public class STLFacSoap
{
	private final STLType type;
	private final STLDevice device;
	private final STLActor actor;
	private final STLActorInstance actorInstance;
	private final STLAction action;
	private final STLCurrentThreadPolicy threadPolicy;

	public STLFacSoap(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLCurrentThreadPolicy threadPolicy)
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
	 * @description			starts a new transaction log of the action
	 */
	/**
	 * With the actor instance by name (as a transaction log gives it).
	 */
	public STLFacSoap(STLType type, STLDevice device, STLActor actor, String actorInstance, STLAction action, STLCurrentThreadPolicy threadPolicy)
	{
		this(type, device, actor, new STLActorInstance(actorInstance), action, threadPolicy);
	}

	public STLSoap instantiate()
	{
		return instantiate(this.action);
	}

	/**
	 * @name				instantiate
	 * @description			starts a new transaction log of the given action
	 */
	public STLSoap instantiate(STLAction action)
	{
		STLSoap stl = new STLSoap(new STLShouldLog(STLLevel.INFO), String.valueOf(this.actorInstance), action);
		stl.origin(this.type, this.device, this.actor);
		stl.debug("transaction " + this.type + "/" + this.device + "/" + this.actor + " (" + this.threadPolicy + ")");
		return stl;
	}
}
