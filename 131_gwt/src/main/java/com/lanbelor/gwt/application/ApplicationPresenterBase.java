package com.lanbelor.gwt.application;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.logger.client.SpiritGwtMultiLogger;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.ModuleManager;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.mvp.view.View;
import com.lanbelor.gwt.notification.Notification;
import com.lanbelor.gwt.notification.NotificationMockImpl;

/**
 * ApplicationPresenterBase
 * 
 * Base class for a Presenter used in an Application.
 */
public abstract class ApplicationPresenterBase<SELF extends Presenter<SELF, V>, V extends View<SELF>> extends
		PresenterBase<SELF, V> implements ValueChangeHandler<String>, SpiritGwtApplication {

	/**
	 * ModuleManager used within the Application.
	 */
	protected ModuleManager moduleManager;

	/**
	 * SpiritGwtLogger used as the logging interface.
	 */
	protected SpiritGwtMultiLogger logger = clientFactory.getLogger();

	/**
	 * LogoutHandler to be called when the Application will be logged out.
	 */
	protected LogoutHandler logoutHandler;

	/**
	 * The last Module which has been activated.
	 */
	protected Module<? extends Presenter<?, ?>> lastActiveModule;

	/**
	 * SpiritGwtApplicationView representing this Application.
	 */
	protected SpiritGwtApplicationView applicationView;

	/**
	 * Notification.
	 */
	protected Notification notification;

	/**
	 * The ClientConfig to store main informations.
	 */
	protected SpiritGwtApplicationConfig moduleApplicationClientConfig;

	/**
	 * Instantiates a new ApplicationPresenterBase using the given parameters.
	 * 
	 * @param eventBus
	 *            the event bus
	 * @param module
	 *            the module
	 * @param moduleApplicationClientConfig
	 *            SpiritGwtApplicationConfig
	 * @param moduleClientConfig
	 *            the module client config
	 * @param moduleManager
	 *            the module manager
	 * @param applicationView
	 *            SpiritGwtApplicationView
	 * @param view
	 *            the view
	 */
	public ApplicationPresenterBase(EventBus eventBus, ApplicationModule<SELF> module,
			SpiritGwtApplicationConfig moduleApplicationClientConfig,
			SpiritGwtApplicationModuleConfig moduleClientConfig, ModuleManager moduleManager,
			SpiritGwtApplicationView applicationView, V view) {
		super(eventBus, module, moduleClientConfig, view);

		// The superclass already received the arguments at this point.
		// moduleApplicationClientConfig is not checked and may be stored as null.
		if (moduleManager == null) {
			throw new IllegalArgumentException(
					"Given ModuleManager to set for the ApplicationPresenter is NULL!");
		}

		if (applicationView == null) {
			throw new IllegalArgumentException(
					"Given SpiritGwtApplicationView to set for the ApplicationPresenter is NULL!");
		}

		this.moduleApplicationClientConfig = moduleApplicationClientConfig;
		this.moduleManager = moduleManager;

		// Must stay before moduleManager.init(). onValueChange and the module callbacks reach the
		// application through SpiritGwtApplicationAccess.get().
		new SpiritGwtApplicationAccess(this); // here because we need access before initialization is done
		this.moduleManager.setApplication(this);
		this.moduleManager.setApplicationModule(module); // for the initial context
		// The History handler is registered before init, so a token change fired during init
		// already reaches onValueChange.
		this.applicationView = applicationView;

		// Register that we are interested in History and Token Changes
		History.addValueChangeHandler(this);

		// init ModuleManager
		moduleManager.init();
	}

	/**
	 * Instantiates a new ApplicationPresenterBase using the given parameters.
	 * 
	 * @param moduleContext
	 *            ModuleContext
	 * @param applicationView
	 *            SpiritGwtApplicationView
	 * @param view
	 *            View
	 */
	public ApplicationPresenterBase(ModuleContext<SELF, SpiritGwtApplicationModuleConfig> moduleContext,
			SpiritGwtApplicationView applicationView, V view) {
		super(moduleContext, view);

		// This check runs only after super(moduleContext, view) has used the context. It guards
		// the dereferences below.
		if (moduleContext == null) {
			throw new IllegalArgumentException(
					"Given ModuleContext to set for the ApplicationPresenter is NULL!");
		}

		if (applicationView == null) {
			throw new IllegalArgumentException(
					"Given SpiritGwtApplicationView to set for the ApplicationPresenter is NULL!");
		}

		if (view == null) {
			throw new IllegalArgumentException("Given View to set for the ApplicationPresenter is NULL!");
		}

		new SpiritGwtApplicationAccess(this); // here because we need access before initialization is done
		// In this form the ModuleManager comes from the module held in the context, not from a
		// parameter.
		this.moduleManager = moduleContext.getModule().getModuleManager();
		this.moduleManager.setApplication(this);
		// This is an unchecked cast. The module must implement ApplicationModule, or a
		// ClassCastException follows.
		this.moduleManager.setApplicationModule((ApplicationModule<SELF>) module); // for the initial context
		this.moduleApplicationClientConfig = moduleContext.getApplicationContext().getApplicationClientConfig();
		this.applicationView = applicationView;

		// Register that we are interested in History and Token Changes
		History.addValueChangeHandler(this);

		// init ModuleManager
		moduleManager.init();
	}

	/**
	 * Gets the SpiritGwtApplicationView representing this Application.
	 * 
	 * @return the SpiritGwtApplicationView
	 */
	@Override
	public SpiritGwtApplicationView getApplicationView() {
		return applicationView;
	}

	/**
	 * Gets the ApplicationClientConfig.
	 * 
	 * @return SpiritGwtApplicationConfig
	 */
	@Override
	public SpiritGwtApplicationConfig getApplicationConfig() {
		return moduleApplicationClientConfig;
	}

	/**
	 * Gets the ModuleManager used within the Application.
	 * 
	 * @return ModuleManager
	 */
	@Override
	public ModuleManager getModuleManager() {
		return moduleManager;
	}

	/**
	 * Return the connected SpiritGwtLogger which is used as the logging interface.
	 * 
	 * @return the SpiritGwtLogger
	 */
	@Override
	public SpiritGwtLogger log() {
		return logger;
	}

	/**
	 * Return the connected Notification which is used to handle notifications for the user or developer.
	 * 
	 * @return the Notification
	 */
	@Override
	public Notification notification() {

		// If no Notification was assigned, a mock is created on first use and reused afterwards.
		if (notification == null) {
			notification = new NotificationMockImpl();
		}

		return notification;
	}

	/**
	 * Sets the LogoutHandler to be called when the Application will be logged out.
	 * 
	 * @param logoutHandler
	 *            LogoutHandler to set
	 */
	@Override
	public void setLogoutHandler(LogoutHandler logoutHandler) {
		// Each call registers one more LogoutEvent handler on that event bus. Every registered
		// handler calls logout(), which uses the LogoutHandler set last.
		this.logoutHandler = logoutHandler;

		// here we setup a general EventHandler, which gets called if the User will be logged out

		ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactoryImpl.class);
		EventBus eventBus = clientFactory.getEventBus();
		eventBus.addHandler(LogoutEvent.TYPE, new LogoutEventHandler() {

			@Override
			public void logout(LogoutEvent event) {
				GWT.log("ApplicationPresenterBase.logout");
				ApplicationPresenterBase.this.logout();
			}
		});
	}

	/**
	 * Implements the logout.
	 */
	@Override
	public void logout() {
		// Without a LogoutHandler, a logout does nothing.
		if (logoutHandler != null) {
			logoutHandler.onLogout();
		}
	}

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param moduleId
	 *            Id of the Module to display
	 */
	@Override
	public void displayModule(String moduleId) {

		if (moduleId == null) {
			throw new IllegalArgumentException(
					"Given Id of the Module to display within the ModuleManager is NULL!");
		}

		System.out.println("displayModule: " + moduleId);

		GWT.log("333 ApplicationPresenterBase1 History.newItem " + moduleId);
		// Activation goes only through the History token. onValueChange turns the id back into a
		// module through activateModule(String, ...).
		History.newItem(moduleId, true); // this will fire the ValueChangeHandler below
	}

	/**
	 * Display the given Module within the ModuleManager.
	 * 
	 * @param module
	 *            to display
	 */
	@Override
	public void displayModule(Module<?> module) {

		if (module == null) {
			throw new IllegalArgumentException(
					"Given Module to display within the ModuleManager is NULL!");
		}

		displayModule(module.getId());
	}

	/**
	 * The History state has changed.
	 * 
	 * @param event
	 *            ValueChangeEvent
	 */
	@Override
	public void onValueChange(ValueChangeEvent<String> event) {

		// The history token is used directly as the module id.
		String eventValue = event.getValue();
		SpiritGwtApplicationAccess.get().log().info("History onValueChange: " + eventValue);

		activateModule(eventValue, false, null);
	}

	/**
	 * Tries to activate the given Module by displaying it.
	 * 
	 * @param module
	 *            Module to activate
	 * @param addHistoryToken
	 *            should the token be added to the history if it differs from the current one
	 * @param callback
	 *            AsyncCallback
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void activateModule(final Module<?> module, boolean addHistoryToken,
			final AsyncCallback<Boolean> callback) {

		if (addHistoryToken) {
			GWT.log("333 ApplicationPresenterBase activateModule History.getToken() " + History.getToken());
			GWT.log("333 ApplicationPresenterBase activateModule module.getId() " + module.getId());

			// History.getToken() returns an empty string when no token exists. The token is pushed
			// with fireEvents false, so onValueChange does not start a second activation of the
			// same module.
			if (!History.getToken().equals(module.getId())) {
				GWT.log("333 ApplicationPresenterBase2 History.newItem " + module.getId());
				History.newItem(module.getId(), false);
			}
		}

		// tell the view about the activation and that the view should be hidden until the activation
		// on the presenter side has been finished
		applicationView.handleModuleActivation(module);
		// Content stays hidden until module.activate reports back. Both onSuccess and onFailure
		// unhide it, whichever way activation ends.
		applicationView.hideContent(true);

		// display the view of the module as content
		applicationView.setContent(module.getPresenter().getView().asWidget());

		// Tell the module about the activation deferred, after the code above has finished
		Scheduler.get().scheduleDeferred(new Command() {
			// Deferred so the content swap above is applied before the module runs its activation.
			@Override
			public void execute() {
				module.activate(new AsyncCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						GWT.log("module.activate.onSuccess");
						applicationView.hideContent(false);

						if (callback != null) {
							callback.onSuccess(result);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("module.activate.onFailure", caught);
						applicationView.hideContent(false);

						if (callback != null) {
							callback.onFailure(caught);
						}
					}
				});
			}
		});
	}

	/**
	 * Activate the Module which the given Id.
	 * 
	 * @param moduleId
	 *            Id of the Module to activate
	 * @param addHistoryToken
	 *            should be the token added to the history
	 * @param callback
	 *            AsyncCallback to be called on succes and failure
	 */
	@Override
	public void activateModule(final String moduleId, final boolean addHistoryToken,
			final AsyncCallback<Boolean> callback) {
		// This is looked up before creation. The hooks below get this reference, while
		// re-activation uses createdInstance.getModule().
		final Module<? extends Presenter<?, ?>> module = moduleManager.getModule(moduleId);

		// the ModuleManager may need some time to create the required Module
		moduleManager.activateModule(moduleId, new CallbackCreateAsync<Presenter<?, ?>>() {

			@Override
			public void onCreated(Presenter<?, ?> createdInstance) {
				onModuleCreated(module);

				// and finally try to activate the created module again
				activateModule(createdInstance.getModule(), addHistoryToken, callback);
			}

			// On creation failure the error is logged and notified, and the given callback
			// receives onFailure.
			@Override
			public void onCreateFailed(final Throwable reason) {
				onModuleCreateFailed(module, reason);

				final String message = "Failed to create/load Module: " + moduleId;
				SpiritGwtApplicationAccess.get().log().error(message, reason);
				SpiritGwtApplicationAccess.get().notification().error(message, reason);

				if (callback != null) {
					callback.onFailure(reason);
				}
			}

			@Override
			public void onLoadStart() {
				onModuleLoadStart(module);
			}

			@Override
			public void onLoadFinished() {
				onModuleLoadFinished(module);
			}
		});
	}

	/**
	 * Called when the module loadFinished event is received.
	 * 
	 * @param module
	 *            Module
	 */
	public void onModuleLoadFinished(Module<?> module) {
		// do nothing
	}

	/**
	 * Called when the module loadStart event is received.
	 * 
	 * @param module
	 *            Module
	 */
	public void onModuleLoadStart(Module<?> module) {
		// do nothing
	}

	/**
	 * Called when the module created event is received.
	 * 
	 * @param module
	 *            Module
	 */
	public void onModuleCreated(Module<?> module) {
		// do nothing
	}

	/**
	 * Called when the module create failed event is received.
	 * 
	 * @param module
	 *            Module
	 * @param throwable
	 *            Throwable
	 */
	public void onModuleCreateFailed(Module<?> module, Throwable throwable) {
		// do nothing
	}

	// ------------------------------- initialization ------------------------------

	/**
	 * Gets the LanguageEvent representing the current Language.
	 * 
	 * @return LanguageEvent
	 */
	@Override
	public LanguageEvent getLanguage() {
		return moduleManager.getLanguage();
	}

	/**
	 * Called after CodeSplitting has finished to get all required Data for the Application.
	 * 
	 * @param callback
	 *            AsyncCallback
	 */
	@Override
	public void initialize(final AsyncCallback<Boolean> callback) {

		// A second call throws. The flag comes from PresenterBase.
		if (initialized) {
			throw new IllegalStateException("The Application has already been initialized!");
		}

		super.initialize(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("ApplicationPresenterBase-initialize-onFailure", caught);

				if (callback != null) {
					callback.onFailure(caught);
				}
			}

			// Module startup handlers run only after the base initialization succeeded. They
			// receive the caller's callback and complete it.
			@Override
			public void onSuccess(Boolean result) {
				GWT.log("ApplicationPresenterBase-initialize-onSuccess");
				// continue with executing all startup handlers
				moduleManager.runModuleStartupHandlers(callback);
			}

		});
	}

	/**
	 * Called after the Application has been initialized.
	 * 
	 * @param callback
	 *            AsyncCallback
	 */
	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback) {
		log().debug("ApplicationPresenterBase-afterInitializedInternal");

		// The order is: subclass hook, load-start hook for this application module, creation of
		// on-startup modules, then activation of the initial module. A failure in either
		// asynchronous stage is logged, notified and passed on.
		afterInitializedInternal(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				log().error("ApplicationPresenterBase-afterInitializedInternal-onFailure", caught);
				notification().error("ApplicationPresenterBase-afterInitializedInternal-onFailure", caught);

				if (callback != null) {
					callback.onFailure(caught);
				}
			}

			@Override
			public void onSuccess(Boolean result) {
				log().debug("ApplicationPresenterBase-afterInitializedInternal-onSuccess");

				log().debug("ApplicationPresenterBase-afterInitializedInternal-onSuccess-onModuleLoadStart");
				// loading about to start
				onModuleLoadStart(module);

				log().debug(
						"ApplicationPresenterBase-afterInitializedInternal-onSuccess-moduleManager-createOnStartupModules");
				moduleManager.createOnStartupModules(new AsyncCallback<Void>() {

					@Override
					public void onSuccess(Void result) {
						log().debug(
								"ApplicationPresenterBase-afterInitializedInternal-onSuccess-moduleManager-createOnStartupModules-onSuccess");

						// The initial module is activated only after all on-startup modules exist.
						// The callback gets true without waiting for that activation.
						log().debug(
								"ApplicationPresenterBase-afterInitializedInternal-onSuccess-moduleManager-createOnStartupModules-activateInitialModule");
						// Activate the initial Module
						moduleManager.activateInitialModule();

						if (callback != null) {
							// callback on success
							callback.onSuccess(true);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						log().error(
								"ApplicationPresenterBase-afterInitializedInternal-onSuccess-moduleManager-createOnStartupModules-onFailure",
								caught);
						notification()
								.error("ApplicationPresenterBase-afterInitializedInternal-onSuccess-moduleManager-createOnStartupModules-onFailure",
										caught);

						if (callback != null) {
							// callback on failure
							callback.onFailure(caught);
						}
					}
				});

			}

		});

	}

	/**
	 * Implemented by sub-classes to handle the event that SpiritGwtApplication has been initialized.
	 * 
	 * @param callback
	 *            AsyncCallback
	 */
	protected abstract void afterInitializedInternal(AsyncCallback<Boolean> callback);

}
