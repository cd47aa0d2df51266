/*
 * Declares the actions the XDS viewer can trigger: querying content for a set of patient ids,
 * retrieving one document, and deleting a document for a patient, with a flag passed on about the
 * repository.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.XdsViewerView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;

public interface XdsViewerPresenter extends Presenter<XdsViewerPresenter, XdsViewerView>
{
	/*
	 * Actions
	 */
	void queryPatientContent(ArrayList<String> patientIds, String xdsConsumer);
	
	void retrieveDocument(DocumentClientDto document);
	
    void deleteDocument(DocumentClientDto document, String patientId, boolean deleteFromRepository);
}
