/*
 * Connects the reference-node machinery to buffers described by a BufferRefParser. The label is
 * the given prefix followed by the parser's display string, and the log level comes from the
 * parser. The load state, the loaded STLBuffer and the loaded listeners are all looked up in the
 * STLViewDto by the buffer ID. The constructor calls initRef and then addReference, so a buffer
 * that is already loaded is rendered at once, and otherwise a listener is registered for it.
 * Subclasses decide how a buffer is shown.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.logrendererwidget.node;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.STLViewDto;
import com.lanbelor.translog.query.obj.STLBuffer;

public abstract class STLGuiTreeNodeRefBuffer extends STLGuiTreeNodeRefBase<STLBuffer> {
    private static final String urlBufferLoadedNot = "baseImg/treeBufferNotLoaded4.png";
    private static final String imageExpandStateTooltipBufferLoadedNot = "Buffer is not loaded yet";

    protected BufferRefParser bufferRefParser = null;
    protected STLViewDto stlViewDto = null;

    public STLGuiTreeNodeRefBuffer(String prefix, BufferRefParser bufferRefParser, STLViewDto stlViewDto) {
        super(prefix + bufferRefParser.toDisplayString(), bufferRefParser.getLevel());

        if (bufferRefParser == null) {
            throw new IllegalArgumentException("Given BufferRefParser to set for the STLGuiTreeNodeRefBuffer is NULL!");
        }

        if (stlViewDto == null) {
            throw new IllegalArgumentException("Given STLViewDto to set for the STLGuiTreeNodeRefBuffer is NULL!");
        }

        this.bufferRefParser = bufferRefParser;
        this.stlViewDto = stlViewDto;

        // At this point the subclass constructor body has not run yet, so initRef and
        // addRefAsElement must not depend on fields that the subclass constructor sets.
        initRef();

        addReference();
    }

    public String getReferenceId() {
        // The buffer ID is the single key used for the loaded check, the lookup and the listener
        // registration.
        return bufferRefParser.getBufferID();
    }

    public boolean referenceLoaded() {
        return stlViewDto.bufferLoaded(getReferenceId());
    }

    public STLBuffer getLoadedReference(String referenceId) {
        return stlViewDto.getLoadedBuffer(referenceId);
    }

    protected void registerReferenceLoadedListener(String referenceId, STLParserNodeRef.ReferenceLoadedCallback referenceLoadedListener) {
        stlViewDto.addBufferLoadedListener(referenceId, referenceLoadedListener);
    }

    protected void loadReference(STLParserNodeRef.ReferenceLoadedCallback callback) {
    }

    @Override
    protected String getImageExpandStateUrlReferenceLoadedNot() {
        return urlBufferLoadedNot;
    }

    @Override
    protected String getImageExpandStateTooltipReferenceLoadedNot() {
        return imageExpandStateTooltipBufferLoadedNot;
    }

    public STLViewDto getSTLViewDto() {
        return stlViewDto;
    }

    public BufferRefParser getBufferRefParser() {
        return bufferRefParser;
    }

}
