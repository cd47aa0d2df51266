/*
 * Implements the factory with lazily created static singletons. The first getPresenter call builds
 * the view and then a HealthPortalPresenterImpl around it. Later calls return the same objects
 * whatever context is passed, and because the fields are static, every factory instance shares
 * them.
 */
package com.lanbelor.healthportal.application.client.module.clientfactory;

import com.google.gwt.core.shared.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenter;
import com.lanbelor.healthportal.application.client.module.mvp.presenter.HealthPortalPresenterImpl;
import com.lanbelor.healthportal.application.client.module.mvp.view.HealthPortalView;
import com.lanbelor.healthportal.application.client.module.mvp.view.HealthPortalViewImpl;

public class ClientFactoryHealthPortalImpl implements ClientFactoryHealthPortal {

	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
	protected static HealthPortalView view;
	protected static HealthPortalPresenter presenter;

	@Override
	public HealthPortalPresenter getPresenter(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> context) throws Exception {
		if (presenter == null) {
			// getView runs first so the presenter receives the cached view; only the context of
			// this first call is kept in both objects.
			presenter = new HealthPortalPresenterImpl(context, getView(context));
		}
		return presenter;
	}

	@Override
	public HealthPortalView getView(ModuleContext<HealthPortalPresenter, SpiritGwtApplicationModuleConfig> context) {
		if (view == null) {
			// A view created by an earlier direct getView call is reused here instead of a new
			// one.
			view = new HealthPortalViewImpl(context);
		}
		return view;
	}

}
