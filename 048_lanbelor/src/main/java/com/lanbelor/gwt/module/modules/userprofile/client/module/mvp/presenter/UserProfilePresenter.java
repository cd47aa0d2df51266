/*
 * Gives the user profile presenter its own type, binding the generic presenter contract to
 * UserProfileView.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface UserProfilePresenter extends Presenter<UserProfilePresenter, UserProfileView>
{
   // Only for marking.
}
