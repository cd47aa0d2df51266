/*
 * Presenter type for the patient merge module, binding the generic Presenter to itself and
 * PatientMergeView.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.PatientMergeView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface PatientMergePresenter extends Presenter<PatientMergePresenter, PatientMergeView> {

}
