/*
 * Factory that builds one CdaTransformEBP per session, has nothing to do on app start, and
 * triggers registration of the plugin's config classes through initCOB.
 */
package com.lanbelor.ehr.base.plugin.cdatransform;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.msg.STL;

public class CdaTransformEBPCreator extends EhrBasePluginCreator {

	/**
	 * Also the name under which CdaTransformEBPCfg registers its class definition.
	 */
	public static final String PLUGIN_NAME =  CdaTransformEBP.class.getSimpleName();
	 

	@Override
	protected  CdaTransformEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		
		return new CdaTransformEBP(session);
	}

	@Override
	protected void notifyAppStarted(STL stl) throws EhrException,Exception {

	}

	/** Initiates the plugin specific cob cfg classes.
	 */
	public void initCOB(){
		
		// Forces CdaTransformEBPCfg to load; its static block then registers PDFParameter,
		// CdaStylesheets and CdaStylesheet in turn.
		CdaTransformEBPCfg.init();

	}
	
}
