package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter;

import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.LicenseCreationView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.notification.Notification;

/**
 * 
 * Presenter for the license creation expert module
 *
 */
public interface LicenseCreationPresenter extends Presenter<LicenseCreationPresenter, LicenseCreationView> 
{
	// Abstract Methods (Presenter)
	
	/**
	 * Sends the given <code>licText</code> to the server 
	 */
	void submitLicenseText(String licText);
	
	/**
	 * Logs the given <code>notification</code> and returns the GUI notification
	 * @param notification Notification text
	 */
	Notification getNotification(String notification);
}
