/*
 * Base for the objects a plugin hands out by name through EhrBasePlugin.getHandler, which calls
 * setPlugin right after creating one and then afterInitHandler. Session, property holder and
 * configuration are all reached through that plugin, so none of them work before setPlugin.
 * Subclasses register SHandlerExecBase objects by method name, find their own methods by name
 * through a reflection cache, and write audit records whose ADM_ fields come from the session
 * user.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.util.UtilEhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.msg.STL;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public abstract class EhrBasePluginHandler<C extends EhrConfigBaseCS> {
	private EhrBasePlugin<C> plugin = null;
	private C pluginConfiguration = null;
	/**
	 * Only successful lookups are stored here, so a name with no method is rescanned on every
	 * call.
	 */
	private HashMap<String, Method> methodCache = new HashMap<>();
	private HashMap<String, SHandlerExecBase<?, ?, ?>> execs = new HashMap<>();

	protected abstract String getHandlerName();

	/**
	 * The licensed component the handler's operations belong to; null for none.
	 */
	protected Component getLicenseProfile() {
		return null;
	}

	protected EhrSessionBase getSession() {
		return plugin.getSession();
	}

	protected SessionPropHolder getPropHolder() {
		return plugin.getSession().getSessionPropHolder();
	}

	protected EhrBasePlugin<C> getPlugin() {
		return plugin;
	}

	protected void setPlugin(EhrBasePlugin<C> plugin) {
		this.plugin = plugin;
	}

	/**
	 * Asks the plugin only while nothing is cached; once a non-null value arrives it is kept for
	 * this handler's lifetime, even if the session user that chose it changes. A null result is
	 * not cached, so each call retries and then throws CONFIG.
	 */
	protected synchronized C getCfg() throws EhrException {
		if (pluginConfiguration == null)
			try {
				pluginConfiguration = plugin.getCfg();
			} catch (CodeSystemException e) {
				throw new EhrException(EhrExceptionCode.CONFIG, e);
			}

		if (pluginConfiguration == null)
			throw new EhrException(EhrExceptionCode.CONFIG, "Configuration for " + plugin.getPluginName()
					+ " is not available! Please check the Services.xml");

		return pluginConfiguration;
	}

	protected void afterInitHandler() throws Exception {

	}

	/**
	 * Searches only methods declared by the concrete handler class, not inherited ones, and
	 * returns null when none has the name. When overloads share the name each match replaces the
	 * previous one, so the cached method is whichever comes last in the declared-methods array;
	 * setAccessible lets private methods be invoked.
	 */
	protected Method getMethod(String name, STL t) throws SecurityException, NoSuchMethodException {
		if (t.shouldLog().trace())
			t.trace("EhrBasePluginHandler.getMethod: search method= " + name + " in class= "
					+ getClass());

		Method m;
		synchronized (methodCache) {
				m = methodCache.get(name);
				if (m == null) {
					Method methods[] = getClass().getDeclaredMethods();
					for (int i = 0; i < methods.length; i++) {
						if (methods[i].getName().equals(name)) {
							m = methods[i];
							m.setAccessible(true);
							if (t.shouldLog().trace())
								t.trace("EhrBasePluginHandler.getMethod: found method '" + m.toString()
										+ "' in class '" + getClass() + "' -> put to methodCache");
							methodCache.put(name, m);
						}
					}
				}
			}

		return m;
	}
	
	/**
	 * Keyed by the exec's method name, so a second exec for the same name replaces the first.
	 */
	protected void addExec(SHandlerExecBase<?, ?, ?> exec) {
		execs.put(exec.ececPlan.methodName, exec);
	}
	
	public boolean execExists(String name) {
		return execs.containsKey(name);
	}
	
	public SHandlerExecBase<?, ?, ?> getExec(String name) throws EhrException {
	    SHandlerExecBase<?, ?, ?> exec = execs.get(name);
		if (exec == null) {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "HandlerExec NOT found '" + name + "'");
		}

		return exec;
	}
	
	
	
	public String getUserOrganisation() {
		return UtilEhrBasePlugin.getUserOrganisation(this.getSession());
	}	
	
	public String getUserOrganisationFromUser(EhrBaseUser user) {
		return UtilEhrBasePlugin.getUserOrganisationFromUser(this.getSession(), user);
	}
	
	public EhrBaseUser getUserToUse(EhrBaseUser user) {
		return UtilEhrBasePlugin.getUserToUse(this.getSession(), user);
	}
	
	/**
	 * Sends one audit per parameter in the group, each on its own: a failure is logged and the
	 * loop moves on, and an event AuditFac cannot create is skipped. The outcome is SUCCESS when
	 * exception is null and FAILED otherwise.
	 */
	public void writeA2R2Audit(A2R2AuditGroup a2r2AuditGroup, Exception exception, STL log) {
		if(a2r2AuditGroup == null) return;
		List<A2R2AuditParameter> a2r2audits = a2r2AuditGroup.getA2R2Parameter();
		if(a2r2audits != null) {
			for (A2R2AuditParameter a2r2audit : a2r2audits) {
				try {
					Audit audit = AuditFac.create(a2r2audit.getA2R2AuditEvent(), log);
					if (audit == null)
						continue;
					a2r2audit = addGlobalA2R2AuditParameter(a2r2audit, exception);

					if (exception == null) {
						audit.getEventIdentification().setEventOutcomeIndicator(AuditEventOutcomeIndicator.SUCCESS);
					} else {
						audit.getEventIdentification().setEventOutcomeIndicator(AuditEventOutcomeIndicator.FAILED);
					}

					// The loop variable is reassigned above, so a final copy is needed for the
					// anonymous resolver to capture it.
					A2R2AuditParameter finalAudit = a2r2audit;
					audit.addValuesResolver(new KeyValuesResolver()
					{
						// Audit placeholders resolve by key lookup in the parameter map, which now
						// includes the ADM_ entries.
						public String resolveKey(String key) throws Exception {
							return (String) finalAudit.get(key);
						}
					});
					audit.send(log);
				} catch (Throwable e) {
					log.error(e);
				}
			}
		}
	}

	/**
	 * Fills ADM_ entries without overwriting ones the caller already set to a non-empty value; for
	 * example a preset ADM_user of "x" stays even with a logged-in user. With no session user
	 * every entry becomes an empty string, and the organisation OID feeds three keys.
	 */
	public A2R2AuditParameter addGlobalA2R2AuditParameter(A2R2AuditParameter a2r2audit, Exception exception) {
		a2r2audit = add(a2r2audit,"ADM_destination", "");
		if (exception == null) {
			a2r2audit = add(a2r2audit,"ADM_error_message", "");
		} else {
			a2r2audit = add(a2r2audit,"ADM_error_message", exception.getMessage());
		}
		EhrBaseUser user = this.getSession().getUsr();
		if (user != null) {
			a2r2audit = add(a2r2audit,"ADM_user", user.getUserID());
			a2r2audit = add(a2r2audit,"ADM_userrole", user.getLoginRole());
			a2r2audit = add(a2r2audit,"ADM_siteID", user.getLoginOrganisationOID());
			a2r2audit = add(a2r2audit,"ADM_organisation", user.getLoginOrganisationOID());
			a2r2audit = add(a2r2audit,"ADM_organisation_oid", user.getLoginOrganisationOID());
			a2r2audit = add(a2r2audit,"ADM_srcID", user.getLoginOrganisationXON());
			a2r2audit = add(a2r2audit,"ADM_organisation_display", user.getLoginOrganisationName());
		} else {
			a2r2audit = add(a2r2audit,"ADM_user", "");
			a2r2audit = add(a2r2audit,"ADM_userrole", "");
			a2r2audit = add(a2r2audit,"ADM_siteID", "");
			a2r2audit = add(a2r2audit,"ADM_organisation", "");
			a2r2audit = add(a2r2audit,"ADM_organisation_oid", "");
			a2r2audit = add(a2r2audit,"ADM_srcID", "");
			a2r2audit = add(a2r2audit,"ADM_organisation_display", "");
		}

		return a2r2audit;
	}

	/**
	 * Writes only when the key is absent or empty, and stores a null or empty value as "", so
	 * after the call the key is always present.
	 */
	private A2R2AuditParameter add(A2R2AuditParameter a2r2audit, String adm, String value){
		if (a2r2audit.get(adm) == null || ((String) a2r2audit.get(adm)).isEmpty()) {
			if(value != null && !value.isEmpty()){
				a2r2audit.put(adm, value);
			} else {
				a2r2audit.put(adm, "");
			}
		}		
		return a2r2audit;
	}
	
}
