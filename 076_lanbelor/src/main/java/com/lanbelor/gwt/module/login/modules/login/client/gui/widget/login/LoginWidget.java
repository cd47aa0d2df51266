/*
 * Contract for a login widget that can be placed in the page and reports each login outcome to a
 * presenter callback.
 */
package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login;

import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;

public interface LoginWidget extends IsWidget
{
    public void setLoginCallback(LoginPresenter.LoginCallback loginCallback);
}
