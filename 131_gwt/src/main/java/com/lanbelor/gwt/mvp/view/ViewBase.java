package com.lanbelor.gwt.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Base of the views: a Composite whose widget is built in initializeInternal().
 *
 * @param <P> The type of its presenter.
 * @param <R> The type of its resources (a ClientBundle).
 */
public abstract class ViewBase<P extends Presenter<P, ?>, R> extends Composite implements View<P> {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	/** The event bus of the application (the client factory's while the module has no application context). */
	protected EventBus eventBus = clientFactory.getEventBus();
	/** The logger of the application. */
	protected SpiritGwtLogger logger = clientFactory.getLogger();
	protected P presenter;
	protected R resources;
	protected ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext;
	protected SpiritGwtApplicationConfig moduleApplicationConfig;
	/** The module of the view, from its module context. */
	protected Module<? extends Presenter<P, ?>> module;
	/** The language of the application when the view was made, then the last one the view was given. */
	protected LanguageEvent languageEvent;

	public ViewBase() {
		super();
	}

	/**
	 * @param resources The resources of the view, read back by subclasses from this class.
	 * @param moduleContext The context of the module, which gives the application configuration.
	 */
	public ViewBase(R resources, ModuleContext<P, SpiritGwtApplicationModuleConfig> moduleContext) {
		super();
		this.resources = resources;
		this.moduleContext = moduleContext;
		this.module = (moduleContext != null) ? moduleContext.getModule() : null;

		if (moduleContext != null && moduleContext.getApplicationContext() != null) {
			this.eventBus = moduleContext.getApplicationContext().getEventBus();
			this.languageEvent = moduleContext.getApplicationContext().getLanguage();
		}
		if (moduleContext != null && moduleContext.getApplicationContext() != null
				&& moduleContext.getApplicationContext().getApplicationModule() != null) {
			this.moduleApplicationConfig = moduleContext.getApplicationContext().getApplicationClientConfig();
		}
	}

	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		initializeInternal(callback);
	}

	/**
	 * Builds the widget of the view (initWidget) and reports to the callback.
	 */
	protected abstract void initializeInternal(AsyncCallback<Boolean> callback);

	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return (moduleContext != null) ? moduleContext.getModuleClientConfig() : null;
	}

	/**
	 * Views with language dependent texts override it; the others show no texts to change.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		this.languageEvent = languageEvent;
	}

	@Override
	public void setPresenter(P presenter) {
		this.presenter = presenter;
	}

	@Override
	public P getPresenter() {
		return presenter;
	}
}
