/*
 * Declares the presenter contract for the document submit view: reading the currently selected
 * patient, submitting a built request to a destination, and opening the view directly on a given
 * patient and document.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

/**
 * IPresenter for DocumentSubmitBaseView
 */
public interface DocumentSubmitBasePresenter extends
		Presenter<DocumentSubmitBasePresenter, DocumentSubmitBaseView> {

	EhrPatientClientDto getSelectedPatient();

	void submitDocument(XdsSrcSubmitReq request,
			DocumentSubmitDestination destination);
	
	/**
	 * Takes the patient, an id and two key-value maps, which the implementation passes unchanged
	 * to the view.
	 */
	void deepLink(EhrPatientClientDto patient, String id,HashMap<String, String> customSlots, HashMap<String, String> referenceIDList);
}
