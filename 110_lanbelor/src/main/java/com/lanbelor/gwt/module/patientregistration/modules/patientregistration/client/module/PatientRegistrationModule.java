/*
 * Registers the patient registration screen as a module by supplying its ID, display texts, icon
 * and an unrestricted access rule, and builds its presenter on request. A caller invokes
 * createAsync, which passes the callback to the base class's createAsyncPresenter. The base class
 * then calls createPresenter, which asks the client factory for the presenter bound to this
 * module's context. The factory keeps one presenter and one view for the whole application, so
 * every module instance ends up sharing them.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.patientregistration.PatientRegistrationModuleConfig;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.clientfactory.ClientFactoryPatientRegistration;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.presenter.PatientRegistrationPresenter;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.resources.PatientRegistrationResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Module identifies, describes, delivers the ID, Name and requested AuthorizationRule.
 * The key method of a Module is {@link #createAsync(CallbackCreateAsync)} which will start the create process of the presenter.<br>
 * <br>
 */
public class PatientRegistrationModule extends ModuleBase<PatientRegistrationPresenter>
{
	/** ID of the Module */
	final public static String ID = ModuleResource.MODULE_PATIENT_REGISTRATION.getName();
	
	/**
	 * Obtained through GWT deferred binding, so the concrete factory class is chosen at compile
	 * time rather than named here.
	 */
	protected ClientFactoryPatientRegistration clientFactoryModule = (ClientFactoryPatientRegistration) GWT.create(ClientFactoryPatientRegistration.class);

	/** Create the module and do the binding */	
	public PatientRegistrationModule()
	{
		this.toolTip = "Tooltip of PatientRegistration";
		this.description = "Description of PatientRegistration";
		this.displayName = "PatientRegistration";
		
		// Runs after the display fields are set, and bind is empty here, so construction only
		// fills in those fields.
		bind();
	}

    public String getId()
    {
        return ID;
    }

	public String getAuthorizationRule()
	{
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	public SVGResource getIconSvg()
	{
		return PatientRegistrationResources.ACCESS.moduleIcon();
	}
	
	protected void bind()
	{
	}
		
	@Override
	protected PatientRegistrationPresenter createPresenter() throws Exception
	{
		// The factory builds the presenter only on its first call; later calls return the same
		// instance and ignore the context passed.
		return this.clientFactoryModule.getPresenter(getModuleContext());
	}
	
    @SuppressWarnings("rawtypes")
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
	{
		// The raw cast lets a callback typed for any presenter be passed where the base class
		// expects one typed for this module's presenter.
		createAsyncPresenter((CallbackCreateAsync) callback);
	}

	@Override
    public PatientRegistrationModuleConfig getModuleClientConfig()
    {
        return (PatientRegistrationModuleConfig) super.getModuleClientConfig();
    }
}
