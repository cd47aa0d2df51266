/*
 * Declares what the presenter can drive on the XDS viewer's view: patient content keyed by string,
 * a retrieved document's bytes, progress states for the content query, document retrieval and
 * deletion, turning user actions on or off, and an info dialog.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view;

import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.Map;

public interface XdsViewerView extends View<XdsViewerPresenter> {

    /*----------------------------------------------------------------------------------------------------------
     * Methods
     *----------------------------------------------------------------------------------------------------------*/

    void setPatientContent(Map<String, PatientContentClientDto> patientContents);

    void setRetrievedDocument(byte[] retrievedDocument);

    void setPatientContentQueryInProgress(boolean inProgress);

    void setRetrieveDocumentInProgress(boolean inProgress);

    void setDocumentDeleteInProgress(boolean inProgress);

    void setActionsEnabled(boolean enabled);

    void showInfoDialog(String title, String text);

}
