package com.lanbelor.ehr.base.session;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.config.PluginCfg;
import com.lanbelor.ehr.base.config.PluginScanner;
import com.lanbelor.ehr.base.groups.EhrBaseGroupMember;
import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;
import com.lanbelor.ehr.base.susi.COBClassModelEhrBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.nongwtcompliantdtoserialization.DtoBytealizer;

import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The EHR application of a web application, created at its start by the EhrApplContextListener: its name,
 * its configuration (the susi configuration SUSI_CS, whose EhrBaseService holds the EhrApplication settings
 * and the plugins' configurations), the plugins found on the classpath (PluginScanner), the EHR sessions,
 * the monitor thread that ends sessions on timeout, and, with a group configuration, its member of the
 * cluster group that shares the sessions.
 */
public class EhrApplication {

	private static final Logger logger = LogManager.getLogger(EhrApplication.class.getName());

	private static final COBCfg<EhrBaseService> COB_CFG_EHR_BASE_SERVICE;
	private static final COBCfg<EhrApplicationCfg> COB_CFG_EHR_APPLICATION;

	static {
		COBClassModelEhrBase.init();
		COB_CFG_EHR_BASE_SERVICE = new COBCfg<EhrBaseService>(new COBIteratorFilterClass(EhrBaseService.class),
				SusiCfgImpl.class, COBCfgValueResolver.COB_ONLY, EhrBaseService.class, null, true, "EhrBaseService");
		COB_CFG_EHR_APPLICATION = new COBCfg<EhrApplicationCfg>(new COBIteratorFilterClass(EhrApplicationCfg.class),
				EhrBaseService.class, COBCfgValueResolver.COB_ONLY, EhrApplicationCfg.class, null, true, "EhrApplicationCfg");
	}

	private static EhrApplication instance = null;
	private static String applicationName = null;

	private final String groupCfgPrefix;
	private final String licenseProductName;
	private final String susiCs;

	private SusiCfg susiCfg = null;
	private EhrBaseService ehrBaseService = null;
	private EhrApplicationCfg ehrApplicationCfg = null;
	private final HashMap<String, EhrBasePluginCreator> pluginCreators = new HashMap<String, EhrBasePluginCreator>();
	/** the plugin that registers the session servlet executer of an action, by action */
	private final HashMap<String, String> sessionServletExecuterPlugins = new HashMap<String, String>();
	private final HashMap<String, EhrBasePluginServletExecuter> servletExecuters = new HashMap<String, EhrBasePluginServletExecuter>();
	private final HashMap<String, EhrSessionBase> ehrSessions = new HashMap<String, EhrSessionBase>();
	private EhrBaseMonitorThread monitorThread = null;
	private MonitorExecutionCounter monitorExecutionCounter = null;
	private EhrBaseGroupMember groupMember = null;
	private final ArrayList<EhrApplicationListener> applicationListeners = new ArrayList<EhrApplicationListener>();

	private EhrApplication(String applName, String groupCfgPrefix, String licenseProductName, String susiCs) {
		applicationName = applName;
		this.groupCfgPrefix = groupCfgPrefix;
		this.licenseProductName = licenseProductName;
		this.susiCs = susiCs;
	}

	/**
	 * The application; creates and starts it on the first call. Later calls return it unchanged.
	 */
	public static synchronized EhrApplication getInstance(String applName, String groupCfgPrefix, String licenseProductName,
			String susiCs) throws Exception {
		if (instance == null) {
			EhrApplication appl = new EhrApplication(applName, groupCfgPrefix, licenseProductName, susiCs);
			appl.start();
			instance = appl;
			// the monitor's listeners read the started application
			appl.monitorThread.start();
		}
		return instance;
	}

	/**
	 * The started application.
	 *
	 * @throws IllegalStateException when it was not started
	 */
	public static EhrApplication getInstance() {
		EhrApplication appl = instance;
		if (appl == null)
			throw new IllegalStateException("EhrApplication is not started (EhrApplContextListener)");
		return appl;
	}

	public static boolean isInstanceNotNull() {
		return instance != null;
	}

	public static String getApplicationName() {
		return applicationName;
	}

	/**
	 * Where a SAML receiver sends the browser after the log-in (attribute "defaultSAMLRedirectUrl" of the
	 * application's settings), or null.
	 */
	public static String getDefaultSAMLRedirectUrl() {
		return applicationAttribute("defaultSAMLRedirectUrl");
	}

	/**
	 * The policy of a log-in that names none (attribute "defaultApplicationPolicy" of the application's
	 * settings), or null.
	 */
	public static String getDefaultApplicationPolicy() {
		return applicationAttribute("defaultApplicationPolicy");
	}

	private static String applicationAttribute(String name) {
		try {
			return getInstance().getEhrApplicationCfg().getAttrVal(name);
		} catch (CodeSystemException e) {
			logger.error("unable to read '" + name + "' of the application's settings", e);
			return null;
		}
	}

	/**
	 * A new transaction log of an action of an actor instance (servlet, handler, ...).
	 */
	public static STLSoap newSTL(String actorInstance, String action) {
		return new STLSoap(new STLShouldLog(STLLevel.INFO), applicationName + "." + actorInstance, new STLAction(action));
	}

	public static STLSoap newSTL(EhrActInst actorInstance, String action) {
		return newSTL(actorInstance.name(), action);
	}

	/**
	 * A new transaction log of a daemon (background thread): it writes only warnings and errors unless the
	 * configuration asks for the daemon logs (writeDaemonLogs).
	 */
	public static STLSoap newSTLDaemon(EhrActInst actorInstance, String action) {
		boolean writeDaemonLogs = false;
		EhrApplication appl = instance;
		if (appl != null && appl.ehrApplicationCfg != null)
			writeDaemonLogs = appl.ehrApplicationCfg.isWriteDaemonLogs();
		return new STLSoap(new STLShouldLog(writeDaemonLogs ? STLLevel.INFO : STLLevel.WARN),
				applicationName + "." + actorInstance.name(), new STLAction(action));
	}

	private void start() throws Exception {
		STLSoap t = newSTL(EhrActInst.EhrApplication, "start");
		try {
			t.info("EhrApplication.start: applicationName= " + applicationName + ", groupCfgPrefix= " + groupCfgPrefix
					+ ", licenseProductName= " + licenseProductName + ", SUSI_CS= " + susiCs);

			// the plugins' configuration classes must be known before the configuration is read
			for (PluginCfg pluginCfg : new PluginScanner().scan(t).values()) {
				EhrBasePluginCreator creator = (EhrBasePluginCreator) Class.forName(pluginCfg.getCreatorClass())
						.getDeclaredConstructor().newInstance();
				creator.initCOB();
				pluginCreators.put(pluginCfg.getPluginName(), creator);
				for (Map.Entry<String, String> exec : pluginCfg.getAppServletExecuterClasses().entrySet())
					servletExecuters.put(exec.getKey(), (EhrBasePluginServletExecuter) Class.forName(exec.getValue())
							.getDeclaredConstructor().newInstance());
				for (String action : pluginCfg.getSessionServletExecuters())
					sessionServletExecuterPlugins.put(action, pluginCfg.getPluginName());
			}

			loadApplCfgs(t);

			monitorThread = EhrBaseMonitorThread.getInstance(applicationName, ehrApplicationCfg.getMainMonitorThreadSleepSec(),
					ehrApplicationCfg.isWriteDaemonLogs());
			monitorThread.addListener(new EhrBaseSessionInvalidationThread(ehrApplicationCfg.getMainMonitorThreadSleepSec()));

			if (ehrApplicationCfg.isStartMonitorExecutionCounter()) {
				monitorExecutionCounter = new MonitorExecutionCounter();
				monitorExecutionCounter.start();
				monitorExecutionCounter.on(100 * ehrApplicationCfg.getMonitorExecutionCounterSleepIn100Millis());
			}

			if (groupCfgPrefix != null && !groupCfgPrefix.trim().isEmpty()) {
				groupMember = new EhrBaseGroupMember(groupCfgPrefix);
				groupMember.registerHandler(new EhrBaseGroupHandler_Session(groupMember.getHandlerType()));
				groupMember.start();
			}

			for (Map.Entry<String, EhrBasePluginCreator> creator : pluginCreators.entrySet()) {
				t.info("EhrApplication.start: notify plugin '" + creator.getKey() + "'");
				creator.getValue().appStarted(t);
			}
			t.info("EhrApplication.start: started with plugins " + pluginCreators.keySet());
		} catch (Exception e) {
			t.error("EhrApplication.start: failed", e);
			if (monitorExecutionCounter != null)
				monitorExecutionCounter.off();
			throw e;
		} finally {
			t.commitCatched();
		}
	}

	private void loadApplCfgs(STL t) throws CodeSystemException {
		SUSICfgAccess access = new SUSICfgAccess(susiCs);
		susiCfg = access.cfg();
		ehrBaseService = COB_CFG_EHR_BASE_SERVICE.value(susiCfg);
		ehrApplicationCfg = COB_CFG_EHR_APPLICATION.value(ehrBaseService);
		t.info("EhrApplication: configuration read from '" + susiCs + "', plugin configurations " + ehrApplicationCfg.getAllPluginCfg().keySet());
		// the services beside the EhrBaseService that the plugins use (e.g. the forward queue's DtoDatasource)
		for (CodeObject c : susiCfg.getChilds()) {
			if (c instanceof SusiBaseServiceImpl && !((SusiBaseServiceImpl) c).started()) {
				try {
					((SusiBaseServiceImpl) c).startService(t);
				} catch (Exception e) {
					throw new CodeSystemException("EhrApplication: unable to start service '" + c.getKey() + "'", e);
				}
			}
		}
	}

	/**
	 * Reads the application's configuration again (from its file, see CSAccess.deploy, or the classpath).
	 */
	public void reloadApplCfgs(STL t) throws CodeSystemException {
		t.info("EhrApplication.reloadApplCfgs: for '" + susiCs + "'");
		loadApplCfgs(t);
		STLSoap ts = t instanceof STLSoap ? (STLSoap) t : newSTL(EhrActInst.EhrApplication, "reloadApplCfgs");
		for (EhrApplicationListener listener : listApplicationListeners())
			listener.afterReloadApplCfgs(ts);
		if (ts != t)
			ts.commitCatched();
	}

	/**
	 * Tells the listener when the application's configuration is read again and when the application is
	 * destroyed.
	 */
	public void addApplicationListener(EhrApplicationListener listener) {
		synchronized (applicationListeners) {
			applicationListeners.add(listener);
		}
	}

	private ArrayList<EhrApplicationListener> listApplicationListeners() {
		synchronized (applicationListeners) {
			return new ArrayList<EhrApplicationListener>(applicationListeners);
		}
	}

	public EhrApplicationCfg getEhrApplicationCfg() throws CodeSystemException {
		if (ehrApplicationCfg == null)
			throw new CodeSystemException("no EhrApplication configuration loaded from '" + susiCs + "'");
		return ehrApplicationCfg;
	}

	/**
	 * The settings the plugins share (MultiEBP of the EhrApplication configuration).
	 */
	public MultiEBP getMultiEBPCfg() throws CodeSystemException {
		return getEhrApplicationCfg().getMultiEBPCfg();
	}

	public EhrBaseService getEhrBaseService() throws CodeSystemException {
		if (ehrBaseService == null)
			throw new CodeSystemException("no EhrBaseService configuration loaded from '" + susiCs + "'");
		return ehrBaseService;
	}

	public SusiCfg getEhrApplicationSusiCfg() {
		return susiCfg;
	}

	/**
	 * A file or directory below the configuration directory (mainCfgDir of the susi configuration).
	 */
	public File getConfigFileCore(String path) {
		return new File(((SusiCfgImpl) susiCfg).mainCfgDir(), path);
	}

	/**
	 * The creator of the named plugin.
	 */
	public EhrBasePluginCreator getPluginCreator(String pluginName) throws EhrException {
		EhrBasePluginCreator creator = pluginCreators.get(pluginName);
		if (creator == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "unable to find plugin '" + pluginName + "' (no PluginCfg.xml)");
		return creator;
	}

	/**
	 * The executer of an application action (LoaderServlet "AppAct").
	 */
	/**
	 * The plugin that registers the executer of the session action when it is created in a session, or null.
	 */
	public String getServletExecuterPlugin(String action) {
		return sessionServletExecuterPlugins.get(action);
	}

	public EhrBasePluginServletExecuter getServletExecuter(String action) throws EhrException {
		EhrBasePluginServletExecuter executer = servletExecuters.get(action);
		if (executer == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "no application servlet executer for action '" + action + "'");
		return executer;
	}

	/**
	 * Which application this is: its name, host and process, e.g. "SpiritHealthPortal@host (4711)".
	 */
	public String infoString() {
		String host;
		try {
			host = java.net.InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			host = "localhost";
		}
		return applicationName + "@" + host + " (" + ProcessHandle.current().pid() + ")";
	}

	public EhrBaseGroupMember getGroupMember() {
		return groupMember;
	}

	/**
	 * The sessions by id; callers synchronize on the map while they iterate it.
	 */
	public HashMap<String, EhrSessionBase> getEhrSessions() {
		return ehrSessions;
	}

	public EhrSessionBase getEhrSession(String sessionId) {
		synchronized (ehrSessions) {
			return ehrSessions.get(sessionId);
		}
	}

	/**
	 * Adds a session; refused when the configured maximum of sessions is reached.
	 */
	public void addEhrSession(EhrSessionBase session) throws EhrException, CodeSystemException {
		synchronized (ehrSessions) {
			int max = session instanceof EhrAsyncSession ? getEhrApplicationCfg().getMaxAsyncSession()
					: getEhrApplicationCfg().getMaxSession();
			int count = 0;
			for (EhrSessionBase s : ehrSessions.values())
				if ((s instanceof EhrAsyncSession) == (session instanceof EhrAsyncSession))
					count++;
			if (count >= max)
				throw new EhrException(EhrExceptionCode.SECURITY, "maximum of " + max + " sessions reached");
			ehrSessions.put(session.getSessionId(), session);
		}
		logger.info("addEhrSession: " + session.getSessionId() + " --> now " + ehrSessions.size() + " sessions");
	}

	/**
	 * The EHR session of an HttpSession: the session with its id, to which the HttpSession is added, or a
	 * new EhrMultiServletSession.
	 */
	public EhrSessionBase createEhrMultiServletSession(HttpSession httpSession, STL t) throws EhrException, CodeSystemException {
		synchronized (ehrSessions) {
			EhrSessionBase session = ehrSessions.get(httpSession.getId());
			if (session instanceof EhrMultiServletSession) {
				t.info("EhrApplication.createEhrMultiServletSession: add HttpSession to session " + httpSession.getId());
				((EhrMultiServletSession) session).addHttpSession(httpSession);
				return session;
			}
			if (session != null)
				throw new EhrException(EhrExceptionCode.SECURITY, "session '" + httpSession.getId() + "' exists and is no EhrMultiServletSession");
			session = new EhrMultiServletSession(httpSession);
			addEhrSession(session);
			t.info("EhrApplication.createEhrMultiServletSession: created session " + httpSession.getId());
			return session;
		}
	}

	/**
	 * The same for servlets that log into an archive log transaction.
	 */
	public EhrSessionBase createEhrMultiServletSession(HttpSession httpSession, Transaction t) throws EhrException {
		STLSoap ts = newSTL("EhrApplication", "createEhrMultiServletSession");
		try {
			EhrSessionBase session = createEhrMultiServletSession(httpSession, ts);
			t.addInfo("EhrApplication.createEhrMultiServletSession: session " + httpSession.getId());
			return session;
		} catch (CodeSystemException e) {
			t.addError("EhrApplication.createEhrMultiServletSession", e);
			throw new EhrException(EhrExceptionCode.CONFIG, e);
		} finally {
			ts.commitCatched();
		}
	}

	/**
	 * Ends the session (logout) and tells the other members of the cluster.
	 */
	public boolean destroyEhrSession(String sessionId) {
		return destroyEhrSession(sessionId, true, true);
	}

	/**
	 * Ends the session and tells the other members of the cluster; with force false a session with a
	 * handler call in progress is kept (its timeout ends it later).
	 */
	public boolean destroyEhrSession(String sessionId, boolean force) {
		return destroyEhrSession(sessionId, force, true);
	}

	/**
	 * @return whether the session was destroyed
	 */
	public boolean destroyEhrSession(String sessionId, boolean force, boolean broadcast) {
		EhrSessionBase session;
		synchronized (ehrSessions) {
			session = ehrSessions.get(sessionId);
			if (session == null)
				return false;
			if (!force && session.isExecutionInProgress()) {
				logger.info("destroyEhrSession: session " + sessionId + " has " + session.getExecutionCounter() + " calls in progress -> kept");
				return false;
			}
			ehrSessions.remove(sessionId);
		}
		logger.info("destroyEhrSession: " + sessionId + " --> now " + ehrSessions.size() + " sessions");
		if (broadcast && groupMember != null && session.getUsr() != null) {
			try {
				((EhrBaseGroupHandler_Session) groupMember.getHandler()).broadcastSessionDestroy(session);
			} catch (Exception e) {
				logger.error("destroyEhrSession: broadcast of destroy failed for " + sessionId, e);
			}
		}
		session.destroy();
		return true;
	}

	/**
	 * Sets the user sent by another member of the cluster (its user transfer object) to the session.
	 */
	public EhrBaseUser setUserToSession(byte[] usrDto, EhrSessionBase session) throws IOException, ClassNotFoundException, EhrException {
		Object usr = DtoBytealizer.fromBytes(usrDto);
		if (!(usr instanceof EhrBaseUser))
			throw new EhrException(EhrExceptionCode.GROUPS, "user object " + (usr == null ? null : usr.getClass().getName())
					+ " of session " + session.getSessionId() + " is no EhrBaseUser");
		session.setUsr((EhrBaseUser) usr);
		return (EhrBaseUser) usr;
	}

	/**
	 * Stops the application: ends all sessions and stops its threads.
	 */
	public void destroy() {
		STLSoap t = newSTL(EhrActInst.EhrApplication, "destroy");
		try {
			for (EhrApplicationListener listener : listApplicationListeners())
				listener.beforeDestroy(t);
			HashMap<String, EhrSessionBase> sessions;
			synchronized (ehrSessions) {
				sessions = new HashMap<String, EhrSessionBase>(ehrSessions);
			}
			for (String sessionId : sessions.keySet())
				destroyEhrSession(sessionId, true, false);
			if (monitorThread != null) {
				monitorThread.removeAllListener();
				monitorThread.stop(t);
			}
			if (monitorExecutionCounter != null)
				monitorExecutionCounter.off();
			for (EhrApplicationListener listener : listApplicationListeners())
				listener.afterDestroy(t);
		} finally {
			t.commitCatched();
			synchronized (EhrApplication.class) {
				instance = null;
			}
		}
	}
}
