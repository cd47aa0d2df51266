/*
 * Binds Presenter's type parameters to this interface and OnboardingView, and adds no methods.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.OnboardingView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface OnboardingPresenter extends Presenter<OnboardingPresenter, OnboardingView> {

}
