/*
 * Client configuration for the administrative-items GP data module: it inherits every attribute,
 * field and getter of GPDataModuleConfig and adds only an addClassDef call with its own module
 * resource name and class.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.gpdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * Client configuration of the {@link ModuleResource#MODULE_GPDATA_ADMINISTRATIVEITEMS} module.
 */
public class GPDataAdministrativeItemsModuleConfig extends GPDataModuleConfig {

    private static final long serialVersionUID = -7782685746536174960L;

    static {
        COBClassModel.instance().addClassDef(ModuleResource.MODULE_GPDATA_ADMINISTRATIVEITEMS.getName(),
                                             GPDataAdministrativeItemsModuleConfig.class,
                                             "The client-side configuration of the SpiritGwtApplicationModule");
    }

    /**
     * The body is empty, but calling it forces class initialization, which runs the
     * GPDataModuleConfig static block first and then this class's static block.
     */
    public static void init() {}

    @Override
    @GwtIncompatible
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();
    }

}
