/*
 * Declares the view contract for licensing creation, bound to its presenter, with no methods
 * beyond View.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view;

import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenter;
import com.lanbelor.gwt.mvp.view.View;

public interface LicensingCreationView extends View<LicensingCreationPresenter>
{
	
	
}
