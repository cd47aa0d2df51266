package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Creates the instances of one plugin, one per EHR session. The application creates the creator of every
 * plugin it finds (PluginCfg), calls initCOB before it reads its configuration (so the plugin's
 * configuration classes are known) and notifyAppStarted once it is started; a session calls create on the
 * first access to the plugin, which then runs the plugin's afterInitPlugin.
 */
public abstract class EhrBasePluginCreator {

	protected EhrBasePluginCreator() {
	}

	/**
	 * Creates the plugin for the session.
	 */
	protected abstract EhrBasePluginAccess createPlugin(EhrSessionBase session) throws EhrException, Exception;

	/**
	 * Registers the plugin's configuration classes in the COBClassModel (a plugin calls its Cfg.init()).
	 */
	public void initCOB() {
	}

	/**
	 * Called once the application is started.
	 */
	protected void notifyAppStarted(STL t) throws EhrException, Exception {
	}

	public final EhrBasePluginAccess create(EhrSessionBase session) throws EhrException, Exception {
		EhrBasePluginAccess plugin = createPlugin(session);
		if (plugin instanceof EhrBasePlugin) {
			// the plugin's own initialization (its handlers' init), once it is created for the session
			STLSoap t = EhrApplication.newSTL(EhrActInst.EhrApplication, "afterInitPlugin");
			try {
				((EhrBasePlugin<?>) plugin).afterInitPlugin(t);
			} finally {
				t.commitCatched();
			}
		}
		return plugin;
	}

	public final void appStarted(STL t) throws EhrException, Exception {
		notifyAppStarted(t);
	}
}
