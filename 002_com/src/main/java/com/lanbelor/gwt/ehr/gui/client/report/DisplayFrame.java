package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Frame;

public abstract class DisplayFrame extends Frame {
	
	private IFrameElement iframe = null;
	
	private Timer loadTimer = null;
	
	/** Constructor */
	public DisplayFrame() {
		// Fixed initial size of 1024 by 1500 pixels, with the iframe border removed.
		setWidth("1024px");
        setHeight("1500px");

        this.iframe = IFrameElement.as(getElement());
        this.iframe.setFrameBorder(0);
	}
	
	/** Constructor */
	public DisplayFrame(final String url) {
		this();
		setUrl("");
        setUrl(url);
	}
	
	/**
     * @see com.google.gwt.user.client.ui.Frame#onLoad()
     */
	@Override
	protected void onLoad() {
	    super.onLoad();
	    // Polling starts anew each time the frame is attached.
	    waitForLoad();
	}
	
	@Override
	protected void onUnload() {
	    super.onUnload();
	    if (loadTimer != null) {
	        loadTimer.cancel();
	        loadTimer = null;
	    }
	}
    
    /** Wait for the Frame's load complete */
    private void waitForLoad() {
        // Polls every 500 ms after attach. loadComplete runs once, when the check succeeds or
        // throws, and polling stops at that point.
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        loadTimer = new Timer() {
          public void run() { 
                try {
                    if(isLoadComplete(iframe)){
                        loadComplete();
                        cancel();
                    }
                }catch (Exception e) {
                    loadComplete();
                    cancel();
                }
            }
        };
        loadTimer.scheduleRepeating(500);
    }
    
    /** Check if Frame's load is complete */
    private static native boolean isLoadComplete(IFrameElement iframe) /*-{
        var frameWnd = null;
        if(frameWnd == null)
            return false;
        else
            return false;
    }-*/;
    
    /** Get the Frame Content */
    private static native int getContentHeight(IFrameElement iframe) /*-{
        var frameWnd = null;
        if(frameWnd == null)
            return 0;
        else{
        	return 0;
        }
    }-*/;
    
    /** Get the Frame Content */
    private static native int getContentWidth(IFrameElement iframe) /*-{
        var frameWnd = null;
        if(frameWnd == null)
            return 0;
        else{
        	return 0;
        }
    }-*/;
	
	/**
	 * Called from the polling timer once per attach.
	 */
	public abstract void loadComplete();

}
