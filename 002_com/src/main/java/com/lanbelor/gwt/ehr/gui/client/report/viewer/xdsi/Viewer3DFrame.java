/*
 * Embeds a remote 3D renderer page in an iframe and drives it through server RPCs tied to one
 * session id. The constructor reads the renderer URLs from configuration, appends the session to
 * the start URL and loads that page into the frame. loadImages asks the server to show documents
 * in that session, and onDetach asks it to stop the session. Every load of the frame page calls
 * the native resize, which stretches the frame to the window.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.SimplePanel;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Viewer3DFrame extends SimplePanel {
  private Frame frame = null;
  /**
   * Sent as the control URL in every request built by loadImages.
   */
  private String visualControl = "http://renderer.example:8080/funworks/renderer/rendering/control";
  private String startUrl = "http://renderer.example:8080/funworks/renderer.html";
  /**
   * Sent only in the stop request built in onDetach.
   */
  private String stopUrl = "http://renderer.example:8080/funworks/renderer/rendering/event";
  /**
   * The same value goes into the iframe's start URL and into every load and stop request, so page
   * and RPCs name one session.
   */
  private String session = null;
  /**
   * Only read through isIFrameViewer; nothing in this class branches on it.
   */
  private boolean isIFrameViewer = true;
  private Logger logger = Logger.getLogger(getClass().toString());
  
  public Viewer3DFrame(Configuration portalConfiguration, String session) {
    setStyleName("imageDisplayDiv");
    this.session = session;
    try {
      // The internal-iframe lookup has its own try block. If one of the three URL lookups throws,
      // it and every URL lookup after it keep their field initializer values.
      isIFrameViewer = portalConfiguration.getBooleanValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D internalIFrame");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    try {
      visualControl = portalConfiguration.getStringValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D control URL");
      startUrl = portalConfiguration.getStringValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D start URL");
      stopUrl = portalConfiguration.getStringValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D stop URL");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    frame = new Frame();
    // resize finds the frame by this fixed id; with two of these panels on one page,
    // getElementById returns only the first.
    frame.getElement().setId("3DFrame");
    // Runs after every page load in the frame, so the height is recomputed once the frame has a
    // position on the page.
    frame.addLoadHandler(new LoadHandler() {public void onLoad(LoadEvent event) {resize();}});
    // Picks the separator for the appended query: "renderer.html" with session "abc" becomes
    // "renderer.html?sId=abc&style=spirit.css", while "page?x=1" becomes
    // "page?x=1&sId=abc&style=spirit.css".
    if (startUrl.contains("?")) {
      startUrl += "&sId=" + session + "&style=spirit.css";
    } else {
      startUrl += "?sId=" + session + "&style=spirit.css";
    }
    // The SafeUri returns startUrl unchanged, so it must run after the session parameters are
    // appended above.
    frame.setUrl(new SafeUri() {public String asString() {return startUrl;}});
    IFrameElement iframe = IFrameElement.as(frame.getElement());
    // Scrolling and border are turned off; the height comes from resize instead.
    iframe.setScrolling("no");
    iframe.setFrameBorder(0);
    add(frame);
  }
  
  public Frame getFrame() {
    return frame;
  }
  
  public boolean isIFrameViewer() {
    return isIFrameViewer;
  }
  
  public void loadImage(DocumentClientDto document) {
    // Wraps the one document in a single-element list so both entry points share loadImages.
    List<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
    documents.add(document);
    loadImages(documents);
  }
  
  public void loadImages(List<DocumentClientDto> documents) {
    // The request carries the session, the portal's currently selected patient, the documents and
    // the control URL.
    EhrTriggerVisualCompareReq req = new EhrTriggerVisualCompareReq(session, PortalMainPanel.getInstance().getSelectedPatient(), documents, visualControl);
    EhrRS_XdsConsumer.Util.getInstance().triggerVisualCompare(req, new EhrRpcWrapper(req, new EhrPortalCallback(new ImageDisplay())));
  }
  
  private class ImageDisplay implements AsyncCallback<EhrTriggerVisualCompareRsp> {
    public ImageDisplay() {
    }
    
    @Override public void onFailure(Throwable caught) {
    }

    @Override public void onSuccess(EhrTriggerVisualCompareRsp result) {
    }
  }
  
  @Override protected void onDetach() {
    super.onDetach();
    // Patient and documents are null because the stop request only needs the session and the stop
    // URL.
    EhrTriggerVisualCompareReq req = new EhrTriggerVisualCompareReq(session, null, null, stopUrl);
    EhrRS_XdsConsumer.Util.getInstance().stopVisualCompare(req, new EhrRpcWrapper(req, new EhrPortalCallback(new AsyncCallback<EhrTriggerVisualCompareRsp>() {
      @Override public void onFailure(Throwable caught) {
        // The outcome of the stop request is only logged at INFO level and changes nothing else.
        logger.log(Level.INFO, "Failed to unload!", caught);
      }
      
      @Override public void onSuccess(EhrTriggerVisualCompareRsp result) {
        logger.log(Level.INFO, "Unload success!");
      }
    })));
  }
  
  // Stretches the 3D frame to the remaining window height, if that is large enough
  public static native int resize() /*-{
    var e = $doc.getElementById('3DFrame'); 
    var h = parseInt($wnd.innerHeight - e.getBoundingClientRect().top - 15);
    if (h > 350) {
      e.height = h; 
    }
    return 1;
  }-*/;
}
