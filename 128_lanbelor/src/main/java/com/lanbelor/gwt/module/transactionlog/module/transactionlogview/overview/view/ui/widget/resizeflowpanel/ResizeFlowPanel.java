/*
 * Answers resize notifications with one deferred layout pass: onResize goes through
 * scheduledLayout, which queues layoutCmd with the GWT Scheduler, and the shared layoutScheduled
 * flag keeps a burst of resizes to a single run that then prints the panel's and its parent's
 * offset heights.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.resizeflowpanel;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;

public class ResizeFlowPanel extends FlowPanel implements RequiresResize {

    private final Scheduler.ScheduledCommand layoutCmd = new Scheduler.ScheduledCommand() {
        @Override
        public void execute() {
            // The flag is cleared before forceLayout so that a resize arriving afterwards can
            // queue a new pass.
            layoutScheduled   = false;
            forceLayout();
        }
    };

    /** Attribute - indicates whether layout update is scheduled. */
    private boolean layoutScheduled   = false;


    @Override
    public void onResize() {
        scheduledLayout();
    }

    /** Schedule layout update. */
    private void scheduledLayout() {
        if (isAttached() && !layoutScheduled) {
            layoutScheduled = true;
            Scheduler.get().scheduleDeferred(layoutCmd);
        }
    }

    /** Print own and parent height. */
    private void forceLayout() {
        System.out.println("OwnHeight: " + getOffsetHeight());
        System.out.println("ParentHeight: " + getParent().getOffsetHeight());
    }

}
