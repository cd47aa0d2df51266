/*
 * Declares what the presenter asks of the event data view: loading the page for a patient and
 * clearing it again.
 */
package com.lanbelor.gwt.module.eventdata.client.module.mvp.view;

import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * EventDataView
 *
 */
public interface EventDataView extends View<EventDataPresenter> {
	/**
	 * 
	 * @param patient
	 */
	void search(EhrPatientClientDto patient);
	
	void reset();
}
