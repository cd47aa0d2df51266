/*
 * Creates one CdaEBP plugin per session and, through initCOB, makes the plugin's code-system
 * classes initialize so their static blocks register them. PLUGIN_NAME is also the key under which
 * CdaEBPCfg registers itself.
 */
package com.lanbelor.ehr.base.plugin.cda;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.cda.data.BPPCSet;
import com.lanbelor.ehr.base.plugin.cda.data.CdaSet;
import com.lanbelor.ehr.base.plugin.cda.data.CdaSets;
import com.lanbelor.ehr.base.plugin.cda.data.EPPCSet;
import com.lanbelor.ehr.base.plugin.cda.data.MetaDataSet;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;

public class CdaEBPCreator extends EhrBasePluginCreator
{

	public static final String	PLUGIN_NAME	= CdaEBP.class.getSimpleName();

	@Override
	protected CdaEBP createPlugin(EhrSessionBase objSession) throws EhrException, Exception
	{
		// A new plugin is built for each session passed in.
		return new CdaEBP(objSession);
	}

	/**
	 * Wird nach dem Starten der Serverapplikation aufgerufen.
	 * 
	 * @param slog
	 *            Eine STL-Instanz. Kann zur Protokollierung im Creator/Plugin
	 *            verwendet werden.
	 */
	protected void notifyAppStarted(STL slog) throws EhrException, Exception
	{
		try
		{
			slog.info("CdaEBPCreator.notifyAppStarted: reloading Merge- and Level2 -config");
		}
		catch (Exception e)
		{
			slog.error("CdaEBPCreator.notifyAppStarted: ERROR reloading Merge- and Level2 -config", e);
		}
	}

	public void initCOB() {
		// register the COB classes of this plugin
		CdaEBPCfg.init();
		// Calling each class's static init makes the JVM initialize that class and run its static
		// registration block, as CdaEBPCfg and BPPCSet do.
		MetaDataSet.init();
		BPPCSet.init();
		EPPCSet.init();
		CdaSets.init();
		CdaSet.init();
	}
}
