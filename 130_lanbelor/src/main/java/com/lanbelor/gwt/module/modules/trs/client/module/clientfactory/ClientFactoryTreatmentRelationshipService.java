package com.lanbelor.gwt.module.modules.trs.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.TreatmentRelationshipServiceView;

/**
 * A factory that provides view and presenter for
 * {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 */
public interface ClientFactoryTreatmentRelationshipService
{
	/**
	 * Returns an instance of {@link TreatmentRelationshipServiceView}.
	 *
	 * @param moduleContext The module context providing all required information to create the view.
	 *
	 * @return An instance of {@link TreatmentRelationshipServiceView}
	 */
	public TreatmentRelationshipServiceView getView(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * Returns an instance of {@link com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter} wired with
	 * an instance of {@link TreatmentRelationshipServiceView}.
	 *
	 * @param moduleContext The module context providing all required information to create the presenter.
	 *
	 * @return A wired instance of {@link com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter}
	 *
	 * @throws Exception Thrown, if an error occurs during creation of the {@link com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter}.
	 */
	public TreatmentRelationshipServicePresenter getPresenter(ModuleContext<TreatmentRelationshipServicePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
			throws Exception;
}
