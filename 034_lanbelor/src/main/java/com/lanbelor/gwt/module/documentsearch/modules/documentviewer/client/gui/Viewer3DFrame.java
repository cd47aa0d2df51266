/*
 * Shows a DICOM viewer inside an iframe by one of two paths, chosen by whether a viewer URL is
 * configured. With a viewer URL, it fetches XDS-I data for the first document from the server. It
 * turns the studies, series and instances into JSON and posts them to the viewer's
 * WADOParameterReceiverService. A new session posts through a hidden form into this frame or a new
 * tab; an existing session uses an XHR POST. Without a viewer URL, it needs a selected patient: it
 * points the frame at the start URL with the session id, asks the server to trigger a visual
 * compare, and asks it to stop on detach. The session id and the patient tracked from event-bus
 * events are shared between these paths.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DicomViewer;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

public class Viewer3DFrame extends NamedFrame
{
	/**
	 * Decides whether a new-session load is posted to a "_blank" window instead of this frame;
	 * only loadImage changes it, and a null argument keeps the previous value.
	 */
	private boolean 				isOpenInNewTab		= false;
	
	/**
	 * Called 500 ms after a form is posted to a new tab; a null argument to loadImage never clears
	 * a listener already stored.
	 */
	private Viewer3DCloseListener	closeListener 		= null;
	
  /**
   * Filled from the DicomViewer configuration, apart from session; a non-null viewerUrl selects
   * the XDS-I path in loadImages and makes onDetach skip the stop request.
   */
  private String        viewerUrl           = null,
                        visualControl       = null, 
  											  startUrl						= null, 
  											  stopUrl							= null, 
                        session             = null;
  
  
  /**
   * Latest patient from either a PatientProvideEvent reply or a PatientSelectionEvent; only the
   * visual-compare path in loadImages uses it.
   */
  private EhrPatientClientDto selectedPatient     = null;
  
  protected SpiritGwtLogger logger = ((ClientFactory)GWT.create(ClientFactory.class)).getLogger();
  
  public Viewer3DFrame()
  {
    this("3DFrame");
  }
  
  public Viewer3DFrame(String name)
  {
    super(name);
    // The DOM id is always "3DFrame", whatever frame name was passed in.
    this.getElement().setId("3DFrame");
    
    // After each page load in the frame, the host window's onresize handler is run so the page
    // recomputes its layout for the new content.
    addLoadHandler(new LoadHandler()
    {
      @Override
      public void onLoad(LoadEvent event)
      {
        resize();
      }
    });
    
    final IFrameElement iframe = IFrameElement.as(this.getElement());
    iframe.setScrolling("no");
    iframe.setFrameBorder(0);
    
		ClientFactory         cf          = GWT.create(ClientFactoryImpl.class);
		EventBus              eventBus    = cf.getEventBus();
		
		// The source-scoped handler is added before the PatientRequestEvent is fired, so a reply
		// delivered during fireEvent is not missed.
		eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler()
		{
			@Override
			public void onPatientProvide(PatientProvideEvent event)
			{
				selectedPatient = event.getPatient();
			}
		});
		eventBus.fireEvent(new PatientRequestEvent(this));
    
		// Later global selections overwrite the patient, so whichever event arrives last wins.
		eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler()
    {
      @Override
      public void onPatientSelection(PatientSelectionEvent event)
      {
        selectedPatient = event.getPatient();
      }
    });
  }
  
  /**
   * Every call overwrites all four URLs, null values included; loadImages reads them, so the
   * config has to be set before images are loaded.
   */
  public void setDicomViewerConfig(DicomViewer dicomViewerConfig) throws Exception
  {
    if (dicomViewerConfig == null)
      throw new Exception("DicomViewerConfig not existing!");
    
    this.viewerUrl           = dicomViewerConfig.getViewerUrl();
    this.visualControl       = dicomViewerConfig.getVisualControlUrl();
    this.startUrl            = dicomViewerConfig.getVisualStartUrl();
    this.stopUrl             = dicomViewerConfig.getVisualStopUrl();
  }
  
  public EhrPatientClientDto getSelectedPatient()
  {
    return selectedPatient;
  }
  
  /**
   * Wraps one document into a list; the close listener is replaced when a non-null one is given or
   * when none is stored yet.
   */
  public void loadImage(DocumentClientDto document, boolean isNewSession, Boolean isOpenInNewTab, Viewer3DCloseListener closeListener)
  {
    if(isOpenInNewTab != null)
      this.isOpenInNewTab = isOpenInNewTab;
    
    if(closeListener != null || this.closeListener == null)
    	this.closeListener = closeListener;
    
    List<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
    documents.add(document);
    
    loadImages(documents, isNewSession);
  }
  
  public void loadImages(List<DocumentClientDto> documents, boolean isNewSession)
  {
    logger.debug("loadImages isNewSession " + isNewSession);
    if (isNewSession)
    {
      // A new session id comes from the page's uuid function; when isNewSession is false, the id
      // from the previous session is reused.
      session = uuid("","");
    }
    
    logger.debug("loadImages viewerUrl " + viewerUrl);
    // Direct url, go to XDSi
    if(viewerUrl != null)
    {
    	// Request the data from XDSi
    	EhrXdsRetrReq  request= new EhrXdsRetrReq(documents.get(0));
    	// Only the first document is retrieved, with its own XDS consumer; other list entries are
    	// ignored on this path.
    	request.setXdsConsumer(documents.get(0).getUsedXdsCons());
      // XdsiLoad carries isNewSession so that createJsonData can choose between a form submit and
      // an XHR POST.
      EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIData(request, new EhrPortalCallback<EhrXdsIRetrRsp>(new XdsiLoad(isNewSession)));
    }
    else
    {
    	// Without a known patient, the compare request is not sent and nothing is shown.
    	if(this.selectedPatient == null)
    		return;
    	
      if (isNewSession)
      {
      	final String startSession;
        // The session id and style are appended as query parameters, for example "/start" becomes
        // "/start?sId=<session>&style=spirit.css", while "/start?x=1" gets "&sId=...".
        if (startUrl.contains("?"))
        	startSession = startUrl + "&sId=" + session + "&style=spirit.css";
        else
        	startSession = startUrl + "?sId=" + session + "&style=spirit.css";
        
        // Only a new session navigates the frame to the start page; an existing session keeps the
        // loaded page and only sends the compare request.
        setUrl(new SafeUri()
        {
          @Override
          public String asString()
          {
            return startSession;
          }
        });
      }
      
      // Sends the session, the patient, every document and the visual control URL.
      EhrTriggerVisualCompareReq  req = new EhrTriggerVisualCompareReq(session, selectedPatient, documents, visualControl);
      EhrRS_XdsConsumer.Util.getInstance().triggerVisualCompare(req, new EhrPortalCallback<EhrTriggerVisualCompareRsp>(new ImageDisplay()));
    }
  }
  
  /**
   * Callback for the compare trigger; only a failure has an effect, which is to log it.
   */
  private class ImageDisplay implements AsyncCallback<EhrTriggerVisualCompareRsp>
  {
    public ImageDisplay()
    {
      super();
    }

    @Override
    public void onFailure(Throwable caught)
    {
    	logger.error("ImageDisplay", caught);
    }
    
    @Override
    public void onSuccess(EhrTriggerVisualCompareRsp result)
    {
    	
    }
  }
  
  /**
   * Callback for the XDS-I retrieval; it remembers isNewSession for the display step.
   */
  private class XdsiLoad implements AsyncCallback<EhrXdsIRetrRsp>
   {
	   private boolean 	isNewSession 	= false;
   
   public XdsiLoad(boolean isNewSession)
   {
     this.isNewSession = isNewSession;
   }
   
   @Override
   public void onFailure(Throwable caught)
   {
   	logger.error("XdsiLoad", caught);
   }

   /**
    * @param result to display
    */
   @Override
   public void onSuccess(EhrXdsIRetrRsp result)
   {
   	createJsonData(result, isNewSession);
   }
  }
  
  /**
   * Builds the viewer parameters from the XDS-I response and delivers them: by XHR for an existing
   * session, or by a hidden form for a new one.
   */
  private void createJsonData(EhrXdsIRetrRsp result, boolean isNewSession)  
	{
  	logger.debug("createJsonData " + result.getResponseData());
  	logger.debug("createJsonData Base64Assertion: " + result.getBase64Assertion());
		String 				           imageRetrieveUrl;
		XdsIClientDto                  xdsi 			= result.getResponseData(); 
		
		// A response without studies displays nothing and returns silently.
		if (xdsi.getStudies() == null || xdsi.getStudies().isEmpty())
		{
			logger.debug("createJsonData no studies");
			return;
		}

		// The patient ID sent to the viewer comes from the response's KOS info, not from
		// selectedPatient.
		String patientID = xdsi.getKosInfo().getPatientID();
		logger.debug("createJsonData patientID: " + patientID);
		List<XdsIStudyClientDto>       selectGiveStudies     = xdsi.getStudies(); 
		logger.debug("createJsonData studies: " + selectGiveStudies);
		
		JSONObject jsonData = new JSONObject();
		// The overload fills jsonData and returns the retrieve URL; null means no instance had
		// frames, so nothing is sent.
		imageRetrieveUrl = createJsonData(selectGiveStudies, jsonData);
		if (imageRetrieveUrl == null)
      return;	
		
      //Repository UID, that was used for loading that document
       if (imageRetrieveUrl.startsWith("rad69"))
       {
         // For RAD-69 retrieval, top-level repository, home and assertion entries are added next
         // to "studies", each only when non-empty.
         if (result.getRepositoryUID() != null && !result.getRepositoryUID().isEmpty())
         {
           jsonData.put("repository", new JSONString(result.getRepositoryUID()));
         }
       
         //Gateway Url or Home community ID
         if (result.getHomeCommunityID() != null && !result.getHomeCommunityID().isEmpty())
         {
           jsonData.put("home", new JSONString(result.getHomeCommunityID()));
         }
         
         if (result.getBase64Assertion()!= null && !result.getBase64Assertion().isEmpty())
         {
          jsonData.put("assertion", new JSONString(result.getBase64Assertion()));
         }
       }
       
       logger.debug("createJsonData imageRetrieveUrl: " + imageRetrieveUrl);
       logger.debug("createJsonData jsonData: " + jsonData);
       logger.debug("createJsonData isNewSession " + isNewSession);
		// An existing session is already shown, so the parameters are posted in the background and
		// the frame keeps its page; a RequestException is shown in an alert.
		if (!isNewSession)
		{
			try
			{
				logger.debug("createJsonData postLoad");
				postLoad(imageRetrieveUrl, patientID, jsonData);
			} 
			catch (RequestException e)
			{
				Window.alert(e.getMessage());
			}
		} 
		else
		{
			ViewerDisplayFormPanel 	formPanel 		= new ViewerDisplayFormPanel(this);
			
			// A new tab uses a form targeting "_blank"; otherwise the form targets this named
			// frame.
			if(isOpenInNewTab)
			{
				formPanel = new ViewerDisplayFormPanel("_blank");
				logger.debug("createJsonData ViewerDisplayFormPanel(_blank)");
			}
			else
			{
				formPanel = new ViewerDisplayFormPanel(this);
				logger.debug("createJsonData ViewerDisplayFormPanel(this)");
			}
			
			try
      {
			  // initForm attaches the form to the page and submits it.
			  formPanel.initForm(imageRetrieveUrl, patientID, jsonData);
			  formPanel.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler()
			  {
			    @Override
			    public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
			    {
			      logger.error("FormPanel SubmitCompleteEvent " + event.getResults());
			    }
			  });
			  // The form is detached right after submit so that hidden forms do not pile up in the
			  // parent across loads.
			  formPanel.removeFromParent();
			  // The listener runs only for new-tab loads, 500 ms later, giving the submission time
			  // to start first.
			  if (this.closeListener != null && isOpenInNewTab)
        {
          Timer t = new Timer()
          {
            @Override
            public void run()
            {
              closeListener.onClose();
            }
          };
          t.schedule(500);
        }
			}
			catch(Exception e)
			{
			  logger.error("Submitting FormPanel failed! ", e);
			}
		}
	}
  
  /**
   * Picks the JSON layout from the first frame URL found: a URL starting with "rad69" selects the
   * RAD-69 layout, and anything else, null included, the WADO layout. The URL returned is the one
   * the chosen builder finds.
   */
  private String createJsonData(List<XdsIStudyClientDto> selectGiveStudies, JSONObject jsonData)
  {
    String imageRetrieveUrl = getImageRetrieveURL(selectGiveStudies);
    
    if (imageRetrieveUrl != null && imageRetrieveUrl.startsWith("rad69"))
    {
      return createRAD69JsonData(selectGiveStudies, jsonData);
    }
    
    return createWADOJsonData(selectGiveStudies, jsonData);
  }
  
  /**
   * Returns the WADO URL of the first frame of the first instance with frames, in study, series
   * and instance order, or null if there is none; series whose instance list is null are skipped.
   */
  private String getImageRetrieveURL(List<XdsIStudyClientDto> selectGiveStudies)
  {
    String imageRetrieveUrl = null;
    
    for (XdsIStudyClientDto study : selectGiveStudies)
    {
      ArrayList<XdsISeriesClientDto> selectedSeries = study.getSeries();
      
      for (XdsISeriesClientDto serie : selectedSeries)
      {
        List<XdsIInstanceClientDto> instances = serie.getInstances();
        
        if (instances == null)
        {
          continue;
        }
        for (XdsIInstanceClientDto instance : instances)
        {
          if (imageRetrieveUrl != null)
            continue;
          
          List<XdsIFrameClientDto> frames = instance.getFrames();
          
          if (frames != null && !frames.isEmpty())
          {
            imageRetrieveUrl = frames.get(0).getWadoUrl();
          }
        }
      }
    }
    
    return imageRetrieveUrl;
  }
  
  /**
   * Builds {studyUID: {seriesUID: [sopUID, ...]}}. For example, study S with series A holding i1
   * and i2 gives {"S":{"A":["i1","i2"]}}. A series with a null instance list gets no key, and an
   * empty list gives an empty array.
   */
  private String createWADOJsonData(List<XdsIStudyClientDto> selectGiveStudies, JSONObject jsonData)
  {
    String imageRetrieveUrl = null;
    
    for (XdsIStudyClientDto study : selectGiveStudies)
    {
      JSONObject jsonStudy  = new JSONObject();
      
      ArrayList<XdsISeriesClientDto> selectedSeries = study.getSeries();
      
      for (XdsISeriesClientDto serie : selectedSeries)
      {
        // The index restarts per series, so each series array is packed from 0.
        int             arrayIndex      = 0;
        JSONArray       sopInstanceArray= new JSONArray();
        
        List<XdsIInstanceClientDto> instances = serie.getInstances();
        
        if (instances == null)
        {
          continue;
        }
        for (XdsIInstanceClientDto instance : instances)
        {
          // Every instance UID is added even after a URL is found; the continue below skips only
          // the frame lookup.
          sopInstanceArray.set(arrayIndex++, new JSONString(instance.getSOPInstanceUID()));
        
          if (imageRetrieveUrl != null)
            continue;
          
          List<XdsIFrameClientDto> frames = instance.getFrames();
          
          if (frames != null && !frames.isEmpty())
          {
            imageRetrieveUrl = frames.get(0).getWadoUrl();
          }
        }
        
        jsonStudy.put(serie.getSeriesInstanceUID(), sopInstanceArray);
      }
      
      jsonData.put(study.getStudyInstanceUID(), jsonStudy);
    }
    
    return imageRetrieveUrl;
  }
  
  /**
   * Builds {"studies":{studyUID:{"series":{seriesUID:{"sopInstanceUids":[...], retrieveAET,
   * repositoryUniqueId, homeCommunityId, retrieveLocation}}}}}. Unlike the WADO layout, it returns
   * the URL of the last frame seen, and a series with null instances still gets an entry with an
   * empty array.
   */
  private String createRAD69JsonData(List<XdsIStudyClientDto> selectGiveStudies, JSONObject jsonData)
  {
    String imageRetrieveUrl = null;
    JSONObject jsonObjectStudies = new JSONObject();
    
    for (XdsIStudyClientDto study : selectGiveStudies)
    {
      JSONObject jsonObjectStudy = new JSONObject();
      jsonObjectStudies.put(study.getStudyInstanceUID(), jsonObjectStudy);
      
      JSONObject jsonObjectSeries = new JSONObject();
      
      ArrayList<XdsISeriesClientDto> selectedSeries = study.getSeries();
      
      for (XdsISeriesClientDto serie : selectedSeries)
      {
        JSONObject jsonObjectSerie = new JSONObject();
        jsonObjectSeries.put(serie.getSeriesInstanceUID(), jsonObjectSerie);
        
        int             arrayIndex      = 0;
        JSONArray       sopInstanceArray= new JSONArray();
        
        List<XdsIInstanceClientDto> instances = serie.getInstances();
        
        if (instances != null)
        {
          for (XdsIInstanceClientDto instance : instances)
          {
            sopInstanceArray.set(arrayIndex++, new JSONString(instance.getSOPInstanceUID()));
            
            List<XdsIFrameClientDto> frames = instance.getFrames();
            
            if (frames != null && !frames.isEmpty())
            {
              imageRetrieveUrl = frames.get(0).getWadoUrl();
              
              // Each per-series attribute comes from the first frame in that series that supplies
              // it; later frames do not overwrite it.
              if(jsonObjectSerie.get("retrieveAET") == null && frames.get(0).getRetrieveAET() != null)
                jsonObjectSerie.put("retrieveAET", new JSONString(frames.get(0).getRetrieveAET()));
              
              if(jsonObjectSerie.get("repositoryUniqueId") == null && frames.get(0).getRetrieveLocationUID() != null)
                jsonObjectSerie.put("repositoryUniqueId", new JSONString(frames.get(0).getRetrieveLocationUID()));
              
              if(jsonObjectSerie.get("homeCommunityId") == null && frames.get(0).getHomeCommunityID() != null)
                jsonObjectSerie.put("homeCommunityId", new JSONString(frames.get(0).getHomeCommunityID()));
              
              if(jsonObjectSerie.get("retrieveLocation") == null && imageRetrieveUrl != null)
                jsonObjectSerie.put("retrieveLocation", new JSONString(imageRetrieveUrl));
              
            }
          }
        }
        
        jsonObjectSerie.put("sopInstanceUids", sopInstanceArray);
      }
      
      jsonObjectStudy.put("series", jsonObjectSeries);
    }
    
    jsonData.put("studies", jsonObjectStudies);
    
    return imageRetrieveUrl;
  }

  /**
   * Hidden POST form aimed at the viewer's WADOParameterReceiverService, targeting either this
   * frame or a named window such as "_blank".
   */
  class ViewerDisplayFormPanel extends FormPanel
  {
    public ViewerDisplayFormPanel(NamedFrame frame)
    {
      super(frame);
      this.setAction(viewerUrl + "/WADOParameterReceiverService");
      this.setMethod(FormPanel.METHOD_POST);
      // One pixel high, so the attached form takes almost no space in the layout.
      this.setHeight("1");
    }
    
    public ViewerDisplayFormPanel(String target)
    {
      super(target);
      this.setAction(viewerUrl + "/WADOParameterReceiverService");
      this.setMethod(FormPanel.METHOD_POST);
      this.setHeight("1");
    }
    
    /**
     * Sends four hidden fields, sId, aet with the retrieve URL, patID and objs with the JSON text.
     * These are the same names postLoad uses, so the receiver gets the same parameters on both
     * paths.
     */
    public void initForm(String wado, String patient, JSONObject json)
    {
      Grid g = new Grid(1, 4);
      g.setCellPadding(0);
      g.setCellSpacing(0);
      
      TextBox sId = new TextBox();
      sId.setText(session);
      sId.setName("sId");
      sId.setVisible(false);
      TextBox aet = new TextBox();
      aet.setText(wado);
      aet.setName("aet");
      aet.setVisible(false);
      TextBox patID = new TextBox();
      patID.setText(patient);
      patID.setName("patID");
      patID.setVisible(false);
      TextBox objs = new TextBox();
      objs.setText(json.toString());
      objs.setName("objs");
      objs.setVisible(false);
      
      g.setWidget(0, 0, sId);
      g.setWidget(0, 1, aet);
      g.setWidget(0, 2, patID);
      g.setWidget(0, 3, objs);
      
      // Clearing first keeps fields from a previous init from being submitted twice.
      clear();
      add(g);
      ((Div) Viewer3DFrame.this.getParent()).add(this);
      // The form is added to the frame's parent, which must be a Div or the cast fails, before
      // submit(), because a browser submits only forms attached to the document.
      submit();
      
      logger.debug("dicom viewer form submit");
    }
  }
  
  /**
   * Background version of the form submit: the same four fields, URL-encoded into a form body and
   * sent asynchronously. The response is only logged, and a RequestException from sendRequest goes
   * to the caller.
   */
  private void postLoad(String wado, String patID, JSONObject json) throws RequestException
  {
    logger.debug("postLoad");
    RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, viewerUrl + "/WADOParameterReceiverService");
    builder.setHeader("Access-Control-Allow-Origin", "*");
    builder.setHeader("Content-type", "application/x-www-form-urlencoded");
    
    String request = "sId=" + URL.encodeQueryString(session);
    request += "&aet=" + URL.encodeQueryString(wado);
    request += "&patID=" + URL.encodeQueryString(patID);
    request += "&objs=" + URL.encodeQueryString(json.toString());
    
    builder.sendRequest(request, new RequestCallback()
    {
      @Override
      public void onResponseReceived(Request request, Response response)
      {
        logger.debug("postLoad onResponseReceived");
      }
      
      @Override
      public void onError(Request request, Throwable exception)
      {
        logger.error("postLoad onError", exception);
      }
    });
  }
  
  /**
   * Only the visual-compare path has server-side state, so only it sends a stop request for the
   * current session when the frame leaves the page.
   */
  @Override
  protected void onDetach()
  {
    super.onDetach();
    
    if(viewerUrl != null)
      return;
    
    // The stop request needs no patient or documents; stopUrl takes the place of the control URL.
    EhrTriggerVisualCompareReq  req       = new EhrTriggerVisualCompareReq(session, null, null, stopUrl);
    EhrRS_XdsConsumer.Util.getInstance().stopVisualCompare(req, new EhrPortalCallback<EhrTriggerVisualCompareRsp>(new AsyncCallback<EhrTriggerVisualCompareRsp>()
    {
      @Override
      public void onFailure(Throwable caught)
      {
        logger.error("Failed to unload!", caught);
      }
      
      @Override
      public void onSuccess(EhrTriggerVisualCompareRsp result)
      {
        logger.debug("Unload success!");
      }
    }));
  }
  
  /**
   * Runs the host window's onresize handler; used by the frame's load handler.
   */
  public static native void resize() /*-{
		$wnd.window.onresize();
	}-*/;
	
  /**
   * Delegates to a uuid function defined on the host page, passing the second argument with its
   * hyphens removed.
   */
  public static native String uuid(String first, String second) /*-{
		return $wnd.uuid(first, second.replace(/-/g, ''));
	}-*/;
}
