package com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.LoginWidget;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.resources.ResourcesLoginView;

/**
 * View of the login module, wrapping a {@link LoginWidget}.
 */
public class LoginViewImpl extends ResizeComposite implements LoginView
{
	/** The {@link LoginPresenter}. */
	protected LoginPresenter presenter = null;

	/** Binder. */
	private static LoginViewImplUiBinder uiBinder = GWT.create(LoginViewImplUiBinder.class);

	@UiField(provided = true) ResourcesLoginView resources = null;
	
	@UiField LoginWidget loginWidget = null;

	/**
	 * Constructor.
	 */
	public LoginViewImpl()
	{
		// The default constructor creates its own resource bundle through GWT.create instead of
		// using ResourcesLoginView.INSTANCE.
		this(GWT.<ResourcesLoginView> create(ResourcesLoginView.class));
	}

	/**
	 * Constructor passing an {@link ResourcesLoginView}.
	 * 
	 * @param resources
	 *            {@link ResourcesLoginView}
	 */
	public LoginViewImpl(ResourcesLoginView resources)
	{
		// The bundle is assigned and its CSS injected before the UiBinder builds the template.
		this.resources = resources;
		this.resources.css().ensureInjected();

		// Builds the widget tree from the UiBinder template and fills the @UiField members.
		// loginWidget stays null until this line has run.
		this.initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	@Override
	public void setPresenter(LoginPresenter presenter)
	{
		this.presenter = presenter;
	}

	@Override
	public LoginPresenter getPresenter()
	{
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback)
	{
		callback.onSuccess(true);
	}

	@Override
	public void setLoginCallback(LoginPresenter.LoginCallback loginCallback)
	{
		// Only the login widget holds the callback; this view keeps no reference to it.
		this.loginWidget.setLoginCallback(loginCallback);
	}

	/**
	 * The <code>onLanguageChange</code> method.
	 * 
	 * @param languageEvent
	 *            {@link LanguageEvent}
	 */
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		
	}

	interface LoginViewImplUiBinder extends UiBinder<IsWidget, LoginViewImpl>
	{
	}

}
