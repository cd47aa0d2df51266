/*
 * Registers the patient detail screen as an application module: it supplies the module's id,
 * authorization rule, SVG icon and license, and builds its presenter through a client factory
 * chosen by GWT deferred binding. Its config needs no asynchronous loading, so presenter creation
 * goes through the inherited non-config path. That path receives the config the base class already
 * holds, narrowed to PatientDetailModuleConfig.
 */
package com.lanbelor.gwt.module.patientdetail.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.patientdetails.PatientDetailModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.patientdetail.client.clientfactory.ClientFactoryPatientDetail;
import com.lanbelor.gwt.module.patientdetail.client.mvp.presenter.PatientDetailPresenter;
import com.lanbelor.gwt.module.patientdetail.client.mvp.view.resources.images.ResourceImagesPatientDetail;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class PatientDetailModule extends ModuleBase<PatientDetailPresenter> {

	/**
	 * The id comes from the shared ModuleResource entry, so getId and any lookup by that entry use
	 * the same name.
	 */
	public static final String ID = ModuleResource.MODULE_PATIENT_DETAIL.getName();

	/* ====================================================================== 
	 * FIELDS
	 * ======================================================================*/

	// References to the module specific client factories
	protected ClientFactoryPatientDetail clientFactoryPatientDetail = GWT.create(ClientFactoryPatientDetail.class);

	/* ====================================================================== 
	 * CONSTRUCTORS
	 * ======================================================================*/		

	public PatientDetailModule() {
		super();
		toolTip = "Tooltip of Patient Detail"; // FIXME: Add description
		description = "Description of PatientDetail"; // FIXME: Add description
		displayName = "Patient Detail"; // FIXME: Add description
	}	

	/* ====================================================================== 
	 * PUBLIC METHODS inherited by {@link Module}
	 * ======================================================================*/		

	@Override
	public String getId() {
		return ID;
	}	

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	/**
	 * No bitmap icon is supplied; the module's icon comes from getIconSvg instead.
	 */
	@Override
	public ImageResource getIcon() {
		return null;
	}

	@Override
	public SVGResource getIconSvg() {
		return ResourceImagesPatientDetail.ACCESS.moduleIcon();
	}

	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig) {
		// In this module, the config is actually already available (compared to modules that may instead perform some more complex asynchronous initialization of the config here)
	}

	@Override
	protected PatientDetailPresenter createPresenter() throws Exception {
		// With ClientFactoryPatientDetailImpl the presenter is built once and cached statically,
		// so later calls return the first presenter together with the config it was built with.
		return clientFactoryPatientDetail.getPatientDetailPresenter(this, getModuleClientConfig());
	}	

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Delegates to the inherited createAsyncPresenterNonConfig helper with the caller's
		// callback unchanged; loadConfig here does no work, so there is nothing to wait for first.
		createAsyncPresenterNonConfig(callback);
	}

	@Override
	public String getLicense() {
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}
	
	@Override
	public PatientDetailModuleConfig getModuleClientConfig() {
		// The cast throws ClassCastException if the base class holds a config of another type;
		// createPresenter passes this narrowed config straight to the factory.
		return (PatientDetailModuleConfig)super.getModuleClientConfig();
	}

}
