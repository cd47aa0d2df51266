package com.lanbelor.gwt.module.modules.trs.client.module.mvp.presenter;

import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.TreatmentRelationshipServiceView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * The presenter for {@link com.lanbelor.gwt.module.modules.trs.client.module.TreatmentRelationshipServiceModule}.
 */
public interface TreatmentRelationshipServicePresenter
		extends Presenter<TreatmentRelationshipServicePresenter, TreatmentRelationshipServiceView>
{
	/**
	 * add admission by contact request
	 */
	public void addAdmission(TrsClientAddContactRq contactRequest);

	/**
	 * add amb. treatment by contact request
	 */
	public void addAmbulant(TrsClientAddContactRq contactRequest);

	/**
	 * add discharge by contact request
	 */
	public void addDischarge(TrsClientAddContactRq contactRequest);

	/**
	 * Takes no arguments, so any query scope must come from state the implementation already
	 * holds, such as the module context given to its constructor.
	 */
	public void queryTreatmentRelationships();

	/**
	 * Acts on one TreatmentData, the same type the view shows in its lists and in
	 * showWindowContactExpired.
	 */
	public void invalidateTreatment(TreatmentData treatment);
}
