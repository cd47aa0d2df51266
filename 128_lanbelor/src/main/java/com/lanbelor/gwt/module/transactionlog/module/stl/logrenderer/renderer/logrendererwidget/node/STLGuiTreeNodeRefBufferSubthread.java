/*
 * Node for a subthread buffer reference, labelled "SUBTHREAD: ", with a blue label and a dotted
 * 1px border. addRefAsElement adds nothing, so a loaded buffer produces no child elements.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLGuiTreeNodeRefBufferSubthread extends STLGuiTreeNodeRefBuffer {
    public STLGuiTreeNodeRefBufferSubthread(BufferRefParser bufferRefParser, STLViewDto stlViewDto) {
        super("SUBTHREAD: ", bufferRefParser, stlViewDto);

        // subthreaddisplay = same level as main part
        setLogLevel(Integer.MAX_VALUE);

        getLabel().getElement().getStyle().setColor("#486DCA");
        // The dotted border sets subthread nodes apart from context nodes, which use a dashed
        // border.
        getElement().getStyle().setProperty("borderStyle", "dotted");
        getElement().getStyle().setProperty("borderWidth", "1px");
    }

    protected void initRef() {
    }

    protected void addRefAsElement(STLBuffer referenceObject) {
    }

}
