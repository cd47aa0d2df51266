/*
 * UiBinder-backed view for the simple login form. The constructor stores and injects the style
 * bundle, binds the template, and only then attaches the Enter-key handler, because the UiFields
 * are null until binding. The click handler given by the presenter is both added to the login
 * button and kept in a field, so that Enter in the password box can run the same login.
 */
package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple.resources.ResourcesLoginSimple;

public class LoginSimpleCompViewImpl extends SpiritWidgetCompositeView<LoginSimpleComp> implements LoginSimpleComp.LoginCompSimpleView
{
    /**
     * Marked provided, so the template uses this exact instance, which must be assigned before
     * createAndBindUi runs.
     */
    @UiField(provided = true) ResourcesLoginSimple resources = null;
    
    
    @UiField HTMLPanel mainPanel = null;
    
    
    @UiField TextBox textBoxUserName = null;
    
    
    @UiField PasswordTextBox textBoxPassword = null;
    
    /**
     * Typed only as HasClickHandlers, so the template can use any clickable widget as the login
     * button.
     */
    @UiField HasClickHandlers buttonLogin = null;
    
    
    /**
     * Kept so the Enter key path can call the handler directly; it stays null until
     * setButtonLoginClickHandler is called.
     */
    protected ClickHandler buttonLoginClickHandler;
    
    
    public LoginSimpleCompViewImpl()
    {
        this(GWT.<ResourcesLoginSimple>create(ResourcesLoginSimple.class));
    }
    
    /**
     * Accepts a custom bundle, which lets another stylesheet be used with the same template.
     */
    public LoginSimpleCompViewImpl(ResourcesLoginSimple resources)
    {
        super();
        
        
        this.resources = resources;
        // Injects the styles before the widgets that use their class names are built.
        this.resources.css().ensureInjected();
       
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        initTextBoxes();
    }
    
    
    @Override
    public void setButtonLoginClickHandler(ClickHandler clickHandler)
    {
        buttonLoginClickHandler = clickHandler;
        // Every call adds one more handler to the button, while the stored field keeps only the
        // latest.
        buttonLogin.addClickHandler(clickHandler);
    }

    
    @Override
    public void setUserName(String userName)
    {
        textBoxUserName.setText(userName);
    }

    
    @Override
    public String getUserName()
    {
        return textBoxUserName.getText();
    }


    public void setPassword(String password)
    {
        textBoxPassword.setText(password);
    }


    public String getPassword()
    {
        return textBoxPassword.getText();
    }
        

    protected void initTextBoxes()
    {
        // Pressing Enter in the password box triggers the login button handler
        textBoxPassword.addKeyDownHandler(new KeyDownHandler() 
        {
            @Override
            public void onKeyDown(KeyDownEvent event) 
            {
                if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
                {
                    // Runs the login directly with a null event; the handler in LoginSimpleComp
                    // never reads its event.
                    buttonLoginClickHandler.onClick(null);
                }
            }
        });
    }
    
    
    /**
     * UiBinder specialization for that class
     */
    interface LoginSimpleCompViewImplUiBinder extends UiBinder<IsWidget, LoginSimpleCompViewImpl> 
    {
    }
    /**
     * One generated binder is shared by all instances of this view.
     */
    private static LoginSimpleCompViewImplUiBinder uiBinder = GWT.create(LoginSimpleCompViewImplUiBinder.class);

}
