package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

/**
 * ClientFactory definition for DocumentSearchWorkflow.
 *
 */
public interface ClientFactoryDocumentSearchWorkflow
{
	/**
	 * Return one view instance for the DocumentSearchWorkflow application.
	 * 
	 * @param moduleConfig
	 *            attached to the module
	 * @return the view
	 */
	DocumentSearchBaseView getDocumentSearchWorkflowView(SpiritGwtApplicationModuleConfig moduleConfig);

	/**
	 * Return one presenter instance for the DocumentSearchWorkflow application.
	 * 
	 * @param module
	 *            The module instance.
	 * @param moduleClientConfig
	 *            The client module configuration.
	 * @return the presenter
	 * @throws Exception
	 *             if the presenter can't be created
	 */
	DocumentSearchBasePresenter getDocumentSearchWorkflowPresenter(DocumentSearchModuleBase module,
		SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
