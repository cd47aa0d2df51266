/*
 * Configuration for the form editor module: it extends the document submit configuration,
 * registers under the MODULE_DOCUMENT_FORM_EDITOR resource name and also registers FormMetadata.
 * It adds a lookup of the finished event code and a per-form metadata lookup that requires exactly
 * one match. As with the other subclass, the superclass static block runs first, so all submit
 * child types are registered before FormMetadata.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClassName;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.valueset.model.impl.DocumentCode;

import java.util.List;

public class FormEditorModuleConfig extends DocumentSubmitModuleConfig {
        private static final long serialVersionUID = -9209110347136330543L;
        static
        {
                COBClassModel.instance ().addClassDef (ModuleResource.MODULE_DOCUMENT_FORM_EDITOR.getName(), FormEditorModuleConfig.class, "The client-side configuration of the SpiritGwtApplicationModule");
                FormMetadata.init();
        }

        public static void init () { }

        public DocumentCode getEventCodeFinished() throws Exception{
            // Resolves the child indexed as "eventCodeFinished" as a DocumentCode; a
            // CodeSystemException or a failed cast reaches the caller, since the method declares
            // Exception.
            return (DocumentCode) new COBCfg(
                    new COBIteratorFilterIndexed("eventCodeFinished"),
                            FormEditorModuleConfig.class,
                    COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                    DocumentCode.class,
                    null,
                    true,
                    ""
            ).value(this);
        }



        public FormMetadata getFormMetadata(String formID) throws Exception {
            // Filters by class name "FormMetadata" and by formID; two nodes with formID "f1" make
            // the call throw rather than return one, and no match throws the not-found exception.
            List<FormMetadata> formMetadata = new IteratorCOBImpl(this.getChilds(), new COBIteratorFilter[] {
                               new COBIteratorFilterClassName("FormMetadata"),
                               new COBIteratorFilterAttribute("formID",formID, false)
                               }).getList();

            if(formMetadata==null || formMetadata.size()==0)
                    throw new Exception("Found no configured FormMetadata with formID: " + formID);
            else if(formMetadata.size()>1) {
                    throw new Exception("Missconfiguration: found multiple FormMetadata with the same formID: " + formID);
            } else {
                    return formMetadata.get(0);
            }
    }
}
