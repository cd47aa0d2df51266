/*
 * Declares the factory contract for the favorites module's view and presenter, both built from a
 * module context typed to the base presenter and the application module config.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfavorites.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchFavorites
{
	DocumentSearchBaseView getView( final ModuleContext <DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext );

	/**
	 * This method is declared to throw Exception, so callers such as the module's createPresenter
	 * must handle or rethrow presenter construction failures.
	 */
	DocumentSearchBasePresenter getPresenter( ModuleContext <DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext ) throws Exception;
}
