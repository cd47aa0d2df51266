/*
 * View contract the presenter drives: search loads data for a given patient, and reset clears what
 * is shown.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView extends View<GPDataPresenter>
{
    public void search(EhrPatientClientDto patient);
    public void reset();
}
