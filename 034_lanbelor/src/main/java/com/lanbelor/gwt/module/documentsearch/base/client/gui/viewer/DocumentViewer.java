/*
 * Shows one selected document in a GWT Material panel and runs the toolbar around it: print,
 * download, share, resubmit, import/export, new tab, maximize and close. Callers configure it
 * through setModuleConfig and onLanguageChange, then call a view overload. That path may first go
 * through a KBS request and ends in _view, which stores the selection, picks panel styles from the
 * deep-link parameters and routes by MIME type to an image, text, frame, video or download
 * renderer. Printing uses hidden frames kept under iconPrint or, under a Trident user agent, a PDF
 * object that calls back through a global printTrigger function.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.dom.client.ObjectElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.media.client.Video;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffRequest;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsTiffResponse;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.gwt.base64.client.SpiritBase64Decoder;
import com.lanbelor.gwt.base64.client.SpiritBase64Encoder;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSCreationListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.kbs.KBSRequest;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.DocumentShareWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.DocumentViewerResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class creates the document viewer panel.
 */
public class DocumentViewer extends Composite implements LanguageListener
{
	interface DocumentViewerUiBinder extends UiBinder<IsWidget, DocumentViewer> {}
	
	/**
	 * Created once by deferred binding and shared by all viewer instances.
	 */
	private static DocumentViewerUiBinder uiBinder = GWT.create(DocumentViewerUiBinder.class);

	/**
	 * With provided = true, UiBinder takes this bundle instead of creating one, so the constructor
	 * must assign it before createAndBindUi runs.
	 */
	@UiField(provided = true) DocumentViewerResource resources = null;
	
	@UiField MaterialPanel viewToolbar = null;
	/**
	 * Column whose style names set the viewer's size and position; _view, maximize, close and
	 * fullscreen swap these names to change the layout.
	 */
	@UiField MaterialColumn viewPanel = null;
	
	/**
	 * Holds the overlay and content Divs. For a DICOM document a study/series dropdown is also
	 * inserted at index 0, which _view detects and removes when the next document is shown.
	 */
	@UiField  MaterialPanel viewContent = null;
	/**
	 * Only ever receives inner text: the deprecated-status label or an empty string.
	 */
	@UiField Div overlay = null;
	/**
	 * Single slot for the rendered document; every renderer clears it before adding its widget, so
	 * only one view is shown at a time.
	 */
	@UiField Div content = null;
	
	/**
	 * Toolbar icons. Several are taken out with removeFromParent when a permission or option is
	 * missing, and no code adds them back, so such a removal lasts for this viewer's lifetime.
	 */
	@UiField MaterialIcon iconShareALink = null;
	@UiField MaterialIcon iconResubmit2xds = null;
	@UiField MaterialIcon iconDataImport = null;
	@UiField MaterialIcon iconDataExport = null;
	/**
	 * Also serves as the parent of the hidden download frame, so clearing this icon discards the
	 * frame.
	 */
	@UiField MaterialIcon iconDownload = null;
	/**
	 * Also serves as the parent of hidden print frames, so clearing this icon discards them.
	 */
	@UiField MaterialIcon iconPrint = null;
	/**
	 * Shows the decoded info text passed to fullscreen, or is removed when there is none.
	 */
	@UiField MaterialLabel deeplinkInfo = null;
	@UiField MaterialIcon icon3D = null;
	@UiField MaterialIcon iconFolder = null;
	/**
	 * Shows the label of the chosen DICOM series.
	 */
	@UiField MaterialLabel dicomDescription = null;
	@UiField MaterialIcon multiImagePrevious = null;
	/**
	 * Shows the position as index + 1 over the image count, e.g. 2/3.
	 */
	@UiField MaterialLabel multiImageCounter = null;
	@UiField MaterialIcon multiImageNext = null;
	/**
	 * Shown inline only when the urn:ts-noebis:elgaSOO slot's first value is "1" and the
	 * format-code rule in _view matches.
	 */
	@UiField Div soo = null;
	@UiField MaterialIcon iconNewTab = null;
	@UiField MaterialIcon iconMaximize = null;
	@UiField MaterialIcon iconClose = null;

	/**
	 * Query parameters of a deep-link entry, each key mapped to its values. Null means the viewer
	 * sits in the normal search page, which selects the plain panel styles. Code reads the first
	 * value of a present key with get(0), so every present key is expected to carry at least one
	 * value.
	 */
	private Map<String, ArrayList<String>> deepLinkParameters = null;
	/**
	 * Released and nulled in reset.
	 */
	private HandlerRegistration shortcutHandler = null;
		
	/**
	 * Set only by the row-based view overload; export prefers it over selectedPatient as the
	 * patient of an import request.
	 */
	private EhrPatientClientDto sourcePatient = null;
	private EhrPatientClientDto selectedPatient = null;
	/**
	 * Non-null only when the document came from a table row. The 3D button, DICOM moves and the
	 * ELGA context used by the import rules depend on it.
	 */
	private DocumentTableRow selectedDocumentsRowToView = null;
	private DocumentClientDto selectedDocumentToView = null;
	private DocumentViewerListener listener = null;
	
	/**
	 * Null until onLanguageChange runs. Maximize, close, the restore branch of _view,
	 * automaticDownload, displayError for non-HTML text and viewText errors read labels from it
	 * without a null check, so a language event must arrive before those are triggered.
	 */
	private LanguageEvent languageEvent = null;
	private boolean isShareSelectionActive = false;
	/**
	 * First of the configured resubmit destinations; when none exist it stays null and the
	 * resubmit icon is removed.
	 */
	private DocumentSubmitDestination reSubmitDestination = null;
	private List<DocumentSearchDestination> searchDestinations = null;
	/**
	 * When set, documents from the matching XDS consumer or destination context are shown only
	 * after a successful KBS request.
	 */
	private String kbsContext = null; 
	
	/**
	 * Selects the window-name argument used by the new-tab button.
	 */
	private boolean isExternViewNewTab = true;
	
	/**
	 * Appended as renderType to loader URIs when a document is displayed in a frame (display type)
	 * or printed as handling type 1 (print type). The value "PDF" also decides whether the print
	 * button prints the visible frame or loads a separate rendering.
	 */
	private String cdaDisplayType = null;
	private String cdaPrintType = null;
	/**
	 * Used only under a Trident user agent. At most one such object element is kept in the page;
	 * the previous one is removed before a new one is created.
	 */
	private ObjectElement IEObjectPrint = null;
	
	/**
	 * Built per DICOM document once its XDS-I data arrives; while null the folder button does
	 * nothing.
	 */
	private MaterialDropDown studySeriesDropDown = null;
	/**
	 * Loader URIs of the current TIFF pages or DICOM series images, the zero-based index of the
	 * image on screen, and the image count.
	 */
	private List<String> multiImageLoaderURIs = null;
	private int multiImageIndex = 0;
	private int multiImageCount = 0;
	
	/**
	 * Set in setModuleConfig; supplies permissions, the logged-in user and the presenter, so
	 * resubmit, export and the import rules need setModuleConfig to have run.
	 */
	private Module module = null;
	
	/**
	 * Created only when allowShare is granted; otherwise the share icon is removed.
	 */
	private DocumentShareWindow shareSelectionWindow = null;
	
	/**
	 * Set through deactivateOptions. When true, deep-link layouts use the extended-patient styles
	 * and the import rules take the extended-search branch.
	 */
	private boolean isExtendedPatientSearch = false;
	
	protected SpiritGwtLogger logger = ((ClientFactory)GWT.create(ClientFactory.class)).getLogger();

	/**
	 * Constructor. Creates with the standard resource the document viewer.
	 */
	public DocumentViewer()
	{
		// Delegates with the default resource bundle produced by deferred binding.
		this((DocumentViewerResource)GWT.create(DocumentViewerResource.class));
	}

	/**
	 * Constructor. Creates with the tranfered resource the document viewer.
	 * @param resources
	 */
	public DocumentViewer(DocumentViewerResource resources)
	{
		this.resources = resources;
		
		// The GSS sheet is injected before binding so the style names added below resolve to real
		// rules; ensureInjected does nothing when the sheet is already in the page.
		this.resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		this.viewContent.getElement().setId("viewContent");
		this.viewContent.addStyleName("themeColorBBorder");
		
		this.iconShareALink.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Uses the patient and document stored by the last _view.
				shareSelectionWindow.open(selectedPatient, selectedDocumentToView);
			}
		});
		
		this.iconResubmit2xds.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				askForResubmit(reSubmitDestination);
			}
		});
		
		this.iconDataImport.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The MIME type picks the action: DICOM starts a DICOM move through the table row,
				// any other type opens the dialog for an import into the local record.
				String mimeType = selectedDocumentToView.getMimeType();
				boolean isDicomDocument = mimeType.equalsIgnoreCase("application/dicom");
				
				if(isDicomDocument)
					askForImageImport();
				else
					askForDocumentImport(selectedDocumentToView);
			}
		});
		
		this.iconDataExport.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Only DICOM documents have an export action; clicks for other types do nothing.
				String mimeType = selectedDocumentToView.getMimeType();
				boolean isDicomDocument = mimeType.equalsIgnoreCase("application/dicom");
				
				if(isDicomDocument)
					askForImageExport();		
			}
		});
		
		this.iconDownload.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				download(selectedDocumentToView);
			}
		});
		
		this.iconPrint.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Removes hidden frames from an earlier print and disables the icon so a second
				// click cannot start a parallel print. It is turned back on when a print is
				// triggered, when the load wait gives up, or when an exception occurs here.
				iconPrint.clear();
				iconPrint.setEnabled(false);
				
				try
				{
					// XML with handling type 1 is already rendered in the visible contentFrame:
					// with print type "PDF" a separate PDF rendering is loaded and printed,
					// otherwise that frame is printed directly. Other XML and all remaining types
					// load their own loader URI into a hidden frame.
					if(selectedDocumentToView.getMimeType().equals("text/xml") == true)
					{
						if(selectedDocumentToView.getDocHandlingType().equals(1) == true)
						{
							if(cdaPrintType != null && cdaPrintType.equals("PDF") == true)
							{
								loadAndPrint(5000);
							}
							else
							{
								printFrame("contentFrame");
								
								iconPrint.setEnabled(true);
							}
						}
						else
						{
							loadAndPrint(2000);
						}
					}
					else if(selectedDocumentToView.getMimeType().equals("image/tiff") == true)
					{
						// TIFF prints one page at a time: only the page at multiImageIndex is
						// loaded, e.g. the second page when the counter shows 2/3.
						loadAndPrint(2000, multiImageLoaderURIs.get(multiImageIndex));
					}
					else
					{
						loadAndPrint(2000);
					}
				}
				catch(Exception e)
				{
					// Any exception in these branches is logged and the icon re-enabled so the
					// user can retry.
					GWT.log("", e);
					
					iconPrint.setEnabled(true);
				}
			}
		});
		
		this.icon3D.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The row form is preferred so the listener receives the table context when the
				// document came from a row.
				if(selectedDocumentsRowToView != null)
				{
					listener.activateExternalDicomViewer(new DocumentViewEvent(selectedPatient, selectedDocumentsRowToView, false));
				}
				else if(selectedDocumentToView != null)
				{
					listener.activateExternalDicomViewer(new DocumentViewEvent(selectedPatient, selectedDocumentToView, false));
				}
			}
		});
		
		this.iconFolder.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
				
				// No dropdown exists until XDS-I data has arrived for a DICOM document.
				if(studySeriesDropDown == null)
					return;
				
				studySeriesDropDown.setVisibility(Style.Visibility.VISIBLE);
				
				// The folder icon type doubles as the open/closed state: FOLDER means the dropdown
				// is hidden and a click shows it, FOLDER_OPEN means a click hides it. Choosing a
				// series resets the icon to FOLDER.
				if(iconFolder.getIconType() == IconType.FOLDER)
				{
					iconFolder.setIconType(IconType.FOLDER_OPEN);
					studySeriesDropDown.setVisibility(Style.Visibility.VISIBLE);
				}
				else
				{
					iconFolder.setIconType(IconType.FOLDER);
					studySeriesDropDown.setVisibility(Style.Visibility.HIDDEN);
				}
			}
		});
		
		this.multiImagePrevious.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The index is zero-based and stops at 0. With three images at index 1, a click
				// moves to index 0, shows "1/3", loads the first URI and disables previous; next
				// is re-enabled because a later image now exists.
				if(0 < multiImageIndex)
				{
					multiImageIndex--;
					multiImageNext.setEnabled(true);
					multiImageCounter.setText((multiImageIndex + 1) + "/" + multiImageCount);
					multiImageCounter.setDisplay(Display.INLINE_BLOCK);
					
					viewImage(multiImageLoaderURIs.get(multiImageIndex));
					
					if(multiImageIndex == 0)
					{
						multiImagePrevious.setEnabled(false);
					}
				}
			}
		});
		
		this.multiImageNext.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Mirror of previous: with three images at index 1, a click moves to index 2,
				// shows "3/3", loads the third URI and disables next because the last image is
				// reached.
				if(multiImageIndex < (multiImageCount - 1))
				{
					multiImageIndex++;
					multiImagePrevious.setEnabled(true);
					multiImageCounter.setText((multiImageIndex + 1) + "/" + multiImageCount);
					multiImageCounter.setDisplay(Display.INLINE_BLOCK);
					
					viewImage(multiImageLoaderURIs.get(multiImageIndex));
					
					if(multiImageIndex == (multiImageCount - 1))
					{
						multiImageNext.setEnabled(false);
					}
				}
			}
		});
		
		this.iconNewTab.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Builds the query for the standalone DocumentViewer page. The loader URI is
				// Base64-encoded into dlinkDocument so its own query characters travel as one
				// value, and the optional patient info is encoded the same way, e.g.
				// ?mimeType=application/pdf&dlinkDocument=<encoded>&info=<encoded>&soo=1.
				String dlinkDocument = "&dlinkDocument=" + SpiritBase64Encoder.encode(selectedDocumentToView.getLoaderUri());
				String dlink = "?mimeType=" + selectedDocumentToView.getMimeType() + dlinkDocument;
				
				String info = new DocumentViewerPatientInfo().generateInfo(selectedPatient, selectedDocumentToView);
				
				if(info != null)
					dlink = dlink + "&info=" + SpiritBase64Encoder.encode(info);
				
				// soo=1 follows the same rule that shows the soo badge in _view: the slot's first
				// value must be "1" and the document has either no format code or one containing
				// one of the three listed markers. A missing format code starts isELGA as true and
				// becomes the empty string, so none of the contains checks change it.
				if(selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO") != null && selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO").isEmpty() == false)
				{
					boolean isELGA = selectedDocumentToView.getFormatCode() == null;
					String formatCode = isELGA ? "" : selectedDocumentToView.getFormatCode().getNodeRepresentation();
					
					if(formatCode.contains("urn:elga:") == true)
					{
						isELGA = true;
					}
					else if(formatCode.contains("urn:hl7-at:") == true)
					{
						isELGA = true;
					}
					else if(formatCode.contains("1.2.840.10008.5.1.4.1.1.88.59.") == true) // DICOM Key Object Selection Document
					{
						isELGA = true;
					}
					
					if(isELGA == true && selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0).equals("1"))
					{
						dlink = dlink + "&soo=1";
					}
				}
				
				// With isExternViewNewTab the page opens under the window name _blank. Otherwise
				// the current time in milliseconds is the window name, so each click gets its own
				// named window, and _blank is passed as the features argument.
				if(isExternViewNewTab == true)
					com.google.gwt.user.client.Window.open(GWT.getHostPageBaseURL() + "DocumentViewer" + dlink, "_blank", null);
				else
					com.google.gwt.user.client.Window.open(GWT.getHostPageBaseURL() + "DocumentViewer" + dlink, System.currentTimeMillis() + "", "_blank");
			}
		});
		
		this.iconMaximize.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The icon type is the maximize state: CHECK_BOX_OUTLINE_BLANK means normal size
				// and a click maximizes, FILTER_NONE means maximized and a click restores. _view
				// reads the same state to undo a maximized layout when a new document is shown.
				if(iconMaximize.getIconType().equals(IconType.CHECK_BOX_OUTLINE_BLANK))
				{
					iconMaximize.setIconType(IconType.FILTER_NONE);
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.minimize.tooltip"));
					
					// Every normal-size variant is removed because the panel can carry any one of
					// them, depending on the layout _view picked.
					viewPanel.removeStyleName(resources.gss().viewPanel());
					viewPanel.removeStyleName(resources.gss().viewPanelExtendedPatient());
					viewPanel.removeStyleName(resources.gss().viewPanelDeepLink());
					viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
					viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
					
					viewContent.removeStyleName(resources.gss().viewContent());
					viewContent.removeStyleName(resources.gss().viewContentExtendedPatient());
					viewContent.removeStyleName(resources.gss().viewContentDeepLink());
					viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
					
					if(deepLinkParameters != null)
					{
						// Deep-link pages use their own fullscreen variant.
						viewPanel.addStyleName(resources.gss().viewPanelFullscreenDeepLink());
						viewContent.addStyleName(resources.gss().viewContentFullscreenDeepLink());
					}
					else
					{
						viewPanel.addStyleName(resources.gss().viewPanelFullscreen());
						viewContent.addStyleName(resources.gss().viewContentFullscreen());
					}
					
					// Lets the surrounding page adapt to the maximized viewer.
					if(listener != null)
						listener.onViewerMaximize();
				}
				else
				{
					iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
					iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
					
					viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
					viewPanel.removeStyleName(resources.gss().viewPanelFullscreenDeepLink());
					
					viewContent.removeStyleName(resources.gss().viewContentFullscreen());
					viewContent.removeStyleName(resources.gss().viewContentFullscreenDeepLink());
					
					// Restores the layout _view would pick: extended patient search first; then
					// patientSidebar, where an absent key, an empty first value or "collapsed"
					// give the collapsed header, "expanded" the expanded header, and any other
					// value the plain deep-link style. Without deep-link parameters the default
					// styles return.
					if(deepLinkParameters != null)
					{
						if(isExtendedPatientSearch == true)
						{
							viewPanel.addStyleName(resources.gss().viewPanelExtendedPatient());
							viewContent.addStyleName(resources.gss().viewContentExtendedPatient());
						}
						else if(deepLinkParameters.get("patientSidebar") == null)
						{
							viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						}
						else if(deepLinkParameters.get("patientSidebar").get(0).isEmpty() == true)
						{
							viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						}
						else if(deepLinkParameters.get("patientSidebar").get(0).equals("expanded") == true)
						{
							viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
							viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
						}
						else if(deepLinkParameters.get("patientSidebar").get(0).equals("collapsed") == true)
						{
							viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
							viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
						}
						else
						{
							viewPanel.addStyleName(resources.gss().viewPanelDeepLink());
							viewContent.addStyleName(resources.gss().viewContentDeepLink());
						}
					}
					else
					{
						viewPanel.addStyleName(resources.gss().viewPanel());
						viewContent.addStyleName(resources.gss().viewContent());
					}
					
					if(listener != null)
						listener.onViewerMinimize();
				}
			}
		});
		
		this.iconClose.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Close always leaves the maximized state and puts back the normal-size layout
				// before telling the listener, so a later view starts from the normal styles.
				iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
				iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
				
				viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
				viewPanel.removeStyleName(resources.gss().viewPanelFullscreenDeepLink());
				
				viewContent.removeStyleName(resources.gss().viewContentFullscreen());
				viewContent.removeStyleName(resources.gss().viewContentFullscreenDeepLink());
				
				if(deepLinkParameters != null)
				{
					// This ladder tests the extendedPatientSearch deep-link key, while maximize
					// and _view test the isExtendedPatientSearch field; the two sources must agree
					// for close and restore to pick the same styles.
					if(deepLinkParameters.get("extendedPatientSearch") != null)
					{
						viewPanel.addStyleName(resources.gss().viewPanelExtendedPatient());
						viewContent.addStyleName(resources.gss().viewContentExtendedPatient());
					}
					else if(deepLinkParameters.get("patientSidebar") == null)
					{
						viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
						viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					}
					else if(deepLinkParameters.get("patientSidebar").get(0).isEmpty() == true)
					{
						viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
						viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					}
					else if(deepLinkParameters.get("patientSidebar").get(0).equals("expanded") == true)
					{
						viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
						viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
					}
					else if(deepLinkParameters.get("patientSidebar").get(0).equals("collapsed") == true)
					{
						viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
						viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
					}
					else
					{
						viewPanel.addStyleName(resources.gss().viewPanelDeepLink());
						viewContent.addStyleName(resources.gss().viewContentDeepLink());
					}
				}
				else
				{
					viewPanel.addStyleName(resources.gss().viewPanel());
					viewContent.addStyleName(resources.gss().viewContent());
				}
				
				if(listener != null)
					listener.onViewerClose();
			}
		});
		
		// The viewer starts in the default layout and hidden; _view makes the panel visible when a
		// document is shown.
		this.viewPanel.addStyleName(resources.gss().viewPanel());
		this.viewContent.addStyleName(resources.gss().viewContent());
		
		this.viewPanel.setVisible(false);
		
		// Installs the global printTrigger callback used by the Trident print path. Each new
		// viewer overwrites that global, so the callback reaches the most recently constructed
		// instance.
		defineBridgeMethod(this);
	}
	
	/**
	 * Method to load the document and print it 
	 * @param delayInMillis timer for the loader
	 */
	private void loadAndPrint(int delayInMillis)
	{
		// Prints the whole current document through its own loader URI.
		loadAndPrint(delayInMillis, selectedDocumentToView.getLoaderUri());
	}
	
	/**
	 * Method to load the document and to print it
	 * @param delayInMillis timer for the loader
	 * @param loaderUri URI of this document
	 */
	private void loadAndPrint(int delayInMillis, String loaderUri)
	{
		// Only handling type 1 documents get the renderType parameter; e.g. print type PDF turns
		// ...?id=7 into ...?id=7&renderType=PDF. Appending with & presumes the loader URI already
		// carries a query.
		if(cdaPrintType != null && cdaPrintType.isEmpty() == false && selectedDocumentToView.getDocHandlingType().equals(1) == true)
		{
			loaderUri = loaderUri + "&renderType=" + cdaPrintType;
		}
		
		if(isIE11() == false)
		{
			// A hidden frame loads the document; its id carries the current time so it never
			// collides with the visible contentFrame or an earlier print frame.
			Frame f = new Frame(loaderUri);
			f.setVisible(false);
			
			IFrameElement iframe = IFrameElement.as(f.getElement());
			
			final String contentFrameID = "contentFrame" + System.currentTimeMillis();
			iframe.setId(contentFrameID);
			
			// The load event only says the frame navigated; waitForPdfLoad then polls the frame
			// document's readyState before printing.
			f.addLoadHandler(new LoadHandler()
			{
				@Override
				public void onLoad(LoadEvent event)
				{
					waitForPdfLoad(1, contentFrameID);
				}
			});
			
			// Placing the frame under iconPrint ties its lifetime to the icon: the next print,
			// reset or onDetach clears it.
			iconPrint.add(f);
		}
		else
		{
			// Replaces any earlier object so only one print object stays in the page.
			if(IEObjectPrint == null)
				IEObjectPrint = Document.get().createObjectElement();
			else
			{
				IEObjectPrint.removeFromParent();
				IEObjectPrint = Document.get().createObjectElement();
			}
			
			IEObjectPrint.setId("objectPdf" + System.currentTimeMillis());
			IEObjectPrint.setWidth("1px");
			IEObjectPrint.setHeight("1px");
			IEObjectPrint.setData(loaderUri);
			IEObjectPrint.setType("application/pdf");
			// The 1px application/pdf object calls the global printTrigger with its own id
			// whenever its ready state changes, which leads to printIEObject and printObject.
			IEObjectPrint.setAttribute("onreadystatechange", "printTrigger(\"" + IEObjectPrint.getId() + "\");");
			
			Document.get().getDocumentElement().appendChild(IEObjectPrint);
		}
	}
	
	/**
	 * Checks if the document is completely loaded.
	 * @param counter interval counter
	 * @param contentFrameID ID of object to print the document
	 */
	private void waitForPdfLoad(final int counter, final String contentFrameID)
	{
		// Polls once per second. The first call comes with counter 1 and each miss recurses with
		// counter + 1, so up to nine checks run (counters 1 to 9); the call with 10 gives up,
		// re-enables the icon and alerts.
		if(counter == 10)
		{
			iconPrint.setEnabled(true);
			Window.alert("PDF not loaded!");
			return;
		}
		
		Timer t = new Timer()
		{
			public void run()
			{
				// isPrintFrameLoaded reads the frame's document, which browsers allow only for
				// same-origin frame content.
				if(isPrintFrameLoaded(contentFrameID) == true)
				{
					iconPrint.setEnabled(true);
					printFrame(contentFrameID);
				}
				else
					waitForPdfLoad(counter + 1, contentFrameID);
			}
		};
		
		t.schedule(1000);
	}
	
	boolean click = false;

	/**
	 * Sets relevant configuration parameters for this module.
	 * @param module document search module
	 * @param config document search configuration
	 * @throws Exception
	 */
	public void setModuleConfig(Module module, DocumentSearchBaseModuleConfig config) throws Exception
	{
		logger.debug("DocumentViewer.setModuleConfig");
		
		this.module = module;
		
		// Permissions are applied by removing icons, so a denied action disappears for the rest of
		// this viewer's life; later calls can only hide more.
		if(module.getAuthorizationForAccess("allowShare") == true)
		{
			shareSelectionWindow = new DocumentShareWindow(module, config);
		}
		else
		{
			iconShareALink.removeFromParent();
		}
		
		DocumentSubmitDestinations reSubmitDestinations = config.getDocumentReSubmitDestinations();
		
		// Only the first configured resubmit destination is used.
		if(reSubmitDestinations != null && reSubmitDestinations.getDocumentSubmitDestinations() != null && reSubmitDestinations.getDocumentSubmitDestinations().isEmpty() == false)
			reSubmitDestination = reSubmitDestinations.getDocumentSubmitDestinations().get(0);

		if(reSubmitDestination == null || module.getAuthorizationForAccess("allowReSubmit") == false)
		{
			iconResubmit2xds.removeFromParent();
		}
		else 
		{
			// The language event may not have arrived yet; onLanguageChange sets the same tooltip
			// in that case.
			if(languageEvent != null)
				iconResubmit2xds.setTooltip(languageEvent.getLanguageProperties().getString("document.view.resubmit.tooltip", new String[] { reSubmitDestination.getLabel()}));
		}
		
		if(config.getDocumentSearchDestinations() != null)
			searchDestinations = config.getDocumentSearchDestinations().getDocumentSearchDestinations();
		
		kbsContext = config.getKBSContext();
		
		isExternViewNewTab = config.isExternViewNewTab();
		
		if(module.getAuthorizationForAccess("allowDownload") == false)
			iconDownload.removeFromParent();
		
		if(module.getAuthorizationForAccess("allowPrint") == false )
			iconPrint.removeFromParent();
		
		// Both render types apply from the next view and print onward.
		cdaDisplayType = config.getCdaDisplayType();
		cdaPrintType = config.getCdaPrintType();
	}
	
	/**
	 * Removes the hidden print and download frames and the IE print object.
	 */
	@Override
	public void onDetach()
	{
		// Drops the hidden print and download frames and the Trident print object so none stays in
		// the page after the viewer leaves it.
		super.onDetach();
		
		if(iconPrint != null)
			iconPrint.clear();
		
		if(iconDownload != null)
			iconDownload.clear();
		
		if(IEObjectPrint != null)
		{
			IEObjectPrint.removeFromParent();
		}
	}
	
	/**
	 * Extends the document viewer to the browser size and prepares the toolbar for the fullscreen mode.
	 */
	public void fullscreen()
	{
		fullscreen(null);
	}
	
	/**
	 * Extends the document viewer to the browser size and prepares the toolbar for the fullscreen mode.
	 * @param info Base64 encoded info text
	 */
	public void fullscreen(String info)
	{
		// Used when the viewer fills the page on its own: maximize is hidden, and the fullscreen
		// styles replace the normal-size ones as the maximize button does.
		if(iconMaximize != null)
			iconMaximize.setVisible(false);
		
		viewPanel.removeStyleName(resources.gss().viewPanel());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLink());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
		
		viewContent.removeStyleName(resources.gss().viewContent());
		viewContent.removeStyleName(resources.gss().viewContentDeepLink());
		viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
		viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
		
		if(deepLinkParameters != null)
		{
			viewPanel.addStyleName(resources.gss().viewPanelFullscreenDeepLink());
			viewContent.addStyleName(resources.gss().viewContentFullscreenDeepLink());
		}
		else
		{
			viewPanel.addStyleName(resources.gss().viewPanelFullscreen());
			viewContent.addStyleName(resources.gss().viewContentFullscreen());
		}
		
		if(listener != null)
			listener.onViewerMaximize();
		
		// info is Base64 text. When absent or empty the label is removed for good, so a later call
		// with info no longer shows it.
		if(info != null && info.isEmpty() == false)
		{
			deeplinkInfo.setText(SpiritBase64Decoder.decode(info));
		}
		else
		{
			deeplinkInfo.removeFromParent();
		}
	}
	
	/**
	 * Deactivates the selected viewer functions.
	 * @param isExtendedPatientSearch
	 * @param informationSystemImport 
	 * @param shareDocument
	 * @param reSubmit
	 * @param download
	 * @param print
	 */
	public void deactivateOptions(boolean isExtendedPatientSearch, boolean informationSystemImport, boolean shareDocument, boolean reSubmit, boolean download, boolean print)
	{
		// Each true flag removes its icon for good; false leaves the icon as it is.
		this.isExtendedPatientSearch = isExtendedPatientSearch;
		
		if(informationSystemImport == true)
		{
			iconDataImport.removeFromParent();
			iconDataExport.removeFromParent();
		}
		
		if(shareDocument == true)
			iconShareALink.removeFromParent();
		
		if(reSubmit == true)
			iconResubmit2xds.removeFromParent();
		
		if(download == true)
			iconDownload.removeFromParent();
		
		if(print == true)
		{
			iconPrint.removeFromParent();
		}
		else
		{
			// Even when print is not deactivated, it is removed for an already selected DICOM
			// document, or when setModuleConfig has not run or denies allowPrint; so calling this
			// before setModuleConfig always removes print.
			if(selectedDocumentToView != null && selectedDocumentToView.getMimeType().equals("application/dicom") == true)
				iconPrint.removeFromParent();
			else if(module == null || module.getAuthorizationForAccess("allowPrint") == false)
				iconPrint.removeFromParent();
		}
	}
	
	/**
	 * Sets the grid.
	 * @param grid
	 */
	public void setGrid(String grid)
	{
		// Passes a GWT Material grid spec to the panel column.
		viewPanel.setGrid(grid);
	}
	
	/**
	 * Registers a listener interface to the document viewer.
	 * @param listener DocumentViewerListener
	 */
	public void addDocumentViewerListener(DocumentViewerListener listener)
	{
		// Only one listener is kept; a later call replaces the earlier one. The 3D button and the
		// KBS failure path call it without a null check, so it should be set before documents are
		// shown.
		this.listener = listener;
	}
	
	/**
	 * Resets the document viewer.
	 */
	public void reset()
	{
		// Clears hidden frames, overlay text and rendered content and releases the shortcut
		// handler; panel visibility, styles and the stored selection are left unchanged.
		iconPrint.clear();
		iconDownload.clear();
		
		overlay.clear();
		content.clear();
		
		if(shortcutHandler != null)
		{
			shortcutHandler.removeHandler();
			shortcutHandler = null;
		}
	}
	
	/**
	 * Renders the content of the selected document. 
	 * @param selectedPatient patient for the selected document
	 * @param deepLinkParameters deep link parameters
	 * @param row document table row for the selected document
	 * @throws Exception
	 */
	public void view(EhrPatientClientDto selectedPatient, DocumentTableRow row, Map<String, ArrayList<String>> deepLinkParameters) throws Exception
	{
		view(null, selectedPatient, row, deepLinkParameters);
	}
	
	/**
	 * Renders the content of the selected document. 
	 * @param sourcePatient source patient for the selected document 
	 * @param selectedPatient patient for the selected document 
	 * @param deepLinkParameters deep link parameters
	 * @param row document table row for the selected document
	 * @throws Exception
	 */
	public void view(EhrPatientClientDto sourcePatient, EhrPatientClientDto selectedPatient, DocumentTableRow row, Map<String, ArrayList<String>> deepLinkParameters) throws Exception
	{
		this.sourcePatient = sourcePatient;
		
		// The row stays stored for the 3D button, DICOM moves and the destination-based import
		// rules; the direct document overload clears it.
		selectedDocumentsRowToView = row;
		
		DocumentSearchDestination destination = row.getDestination();
		
		// When both the row's destination and the resubmit destination have a context, resubmit is
		// hidden if the two match ignoring case, because the document came from that same context,
		// and shown otherwise. Without both contexts the icon keeps its earlier visibility.
		if(destination != null && destination.getContext() != null && destination.getContext().isEmpty() == false)
		{
			if(reSubmitDestination != null && reSubmitDestination.getContext() != null && reSubmitDestination.getContext().isEmpty() == false)
			{
				if(destination.getContext().equalsIgnoreCase(reSubmitDestination.getContext()) == true)
				{
					iconResubmit2xds.setVisible(false);
				}
				else 
				{
					iconResubmit2xds.setVisible(true);
				}
			}
		}
		
		// The row's DTO is cast to DocumentClientDto; this path always asks for the status
		// overlay.
		view(selectedPatient, (DocumentClientDto)row.getDto(), deepLinkParameters, true);
	}
	
	/**
	 * Renders the content of the selected document. 
	 * @param selectedPatient patient for the selected document 
	 * @param selectedDocumentToView selected document 
	 * @param deepLinkParameters deep link parameters
	 */
	public void view(EhrPatientClientDto selectedPatient, DocumentClientDto selectedDocumentToView, Map<String, ArrayList<String>> deepLinkParameters) throws Exception
	{
		// Clears row-based state from an earlier call so import, 3D and DICOM move logic cannot
		// act on a stale row.
		this.sourcePatient = null;
		selectedDocumentsRowToView = null;
		view(selectedPatient, selectedDocumentToView, deepLinkParameters, true);
	}
	
	/**
	 * Renders the content of the selected document. 
	 * @param selectedPatient patient for the selected document 
	 * @param selectedDocumentToView selected document 
	 * @param deepLinkParameters deep link parameters
	 * @param isStatusOverlayDisplayed flag for the document status overlay 
	 */
	public void view(EhrPatientClientDto selectedPatient, DocumentClientDto selectedDocumentToView, Map<String, ArrayList<String>> deepLinkParameters, boolean isStatusOverlayDisplayed) throws Exception
	{	
		// Shows maximize again in case fullscreen hid it.
		if(iconMaximize != null)
			iconMaximize.setVisible(true);
		
		// A KBS request is needed when kbsContext equals the document's used XDS consumer, or when
		// a configured search destination uses that consumer and has kbsContext as its context.
		// E.g. kbsContext X, a document from consumer C and a destination {consumer C, context X}
		// give a KBS request first. The request uses the patient DTO when known, else the
		// document's patient id.
		if(kbsContext != null)
		{
			NoeKBSRequest request = null;
			
			if(selectedPatient != null)
				request = new NoeKBSRequest(selectedPatient, NoeKBSRequest.ReasonType.DocumentRequestKBS);
			else
				request = new NoeKBSRequest(selectedDocumentToView.getPatientId(), NoeKBSRequest.ReasonType.DocumentRequestKBS);
			
			if(kbsContext.equals(selectedDocumentToView.getUsedXdsCons()) == true)
			{
				// Rendering waits for the KBS result, so returning here keeps the document from
				// being shown twice.
				kbsRequest(request, selectedPatient, selectedDocumentToView, deepLinkParameters, isStatusOverlayDisplayed);
				return;
			}
			else if(searchDestinations != null)
			{					
				for(DocumentSearchDestination destination:searchDestinations)
				{
					if(destination.getXdsConsumer().equals(selectedDocumentToView.getUsedXdsCons()) == true && kbsContext.equals(destination.getContext()) == true)
					{
						kbsRequest(request, selectedPatient, selectedDocumentToView, deepLinkParameters, isStatusOverlayDisplayed);
						return;
					}
				}
			}
		}
		
		_view(selectedPatient, selectedDocumentToView, deepLinkParameters, isStatusOverlayDisplayed);
	}
	
	private void kbsRequest(NoeKBSRequest request, EhrPatientClientDto selectedPatient, DocumentClientDto selectedDocumentToView, Map<String, ArrayList<String>> deepLinkParameters, boolean isStatusOverlayDisplayed)
	{
		// On success the document is rendered and render exceptions are only logged; on failure
		// the listener is asked to close the viewer, so nothing is shown.
		new KBSRequest(request, new KBSCreationListener()
		{
			@Override
			public void onSuccess(NoeKBSResponse result)
			{
				try
				{
					_view(selectedPatient, selectedDocumentToView, deepLinkParameters, isStatusOverlayDisplayed);
				}
				catch(Exception e)
				{
					logger.error("", e);
				}
			}
			
			@Override
			public void onFailure(Throwable caught)
			{
				listener.onViewerClose();
			}
		});
	}
	
	/**
	 * Renders the content of the selected document.
	 * @param selectedPatient
	 * @param selectedDocumentToView
	 * @param deepLinkParameters
	 * @param isStatusOverlayDisplayed 
	 * @throws Exception
	 */
	private void _view(EhrPatientClientDto selectedPatient, DocumentClientDto selectedDocumentToView, Map<String, ArrayList<String>> deepLinkParameters, boolean isStatusOverlayDisplayed) throws Exception
	{
		// Stored first because every toolbar handler reads these fields.
		this.selectedPatient = selectedPatient;
		this.selectedDocumentToView = selectedDocumentToView;
		this.deepLinkParameters = deepLinkParameters;
		
		// A previous study/series dropdown sits at index 0 next to the overlay and content Divs,
		// giving more than two children; it is removed and its reference dropped before the new
		// content arrives.
		if(viewContent.getWidgetCount() > 2 && viewContent.getWidget(0) instanceof MaterialDropDown == true)
		{
			studySeriesDropDown = null;
			viewContent.getWidget(0).removeFromParent();
		}
		
		// Every normal-size variant is stripped so exactly one layout is added below.
		viewPanel.removeStyleName(resources.gss().viewPanel());
		viewPanel.removeStyleName(resources.gss().viewPanelExtendedPatient());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLink());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
		viewPanel.removeStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
		
		viewContent.removeStyleName(resources.gss().viewContent());
		viewContent.removeStyleName(resources.gss().viewContentExtendedPatient());
		viewContent.removeStyleName(resources.gss().viewContentDeepLink());
		viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
		viewContent.removeStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
		
		// If the previous document left the viewer maximized, normal size is restored and the
		// listener told, so each document starts at normal size.
		if(iconMaximize.getIconType().equals(IconType.FILTER_NONE))
		{
			iconMaximize.setIconType(IconType.CHECK_BOX_OUTLINE_BLANK);
			iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
			
			viewPanel.removeStyleName(resources.gss().viewPanelFullscreen());
			viewPanel.removeStyleName(resources.gss().viewPanelFullscreenDeepLink());
			viewContent.removeStyleName(resources.gss().viewContentFullscreen());
			viewContent.removeStyleName(resources.gss().viewContentFullscreenDeepLink());
			
			if(listener != null)
				listener.onViewerMinimize();
		}
		
		// A status containing "deprecated" in any case gets the overlay label, from the language
		// properties or a fixed default when none have arrived; callers suppress it with
		// isStatusOverlayDisplayed false. All other documents clear text left by the previous one.
		if(selectedDocumentToView.getDocStatus() != null && selectedDocumentToView.getDocStatus().toLowerCase().contains("deprecated") == true)
		{
			if(isStatusOverlayDisplayed == true)
			{
				if(languageEvent == null)
					overlay.getElement().setInnerText("Storniert");
				else
					overlay.getElement().setInnerText(languageEvent.getLanguageProperties().getString("document.status.deprecated"));
			}
			else
			{
				overlay.getElement().setInnerText("");
			}
		}
		else
		{
			overlay.getElement().setInnerText("");
		}
		
		if(deepLinkParameters != null)
		{
			// Same layout ladder as the restore branch of the maximize button.
			if(isExtendedPatientSearch == true)
			{
				viewPanel.addStyleName(resources.gss().viewPanelExtendedPatient());
				viewContent.addStyleName(resources.gss().viewContentExtendedPatient());
			}
			else if(deepLinkParameters.get("patientSidebar") == null)
			{
				viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
				viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
			}
			else if(deepLinkParameters.get("patientSidebar").get(0).isEmpty() == true)
			{
				viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
				viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
			}
			else if(deepLinkParameters.get("patientSidebar").get(0).equals("expanded") == true)
			{
				viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderExpanded());
				viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderExpanded());
			}
			else if(deepLinkParameters.get("patientSidebar").get(0).equals("collapsed") == true)
			{
				viewPanel.addStyleName(resources.gss().viewPanelDeepLinkHeaderCollapsed());
				viewContent.addStyleName(resources.gss().viewContentDeepLinkHeaderCollapsed());
			}
			else
			{
				viewPanel.addStyleName(resources.gss().viewPanelDeepLink());
				viewContent.addStyleName(resources.gss().viewContentDeepLink());
			}
			
			// No new tab, maximize or close buttons when the content is accessed directly
			if(deepLinkParameters.get("mode") != null && deepLinkParameters.get("mode").isEmpty() == false && deepLinkParameters.get("mode").get(0).equals("content") == true)
			{
				// The removal lasts for this viewer, so later documents keep the reduced toolbar.
				iconNewTab.removeFromParent();
				iconMaximize.removeFromParent();
				iconClose.removeFromParent();
			}
			else if(deepLinkParameters.get("target") != null && deepLinkParameters.get("target").isEmpty() == false && deepLinkParameters.get("target").get(0).equals("DocumentViewer") == true)
			{
				iconNewTab.removeFromParent();
				iconMaximize.removeFromParent();
				iconClose.removeFromParent();
			}
			
			// The mere presence of iconFileshareExport, whatever its value, hides import and
			// export.
			if(deepLinkParameters.get("iconFileshareExport") != null)
			{
				iconDataImport.setVisible(false);
				iconDataExport.setVisible(false);
			}
			else
			{
				activateDocumentImportExport(selectedDocumentToView);
			}
		}
		else
		{
			// Outside a deep link import and export are never offered.
			viewPanel.addStyleName(resources.gss().viewPanel());
			viewContent.addStyleName(resources.gss().viewContent());
			
			iconDataImport.setVisible(false);
			iconDataExport.setVisible(false);
		}
		
		viewPanel.setVisible(true);
		
		String mimeType = selectedDocumentToView.getMimeType();
		
		// DICOM offers no print or download here; the 3D button also needs an external DICOM
		// viewer reported by the listener.
		if(mimeType.equals("application/dicom") == true)
		{
			iconPrint.setVisible(false);
			iconDownload.setVisible(false);
			
			if(listener != null && listener.hasExternalDicomViewer() == true)
				icon3D.setVisible(true);
			
			iconFolder.setVisible(true);
			dicomDescription.setVisible(true);
		}
		else
		{
			iconPrint.setVisible(true);
			iconDownload.setVisible(true);
			
			icon3D.setVisible(false);
			iconFolder.setVisible(false);
			dicomDescription.setVisible(false);
		}
		
		// Print, download, 3D and folder start disabled; the renderer or callback that finishes
		// showing the content enables the ones that apply.
		iconPrint.setEnabled(false);
		iconDownload.setEnabled(false);
		
		icon3D.setEnabled(false);
		iconFolder.setEnabled(false);
		
		// Navigation is hidden and its counters reset; enableImageNavigation shows it again for
		// multi-image content.
		multiImagePrevious.setVisible(false);
		multiImageCounter.setVisible(false);
		multiImageNext.setVisible(false);
		multiImageIndex = 0;
		multiImageCount = 0;
		
		soo.setVisible(false);
		
		// The soo badge is shown inline when the slot's first value is "1" and the document has no
		// format code, or a format code containing urn:elga:, urn:hl7-at: or the listed DICOM
		// marker. E.g. a format code with urn:hl7-at: and slot ["1"] shows it; slot ["0"] does
		// not.
		if(selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO") != null && selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO").isEmpty() == false)
		{
			boolean isELGA = false;
			
			if(selectedDocumentToView.getFormatCode() == null)
			{
				if(selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0).equals("1"))
				{
					soo.setVisible(true);
					soo.setDisplay(Display.INLINE);
				}
			}
			else
			{
				String formatCode = selectedDocumentToView.getFormatCode().getNodeRepresentation();
				
				if(formatCode.contains("urn:elga:") == true)
				{
					isELGA = true;
				}
				else if(formatCode.contains("urn:hl7-at:") == true)
				{
					isELGA = true;
				}
				else if(formatCode.contains("1.2.840.10008.5.1.4.1.1.88.59.") == true) // DICOM Key Object Selection Document
				{
					isELGA = true;
				}
				
				if(isELGA == true && selectedDocumentToView.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0).equals("1"))
				{
					soo.setVisible(true);
					soo.setDisplay(Display.INLINE);
				}
			}
		}
		
		if(mimeType.equals("application/dicom") == true)
		{
			// Loads the XDS-I study data through the consumer that delivered the document; the
			// progress loader stays on until the callback.
			MaterialLoader.progress(true);
			
			EhrXdsRetrReq request = new EhrXdsRetrReq(selectedDocumentToView);
			request.setXdsConsumer(selectedDocumentToView.getUsedXdsCons());
			
			EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIData(request, new AsyncCallback<EhrXdsIRetrRsp>()
			{
				@Override
				public void onSuccess(EhrXdsIRetrRsp result)
				{
					MaterialLoader.progress(false);
					
					XdsIClientDto xdsiData = result.getResponseData();					
					
					// With at least one study, 3D and folder are enabled and the dropdown is
					// inserted above the content; without studies nothing is rendered and both
					// stay disabled.
					if(xdsiData != null && xdsiData.getStudies().size() != 0)
					{	
						icon3D.setEnabled(true);
						iconFolder.setEnabled(true);
						
						studySeriesDropDown = new KosInfoDropDown(xdsiData)
						{
							@Override
							public void onSelection(String seriesSelectionLabel, List<String> multiImageLoaderURIs)
							{
								// A chosen series stores its image URIs for navigation and
								// printing, shows its label and first image, and resets the folder
								// icon to its closed state.
								DocumentViewer.this.multiImageLoaderURIs = multiImageLoaderURIs;
								
								dicomDescription.setText(seriesSelectionLabel);
								dicomDescription.setDisplay(Display.INLINE_TABLE);
								
								enableImageNavigation(multiImageLoaderURIs.size(), multiImageLoaderURIs.get(0));
								iconFolder.setIconType(IconType.FOLDER);
							}
						};
						
						viewContent.insert(studySeriesDropDown, 0);
					}
				}
				
				@Override
				public void onFailure(Throwable caught)
				{
					MaterialLoader.progress(false);
					
					displayError("Bilddaten konnten nicht geladen werden!");	
				}
			});
		}
		else if(mimeType.equals("image/tiff") == true)
		{
			MaterialLoader.progress(true);
			
			EhrRS_XdsConsumer.Util.getInstance().getTiffImages(new EhrXdsTiffRequest(selectedDocumentToView), new AsyncCallback<EhrXdsTiffResponse>()
			{
				@Override
				public void onSuccess(EhrXdsTiffResponse result)
				{
					MaterialLoader.progress(false);
					
					// The server returns one loader URI per page. One page is shown without
					// navigation; more pages turn on previous/next, e.g. four pages show 1/4 with
					// next enabled.
					multiImageLoaderURIs = result.getLoaderURIs();
					
					if(result.getImageCount() == 1)
						viewImage(multiImageLoaderURIs.get(0));
					else
						enableImageNavigation(result.getImageCount(), multiImageLoaderURIs.get(0));
				}
				
				@Override
				public void onFailure(Throwable caught)
				{
					MaterialLoader.progress(false);
					
					displayError("TIFF konnte nicht geladen werden");	
				}
			});
		}
		else if(mimeType.equals("image/jpeg") == true ||
				mimeType.equals("image/jpg") == true ||
				mimeType.equals("image/png") == true ||
				mimeType.equals("application/bmp") == true ||
				mimeType.equals("image/bmp") == true)
		{
			// Common raster formats are shown directly as an image.
			viewImage(selectedDocumentToView);
		}
		else if(mimeType.equals("text/xml") == true ||
				mimeType.equals("text/plain") == true ||
				mimeType.equals("application/xml") == true)
		{
			// Handling type 1 documents are rendered by the server in a frame; print and download
			// are enabled at once only when the display type is set and not "PDF", otherwise they
			// stay disabled. Other text and XML are fetched and shown raw.
			if(selectedDocumentToView.getDocHandlingType().equals(1) == true)
			{
				viewOther(selectedDocumentToView);
				
				if(cdaDisplayType != null && cdaDisplayType.equals("PDF") == false)
				{
					iconPrint.setEnabled(true);
					iconDownload.setEnabled(true);
				}
			}
			else
			{
				viewText(selectedDocumentToView);
			}
		}
		else if(mimeType.equals("application/pdf") == true)
		{
			// PDF goes into a frame with print and download left disabled.
			iconPrint.setEnabled(false);
			iconDownload.setEnabled(false);
			
			viewOther(selectedDocumentToView);
		}
		else if(mimeType.equals("video/mp4") == true)
		{
			viewVideo(selectedDocumentToView);
		}
		else
		{
			// Any other MIME type ends in a notice with a download link.
			automaticDownload(selectedDocumentToView);
		}
	}
	
	private void activateDocumentImportExport(DocumentClientDto selectedDocumentToView)
	{
		// Both actions start hidden and are switched on only by the rules below; without a module
		// nothing is offered.
		iconDataImport.setVisible(false);
		iconDataExport.setVisible(false);
		
		if(module == null)
			return;
		
		String mimeType = selectedDocumentToView.getMimeType();				
		boolean isDicomDocument = mimeType.equalsIgnoreCase("application/dicom");
		boolean isELGADocument = false;
		
		// A document counts as ELGA only when it came from a table row whose destination reports
		// an ELGA context.
		if(selectedDocumentsRowToView != null && selectedDocumentsRowToView.getDestination() != null)
			isELGADocument = selectedDocumentsRowToView.getDestination().isContextElga();
		
		// Extended patient search: only documents not created at the user's facility qualify. A
		// DICOM document offers image import when the login organisation has a move AET and the
		// document's PACS group is empty, the local group is empty, or the two differ; matching
		// groups keep the icon hidden.
		if(isExtendedPatientSearch == true)
		{
			if(selectedDocumentToView.isCreatedAtMyFacility() == false)
			{
				if(isDicomDocument == true)
				{
					String localPacsAET = null;
					String localPacsGroup = null;
					
					SpiritUserClientDto user = module.getModuleManager().getUser();
					
					if(user != null && user.getLoginOrganisation() != null)
					{
						localPacsAET = user.getLoginOrganisation().getMoveAET();
						localPacsGroup = user.getLoginOrganisation().getPacsGroup();
					}
					
					if(localPacsAET != null && localPacsAET.isEmpty() == false)
					{
						if(selectedDocumentToView.getPacsGroup() == null || selectedDocumentToView.getPacsGroup().isEmpty() == true)
							iconDataImport.setVisible(true);
						else if(localPacsGroup == null || localPacsGroup.isEmpty() == true)
							iconDataImport.setVisible(true);
						else if(localPacsGroup.equals(selectedDocumentToView.getPacsGroup()) == false)
							iconDataImport.setVisible(true);
						
						if(languageEvent == null)
							iconDataImport.setTooltip("Bildimport");
						else
							iconDataImport.setTooltip(languageEvent.getLanguageProperties().getString("document.dicomimport"));
					}
				}
				else
				{
					if(languageEvent == null)
						iconDataImport.setTooltip("In lokale Patientenakte übernehmen");
					else
						iconDataImport.setTooltip(languageEvent.getLanguageProperties().getString("document.kisimport"));
				}
			}
		}
		else if(isDicomDocument == false && module.getAuthorizationForAccess("allowISExport") == true)
		{
			if(selectedDocumentToView.isCreatedAtMyFacility() == false)
			{
				if(isELGADocument == true)
					iconDataImport.setVisible(false);
				else
				{
					iconDataImport.setVisible(true);
					
					if(languageEvent == null)
						iconDataImport.setTooltip("In lokale Patientenakte übernehmen");
					else
						iconDataImport.setTooltip(languageEvent.getLanguageProperties().getString("document.kisimport"));
				}
			}
		}
		else if(isDicomDocument == true && isELGADocument == true)
		{
			if(module.getAuthorizationForAccess("allowDicomMoveElga") == true)
			{
				SpiritUserClientDto user = module.getModuleManager().getUser();
				
				if(selectedDocumentToView.isCreatedAtMyCommunity() == false)
				{
					String localPacsAET = null;
					
					if(user != null && user.getLoginOrganisation() != null)
						localPacsAET = user.getLoginOrganisation().getMoveAET();
					
					if(localPacsAET != null && localPacsAET.isEmpty() == false)
					{
						iconDataImport.setVisible(true);
						
						if(languageEvent == null)
							iconDataImport.setTooltip("ELGA Bilddaten importieren");
						else
							iconDataImport.setTooltip(languageEvent.getLanguageProperties().getString("document.elga.dicomimport"));
					}
				}
			}
		}
		else if(isDicomDocument == true && module.getAuthorizationForAccess("allowDicomMove") == true)
		{
			if(selectedDocumentToView.isCreatedAtMyFacility() == false)
			{
				String localPacsAET = null;
				
				SpiritUserClientDto user = module.getModuleManager().getUser();
				
				if(user != null && user.getLoginOrganisation() != null)
					localPacsAET = user.getLoginOrganisation().getMoveAET();
				
				if(localPacsAET != null && localPacsAET.isEmpty() == false)
					iconDataImport.setVisible(true);
			}
			
			if(module.getAuthorizationForAccess("allowDicomMoveAll") == true)
			{
				iconDataExport.setVisible(true);
			}
			
			if(languageEvent == null)
			{
				iconDataImport.setTooltip("Bildimport");
				iconDataExport.setTooltip("Bildversand");
			}
			else
			{
				iconDataImport.setTooltip(languageEvent.getLanguageProperties().getString("document.dicomimport"));
				iconDataExport.setTooltip(languageEvent.getLanguageProperties().getString("document.dicommove"));
			}
		}
	}
	
	private void enableImageNavigation(int multiImageCount, String loaderUri)
	{
		logger.debug("DocumentViewer.enableImageNavigation loaderUri: " + loaderUri);
		
		// Resets to the first image and shows the controls: previous disabled, counter 1/N, next
		// enabled unless N is 1. E.g. N = 5 shows 1/5 with next enabled; N = 1 shows 1/1 with both
		// arrows disabled.
		this.multiImageCount = multiImageCount;
		multiImageIndex = 0;
		
		multiImagePrevious.setVisible(true);
		multiImagePrevious.setEnabled(false);
		multiImageCounter.setVisible(true);
		multiImageCounter.setText("1/" + multiImageCount);
		multiImageCounter.setDisplay(Display.INLINE_BLOCK);
		multiImageNext.setVisible(true);
		
		if(multiImageCount == 1)
			multiImageNext.setEnabled(false);
		else
			multiImageNext.setEnabled(true);
		
		viewImage(loaderUri);
	}
	
	/**
	 * If the document mime type is new or unknown, it is displayed a information label and a download link. 
	 * @param document new or unknown document mime type 
	 */
	private void automaticDownload(final DocumentClientDto document)
	{
		// Both labels need languageEvent. The link downloads through the same hidden-frame path as
		// the toolbar button.
		MaterialLabel notSupportedDocumentFormat = new MaterialLabel(languageEvent.getLanguageProperties().getString("document.view.not.supported"));
		
		MaterialLink downloadDocument = new MaterialLink(languageEvent.getLanguageProperties().getString("document.view.download.tooltip"));
		downloadDocument.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				download(document);
			}
		});
		
		notSupportedDocumentFormat.getElement().setAttribute("style", "padding-top: 20px;");
		
		content.clear();
		content.add(notSupportedDocumentFormat);
		content.add(downloadDocument);
		
		iconPrint.setEnabled(false);
	}
	
	/**
	 * Creates for the image document an MaterialImage object.
	 * @param document image document mime type (e.g. image/jpeg) 
	 */
	private void viewImage(DocumentClientDto document)
	{
		viewImage(document.getLoaderUri());
	}
	
	/**
	 * Creates for the image document an MaterialImage object.
	 * @param loaderURI image document loader URI
	 */
	private void viewImage(String loaderURI)
	{
		logger.debug("DocumentViewer.viewImage loaderUri: " + loaderURI);
		
		MaterialImage image = new MaterialImage(loaderURI);
		
		// Auto size within 100% bounds keeps the aspect ratio and stops the image overflowing the
		// content Div; margin: auto is appended to the inline style the setters just wrote, which
		// centres it.
		image.setVerticalAlign(Style.VerticalAlign.MIDDLE);
		image.setHeight("auto");
		image.setWidth("auto");
		image.setMaxHeight("100%");
		image.setMaxWidth("100%");
		
		String style = image.getElement().getAttribute("style");
		style = style + " margin: auto;";
		image.getElement().setAttribute("style", style);
		
		// If the browser cannot decode the image, the URI is fetched again as text with timeout 0,
		// which sets no timeout, so an error page or message from the server is shown instead.
		image.addErrorHandler(new ErrorHandler()
		{
			@Override
			public void onError(ErrorEvent event)
			{
				try
				{
					viewText(loaderURI, 0);
				}
				catch (RequestException e)
				{
					e.printStackTrace();
					displayError("DocumentRetrieveDenied"); 
				}
			}
		});
		
		content.clear();
		content.add(image);
		
		// Enabled at once, before the image has finished loading.
		iconPrint.setEnabled(true);
		iconDownload.setEnabled(true);
	}
	
	/**
	 * Creates for the text or xml document an TextArea object. 
	 * @param document text or xml document mime type (e.g. text/xml)
	 * @throws RequestException
	 */
	private void viewText(DocumentClientDto document) throws RequestException
	{
		// -1 leaves the builder without a timeout; only values above 0 set one.
		viewText(document.getLoaderUri(), -1);
	}
	
	/**
	 * Creates for the text or xml document an TextArea object.
	 * @param loaderURI text or xml document loader URI
	 * @param timeoutMillis request timeout
	 * @throws RequestException
	 */
	private void viewText(String loaderURI, int timeoutMillis) throws RequestException
	{
		MaterialLoader.progress(true);
		
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, loaderURI);
		
		if(timeoutMillis > 0)
		{
			builder.setTimeoutMillis(timeoutMillis);
		}
		
		builder.setHeader("Access-Control-Allow-Origin", "*"); 
		
		builder.sendRequest(null, new RequestCallback()
		{
			@Override
			public void onResponseReceived(Request request, Response response)
			{
				MaterialLoader.progress(false);
				
				// A 200 body containing <html> is shown in a frame instead of a text area; other
				// text is shown verbatim. Print and download are enabled only on a 200 response.
				if(200 == response.getStatusCode())
				{
					String txt = response.getText();
					
					if(txt.indexOf("<html>") != -1)
					{
						viewOther(loaderURI);
					}
					else
					{
						TextArea area = new TextArea();
						area.setHeight("100%");
						area.setText(txt);
						
						content.clear();
						content.add(area);
					}
					
					iconPrint.setEnabled(true);
					iconDownload.setEnabled(true);
				}
				else
				{
					// A non-200 body mentioning sessiontimeout opens the session-timeout window;
					// any other body is mapped to a user message and shown through displayError.
					if(response.getText().toLowerCase().contains("sessiontimeout") == true)
						EhrPortalCallback.showWindowSessionTimeout(languageEvent);
					else
						displayError(languageEvent.getLanguageProperties().getErrorMessageMapping(response.getText()));
				}
			}

			@Override
			public void onError(Request request, Throwable exception)
			{
				// Transport errors, such as a request timeout, show the exception message as plain
				// text.
				MaterialLoader.progress(false);
				
				TextArea area = new TextArea();
				area.setHeight("100%");
				area.setText(exception.getMessage());
				
				content.clear();
				content.add(area);
			}
		});
	}
	
	/**
	 * Displays an error, either as HTML or as a translated label.
	 * @param error error response or language key
	 */
	private void displayError(final String error)
	{
		// Text containing <html> passes through SimpleHtmlSanitizer before insertion, so only the
		// sanitizer's allowed markup survives; any other text is used as a key into the language
		// properties, which needs languageEvent. Both paths disable print and download.
		if(error.indexOf("<html>") != -1)
		{
			HTML html = new HTML();
			
			html.setWidth("100%");
			html.setHeight("100%");
			
			SafeHtml errorHtml = SimpleHtmlSanitizer.sanitizeHtml(error);
			html.setHTML(errorHtml);
			
			content.clear();
			content.add(html);
		}
		else
		{
			MaterialLabel errorLabel = new MaterialLabel(languageEvent.getLanguageProperties().getString(error));
			errorLabel.getElement().setAttribute("style", "padding-top: 20px;");
			
			content.clear();
			content.add(errorLabel);
		}
		
		iconPrint.setEnabled(false);
		iconDownload.setEnabled(false);
	}
	
	/**
	 * Creates for the document a Frame object.
	 * @param document document mime type 
	 */
	private void viewOther(DocumentClientDto document)
	{
		viewOther(document.getLoaderUri());
	}
	
	/**
	 * Creates for the document a Frame object.
	 * @param loaderURI loader URI of the document
	 */
	private void viewOther(String loaderURI)
	{
		// The progress loader stays on until the frame fires its load event.
		MaterialLoader.progress(true);
		
		if(cdaDisplayType != null && cdaDisplayType.isEmpty() == false)
		{
			// Added for every frame-rendered document whenever a display type is set, e.g. display
			// type PDF turns ...&id=7 into ...&id=7&renderType=PDF.
			loaderURI = loaderURI + "&renderType=" + cdaDisplayType;
		}
		
		Frame f = new Frame(loaderURI);
		f.setWidth("100%");
		f.setHeight("100%");
		f.addLoadHandler(new LoadHandler()
		{
			@Override
			public void onLoad(LoadEvent event)
			{
				MaterialLoader.progress(false);
				
				try
				{
					// The server signals problems through the page title: sessiontimeout opens the
					// session-timeout window, error replaces the frame with the mapped message.
					// Reading the title fails for cross-origin frame content; that exception is
					// caught and logged.
					String title = getFrameContent("contentFrame");
					
					if(title != null)
					{
						if(title.toLowerCase().contains("sessiontimeout") == true)
							EhrPortalCallback.showWindowSessionTimeout(languageEvent);
						else if(title.toLowerCase().contains("error") == true)
							displayError(languageEvent.getLanguageProperties().getErrorMessageMapping(title));
					}
				}
				catch(Exception e)
				{
					GWT.log("", e);
				}
			}
		});
		
		IFrameElement iframe = IFrameElement.as(f.getElement());
	    iframe.setFrameBorder(0);
	    // The fixed id contentFrame is what the load handler and the direct print branch look up;
	    // the content Div is cleared before the frame is added, so only one such frame stays
	    // there.
	    iframe.setId("contentFrame");
	    
		content.clear();
		content.add(f);
	}
	
	/**
	 * Creates for the video document an HTML5 object.
	 * @param document video mime type (e.g. video/mp4)
	 */
	private void viewVideo(DocumentClientDto document)
	{
		String loaderUri = document.getLoaderUri();
		
		// createIfSupported returns null when the browser lacks HTML5 video, and the download
		// notice is shown instead. Playback starts at once with native controls.
		Video v = Video.createIfSupported();
		
		if(v == null)
		{
			automaticDownload(document);
			return;
		}
		
		v.setWidth("100%");
		v.setHeight("100%");
		v.setControls(true);
		v.setSrc(loaderUri);
		v.play();
		
		content.clear();
		content.add(v);
	}
	
	/**
	 * Creates for the document a download object.
	 * @param document current displayed document from this viewer
	 */
	private void download(DocumentClientDto document)
	{
		// Loading the download URL in a hidden frame starts the browser download without leaving
		// the page; the frame's title is then checked for server errors as in viewOther.
		Frame f = new Frame(createDownloadUrl(document));
		f.addLoadHandler(new LoadHandler()
		{
			@Override
			public void onLoad(LoadEvent event)
			{
				try
				{
					String title = getFrameContent("downloadFrame");
					
					if(title.toLowerCase().contains("sessiontimeout") == true)
						EhrPortalCallback.showWindowSessionTimeout(languageEvent);
					else if(title != null && title.toLowerCase().contains("error") == true)
						displayError(languageEvent.getLanguageProperties().getErrorMessageMapping(title));
				}
				catch(Exception e)
				{
					GWT.log("", e);
					iconDownload.setEnabled(true);
				}
			}
		});
		
		f.setVisible(false);
		
		IFrameElement iframe = IFrameElement.as(f.getElement());
	    iframe.setId("downloadFrame");
	    
	    // The previous hidden frame is cleared so only one stays under iconDownload.
	    iconDownload.clear();
		iconDownload.add(f);
	}
	
	/**
	 * Creates the download URL for this document.
	 * @param document current displayed document from this viewer
	 * @return download URL for this document
	 */
	private String createDownloadUrl(DocumentClientDto document)
	{		
		String loaderUri = document.getLoaderUri();
		
		// Forces classCode=download while keeping the other parameters. E.g.
		// x?id=5&classCode=abc&y=1 gives part1 x?id=5 and part2 classCode=abc&y=1, so the result
		// is x?id=5&classCode=download&y=1; without a later parameter it is
		// x?id=5&classCode=download.
		if(loaderUri.contains("&classCode=") == true)
		{
			String part1 = loaderUri.substring(0, loaderUri.indexOf("&classCode="));			
			String part2 = loaderUri.substring(loaderUri.indexOf("&classCode=") + 1, loaderUri.length());
			
			if(part2.indexOf("&") != -1)
				loaderUri = part1 + "&classCode=download" + part2.substring(part2.indexOf("&"));
			else
				loaderUri = part1 + "&classCode=download";
		}
		else
		{
			// With no classCode present it is appended, which presumes the loader URI already has
			// a query.
			loaderUri += "&classCode=download";
		}
		
		return loaderUri;
	}
	
	/**
	 * Sets the button labels and tooltips for the language properties.
	 * @param languageEvent LanguageEvent
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// Stores the event for later label lookups and refreshes every toolbar tooltip; the share
		// window is updated too when it exists. Running after setModuleConfig also sets the
		// resubmit tooltip that setModuleConfig may have skipped.
		this.languageEvent = languageEvent;

		iconShareALink.setTooltip(languageEvent.getLanguageProperties().getString("document.view.share.tooltip"));
		
		if(reSubmitDestination != null)
			iconResubmit2xds.setTooltip(languageEvent.getLanguageProperties().getString("document.view.resubmit.tooltip", new String[] { reSubmitDestination.getLabel()}));
		
		iconDownload.setTooltip(languageEvent.getLanguageProperties().getString("document.view.download.tooltip"));
		iconPrint.setTooltip(languageEvent.getLanguageProperties().getString("document.view.print.tooltip"));
		iconNewTab.setTooltip(languageEvent.getLanguageProperties().getString("document.view.new.tab.tooltip"));
		iconMaximize.setTooltip(languageEvent.getLanguageProperties().getString("document.view.maximize.tooltip"));
		iconClose.setTooltip(languageEvent.getLanguageProperties().getString("document.view.close.tooltip"));
		
		icon3D.setTooltip(languageEvent.getLanguageProperties().getString("document.view.2d"));
		iconFolder.setTooltip(languageEvent.getLanguageProperties().getString("document.view.choose.series"));
		
		if(shareSelectionWindow != null)
			shareSelectionWindow.onLanguageChange(languageEvent);
	}
	
	/**
	 * Exposes printIEObject to page scripts as window.printTrigger(id); $entry routes the call
	 * through GWT's entry handling, so uncaught exceptions reach the GWT handler.
	 */
	public static native void defineBridgeMethod(com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer viewer) /*-{
		$wnd.printTrigger = $entry(function(id) {
			viewer.@com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer::printIEObject(Ljava/lang/String;)(id);
		});
	}-*/;		 
 	
  	/**
  	 * Called from printTrigger on each ready-state change of the Trident print object; print is
  	 * re-enabled after every call, whether or not the object was ready to print.
  	 */
  	public void printIEObject(String id)
	{
		printObject(id);
		
		iconPrint.setEnabled(true);
	}
	
	/**
	 * Under Trident the object prints only once its readyState is 4, and the onreadystatechange
	 * attribute is put back if missing so later changes still reach printTrigger; other browsers
	 * print the element's content window. A missing element is ignored.
	 */
	private static native void printObject(String id) /*-{
		var objectPDF = $doc.getElementById(id);
		
		if(objectPDF != null)
		{
			if($wnd.navigator.userAgent.search("Trident") != -1)
			{
				if(objectPDF.object.readyState == 4)
					objectPDF.print();
				
				if(objectPDF.getAttribute("onreadystatechange") == null)
					objectPDF.setAttribute("onreadystatechange", "printTrigger(\"" + id + "\");");
			}
			else
			{
				objectPDF.contentWindow.print();
			}
		}
  	}-*/;
  
	/**
	 * True when the user agent contains Trident; selects the object-element print path.
	 */
	private static native boolean isIE11() /*-{
		return ($wnd.navigator.userAgent.search("Trident") != -1);
	}-*/; 
  
	/**
	 * "interactive" or "complete" counts as loaded.
	 */
	private static native boolean isPrintFrameLoaded(String contentFrameID) /*-{
		var contentFrame = $doc.getElementById(contentFrameID);
		
		var readyState = contentFrame.contentWindow.document.readyState;
		
		return (readyState == "interactive" || readyState == "complete");
	}-*/;
	
	/**
	 * The frame gets focus first so the print applies to the frame's document rather than the host
	 * page.
	 */
	private static native void printFrame(String contentFrameID) /*-{
		$doc.getElementById(contentFrameID).focus();
		$doc.getElementById(contentFrameID).contentWindow.print();
	}-*/;
	
	/**
	 * Returns the frame document's title, which the load handlers inspect for server errors.
	 */
	private static native String getFrameContent(String contentFrameID) /*-{
		return $doc.getElementById(contentFrameID).contentWindow.document.title;
	}-*/;
	
	public static native void copyToClipboard(TextArea area) /*-{
		var copyText = $doc.getElementById("textFieldSMPLog");
		
		copyText.select();
		$doc.execCommand("copy");
	}-*/;

	/**
	 * Copies text through a temporary input element: it is appended, selected, copied with the
	 * copy command, then removed.
	 */
	public static native void writeToClipboard(String text) /*-{
		var input = document.createElement('input');
		input.setAttribute('value', text);
		document.body.appendChild(input);
		input.select();
		var result = document.execCommand('copy');
		document.body.removeChild(input)
		return result;
	}-*/;
  	
	private void askForResubmit(final DocumentSubmitDestination reSubmitDestination)
	{
		// Confirmation dialog; only the yes button starts reSubmit, and no just closes it.
		SpiritContextWindow contextWindow = new SpiritContextWindow(IconType.HELP_OUTLINE, "In anderem Infrastrukturbereich verspeichern", IconType.SAVE, null);
		contextWindow.addSubHeader("Wollen sie dieses Dokument in einem anderen Infrastrukturbereich verspeichern?");
		contextWindow.addText("In " + reSubmitDestination.getContext() + " verspeichern");
		
		contextWindow.addButtonYes(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				reSubmit(reSubmitDestination);
			}
		}, false, true);
		
		contextWindow.addButtonNo(null, true, true);
		
		contextWindow.open();
	}
	
	
	private void reSubmit(DocumentSubmitDestination reSubmitDestination)
	{
		// The document's own submission set is reused when present; otherwise a new one is filled
		// from its type code, name and description.
		SubmissionSetClientDto submissionSet = selectedDocumentToView.getSubmissionSet();
		
		if(submissionSet == null)
		{
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setContentTypeCode(selectedDocumentToView.getTypeCode());
			submissionSet.setName(selectedDocumentToView.getName());
			submissionSet.setDescription(selectedDocumentToView.getDescription());
		}
		
		SpiritUserClientDto user = module.getModuleManager().getUser();
		
		// For an ELGA resubmit destination the submission set's author list is replaced by one
		// author whose only institution is the login organisation in GDAXON format.
		if(user != null && user.getLoginOrganisation() != null && reSubmitDestination != null && reSubmitDestination.getContext() != null && reSubmitDestination.isContextElga() == true)
		{			
			ArrayList<AuthorMetadataClientDto> submiter = new ArrayList<AuthorMetadataClientDto>();
			
			AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
			ArrayList<String> institutionList = new ArrayList<String>();
			institutionList.add(user.getLoginOrganisation().getGDAXONFormat());
			
			submitAuthor.setInstitution(institutionList );
			submiter.add(submitAuthor);
			submissionSet.setAuthor(submiter);
		}
		
		// One-document submission sent to the destination's XDS source through the module's
		// presenter, which must be a DocumentSearchBasePresenter.
		SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
		ArrayList<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
		documentList.add(selectedDocumentToView);
		sourceSubmission.setDocuments(documentList);
		sourceSubmission.setSubmissionSet(submissionSet);
		
		XdsSrcSubmitReq reSubmitRequest = new XdsSrcSubmitReq();
		reSubmitRequest.setXdsSource(reSubmitDestination.getXdsSource());
		reSubmitRequest.setSrcSubmission(sourceSubmission);
		
		((DocumentSearchBasePresenter)module.getPresenter()).reSubmit(reSubmitRequest);
	}
	
	private void askForImageImport()
	{
		// DICOM moves need the table row; without one the click does nothing. true starts an
		// import, false an export.
		if(selectedDocumentsRowToView != null)
		{
			selectedDocumentsRowToView.startDicomMove(selectedPatient, true);
		}	
	}
	
	private void askForImageExport()
	{
		if(selectedDocumentsRowToView != null)
		{
			selectedDocumentsRowToView.startDicomMove(selectedPatient, false);
		}
	}
	
	private void askForDocumentImport(final DocumentClientDto document)
	{
		SpiritContextWindow contextWindow = new SpiritContextWindow(IconType.HELP_OUTLINE, "In lokale Patientenakte übernehmen", IconType.ARCHIVE, null);
		contextWindow.addSubHeader("Wollen sie dieses Dokument in die lokale Patientenakte übernehmen?");
		
		contextWindow.addButtonYes(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				export(document);
			}
		}, false, true);
		
		contextWindow.addButtonNo(null, true, true);
		
		contextWindow.open();
	}
	
	private void export(DocumentClientDto document)
	{
		if(document == null)
			return;
		
		ISImportRequest importRequest = new ISImportRequest();
		
		// The source patient, set only by the row-based view, wins over the selected patient.
		if(sourcePatient != null)
			importRequest.setPatient(sourcePatient);
		else
			importRequest.setPatient(selectedPatient);
		
		importRequest.setDocument(document);
		
		// In a deep link, client_id, hospitalId and localPatientId must each be present with at
		// least one value, while episodeId is optional. Outside a deep link the hospital id is the
		// login organisation's OID, and without one no request is sent.
		if(deepLinkParameters != null)
		{
			importRequest.setClientID(deepLinkParameters.get("client_id").get(0));
			importRequest.setHospitalID(deepLinkParameters.get("hospitalId").get(0));
			importRequest.setPatientId(deepLinkParameters.get("localPatientId").get(0));
			
			if(deepLinkParameters.get("episodeId") != null && deepLinkParameters.get("episodeId").isEmpty() == false)
			{
				importRequest.setEpisodeId(deepLinkParameters.get("episodeId").get(0));
			}
		}
		else
		{
			String loginOrganization = null;
			
			SpiritUserClientDto user = module.getModuleManager().getUser();
			
			if(user != null && user.getLoginOrganisation() != null)
				loginOrganization = user.getLoginOrganisation().getOid();
			
			if(loginOrganization == null)
				return;
			
			importRequest.setHospitalID(loginOrganization);
		}
		
		((DocumentSearchBasePresenter)module.getPresenter()).export(importRequest);
	}
}
