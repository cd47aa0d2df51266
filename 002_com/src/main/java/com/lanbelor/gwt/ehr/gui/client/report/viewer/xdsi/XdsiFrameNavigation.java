/*
 * Shows a one-row control for stepping through the frames of one instance, made of a previous
 * button, a "Multiframe: n / total" label and a next button. initFrameNavigation sets the instance
 * and the frame list and resets to the first frame. Each step reports the newly chosen frame to
 * the registered listener, and without a listener the buttons do nothing.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;

import java.util.List;

public class XdsiFrameNavigation extends Grid {
  /**
   * Zero-based index into frames; the label shows it plus one.
   */
  private int frameCounter = 0;
  private Label labelFrameCounter = null;
  private XdsIInstanceClientDto instance = null;
  private List<XdsIFrameClientDto> frames = null;
  private XdsiNavigationListener listener = null;
  
  public XdsiFrameNavigation() {
    super(1, 3);
    setCellPadding(0);
    setCellSpacing(0);
    Button previousFrame = new Button();
    previousFrame.setText("<");
    previousFrame.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Stops at the first frame, and the counter does not move when no listener is set.
        if ((frameCounter > 0) && (listener != null)) {
          // Pre-decrement so the listener gets the new frame: from counter 2 it receives
          // frames.get(1) and the label shows "2 / n".
          listener.onFrameSelection(instance, frames.get(--frameCounter));
          labelFrameCounter.setText("Multiframe: " + (frameCounter + 1) + " / " + frames.size());
        }
      }
    });
    setWidget(0, 0, previousFrame);
    labelFrameCounter = new Label();
    labelFrameCounter.setStyleName("label_normal");
    setWidget(0, 1, labelFrameCounter);
    Button nextFrame = new Button();
    nextFrame.setText(">");
    nextFrame.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // With 3 frames, counter 2 stops here; frames must already be set by initFrameNavigation.
        if ((frameCounter < (frames.size() - 1)) && (listener != null)) {
          listener.onFrameSelection(instance, frames.get(++frameCounter));
          labelFrameCounter.setText("Multiframe: " + (frameCounter + 1) + " / " + frames.size());
        }
      }
    });
    setWidget(0, 2, nextFrame);
  }
  
  /**
   * Resets to the first frame without telling the listener. An empty list shows "1 / 0", and both
   * buttons then do nothing, because 0 > 0 and 0 < -1 are both false.
   */
  public void initFrameNavigation(XdsIInstanceClientDto instance, List<XdsIFrameClientDto> frames) {
    this.frameCounter = 0;
    this.instance = instance;
    this.frames = frames;
    labelFrameCounter.setText("Multiframe: " + (frameCounter + 1) + " / " + frames.size());
    labelFrameCounter.setStyleName("label_normal");
  }
  
  public void setXdsiNavigationListener(XdsiNavigationListener listener) {
    this.listener = listener;
  }
  
  public void removeXdsiNavigationListener() {
    this.listener = null;
  }
}
