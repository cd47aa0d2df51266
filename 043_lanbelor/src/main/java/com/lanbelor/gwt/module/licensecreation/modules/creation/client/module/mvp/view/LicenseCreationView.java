package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view;

import com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.presenter.LicenseCreationPresenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * View interface for the license creation expert module
 *
 */
public interface LicenseCreationView extends View<LicenseCreationPresenter>
{
	/**
	 * Starts the Zip file download with given <code>fName</code>
	 * @param fName Name of the downloaded File
	 */
	void startZipDownload(String fName);
}
