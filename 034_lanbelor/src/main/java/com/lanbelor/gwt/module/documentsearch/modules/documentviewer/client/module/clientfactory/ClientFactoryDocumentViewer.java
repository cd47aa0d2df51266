/*
 * Declares how the document viewer module gets its view and its presenter, both built from a
 * module context that is typed to the presenter and the application module config.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerView;

public interface ClientFactoryDocumentViewer
{
	public DocumentViewerView getView( ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext );
	
	public DocumentViewerPresenter getPresenter( ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext ) throws Exception;
}
