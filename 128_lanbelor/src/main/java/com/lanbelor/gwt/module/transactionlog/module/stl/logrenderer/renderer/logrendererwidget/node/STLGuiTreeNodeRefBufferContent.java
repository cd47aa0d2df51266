/*
 * Shows a buffer's content under a "CONTENT: " node with a blue label. Once the buffer is
 * available, addRefAsElement adds a panel widget set to 85% width, followed by an element that
 * wraps the STLBuffer.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.element.STLGuiTreeElementRefBufferContent;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLGuiTreeNodeRefBufferContent extends STLGuiTreeNodeRefBuffer {
    Widget errorCodeWidget;

    public STLGuiTreeNodeRefBufferContent(BufferRefParser bufferRefParser, STLViewDto stlViewDto) {
        super("CONTENT: ", bufferRefParser,stlViewDto);

        getLabel().getElement().getStyle().setColor("#486DCA");
    }

    protected void addRefAsElement(STLBuffer referenceObject) {
        // The error-code panel is added first, so it appears above the buffer content.
        errorCodeWidget = createErrorCodeElement(getBufferRefParser());
        if (errorCodeWidget != null) {
            errorCodeWidget.setWidth("85%");
            addElement(errorCodeWidget);
        }
        addElement(new STLGuiTreeElementRefBufferContent(referenceObject));
    }

    protected void initRef() {
    }

    private boolean bufferRefIsException(BufferRefParser bufferObj) {
        // The comparison is case-sensitive, so only the exact main type "Exception" returns true.
        if(bufferObj.getBufferMainType().equals("Exception")) {
            return true;
        }
        return false;
    }

    private Widget createErrorCodeElement(BufferRefParser bufferObj) {
        // Ignores its argument and returns a new, empty HorizontalPanel on each call.
        Widget horizontalPanel = new HorizontalPanel();
        return horizontalPanel;
    }
}
