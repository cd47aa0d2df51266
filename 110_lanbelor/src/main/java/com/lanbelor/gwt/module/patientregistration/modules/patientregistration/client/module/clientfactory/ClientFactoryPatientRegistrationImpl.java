/*
 * Supplies the single view and presenter of the patient registration module, creating each lazily
 * on its first request. Both are held in static fields, so every factory instance shares them.
 * getPresenter calls getView, so the presenter is always wired to that shared view. Only the
 * module context of the first call is used to build them.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenter;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenterImpl;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationView;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.PatientRegistrationViewImpl;

public class ClientFactoryPatientRegistrationImpl implements ClientFactoryPatientRegistration
{

    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
    
    protected static PatientRegistrationView view = null;
    protected static PatientRegistrationPresenter presenter = null;


    @Override
    public PatientRegistrationView getView( ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    {
        if ( view == null )
            {
                // A context passed on a later call is ignored because the view already exists.
                view = new PatientRegistrationViewImpl(moduleContext);
            }
        return view;
    }


    @Override
    public PatientRegistrationPresenter getPresenter( ModuleContext<PatientRegistrationPresenter, SpiritGwtApplicationModuleConfig> moduleContext ) 
    		throws Exception
    {
        if ( presenter == null )
        {
            // Obtaining the view through getView here makes the presenter and the view returned by
            // getView the same pair.
            presenter = new PatientRegistrationPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }

}
