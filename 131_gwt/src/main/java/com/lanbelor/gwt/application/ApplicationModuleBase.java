package com.lanbelor.gwt.application;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * ApplicationModuleBase
 * 
 * Base class for a Module used in an Application.
 */
public abstract class ApplicationModuleBase<P extends Presenter<P, ?>> extends ModuleBase<P> implements
		ApplicationModule<P> {

	/**
	 * All created Modules used within this Application.
	 */
	protected List<Module<? extends Presenter<?, ?>>> moduleRegister = null;

	/**
	 * LicenseAccess.
	 */
	protected LicenseAccess licenseAccess = null;

	/**
	 * UserAuthorization.
	 */
	protected UserAuthorization userAuthorization = null;

	/**
	 * SpiritUserClientDto.
	 */
	protected SpiritUserClientDto user = null;

	/**
	 * ApplicationClientConfig.
	 */
	protected SpiritGwtApplicationConfig spiritGwtApplicationConfig = null;

	/**
	 * Is this ApplicationModule remote.
	 */
	protected boolean isRemote = false;

	/**
	 * Instantiates a new ApplicationModuleBase using the given parameters.
	 * 
	 * @param moduleRegister
	 *            List<Module<? extends Presenter<?, ?>>> containing all Modules used in this Application
	 * @param licenseAccess
	 *            LicenseAccess
	 * @param userAuthorization
	 *            UserAuthorization
	 * @param user
	 *            SpiritUserClientDto
	 * @param spiritGwtApplicationConfig
	 *            SpiritGwtApplicationConfig
	 */
	public ApplicationModuleBase(List<Module<? extends Presenter<?, ?>>> moduleRegister,
			LicenseAccess licenseAccess, UserAuthorization userAuthorization, SpiritUserClientDto user,
			SpiritGwtApplicationConfig spiritGwtApplicationConfig) {
		// The short form always creates a module that is not remote.
		this(moduleRegister, licenseAccess, userAuthorization, user, spiritGwtApplicationConfig, false);
	}

	/**
	 * Instantiates a new ApplicationModuleBase using the given parameters.
	 * 
	 * @param moduleRegister
	 *            List<Module<? extends Presenter<?, ?>>> containing all Modules used in this Application
	 * @param licenseAccess
	 *            LicenseAccess
	 * @param userAuthorization
	 *            UserAuthorization
	 * @param user
	 *            SpiritUserClientDto
	 * @param spiritGwtApplicationConfig
	 *            SpiritGwtApplicationConfig
	 * @param isRemote
	 *            Is this ApplicationModule remote
	 */
	public ApplicationModuleBase(List<Module<? extends Presenter<?, ?>>> moduleRegister,
			LicenseAccess licenseAccess, UserAuthorization userAuthorization, SpiritUserClientDto user,
			SpiritGwtApplicationConfig spiritGwtApplicationConfig, boolean isRemote) {
		super();
		GWT.log("ApplicationModuleBase-Constructor");

		// All fields are set before the two factory calls below. createApplicationContext reads
		// moduleManager, licenseAccess, userAuthorization and user, so createModuleManager must
		// run first. Both are overridable and run inside this constructor, so a subclass override
		// runs before that subclass's own field initializers.
		this.moduleRegister = moduleRegister;
		this.licenseAccess = licenseAccess;
		this.userAuthorization = userAuthorization;
		this.user = user;
		this.spiritGwtApplicationConfig = spiritGwtApplicationConfig;
		this.isRemote = isRemote;

		// create ModuleManager
		this.moduleManager = createModuleManager();
		// create ApplicationContext
		this.applicationContext = createApplicationContext();

		// init the ClientConfig
		spiritGwtApplicationConfig.setLoginUserId(user.getUid().length == 0 ? null : user.getUid()[0]);
		// spiritGwtApplicationConfig and user must be non-null here. The login user id above is
		// the first uid, or null when the uid array is empty. For example, uids {a, b} give a, and
		// {} gives null.
		spiritGwtApplicationConfig.setLoginRoleId(user.getLoginRole());
		// The organization id is null when the user has no login organisation.
		spiritGwtApplicationConfig.setLoginOrganizationId(user.getLoginOrganisation() == null ? null : user
				.getLoginOrganisation().getOid());

	}

	/**
	 * Creates the ModuleManager using the given Parameters.
	 * 
	 * @return ModuleManager
	 */
	abstract protected ModuleManager createModuleManager();

	/**
	 * Creates the ApplicationContext for the ApplicationModule.
	 * 
	 * @return ApplicationContext
	 */
	protected ApplicationContext createApplicationContext() {
		// This stores the context in the field and also returns it, so the constructor's
		// assignment writes the same instance again.
		applicationContext = new ApplicationContext(moduleManager, this, licenseAccess, userAuthorization, user);

		// init the language
		applicationContext.setLanguage(LanguageManager.getInstance().getLanguageAsEvent());

		return applicationContext;
	}

	/**
	 * Gets the ApplicationClientConfig specific for a PAC Application.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	@Override
	public SpiritGwtApplicationConfig getApplicationClientConfig() {
		return spiritGwtApplicationConfig;
	}

	/**
	 * Is this ApplicationModule remote.
	 * 
	 * @return boolean
	 */
	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * Sets the ApplicationContext.
	 * 
	 * @param applicationContext
	 *            ApplicationContext to set
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	/**
	 * Gets the ApplicationContext.
	 * 
	 * @return ApplicationContext
	 */
	@Override
	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Gets the Presenter of this Module as SpiritGwtApplication.
	 * 
	 * @return SpiritGwtApplication
	 */
	@Override
	public SpiritGwtApplication getApplication() {
		// This cast throws ClassCastException when the presenter does not implement
		// SpiritGwtApplication.
		return (SpiritGwtApplication) presenter;
	}

	/**
	 * Called after the LanguageChange.
	 * 
	 * @param languageEvent
	 *            LanguageEvent
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {

		// A null event or a missing context only skips the context update. The superclass still
		// receives the event, even when it is null.
		if (languageEvent != null && applicationContext != null) {
			applicationContext.setLanguage(languageEvent);
		}

		// Runs after the context update, so superclass handling already sees the new language in
		// the context.
		super.onLanguageChange(languageEvent);
	}

}
