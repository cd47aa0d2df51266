/*
 * Presenter for the menu parent module, built on PresenterBase with the view the client factory
 * supplies. initializeInternal links the view back to this presenter and reports success.
 * afterInitialized binds again and then installs a click handler that fills the view's family and
 * given name fields with generated names. The activation hooks do nothing.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.DocumentSubmitMenuParentView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

public class DocumentSubmitMenuParentPresenterImpl 
	extends 
		PresenterBase<DocumentSubmitMenuParentPresenter, DocumentSubmitMenuParentView>
	implements
		DocumentSubmitMenuParentPresenter
{
	
	/**
	 * Constructs a {@link DocumentSubmitMenuParentPresenterImpl}.
	 *
	 * @param moduleContext the module context
	 * @param view the {@link DocumentSubmitMenuParentView}
	 */
	public DocumentSubmitMenuParentPresenterImpl(
			ModuleContext<DocumentSubmitMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext, 
			DocumentSubmitMenuParentView view)
		throws Exception
	{
		super(moduleContext, view);
	}
	
	@Override
    protected void initializeInternal(AsyncCallback<Boolean> callback) 
    {
        // Bind view to presenter
        view.setPresenter(this);
        
        // Reports success right away, since setting up the link to the view involves no
        // asynchronous work.
        callback.onSuccess(true);
    }
	
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// bind sets the view's presenter first, and then init registers the button handler on that
		// view.
		bind();
		init();
		
		callback.onSuccess(true);
	}
	
	@Override 
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
    {
		return super.getModuleClientConfig();
    }	
	
	@Override
	public DocumentSubmitMenuParentView getView()
	{
		// The view field is cast to the module's view interface so callers get the specific type.
		return (DocumentSubmitMenuParentView)view;
	}
	
	@Override
	public void bind()
	{	
		view.setPresenter(this);
	}

	@Override
	public void onFirstActivate()
	{
		
	}

	@Override
	public void onActivate()
	{
		
	}

	@Override
	public void onPassivate()
	{
		
	}

	
	protected void init()
	{
		// Each click writes new names into both fields, one call to generateName per field.
		view.setButtonGenerateNameClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				view.setFamilyName(generateName("FamilyName"));
				view.setGivenName(generateName("GivenName"));
			}
			
		});
	}
	
	protected String generateName(String name)
	{
		// Appends a random int, which may be negative, to the prefix; for example, "FamilyName"
		// with a random value of -42 gives "FamilyName-42", and with 17 gives "FamilyName17".
		String generatedName = name + Random.nextInt();
		
		return generatedName;
	}	

}
