package com.lanbelor.gwt.language.server;

import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRq;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRsp;

import jakarta.servlet.ServletContext;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class can be used from any client to get language specific properties
 * for one or more modules from the server.
 * 
 */
public class LanguageLoaderClient {
    
	/**
	 * Logger to use.
	 */
	protected static final Logger LOGGER = LogManager.getLogger(LanguageLoaderClient.class);
	
	/**
	 * Path for language configuration classpath.
	 */
	protected String pathClasspath;
	
	/**
	 * Paths for language configuration storage on FILESYSTEM.
	 */
	protected String[] pathsFilesystem;
	
	/**
	 * Servlet context for language configuration storage in FILESYSTEM (servlet/ context resource storage).
	 */
	protected ServletContext servletContext;
	
	/**
	 * Application name to use if configuration is contained in resources, but only multi configuration mode is used (JBoss, ...)
	 */
	protected String applicationName;
	
	/**
	 * Constructor
	 * 
	 * @param pathClasspath Path for language configuration classpath.
	 * @param pathsFilesystem Paths for language configuration storage on FILESYSTEM.
	 * @param applicationName Application name to use if configuration is contained in resources, but only multi configuration mode is used (JBoss, ...)
	 */
	public LanguageLoaderClient(String pathClasspath, String[] pathsFilesystem, String applicationName) {
        // Without a servlet context, only the classpath and filesystem paths can be searched.
        this(pathClasspath, pathsFilesystem, null, applicationName);
    }
    
	/**
	 * Constructor.
	 * 
	 * @param pathClasspath Path for language configuration classpath.
	 * @param pathsFilesystem Paths for language configuration storage on FILESYSTEM.
	 * @param servletContext Servlet context for language configuration storage in FILESYSTEM (servlet/ context resource storage).
	 */
    public LanguageLoaderClient(String pathClasspath, String[] pathsFilesystem, ServletContext servletContext) {
        // No application name is set here; the loaders created below never read this field in any
        // case.
        this(pathClasspath, pathsFilesystem, servletContext, null);
    }

    /**
     * Constructor
     * 
     * @param pathClasspath Path for language configuration classpath.
     * @param pathsFilesystem Paths for language configuration storage on FILESYSTEM.
     * @param servletContext Servlet context for language configuration storage in FILESYSTEM (servlet/ context resource storage).
     * @param applicationName Application name to use if configuration is contained in resources, but only multi configuration mode is used (JBoss, ...)
     */
	public LanguageLoaderClient(String pathClasspath, String[] pathsFilesystem, ServletContext servletContext, String applicationName) {
        this.pathClasspath = pathClasspath;
        this.pathsFilesystem = pathsFilesystem;
        this.servletContext = servletContext;
        this.applicationName = applicationName;
    }

	/**
	 * Getter
	 * 
	 * @return Path for language configuration classpath.
	 */
	public String getPathClasspath() {
		return pathClasspath;
	}

	/**
	 * Setter
	 * 
	 * @param pathClasspath Path for language configuration classpath.
	 */
	public void setPathClasspath(String pathClasspath) {
		this.pathClasspath = pathClasspath;
	}

	/**
	 * Getter
	 * 
	 * @return Paths for language configuration storage on FILESYSTEM.
	 */
	public String[] getPathsFilesystem() {
		return pathsFilesystem;
	}

	/**
	 * Setter
	 * 
	 * @param pathsFilesystem Paths for language configuration storage on FILESYSTEM.
	 */
	public void setPathsFilesystem(String[] pathsFilesystem) {
		this.pathsFilesystem = pathsFilesystem;
	}

	/**
	 * Getter
	 * 
	 * @return Servlet context for language configuration storage in FILESYSTEM (servlet/ context resource storage).
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * Setter
	 * 
	 * @param servletContext Servlet context for language configuration storage in FILESYSTEM (servlet/ context resource storage).
	 */
	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Getter
	 * 
	 * @return Application name to use if configuration is contained in resources, but only multi configuration mode is used (JBoss, ...)
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Setter
	 * 
	 * @param applicationName Application name to use if configuration is contained in resources, but only multi configuration mode is used (JBoss, ...)
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Load languages specific properties concerning a given module from the server.
	 * 
	 * @param modules Modules to load the language specific properties for.
	 * @param languageCode Language code of the wished language.
	 * @return Language specific properties wrapped in response object.
	 * @throws Exception Exception if an error occurred loading properties.
	 */
    public LoadLanguageRsp loadModulesLanguage(List<String> modules, String languageCode) throws Exception {
        
    	// Each call builds a fresh loader, so available languages are reread on every request and
    	// nothing is cached between calls.
    	LOGGER.debug("loadModulesLanguage");
		
    	// Dump modules
		UtilLanguageLoader.dumpModules(modules);

		// Create container for result
		LoadLanguageRsp rsp = new LoadLanguageRsp();

		// Create implementation
		SpiritGwtApplicationLanguageLoader languageLoader = new SpiritGwtApplicationLanguageLoader(pathClasspath, pathsFilesystem, servletContext);
	
		// Load available languages
		LOGGER.debug("Load available languages");
		// The available languages are set on the response even when no language can be chosen, so
		// clients can still offer a selection.
		List<Language> availableLanguages = languageLoader.loadAvailableLanguages();

		// Add all available languages
		rsp.setAvailableLanguages(availableLanguages);

		// Dump available languages
		UtilLanguageLoader.dumpAvailableLanguages(availableLanguages);
		
		// Get the language to use
		LOGGER.debug("Get the language to use");
		// An unknown, empty or non-ISO code falls back to the first available language; null comes
		// back only when no languages are available.
		Language languageToUse = UtilLanguageLoader.getLanguageToUse(languageCode, availableLanguages);
		LOGGER.debug("Language to use: " + languageToUse);
		
		// When no language is resolved, the response has no language and no properties, only the
		// available list, which may be null or empty.
		if (languageToUse != null) {
			
			// Add language to use
			rsp.setLanguage(languageToUse);
			
			// Load language properties
			LanguageProperties loadedLanguageProperties = languageLoader.loadModulesLanguage(modules, languageToUse.getCode());
			// Properties are loaded with the resolved code, not the requested one, so they match
			// the language set just above.
			rsp.setLanguageProperties(loadedLanguageProperties);
			
		}

		// The response is never null, though its language and properties may be unset.
		return rsp;

    }

    /**
     * Load all available languages.
     * 
     * @return List of all available languages.
     * @throws Exception Exception if an error occurred loading available languages.
     */
    public List<Language> loadAvailableLanguages() throws Exception {


		// Create implementation
		SpiritGwtApplicationLanguageLoader languageLoader = new SpiritGwtApplicationLanguageLoader(pathClasspath, pathsFilesystem, servletContext);
	
		// Return loaded languages
		return languageLoader.loadAvailableLanguages();
		
    }

    /**
     * Load the initial set of language specific properties for the given set of modules.
     * 
     * @param modules Modules to load properties for.
     * @param languageCode Language code of the language the language specific properties should be loaded for.
     * @return Language specific properties wrapped in a response object.
     * @throws Exception Exception if an error occurred loading language specific properties.
     */
    public LoadLanguageRsp loadInitialLanguage(List<String> modules, String languageCode) throws Exception {
        
    	// Apart from the log text, this method follows the same steps as loadModulesLanguage; a
    	// change to one should usually be made in both.
    	LOGGER.debug("loadInitialLanguage");

		// Dump modules
		UtilLanguageLoader.dumpModules(modules);

		// Create container for result
		LoadLanguageRsp rsp = new LoadLanguageRsp();

		// Create implementation
		SpiritGwtApplicationLanguageLoader languageLoader = new SpiritGwtApplicationLanguageLoader(pathClasspath, pathsFilesystem, servletContext);
	
		// Load available languages
		LOGGER.debug("Load available languages");

		List<Language> availableLanguages = languageLoader.loadAvailableLanguages();

		// Add all available languages
		rsp.setAvailableLanguages(availableLanguages);

		// Dump available languages
		UtilLanguageLoader.dumpAvailableLanguages(availableLanguages);

		// Get the language to use
		LOGGER.debug("Get the language to use");

		Language languageToUse = UtilLanguageLoader.getLanguageToUse(languageCode, availableLanguages);
		LOGGER.debug("Language to use: " + languageToUse);
		
		// The same null guard as in loadModulesLanguage applies: with no available languages, only
		// the available list is filled.
		if (languageToUse != null) {
			
			// Add language to use
			rsp.setLanguage(languageToUse);

			// Load language properties
			LanguageProperties loadedLanguageProperties = languageLoader.loadModulesLanguage(modules, languageToUse.getCode());
			rsp.setLanguageProperties(loadedLanguageProperties);
			
		}

        return rsp;

    }

    /**
     * Load language specific properties for the given set of modules as {@link LoadLanguageRq} object instead
     * of passing the single request parameters.
     * 
     * @param request Load language request object.
     * @return Language specific properties wrapped in a response object.
     * @throws Exception Exception if an error occurred loading language specific properties.
     */
    public LoadLanguageRsp loadModulesLanguage(LoadLanguageRq request) throws Exception {
        // A null request throws a NullPointerException; null modules or code are passed on
        // unchanged.
        return loadModulesLanguage(request.getModules(), request.getLanguageCode());
    }

    /**
     * Load initial language specific properties for the given set of modules as {@link LoadLanguageRq} object instead
     * of passing the single request parameters.
     * 
     * @param request Load language request object.
     * @return Language specific properties wrapped in a response object.
     * @throws Exception Exception if an error occurred loading language specific properties.
     */
    public LoadLanguageRsp loadInitialLanguage(LoadLanguageRq request) throws Exception {
    	// Unpacks the request the same way as the modules variant, with the same null behaviour.
    	return loadInitialLanguage(request.getModules(), request.getLanguageCode());
    }

}
