/*
 * Hosts a configuration editor with a collapsible navigation tree on the west, the entry panel in
 * the center, and a progress bar and save button at the south. loadConfiguration asks the reader
 * service for a map of configurations, and ConfigurationLoader picks one into cfg.
 * initConfigurationInterface then parses its document into xml, rebuilds the tree and requests
 * both language bundles. write serialises xml back into cfg and submits it, and on success
 * postReload POSTs a reload request to cfg.reload_impl. cfg, xml, instance and
 * selected_language_code are shared by these asynchronous callbacks, so a save does nothing until
 * a load has parsed.
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.XMLParser;
import com.gwtext.client.core.RegionPosition;
import com.gwtext.client.data.Record;
import com.gwtext.client.widgets.Panel;
import com.gwtext.client.widgets.ProgressBar;
import com.gwtext.client.widgets.WaitConfig;
import com.gwtext.client.widgets.form.ComboBox;
import com.gwtext.client.widgets.layout.BorderLayout;
import com.gwtext.client.widgets.layout.BorderLayoutData;
import com.gwtext.client.widgets.layout.FitLayout;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfiguration;
import com.lanbelor.gwt.configuration.client.dataobject.GwtConfigurationMap;
import com.lanbelor.gwt.configuration.client.rpc.ConfigurationReaderService;
import com.lanbelor.gwt.configuration.client.rpc.ConfigurationWriterService;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.rpc.client.LoggingCallback;
import com.lanbelor.gwt.rpc.client.MessagePopupCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration
	extends Panel
	implements LanguageChangeListener {
	
	private String object=null;
	/**
	 * Instance name of the last requested load. loadConfiguration skips a repeat request for the
	 * same instance, and a failed load clears this so the next request is sent.
	 */
	private String instance=null;
	
	private GwtConfiguration cfg = null;
	
	/**
	 * Parsed form of cfg.document. This same Document is handed to the navigation tree, and it is
	 * what write serialises.
	 */
	private Document xml = null;
	
	/**
	 * Remembered so that a newly shown configuration reuses the last language. It falls back to en
	 * when a configuration appears before any language has arrived.
	 */
	private String selected_language_code = null;
	
	
	private ConfigurationNavigation navigation_panel = null;
	private ConfigurationPanel configuration_panel = null;
	
	private Button save = null;
	
	/**
	 * Configurations from the last successful load; onHostSelect looks entries up in it by host.
	 */
	private Map<String, GwtConfiguration> configuration_map = null;
	
	private ProgressBar progress = null;
	
	private Logger logger = Logger.getLogger(this.getClass().toString());
	
	/**
	 * Each listener is told the load result before the configuration is shown.
	 */
	private List<ConfigurationLoadListener> listeners = new ArrayList<ConfigurationLoadListener>();
	
	public Configuration() {
		super();
		
		setLayout(new BorderLayout());
		
		BorderLayoutData northLayoutData = new BorderLayoutData(RegionPosition.NORTH);
		  northLayoutData.setMinSize(0);
		  northLayoutData.setMaxSize(100);
		BorderLayoutData westLayoutData = new BorderLayoutData(RegionPosition.WEST);
		  westLayoutData.setMargins(3, 3, 0, 3);
		  westLayoutData.setMinSize(200);
		  westLayoutData.setMaxSize(300);
		  westLayoutData.setSplit(true);
		BorderLayoutData centerLayoutData = new BorderLayoutData(RegionPosition.CENTER);
		  centerLayoutData.setMargins(3, 0, 3, 3);
		BorderLayoutData southLayoutData = new BorderLayoutData(RegionPosition.SOUTH);
		  southLayoutData.setMargins(3, 3, 3, 3);
		
		configuration_panel = new ConfigurationPanel();
		
		Panel navigation_wrapper_panel = new Panel();
		navigation_wrapper_panel.setTitle("Navigation");
		navigation_wrapper_panel.setLayout(new FitLayout());
		navigation_wrapper_panel.setWidth(200);
		navigation_wrapper_panel.setCollapsible(true);
		
		
		// The two panels register with each other, so navigation drives the entry panel and
		// activations in the entry panel reach the tree.
		navigation_panel = new ConfigurationNavigation(false);
		navigation_panel.addConfigurationNavigationListener(configuration_panel);
		configuration_panel.addConfigurationActivationListener(navigation_panel);
		
		navigation_wrapper_panel.add(navigation_panel);
		
		progress = new ProgressBar();
		progress.setWidth(300);
		progress.setVisible(false);
		
		save = new Button();
		save.setText("save");
		save.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				write();
			}  
		});
		
		// One row of three cells, with the first left empty so the progress bar sits centred and
		// the save button right-aligned.
		Grid wrapper_grid = new Grid(1, 3);
		wrapper_grid.setWidth("100%");
		wrapper_grid.setWidget(0, 1, progress);
		wrapper_grid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		wrapper_grid.setWidget(0, 2, save);
		wrapper_grid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT);
		
		add(navigation_wrapper_panel, westLayoutData);
		add(configuration_panel, centerLayoutData);
		add(wrapper_grid, southLayoutData);
		
	}
	
	public void addConfigurationLoadListener(ConfigurationLoadListener listener) {
		listeners.add(listener);
	}
	
	public void removeConfigurationLoadListener(ConfigurationLoadListener listener) {
			
		listeners.remove(listener);
		
	}
	
	public void loadConfiguration(String dn, final String object, final String instance, String organisation_dn, String user_dn, boolean isServer, boolean isClient) {
		
		// object is updated even when the request is skipped below, so later language loads use
		// the newest object name.
		this.object = object;
		
		// Example: two calls with instance "A" send one request. After a failure instance is null
		// again, so a third call with "A" is sent.
		if ((this.instance != null) && (this.instance.equals(instance))) {
			return;
		}
		else {
			this.instance = instance;
		}
		
		// Empty DN strings become null, so the service sees a single form for "not given".
		if ((organisation_dn != null) && (organisation_dn.length() == 0)) {
			organisation_dn = null;
		}
		if ((user_dn != null) && (user_dn.length() == 0)) {
			user_dn = null;
		}
		
		
		progress.setVisible(true);
		progress.reset();
		
		// Wait animation shown while the request runs; whichever ConfigurationLoader callback runs
		// hides and resets it.
		progress.wait(new WaitConfig() {
					{
						setInterval(200);
						setDuration(10000);
						setIncrement(15);
					}  
				});
		
		// The reply arrives asynchronously, so this method returns before cfg changes.
		ConfigurationReaderService.Util.getInstance().retrieveConfiguration(dn, object, instance, organisation_dn, user_dn, isServer, isClient, new MessagePopupCallback(new ConfigurationLoader()));
		
	}
	
	class ConfigurationLoader implements AsyncCallback<GwtConfigurationMap> {
		@Override
		public void onFailure(Throwable caught) {
			progress.setVisible(false);
			progress.reset();
		
			// Listeners hear of the failure before instance is cleared.
			for (ConfigurationLoadListener listener : listeners) {
				listener.onConfigurationLoadFailure();
			}
			
			instance = null;
			
		}
		@Override
		public void onSuccess(GwtConfigurationMap result) {
			
			progress.setVisible(false);
			progress.reset();
			
			for (ConfigurationLoadListener listener : listeners) {
				listener.onConfigurationLoadSuccess();
			}
			
			
			// The map must hold at least one entry, because both branches below take its first
			// value.
			configuration_map = result.getInternalMap();
			
			if (configuration_map.size() > 1) {
				
				// The first entry is a default, replaced by any entry whose instance_name equals
				// the requested instance; if several match, the last one iterated wins. Example:
				// entries X (instance_name null) and Y ("A") with instance "A" select Y.
				cfg = configuration_map.entrySet().iterator().next().getValue();
				
				for (Iterator<Map.Entry<String, GwtConfiguration>> it = configuration_map.entrySet().iterator(); it.hasNext();) {
				
					Map.Entry<String, GwtConfiguration> entry = it.next();
					GwtConfiguration entry_configuration = entry.getValue();
					
					if ((entry_configuration.instance_name != null)
							&& (entry_configuration.instance_name.equals(instance))) {
						
						cfg = entry_configuration;
					}
				}
				
				configuration_panel.setIsMultiConfiguration(cfg.multi );
				
			} else {
				// A lone configuration is always shown as single, whatever its multi flag.
				cfg = configuration_map.entrySet().iterator().next().getValue();
				
				configuration_panel.setIsMultiConfiguration(false);
			}
			
			initConfigurationInterface();
			
		}
	}

	/**
	 * Serialises the current xml into cfg.document and submits it. Does nothing until a
	 * configuration has loaded and parsed.
	 */
	public void write() {
		if ((cfg == null) || (xml == null)) {
			return;
		}
		progress.setVisible(true);
		progress.reset();
		progress.wait(new WaitConfig() {
					{
						setInterval(200);
						setDuration(10000);
						setIncrement(15);
					}  
				});
		
		
		
		// The edited Document replaces the stored text, so the writer service receives the tree's
		// current state inside cfg.
		cfg.document = xml.toString();
		ConfigurationWriterService.Util.getInstance().submitConfiguration(cfg,
				new ConfigurationWriter());
		
	}
	
	class ConfigurationWriter implements AsyncCallback<Void> {
		@Override
		public void onFailure(Throwable caught) {
			// The popup shows the message and the stack trace; no reload is attempted after a
			// failed submit.
			new SpiritMessagePopup(true).showError(caught.getMessage(), SpiritMessagePopup.convertStackTraceToString(caught));
			progress.setVisible(false);
			progress.reset();
		}
		@Override
		public void onSuccess(Void result) {
			progress.setVisible(false);
			progress.reset();
			
			// The reload request is sent only after the submit succeeded.
			postReload();
		}
	}
	
	private void postReload() {
		String reload = cfg.reload_impl;
		
		// Without a reload_impl nothing is posted.
		if ((reload == null) || (reload.length() == 0)) {
			return;
		}
		
		// Relative targets are resolved against the host page base URL. For a leading slash the
		// base's trailing slash is dropped so it is not doubled, so base "B/" plus "/r" gives
		// "B/r". A "../" target is appended to the base as is, and any other relative form sends
		// nothing.
		if (reload.startsWith("http") == false) {
			if (reload.startsWith("/")) {
				String baseUrl = GWT.getHostPageBaseURL();
				if (GWT.getHostPageBaseURL().endsWith("/")) {
					baseUrl = GWT.getHostPageBaseURL().substring(0, GWT.getHostPageBaseURL().length() - 1);
				}
				reload = baseUrl + reload;
			}
			else if (reload.startsWith("../")) {
				reload = GWT.getHostPageBaseURL() + reload;
			}
			else {
				return;
			}
		}
		
		// Form-encoded body. Example with only an organisation DN: Act=reloadCfg&org_dn= followed
		// by the encoded DN.
		String data = "Act=reloadCfg";
		if (cfg.organisation_dn != null) {
			data += "&org_dn=" + URL.encodeQueryString(cfg.organisation_dn);
		}
		if (cfg.user_dn != null) {
			data += "&usr_dn=" + URL.encodeQueryString(cfg.user_dn);
		}
		
		logger.log(Level.INFO, "Reload " + reload);
		logger.log(Level.INFO, "Post " + data );
		
		RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, reload);
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");

		// A RequestException at send time is only printed. The response is not inspected, so any
		// reply is logged as success.
		try {
			builder.sendRequest(data.toString(), new RequestCallback() {
				public void onError(Request request, Throwable exception) {
					new SpiritMessagePopup(true).showError("Reloading Configuration failed! "+exception.getMessage(), SpiritMessagePopup.convertStackTraceToString(exception));
				}

				public void onResponseReceived(Request request, Response response) {
					logger.log(Level.INFO, "Reload success");
				}
			});
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		// Only the code is stored here; bundles are loaded by onLanguageChange, which a
		// configuration load also calls.
		this.selected_language_code = selected_language_code;
	}
	
	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) {
		
		this.selected_language_code = selected_language_code;
		
		// Sends two independent requests: the bundle named after the loaded object labels the tree
		// and entries, and the ConfigurationInterface bundle translates the editor's own controls.
		// direction and main_language_properties are not used.
		LanguageLoaderService.Util.getInstance().loadLanguage("ConfigurationInterface", "language.configuration", object, selected_language_code, 
				new LoggingCallback(new LanguageLoader()));
		
		LanguageLoaderService.Util.getInstance().loadLanguage("ConfigurationInterface" , "language.configuration", "ConfigurationInterface", selected_language_code,
					new LoggingCallback(new InterfaceLanguageLoader()));
		
	}
	
	class LanguageLoader implements AsyncCallback<LanguageProperties> {
		@Override
		public void onFailure(Throwable caught) {
		}
		@Override
		public void onSuccess(LanguageProperties result) {
			
			// A null bundle leaves the current texts unchanged, and the empty onFailure means a
			// failed load also changes nothing.
			if (result == null) {
				return;
			}
			
			navigation_panel.changeLanguage(result);
			
			configuration_panel.changeLanguage(selected_language_code, result);
			
		}
	}
	
	class InterfaceLanguageLoader implements AsyncCallback<LanguageProperties> {
		@Override
		public void onFailure(Throwable caught) {
		}
		@Override
		public void onSuccess(LanguageProperties language) {
		
			if (language == null) {
				return;
			}
			
			navigation_panel.changeInterfaceLanguage(language);
			
			configuration_panel.changeInterfaceLanguage(language);
			
			// The save button label comes from the interface bundle.
			save.setText(language.getString("configuration.save"));
			
		}
	}

	public void onHostSelect(ComboBox comboBox, Record record, int index) {
		// record must carry a host field. cfg becomes the map entry with that key, and the editor
		// is rebuilt from its document.
		String host = record.getAsObject("host").toString();
		
		cfg = configuration_map.get(host);
		
		configuration_panel.setIsMultiConfiguration(cfg.multi);
		
		initConfigurationInterface();
	}
	
	private void initConfigurationInterface() {
		
		try {
			// If parsing fails, xml is cleared and the tree is not rebuilt.
			xml = null;
			xml = XMLParser.parse(cfg.document);
			
			navigation_panel.initTree(xml);
			
			// Old entries are cleared only after the new tree has been built from the parsed
			// document.
			configuration_panel.removeAllEntries();
			
			if (selected_language_code == null) {
				selected_language_code = "en";
			}
			// Passing null properties works because onLanguageChange ignores them. This reloads
			// both bundles for the current object.
			onLanguageChange(selected_language_code, HasDirection.Direction.LTR, null);
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
