/*
 * Embeds a form for inserting a document into a patient record, shown either as an iframe loaded
 * from a URL returned by a form query or as the in-page form application. The constructor reads
 * one portal configuration section and keeps its values as defaults; load may override them from a
 * custom creator entry, then sends a QueryFormRq whose reply reaches the inner FormQuery callback.
 * FormQuery rewrites the URL's language parameter with the code last received through the language
 * listener methods, reports unique IDs to the submission listener and swaps the new widget in. The
 * request carries whatever patient data setPatientData stored beforehand.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.cda;

import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_Forms;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.FluxCompensatorFrame;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.rpc.client.EhrCallbackListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FormFiller extends SpiritBorderPanel
	implements LanguageChangeListener, AuthorizationListener
{
	/**
	 * The iframe view and the embedded form application currently shown; load removes whichever
	 * exists before a new query, and FormQuery sets the one it displays.
	 */
	private FluxCompensatorFrame frame = null;
	private MainForm formFillerApplication = null;
	
	/**
	 * Working values sent with each query; the first load overload may replace them from a custom
	 * creator entry.
	 */
	private EhrPatientClientDto patientDto = null;
	private String managerURL = null;
	private String archiverURL = null;
	private String formID = null;
	private String instanceID = null;
	private boolean encodeResponse = false;
	
	/**
	 * Values read once by the constructor; load copies them back into the working fields whenever
	 * no custom creator entry is given, so a custom load does not carry over to later loads.
	 */
	private String defaultManagerURL = null;
	private String defaultArchiverURL = null;
	private String defaultFormID = null;
	private boolean defaultEncodeResponse = false;
	
	/**
	 * Language code from the most recent language callback, written into the form URL by
	 * FormQuery.
	 */
	private String selectedLanguageCode = null;
	
	public FormFiller(Configuration portalConfiguration)
		throws ConfigurationException
	{
		super("5", true);
		
		// Store the interesting configuration
		this.managerURL = portalConfiguration.getStringValue(
			new String[] { "Client", "Document Insert", "Content Creator" },
			"Manager URL"
		);
		this.archiverURL = portalConfiguration.getStringValue(
			new String[] { "Client", "Document Insert", "Content Creator" },
			"Archiver URL"
		);
		this.formID = portalConfiguration.getStringValue(
			new String[] { "Client", "Document Insert", "Content Creator" },
			"Form ID"
		);
		this.instanceID = portalConfiguration.getStringValue(
			new String[] { "Client", "Document Insert", "Content Creator" },
			"Instance ID"
		);
		this.encodeResponse = portalConfiguration.getBooleanValue(
			new String[] { "Client", "Document Insert", "Content Creator" },
			"Encode Response"
		);
		this.defaultManagerURL = this.managerURL;
		this.defaultArchiverURL = this.archiverURL;
		this.defaultFormID = this.formID;
		this.defaultEncodeResponse = this.encodeResponse;
	}
	
	/**
	 * Setzt die Patienten Daten für den Formular-Assistent.
	 */
	public void setPatientData(EhrPatientClientDto patientDto)
	{ this.patientDto = patientDto; }
	
	/**
	 * Fragt ab, ob bereits Patientendaten gesetzt sind.
	 */
	public boolean hasPatientData()
	{ return this.patientDto != null ? true : false; }
	
	/**
	 * Holt sich die Patienten Daten des Formular-Assistenten.
	 */
	public EhrPatientClientDto getPatientData()
	{ return this.patientDto; }
	
	/**
	 * Erstellt eine neue Instanz des Formular-Assistenten.
	 * 
	 * @param document
	 * @param documentRelation
	 * 	Optionaler Parameter. Die Dokumenten Relation.
	 * @param formListener
	 * @param customContentCreator
	 *	Optionaler Parameter. Konfigurations Daten für einen "Custom-Content-Creator".
	 */
	public void load(
		DocumentClientDto document,
		String documentRelation,
		FormSubmissionListener formListener,
		ConfigEntry customContentCreator
	) throws ConfigurationException
	{
		// Setzt die Konfigurations Daten für einen "Custom-Content-Creator".
		if(customContentCreator != null)
		{
			// These overrides are stored in the fields; a later load without a custom creator
			// restores the portal configuration. The instance ID is never overridden.
			managerURL = customContentCreator.getStringValue("Manager URL");
			archiverURL = customContentCreator.getStringValue("Archiver URL");
			formID = customContentCreator.getStringValue("Form ID");
			encodeResponse = customContentCreator.getBooleanValue("Encode Response");
			
			// Size is only set in the custom branch; the default branch keeps whatever size the
			// panel already has, including one set by an earlier custom load.
			if(customContentCreator.getBooleanValue("Fullscreen")){ setSize("100%", "100%"); }
			else setSize("1054px", "1500px");
		}
		else
		{
			managerURL = defaultManagerURL;
			archiverURL = defaultArchiverURL;
			formID = defaultFormID;
			encodeResponse = defaultEncodeResponse;
		}
		
		load(document, documentRelation, formListener);
	}
	
	/**
	 * Erstellt eine neue Instanz des Formular-Assistenten.
	 * <p>
	 * Nutzt die gesetzten Patienten Daten.
	 * 
	 * @see #setPatientData(EhrPatientClientDto)
	 * 
	 * @param document
	 * @param documentRelation
	 * 	Optionaler Parameter. Die Dokumenten Relation.
	 * @param formListener
	 */
	public void load(
		DocumentClientDto document,
		String documentRelation,
		FormSubmissionListener formListener
	)
	{
		// The progress style stays until new content is ready: FormQuery removes it when the
		// iframe reports loadComplete or when the embedded application is set.
		if(this.frame != null){ removeWidget(this.frame); }
		if(this.formFillerApplication != null){ removeWidget(this.formFillerApplication); }
		setStyleName("frame-progress");
		
		// Set visit number
		String strVisitNr = null;

		// Get form
		QueryFormRq request = null;
		// With a document the request carries it and its relation; without one it carries the
		// configured instance ID instead. The visit number passed here is null.
		if(document != null)
		{
			request = new QueryFormRq(
				patientDto,
				document,
				documentRelation,
				managerURL,
				formID,
				strVisitNr,
				encodeResponse,
				archiverURL
			);
		}
		else
		{
			request = new QueryFormRq(
				patientDto,
				managerURL,
				formID,
				encodeResponse,
				archiverURL,
				instanceID
			);
		}
		
		// A listener's global visit number replaces that null. The query runs asynchronously; its
		// reply passes through the RPC wrapper and portal callback into FormQuery.
		if(formListener != null)
		{ request.setVisitNr(formListener.getGlobalVisitNumber()); }
		
		// get form from EHR portal
		EhrRS_Forms.Util.getInstance().queryForm(
			request,
			new EhrRpcWrapper(
				request,
				new EhrPortalCallback(new FormQuery(document, formListener))
			)
		);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// inner classes
	
	public class FormQuery implements AsyncCallback<QueryFormRsp>
	{
		private DocumentClientDto document = null;
		private FormSubmissionListener formListener = null;
		
		/**
		 * Created when load sends the query, so with an empty manager URL the shared MainForm
		 * instance is taken before the reply arrives and language changes can already reach it.
		 */
		public FormQuery(
			DocumentClientDto document,
			FormSubmissionListener formListener
		)
		{
			this.document = document; this.formListener = formListener;
			
			if(managerURL == null || managerURL.length() == 0)
			{ formFillerApplication = MainForm.getInstance(); }
		}
		
		////////////////////////////////////////////////////////////////////////
		// methods
		
		/** 
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable) 
		 */
		public void onFailure(Throwable caught){}
		
		/** 
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object) 
		 */
		public void onSuccess(QueryFormRsp result)
		{
			// Without a URL nothing is shown and the progress style remains.
			String url = result.getURL();
			if(url == null){ return; }
			
			// Update language
			if(url.contains("language="))
			{
				// Example: for form?language=de&x=1 with code en, firstPart is form?, sub is
				// language=de&x=1, lastPart is &x=1, giving form?language=en&x=1; if no ampersand
				// follows, lastPart is empty and the new parameter ends the URL.
				String firstPart = url.substring(0, url.indexOf("language="));
				String sub = url.substring(url.indexOf("language="), url.length());
				int ampersand = sub.indexOf("&");
				String lastPart = ampersand < 0 ? "" : sub.substring(ampersand, sub.length());
				url = firstPart + "language=" + selectedLanguageCode + lastPart;
			}
			else
			{
				// No language parameter yet: append it with & if a query string exists, otherwise
				// start one with ?.
				if(url.contains("?")){ url = url + "&language=" + selectedLanguageCode; }
				else url = url + "?language=" + selectedLanguageCode;
			}
			
			// The listener receives the existing document's unique ID, or null for a new document,
			// paired with the unique ID from the reply.
			if(formListener != null)
			{
				if(document == null){ formListener.storeUniqueID(null, result.getUniqueId()); }
				else formListener.storeUniqueID(document.getUniqueId(), result.getUniqueId());
			}
			
			// Without a manager URL the form is shown by the embedded form application
			if(managerURL == null || managerURL.length() == 0)
			{
				// Parameters are parsed from the question mark onward; getQueryParameter drops
				// that first character, and getParameter returns the first value of a key.
				Map<String, java.util.List<String>> queryParameter = getQueryParameter(url.substring(url.indexOf("?")));
				
				String strCountry = getParameter(queryParameter, "country");
				String strPrepopID = getParameter(queryParameter, "prepopURL");
				String strContextID = getParameter(queryParameter, "contextURL");
				
				// Old content is cleared before setParameter and initInterface rebuild the
				// application for the new form.
				if(formFillerApplication.getMainPanel() != null)
				{ formFillerApplication.getMainPanel().clear(); }
				
				formFillerApplication.clear();
				formFillerApplication.setParameter(
					false,
					selectedLanguageCode,
					strCountry,
					null,
					null,
					result.getFormID(),
					archiverURL,
					strPrepopID,
					strContextID
				);
				
				// On session timeout the re-login popup is shown using the language properties and
				// text direction held by the language chooser.
				formFillerApplication.initInterface(
					PortalMainPanel.getInstance().getUser(),
					formListener,
					new EhrCallbackListener(){
						@Override public void onSessionTimeout()
						{
							// Get access to the language interface
							SpiritLanguageChooser chooser = SpiritLanguageChooser.getInstance(
								false,null,null,null,null,null
							);
							
							// Do re-login
							LoginRedirectPopup.getInstance().showReLogin(
								chooser.getMainLanguageProperties(),
								chooser.getDirection()
							);
						}
					});
				
				formFillerApplication.setSize("1024px", "5000px");
				formFillerApplication.getMainPanel().setSize("1024px", "5000px");
				
				removeStyleName("frame-progress");
				setWidget(formFillerApplication);
				return;
			}
			
			// history
			History.newItem("ehrReportCreate", false);
			
			// The history entry added just before uses false, so it fires no history event. The
			// frame clears the progress style itself when loaded, and the communicator receives it
			// to check message sources and answer the handshake.
			frame = new FluxCompensatorFrame(url)
			{
				@Override
				public void loadComplete()
				{ removeStyleName("frame-progress"); }
			};
			FormFillerFrameCommunicator frameCommunicator =
				new FormFillerFrameCommunicator(document, formListener);
			frameCommunicator.setFrame(frame);
			
			setWidget(frame);
		}
	}
	
	/** 
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties) 
	 */
	public void onLanguageChange(
		String selectedLanguageCode,
		HasDirection.Direction direction,
		LanguageProperties language
	)
	{
		// Stores the code for the next URL rewrite and forwards it to the embedded application
		// when one was taken.
		this.selectedLanguageCode = selectedLanguageCode;
		if(this.formFillerApplication != null)
		{ this.formFillerApplication.onLanguageChangeEhrPortal(selectedLanguageCode); }
	}
	
	/** 
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties) 
	 */
	public void onLanguageInitialRecieve(
		String selectedLanguageCode,
		HasDirection.Direction direction,
		LanguageProperties language
	)
	{
		// Same handling as onLanguageChange, for the initially received language.
		this.selectedLanguageCode = selectedLanguageCode;
		if(this.formFillerApplication != null)
		{ this.formFillerApplication.onLanguageChangeEhrPortal(selectedLanguageCode); }
	}
	
	/**
	 * @see com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener#onAuthorizationLoad(com.lanbelor.gwt.ehr.gui.client.authorization.Authorization)
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization)
	{ setVisible(authorization.get("DocumentInsert")); }
	
	/**
	 * Erlaubt Zugrifsmöglichkeiten auf die Map, welche Parameter enthält.
	 * 
	 * @param query
	 * @return
	 */
	private Map<String, java.util.List<String>> getQueryParameter(String query)
	{
		// Example: ?a=1&b&a=x%20y gives a to [1, x y] and b to [""]; a pair without = gets an
		// empty value, only values are URL-decoded, and repeated keys collect all values in order.
		Map<String, java.util.List<String>> map = new HashMap<String, java.util.List<String>>();
		// An empty or null query yields null, not the empty map.
		if(query == null || query.length() == 0){ return null; }
		
		String q = query.substring(1);
		String[] keyValue = q.split("&");
		
		for(int i=0; i<keyValue.length; i++)
		{
			int split = keyValue[i].indexOf("=");
			
			String key = split < 0 ? keyValue[i] : keyValue[i].substring(0, split);
			String value = split < 0 ? "" : keyValue[i].substring(split + 1, keyValue[i].length());
			
			java.util.List<String> list = map.get(key);
			if(list == null){ list = new ArrayList<String>(); }
			
			list.add(URL.decode(value));
			map.put(key, list);
		}
		
		return map;
	}
	
	/**
	 * This function access elements in <code>query_parameter</code>.
	 * 
	 * @param query_parameter
	 * 	A map that contains query parameters.
	 * @param key
	 * 	The key.
	 * @return
	 * 	The first parameter matching the <code>key</code>.
	 */
	private String getParameter(Map<String, java.util.List<String>> query_parameter, String key)
	{
		// First stored value for the key, or null when the key is absent.
		if(query_parameter.containsKey(key))
		{ return query_parameter.get(key).get(0); }
		return null;
	}
}
