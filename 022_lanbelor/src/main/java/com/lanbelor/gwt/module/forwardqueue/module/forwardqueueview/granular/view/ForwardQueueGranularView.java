/*
 * Defines what the presenter can ask of the granular view: load a list of ForwardClientDto rows,
 * clear them, and switch the table between loading, empty, no-result and failed states.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view;

import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter.ForwardQueueGranularPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.List;

public interface ForwardQueueGranularView extends View<ForwardQueueGranularPresenter>{
	
	void setForwardClientDtos(List<ForwardClientDto> forwardClientDtos);
	
	void clearForwardClientDtos();

	void showDataStatusEmpty();
	
	void showDataStatusNoResult();
	
	void showDataStatusFailed();

	/**
	 * Shows a loading state
	 */
	void showLoadingState();
}
