/*
 * Contract between the forward queue overview view and its presenter: loading the queue overview,
 * regrouping the loaded entries, and applying the selected filter.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.presenter;

import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ForwardQueueOverviewView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface ForwardQueueOverviewPresenter extends Presenter<ForwardQueueOverviewPresenter, ForwardQueueOverviewView>
{
	public void queueOverviewQuery();

	public void group();

	public void applyFilter();

}
