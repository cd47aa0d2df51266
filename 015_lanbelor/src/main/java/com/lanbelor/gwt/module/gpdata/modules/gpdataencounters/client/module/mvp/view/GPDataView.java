package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * The view is the class in MVP that should contain all GUI (graphical user interface) related
 * code of the module such as HTML content, CSS, data grids, timers for live values in the GUI
 * such as clock and so on.<br>
 * <br>
 * The name of the View is free and can be individually chosen by the developer.<br>
 */
public interface GPDataView extends View<GPDataPresenter>
{
  /**
   * Show the GP data of the given patient in this view
   * @param patient the patient to show the GP data for
   */
  public void search(EhrPatientClientDto patient);

  /**
   * Clear the GP data shown in this view
   */
  public void reset();
}
