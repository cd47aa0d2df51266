/*
 * Declares the presenter contract for the licensing creation screen, typed to its view, adding
 * nothing beyond the generic Presenter interface.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter;

import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view.LicensingCreationView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface LicensingCreationPresenter extends Presenter<LicensingCreationPresenter, LicensingCreationView>
{
	
	
}
