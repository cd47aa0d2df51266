package com.lanbelor.gwt.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.ApplicationModule;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteAction;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.events.ModuleEventHandlerRegistration;
import com.lanbelor.gwt.module.events.ModuleManagerChangedEvent;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.startup.ModuleStartupHandlerBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The module manager of an application: it registers the modules that pass the access checks (licence, user
 * authorization, the module's own access, its client configuration), activates them through the history tokens,
 * carries out the remote action of the URL and answers the module lookups of the application and its modules.
 */
public abstract class ModuleManagerBase implements ModuleManager {

	/** The URL parameter that names the remote action (ModuleRemoteAction) to carry out on start. */
	protected static final String URL_PARAMETER_ACTION = "action";

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected SpiritGwtApplication application;
	protected ApplicationModule<? extends Presenter<?, ?>> applicationModule;
	protected List<Module<? extends Presenter<?, ?>>> mainModulesRegister;
	protected LinkedHashMap<String, Module<? extends Presenter<?, ?>>> modules = new LinkedHashMap<String, Module<? extends Presenter<?, ?>>>();
	protected LicenseAccess licenseAccess;
	protected UserAuthorization userAuthorization;
	protected SpiritUserClientDto user;
	protected boolean isRemote = false;
	protected Module<? extends Presenter<?, ?>> activeModule;
	protected LanguageEvent language;
	protected List<ModuleManagerChangedHandler> moduleManagerChangedHandlers = new ArrayList<ModuleManagerChangedHandler>();
	protected boolean initialized = false;

	public ModuleManagerBase(ApplicationModule<? extends Presenter<?, ?>> applicationModule,
			List<Module<? extends Presenter<?, ?>>> mainModules, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user) {
		this(applicationModule, mainModules, licenseAccess, userAuthorization, user, false);
	}

	public ModuleManagerBase(ApplicationModule<? extends Presenter<?, ?>> applicationModule,
			List<Module<? extends Presenter<?, ?>>> mainModules, LicenseAccess licenseAccess,
			UserAuthorization userAuthorization, SpiritUserClientDto user, boolean isRemote) {
		this.applicationModule = applicationModule;
		this.mainModulesRegister = (mainModules != null) ? mainModules : new ArrayList<Module<? extends Presenter<?, ?>>>();
		this.licenseAccess = licenseAccess;
		this.userAuthorization = userAuthorization;
		this.user = user;
		this.isRemote = isRemote;
	}

	/**
	 * Registers the main modules (with their sub and global modules) that pass the access checks, once, and follows
	 * the language changes of the application.
	 */
	@Override
	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		if (applicationModule != null) {
			language = applicationModule.getApplicationContext() != null ? applicationModule.getApplicationContext().getLanguage() : null;
		}
		addModules(mainModulesRegister);
		clientFactory.getEventBus().addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {
			@Override
			public void onLanguageChange(LanguageChangeEvent event) {
				ModuleManagerBase.this.onLanguageChange(event);
			}
		});
	}

	// ---- access checks -------------------------------------------------------------------------

	/**
	 * Whether the module may be registered: by default its licence, the user's authorization for it and its own
	 * access check.
	 */
	protected boolean checkModuleAccess(Module<? extends Presenter<?, ?>> module) {
		return checkLicense(module) && checkUserAuthorization(module) && checkIndividualModuleAccess(module);
	}

	/**
	 * The licence access must hold the licence the module names.
	 */
	protected boolean checkLicense(Module<? extends Presenter<?, ?>> module) {
		boolean licensed = licenseAccess != null && licenseAccess.hasLicense(module.getLicense());
		if (!licensed) {
			clientFactory.getLogger().info("No license '" + module.getLicense() + "' for the module " + module.getId());
		}
		return licensed;
	}

	/**
	 * The user's authorization must allow the module's authorization rule.
	 */
	protected boolean checkUserAuthorization(Module<? extends Presenter<?, ?>> module) {
		return userAuthorization != null && module.getAuthorizationRule() != null
				&& userAuthorization.getAuthorizationForAccess(module.getAuthorizationRule());
	}

	/**
	 * A module that the user's authorization does not allow stays registered, so that other modules still reach it,
	 * but hidden: it is neither shown nor activated.
	 */
	protected boolean checkUserAuthorizationModuleAccessHidden(Module<? extends Presenter<?, ?>> module) {
		if (!checkUserAuthorization(module)) {
			module.setHidden(true);
		}
		return true;
	}

	/**
	 * The module's own check of the user.
	 */
	protected boolean checkIndividualModuleAccess(Module<? extends Presenter<?, ?>> module) {
		return module.hasUserAccess(userAuthorization, user);
	}

	/**
	 * A module that requires it must have an enabled configuration in the application's client configuration; the
	 * configuration is handed to the module and decides whether it is a main module (in remote mode: a remote main
	 * module) and hidden.
	 */
	protected boolean checkModuleClientConfigActive(Module<? extends Presenter<?, ?>> module) {
		if (!module.requiresClientConfigActivation()) {
			return true;
		}
		SpiritGwtApplicationConfig applicationConfig = applicationModule != null ? applicationModule.getApplicationClientConfig() : null;
		SpiritGwtApplicationModuleConfig moduleConfig = applicationConfig != null ? applicationConfig.getModuleConfig(module.getId()) : null;
		if (moduleConfig == null || !moduleConfig.isEnabled()) {
			return false;
		}
		module.setModuleClientConfig(moduleConfig);
		if (module.getParentModule() == null && !module.isGlobalModule()) {
			module.setMainModule(isRemote ? moduleConfig.isMainModuleRemote() : moduleConfig.isMainModul());
		}
		if (moduleConfig.isHidden()) {
			module.setHidden(true);
		}
		return true;
	}

	// ---- registration ----------------------------------------------------------------------------

	@Override
	public void addModule(Module<? extends Presenter<?, ?>> module) {
		if (module == null || modules.containsKey(module.getId())) {
			return;
		}
		if (!checkModuleAccess(module)) {
			return;
		}
		module.setModuleManager(this);
		module.setApplicationContext(getApplicationContext());
		modules.put(module.getId(), module);
		registerModuleEventHandlers(module);
		if (language != null) {
			module.onLanguageChangeModule(language);
		}
		for (Module<? extends Presenter<?, ?>> subModule : new ArrayList<Module<? extends Presenter<?, ?>>>(module.getSubModulesToRegister())) {
			addModule(subModule);
		}
		for (Module<? extends Presenter<?, ?>> globalModule : new ArrayList<Module<? extends Presenter<?, ?>>>(module.getGlobalModulesToRegister())) {
			addModule(globalModule);
		}
		fireChanged();
	}

	/**
	 * Adds the event handlers that the module registered for its presenter to the event bus.
	 */
	protected void registerModuleEventHandlers(Module<? extends Presenter<?, ?>> module) {
		for (ModuleEventHandlerRegistration registration : module.getModuleEventHandlerRegistrations()) {
			registration.register(clientFactory.getEventBus());
		}
	}

	@Override
	public void addModules(List<Module<? extends Presenter<?, ?>>> modulesToAdd) {
		if (modulesToAdd != null) {
			for (Module<? extends Presenter<?, ?>> module : modulesToAdd) {
				addModule(module);
			}
		}
	}

	@Override
	public void removeModule(String moduleId) {
		if (modules.remove(moduleId) != null) {
			fireChanged();
		}
	}

	protected void fireChanged() {
		if (!initialized) {
			return;
		}
		for (ModuleManagerChangedHandler handler : new ArrayList<ModuleManagerChangedHandler>(moduleManagerChangedHandlers)) {
			handler.onChange(this);
		}
		clientFactory.getEventBus().fireEvent(new ModuleManagerChangedEvent(this));
	}

	// ---- lookups ---------------------------------------------------------------------------------

	@Override
	public Module<? extends Presenter<?, ?>> getModule(String moduleId) {
		return moduleId != null ? modules.get(moduleId) : null;
	}

	@Override
	public boolean isModuleAvailable(String moduleId) {
		return getModule(moduleId) != null;
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getModules() {
		return new ArrayList<Module<? extends Presenter<?, ?>>>(modules.values());
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getMainModules() {
		List<Module<? extends Presenter<?, ?>>> mainModules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			if (module.isMainModule()) {
				mainModules.add(module);
			}
		}
		return mainModules;
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getSubModules(String parentModuleId) {
		List<Module<? extends Presenter<?, ?>>> subModules = new ArrayList<Module<? extends Presenter<?, ?>>>();
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			if (module.getParentModule() != null && module.getParentModule().getId().equals(parentModuleId)) {
				subModules.add(module);
			}
		}
		return subModules;
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getSubModulesVisible(String parentModuleId) {
		return visible(getSubModules(parentModuleId));
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getMainModulesVisible() {
		return visible(getMainModules());
	}

	@Override
	public List<Module<? extends Presenter<?, ?>>> getModulesVisible() {
		return visible(getModules());
	}

	protected List<Module<? extends Presenter<?, ?>>> visible(List<Module<? extends Presenter<?, ?>>> list) {
		for (Iterator<Module<? extends Presenter<?, ?>>> iterator = list.iterator(); iterator.hasNext();) {
			if (iterator.next().isHidden()) {
				iterator.remove();
			}
		}
		return list;
	}

	@Override
	public Module<? extends Presenter<?, ?>> getModuleVisible(String moduleId) {
		Module<? extends Presenter<?, ?>> module = getModule(moduleId);
		return (module != null && !module.isHidden()) ? module : null;
	}

	@Override
	public boolean isModuleVisible(String moduleId) {
		return getModuleVisible(moduleId) != null;
	}

	@Override
	public void hideModule(String moduleId, boolean hidden, boolean update) {
		Module<? extends Presenter<?, ?>> module = getModule(moduleId);
		if (module != null) {
			module.setHidden(hidden);
			if (update) {
				fireChanged();
			}
		}
	}

	@Override
	public Module<? extends Presenter<?, ?>> getModuleForRemoteActionStep(ModuleRemoteActionStep remoteAction) {
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			if (!module.isHidden() && module.getSupportedRemoteActionSteps().contains(remoteAction)) {
				return module;
			}
		}
		return null;
	}

	@Override
	public ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> getModuleStatusExecutor(String moduleStatusExecutorId) {
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> executor = module.getStatusExecutors().get(moduleStatusExecutorId);
			if (executor != null) {
				return executor;
			}
		}
		return null;
	}

	// ---- authorization, user, language -----------------------------------------------------------

	/**
	 * The user's authorization for an action of the module: "&lt;moduleId&gt;.&lt;action&gt;".
	 */
	@Override
	public boolean getAuthorizationForAccess(Module<? extends Presenter<?, ?>> module, String moduleRule) {
		return userAuthorization != null && userAuthorization.getAuthorizationForAccess(module.getId() + "." + moduleRule);
	}

	@Override
	public void setUserAuthorization(UserAuthorization userAuthorization) {
		this.userAuthorization = userAuthorization;
	}

	@Override
	public UserAuthorization getUserAuthorization() {
		return userAuthorization;
	}

	@Override
	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}

	@Override
	public SpiritUserClientDto getUser() {
		return user;
	}

	@Override
	public LanguageEvent getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(LanguageEvent language) {
		this.language = language;
	}

	/**
	 * Hands a new language to the application context and every module.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null) {
			return;
		}
		this.language = languageEvent;
		if (applicationModule != null) {
			applicationModule.onLanguageChange(languageEvent);
		}
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			module.onLanguageChangeModule(languageEvent);
			module.onLanguageChange(languageEvent);
		}
	}

	// ---- application ------------------------------------------------------------------------------

	@Override
	public void setApplication(SpiritGwtApplication application) {
		this.application = application;
	}

	@Override
	public SpiritGwtApplication getApplication() {
		return application;
	}

	@Override
	public void setApplicationModule(ApplicationModule<? extends Presenter<?, ?>> applicationModule) {
		this.applicationModule = applicationModule;
	}

	@Override
	public ApplicationModule<? extends Presenter<?, ?>> getApplicationModule() {
		return applicationModule;
	}

	@Override
	public ApplicationContext getApplicationContext() {
		return applicationModule != null ? applicationModule.getApplicationContext() : null;
	}

	@Override
	public boolean isRemote() {
		return isRemote;
	}

	@Override
	public void addModuleManagerChangedHandler(ModuleManagerChangedHandler moduleManagerChangedHandler) {
		moduleManagerChangedHandlers.add(moduleManagerChangedHandler);
	}

	@Override
	public void removeModuleManagerChangedHandler(ModuleManagerChangedHandler moduleManagerChangedHandler) {
		moduleManagerChangedHandlers.remove(moduleManagerChangedHandler);
	}

	// ---- query parameters --------------------------------------------------------------------------

	/**
	 * The parameters of the page URL, with those added on the client (ModuleUrlParameterParser.addParameters) in
	 * place of the URL's of the same name.
	 */
	@Override
	public Map<String, List<String>> getQueryParameterMap() {
		Map<String, List<String>> parameters = new HashMap<String, List<String>>(Window.Location.getParameterMap());
		String[] added = getAddedParameterNames();
		if (added != null) {
			for (String name : added) {
				parameters.put(name, Arrays.asList(getAddedParameter(name)));
			}
		}
		return parameters;
	}

	@Override
	public String getQueryParameter(String queryParameterKey) {
		String added = getAddedParameter(queryParameterKey);
		return added != null ? added : Window.Location.getParameter(queryParameterKey);
	}

	protected static native String getAddedParameter(String name) /*-{
		var p = $wnd.REQUEST_PARAMETERS;
		if (typeof p === "undefined" || name === "timestamp" || !p.hasOwnProperty(name)) {
			return null;
		}
		return decodeURIComponent(String(p[name]).replace(/\+/g, " "));
	}-*/;

	protected static native String[] getAddedParameterNames() /*-{
		var p = $wnd.REQUEST_PARAMETERS;
		if (typeof p === "undefined") {
			return null;
		}
		var names = [];
		for (var name in p) {
			if (p.hasOwnProperty(name) && name !== "timestamp" && name.indexOf("=") < 0) {
				names.push(name);
			}
		}
		return names;
	}-*/;

	// ---- activation --------------------------------------------------------------------------------

	@Override
	public Module<? extends Presenter<?, ?>> getActiveModule() {
		return activeModule;
	}

	@Override
	public void setActiveModule(Module<? extends Presenter<?, ?>> activeModule) {
		this.activeModule = activeModule;
	}

	/**
	 * Creates the module's presenter and, where the module allows its activation, passivates the module that was
	 * active and makes this one the active one. A module that is not registered or hidden is reported to the
	 * application as not available.
	 */
	@Override
	public void activateModule(final String moduleId, final CallbackCreateAsync<Presenter<?, ?>> callback) {
		final Module<? extends Presenter<?, ?>> module = getModuleVisible(moduleId);
		if (module == null) {
			if (application != null) {
				application.onModuleNotAvailable(moduleId);
			}
			callback.onCreateFailed(new IllegalArgumentException("Module not available: " + moduleId));
			return;
		}
		module.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {

			@Override
			public void onLoadStart() {
				callback.onLoadStart();
			}

			@Override
			public void onLoadFinished() {
				callback.onLoadFinished();
			}

			@Override
			public void onCreated(final Presenter<?, ?> createdInstance) {
				// the created module is asked first (e.g. not without a selected patient, with its message): a
				// refused one is not shown, the active module stays and the history token names it again
				module.allowActivation(new AsyncCallback<Boolean>() {

					@Override
					public void onSuccess(Boolean allowed) {
						if (!Boolean.TRUE.equals(allowed)) {
							onFailure(null);
							return;
						}
						if (activeModule != null && activeModule != module) {
							activeModule.passivate();
						}
						setActiveModule(module);
						callback.onCreated(createdInstance);
					}

					@Override
					public void onFailure(Throwable caught) {
						clientFactory.getLogger().info("Activation of the module " + moduleId + " refused", caught);
						if (activeModule != null) {
							History.replaceItem(activeModule.getId(), false);
						}
					}
				});
			}

			@Override
			public void onCreateFailed(Throwable reason) {
				callback.onCreateFailed(reason);
			}
		});
	}

	/**
	 * Carries out the remote action that the URL names (parameter "action"), else activates the initial module.
	 */
	@Override
	public void activateInitialModule() {
		ModuleRemoteAction remoteAction = null;
		String action = getQueryParameter(URL_PARAMETER_ACTION);
		if (action != null && !action.isEmpty()) {
			try {
				remoteAction = ModuleRemoteAction.valueOf(action);
			} catch (IllegalArgumentException e) {
				clientFactory.getLogger().error("Unknown remote action: " + action);
			}
		}
		if (remoteAction != null) {
			runRemoteActionSteps(remoteAction.getActionSteps(), 0);
		} else {
			doActivateInitialModule();
		}
	}

	/**
	 * Activates, one after the other, the module that supports each step and lets its presenter carry the step
	 * out; the steps stop at the first that fails.
	 */
	protected void runRemoteActionSteps(final List<ModuleRemoteActionStep> steps, final int index) {
		if (index >= steps.size()) {
			return;
		}
		final ModuleRemoteActionStep step = steps.get(index);
		final Module<? extends Presenter<?, ?>> module = getModuleForRemoteActionStep(step);
		if (module == null || application == null) {
			clientFactory.getLogger().error("No module for the remote action step " + step);
			if (application != null) {
				application.onModuleNotAvailable(step.name());
			}
			return;
		}
		application.activateModule(module.getId(), true, new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().error("Remote action step " + step + " failed", caught);
			}

			@Override
			public void onSuccess(Boolean result) {
				((PresenterBase<?, ?>) module.getPresenter()).executeRemoteActionStep(step, new AsyncCallback<Boolean>() {

					@Override
					public void onFailure(Throwable caught) {
						clientFactory.getLogger().error("Remote action step " + step + " failed", caught);
					}

					@Override
					public void onSuccess(Boolean done) {
						if (Boolean.TRUE.equals(done)) {
							runRemoteActionSteps(steps, index + 1);
						}
					}
				});
			}
		});
	}

	/**
	 * Activates the module the history token names (where the configuration allows it), else the configured start
	 * module, else the first visible main module.
	 */
	protected void doActivateInitialModule() {
		SpiritGwtApplicationConfig config = applicationModule != null ? applicationModule.getApplicationClientConfig() : null;
		String moduleToActivate = null;
		if (config != null && config.isAllowUrlModuleActivation() && isModuleVisible(History.getToken())) {
			moduleToActivate = History.getToken();
		} else if (config != null && isModuleVisible(config.getStartModule())) {
			moduleToActivate = config.getStartModule();
		} else if (!getMainModulesVisible().isEmpty()) {
			moduleToActivate = getMainModulesVisible().get(0).getId();
		}
		if (moduleToActivate != null) {
			History.newItem(moduleToActivate, false);
			History.fireCurrentHistoryState();
		}
	}

	// ---- start-up --------------------------------------------------------------------------------------

	/**
	 * Creates, one after the other, the presenters of the modules marked to be created on start-up.
	 */
	@Override
	public void createOnStartupModules(final AsyncCallback<Void> onStartupModulesCreatedCallback) {
		List<Module<? extends Presenter<?, ?>>> onStartup = new ArrayList<Module<? extends Presenter<?, ?>>>();
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			if (module.isCreatedOnStartup()) {
				onStartup.add(module);
			}
		}
		createModules(onStartup.iterator(), onStartupModulesCreatedCallback);
	}

	protected void createModules(final Iterator<Module<? extends Presenter<?, ?>>> toCreate, final AsyncCallback<Void> callback) {
		if (!toCreate.hasNext()) {
			callback.onSuccess(null);
			return;
		}
		toCreate.next().createAsync(new CallbackCreateAsync<Presenter<?, ?>>() {

			@Override
			public void onLoadStart() {
			}

			@Override
			public void onLoadFinished() {
			}

			@Override
			public void onCreated(Presenter<?, ?> createdInstance) {
				createModules(toCreate, callback);
			}

			@Override
			public void onCreateFailed(Throwable reason) {
				callback.onFailure(reason);
			}
		});
	}

	/**
	 * Runs the start-up handlers of all modules one after the other; the callback gets whether every handler
	 * succeeded.
	 */
	@Override
	public void runModuleStartupHandlers(final AsyncCallback<Boolean> allHandlersExecutedSuccessfully) {
		List<ModuleStartupHandlerBase> handlers = new ArrayList<ModuleStartupHandlerBase>();
		for (Module<? extends Presenter<?, ?>> module : modules.values()) {
			handlers.addAll(module.getStartupHandlers().values());
		}
		runStartupHandlers(handlers.iterator(), true, allHandlersExecutedSuccessfully);
	}

	protected void runStartupHandlers(final Iterator<ModuleStartupHandlerBase> handlers, final boolean allSuccessful,
			final AsyncCallback<Boolean> callback) {
		if (!handlers.hasNext()) {
			if (callback != null) {
				callback.onSuccess(allSuccessful);
			}
			return;
		}
		final ModuleStartupHandlerBase handler = handlers.next();
		handler.execute(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().error("Startup handler " + handler.getId() + " failed", caught);
				runStartupHandlers(handlers, false, callback);
			}

			@Override
			public void onSuccess(Boolean result) {
				runStartupHandlers(handlers, allSuccessful && !Boolean.FALSE.equals(result), callback);
			}
		});
	}
}
