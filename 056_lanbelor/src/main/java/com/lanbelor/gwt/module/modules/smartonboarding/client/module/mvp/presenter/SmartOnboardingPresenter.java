/*
 * Binds the generic presenter type to itself and the onboarding view, so the factories have a
 * concrete type.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.SmartOnboardingView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface SmartOnboardingPresenter extends Presenter<SmartOnboardingPresenter, SmartOnboardingView>
{

}
