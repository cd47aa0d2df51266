package com.lanbelor.translog.log.msg;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLRequestSize;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLUser;

/**
 * @name				STL
 * @description			the transaction log a transaction writes its messages and contents to; a message or content
 * 						is written when its level is within the STLShouldLog of the log (INFO unless given), through
 * 						Log4j 2 (logger "com.lanbelor.translog")
 */
public class STL implements STLGenUtils
{
	private static final Logger LOG = LogManager.getLogger("com.lanbelor.translog");
	private static final Level NOTICE = Level.forName("NOTICE", 350);

	private STLShouldLog shouldLog;
	private final Deque<STLPart> parts = new ArrayDeque<>();
	private final Set<String> indexIDs = new LinkedHashSet<>();
	private final Set<String> indexTexts = new LinkedHashSet<>();
	private STLUser user = null;
	private STLOrganization organization = null;
	private STLRequestSize rqSize = null;
	private String contextID = null;
	private final com.lanbelor.translog.log.obj.STLCreaDate creaDate = new com.lanbelor.translog.log.obj.STLCreaDate(System.currentTimeMillis());
	private com.lanbelor.translog.log.obj.STLAction action = new com.lanbelor.translog.log.obj.STLAction("");
	private final java.util.Map<String, Object> props = new java.util.HashMap<>();
	private final java.util.List<com.lanbelor.translog.log.obj.StringValue> values = new java.util.ArrayList<>();
	private final com.lanbelor.translog.log.obj.STLID id = new com.lanbelor.translog.log.obj.STLID();
	private final java.util.List<com.lanbelor.translog.log.obj.STLInitHost> initHosts = new java.util.ArrayList<>();

	public STL()
	{
		this(new STLShouldLog(STLLevel.INFO));
	}

	public STL(STLShouldLog shouldLog)
	{
		this.shouldLog = shouldLog;
	}

	/**
	 * @name				getInitHosts
	 * @description			the hosts that initiated the logged transaction
	 */
	public java.util.List<com.lanbelor.translog.log.obj.STLInitHost> getInitHosts()
	{
		return this.initHosts;
	}

	public STLShouldLog shouldLog()
	{
		return this.shouldLog;
	}

	/**
	 * Whether messages of the level are logged.
	 */
	public boolean levelLogged(STLLevel level)
	{
		return this.shouldLog.level(level);
	}

	public boolean shouldLogWarn()
	{
		return this.shouldLog.level(STLLevel.WARN);
	}

	public boolean shouldLogInfo()
	{
		return this.shouldLog.info();
	}

	public boolean shouldLogDebug()
	{
		return this.shouldLog.debug();
	}

	public boolean shouldLogTrace()
	{
		return this.shouldLog.trace();
	}

	/**
	 * @name				log
	 * @description			logs a message at a level; a content (STLContent) is logged as content, a throwable with
	 * 						its stack trace
	 */
	public void log(STLLevel level, Object msg)
	{
		if (msg instanceof STLContent)
			addContent(level, (STLContent<?>) msg);
		else if (msg instanceof Throwable)
			log(level, msg, (Throwable) msg);
		else if (this.shouldLog.level(level))
			out(level, String.valueOf(msg), null);
	}

	public void log(STLLevel level, Object msg, Throwable t)
	{
		if (this.shouldLog.level(level))
			out(level, String.valueOf(msg), t);
	}

	/**
	 * @name				critical
	 * @description			a critical failure, logged at the most severe level the log has (ERROR)
	 */
	public void critical(Object msg)
	{
		log(STLLevel.ERROR, msg);
	}

	public void error(Object msg)
	{
		log(STLLevel.ERROR, msg);
	}

	public void error(Object msg, Throwable t)
	{
		log(STLLevel.ERROR, msg, t);
	}

	/**
	 * @name				error
	 * @description			an error with the object it concerns, logged after the message
	 */
	public void error(Object msg, Object obj)
	{
		log(STLLevel.ERROR, msg);
		log(STLLevel.ERROR, obj);
	}

	public void warn(Object msg)
	{
		log(STLLevel.WARN, msg);
	}

	public void warn(Object msg, Throwable t)
	{
		log(STLLevel.WARN, msg, t);
	}

	public void notice(Object msg)
	{
		log(STLLevel.NOTICE, msg);
	}

	public void notice(Object msg, Throwable t)
	{
		log(STLLevel.NOTICE, msg, t);
	}

	public void info(Object msg)
	{
		log(STLLevel.INFO, msg);
	}

	public void info(Object msg, Throwable t)
	{
		log(STLLevel.INFO, msg, t);
	}

	public void debug(Object msg)
	{
		log(STLLevel.DEBUG, msg);
	}

	public void debug(Object msg, Throwable t)
	{
		log(STLLevel.DEBUG, msg, t);
	}

	public void trace(Object msg)
	{
		log(STLLevel.TRACE, msg);
	}

	public void trace(Object msg, Throwable t)
	{
		log(STLLevel.TRACE, msg, t);
	}

	/**
	 * @name				sensitiveData
	 * @description			a sensitive value (as a password) as it may be written to the log: only its length
	 */
	public String sensitiveData(String value)
	{
		return value == null ? "null" : "***(" + value.length() + ")";
	}

	/**
	 * @name				addContent
	 * @description			logs a content at a level: its type, description and the text of its bytes
	 */
	public void addContent(STLLevel level, STLContent<?> content)
	{
		if (content == null || !this.shouldLog.level(level))
			return;
		byte[] bytes = content.toBytes(this);
		out(level, "[" + content.getType() + "] " + content.getDescription() + ":\n"
				+ new String(bytes == null ? new byte[0] : bytes, StandardCharsets.UTF_8), null);
	}

	/**
	 * @name				addRequestContent
	 * @description			logs the request the transaction received or sent (at INFO)
	 */
	public void addRequestContent(STLContent<?> content)
	{
		addContent(STLLevel.INFO, content);
	}

	/**
	 * @name				addResponseContent
	 * @description			logs the response the transaction answered or received (at INFO)
	 */
	public void addResponseContent(STLContent<?> content)
	{
		addContent(STLLevel.INFO, content);
	}

	public void addException(STLLevel level, STLException exception)
	{
		addContent(level, exception);
	}

	/**
	 * @name				startPart
	 * @description			starts a step of the transaction; the steps nest, the last started is the actual one
	 */
	public STLPart startPart(Class<?> owner, String name)
	{
		return startPart(owner.getName(), name);
	}

	public STLPart startPart(String owner, String name)
	{
		STLPart part = new STLPart(owner, name, this.parts.peek());
		this.parts.push(part);
		debug("start " + part);
		return part;
	}

	/**
	 * @name				stopActPart
	 * @description			stops the actual step and logs how long it took
	 */
	public void stopActPart()
	{
		STLPart part = this.parts.poll();
		if (part != null)
			debug("stop " + part + " (" + part.duration() + " ms)");
	}

	/**
	 * @name				stopPart
	 * @description			stops the step (with the steps started in it that are still open)
	 */
	public void stopPart(STLPart part)
	{
		if (!this.parts.contains(part))
			return;
		while (this.parts.peek() != part)
			stopActPart();
		stopActPart();
	}

	/**
	 * @name				getActIdent
	 * @description			the ident of the actual step ("" when no step is open)
	 */
	public Object getActIdent()
	{
		STLPart part = this.parts.peek();
		return part != null ? part.getIdent() : "";
	}

	/**
	 * @name				getID
	 * @description			the unique id of this log
	 */
	public com.lanbelor.translog.log.obj.STLID getID()
	{
		return this.id;
	}

	/**
	 * @name				stlForThread
	 * @description			a log of its own for a thread this transaction starts: the thread's action, in this log's
	 * 						context (context id, user, organisation, levels), its main step named after the thread
	 */
	public STL stlForThread(String action, String threadName)
	{
		STL t = newLog(this.shouldLog);
		t.reInit(threadName, contextID(), getUser(), getOrganization(), new com.lanbelor.translog.log.obj.STLAction(action), null);
		t.startPart(action, threadName);
		return t;
	}

	/**
	 * @name				newLog
	 * @description			a new log of this log's kind
	 */
	protected STL newLog(STLShouldLog shouldLog)
	{
		return new STL(shouldLog);
	}

	/**
	 * @name				getCreaDate
	 * @description			when this log was created
	 */
	public com.lanbelor.translog.log.obj.STLCreaDate getCreaDate()
	{
		return this.creaDate;
	}

	/**
	 * @name				getAction
	 * @description			the action the transaction performs ("" until one is set with reInit)
	 */
	public com.lanbelor.translog.log.obj.STLAction getAction()
	{
		return this.action;
	}

	/**
	 * @name				reInit
	 * @description			sets again the values of the log that are given (not null): the actor instance, context id,
	 * 						user, organisation, action and context reference id (this log keeps the context id, user,
	 * 						organisation and action)
	 */
	public void reInit(String actorInstance, String contextID, STLUser user, STLOrganization organization, com.lanbelor.translog.log.obj.STLAction action,
			String contextRefID)
	{
		if (contextID != null)
			contextID(contextID);
		if (user != null)
			setUser(user);
		if (organization != null)
			setOrganization(organization.getId(), organization.getName());
		if (action != null)
		{
			this.action = action;
			debug("action " + action);
		}
	}

	/**
	 * @name				getActPart
	 * @description			the actual (last started, not yet stopped) step, or null
	 */
	public STLPart getActPart()
	{
		return this.parts.peek();
	}

	/**
	 * @name				contextID
	 * @description			the id of the transaction context the log belongs to; null until one is set (STLSoap
	 * 						keeps its context)
	 */
	public String contextID()
	{
		return this.contextID;
	}

	/**
	 * @name				contextID
	 * @description			sets the id of the transaction context the log belongs to
	 */
	public void contextID(String contextID)
	{
		this.contextID = contextID;
	}

	/**
	 * @name				contextRefID
	 * @description			the id of the transaction context this log refers to; a plain log refers to none (STLSoap
	 * 						keeps the reference to the log that called it)
	 */
	public String contextRefID()
	{
		return null;
	}

	/**
	 * @name				addPatID
	 * @description			adds a patient id (HL7 CX form) the transaction can be found by
	 */
	public void addPatID(String patID)
	{
		addIndexIDs(patID);
	}

	/**
	 * @name				addPatID
	 * @description			adds a patient id the transaction can be found by
	 */
	public void addPatID(com.lanbelor.translog.log.obj.STLPatID patID)
	{
		addIndexIDs(patID.value());
	}

	/**
	 * @name				addValue
	 * @description			adds a tagged value of the transaction (written at debug, kept with the log)
	 */
	public void addValue(com.lanbelor.translog.log.obj.StringValue value)
	{
		this.values.add(value);
		debug("value " + value);
	}

	/**
	 * @name				addProp
	 * @description			sets a property of the log (null removes it)
	 */
	public void addProp(String key, Object value)
	{
		if (value == null)
			this.props.remove(key);
		else
			this.props.put(key, value);
	}

	/**
	 * @name				getProp
	 * @description			a property of the log, or null
	 */
	public Object getProp(String key)
	{
		return this.props.get(key);
	}

	public STLUser getUser()
	{
		return this.user;
	}

	public void setUser(STLUser user)
	{
		this.user = user;
	}

	public STLOrganization getOrganization()
	{
		return this.organization;
	}

	public void setOrganization(String id, String name)
	{
		this.organization = new STLOrganization(id, name);
	}

	/**
	 * @name				addIndexIDs
	 * @description			adds values (user, patient, organisation ids, ...) the transaction can be found by
	 */
	public void addIndexIDs(String... ids)
	{
		for (String id : ids)
			if (id != null)
				this.indexIDs.add(id);
	}

	/**
	 * @name				addIndexText
	 * @description			adds a free text the transaction can be found by
	 */
	public void addIndexText(String text)
	{
		if (text != null)
			this.indexTexts.add(text);
	}

	/**
	 * @name				setRqSize
	 * @description			the size of the request the transaction sent (kept with the log, written at debug)
	 */
	public void setRqSize(STLRequestSize rqSize)
	{
		this.rqSize = rqSize;
		debug("request size: " + rqSize);
	}

	/**
	 * @name				commit
	 * @description			ends the transaction: stops all its open steps and writes its user, organisation and
	 * 						index values
	 */
	public void commit()
	{
		while (!this.parts.isEmpty())
			stopActPart();
		debug("commit user= " + this.user + ", organization= " + this.organization + ", indexIDs= " + this.indexIDs
				+ (this.indexTexts.isEmpty() ? "" : ", indexTexts= " + this.indexTexts));
	}

	/**
	 * @name				commitCatched
	 * @description			commit that never throws; a failure is only written to the log
	 */
	public void commitCatched()
	{
		try
		{
			commit();
		}
		catch (RuntimeException e)
		{
			LOG.error("commit failed", e);
		}
	}

	/**
	 * @name				out
	 * @description			writes one entry that is to be logged
	 */
	protected void out(STLLevel level, String text, Throwable t)
	{
		LOG.log(log4jLevel(level), text, t);
	}

	private static Level log4jLevel(STLLevel level)
	{
		switch (level)
		{
			case ERROR: return Level.ERROR;
			case WARN: return Level.WARN;
			case NOTICE: return NOTICE;
			case INFO: return Level.INFO;
			case DEBUG: return Level.DEBUG;
			case TRACE: return Level.TRACE;
			default: return Level.ALL;
		}
	}
}
