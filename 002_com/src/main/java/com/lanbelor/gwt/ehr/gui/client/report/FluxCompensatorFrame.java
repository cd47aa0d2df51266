package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.dom.client.IFrameElement;

public abstract  class FluxCompensatorFrame extends DisplayFrame {
    
    /** Constructor */
    public FluxCompensatorFrame(final String url) {
        super(url);
    }
    
    @Override
	protected void onUnload() {
	    // The frame is detached first; the flux processor of its content is unloaded afterwards.
	    super.onUnload();
	    fluxProcessorUnload();
	}
    
    /** Unload the flux processor of the frame content. */
    private void fluxProcessorUnload() {
    	// Any exception is printed and swallowed, so detaching always completes.
    	try{
            IFrameElement iframe = IFrameElement.as(getElement());
            unload(iframe);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
	/** Unload the flux processor of the given frame's content. */
    public static native void unload(final IFrameElement iframe) /*-{
        var frameWnd = iframe.contentWindow;
        if(frameWnd != null)
            iframe.contentWindow.fluxProcessorUnload();
    }-*/;

}
