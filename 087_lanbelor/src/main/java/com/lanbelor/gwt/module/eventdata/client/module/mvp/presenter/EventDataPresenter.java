package com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter;

import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.EventDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * EventDataPresenter
 *
 */
public interface EventDataPresenter extends Presenter<EventDataPresenter, EventDataView> {

}
