/*
 * Declares what a presenter can ask of the view: show the data of a given patient, or clear what
 * is currently shown.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView
extends View<GPDataPresenter>
{

    void search(EhrPatientClientDto patient);

    void reset();

}
