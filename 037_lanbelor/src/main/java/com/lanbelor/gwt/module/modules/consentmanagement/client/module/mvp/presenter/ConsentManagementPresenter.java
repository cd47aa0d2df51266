/*
 * Marker type that ties the ConsentManagement presenter to its view type and adds no members.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.ConsentManagementView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface ConsentManagementPresenter extends Presenter<ConsentManagementPresenter, ConsentManagementView> {


}
