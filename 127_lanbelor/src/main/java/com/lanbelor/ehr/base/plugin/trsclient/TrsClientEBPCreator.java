/*
 * Acts as the factory for the TrsClientEBP plugin: createPlugin builds a new plugin on each call
 * and passes the session straight to its constructor. initCOB makes sure the plugin's
 * configuration class is registered before any configuration is read.
 */
package com.lanbelor.ehr.base.plugin.trsclient;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

//////////////////////////////////////////////////////////////////////////////
/**
 * The TrsClientEBPCreator creates the TrsClientEBP plugin.
 * <p><em>Class:</em> TrsClientEBPCreator</p>
 */
public class TrsClientEBPCreator extends EhrBasePluginCreator {

	/* static fields **/
	public static final String PLUGIN_NAME = "TrsClientEBP";

	////////////////////////////////////////////////////////////////////////////
	//####################  Constructor and Initialization.
	////////////////////////////////////////////////////////////////////////////

	public TrsClientEBPCreator(){
		super();
	}

	//##########################################################################
	//############################## Abstract Methods ##########################
	//##########################################################################

	@Override
	protected TrsClientEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new TrsClientEBP(session);
	}

	public void initCOB() {
		// The empty init call is enough to run TrsClientEBPCfg's static block, which registers its
		// class and descriptors.
		TrsClientEBPCfg.init();
	}
}
