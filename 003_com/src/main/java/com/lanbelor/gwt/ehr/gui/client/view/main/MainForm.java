/*
 * Hosts the EHR forms client as one shared DockLayoutPanel. It logs the user in, loads
 * configuration and language text, builds the form widgets and switches the main scroll panel
 * between a form list and single forms. Callers pass launch options through setParameter, then
 * call initInterface, which takes one of three start paths: a caller-supplied user and submission
 * listener, window mode with a header and auto-login, or a language load followed by auto-login.
 * Every path reaches loadConfiguration, whose callback parses the returned configuration,
 * optionally builds the forms, attaches the submission listener and runs loadPrepopulation, which
 * ends in display. Forms live in a static map keyed by form ID, and the configured FormList entry
 * decides which of them are listed and receive listeners and language updates.
 */
package com.lanbelor.gwt.ehr.gui.client.view.main;

import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaRetrieveRsp;
import com.lanbelor.ehr.base.plugin.configuration.request.ConfigurationReadRequest;
import com.lanbelor.ehr.base.plugin.configuration.response.ConfigurationReadResponse;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Configuration;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.history.FormsHistory;
import com.lanbelor.gwt.ehr.gui.client.rpc.EhrFormsCallback;
import com.lanbelor.gwt.ehr.gui.client.view.SpiritFormList;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.APEForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.APHPForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.APLForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.APSForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.AdmissionForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.BMIForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.C32Form;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.CCDForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.CRDForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.CTNNForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.DIRForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.DISForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.DSCForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.DischargeForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.EDNNForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.EDPNForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.EDRForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormBase;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.ICForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.LDHPForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.LDSForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.MDSForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.PADVForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.PREForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.PRPHCaForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.ReferralForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.TNForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.VisitForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.XPHRExtractForm;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.XPHRUpdateForm;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.login.client.listener.SpiritLoginListener;
import com.lanbelor.gwt.login.client.rpc.AuthenticationService;
import com.lanbelor.gwt.login.client.widget.SpiritLoginWidget;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.ehr.base.plugin.user.data.SpiritUserResponse;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MainForm extends DockLayoutPanel implements LanguageChangeListener
	{
	/**
	 * Named after the runtime class's toString, so the logger name carries the "class " prefix
	 * that Class.toString adds.
	 */
	public Logger logger = Logger.getLogger(this.getClass().toString());	
	/**
	 * Created lazily by getInstance; the asynchronous callbacks below go through getInstance, so
	 * they all act on this one object.
	 */
	private static MainForm instance;
	
	private SpiritUserClientDto objUser;
	/**
	 * Static and keyed by each form's getFormID, filled by initForms; a later form reporting an ID
	 * already present replaces the earlier entry, and a second initForms run re-puts every entry.
	 */
	private static HashMap<String, FormBase> objFormMap = new HashMap<String, FormBase>();
	/**
	 * Null until initInterface creates it; init, display, performLogin, showForm and the
	 * showFormList methods all call clear on it, so they need initInterface to have run first.
	 */
	private ScrollPanel objMainPanel;
	private Header objHeader;
	private SpiritFormList objFormList;
	/**
	 * Set only by the prepopulation callback in loadPrepopulation and cleared by resetPrepopData.
	 */
	private CdaRetrieveRsp objPrepopulationResult;
	/**
	 * Taken from the prepopulation result, or null when that result is null; resetPrepopData
	 * leaves it unchanged.
	 */
	private EhrPatientClientDto objPatient;

	/**
	 * When initInterface gets no user or listener, true selects the header-plus-auto-login path
	 * and false the language-first path.
	 */
	private boolean bolIsWindow;
	private String strInitFormID;
	/**
	 * An empty or null value makes loadPrepopulation skip the CDA request and display at once.
	 */
	private String strPrepopID;
	private String strContextID;
	private String strFormArchiverURL;
	private String strTheme;
	
	/**
	 * Null until ConfigurationRequest.onSuccess parses a document; while null, getFormList returns
	 * every built form.
	 */
	private Configuration objConfiguration;
	private String strSelectedCountry;
	private String strSelectedLanguage;
	/**
	 * Never assigned from anything but the language callbacks, which pass the current value back
	 * in, so it stays null unless onLanguageInitialRecieve supplies one.
	 */
	private HasDirection.Direction objDirection;
	private LanguageProperties objLanguageProperties;
	/**
	 * Handed to EhrFormsCallback in loadPrepopulation; initInterface sets it before any
	 * configuration load, so the later prepopulation request sees it.
	 */
	private EhrCallbackListener objEhrCallbackListener;

	public static MainForm getInstance()
		{
		if(instance == null)
			instance = new MainForm();
		
		return instance;
		}
	
	public ScrollPanel getMainPanel()
		{
		return objMainPanel;
		}

	/**
	 * The layout unit is pixels, so the header's addNorth size of 60 means 60 px. The empty
	 * initial form ID makes display show the form list unless setParameter supplies another.
	 */
	private MainForm()
		{
		super(Style.Unit.PX);
		
		this.setStyleName("main");
		objUser = null;
		objMainPanel = null;
		objHeader = null;
		strTheme = "Spirit";
		bolIsWindow = true;
		strFormArchiverURL = "";
		strInitFormID = "";
		objConfiguration = null;
		strSelectedCountry = "";
		strSelectedLanguage = "en";
		objDirection = null;
		objLanguageProperties = null;
		}
	
	public LanguageProperties getLanguageProperties()
		{
		return objLanguageProperties;
		}
	
	public HasDirection.Direction getDirection()
		{
		return objDirection;
		}

	public String getSelectedLanguage()
		{
		return strSelectedLanguage;
		}

	public String getPrepopID()
		{
		return strPrepopID;
		}
	
	public String getContextID()
		{
		return strContextID;
		}

	public boolean isWindow()
		{
		return bolIsWindow;
		}	
	
	public void setUser(SpiritUserClientDto objUser)
		{
		this.objUser = objUser;
		}

	public SpiritUserClientDto getUser()
		{
		return objUser;
		}

	public String getFormArchiverURL()
		{
		return strFormArchiverURL;
		}
	
	public Configuration getConfiguration()
		{
		return objConfiguration;
		}

	/**
	 * Sends the configuration read with fixed arguments. doInit decides whether
	 * ConfigurationRequest builds the forms through init or reuses those already in the static
	 * map; the listener is applied to the forms afterwards.
	 */
	private void loadConfiguration(final boolean doInit, final FormSubmissionListener objFormListener)
		{	
		final ConfigurationReadRequest request = new ConfigurationReadRequest(null, "SolvoVik", "SolvoVik", null, null, false, true);

		EhrRS_Configuration.Util.getInstance().readConfiguration(request, new MessagePopupCallback<ConfigurationReadResponse>(new ConfigurationRequest(doInit, objFormListener)));
		}
	
	/**
	 * Carries the doInit flag and submission listener from loadConfiguration into the asynchronous
	 * reply, where the rest of the startup chain continues.
	 */
	class ConfigurationRequest implements AsyncCallback<ConfigurationReadResponse>
		{
		private boolean doInit = false;
		private FormSubmissionListener objFormListener = null;

		public ConfigurationRequest(final boolean doInit, final FormSubmissionListener objFormListener)
			{
			this.doInit = doInit;
			this.objFormListener = objFormListener;
			}
		
		/**
		 * A failed read ends the chain here: no forms are built, no listener is attached and
		 * display is never reached.
		 */
		public void onFailure(Throwable caught)
			{
			new SpiritMessagePopup(true).showError("Error loading module!", SpiritMessagePopup.convertStackTraceToString(caught));
			}

		@Override
		public void onSuccess(ConfigurationReadResponse result)
			{
			// A null reply ends the chain silently, with the same effect as a failure but without
			// a popup.
			if(result == null)
				return;
			
			final Map<String, GwtConfiguration> objConfigMap = result.getConfigurationMap().getInternalMap();
			// Only the first entry of the returned map is used. The code expects at least one,
			// since next() on an empty map throws NoSuchElementException, and that happens outside
			// the try below.
			final GwtConfiguration cfg_wrapper = objConfigMap.entrySet().iterator().next().getValue(); // get first configuration in map
			final Document xmlDocument = XMLParser.parse(cfg_wrapper.document);

			// Must be set before init, because initForms ends by building the form list from
			// getFormList, which reads this configuration.
			objConfiguration = new Configuration(xmlDocument);

			try
				{
				// init runs before setFormSubmissionListener so that the loop there finds the
				// freshly built forms. With doInit false, the forms from an earlier init are
				// reused.
				if(doInit)
					init();

				setFormSubmissionListener(objFormListener);
				// Continues to the prepopulation step; any exception in init, the listener loop or
				// the request start is caught below and shown as "Error loading module!".
				loadPrepopulation();
				}
			catch (Exception e)
				{
				e.printStackTrace();
				new SpiritMessagePopup(true).showError("Error loading module!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		}

	/**
	 * Call before initInterface, which reads the window flag and language stored here. A null or
	 * empty width or height leaves that dimension unchanged. A form ID of null, "" or "FormList"
	 * later makes display show the form list.
	 */
	public void setParameter(final boolean bolIsWindow, final String strSelectedLanguage, final String strSelectedCountry, final String strWidth, final String strHeight, final String strFormID, final String strArchiverURL, final String strPrepopID, final String strContextID)
		{
		this.bolIsWindow = bolIsWindow;
		this.strSelectedLanguage = strSelectedLanguage;
		this.strSelectedCountry = strSelectedCountry;
		strInitFormID = strFormID;
		this.strPrepopID = strPrepopID;
		this.strContextID = strContextID;

		if(strWidth != null && !strWidth.equals(""))
			this.setWidth(strWidth);

		if(strHeight != null && !strHeight.equals(""))
			this.setHeight(strHeight);

		this.strFormArchiverURL = strArchiverURL;
		
		logger.info("MainForm: isWindow=" + bolIsWindow + ", SelectedLanguage=" + strSelectedLanguage + ", SelectedCountry=" + strSelectedCountry + ", FormID=" + strFormID + ", PrepopURL=" + strPrepopID + ", ContextURL=" + strContextID + ", ArchiverURL=" + strArchiverURL);
		}
	
	/**
	 * Replaces the main panel's content with the login widget. Only onOrganisationRoleLogin moves
	 * startup on; the XUA and user-login callbacks do nothing, and a failure only shows an alert.
	 */
	public void performLogin()
		{
		final SpiritLoginWidget objLoginPanel = new SpiritLoginWidget("SpiritEhr", false, strSelectedLanguage);
		objLoginPanel.setStyleName("login", true);
		objMainPanel.clear();
		objMainPanel.add(objLoginPanel);
		
		objLoginPanel.addLoginListener(new SpiritLoginListener()
			{		
			@Override
			public void onXUALogin(SpiritUserClientDto objUser)
				{
				}

			@Override
			public void onUserLogin(SpiritUserClientDto objUser)
				{			
				}

			@Override
			public void onOrganisationRoleLogin(SpiritUserClientDto objUser)
				{
				RootLayoutPanel.get().remove(objLoginPanel);
				// Stores the user first, then loads configuration with forms built and a null
				// submission listener, so every form gets null as its listener.
				MainForm.getInstance().setUser(objUser);
				
				MainForm.getInstance().loadConfiguration(true, null);
				}

			@Override
			public void onLoginFailed()
				{
				Window.alert("Login Failed!");			
				}
			});
		}
	
	/**
	 * Clears the panel and adds the "formsProgress" style, which display removes later. It then
	 * requests value-set preloads grouped by code system before building the forms.
	 */
	private void init()
		{
		objMainPanel.clear();
		objMainPanel.addStyleName("formsProgress");

		// Preload complex-coded value sets
		VSAccessClient.intance().preLoadSchemeSetDefinition(
				CSDefinition.CDA,
				new SchemeSetDefinition[]{
				SchemeSetDefinition.UnknownAllergyCode,
				SchemeSetDefinition.UnknownResolvedProblemCode,
				SchemeSetDefinition.UnknownActiveProblemCode,
				SchemeSetDefinition.UnknownMedicationCode,
				SchemeSetDefinition.Severity,
				SchemeSetDefinition.ClinicalStatusCode,
				SchemeSetDefinition.AllergyCode,
				SchemeSetDefinition.ProblemCode,
				SchemeSetDefinition.HistologicType,
				SchemeSetDefinition.Laterality,
				SchemeSetDefinition.CoverageType,
				SchemeSetDefinition.ProcedureStatus,
				SchemeSetDefinition.ApproachSiteCode,
				SchemeSetDefinition.TargetSiteCode,
				SchemeSetDefinition.Status,
				SchemeSetDefinition.PriorityCode,
				SchemeSetDefinition.SocialHistory,
				SchemeSetDefinition.SocialHistoryQuantity,
				SchemeSetDefinition.Units,
				SchemeSetDefinition.TimingEvent,
				SchemeSetDefinition.TimeUnits,	
				SchemeSetDefinition.Behavior,	
				SchemeSetDefinition.DiagnosticConfirmation,	
				SchemeSetDefinition.SectionTypeCodes,	
				SchemeSetDefinition.PregnancyObservation,
				SchemeSetDefinition.TransportMode,	
				SchemeSetDefinition.PregnancyStatus,	
				SchemeSetDefinition.MenstrualStatus,	
				SchemeSetDefinition.ParticipationFunction,
				SchemeSetDefinition.PatientClass,
				SchemeSetDefinition.PerTimeUnits,
				SchemeSetDefinition.DoseQuantityUnits,
				SchemeSetDefinition.RateQuantityUnits,
				SchemeSetDefinition.AdvanceDirectives,
				SchemeSetDefinition.EncounterResults,
				SchemeSetDefinition.RoleClass,
				SchemeSetDefinition.RoleCode,
				SchemeSetDefinition.InFulfillmentOfType,
				SchemeSetDefinition.PhysicalExaminationSections,
				SchemeSetDefinition.GlasgowComaScoreMotor,
				SchemeSetDefinition.GlasgowComaScoreTotal,
				SchemeSetDefinition.PainSeverity,
				SchemeSetDefinition.LevelOfResponsiveness,
				SchemeSetDefinition.LaboratorySpeciality,
				SchemeSetDefinition.ObservationInterpretation,
				SchemeSetDefinition.ObservationPrecondition,
				SchemeSetDefinition.PainScoreInterpretationCode,
				SchemeSetDefinition.EncounterDisposition,
				SchemeSetDefinition.TriageAcuityLevel,
				SchemeSetDefinition.IntravascularUnits,
				SchemeSetDefinition.PercentageUnits,
				SchemeSetDefinition.TemperatureUnits,
				SchemeSetDefinition.LengthUnits,
				SchemeSetDefinition.MassUnits});
		
		
		// The other code systems each get a single scheme set preloaded.
		VSAccessClient.intance().preLoadSchemeSetDefinition(
				CSDefinition.XdsCodes,
				new SchemeSetDefinition[]{SchemeSetDefinition.PracticeSettingCode}
				);
		
		VSAccessClient.intance().preLoadSchemeSetDefinition(
				CSDefinition.UserOrgs,
				new SchemeSetDefinition[]{SchemeSetDefinition.BusinessCategory}
				);
		
		VSAccessClient.intance().preLoadSchemeSetDefinition(
				CSDefinition.Base,
				new SchemeSetDefinition[]{SchemeSetDefinition.XdsDomains}
				);
		
		VSAccessClient.intance().preLoadSchemeSetDefinition(
				CSDefinition.PatientDemographics,
				new SchemeSetDefinition[]{SchemeSetDefinition.Gender}
				);

		// Errors from initForms are reported but not rethrown, so ConfigurationRequest still
		// attaches the listener and runs prepopulation.
		try
			{
			initForms();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error init interface!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		}
	/**
	 * Removes the progress style and shows the initial screen. For example, "" or "FormList" goes
	 * to showFormList. Any other ID goes to showForm; an ID missing from the form map yields a
	 * null form there, and the resulting exception is caught and shown as "Error init interface!".
	 */
	private void display()
	{	
		try		
			{
			objMainPanel.removeStyleName("formsProgress");	
			
			if(strInitFormID == null || strInitFormID.equals("") || strInitFormID.equals("FormList"))
				showFormList();
			else
				showForm(strInitFormID);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error init interface!", SpiritMessagePopup.convertStackTraceToString(e));
		}
	}
		/**
		 * Passes nulls, so the window or language-first branch of the full overload is taken.
		 */
		public void initInterface() {
			initInterface(null, null, null);
		}
		public void initInterface(final SpiritUserClientDto objUser, final FormSubmissionListener objFormListener, final EhrCallbackListener objEhrCallbackListener)
		{
		
		// Constructed only for its side effects; the instance is not kept.
		new FormsHistory();
		
			
		// Stored before branching so the prepopulation request made later in the chain passes this
		// listener on.
		setEhrCallbackListener(objEhrCallbackListener);
		
		
		// Both user and listener must be non-null for this branch; if either is null, the window
		// or language-first branch runs instead. Any existing main panel is removed first so
		// repeated calls do not stack panels.
		if(objUser != null && objFormListener != null)
			{
			if(objMainPanel != null)
				this.remove(objMainPanel);
			objMainPanel = new ScrollPanel();
			objMainPanel.setStyleName("scrollView");	
			objMainPanel.addStyleName("formsProgress");	
			this.add(objMainPanel);
			
			// Language text is fetched only on the first call. Later calls skip it and pass doInit
			// false, so the existing forms are reused and only the listener and prepopulation are
			// refreshed.
			if (objLanguageProperties==null) {
				LanguageLoaderService.Util.getInstance().loadLanguage("SolvoVik", "language.application", "SolvoVik", strSelectedLanguage, new AsyncCallback<LanguageProperties>()
						{
						// A failed language load still proceeds with the same user and listener;
						// language properties stay null, so forms get no language update.
						@Override
						public void onFailure(Throwable caught) {
							setUser(objUser);
							MainForm.getInstance().loadConfiguration(true, objFormListener);
						}
				
						@Override
						public void onSuccess(LanguageProperties result)
							{
							onLanguageChange(strSelectedLanguage, objDirection, result);
							setUser(objUser);
							MainForm.getInstance().loadConfiguration(true, objFormListener);
							}
						});
			}
			else {
				setUser(objUser);
				MainForm.getInstance().loadConfiguration(false, objFormListener);
			}
			}
		else if(bolIsWindow)
			{
			// The header must be added before the centre scroll panel, because DockLayoutPanel
			// requires the centre widget to be added last. MainForm registers with the header's
			// language chooser so its stored language follows user changes.
			this.objHeader = new Header(strTheme, strSelectedLanguage, strSelectedCountry);
			objHeader.getLanguageChooser().addLanguageChangeListener(this);
			this.addNorth(objHeader, 60);
			
			objMainPanel = new ScrollPanel();
			objMainPanel.setStyleName("scrollView");	
			this.add(objMainPanel);
				
				
			// Continues in GetUser, which either loads configuration for the found user or falls
			// back to performLogin.
			AuthenticationService.Util.getInstance().autoLogin(new LoggingCallback<SpiritUserResponse>(new GetUser()));
			}
		else
			{
			// The language reply goes to LoadLanguage, which then starts auto-login. The main
			// panel created below is what performLogin and init later clear.
			LanguageLoaderService.Util.getInstance().loadLanguage("SolvoVik", "language.application", "SolvoVik", strSelectedLanguage, new LoadLanguage());

			objMainPanel = new ScrollPanel();
			objMainPanel.setStyleName("scrollView");	
			this.add(objMainPanel);
			}
		}

	/**
	 * Handles the auto-login reply. A reply carrying a user goes straight to configuration with
	 * forms built and a null listener. A null reply, or one with no user, shows the login widget
	 * instead.
	 */
	class GetUser implements AsyncCallback<SpiritUserResponse>
		{	
		public GetUser()
			{		
			}
		
		@Override
		public void onFailure(Throwable caught)
			{
			// Reports the error and still offers manual login, so a failed auto-login does not
			// leave the screen blank.
			new SpiritMessagePopup(true).showError("Error loading module!", SpiritMessagePopup.convertStackTraceToString(caught));
			performLogin();
			}

		@Override
		public void onSuccess(SpiritUserResponse result)
			{
			if(result != null && result.getUser() != null)
				{
				MainForm.getInstance().setUser(result.getUser());
				MainForm.getInstance().loadConfiguration(true, null);
				}
			else
				performLogin();
			}
		}
	
	/**
	 * Runs auto-login whether or not the language load succeeds; on failure, language properties
	 * stay null.
	 */
	class LoadLanguage implements AsyncCallback<LanguageProperties>
		{
		
		public LoadLanguage()
			{}

		@Override
		public void onFailure(Throwable caught)
			{
			AuthenticationService.Util.getInstance().autoLogin(new LoggingCallback<SpiritUserResponse>(new GetUser()));
			}

		@Override
		public void onSuccess(LanguageProperties result)
			{
			onLanguageChange(strSelectedLanguage, objDirection, result);
			AuthenticationService.Util.getInstance().autoLogin(new LoggingCallback<SpiritUserResponse>(new GetUser()));	
			}
		}

	/**
	 * Each form is built in its own try block, so a constructor that throws is reported and
	 * skipped while the remaining forms still register in the map.
	 */
	private void initForms() throws Exception
		{
		try
			{
			DISForm objForm = new DISForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating PHARM Dispensation Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			PREForm objForm = new PREForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating PHARM Prescription Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			PADVForm objForm = new PADVForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating PHARM Pharmaceutical Advice Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			AdmissionForm objForm = new AdmissionForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Patient Visit Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}

		
		try
			{
			VisitForm objForm = new VisitForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Out Patient Visit Summary Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			ICForm objForm = new ICForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Immunization Content Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			EDPNForm objForm = new EDPNForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating ED Physician Note Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			CTNNForm objForm = new CTNNForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Composite Triage and Nursing Note Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			EDNNForm objForm = new EDNNForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Nursing Note Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			TNForm objForm = new TNForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating Triage Note Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			EDRForm objForm = new EDRForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating ED Discharge Summary Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			DischargeForm objForm = new DischargeForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating XDSMS Discharge Summary Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			ReferralForm objForm = new ReferralForm();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating XDSMS Referral Summary Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		
		try
			{
			C32Form objForm = new C32Form();
			objFormMap.put(objForm.getFormID(), objForm);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating C32Form!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		try
		{
		CRDForm objForm = new CRDForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating CRDForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		try
		{
		DSCForm objForm = new DSCForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating DSCForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		try
		{
		PRPHCaForm objForm = new PRPHCaForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating PRPHCaForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		try
		{
		CCDForm objForm = new CCDForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating CCDForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		try
		{
		BMIForm objForm = new BMIForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating BMIForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		try
		{
		DIRForm objForm = new DIRForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
	catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating Diagnostic Imaging Report Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		XPHRExtractForm objForm = new XPHRExtractForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating XPHRExtractForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
				try
		{
		XPHRUpdateForm objForm = new XPHRUpdateForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}

		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating XPHRUpdateForm!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		LDHPForm objForm = new LDHPForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating LDHP Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		LDSForm objForm = new LDSForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating LDS Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		MDSForm objForm = new MDSForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating MDS Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		APEForm objForm = new APEForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating APE Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		APHPForm objForm = new APHPForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating APHP Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		APSForm objForm = new APSForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating APS Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		try
		{
		APLForm objForm = new APLForm();
		objFormMap.put(objForm.getFormID(), objForm);
		}
		catch (Exception e)
		{
		e.printStackTrace();
		new SpiritMessagePopup(true).showError("Error creating APL Form!", SpiritMessagePopup.convertStackTraceToString(e));
		}
		
		// Built last so that getFormList sees every registered form and the configuration already
		// set by ConfigurationRequest. With a header the list follows later language changes;
		// otherwise it gets the current language once, and only if it has been loaded.
		try
			{
			objFormList = new SpiritFormList(getFormList());
			if(this.objHeader != null)
				this.objHeader.getLanguageChooser().addLanguageChangeListener(objFormList);
			else if(objLanguageProperties != null)
				objFormList.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error creating FormList!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		}

	/**
	 * Only the forms returned by getFormList get the listener, so when FormList is configured,
	 * forms left out of it keep whatever listener they had. A null listener is passed through
	 * unchanged.
	 */
	public void setFormSubmissionListener(final FormSubmissionListener objFormListener)
		{
		try
			{
			final List<FormBase> forms = getFormList();
			
			for(FormBase form: forms)
				form.setFormSubmissionListener(objFormListener);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("Error setting FormSubmissionListener!", SpiritMessagePopup.convertStackTraceToString(e));
			}
		}
	
	/**
	 * Logs only whether the listener is null, not the listener itself.
	 */
	public void setEhrCallbackListener(EhrCallbackListener objEhrCallbackListener) {
		getInstance().logger.fine("MainForm.setEhrCallbackListener: " + (objEhrCallbackListener!=null?"{not null}":"{null}"));
		this.objEhrCallbackListener=objEhrCallbackListener;
	}
	
	/**
	 * With a configured FormList, the forms are returned in the configured order and IDs missing
	 * from the map are skipped; for example, IDs A, B and an unknown X give the forms for A and B.
	 * Without a configuration, or with an empty or null list, every built form is returned in
	 * HashMap order.
	 */
	public List<FormBase> getFormList() throws Exception
		{
		String[] objSelectedFormList = null;
		
		if(objConfiguration != null)
			objSelectedFormList = objConfiguration.getStringMultiValue(ConstConfiguration.PARENTS_General, "FormList");
		
		if(objSelectedFormList != null && objSelectedFormList.length > 0)
			{
			final List<FormBase> objFormBaseList = new ArrayList<FormBase>();
			
			for(String formId: objSelectedFormList)
				{
				if(objFormMap != null && objFormMap.get(formId)!=null)
					objFormBaseList.add(objFormMap.get(formId));
				}
			
			return objFormBaseList;
			}
		else
			return new ArrayList<FormBase>(objFormMap.values());
		}
	
	/**
	 * The ID must be in the form map, otherwise objForm is null and the next line throws. The init
	 * flag is read before resetForm, so resetting cannot change which language branch runs.
	 */
	public void showForm(String strFormID) throws Exception
		{
		objMainPanel.clear();
		
		FormBase objForm = objFormMap.get(strFormID);
		boolean bolInitForm = objForm.isInitForm();
		
		objForm.resetForm();
		
		// With a header, the form is registered with the language chooser; without one, it
		// receives the current language once, if that language has been loaded.
		if(bolInitForm)
			{
			if(objHeader != null)
				objHeader.getLanguageChooser().addLanguageChangeListener(objForm);
			else if(objLanguageProperties!=null)
				objForm.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
			}

		// Prepopulation runs after the reset, so the fresh form is filled from the data saved by
		// loadPrepopulation.
		objForm.doPrepopulation();
		objMainPanel.add(objForm);

		// The false argument adds the history token without firing a value-change event, so
		// history handlers are not re-entered by this call.
		History.newItem(strFormID, false);
		}

//Load Prepopulation 
	private void loadPrepopulation() {
		// This local shadows the field but holds the same value from getPrepopID.
		String strPrepopID= getPrepopID();
		if (strPrepopID!=null && !strPrepopID.equals("")) {
        	final CdaRetrieveRq request = new CdaRetrieveRq(strPrepopID);
			// display runs only in onSuccess; the anonymous onFailure below does nothing, and
			// error text comes from the showErrorMessage override instead.
			final EhrFormsCallback cb = new EhrFormsCallback(new AsyncCallback<CdaRetrieveRsp>() {
				
				@Override
				public void onFailure(Throwable caught) {
				}
	
				@Override
				public void onSuccess(CdaRetrieveRsp result) {
					try {
						// Save prepopulation data
						objPrepopulationResult = result;
						
						// A null result also clears the patient, so getPatient never returns a
						// patient from an earlier retrieval.
						if(objPrepopulationResult != null)
							objPatient = objPrepopulationResult.getPatient();
						else
							objPatient = null;
						
						MainForm.getInstance().logger.info("doPrepopulation: Retrieving prepopulation was successful!");
						display();
						
					} catch (Exception e) {
						e.printStackTrace();
						
						// The first argument is a message key, passed with the current language
						// properties and direction rather than as literal text.
						new SpiritMessagePopup(true).showError("message.prepopulation.retrieve.failed", SpiritMessagePopup.convertStackTraceToString(e), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
						  }
				}
				
			}, objEhrCallbackListener) {
				@Override
				public void showErrorMessage(Throwable caught) {
					new SpiritMessagePopup(true).showError("message.prepopulation.retrieve.failed", SpiritMessagePopup.convertStackTraceToString(caught), MainForm.getInstance().getLanguageProperties(), MainForm.getInstance().getDirection());
						  }
			};
		EhrRS_Cda.Util.getInstance().retrieveCda(request, cb);
		 }
	else {
			// Without a prepopulation ID, the screen is shown at once and the saved result stays
			// as it was.
			display();
		}
	}
	
	public EhrCallbackListener getEhrCallbackListener(){
		return objEhrCallbackListener;
		
	}
	

	
	public CdaRetrieveRsp getPrepopData()
		{
		return objPrepopulationResult;
		}
	
	/**
	 * Clears only the CDA result; the patient from the same retrieval is kept.
	 */
	public void resetPrepopData()
		{
		objPrepopulationResult = null;
		}
	
	public EhrPatientClientDto getPatient()
		{
		return objPatient;
		}
	
	/**
	 * Unlike showForm, it does no reset, language wiring or prepopulation, so the form appears
	 * exactly as last left. An unknown ID adds null to the panel.
	 */
	public void showFormHistory(String strFormID)
		{
		objMainPanel.clear();
		
		FormBase objForm = objFormMap.get(strFormID);
		objMainPanel.add(objForm);

		History.newItem(strFormID, false);
		}

	/**
	 * Shows the list built at the end of initForms; before that, objFormList is null.
	 */
	public void showFormList() throws Exception
		{
		objMainPanel.clear();
		objMainPanel.add(objFormList);
		
		History.newItem("FormList", false);
		}

	/**
	 * Same body as showFormList but declares no checked exception.
	 */
	public void showFormListHistory()
		{
		objMainPanel.clear();
		objMainPanel.add(objFormList);
		
		History.newItem("FormList", false);
		}

	
	/**
	 * Stores the language without calling setLang on the value-set client, unlike
	 * onLanguageChange.
	 */
	@Override
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
		{
		this.strSelectedLanguage = strSelectedLanguage;
		this.objDirection = objDirection;
		this.objLanguageProperties = objLanguageProperties;
		}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
		{
		this.strSelectedLanguage = strSelectedLanguage;
		this.objDirection = objDirection;
		this.objLanguageProperties = objLanguageProperties;
		
		getInstance().logger.info("MainForm onLanguageChange: SelectedLanguage=" + strSelectedLanguage);
			// Switches the value-set client to the new language so later value-set lookups follow
			// it.
			VSAccessClient.intance().setLang(strSelectedLanguage, true);
		}
	
	/**
	 * Fetches language text for the given code, then updates MainForm, the form list and each form
	 * from getFormList; forms left out of a configured FormList are not updated. A failed load
	 * only prints the stack trace and keeps the old language.
	 */
	public void onLanguageChangeEhrPortal(final String selectedLanguageCode)
		{
		LanguageLoaderService.Util.getInstance().loadLanguage("SolvoVik", "language.application", "SolvoVik", selectedLanguageCode, new AsyncCallback<LanguageProperties>()
			{
				@Override
				public void onFailure(Throwable caught)
					{
					caught.printStackTrace();
					}
		
				@Override
				public void onSuccess(LanguageProperties result)
					{
					getInstance().logger.fine("MainForm.onLanguageChangeEhrPortal: setSelectedLanguage="+selectedLanguageCode);
					// The stored direction is passed back unchanged, so only the language code and
					// text change here.
					onLanguageChange(selectedLanguageCode, objDirection, result);
					
					// A null reply has already been stored as the language properties by the call
					// above, yet the list and forms are not updated; this case is only logged.
					if(objLanguageProperties != null)
						{
						if(objFormList != null)
							objFormList.onLanguageChange(selectedLanguageCode, objDirection, objLanguageProperties);
		
						try
							{
							// This local shadows the objFormList field, which was updated just
							// above.
							final List<FormBase> objFormList = getFormList();
							
							for(FormBase objFormBase: objFormList)
								objFormBase.onLanguageChange(selectedLanguageCode, objDirection, objLanguageProperties);
							}
						catch(Exception e)
							{
							e.printStackTrace();
							}
						}
					else
						getInstance().logger.severe("LanguageProperties is null for selectedLanguage :"+selectedLanguageCode);
					}
			});		
		}
	}
