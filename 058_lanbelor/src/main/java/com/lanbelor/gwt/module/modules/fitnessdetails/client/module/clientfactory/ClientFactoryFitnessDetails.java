/*
 * Declares how the fitness details view and presenter are obtained; the module gets an
 * implementation through GWT.create and asks it for the presenter along with its client
 * configuration.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.FitnessDetailsModule;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.presenter.FitnessDetailsPresenter;
import com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.FitnessDetailsView;

public interface ClientFactoryFitnessDetails
{

    FitnessDetailsView getFitnessDetailsView(FitnessDetailsModule module);

    /**
     * Declared to throw, and the module's createPresenter passes any exception on.
     */
    FitnessDetailsPresenter getFitnessDetailsPresenter(FitnessDetailsModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;

}
