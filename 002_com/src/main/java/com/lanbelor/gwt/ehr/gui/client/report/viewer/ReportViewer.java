/*
 * Retrieves an XDS document and shows it in a frame, in a new browser window, or through a
 * PreviewListener. load() resets the error display, shows a progress style and calls
 * preRetrieveDocument. XdsRetrieve then passes the response to the private load, which gets the
 * document URL either directly or after a certificate decryption popup. Afterwards attach lays out
 * the main grid as either navigation plus frame or error label, error list and frame. A frame load
 * handler grows the frame to its content height. Language and authorization callbacks are cached
 * here and forwarded to the navigation.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.report.PartialErrorEntry;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchResultListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

public class ReportViewer extends SpiritBorderPanel implements ReportSearchResultListener, LanguageChangeListener, AuthorizationListener {

  /**
   * Starts as two rows by one column; attach resizes it to three rows when partial errors exist.
   */
  private Grid                  main                 = null;
  /**
   * Kept from the last load() call, so a document picked in the navigation is retrieved with the
   * same purpose.
   */
  private PurposeOfTransaction  purposeOfTransaction = null;
  private ReportViewerNavigation reportNavigation     = null;
  private SpiritCollabsibleLabel cLabel               = null;
  private Grid                  errorGrid            = null;
  private Frame                 frame                = null;
  /**
   * When false, there is no load handler and no navigation update, and attach is never called, so
   * this class never puts the frame into the grid; getFrame gives callers access to it.
   */
  private boolean               attachFrame          = true;
  /**
   * The URL last given to the frame; the load handler's browser workaround reads it back.
   */
  private String                url                  = null;
  /**
   * Read from the "internalIFrame" configuration flag; when false, documents open in a new window
   * instead of the frame.
   */
  private boolean               isIFrameViewer       = false;
  /**
   * Direction and language are cached for the decryption popup and the error entries built later.
   */
  private HasDirection.Direction direction            = null;
  private LanguageProperties    language             = null;
  /**
   * Handed to each EhrPortalCallback, so it must be set before load() to take effect.
   */
  private EhrCallbackListener   ehrCallbackListener = null;
  private PreviewListener       previewListener     = null;

  public ReportViewer(Configuration portalConfiguration) {
    this(portalConfiguration, true);
  }

  public ReportViewer(Configuration portalConfiguration, boolean attachFrame) {
    super("5", true);
    try {
      if (portalConfiguration != null) {
        // With a null configuration, or when the lookup throws, the viewer keeps the new-window
        // default.
        isIFrameViewer = portalConfiguration.getBooleanValue(new String[] { "Document Display", "General" }, "internalIFrame");
      }
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    this.attachFrame = attachFrame;
    main = new Grid(2, 1);
    main.setSize("1024px", "1420px");
    // The navigation calls back into load() with the stored purpose, and printing acts on this
    // viewer's frame.
    reportNavigation = new ReportViewerNavigation(portalConfiguration) {
      @Override
      public void displayDocument(DocumentClientDto document, ReportListEntryLayout layout, ReportSubmissionListener reportSubmissionListener,
                                  FormSubmissionListener formSubmissionListener) {
        ReportViewer.this.load(document, ReportViewer.this.purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
      }

      @Override
      public void printDocument() {
        IFrameElement iframe = IFrameElement.as(ReportViewer.this.frame.getElement());
        ReportViewer.this.printIframeContent(iframe);
      }
    };
    errorGrid = new Grid(1, 2);
    errorGrid.setCellPadding(0);
    errorGrid.setCellSpacing(0);
    errorGrid.setVisible(false);
    // Clicking the label toggles the error grid, which starts hidden.
    cLabel = new SpiritCollabsibleLabel("Errors") {
      public void onClick(ClickEvent event) {
        errorGrid.setVisible(!errorGrid.isVisible());
      }
    };
    // Blanking the URL on unload means a frame taken out of the grid no longer shows the previous
    // document.
    frame = new Frame() {
      @Override
      public void onUnload() {
        super.onUnload();
        setUrl("about:blank");
      }
    };
    if (attachFrame) {
      frame.addDomHandler(new LoadHandler() {
        @Override
        public void onLoad(LoadEvent event) {
          try {
            Frame f = (Frame) event.getSource();
            IFrameElement iframe = IFrameElement.as(f.getElement());
            // This branch is taken only when the browser name check matches; it reloads the frame
            // through the content window's location.
            if (getBrowserName().indexOf("Microsoft") != -1) {
              // HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-
              // HACK it seems that Internet Explorer has problem with the GWT
              //      embedding a complete url inside the browser leads to a reload of the complete
              //      page and not only of the content of the IFrame. As a workaround re-place the
              //      URL without the '&' but with '&amp;' inside the IE and reload the IFrame.
              String url = getURL();
              url = url.replaceAll("&", "&amp;");
              iframeIEResizeWorkaround(iframe, url);

              // HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-HACK-
              // Because of the reusing of frames the following lines set the height of only if it is 
              // larger as the minimum size of the frame.
            }
            // The content height is the largest of the body's client, offset and scroll heights.
            // Only heights above 1420 grow the frame: 2000 gives "2050px", because 2000 + 50 is
            // added before "px" is appended, while 1300 leaves the size unchanged.
            int iframeContentHeight = iframeResizeHeight(iframe);
            if (iframeContentHeight > 1420) {
              f.setHeight(iframeContentHeight + 50 + "px");
            }
          } catch (Exception e) {
            // Any failure while reading the frame's document is only printed, and the frame keeps
            // its current height.
            e.printStackTrace();
          }
        }
      }, LoadEvent.getType());
    }
    IFrameElement iframe = IFrameElement.as(frame.getElement());
    iframe.setFrameBorder(0);
    // The frame is not in the grid yet; attach places it once a document has been retrieved.
    setWidget(main);
  }

  private void setURL(String url) {
    this.url = url;
  }

  private String getURL() {
    return url;
  }

  public boolean isIFrameViewer() {
    return isIFrameViewer;
  }

  public Frame getFrame() {
    return frame;
  }

  public void load(DocumentClientDto document, PurposeOfTransaction purposeOfTransaction, ReportListEntryLayout layout,
                   ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener) {
    this.purposeOfTransaction = purposeOfTransaction;
    // Without an attached frame the navigation is not told about the document.
    if (attachFrame) {
      reportNavigation.setDisplayDocument(document, layout, reportSubmissionListener, formSubmissionListener);
    }
    // Collapses the label and empties the errors of the previous document before the new request.
    cLabel.close();
    errorGrid.clear();
    if (frame != null) {
      // Taking the frame out leaves cell (0,0) empty, so the progress style can show there.
      main.remove(frame);
    }
    main.getCellFormatter().setStyleName(0, 0, "frame-progress");
    main.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    main.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    EhrXdsRetrReq request = new EhrXdsRetrReq(document);
    request.setPurposeOfTransaction(purposeOfTransaction);
    // preRetrieveDocument answers with a load URI or encryption data, not with the document
    // itself; XdsRetrieve handles the result.
    EhrRS_XdsConsumer.Util.getInstance().preRetrieveDocument(request,
                                                             new EhrRpcWrapper(request, new EhrPortalCallback(new XdsRetrieve(), ehrCallbackListener)));
  }

  class XdsRetrieve implements AsyncCallback<EhrXdsRetrRsp> {

    public XdsRetrieve() {
    }

    @Override
    public void onFailure(Throwable caught) {
      // On failure the frame stays out of the grid, so the viewer shows no document.
      main.getCellFormatter().removeStyleName(0, 0, "frame-progress");
    }

    @Override
    public void onSuccess(EhrXdsRetrRsp result) {
      main.getCellFormatter().removeStyleName(0, 0, "frame-progress");
      // The URL is set on the frame before attach puts the frame back into the grid.
      load(result);
      if (attachFrame) {
        attach(result);
      }
    }
  }

  private void load(EhrXdsRetrRsp result) {
    if (result.isEncrypted()) {
      // The popup uploads the user's certificate to the LoaderServlet, together with the
      // response's store id.
      DigitalEncryptionPopup dep = new DigitalEncryptionPopup(true, GWT.getModuleBaseURL() + "LoaderServlet", "xdsReportDecryptCertificateUpload",
                                                              result.getStoreID(), null);
      dep.addCertificateUploadListener(new DigitalEncryptionListener() {
        public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
          String result = event.getResults();
          // Stripping "amp;" turns escaped ampersands back into "&". "x url=doc?a=1&amp;b=2;"
          // gives "doc?a=1&b=2": the text after "url=" up to the first ";".
          result = result.replaceAll("amp;", "");
          // Skips the four characters of "url=" and keeps the rest, then cuts at the first ';'.
          result = result.substring(result.indexOf("url=") + 4, result.length());
          String url = result.substring(0, result.indexOf(";"));
          // Relative URLs are resolved against the module base URL.
          if (!url.startsWith("http")) {
            url = GWT.getModuleBaseURL() + url;
          }
          // A preview listener takes precedence; otherwise the configuration flag chooses between
          // a new window and the internal frame.
          if (previewListener != null) {
            previewListener.onImagePreviewURL(url);
          } else {
            if (!isIFrameViewer()) {
              Window.open(url, "_blank", "");
            } else {
              setURL(url);
              // Setting an empty URL first makes the next call a real change of the source, even
              // when the URL equals the previous one.
              frame.setUrl("");
              frame.setUrl(getURL());
            }
          }
        }

        public void onSubmitCancel() {
          // Cancelling empties the whole grid, navigation included, until the next attach fills it
          // again.
          main.clear();
        }
      });
      dep.show("decryption", "den.decrypt.private.certificate", language, direction);
      // The popup is switched to decryption with the methods the retrieval response reports.
      dep.decryptMode(result.getEncryptionMethod(), result.getSignatureMethod());
    } else {
      // An unencrypted document already has its load URI in the response and follows the same
      // routing as the decrypted branch.
      String url = result.getPreRetrDocLoadUri();
      if (!url.startsWith("http")) {
        url = GWT.getModuleBaseURL() + url;
      }
      if (previewListener != null) {
        previewListener.onImagePreviewURL(url);
      } else {
        if (!isIFrameViewer()) {
          Window.open(url, "_blank", "");
        } else {
          setURL(url);
          frame.setUrl("");
          frame.setUrl(getURL());
        }
      }
    }
  }

  private void attach(EhrXdsRetrRsp result) {
    ArrayList<XdsQPartialError> errors = result.getPartialErros();
    // With partial errors, the layout shows the label, the error list and the frame, but no
    // navigation.
    if ((errors != null) && (errors.size() != 0)) {
      // One row per error: column 0 is a 20-wide spacer and column 1 holds the entry.
      errorGrid.resize(errors.size(), 2);
      for (int i = 0; i < errors.size(); i++) {
        PartialErrorEntry errorEntry = new PartialErrorEntry(errors.get(i));
        // Each entry is translated at once with the cached language, passing no language code.
        errorEntry.onLanguageChange(null, direction, language);
        errorGrid.getCellFormatter().setWidth(i, 0, "20");
        errorGrid.setWidget(i, 1, errorEntry);
      }
      main.resize(3, 1);
      main.setWidget(0, 0, cLabel);
      main.setWidget(1, 0, errorGrid);
      main.setWidget(2, 0, frame);

      main.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
      main.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT);

      main.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
      main.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
      main.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
    } else {
      // Without errors, the layout is the navigation above the frame.
      main.resize(2, 1);
      main.setWidget(0, 0, reportNavigation);
      main.setWidget(1, 0, frame);
      main.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
      main.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
      main.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
    }
    // Each attach resets the frame to its minimum size; the load handler grows it again if the
    // content is taller.
    frame.setSize("1024px", "1420px");
  }

  @Override
  public void onResult(List<ReportListDocumentEntry> reportListObjects) {
    // Search results only feed the navigation list; nothing is displayed until a document is
    // chosen.
    reportNavigation.setReportListObjects(reportListObjects);
  }

  @Override
  public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
    // The cached values are used later by the popup and the error entries; here only the label
    // text and the navigation are updated.
    this.direction = direction;
    this.language = language;
    if (cLabel != null) {
      cLabel.setText(language.getString("report.view.errors"));
    }
    if (reportNavigation != null) {
      reportNavigation.onLanguageChange(selectedLanguageCode, direction, language);
    }
  }

  @Override
  public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
    // Does the same as onLanguageChange for the first language delivery.
    this.direction = direction;
    this.language = language;
    if (cLabel != null) {
      cLabel.setText(language.getString("report.view.errors"));
    }
    if (reportNavigation != null) {
      reportNavigation.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
    }
  }

  @Override
  public void onAuthorizationLoad(Authorization authorization) {
    if (reportNavigation != null) {
      reportNavigation.onAuthorizationLoad(authorization);
    }
  }

  /**
   * returns a string containing the name of the browser currently in use
   * 
   * @return String
   */
  private native static String getBrowserName() /*-{
	                                                var browserName=navigator.appName;
	                                                return browserName;
	                                                }-*/;

  /**
   * Clears src and then replaces the content window's location, which loads the URL without adding
   * a history entry.
   */
  private native static void iframeIEResizeWorkaround(IFrameElement iframe, String url) /*-{
	                                                                                       iframe.src = '';
	                                                                                       iframe.contentWindow.location.replace(url);
	                                                                                       }-*/;

  private native static int iframeResizeHeight(IFrameElement iframe) /*-{
	                                                                     var clientH = iframe.contentWindow.document.getElementsByTagName('body')[0].clientHeight;
	                                                                     var offsetH = iframe.contentWindow.document.getElementsByTagName('body')[0].offsetHeight;
	                                                                     var scrollH = iframe.contentWindow.document.getElementsByTagName('body')[0].scrollHeight;
	                                                                     var contentHeight = clientH;
	                                                                     if(offsetH > contentHeight) {contentHeight = offsetH;}
	                                                                     if(scrollH > contentHeight) {contentHeight = scrollH;}
	                                                                     return contentHeight;
	                                                                     }-*/;

  /**
   * Prints right away if the frame's document is complete; otherwise it reloads the frame and
   * checks again after 3500 ms, showing an alert if the document is still not complete.
   */
  public native void printIframeContent(IFrameElement iframe) /*-{
	                                                                                                                                                              if(iframe.contentWindow.document.readyState == "complete") {
	                                                                                                                                                              iframe.contentWindow.print();
	                                                                                                                                                              } else {

	                                                                                                                                                              iframe.contentWindow.location.reload();
	                                                                                                                                                              setTimeout( function(){
	                                                                                                                                                              if(iframe.contentWindow.document.readyState == "complete") {
	                                                                                                                                                              iframe.contentWindow.print();
	                                                                                                                                                              } else {
	                                                                                                                                                              alert('Document not loaded yet. Please try again.');
	                                                                                                                                                              }
	                                                                                                                                                              }
	                                                                                                                                                              ,3500 );
	                                                                                                                                                              }
	                                                                                                                                                              }-*/;

  public void setEhrCallbackListener(EhrCallbackListener ehrCallbackListener) {
    this.ehrCallbackListener = ehrCallbackListener;
  }

  /**
   * Read when a retrieval response arrives, so setting it between load() and the response still
   * changes where the URL goes.
   */
  public void setPreviewListener(PreviewListener previewListener) {
    this.previewListener = previewListener;
  }
  
}
