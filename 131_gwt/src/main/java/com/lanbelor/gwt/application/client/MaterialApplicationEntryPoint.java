package com.lanbelor.gwt.application.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.lanbelor.ehr.base.plugin.login.gwt.remoting.client.EhrRS_SamlAssertionLogin;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.EhrRS_SpiritGwtApplicationConfig;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.rpc.AsyncCallbackSpiritGwtApplicationConfig;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.gwt.application.ApplicationModuleBase;
import com.lanbelor.gwt.license.LicenseAccess;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.application.SpiritGwtApplication;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorization.client.Authorization;
import com.lanbelor.gwt.authorization.client.rpc.AuthorizationRequestService;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.language.LanguageRequestEventHandler;
import com.lanbelor.gwt.events.settings.SettingsListRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsListRequestEventHandler;
import com.lanbelor.gwt.events.settings.SettingsRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsRequestEventHandler;
import com.lanbelor.gwt.events.settings.SettingsWriteEvent;
import com.lanbelor.gwt.events.settings.SettingsWriteEventHandler;
import com.lanbelor.gwt.events.user.UserProvideEvent;
import com.lanbelor.gwt.events.user.UserRequestEvent;
import com.lanbelor.gwt.events.user.UserRequestEventHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.modulefactory.ApplicationModuleFactory;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.lanbelor.gwt.settings.client.rpc.SettingsService;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The start of a material GWT application: it loads the logged-in user, the user's settings and authorizations and the client
 * configuration of the application named by {@link #getApplicationName()}, registers the main modules of the
 * application's module factory, calls {@link #beforeApplicationModule(SpiritUserClientDto)} and builds the
 * application module, whose view becomes the page. It answers the language, user and settings requests of the modules.
 */
public abstract class MaterialApplicationEntryPoint implements EntryPoint {

	protected static final String URL_PARAMETER_IS_REMOTE = "isRemote";

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	protected SpiritUserClientDto user = null;

	protected UserAuthorization userAuthorization = null;

	protected SpiritGwtApplicationConfig spiritGwtApplicationConfig = null;

	/** The user's own settings of the application, read at the start (see loadSettings). */
	protected SettingProperties userSettings = null;

	protected List<Module<? extends Presenter<?, ?>>> registeredMainModules = new ArrayList<Module<? extends Presenter<?, ?>>>();

	/**
	 * The name of the application: its client configuration, roles and texts are the ones of this name.
	 */
	public abstract String getApplicationName();

	/**
	 * The application module that hosts the registered main modules.
	 */
	public abstract ApplicationModuleBase getApplicationModule(List<Module<? extends Presenter<?, ?>>> registeredMainModules,
			SpiritUserClientDto user, boolean isRemote);

	@Override
	public void onModuleLoad() {
		clientFactory.getEventBus().addHandler(LanguageRequestEvent.TYPE, new LanguageRequestEventHandler() {
			@Override
			public void onLanguageRequest(LanguageRequestEvent event) {
				LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
				if (language != null) {
					clientFactory.getEventBus().fireEventFromSource(new LanguageProvideEvent(language.getLanguageCode(),
							language.getDirection(), language.getLanguageProperties()), event.getReceiver());
				}
			}
		});
		clientFactory.getEventBus().addHandler(UserRequestEvent.TYPE, new UserRequestEventHandler() {
			@Override
			public void onUserRequest(UserRequestEvent event) {
				if (user != null) {
					clientFactory.getEventBus().fireEventFromSource(new UserProvideEvent(user), event.getReceiver());
				}
			}
		});
		// the modules' settings (e.g. the document favorites) are read and written by the web app's settings service
		clientFactory.getEventBus().addHandler(SettingsRequestEvent.TYPE, new SettingsRequestEventHandler() {
			@Override
			public void onSettingRequest(final SettingsRequestEvent event) {
				// without path and file the user's own settings, the same object for every module (e.g. the rows
				// per page each document table keeps in them), at once
				if (event.getPath() == null && event.getFile() == null) {
					event.onSettingsLoad(userSettings);
					return;
				}
				SettingsService.Util.getInstance().readSettings(event.getPath(), event.getFile(), new AsyncCallback<SettingProperties>() {
					@Override
					public void onFailure(Throwable caught) {
						GWT.log("settings not read", caught);
					}

					@Override
					public void onSuccess(SettingProperties result) {
						event.onSettingsLoad(result);
					}
				});
			}
		});
		clientFactory.getEventBus().addHandler(SettingsListRequestEvent.TYPE, new SettingsListRequestEventHandler() {
			@Override
			public void onSettingListRequest(final SettingsListRequestEvent event) {
				SettingsService.Util.getInstance().readSettings(event.getPath(), new AsyncCallback<List<SettingProperties>>() {
					@Override
					public void onFailure(Throwable caught) {
						GWT.log("settings not read", caught);
						event.onSettingsLoad(new ArrayList<SettingProperties>());
					}

					@Override
					public void onSuccess(List<SettingProperties> result) {
						event.onSettingsLoad(result);
					}
				});
			}
		});
		clientFactory.getEventBus().addHandler(SettingsWriteEvent.TYPE, new SettingsWriteEventHandler() {
			@Override
			public void onUserSettingWrite(SettingsWriteEvent event) {
				SettingsService.Util.getInstance().writeSettings(event.getSettingProperties(), event.getPath(), event.getFile(), new AsyncCallback<SettingProperties>() {
					@Override
					public void onFailure(Throwable caught) {
						GWT.log("settings not written", caught);
					}

					@Override
					public void onSuccess(SettingProperties result) {
					}
				});
			}
		});
		loadUser();
	}

	/**
	 * The user that the log-in put into the session.
	 */
	protected void loadUser() {
		EhrRS_SamlAssertionLogin.Util.getInstance().getLoggedInUser(new AsyncCallback<SpiritUserResponse>() {

			@Override
			public void onFailure(Throwable caught) {
				showStartError("No user is logged in", caught);
			}

			@Override
			public void onSuccess(SpiritUserResponse result) {
				if (result == null || result.getUser() == null) {
					showStartError("No user is logged in", null);
					return;
				}
				user = result.getUser();
				loadSettings();
			}
		});
	}

	/**
	 * The user's own settings of the application (those of the session's user), then the authorizations; the start
	 * goes on without them where they could not be read.
	 */
	protected void loadSettings() {
		SettingsService.Util.getInstance().readSettings(new AsyncCallback<SettingProperties>() {

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("settings not read", caught);
				loadAuthorization();
			}

			@Override
			public void onSuccess(SettingProperties result) {
				userSettings = result;
				loadAuthorization();
			}
		});
	}

	/**
	 * The authorizations of the user's role in this application.
	 */
	protected void loadAuthorization() {
		AuthorizationRequestService.Util.getInstance().requestAuthorization(new AsyncCallback<Authorization>() {

			@Override
			public void onFailure(Throwable caught) {
				showStartError("The authorizations could not be loaded", caught);
			}

			@Override
			public void onSuccess(final Authorization authorization) {
				userAuthorization = new UserAuthorization() {
					@Override
					public boolean getAuthorizationForAccess(String access) {
						return Boolean.TRUE.equals(authorization.get(access));
					}
				};
				loadClientConfig();
			}
		});
	}

	/**
	 * The client configuration of this application.
	 */
	protected void loadClientConfig() {
		GetSpiritGwtApplicationConfigRq request = new GetSpiritGwtApplicationConfigRq();
		request.setApplicationConfigKey(getApplicationName());
		EhrRS_SpiritGwtApplicationConfig.Util.getInstance().getSpiritGwtApplicationConfig(request,
				new AsyncCallbackSpiritGwtApplicationConfig<SpiritGwtApplicationConfig>() {

					@Override
					public void onSuccessConfigLoad(SpiritGwtApplicationConfig loadedConfig) {
						spiritGwtApplicationConfig = loadedConfig;
						clientFactory.getLogger().setLogLevel(Level.getLevelForName(loadedConfig.getLogLevelName()));
						if (loadedConfig.getPageTitle() != null) {
							Window.setTitle(loadedConfig.getPageTitle());
						}
						loadLanguage();
					}

					@Override
					public void onFailureConfigLoad(Throwable throwable) {
						showStartError("The configuration of " + getApplicationName() + " could not be loaded", throwable);
					}
				});
	}

	/**
	 * The texts of the application (those the language request events of its screens are answered with), unless its
	 * module loaded them already; then the start goes on, without texts where they could not be loaded.
	 */
	protected void loadLanguage() {
		if (LanguageManager.getInstance().getLanguageProperties() != null) {
			registerMainModules();
			beforeApplicationModule(user);
			return;
		}
		LanguageManager.getInstance().loadLanguage(new AsyncCallback<LanguageProperties>() {

			@Override
			public void onFailure(Throwable caught) {
				clientFactory.getLogger().error("The texts of " + getApplicationName() + " could not be loaded", caught);
				onSuccess(null);
			}

			@Override
			public void onSuccess(LanguageProperties result) {
				registerMainModules();
				beforeApplicationModule(user);
			}
		});
	}

	/**
	 * The main modules of the application's module factory (bound in the application's GWT module).
	 */
	protected void registerMainModules() {
		ApplicationModuleFactory applicationModuleFactory = GWT.create(ApplicationModuleFactory.class);
		registeredMainModules.addAll(applicationModuleFactory.getModules());
	}

	/**
	 * The licences the application's modules are checked against (the module manager's checkLicense): the client's
	 * licence access, which holds no licence.
	 */
	protected LicenseAccess getLicenseAccess() {
		return new LicenseAccessImplMock();
	}

	/**
	 * Called with the user before the application module is built; builds it. Subclasses that need something
	 * first call it once that is done.
	 */
	protected void beforeApplicationModule(SpiritUserClientDto user) {
		buildApplicationModule(user);
	}

	/**
	 * Builds the application module, creates its presenter and shows its view as the page.
	 */
	protected void buildApplicationModule(SpiritUserClientDto user) {
		boolean isRemote = "true".equalsIgnoreCase(getQueryValue(URL_PARAMETER_IS_REMOTE));
		ApplicationModuleBase<?> applicationModule = getApplicationModule(registeredMainModules, user, isRemote);
		applicationModule.createAsync(new CallbackCreateAsync<Presenter<?, ?>>() {

			@Override
			public void onLoadStart() {
			}

			@Override
			public void onLoadFinished() {
			}

			@Override
			public void onCreated(Presenter<?, ?> createdInstance) {
				((SpiritGwtApplication) createdInstance).setLogoutHandler(MaterialApplicationEntryPoint.this::logout);
				afterApplicationPresenterCreation(createdInstance);
				RootPanel.get().add(createdInstance.getView());
			}

			@Override
			public void onCreateFailed(Throwable reason) {
				showStartError("The application could not be started", reason);
			}
		});
	}

	/**
	 * Called with the application's presenter once it is created, before its view is shown.
	 */
	protected void afterApplicationPresenterCreation(Presenter<?, ?> createdPresenter) {
	}

	/**
	 * The value of a parameter of the page URL.
	 */
	protected String getQueryValue(String key) {
		return Window.Location.getParameter(key);
	}

	/**
	 * The application's log-out (its user menu): the log-in's session ends and the page starts again, without a user.
	 */
	protected void logout() {
		EhrRS_SamlAssertionLogin.Util.getInstance().logout(new AsyncCallback<Void>() {

			@Override
			public void onFailure(Throwable caught) {
				showStartError("The log-out failed", caught);
			}

			@Override
			public void onSuccess(Void result) {
				Window.Location.reload();
			}
		});
	}

	protected void showStartError(String message, Throwable caught) {
		clientFactory.getLogger().error(message, caught);
		RootPanel.get().add(new Label(message + (caught != null && caught.getMessage() != null ? ": " + caught.getMessage() : "")));
	}
}
