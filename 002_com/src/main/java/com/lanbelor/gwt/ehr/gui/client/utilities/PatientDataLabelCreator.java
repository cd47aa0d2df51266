package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.Date;
import java.util.List;

/**
 * Creates a <code>Label</code> widget with patient data. It can be configured multiple patient
 * attributes to be added to the label and to be returned as <code>SpiritLinkLabel</code> or 
 * <code>Label</code>.
 * <p />
 * Data which represent values from coded systems will be translated according the current selected
 * language.
 * <p />
 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener
 * @see com.melvitro.cldtoehr.pat.EhrPatientClientDto
 * @see com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel
 * @see com.google.gwt.user.client.ui.Label
 */
public class PatientDataLabelCreator implements LanguageChangeListener {
	
	/** List box instance for translated countries. */
	private static SpiritValueSetListBox countryListBox	= null;
	
	/** List box instance for translated states. */
	private static SpiritValueSetListBox stateListBox = null;
	
	/** List box instance for translated cities. */
	private static SpiritValueSetListBox cityListBox = null;
	
	/** The current <code>LanguageProperties</code> object. */
	private LanguageProperties language = null;
	
	
	/**
	 * Creates a new instance of <code>PatientDataLabelCreator</code>.
	 */
	public PatientDataLabelCreator() {
		
		// create value set list boxes for possible values which can occur in the patient data
		// label creator
		countryListBox = new SpiritValueSetListBox(CSDefinition.PatientDemographics, SchemeSetDefinition.Nationality);
		// These fields are static, so every instance shares the most recently created boxes, and
		// each new instance replaces them.
		stateListBox = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality);
		cityListBox = new SpiritValueSetListBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Cities);
	}
	
	
	/**
	 * Generate the patient header item labels.
	 * <p />
	 * @param patient_dto the <code>EhrPatientClientDto</code> object.
	 * @param dtoIndex the ids you want to display.
	 * @param isLinkLabel <code>true</code>to create it as a <code>SpiritLinkLabel</code>
	 * 					  otherwise <code>false</code>.
	 * @return the <code>Label</code> object with the patient data.
	 * @throws Exception if there was an exception on the creating process.
	 */
	public Label createLabel(final EhrPatientClientDto patient_dto, final String[] dtoIndex, 
							 final boolean isLinkLabel) throws Exception {
		
		// Every part is followed by a space, so a non-empty label ends with a trailing space.
		final StringBuffer buffer = new StringBuffer();
		
		if (dtoIndex != null) {
			for (int i = 0; i < dtoIndex.length; i++) {
				
				// Value shown in brackets
				if (dtoIndex[i].equals("8")) {
					
					// Each numeric index is parsed with new Integer, so it must be a decimal
					// string.
					final Object value = patient_dto.getValue(new Integer(dtoIndex[i]));
					
					if (value != null) {
						buffer.append( "(" + value + ") " );
					
					}
					
				} else if (dtoIndex[i].equals("20")) { // Birthdate
					
					final String birthdate = EhrDateTimeFormater.parseDate(patient_dto.getBirthdate());
					
					if (birthdate != null) {
						buffer.append( birthdate + " " );
					
					}
				} else if (dtoIndex[i].equals("28")) { // Country
					
					final Object value = patient_dto.getValue(new Integer(dtoIndex[i]));
					if (value != null) {
						
						final String countryCode = value.toString();
						// Clearing the selection first makes a code that is not in the list give a
						// null label. That shows the raw code instead of the previous patient's
						// translation.
						countryListBox.setSelectedIndex(-1);	// Because we use the same listbox the selected index have be cleared
						countryListBox.setSelectedValue(countryCode);
						
						final String translatedCountry = countryListBox.getSelectedLabel();
						
						if (translatedCountry == null) {
							buffer.append( countryCode + " ");
						
						} else {	// if there was a translation set the country label as country name
							buffer.append( translatedCountry + " ");
						}
						
					}
					
				} else if (dtoIndex[i].equals("26")) { // State
					
					final Object value = patient_dto.getValue(new Integer(dtoIndex[i]));
					if (value != null) {
						
						final String stateCode = value.toString();
						stateListBox.setSelectedIndex(-1);	// Because we use the same listbox the selected index have be cleared
						stateListBox.setSelectedValue(stateCode);
						
						final String translatedState = stateListBox.getSelectedLabel();
						
						if (translatedState == null) {
							buffer.append( stateCode + " ");
						
						} else {	// if there was a translation set the state label as state name
							buffer.append( translatedState + " ");
						}
						
					}
					
				} else if (dtoIndex[i].equals("25")) { // City
					
					final Object value = patient_dto.getValue(new Integer(dtoIndex[i]));
					if (value != null) {
						
						final String cityCode = value.toString();
						cityListBox.setSelectedIndex(-1);	// Because we use the same listbox the selected index have be cleared
						cityListBox.setSelectedValue(cityCode);
						
						final String translatedCity = cityListBox.getSelectedLabel();
						
						if (translatedCity == null) {
							buffer.append( cityCode + " ");
						
						} else {	// if there was a translation set the city label as city name
							buffer.append( translatedCity + " ");
						}
						
					}
					
				} else if (dtoIndex[i].equalsIgnoreCase("patient.age")) { // Age 
					
					try {
						
						final Date now = new Date();
						// An unparseable or missing birthdate throws, and the catch below skips
						// only the age part.
						final Date birthdate = EhrDateTimeFormater.parseDateString(patient_dto.getBirthdate());
						
						// Calculate Age
						int age = now.getYear() - birthdate.getYear();
						
						// The age is one less if this year's birthday has not come yet. For
						// example, born in June of year Y and now in May of year Y+30 gives 30 - 1
						// = 29.
						if (now.getMonth() < birthdate.getMonth() ) {
							age --;
						
						} else if (now.getMonth() == birthdate.getMonth()) {
							if ( now.getDate() < birthdate.getDate() ) {
								age --;
							}
							
						}
						
						// Language items
						if (language != null) {
							
							// Ages 0 and 1 use the singular key. A negative age appends nothing
							// but the space.
							if (age > 1) { // If more than one year
								buffer.append(language.getString("patient.data.age.years", new String [] {age + ""}));
							
							} else if (age == 1) {	// If one year
								buffer.append(language.getString("patient.data.age.year", new String [] {age + ""}));
								
							} else if (age == 0) {
								buffer.append(language.getString("patient.data.age.year", new String [] {age + ""}));
								
							}
						
						} else {
							// Before any language is received, the age is shown as "<n> a".
							buffer.append(age + " a");
						}
						
						buffer.append(" ");
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else if (dtoIndex[i].equalsIgnoreCase("ID")) { // id
					
					if (patient_dto.getLocalPIPID() != null) {
						buffer.append( patient_dto.getLocalPIPID().getPatientID() + " " );
					
					}
					
				} else if (dtoIndex[i].equalsIgnoreCase("XDS.ID")) { // xds id
					
					if (patient_dto.getXDSPIDForSubmit() != null) {
						buffer.append( patient_dto.getXDSPIDForSubmit().getPatientID() + " " );
					
					}
					
				} else if (dtoIndex[i].equalsIgnoreCase("REGIONAL.ID")) { // regional id
					
					if (patient_dto.getREGPIDs() != null && patient_dto.getREGPIDs().size() != 0) {
						buffer.append( patient_dto.getREGPIDs().get(0).getPatientID() + " " );
					
					}
					
				} else if (dtoIndex[i].equalsIgnoreCase("IDENTITY.DOMAIN")) { // identity domain
					// nothing is displayed for the identity domain
				} else {
					
					// An entry longer than two characters is matched against each PID's domain
					// authority universal ID. The patient ID of every matching PID is appended.
					if (dtoIndex[i].length() > 2) { // prakt. an dieser stelle sollte der eintrag die domain_uid sein
						
						final List<EhrPIDClientDto> pids = patient_dto.getPid();
						
						if (pids != null) {
							
							for(EhrPIDClientDto pid : pids) {
								
								final EhrDomainClientDto domain = pid.getDomain();
								
								if (domain != null) {
									
									String uid = domain.getAuthUniversalID();
									
									if (uid.equals(dtoIndex[i])) {
										buffer.append( pid.getPatientID() + " ");
									}
								}
							}
						}
						
					} else {
						
						// An entry of one or two characters that is not numeric throws
						// NumberFormatException out of createLabel.
						final Object value = patient_dto.getValue(new Integer(dtoIndex[i]));
						if (value != null) {
							buffer.append( value + " " );
						}
					}
				}
			}
		}
		
		Label label = null;
		
		if (isLinkLabel) {
			label = new SpiritLinkLabel(buffer.toString()); 
		
		} else {
			label = new Label(buffer.toString());
			// Only the plain label gets the "label_normal" style.
			label.setStyleName("label_normal");
		}
		
		return label;
	}
	
	/**
	 * If the system language was initialized this method is called.
	 * All <code>SpiritValueSetListBox</code> instances need to be translated
	 * and to reinitialize the language.
	 * 
	 * @param selectedLanguageCode is the language code of the current logged in user.
	 * @param direction is the direction of the language from the current logged in user.
	 * @param languageProperties is the <code>LanguageProperties</code> object.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		
		// The language is stored for the age text. The shared boxes reload their codes in the new
		// language.
		this.language = languageProperties;
		
		if (countryListBox != null) {
			countryListBox.changeLanguage(selectedLanguageCode);
		}
		
		if (stateListBox != null) {
			stateListBox.changeLanguage(selectedLanguageCode);
		}
		
		if (cityListBox != null) {
			cityListBox.changeLanguage(selectedLanguageCode);
		}
	}
	
	
	
	/**
	 *  If the user has changed the system language this method is called.
	 * All <code>SpiritValueSetListBox</code> instances need to be translated
	 * and to reinitialize the language.
	 * 
	 * @param selectedLanguageCode is the language code of the current logged in user.
	 * @param direction is the direction of the language from the current logged in user.
	 * @param languageProperties is the <code>LanguageProperties</code> object.
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties languageProperties) {
		
		this.language = languageProperties;
		
		if (countryListBox != null) {
			countryListBox.changeLanguage(selectedLanguageCode);
		}
		
		if (stateListBox != null) {
			stateListBox.changeLanguage(selectedLanguageCode);
		}
		
		if (cityListBox != null) {
			cityListBox.changeLanguage(selectedLanguageCode);
		}
	}
}
