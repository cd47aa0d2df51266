/*
 * Registers a client-side module configuration class with the shared class model under the QR code
 * reader module's resource name. It otherwise inherits everything from the base configuration.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.qrcodereader;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class QrCodeReaderModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = -5637119885339577102L;

	static{
		// Runs once at class initialization; the key comes from the module resource constant.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_QR_CODE_READER.getName(), QrCodeReaderModuleConfig.class, "The client-side configuration of the QrCodeReaderModule");
	}
	
	// Calling this loads the class so the static registration above runs.
	public static void init(){
		
	}
	
	/**
	 * Left out of GWT client code; it simply calls the parent's afterInitCS and adds nothing.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}
}
