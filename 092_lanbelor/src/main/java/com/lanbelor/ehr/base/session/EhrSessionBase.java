package com.lanbelor.ehr.base.session;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An EHR session: the user who is logged in, the plugins created for the session (one instance each,
 * created on first access), the servlet executers they registered, the session properties, and the
 * data of the client seen at the start (validated on later requests). The session ends when it has not
 * been touched for its timeout (sessionTimeoutMin of the application's configuration).
 */
public abstract class EhrSessionBase {

	private static final Logger logger = LogManager.getLogger(EhrSessionBase.class.getName());

	private final String sessionId;
	private final long createdTime = System.currentTimeMillis();
	private volatile long touchedTime = createdTime;
	private final long timeout;
	private final long lifeTime;
	private EhrBaseUser usr = null;
	private SessionPropHolder sessionPropHolder = new SessionPropHolder();
	private final HashMap<String, EhrBasePlugin<?>> plugins = new HashMap<String, EhrBasePlugin<?>>();
	private final HashMap<String, EhrBasePluginServletExecuter> servletExecuters = new HashMap<String, EhrBasePluginServletExecuter>();
	private final HandlerExecCounter handlerExecCounter = new HandlerExecCounter();
	private final SessionCache sessionCache = new SessionCache();
	private final ArrayList<EhrSessionBaseListener> sessionListeners = new ArrayList<EhrSessionBaseListener>();
	private final ArrayList<EhrSessionBaseRequestValidationListener> validationListeners = new ArrayList<EhrSessionBaseRequestValidationListener>();

	private String serverInfo = null;
	private String remAddr = null;
	private String remHost = null;
	private String remPort = null;
	private String protocol = null;
	private String scheme = null;
	private String serverPort = null;
	private String cookieUID = null;

	/**
	 * Counts the handler calls running in the session.
	 */
	public static class HandlerExecCounter {
		private final AtomicInteger inProgress = new AtomicInteger();

		public void increaseExecutionInProgressCounter() {
			inProgress.incrementAndGet();
		}

		public void decreaseExecutionInProgressCounter() {
			inProgress.decrementAndGet();
		}
	}

	/**
	 * Objects the plugins keep for the session's lifetime, by key.
	 */
	public static class SessionCache {
		private final ConcurrentHashMap<String, Object> cachedObjects = new ConcurrentHashMap<String, Object>();

		public Object getCachedObject(String key) {
			return cachedObjects.get(key);
		}

		public void storeCachedObject(String key, Object obj) {
			cachedObjects.put(key, obj);
		}
	}

	/**
	 * A session with the given id; its timeout and lifetime come from the application's configuration.
	 */
	protected EhrSessionBase(String sessionId) throws EhrException, CodeSystemException {
		this.sessionId = sessionId;
		this.timeout = 60L * EhrApplication.getInstance().getEhrApplicationCfg().getSessionTimeoutMin();
		this.lifeTime = 60L * EhrApplication.getInstance().getEhrApplicationCfg().getSessionLifeTimeMin();
	}

	public String getSessionId() {
		return sessionId;
	}

	public EhrBaseUser getUsr() {
		return usr;
	}

	public void setUsr(EhrBaseUser usr) {
		this.usr = usr;
	}

	/**
	 * Called when a log-in has put the user into the session: the session counts as used now.
	 */
	public void loginFinished(STL t) {
		touchSession();
		t.info("login finished: user '" + (usr != null ? usr.getUserID() : null) + "' in session " + sessionId);
	}

	public SessionPropHolder getSessionPropHolder() {
		return sessionPropHolder;
	}

	public void setSessionPropHolder(SessionPropHolder sessionPropHolder) {
		this.sessionPropHolder = sessionPropHolder;
	}

	/**
	 * The access of the named plugin, created for this session on first access by the plugin's creator;
	 * typed as the caller takes it (a plugin of another type: ClassCastException).
	 */
	@SuppressWarnings("unchecked")
	public <T extends EhrBasePluginAccess> T getPluginAccess(String pluginName) throws EhrException {
		synchronized (plugins) {
			EhrBasePlugin<?> access = plugins.get(pluginName);
			if (access == null) {
				EhrBasePluginCreator creator = EhrApplication.getInstance().getPluginCreator(pluginName);
				try {
					access = (EhrBasePlugin<?>) creator.create(this);
				} catch (EhrException e) {
					throw e;
				} catch (Exception e) {
					throw new EhrException(EhrExceptionCode.PLUGIN_CREATOR, e);
				}
				plugins.put(pluginName, access);
				logger.info("getPluginAccess: created plugin '" + pluginName + "' for session " + sessionId);
			}
			return (T) access;
		}
	}

	public EhrBasePluginAccess getPluginAccess(String pluginName, STL t) throws EhrException {
		if (t != null && t.shouldLogTrace())
			t.trace("EhrSessionBase.getPluginAccess: '" + pluginName + "' for session " + sessionId);
		return getPluginAccess(pluginName);
	}

	/**
	 * The plugins created for the session so far (of a copy, by plugin name).
	 */
	public Iterator<Map.Entry<String, EhrBasePlugin<?>>> listPlugins() {
		synchronized (plugins) {
			return new HashMap<String, EhrBasePlugin<?>>(plugins).entrySet().iterator();
		}
	}

	public boolean isPluginRegistered(String pluginName) {
		synchronized (plugins) {
			return plugins.containsKey(pluginName);
		}
	}

	/**
	 * Registers the executer of a LoaderServlet action ("Act") for this session; a later one replaces it.
	 */
	public void addServletExecuter(String action, EhrBasePluginServletExecuter executer) {
		synchronized (servletExecuters) {
			servletExecuters.put(action, executer);
		}
	}

	public EhrBasePluginServletExecuter getServletExecuter(String action, STL t) throws EhrException {
		EhrBasePluginServletExecuter executer;
		synchronized (servletExecuters) {
			executer = servletExecuters.get(action);
		}
		String plugin = executer == null ? EhrApplication.getInstance().getServletExecuterPlugin(action) : null;
		if (plugin != null && !isPluginRegistered(plugin)) {
			// the plugin registers the action's executer when it is created in the session
			getPluginAccess(plugin, t);
			synchronized (servletExecuters) {
				executer = servletExecuters.get(action);
			}
		}
		if (executer == null) {
			t.error("EhrSessionBase.getServletExecuter: no executer for action '" + action + "' in session " + sessionId);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "no servlet executer for action '" + action + "'");
		}
		return executer;
	}

	/**
	 * Marks the session as used now (restarts its timeout).
	 */
	public void touchSession() {
		touchedTime = System.currentTimeMillis();
	}

	public long getTouchedTime() {
		return touchedTime;
	}

	/**
	 * The timeout in seconds.
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Whether the session was not touched for longer than its timeout, or is older than its lifetime.
	 */
	public boolean isExpired() {
		long now = System.currentTimeMillis();
		return (now - touchedTime) / 1000 > timeout || (now - createdTime) / 1000 > lifeTime;
	}

	public SessionCache getSessionCache() {
		return sessionCache;
	}

	public HandlerExecCounter getHandlerExecCounter() {
		return handlerExecCounter;
	}

	public int getExecutionCounter() {
		return handlerExecCounter.inProgress.get();
	}

	public boolean isExecutionInProgress() {
		return getExecutionCounter() > 0;
	}

	/**
	 * Checks that a request belongs to this session (the client seen at its start).
	 */
	public abstract void validateSession(Object obj, String allowedCookieTags, STL t) throws Exception;

	/**
	 * Checks that the session's user is (still) valid.
	 */
	public void validateUsr(STL t) throws EhrException {
		if (usr == null)
			throw new EhrException(EhrExceptionCode.SECURITY, "no user in session " + sessionId);
		if (!usr.isUserValid(t))
			throw new EhrException(EhrExceptionCode.SECURITY, "user '" + usr.getUserID() + "' of session " + sessionId + " is not valid");
	}

	/**
	 * Tells the listener before and after each request of the session is validated.
	 */
	public void addSessionListenerValidateRequest(EhrSessionBaseRequestValidationListener listener) {
		synchronized (validationListeners) {
			validationListeners.add(listener);
		}
	}

	/**
	 * The listeners told before and after a request is validated (a copy).
	 */
	public List<EhrSessionBaseRequestValidationListener> listSessionListenersValidateRequest() {
		synchronized (validationListeners) {
			return new ArrayList<EhrSessionBaseRequestValidationListener>(validationListeners);
		}
	}

	/**
	 * Tells the listener when the session ends.
	 */
	public void addSessionListener(EhrSessionBaseListener listener) {
		synchronized (sessionListeners) {
			sessionListeners.add(listener);
		}
	}

	public void removeSessionListener(EhrSessionBaseListener listener) {
		synchronized (sessionListeners) {
			sessionListeners.remove(listener);
		}
	}

	/**
	 * Ends the session: drops its plugins, servlet executers and user; its listeners are told before and
	 * after.
	 */
	protected void destroy() {
		logger.info("destroy: session " + sessionId);
		ArrayList<EhrSessionBaseListener> listeners;
		synchronized (sessionListeners) {
			listeners = new ArrayList<EhrSessionBaseListener>(sessionListeners);
		}
		for (EhrSessionBaseListener listener : listeners)
			listener.beforeDestroySession(this);
		synchronized (plugins) {
			plugins.clear();
		}
		synchronized (servletExecuters) {
			servletExecuters.clear();
		}
		usr = null;
		for (EhrSessionBaseListener listener : listeners)
			listener.afterDestroySession(this);
		synchronized (sessionListeners) {
			sessionListeners.clear();
		}
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public String getRemAddr() {
		return remAddr;
	}

	public void setRemAddr(String remAddr) {
		this.remAddr = remAddr;
	}

	public String getRemHost() {
		return remHost;
	}

	public void setRemHost(String remHost) {
		this.remHost = remHost;
	}

	public void setRemPort(String remPort) {
		this.remPort = remPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Gives the session a new unique id for its cookie.
	 */
	public void setNewCookieUID() {
		cookieUID = UUID.randomUUID().toString();
	}

	@Override
	public String toString() {
		String pluginNames;
		synchronized (plugins) {
			pluginNames = plugins.keySet().toString();
		}
		return getClass().getSimpleName() + "[sessionId= " + sessionId + ", user= " + (usr != null ? usr.getUserID() : null)
				+ ", serverInfo= " + serverInfo + ", remAddr= " + remAddr + ", remHost= " + remHost + ", remPort= " + remPort
				+ ", protocol= " + protocol + ", scheme= " + scheme + ", serverPort= " + serverPort + ", cookieUID= " + cookieUID
				+ ", plugins= " + pluginNames + "]";
	}
}
