/*
 * Replaces label placeholders of the form [|[|key|]|] in HTML text with values from a custom
 * Properties object or from per-language XML properties files. For each lowercased language code,
 * loadProperties merges a file from a folder on disk with a resource under ResourcePath on the
 * classpath, giving the disk values priority, and caches the result in a static map together with
 * the time it was cached. The cached entry is reused until the disk file's modification time is
 * later than that time, or until reloadLanguageProperties clears the map. addLabelEntry writes
 * labels into the cached Properties object, so they show up in later translations of that
 * language. All access to the shared map is synchronized on the map itself.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.core;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translation.Translation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FileTemplateCreator {
  //======================================
  //  Constants
  //======================================
  //Logger
  protected static final Logger LOGGER = Logger.getLogger(
      FileTemplateCreator.class);

  //Directory for file templates
  public static final String FileSystemPath = SSysCfgImpl.instance()
      .getCfgDirFor("fileTemplates", "fileTemplates").getAbsolutePath();
  /**
   * The directory path is read once from the system configuration when the class is initialised;
   * loadLanguage passes this directory on, and the translateLabelsInHTML overloads without a
   * folder argument pass FileSystemPath to loadProperties.
   */
  public static final File ConfigDirectory = new File(FileSystemPath);

  //Resource path for properties in Classpath
  public static final String ResourcePath
    = "com/lanbelor/filetemplates";

  //======================================
  //  Attributes
  //======================================
  //Map for properties
  private static HashMap<String, PropertiesEntry> objLanguageMap
      = new HashMap<String, PropertiesEntry>();

  //======================================
  //  Public Methods
  //======================================
  public static boolean addLabelEntry(String strLanguageCode, String strLabelKey, String strLabelValue) throws Exception {
    // Key and value must both be non-null and non-empty, otherwise an exception is thrown; a null
    // language code becomes the empty string.
    if(strLabelKey != null && !strLabelKey.equals("") && strLabelValue != null && !strLabelValue.equals("")) {
      strLanguageCode = strLanguageCode != null ? strLanguageCode.toLowerCase() : "";

  		PropertiesEntry objLanguagePropertiesEntry;
  		// The map is shared by all callers, so each read and write of it is synchronized on the
  		// map; the Properties object read from it is used after the lock is released.
  		synchronized(objLanguageMap) {
  		  objLanguagePropertiesEntry = objLanguageMap.get(strLanguageCode);
  		}

      Properties objLanguageProperties = null;
      if(objLanguagePropertiesEntry != null) {
        objLanguageProperties = objLanguagePropertiesEntry.getProperties();
      }

		  //Ist Sprache geladen ?
		  if(objLanguageProperties == null) {
		    try {
		      // A language not yet cached is loaded through loadLanguage, which passes
		      // ConfigDirectory and ResourcePath to FileUtilities.loadProperties rather than
		      // merging through loadProperties, and a failure here makes the method return false
		      // instead of throwing.
		      objLanguageProperties = loadLanguage(strLanguageCode);

		      if(objLanguageProperties == null)
		        throw new Exception("Cannot load LanguageProperty for languageCode '" + strLanguageCode + "'.");

	        // The entry is stored with the current time, so loadProperties reloads it only when the
	        // language file changes later, which replaces this Properties object and any labels
	        // added to it.
	        synchronized(objLanguageMap) {
	          objLanguageMap.put(strLanguageCode, new PropertiesEntry(objLanguageProperties, new Date().getTime()));
	        }
		    }
		    catch(Exception e) {
		      e.printStackTrace();
		      return false;
		    }
		  }

      // The label goes into the Properties object held by the cache entry, so later calls of
      // translateLabelsInHTML for this language find it until the entry is replaced or the map is
      // cleared.
      objLanguageProperties.setProperty(strLabelKey, strLabelValue);

  		return true;
    }
    else
      throw new Exception("The key and value for the label entry must not be NULL.");
  }

  public static String translateLabelsInHTML(String strHTML, String strTranslationLanguage) throws Exception {
	  // Uses the configured template directory and no custom labels, so only the language
	  // properties supply values.
	  return translateLabelsInHTML(strHTML, strTranslationLanguage, FileSystemPath, null);
  }

  public static String translateLabelsInHTML(String strHTML, String strTranslationLanguage, Properties propertiesCustom) throws Exception {
    // Custom labels are looked up before the language properties for every key.
    return translateLabelsInHTML(strHTML, strTranslationLanguage, FileSystemPath, propertiesCustom);
  }

  public static String translateLabelsInHTML(String strHTML, String strTranslationLanguage, String languagePropertiesFolderPath,
      Properties propertiesCustom) throws Exception {
    if(strHTML == null) {
    	throw new Exception("HTML content is null. Cannot translate labels.");
    }

    // Erzeuge Fehlermenge.
    HashMap<String, ReplacementCount> mapSafety = new HashMap<String, FileTemplateCreator.ReplacementCount>();

    // Language codes are lowercased here just as in loadProperties and addLabelEntry, so "DE" and
    // "de" share one cache entry.
    strTranslationLanguage = strTranslationLanguage != null ? strTranslationLanguage.toLowerCase() : "";
    Properties propertiesLanguage = null;

    // If the language file is missing both in the folder and on the classpath, loadProperties
    // throws and the HTML is returned untouched, placeholders included.
    try {
      propertiesLanguage = loadProperties(languagePropertiesFolderPath, strTranslationLanguage);
    }
    catch (Exception e) {
      e.printStackTrace();
      return strHTML;
    }

    if(propertiesCustom == null && propertiesLanguage == null) {
    	throw new Exception("No properties found. Cannot translate lables.");
    }

    boolean bolFinished = false;
    String strStartTag = "[|[|";
    String strEndTag = "|]|]";
    int intStartTagIndex = -1;
    int intEndTagIndex = -1;
    String strKey = "";
    String strValue = null;
    // Each pass replaces every occurrence of one key at once, so the loop ends only when no start
    // marker with a following end marker is left, including markers that substituted values bring in.
    while(!bolFinished) {
      intStartTagIndex = strHTML.indexOf(strStartTag);
      if(intStartTagIndex > -1) {
        // The end marker is searched from the start marker onwards; a start marker without an end
        // marker stops the loop, leaving that placeholder and any later ones in the text.
        intEndTagIndex = strHTML.indexOf(strEndTag, intStartTagIndex);
        if(intEndTagIndex < 0)
          break;

        // The key lies between the 4-character markers; for "x[|[|title|]|]y" the start index is
        // 1, the end index is 10 and the key is substring(5, 10), which is "title".
        strKey = strHTML.substring(intStartTagIndex + 4, intEndTagIndex);

        //Get value
        strValue = null;
        // An empty custom Properties is skipped, so the language properties decide.
        if(propertiesCustom != null && !propertiesCustom.isEmpty()) {
          strValue = propertiesCustom.getProperty(strKey);
        }
        LOGGER.debug("strValue: " + strValue);

        if(strValue == null)
          strValue = propertiesLanguage.getProperty(strKey);
        LOGGER.debug("strValue: " + strValue);

        // Unknown keys and keys whose value equals the key itself are replaced by nothing, which
        // removes the placeholder from the output.
        if(strValue == null || strValue.equals(strKey)) {
          strValue = "";
        }
        LOGGER.debug("strValue: " + strValue);

        // Safety first!
        // Ueberpruefe, ob Regex evtl. eine Endlosschleife verursacht.
        ReplacementCount count = mapSafety.get(strKey);
        if (count == null) {
          count = new ReplacementCount();
          mapSafety.put(strKey, count);
        }
        count.increment();
        // Each key may be replaced in at most ten passes; for a key "a" whose value is "[|[|a|]|]"
        // every pass brings the placeholder back, so the eleventh pass raises the count to 11 and
        // aborts with an exception instead of looping forever.
        if (count.getNumberOfReplacements() > 10) {
          throw new Exception("Replacement with the key '" + strKey + "' occured too often. May causes an infinity loop -> Aborting translation.");
        }

        // The markers are escaped and the key is quoted so that characters such as "." or "(" in a
        // key match literally, and quoteReplacement keeps "$" and "\" in the value from being read
        // as group references.
        String placeHolder = "\\[\\|\\[\\|" + Pattern.quote(strKey) + "\\|\\]\\|\\]";
        LOGGER.debug("Key: " + strKey);
        LOGGER.debug("Count: " + count.getNumberOfReplacements());
        strHTML = strHTML.replaceAll(placeHolder, Matcher.quoteReplacement(strValue));
      }
      else
        bolFinished = true;
    }

    //zurückgeben
    return strHTML;
  }

	/**
	 * Puts a fresh zero counter for each String key of the given properties, replacing any counter
	 * already stored for that key; entries whose key is not a String are skipped.
	 */
	protected static void addEntriesToGivenSafetyMap(Map<String, ReplacementCount> safetyMap, Properties properties) {
	  Map.Entry<Object, Object> currentSet;
	  String key;

	  for (Iterator<Map.Entry<Object, Object>> objExternLabelsPropertiesIterator = properties.entrySet().iterator(); objExternLabelsPropertiesIterator.hasNext();) {
	    currentSet = objExternLabelsPropertiesIterator.next();
	    if(!(currentSet.getKey() instanceof String))
	    	continue;

	    key = (String)currentSet.getKey();
	    safetyMap.put((String)key, new ReplacementCount());
	  }
	}

  /**
   * Builds the file name "properties_" plus the lowercased code plus ".xml" and hands it to
   * FileUtilities.loadProperties with the configuration directory and resource path.
   */
  public static Properties loadLanguage(String strLanguageCode) throws Exception {
    try {
      strLanguageCode = strLanguageCode != null ? strLanguageCode.toLowerCase() : "";

      String strLanguageFile = "properties_" + strLanguageCode + ".xml";

      return FileUtilities.loadProperties(ConfigDirectory.getPath(), ResourcePath, strLanguageFile);
    }
    catch(Exception e) {
      e.printStackTrace();

      // For a code longer than two characters, such as a full locale "de-at", the language is
      // derived through Translation.getLanguageFromLocale and the load is retried recursively; a
      // code of two or fewer characters ends with an exception.
      if(strLanguageCode.length() > 2) {
        //Keine Sprache für gesamten Locale vorhanden
        //Versuche Language aus Locale zu extrahieren
        strLanguageCode = Translation.getLanguageFromLocale(strLanguageCode);
        return loadLanguage(strLanguageCode);
      }

      throw new Exception("No language file for language '" + strLanguageCode + "' available.");
    }
  }

	/**
	 * Returns the cached Properties for the language unless the file in fileSystemPath is newer
	 * than the cache entry, in which case file system and classpath are read again and merged; the
	 * cache is keyed only by the language code, so calls with different folder paths share one
	 * entry.
	 */
	public static Properties loadProperties(String fileSystemPath, String strLanguageCode) throws Exception {
		//languageCode auf lowercase setzen
		strLanguageCode = strLanguageCode != null ? strLanguageCode.toLowerCase() : "";

		// Get Properties entry from Hashmap
		PropertiesEntry propertiesEntry;
		synchronized (objLanguageMap) {
			propertiesEntry = objLanguageMap.get(strLanguageCode);
		}

		Properties propertiesToReturn = null;
		long propertiesEntryLastCheck = -1;

		// Get Properties from file system
		String strLanguageFile = "properties_" + strLanguageCode + ".xml";
		String strFilePath = FileUtilities.combine(new File(fileSystemPath).getPath(), strLanguageFile);
		File fileFromFileSystem = new File(strFilePath);
		LOGGER.debug("Path of properties from file system: " + strFilePath);
		boolean propertiesFromFileSystemExists = fileFromFileSystem.exists();
		// File.lastModified gives 0 for a missing file, and exists() gates the comparison below,
		// so without a file on disk a cached entry is kept until the map is cleared.
		long propertiesFromFileSystemLastModified = fileFromFileSystem.lastModified();

		LOGGER.debug("Properties entry from map: " + propertiesEntry);
		if (propertiesEntry != null) {
			// Already cached
			propertiesToReturn = propertiesEntry.getProperties();
			propertiesEntryLastCheck = propertiesEntry.getLastChecked();
		}
		LOGGER.debug("Properties from map entry: " + propertiesToReturn);
		LOGGER.debug("LastChecked from map entry: " + new Date(propertiesEntryLastCheck));
		LOGGER.debug("Properties from file system exists: " + propertiesFromFileSystemExists);
		LOGGER.debug("Properties from file system last modified: " + new Date(propertiesFromFileSystemLastModified));

		// For example, an entry cached at time 1000 with a file modified at 1500 is reloaded,
		// while a file modified at 900 keeps the cached object.
		if (propertiesToReturn == null
				|| (propertiesFromFileSystemExists && propertiesFromFileSystemLastModified > propertiesEntryLastCheck)) {
			// Go to the file system again and get the Properties
			LOGGER.debug("Entry in map is NULL or outdated -> Load properties");

			Properties propertiesFileSystem = null;
			Properties propertiesClasspath = null;

			// Read Properties from filesystem

			try {
				// A missing or unreadable file is only reported on standard output, and the stack
				// trace is printed only when debug logging is on.
				propertiesFileSystem = loadPropertiesFromFileSystem(fileFromFileSystem);
			} catch (Exception e) {
				System.out.println(
						"FileTemplateCreator-Properties from file system with the path '" + fileSystemPath + "' not available");
				if (LOGGER.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			// Read Properties from Classpath

			try {
				propertiesClasspath = loadPropertiesFromClasspath(strLanguageFile);
			} catch (Exception e) {
				System.out.println("FileTemplateCreator-Properties from classpath not available");
				if (LOGGER.isDebugEnabled()) {
					e.printStackTrace();
				}
			}

			// Loading fails only when neither source yields properties; either one alone is
			// enough.
			if (propertiesClasspath == null && propertiesFileSystem == null) {
				// No properties available
				throw new Exception("No language file for language '" + strLanguageCode + "' available.");
			}

			// Merge the two properties!
			propertiesToReturn = mergeProperties(propertiesFileSystem, propertiesClasspath);

			// Cache Properties by mapping them to the new date
			synchronized (objLanguageMap) {
				// The current time, not the file's lastModified, is stored, and it is this value
				// the staleness check above compares against.
				PropertiesEntry propertiesEntryToPut = new PropertiesEntry(propertiesToReturn, new Date().getTime());
				LOGGER.debug("Property entry to put for key '" + strLanguageCode + "': " + propertiesEntryToPut);
				objLanguageMap.put(strLanguageCode, propertiesEntryToPut);
			}
		}
		return propertiesToReturn;
	}

	public static Properties loadPropertiesFromFileSystem(String fileSystemPath, String strLanguageFile)
			throws Exception {
		// Joins folder and file name through FileUtilities.combine, then reads the file as XML
		// properties.
		String strFilePath = FileUtilities.combine(new File(fileSystemPath).getPath(), strLanguageFile);
		return loadPropertiesFromFileSystem(new File(strFilePath));
	}

	public static Properties loadPropertiesFromFileSystem(File filePropertiesFromFileSystem) throws Exception {
		InputStream objPropertiesStream = readFileFromFileSystem(filePropertiesFromFileSystem);
		Properties objProperties = new Properties();
		// loadFromXML expects the Java properties XML format and throws on other content.
		objProperties.loadFromXML(objPropertiesStream);
		return objProperties;
	}

	public static Properties loadPropertiesFromClasspath(String strLanguageFile)
			throws Exception {
		// The resource name is ResourcePath combined with the language file name, looked up
		// through FileSystemUtil.
		String strResource = FileUtilities.combineResource(ResourcePath, strLanguageFile);
		InputStream objPropertiesStream = readFileFromClasspath(strResource);
		Properties objProperties = new Properties();
		objProperties.loadFromXML(objPropertiesStream);
		return objProperties;
	}

  /**
   * Extrahiere LanguageCode (zweibuchstabiger ISO-Code) von Locale (zB: 'de-AT').
   *
   * @param strLocale Locale
   * @return String
   */
  public static String getLanguageFromLocale(String strLocale) throws Exception {
    LOGGER.debug("getLanguageFromLocale: Locale=" + strLocale);
    // Returns the first two characters of any value with at least two characters, so "de-AT" gives
    // "de" and "de" gives "de"; null, empty and one-character values give null.
    if(strLocale != null && !strLocale.equals("")) {
      if(strLocale.length() >= 2) {
        String strLangaugeCode = strLocale.substring(0, 2);
        LOGGER.debug("getLanguageFromLocale: LanguageCode=" + strLangaugeCode);
        return strLangaugeCode;
      }
      else {
        if(strLocale.length() == 2) {
          //strLocale ist wohl schon eine Sprache
          LOGGER.debug("getLanguageFromLocale: LanguageCode/Locale=" + strLocale);
          return strLocale;
        }
        else
          return null;
      }
    }
    else {
      return null;
    }
  }

	/**
	 * Leere Cache. Dateien werden beim nächsten Request neu gelesen.
	 */
	public static void reloadLanguageProperties() throws Exception {
		// Clearing drops every cached language, including labels added by addLabelEntry, and the
		// next loadProperties or addLabelEntry reads the sources again.
		synchronized(objLanguageMap) {
			objLanguageMap.clear();
		}
	}

  //======================================
  //  Helpers
  //======================================
	/**
	 * Simple Bean, um IST-Anzahl der Ersetzungen zu zaehlen.
	 */
	protected static class ReplacementCount {
		/**
		 * Counts how often translateLabelsInHTML has replaced one key; one counter per key lives
		 * in a map local to each call.
		 */
		protected int numberOfReplacements = 0;

		public int getNumberOfReplacements() {
			return numberOfReplacements;
		}
		public void setNumberOfReplacements(int numberOfReplacements) {
			this.numberOfReplacements = numberOfReplacements;
		}

		public void increment() {
			numberOfReplacements++;
		}
		public void decrement() {
			numberOfReplacements--;
		}
		public void reset() {
			numberOfReplacements = 0;
		}
	}

  //==========================================
  //  InputStream-Helper
  //==========================================
	protected static InputStream readFileFromFileSystem(File objFile) throws Exception {
		// A stream is opened only for an existing file, and a missing file is reported as an
		// IOException naming its absolute path.
		InputStream objInStream = null;

    if(objFile.exists()) {
		  //Properties-Datei finden und einlesen
  		objInStream = new FileInputStream(objFile);
  	}

  	if(objInStream == null)
  		throw new IOException("Could not load file '" + objFile.getAbsoluteFile() + "'");

  	return objInStream;
  }

	protected static InputStream readFileFromClasspath(String strResource) throws Exception {
		InputStream objInStream = null;

		//Load properties file from classpath
		LOGGER.debug("readFileFromClasspath-ResourcePath: " + strResource);

		// A null stream from FileSystemUtil means the resource was not found and becomes an
		// IOException.
		objInStream = FileSystemUtil.streamFromResource(strResource);

  	if(objInStream == null)
  		throw new IOException("Resource '" + strResource + "' is not available.");

  	return objInStream;
  }

	/**
	 * Wenn vorhanden, werden erst die Properties aus dem Dateisystem uebernommen und fehlende Keys
	 * aus dem Classpath ergaenzt - ansonsten wird die Classpath-Version verwendet
	 */
	protected static Properties mergeProperties(Properties propertiesFileSystem, Properties propertiesClasspath)
	    throws InvalidPropertiesFormatException, IOException {

	  // File system values win and classpath values fill only keys the file lacks; file {title=A}
	  // and classpath {title=B, name=C} merge to {title=A, name=C}, and when the file gave nothing
	  // or an empty set the classpath properties are copied as they are.
	  LOGGER.debug("--mergeProperties--");

		Properties propertiesMerged = new Properties();

		boolean newEntries = false;
		if (propertiesFileSystem != null){
			LOGGER.debug("Language properties from FileSystem available");

			propertiesMerged.putAll(propertiesFileSystem);
		}

		if(propertiesClasspath != null) {
			LOGGER.debug("Language properties from Classpath available");

		  if (propertiesMerged.isEmpty()) {
		  	LOGGER.debug("Adding all language properties from Classpath, because no language properties from Jboss are available");

		  	propertiesMerged.putAll(propertiesClasspath);
		  } else {
		  	LOGGER.debug("Merging language properties, because language properties from FileSystem are available");

		  	//Gehe durch alle Keys/Tags
		  	for (Enumeration<?> en = propertiesClasspath.keys(); en.hasMoreElements();){
		  		// Keys are cast to String, which holds for properties read by loadFromXML.
		  		String key = (String)en.nextElement();
		  		LOGGER.debug("Property: " + key);

		  		if(!propertiesMerged.containsKey(key)) {
		  			LOGGER.debug("Is new -> adding it to the language properties");

		  			//Property fehlt -> die neue hinzufuegen
		  			propertiesMerged.put(key, propertiesClasspath.getProperty(key));
		  			newEntries = true;
		  		}
		  	}
		  }
		}

		LOGGER.debug("--mergeProperties END--");
		return propertiesMerged;
	}

	/**
	 * Simple bean to hold Properties-Object and date of last check.
	 */
	public static class PropertiesEntry {
		/**
		 * properties is the cached object handed out to callers, and lastChecked is the wall-clock
		 * time in milliseconds when it was cached, with -1 meaning no time was set.
		 */
		protected Properties properties = null;
		protected long lastChecked = -1;

		public PropertiesEntry() {
			this(null, -1);
		}

		public PropertiesEntry(Properties properties, long lastChecked) {
			this.properties = properties;
			this.lastChecked = lastChecked;
		}

		public Properties getProperties() {
			return properties;
		}
		public void setProperties(Properties properties) {
			this.properties = properties;
		}
		public long getLastChecked() {
			return lastChecked;
		}
		public void setLastChecked(long lastChecked) {
			this.lastChecked = lastChecked;
		}

		/**
		 * For debugging.
		 */
		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();

			// A negative time is printed as the raw number rather than formatted as a date.
			if(lastChecked > -1) {
				stringBuilder.append("LastChecked: " + new Date(lastChecked));
			}
			else {
				stringBuilder.append("LastChecked: " + lastChecked);
			}

			stringBuilder.append(" \n");
			stringBuilder.append("Properties: " + properties);

			return stringBuilder.toString();
		}
	}
}
