/*
 * Holds the client-side state that the rest of the application shares: the GUI services taken from
 * a ClientFactory made by GWT.create, the module manager and application module, and the license,
 * authorization and user data. The constructor reads the event bus and logger from the factory
 * once, so later setters change each field on its own and keep no link between them. The config
 * and application lookups go through the application module, which only a constructor can set. The
 * language is null and isRemote is false until their setters are called.
 */
package com.lanbelor.gwt.application.context;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.application.ApplicationModule;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLogger;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class ApplicationContext
{
    // GUI
    protected ClientFactory clientFactory;
    /**
     * Taken from the client factory at construction; setClientFactory does not refresh it, so a
     * new factory's bus is only used after setEventBus is called too.
     */
    protected EventBus eventBus;
    protected SpiritGwtMultiLogger logger;

    // Modules
    protected ModuleManager moduleManager;
    protected ApplicationModule<? extends Presenter<?, ?>> applicationModule;
    /**
     * Neither constructor sets this, so it stays false until setRemote(true).
     */
    protected boolean isRemote = false;

    // License & User
    protected UserAuthorization userAuthorization;
    protected SpiritUserClientDto user;
    /**
     * No constructor sets this, so getLanguage returns null until setLanguage has been called.
     */
    protected LanguageEvent language;
    protected LicenseAccess licenseAccess;

    public ApplicationContext(ApplicationModule<? extends Presenter<?, ?>> applicationModule, LicenseAccess licenseAccess, UserAuthorization userAuthorization,
            SpiritUserClientDto user)
    {
        // Passes a null module manager, so getModuleManager returns null here until
        // setModuleManager supplies one.
        this(null, applicationModule, licenseAccess, userAuthorization, user);
    }

    public ApplicationContext(ModuleManager moduleManager, ApplicationModule<? extends Presenter<?, ?>> applicationModule, LicenseAccess licenseAccess,
            UserAuthorization userAuthorization, SpiritUserClientDto user)
    {
        // GUI
        this.clientFactory = GWT.create(ClientFactory.class);
        // The factory must be created on the line above before these two reads, or they would be
        // made on a null reference.
        this.eventBus = clientFactory.getEventBus();
        this.logger = clientFactory.getLogger();

        // Modules
        this.moduleManager = moduleManager;
        this.applicationModule = applicationModule;

        // License & User
        this.licenseAccess = licenseAccess;
        this.userAuthorization = userAuthorization;
        this.user = user;
    }

    public ClientFactory getClientFactory()
    {
        return clientFactory;
    }

    /**
     * Only swaps the factory; the event bus and logger read from the old factory in the
     * constructor stay in place.
     */
    public void setClientFactory(ClientFactory clientFactory)
    {
        this.clientFactory = clientFactory;
    }

    public SpiritGwtMultiLogger getLogger()
    {
        return logger;
    }

    public void setLogger(SpiritGwtMultiLogger logger)
    {
        this.logger = logger;
    }

    public ModuleManager getModuleManager()
    {
        return moduleManager;
    }

    public void setModuleManager(ModuleManager moduleManager)
    {
        this.moduleManager = moduleManager;
    }

    public SpiritGwtApplicationConfig getApplicationClientConfig()
    {
        // Delegates to the application module with no null check, so a context built with a null
        // module throws NullPointerException here.
        return applicationModule.getApplicationClientConfig();
    }

    public EventBus getEventBus()
    {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus)
    {
        this.eventBus = eventBus;
    }

    public ApplicationModule<? extends Presenter<?, ?>> getApplicationModule()
    {
        return applicationModule;
    }

    public SpiritGwtApplication getApplication()
    {
        // Same delegation as the config lookup; a null application module gives a
        // NullPointerException.
        return applicationModule.getApplication();
    }

    public boolean isRemote()
    {
        return isRemote;
    }

    public void setRemote(boolean isRemote)
    {
        this.isRemote = isRemote;
    }

    public UserAuthorization getUserAuthorization()
    {
        return userAuthorization;
    }

    public void setUserAuthorization(UserAuthorization userAuthorization)
    {
        this.userAuthorization = userAuthorization;
    }

    public SpiritUserClientDto getUser()
    {
        return user;
    }

    public void setUser(SpiritUserClientDto user)
    {
        this.user = user;
    }

    public LanguageEvent getLanguage()
    {
        return language;
    }

    public void setLanguage(LanguageEvent language)
    {
        this.language = language;
    }

    public LicenseAccess getLicenseAccess()
    {
        return licenseAccess;
    }

    public void setLicenseAccess(LicenseAccess licenseAccess)
    {
        this.licenseAccess = licenseAccess;
    }
}
