package com.lanbelor.ehr.base.plugin.a2r2client;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The A2R2 client base plugin Creator creates an instance of the plugin.  This class is
 * needed by the EhrBase session.
 */

public class A2R2ClientEBPCreator
	extends			EhrBasePluginCreator
{

	/**
	 * This is the name A2R2ClientEBP.getPluginName returns.
	 */
	public static final String PLUGIN_NAME = "A2R2ClientEBP";

  @Override
  protected A2R2ClientEBP createPlugin(EhrSessionBase session)
  	throws EhrException, Exception
  {
  	return (new A2R2ClientEBP(session));
  }

  /**
   * Initializes the configuration class so that its COB class definition is registered.
   */
  public void initCOB()
  {
  	// Calling the empty static init forces class initialization, which runs the block that
  	// registers the COB class definition.
  	A2R2ClientEBPCfg.init();
  }

}
