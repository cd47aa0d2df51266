/*
 * Defines the health portal application module. It sets fixed display texts, obtains a
 * ClientFactoryHealthPortal through GWT.create and asks that factory for its presenter. Before the
 * presenter is made, loadConfig makes sure language properties are loaded, loading them if
 * LanguageManager has none yet. createModuleManager plugs in HealthPortalModuleManager, which
 * decides which sub-modules are accessible and which opens first.
 */
package com.lanbelor.healthportal.application.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.ApplicationModuleBase;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.healthportal.application.client.module.clientfactory.ClientFactoryHealthPortal;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class HealthPortalModule extends ApplicationModuleBase<HealthPortalPresenter> {

	/**
	 * Returned by getId; taken from the MODULE_SPIRIT_HEALTH_PORTAL resource name.
	 */
	public static final String ID = ModuleResource.MODULE_SPIRIT_HEALTH_PORTAL.getName();

	protected ClientFactoryHealthPortal clientFactoryModule;
	
	public HealthPortalModule(List<Module<? extends Presenter<?, ?>>> moduleRegister, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user, SpiritGwtApplicationConfig moduleConfig) {
		// The five-argument form always builds a module that is not remote.
		this(moduleRegister, licenseAccess, userAuthorization, user, moduleConfig, false);
	}
	
	public HealthPortalModule(List<Module<? extends Presenter<?, ?>>> moduleRegister, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user, SpiritGwtApplicationConfig moduleConfig,
			boolean isRemote) {
		super(moduleRegister, licenseAccess, userAuthorization, user, moduleConfig, isRemote);
		toolTip = "HealthPortal";
		description = "HealthPortal";
		displayName = "HealthPortal";
		// The factory implementation caches its presenter and view in static fields, so every
		// HealthPortalModule that asks for a presenter gets the same instance.
		clientFactoryModule = GWT.create(ClientFactoryHealthPortal.class);
		
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_SPIRIT_HEALTH_PORTAL.name();
	}

	@Override
	protected HealthPortalPresenter createPresenter() throws Exception {
		// May throw from the factory; the exception passes through createPresenter unchanged.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	protected void loadConfig(final CallbackLoadConfig callback) {
		// Language properties are loaded only when none are present yet. The load result itself is
		// ignored, and success or failure is just forwarded to the config callback when one was
		// given.
		if (LanguageManager.getInstance().getLanguageProperties() == null) {
			LanguageManager.getInstance().loadLanguage(new AsyncCallback<LanguageProperties>() {

				@Override
				public void onSuccess(LanguageProperties result) {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onFailure(Throwable caught) {
					if (callback != null) {
						callback.onFailure(caught);
					}
				}
			});
		} else {
			callback.onSuccess();
		}
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Presenter creation is left entirely to the base class's asynchronous path.
		createAsyncPresenter(callback);
	}

	@Override
	protected ModuleManager createModuleManager() {
		// The manager receives this module plus the same register, licences, authorization, user
		// and remote flag held by the base class.
		return new HealthPortalModuleManager(this, moduleRegister, licenseAccess, userAuthorization, user, isRemote);
	}
}
