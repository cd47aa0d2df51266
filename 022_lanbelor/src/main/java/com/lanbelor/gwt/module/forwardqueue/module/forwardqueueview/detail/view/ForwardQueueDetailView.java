package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view;

import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.mvp.view.View;
import com.melvitro.cldtofw.forward.ForwardClientDto;

/**
 * Forward Queue Detail View interface
 */
public interface ForwardQueueDetailView extends View<ForwardQueueDetailPresenter>
{
  /**
   * Sets the clients forward details.
   * 
   * @param forwardClientDto the forward object to show details for
   */
  void setForwardClientDto(ForwardClientDto forwardClientDto);
  
  /**
   * Clear the current settings
   */
  void clearForwardClientDto();
  
  /**
   * Shows the status text of fetching, processing or shown
   * 
   * @param statusText the status text
   */
  void showStatusText(String statusText);

  /**
   * Show the data status empty text. For case loading was triggered and no data is there.
   */
  void showDataStatusEmpty();
  
  /**
   * Show the data status no results text .
   */
  void showDataStatusNoResult();
  
  /**
   * Show the data status loading failed text.
   */
  void showDataStatusFailed();
  
  /**
   * Shows a loading indicator for the sub view.
   */
  void showLoadingIndicator();
} // interface ForwardQueueDetailView
