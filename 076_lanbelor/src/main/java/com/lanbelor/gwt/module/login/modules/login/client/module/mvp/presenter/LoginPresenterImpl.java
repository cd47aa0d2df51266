/*
 * Connects the login view to its presenter. The constructor passes the collaborators to
 * PresenterBase, stores its own view reference and then binds the view back to this presenter.
 * setLoginCallback forwards the callback straight to the view, and the activation hooks do
 * nothing.
 */
package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.LoginView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

/**
 * Presenter of the login view.
 */
public class LoginPresenterImpl extends PresenterBase<LoginPresenter, LoginView> implements LoginPresenter
{
	/** The {@link LoginView}. */
	protected LoginView view = null;
	
	
	/**
	 * @param eventBus
	 * @param module
	 * @param moduleClientConfig
	 * @param view
	 */
	public LoginPresenterImpl(EventBus eventBus, 
					Module<LoginPresenter> module, 
					SpiritGwtApplicationModuleConfig moduleClientConfig, 
					LoginView view) throws Exception
	{
		super(eventBus, module, moduleClientConfig, view);
		// Stored in this class's own field because getView, bind and setLoginCallback all read it.
		// It must be assigned before bind, which calls setPresenter on it.
		this.view = view;
		this.bind();
	}

	@Override
	public LoginView getView()
	{
		return this.view;
	}
	
	public void bind() throws Exception
	{
		this.view.setPresenter(this);
	}

	public void onFirstActivate()
	{
		
	}

	public void onActivate()
	{
		
	}

	public void onPassivate()
	{
		
	}

	@Override
	public void setLoginCallback(LoginCallback loginCallback)
	{
		this.view.setLoginCallback(loginCallback);
	}

}
