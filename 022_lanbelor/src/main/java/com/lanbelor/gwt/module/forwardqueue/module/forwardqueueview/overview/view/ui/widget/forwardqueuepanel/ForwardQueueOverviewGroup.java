package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

/**
 * interface <b>ForwardQueueOverviewGroup</b>.<br>
 * <br>
 * A Forward Queue Overview Group.
 * 
 */
public interface ForwardQueueOverviewGroup {
    
}
