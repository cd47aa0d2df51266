package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.presenter;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;

/**
 * The <code>DocumentTemplateSubmitPresenterImpl</code> class is the implementation
 * of the presenter to manage the document submit view. <br>
 * It defines and implements the methods needed to interface the view
 * to the rest of the application. <br>
 * 
 * @see com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenterImpl
 * 
 */
public class DocumentTemplateSubmitPresenterImpl extends DocumentSubmitBasePresenterImpl
{

	/**
	 * Instantiates a new instance of the <code>DocumentTemplateSubmitPresenterImpl</code> class.
	 * 
	 * @param moduleContext
	 * 	    The module context for the new instance
	 * @param baseView
	 * 	    The base view for the new instance
	 */
	public DocumentTemplateSubmitPresenterImpl( final ModuleContext< DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig > moduleContext, final DocumentSubmitBaseView baseView ) throws Exception
	{
		// Adds no behaviour of its own: everything comes from the base presenter. Any exception
		// from the base constructor reaches the caller unchanged, which is why the constructor
		// declares throws Exception.
		super( moduleContext, baseView );
	}

}
