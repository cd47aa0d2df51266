/*
 * Configuration for the SAML assertion login plugin; it adds only a serialization id to
 * EhrConfigBaseCS.
 */
package com.lanbelor.ehr.base.plugin.login;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

public class SamlAssertionLoginPluginCfg extends EhrConfigBaseCS {
		
	private static final long serialVersionUID = 8404752029240178829L;

	public SamlAssertionLoginPluginCfg(){
		super();
	}
	
	
}
