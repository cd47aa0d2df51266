package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.ehr.base.plugin.forms.data.SolvoVikSet;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstConfiguration;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;

import java.util.HashMap;

/**
 * Reads the form configuration and stores it in a HashMap to configure the forms of the
 * different CDA types.
 * 
 * 
 */
public class ConfigReader {
	
	private Configuration objConfiguration;
	/**
	 * This is a singleton, so only the Configuration passed to the first getInstance call is ever
	 * used.
	 */
	private static ConfigReader objConfigReader = null; // Instance of the class
	private HashMap<String, SolvoVikSet> objFormSetMap; // FormSetMap
	private SolvoVikSet objDefaultFormSet;
	private boolean bolShowComboboxConfiguration;
	
	/**
	 * Returns the instance of ConfigReader.
	 * 
	 * @param objConfiguration	The configuration of the form
	 * 
	 * @return					Instance of ConfigReader
	 */
	public static ConfigReader getInstance(Configuration objConfiguration) {
		// Later calls return the existing instance and ignore their argument, even a different
		// configuration.
		if (objConfigReader == null) {
			objConfigReader = new ConfigReader(objConfiguration);
		}
		return objConfigReader;
	}

	/**
	 * Reads the configuration of the different CDA form types and stores them in a HashMap.
	 * 
	 * @param objConfiguration	The form configuration different CDA form types in a HashMap
	 */
	private ConfigReader(Configuration objConfiguration) {
		this.objConfiguration = objConfiguration;
		this.objFormSetMap = new HashMap<String, SolvoVikSet>();
		// Each read catches its own ConfigurationException, so construction never fails. The map
		// may end up empty or partly filled, and the default set may be null.
		readFormSet();
		readDefaultFormSet();
		readComboboxConfiguration();
	}

	/**
	 * Reads the listed FormSet in the configuration file and stored them as FormSets in the objFormSetMap
	 */
	private void readFormSet() {
		// An exception from any entry stops the loop, and entries already stored stay in the map.
		try {
			
			ConfigEntry[] objConfigEntryArray = objConfiguration
					.getConfigEntriesContainingConfigElementWithKey(
							ConstConfiguration.PARENTS_General, ConstConfiguration.STR_FormType);
			// A null or empty result leaves the map empty, so every lookup falls back to the
			// default set.
			if (objConfigEntryArray != null && objConfigEntryArray.length > 0) {
				for (int i = 0; i < objConfigEntryArray.length; i++) {
					
					String strFormType = objConfigEntryArray[i]
							.getStringValue(ConstConfiguration.STR_FormType);

					boolean bolEnableFormArchiveButton = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableFormArchiveButton);

					boolean bolEnableAuthorSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableAuthorSection);

					boolean bolAddDataEnterer = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_AddDataEnterer);

					boolean bolEnableRecipientSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableRecipientSection);

					boolean bolEnableLegalAuthenticatorSection = false;
					
					boolean bolEnableAuthenticatorSection = false;

					boolean bolEnableParticipantSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableParticipantSection);

					boolean bolEnablePatientContactSection = false;
					
					boolean bolEnableDataEntererSection = false;

					boolean bolEnableInFulfillmentOfSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableInFulfillmentOfSection);

					boolean bolEnableDocumentationOfSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableDocumentationOfSection);

					boolean bolEnableEncounterSection = objConfigEntryArray[i]
							.getBooleanValue(ConstConfiguration.BOL_EnableEncounterSection);

					SolvoVikSet objFormSet = new SolvoVikSet(strFormType, false, bolEnableFormArchiveButton,
							bolEnableAuthorSection, bolAddDataEnterer, bolEnableRecipientSection,
							bolEnableLegalAuthenticatorSection, bolEnableAuthenticatorSection,
							bolEnableParticipantSection, bolEnablePatientContactSection,
							bolEnableDataEntererSection, bolEnableInFulfillmentOfSection,
							bolEnableDocumentationOfSection, bolEnableEncounterSection);

					// A duplicate FormType overwrites the earlier entry, so the last one in the
					// array wins.
					this.objFormSetMap.put(strFormType, objFormSet);
				}
			}
			
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the setting of the default FormSet in the configuration file and stored them as
	 * FormSets in the objDefaultFormSet
	 */
	private void readDefaultFormSet() {
		try {
			boolean bolEnableFormArchiveButton = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableFormArchiveButtonDefault);

			boolean bolEnableAuthorSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableAuthorSectionDefault);

			boolean bolAddDataEnterer = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_AddDataEntererDefault);

			boolean bolEnableRecipientSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableRecipientSectionDefault);

			boolean bolEnableLegalAuthenticatorSection = false;
			
			boolean bolEnableAuthenticatorSection = false;

			boolean bolEnableParticipantSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableParticipantSectionDefault);

			boolean bolEnablePatientContactSection = false;
			
			boolean bolEnableDataEntererSection = false;

			boolean bolEnableInFulfillmentOfSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableInFulfillmentOfSectionDefault);

			boolean bolEnableDocumentationOfSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableDocumentationOfSectionDefault);

			boolean bolEnableEncounterSection = this.objConfiguration.getBooleanValue(
					ConstConfiguration.PARENTS_General,
					ConstConfiguration.BOL_EnableEncounterSectionDefault);

			// This set is kept outside the map and is returned for any FormID that has no entry.
			objDefaultFormSet = new SolvoVikSet("default", false, bolEnableFormArchiveButton,
					bolEnableAuthorSection, bolAddDataEnterer, bolEnableRecipientSection,
					bolEnableLegalAuthenticatorSection, bolEnableAuthenticatorSection,
					bolEnableParticipantSection, bolEnablePatientContactSection,
					bolEnableDataEntererSection, bolEnableInFulfillmentOfSection,
					bolEnableDocumentationOfSection, bolEnableEncounterSection);
		} catch (ConfigurationException e) {
			e.printStackTrace();
			// If any default key is missing, no default set exists.
			objDefaultFormSet = null;
		}
	}
	
	/**
	 * Reads whether the country and language combobox shall be shown (true) or not (false).
	 * The value is read from the configuration of this instance.
	 */
	private void readComboboxConfiguration() {
		try {
			this.bolShowComboboxConfiguration = this.objConfiguration
					.getBooleanValue(ConstConfiguration.PARENTS_General,
							ConstConfiguration.BOL_ShowComboboxConfiguration);
		} catch (ConfigurationException e) {
			e.printStackTrace();
			this.bolShowComboboxConfiguration = false;
		}
	}

	/**
	 * Returns whether the country and language combobox shall be shown (true) or not (false).
	 * 
	 * @return	country and language combobox, True for show it
	 */
	public boolean showComboboxConfiguration() {
		return this.bolShowComboboxConfiguration;
	}

	/**
	 * Returns the FormSet from the FormSetMap for a specific FormID.
	 * 
	 * @param strFormID	The FormID of the FormSet
	 * 
	 * @return			The FormSet, or the default FormSet if none is configured for the FormID
	 */
	public SolvoVikSet getFormSet(String strFormID) {
		SolvoVikSet objFormSet;
		// HashMap.get accepts null, so a null FormID does not throw.
		objFormSet = this.objFormSetMap.get(strFormID);			
		if (objFormSet == null) {
			// This can still be null when the default section failed to load.
			objFormSet = this.objDefaultFormSet;
		}
		return objFormSet;
	}

	/**
	 * Returns the configuration.
	 * 
	 * @return	The configuration
	 */
	public Configuration getConfiguration() {
		return this.objConfiguration;
	}
}
