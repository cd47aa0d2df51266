package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenter;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationView;

/**
 * "The" ClientFactory Interface for this module.
 * The interface can be used in the module root class to avoid
 * dependencies to the implementing class.<br>
 * <br>
 */
public interface ClientFactoryPatientRegistration
{
    /**
     * Gets the view appropriate to the given module context. The view will only be instantiated once.
     * Therefore any subsequent calls to {@code getView(...)} will always return the same instance regardless of
     * the module context.
     * 
     * @param moduleContext the context in which the returned {@link PatientRegistrationView} is to be used
     * @return the module view
     */
    PatientRegistrationView getView(
            ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> moduleContext);

    /**
     * Gets the Presenter for the given environment. The presenter will only be instantiated once.
     * Therefore any subsequent calls to {@code getPresenter(...)} will always return the same presenter instance
     * regardless of the module context that was passed.
     * 
     * @param context the module context in which the {@link PatientRegistrationPresenter} is to be used
     * @return the module presenter
     */
    PatientRegistrationPresenter getPresenter(
            ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> context)
        throws Exception;
}
