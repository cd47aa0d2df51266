/*
 * States what the presenter asks of its view beyond the base View contract: search shows data for
 * a given patient, and reset clears it.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView extends View<GPDataPresenter>
{
    public void search(EhrPatientClientDto patient);
    public void reset();
}
