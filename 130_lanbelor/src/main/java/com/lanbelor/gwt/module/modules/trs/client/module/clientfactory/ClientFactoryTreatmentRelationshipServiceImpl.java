package com.lanbelor.gwt.module.modules.trs.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenterImpl;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.TreatmentRelationshipServiceView;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.TreatmentRelationshipServiceViewImpl;

/**
 * Implementation of {@link ClientFactoryTreatmentRelationshipService} to manage view and presenter
 * of {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 */
public class ClientFactoryTreatmentRelationshipServiceImpl
		implements ClientFactoryTreatmentRelationshipService
{
	/**
	 * Reference to overall {@link ClientFactory}.
	 */
	protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/**
	 * Reference to {@link TreatmentRelationshipServiceView} of {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
	 */
	protected static TreatmentRelationshipServiceView view;

	/**
	 * Reference to {@link TreatmentRelationshipServicePresenter} of {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
	 */
	protected static TreatmentRelationshipServicePresenter presenter;

	/**
	 * Singleton. After the first call to getView, the view is stored within
	 * a static field, so that the same view is returned again on successive
	 * calls.
	 */
	@Override
	public TreatmentRelationshipServiceView getView(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		// The view is static, so every factory instance shares it. Only the moduleContext of the
		// first call is used, and later contexts are ignored.
		if (view == null)
		{
			view = new TreatmentRelationshipServiceViewImpl(moduleContext);
		}

		return view;
	}

	/**
	 * Singleton. After the first call to getPresenter, the presenter is stored within
	 * a static field, so that the same presenter is returned again on successive
	 * calls.
	 */
	@Override
	public TreatmentRelationshipServicePresenter getPresenter(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception
	{
		if (presenter == null)
		{
			// The presenter gets its view through getView, so both share the one cached view. That
			// view may have been built earlier from a different context. If the constructor
			// throws, presenter stays null and the next call tries again.
			presenter = new TreatmentRelationshipServicePresenterImpl(moduleContext, getView(moduleContext));
		}

		// Later calls return this same presenter whatever moduleContext they pass.
		return presenter;
	}
}
