package com.lanbelor.gwt.language.server;

import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.servlet.ServletContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the language entries of several modules from a filesystem directory and from the
 * classpath, and merges them. Filesystem entries take precedence over classpath entries, and
 * earlier modules take precedence over later ones.
 */
public class SpiritGwtApplicationLanguageLoader {

	/* Logger instance for this class */
	protected static final Logger LOGGER = LogManager.getLogger(SpiritGwtApplicationLanguageLoader.class);

	/* Default language fallback code */
	protected static final String LANGUAGE_CODE_DEFAULT = "en";

	/* Internal ResourceLoader implementation for loading from file system */
	protected static ResourceLoader RESOURCE_LOADER_FILESYSTEM = new ResourceLoader() {

		// A missing file makes FileInputStream throw FileNotFoundException instead of returning
		// null. getInputStreamFromResource catches it, so callers still see null.
		@Override
		public InputStream getInputStreamFromResource(final String resourcePath) throws Exception {
			LOGGER.debug("From file system");
			return new FileInputStream(resourcePath);
		}
		
	};
	
	/* Internal ResourceLoader implementation for loading from URI*/
	protected static ResourceLoader RESOURCE_LOADER_URI = new ResourceLoader() {

		// Any well-formed URL scheme that java.net.URL supports can be opened here. A malformed
		// string throws, and getInputStreamFromResource turns that into null.
		@Override
		public InputStream getInputStreamFromResource(final String resourcePath) throws Exception {
			LOGGER.debug("From URI");
			return new URL(resourcePath).openStream();
		}
		
	};

	/* Internal ResourceLoader implementation for loading from class path */
	protected static ResourceLoader RESOURCE_LOADER_CLASSPATH = new ResourceLoader() {

		// Returns null when the resource is not found on any of the tried class loaders.
		@Override
		public InputStream getInputStreamFromResource(final String resourcePath) throws Exception {
			LOGGER.debug("From Classpath");
			InputStream inputStream = null;
			// A null class loader means the class came from the bootstrap loader. In that case
			// Class.getResourceAsStream resolves a path without a leading "/" relative to that
			// class's package, not from the classpath root.
			if (LanguageLoaderServiceImpl.class.getClassLoader() == null) {
				inputStream = LanguageLoaderServiceImpl.class.getResourceAsStream(resourcePath);

			} else {
				inputStream = LanguageLoaderServiceImpl.class.getClassLoader().getResourceAsStream(resourcePath);

				// Falls back to the system class loader. In a servlet container the
				// web-application loader and the system loader can see different resources.
				if (inputStream == null) {
					inputStream = ClassLoader.getSystemResourceAsStream(resourcePath);
				}
			}
			return inputStream;
		}
		
	};

	/* Path where the language data classpath is searched */
	protected String basePathClassPath;

	/* Paths where the language data file system is searched */
	protected String[] basePathsFilesystem;

	/* For WAR reading */
	protected ServletContext servletContext = null;

	/**
	 * When null or blank, getApplicationName uses the servlet context init parameter
	 * "applicationName" instead.
	 */
	protected String applicationName;

	/**
	 * Instantiates a new spirit gwt application language loader.
	 * 
	 * @param basePathClassPath the base path class path
	 * @param applicationName the application name
	 */
	public SpiritGwtApplicationLanguageLoader(final String basePathClassPath, final String applicationName) {
		this(basePathClassPath, null, null, applicationName);
	}

	/**
	 * Instantiates a new spirit gwt application language loader.
	 *
	 * @param basePathClassPath the base path class path
	 * @param servletContext the {@link ServletContext}
	 */
	public SpiritGwtApplicationLanguageLoader(final String basePathClassPath, final ServletContext servletContext) {
		this(basePathClassPath, null, servletContext);
	}

	/**
	 * Instantiates a new spirit GWT application language loader.
	 * 
	 * @param basePathClassPath the base path class path
	 * @param basePathsFilesystem the base path file system
	 * @param applicationName the application name
	 */
	public SpiritGwtApplicationLanguageLoader(final String basePathClassPath, final String[] basePathsFilesystem, final String applicationName) {
		this(basePathClassPath, basePathsFilesystem, null, applicationName);
	}

	/**
	 * Instantiates a new spirit gwt application language loader.
	 * 
	 * @param basePathClassPath the base path class path
	 * @param basePathsFilesystem the base path file system
	 * @param servletContext the servlet context
	 */
	public SpiritGwtApplicationLanguageLoader(final String basePathClassPath, final String[] basePathsFilesystem, final ServletContext servletContext) {
		this(basePathClassPath, basePathsFilesystem, servletContext, null);
	}

	/**
	 * Instantiates a new spirit gwt application language loader.
	 * 
	 * @param basePathClassPath the base path class path
	 * @param basePathsFilesystem the base path file system
	 * @param servletContext the servlet context
	 * @param applicationName the application name
	 */
	public SpiritGwtApplicationLanguageLoader(final String basePathClassPath, final String[] basePathsFilesystem, final ServletContext servletContext, final String applicationName) {
		this.basePathClassPath = basePathClassPath;
		this.basePathsFilesystem = basePathsFilesystem;
		this.servletContext = servletContext;
		this.applicationName = applicationName;
	}

	/**
	 * Loads the language of the modules for the given Language-Code.
	 * 
	 * @param modules the modules
	 * @param languageCode the language code
	 * 
	 * @return the {@link LanguageProperties}
	 * 
	 * @throws Exception the exception
	 */
	public LanguageProperties loadModulesLanguage(final List<String> modules, final String languageCode) throws Exception {
		LOGGER.debug("--START to load the language for given modules--");
		
		//Add the language for this application to the list of modules
		if (modules != null) {
			modules.add(getApplicationName());			
		}

		LanguageProperties loadedLanguageProperties = loadLanguageForModules(modules, languageCode);
		LOGGER.debug("--FINISHED loading the language for given modules--");
		return loadedLanguageProperties;
	}

	/**
	 * Creates the path to the language file by the given package or path. If no language code is given, the default language code is used.
	 *
	 * @param packagePath the package path
	 * @param fileName the name of the file for which the path should be created
	 * @param languageCode the language code
	 * @return the string
	 */
	private String createFilePath(final String packagePath, final String fileName, final String languageCode) {
		LOGGER.debug("--createFilePath START--");

		LOGGER.debug("Creating file path for file: " + fileName);

		String path = convertPackagePathToFilePath(packagePath);

		String targetFile = null;
		if (languageCode == null) {
			LOGGER.debug("No language code is given -> defaulting to '" + LANGUAGE_CODE_DEFAULT + "'");
			targetFile = path + "/" + LANGUAGE_CODE_DEFAULT + "/" + fileName + ".xml";
		} else {
			LOGGER.debug("Using given language code: " + languageCode);
			targetFile = path + "/" + languageCode + "/" + fileName + ".xml";
		}

		LOGGER.debug("Created the file path: " + targetFile);

		LOGGER.debug("--createFilePath END--");
		return targetFile;
	}
	
	private String createFilePath(final String fileName, final String languageCode) {
		LOGGER.debug("--createFilePath START--");

		LOGGER.debug("Creating file path for file: " + fileName);

		String targetFile = null;
		if (languageCode == null) {
			LOGGER.debug("No language code is given -> defaulting to '" + LANGUAGE_CODE_DEFAULT + "'");
			targetFile = LANGUAGE_CODE_DEFAULT + "/" + fileName + ".xml";
		} else {
			LOGGER.debug("Using given language code: " + languageCode);
			targetFile = languageCode + "/" + fileName + ".xml";
		}

		LOGGER.debug("Created the file path: " + targetFile);

		LOGGER.debug("--createFilePath END--");
		return targetFile;
	}

	/**
	 * Load language for modules.
	 * 
	 * @param modules the modules
	 * @param languageCode the language code
	 * 
	 * @return the language properties
	 * 
	 * @throws Exception the exception
	 */
	private LanguageProperties loadLanguageForModules(final List<String> modules, final String languageCode) throws Exception {
		LOGGER.debug("--loadLanguageForModules START--");

		//Get name of the calling application
		String applicationName = getApplicationName();

		if ((applicationName != null) && (!applicationName.isEmpty())) {
			LOGGER.debug("Loading language for application: " + applicationName);

			if ((modules != null) && (!modules.isEmpty())) {
				LOGGER.debug("Given language code: " + languageCode);

				//Log the given modules
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Given modules: " + modules.size());
					for (String currentModule : modules) {
						LOGGER.debug(" " + currentModule);
					}
				}
				//Create paths to language files from each module name
				List<String> languagePaths = createPathForLanguageFiles(modules, languageCode);

				//Create the return map
				HashMap languageMap = new HashMap();

				//Loop through all modules
				ModuleLanguageProperties currentModuleLanguagePropertiesFilesystem = null;
				ModuleLanguageProperties currentModuleLanguagePropertiesClasspath = null;
				Properties properties = null;
				// Both sources are tried for every module. Either side may end up null or without
				// properties, and mergeProperties accepts both cases.
				for (String currentLanguagePath : languagePaths) {
					// Separate holders are needed because each source stores its own stream and
					// real path on the holder.
					currentModuleLanguagePropertiesFilesystem = new ModuleLanguageProperties(currentLanguagePath);
					currentModuleLanguagePropertiesClasspath = new ModuleLanguageProperties(currentLanguagePath);
					
					//Check if the language file is available (Filesystem)
					currentModuleLanguagePropertiesFilesystem = getModuleLanguagePropertiesForFilesystem(currentModuleLanguagePropertiesFilesystem);

					//Check if the language file is available (Classpath)
					currentModuleLanguagePropertiesClasspath = getModuleLanguagePropertiesForClasspath(currentModuleLanguagePropertiesClasspath);						
					
					//Create the language file to read from (Filesystem)
					LOGGER.debug("Created language properties for Filesystem");
					currentModuleLanguagePropertiesFilesystem = createProperties(currentModuleLanguagePropertiesFilesystem);

					//Create the language file to read from (Classpath)
					LOGGER.debug("Created language properties for Classpath");
					currentModuleLanguagePropertiesClasspath = createProperties(currentModuleLanguagePropertiesClasspath);						
					
					//Merge the properties for the given language path from filesystem and classpath
					properties = mergeProperties(currentModuleLanguagePropertiesFilesystem, currentModuleLanguagePropertiesClasspath, applicationName, currentLanguagePath);

					//Add entries to language map
					mergeMaps(languageMap, properties);

				}

				//Add the HashMap with the language entries to the properties object
				LanguageProperties languageProperties = new LanguageProperties();
				languageProperties.setInternalMap(languageMap);

				LOGGER.debug("--loadLanguageForModules END--");
				return languageProperties;
			} else {
				LOGGER.warn("No modules are given (null or empty -> Can't load language!");

				//No modules are given
				//Return an empty properties object
				return new LanguageProperties();
			}

		} else {
			LOGGER.warn("Was not able to identify the application! -> Can't load language!");

			//Can't lookup the name of the current application
			//Return an empty properties object
			return new LanguageProperties();
		}
	}

	/**
	 * Gets the {@link InputStream} for given path, which can either be on the filesystem or within the classpath
	 * 
	 * @param pathToFile the path to file (filesystem or classpath)
	 * 
	 * @return the {@link InputStream} for given path
	 */
	private InputStream getInputStreamFilesystemOrClasspath(final String pathToFile) {
		LOGGER.debug("--getInputStreamFilesystemOrClasspath START--");

		InputStream inputStream = getInputStreamFromFilesystem(pathToFile);

		//Check if the file is available on the Filesystem
		if (inputStream == null) {
			inputStream = getInputStreamFromClasspath(pathToFile);
		} 

		LOGGER.debug("--getInputStreamFilesystemOrClasspath END--");
		return inputStream;
	}
	
	/**
	 * Gets the input stream uri.
	 *
	 * @param pathToFile the path to file
	 * @return the input stream uri
	 */
	private InputStream getInputStreamUri(final String pathToFile) {
		return getInputStreamFromResource(pathToFile, RESOURCE_LOADER_URI);
	}
	
	/**
	 * Gets the input stream file system.
	 *
	 * @param pathToFile the path to file
	 * @return the input stream file system
	 */
	private InputStream getInputStreamFileSystem(final String pathToFile) {
		return getInputStreamFromResource(pathToFile, RESOURCE_LOADER_FILESYSTEM);
	}
	
	/**
	 * Gets the input stream from resource.
	 *
	 * @param pathToFile the path to file
	 * @param resourceLoader the resource loader
	 * @return the input stream from resource
	 */
	private InputStream getInputStreamFromResource(final String pathToFile, final ResourceLoader resourceLoader) {
		LOGGER.debug("--getInputStreamFromResource START--");

		//The input stream to return
		InputStream inputStream = null;
		try {
			LOGGER.debug("Looking for resource: " + pathToFile);

			inputStream = resourceLoader.getInputStreamFromResource(pathToFile);
		} catch (Exception e) {
			String logTextError = "There was a problem loading the resource";
			LOGGER.warn("There was a problem loading the resource");
			LOGGER.warn(e.getMessage());
		}
		if (inputStream == null) {
			LOGGER.warn("Resource not found");
		} else {
			LOGGER.debug("Resource found");
		}

		LOGGER.debug("--getInputStreamFromResource END--");
		return inputStream;
	}
	
	/**
	 * Gets the input stream classpath.
	 *
	 * @param pathToFile the path to file
	 * @return the input stream classpath
	 */
	private InputStream getInputStreamClasspath(final String pathToFile) {
		return getInputStreamFromResource(pathToFile, RESOURCE_LOADER_CLASSPATH);
	}
	
	/**
	 * Sets the {@link InputStream} from classpath on the given {@link ModuleLanguageProperties}.
	 * 
	 * @param moduleLanguageProperties the module language properties
	 * @return the given {@link ModuleLanguageProperties}
	 */
	private ModuleLanguageProperties getInputStreamFromClasspath(final ModuleLanguageProperties moduleLanguageProperties) {
		LOGGER.debug("--getInputStreamFromClasspath START--");

		String filePath = moduleLanguageProperties.getFilePath();
		
		//Get the InputStream from classpath
		moduleLanguageProperties.setInputStream(getInputStreamClasspath(filePath));
		moduleLanguageProperties.setFilePathReal(filePath);

		LOGGER.debug("--getInputStreamFromClasspath END--");
		return moduleLanguageProperties;
	}

	/**
	 * Gets an InputStream object for each given file path.
	 * 
	 * @param filePaths the file paths
	 * 
	 * @return the {@link InputStream} objects
	 */
	private List<InputStream> getInputStreamFromWar(final List<String> filePaths) {
		//The InputStream for every given file path
		List<InputStream> inputStreams = new ArrayList<InputStream>();

		if (servletContext != null) {
			// Resolves files against WEB-INF/classes of the deployed web application. getRealPath
			// may return null in containers that do not expand the archive, which would make this
			// path start with "null".
			String home = servletContext.getRealPath(".") + File.separator + "WEB-INF" + File.separator + "classes";

			for (String currentFilePath : filePaths) {
				String file = currentFilePath;

				//Check for "default" Windows file separator
				if (!File.separator.equals("/")) {
					while (file.indexOf("/") != -1) {
						String part1 = file.substring(0, file.indexOf("/"));
						String part2 = file.substring(file.indexOf("/") + 1, file.length());
						file = part1 + File.separator + part2;
					}
				}

				//Create the file to load the InputStream from
				File f = new File(home + File.separator + file);
				if (f.exists()) {
					try {
						inputStreams.add(new FileInputStream(f));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return inputStreams;
	}

	/**
	 * Converts the given path (with package (.) separators)) into one which can be used by filesystem.
	 * 
	 * @param packagePath the package path
	 * 
	 * @return the parsed path with file separators
	 */
	private String convertPackagePathToFilePath(final String packagePath) {
		LOGGER.debug("convertPackagePathToFilePath START");

		LOGGER.debug("Converting given package path: " + packagePath);

		// Turns a package name into a slash path and drops one trailing slash. For example,
		// "com.x.lang." becomes "com/x/lang". The dot is escaped because replaceAll takes a
		// regular expression.
		String path = packagePath;
		//Replace all dots with path separators
		if (path.contains(".")) {
			path = path.replaceAll("\\.", "/");
		}

		//Remove trailing path separator
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}

		LOGGER.debug("Converted given package path to: " + path);

		LOGGER.debug("convertPackagePathToFilePath END");
		return path;
	}

	/**
	 * Merge maps, which means adding all entries which are new for the first map.
	 * 
	 * @param <K> the generic type of the map key
	 * @param <V> the generic type of the map value
	 * @param target the target map
	 * @param source the source map
	 */
	private <K, V> void mergeMaps(final Map<K, V> target, final Map<K, V> source) {
		LOGGER.debug("--mergeMaps START--");

		//Loop through all key-value pairs in the source map
		for (K currentKey : source.keySet()) {
			if (!target.containsKey(currentKey)) {
				//The current key-value pair is not yet in the target map

				//Don't override entry (if two entries have the same key)
				target.put(currentKey, source.get(currentKey));
			}
		}

		LOGGER.debug("--mergeMaps END--");
	}

	/**
	 * Merges the given {@link Properties} objects, which are created from the given {@link InputStream} objects.
	 * 
	 * @param moduleLanguagePropertiesFilesystem the module language properties filesystem
	 * @param moduleLanguagePropertiesClasspath  the module language properties classpath
	 * @param applicationName  the application name
	 * @param filePath the file path
	 * 
	 * @return the new merged {@link Properties} object
	 * 
	 * @throws InvalidPropertiesFormatException the invalid properties format exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Properties mergeProperties(final ModuleLanguageProperties moduleLanguagePropertiesFilesystem, final ModuleLanguageProperties moduleLanguagePropertiesClasspath, final String applicationName, final String filePath) throws InvalidPropertiesFormatException, IOException {
		LOGGER.debug("--mergeProperties START--");

		LOGGER.debug("Attempting to merge Properties from file: " + filePath);

		//Whether new entries are added
		boolean newEntries = false;

		//The resulting properties
		Properties propertiesMerged = new Properties();

		// ----------------------------------------------------------------------------------------------------
		// FILESYSTEM
		// ----------------------------------------------------------------------------------------------------
		//Load Properties from Filesystem
		Properties propertiesFilesystem = null; 
		if(moduleLanguagePropertiesFilesystem != null) {
			LOGGER.debug("Language ModuleLanguageProperties from Filesystem available");
			propertiesFilesystem = moduleLanguagePropertiesFilesystem.getProperties();
			if (propertiesFilesystem != null) {
				LOGGER.debug("Language properties from Filesystem available");
				
				//Add all entries from the file system Properties to the merged Properties
				propertiesMerged.putAll(propertiesFilesystem);
			} else {
				LOGGER.debug("Language properties from Filesystem NOT available");
			}
		} else {
			LOGGER.debug("Language ModuleLanguageProperties from Filesystem NOT available");
		}
		
		// ----------------------------------------------------------------------------------------------------
		// CLASSPATH
		// ----------------------------------------------------------------------------------------------------
		//Load Properties from Classpath
		Properties propertiesClasspath = null; 
		// The classpath holder is null only when createFilePathClasspath returned null or blank.
		// With basePathClassPath null it returns "null/..." instead.
		if(moduleLanguagePropertiesClasspath != null) {
			LOGGER.debug("Language ModuleLanguageProperties from Classpath available");
			
			propertiesClasspath = moduleLanguagePropertiesClasspath.getProperties();
		} else {
			LOGGER.debug("Language ModuleLanguageProperties from Classpath NOT available");
		}
		if(propertiesClasspath != null) {
			LOGGER.debug("Language properties from Classpath available");
			
			//Check if there are any language properties from the filesystem
			if(propertiesMerged.isEmpty()) {
				//There are no Properties from the filesystem
				
				LOGGER.debug("Adding all language properties from Classpath, because no language properties from Filesystem are available");
				
				// Copies every classpath entry without tracking newEntries, because there is no
				// filesystem file to update in this case.
				propertiesMerged.putAll(propertiesClasspath);
			} else {
				//There are Properties from the filesystem
						
				LOGGER.debug("Merging language properties, because language properties from Filesystem are available");
				
				//Loop through all property keys
				Enumeration<?> en = propertiesClasspath.keys();
				while (en.hasMoreElements()) {
					String key = (String) en.nextElement();
					LOGGER.debug(" Property: " + key);

					//Check if the entry does already exist
					if (!propertiesMerged.containsKey(key)) {
						LOGGER.debug("Is new -> adding it to the language Properties");
						propertiesMerged.put(key, propertiesClasspath.getProperty(key));
						newEntries = true;
					}
				}
			}			
		} else {
			LOGGER.debug("Language properties from Classpath NOT available");
		}
		
		//Check if there are new entries
		if (newEntries) {
			LOGGER.debug("New entries were added -> writing the merged language properties back to Filesystem");
			// Writes to the filesystem holder's real path, which
			// getModuleLanguagePropertiesForFilesystem set to the absolute file inside the
			// filesystem directory.
			writePropertiesToFilesystem(propertiesMerged, moduleLanguagePropertiesFilesystem.getFilePathReal());
		} else {
			LOGGER.debug("No new entries were added -> no need to write the merged language properties back to Filesystem");
		}

		LOGGER.debug("--mergeProperties END--");
		return propertiesMerged;
	}

	/**
	 * Writes the given language properties to the given file path.
	 * 
	 * @param propertiesFilesystem the language properties from filesystem
	 * @param filePath the file path to which the properties must be written
	 */
	private void writePropertiesToFilesystem(final Properties propertiesFilesystem, final String filePath) {
		LOGGER.debug("--writePropertiesToFilesystem START--");

		if (propertiesFilesystem != null) {
			try {
				//Determine filepath
				String file = filePath;
				LOGGER.debug("Writing merged language properties to: " + file);

				//Write the merged properties to the properties file
				try (FileOutputStream outputStream = new FileOutputStream(file)) {
					propertiesFilesystem.storeToXML(outputStream, null);
				}
			} catch (Exception e) {
				String logTextError = "There was a problem writing the merged language properties";
				if (LOGGER.isDebugEnabled()) {
					LOGGER.warn(logTextError, e);
				} else {
					LOGGER.warn(logTextError);
					LOGGER.warn("For more information set the loglevel to DEBUG");
				}
			}
		} else {
			LOGGER.debug("No language properties to write are given -> doing nothing");
		}

		LOGGER.debug("--writePropertiesToFilesystem END--");
	}

	/**
	 * Creates the file path (for Filesystem) to given file path.
	 *
	 * @param filePath the file path relative to the root of the filesystem directory
	 * @return the parsed file path
	 */
	private String createFilePathFilesystem(final String filePath) {
		LOGGER.debug("--createFilePathFilesystem START--");

		LOGGER.debug("Given file path: " + filePath);

		//The file path to return
		String filePathFilesystem = null;

		//Get the filesystem directory
		String filesystemDirectory = getFilesystemDirectory();

		//Check if a filesystem directory is available
		if (filesystemDirectory != null) {
			if (isInsideDirectory(filesystemDirectory, filePath)) {
				//Create the file path to read from (Filesystem)
				filePathFilesystem = filesystemDirectory + File.separatorChar + filePath;
				LOGGER.debug("Created file path: " + filePathFilesystem);
			} else {
				LOGGER.warn("Given file path is outside of the FilesystemDirectory -> can't create file path");
			}
		} else {
			//Unable to create a file path for the Filesystem
			LOGGER.warn("No FilesystemDirectory available -> can't create file path");
		}

		LOGGER.debug("--createFilePathFilesystem END--");
		return filePathFilesystem;
	}

	/**
	 * Checks whether the given file path, relative to the given directory, stays within that directory.
	 *
	 * @param directory the base directory
	 * @param filePath the file path relative to the base directory
	 * @return true if the resolved file path lies within the directory
	 */
	private boolean isInsideDirectory(final String directory, final String filePath) {
		try {
			Path base = Paths.get(directory).toAbsolutePath().normalize();
			Path resolved = Paths.get(directory + File.separatorChar + filePath).toAbsolutePath().normalize();
			return resolved.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Creates the file path (for Classpath) to given file path.
	 * 
	 * @param filePath the file path relative to the root of the filesystem directory
	 * 
	 * @return the parsed file path
	 */
	private String createFilePathClasspath(final String filePath) {
		LOGGER.debug("--createFilePathClasspath START--");

		LOGGER.debug("Given file path: " + filePath);

		//The file path to return
		String filePathClasspath = basePathClassPath + "/" + filePath;

		LOGGER.debug("Created file path: " + filePathClasspath);

		LOGGER.debug("--createFilePathClasspath END--");
		return filePathClasspath;
	}

	/**
	 * Gets the filesystem directory.
	 * 
	 * @return the filesystem directory
	 */
	private String getFilesystemDirectory() {
		LOGGER.debug("--getFilesystemDirectory START--");

		// The result
		String fileSystemDirectoryToReturn = null;

		//Loop through the given directories 
		File fileFilesystemDir = null;
		if (basePathsFilesystem != null) {
			for (String current : basePathsFilesystem) {			
				LOGGER.debug("Current: " + current);
				
				//Create the directory File object
				fileFilesystemDir = new File(current);

				//Check if the current directory does exist
				if ((fileFilesystemDir != null) && (fileFilesystemDir.exists())) {
					LOGGER.debug("Does exist!");
					fileSystemDirectoryToReturn = fileFilesystemDir.getAbsolutePath();
				} else {
					LOGGER.debug("Does not exist!");				
				}
				
				if (fileSystemDirectoryToReturn != null) {
					//A filesystem directory was found.
					break;
				}
			}
		}

		LOGGER.debug("Found FileSystemDirectory: " + fileSystemDirectoryToReturn);

		LOGGER.debug("--getFilesystemDirectory END--");
		return fileSystemDirectoryToReturn;
	}

	/**
	 * Creates the language properties.
	 * 
	 * @param moduleLanguageProperties the file to create the language properties from (either {@link Properties} or {@link InputStream} needed)
	 * 
	 * @return the new {@link ModuleLanguageProperties}
	 */
	private ModuleLanguageProperties createProperties(final ModuleLanguageProperties moduleLanguageProperties) {
		LOGGER.debug("--createProperties START--");

		//Check if the language properties are available
		if (moduleLanguageProperties != null) {	
			LOGGER.debug("Attempting to create language properties from: " + moduleLanguageProperties.getFilePathReal());

			//Get the InputStream for this file
			InputStream inputStream = moduleLanguageProperties.getInputStream();

			//Check if this InputStream is available
			if (inputStream != null) {
				//The Properties to return
				Properties properties = new Properties();

				//Read the Properties from the InputStream
				try {
					properties.loadFromXML(inputStream);
					
					moduleLanguageProperties.setProperties(properties);
					
					LOGGER.debug("Created language properties");
				} catch (Exception e) {
					String logTextError = "There was a problem loading the language properties file";
					if (LOGGER.isDebugEnabled()) {
						LOGGER.warn(logTextError, e);
					} else {
						LOGGER.warn(logTextError);
						LOGGER.warn("For more information set the loglevel to DEBUG");
					}
				}
			} else {
				LOGGER.debug("No language properties file given -> doing nothing");
			}
		} else {
			LOGGER.debug("No ModuleLanguageProperties given -> doing nothing");			
		}


		LOGGER.debug("--createProperties END--");
		return moduleLanguageProperties;
	}

	/**
	 * This class is meant to hold information about the {@link Properties}, {@link InputStream}, file path used for filesystem and real (Filesystem or Classpath).
	 */
	private class ModuleLanguageProperties {
		protected Properties properties = null;
		protected String filePath = null;
		protected InputStream inputStream = null;
		protected String filePathReal = null;
		
		/**
		 * Instantiates a new language properties.
		 * 
		 * @param filePath the file path
		 */
		public ModuleLanguageProperties(final String filePath) {
			this(filePath, null);
		}
		
		/**
		 * Instantiates a new language properties.
		 *
		 * @param filePath the file path
		 * @param inputStream the input stream
		 */
		public ModuleLanguageProperties(final String filePath, final InputStream inputStream) {
			this(filePath, inputStream, null);
		}

		/**
		 * Instantiates a new language properties.
		 *
		 * @param filePath the file path
		 * @param inputStream the input stream
		 * @param properties the properties
		 */
		public ModuleLanguageProperties(final String filePath, final InputStream inputStream, final Properties properties) {
			this.filePath = filePath;
			this.inputStream = inputStream;
			this.properties = properties;
		}
		
		/**
		 * Gets the {@link Properties}.
		 *
		 * @return the {@link Properties}
		 */
		public Properties getProperties() {
			return properties;
		}
		
		/**
		 * Sets the {@link Properties}.
		 *
		 * @param properties the {@link Properties} to set
		 */
		public void setProperties(final Properties properties) {
			this.properties = properties;
		}
		
		/**
		 * Gets the file path.
		 *
		 * @return the file path
		 */
		public String getFilePath() {
			return filePath;
		}
		
		/**
		 * Sets the file path.
		 *
		 * @param filePath the new file path
		 */
		public void setFilePath(final String filePath) {
			this.filePath = filePath;
		}
		
		/**
		 * Gets the input stream.
		 *
		 * @return the {@link InputStream}
		 */
		public InputStream getInputStream() {
			return inputStream;
		}
		
		/**
		 * Sets the {@link InputStream}.
		 *
		 * @param inputStream the new {@link InputStream}
		 */
		public void setInputStream(final InputStream inputStream) {
			this.inputStream = inputStream;
		}
		
		/**
		 * Gets the file path real (filesystem or classpath).
		 *
		 * @return the file path real
		 */
		public String getFilePathReal() {
			return filePathReal;
		}
		
		/**
		 * Sets the file path real (filesystem or classpath).
		 *
		 * @param filePathReal the new file path real
		 */
		public void setFilePathReal(final String filePathReal) {
			this.filePathReal = filePathReal;
		}		
	}
	
	/**
	 * This interface is used in order to load language files from different sources (files system, classpath).
	 */
	protected interface ResourceLoader {

		/**
		 * Loads a {@link InputStream} for the given resource path.
		 *
		 * @param resourcePath the resource path (file system, classpath, etc.)
		 * @return the input stream from resource
		 * @throws Exception the exception
		 */
		InputStream getInputStreamFromResource(String resourcePath) throws Exception;
	}

	/**
	 * Returns a {@link List} of available languages, which are defined in the language file of this application.
	 * 
	 * @return the {@link List} of {@link Language} objects
	 * 
	 * @throws Exception the exception
	 */
	public List<Language> loadAvailableLanguages() throws Exception {
		LOGGER.debug("--loadAvailableLanguages START--");

		//The List of available languages to return
		List<Language> languagesAvailable = new ArrayList<Language>();

		//Get the name of the calling application
		String applicationName = getApplicationName();

		LOGGER.debug("Loading available languages for application: " + applicationName);

		String pathToFile = applicationName + "Language.xml";
		//Get the InputStream for the language file of this application
		//Check if an application specific language file does exist
		//Otherwise use default language file
		InputStream inputStreamAvailableLanguages = getInputStreamFilesystemOrClasspath(pathToFile);
		// A null stream here means neither the filesystem nor the classpath provided the
		// application file.
		if (inputStreamAvailableLanguages == null) {
			LOGGER.debug("No application specific language file was found -> try to use default as fallback");
			//Use default language file as fallback
			inputStreamAvailableLanguages = getInputStreamFilesystemOrClasspath("DefaultLanguages.xml");
		}
		//Handle result
		if (inputStreamAvailableLanguages == null) {
			LOGGER.warn("No language file was found -> no languages will be available");
		} else {

			//Load the data from the language file 
			Document xmlAvailableLanguage = new XmlReader().read(inputStreamAvailableLanguages);

			try {
				//Get all language elements from the parsed xml document 
				NodeList languageElements = ((Element) xmlAvailableLanguage.getDocumentElement().getElementsByTagName("languages").item(0)).getElementsByTagName("language");

				//Loop through the language elements and create class representation for each
				for (int i = 0; i < languageElements.getLength(); i++) {

					//Get the current element
					Element currentElement = (Element) languageElements.item(i);

					//Create a Language object for available language
					Language language = new Language(currentElement.getAttribute("code"), currentElement.getAttribute("value"), currentElement.getAttribute("direction"));

					//Add available language to the List
					languagesAvailable.add(language);
				}

				LOGGER.debug("Reading languages file done");
			} catch (Exception e) {
				String logTextError = "There was a problem with the content of the language file";
				if (LOGGER.isDebugEnabled()) {
					LOGGER.warn(logTextError, e);
				} else {
					LOGGER.warn(logTextError);
					LOGGER.warn("For more information set the loglevel to DEBUG");
				}
			}
		}

		LOGGER.debug("--loadAvailableLanguages END--");
		return languagesAvailable;
	}

	/**
	 * Gets the application name.
	 * 
	 * @return the application name
	 * 
	 * @throws Exception the exception
	 */
	protected String getApplicationName() throws Exception {
		String applicationNameToReturn = null;
		
		if ((applicationName != null) && (!applicationName.trim().isEmpty())) {
			applicationNameToReturn = applicationName; 
		}  else {			
			if (servletContext != null) {
				applicationNameToReturn = servletContext.getInitParameter("applicationName");
			} else {
				throw new Exception("No ApplicationName available!");
			}
		}
		
		return applicationNameToReturn; 
	}

	/**
	 * Gets the {@link ServletContext}.
	 * 
	 * @return the {@link ServletContext}
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}
	
	/**
	 * Creates the path for language file for given language file name and language code.
	 *
	 * @param fileName the file name to create path from
	 * @param languageCode the language code to use (see {@link Language})
	 *
	 * @return the string for the language file
	 */
	protected String createPathForLanguageFile(final String fileName, final String languageCode) {
		LOGGER.debug("--createPathToLanguageFile START--");
		
		LOGGER.debug("Creating file path for file: " + fileName);

		String targetFile = null;
		String languageCodeToUse = languageCode; 
		// Blank codes also fall back to the default, unlike the private createFilePath variants,
		// which only check for null.
		if ((languageCodeToUse == null) || (languageCodeToUse.trim().isEmpty())) {
			LOGGER.debug("No language code is given -> defaulting to '" + LANGUAGE_CODE_DEFAULT + "'");
			languageCodeToUse = LANGUAGE_CODE_DEFAULT;
		}
		
		LOGGER.debug("Using given language code: " + languageCodeToUse);
		targetFile = languageCodeToUse + "/" + fileName + ".xml";			

		LOGGER.debug("Created the file path: " + targetFile);

		LOGGER.debug("--createPathToLanguageFile END--");
		return targetFile;
	}

	/**
	 * Creates the path to the language files for given {@link List} of file names and {@link Language} code.
	 *
	 * @param fileNames the file names
	 * @param languageCode the language code
	 *
	 * @return the created paths {@link List}
	 */
	protected List<String> createPathForLanguageFiles(final List<String> fileNames, final String languageCode) {
		LOGGER.debug("--createPathForLanguageFiles START--");

		//The {@link List} of created path to return
		List<String> createdPaths = new ArrayList<>();

		//Loop through the given file names
		for (String currentFileName : fileNames) {

			//Create the path for this file name
			String createdPath = createPathForLanguageFile(currentFileName, languageCode);

			//Add the created path to the List of created paths
			createdPaths.add(createdPath);
		}

		LOGGER.debug("--createPathForLanguageFiles END--");
		return createdPaths;
	}
	
	/**
	 * Returns null when the resource is missing or opening it fails. The path is prefixed with
	 * basePathClassPath.
	 */
	protected InputStream getInputStreamFromClasspath(final String filePath) {
		LOGGER.debug("--getInputStreamFromClasspath START--");
		
		//The {@link InputStream} to return
		InputStream inputStreamToReturn = null;
		
		//The classpath path to use
		String filePathToUse = createFilePathClasspath(filePath);
		LOGGER.debug("Created classpath for file: " + filePathToUse);
		
		inputStreamToReturn = getInputStreamClasspath(filePathToUse);

		LOGGER.debug("--getInputStreamFromClasspath END--");
		return inputStreamToReturn;
	}
	
	/**
	 * Returns null without trying to open anything when no filesystem directory exists or when the
	 * path leaves it.
	 */
	protected InputStream getInputStreamFromFilesystem(final String filePath) {
		LOGGER.debug("--getInputStreamFromFilesystem START--");
		
		//The {@link InputStream} to return
		InputStream inputStreamToReturn = null;
		
		//The filesystem path to use
		String filePathToUse = createFilePathFilesystem(filePath);
		LOGGER.debug("Created filepath for file: " + filePathToUse);
		
		if ((filePathToUse != null) && (!filePathToUse.trim().isEmpty())) {
			inputStreamToReturn = getInputStreamFileSystem(filePathToUse);
		}

		LOGGER.debug("--getInputStreamFromFilesystem END--");
		return inputStreamToReturn;
	}

	/**
	 * Returns null instead of the holder when no filesystem path can be built. createProperties
	 * and mergeProperties both accept that null.
	 */
	private ModuleLanguageProperties getModuleLanguagePropertiesForFilesystem(final ModuleLanguageProperties moduleLanguageProperties) {
		LOGGER.debug("--getModuleLanguagePropertiesForFilesystem START--");
		
		//The {@link ModuleLanguageProperties} to return
		ModuleLanguageProperties moduleLanguagePropertiesToReturn = null;
		
		String filePath = createFilePathFilesystem(moduleLanguageProperties.getFilePath());
		if ((filePath != null) && (!filePath.trim().isEmpty())) {
			moduleLanguageProperties.setFilePathReal(filePath);
			moduleLanguageProperties.setInputStream(getInputStreamFileSystem(filePath));			
			moduleLanguagePropertiesToReturn = moduleLanguageProperties;
		} 
			
		LOGGER.debug("--getModuleLanguagePropertiesForFilesystem END--");
		return moduleLanguagePropertiesToReturn;
	}		
	
	/**
	 * Returns the holder even when the stream is null; only the path decides whether null is
	 * returned.
	 */
	private ModuleLanguageProperties getModuleLanguagePropertiesForClasspath(final ModuleLanguageProperties moduleLanguageProperties) {
		LOGGER.debug("--getModuleLanguagePropertiesForClasspath START--");
		
		//The {@link ModuleLanguageProperties} to return
		ModuleLanguageProperties moduleLanguagePropertiesToReturn = null;
		
		String filePath = createFilePathClasspath(moduleLanguageProperties.getFilePath());
		if ((filePath != null) && (!filePath.trim().isEmpty())) {
			moduleLanguageProperties.setFilePathReal(filePath);
			moduleLanguageProperties.setInputStream(getInputStreamClasspath(filePath));			
			moduleLanguagePropertiesToReturn = moduleLanguageProperties;
		} 
			
		LOGGER.debug("--getModuleLanguagePropertiesForClasspath END--");
		return moduleLanguagePropertiesToReturn;
	}		
}
