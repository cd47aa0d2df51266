/*
 * Builds and drives the portal's single-page shell: a singleton dock panel whose header, side
 * navigation and central mainPanel host one view at a time. Startup is a chain of async calls.
 * init requests the basic configuration, initHeader builds the header and login view and tries
 * auto-login, loginDone reads the portal configuration, and initializeInterface starts both the
 * authorization load (which builds the navigation) and the data collector (whose callbacks build
 * the patient search and then the other views). Most views are built once, on first need,
 * registered with the language chooser and the authorization loader, and kept even across logins.
 * Most show methods clear mainPanel, add their view and push a history token without firing an
 * event. The selected patient is pushed into every view built so far by setSelectedPatient and
 * cleared by resetSelectedPatient, while one-shot flags reopen the view that asked for a local
 * patient once registration saves one.
 */
package com.lanbelor.gwt.ehr.gui.client.main;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.configuration.request.ConfigurationReadRequest;
import com.lanbelor.ehr.base.plugin.configuration.response.ConfigurationReadResponse;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Configuration;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_EFA;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationLoader;
import com.lanbelor.gwt.ehr.gui.client.config.Contact;
import com.lanbelor.gwt.ehr.gui.client.config.Settings;
import com.lanbelor.gwt.ehr.gui.client.dataimport.XdmDirectImportView;
import com.lanbelor.gwt.ehr.gui.client.dataimport.XdmImportView;
import com.lanbelor.gwt.ehr.gui.client.history.EhrHistory;
import com.lanbelor.gwt.ehr.gui.client.info.VersionInfoPopup;
import com.lanbelor.gwt.ehr.gui.client.login.LoginComposite;
import com.lanbelor.gwt.ehr.gui.client.mail.MailView;
import com.lanbelor.gwt.ehr.gui.client.navi.NaviMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.PatientComparator;
import com.lanbelor.gwt.ehr.gui.client.patient.data.administration.PatientAdministrationView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.detail.PatientDetailPopupContent;
import com.lanbelor.gwt.ehr.gui.client.patient.data.detail.PatientDetailView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PatientConsentPopup;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.PatientConsentView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.editor.PatientConsentEditor;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationSelectListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.treatment.PatientTreatmentView;
import com.lanbelor.gwt.ehr.gui.client.patient.data.update.PatientUpdateView;
import com.lanbelor.gwt.ehr.gui.client.patient.doublet.management.DoubletManagementView;
import com.lanbelor.gwt.ehr.gui.client.patient.doublet.report.DoubletReportAsyncView;
import com.lanbelor.gwt.ehr.gui.client.patient.search.InternationalPatientSearch;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearch;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchView;
import com.lanbelor.gwt.ehr.gui.client.remote.PatientSearchRemote;
import com.lanbelor.gwt.ehr.gui.client.remote.RemoteNavigator;
import com.lanbelor.gwt.ehr.gui.client.remote.ReportSearchRemote;
import com.lanbelor.gwt.ehr.gui.client.report.BreakGlassMessagePopup;
import com.lanbelor.gwt.ehr.gui.client.report.detail.FolderDetailView;
import com.lanbelor.gwt.ehr.gui.client.report.detail.ReportDetailView;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportInsertView;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.insert.cda.FormFiller;
import com.lanbelor.gwt.ehr.gui.client.report.insert.efa.EFAInsertView;
import com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew.WorkflowEditView;
import com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew.WorkflowInsertView;
import com.lanbelor.gwt.ehr.gui.client.report.move.ReportMoveView;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.advanced.AdvancedSearchEditFilter;
import com.lanbelor.gwt.ehr.gui.client.report.search.advanced.AdvancedSearchQuickFilter;
import com.lanbelor.gwt.ehr.gui.client.report.search.advanced.AdvancedSearchView;
import com.lanbelor.gwt.ehr.gui.client.report.search.attestion.UnattestedSearchView;
import com.lanbelor.gwt.ehr.gui.client.report.search.efa.EFASearchView;
import com.lanbelor.gwt.ehr.gui.client.report.search.workflow.WorkflowSearchView;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.MedicalHistory;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.ReportViewer;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi.Viewer3DFrame;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi.Viewer3DFrameCommunicator;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi.XdsiViewer;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfigurationService;
import com.lanbelor.gwt.ehr.gui.client.rpc.BreakGlassAuditRequestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.rpc.view.RpcKeyboardListener;
import com.lanbelor.gwt.ehr.gui.client.subscribtion.PatientSubscribtionView;
import com.lanbelor.gwt.ehr.gui.client.rpc.view.RpcView;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.ImageMimeTypes;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.SpiritDockPanel;
import com.lanbelor.gwt.gui.client.widget.dnd.SpiritDragObject;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritResizablePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Singleton shell of the portal. As a LanguageChangeListener it keeps the current language code,
 * text direction and language properties, which its popups use, and it re-docks the navigation
 * panel on the side that matches the direction.
 */
public class PortalMainPanel 
	extends SpiritDockPanel 
	implements LanguageChangeListener
{
	private Logger logger = Logger.getLogger(this.getClass().toString());
	
	/**
	 * Sole instance, created and initialised by getInstance on its first call; the constructor is
	 * private, so no other instance can exist.
	 */
	private static PortalMainPanel instance = null;
	
	/**
	 * Set when the basic configuration RPC succeeds. It is handed to the login view and to the
	 * search, workflow, import, doublet and subscription views when they are built.
	 */
	private BasicConfiguration basicConfiguration = null;
	/**
	 * Parsed from the configuration read response in ConfigurationRequest. Every lazily built view
	 * and every configuration lookup in this class reads it, so no view can be built before that
	 * callback has run.
	 */
	private Configuration portalConfiguration = null;
	
	/**
	 * Built once in initializeInterface and reused on later logins. Views register on it as
	 * authorization listeners, and retrieveAuthorization is called again after each login and
	 * after each user change in setChangedUser.
	 */
	private AuthorizationLoader authorizationLoader = null;
	/**
	 * Fetched again on every login through DataCollector.getInstance with that login's portal
	 * configuration; it supplies patient identifiers, organisation lists and user lists to the
	 * views.
	 */
	private DataCollector collector = null;
	/**
	 * Guarded by a null check, so the listener is built and added to the collector only on the
	 * first login; later logins reuse it.
	 */
	private DataCollectorListener collectorListener = null;
	
	private String hash = null;
	/**
	 * Page request parameters. When they contain a navigateTo key, initInterface runs remote
	 * patient and report navigation. doLogout sets this to null, so a later login does not repeat
	 * that navigation unless setRequestParameter is called again.
	 */
	private Map<String, List<String>> requestParameter = null;
	
		
	// "spirit" ist das Default Theme
	private String theme = "spirit";
	/**
	 * Passed to a new ThemeLanguageProvider on every loginDone.
	 */
	private String themeFolder = "Spirit";
	// Language Properties für das Theme
	private ThemeLanguageProvider themeLanguageProvider = null;
	
	/**
	 * Logged-in user; null after logout. setUser also forwards it to the settings view once that
	 * view exists.
	 */
	private SpiritUserClientDto user = null;
	
	/**
	 * Built in initHeader and hidden until either the login page or the finished login shows it;
	 * its language chooser is the hub that every view registers with.
	 */
	private Header header = null;
	/**
	 * Built on the first authorization load in initNavigation and kept afterwards. Many methods
	 * below call it without a null check, so they assume that load has happened.
	 */
	private NaviMainPanel navigationPanel = null;
	/**
	 * The single content cell: each show method replaces its contents with the one view to
	 * display.
	 */
	private VerticalPanel mainPanel = null;

	/**
	 * Login view built in initHeader. Its onLogout override puts it back into mainPanel after
	 * logout.
	 */
	private LoginComposite loginComposite = null;
	
    /**
     * Rebuilt on every loginDone and registered with the language chooser. The navigation panel
     * keeps the instance from the first login because it is built only once.
     */
    private PatientDataLabelCreator patientDataLabelCreator = null;
    /**
     * Patient-side views. Each stays null until it is first built and is then kept. The show
     * methods either build a missing view on demand or, for views built in initInterface, show a
     * wait message while the view is still null.
     */
    private PatientSearchView patientSearchView = null;
    private PatientRegistrationView patientRegistrationView = null;
    private PatientDetailView patientDetailView = null;
    private PatientDetailPopupContent popupPatientDetailContent = null;
    private PatientUpdateView patientUpdateView = null;
    private PatientConsentView patientConsentView = null;
    private PatientConsentEditor patientConsentEditor = null;
    private PatientAdministrationView patientAdministrationView = null;
    private PatientTreatmentView patientTreatmentView = null;
    private ReportMoveView reportMoveView = null;
    
    /**
     * One-shot flags set when a view asked to register a non-local patient first. After
     * registration saves the patient, updatePatientSearchList checks them, clears each one that is
     * set and reopens its view. Each flag is set only by the first action of its own question
     * popup.
     */
    private boolean reportInsertTriggeredPatientUpdate = false;
    private boolean efaInsertTriggeredPatientUpdate = false;
    private boolean workflowInsertTriggeredPatientUpdate = false;
    private boolean workflowEditTriggeredPatientUpdate = false;
    private boolean formFillerTriggeredPatientUpdate = false;
    private boolean patientConsentTriggeredPatientUpdate = false;
    
    /**
     * True while openFullScreen has hidden the header and navigation; initNavigation then leaves
     * the navigation hidden.
     */
    private boolean isFullScreenActive = false;
    
    /**
     * Document remembered when workflow edit had to register the patient first;
     * updatePatientSearchList reopens it. Nothing sets it back to null.
     */
    private DocumentClientDto selectedWorkflowDocumentForEdit = null;
    
    /**
     * Click handler on the shared break-glass button. It is removed before a new one is added, so
     * a click writes an audit only for the document most recently refused.
     */
    private HandlerRegistration breakGlassClickRegistration = null;
    
	/**
	 * Report-side views. Each is built on first use from the portal configuration and the
	 * collector's lists, and is given the navigation's selected patient at that point.
	 */
	private AdvancedSearchView advancedSearchView = null;
    private EFASearchView efaSearchView = null;
    private WorkflowSearchView workflowSearchView = null;
    private UnattestedSearchView unattestedSearchView = null;
    private ReportInsertView reportInsertView = null;
    private EFAInsertView efaInsertView = null;
    private WorkflowInsertView workflowInsertView = null;
    private ReportDetailView reportDetailView = null;
    private FolderDetailView folderDetailView = null;
    private WorkflowEditView workflowEditView = null;
    
    /**
     * Form filler, history, mail and import views. They are built lazily like the rest; mailView
     * is additionally dropped on every initNavigation.
     */
    private FormFiller formFiller = null;
    private MedicalHistory medicalHistory = null;
    private MailView mailView = null;
    private XdmImportView xdmImport = null;
    private XdmDirectImportView xdmDirectImport = null;
    
    /**
     * reportViewer and xdsiViewer are built together once in initInterface. The search and
     * workflow views take reportViewer as their result listener when they are constructed.
     */
    private ReportViewer reportViewer = null;
    private XdsiViewer xdsiViewer = null;
	/**
	 * A new frame is built on every showXdsI3DViewer call, while the communicator is built once
	 * and then pointed at each new frame.
	 */
	private Viewer3DFrame xdsi3DViewer = null;
	private Viewer3DFrameCommunicator xdsi3DViewerCommunicator = null;
    
    private DoubletManagementView doubletManagementView = null;
    private DoubletReportAsyncView doubletReportAsyncView = null;
    private PatientSubscribtionView patientSubscribtionView = null;
    
	/**
	 * Contact is built the first time showContact finds no project info URL. Settings is built in
	 * initInterface; showSettings does nothing while it is null.
	 */
	private Contact contact = null;
	private Settings settings = null;
	
	/**
	 * Filled by the language callbacks and null until the first one arrives. direction and
	 * language are passed to every warning, question and info popup, and selectedLanguageCode is
	 * passed to the version info popup.
	 */
	private String selectedLanguageCode = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	
	/**
	 * Lazy singleton. The first call builds the panel and runs init, but init only fires the async
	 * basic-configuration request, so the returned panel is still empty until the callbacks run.
	 * GWT client code runs on one thread, so the null check needs no locking.
	 */
	public static PortalMainPanel getInstance()
	{
		if (instance == null)
		{
			instance = new PortalMainPanel();
			instance.init();
		}
		
		return instance;
	}
	
	
	
	public void setHash(String hash)
	{
		this.hash = hash;
	}
	
	/**
	 * Read in initInterface once the collector finishes, so it takes effect only if it is set
	 * before that point of the login.
	 */
	public void setRequestParameter(Map<String, List<String>> requestParameter)
	{
		this.requestParameter = requestParameter;
	}



	/**
	 * Read only when initHeader builds the login view, so a value set after the basic
	 * configuration reply arrives has no effect.
	 */
	public void setTheme(String theme)
	{
		this.theme = theme;
	}

	
	
	/**
	 * Read on every loginDone, so a change applies from the next login on.
	 */
	public void setThemeFolder(String themeFolder)
	{
		this.themeFolder = themeFolder;
	}
	

	
	/**
	 * Fixed width of 1214px. openFullScreen widens the panel to 100% and closeFullScreen restores
	 * this same width.
	 */
	private PortalMainPanel()
	{
		setSize("1214px", "100%");
	}
	
	
	
	/**
	 * Forces RpcKeyboardListener's static setup before any RPC is sent, then requests the basic
	 * configuration; startup continues in BasicConfigurationRequest.onSuccess.
	 */
	private void init()
	{
		// HistoryListener initialisieren
		@SuppressWarnings("unused")
		EhrHistory ehrHistory = new EhrHistory();
		
		RpcKeyboardListener.forceStaticInit();
		
		BasicConfigurationService.Util.getInstance().requestBasicConfiguration(new MessagePopupCallback(new BasicConfigurationRequest()));
	}
	
	
	
	/**
	 * Receives the basic configuration and hands it to initHeader. onFailure builds nothing, so
	 * the header, login view and mainPanel all stay null.
	 */
	class BasicConfigurationRequest
			implements AsyncCallback<BasicConfiguration>
	{
		@Override
		public void onFailure(Throwable caught)
		{
		}
		
		@Override
		public void onSuccess(BasicConfiguration basicConfiguration)
		{
			initHeader(basicConfiguration);
		}
	}
	
	
	
	/**
	 * Stores the configuration, builds the hidden header, the login view and mainPanel, docks
	 * them, and asks the server for an existing session through autoLogin. GetUser then either
	 * completes the login or shows the login page.
	 */
	private void initHeader(BasicConfiguration basicConfiguration)
	{
		this.basicConfiguration = basicConfiguration;
		
		// Header
		header = new Header(basicConfiguration);
		header.setVisible(false);
		
		// Initialize login view
		loginComposite = new LoginComposite(basicConfiguration, theme)
		{
			// Runs after a logout. It clears the user, hides the navigation and puts the login
			// view back into mainPanel. For XUA login it also reinitialises the login view and
			// hides the header; otherwise header visibility is left unchanged.
			@Override
			public void onLogout()
			{
				user = null;
				navigationPanel.setVisible(false);
				
				if (loginComposite.isXuaLogin())
				{
					loginComposite.initXua();
					header.setVisible(false);
					loginComposite.setVisible(true);
				}
				
				// The login view replaces whatever view was showing, so no portal view stays
				// visible after logout.
				mainPanel.clear();
				mainPanel.add(loginComposite);
				
				// doLogout removes the login view from the language chooser. Without this line the
				// login view would no longer get language changes after a logout.
				header.getLanguageChooser().addLanguageChangeListener(loginComposite);
			}
		};
		loginComposite.setSize("100%", "1");
		// Registered here for startup; doLogout removes this registration and onLogout adds it
		// again.
		header.getLanguageChooser().addLanguageChangeListener(loginComposite);
		
		// main Inhalt
		mainPanel = new VerticalPanel();
		mainPanel.setStyleName("mainFrame");
		// The same name serves as style class and as element id, so the page's CSS and DOM lookups
		// can both address the content cell.
		mainPanel.getElement().setId("mainFrame");
		
		
		// The header takes the north slot before mainPanel fills the remaining area; the
		// navigation panel is docked west or east later, in initNavigation.
		addNorth(header, 0);
		add(mainPanel);
		
		this.setVisible(true);
		
		// The GetUser callback is created here, and its constructor runs at once, before the
		// server answers.
		AuthenticationService.Util.getInstance().autoLogin(new LoggingCallback(new GetUser()));
	}
	
	
	
	/**
	 * Null until initHeader has run.
	 */
	public VerticalPanel getMainPanel()
	{
		return mainPanel;
	}
	
	
	
	/**
	 * Callback for the auto-login reply. Its constructor hides the static loading element and
	 * makes sure the user DTO creator factory is registered. A user in the reply leads to
	 * loginDone; failure or an empty reply leads to the login page.
	 */
	class GetUser implements AsyncCallback<SpiritUserResponse>
	{


		public GetUser()
		{
		    try 
		    {
                // An exception here, for example when the page has no such element, is swallowed
                // so that the login can still go on.
                PortalMainPanel.removeLoadingIndicator();
            } catch (Exception e1) {
                // ignore
            }
		    
			// Auswählbare/Programmierte DtoGroupCreatorFacs
			// Kleiner Try&Catch Workaround, sonst wird zweimal Initialisiert
			try
			{
				// Used only as a probe. If this lookup throws, the user DTO info is initialised
				// and its creator factory is registered. If it succeeds, nothing is registered a
				// second time.
				DtoGroupCreatorFacCl.getCreatorFac(7);
			}
			catch (Throwable e)
			{
				DtoInfoFacUSER.getInstance();
				DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
			}
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			// Any failure of the auto-login RPC falls back to the interactive login page.
			showLoginPage();
		}
		
		@Override
		public void onSuccess(SpiritUserResponse result)
		{
			// globale user-Daten setzen
			if (result != null && result.getUser() != null)
			{
				// The user has to be set before loginDone, because initializeInterface and
				// initInterface read it through getUser.
				setUser(result.getUser());
				
				// wenn der User schon eingeloggt ist..
				loginDone();
			}
			else
			{
				// A reply with no response or no user means there is no session, so the login page
				// is shown.
				showLoginPage();
			}
		}
		
		
	}
	
	
	
	/**
	 * For XUA login the header stays hidden and the login view is initialised instead; otherwise
	 * the header is shown above the form. mainPanel is not cleared first; on both paths from
	 * GetUser it is still the empty panel built in initHeader.
	 */
	private void showLoginPage()
	{
		if (loginComposite.isXuaLogin())
		{
			loginComposite.initXua();
		}
		else
		{
			header.setVisible(true);
		}
		
		mainPanel.add(loginComposite);
		mainPanel.setCellWidth(loginComposite, "100%");
		// Focus goes to the login view once it is attached to mainPanel.
		loginComposite.setFocus();
	}
	
	
	
    /**
     * JSNI: hides the page element whose id is 'HeaderPanel.html' by setting its display style to
     * none.
     */
    protected native static void removeLoadingIndicator()/*-{
        $doc.getElementById('HeaderPanel.html').style.display = "none";
    }-*/;
	
	
	
	/**
	 * Public entry point after a successful login, also called by GetUser for an existing session.
	 * It registers this panel, a new PatientDataLabelCreator and a new ThemeLanguageProvider with
	 * the language chooser, then reads the portal configuration; the chain continues in
	 * ConfigurationRequest.
	 */
	public void loginDone()
	{
		header.getLanguageChooser().addLanguageChangeListener(this);
		
		patientDataLabelCreator = new PatientDataLabelCreator();
		header.getLanguageChooser().addLanguageChangeListener(patientDataLabelCreator);
		
		themeLanguageProvider = new ThemeLanguageProvider(themeFolder);
        header.getLanguageChooser().addLanguageChangeListener(themeLanguageProvider);
		
		// Configuration einlesen
		ConfigurationReadRequest request = new ConfigurationReadRequest();
		request.setIgnoreInherit(true);
		
		// The reply goes to ConfigurationRequest, which builds the interface once the
		// configuration is parsed.
		EhrRS_Configuration.Util.getInstance().readPortalConfiguration(request, new MessagePopupCallback(new ConfigurationRequest()));
	}

	
	
	/**
	 * Turns the configuration reply into portalConfiguration and starts building the interface. A
	 * null reply stops the startup chain here, and onFailure does nothing.
	 */
	class ConfigurationRequest implements AsyncCallback<ConfigurationReadResponse>
	{
		@Override
		public void onFailure(Throwable caught)
		{
		}
		
		@Override
		public void onSuccess(ConfigurationReadResponse result)
		{
			if (result == null)
			{
				return;
			}
			
			Map<String, GwtConfiguration> configuration_map = result.getConfigurationMap().getInternalMap();
			// Only the first entry of the configuration map is used, so which entry that is
			// depends on the map's iteration order. An empty map makes iterator().next() throw
			// NoSuchElementException.
			GwtConfiguration cfg_wrapper = configuration_map.entrySet().iterator().next().getValue();
			Document xml = XMLParser.parse(cfg_wrapper.document);
			
			portalConfiguration = new Configuration(xml);
			// The date and date-time formats are set before initializeInterface, so they are in
			// place before any view is created.
			EhrDateFormater.initFormat(portalConfiguration);
			EhrDateTimeFormater.initFormat(portalConfiguration);
			
			initializeInterface();
		}
	}

	
	
	/**
	 * Finishes the login view, clears mainPanel, shows the header and starts two separate async
	 * loads: the authorization, which builds or updates the navigation, and the data collector,
	 * which builds the patient search and then the remaining views. Nothing here sets the order in
	 * which their callbacks arrive.
	 */
	private void initializeInterface()
	{
		loginComposite.finish();
		
		mainPanel.clear();
		
		header.setVisible(true);
		
        if (authorizationLoader == null)
        {
            // Built only once. Its onAuthorizationLoad runs on every retrieveAuthorization,
            // including after setChangedUser, and so rebuilds or updates the navigation each time
            // with the current user.
            authorizationLoader = new AuthorizationLoader(){

                @Override
                public void onAuthorizationLoad(final Authorization authorization)
                {
                    try
                    {
                        initNavigation(authorization, getUser());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        
                        // An error while building the navigation is shown to the user with its
                        // stack trace; login does not stop, but the navigation may stay missing.
                        new SpiritMessagePopup(true).showError("Error on initNavigation!", SpiritMessagePopup.convertStackTraceToString(e));
                    }
                }};
        }
        
        authorizationLoader.retrieveAuthorization();
        
        collectData();
	}
	
	
	
	/**
	 * Gets the collector for this login's configuration and starts its collection.
	 * onCodeMapResponse builds and shows the patient search, and finish builds the remaining views
	 * in initInterface; both report exceptions in an error popup instead of throwing.
	 */
	private void collectData()
	{
		collector = DataCollector.getInstance(portalConfiguration);
		
		if (collectorListener == null)
		{
			collectorListener = new DataCollectorListener()
			{
				@Override
                public void onCodeMapResponse(EhrCodeMapper codeMapper)
                {
                    try
                    {
                        initPatientSearch();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        new SpiritMessagePopup(true).showError("Error on initInterface!", SpiritMessagePopup.convertStackTraceToString(e));
                    }
                }
			    
				@Override
				public void finish()
				{
					try
					{
						initInterface();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						new SpiritMessagePopup(true).showError("Error on initInterface!", SpiritMessagePopup.convertStackTraceToString(e));
					}
				}
			};
			
			// Added only when the listener is first created, so the same listener is not added
			// twice on later logins.
			collector.addDataCollectorListener(collectorListener);
		}
		
		collector.collect();
	}
	
	
	
	/**
	 * The first call builds the navigation with this login's label creator, docks it west at width
	 * 150 for left-to-right text or east otherwise, and selects patient search. Later calls only
	 * pass the new authorization and user. The panel is then shown unless full screen is active,
	 * and mailView is dropped so that showMail builds it again on its next use.
	 */
	private void initNavigation(final Authorization authorization, final SpiritUserClientDto user) throws Exception
	{
	    if (navigationPanel == null)
        {
            navigationPanel = new NaviMainPanel(portalConfiguration, patientDataLabelCreator);
            navigationPanel.setAuthorizationUser(authorization, user);
            header.getLanguageChooser().addLanguageChangeListener(navigationPanel);
            
            if (header.getLanguageChooser().getDirection().equals(HasDirection.Direction.LTR))
            {
                addWest(navigationPanel, 150);
            }
            else
            {
                addEast(navigationPanel, 150);
            }
            
            navigationPanel.setPatientSearchSelected();
	    }
	    else
	    {
            navigationPanel.setAuthorizationUser(authorization, user);
	    }
	    
		if (!isFullScreenActive)
		{
			navigationPanel.setVisible(true);
		}
		
		mailView = null;
	}
	
	
	
	/**
	 * Builds the patient search view once, registered for language and authorization, then shows
	 * it; showing it also clears any selected patient.
	 */
	private void initPatientSearch()
	{
        if (patientSearchView == null)
        {
            try
            {
                patientSearchView = new PatientSearchView(basicConfiguration, portalConfiguration, patientDataLabelCreator);
                header.getLanguageChooser().addLanguageChangeListener(patientSearchView);
                
                authorizationLoader.addAuthorizationListener(patientSearchView);
            }
            catch (Exception e)
            {
                e.printStackTrace();   
                new SpiritMessagePopup(true).showError("Error creating PatientSearchView!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
        
		showPatientSearchView();
	}
	
	
	
	/**
	 * Each view is created once. A failing view is reported, and the views after it are still
	 * built. The two viewers below are also created and registered only once.
	 */
	private void initInterface() throws ConfigurationException
	{
        if (patientRegistrationView == null)
        {
            try
            {
                // Both the registration view and the detail and update views below need the
                // collector's patient identifier, which is why they are built only after the
                // collector has finished.
                patientRegistrationView = new PatientRegistrationView(portalConfiguration, collector.getPatientIdentifier());
                patientRegistrationView.setPatientRegistrationActionListener(new PatientRegistrationActionListener(){
                    @Override
                    public void onPatientRegistrationSave(EhrPatientClientDto patient_dto, int list_index, int row_index)
                    {
                        // Saving goes through updatePatientSearchList, which also reopens any view
                        // that was waiting for this patient to become local.
                        updatePatientSearchList(patient_dto, list_index, row_index);
                    }
                    @Override
                    public void onPatientRegistrationUpdate(EhrPatientClientDto patient_dto, int list_index, int row_index)
                    {
                    }});
                patientRegistrationView.setPatientRegistrationSelectListener(new PatientRegistrationSelectListener(){
                    @Override
                    public void onPatientRegistrationSelect(EhrPatientClientDto patient_dto, int list_index, int row_index)
                    {
                        // The search view is shown before the patient is selected, because
                        // showPatientSearchView clears the selected patient; the other order would
                        // wipe the selection just made.
                        patientSearchView.reset();
                        showPatientSearchView();
                        setSelectedPatient(patient_dto, list_index, row_index);
                    }});
                header.getLanguageChooser().addLanguageChangeListener(patientRegistrationView);
                
                authorizationLoader.addAuthorizationListener(patientRegistrationView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientRegistrationView!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
        
        if (patientDetailView == null)
        {
            try
            {
                patientDetailView = new PatientDetailView(portalConfiguration, collector.getPatientIdentifier());
                header.getLanguageChooser().addLanguageChangeListener(patientDetailView);
                
                authorizationLoader.addAuthorizationListener(patientDetailView);
                
                // A separate content instance for the detail popup. showPatientDetailPopup hands
                // it to a popup and then builds a replacement.
                popupPatientDetailContent = new PatientDetailPopupContent(portalConfiguration, collector.getPatientIdentifier());
                header.getLanguageChooser().addLanguageChangeListener(popupPatientDetailContent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientDetailView!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
        
        if (patientUpdateView == null)
        {
            try
            {
                patientUpdateView = new PatientUpdateView(portalConfiguration, collector.getPatientIdentifier());
                header.getLanguageChooser().addLanguageChangeListener(patientUpdateView);
                
                authorizationLoader.addAuthorizationListener(patientUpdateView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientUpdateView!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
        
        if (settings == null)
        {
            try
            {
                settings = new Settings();
                // The user known at this point is set now; setUser keeps the settings view up to
                // date after later user changes.
                settings.setUser(this.getUser());
                header.getLanguageChooser().addLanguageChangeListener(settings);
                
                authorizationLoader.addAuthorizationListener(settings);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating Settings!", SpiritMessagePopup.convertStackTraceToString(e));
            }
        }
        
        
        // Ein einziger Viewer, der zur Laufzeit entscheidet, ob ein IFrame oder der Switch PDF oder HTML verwendet wird..
        if (reportViewer == null)
        {
            // Built in this block only while reportViewer is null, so both viewers and their
            // listener registrations exist at most once.
            reportViewer = new ReportViewer(portalConfiguration);
            xdsiViewer = new XdsiViewer(portalConfiguration);

            header.getLanguageChooser().addLanguageChangeListener(reportViewer);
            header.getLanguageChooser().addLanguageChangeListener(xdsiViewer);
        
            authorizationLoader.addAuthorizationListener(reportViewer);
            authorizationLoader.addAuthorizationListener(xdsiViewer);
        }
        // This registration sits outside the null guards, so it runs on every call of
        // initInterface, that is, once per login.
        authorizationLoader.addAuthorizationListener(PatientConsentPopup.getInstance());
        
        // Remote-Navigation über Request-Parameter
        if (isSpiritRequestParameter(requestParameter))
        {
        	try
        	{
	            // Report side of remote navigation. When its XDS result arrives, the advanced
	            // search is built if needed, fed the result, and a RemoteNavigator decides where
	            // to go. On failure the advanced search is shown.
	            final ReportSearchRemote remoteReport = new ReportSearchRemote(requestParameter, portalConfiguration);
	        	authorizationLoader.addAuthorizationListener(remoteReport);
	        	
	        	remoteReport.addReportSearchListener(new ReportSearchListener()
	        	{
	    			@Override
    	            public void onXdsReset()
	    			{
    	            }
	    			
					@Override
	                public void onXdsQuery()
	                {
	                }

					@Override
                    public void onXdsResult(PatientContentClientDto patientContent, ArrayList<XdsQPartialError> partialErrorList)
	                {
	                    if (advancedSearchView == null)
	                    {
	                        try
	                        {
	                            // Built with the navigation's selected patient and document search
	                            // enabled, just like showAdvancedSearch does.
	                            advancedSearchView = new AdvancedSearchView(basicConfiguration, portalConfiguration, collector.getUserList());
	                            advancedSearchView.setReportSearchResultListener(reportViewer);
	                            advancedSearchView.setPatientData(navigationPanel.getSelectedPatient(), true);
	                            header.getLanguageChooser().addLanguageChangeListener(advancedSearchView);
	                            
	                            authorizationLoader.addAuthorizationListener(advancedSearchView);
	                        }
	                        catch (Exception e)
	                        {
	                            e.printStackTrace();
	                            new SpiritMessagePopup(true).showError("Error creating ReportSearchView!", SpiritMessagePopup.convertStackTraceToString(e));
	                            
	                            // Without an advanced search view the result cannot be shown, so
	                            // remote report navigation stops here.
	                            return;
	                        }
	                    }
	                    
	                    advancedSearchView.onXdsResult(patientContent, partialErrorList);
	                    
				        // The navigator gets the current language and direction, which are still
				        // null if no language callback has arrived yet. Its remoteReportSearch is
				        // empty, because the report search has already run.
				        RemoteNavigator rn = new RemoteNavigator(requestParameter, patientContent, language, direction)
						{
							@Override
							public void remoteReportSearch()
							{
							}
						};
				        
						try
                        {
							rn.navigateReport();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							new SpiritMessagePopup(true).showError("Error at ReportSearchRemote!\n"+e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
						}
	                }

	    			@Override
	    			public void onXdsFailure(Throwable caught)
	    			{
	    				showAdvancedSearch();
	    			}
	        	});
        		
        		
	            // Patient side of remote navigation. When a PDQ result arrives, a RemoteNavigator
	            // chooses the target, and its remoteReportSearch runs the remote report search for
	            // the first patient in the list.
	            final PatientSearchRemote remotePatient = new PatientSearchRemote(requestParameter, portalConfiguration);
	        	authorizationLoader.addAuthorizationListener(remotePatient);
	        	
	        	remotePatient.addPatientSearchListener(new PatientSearchListener()
	        	{
					@Override
	                public void onPdqQuery()
	                {
	                }

					@Override
                    public void onPdqResult(final List<EhrPatientClientDto> patientList)
	                {
				        RemoteNavigator rn = new RemoteNavigator(requestParameter, patientList, language, direction)
						{
							@Override
							public void remoteReportSearch()
							{
								try
								{
									// With an empty patient list, get(0) throws
									// IndexOutOfBoundsException; the catch below reports it in a
									// popup.
									remoteReport.search(patientList.get(0));
								}
								catch (Exception e)
								{
									e.printStackTrace();
									new SpiritMessagePopup(true).showError("Error at PatientSearchRemote!\n"+e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
								}
							}
						};
				        
				        // The navigator is registered for authorization before navigatePatient
				        // runs.
				        authorizationLoader.addAuthorizationListener(rn);
				        
				        try
                        {
				            rn.navigatePatient();
                        }
				        catch (Exception e)
                        {
                            e.printStackTrace();
                            new SpiritMessagePopup(true).showError("Error at PatientSearchRemote!\n"+e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
                        }
	                }

	    			@Override
	    			public void onPdqFailure(Throwable caught)
	    			{
	    				// A failed remote PDQ query falls back to the normal patient search view.
	    				showPatientSearchView();
	    			}
	        		
	        	});
	        	
	        	
	        	// The patient search view also receives the PDQ events of the remote search.
	        	remotePatient.addPatientSearchListener(patientSearchView);
	        	
	        	// The search starts only after both listeners are attached, so neither can miss
	        	// the result.
	        	remotePatient.search();
        	}
        	catch (Exception e)
        	{
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error at PatientSearchRemote!\n"+e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
        	}
        }
	}
	
	
	
	/**
	 * Shows the patient search, focuses it, records the history token, clears the selected patient
	 * and marks patient search in the navigation. The navigation may still be null when the
	 * collector answers before the authorization, hence the check.
	 */
	public void showPatientSearchView()
	{
		mainPanel.clear();
		mainPanel.add(patientSearchView);
		patientSearchView.setFocus();
		
		addHistoryItem("ehrPatientSearch", false);
		
		resetSelectedPatient();
		
		if (navigationPanel != null)
		{
			navigationPanel.setPatientSearchSelected();
		}
	}
	
	
	
	/**
	 * Pushes a null patient with indexes -1, -1 into the navigation and into every view built so
	 * far. Views not built yet read the navigation's selection when they are created, so they
	 * start empty as well.
	 */
	private void resetSelectedPatient()
	{
        if (navigationPanel != null)
        {
            navigationPanel.setPatientData(null, -1, -1);
        }
        
        if (patientDetailView != null)
        {
            patientDetailView.setPatientData(null, -1, -1);
        }
        
        if (patientUpdateView != null)
        {
            patientUpdateView.setPatientData(null, -1, -1);
        }
        
        if (patientConsentView != null)
        {
            patientConsentView.setPatientData(null);
        }
        
        if (advancedSearchView != null)
        {
            advancedSearchView.setPatientData(null, false);
        }
        
        if (efaSearchView != null)
        {
        	efaSearchView.setPatientData(null, false, null);
        }
        
        if (workflowSearchView != null)
        {
            workflowSearchView.setPatientData(null, false);
        }
        
        if (unattestedSearchView != null)
        {
            unattestedSearchView.setPatientData(null, false);
        }
        
        if (reportInsertView != null)
        {
            reportInsertView.setPatientData(null, -1, -1);
        }
        
        if (efaInsertView != null)
        {
            efaInsertView.setPatientData(null);
        }
        
        if (workflowInsertView != null)
        {
            workflowInsertView.setPatientData(null);
        }
        
        if (workflowEditView != null)
        {
            workflowEditView.setPatientData(null);
        }
        
        if (formFiller != null)
        {
            formFiller.setPatientData(null);
        }
        
        if (medicalHistory != null)
        {
            medicalHistory.setPatientData(null);
        }
	}
	
	
	
	/**
	 * True only when the map is non-null, non-empty and contains the key navigateTo. Example:
	 * {navigateTo:[x]} gives true; {} or a map without that key gives false.
	 */
	private boolean isSpiritRequestParameter(Map<String, List<String>> request_parameter)
	{
		if (request_parameter == null)
		{
			return false;
		}
		
		if (request_parameter.size() == 0)
		{
			return false;
		}
		
		if (request_parameter.containsKey("navigateTo"))
		{
			return true;
		}
		
		return false;
	}


	
	/**
	 * Refreshes the search list first, which may also reopen a view waiting for a local patient,
	 * then selects the patient with the given document-search flag and XDS relation.
	 */
	public void updatePatientData(final EhrPatientClientDto patient_dto, final int patientListIndex, final int patientRowIndex, final boolean doDocumentSearch, final String xdsRelation)
	{
	    updatePatientSearchList(patient_dto, patientListIndex, patientRowIndex);
	    setSelectedPatient(patient_dto, patientListIndex, patientRowIndex, doDocumentSearch, xdsRelation);
	}
	
	
	
	/**
	 * Checks every trigger flag in turn. Each flag that is set is cleared before its view is
	 * shown, so a later save does not reopen the same view. If several flags are set, each is
	 * handled in order and the view shown last stays visible.
	 */
	public void updatePatientSearchList(final EhrPatientClientDto patient_dto, final int list_index, final int row_index)
	{
	    //todo: übergangslösung, besser machen..
	    
	    if (reportInsertTriggeredPatientUpdate == true)
	    {
	        reportInsertTriggeredPatientUpdate = false;
	        
            // The patient is selected before showReportInsert because createReportInsert checks
            // that the insert view holds a local patient; without this the old non-local patient
            // would trigger the question popup again.
            setSelectedPatient(patient_dto, list_index, row_index);
	        
	        // lokaler Patient wurde aktualisiert -> auf ReportCreate umschalten..
	        
	        showReportInsert(null);
            // The navigation's highlight is set by hand to match the view just reopened.
            navigationPanel.setReportInsertSelected();
	    }
	    
	    if (efaInsertTriggeredPatientUpdate == true)
	    {
	    	efaInsertTriggeredPatientUpdate = false;
	    	
	    	setSelectedPatient(patient_dto, list_index, row_index);
	        
	        // lokaler Patient wurde aktualisiert -> auf EFAInsert umschalten..
	        
	        showEFAInsert();
	    	navigationPanel.setEFAInsertSelected();
	    }
	    
        if (workflowInsertTriggeredPatientUpdate == true)
        {
            workflowInsertTriggeredPatientUpdate = false;
            
            setSelectedPatient(patient_dto, list_index, row_index);
            
            // lokaler Patient wurde aktualisiert -> auf WorkflowCreate umschalten..
            
            showWorkflowInsert(null);
            navigationPanel.setWorkflowInsertSelected();
        }
        
        if (workflowEditTriggeredPatientUpdate == true)
        {
            workflowEditTriggeredPatientUpdate = false;
            
            setSelectedPatient(patient_dto, list_index, row_index);
            
            // lokaler Patient wurde aktualisiert -> auf WorkflowEdit umschalten..
            if (selectedWorkflowDocumentForEdit == null)
            {
                // The edit flag was set without a remembered document, so the user is warned and
                // sent to the workflow search instead.
                SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
                spiritMessagePopup.showWarning("No Workflow Document selected!", null, language, direction);
                
                showWorkflowSearch();
                navigationPanel.setWorkflowSearchSelected();
            }
            else
            {
                // Reopens the document remembered when the question popup sent the user to
                // registration.
                showWorkflowEdit(selectedWorkflowDocumentForEdit);
            }
        }
        
        if (formFillerTriggeredPatientUpdate == true)
        {
            // lokaler Patient wurde aktualisiert -> auf Form-Filler umschalten..
            
            formFillerTriggeredPatientUpdate = false;
            
            setSelectedPatient(patient_dto, list_index, row_index);
            
            // With all arguments null the form filler takes its default path, because no document
            // is given.
            showFormFiller(null, null, null);
            navigationPanel.setFormFillerSelected();
        }
	    
	    if (patientConsentTriggeredPatientUpdate == true)
	    {
	        //lokaler Patient wurde aktualisiert -> auf PatientConsent umschalten..
	        
	        patientConsentTriggeredPatientUpdate = false;
	        
	        setSelectedPatient(patient_dto, list_index, row_index);
	        
	        showPatientConsent();
	        navigationPanel.setPatientConsentSelected();
	    }
	    
	    // Indexes -1, -1 mean the patient has no search list row; the question popups in this
	    // class open registration with -1, -1. In that case no list row is updated.
	    if (list_index == -1 && row_index == -1)
	    {
	        return;
	    }
	    
		// Only here does the search list row at the given indexes get the saved patient data.
		patientSearchView.updatePatientSearchList(patient_dto, list_index, row_index);
	}
	
	
	
	/**
	 * Short form: selects the patient without starting a document search and without an XDS
	 * relation.
	 */
	public boolean setSelectedPatient(final EhrPatientClientDto patient_dto, final int list_index, final int row_index)
	{
		return setSelectedPatient(patient_dto, list_index, row_index, false, null);
	}

	/**
	 * While a document move is pending and the chosen patient differs from the move's source
	 * patient, the choice becomes the move target. The move view is shown if it accepts that
	 * patient, and false is returned without updating any view. Otherwise the navigation and every
	 * built view get the patient, and true is returned. Example: a move from A pending, choosing B
	 * sets B as target; choosing A selects A normally.
	 */
	public boolean setSelectedPatient(final EhrPatientClientDto patientDto, final int listIndex, final int rowIndex, final boolean doDocumentSearch, final String xdsRelation)
	{
	    // Dokument wird verschoben: gewählter Patient wird Zielpatient
	    if (reportMoveView != null && reportMoveView.hasDocumentToMove() && !PatientComparator.isEqual(reportMoveView.getPatientFrom(), patientDto))
	    {
	        if (reportMoveView.setPatientToMove(patientDto))
	        {
	            showReportMove();
	        }
	        
	        return false;
	    }
	    
        // The navigation panel is used without a null check, so this path needs the authorization
        // load to have finished.
        navigationPanel.setPatientPanelVisible(true);
        
        navigationPanel.setPatientData(patientDto, listIndex, rowIndex);
        
        if (patientDetailView != null)
        {
            patientDetailView.setPatientData(patientDto, listIndex, rowIndex);
        }
        
        if (patientUpdateView != null)
        {
            patientUpdateView.setPatientData(patientDto, listIndex, rowIndex);
        }
        
        if (patientConsentView != null)
        {
            patientConsentView.setPatientData(patientDto);
        }
        
        if (advancedSearchView != null)
        {
            // doDocumentSearch goes only to the search views, and xdsRelation only to the EFA
            // search.
            advancedSearchView.setPatientData(patientDto, doDocumentSearch);
        }
        
        if (efaSearchView != null)
        {
        	efaSearchView.setPatientData(patientDto, doDocumentSearch, xdsRelation);
        }
        
        if (workflowSearchView != null)
        {
            workflowSearchView.setPatientData(patientDto, doDocumentSearch);
        }
        
        if (unattestedSearchView != null)
        {
            unattestedSearchView.setPatientData(patientDto, doDocumentSearch);
        }
        
        if (reportInsertView != null)
        {
            reportInsertView.setPatientData(patientDto, listIndex, rowIndex);
        }
        
        if (efaInsertView != null)
        {
        	efaInsertView.setPatientData(patientDto);
        }
        
        if (workflowInsertView != null)
        {
            workflowInsertView.setPatientData(patientDto);
        }
        
        if (workflowEditView != null)
        {
            workflowEditView.setPatientData(patientDto);
        }
        
        if (formFiller != null)
        {
            formFiller.setPatientData(patientDto);
        }
        
        if (medicalHistory != null)
        {
            medicalHistory.setPatientData(patientDto);
        }
		
		return true;
	}
	
	
	
	/**
	 * Null-safe: before the navigation exists there is no selected patient.
	 */
	public EhrPatientClientDto getSelectedPatient()
	{
		if (navigationPanel == null)
		{
			return null;
		}
		
		return navigationPanel.getSelectedPatient();
	}
	
	
	
	/**
	 * Delegates to the navigation, so the navigation has to exist.
	 */
	public EhrPatientClientDto getLastSelectedPatient()
	{
	    return navigationPanel.getLastSelectedPatient();
	}
	
	
	
	/**
	 * Puts the current popup content into a new popup, then builds and registers a replacement, so
	 * every popup owns its own content widget and a later call does not move the one already
	 * shown. Exceptions are only printed.
	 */
	public void showPatientDetailPopup(final EhrPatientClientDto patient, final int listIndex, final int rowIndex)
	{
	    try
	    {
	        popupPatientDetailContent.setPatient(patient, listIndex, rowIndex);
	        
	        SpiritResizablePopup popup = new SpiritResizablePopup(false);
	        popup.addContent(popupPatientDetailContent);
	        popup.show("patient.data.patientdata.title", language, direction);
	        
	        popupPatientDetailContent = new PatientDetailPopupContent(portalConfiguration, collector.getPatientIdentifier());
	        header.getLanguageChooser().addLanguageChangeListener(popupPatientDetailContent);
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}
	


	/**
	 * Sets the patient on the detail view, then shows it through the no-argument form.
	 */
	public void showPatientDetail(final EhrPatientClientDto patient_dto, final int list_index, final int row_index)
	{
	    patientDetailView.setPatientData(patient_dto, list_index, row_index);
		
		showPatientDetail();
	}
	
	
	
	public void showPatientDetail()
	{
	    // The detail view is built in initInterface, so until the collector finishes the user only
	    // gets a wait message.
	    if (patientDetailView == null)
	    {
	        new SpiritMessagePopup(true).showInfo("Please wait, PatientDetail is initializing");
	        
	        return;
	    }
	    
		mainPanel.clear();
		mainPanel.add(patientDetailView);
		
		addHistoryItem("ehrPatientDetail", false);
	}
	

	
	/**
	 * Shows the update form for the patient the view already holds.
	 */
	public boolean showPatientUpdate()
	{
		return showPatientUpdate(null, -1, -1);
	}
	


	/**
	 * A null patient keeps the view's current patient. Returns false, after a message, when the
	 * view is not built yet or holds no patient. On success the form is shown in edit mode.
	 */
	public boolean showPatientUpdate(final EhrPatientClientDto patientDto, final int listIndex, final int rowIndex)
	{
	    if (patientUpdateView == null)
	    {
	        new SpiritMessagePopup(true).showInfo("Please wait, PatientUpdate is initializing");
	        
	        return false;
	    }
	    
	    if (patientDto != null)
	    {
	        patientUpdateView.setPatientData(patientDto, listIndex, rowIndex);
	    }
		
		if (patientUpdateView.hasPatientData() == false)
		{
			SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
		}
		
		mainPanel.clear();
		mainPanel.add(patientUpdateView);
		
		addHistoryItem("ehrPatientUpdate", false);

		patientUpdateView.changeToEdit();
		
		return true;
	}
	
	
	
	/**
	 * Builds the consent view on first use and links it both ways with the consent editor when the
	 * editor can be built. A patient must be selected. A non-local patient without the
	 * remote-submit permission leads to a question popup instead of the view. Otherwise the
	 * policies are queried once the view is shown.
	 */
	public void showPatientConsent()
	{
	    if (patientConsentView == null)
        {
	        try
	        {
	            patientConsentView = new PatientConsentView();
	            // Gets the navigation's selection now; later selections reach it through
	            // setSelectedPatient.
	            patientConsentView.setPatientData(navigationPanel.getSelectedPatient());
	            
	            if (initPatientConsentEditor() == true)
	            {
	                patientConsentView.addPatientPolicyEditorListener(patientConsentEditor);
	                patientConsentEditor.addPatientPolicyEditorListener(patientConsentView);
	            }
	            
	            header.getLanguageChooser().addLanguageChangeListener(patientConsentView);
	            
	            authorizationLoader.addAuthorizationListener(patientConsentView);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	            new SpiritMessagePopup(true).showError("Error creating PatientConsentView!", SpiritMessagePopup.convertStackTraceToString(e));
	            
	            return;
	        }
        }
	    
	    if (patientConsentView.hasPatientData() == false)
		{
			SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return;
		}
	    
	    // Both conditions must hold to block: a local patient proceeds, and so does a remote
	    // patient whose remote submit is allowed.
	    if (patientConsentView.getPatientData().isPatLocal() == false && patientConsentView.getPatientData().isAllowRemoteSubmitBooleanValue() == false)
        {
	    	SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
	        popup.show("message.update.not.local.patient", language, direction);
	        
	        popup.addPopupListener(new SpiritPopupListener()
	        {
                @Override
                public boolean onAction(int action)
                {
                    // Action 1 sets the consent flag and opens registration prefilled with this
                    // patient, and updatePatientSearchList reopens the consent view after the
                    // save. Action 0 returns to patient search. Other values change nothing here.
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update PatientConsent öffnen..
                        
                        patientConsentTriggeredPatientUpdate = true;
                        PortalMainPanel.this.showPatientRegistration(patientConsentView.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
	        });
	        
	        // Returns at once; the consent view is shown only later, through the flag, if the user
	        // registers the patient.
	        return;
        }
	    
		mainPanel.clear();
		mainPanel.add(patientConsentView);
		
		// The policies are queried each time the view is shown, after it is attached.
		patientConsentView.queryPolicies();
		
		addHistoryItem("ehrPatientConsent", false);
	}
	
	
	
	/**
	 * History path: shows the existing consent view again without checks and without querying the
	 * policies. It needs the view to have been built already.
	 */
	public void showPatientConsentHistory()
	{
		mainPanel.clear();
		mainPanel.add(patientConsentView);
		
		addHistoryItem("ehrPatientConsent", false);
	}
	

	
	/**
	 * Shows the consent editor, building it first if needed, and records the history token.
	 */
	public void showPatientConsentEditor()
	{
	    if (initPatientConsentEditor() == false)
	    {
	        return;
	    }
	    
		mainPanel.clear();
		mainPanel.add(patientConsentEditor);
		
		addHistoryItem("ehrPatientConsentEditor", false);
	}
	

	
	/**
	 * Builds the consent editor on first use. If the consent view already exists, the two are
	 * linked here; otherwise showPatientConsent links them when it builds the view. Returns false,
	 * after an error popup, when construction fails.
	 */
	private boolean initPatientConsentEditor()
	{
	    if (patientConsentEditor == null)
        {
            try
            {
            	patientConsentEditor = new PatientConsentEditor();
                
                if (patientConsentView != null)
                {
                    patientConsentView.addPatientPolicyEditorListener(patientConsentEditor);
                    patientConsentEditor.addPatientPolicyEditorListener(patientConsentView);
                }
                
                header.getLanguageChooser().addLanguageChangeListener(patientConsentEditor);
                
                authorizationLoader.addAuthorizationListener(patientConsentEditor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientConsentEditor!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
	    
	    return true;
	}
	
	
	
	/**
	 * Delegates to the administration view, which setPatientMergeMode or setPatientLinkMode must
	 * have built.
	 */
	public void removePatientFromAdministration(final PatientListEntry patientListEntry)
	{
	    patientAdministrationView.removePatientFromAdministration(patientListEntry);
	}
	
	
	
	public void removePatientListEntry(final PatientListEntry patientListEntry)
	{
	    patientSearchView.removePatientListEntry(patientListEntry);
	}
	
	
	
	/**
	 * Builds the administration view if needed and hands it mode 1. The meaning of the value is up
	 * to that view.
	 */
	public void setPatientMergeMode()
	{
	    if (initPatientAdministrationView() == true)
        {
	        patientAdministrationView.setMode(1);
        }
	}
	
	
	
	/**
	 * Same as merge mode but hands the view mode 2.
	 */
	public void setPatientLinkMode()
	{
	    if (initPatientAdministrationView() == true)
        {
	        patientAdministrationView.setMode(2);
        }
	}
	
	
	
	/**
	 * Returns false while the administration view has not been built yet.
	 */
	public boolean setPatientToAdministration(final PatientListEntry patientListEntry)
	{
		if (patientAdministrationView != null)
		{
			return patientAdministrationView.setPatientToAdministration(patientListEntry);
		}
		
		return false;
	}
	
	
	
	/**
	 * Returns false while the administration view has not been built yet.
	 */
	public boolean hasPatientAdministrationData(PatientListEntry patientListEntry)
	{
		if (patientAdministrationView != null)
		{
			return patientAdministrationView.hasPatientAdministrationData(patientListEntry);
		}
		
		return false;
	}
	
	
	
	/**
	 * Does nothing before the patient search view exists.
	 */
	public void deselectPatientListEntry(PatientListEntry patientListEntry)
	{
	    if (patientSearchView == null)
	    {
	        return;
	    }
	    
	    patientSearchView.deselectPatientListEntry(patientListEntry);
	}
	
	
	
	/**
	 * Assumes the administration view was built by one of the mode setters.
	 */
	public void showPatientAdministration()
	{
		mainPanel.clear();
		mainPanel.add(patientAdministrationView);
		addHistoryItem("ehrPatientAdministration", false);
	}

	
	
	public void clearPatientAdministration()
	{
		patientAdministrationView.clearPatientAdministration();
	}
	
	
	
	/**
	 * Builds the administration view once with the collector's patient identifier. Returns false,
	 * after an error popup, when construction fails.
	 */
	private boolean initPatientAdministrationView()
	{
	    if (patientAdministrationView == null)
        {
            try
            {
                patientAdministrationView = new PatientAdministrationView(portalConfiguration, collector.getPatientIdentifier());
                header.getLanguageChooser().addLanguageChangeListener(patientAdministrationView);
                
                authorizationLoader.addAuthorizationListener(patientAdministrationView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientAdministrationView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
	    
	    return true;
	}
	
	
	
	/**
	 * Needs a selected patient, otherwise a warning is shown. The treatment query runs after the
	 * view is attached. No history token is added for this view.
	 */
	public void showPatientTreatment()
	{
		EhrPatientClientDto patient = getSelectedPatient();
        
        if (patient == null)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            return;
        }
        
		if (initPatientTreatmentView() == true)
		{
			mainPanel.clear();
			mainPanel.add(patientTreatmentView);

			patientTreatmentView.queryTreatment(patient);
		}
	}
	
	
	
	private boolean initPatientTreatmentView()
	{
		if (patientTreatmentView == null)
		{
			try
			{
				patientTreatmentView = new PatientTreatmentView();
				header.getLanguageChooser().addLanguageChangeListener(patientTreatmentView);
				
				authorizationLoader.addAuthorizationListener(patientTreatmentView);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error creating PatientTreatmentView!", SpiritMessagePopup.convertStackTraceToString(e));
				
				return false;
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Builds the move view once with the collector's identifier, organisation and user lists.
	 * Returns false, after an error popup, when construction fails.
	 */
	private boolean initReportMoveView()
    {
        if (reportMoveView == null)
        {
            try
            {
                reportMoveView = new ReportMoveView(portalConfiguration, collector.getPatientIdentifier(), collector.getOrganizationList(), collector.getUserList());
                header.getLanguageChooser().addLanguageChangeListener(reportMoveView);
                
                authorizationLoader.addAuthorizationListener(reportMoveView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating ReportMoveView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
        
        return true;
    }
	
	
	
	/**
	 * History path: shows registration without clearing the form.
	 */
	public void showPatientRegistrationHistory()
	{
		showPatientRegistration(false);
	}
	


	/**
	 * Shows a wait message while initInterface has not built the view. clearInterface true empties
	 * the form first. The selected patient is cleared afterwards.
	 */
	public void showPatientRegistration(final boolean clearInterface)
	{
	    if (patientRegistrationView == null)
	    {
	        new SpiritMessagePopup(true).showInfo("Please wait, PatientRegistration is initializing");
	        
	        return;
	    }
	    
		mainPanel.clear();
		mainPanel.add(patientRegistrationView);
		
		if (clearInterface)
		{
			patientRegistrationView.clearInterface();
		}
		
		patientRegistrationView.setFocus();
		
		addHistoryItem("ehrPatientRegistration", false);
        
        resetSelectedPatient();
	}
	
	
	
	/**
	 * Opens registration prefilled with a remote patient. Unlike the other overload it keeps the
	 * selected patient and marks registration in the navigation.
	 */
	public void showPatientRegistration(final EhrPatientClientDto remote_patient_dto, final int list_index, final int row_index)
	{
		mainPanel.clear();
		mainPanel.add(patientRegistrationView);
		
		patientRegistrationView.setRemotePatientData(remote_patient_dto, list_index, row_index);
		
		patientRegistrationView.setFocus();
		
		addHistoryItem("ehrPatientRegistration", false);
		
		navigationPanel.setPatientRegistrationSelected();
	}
	
	
	
	/**
	 * Returns false when the gate in createReportInsert refuses. addDocument runs after
	 * showReportInsert, so the clearData done there does not remove it.
	 */
	public boolean showReportInsert(final ReportSubmissionListener reportListener)
	{
	    if (createReportInsert() == false)
	    {
	        return false;
	    }
	    
	    showReportInsert();
	    
	    reportInsertView.addDocument();
	    reportInsertView.setReportListener(reportListener);
	    
	    return true;
	}
	
	
	
	/**
	 * Opens the insert view with a new document tied to the given one by the given relation, after
	 * the same patient checks.
	 */
	public void showReportLifecycle(final DocumentClientDto document, final String relation)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        showReportInsert();
        
        reportInsertView.addToDocument(document, relation);
    }
	
	
	
	public void showReportLifecycle(final FolderClientDto folder)
    {
        this.showReportLifecycle(folder, false);
    }
	
	
	
	/**
	 * Opens the insert view for adding to the folder; isEFASubmission is passed on to the view.
	 */
	public void showReportLifecycle(final FolderClientDto folder, boolean isEFASubmission)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        showReportInsert();
        
        reportInsertView.addToFolder(folder, isEFASubmission);
    }
	
	
	
	/**
	 * This and the document, folder, link, unlink and sign actions below only pass the gate in
	 * createReportInsert and call the insert view; they do not switch mainPanel to it.
	 */
	public void approveDocument(final DocumentClientDto document)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.approveDocument(document);
    }
	
	
	
	public void deprecateDocument(final DocumentClientDto document)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.deprecateDocument(document);
    }
	
	
	
	public void deleteDocument(final DocumentClientDto document)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.deleteDocument(document);
    }
	
	
	
	public void approveFolder(final FolderClientDto folder)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.approveFolder(folder);
    }
	
	
	
	public void deprecateFolder(final FolderClientDto folder)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.deprecateFolder(folder);
    }
	
	
	
	public void deleteFolder(final FolderClientDto folder)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.deleteFolder(folder);
    }
	
	
	
	public void linkDocumentToFolder(SpiritDragObject drag_source, DocumentClientDto document, FolderClientDto folder)
	{
	    if (createReportInsert() == false)
        {
            return;
        }
	    
	    reportInsertView.linkDocumentToFolder(drag_source, document, folder);
	}

    
    
    public void linkDocumentToDocument(SpiritDragObject drag_source, DocumentClientDto source, DocumentClientDto target, String relation)
    {
        if (createReportInsert() == false)
        {
            return;
        }
        
        reportInsertView.linkDocumentToDocument(drag_source, source, target, relation);
    }
	
	
	
	public void deprecateAssociation(AssociationClientDto association)
	{
	    if (createReportInsert() == false)
        {
            return;
        }
	    
	    reportInsertView.deprecateAssociation(association);
	}
	
	public void unlink(FolderClientDto folder, DocumentClientDto document)
	{
	    if (createReportInsert() == false)
        {
            return;
        }
	    
	    reportInsertView.unlink(folder, document);
	}
	
	public void sign(DocumentClientDto document)
	{
	    if (createReportInsert() == false)
        {
            return;
        }
	    
	    reportInsertView.sign(document);
	}
	
	
	
	/**
	 * Shared gate for all insert actions. It builds the view on first use with the navigation's
	 * patient, then returns false with a warning when no patient is set, or with a question popup
	 * when the patient is not local. The caller's action is dropped in that case; only the flagged
	 * insert view is reopened after registration.
	 */
	private boolean createReportInsert()
	{
	    if (reportInsertView == null)
        {
            try
            {
                reportInsertView = new ReportInsertView(portalConfiguration, collector.getOrganizationList(), collector.getUserList(), null);
                reportInsertView.setPatientData(navigationPanel.getSelectedPatient(), navigationPanel.getListIndex(), navigationPanel.getRowIndex());
                header.getLanguageChooser().addLanguageChangeListener(reportInsertView);
                
                authorizationLoader.addAuthorizationListener(reportInsertView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating ReportInsertView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
	    
        if (reportInsertView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
        
        if (reportInsertView.getPatientData().isPatLocal() == false)
        {
        	SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
            popup.show("message.update.not.local.patient", language, direction);
            
            popup.addPopupListener(new SpiritPopupListener()
            {
                @Override
                public boolean onAction(int action)
                {
                    // Action 1 sets the report flag and opens registration with this patient;
                    // action 0 returns to patient search.
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update Report-Create öffnen..
                        
                        reportInsertTriggeredPatientUpdate = true;
                        PortalMainPanel.this.showPatientRegistration(reportInsertView.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
            });
            
            return false;
        }
        
        return true;
	}
	
	
	
	/**
	 * Shows the insert view, records the token, then clears the view's data and sets the current
	 * user, so every opening starts from an empty form.
	 */
	private void showReportInsert()
	{
		mainPanel.clear();
		mainPanel.add(reportInsertView);
		
		addHistoryItem("ehrReportInsert", false);
		
		reportInsertView.clearData();
		reportInsertView.setUser(getUser());
	}
	
	
	
	/**
	 * Stores the source patient and document in the move view, then shows the patient search. The
	 * next patient chosen there is diverted by setSelectedPatient as the move target. The source
	 * patient is read before showPatientSearchView clears the selection.
	 */
	public void moveReport(final DocumentClientDto document, boolean isSingle)
	{
	    if (initReportMoveView() == true)
        {
	        reportMoveView.setReportToMove(navigationPanel.getSelectedPatient(), document, isSingle);
	        
	        showPatientSearchView();
        }
	}
	
	
	
	/**
	 * Tells the advanced search that a query is starting, performs the move through the insert
	 * view, then shows the advanced search. The advanced search view has to exist already.
	 */
	public void moveDocumentToPatient(EhrPatientClientDto patient, DocumentClientDto document, boolean isSingleDocumentMove)
	{
	    advancedSearchView.onXdsQuery();
	    
	    if (createReportInsert() == false)
        {
            return;
        }
	    
	    reportInsertView.moveDocumentToPatient(patient, document, isSingleDocumentMove);
	    
	    showAdvancedSearch();
	}
	
	
	
	/**
	 * Shows the EFA insert view for the current user after the patient checks in createEFAInsert.
	 */
	public boolean showEFAInsert()
	{
		if (createEFAInsert() == false)
		{
			return false;
		}

		mainPanel.clear();
		mainPanel.add(efaInsertView);

		addHistoryItem("ehrEFAInsert", false);
		
		efaInsertView.setUser(getUser());
		
		return true;
	}
	
	
	
	/**
	 * Opens EFA insert with a purpose code and consent document instead of a folder; unlike
	 * showEFAInsert it does not set the user.
	 */
	public boolean showEFAInsertPartition(final IHEClassificationClientDto efaPurposeCode, final DocumentClientDto bppcDocument)
	{
		if (createEFAInsert() == false)
		{
			return false;
		}
		
		mainPanel.clear();
		mainPanel.add(efaInsertView);
		
		addHistoryItem("ehrEFAInsert", false);
		
		efaInsertView.setEFAData(efaPurposeCode, bppcDocument);
		
		return true;
	}
	
	
	
	/**
	 * Opens EFA insert for editing the consent of an existing EFA folder.
	 */
	public boolean showEFAConsentEdit(final FolderClientDto efaFolderMetadata, final DocumentClientDto bppcDocument)
	{
		if (createEFAInsert() == false)
		{
			return false;
		}
		
		mainPanel.clear();
		mainPanel.add(efaInsertView);
		
		addHistoryItem("ehrEFAInsert", false);
		
		efaInsertView.setEFAData(efaFolderMetadata, bppcDocument);
		
		return true;
	}
	
	
	
	/**
	 * Same gate as createReportInsert for the EFA insert view: builds it on first use, then
	 * returns false when no patient is selected or when the patient is not local, in which case it
	 * asks the user.
	 */
	private boolean createEFAInsert()
    {
        if (efaInsertView == null)
        {
            try
            {
            	efaInsertView = new EFAInsertView(portalConfiguration, collector.getOrganizationList(), collector.getUserList());
            	efaInsertView.setPatientData(navigationPanel.getSelectedPatient());
                header.getLanguageChooser().addLanguageChangeListener(efaInsertView);
                
                authorizationLoader.addAuthorizationListener(efaInsertView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating EFAInsertView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
        
        if (efaInsertView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
        
        if (efaInsertView.getPatientData().isPatLocal() == false)
        {
        	SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
            popup.show("message.update.not.local.patient", language, direction);
            
            popup.addPopupListener(new SpiritPopupListener()
            {
                @Override
                public boolean onAction(int action)
                {
                    // Action 1 sets the EFA flag and opens registration; action 0 returns to
                    // patient search.
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update EFA öffnen..
                    	
                    	efaInsertTriggeredPatientUpdate = true;
                        PortalMainPanel.this.showPatientRegistration(efaInsertView.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
            });
            
            return false;
        }
        
        return true;
    }
	
	
	
    public boolean showWorkflowInsert(FolderClientDto folderDto)
    {
    	return showWorkflowInsert(folderDto, false);
    }
	
	
	
	/**
	 * Builds the workflow insert view on first use, then applies the same patient and
	 * local-patient checks as the report insert. When they pass, it clears the view, sets the
	 * folder and EFA flag, and shows it.
	 */
	public boolean showWorkflowInsert(FolderClientDto folderDto, boolean isEFASubmission)
	{
	    if (workflowInsertView == null)
        {
            try
            {
                workflowInsertView = new WorkflowInsertView(basicConfiguration, portalConfiguration, collector.getOrganizationList(), collector.getUserList());
                workflowInsertView.setReportSearchResultListener(reportViewer);
                workflowInsertView.setPatientData(navigationPanel.getSelectedPatient());
                header.getLanguageChooser().addLanguageChangeListener(workflowInsertView);
                
                authorizationLoader.addAuthorizationListener(workflowInsertView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating WorkflowInsertView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
	    
	    if (workflowInsertView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
	    
        if (workflowInsertView.getPatientData().isPatLocal() == false)
        {
        	SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
            popup.show("message.update.not.local.patient", language, direction);
            
            popup.addPopupListener(new SpiritPopupListener()
            {
                @Override
                public boolean onAction(int action)
                {
                    // Action 1 sets the workflow-insert flag and opens registration; action 0
                    // returns to patient search.
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update Workflow-Create öffnen..
                        
                        workflowInsertTriggeredPatientUpdate = true;
                        PortalMainPanel.this.showPatientRegistration(workflowInsertView.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
            });
            
            return false;
        }
        
        // clearData runs before setFolder, so the folder survives into the fresh form.
        workflowInsertView.clearData();
        workflowInsertView.setFolder(folderDto, isEFASubmission);
        showWorkflowInsertHistory();
        
        return true;
	}
	
	
	
	/**
	 * Used for history navigation. A token reaching it before showWorkflowInsert created the view
	 * (e.g. the page opened at #ehrWorkflowInsert) has showWorkflowInsert create it.
	 */
	public void showWorkflowInsertHistory()
    {
        if (workflowInsertView == null) { showWorkflowInsert(null); return; }
        mainPanel.clear();
        mainPanel.add(workflowInsertView);
        
        addHistoryItem("ehrWorkflowInsert", false);
    }
	
	
	
	/**
	 * Builds the workflow edit view on first use and applies the same patient checks. When the
	 * patient is not local and the user chooses registration, the document is remembered so that
	 * it can be reopened after the save.
	 */
	public void showWorkflowEdit(final DocumentClientDto documentDto)
    {
        if (workflowEditView == null)
        {
            try
            {
                workflowEditView = new WorkflowEditView(basicConfiguration, portalConfiguration, collector.getOrganizationList(), collector.getUserList());
                workflowEditView.setReportSearchResultListener(reportViewer);
                workflowEditView.setPatientData(navigationPanel.getSelectedPatient());
                header.getLanguageChooser().addLanguageChangeListener(workflowEditView);
                
                authorizationLoader.addAuthorizationListener(workflowEditView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating WorkflowEdit!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
        if (workflowEditView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return;
        }
        
        if (workflowEditView.getPatientData().isPatLocal() == false)
        {
            SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
            popup.show("message.update.not.local.patient", language, direction);
            
            popup.addPopupListener(new SpiritPopupListener()
            {
                @Override
                public boolean onAction(int action)
                {
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update Workflow-Edit öffnen..
                        
                        workflowEditTriggeredPatientUpdate = true;
                        // Set only on this path, together with the flag that
                        // updatePatientSearchList checks.
                        selectedWorkflowDocumentForEdit = documentDto;
                        PortalMainPanel.this.showPatientRegistration(workflowEditView.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
            });
            
            return;
        }
        
        workflowEditView.showWorkflowEdit(documentDto);
        showWorkflowEditHistory();
    }
	
	
	
	/**
	 * History path: shows the existing edit view without checks. It needs the view to have been
	 * built already.
	 */
	public void showWorkflowEditHistory()
    {
        mainPanel.clear();
        mainPanel.add(workflowEditView);
        
        addHistoryItem("ehrWorkflowEdit", false);
    }
	

	
	/**
	 * With a document, it looks for an active custom content creator whose FormatCode equals the
	 * document's format code node representation, and uses the first match. Example: a matching
	 * second entry means that entry is passed on. Without a document or a match, the default form
	 * filler is used. A ConfigurationException is shown in an error popup.
	 */
	public void showFormFiller(final DocumentClientDto document, final String documentRelation, final FormSubmissionListener formSubmissionListener)
	{
	    try
	    {
            // Custom Content Creator (CCC) prüfen, ob dieses Format gefunden wurde..
            if (document != null)
            {
                ConfigEntry[] customContentCreators = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Content Creator", "Custom Content Creator Creation"}, "Content Creator active");
                
                if (customContentCreators != null && customContentCreators.length != 0)
                {
                    for (ConfigEntry customContentCreator : customContentCreators)
                    {
                        String formatCode = customContentCreator.getStringValue("FormatCode");
                        
                        if (document.getFormatCode().getNodeRepresentation().equals(formatCode))
                        {
                            showFormFiller(document, documentRelation, formSubmissionListener, customContentCreator);
                            
                            return;
                        }
                    }
                }
            }
            
            showFormFiller(document, documentRelation, formSubmissionListener, null);
	    }
	    catch (ConfigurationException e)
	    {
            new SpiritMessagePopup(true).showError("Custom Content Creator Error", SpiritMessagePopup.convertStackTraceToString(e), null, null);
        }
	}

	
	
	/**
	 * Returns false when the patient checks in initFormFiller refuse. A creator entry with
	 * Fullscreen true stretches mainPanel and the filler to full height and hides the header and
	 * navigation before the form loads.
	 */
	public boolean showFormFiller(final DocumentClientDto document, final String documentRelation, final FormSubmissionListener formSubmissionListener, ConfigEntry customContentCreator) throws ConfigurationException
	{
	    if (initFormFiller() == false)
	    {
	        return false;
	    }
	    
        mainPanel.clear();
        mainPanel.add(formFiller);
        
        if (customContentCreator != null && customContentCreator.getBooleanValue("Fullscreen"))
        {
        	mainPanel.setHeight("100%");
        	mainPanel.setCellHeight(formFiller, "100%");
        	
        	openFullScreen();
        }
        
        formFiller.load(document, documentRelation, formSubmissionListener, customContentCreator);
        
        return true;
	}
	
	
	
    /**
     * Same build-and-gate pattern as the insert views: builds the form filler with the
     * navigation's patient, then refuses with a warning when no patient is set, or with a question
     * popup when the patient is not local.
     */
    public boolean initFormFiller()
    {
        if (formFiller == null)
        {
            try
            {
                formFiller = new FormFiller(portalConfiguration);
                formFiller.setPatientData(navigationPanel.getSelectedPatient());
                header.getLanguageChooser().addLanguageChangeListener(formFiller);
                
                authorizationLoader.addAuthorizationListener(formFiller);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating ReportCreate!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
        
        if (formFiller.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
        
        if (formFiller.getPatientData().isPatLocal() == false)
        {
            SpiritQuestionPopup popup = new SpiritQuestionPopup(false);
            popup.show("message.update.not.local.patient", language, direction);
            
            popup.addPopupListener(new SpiritPopupListener()
            {
                @Override
                public boolean onAction(int action)
                {
                    // Action 1 sets the form-filler flag and opens registration; action 0 returns
                    // to patient search.
                    if (action == 1)
                    {
                        // lokaler Patient wird angelegt -> nach Update Form-Filler öffnen..
                        
                        formFillerTriggeredPatientUpdate = true;
                        PortalMainPanel.this.showPatientRegistration(formFiller.getPatientData(), -1, -1);
                    }
                    else if (action == 0)
                    {
                        showPatientSearchView();
                    }
                    
                    return true;
                }
            });
            
            return false;
        }
        
        return true;
    }
	
	
	
	/**
	 * Builds the history view on first use, needs a patient, and loads the history after the view
	 * is attached.
	 */
	public boolean showMedicalHistory()
	{
		if (medicalHistory == null)
        {
            try
            {
                medicalHistory = new MedicalHistory(portalConfiguration);
                medicalHistory.setPatientData(navigationPanel.getSelectedPatient());
                header.getLanguageChooser().addLanguageChangeListener(medicalHistory);
                
                authorizationLoader.addAuthorizationListener(medicalHistory);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating MedicalHistory!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
		
		if (medicalHistory.hasPatientData() == false)
		{
			SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
		}
		
		mainPanel.clear();
		mainPanel.add(medicalHistory);
		addHistoryItem("ehrReportHistory", false);
		
		medicalHistory.load();
		
		return true;
	}
	
	
	
	/**
	 * Picks the first configured target in fixed order: standard, EFA, workflow, unattested,
	 * history. Example: standard false, EFA true, workflow true opens the EFA search. If no flag
	 * is true, nothing is shown. Configuration exceptions propagate to the caller.
	 */
	public void showDocumentSearch() throws Exception
	{
	    boolean isStandardTarget = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "StandardReportTarget");
        boolean isEFATarget = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "EFAReportTarget");
	    boolean isWorkflowTarget = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "WorkflowReportTarget");
	    boolean isUnattestedReportTarget = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "UnattestedReportTarget");
	    boolean isHistoryTarget = portalConfiguration.getBooleanValue(new String[]{"Document Search", "General"}, "HistoryReportTarget");
	    
	    if (isStandardTarget == true)
	    {
	        PortalMainPanel.getInstance().showAdvancedSearch();
	    }
	    else if (isEFATarget == true)
	    {
            PortalMainPanel.getInstance().showEFASearch();
	    }
	    else if (isWorkflowTarget == true)
	    {
	        PortalMainPanel.getInstance().showWorkflowSearch();
	    }
	    else if (isUnattestedReportTarget == true)
	    {
	        PortalMainPanel.getInstance().showUnattestedSearch();
	    }
	    else if (isHistoryTarget == true)
	    {
	        PortalMainPanel.getInstance().showMedicalHistory();
	    }
	}
	
	
	
	/**
	 * Leaves full screen first, even when it then returns false. It builds the view on first use
	 * with document search enabled, needs a patient, and marks report search in the navigation.
	 */
	public boolean showAdvancedSearch()
	{
	    closeFullScreen();
	    
		if (advancedSearchView == null)
		{
		    try
		    {
		        advancedSearchView = new AdvancedSearchView(basicConfiguration, portalConfiguration, collector.getUserList());
		        advancedSearchView.setReportSearchResultListener(reportViewer);
		        advancedSearchView.setPatientData(navigationPanel.getSelectedPatient(), true);
		        header.getLanguageChooser().addLanguageChangeListener(advancedSearchView);
		        
		        authorizationLoader.addAuthorizationListener(advancedSearchView);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		        new SpiritMessagePopup(true).showError("Error creating AdvancedSearchView!", SpiritMessagePopup.convertStackTraceToString(e));
		        
		        return false;
		    }
		}
		
		if (advancedSearchView.hasPatientData() == false)
		{
			SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
			spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
		}
		
		mainPanel.clear();
		mainPanel.add(advancedSearchView);
		addHistoryItem("ehrReportSearch", false);
		
		navigationPanel.setReportSearchSelected();
		
		return true;
	}
	
	
	
	/**
	 * Same pattern as the advanced search, for the EFA search view, which starts with no XDS
	 * relation.
	 */
	public boolean showEFASearch()
    {
        if (efaSearchView == null)
        {
            try
            {
            	efaSearchView = new EFASearchView(basicConfiguration, portalConfiguration, collector.getUserList());
            	efaSearchView.setReportSearchResultListener(reportViewer);
            	efaSearchView.setPatientData(navigationPanel.getSelectedPatient(), true, null);
                header.getLanguageChooser().addLanguageChangeListener(efaSearchView);
                
                authorizationLoader.addAuthorizationListener(efaSearchView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating EFASearchView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
        
        if (efaSearchView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
        
        mainPanel.clear();
        mainPanel.add(efaSearchView);
        addHistoryItem("ehrEFASearch", false);
        
        navigationPanel.setEFASearchSelected();
        
        return true;
    }
	
	
	
	/**
	 * Shows the move view, which initReportMoveView must have built.
	 */
	public void showReportMove()
	{
		mainPanel.clear();
		mainPanel.add(reportMoveView);
		
		addHistoryItem("ehrReportMove", false);
	}
	
	
	
	/**
	 * Builds the workflow search on first use and shows it; unlike the other searches it does not
	 * require a selected patient.
	 */
	public boolean showWorkflowSearch()
	{
	    if (createWorkflowSearch() == false)
        {
            return false;
        }
	    
	    showWorkflowSearchHistory();
	    
		return true;
	}
	
	
	
	/**
	 * Runs a workflow search without switching mainPanel to the view.
	 */
	public void triggerWorkflowSearch()
	{
	    if (createWorkflowSearch() == false)
        {
            return;
        }
	    
	    workflowSearchView.search();
	}
	
	
	
	/**
	 * Builds the workflow search once with the label creator and user list. Returns false, after
	 * an error popup, when construction fails.
	 */
	private boolean createWorkflowSearch()
	{
	    if (workflowSearchView == null)
        {
            try
            {
                workflowSearchView = new WorkflowSearchView(basicConfiguration, portalConfiguration, patientDataLabelCreator, collector.getUserList());
                workflowSearchView.setReportSearchResultListener(reportViewer);
                workflowSearchView.setPatientData(navigationPanel.getSelectedPatient(), true);
                header.getLanguageChooser().addLanguageChangeListener(workflowSearchView);
                
                authorizationLoader.addAuthorizationListener(workflowSearchView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating WorkflowView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
	    
	    return true;
	}
	
	
	
	/**
	 * Shows the existing workflow search and marks it in the navigation; it needs the view to have
	 * been built.
	 */
	public void showWorkflowSearchHistory()
	{
		mainPanel.clear();
        mainPanel.add(workflowSearchView);
        addHistoryItem("ehrWorkflowSearch", false);
        
        navigationPanel.setWorkflowSearchSelected();
	}
	
	
	
	/**
	 * Builds the view on first use and needs a patient. The search starts before the view is
	 * attached and shown.
	 */
	public boolean showUnattestedSearch()
    {
        if (unattestedSearchView == null)
        {
            try
            {
                unattestedSearchView = new UnattestedSearchView(basicConfiguration, portalConfiguration);
                unattestedSearchView.setReportSearchResultListener(reportViewer);
                unattestedSearchView.setPatientData(navigationPanel.getSelectedPatient(), true);
                header.getLanguageChooser().addLanguageChangeListener(unattestedSearchView);
                
                authorizationLoader.addAuthorizationListener(unattestedSearchView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating WorkflowView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return false;
            }
        }
        
        if (unattestedSearchView.hasPatientData() == false)
        {
            SpiritMessagePopup spiritMessagePopup = new SpiritMessagePopup(true);
            spiritMessagePopup.showWarning("message.select.patient", null, language, direction);
            
            return false;
        }
        
        unattestedSearchView.search();
        
        showUnattestedSearchHistory();
        
        return true;
    }
	
	
	
    /**
     * Shows the existing unattested search; it needs the view to have been built.
     */
    public void showUnattestedSearchHistory()
    {
        mainPanel.clear();
        mainPanel.add(unattestedSearchView);
        addHistoryItem("ehrUnattestedSearch", false);
    }
	
	
	
    /**
     * Shows the detail view first, which builds it if needed, and only then fills in the selected
     * patient and the document data.
     */
    public void showReportDetail(final FolderClientDto folderDto, final DocumentClientDto documentDto, boolean isModifyEnabled, ReportSubmissionListener reportSubmissionListener)
    {
    	showReportDetail();
    	
        reportDetailView.setPatientData(getSelectedPatient());
    	reportDetailView.setReportDetailData(documentDto, isModifyEnabled, reportSubmissionListener);
    }
    
    
    
	/**
	 * Builds the report detail view on first use with the collector's lists and shows it. It
	 * returns without showing anything when construction fails.
	 */
	public void showReportDetail()
	{
	    if (reportDetailView == null)
        {
            try
            {
                reportDetailView = new ReportDetailView(collector.getOrganizationList(), collector.getUserList());
                header.getLanguageChooser().addLanguageChangeListener(reportDetailView);
                
                authorizationLoader.addAuthorizationListener(reportDetailView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating ReportDetailView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
		mainPanel.clear();
		mainPanel.add(reportDetailView);
		addHistoryItem("ehrReportDetail", false);
	}
	
	
	
    /**
     * Opens the folder detail with modification enabled.
     */
    public void showFolderDetail(final FolderClientDto folderDto)
    {
    	showFolderDetail(folderDto, true);
    }

    
    
    /**
     * Shows the folder detail first, which builds it if needed, then fills in the selected patient
     * and folder data.
     */
    public void showFolderDetail(final FolderClientDto folderDto, boolean isModifyEnabled)
    {
    	showFolderDetail();
        
        folderDetailView.setPatientData(getSelectedPatient());
    	folderDetailView.setFolderDetailData(folderDto, isModifyEnabled);
    }
	
	
	
	/**
	 * Builds one EFA permission for the logged-in user: a stakeholder whose institution list holds
	 * the login organisation's OID and whose person is the user's first uid. The request carries
	 * the selected patient, the purpose codes and the consent document. A logged-in user with at
	 * least one uid is required.
	 */
	public void closeEFA(List<IHEClassificationClientDto> efaPurposeCodes, DocumentClientDto bppcDocument)
	{
		SpiritUserClientDto loggedInUser = getInstance().getUser();
		ArrayList<String> organization = new ArrayList<String>();
		organization.add(loggedInUser.getLoginOrganisation().getOid());
		AuthorMetadataClientDto stakeholder = new AuthorMetadataClientDto();
		stakeholder.setInstitution(organization);
		stakeholder.setPerson(loggedInUser.getUid()[0]);
		List<EFAPermission> stakeholders = new ArrayList<EFAPermission>();
		stakeholders.add(new EFAPermission(stakeholder, null, false));
		
		EFAUpdateRq request = new EFAUpdateRq();
		request.setPatient(getSelectedPatient());
		request.setStakeholderList(stakeholders);
		request.setFolderCodeList(efaPurposeCodes);
		request.setEFAPatientConsent(bppcDocument);
		
		EhrRS_EFA.Util.getInstance().updateEFAFolderPermission(request, new EhrRpcWrapper(request, 
				new EhrPortalCallback(new AsyncCallback<EFAUpdateRsp>()
				{
					@Override
					public void onFailure(Throwable caught)
					{
					}
		
					@Override
					public void onSuccess(EFAUpdateRsp result)
					{
						// On success the current patient is selected again with document search
						// enabled, so the search views run their queries again, and a success
						// message is shown.
						PortalMainPanel.getInstance().setSelectedPatient(PortalMainPanel.getInstance().getSelectedPatient(), -1, -1, true, null);
						
						new SpiritMessagePopup(true).showInfo("report.update.folder.efa.close.success", language, direction);
					}
				}
        )));
	}
	
	
	
	/**
	 * Builds the folder detail view on first use with the collector's lists and shows it. It
	 * returns without showing anything when construction fails.
	 */
	public void showFolderDetail()
    {
        if (folderDetailView == null)
        {
            try
            {
                folderDetailView = new FolderDetailView(collector.getOrganizationList(), collector.getUserList());
                header.getLanguageChooser().addLanguageChangeListener(folderDetailView);
                
                authorizationLoader.addAuthorizationListener(folderDetailView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating FolderDetailView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
        mainPanel.clear();
        mainPanel.add(folderDetailView);
        addHistoryItem("ehrFolderDetail", false);
    }
	
	
	
	/**
	 * Only an IFrame viewer replaces mainPanel and records a history token; otherwise mainPanel is
	 * left as it is. The viewer then loads the document, and a session timeout steps the browser
	 * history back one entry.
	 */
	private void showReport(DocumentClientDto document, PurposeOfTransaction purposeOfTransaction, ReportListEntryLayout layout, ReportSubmissionListener reportSubmissionListener, final FormSubmissionListener formSubmissionListener)
	{
		if (reportViewer.isIFrameViewer())
		{
			mainPanel.clear();
			mainPanel.add(reportViewer);
			
			addHistoryItem("ehrReportView", false);
		}
		
		reportViewer.load(document, purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
        reportViewer.setEhrCallbackListener(new EhrCallbackListener()
        {
            @Override
            public void onSessionTimeout()
            {
                History.back();
            }
        });
	}
	
	
	
	/**
	 * Shows the XDS-I viewer, loads the document and steps the history back on session timeout.
	 */
	private void showXdsI(DocumentClientDto document, PurposeOfTransaction purposeOfTransaction)
	{
		showXdsI();
		
		xdsiViewer.load(document, purposeOfTransaction);
		xdsiViewer.setEhrCallbackListener(new EhrCallbackListener()
		{
			@Override
			public void onSessionTimeout()
			{
				History.back();
			}
		});
	}
	
	
	
	/**
	 * Leaves full screen before showing the XDS-I viewer.
	 */
	public void showXdsI()
	{
	    closeFullScreen();
	    
		mainPanel.clear();
		mainPanel.add(xdsiViewer);
		
		addHistoryItem("ehrXdsIView", false);
	}

	
	
	/**
	 * Builds a new 3D frame for the given session on each call. The communicator is built once
	 * with the advanced search view existing at that moment; if its construction throws, the error
	 * is only printed and the frame is not linked to it. The frame then fills the full-screen
	 * mainPanel.
	 */
	public void showXdsI3DViewer(String session)
	{
		xdsi3DViewer = null;
		xdsi3DViewer = new Viewer3DFrame(portalConfiguration, session);
		
    	if (xdsi3DViewerCommunicator == null)
		{
	        try
	        {
	        	xdsi3DViewerCommunicator = new Viewer3DFrameCommunicator(portalConfiguration, advancedSearchView);
	        	
	            header.getLanguageChooser().addLanguageChangeListener(xdsi3DViewerCommunicator);
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
		}
		
		if (xdsi3DViewerCommunicator != null)
		{
			xdsi3DViewerCommunicator.setViewer3DFrame(xdsi3DViewer);
		}
		
		openFullScreen();
		
		mainPanel.clear();
		mainPanel.setHeight("100%");
		mainPanel.add(xdsi3DViewer);
		mainPanel.setCellHeight(xdsi3DViewer, "100%");
		addHistoryItem("ehrXdsI3D", false);
	}
	
	
	
	/**
	 * Hides the header and navigation and widens the panel to 100%; it needs the navigation to
	 * exist.
	 */
	private void openFullScreen()
	{
		this.isFullScreenActive = true;
		header.setVisible(false);
		navigationPanel.setVisible(false);
		this.setSize("100%", "100%");
	}
	

	
	/**
	 * Shows the header and navigation again and restores the 1214px width. It does not reset
	 * mainPanel's height.
	 */
	public void closeFullScreen()
	{
		this.isFullScreenActive = false;
		header.setVisible(true);
		navigationPanel.setVisible(true);
		this.setSize("1214px", "100%");
	}
	
	
	
	public void show3DImageViewer(final DocumentClientDto document)
	{
		// The session id is the current time in milliseconds as a decimal string, so each call
		// gets a new frame with its own id.
		showXdsI3DViewer("" + System.currentTimeMillis());
		xdsi3DViewer.loadImage(document);
	}
	
	
	
	/**
	 * Same as the single-document form, but loads a list of images into the new frame.
	 */
	public void show3DImageViewer(final List<DocumentClientDto> documents)
	{
		showXdsI3DViewer("" + System.currentTimeMillis());
		xdsi3DViewer.loadImages(documents);
	}
	
	
	
	/**
	 * Builds the mail view on first use, wired to the navigation's mail listener, and queries the
	 * mail headers for the current user on every call.
	 */
	public void showMail()
	{
		if (mailView == null)
		{
			mailView = new MailView();
			mailView.setMailModificationListener(navigationPanel.getMailModificationListener());
	        header.getLanguageChooser().addLanguageChangeListener(mailView);
		}

		mailView.queryMailHeader(this.getUser());
		this.showMailHistory();
	}
	
	
	
	public void showMailHistory()
	{
		mainPanel.clear();
		mainPanel.add(mailView);
		
		addHistoryItem("ehrMail", false);
	}
	
	
	
	/**
	 * Builds the XDM import view on first use; its data is cleared after it is shown, so each
	 * opening starts empty.
	 */
	public void showXdmImport()
	{
        if (xdmImport == null)
        {
            try
            {
                xdmImport = new XdmImportView(basicConfiguration, portalConfiguration, patientDataLabelCreator,
                                                   collector.getPatientIdentifier(), collector.getOrganizationList(),
                                                   collector.getUserList());
                header.getLanguageChooser().addLanguageChangeListener(xdmImport);
                
                authorizationLoader.addAuthorizationListener(xdmImport);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating XdmUploadView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
		mainPanel.clear();
		mainPanel.add(xdmImport);
		addHistoryItem("ehrXdmImport", false);

		xdmImport.clearData();
	}
	

	
	/**
	 * Passes a history token to the import view, and does nothing while the view does not exist.
	 */
	public void historyXdmImport(final String history)
    {
	    if (xdmImport != null)
        {
            xdmImport.history(history);
        }
    }
	
	
	
	/**
	 * Builds the direct import view on first use, shows it, clears it and then hands it the upload
	 * response, so the response is not wiped by the clear. This view is not registered with the
	 * authorization loader.
	 */
	public void showXdmDirectImport(final XdmUploadRsp xdmResponse)
	{
        if (xdmDirectImport == null)
        {
            try
            {
                xdmDirectImport = new XdmDirectImportView(basicConfiguration, portalConfiguration, patientDataLabelCreator,
                                                   collector.getPatientIdentifier(), collector.getOrganizationList(),
                                                   collector.getUserList());
                header.getLanguageChooser().addLanguageChangeListener(xdmDirectImport);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating XdmDirectImportView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
		showXdmDirectImport();

		xdmDirectImport.clearData();
		xdmDirectImport.onUpload(xdmResponse);
	}
	

	
	public void showXdmDirectImport()
	{
		mainPanel.clear();
		mainPanel.add(xdmDirectImport);
		addHistoryItem("ehrXdmDirectImport", false);
	}
	
	
	
	/**
	 * Passes a history token to the direct import view, and does nothing while the view does not
	 * exist.
	 */
	public void historyXdmDirectImport(final String history)
    {
	    if (xdmDirectImport != null)
        {
	    	xdmDirectImport.history(history);
        }
    }
	
	
	
	/**
	 * Builds the doublet management view on first use and shows it; no history token is recorded.
	 */
	public void showDoubletManagement()
	{
	    if (doubletManagementView == null)
        {
            try
            {
                doubletManagementView = new DoubletManagementView(basicConfiguration, portalConfiguration, patientDataLabelCreator);
                header.getLanguageChooser().addLanguageChangeListener(doubletManagementView);
                
                authorizationLoader.addAuthorizationListener(doubletManagementView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating DoublettenManagement!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
        mainPanel.clear();
        mainPanel.add(doubletManagementView);
	}
	
	
	
	/**
	 * Builds the async doublet report view on first use and shows it; no history token is
	 * recorded.
	 */
	public void showDoubletReport()
	{
	    if (doubletReportAsyncView == null)
        {
            try
            {
                doubletReportAsyncView = new DoubletReportAsyncView();
                header.getLanguageChooser().addLanguageChangeListener(doubletReportAsyncView);
                
                authorizationLoader.addAuthorizationListener(doubletReportAsyncView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating DoublettenManagement!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
        mainPanel.clear();
        mainPanel.add(doubletReportAsyncView);
	}
	
	
	
    /**
     * Builds the subscription view on first use and shows it; it is registered only for language
     * changes.
     */
    public void showPatientSubscribtion()
	{
	    if (patientSubscribtionView == null)
        {
            try
            {
                patientSubscribtionView = new PatientSubscribtionView(basicConfiguration, portalConfiguration, patientDataLabelCreator);
                header.getLanguageChooser().addLanguageChangeListener(patientSubscribtionView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                new SpiritMessagePopup(true).showError("Error creating PatientSubscribtionView!", SpiritMessagePopup.convertStackTraceToString(e));
                
                return;
            }
        }
        
        mainPanel.clear();
        mainPanel.add(patientSubscribtionView);
	}
	
	
	
	/**
	 * Shows the shared RPC view from RpcView.getInstance.
	 */
	public void showCommunication()
	{
		mainPanel.clear();
		mainPanel.add(RpcView.getInstance());
		
		addHistoryItem("ehrCommunication", false);
	}
	
	
	
	/**
	 * A configured project info URL opens in a new browser window. A missing, failing or blank
	 * value, for example one holding only spaces, whose trimmed length is 0, shows the built-in
	 * contact view instead.
	 */
	public void showContact()
	{
		String customInfoUrl = null;
		
		try
		{
			customInfoUrl = portalConfiguration.getStringValue(new String[]{"Client", "Project Info"}, "Project Info URL");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (customInfoUrl != null && customInfoUrl.trim().length() != 0)
		{
			Window.open(customInfoUrl, "_blank", null);
		}
		else
		{
			if (contact == null)
			{
				contact = new Contact();
				header.getLanguageChooser().addLanguageChangeListener(contact);
			}
			
			mainPanel.clear();
			mainPanel.add(contact);
		}
	}
	
	
	
	/**
	 * Shows the version popup for the current language code, direction and texts.
	 */
	public void showVersionInfo()
	{
	    VersionInfoPopup.getInstance(selectedLanguageCode).show(this.language, this.direction);
	}
	
	
	
	/**
	 * Does nothing until initInterface has built the settings; otherwise it shows them and reloads
	 * their configuration view.
	 */
	public void showSettings()
	{
		if (settings == null)
		{
			return;
		}
		
		mainPanel.clear();
		mainPanel.add(settings);
		
		settings.viewConfiguration();
		
		addHistoryItem("ehrSettings", false);
	}
	
	
	
	/**
	 * requestParameter is cleared first, so isSpiritRequestParameter is false after the next login
	 * and the remote navigation does not run again. The per-login language listeners and the login
	 * view are removed before performLogout; the views stay registered. onLogout therefore has to
	 * register the login view again.
	 */
	public void doLogout()
	{
		requestParameter = null;
		
		// Tears down the navigation's viewer panel before the logout is performed.
		navigationPanel.destroyViewerPanel();
		header.getLanguageChooser().removeLanguageChangeListener(this);
		header.getLanguageChooser().removeLanguageChangeListener(themeLanguageProvider);
		header.getLanguageChooser().removeLanguageChangeListener(loginComposite);
		
		removePollingTimerListener();
		
		loginComposite.performLogout();
		
		// Records a history token without firing an event, so it replaces the last view's token in
		// the address bar.
		addHistoryItem("BYEBYE", false);
	}
	
	
	
	@SuppressWarnings("static-method")
    public void removePollingTimerListener()
	{
	}
	
	
	
	public SpiritUserClientDto getUser()
	{
		return user;
	}
	
	
	
	/**
	 * Also forwards the user to the settings view when it exists, so the settings stay in step
	 * with the session user.
	 */
	public void setUser(SpiritUserClientDto user)
	{
		this.user = user;
		
		if (settings != null)
		{
		    settings.setUser(user);
		}
	}
	
	
	
	/**
	 * Replaces the user, reloads the authorization and theme texts, then repeats the call recorded
	 * by setSessionTimeoutCallback.
	 */
	public void setNewUser(SpiritUserClientDto user)
	{
		setChangedUser(user);
			
		redoLastAction();
	}
	
	
	
	/**
	 * Replaces the user, then runs the report search again. The advanced search view has to exist.
	 */
	public void setBreakClassUser(SpiritUserClientDto user)
	{
		setChangedUser(user);
		
		// break glassed, then reread the report search
		advancedSearchView.reportSearch();
	}
	
	
	
	/**
	 * The user is set first, because the authorization reload and the theme text resend both work
	 * for the new session user.
	 */
	private void setChangedUser(SpiritUserClientDto user)
	{
		setUser(user);
		authorizationLoader.retrieveAuthorization();
	    themeLanguageProvider.resend();
	}

	
	
	/**
	 * Last call recorded for a repeat after a session timeout. redoLastAction matches it by type
	 * and then clears it.
	 */
	private AsyncCallback callback = null;
	
	public void setSessionTimeoutCallback(AsyncCallback callback)
	{
		this.callback = callback;
	}
	
	
	
	/**
	 * Repeats the recorded call by its type. Example: a PdqQuery or XcpdQuery reruns the patient
	 * search, and an XDS query from either advanced search filter reruns the report search. A
	 * value-set loader is checked separately, so its enclosing view's language listener is
	 * registered again. The field is cleared at the end, so each recorded call is repeated at most
	 * once.
	 */
	private void redoLastAction()
	{
		if (callback == null)
		{
			return;
		}
		
		if (callback instanceof PatientSearch.PdqQuery)
		{
			patientSearchView.redoSearch();
		}
		else if (callback instanceof InternationalPatientSearch.XcpdQuery)
        {
            patientSearchView.redoSearch();
        }
		else if (callback instanceof PatientRegistrationView.CreateLocalPatientIdentifier)
		{
			patientRegistrationView.redoCreateLocalPatientIdentifier();
		}
		else if (callback instanceof AdvancedSearchQuickFilter.XdsQuery)
		{
			advancedSearchView.reportSearch();
		}
		else if (callback instanceof AdvancedSearchEditFilter.XdsQuery)
		{
			advancedSearchView.reportSearch();
		}
		else if (callback instanceof FormFiller.FormQuery)
		{
		    formFiller.load(null, null, null);
		}
		
		if (callback instanceof SpiritValueSetListBox.ValueSetLoader)
		{
			// The list box the loader was filling is the starting point for finding its enclosing
			// view.
			SpiritValueSetListBox listBox = ((SpiritValueSetListBox.ValueSetLoader) callback).getListBox();
			
			LanguageChangeListener listener = getView(listBox);
			
			if (listener != null && header != null)
			{
				SpiritLanguageChooser chooser = header.getLanguageChooser();
				
				if (chooser != null)
				{
				    // Listener neu registrieren, damit die View neu geladen wird
				    chooser.removeLanguageChangeListener(listener);
				    chooser.addLanguageChangeListener(listener);
				}
			}
		}
		
		// Cleared even when no type matched, so a stale callback is never repeated later.
		callback = null;
	}

	
	
	/**
	 * Walks up the parent chain from the widget and returns the first ancestor that is a
	 * LanguageChangeListener. Example: a list box inside a panel inside an update view returns
	 * that view. It returns null for a null widget or when the top is reached without a match.
	 */
	private LanguageChangeListener getView(Widget widget)
	{
		if (widget == null)
		{
			return null;
		}
		
		// The widget itself is never returned; the search starts at its parent.
		Widget parentWidget = widget.getParent();
		
		if (parentWidget == null)
		{
			return null;
		}
		
		// Unsichere Methode: der String-Vergleich auf "*View" liefert die umgebende View als LanguageChangeListener..
		if (parentWidget instanceof LanguageChangeListener && parentWidget.getClass().getName().endsWith("View"))
		{
			return (LanguageChangeListener) parentWidget;
		}
		
		return getView(parentWidget);
	}
	
	
	
	/**
	 * Refuses documents not flagged viewable and shows the break-glass popup instead. Otherwise it
	 * reads the display flags and routes the document to the report viewer, the XDS-I viewer or
	 * the 3D viewer.
	 */
	public void viewReport(final DocumentClientDto documentDto, PurposeOfTransaction purposeOfTransaction, 
	                       ReportListEntryLayout layout, ReportSubmissionListener reportSubmissionListener, final FormSubmissionListener formSubmissionListener)
	{
        if (documentDto.isFlagViewableSet() == false)
        {
            BreakGlassMessagePopup breakglass = BreakGlassMessagePopup.getInstance();
            breakglass.showAccess("report.not.accesable", language, direction);
            
            Button button = breakglass.getBreakGlassButton();
            if (breakGlassClickRegistration != null)
            {
                // Only one handler stays on the shared button, so a click audits the document most
                // recently refused.
                breakGlassClickRegistration.removeHandler();
            }
            breakGlassClickRegistration = button.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // A click writes a break-glass audit for this document; both results of that
                    // call are ignored here.
                    BreakGlassAuditRequestService.Util.getInstance().writeBreakGlassAudit(documentDto, new AsyncCallback<Void>()
                    {
                        @Override
                        public void onFailure(Throwable caught)
                        {
                        }
                        
                        @Override
                        public void onSuccess(Void result)
                        {
                        }
                    });
                }
            });
            
            return;
        }
        
        
        // Content Type bestimmen
        boolean hasCdaViewer = false;
        
		// A configuration error is only printed, and the flag then stays false.
		try
		{
			hasCdaViewer = portalConfiguration.getBooleanValue(new String[]{"Document Display", "CDA"}, "CDA Viewer active");
		}
		catch (Exception e)
		{
            e.printStackTrace();
        }
		
		
	    // 3D Viewer nutzen?
	    boolean is3DVisualActive = false;
	    boolean is3DVisualForAllImageData = false;
	    // All three 3D flags are read in one try block, so an exception on the first read leaves
	    // all three false, and one on a later read leaves the rest false.
	    boolean is3DVisualImmediately = false;
	    
        try
        {
            is3DVisualActive = portalConfiguration.getBooleanValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D active");
            is3DVisualForAllImageData = portalConfiguration.getBooleanValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D for all Images");
            is3DVisualImmediately = portalConfiguration.getBooleanValue(new String[]{"Document Display", "Dicom"}, "Dicom 3D immediately");
        }
        catch (ConfigurationException e)
        {
            e.printStackTrace();
        }
	    
        //CDA ODER NactReport
        if (documentDto.getDocHandlingType().intValue() == 1)
        {
            // Handling type 1 always goes to showReport, whatever the 3D settings are.
            showReport(documentDto, purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
        }
        // 3D Viewer
        else if (is3DVisualActive == true)
	    {
            // With 3D for all images, a document whose MIME type is in ImageMimeTypes opens in the
            // 3D viewer, and any other document, including one without a MIME type, goes to
            // showReport.
            if (is3DVisualForAllImageData == true)
            {
                String mimeType = documentDto.getMimeType();
                
                if (mimeType != null && (new ImageMimeTypes()).contains(mimeType))
                {
                    show3DImageViewer(documentDto);
                }
                else
                {    
                    showReport(documentDto, purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
                }
            }
            // Viewer 'Immediately' ?
            else if (documentDto.getDocHandlingType().intValue() == 2)
            {
                // Handling type 2 opens in the 3D viewer only when immediate 3D is configured;
                // otherwise it goes to the XDS-I viewer.
                if (is3DVisualImmediately == true)
                {
                    show3DImageViewer(documentDto);
                }
                else
                {
                    showXdsI(documentDto, purposeOfTransaction);
                }
            }
            else
            {
                showReport(documentDto, purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
            }
	    }
	    else
	    {
	        // Standard XdsI == IFrame-Wanne
            if (documentDto.getDocHandlingType().intValue() == 2)
            {
                // With 3D off, handling type 2 goes to the XDS-I viewer and every other type to
                // showReport.
                showXdsI(documentDto, purposeOfTransaction);
            }
            else
            {
                showReport(documentDto, purposeOfTransaction, layout, reportSubmissionListener, formSubmissionListener);
            }
	    }
	}
	
	
	
	/**
	 * Always called with issueEvent false, so History.newItem only updates the token and no
	 * history handler runs the show method a second time.
	 */
	private void addHistoryItem(String historyToken, boolean issueEvent)
	{
		History.newItem(historyToken, issueEvent);
	}
	
	
	
	/**
	 * Keeps the language code for the version info popup, then applies the direction and texts.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
	    this.selectedLanguageCode = selectedLanguageCode;
	    
	    changeLanguage(direction, mainLanguageProperties);
	}
	
	
	
	/**
	 * Same as onLanguageChange, for the first delivery of the language.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
	    this.selectedLanguageCode = selectedLanguageCode;
	    
	    changeLanguage(direction, mainLanguageProperties);
	}
	
	
	
	/**
	 * Stores the direction and texts that the popups use. If the navigation exists, it is docked
	 * again at width 150: west for left-to-right text, east otherwise.
	 */
	public void changeLanguage(HasDirection.Direction direction, LanguageProperties language)
	{
	    this.direction = direction;
	    this.language = language;
		
		if (navigationPanel != null)
		{
		    if (direction.equals(HasDirection.Direction.LTR))
		    {	
		        // Move navigationPanel to West
		        addWest(navigationPanel, 150);
		    }
		    else
		    {	
		        // Move navigationPanel to East
		        addEast(navigationPanel, 150);
		    }
		}
	}
}
