/*
 * Login form logic that posts the entered user name and password to the module's LoginService,
 * then asks the authentication service whether the session now has a user. Every outcome ends in
 * one call to the stored presenter callback: success only when a user comes back, failure on an
 * empty answer, an RPC failure, an HTTP error or a send exception. The view is handed in through
 * the constructor and only supplies field values and the button hook. setLoginCallback has to be
 * called before a login finishes, because every branch calls the callback without a check.
 */
package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.LoginWidget;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;

public class LoginSimpleComp extends SpiritWidgetComposite<LoginSimpleComp.LoginCompSimpleView> implements LoginWidget
{
    /**
     * Starts null and is set by the presenter through setLoginCallback. The outcome branches below
     * all read it at the moment a response arrives.
     */
    protected LoginPresenter.LoginCallback loginCallback = null;
    
    public LoginSimpleComp()
    {
        this(new LoginSimpleCompViewImpl());
    }
    
    /**
     * The view is stored by the superclass before init() runs, so the click handler can reach it
     * through the inherited view field.
     */
    public LoginSimpleComp(LoginCompSimpleView view)
    {
        super(view);
        init();
    }
    
    
    /**
     * Wires the whole login flow onto the view's login button. The view also reuses this same
     * handler when Enter is pressed in the password box.
     */
    protected void init()
    {
        ((LoginCompSimpleView) view).setButtonLoginClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // The values are read at click time, so whatever is in the fields at that moment
                // is sent.
                String userName = ((LoginCompSimpleView) view).getUserName();
                String password = ((LoginCompSimpleView) view).getPassword();
                // the application's log-in service checks user name and password and logs the session in
                RequestBuilder post = new RequestBuilder(RequestBuilder.POST, GWT.getModuleBaseURL() + "LoginService");
                // Declares the body as a form submission, which is the format the uid and password
                // pairs below are built in.
                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                try
                {
                    // Each value is query-string encoded so that characters such as '&' or '='
                    // cannot break the pairs; for example "a b&c" is sent as "a+b%26c". The HTTP
                    // status and body are never read.
                    post.sendRequest("uid=" + URL.encodeQueryString(userName) + "&password=" + URL.encodeQueryString(password), new RequestCallback()
                    {
                        @Override
                        public void onResponseReceived(Request request, Response response)
                        {
                            // logged in when the session has a user now
                            AuthenticationService.Util.getInstance().getLoggedInUser(new AsyncCallback<SpiritUserResponse>()
                            {
                                @Override
                                public void onSuccess(SpiritUserResponse result)
                                {
                                    // A null result and a result without a user both count as
                                    // rejected credentials.
                                    if (result != null && result.getUser() != null)
                                    {
                                        loginCallback.onLoginSuccess();
                                    }
                                    else
                                    {
                                        // The message is fixed, so wrong user names and wrong
                                        // passwords are reported the same way.
                                        loginCallback.onLoginFailed(new Throwable("Invalid UserName or Password!"));
                                    }
                                }

                                @Override
                                public void onFailure(Throwable caught)
                                {
                                    // The RPC error is passed on unchanged.
                                    loginCallback.onLoginFailed(caught);
                                }
                            });
                        }

                        @Override
                        public void onError(Request request, Throwable exception)
                        {
                            // Network-level failure of the POST itself, so the session check is
                            // skipped.
                            loginCallback.onLoginFailed(exception);
                        }
                    });
                }
                catch (RequestException e)
                {
                    // Thrown when the request could not be sent at all; no callback from the
                    // request will follow.
                    loginCallback.onLoginFailed(e);
                }
            }
        });
    }
    
    
    @Override
    public void setLoginCallback(LoginPresenter.LoginCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    
    /**
     * Surface the presenter needs from the concrete view: the button hook plus text access to both
     * fields.
     */
    public interface LoginCompSimpleView extends SpiritCompositeView<LoginSimpleComp>
    {
        public void setButtonLoginClickHandler(ClickHandler clickHandler);    
        
        
        public void setUserName(String userName);    
        
        public String getUserName();    
        
        public void setPassword(String password);    
        
        public String getPassword();    
    }


}
