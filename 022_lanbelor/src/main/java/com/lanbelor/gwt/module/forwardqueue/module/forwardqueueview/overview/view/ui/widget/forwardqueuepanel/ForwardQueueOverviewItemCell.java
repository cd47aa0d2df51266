/*
 * Renders one forward queue DTO as HTML through a UiRenderer template. render replaces null text
 * fields with "N/A", turns the three counters into strings and picks two SVG icons: one from the
 * active flag and one from the error status text. The cell declares click, mouseover and mouseout
 * as consumed events, which the hosting cell widget relies on for its hover and click handling.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.uibinder.client.UiRenderer;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.css.ResourceCssFqOverviewModule;
import com.lanbelor.gwt.module.forwardqueue.module.resources.images.ResourceImagesForwardQueueModule;

/**
 * class <b>ForwardQueueOverviewItemCell</b>.<br>
 * <br>
 * 
 */
public class ForwardQueueOverviewItemCell extends AbstractCell<ForwardQueueOverviewClientDto>{

    /**
     * UiRenderer binds render parameters to the template's ui:with fields by name, so renaming a
     * parameter here needs the same change in the template.
     */
    interface ForwardQueueOverviewItemCellUiRenderer extends UiRenderer {
        public void render(SafeHtmlBuilder sb,
                String forwardGroup, 
                String forwardGroupTitle,
                String orderStatus,
                String errorStatus,
                String active, 
                String retry, 
                String count, 
                SafeUri imageSafeUriActive, 
                SafeUri imageSafeUriErrorStatus);
    }

    private static ForwardQueueOverviewItemCellUiRenderer renderer = GWT.create(ForwardQueueOverviewItemCellUiRenderer.class);

    protected String groupName;

    /**
     * Constructor.
     */
    public ForwardQueueOverviewItemCell(String groupName) {
        // The three event names make the cell consume click, mouseover and mouseout, so a
        // CellWidget hosting it listens for them and passes them on to its handlers.
        super("click", "mouseover", "mouseout");

        // Trigger css (ensure css be injected).
        ResourceCssFqOverviewModule.ACCESS.cssFqOverviewModule().ensureInjected();

        this.groupName = groupName;
    }

    /**
     * Renders ForwardQueueOverviewItem.
     * 
     * @param context
     * @param value
     * @param sb
     */
    @Override
    public void render(Context context, ForwardQueueOverviewClientDto value, SafeHtmlBuilder sb){

        SpiritGwtApplicationAccess.get().log().trace("Render");

        // A null value writes nothing into the builder, so the cell renders empty.
        if (value != null){

            String forwardGroup = value.getForwardGroup() == null ? "N/A" : value.getForwardGroup();
            String orderStatus = value.getOrderStatus() == null ? "N/A" : value.getOrderStatus();
            String errorStatus = value.getErrorStatus() == null ? "N/A" : value.getErrorStatus();
            // The counters are ints, so they always render as digits, zero included.
            String activeString = Integer.toString(value.getActive());
            String retryString = Integer.toString(value.getRetry());
            String countString = Integer.toString(value.getCount());

            //Styling
            SafeUri imageSafeUriActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveUnknownSvg().getSafeUri();
            SafeUri imageSafeUriErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorNoErrorSvg().getSafeUri();

            // Only 0 and 1 are mapped; any other active value, such as 2 or -1, keeps the unknown
            // icon set above.
            if (value.getActive() == 0){
                //active inactive
                //in case active == 0
                imageSafeUriActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveInactiveSvg().getSafeUri();
            } else if (value.getActive() == 1){
                // in case active == 1
                imageSafeUriActive = ResourceImagesForwardQueueModule.ACCESS.iconActiveSvg().getSafeUri();
            }

            //in case errorStatus cant be classified
            if (value.getErrorStatus() == null){
                // A null status gets the unknown icon while its text shows "N/A".
                imageSafeUriErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorUnknownSvg().getSafeUri();
            } else if (value.getErrorStatus().contains("IGNORE")){
                //in case errorStatus contains Ignore
                imageSafeUriErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorIgnoreSvg().getSafeUri();
            } else if (value.getErrorStatus().contains("BLOCKING")){
                //in case errorStatus contains Blocking
                imageSafeUriErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorBlockingSvg().getSafeUri();
            } else {
                // Matching is case sensitive and IGNORE is tested before BLOCKING, so
                // "IGNORE_BLOCKING" gets the ignore icon, while a lower-case "blocking" lands here
                // with the unknown icon.
                imageSafeUriErrorStatus = ResourceImagesForwardQueueModule.ACCESS.iconErrorUnknownSvg().getSafeUri();
            }

            // The forward group string fills both the group slot and the title slot of the
            // template.
            renderer.render(sb, forwardGroup, forwardGroup, orderStatus, errorStatus, activeString, retryString, countString, imageSafeUriActive, imageSafeUriErrorStatus);
        }
    }
}
