package com.lanbelor.gwt.language.server;

import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRq;
import com.lanbelor.gwt.language.client.dataobject.LoadLanguageRsp;
import com.lanbelor.gwt.language.client.rpc.LanguageLoaderService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import jakarta.servlet.ServletContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 
 * Implementation of the <code>LanguageLoaderService</code> interface.
 * <p>
 * It provides a simple configuration retrieval process by not only reading the 
 * language specific settings from the classpath or the filesystem but instead 
 * provides the option to override these default language labels in the JBoss 
 * configuration directory.
 *
 */
public class LanguageLoaderServiceImpl extends VerboseRemoteServiceServlet implements LanguageLoaderService {

	/**
	 * As required by implementation.
	 */
	private static final long serialVersionUID = 971795416776175520L;
	
	/**
	 * Logger to use.
	 */
	protected static final Logger LOGGER = LogManager.getLogger(LanguageLoaderServiceImpl.class);

	/**
	 * Path for language configuration classpath.
	 */
	private static final String PATH_CLASSPATH = "gwt/language";
	
	/**
	 * Path for language configuration on JBOSS.
	 */
	private static final String PATH_JBOSS_CFG = System.getProperty("jboss.server.config.dir") + File.separatorChar + "gwt/language";
	
	/**
	 * Path for language configuration on any other server. Is defined as system property.
	 */
	private static final String PATH_SPIRIT_CFG = System.getProperty("spiritCfgDir" , "spiritCfg") + File.separatorChar + "language";
	
	/**
	 * Paths for language configuration on FILESYSTEM.
	 */
	private static final String[] PATHS_FILESYSTEM = { PATH_JBOSS_CFG, PATH_SPIRIT_CFG };
	
	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String configure(String applicationName) throws IOException, ParserConfigurationException, SAXException {
		// Set before the XML is serialized so the response charset matches the UTF-8 bytes
		// produced below.
		getThreadLocalResponse().setCharacterEncoding("UTF-8");
		Document xml = loadLanguageConfiguration(applicationName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer("UTF-8").serialize(xml, baos);
		// Decoding with the same charset used for serializing keeps non-ASCII labels intact.
		return new String(baos.toByteArray(), "UTF-8");
	}
	
	/**
	 * Loads the language configuration (for the given application) from the classpath, filesystem or JBoss configuration directory
	 * and returns it as XML <code>Document</code>.
	 * 
	 * @param applicationName the name of the application. If set to <code>null</code> or <i>empty</i> the method
	 * tries to use the default configuration
	 * @return The loaded language configuration.
	 * @throws IOException If the language configuration could not be loaded due to an <code>IOException</code>
	 * @throws ParserConfigurationException If the <code>Document</code> could not be created
	 * @throws SAXException If the XML <code>InputStream</code> could not be parsed to a <code>Document</code> 
	 */
	public Document loadLanguageConfiguration(String applicationName) throws IOException, ParserConfigurationException, SAXException {
		// An application name of null produces a path such as "language/nullLanguage.xml"; that
		// lookup fails and falls through to the default file.
		InputStream resource = null;
		try {
			/* Try to load the application-specific language configuration.
			 * At first try to load from JBoss config directory, the filesystem, or at last try the classpath.
			 */
			resource = getLanguageInputStream(applicationName, "language/" + applicationName + "Language.xml", false);
		} catch (Exception e) {
			/* Ignore */
		}
		// Reached when the application-specific lookup throws or returns nothing; failure to find
		// the default file propagates as an IOException.
		if(resource==null) {
			resource = getLanguageInputStream(applicationName, "language/language.xml", false);
		}
		// The stream from the lookup is never closed here.
		return new XmlReader().read(resource);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public LanguageProperties loadLanguage(String applicationName, String path, String file, String languageCode) throws Exception {
		
		// Debug information
		LOGGER.debug("loadLanguage");

		// Create implementation (the languages the named application offers: its <applicationName>Language.xml)

		SpiritGwtApplicationLanguageLoader languageLoader = new SpiritGwtApplicationLanguageLoader(PATH_CLASSPATH, PATHS_FILESYSTEM, getServletContext(), applicationName);
		// Load available languages

		LOGGER.debug("Load available languages");

		List<Language> availableLanguages = languageLoader.loadAvailableLanguages();
		// Dump available languages

		UtilLanguageLoader.dumpAvailableLanguages(availableLanguages);

		// Get the language code to use

		LOGGER.debug("Get the language code to use");

		String languageCodeToUse = UtilLanguageLoader.getLanguageCodeToUse(languageCode, availableLanguages);

		LOGGER.debug("Load the language with applicationName (" + applicationName + "), path (" + path + "), file (" + file + "), languageCode (" + languageCodeToUse + ")");

		return load(applicationName, path, file, languageCodeToUse);
	}

	/**
	 * Load the language specific properties for the given application, path and filename.<br>
	 * Properties missing in the JBoss configuration directory are added from the classpath.
	 * 
	 * @param applicationName Application name to take JBoss configuration from.
	 * @param path Path to the language specific properties to load.
	 * @param file File to load the language specific properties from.
	 * @param languageCode Language code of the language the language specific properties should be loaded for.
	 * @return Loaded language specific properties.
	 * @throws InvalidPropertiesFormatException If an invalid properties file is loaded.
	 * @throws IOException If an <code>IOException</code> occurs while loading the language specific properties.
	 */
	private LanguageProperties load(String applicationName, String path, String file, String languageCode) throws InvalidPropertiesFormatException, IOException {

		/*
		 * If no file is given return empty language properties.
		 */
		if (file == null) {
			
			// A null file name yields empty properties, not an error.
			return new LanguageProperties();
			
		} else {

			// A null path throws a NullPointerException, which is caught below and then thrown
			// again by the English fallback.
			try {

				/* Try to load the language specific properties. */
				if(path.contains(".")) // ensures compatibility to Java/ URL package names instead of file system structure
					path = path.replaceAll("\\.", "/");
				if(path.endsWith("/")) // remove a trailing '/'
					path = path.substring(0, path.length()-1);
				
				// Example: path "a.b/", file "labels", code "de" gives "a/b/de/labels.xml".
				String targetFile = null;
				if(languageCode==null) {
					targetFile = path + "/" + file + ".xml";
				} else {
					targetFile = path + "/" + languageCode + "/" + file + ".xml";
				}

				return loadLanguageProperties(getLanguageInputStream(applicationName, targetFile, true));

			} catch (Exception e) {

				/*
				 * If loading language specific properties fails, at least load
				 * the default language English (en).
				 */

				e.printStackTrace();

				// The English fallback is not guarded, so if it also fails the exception reaches
				// the caller.
				return loadLanguageProperties(getLanguageInputStream(applicationName, path + "/en" + "/" + file + ".xml", true));

			}

		}

	}

	/**
	 * Load language specific properties from a given input stream.
	 * 
	 * @param resource The input stream to load the language specific properties from.
	 * @return The loaded language specific properties.
	 * @throws InvalidPropertiesFormatException If an invalid properties file is loaded.
	 * @throws IOException If an <code>IOException</code> occurs while loading the language specific properties.
	 */
	private LanguageProperties loadLanguageProperties(InputStream resource) throws InvalidPropertiesFormatException, IOException {
		Properties properties = new Properties();
		properties.loadFromXML(resource);
		// Copies the Properties into a plain map to pass to setInternalMap.
		HashMap map = new HashMap<>();
		map.putAll(properties);
		LanguageProperties language = new LanguageProperties();
		language.setInternalMap(map);
		return language;
	}
	
	/**
	 * Get the language configuration <code>InputStream</code> for the given application name and file.
	 * <p>
	 * The default order for searching is
	 * <ol>
	 * 	<li>JBoss-configuration directory</li>
	 *  <li>Classpath/Filesystem</li>
	 * </ol> 
	 * 
	 * @param applicationName the name of the application. If set to <code>null</code> or <i>empty</i> the method
	 * tries to use the default configuration
	 * @param targetFile Relative path of the file to load.
	 * @param doPropertyMerge Merge properties of e.g. JBoss configuration with language properties in JAR resources.
	 * @return The input stream of the found resource.
	 * @throws IOException If the resource cannot be found.
	 */
	private InputStream getLanguageInputStream(String applicationName, String targetFile, boolean doPropertyMerge) throws IOException {
		// Rejects any ".." segment, even a URL-encoded one, before any lookup. Examples:
		// "app/../x" and "app/%2E%2E/x" are both refused.
		if(!staysInsideBase(applicationName + "/" + targetFile))
			throw new IOException("Cannot find language resource "+targetFile);
		InputStream resource = getJBossConfiguration(applicationName, targetFile);

		// Only JBoss results are merged with the classpath copy; on a merge the JBoss file is
		// rewritten with the missing keys added.
		if(resource!=null && doPropertyMerge) { // only adds missing entries
			InputStream jarResource = getInputStream(targetFile);
			if(jarResource!=null) {
				return mergeProperties(resource, jarResource, applicationName, targetFile);
			}
			return resource;
		}

		// Search order is JBoss config, then the web application's WEB-INF/classes, then the class
		// loaders; the first hit wins.
		if(resource==null)
			resource = getRealPath(targetFile);

		if(resource==null) {
			resource = getInputStream(targetFile);
		}
		if(resource==null)
			throw new IOException("Cannot find language resource "+targetFile);
		return resource;
	}
	
	
	/**
	 * Checks that a relative path does not leave the directory it is resolved against.
	 * 
	 * @param relative Relative path to check.
	 * @return <code>true</code> if no segment of the path refers to a parent directory.
	 */
	private static boolean staysInsideBase(String relative) {
		String decoded;
		try {
			// Decoding first means an encoded "..", which this decoder turns into a literal "..",
			// is caught too; malformed escapes count as outside the base.
			decoded = URLDecoder.decode(relative, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// Splits on both slash kinds, so Windows-style separators cannot hide a parent step.
		for (String segment : decoded.split("[/\\\\]")) {
			if (segment.trim().equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * Entries already in the JBoss file always win; only keys missing there are copied from the
	 * jar. The input streams are consumed and not closed here.
	 */
	private InputStream mergeProperties(InputStream jbossResource,	InputStream jarResource, String applicationName, String targetFile) throws InvalidPropertiesFormatException, IOException {
		Properties jbossProperties = new Properties();
		jbossProperties.loadFromXML(jbossResource);

		Properties jarProperties = new Properties();
		jarProperties.loadFromXML(jarResource);

		boolean changesDone = false;
		for(Enumeration<?> en = jarProperties.keys(); en.hasMoreElements(); ) {
			String key = (String)en.nextElement();
			if(!jbossProperties.containsKey(key)) {
				jbossProperties.put(key, jarProperties.getProperty(key));
				changesDone = true;
			}
		}
		if(changesDone) {
			return writeJBossConfiguration(jbossProperties, applicationName, targetFile);
		} else {
			// Both incoming streams are consumed, so the file is reopened to give the caller a
			// readable stream.
			return getJBossConfiguration(applicationName, targetFile);
		}
	}


	/**
	 * Try to get the configuration for the the given parameters from JBoss configuration directory.
	 * 
	 * @param applicationName Application name to use to get the configuration from JBoss directory.
	 * @param targetFile Target file to get on the JBoss configuration directory.
	 * @return The file as input stream if it is found; <b>null</b> otherwise.
	 */
	private InputStream getJBossConfiguration(String applicationName, String targetFile) {
		String jbossConfig = JBossConfigDir.getJBossConfigDirURIString();
		if(jbossConfig==null)
			return null;
		// The URI string is concatenated as-is, so the application name and target file are
		// assumed to be URL-safe.
		String urlPath = jbossConfig+"/"+applicationName+"/"+targetFile;
		try {
			System.out.println("Read "+applicationName+"/"+targetFile+" from JBoss "+jbossConfig);
			System.out.println("URL is "+urlPath);
			return new URL(urlPath).openStream();
		} catch(Exception e) {
			System.out.println("No "+applicationName+"/"+targetFile+" on JBoss "+jbossConfig);
			return null;
		}
	}
	
	
	/**
	 * Writes to the local file path taken from the config URL and returns a fresh stream of what
	 * was written; if writing fails, a stream of the merged properties held in memory is returned.
	 */
	private InputStream writeJBossConfiguration(Properties jbossProperties, String object, String targetFile) {
		String jboss = JBossConfigDir.getJBossConfigDirURIString();
		if(jboss==null)
			return null;
		String urlPath = jboss+"/"+object+"/"+targetFile;
		try {
			String file = new File(new URL(urlPath).toURI()).getPath();
			System.out.println("Write merged language properties "+file);
			try (FileOutputStream out = new FileOutputStream(file)) {
				jbossProperties.storeToXML(out, null);
			}
			return getJBossConfiguration(object, targetFile);
		} catch(Exception e) {
			System.out.println("No "+object+"/"+targetFile+" on JBoss "+jboss);
			try {
				ByteArrayOutputStream merged = new ByteArrayOutputStream();
				jbossProperties.storeToXML(merged, null);
				return new ByteArrayInputStream(merged.toByteArray());
			} catch(IOException ioe) {
				return null;
			}
		}
	}
	

	private InputStream getRealPath(String path){
		
		// Returns null when the servlet is not initialised, for example when it is created
		// directly by the value providers.
		if ( getServletConfig() == null )
		{
			return null;
		}
		
		
		ServletContext sc = getServletContext();

		if (sc != null)
		{

			String home = sc.getRealPath(".");
			home += File.separator + "WEB-INF" + File.separator + "classes";

			String file = path;

			// replace '/' by the platform specific separator
			if ( !File.separator.equals("/") )
			{
				// Replaces each '/' with the platform separator, one at a time.
				while(file.indexOf("/")!=-1)
				{

					String part1 = file.substring(0, file.indexOf("/"));
					String part2 = file.substring(file.indexOf("/")+1, file.length());
					file = part1 + File.separator + part2;
				}
			}

			
			File f = new File(home + File.separator + file);
			
			if( f.exists() )
			{
				try {
					return new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
			}

			
		}
		
		

		return null;
	}
	
	
	/**
	 * Uses the class's own loader first, then the system loader; a null loader means bootstrap, so
	 * Class.getResourceAsStream is used.
	 */
	private InputStream getInputStream(String path) {
		InputStream in = null;
		
		// use the class loader to load the resource
		if (LanguageLoaderServiceImpl.class.getClassLoader() == null) {
			in = LanguageLoaderServiceImpl.class.getResourceAsStream(path);
		} else {
			in = LanguageLoaderServiceImpl.class.getClassLoader().getResourceAsStream(path);

			// Fall back to the system class loader
			if (in == null) {
				in = ClassLoader.getSystemResourceAsStream(path);
			}
		}
		
		return in;
	}
    
    
    
	@Override
	public LoadLanguageRsp loadModulesLanguage(List<String> modules, String languageCode) throws Exception {
		
		// Create container for result
		LoadLanguageRsp rsp = new LoadLanguageRsp();
    	// The servlet exposes the shared client logic with the fixed classpath and filesystem
    	// locations.
    	LanguageLoaderClient languageLoader = new LanguageLoaderClient(PATH_CLASSPATH, PATHS_FILESYSTEM, getServletContext());
        rsp = languageLoader.loadModulesLanguage(modules, languageCode);
        return rsp;
        
    }

	@Override
	public List<Language> loadAvailableLanguages() throws Exception {
    	LanguageLoaderClient languageLoader = new LanguageLoaderClient(PATH_CLASSPATH, PATHS_FILESYSTEM, getServletContext());
		return languageLoader.loadAvailableLanguages();
    }
	

    @Override
    public LoadLanguageRsp loadInitialLanguage(List<String> modules, String languageCode) throws Exception {
        
		// Create container for result
		LoadLanguageRsp rsp = new LoadLanguageRsp();
    	LanguageLoaderClient languageLoader = new LanguageLoaderClient(PATH_CLASSPATH, PATHS_FILESYSTEM, getServletContext());
        rsp = languageLoader.loadInitialLanguage(modules, languageCode);
        return rsp;
    }    

    @Override
	public LoadLanguageRsp loadModulesLanguage(LoadLanguageRq request) throws Exception {
    	return loadModulesLanguage(request.getModules(), request.getLanguageCode());
    }
    
    @Override
    public LoadLanguageRsp loadInitialLanguage(LoadLanguageRq request) throws Exception {
    	return loadInitialLanguage(request.getModules(), request.getLanguageCode());
    }
}
