package com.lanbelor.gwt.module;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.ApplicationModule;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.application.context.ApplicationContext;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide an interface for managing the activation of modules,
 * including events for these actions.
 */
public interface ModuleManager extends LanguageListener {

    /**
     * Init the manager.
     */
    void init();

    /**
     * Set the application for the module manager.
     *
     * @param application {@link SpiritGwtApplication} the module manager is used in.
     */
    void setApplication(SpiritGwtApplication application);

    /**
     * Get the application for the module manager.
     *
     * @return {@link SpiritGwtApplication} the module manager is used in.
     */
    SpiritGwtApplication getApplication();

    /**
     * Set the {@link ApplicationModule} that represents the main module for the module manager.
     *
     * @param applicationModule {@link ApplicationModule} of the application.
     */
    void setApplicationModule(ApplicationModule<? extends Presenter<?, ?>> applicationModule);

    /**
     * Get the {@link ApplicationModule} that represents the main module for the module manager.
     *
     * @return {@link ApplicationModule} of the application.
     */
    ApplicationModule<? extends Presenter<?, ?>> getApplicationModule();

    /**
     * Add a module to the manager list.
     *
     * @param module Module to add to the manager list.
     */
    void addModule(Module<? extends Presenter<?, ?>> module);

    /**
     * Add a list of modules to the manager list.
     *
     * @param modules List of modules to add.
     */
    void addModules(List<Module<? extends Presenter<?, ?>>> modules);

    /**
     * Unregister a module from the manager list.
     *
     * @param moduleId ID of the module to remove.
     */
    void removeModule(String moduleId);

    /**
     * Get a module by its ID.
     *
     * @param moduleId ID of the module.
     * @return The <code>Module</code> if exists.
     */
    Module<? extends Presenter<?, ?>> getModule(String moduleId);

    /**
     * Check if a module is registered with this manager.
     *
     * @param moduleId The id of the module you want to check.
     * @return <code>True</code> if it exists.
     */
    boolean isModuleAvailable(String moduleId);

    /**
     * Get all modules of the manager.
     *
     * @return All registered modules.
     */
    List<Module<? extends Presenter<?, ?>>> getModules();

    /**
     * Get all modules of the manager marked as main modules.
     *
     * @return Main modules only.
     */
    List<Module<? extends Presenter<?, ?>>> getMainModules();

    /**
     * Get all sub modules of the manager from a defined parent module.
     *
     * @param parentModuleId ID of the parent module you want to get all sub modules from.
     * @return Sub modules only.
     */
    List<Module<? extends Presenter<?, ?>>> getSubModules(String parentModuleId);

    /**
     * Get all visible sub modules of the manager from a defined parent module.
     *
     * @param parentModuleId ID of the parent module you want to get all visible sub modules from.
     * @return Sub modules only.
     */
    List<Module<? extends Presenter<?, ?>>> getSubModulesVisible(String parentModuleId);

    /**
     * Request a module to be activated.
     *
     * @param moduleId The ID of the module which is requested to be activated.
     * @param callback Module that is currently activated and can be dealt with.
     */
    void activateModule(String moduleId, CallbackCreateAsync<Presenter<?, ?>> callback);

    /**
     * Start the process of activating the initial module.
     */
    void activateInitialModule();

    /**
     * Start the process of creating all modules with the flag for creating on startup set in the application.
     *
     * @param onStartupModulesCreatedCallback Callback that is called when all modules are created.
     */
    void createOnStartupModules(AsyncCallback<Void> onStartupModulesCreatedCallback);

    /**
     * Get the currently activated module.
     *
     * @return <code>Module</code> that is activated.
     */
    Module<? extends Presenter<?, ?>> getActiveModule();

    /**
     * Set the active module of the manager.
     *
     * @param activeModule Active module you want to set.
     */
    void setActiveModule(Module<? extends Presenter<?, ?>> activeModule);

    /**
     * Handles an <code>CustomHandler</code> for state "changed" from the module manager.
     *
     * @param moduleManagerChangedHandler The state change handler.
     */
    void addModuleManagerChangedHandler(ModuleManagerChangedHandler moduleManagerChangedHandler);

    /**
     * Handles an <code>CustomHandler</code> for state "changed" from the module manager.
     *
     * @param moduleManagerChangedHandler The state change handler.
     */
    void removeModuleManagerChangedHandler(ModuleManagerChangedHandler moduleManagerChangedHandler);

    /**
     * Setter for {@link UserAuthorization}. Includes checks for access authorization with entitlement.
     *
     * @param userAuthorization Authorization of user.
     */
    void setUserAuthorization(UserAuthorization userAuthorization);

    /**
     * Getter for {@link UserAuthorization}. Includes checks for access authorization with entitlement.
     *
     * @return Authorization of user.
     */
    UserAuthorization getUserAuthorization();

    /**
     * Check the access of a module by the module access rule the access.
     *
     * @param module     The module that should be checked for access.
     * @param moduleRule The rule which has to match for the module to have access.
     * @return <code>True</code> the access matches.
     */
    boolean getAuthorizationForAccess(Module<? extends Presenter<?, ?>> module, String moduleRule);

    /**
     * Set the user for the manager. This user is compared with the module access rules.
     *
     * @param user <code>SpiritUserClientDto</code>
     */
    void setUser(SpiritUserClientDto user);

    /**
     * Get the used <code>SpiritUserClientDto</code> of the manage.
     *
     * @return <code>SpiritUserClientDto</code>
     */
    SpiritUserClientDto getUser();

    /**
     * Get the currently used language of the application.
     *
     * @return Used language.
     */
    LanguageEvent getLanguage();

    /**
     * Set the used language of the application.
     *
     * @param language The new set language.
     */
    void setLanguage(LanguageEvent language);

    /**
     * Get all query parameters.
     *
     * @return Query parameters.
     */
    Map<String, List<String>> getQueryParameterMap();

    /**
     * Get the value of the query parameter for a specific key.
     *
     * @param queryParameterKey Key of the query parameter.
     */
    String getQueryParameter(String queryParameterKey);

    /**
     * Check if the frontend is running remote.
     *
     * @return <code>True</code> If running in remote frontend mode.
     */
    boolean isRemote();

    /**
     * Get the module for remote action step based on the <code>ModuleRemoteActionStep</code>.
     *
     * @param remoteAction The action you want to receive the module from.
     * @return The action's module.
     */
    Module<? extends Presenter<?, ?>> getModuleForRemoteActionStep(ModuleRemoteActionStep remoteAction);

    /**
     * Get the module executor from the modules of the manager.
     *
     * @param moduleStatusExecutorId The ID of the executor.
     * @return The module status executor if found.
     */
    ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> getModuleStatusExecutor(String moduleStatusExecutorId);

    /**
     * Run all module startup handlers of the registered modules.
     *
     * @param allHandlersExecutedSuccessfully Callback after all handlers are executed.
     */
    void runModuleStartupHandlers(AsyncCallback<Boolean> allHandlersExecutedSuccessfully);

    /**
     * Hide or show a module.
     *
     * @param moduleId ID of the module.
     * @param hidden   <code>True</code> to hide the module.
     * @param update   Additional flag for the hiding.
     */
    void hideModule(String moduleId, boolean hidden, boolean update);

    /**
     * Get all visible main modules.
     *
     * @return Main modules.
     */
    List<Module<? extends Presenter<?, ?>>> getMainModulesVisible();

    /**
     * Get all visible modules.
     *
     * @return Modules.
     */
    List<Module<? extends Presenter<?, ?>>> getModulesVisible();

    /**
     * Get a module by id if it is not hidden.
     *
     * @param moduleId ID.
     * @return <Code>Module</code>.
     */
    Module<? extends Presenter<?, ?>> getModuleVisible(String moduleId);

    /**
     * Check if a module is visible.
     *
     * @param moduleId The id of the module you want to check.
     * @return <code>True</code> if it is visible (not hidden).
     */
    boolean isModuleVisible(String moduleId);

    /**
     * {@link Module} Manager changed handler with a callback for the changed manager.
     */
    interface ModuleManagerChangedHandler {
        /**
         * Called if the manager is changed.
         *
         * @param moduleManager The changed module manager.
         */
        void onChange(ModuleManager moduleManager);
    }

    /**
     * Get the current application context.
     *
     * @return {@link ApplicationContext}
     */
    ApplicationContext getApplicationContext();
}
