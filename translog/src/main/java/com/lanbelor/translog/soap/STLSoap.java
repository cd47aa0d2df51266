package com.lanbelor.translog.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLID;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLUser;

import jakarta.servlet.http.HttpServletRequest;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * @name				STLSoap
 * @description			the transaction log of one call of a service (servlet, RPC or SOAP call, plug-in handler): an
 * 						STL with its own id, properties, the request and response contents, and a context that joins the
 * 						logs of the calls one transaction makes (context id of the transaction, reference to the calling log)
 */
public class STLSoap extends STL
{
	private final STLID id = new STLID();
	private final Map<String, Object> props = new HashMap<>();
	private String actorInstance = null;
	private STLAction action = null;
	private com.lanbelor.translog.log.obj.STLType type = null;
	private com.lanbelor.translog.log.obj.STLDevice device = null;
	private com.lanbelor.translog.log.obj.STLActor actor = null;
	private String contextID = null;
	private String contextRefID = null;
	private final java.util.List<STL> childMessages = new java.util.ArrayList<>();

	public STLSoap()
	{
		super();
	}

	public STLSoap(STLShouldLog shouldLog)
	{
		super(shouldLog);
	}

	/**
	 * @name				STLSoap
	 * @description			the log of an action of an actor instance (application, servlet, handler); its main step
	 * 						is started at once
	 */
	public STLSoap(STLShouldLog shouldLog, String actorInstance, STLAction action)
	{
		super(shouldLog);
		this.actorInstance = actorInstance;
		this.action = action;
		startPart(String.valueOf(actorInstance), String.valueOf(action));
	}

	public STLID getID()
	{
		return this.id;
	}

	@Override
	protected STL newLog(STLShouldLog shouldLog)
	{
		return new STLSoap(shouldLog);
	}

	public STLAction getAction()
	{
		return this.action;
	}

	/**
	 * @name				getType, getDevice, getActor
	 * @description			the kind of log, the device and the actor it logs for (null when not set)
	 */
	public com.lanbelor.translog.log.obj.STLType getType()
	{
		return this.type;
	}

	public com.lanbelor.translog.log.obj.STLDevice getDevice()
	{
		return this.device;
	}

	public com.lanbelor.translog.log.obj.STLActor getActor()
	{
		return this.actor;
	}

	/**
	 * @name				origin
	 * @description			sets the kind of log, the device and the actor it logs for
	 */
	public void origin(com.lanbelor.translog.log.obj.STLType type, com.lanbelor.translog.log.obj.STLDevice device, com.lanbelor.translog.log.obj.STLActor actor)
	{
		this.type = type;
		this.device = device;
		this.actor = actor;
	}

	/**
	 * @name				getCurrentThreadPolicy
	 * @description			how this log relates to the thread running it: a SOAP transaction's log belongs to the
	 * 						thread of its request
	 */
	public STLCurrentThreadPolicy getCurrentThreadPolicy()
	{
		return STLCurrentThreadPolicy.SingleInstanceOnThread;
	}

	public String getActorInstance()
	{
		return this.actorInstance;
	}

	/**
	 * @name				stringValueForKey
	 * @description			a value of the log by its name (ACTION, ACTOR, ACTOR_INSTANCE, MESSAGE_ID, CONTEXT_ID,
	 * 						CONTEXT_REF_ID, THREAD_ID); with the suffix "_B64" Base64 encoded; null for others
	 */
	public String stringValueForKey(String key)
	{
		if (key.endsWith("_B64"))
		{
			String value = stringValueForKey(key.substring(0, key.length() - 4));
			return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
		}
		switch (key)
		{
			case "ACTION": return this.action == null ? null : this.action.toString();
			case "ACTOR": return this.actor == null ? this.actorInstance : this.actor.toString();
			case "ACTOR_INSTANCE": return this.actorInstance;
			case "MESSAGE_ID": return (String) this.id.value();
			case "CONTEXT_ID": return this.contextID;
			case "CONTEXT_REF_ID": return this.contextRefID;
			case "THREAD_ID": return Thread.currentThread().getName();
			default: return null;
		}
	}

	public void addProp(String key, Object value)
	{
		this.props.put(key, value);
	}

	public Object getProp(String key)
	{
		return this.props.get(key);
	}

	public String contextID()
	{
		return this.contextID;
	}

	public void contextID(String contextID)
	{
		this.contextID = contextID;
	}

	/**
	 * @name				contextRefID
	 * @description			the id of the log this log was added to (see addToContext), or null
	 */
	public String contextRefID()
	{
		return this.contextRefID;
	}

	public void contextRefID(String contextRefID)
	{
		this.contextRefID = contextRefID;
	}

	/**
	 * @name				addToContext
	 * @description			makes the log of a called step part of this log's transaction: it takes this log's
	 * 						context id and refers to this log
	 */
	public void addToContext(STLSoap child)
	{
		child.contextID = this.contextID;
		child.contextRefID = (String) this.id.value();
		debug("added to context: STL " + child.id + " (context " + this.contextID + ")");
	}

	/**
	 * @name				addChildMessage
	 * @description			adds a log written on behalf of this transaction (e.g. a log grouping other logs): it
	 * 						joins this log's context and is committed with this log
	 */
	public void addChildMessage(STL child)
	{
		if (child instanceof STLSoap)
			addToContext((STLSoap) child);
		this.childMessages.add(child);
	}

	@Override
	public void commit()
	{
		super.commit();
		for (STL child : this.childMessages)
			child.commit();
	}

	/**
	 * @name				reInit
	 * @description			sets again the values of the log that are given (not null)
	 */
	public void reInit(String actorInstance, String contextID, STLUser user, STLOrganization organization, STLAction action,
			String contextRefID)
	{
		if (actorInstance != null)
			this.actorInstance = actorInstance;
		if (contextID != null)
			this.contextID = contextID;
		if (user != null)
			setUser(user);
		if (organization != null)
			setOrganization(organization.getId(), organization.getName());
		if (action != null)
			this.action = action;
		if (contextRefID != null)
			this.contextRefID = contextRefID;
	}

	public void addRequestContent(STLContent<?> content)
	{
		addContent(STLLevel.INFO, content);
	}

	public void addResponseContent(STLContent<?> content)
	{
		addContent(STLLevel.INFO, content);
	}

	/**
	 * @name				addSoapRequest
	 * @description			logs a SOAP request message as request content; answers the message's bytes (null for
	 * 						no message or one that could not be written)
	 */
	public byte[] addSoapRequest(SOAPMessage msg, String description)
	{
		byte[] bytes = soapBytes(msg, description);
		if (bytes != null)
			addRequestContent(new STLContentByteArray(bytes, description));
		return bytes;
	}

	/**
	 * @name				addSoapResponse
	 * @description			logs a SOAP response message as response content; answers the message's bytes
	 */
	public byte[] addSoapResponse(SOAPMessage msg, String description)
	{
		byte[] bytes = soapBytes(msg, description);
		if (bytes != null)
			addResponseContent(new STLContentByteArray(bytes, description));
		return bytes;
	}

	private byte[] soapBytes(SOAPMessage msg, String description)
	{
		if (msg == null)
			return null;
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			msg.writeTo(out);
			return out.toByteArray();
		}
		catch (SOAPException | IOException e)
		{
			warn("unable to write SOAP message " + description + ": " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @name				addHttpRequest
	 * @description			logs method, URL, remote address and headers of an HTTP request (at debug)
	 */
	public void addHttpRequest(HttpServletRequest req, String description)
	{
		if (req == null || !shouldLogDebug())
			return;
		StringBuilder sb = new StringBuilder(description != null ? description : "HTTP-Request").append(": ")
				.append(req.getMethod()).append(' ').append(req.getRequestURL()).append(" from ").append(req.getRemoteAddr());
		for (Enumeration<String> names = req.getHeaderNames(); names != null && names.hasMoreElements();)
		{
			String name = names.nextElement();
			sb.append('\n').append(name).append(": ").append(req.getHeader(name));
		}
		debug(sb.toString());
	}

	@Override
	public String toString()
	{
		return "STLSoap[id= " + this.id + ", actorInstance= " + this.actorInstance + ", action= " + this.action
				+ ", contextID= " + this.contextID + ", contextRefID= " + this.contextRefID + "]";
	}
}
