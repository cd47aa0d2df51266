/*
 * Defines the operations of the granular presenter. One selects which overview entry's forward
 * entries to show. Three act on a chosen list of forward entries by retrying, ignoring or deleting
 * them, and one reloads the current list. The implementation sends each action to the server
 * asynchronously and may reload the list once the reply arrives.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.presenter;

import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.granular.view.ForwardQueueGranularView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.List;

public interface ForwardQueueGranularPresenter
extends Presenter<ForwardQueueGranularPresenter, ForwardQueueGranularView>
{
	/**
	 * void setForwardQueueOverviewClientDto(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto)
	 */
	void setForwardQueueOverviewClientDto(ForwardQueueOverviewClientDto forwardQueueOverviewClientDto);
	
	/**
	 * void retryForwardClientDtos(List<ForwardClientDto> forwardClientDtosToRetry)
	 */
	void retryForwardClientDtos(List<ForwardClientDto> forwardClientDtosToRetry);
	
	/**
	 * void ignoreForwardClientDtos(List<ForwardClientDto> forwardClientDtosToIgnore)
	 */
	void ignoreForwardClientDtos(List<ForwardClientDto> forwardClientDtosToIgnore);
	
	/**
	 * void deleteForwardClientDtos(List<ForwardClientDto> forwardClientDtosToDelete)
	 */
	void deleteForwardClientDtos(List<ForwardClientDto> forwardClientDtosToDelete);

	/**
	 * void refresh()
	 */
	void refresh();
}
