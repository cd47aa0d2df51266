/*
 * Wraps a single DTO in a CellWidget rendered by ForwardQueueOverviewItemCell and adds mouse
 * behaviour on top. Hovering toggles a highlight style. A click reports the DTO to an optional
 * FQGroupClickHandler and drops the highlight. The handler can be set after construction because
 * it is read from the field each time a click arrives.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.view.ui.widget.forwardqueuepanel;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.cellview.client.CellWidget;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.css.ResourceCssFqOverviewModule;

/**
 * class <b>ForwardQueueOverviewItemCellWidget</b>.<br>
 * <br>
 * 
 */
public class ForwardQueueOverviewItemCellWidget extends CellWidget<ForwardQueueOverviewClientDto>{

    /**
     * Callback that receives the DTO of the clicked item; the group and panel classes pass one
     * instance down to every item.
     */
    public interface FQGroupClickHandler {
        public void click(ForwardQueueOverviewClientDto clientDto);
    }

    private FQGroupClickHandler fqGroupClickHandler;

    /**
     * Constructor.
     */
    public ForwardQueueOverviewItemCellWidget(ForwardQueueOverviewClientDto forwardClientDto, String groupName) {
        super(new ForwardQueueOverviewItemCell(groupName), forwardClientDto);

        //Handler.
        addHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // With no handler set, a click only clears the highlight.
                if(fqGroupClickHandler != null) {
                    // getValue returns the DTO this widget currently shows, which starts as the
                    // one given to the constructor.
                    fqGroupClickHandler.click(getValue());
                }
                removeStyleName(ResourceCssFqOverviewModule.ACCESS.cssFqOverviewModule().fqOverviewItemMouseOver());
            }
        }, ClickEvent.getType());

        addHandler(new MouseOverHandler() {
            @Override
            public void onMouseOver(MouseOverEvent event) {
                // addStyleName ignores a class the widget already has, so repeated mouseover
                // events do not stack it.
                addStyleName(ResourceCssFqOverviewModule.ACCESS.cssFqOverviewModule().fqOverviewItemMouseOver());
            }
        }, MouseOverEvent.getType());
        addHandler(new MouseOutHandler() {
            @Override
            public void onMouseOut(MouseOutEvent event) {
                removeStyleName(ResourceCssFqOverviewModule.ACCESS.cssFqOverviewModule().fqOverviewItemMouseOver());
            }
        }, MouseOutEvent.getType());
    }

    /**
     * Sets Forward Queue click handler.
     * 
     * @param fqGroupClickHandler
     */
    public void setFqClickHandler(FQGroupClickHandler fqGroupClickHandler){
        SpiritGwtApplicationAccess.get().log().trace("SetFqClickHandler");
        this.fqGroupClickHandler = fqGroupClickHandler;
    }
}
