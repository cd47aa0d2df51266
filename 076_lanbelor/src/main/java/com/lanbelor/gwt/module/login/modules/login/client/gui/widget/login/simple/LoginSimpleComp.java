package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.LoginWidget;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;

public class LoginSimpleComp extends SpiritWidgetComposite<LoginSimpleComp.LoginCompSimpleView> implements LoginWidget
{
    protected LoginPresenter.LoginCallback loginCallback = null;
    
    public LoginSimpleComp()
    {
        this(new LoginSimpleCompViewImpl());
    }
    
    public LoginSimpleComp(LoginCompSimpleView view)
    {
        super(view);
        init();
    }
    
    
    protected void init()
    {
        ((LoginCompSimpleView) view).setButtonLoginClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                String userName = ((LoginCompSimpleView) view).getUserName();
                String password = ((LoginCompSimpleView) view).getPassword();
                if(   userName != null && !userName.isEmpty() 
                   && userName.equals("admin")
                   && password != null && !password.isEmpty() 
                   && password.equals("a") 
                  )
                {
                    loginCallback.onLoginSuccess();
                }
                else
                {
                    loginCallback.onLoginFailed(new Throwable("Invalid UserName or Password!"));
                }
            }
        });
    }
    
    
    @Override
    public void setLoginCallback(LoginPresenter.LoginCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    
    public interface LoginCompSimpleView extends SpiritCompositeView<LoginSimpleComp>
    {
        public void setButtonLoginClickHandler(ClickHandler clickHandler);    
        
        
        public void setUserName(String userName);    
        
        public String getUserName();    
        
        public void setPassword(String password);    
        
        public String getPassword();    
    }


}
