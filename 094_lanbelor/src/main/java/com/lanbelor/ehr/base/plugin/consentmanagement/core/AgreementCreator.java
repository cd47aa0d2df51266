package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translation.Translation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the language properties for the patient agreement and translates the label placeholders in HTML content.
 * It's a purely static class.
 */
public class AgreementCreator
{

    /**
     * Resolved once, when the class is loaded. loadLanguage looks for the agreement language files
     * under this directory.
     */
    public static final File		ConfigDirectory		= new File(SSysCfgImpl.instance().getCfgDirFor("PatientAgreement", "PatientAgreement").getAbsolutePath());
    public static final String		ResourcePath		= "com/lanbelor/patientagreement"; //$NON-NLS-1$

    /**
     * Cache of loaded language properties, keyed by the lower-cased language code. Reads and writes
     * lock on the map.
     */
    private static HashMap<String, Properties>	objLanguageMap  	= new HashMap<String, Properties>();

    private static Properties getCachedLanguage(String strLanguageCode)
    {
	synchronized (objLanguageMap)
	{
	    return objLanguageMap.get(strLanguageCode);
	}
    }

    /**
     * The label entry is added to the LanguageProperties for the given language.
     * @param strLanguageCode The language code, for which this new label entry is set.
     * @param strLabelKey The key of the new label entry. The reference (name) under which you can access the label. This value is the KEY when your search for the properties. It must NOT be null.
     * @param strLabelValue The value of the new label entry. This is the value of the property. It must NOT be null.
     * @return Returns TRUE, if the entry was successfully added. Otherwise FALSE.
     * @throws Exception If the strLabelKey == NULL or LabelValue == NULL an exception is thrown.
     */
    public static boolean addLabelEntry(String strLanguageCode, String strLabelKey, String strLabelValue) throws Exception
    {
	// An empty key or value is rejected the same way as null.
	if ((strLabelKey == null) || strLabelKey.equals("") || (strLabelValue == null) || strLabelValue.equals("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	{
	    throw new Exception("The key and value for the label entry must not be NULL."); //$NON-NLS-1$
	}

	// Lower-casing keeps the cache keys in line with loadLanguage, so "DE" and "de" share one
	// entry. A null code becomes the empty-string key.
	strLanguageCode = (strLanguageCode != null) ? strLanguageCode.toLowerCase() : ""; //$NON-NLS-1$
	Properties objLanguageProperties = getCachedLanguage(strLanguageCode);
	if (objLanguageProperties == null)
	{
	    try
	    {
		// A load failure makes this method return false instead of passing the exception on.
		objLanguageProperties = loadLanguage(strLanguageCode);
		if (objLanguageProperties == null)
		{
		    throw new Exception("Cannot load LanguageProperty for languageCode '" + strLanguageCode + "'."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		synchronized (objLanguageMap)
		{
		    objLanguageMap.put(strLanguageCode, objLanguageProperties);
		}
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
		return false;
	    }
	}

	// This changes the cached Properties object. Every later translation in this language sees the
	// label until reloadLanguageProperties clears the cache.
	objLanguageProperties.setProperty(strLabelKey, strLabelValue);

	return true;
    }

    /**
     * This method translates the uncompleted HTML-content into the appropriate language. The language is dependent on the LanguageCode.
     * It replaces all the placeholders (in the language file) with the corresponding translation. All values in default/in the HTML-document
     * will be overwritten.
     *
     * @param strHTML The HTML-content to be translated.
     * @param strTranslationLanguage The language, into which the HTML-content will be translated.
     * @return The translated HTML-content.
     */
    public static String translateLabelsInHTML(String strHTML, String strTranslationLanguage) throws Exception
    {
	return AgreementCreator.translateLabelsInHTML(strHTML, strTranslationLanguage, null);
    }

    /**
     * This method translates the uncompleted HTML-content into the appropriate language. The language is dependent on the LanguageCode.
     * It replaces all the placeholders (in the language file) with the corresponding translation. All values in default/in the HTML-document
     * will be overwritten.
     *
     * @param strHTML The HTML-content to be translated.
     * @param strTranslationLanguage The language, into which the HTML-content will be translated.
     * @param propertiesCustom Some custom replacements. This ones have a higher level than the ones from the language file.
     * @return The translated HTML-content.
     */
    public static String translateLabelsInHTML(String strHTML, String strTranslationLanguage, Properties propertiesCustom) throws Exception
    {
	if (strHTML == null)
	{
	    throw new Exception("HTML content is null. Cannot translate labels."); //$NON-NLS-1$
	}

	//Variables for avoiding infinity loops
	HashMap<String, ReplacementCount> mapSafety = new HashMap<String, ReplacementCount>();

	// Same key normalisation as addLabelEntry, so both methods share the same cache entries.
	strTranslationLanguage = (strTranslationLanguage != null) ? strTranslationLanguage.toLowerCase() : ""; //$NON-NLS-1$

	Properties propertiesLanguage = getCachedLanguage(strTranslationLanguage);

	//Okay, in the language map isn't such a language
	if (propertiesLanguage == null)
	{
	    //Load the language file
	    try
	    {
		propertiesLanguage = loadLanguage(strTranslationLanguage);
		//Is needed later (after the loading from the outside)
		synchronized (objLanguageMap)
		{
		    objLanguageMap.put(strTranslationLanguage, propertiesLanguage);
		}

	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
		// If the language cannot be loaded, the HTML is returned untranslated instead of an
		// exception being thrown.
		return strHTML;
	    }
	}

	//No properties are found
	if ((propertiesCustom == null) && (propertiesLanguage == null))
	{
	    throw new Exception("No properties found. Cannot translate lables."); //$NON-NLS-1$
	}

	//Translate the labels
	boolean bolFinished = false;
	// Placeholders have the form [|[|key|]|]. The start tag is 4 characters long, which is why the
	// key starts at intStartTagIndex + 4.
	String strStartTag = "[|[|"; //$NON-NLS-1$
	String strEndTag = "|]|]"; //$NON-NLS-1$
	int intStartTagIndex = -1;
	int intEndTagIndex = -1;
	String strKey = ""; //$NON-NLS-1$
	String strValue = null;

	while (bolFinished == false)
	{
	    // The search always starts at the beginning of the text. Each pass replaces every
	    // occurrence of one key, so the loop ends only when no start tag with a following end tag
	    // is left. A value that itself contains a placeholder is expanded on a later pass.
	    intStartTagIndex = strHTML.indexOf(strStartTag);

	    if (intStartTagIndex > -1)
	    {
		intEndTagIndex = strHTML.indexOf(strEndTag, intStartTagIndex);
		if (intEndTagIndex < 0)
		{
		    break;
		}
		// Example: in "a[|[|cda.name|]|]b" the start tag is at 1 and the end tag at 13, so the key
		// is the substring from 5 to 13, "cda.name".
		strKey = strHTML.substring((intStartTagIndex + 4), intEndTagIndex);

		//Each key is looked up on its own
		strValue = null;

		//Is there some custom translation?
		if ((propertiesCustom != null) && (propertiesCustom.isEmpty() == false))
		{
		    // Custom entries take precedence over the language file.
		    strValue = propertiesCustom.getProperty(strKey);
		}

		if (strValue == null)
		{
		    //Is there some translation?
		    strValue = propertiesLanguage.getProperty(strKey);
		}

		//Is there no translation or it is an empty string or the "translation" is exactly the same
		//> Display the key but without the cda identifer
		if ((strValue == null) || strValue.equals("") || strValue.equals(strKey)) //$NON-NLS-1$
		{
		    // Falls back to the key with every "cda." removed, e.g. "cda.patient.name" gives
		    // "patient.name". The placeholder is therefore still removed from the output.
		    strValue = strKey.replace("cda.", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Safety start code
		ReplacementCount count = mapSafety.get(strKey);
		if (count == null)
		{
		    count = new ReplacementCount();
		    mapSafety.put(strKey, count);
		}
		// Counts passes per key. The 11th pass for the same key aborts the translation, so a value
		// that brings back its own placeholder cannot loop forever.
		count.increment();

		//Max. number of replacements is reached --> throw exception
		//Could be caused by a infinity loop
		if (count.getNumberOfReplacements() > 10)
		{
		    throw new Exception("Replacement with the key '" + strKey + "' occured too often. May causes an infinity loop -> Aborting translation."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		//Safety end code

		//Now the replacement
		String placeHolder = "\\[\\|\\[\\|" + Pattern.quote(strKey) + "\\|\\]\\|\\]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		System.out.println("Key: " + strKey);			//$NON-NLS-1$
		System.out.println("Count: " + count.getNumberOfReplacements());//$NON-NLS-1$

		// strValue is quoted, so "$" and "\" in it are inserted literally.
		strHTML = strHTML.replaceAll(placeHolder, Matcher.quoteReplacement(strValue));

	    } //-- IF: intStartTagIndex
	    //There is no further replacement
	    else
	    {
		bolFinished = true;
	    }
	}

	return strHTML;
    }

    /**
     * Adds entries to the given "safety map"
     *
     * @param safetyMap The safety map, which was used to detect possible infinity loops in replacements
     * @param properties The properties, whose entries will be added to the safety map
     */
    protected static void addEntriesToGivenSafetyMap(Map<String, ReplacementCount> safetyMap, Properties properties)
    {
	// Only String keys get a counter. An existing counter for the same key is replaced, which
	// resets its count to zero.
	for(Map.Entry<Object, Object> currentSet: properties.entrySet())
	{
	    if(currentSet.getKey() instanceof String)
	    {
		String key = (String) currentSet.getKey();

		safetyMap.put(key, new ReplacementCount());
	    }
	}
    }

    /**
     * This method loads the special properties for the given language. For this the configuration-directory and the resource-path is used to load the file.
     * If this fails and the given code is longer than two characters, the language part is taken from it and the language is loaded via {@link Translation}.
     *
     * @param strLanguageCode The language code, for which the properties are loaded.
     * @return Returns the properties.
     * @see Translation#getLanguageFromLocale(String)
     */
    public static Properties loadLanguage(String strLanguageCode) throws Exception
    {
	try
	{
	    strLanguageCode = (strLanguageCode != null) ? strLanguageCode.toLowerCase() : ""; //$NON-NLS-1$

	    // Example: "de_DE" becomes "properties_de_de.xml", because the code was lower-cased first.
	    String strLanguageFile = "properties_" + strLanguageCode + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	    return FileUtilities.loadProperties(ConfigDirectory.getPath(), AgreementCreator.ResourcePath, strLanguageFile);
	}
	catch (Exception e)
	{
	    //The given language code may be an locale-string like de_DE
	    //Therefore the normal translation loading routine is invoked, which uses this
	    if (strLanguageCode.length() > 2)
	    {
		// Only codes longer than two characters get the Translation fallback. A two-letter code
		// with no file ends in an exception.
		strLanguageCode = Translation.getLanguageFromLocale(strLanguageCode);

		// This result comes from the general Translation loader, not from the agreement-specific
		// file.
		return Translation.loadLanguage(strLanguageCode);

	    }
	    else
	    {
		throw new Exception("No language file for language '" + strLanguageCode + "' available."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	}
    }

    /**
     * This method return the language part from the given locale. <br>
     * The method is pretty simple: only the first two characters are returned.
     * @param strLocale A string in the locale format, e.g. de_DE.
     * @return Return the language part of the locale, e.g. de. <br>
     * NULL is returned, if the strLocale is empty or NULL or the string-length is smaller than 2.
     * @throws Exception
     */
    public static String getLanguageFromLocale(String strLocale) throws Exception
    {
	// Returns the first two characters, e.g. "de_DE" gives "de". Returns null for null, empty or
	// one-character input.
	System.out.println("getLanguageFromLocale: Locale=" + strLocale); //$NON-NLS-1$

	if ((strLocale == null) || strLocale.equals("")) //$NON-NLS-1$
	{
	    return null;
	}

	String strLangaugeCode = null;

	//Potential language code
	if (strLocale.length() >= 2)
	{
	    strLangaugeCode = strLocale.substring(0, 2);
	    System.out.println("getLanguageFromLocale: LanguageCode=" + strLangaugeCode); //$NON-NLS-1$
	}
	else if (strLocale.length() == 2)
	{
	    System.out.println("getLanguageFromLocale: LanguageCode/Locale=" + strLocale); //$NON-NLS-1$
	    return strLocale;
	}
	else
	{
	    return null;
	}

	return strLangaugeCode;//End: strLangaugeCode
    }

    /**
     * This method forces the reloading of the properties from the corresponding files.
     * The map, in which the properties are filed, gets cleaned and all subsequent requests causes a load out of the file.
     */
    public static void reloadLanguageProperties() throws Exception
    {
	synchronized (objLanguageMap)
	{
	    // Labels added with addLabelEntry are lost here. The next lookup for each language reloads
	    // it from file.
	    objLanguageMap.clear();
	}
    }

    /**
     * This wrapper class saves the number of replacements.
     * The instance of this class are saved in a map, whereby the key of the map
     * is the name of the replaced value.
     */
    protected static class ReplacementCount
    {
	/**
	 * Number of passes for one key. The translation loop aborts once this exceeds 10.
	 */
	protected int numberOfReplacements = 0;

	public ReplacementCount()
	{

	}

	public int getNumberOfReplacements()
	{
	    return numberOfReplacements;
	}

	public void setNumberOfReplacements(int numberOfReplacements)
	{
	    this.numberOfReplacements = numberOfReplacements;
	}

	public void increment()
	{
	    numberOfReplacements++;
	}

	public void decrement()
	{
	    numberOfReplacements--;
	}

	public void reset()
	{
	    numberOfReplacements = 0;
	}
    }
}
