/*
 * Holds the configuration of one application. On initialization it rescans the plugin
 * configurations into a map keyed by name, then copies the value of each declared attribute
 * descriptor into a plain field that the getters return without any further lookup. The static
 * block registers this class with COBClassModel under the simple name of EhrApplication.
 * afterInitCS must have run before the getters are used: until then the primitive fields hold the
 * Java defaults 0 and false, and the audit config is null. MultiEBP is the one setting that is
 * resolved on every call instead of being cached.
 */
package com.lanbelor.ehr.base.config;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.audit.EhrBaseAuditCfg;
import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;

public class EhrApplicationCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = -7429173231827445480L;

	static {
		// Static blocks and static field initializers run in textual order, so this registration
		// and the EhrBaseAuditCfg.init() call happen before any of the descriptors below are
		// constructed.
		COBClassModel.instance().addClassDef(EhrApplication.class.getSimpleName(), EhrApplicationCfg.class, "EhrApplicationConfig");
		EhrBaseAuditCfg.init();
	}
	
	/**
	 * The body is empty, but any call still forces class initialization under the Java rules, and
	 * that runs the static registration above if it has not run yet.
	 */
	public static void init() {
	}

	/**
	 * Sets no key; every field keeps its default until afterInitCS fills it.
	 */
	public EhrApplicationCfg() {
	}

	/**
	 * The configuration of the application of that name (its key).
	 */
	public EhrApplicationCfg(String applName) {
		setAttribute("key", applName);
	}

	/**
	 * The configuration element of that name for the application of that name (its key).
	 */
	public EhrApplicationCfg(String cfgName, String applName) {
		this(applName);
		// The one-argument constructor sets the key first; the element name is set after it.
		setElemName(cfgName);
	}
	
	/**
	 * Each descriptor ties an attribute name to this class with COB_ONLY resolution, and
	 * afterInitCS reads them one by one with value(this).
	 */
	private static final AttrCfgInt sessionTimeoutMinCobCfg = 
			new AttrCfgInt("sessionTimeoutMin", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgInt sessionLifeTimeMinCobCfg = 
			new AttrCfgInt("sessionLifeTimeMin", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, 300, false, "The absolut maximum lifetime of a session");

	private static final AttrCfgInt maxSessionCobCfg = 
			new AttrCfgInt("maxSession", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, Integer.MAX_VALUE, false, "The maximum amount of concurrent active sessions");

	private static final AttrCfgInt maxAsyncSessionCobCfg = 
			new AttrCfgInt("maxAsyncSession", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, 5, false, "TODO: Add description");

	private static final AttrCfgBool writeDaemonLogsCobCfg = 
			new AttrCfgBool("writeDaemonLogs", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgInt mainMonitorThreadSleepSecCobCfg = 
			new AttrCfgInt("mainMonitorThreadSleepSec", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgInt dataStoreTimerCleanThreadSecCobCfg = 
			new AttrCfgInt("dataStoreTimerCleanThreadSec", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgBool startMonitorExecutionCounterCobCfg = 
			new AttrCfgBool("startMonitorExecutionCounter", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgInt monitorExecutionCounterSleepIn100MillisCobCfg = 
			new AttrCfgInt("monitorExecutionCounterSleepIn100Millis", EhrApplicationCfg.class, 
					COBCfgValueResolver.COB_ONLY, null, true, "TODO: Add description");

	private static final AttrCfgBool useLdapCobCfg = 
			new AttrCfgBool("useLdap", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
					"If a LDAP is available and it should be conntected to it");

	private static final AttrCfgBool requiresPatientInSessionCfg = 
			new AttrCfgBool("requiresPatientInSession", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
					"If a patient must be set in the session");

	private static final AttrCfgBool useGwtModuleBaseUrlFromRequestHeaderCfg = 
			new AttrCfgBool("useGwtModuleBaseUrlFromRequestHeader", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
					"If the ModuleBaseUrl of GWT should be taken from the RequestHeader to support appache reverse proxy with header rewrite");

	private static final AttrCfgBool logSoapRequestCfg = 
			new AttrCfgBool("logSoapRequest", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
					"If the EhrWsRemoting should log the SOAP-Request");

	private static final AttrCfgBool logSoapResponseCfg = 
			new AttrCfgBool("logSoapResponse", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
					"If the EhrWsRemoting should log the SOAP-Response");

	private static final AttrCfgBool removeDetailFromSoapFaultCfg = 
			new AttrCfgBool("removeDetailFromSoapFault", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, true, false, 
					"If the EhrWsRemoting should remove the Detail of its SOAP-Faults");

	private static final AttrCfgBool enableRestCfg = 
			new AttrCfgBool("enableRest", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
					"If the REST-API is enabled");

	private static final AttrCfgBool throwInternalSExceptionCfg = 
			new AttrCfgBool("throwInternalSException", EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, false, false, 
					"Throw the real Exception wrapped by a SException");

	
	/**
	 * A class filter selects the child objects of type EhrBaseAuditCfg. The EhrBaseAuditCfg
	 * instance passed here is created once, during class initialization, after the static block's
	 * init() call.
	 */
	private static final COBCfg<EhrBaseAuditCfg> COB_CFG_EHR_BASE_AUDIT = 
			new COBCfg<EhrBaseAuditCfg>(new COBIteratorFilterClass(EhrBaseAuditCfg.class), 
					EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, 
					EhrBaseAuditCfg.class, new EhrBaseAuditCfg(), false, "EhrBaseAuditCfg");

	/**
	 * The settings the plugins share (child MultiEBP), defaults when it is not configured.
	 */
	private static final COBCfg<MultiEBP> COB_CFG_MULTI_EBP = 
			new COBCfg<MultiEBP>(new COBIteratorFilterClass(MultiEBP.class), 
					EhrApplicationCfg.class, COBCfgValueResolver.COB_ONLY, 
					MultiEBP.class, new MultiEBP(), false, "MultiEBP");

	
	
	/**
	 * These fields are filled only by afterInitCS, which assigns them in declaration order.
	 */
	private int sessionTimeoutMin;
	
	private int sessionLifeTimeMin;
	
	private int maxSession;

	private int maxAsyncSession;
	
	private boolean writeDaemonLogs;
	
	private int mainMonitorThreadSleepSec;
	
	private int dataStoreTimerCleanThreadSec;

	private boolean startMonitorExecutionCounter;

	private int monitorExecutionCounterSleepIn100Millis;
	
	private boolean useLdap;
	
	private boolean requiresPatientInSession;

	private boolean useGwtModuleBaseUrlFromRequestHeader;

	private boolean logSoapRequest;
	
	private boolean logSoapResponse;
	
	private boolean removeDetailFromSoapFault;
	
	private boolean enableRest;
	
	private boolean throwInternalSException;
	
	/**
	 * Starts as an empty map and is replaced as a whole by each successful scan, so a reference
	 * taken earlier from getAllPluginCfg keeps pointing at the old map.
	 */
	private HashMap<String, PluginCfg> _mapPlugCfgs = new HashMap<String, PluginCfg>();
	
	/**
	 * Stays null until afterInitCS resolves it.
	 */
	private EhrBaseAuditCfg ehrBaseAuditCfg;
	
	/**
	 * Scans the plugins first, inside its own STL, which the finally block commits whether or not
	 * the scan failed. A failed scan is logged and does not stop the attribute values from being
	 * read. A CodeSystemException from any of the value calls below propagates and leaves every
	 * later field unassigned.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		
		STL t = EhrApplication.newSTL(EhrActInst.EhrApplication, 
				EhrApplicationCfg.class.getSimpleName() + ": afterInitCS - reload PluginCfg");
		
		try {
		
			this.scanPluginCfg(t);
			
		} catch (EhrException e) {
			
			// Only EhrException is caught here. The map keeps what it held before, which on the
			// first run is the empty initial map.
			t.error("Could not scan for PluginCfg.xml", e);
			
		} finally {
			
			t.commitCatched();
			
		}
		
		// Each cast unboxes into a primitive, so every value call here must return a non-null
		// Integer or Boolean, or a NullPointerException is thrown; a value of another type gives a
		// ClassCastException.
		this.sessionTimeoutMin = (Integer) sessionTimeoutMinCobCfg.value(this);
		
		this.sessionLifeTimeMin = (Integer) sessionLifeTimeMinCobCfg.value(this);
		
		this.maxSession = (Integer) maxSessionCobCfg.value(this);
		
		this.maxAsyncSession = (Integer) maxAsyncSessionCobCfg.value(this);

		this.writeDaemonLogs = (Boolean) writeDaemonLogsCobCfg.value(this);
		
		this.mainMonitorThreadSleepSec = (Integer) mainMonitorThreadSleepSecCobCfg.value(this);
		
		this.dataStoreTimerCleanThreadSec = (Integer) dataStoreTimerCleanThreadSecCobCfg.value(this);
		
		this.startMonitorExecutionCounter = (Boolean) startMonitorExecutionCounterCobCfg.value(this);
		
		this.monitorExecutionCounterSleepIn100Millis = (Integer) monitorExecutionCounterSleepIn100MillisCobCfg.value(this);
		
		this.useLdap = (Boolean) useLdapCobCfg.value(this);
	
		this.requiresPatientInSession = (Boolean) requiresPatientInSessionCfg.value(this);
		
		this.useGwtModuleBaseUrlFromRequestHeader = (Boolean) useGwtModuleBaseUrlFromRequestHeaderCfg.value(this);

		this.logSoapRequest = (Boolean) logSoapRequestCfg.value(this);
	
		this.logSoapResponse = (Boolean) logSoapResponseCfg.value(this);
		
		this.removeDetailFromSoapFault = (Boolean) removeDetailFromSoapFaultCfg.value(this);
		
		this.enableRest = (Boolean) enableRestCfg.value(this);

		this.throwInternalSException = (Boolean) throwInternalSExceptionCfg.value(this);
		
		// Cached once here, unlike MultiEBP, which getMultiEBPCfg resolves again on every call.
		this.ehrBaseAuditCfg = (EhrBaseAuditCfg) COB_CFG_EHR_BASE_AUDIT.value(this);
	}
	
	
	/**
	 * Resolves through the descriptor each time instead of reading a cached field, so a
	 * CodeSystemException reaches the caller of this method.
	 */
	public MultiEBP getMultiEBPCfg() throws CodeSystemException {
		
		return (MultiEBP) COB_CFG_MULTI_EBP.value(this);
	}
	
	/**
	 * Looks up the map built by the last successful scan; returns null for a name that is not in
	 * it.
	 */
	public PluginCfg getPluginCfg(String pluginName) {
		
		return _mapPlugCfgs.get(pluginName);
	}
	
	/**
	 * Returns the live map itself, not a copy, so any change the caller makes is also seen by
	 * getPluginCfg.
	 */
	public HashMap<String, PluginCfg> getAllPluginCfg() {
		
		return _mapPlugCfgs;
	}
	
	/**
	 * A fresh PluginScanner builds a new map, and the field is assigned only after scan returns,
	 * so a scan that throws leaves the previous map in place.
	 */
	private void scanPluginCfg(STL t) throws EhrException {
		
		PluginScanner scanner = new PluginScanner();
		_mapPlugCfgs = scanner.scan(t);
		
	}

	/**
	 * This getter and those below only return the values that afterInitCS copied in.
	 */
	public int getSessionTimeoutMin() {
		return sessionTimeoutMin;
	}


	public int getSessionLifeTimeMin() {
		return sessionLifeTimeMin;
	}


	public int getMaxSession() {
		return maxSession;
	}

	public int getMaxAsyncSession() {
		return maxAsyncSession;
	}

	public boolean isWriteDaemonLogs() {
		return writeDaemonLogs;
	}

	public int getMainMonitorThreadSleepSec() {
		return mainMonitorThreadSleepSec;
	}

	public int getDataStoreTimerCleanThreadSec() {
		return dataStoreTimerCleanThreadSec;
	}

	public boolean isStartMonitorExecutionCounter() {
		return startMonitorExecutionCounter;
	}

	public int getMonitorExecutionCounterSleepIn100Millis() {
		return monitorExecutionCounterSleepIn100Millis;
	}

	public boolean isUseLdap() {
		return useLdap;
	}

	public boolean isRequiresPatientInSession() {
		return requiresPatientInSession;
	}

	public boolean isUseGwtModuleBaseUrlFromRequestHeader() {
		return useGwtModuleBaseUrlFromRequestHeader;
	}

	public boolean isLogSoapRequest() {
		return logSoapRequest;
	}

	public boolean isLogSoapResponse() {
		return logSoapResponse;
	}

	public boolean isRemoveDetailFromSoapFault() {
		return removeDetailFromSoapFault;
	}

	public boolean isEnableRest() {
		return enableRest;
	}

	public boolean isThrowInternalSException() {
		return throwInternalSException;
	}

	public EhrBaseAuditCfg getEhrBaseAuditCfg() {
		return ehrBaseAuditCfg;
	}
}
