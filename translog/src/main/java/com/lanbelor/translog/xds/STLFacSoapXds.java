package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

/**
 * @name				STLFacSoapXds
 * @description			the factory of the SOAP transaction logs of XDS work run apart from a request (for example on
 * 						a worker thread): each log it starts is the log of its action of the actor instance
 */
public class STLFacSoapXds
{
	private final STLType type;
	private final STLDevice device;
	private final STLActor actor;
	private final STLAction action;
	private final String actorInstance;
	private final STLCurrentThreadPolicy threadPolicy;

	public STLFacSoapXds(STLType type, STLDevice device, STLActor actor, STLAction action, String actorInstance, STLCurrentThreadPolicy threadPolicy)
	{
		this.type = type;
		this.device = device;
		this.actor = actor;
		this.action = action;
		this.actorInstance = actorInstance;
		this.threadPolicy = threadPolicy;
	}

	/**
	 * @name				instantiate
	 * @description			starts a new transaction log of the action
	 */
	public STLSoap instantiate()
	{
		STLSoap stl = new STLSoap(new STLShouldLog(STLLevel.INFO), this.actorInstance, this.action);
		stl.origin(this.type, this.device, this.actor);
		stl.debug("transaction " + this.type + "/" + this.device + "/" + this.actor + " (" + this.threadPolicy + ")");
		return stl;
	}
}
