package com.lanbelor.gwt.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the presenters. initialize() runs initializeInternal() (which hands the view its presenter),
 * then builds the view and runs afterInitialized(); activation runs the onFirstActivate() and onActivate() hooks.
 *
 * @param <SELF> The presenter type itself.
 * @param <V> The type of its view.
 */
public abstract class PresenterBase<SELF extends Presenter<SELF, V>, V extends View<SELF>> implements Presenter<SELF, V> {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	/** The logger of the application. */
	protected SpiritGwtLogger logger = clientFactory.getLogger();
	protected EventBus eventBus;
	protected Module<?> module;
	protected ModuleContext<SELF, SpiritGwtApplicationModuleConfig> moduleContext;
	protected SpiritGwtApplicationModuleConfig moduleClientConfig;
	protected V view;
	protected boolean initialized = false;
	protected boolean firstActivate = true;
	/**
	 * The language last provided to this presenter, kept by subclasses for texts they build
	 * themselves.
	 */
	protected LanguageEvent languageEvent;
	/** The handlers registered with registerUniqueEventHandler, by presenter class and event type. */
	protected static final Map<Class<?>, Map<GwtEvent.Type<?>, HandlerRegistration>> UNIQUE_EVENT_HANDLERS = new HashMap<Class<?>, Map<GwtEvent.Type<?>, HandlerRegistration>>();
	/** The handlers of the remote action steps this presenter carries out, by step. */
	protected final Map<ModuleRemoteActionStep, RemoteActionStepHandler> remoteActionHandlers = new HashMap<ModuleRemoteActionStep, RemoteActionStepHandler>();

	public PresenterBase(EventBus eventBus, Module<SELF> module, SpiritGwtApplicationModuleConfig moduleClientConfig, V view) {
		this.eventBus = eventBus;
		this.module = module;
		this.moduleClientConfig = moduleClientConfig;
		this.view = view;
	}

	/**
	 * The event bus is the one of the application context, or the client factory's while the
	 * module has no application context yet.
	 */
	public PresenterBase(ModuleContext<SELF, SpiritGwtApplicationModuleConfig> moduleContext, V view) {
		this.moduleContext = moduleContext;
		this.module = moduleContext.getModule();
		this.eventBus = (moduleContext.getApplicationContext() != null) ? moduleContext.getApplicationContext().getEventBus()
				: clientFactory.getEventBus();
		this.view = view;
	}

	@Override
	public V getView() {
		return view;
	}

	@Override
	public Module<?> getModule() {
		return module;
	}

	/**
	 * The client configuration of the module: the one given to the constructor, else the current
	 * one of the module context.
	 */
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		if (moduleClientConfig == null && moduleContext != null) {
			return moduleContext.getModuleClientConfig();
		}
		return moduleClientConfig;
	}

	@Override
	public void initialize(final AsyncCallback<Boolean> callback) {
		initializeInternal(new AsyncCallback<Boolean>() {

			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(Boolean result) {
				view.initialize(new AsyncCallback<Boolean>() {

					@Override
					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					@Override
					public void onSuccess(Boolean result) {
						initialized = true;
						afterInitialized(callback);
					}
				});
			}
		});
	}

	/**
	 * Links the view and the event handlers to the presenter. Subclasses that bind anything
	 * override it and call it themselves, from their constructor or afterInitialized().
	 */
	public void bind() throws Exception {
	}

	/**
	 * Initializes the presenter before its view is built (the views read their presenter while
	 * they are built); a view that has its presenter already (e.g. from the presenter's constructor) keeps it, as
	 * some views build parts of themselves when they get it.
	 */
	@SuppressWarnings("unchecked")
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		if (view.getPresenter() == null) {
			view.setPresenter((SELF) this);
		}
		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	@Override
	public void allowActivation(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	@Override
	public boolean isFirstActivate() {
		return firstActivate;
	}

	@Override
	public void setFirstActivate(boolean firstActivate) {
		this.firstActivate = firstActivate;
	}

	@Override
	public void onFirstActivate(AsyncCallback<Boolean> callback) {
		onFirstActivate();
		callback.onSuccess(true);
	}

	@Override
	public void onActivate(AsyncCallback<Boolean> callback) {
		onActivate();
		if (callback != null) {
			callback.onSuccess(true);
		}
	}

	/**
	 * Hands the new language on to the view, if the view listens for it.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (view instanceof LanguageListener) {
			((LanguageListener) view).onLanguageChange(languageEvent);
		}
	}

	/**
	 * Registers the handler on the event bus as the only handler of the event type that presenters of
	 * this class have: the one a presenter of the class registered before (e.g. before the module was
	 * created again) is removed.
	 */
	protected <H extends EventHandler> void registerUniqueEventHandler(GwtEvent.Type<H> type, H handler) {
		Map<GwtEvent.Type<?>, HandlerRegistration> handlers = UNIQUE_EVENT_HANDLERS.get(getClass());
		if (handlers == null) {
			handlers = new HashMap<GwtEvent.Type<?>, HandlerRegistration>();
			UNIQUE_EVENT_HANDLERS.put(getClass(), handlers);
		}
		HandlerRegistration previous = handlers.remove(type);
		if (previous != null) {
			previous.removeHandler();
		}
		handlers.put(type, eventBus.addHandler(type, handler));
	}

	/**
	 * Registers the handler that carries out the remote action step in this presenter; a handler
	 * registered before for the step is replaced.
	 */
	protected void registerRemoteActionHandler(ModuleRemoteActionStep remoteActionStep, RemoteActionStepHandler handler) {
		remoteActionHandlers.put(remoteActionStep, handler);
	}

	/**
	 * Carries out the remote action step with the handler registered for it; without one the step is reported as
	 * not done.
	 */
	public void executeRemoteActionStep(ModuleRemoteActionStep remoteActionStep, AsyncCallback<Boolean> callback) {
		RemoteActionStepHandler handler = remoteActionHandlers.get(remoteActionStep);
		if (handler != null) {
			handler.execute(callback);
		} else {
			callback.onSuccess(false);
		}
	}

	/**
	 * Reports the failure of a remote action step to its callback, if there is one.
	 */
	protected void failRemoteActionCallback(AsyncCallback<Boolean> callback, Throwable caught) {
		if (callback != null) {
			callback.onFailure(caught);
		}
	}
}
