/*
 * Declares what a document-submit screen must offer its DocumentSubmitBasePresenter, from enabling
 * and resetting the form to picking a destination context and prefilling the form from a deep link
 * with a patient, a file ID and two string maps.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view;

import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.HashMap;

public interface DocumentSubmitBaseView extends View<DocumentSubmitBasePresenter>
{
    public void setEnabled(boolean enabled);

    public void onPatientSelection();

    public void reset();

    public void selectDestinationContext(String context);

    public void deepLink(EhrPatientClientDto patient, String fileUuid, HashMap<String, String> slots,
            HashMap<String, String> referenceIdList);
}
