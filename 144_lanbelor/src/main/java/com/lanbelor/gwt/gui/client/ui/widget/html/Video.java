/*
 * Wraps a video element in a FlowPanel and drives playback and the srcObject property, such as a
 * MediaStream, through that element.
 */
package com.lanbelor.gwt.gui.client.ui.widget.html;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.VideoElement;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.javascript.client.api.media.MediaStream;

public class Video extends FlowPanel {

    public Video() {

        super("video");
    }

    public VideoElement getVideoElement() {

        Element element = this.getElement();
        // The cast holds because the constructor created the root as a video element.
        VideoElement videoElement = (VideoElement) element;

        return videoElement;
    }

    public void setSrcObject(Object object) {

        this.getElement().setPropertyObject("srcObject", object);
    }

    public void setSrcObject(MediaStream mediaStream) {

        this.getElement().setPropertyObject("srcObject", mediaStream);
    }

    public void play() {

        this.getVideoElement().play();
    }

    public void pause() {

        this.getVideoElement().pause();
    }
}
