package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * Module configuration for the document form filler, registered under the MODULE_DOCUMENT_FORMFILLER
 * resource name.
 */
public class DocumentFormFillerModuleConfig extends SpiritGwtApplicationModuleConfig {
	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_DOCUMENT_FORMFILLER.getName(), DocumentFormFillerModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
		FormFiller.init();
	}

	public static void init() {
	}

	/**
	 * The form filler settings (child with key "FormFiller").
	 *
	 * @return the form filler config
	 * @throws CodeSystemException get value fails
	 */
	public FormFiller getFormFillerConfig() throws CodeSystemException {
		return (FormFiller) new COBCfg(new COBIteratorFilterIndexed("FormFiller"), DocumentFormFillerModuleConfig.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, FormFiller.class, null, false, "").value(this);
	}
}
