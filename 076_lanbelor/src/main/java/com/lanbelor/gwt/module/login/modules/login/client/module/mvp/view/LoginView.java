package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view;

import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * View of the login module.
 */
public interface LoginView extends View<LoginPresenter>
{

	/**
     * set the executed operation after a successfull login
     * @param loginCallback
     */
	void setLoginCallback(LoginPresenter.LoginCallback loginCallback);

}
