/*
 * Factory that builds one XdmImportEBP per session and names the plugin after that class's simple
 * name.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSourceImpl;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class XdmImportEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = XdmImportEBP.class.getSimpleName();

	@Override
	protected XdmImportEBP createPlugin(EhrSessionBase session) throws EhrException, Exception
	{
		return new XdmImportEBP(session);
	}

	public void initCOB()
	{
		// Loading both configuration classes makes their static code system definitions exist.
		XdmImportEBPCfg.init();
		XdsSourceImpl.init();
	}
}
