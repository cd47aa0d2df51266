/*
 * Presenter contract for the forward queue detail view: choose one entry to show, retry, ignore or
 * delete lists of entries, replace the data file of the shown entry, and reload it.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter;

import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view.ForwardQueueDetailView;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.util.List;

public interface ForwardQueueDetailPresenter extends Presenter<ForwardQueueDetailPresenter, ForwardQueueDetailView> {
	
	void setForwardQueueDto(ForwardClientDto forwardClientDto);
	void retryForwardQueue(List<ForwardClientDto> forwardClientDtosToRetry);
	void ignoreForwardQueue(List<ForwardClientDto> forwardClientDtosToIgnore);
	void deleteForwardQueue(List<ForwardClientDto> forwardClientDtosToDelete);
	/**
	 * Takes only the bytes; the implementation applies them to the entry currently shown.
	 */
	void updateForwardQueueData(byte[] dataFileToUpdate);
	void refresh();
	
}
