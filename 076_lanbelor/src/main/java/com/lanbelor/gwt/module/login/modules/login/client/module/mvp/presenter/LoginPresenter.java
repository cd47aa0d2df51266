package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter;

import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.LoginView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Presenter of the login view.
 */
public interface LoginPresenter extends Presenter<LoginPresenter, LoginView>
{
	/**
     * set the executed operation after a successfull login
     * @param loginCallback
     */
	void setLoginCallback(LoginCallback loginCallback);

	/**
	 * Outcome handler for a login. The presenter does not keep it; it is handed on to the view and
	 * then to the login widget.
	 */
	public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFailed(Throwable throwable);
    }

}
