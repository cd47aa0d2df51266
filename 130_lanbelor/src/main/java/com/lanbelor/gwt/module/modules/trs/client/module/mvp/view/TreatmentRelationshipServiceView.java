/*
 * Declares what the presenter can drive on the treatment relationship display: enabling it,
 * loading or clearing treatment rows, showing the last active treatment, and signalling empty
 * results or unavailable or expired contacts.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.mvp.view;

import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter.TreatmentRelationshipServicePresenter;
import com.lanbelor.gwt.mvp.view.View;

import java.util.List;

/**
 * The view for {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 */
public interface TreatmentRelationshipServiceView
		extends View<TreatmentRelationshipServicePresenter>
{
	public void setEnabled(boolean enabled);

	public void setTreatmentData(List<TreatmentData> treatments);

	public void clearData();

	public void setTreatmentDataLastActive(TreatmentData treatment);

	public void showNoResultContactsAll();

	public void showNoResultContactLastActive();

	/**
	 * Only a patient id is given here, whereas the expired case receives the whole treatment
	 * record.
	 */
	public void showWindowContactNotAvailable(String patientId);

	public void showWindowContactExpired(TreatmentData treatment);
}
