/*
 * Binds the reference node to STLBuffer content without adding behaviour; rendering, loading on
 * first open and the state images all come from STLRenderHtmlBuilderNodeRef.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.htmlbuilder.hierarchy.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;
import com.lanbelor.translog.query.obj.STLBuffer;

public class STLRenderHtmlBuilderNodeRefBufferImpl extends STLRenderHtmlBuilderNodeRef<STLBuffer> {

    public STLRenderHtmlBuilderNodeRefBufferImpl(long renderElementId, STLLogRenderer stlLogRenderer, STLParserNodeRef<STLBuffer> parserElement) {
        super(renderElementId, stlLogRenderer, parserElement);
    }

}
