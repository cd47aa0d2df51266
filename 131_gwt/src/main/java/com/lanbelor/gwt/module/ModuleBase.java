package com.lanbelor.gwt.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.RunAsyncCallback;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.callback.CallbackEvent;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.events.ModuleEventHandlerRegistration;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.startup.ModuleStartupHandlerBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Base for modules whose presenter and dashboard are created lazily in a code-split fragment. It
 * also keeps this module's sub modules, global modules, event handler registrations, startup
 * handlers and status executors.
 */
public abstract class ModuleBase<P extends Presenter<P, ?>> implements Module<P> {

	protected String displayName = "Display Name of this Module";
	protected String toolTip = "Tooltip of this Module";
	protected String description = "Description of this Module";
	protected ModuleManager moduleManager;
	protected Module<? extends Presenter<?, ?>> parentModule;
	protected P presenter;
	protected Presenter<?, View<?>> dashboard;
	/**
	 * Each module instance obtains its own ClientFactory through GWT.create.
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected boolean isMainModule = true;
	protected boolean isFolder = false;
	protected boolean requiresClientConfigActivation = true;
	protected boolean createdOnStartup = false;
	protected SpiritGwtApplicationModuleConfig moduleClientConfig = null;
	/**
	 * Shared by all modules; supplies the default icons.
	 */
	static protected ResourcesFactoryGwtModuleBase RESOURCES_FACTORY_GWT_BASE_MODULE = 
			GWT.create(ResourcesFactoryGwtModuleBase.class);
	// Map with sub modules
	protected LinkedHashMap<String, Module<? extends Presenter<?, ?>>> subModules = new LinkedHashMap<String, Module<? extends Presenter<?, ?>>>();
	// Store EventHandler's so they can be removed later
	protected ArrayList<HandlerRegistration> handlerRegistrations = new ArrayList<HandlerRegistration>();
	protected ArrayList<ModuleRemoteActionStep> supportedRemoteActionSteps = new ArrayList<ModuleRemoteActionStep>(0);
	protected HashMap<String, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>> 
			statusExecutors = new HashMap<String, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>>(0);
	protected HashSet<Event.Type<EventHandler>> allowedEventTypesToRegister = new HashSet<Event.Type<EventHandler>>(0);
	protected HashSet<ModuleEventHandlerRegistration> moduleEventHandlerRegistrations = new HashSet<ModuleEventHandlerRegistration>(0);
	protected boolean isGlobalModule = false;
	protected LinkedHashMap<String, Module<? extends Presenter<?, ?>>> globalModules = new LinkedHashMap<String, Module<? extends Presenter<?, ?>>>();
	protected HashSet<String> registeredParents = new HashSet<String>(0);
	protected LinkedHashMap<String, ModuleStartupHandlerBase> startupHandlers = new LinkedHashMap<String, ModuleStartupHandlerBase>(0);
	protected boolean hidden = false;
	protected ApplicationContext applicationContext;
	protected ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext;
	protected boolean useConfigurationIdFromParent = false;
	// Allows each Module the possibility to set the Configuration Id manually 
	//  - could be the same for all Modules in one Configuration
	//  - could be different
	protected String id;
	protected String configurationId;

	public ModuleBase() {
		this(null, true);
	}

	public ModuleBase(boolean isMainModule) {
		this(null, isMainModule);
	}

	public ModuleBase(String id) {
		this(id, true);
	}

	public ModuleBase(String id, boolean isMainModule) {
		super();

		// The argument is stored first so that the base getId() returns it. A subclass override of
		// getId() runs here before the subclass's own fields are initialized, so such an override
		// must not depend on them.
		this.id = id;
		// Subclasses may override getId()
		this.id = getId();
		this.isMainModule = isMainModule;
		// The configuration id is taken from the id once, at construction. A later setId() does
		// not change it, so both must be set if they should stay equal.
		this.configurationId = getId();
	}

	public SVGResource getIconSvg() {
		return RESOURCES_FACTORY_GWT_BASE_MODULE.getResourcesGwtModuleBase().images().module().moduleIconDefaultSvg();
	}

	public ImageResource getIcon() {
		return RESOURCES_FACTORY_GWT_BASE_MODULE.getResourcesGwtModuleBase().images().module().moduleIconDefault();
	}

	public void setModuleManager(ModuleManager moduleManager) {
		this.moduleManager = moduleManager;
	}

	public ModuleManager getModuleManager() {
		return this.moduleManager;
	}

	/**
	 * Create {@link Presenter} when threw via CodeSplit
	 */
	@SuppressWarnings("unchecked")
	abstract protected P createPresenter() throws Exception;

	/**
	 * The Presenter of the Dashboard of this Module.
	 * This method should be overridden in a Sub-Class.
	 * 
	 * @return {@link Presenter} of the Dashboard
	 */
	@SuppressWarnings("unchecked")
	protected Presenter<?, ?> createDashboard() throws Exception {
		return null;
	}

	protected void loadConfig(final CallbackLoadConfig callbackConfig) {
		callbackConfig.onSuccess();
	}

	/**
	 * Extracts the {@link SpiritGwtApplicationModuleConfig} of 
	 * this {@link Module} from the {@link SpiritGwtApplicationConfig} 
	 * of the application module, if it is not loaded yet.
	 */
	protected void loadClientConfig() {
		// The lookup uses getId(), not getConfigurationId(), and runs only while no config is set,
		// so a config given through setModuleClientConfig() is kept. Without a module manager,
		// application module or application config, the field stays null.
		clientFactory.getLogger().debug("ModuleBase-loadClientConfig: START");
		// If Config is not loaded yet: load it
		if ((this.moduleClientConfig == null) && (this.getModuleManager() != null) && 
				(this.getModuleManager().getApplicationModule() != null)) {
			// Fallback: get ModuleClientConfig from Global ApplicationConfig
			SpiritGwtApplicationConfig applicationConfig = 
					this.getModuleManager().getApplicationModule().getApplicationClientConfig();

			if (applicationConfig != null) {
				this.moduleClientConfig = applicationConfig.getModuleConfig(this.getId());
			}
		}
		clientFactory.getLogger().debug("ModuleBase-loadClientConfig: END");
	}

	/**
	 * Sets the current {@link SpiritGwtApplicationModuleConfig} for this 
	 * {@link Module}.
	 * 
	 * @param moduleClientConfig
	 */
	public void setModuleClientConfig(SpiritGwtApplicationModuleConfig moduleClientConfig) {
		this.moduleClientConfig = moduleClientConfig;
	}
	
	public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return this.moduleClientConfig;
	}

	/**
	 * Creates the Presenter of this Module lazily: loads the configuration,
	 * loads the code via CodeSplit and initializes the Presenter.
	 * If the Presenter already exists it is returned directly.
	 * 
	 * @param callback
	 */
	protected void createAsyncPresenter(final CallbackCreateAsync<Presenter<?, ?>> callback) {
		clientFactory.getLogger().debug("ModuleBase-createAsyncPresenter: " + this.getId());
		// The field stays null during the config load and the code download. Calls that overlap
		// before onSuccess each run the whole sequence and create their own presenter.
		if ((presenter == null)) {
			clientFactory.getLogger().debug(
					"ModuleBase-createAsyncPresenter: Presenter not available yet -> createAsync now");
			// Try to load ClientConfig at first
			loadClientConfig();

			clientFactory.getLogger().debug("ModuleBase-createAsyncPresenter-loadConfig");
			// The default loadConfig succeeds synchronously, so onLoadStart and the runAsync
			// request then happen inside this call.
			loadConfig(new CallbackLoadConfig() {

				@Override
				public void onFailure(Throwable caught) {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncPresenter-loadConfig-onFailure: " + getId());

					// onLoadFinished can arrive here without a preceding onLoadStart, because
					// onLoadStart is only sent after the configuration has loaded.
					callback.onLoadFinished();
					callback.onCreateFailed(caught);
				}

				@Override
				public void onSuccess() {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncPresenter-loadConfig-onSuccess: " + getId());
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncPresenter-createAsync: " + getId());
					createAsyncPresenterNonConfig(callback);
				}
			});
		} else {
			clientFactory.getLogger().debug(
					"ModuleBase-createAsyncPresenter: Presenter already available -> return");

			// Answered synchronously, without onLoadStart or onLoadFinished.
			callback.onCreated(presenter);
		}
	}

	/**
	 * Creates the Presenter of this Module lazily like {@link #createAsyncPresenter(CallbackCreateAsync)},
	 * but without loading a configuration first: for modules that have none. Loads the code via
	 * CodeSplit and initializes the Presenter; an existing Presenter is returned directly.
	 * 
	 * @param callback
	 */
	protected void createAsyncPresenterNonConfig(final CallbackCreateAsync<Presenter<?, ?>> callback) {
		if (presenter == null) {
			callback.onLoadStart();
			GWT.runAsync(new RunAsyncCallback() {

				@Override
				public void onFailure(Throwable reason) {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncPresenter-createAsync: onFailure " + getId());
					callback.onLoadFinished();
					callback.onCreateFailed(reason);
				}

				@Override
				public void onSuccess() {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncPresenter-createAsync: onSuccess " + getId());
					// The presenter is created only here, after GWT.runAsync has loaded
					// the split code, so presenter classes stay out of the initial
					// download. If createPresenter() returns null, initialize() throws,
					// and the error is reported through onCreateFailed.
					try {
						// Do not create each on constructor of Modul -
						// so we defer to create it to AFTER
						// the code was loaded !
						presenter = createPresenter();
						// The field is assigned before initialization completes. A later
						// createAsyncPresenter call therefore returns this instance
						// directly, even while initialize() is still running or after it
						// has failed.
						presenter.initialize(new AsyncCallback<Boolean>() {

							@Override
							public void onFailure(Throwable caught) {
								clientFactory.getLogger().debug(
										"ModuleBase-createAsyncPresenter-Presenter-initialize-onFailure", caught);
								callback.onLoadFinished();
								callback.onCreateFailed(caught);
							}

							@Override
							public void onSuccess(Boolean result) {
								clientFactory.getLogger().debug(
										"ModuleBase-createAsyncPresenter-Presenter-initialize-onSuccess");
								// Handler registrations saved earlier are removed before
								// the presenter is handed out.
								callback.onLoadFinished();

								// Remove previous Event Handlers if any exist
								removeAllPresenterEventHandler();
								callback.onCreated(presenter);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						callback.onLoadFinished();
						callback.onCreateFailed(e);
					}
				}
			});
		} else {
			// Answered synchronously, without onLoadStart or onLoadFinished.
			callback.onCreated(presenter);
		}
	}

	/**
	 * Legt das Dashboard Presenter für das Modul an
	 */
	@SuppressWarnings("unchecked")
	protected void createAsyncPresenterDashboard(final CallbackCreateAsync<Presenter<?, View<?>>> callback) {
		clientFactory.getLogger().debug("ModuleBase-createAsyncDashboard: " + this.getId());
		if ((dashboard == null)) {
			clientFactory.getLogger().debug(
					"ModuleBase-createAsyncDashboard: Presenter not available yet -> createAsync now");
			// Try to load ClientConfig at first
			loadClientConfig();

			loadConfig(new CallbackLoadConfig() {

				@Override
				public void onFailure(Throwable caught) {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncDashboard-loadConfig-onFailure: " + getId());

					callback.onLoadFinished();
					callback.onCreateFailed(caught);
				}

				@Override
				public void onSuccess() {
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncDashboard-loadConfig-onSuccess: " + getId());
					clientFactory.getLogger().debug(
							"ModuleBase-createAsyncDashboard-createAsync: " + getId());
					callback.onLoadStart();
					GWT.runAsync(new RunAsyncCallback() {

						@Override
						public void onFailure(Throwable reason) {
							clientFactory.getLogger().debug(
									"ModuleBase-createAsyncDashboard-createAsync: onFailure " + getId());
							callback.onLoadFinished();
							callback.onCreateFailed(reason);
						}

						@Override
						public void onSuccess() {
							clientFactory.getLogger().debug(
									"ModuleBase-createAsyncDashboard-createAsync: onSuccess " + getId());
							// With the default createDashboard() the result is null, so
							// initialize() throws a NullPointerException that ends in
							// onCreateFailed.
							try {
								// Do not create each on constructor of Modul -
								// so we defer to create it to AFTER
								// the code was loaded !
								dashboard = (Presenter<?, View<?>>) createDashboard();
								dashboard.initialize(new AsyncCallback<Boolean>() {

									@Override
									public void onFailure(Throwable caught) {
										clientFactory.getLogger().debug(
												"ModuleBase-createAsyncDashboard-Presenter-initialize-onFailure", caught);
										callback.onLoadFinished();
										callback.onCreateFailed(caught);
									}

									@Override
									public void onSuccess(Boolean result) {
										clientFactory.getLogger().debug(
												"ModuleBase-createAsyncDashboard-Presenter-initialize-onSuccess");
										// The dashboard shares handlerRegistrations with the
										// presenter, so creating the dashboard also removes the
										// presenter's saved registrations.
										callback.onLoadFinished();

										// Remove previous Event Handlers if any exist
										removeAllPresenterEventHandler();
										callback.onCreated(dashboard);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								callback.onLoadFinished();
								callback.onCreateFailed(e);
							}
						}
					});
				}
			});
		} else {
			clientFactory.getLogger().debug(
					"ModuleBase-createAsyncDashboard: Presenter already available -> return");

			callback.onCreated(dashboard);
		}
	}

	public void createAsyncDashboard(CallbackCreateAsync<Presenter<?, View<?>>> callback) {
		createAsyncPresenterDashboard(callback);
	}

	public boolean isPresenterAvailable() {
		return (presenter != null);
	}

	public P getPresenter() {
		return presenter;
	}

	/**
	 * Asynchronous method to get the Presenter for this Module.
	 */
	public void getPresenter(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsync(callback);
	}

	/**
	 * Asynchronous method to get the Dashboard of this Module.
	 */
	
	public void getDashboard(CallbackCreateAsync<Presenter<?, View<?>>> callback) {
		createAsyncDashboard(callback);
	}

	/**
     * Adds the given Module as SubModule to this Module.
     */
    public void addSubModuleToRegister(Module<? extends Presenter<?, ?>> module) {
    	boolean shareConfigration = module.isUseConfigurationIdFromParent();
    	addSubModuleToRegiste(module, shareConfigration);
    }
    
    /**
     * The Function to get the ParentModule if this Module.
     * If this Module has no ParentModule -> NULL!
     */
    public Module<? extends Presenter<?, ?>> getParentModule() {
    	return this.parentModule;
    }
    
    /**
     * Sets the given Module as ParentModule for this Module.
     */
    public void setParentModule(Module<? extends Presenter<?, ?>> parentModule) {
    	// A global module accepts only parents whose id was added through registerParent(). Any
    	// other non-null parent is ignored and the current parent stays. Null always clears the
    	// parent.
    	if(this.isGlobalModule) {
    		// GlobalModules can only have Parents registered in the 'registeredParents' List
    		if(parentModule != null) {
    			// As long as no proper ParentModule given the ParentModule stays unchanged!
    	    	if(this.registeredParents.contains(parentModule.getId())) {
    	    		this.parentModule = parentModule;
    	    	}
    		}
    		else {
    			this.parentModule = parentModule;
    		}
    	}
    	else {
    		this.parentModule = parentModule;
    	}
    }
	
    /**
	 * Returns the SubModules of this Module known by the ModuleManager.
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getSubModules() {
		// Asks the module manager, while getSubModulesToRegister() returns the locally added
		// modules instead. Throws when no manager is set.
		if(this.moduleManager != null) {
			return this.moduleManager.getSubModules(this.getId());
		}
		throw new IllegalArgumentException("The ModuleManager of this Module is NULL!");
	}
	
	/**
	 * Returns all SubModules added to this Module as a Collection.
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getSubModulesToRegister() {
		return this.subModules.values();
	}
	
	/**
	 * Returns the registered Module with the given Id.
	 */
	public Module<? extends Presenter<?, ?>> getSubModule(String moduleId) {
		if(this.moduleManager != null) {
			return this.moduleManager.getModule(moduleId);
		}
		throw new IllegalArgumentException("The ModuleManager of this Module is NULL!");
	}

	/**
	 * Asks whether this Module may be activated.
	 */
	public void allowActivation(final AsyncCallback<Boolean> callback) {
		clientFactory.getLogger().debug("Calling AllowActivation() of Module: " + this.getId());
		
		// If Presenter is available 
		// -> callback will always return the result of the Presenters allowActivation() method!
		if (presenter != null) {
			// The presenter is not created here; while it does not exist the answer is always
			// false.
			presenter.allowActivation(callback);
		} else {
			// By default activation is always FALSE!
			callback.onSuccess(false);
		}
	}

	/**
	 * Call presenter onFirstActivate and onActivate.
	 */
	public void activate() {
		// Passes a null callback, which is forwarded to onActivate unchanged.
		this.activate(null);
	}
	
	public void activate(final AsyncCallback<Boolean> callback) {
		clientFactory.getLogger().debug("Calling Activate() of Module: " + this.getId());

		if (presenter != null) {
			// onFirstActivate is meant to run once per presenter. The flag is cleared only after
			// it succeeds, so after a failure the next activate() calls it again. Without a
			// presenter nothing happens and the callback is never called.
			if (presenter.isFirstActivate()) {
				presenter.onFirstActivate(new AsyncCallback<Boolean>() {

					@Override
					public void onFailure(Throwable caught) {
						if (callback != null) {
							callback.onFailure(caught);
						}
					}

					@Override
					public void onSuccess(Boolean result) {
						presenter.setFirstActivate(false);
						presenter.onActivate(callback);
					}

				});
			} else {
				presenter.onActivate(callback);
			}
		}
	}

	/**
	 * Simple call presenter onPassivate.
	 */
	public void passivate() {
		clientFactory.getLogger().debug("Calling Passivate() of Module: " + this.getId());

		if (presenter != null) {
			presenter.onPassivate();
		}
	}

	public void setMainModule(boolean isMainModule) {
		this.isMainModule = isMainModule;
	}

	public boolean isMainModule() {
		return isMainModule;
	}

	/**
	 * The Method to mark this Module as Folder Module / Container.
	 */
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	public boolean isFolder() {
		return isFolder;
	}

	/**
	 * Returns the value it was given.
	 */
	public boolean setCreatedOnStartup(boolean isCreatedOnStartup) {
		this.createdOnStartup = isCreatedOnStartup;
		
		return isCreatedOnStartup;
	}

	public boolean isCreatedOnStartup() {
		return this.createdOnStartup;
	}
	
	/**
	 * Grants access by default.
	 */
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
		return true;
	}
	
	public boolean getAuthorizationForAccess(String action) {
		// Requires a module manager; there is no null check here.
		return this.getModuleManager().getAuthorizationForAccess(this, action);
	}
	
	public void onLanguageChange(LanguageEvent languageEvent) {
		if ((languageEvent != null) && (presenter != null)) {
			presenter.onLanguageChange(languageEvent);
		}
	}

	public void onLanguageChangeModule(LanguageEvent languageEvent) {
		if (languageEvent != null) {
			LanguageProperties languageProperties = languageEvent.getLanguageProperties();

			// Keys are built from the id, e.g. id "orders" gives "orders.module.displayName". All
			// three fields are overwritten with whatever the properties return for those keys.
			displayName = languageProperties.getString(getId()+".module.displayName");
			description = languageProperties.getString(getId()+".module.description");
			toolTip = languageProperties.getString(getId()+".module.toolTip");
		}
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getToolTip() {
		return toolTip;
	}

	public String getDescription() {
		return description;
	}

	public boolean requiresClientConfigActivation() {
		return this.requiresClientConfigActivation;
	}

	/**
	 * Registers EventHandler for the {@link Presenter} of this {@link Module}.<br>
	 * Only EventHandler which are registered by this method could be removed after.
	 * <code>
	 * 		{@link ModuleBase}.removeAllPresenterEventHandler()
	 * </code> 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected <H extends EventHandler> void registerPresenterEventHandler(final Event.Type<H> type, final H handler) {
		// The cast through the raw type lets handlers of any H share one set. The event type is
		// added to allowedEventTypesToRegister only when registration returned a non-null
		// HandlerRegistration.
		this.moduleEventHandlerRegistrations.add( new ModuleEventHandlerRegistration((Event.Type<EventHandler>) (Event.Type) type, handler, new ModuleEventHandlerRegistration.ModuleEventHandlerRegistrationCallback() {

			@Override
			public void onSuccessfulRegistration(
					Event.Type<EventHandler> eventType,
					EventHandler eventHandler,
					HandlerRegistration handlerRegistration) {
				clientFactory.getLogger().debug("registerPresenterEventHandler-onSuccessfulRegistration-"+getId());
				if(handlerRegistration != null) {
					// Save HandlerRegistration
					savePresenterEventHandler(handlerRegistration);
					allowedEventTypesToRegister.add((Event.Type<EventHandler>) (Event.Type) type);
				}
			}
		}));
	}

	protected void savePresenterEventHandler(HandlerRegistration eventHandler) {
		if (eventHandler != null) {
			handlerRegistrations.add(eventHandler);
		}
	}

	/**
	 * Remove all presenter EventHandler
	 */
	protected void removeAllPresenterEventHandler() {
		clientFactory.getLogger().debug("ModuleBase-removeAllPresenterEventHandler");
		if(handlerRegistrations != null) {
			for(HandlerRegistration currentHandlerRegistration : handlerRegistrations) {
				currentHandlerRegistration.removeHandler();
			}
		}
		// Only handlerRegistrations are cleared; moduleEventHandlerRegistrations and
		// allowedEventTypesToRegister keep their entries.
		handlerRegistrations.clear();
	}

	protected void ensureCreatedPresenter(final CallbackEvent<?, ?> event) {
		// The event is fired on the event bus only once the presenter exists. On failure the error
		// goes to the event's callback, or is dropped when the event has none.
		ensureCreatedPresenter(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				if (event.getCallback() != null) {
					event.getCallback().onFailure(caught);
				}
				
			}

			@Override
			public void onSuccess(Boolean result) {
				clientFactory.getEventBus().fireEvent(event);
			}
		});
	}

	/**
	 * Make sure that the {@link Presenter} of this {@link Module} is initialized.
	 */
	protected void ensureCreatedPresenter(final AsyncCallback<Boolean> callback) {
		if (!isPresenterAvailable()) {
			createAsync(new CallbackCreateAsync<Presenter<?, ?>>() {

				@Override
				public void onLoadStart() {
				}

				@Override
				public void onLoadFinished() {
				}

				@Override
				public void onCreated(Presenter<?, ?> createdInstance) {
					callback.onSuccess(true);
				}

				@Override
				public void onCreateFailed(Throwable reason) {
					callback.onFailure(reason);
				}
			});
		} else {
			// Already available
			callback.onSuccess(true);
		}
	}

	protected void registerSupportedRemoteActionStep(ModuleRemoteActionStep remoteActionStep) {
		// Duplicates are detected with equals().
		if(!this.supportedRemoteActionSteps.contains(remoteActionStep) ) {
			this.supportedRemoteActionSteps.add(remoteActionStep);
		}
	}

	public ArrayList<ModuleRemoteActionStep> getSupportedRemoteActionSteps() {
		return supportedRemoteActionSteps;
	}

	protected void registerStatusExecutor(ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecuter) {
		// For an id that is already present, the first executor is kept and later ones are
		// ignored.
		if(!this.statusExecutors.containsKey( statusExecuter.getId() )) {
			this.statusExecutors.put(statusExecuter.getId(), statusExecuter);
		}
	}

	public HashMap<String, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>> getStatusExecutors() {
		return this.statusExecutors;
	}

	public HashSet<Event.Type<EventHandler>> getAllowedEventTypesToRegister() {
		return this.allowedEventTypesToRegister;
	}

	public HashSet<ModuleEventHandlerRegistration> getModuleEventHandlerRegistrations() {
		return this.moduleEventHandlerRegistrations;
	}
	
	public void setGlobalModule(boolean isGlobalModule) {
		this.isGlobalModule = isGlobalModule;
	}
	
	public boolean isGlobalModule() {
		return this.isGlobalModule;
	}
	
	/**
     * Adds the given Module as global SubModule to this Module.
     */
    public void addGlobalModuleToRegister(Module<? extends Presenter<?, ?>> module) {
    	if(module == null) {
    		throw new IllegalArgumentException("Given Module to add as GlobalModule to the Module '" + this.getId() + "' is NULL!");
    	}
    	// Duplicate ids are ignored here, whereas addSubModuleToRegiste() throws for them. The
    	// parent is registered first so that a later setParentModule(this) on the global module is
    	// accepted. This method itself does not set the parent.
    	String moduleId = module.getId();

    	// Do not add duplicates
    	if(!this.globalModules.containsKey(moduleId) ) {
    		// Save module and register this Module as parent
    		module.registerParent(this);
    		module.setGlobalModule(true);
    		module.setMainModule(false);
    		this.globalModules.put(moduleId, module);
    		// Newly added Modules has to be also known by the ModuleManager
    		if(this.moduleManager != null) {
    			this.moduleManager.addModule(module);
    		}
    	}
    }
    
    /**
	 * Returns all global Modules added to this Module as a Collection.
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getGlobalModulesToRegister() {
		return this.globalModules.values();
	}
	
	public void registerParent(Module<? extends Presenter<?, ?>> parentModule) {
		if(parentModule != null) {
			if(!this.registeredParents.contains(parentModule.getId())) {
				this.registeredParents.add(parentModule.getId());
			}
		}
	}

	public void registerStartupHandler(ModuleStartupHandlerBase startupHandler) {
		if(startupHandler != null) {
			// The first handler per id wins, and the map keeps registration order.
			if(!this.startupHandlers.containsKey(startupHandler.getId()) ) {
				this.startupHandlers.put(startupHandler.getId(), startupHandler);
			}
		}
	}

	public LinkedHashMap<String, ModuleStartupHandlerBase> getStartupHandlers() {
		return this.startupHandlers;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	/**
	 * Returns the visible SubModules of this Module as provided by the
	 * moduleManager's 'getSubModulesVisible()' Method.
	 */
	public Collection<Module<? extends Presenter<?, ?>>> getSubModulesVisible() {
		if(this.moduleManager != null) {
			return this.moduleManager.getSubModulesVisible(this.getId());
		}
		throw new IllegalArgumentException("The ModuleManager of this Module is NULL!");
	}

	@Override
	public ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public ModuleContext<P, SpiritGwtApplicationModuleConfig> getModuleContext() {
		// The context is created lazily with the application context of that moment. Set the
		// application context before the first call, because a later setApplicationContext() does
		// not reach an existing context.
		if(this.moduleContext == null) {
			this.moduleContext = createModuleContext();
		}
		return this.moduleContext;
	}

	@Override
	public void setModuleContext(ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext) {
		this.moduleContext = moduleContext;
	}
	
	protected ModuleContext<P, SpiritGwtApplicationModuleConfig> createModuleContext() {
		if(this.moduleContext == null) {
			this.moduleContext = new ModuleContext<P, SpiritGwtApplicationModuleConfig>(this.applicationContext, this);
		}
		return this.moduleContext;
	}
	
	/**
	 * The ConfigurationId that is used to store / load the relevant
	 * Configuration for this Module.
	 * If the Configuration is shared with the Parent Module, the
	 * ConfigurationId of the Parent Module is returned.
	 * 
	 * @return The ID of the Configuration
	 */
	public String getConfigurationId() {
		// Resolved on every call by walking up the parent chain. For example, if a child and its
		// parent both share, the child gets the grandparent's configurationId. Throws
		// IllegalStateException when a sharing module in the chain has no parent.
		if(this.useConfigurationIdFromParent) {
			if(this.getParentModule() != null) {
				return this.getParentModule().getConfigurationId();
			}
			else {
				throw new IllegalStateException("Module has UseConfigurationIdFromParent set to true, but has no Parent!");
			}
		}
		else {
			return this.configurationId;
		}
	}

	/**
	 * Sets the Configuration Id manually. 
	 * 
	 * @param configurationId the id of the Configuration
	 */
	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}

	/**
	 * Indicate that the Configuration of this Module will share his Configuration
	 * with the Parent Module.
	 */
	public boolean isUseConfigurationIdFromParent() {
		return this.useConfigurationIdFromParent;
	}

	/**
	 * Indicate that the Configuration of this Module will share his Configuration
	 * with the Parent Module.
	 */
	public void setUseConfigurationIdFromParent(boolean useConfigurationIdFromParent) {
		this.useConfigurationIdFromParent = useConfigurationIdFromParent;
	}

	/**
	 * A custom Identifier.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * A custom Identifier.
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void addSubModuleToRegiste(Module<? extends Presenter<?, ?>> module, boolean shareConfiguration) {
		if(module == null) {
    		throw new IllegalArgumentException("Given Module to add as SubModule to the Module '" + this.getId() + "' is NULL!");
    	}
    	String moduleId = module.getId();
    	// A duplicate id throws before the given module is changed in any way.
    	if(this.subModules.containsKey(moduleId)) {
    		throw new IllegalArgumentException("Given Module '" + moduleId + "' to add as SubModule to the Module '" + 
    				this.getId() + "' is already in the ModulesMap!");
    	}
		// Save module and register this Module as parent
    	module.setParentModule(this);
    	// If the module is global and this module is not among its registered parents, the
    	// preceding setParentModule call leaves its parent unchanged. A shared configuration id
    	// then resolves through that other parent, or throws if there is none.
    	module.setMainModule(false);
    	// Decide if the SubModule will share his Configuration via the Parent or not
    	module.setUseConfigurationIdFromParent(shareConfiguration);
		// Insertion order here is the order returned by getSubModulesToRegister().
		this.subModules.put(moduleId, module);
		// We also have to register the SubModule
		// to the ModuleManager
		if(this.moduleManager != null) {
			// Without a module manager the module is kept only in subModules.
			this.moduleManager.addModule(module);
		}
	}

	@Override
	public void addSubModuleToRegisteSharedConfiguration(Module<? extends Presenter<?, ?>> module) {
		addSubModuleToRegiste(module, true);
	}

	/**
	 * Simple redirect to {@link LicenseAccessImplMock#LICENSE_FOR_EVERYTHING}.
	 */
	@Override
	public String getLicense() {
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

	// Creates a ModuleContext for another Presenter type, backed by a Module delegating to this one
	protected <T extends Presenter<T, ?>> ModuleContext<T, SpiritGwtApplicationModuleConfig> getModuleContextForPresenterType(Class<T> presenterType) {
		// A new context and delegate module are built on every call. The delegate reports this
		// module's id, authorization rule, license, client config and loadConfig. Its createAsync
		// does nothing, so callbacks passed to it are never called, and it never has a presenter.
		return new ModuleContext<T, SpiritGwtApplicationModuleConfig>(this.applicationContext, new ModuleBase<T>() {
			
			@Override
			public String getId() {
				return ModuleBase.this.getId();
			}
			
			@Override
			public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
			}
			
			@Override
			public String getAuthorizationRule() {
				return ModuleBase.this.getAuthorizationRule();
			}
			
			@Override
			public String getLicense() {
				return ModuleBase.this.getLicense();
			}
			
			@Override
			protected T createPresenter() throws Exception {
				return null;
			}
			
			@Override
			protected void loadConfig(CallbackLoadConfig callbackConfig) {
				ModuleBase.this.loadConfig(callbackConfig);
			}
			
			@Override
			public SpiritGwtApplicationModuleConfig getModuleClientConfig() {
				return ModuleBase.this.getModuleClientConfig();
			}
		});
	}
}
