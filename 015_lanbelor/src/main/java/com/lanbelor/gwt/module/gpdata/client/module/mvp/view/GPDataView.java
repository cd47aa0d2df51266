/*
 * Contract for a view that shows a patient's GP data page and can be cleared.
 */
package com.lanbelor.gwt.module.gpdata.client.module.mvp.view;

import com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public interface GPDataView extends View<GPDataPresenter>
{
	public void search( EhrPatientClientDto patient );

	public void reset();
}
