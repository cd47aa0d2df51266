/*
 * Configuration for the document template submit module: a DocumentSubmitModuleConfig registered
 * under the MODULE_DOCUMENT_TEMPLATE_SUBMIT resource name that adds one switch, isUploadFirst.
 * Java initializes a superclass before its subclass, so loading this class first runs
 * DocumentSubmitModuleConfig's static block and all of its child registrations.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

public class DocumentTemplateSubmitModuleConfig extends DocumentSubmitModuleConfig {
        private static final long serialVersionUID = -9209110347136330543L;
        static
        {
                COBClassModel.instance ().addClassDef (ModuleResource.MODULE_DOCUMENT_TEMPLATE_SUBMIT.getName(), DocumentTemplateSubmitModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");

        }

        public static void init () { }



		public Boolean isUploadFirst(){
			Boolean value = false;
			try {
				// The attribute is keyed on this subclass rather than on
				// DocumentSubmitModuleConfig, and a failed lookup returns false.
				value = (Boolean)new AttrCfgBool("isUploadFirst", DocumentTemplateSubmitModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
			} catch (CodeSystemException e) {
				e.printStackTrace();
				return false;
			}
			return value;
		}
}
