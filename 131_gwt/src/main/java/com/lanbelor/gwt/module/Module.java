package com.lanbelor.gwt.module;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.Event;
import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.events.ModuleEventHandlerRegistration;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.gwt.startup.ModuleStartupHandlerBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Provide an interface for handling modules.
 *
 * @param <P> The type of presenter of the module.
 */
public interface Module<P extends Presenter<P, ?>> {

    /**
     * Get the module ID.
     *
     * @return Module ID.
     */
    String getId();

    /**
     * Get display name.
     *
     * @return Name of the module as <code>String</code>.
     */
    String getDisplayName();

    /**
     * Get tooltip.
     *
     * @return Tooltip.
     */
    String getToolTip();

    /**
     * Get descriptive text of the module.
     *
     * @return Description.
     */
    String getDescription();

    /**
     * Get the icon resource of the module.
     *
     * @return Icon.
     */
    ImageResource getIcon();

    /**
     * Get SVG icon for the module.
     *
     * @return Icon.
     */
    SVGResource getIconSvg();

    /**
     * Set the module manager.
     *
     * @param moduleManager the module manager to set.
     */
    void setModuleManager(ModuleManager moduleManager);

    /**
     * Get the module manager.
     *
     * @return A reference to the module manager.
     */
    ModuleManager getModuleManager();

    /**
     * Create the module asynchronous.
     *
     * @param callback Callback to handle the result.
     */
    void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback);

    /**
     * Create the module dashboard asynchronous and run the callback.
     *
     * @param callback Callback to handle the result.
     */
    void createAsyncDashboard(CallbackCreateAsync<Presenter<?, View<?>>> callback);

    /**
     * Getter for the module presenter.
     *
     * @return The {@link Presenter} of the module.
     */
    P getPresenter();

    /**
     * Getter for the module presenter. If it does not yet exist, it will be generated first.
     *
     * @param callback The created {@link Presenter} of the module.
     */
    void getPresenter(CallbackCreateAsync<Presenter<?, ?>> callback);

    /**
     * Getter for the dashboard of the module. If it does not yet exist, it will be generated first.
     *
     * @param callback The created {@link Presenter} of the module.
     */
    void getDashboard(CallbackCreateAsync<Presenter<?, View<?>>> callback);

    /**
     * This module is registered for all sub modules automatically.
     * <p>
     * Callback it load by <code>createAsync()</code>
     *
     * @param moduleToRegiste Sub module to register.
     */
    void addSubModuleToRegister(Module<? extends Presenter<?, ?>> moduleToRegiste);

    /**
     * Get all sub modules that will be registered automatically to the <code>ModuleManager</code> if the module is used.
     *
     * @return List of sub modules.
     */
    Collection<Module<? extends Presenter<?, ?>>> getSubModulesToRegister();

    /**
     * Get all relevant sub modules for finding main modules.
     *
     * @return Sub modules.
     */
    Collection<Module<? extends Presenter<?, ?>>> getSubModules();

    /**
     * Get the parent module of this sub module.
     *
     * @return The parent module.
     */
    Module<? extends Presenter<?, ?>> getParentModule();

    /**
     * Set the parent module.
     *
     * @param parentModule Parent module.
     */
    void setParentModule(Module<? extends Presenter<?, ?>> parentModule);

    /**
     * Get a sub module by the defined module ID.
     *
     * @param subModuleId The ID of the sub module.
     * @return The requested sub module, if it can be found.
     */
    Module<? extends Presenter<?, ?>> getSubModule(String subModuleId);

    /**
     * Get the expertMode authorization rule of the module.<br>
     * If null, it is seen as free for all.<br>
     * An empty string is returned if no elements are required to apply this rule.<br>
     * The beginning and end are empty brackets and logical AND is for separating.<br>
     * Logical OR works the same way as for logical AND.<br>
     * Example: (*) empty string is returned. (accounts) accounts needed. (accounts)(plan_items) accounts AND plan_items needed.
     *
     * @return The expertMode field of the module.
     */
    String getAuthorizationRule();

    /**
     * Check if this user has access to this module.
     *
     * @param userAuthorization Authorization of the user.
     * @param user              Current user.
     * @return <code>True</code> if the user has access.
     */
    boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user);

    /**
     * Check the given access for the user.
     *
     * @param access The access requested.
     * @return <code>True</code> if the user access matches.
     */
    boolean getAuthorizationForAccess(String access);

    /**
     * Get the used license to activate this modules functionalities.
     *
     * @return License.
     */
    String getLicense();

    /**
     * Check if this module has a Presenter.
     *
     * @return <code>True</code> if the module has a Presenter.
     */
    boolean isPresenterAvailable();

    /**
     * Activate module. Activation is only executed when user has access to this module.<br>
     * Executes authorization checks automatically.
     */
    void activate();

    /**
     * Activate module. Activation is only executed when user has access to this module.<br>
     * Executes authorization checks automatically.
     *
     * @param activationExecutedCallback Be sure to provide a callback to receive the success. Otherwise the method will fail before checking the access.
     */
    void activate(AsyncCallback<Boolean> activationExecutedCallback);

    /**
     * Passivate module. Do all stuff that is needed to make a module "silent".<br>
     * - Close all dialogs<br>
     * - Hinder events to alter something <br>
     */
    void passivate();

    /**
     * Determine if another module can be activated after the passivation of this module.
     *
     * @param canActivate Returns true if activation is allowed.
     */
    void allowActivation(AsyncCallback<Boolean> canActivate);

    /**
     * Set a flag for the module that defines if it is a main module that is shown on startup.
     *
     * @param mainModule Flag if this module is a main module.
     */
    void setMainModule(boolean mainModule);

    /**
     * Check if the module is a main module.
     *
     * @return <code>True</code> if module is defined as main module.
     */
    boolean isMainModule();

    /**
     * Set a flag for the module that defines if it is a folder only, does not have any logic implemented.
     *
     * @param folder Flag if this module is a folder.
     */
    void setFolder(boolean folder);

    /**
     * Check if the module is a folder. The folder does not have any logic implemented.
     *
     * @return <code>True</code> if module is defined as folder module.
     */
    boolean isFolder();

    /**
     * Set a flag for the module that defines if it has to be on startup created.
     *
     * @param createdOnStartup Flag if this module has to be on startup created.
     */
    boolean setCreatedOnStartup(boolean createdOnStartup);

    /**
     * Check if the module has to be on startup created.
     *
     * @return <code>True</code> if module is defined as created on startup.
     */
    boolean isCreatedOnStartup();

    /**
     * Get the module client configuration.
     *
     * @return The module client config.
     */
    SpiritGwtApplicationModuleConfig getModuleClientConfig();

    /**
     * Set the module client configuration.
     *
     * @param moduleClientConfig the client config to set.
     */
    void setModuleClientConfig(SpiritGwtApplicationModuleConfig moduleClientConfig);

    /**
     * This method will be called if the language is changed.
     *
     * @param language Changed language.
     */
    void onLanguageChange(LanguageEvent language);

    /**
     * This method will be called if the language is changed before the change is called on the childs.
     *
     * @param language Changed language.
     */
    void onLanguageChangeModule(LanguageEvent language);

    /**
     * Check if this module requires an client config activation or not.
     *
     * @return <code>True</code> if the client config has to be loaded and activated before the module can run.
     */
    boolean requiresClientConfigActivation();

    /**
     * Get all supported actions for other modules to interact with this module and its presenters.
     *
     * @return The collection of actions of this module. Identified by an unique id.
     */
    ArrayList<ModuleRemoteActionStep> getSupportedRemoteActionSteps();

    /**
     * Get all {@link ModuleStatusExecutor}s of the module.
     *
     * @return They are identified with a unique ID.
     */
    HashMap<String, ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>>> getStatusExecutors();

    /**
     * Get all EventTypes that are allowed to be delegated to the module or are requested by the module.
     * These EventTypes will registered as a handler and delegated to the other module when changed.
     *
     * @return Collection of allowed EventTypes to delegate to the module and the other module.
     */
    HashSet<Event.Type<EventHandler>> getAllowedEventTypesToRegister();


    /**
     * Get the set of {@link ModuleEventHandlerRegistration} for the module.
     * These EventTypes will registered as a handler and delegated to the other module when changed.
     *
     * @return Collection of allowed EventTypes to delegate to the module and the other module on change.
     */
    HashSet<ModuleEventHandlerRegistration> getModuleEventHandlerRegistrations();

    /**
     * Check if this module is a global module which is usually only loaded once for all states of the application.
     * They contain the global context of the whole application for modules.
     *
     * @return True if it is global.
     */
    boolean isGlobalModule();

    /**
     * Set if this module is a global module which is usually only loaded once for all states of the application.
     * They contain the global context of the whole application for modules.
     *
     * @param global <code>True</code> if it is global.
     */
    void setGlobalModule(boolean global);

    /**
     * Add a global module which will be registered to the parent by the parent module.
     *
     * @param moduleToRegister the module to register
     */
    void addGlobalModuleToRegister(Module<? extends Presenter<?, ?>> moduleToRegister);

    /**
     * Getter for all global modules which will be registered to the parent by the parent module.
     *
     * @return A collection of global modules.
     */
    Collection<Module<? extends Presenter<?, ?>>> getGlobalModulesToRegister();

    /**
     * Register an existing parent as a "weak" reference to this module.
     * This way it is possible to switch between main modules without relations between them.
     *
     * @param parentModule Parent module to register.
     */
    void registerParent(Module<? extends Presenter<?, ?>> parentModule);

    /**
     * Register a new startup handler for this module.
     * Overrides startupHandlers with the same ID of the given handler.
     *
     * @param moduleStartupHandler <code>ModuleStartupHandler</code> to register.
     */
    void registerStartupHandler(ModuleStartupHandlerBase moduleStartupHandler);

    /**
     * Get all currently registered startup handlers.
     *
     * @return Map of startup handlers.
     */
    LinkedHashMap<String, ModuleStartupHandlerBase> getStartupHandlers();

    /**
     * Get hidden status.
     *
     * @return <code>True</code> is hidden.
     */
    boolean isHidden();

    /**
     * Set hidden status.
     * (Hidden modules will not be loaded and will not be shown in navigation, module handling, user management and dashboards.)
     *
     * @param hidden Hide module for all views, navigation and if user has access.
     */
    void setHidden(boolean hidden);

    /**
     * Get all visible sub modules.
     *
     * @return Collection of visible sub modules.
     */
    Collection<Module<? extends Presenter<?, ?>>> getSubModulesVisible();

    /**
     * Get the current application context in which this module is used.
     *
     * @return The current application context.
     */
    ApplicationContext getApplicationContext();

    /**
     * Set a new application context for this module.
     *
     * @param applicationContext The new application context.
     */
    void setApplicationContext(ApplicationContext applicationContext);

    /**
     * Get the module context for this module.
     *
     * @return {@link ModuleContext}
     */
    ModuleContext<P, SpiritGwtApplicationModuleConfig> getModuleContext();

    /**
     * Set the module context for this module.
     *
     * @param moduleContext {@link ModuleContext}
     */
    void setModuleContext(ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext);

    /**
     * Set a specific configuration id for loading the client configuration of this module.
     *
     * @param configurationId The configuration id to reference a specific client configuration on runtime.
     *                        If null (default) the name of the module is used.
     */
    void setConfigurationId(String configurationId);

    /**
     * Get the configuration id of the module for loading the matching client configuration.
     *
     * @return The configuration id.
     */
    String getConfigurationId();

    /**
     * Check if the configuration of the parent should used for the client configuration.
     *
     * @return True if the configuration of the parent should be used.
     */
    boolean isUseConfigurationIdFromParent();

    /**
     * Set if the configuration of the parent should used for the client configuration.
     *
     * @param useConfiguration True if the configuration of the parent should be used.
     */
    void setUseConfigurationIdFromParent(boolean useConfiguration);

    /**
     * This module is registered to the child module automatically with this method.
     * If the shared configuration is set to true the configuration is given to the child.
     *
     * @param moduleToRegiste         Addition module to register.
     * @param useSharedConfigurations Flag if to use the shared client configuration.
     */
    void addSubModuleToRegiste(Module<? extends Presenter<?, ?>> moduleToRegiste, boolean useSharedConfigurations);

    /**
     * Adds a module to register and shares the configuration with it.
     * Calls {@link #addSubModuleToRegiste(Module, boolean)} with true for the configuration sharing for the module.
     *
     * @param moduleToRegiste The module to add.
     */
    void addSubModuleToRegisteSharedConfiguration(Module<? extends Presenter<?, ?>> moduleToRegiste);
}
