/*
 * Drives the license creation screen by linking the view to this presenter and sending license
 * text to the server over the async RPC service. The view calls submitLicenseText. A reply
 * carrying a license collection name is passed back to the view's startZipDownload, and any other
 * reply is logged and shown as a notification. Initialization calls initializeInternal and then
 * afterInitialized, and each call registers this presenter with the view.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRq;
import com.lanbelor.ehr.base.plugin.licenseCreation.data.LicenseCreationRsp;
import com.lanbelor.ehr.base.plugin.licenseCreation.gwt.remoting.client.EhrRS_LicenseCreationAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.LicenseCreationView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.notification.Notification;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;

/**
 * Implementation of the license creation expert module presenter 
 *
 */
public class LicenseCreationPresenterImpl extends PresenterBase<LicenseCreationPresenter, LicenseCreationView> 
	implements LicenseCreationPresenter
{
	// Fields
	protected EhrRS_LicenseCreationAsync rpc;

	public LicenseCreationPresenterImpl(
			ModuleContext<LicenseCreationPresenter, SpiritGwtApplicationModuleConfig> context
			, LicenseCreationView view
			, EhrRS_LicenseCreationAsync rpcService) throws Exception
	{
		// The base class keeps the context and the view; the view is later reached through the
		// inherited view field.
		super(context, view);
		
		this.rpc = rpcService;
	}

	// Methods (PresenterBase)
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// Registered here so the view can reach the presenter as soon as initialization finishes.
		view.setPresenter(this);

		// Reporting true lets initialization go on to afterInitialized.
		callback.onSuccess(true);
	}
	
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// Must be executed if everything was initialized
		bind();

		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	@Override
	public LicenseCreationView getView()
	{
		return view;
	}

	@Override
	public void bind() 
	{
		view.setPresenter(this);
	}

	// Abstract Methods (Presenter)
	@Override
	public void onFirstActivate() 
	{}

	@Override
	public void onActivate() 
	{
	}

	@Override
	public void onPassivate()
	{
	}

	// Abstract Methods (LicenseCreationPresenter)

	@Override
	public void submitLicenseText(String licText)
	{
		// A null text sends no request and gives no feedback.
		if(licText != null) {
			rpc.convertAndCreate(new LicenseCreationRq(licText), new AsyncCallbackNotification<LicenseCreationRsp>(new AsyncCallback<LicenseCreationRsp>()
			{
				@Override
				public void onSuccess(LicenseCreationRsp result)
				{
					// A missing response and a response without a collection name are both handled
					// as a failed conversion, so no download is opened.
					if(result!=null && result.getLicCollName()!=null)
						((LicenseCreationView)view).startZipDownload(result.getLicCollName());
					else {
						SpiritGwtApplicationAccess.get().log().warn("Could not convert given license information to license files!");
						// getNotification logs this text and returns the notification object, on
						// which the user-facing message is then shown.
						getNotification("LCPresenter: Unable to convert license information into license file(s)!")
							.info("LCPresenter.Conversion failed", "Failed to convert license information into license file(s)");
					}
				}

				// The inner callback does nothing when the call fails.
				@Override
				public void onFailure(Throwable caught)
				{}
			}, "Convert and create license", false));
		}
	}


	/**
	 * clientFactory is not declared here, so it comes from PresenterBase. The log entry is always
	 * written before the notification object is returned.
	 */
	@Override
	public Notification getNotification(String notification)
	{
		clientFactory.getLogger().info(notification);
		return clientFactory.getNotification();
	}


}
