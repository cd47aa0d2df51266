package com.lanbelor.gwt.patient.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.addins.client.combobox.events.SelectItemEvent;
import gwt.material.design.addins.client.combobox.events.UnselectItemEvent;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Composite} for displaying the address data block
 */
public class PatientDataAddress extends Composite implements LanguageListener{
	
	protected static PatientDataAddressUiBinder uiBinder = GWT.create(PatientDataAddressUiBinder.class);
	
	protected PatientDataResource resources;
	
	protected LanguageEvent language;

	/**
	 * Each of the country, state and city Divs holds either its combo box or its text box. The
	 * code swaps them depending on whether a code list is available.
	 */
	@UiField
	Div country;
	SpiritValueSetMaterialComboBox countryComboBox;
	MaterialTextBox countryTextBox;
	
	@UiField
	Div state;
	SpiritValueSetMaterialComboBox stateComboBox;
	MaterialTextBox stateTextBox;
	
	@UiField
	Div city;
	SpiritValueSetMaterialComboBox cityComboBox;
	MaterialTextBox cityTextBox;
	
	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeader;
	
	@UiField
	protected MaterialTextBox textBoxPostalCode;
	@UiField
	protected MaterialTextBox textBoxStreet;

	/**
	 * Constructor
	 */
	public PatientDataAddress() {
		this(GWT.create(PatientDataResource.class));
	}
	
	/**
	 * Constructor
	 * 
	 * @param resources Resources for updating the UI
	 */
	public PatientDataAddress(PatientDataResource resources) {
		this.resources = resources;
		this.resources.gss().ensureInjected();

		PatientDataResource.INSTANCE.gss().ensureInjected();
		
		//initialize countries ComboBox
		countryComboBox = new SpiritValueSetMaterialComboBox(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Countries);
		// Selecting a country reloads the states filtered by it and empties the city, since a city
		// chosen under the old country no longer fits.
		countryComboBox.addSelectionHandler(new SelectItemEvent.SelectComboHandler<Code>() {
			@Override
			public void onSelectItem(SelectItemEvent<Code> event) {
				
				//get selected country
				Code selectedCountry = countryComboBox.getSingleValue();
				
				//load states of selected country if there is one
				if(selectedCountry != null && selectedCountry.getCode() != null) {
					loadState(selectedCountry.getCode(), null);
					clearCity();
				}else {
					clearState();
					clearCity();
				}
			}
		});
		
		// Removing the country resets both state and city to empty text boxes.
		countryComboBox.addRemoveItemHandler(new UnselectItemEvent.UnselectComboHandler<Code>() {
			@Override
			public void onUnselectItem(UnselectItemEvent<Code> event) {
				countryComboBox.close();
				clearState();
				clearCity();
			}
		});
		
		//To handle the loading of the country data
		countryComboBox.setSpiritValueSetListener(new SpiritValueSetListener() {
			// Runs after the country list has loaded. With no codes, the free-text box replaces
			// the combo box and shows the code that was meant to be preselected.
			@Override
			public void onInitializationFinished(List<Code> codes) {
				if(codes == null || codes.size() == 0) {
					//There is no country list
					country.remove(countryComboBox);
					country.add(countryTextBox);
					countryTextBox.setText(countryComboBox.getSelectedCodesAfterLoading() == null ? "" : countryComboBox.getSelectedCodeAfterLoading());
				}else {
					//There is a country list
					country.remove(countryTextBox);
					country.add(countryComboBox);
				}
			}
		});

		//Initialize states ComboBox
		stateComboBox = new SpiritValueSetMaterialComboBox();
		stateComboBox.addSelectionHandler(new SelectItemEvent.SelectComboHandler<Code>() {
			// The city list is filtered by both the country code and the state code.
			@Override
			public void onSelectItem(SelectItemEvent<Code> event) {
				
				//get selected country and state
				Code selectedCountry = countryComboBox.getSingleValue();
				Code selectedState = stateComboBox.getSingleValue();
				
				//load city of selected country and state if there is one
				if(selectedState != null && selectedState.getCode() != null) {	
					
					loadCity(selectedCountry.getCode(), selectedState.getCode(), null);
				}else {
					clearCity();
				}
			}
		});
		
		stateComboBox.addRemoveItemHandler(new UnselectItemEvent.UnselectComboHandler<Code>() {
			@Override
			public void onUnselectItem(UnselectItemEvent<Code> event) {
				stateComboBox.close();
				clearCity();
			}
		});
		
		//To handle the loading of the state data
		stateComboBox.setSpiritValueSetListener(new SpiritValueSetListener() {
			// An empty state list makes state and city fall back to text boxes. The state code
			// requested before loading is then shown as text.
			@Override
			public void onInitializationFinished(List<Code> codes) {
				if(codes == null || codes.size() == 0) {
					//There is no state list
					clearState();
					clearCity();
					stateTextBox.setText(stateComboBox.getSelectedCodeAfterLoading() == null ? "" : stateComboBox.getSelectedCodeAfterLoading());
				}else {
					//There is a state list
					state.remove(stateTextBox);
					state.add(stateComboBox);
				}
			}
		});
		
		//Initialize cities ComboBox
		cityComboBox = new SpiritValueSetMaterialComboBox();
		
		cityComboBox.setSpiritValueSetListener(new SpiritValueSetListener() {
			// An empty city list falls back to the text box and shows the city code requested
			// before loading.
			@Override
			public void onInitializationFinished(List<Code> codes) {
				if(codes == null || codes.size() == 0) {
					//There is no city list
					clearCity();
					cityTextBox.setText(cityComboBox.getSelectedCodeAfterLoading() == null ? "" : cityComboBox.getSelectedCodeAfterLoading());
				}else {
					//There is a city list
					city.remove(cityTextBox);
					city.add(cityComboBox);
				}
			}
		});
		
		// These are created before the initial inputs are added below. The load listeners above
		// also refer to them.
		countryTextBox = new MaterialTextBox();
		stateTextBox = new MaterialTextBox();
		cityTextBox = new MaterialTextBox();
				
		// The Div fields are bound only here, so adding inputs into them must come after this
		// call.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		//Adds the initial input elements to the UI
		country.add(countryComboBox);
		state.add(stateTextBox);
		city.add(cityTextBox);
	}
	
	/**
	 * Validates entered data
	 * 
	 * @return True if validation has no errors, false otherwise
	 */
	public boolean validateData() {
		// No address rules exist, so this always returns true.
		boolean isValid = true;
		
		return isValid;
	}
	
	/**
	 * Sets the {@link EhrPatientClientDto} and updates the UI
	 * 
	 * @param patient The {@link EhrPatientClientDto} to use for the update
	 */
	public void setPatient(EhrPatientClientDto patient) {
		// Clearing first resets state and city to text boxes, so each branch below only swaps in
		// what it needs.
		clearData();
		
		if(patient == null)
			return;

		// When the combo box accepts the patient's country code, states and cities are loaded as
		// lists with the patient's values preselected. Otherwise all three values are shown as
		// free text.
		if(countryComboBox.setSelectedCode(patient.getCountry())) {
			country.remove(countryTextBox);
			country.add(countryComboBox);
			if(patient.getState() != null) {
				loadState(patient.getCountry(), patient.getState());
				if(patient.getCity() != null) {
					loadCity(patient.getCountry(),patient.getState(), patient.getCity());
				}else {
					cityTextBox.setText(patient.getCity() == null ? "" : patient.getCity());
				}
			}else {
				loadState(patient.getCountry(), null);
				stateTextBox.setText(patient.getState() == null ? "" : patient.getState());
				cityTextBox.setText(patient.getCity() == null ? "" : patient.getCity());
			}
		}else {
			// A non-empty country that the combo box did not accept is shown as text. An empty one
			// keeps the combo box so a new country can be picked.
			if(patient.getCountry() != null && patient.getCountry().length() != 0) {	
				country.remove(countryComboBox);
				country.add(countryTextBox);
			}else {
				country.remove(countryTextBox);
				country.add(countryComboBox);
			}
			countryTextBox.setText(patient.getCountry() == null ? "" : patient.getCountry());
			stateTextBox.setText(patient.getState() == null ? "" : patient.getState());
			cityTextBox.setText(patient.getCity() == null ? "" : patient.getCity());
		}
		
		// Postal code and street are plain text in every case.
		textBoxPostalCode.setText(patient.getZip());
		textBoxStreet.setText(patient.getStreetAddress());
	}

	/**
	 * Update language information based on the provided {@link LanguageEvent}.
	 * It will update the input fields information messages in the actual selected language.
	 * 
	 * @param languageEvent {@link LanguageEvent} containing the new language information
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if(languageEvent != null) {
			// Stored so that later loadState and loadCity calls can use the current language code.
			language = languageEvent;
			
			collapsibleHeader.setText(language.getLanguageProperties().getString("patient.address.data"));
			
			countryTextBox.setLabel(language.getLanguageProperties().getString("patient.country"));
			countryComboBox.setLabel(language.getLanguageProperties().getString("patient.country"));
			countryComboBox.changeLanguage(language.getLanguageCode());
			
			stateTextBox.setLabel(language.getLanguageProperties().getString("patient.state"));
			stateComboBox.setLabel(language.getLanguageProperties().getString("patient.state"));
			stateComboBox.changeLanguage(language.getLanguageCode());
			
			cityTextBox.setLabel(language.getLanguageProperties().getString("patient.city"));
			cityComboBox.setLabel(language.getLanguageProperties().getString("patient.city"));
			cityComboBox.changeLanguage(language.getLanguageCode());
			
			textBoxPostalCode.setLabel(language.getLanguageProperties().getString("patient.zipcode"));
			textBoxStreet.setLabel(language.getLanguageProperties().getString("patient.street"));
		}
	}
	
	/**
	 * Removes current state selection, clears the text field, resets code system, scheme system and filter and replaces the state combo box with a text field.
	 */
	private void clearState() {
		stateTextBox.clear();
		stateComboBox.clear();
		stateComboBox.setCodeSystem(null);
		stateComboBox.setSchemeSystem(null);
		stateComboBox.setFilter(null);
		state.remove(stateComboBox);
		state.add(stateTextBox);
	}
	
	/**
	 * Removes current city selection, clears the text field, resets code system, scheme system and filter and replaces the city combo box with a text field.
	 */
	private void clearCity() {
		cityTextBox.clear();
		cityComboBox.clear();
		cityComboBox.setCodeSystem(null);
		cityComboBox.setSchemeSystem(null);
		cityComboBox.setFilter(null);
		city.remove(cityComboBox);
		city.add(cityTextBox);
	}
	
	/**
	 * Loads a list of states from the selected country
	 * @param selectedCountry country in which the states belongs
	 * @param selectedState state to pre-selected in the list
	 */
	private void loadState(String selectedCountry, String selectedState) {
		stateComboBox.setCodeSystem(CSDefinition.GeoAdminUnits);
		stateComboBox.setSchemeSystem(SchemeSetDefinition.Municipality);
		Map<String, String> filter = new HashMap<String, String>();
		if(selectedCountry != null) {
			// Both the state and city lists filter the country under the key "state". For example,
			// loadCity("A", "B", c) sets the filter {state=A, municipality=B}.
			filter.put("state", selectedCountry);
		}
		stateComboBox.setFilter(filter);
		// The preselected code is applied once the list arrives. Null selects nothing.
		stateComboBox.setSelectedCodeAfterLoading(selectedState);
		// Skipped until a language event has arrived. onLanguageChange passes the language code to
		// this combo box later.
		if(language != null) {
			stateComboBox.changeLanguage(language.getLanguageCode());
		}
	}
	
	/**
	 * Loads a list of cities from the selected state belonging to the selected country
	 * @param selectedCountry country in which the state belongs
	 * @param selectedState state in which the city belongs
	 * @param selectedCity city to pre-selected
	 */
	private void loadCity(String selectedCountry, String selectedState, String selectedCity) {
		cityComboBox.setCodeSystem(CSDefinition.GeoAdminUnits);
		cityComboBox.setSchemeSystem(SchemeSetDefinition.Cities);
		Map<String, String> filter = new HashMap<String, String>();
		if(selectedCountry != null) {
			filter.put("state", selectedCountry);
		}
		if(selectedState != null) {
			filter.put("municipality", selectedState);
		}
		cityComboBox.setFilter(filter);
		cityComboBox.setSelectedCodeAfterLoading(selectedCity);
		if(language != null) {
			cityComboBox.changeLanguage(language.getLanguageCode());
		}
	}
	
	/**
	 * Clears the UI
	 */
	public void clearData() {
		// Passing null deselects the country. State and city then go back to empty text boxes.
		countryComboBox.setSelectedCode(null);
		countryTextBox.clear();
		clearState();
		clearCity();
		textBoxPostalCode.clear();
		textBoxStreet.clear();
	}
	
	/**
	 * Extracts entered data and creates a {@link EhrPatientClientDto} with it
	 * 
	 * @param patient An existing {@link EhrPatientClientDto} to add any additional informaion from the UI
	 * @return A {@link EhrPatientClientDto} with the entered data from the UI
	 */
	public EhrPatientClientDto populatePatient(EhrPatientClientDto patient) {
		// A null patient is returned unchanged.
		if(patient != null) {
			
			// A combo box selection takes precedence over the text box, and its code is stored
			// rather than a display text. Typed text is trimmed.
			String country = countryComboBox.getSingleValue() == null ? countryTextBox.getText().trim() : countryComboBox.getSingleValue().getCode();
			String state = stateComboBox.getSingleValue() == null ? stateTextBox.getText().trim() : stateComboBox.getSingleValue().getCode();
			String city = cityComboBox.getSingleValue() == null ? cityTextBox.getText().trim() : cityComboBox.getSingleValue().getCode();
			
			patient.setCountry(UtilPatientData.getValidString(country));
			patient.setState(UtilPatientData.getValidString(state));
			patient.setCity(UtilPatientData.getValidString(city));
			patient.setStreetAddress(UtilPatientData.getValidString(textBoxStreet.getText()));
			patient.setZip(UtilPatientData.getValidString(textBoxPostalCode.getText()));
		}
		
		return patient;
	}
	
	/**
	 * Enables/Disables the UI
	 * 
	 * @param enable If the UI is enabled or disabled
	 */
	public void enable(boolean enable) {
		// Both variants of each input are toggled, because either one may be on screen at the
		// time. readOnly does the same.
		countryComboBox.setEnabled(enable);
		countryTextBox.setEnabled(enable);
		stateComboBox.setEnabled(enable);
		stateTextBox.setEnabled(enable);
		cityComboBox.setEnabled(enable);
		cityTextBox.setEnabled(enable);
		textBoxPostalCode.setEnabled(enable);
		textBoxStreet.setEnabled(enable);
	}
	
	/**
	 * Makes the UI read-only
	 * 
	 * @param readOnly If the UI is read-only
	 */
	public void readOnly(boolean readOnly) {
		countryComboBox.setReadOnly(readOnly);
		countryTextBox.setReadOnly(readOnly);
		stateComboBox.setReadOnly(readOnly);
		stateTextBox.setReadOnly(readOnly);
		cityComboBox.setReadOnly(readOnly);
		cityTextBox.setReadOnly(readOnly);
		textBoxPostalCode.setReadOnly(readOnly);
		textBoxStreet.setReadOnly(readOnly);
	}
	
	interface PatientDataAddressUiBinder extends UiBinder<IsWidget, PatientDataAddress> {}
}
