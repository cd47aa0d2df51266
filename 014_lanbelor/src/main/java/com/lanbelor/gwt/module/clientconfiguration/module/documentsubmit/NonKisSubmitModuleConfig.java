/*
 * Registers a document-submit module configuration under MODULE_NONKIS_SUBMIT and takes all
 * behaviour from DocumentSubmitModuleConfig; calling the empty init() forces class initialization
 * so that registration runs.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class NonKisSubmitModuleConfig extends DocumentSubmitModuleConfig {

	private static final long serialVersionUID = -9209110347136330543L;
	
	static {
		COBClassModel.instance().addClassDef(
        		ModuleResource.MODULE_NONKIS_SUBMIT.getName() ,
			NonKisSubmitModuleConfig.class, 
			"The client-side configuration of the SpiritGwtApplicationModule" );
	}
	
	public static void init()
	{
		
	}	

}
