package com.lanbelor.gwt.module.modules.xdsviewer.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenter;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerView;

/**
 * Factory for the module's view and presenter; XdsViewerModule obtains its implementation through
 * GWT.create, and both methods take the module context.
 */
public interface ClientFactoryXdsViewer
{
	/**
	 * Note(s):
	 * - For view-object: Could be a view created for each time getView is called or the same view-object is always returned (-> Up to you...) 
	 */
	XdsViewerView getView(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
	
	/**
	 * Note(s):
	 * - For presenter-object: Should always return the same presenter for the same arguments
     * - Work with Shallows/Deeps
	 */
	XdsViewerPresenter getPresenter(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
