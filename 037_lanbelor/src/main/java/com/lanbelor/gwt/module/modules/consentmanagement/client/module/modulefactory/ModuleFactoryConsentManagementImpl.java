/*
 * Supplies the module factory's list of ConsentManagement modules, where getModules returns a
 * fresh list holding one newly built ConsentManagementModule.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.ConsentManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryConsentManagementImpl implements ModuleFactoryConsentManagement {

    /*
	 * In this method the module instances of ConsentManagement have to be created.
	 */
    public Collection<Module<? extends Presenter<?, ?>>> getModules() {
        // Sized for the single entry; every call constructs a new module, whose constructor
        // registers its status executor, startup handler and event handlers.
        Collection<Module<? extends Presenter<?, ?>>> modulesOut = new ArrayList<Module<? extends Presenter<?, ?>>>(1);
        modulesOut.add(new ConsentManagementModule());
        return modulesOut;
    }
}
