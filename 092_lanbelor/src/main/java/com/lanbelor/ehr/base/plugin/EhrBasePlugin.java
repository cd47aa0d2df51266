/*
 * Serves as the abstract base of session-bound plugins, holding the session, an optional typed
 * configuration source and a cache of handlers. The constructor rejects a plugin whose name the
 * session already has registered. getCfg looks for a per-user, per-role, per-organisation or
 * per-organisation-and-role configuration by swapping indexed filters into the shared
 * configuration source, then falls back to the original filter. getHandler creates handlers lazily
 * from class names in the application's plugin configuration, wires each back to this plugin and
 * caches it by name, so handlers reach session and configuration through here.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.PluginCfg;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import java.util.HashMap;
import java.util.List;

public abstract class EhrBasePlugin<A extends EhrConfigBaseCS> implements EhrBasePluginAccess {
	private static final EhrLogTool ehrLog = EhrLogTool.getInstance();
	protected static final EhrBasePluginSecure pS = new EhrBasePluginSecure();
	/**
	 * One handler per handler name; every read and write of this map happens while holding the
	 * map's own monitor.
	 */
	private HashMap<String, EhrBasePluginHandler<A>> _mapHandlers = new HashMap<>();
	private COBCfg<A> ebpCobCfg = null;
	private EhrSessionBase _ehrSession = null;

	@Override
	public String getPluginVendor() {
		return "Example Vendor";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	/**
	 * A plugin that reads no configuration of its own (getCfg answers null).
	 */
	protected EhrBasePlugin(EhrSessionBase session) throws Exception {
		this(session, null);
	}

	/**
	 * Throws PLUGIN_CREATOR when the session already has a plugin under getPluginName(); since
	 * that call reaches the subclass during construction, the name must not depend on subclass
	 * fields, which are not yet initialised.
	 */
	protected EhrBasePlugin(EhrSessionBase session, COBCfg<A> ebpCobCfg) throws Exception {
		_ehrSession = session;
		this.ebpCobCfg = ebpCobCfg;

		if (_ehrSession.isPluginRegistered(getPluginName()))
			throw new EhrException(EhrExceptionCode.PLUGIN_CREATOR,
					"plugin '" + getPluginName() + "' already registered");
	}

	/**
	 * Synchronized because the lookups below replace the filter on the shared ebpCobCfg and
	 * restore it only in the finally block, and two calls running at once would read through each
	 * other's filter. For plugin name p, user u1, role r and organisation o the keys tried are
	 * p.u1, p.r, p.o and p.o.r, and the first non-null value wins.
	 */
	public synchronized A getCfg() throws CodeSystemException {
		if (ebpCobCfg != null) {

			// First get filter info
			COBIteratorFilter filter = ebpCobCfg.getFilter();

			// We only support the COBIteratorFilterClass
			if (filter instanceof COBIteratorFilterClass) {

				//
				// Easy but not clear by the eye
				// we get the stored container from the root as a mapped class info structure
				// and extrac the elements we stored as cobject (class) string identifier
				//

				String pluginName = null;
				// The plugin name is the first element stored in the class model for the filter's
				// class; if the class is unknown or has no elements, pluginName stays null.
				if (COBClassModel.instance().classesMap() != null && COBClassModel.instance().classesMap()
						.get(((COBIteratorFilterClass) filter).getFilterClass().getName()) != null) {
					@SuppressWarnings("unchecked")
					List<String> cobjectNames = ((COBClassModel.COBClassInfo) COBClassModel.instance().classesMap()
							.get(((COBIteratorFilterClass) filter).getFilterClass().getName())).elements();
					if (cobjectNames != null && !cobjectNames.isEmpty()) {
						pluginName = cobjectNames.get(0);
					}
				}

				// Load current user
				EhrBaseUser user = getSession().getUsr();

				// With no user or no plugin name the override keys are skipped and only the
				// default lookup runs.
				if (user != null && pluginName != null) {
					A pluginConfiguration;
					try {

					// 1. Try user filter
					ehrLog.info("EhrBasePlugin", "getCfg",
							"Try to get specific plugin configuration for " + pluginName);
					ehrLog.info("EhrBasePlugin", "getCfg", "User filter " + pluginName + "." + user.getUserID());

					ebpCobCfg.setFilter(new COBIteratorFilterIndexed(pluginName + "." + user.getUserID()));
					pluginConfiguration = ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService());
					if (pluginConfiguration != null) {
						ehrLog.info("EhrBasePlugin", "getCfg", "Found user spcific configuration");
						return pluginConfiguration;
					}

					// 2. Try role filter
					ehrLog.info("EhrBasePlugin", "getCfg", "Role filter " + pluginName + "." + user.getLoginRole());

					ebpCobCfg.setFilter(new COBIteratorFilterIndexed(pluginName + "." + user.getLoginRole()));
					pluginConfiguration = ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService());
					if (pluginConfiguration != null) {
						ehrLog.info("EhrBasePlugin", "getCfg", "Found role spcific configuration");
						return pluginConfiguration;
					}

					// 3. Try organization filter
					ehrLog.info("EhrBasePlugin", "getCfg",
							"Organization filter " + pluginName + "." + user.getLoginOrganisationOID());

					// Organisation alone is tried before organisation plus role, so a combined
					// entry is read only when no organisation-only entry exists.
					ebpCobCfg.setFilter(
							new COBIteratorFilterIndexed(pluginName + "." + user.getLoginOrganisationOID()));
					pluginConfiguration = ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService());
					if (pluginConfiguration != null) {
						ehrLog.info("EhrBasePlugin", "getCfg", "Found organization spcific configuration");
						return pluginConfiguration;
					}

					// 4. Try organization/role filter
					ehrLog.info("EhrBasePlugin", "getCfg", "Organization Role filter " + pluginName + "."
							+ user.getLoginOrganisationOID() + "." + user.getLoginRole());

					ebpCobCfg.setFilter(new COBIteratorFilterIndexed(
							pluginName + "." + user.getLoginOrganisationOID() + "." + user.getLoginRole()));
					pluginConfiguration = ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService());
					if (pluginConfiguration != null) {
						ehrLog.info("EhrBasePlugin", "getCfg", "Found organization role spcific configuration");
						return pluginConfiguration;
					}

					// 5. No configuration found return default
					ehrLog.info("EhrBasePlugin", "getCfg", "Use default configuration");
					} finally {
						// Puts back the filter read at the start on every exit, so the default lookup
						// below uses the class filter again.
						ebpCobCfg.setFilter(filter);
					}
				}
			}
			// Reached after the overrides miss, or when they were skipped, or when the filter is
			// not a class filter; the value it yields may still be null.
			return ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService());
		} else {
			return null;
		}
	}

	protected void afterInitPlugin(STLSoap t) throws Exception {

	}

	protected EhrSessionBase getSession() {
		return _ehrSession;
	}

	@SuppressWarnings("unused")
	protected void setSession(EhrSessionBase ehrSession) {
		_ehrSession = ehrSession;
	}

	protected EhrBasePluginHandler<A> getHandler(String handlerName) throws EhrException {
		ehrLog.debug("EhrBasePlugin", "getPluginHandler", "for name '" + handlerName);
		EhrBasePluginHandler<A> handler;
		synchronized (_mapHandlers) {
			handler = _mapHandlers.get(handlerName);
		}
		if (handler == null) {
			synchronized (_mapHandlers) {
				// re-check: another thread may have created the handler meanwhile
				handler = _mapHandlers.get(handlerName);
				if (handler == null) {
					try {
						PluginCfg appPlugCfg = EhrApplication.getInstance().getEhrApplicationCfg()
								.getPluginCfg(getPluginName());
						// This exception is thrown inside the try, so the catch below rewraps it,
						// and callers see every failure here under PLUGIN_EXECUTE.
						if (appPlugCfg == null)
							throw new EhrException(EhrExceptionCode.PLUGIN_CFG,
									"unable to find EhrPluginCfg for plugin '" + getPluginName() + "'");

						String classN = appPlugCfg.getHandlerClass(handlerName);
						ehrLog.info("EhrBasePlugin", "getPluginHandler",
								"for name '" + handlerName + ", with class '" + classN + "'");

						if (ehrLog.isDebugEnabled())
							ehrLog.debug("EhrBasePlugin", "getPluginHandler",
									"Handler for name '" + handlerName + "' == null -> create new one with Class = "
											+ classN);
						handler = (EhrBasePluginHandler<A>) Class.forName(classN).newInstance();
						handler.setPlugin(this);
						// The handler is cached before afterInitHandler runs, so if that hook
						// throws the caller gets the exception but later calls receive the cached
						// handler without the hook running again.
						_mapHandlers.put(handlerName, handler);
						handler.afterInitHandler();
					} catch (Exception e) {
						e.printStackTrace();
						throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, e);
					}
				}
			}
		}
		return handler;
	}

}
