/*
 * Builds a GWT patient search form from configuration and turns the values entered into a patient
 * search request. createSearch fills a standard grid from the "Search Fields" and "ID Domain"
 * entries, and can add a hidden advanced grid that a clickable label shows and hides. Each row
 * holds a TranslatableLabel in column 0 and an input widget in column 1, and every other method
 * walks both grids by that layout. getSearchArguments runs four stages in order: at least one
 * value, then length and format, then the mandatory field sets, then mapping onto an
 * EhrPatientClientDto. The country, state and city widgets are shared and chained, and the
 * language callbacks store the properties that the warnings and labels read.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_CodeSystem;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.ConfigNode;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestion;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.widget.date.SpiritDatePicker;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used as a grid of its own: row 0 holds the standard search and createAdvancedSearch adds row 1
 * for the advanced grid. getBasicConfiguration and getConfiguration come from the SearchFilter
 * superclass. createSearch must run before setFocus, clearSearchArguments, getSearchArguments or
 * enableSearchArguments, because they read gridStandardSearch without a null check.
 */
public class SearchFilterBuilder extends SearchFilter{
	

	private SpiritDatePicker birthDatePicker = null;
	private GenderListBox listBoxGender = null;
	private CountryListBox listBoxCountry = null;
	private StateListBox listBoxState = null;
	/**
	 * Row in the standard grid that holds the city box, or -1 if the city field ("25") is not in
	 * the standard list; initializeCitySuggest uses it to put a new box in place.
	 */
	private int cityStandardRow = -1;
	/**
	 * Same as cityStandardRow for the advanced grid; it is only used when the standard grid has no
	 * city row.
	 */
	private int cityAdvancedRow = -1;
	/**
	 * Replaced by a new instance each time the state or country changes, so a reference kept from
	 * before that points at a box that is no longer shown.
	 */
	private CitySuggestBox suggestBoxCity = null;
	private IdentityDomainListBox listBoxIdentityDomain = null;
	private Grid gridStandardSearch = null;
	private Label advancedLabel = null;
	private Grid gridAdvancedSearch = null;
	/**
	 * Country passed to createSearch; it filters the state list and is written into the request
	 * after all widgets are mapped.
	 */
	private String country = null;
	/**
	 * Each entry carries one "Mandatory Fields" set. A single entry marks labels with an asterisk
	 * and gets a warning that names the field. Several entries act as alternatives, and any one
	 * complete set is enough.
	 */
	private ConfigEntry[] mandatoryEntries = null;
	private String selectedLanguageCode = null;
	private HasDirection.Direction direction = null;
	/**
	 * Null until onLanguageInitialRecieve or onLanguageChange runs; the warning popups and the
	 * error texts of TextField and ClassifiedID read it.
	 */
	private LanguageProperties language = null;
	private Logger logger = Logger.getLogger(this.getClass().toString());

	
	/**
	 * The date picker, list boxes and city box are built once here and then placed in whichever
	 * grid lists their field. Setting a GWT widget into a second cell moves it, so a field listed
	 * in both grids ends up only in the one placed last.
	 */
	public SearchFilterBuilder(BasicConfiguration basicConfiguration, Configuration portalConfiguration) throws Exception {
		super(basicConfiguration, portalConfiguration);
		this.clear();
		
		birthDatePicker = new SpiritDatePicker(true, false, true);
		listBoxGender  = new GenderListBox();
		listBoxCountry  = new CountryListBox();
		// Starts without a country filter; createStandardSearch or createAdvancedSearch calls
		// change(country) when the state field is configured.
		listBoxState = new StateListBox(null);
		// An oracle with a null country never answers a non-empty query, so this first box gives
		// no suggestions until a state change builds a new one.
		suggestBoxCity = new CitySuggestBox(new CitySuggestOracle(null, null));
		// Its items arrive later through DomainsRequest. Its item count when createSearch runs
		// decides whether an IDENTITY.DOMAIN row is kept.
		listBoxIdentityDomain = new IdentityDomainListBox();
	}
	
	
	
	public void createSearch(ConfigNode configurationNode, String country) throws Exception {
		// createStandardSearch may also resize this widget and put the advanced grid into row 1,
		// below this cell.
		this.setWidget(0, 0, createStandardSearch(configurationNode, country));
	}
	
	
	
	private Grid createStandardSearch(ConfigNode configurationNode, String country) throws Exception{
		// Kept for the state filter and for the country that getSearchArguments writes into the
		// request.
		this.country = country;
		// Starts empty and grows one two-column row per field.
		gridStandardSearch = new Grid(0,0);
		String[] searchFields = null;
		// Each configuration read is guarded on its own, so a missing key leaves only that array
		// null and its section is skipped.
		try{
			searchFields 
				= configurationNode.getStringMultiValue(null, "Search Fields");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String[] advancedFields = null;
		try{
			advancedFields 
				= configurationNode.getStringMultiValue(null, "Advanced Search Fields");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ConfigEntry[] idFields = null; 
		try{
			idFields 
				= configurationNode.getConfigEntriesContainingConfigElementWithKey(null, "ID Domain");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		ConfigEntry mandatory = null;
		try{
			mandatoryEntries 
				= configurationNode.getConfigEntriesContainingConfigElementWithKey(null, "Mandatory Fields");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// A label is marked mandatory only when exactly one mandatory entry exists; with several
		// entries mandatory stays null and no label gets an asterisk.
		if(mandatoryEntries != null && mandatoryEntries.length == 1){
			mandatory = mandatoryEntries[0];
		}
			
		// Field ids follow the keys in getDtoLabel: "20" birth date, "21" sex, "28" country, "26"
		// state and "25" city get the shared widgets; the other ids get new text or ID boxes.
		if(searchFields != null && searchFields.length != 0){
			for(int i = 0; i < searchFields.length; i++){
				// The row count is read before resizing, so it is the index of the new row; for
				// example, a count of 3 resizes to 4 rows and fills row 3.
				int rows = gridStandardSearch.getRowCount();
				gridStandardSearch.resize(rows + 1, 2);
				gridStandardSearch.setWidget(rows, 0, new TranslatableLabel(getDtoLabel(searchFields[i]), searchFields[i], mandatory));
				if(searchFields[i].equals("20")){
					gridStandardSearch.setWidget(rows, 1, birthDatePicker);
				}else if(searchFields[i].equals("21")){
					gridStandardSearch.setWidget(rows, 1, listBoxGender);
				}else if(searchFields[i].equals("28")){
					gridStandardSearch.setWidget(rows, 1, listBoxCountry);
				}else if(searchFields[i].equals("26")){
					// Filters the state list by the form's country before it is shown; this also
					// builds a new city box.
					listBoxState.change(country);
					gridStandardSearch.setWidget(rows, 1, listBoxState);
				}else if(searchFields[i].equals("25")){
					// Remembers where the city box sits so initializeCitySuggest can swap in a new
					// box at this row.
					cityStandardRow = rows;
					gridStandardSearch.setWidget(rows, 1, suggestBoxCity);
				}else if(searchFields[i].equals("ID")){
					gridStandardSearch.setWidget(rows, 1, new PatientID(searchFields[i]));
				}else if(searchFields[i].equals("REGIONAL.ID")){
					// The regional domain comes from the basic configuration. Without one the row
					// just added is removed, and the next field reuses the same row index.
					RegionalID regionalID = new RegionalID(searchFields[i]);
					String domain = regionalID.getDomain();
					if(domain != null && domain.length() != 0){
						gridStandardSearch.setWidget(rows, 1, regionalID);
					}else{
						gridStandardSearch.removeRow(rows);
					}
				}else if(searchFields[i].equals("IDENTITY.DOMAIN")){
					// The domain list fills asynchronously. If no items have arrived yet, the row
					// is dropped and does not come back when the items do.
					if(listBoxIdentityDomain.getItemCount() != 0){
						gridStandardSearch.setWidget(rows, 1, listBoxIdentityDomain);
					}else{
						gridStandardSearch.removeRow(rows);
					}
				}else if(searchFields[i].length() > 2){
					gridStandardSearch.setWidget(rows, 1, new ClassifiedID(searchFields[i]));
				}else{
					gridStandardSearch.setWidget(rows, 1, new TextField(searchFields[i]));
				}
			}
		}
		
		if(idFields != null && idFields.length != 0){
			for(int i = 0; i < idFields.length; i++){
				int rows = gridStandardSearch.getRowCount();
				gridStandardSearch.resize(rows + 1, 2);
				// Each configured ID domain gets a row labelled by its "ID Name" and an ID box for
				// its "ID Domain".
				gridStandardSearch.setWidget(rows, 0, new TranslatableLabel(idFields[i].getStringValue("ID Name"), idFields[i].getStringValue("ID Domain"), mandatory));
				gridStandardSearch.setWidget(rows, 1, new ClassifiedID(idFields[i].getStringValue("ID Domain")));
			}
		}
		
		// The advanced toggle label takes column 0 of one extra row, and column 1 of that row
		// stays empty.
		if(advancedFields != null && advancedFields.length != 0){
			int rows = gridStandardSearch.getRowCount();
			gridStandardSearch.resize(rows + 1, 2);
			gridStandardSearch.setWidget(rows, 0, createAdvancedSearch(advancedFields, country, mandatory));
		}
		
		return gridStandardSearch;
	}
	
	
	@Override
	public void setFocus(){
		int rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Widget w = gridStandardSearch.getWidget(i, 1);
			if(w instanceof SearchAttribute){
				((SearchAttribute)w).setFocus(true);
				break;
			}
		}
	}
	
	
	/**
	 * Uses the same field-to-widget mapping as createStandardSearch. The grid starts hidden, and
	 * the returned label toggles it.
	 */
	private Label createAdvancedSearch(String[] advancedFields, String country, ConfigEntry mandatory) throws Exception{
		
		gridAdvancedSearch = new Grid(0, 0);
		gridAdvancedSearch.setVisible(false);
		
		for(int i = 0; i < advancedFields.length; i++){
			int rows = gridAdvancedSearch.getRowCount();
			gridAdvancedSearch.resize(rows + 1, 2);
			
			gridAdvancedSearch.setWidget(rows, 0, new TranslatableLabel(getDtoLabel(advancedFields[i]), advancedFields[i], mandatory));
			
			if(advancedFields[i].equals("20")){
				gridAdvancedSearch.setWidget(rows, 1, birthDatePicker);
			}else if(advancedFields[i].equals("21")){
				gridAdvancedSearch.setWidget(rows, 1, listBoxGender);
			}else if(advancedFields[i].equals("28")){
				gridAdvancedSearch.setWidget(rows, 1, listBoxCountry);
			}else if(advancedFields[i].equals("26")){
				listBoxState.change(country);
				gridAdvancedSearch.setWidget(rows, 1, listBoxState);
			}else if(advancedFields[i].equals("25")){
				// If the city is also in the standard grid, initializeCitySuggest uses the
				// standard row and never this one.
				cityAdvancedRow = rows;
				gridAdvancedSearch.setWidget(rows, 1, suggestBoxCity);
			}else if(advancedFields[i].equals("ID")){
				gridAdvancedSearch.setWidget(rows, 1, new PatientID(advancedFields[i]));
			}else if(advancedFields[i].equals("REGIONAL.ID")){
				RegionalID regionalID = new RegionalID(advancedFields[i]);
				String domain = regionalID.getDomain();
				if(domain != null && domain.length() != 0){
					gridAdvancedSearch.setWidget(rows, 1, regionalID);
				}else{
					gridAdvancedSearch.removeRow(rows);
				}
			}else if(advancedFields[i].equals("IDENTITY.DOMAIN")){
				if(listBoxIdentityDomain.getItemCount() != 0){
					gridAdvancedSearch.setWidget(rows, 1, listBoxIdentityDomain);
				}else{
					gridAdvancedSearch.removeRow(rows);
				}
			}else if(advancedFields[i].length() > 2){
				gridAdvancedSearch.setWidget(rows, 1, new ClassifiedID(advancedFields[i]));
			}else{
				gridAdvancedSearch.setWidget(rows, 1, new TextField(advancedFields[i]));
			}
		}
		
		
		// Adds one empty row at the end; its null cells are why the loops over this grid check for
		// null widgets.
		gridAdvancedSearch.resize(gridAdvancedSearch.getRowCount() + 1, 2);
		// Grows this widget to two rows so the advanced grid is placed under the standard search
		// and not inside the label's row.
		this.resize(2, 1);
		this.setWidget(1, 0, gridAdvancedSearch);
		
		// The text "advanced" is replaced with the "report.search.advanced" translation when a
		// language arrives.
		advancedLabel = new Label("advanced");
		advancedLabel.setWidth("100");
		advancedLabel.setStyleName("hyperlink_detail");
		// Only visibility changes; values in a hidden advanced grid are still read, cleared and
		// validated.
		advancedLabel.addClickHandler(new ClickHandler(){

			@Override
			public void onClick(ClickEvent event) {
				if(gridAdvancedSearch.isVisible()){
					gridAdvancedSearch.setVisible(false);
				}else{
					gridAdvancedSearch.setVisible(true);
				}
				
			}
		});
		
		return advancedLabel;
	}
	
	
	@Override
	public void clearSearchArguments(){
		int rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Object widget = gridStandardSearch.getWidget(i, 1);
			clearArguments(widget);
		}
		if(gridAdvancedSearch != null){
			rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Object widget = gridAdvancedSearch.getWidget(i, 1);
				clearArguments(widget);
			}
		}
	}
	
	
	/**
	 * TextField and ID are tested before the broader types. The city box clears both its text and
	 * its code, because the code is the value that gets searched.
	 */
	private void clearArguments(Object widget){
		if(widget == null){
			return;
		}else if(widget instanceof TextField){
			((TextField)widget).clear();
		}else if(widget instanceof ID){
			((ID)widget).clear();
		}else if(widget instanceof SpiritDatePicker){
			((SpiritDatePicker)widget).resetDate();
		}else if(widget instanceof ListBox){
			((ListBox)widget).setSelectedIndex(0);
		}else if(widget instanceof CitySuggestBox){
			((CitySuggestBox)widget).setText("");
			((CitySuggestBox)widget).setCityCode(null);
		}
	}
	
	
	/**
	 * Returns null after showing one popup at the first failed stage; otherwise it returns a
	 * request that wraps the filled DTO.
	 */
	@Override
	public EhrPatientRq getSearchArguments(){
		//at least 1 input field must be given
		boolean isOneInputGiven = false;
		
		int rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Object widget = gridStandardSearch.getWidget(i, 1);
			isOneInputGiven = isOneMinimum(isOneInputGiven, widget);
		}
		if(gridAdvancedSearch != null){
			rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Object widget = gridAdvancedSearch.getWidget(i, 1);
				isOneInputGiven = isOneMinimum(isOneInputGiven, widget);
			}
		}
		// The same popup key is used when no set of mandatory fields is complete.
		if(!isOneInputGiven){
            new SpiritMessagePopup(true).showWarning("message.search.values", null, this.language, this.direction);
			return null;
		}
		
		//input arguments must have the correct length and format
		rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Widget widget = gridStandardSearch.getWidget(i, 1);
			// Stops at the first failing field, so only one length or format warning is shown at a
			// time.
			if(!validateLengthAndFormat(widget)){
				return null;
			}
		}
		if(gridAdvancedSearch != null){
			rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Widget widget = gridAdvancedSearch.getWidget(i, 1);
				if(!validateLengthAndFormat(widget)){
					return null;
				}
			}
		}
			
		//check for mandatory fields
		if(!isValidInput()){
			// isValidInput shows its own warning before returning false.
			return null;
		}
		
		
		//search argument mapping, on any error the search is canceled with an error message
		EhrPatientClientDto patFilter = new EhrPatientClientDto();
		
		rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Widget widget = gridStandardSearch.getWidget(i, 1);
			try{
				// Throws, for example, for a ClassifiedID without a domain or a TextField whose id
				// is not a number; the message is shown and the search is cancelled.
				setPatientDtoValues(patFilter, widget);
			}catch(Exception e){
				e.printStackTrace();
				new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
				return null;
			}
		}
		if(gridAdvancedSearch != null){
			rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Widget widget = gridAdvancedSearch.getWidget(i, 1);
				try{
					setPatientDtoValues(patFilter, widget);
				}catch(Exception e){
					e.printStackTrace();
					new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
					return null;
				}
			}
		}
		
		// Set after the widget mapping, so a non-empty form country replaces any value chosen in
		// the country list.
		if(country != null && country.length() != 0){
			patFilter.setCountry(country);
		}
		
		return new EhrPatientRq(patFilter);
	}
	
	
	
	/**
	 * Accumulates with OR, so once any widget has a value the result stays true.
	 */
	private boolean isOneMinimum(boolean minimum_one_entry, Object widget){
		if(widget == null){
			return minimum_one_entry;
		}else if(widget instanceof TextField){
			minimum_one_entry = minimum_one_entry || isValidValue(((TextField)widget).getText());
		}else if(widget instanceof ID){
			minimum_one_entry = minimum_one_entry || isValidValue(((ID)widget).getText());
		}else if(widget instanceof SpiritDatePicker){
			minimum_one_entry = minimum_one_entry || ((SpiritDatePicker)widget).isValidDate();
		}else if(widget instanceof SpiritListBox){
			minimum_one_entry = minimum_one_entry || isValidValue(((SpiritListBox)widget).getSelectedValue());
		}else if(widget instanceof CitySuggestBox){
			// Only a city picked from the suggestions counts, because typing text sets no city
			// code.
			minimum_one_entry = minimum_one_entry || isValidValue(((CitySuggestBox)widget).getCityCode());
		}
		return minimum_one_entry;
	}
	
	
	
	/**
	 * Only text and ID boxes are checked, and length before format, so a value failing both gets
	 * just the length warning.
	 */
	private boolean validateLengthAndFormat(Widget widget){
		if(widget == null){
			return true;
		}else if(widget instanceof SearchAttribute){
			SearchAttribute tf = (SearchAttribute)widget;
			
			if(!tf.isValidLength()){
				showInvalidLengthWarning(tf);
				return false;
			}else if(!tf.isValidFormat()){
				showInvalidFormatWarning(tf);
				return false;
			}
		}
		return true;
	}
	
	private void showInvalidFormatWarning(SearchAttribute tf){
		// The translated label loses its colons so it reads cleanly inside the message.
		String label = language.getString(tf.getLabel());
		label = label.replace(":", "");
		// The two parameters are the field label and the format from getFormat.
		new SpiritMessagePopup(true).showWarning("message.search.value.format", new String[]{label, tf.getFormat()}, null, this.language, this.direction);
	}
	
	
	private void showInvalidLengthWarning(SearchAttribute tf){
		String label = language.getString(tf.getLabel());
		label = label.replace(":", "");
		// The minimum length is passed as the second message parameter.
		new SpiritMessagePopup(true).showWarning("message.search.value.length", new String[]{label, tf.getMin()}, null, this.language, this.direction);
	}
	
	/**
	 * The instanceof order sends each ID subclass to its own branch. TextField values go to a
	 * numeric DTO index, and each ID or identity domain adds one patient ID entry.
	 */
	private void setPatientDtoValues(EhrPatientClientDto patFilter, Widget widget) throws Exception{
		if(widget == null){
			return;
		}else if(widget instanceof TextField){
			TextField tf = (TextField)widget;
			if(isValidValue(tf.getText(), true)){
				patFilter.setDtoValue(tf.getDtoIndex(), tf.getText());
			}
		}else if(widget instanceof PatientID){
			PatientID id = (PatientID) widget;
			if(isValidValue(id.getText(), false)){
				EhrPIDClientDto patientIDFilter = new EhrPIDClientDto();
				patientIDFilter.setPatientID(id.getText());
				EhrDomainClientDto patientIDDomain = new EhrDomainClientDto();
				// A PatientID without a domain still adds an entry, with an empty domain object.
				String domain = id.getDomain();
				if(domain != null && domain.length() != 0){
					patientIDDomain.setAuthUniversalID(domain);
				}
				patientIDFilter.setDomain(patientIDDomain);
				patFilter.addPid(patientIDFilter);
			}
		}else if(widget instanceof RegionalID){
			RegionalID id = (RegionalID) widget;
			if(isValidValue(id.getText(), false)){
				String domain = id.getDomain();
				
				// With no regional domain configured, the entered regional ID adds nothing to the
				// filter.
				if(domain != null && domain.length() != 0){
					EhrPIDClientDto patientIDFilter = new EhrPIDClientDto();
					patientIDFilter.setPatientID(id.getText());
					EhrDomainClientDto patientIDDomain = new EhrDomainClientDto();
					patientIDDomain.setAuthUniversalID(domain);
					patientIDFilter.setDomain(patientIDDomain);
					patFilter.addPid(patientIDFilter);
				}
			}
		}else if(widget instanceof ClassifiedID){
			ClassifiedID id = (ClassifiedID) widget;
			if(isValidValue(id.getText(), false)){
				EhrPIDClientDto patientIDFilter = new EhrPIDClientDto();
				patientIDFilter.setPatientID(id.getText());
				EhrDomainClientDto patientIDDomain = new EhrDomainClientDto();
				patientIDDomain.setAuthUniversalID(id.getDomain());
				patientIDFilter.setDomain(patientIDDomain);
				patFilter.addPid(patientIDFilter);
			}
		}else if(widget instanceof SpiritDatePicker){
			SpiritDatePicker ds = (SpiritDatePicker)widget;
			// This branch has no value check: the birth date is set to whatever getDateString
			// returns.
			patFilter.setBirthdate(ds.getDateString());
		}else if(widget instanceof GenderListBox){
			GenderListBox glb = (GenderListBox)widget;
			if(isValidValue(glb.getSelectedValue(), true)){
				patFilter.setSex(glb.getSelectedValue());
			}		
		}else if(widget instanceof CountryListBox){
			CountryListBox clb = (CountryListBox)widget;
			if(isValidValue(clb.getSelectedValue(), true)){
				patFilter.setCountry(clb.getSelectedValue());
			}
		}else if(widget instanceof StateListBox){
			StateListBox slb = (StateListBox)widget;
			if(isValidValue(slb.getSelectedValue(), true)){
				patFilter.setState(slb.getSelectedValue());
			}
		}else if(widget instanceof CitySuggestBox){
			CitySuggestBox csb = (CitySuggestBox) widget;
			if(isValidValue(csb.getCityCode(), true)){
				patFilter.setCity(csb.getCityCode());
			}
		}else if(widget instanceof IdentityDomainListBox){
			// Adds an entry that has only a domain and no patient ID, so the search is limited to
			// that identity domain.
			IdentityDomainListBox idlb = (IdentityDomainListBox) widget;
			if(isValidValue(idlb.getSelectedValue(), true)){
				EhrPIDClientDto patientIDFilter = new EhrPIDClientDto();
				EhrDomainClientDto patientIDDomain = new EhrDomainClientDto();
				patientIDDomain.setAuthUniversalID(idlb.getSelectedValue());
				patientIDFilter.setDomain(patientIDDomain);
				patFilter.addPid(patientIDFilter);
			}
		}
	}
	
	
	@Override
	public void enableSearchArguments(boolean enabled){
		int rows = gridStandardSearch.getRowCount();
		for(int i = 0; i < rows; i++){
			Widget widget = gridStandardSearch.getWidget(i, 1);
			enableArguments(enabled, widget);
		}
		if(gridAdvancedSearch != null){
			rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Widget widget = gridAdvancedSearch.getWidget(i, 1);
				enableArguments(enabled, widget);
			}
		}
	}
	
	
	/**
	 * TextBox covers TextField and every ID, since SearchAttribute extends TextBox.
	 */
	private void enableArguments(boolean enabled, Widget widget){
		if(widget == null){
			return;
		}else if(widget instanceof TextBox){
			((TextBox)widget).setEnabled(enabled);
		}else if(widget instanceof SpiritDatePicker){
			((SpiritDatePicker)widget).setEnabled(enabled);
		}else if(widget instanceof ListBox){
			((ListBox)widget).setEnabled(enabled);
		}else if(widget instanceof SuggestBox){
			((SuggestBox)widget).setEnabled(enabled);
		}
	}
	
	
	/**
	 * Returns true when no mandatory entries exist. Each entry is one set of required field ids,
	 * and the first set whose fields are all filled returns true. With one entry, the first
	 * missing field gets a warning that names it.
	 */
	private boolean isValidInput(){
		if(mandatoryEntries == null || mandatoryEntries.length == 0){
			return true;
		}
		
		boolean showFieldWarning = false;
		if(mandatoryEntries.length == 1){
			showFieldWarning = true;
		}
		
		for(ConfigEntry mandatoryEntry: mandatoryEntries){
			String[] mandatoryFields = null;
			
			try {
				// A failure reading any entry returns true, so the search goes ahead unchecked.
				mandatoryFields = mandatoryEntry.getMultiValue("Mandatory Fields");
			} catch (ConfigurationException e) {
				e.printStackTrace();
				return true;
			}
			
			// Empty sets are skipped; if every set is empty, the loop ends at the generic warning
			// and returns false.
			if(mandatoryFields == null || mandatoryFields.length == 0){
				continue;
			}
			
			// Reset once per entry, not per field, so one missing field fails the whole set.
			boolean isMandatoryInputValid = true;
			
			// Set when a date picker outside the current field has a date that is selected but
			// invalid; it fails the set after the scan.
			boolean isDateValid = true;
			
			
			// Each required id is looked up in both grids by the id of the label in column 0.
			for(String mandatoryField: mandatoryFields){
				String mandatoryFieldID = mandatoryField;
				TranslatableLabel widgetLabel = null;
				int rows = gridStandardSearch.getRowCount();
				for(int i = 0; i < rows; i++){
					// The row with the advanced toggle holds a plain Label, so this check skips
					// it.
					if(gridStandardSearch.getWidget(i, 0) instanceof TranslatableLabel){
						widgetLabel = (TranslatableLabel)gridStandardSearch.getWidget(i, 0);
						
						Widget widget = gridStandardSearch.getWidget(i, 1);
						
						if(widgetLabel.getID().equals(mandatoryFieldID)){
							
							if(widget instanceof TextField){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((TextField)widget).getText());
							}else if(widget instanceof ID){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((ID)widget).getText());
							}else if(widget instanceof CitySuggestBox){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((CitySuggestBox)widget).getCityCode());
							}else if(widget instanceof SpiritDatePicker){
								// A required date must be selected, valid and not the minimum
								// date; the three branches below turn these cases into a failure.
								SpiritDatePicker datePicker = (SpiritDatePicker)widget;
								if(datePicker.isDateSelected()){
									if(datePicker.isValidDate()){
										if(datePicker.isMinimumDate()){
											isMandatoryInputValid = false;
										}
									}else{
										isMandatoryInputValid =  false;
									}
								}else{
									isMandatoryInputValid = false;
								}
							}else if(widget instanceof SpiritListBox){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((SpiritListBox)widget).getSelectedValue());
							}
							
							if(!isMandatoryInputValid){
								// With several sets no field is named here; the loop goes on, and
								// the result is decided at the end of the set.
								if(showFieldWarning){
									showMissingInput(widgetLabel.getText());								
									return false;
								}
							}
						}else{    //widgetLabel not mandatory
							if(widget instanceof SpiritDatePicker){
								SpiritDatePicker datePicker = (SpiritDatePicker)widget;
								if(datePicker.isDateSelected()){
									isDateValid = datePicker.isValidDate();
								}
							}
						}
							
					}
				}
				
				if(gridAdvancedSearch != null){
					rows = gridAdvancedSearch.getRowCount();
					for(int i = 0; i < rows; i++){
						Widget w = gridAdvancedSearch.getWidget(i, 0);
						
						// Skips removed rows and the spare last row, whose column 0 is empty; the
						// cast on the next line relies on every other row holding a
						// TranslatableLabel.
						if(w == null){
							continue;
						}
						widgetLabel = (TranslatableLabel)gridAdvancedSearch.getWidget(i, 0);
						
						Widget widget = gridAdvancedSearch.getWidget(i, 1);
						
						if(widgetLabel.getID().equals(mandatoryFieldID)){
							
							if(widget instanceof TextField){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((TextField)widget).getText());
							}else if(widget instanceof ID){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((ID)widget).getText());
							}else if(widget instanceof CitySuggestBox){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((CitySuggestBox)widget).getCityCode());
							}else if(widget instanceof SpiritDatePicker){
								SpiritDatePicker datePicker = (SpiritDatePicker)widget;
								if(datePicker.isDateSelected()){
									if(datePicker.isValidDate()){
										if(datePicker.isMinimumDate()){
											isMandatoryInputValid = false;
										}
									}else{
										isMandatoryInputValid =  false;
									}
								}else{
									isMandatoryInputValid = false;
								}
							}else if(widget instanceof SpiritListBox){
								isMandatoryInputValid = isMandatoryInputValid && isValidValue(((SpiritListBox)widget).getSelectedValue());
							}
							
							if(!isMandatoryInputValid){
								if(showFieldWarning){
									showMissingInput(widgetLabel.getText());								
									return false;
								}
							}
						}else{    //widgetLabel not mandatory
							if(widget instanceof SpiritDatePicker){
								SpiritDatePicker datePicker = (SpiritDatePicker)widget;
								if(datePicker.isDateSelected()){
									isDateValid = datePicker.isValidDate();
								}
							}
						}
					}
				}
				
				if(!isDateValid){
					isMandatoryInputValid = false;
				}
			}
			
			// For example, with the sets {"1","2"} and {"ID"}, filling surname and given name ends
			// the check here on the first set.
			if(isMandatoryInputValid){
				return true;
			}			
		}
		
		new SpiritMessagePopup(true).showWarning("message.search.values", null, this.language, this.direction);
		return false;
	}
	
	
	private void showMissingInput(String label){
		// Removes the colon and the " *" added by translateLabel, so "Surname: *" is shown as
		// "Surname".
		String field = label.replace(":", "");
		field = field.replace(" *", "");
		new SpiritMessagePopup(true).showWarning("message.search.value.enter", new String[]{field}, null, this.language, this.direction);
	}
	
	
	/**
	 * Keeps the translation key and the field id with the label. The shown text is the key until
	 * translateLabel replaces it.
	 */
	class TranslatableLabel extends Label{
		private String label = null;
		private String id = null;
		private boolean isMandatory = false;
		
		public TranslatableLabel(String label, String id, ConfigEntry entry) throws ConfigurationException{
			super(label);
			this.setStyleName("label_normal_bold");
			this.label = label;
			this.id = id;	
			this.setWidth("250px");
			
			// Without a mandatory entry the label stays non-mandatory; a null label also skips
			// reading the configuration.
			if(label == null || entry == null){
				return;
			}
			
			String[] mandatory = entry.getMultiValue("Mandatory Fields");
			
			// A match anywhere in the list marks the label as mandatory, so duplicate ids are
			// harmless.
			for(int i = 0; i < mandatory.length; i++){
				if(id.equals(mandatory[i])){
					isMandatory = true;
				}
			}
		}


		public String getLabel() {
			return label;
		}


		public String getID() {
			return id;
		}


		public boolean isMandatory() {
			return isMandatory;
		}
	}
	
	
	/**
	 * Text box with optional length and format rules. The limits are strings, where "-1" means no
	 * limit.
	 */
	class SearchAttribute extends TextBox{
		private String label = null;
		private String min = null;
		private String max = null;
		private String format = null;
		
		public void clear(){
			this.setText("");
		}
		
		public String getLabel(){
			return this.label;
		}
		
		public String getMin(){
			return this.min;
		}
		
		public String getMax(){
			return this.max;
		}
		
		public String getFormat(){
			return null;
		}
		
		public boolean isValidLength(){
			// Empty text always passes, so an unfilled optional field never fails on length.
			if(this.getText().length() == 0){
				return true;
			}

			if(min == null && max == null){
				return true;
			}else if(min.equals("-1") && max.equals("-1")){
				return true;
			}else if(min.equals(max)){
				int length = new Integer(min);
				
				String text = this.getText();
				
				if(text.length() == length){
					return true;
				}else{
					return false;
				}
			}else{
				int minimum = new Integer(min);
				int maximum = new Integer(max);
				String text = this.getText();
				
				// Only one bound is checked: a set minimum decides first, otherwise the maximum.
				// For example, min "-1" and max "10" rejects 11 characters, and min "3" and max
				// "-1" rejects "ab".
				if(minimum != -1){
					if(minimum <= text.length()){
						return true;
					}else{
						return false;
					}
				}else if(maximum != -1){
					if(maximum < text.length()){
						return false;
					}else{
						return true;
					}
				}else{
					return true;
				}
			}
		}
		
		public boolean isValidFormat(){
			if(format == null || format.length() == 0){
				return true;
			}
			
			String text = this.getText();
			
			if(text.length() == 0){
				return true;
			}
			
			logger.log(Level.INFO, text);
			//'L' requires an ASCII letter and 'N' a digit at the same position of the input
			for(int i = 0; i < format.length(); i++){
				if(format.charAt(i) == 'L'){
					int code = (int)text.charAt(i);
					logger.log(Level.INFO, "code " + code);
					if(!((65 <= code && code <= 90) || (97 <= code && code <= 122))){
						return false;
					}
				}else if(format.charAt(i) == 'N'){
					int code = (int)text.charAt(i);
					logger.log(Level.INFO, "code " + code);
					if(48 <= code && code <= 57){
						//digits are allowed
					}else{
						return false;
					}
				}
			}
			
			return true;
		}
	}
	
	
	/**
	 * The field id is both the element id and the DTO index that getDtoIndex parses.
	 */
	class TextField extends SearchAttribute{
		private String dtoIndex = null;
		
		public TextField(String id){
			super();
			this.setWidth("400px");
			dtoIndex = id;
			this.getElement().setId(id);
			
			// Key-up events go to the handler from createSearchKeyHandler.
			this.addKeyUpHandler(createSearchKeyHandler());
		}
		
		/**
		 * Parses the id as the DTO field index, so "2" gives 2. An empty id throws, and
		 * getSearchArguments shows that as an error.
		 */
		public int getDtoIndex() throws Exception{
			if(dtoIndex == null || dtoIndex.length() == 0){
				throw new Exception("No dtoIndex given for " + language.getString(this.getLabel()) + "!");
			}else{
				return new Integer(dtoIndex);
			}
		}
	}
	
	
	/**
	 * Base for ID boxes. The domain given at construction is only a default, and each subclass
	 * decides what getDomain returns.
	 */
	abstract class ID extends SearchAttribute{
		protected String domain = null;
		
		public ID(String id, String domain){
			super();
			this.setWidth("400px");
			this.domain = domain;
			this.getElement().setId(id);
			
			this.addKeyUpHandler(createSearchKeyHandler());
		}
		
		public abstract String getDomain() throws Exception;
	}
	
	
	/**
	 * Always built with a null domain, so its entry in the filter carries an empty domain.
	 */
	class PatientID extends ID{
		public PatientID(String id){
			super(id, null);
		}

		@Override
		public String getDomain()throws Exception {
			//it may be undefined!
			return domain;
		}
	}
	
	
	/**
	 * Reads its domain from the basic configuration on each call. If that fails or is empty, it
	 * falls back to the null domain, and then the row is removed or no entry is added.
	 */
	class RegionalID extends ID{
		public RegionalID(String id){
			super(id, null);
		}

		@Override
		public String getDomain() throws Exception{
			try{
				String regionalID = getBasicConfiguration().getRegionalID();
				if(regionalID != null && regionalID.length() != 0){
					return regionalID;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			//it may be undefined
			return domain;
		}
	}
	
	
	/**
	 * The field id and the domain are the same string, taken from the configured field or "ID
	 * Domain".
	 */
	class ClassifiedID extends ID{
		public ClassifiedID(String domain){
			super(domain, domain);
		}
		
		@Override
		public String getDomain()throws Exception {
			// Throwing here makes getSearchArguments cancel the search with an error popup.
			if(domain == null || domain.length() == 0){
				throw new Exception("No domain given for ID " + language.getString(this.getLabel()) + " !");
			}else{
				return domain;
			}
		}
	}
	
	
	class GenderListBox extends SpiritValueSetListBox{
		
		public GenderListBox() throws Exception{
			super(CSDefinition.PatientDemographics, SchemeSetDefinition.Gender);
			this.setWidth("400px");
		}
	}
	
	
	/**
	 * Changing the country refilters the state list, and that in turn builds a new city box.
	 */
	class CountryListBox extends SpiritValueSetListBox{
		
		public CountryListBox() throws Exception{
			super(CSDefinition.PatientDemographics, SchemeSetDefinition.Nationality);
			this.setWidth("400px");
			
			this.addChangeHandler(new ChangeHandler(){

				@Override
				public void onChange(ChangeEvent event) {
					listBoxState.change(CountryListBox.this.getSelectedValue());
				}
			});
		}
	}
	
	
	/**
	 * Remembers the country of the last change so the city oracle can be built for it.
	 */
	class StateListBox extends SpiritValueSetListBox{
		private String country = null;
		
		public StateListBox(String country) throws Exception{
			super(CSDefinition.GeoAdminUnits, SchemeSetDefinition.Municipality);
			this.setWidth("400px");
			this.country = country;
			
			this.addChangeHandler(new ChangeHandler(){

				@Override
				public void onChange(ChangeEvent event) {
					initializeCitySuggest();
				}
			});
		}
		
		
		public void change(String country){
			this.country = country;
			
			// No country clears the list and its filter; otherwise the list is filtered with the
			// key "state" set to the country, then changeLanguage is called with the stored
			// language code.
			if(country == null || country.length() == 0){
				this.clear();
				this.setFilter(null);
			}else{
				Map<String,String> filter = new HashMap<String,String>();
				filter.put("state", country);
				this.setFilter(filter);
				this.changeLanguage(SearchFilterBuilder.this.selectedLanguageCode);
			}
			// Runs on every change, so a city already picked is dropped along with the old box.
			initializeCitySuggest();
		}
		
		
		/**
		 * Builds a box whose oracle uses the current country and selected state, then puts it in
		 * the standard row if there is one, or else the advanced row.
		 */
		private void initializeCitySuggest(){
			suggestBoxCity = new CitySuggestBox(new CitySuggestOracle(country, this.getSelectedValue()));
			if(cityStandardRow != -1){
				gridStandardSearch.setWidget(cityStandardRow, 1, suggestBoxCity);
			}else if(cityAdvancedRow != -1){
				gridAdvancedSearch.setWidget(cityAdvancedRow, 1, suggestBoxCity);
			}
		}
	}
	

	
	/**
	 * cityCode is set only when a suggestion is selected or by setCityCode, and it is the value
	 * that is searched and counted as input.
	 */
	class CitySuggestBox extends SuggestBox{
		private String cityCode = null;
		
		public CitySuggestBox(SuggestOracle suggestOracle) {
			super(suggestOracle);
			
			this.setWidth("400px");
			
			this.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>(){

				@Override
				public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {
					setText(event.getSelectedItem().getDisplayString());
					// The cast works because the suggestions come from CitySuggestService as
					// CitySuggestion items.
					setCityCode(((CitySuggestion)(event.getSelectedItem())).getCityCode());
					// Also selects the suggestion's state in the shared state list.
					listBoxState.setSelectedValue(((CitySuggestion)event.getSelectedItem()).getState());
				}
			});
			
			//keep the enter key from reaching the surrounding search handlers
			this.addKeyPressHandler(new KeyPressHandler() {
						
						@Override
						public void onKeyPress(KeyPressEvent event) {
							if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER){
								event.stopPropagation();
								event.getNativeEvent().stopPropagation();
								event.getNativeEvent().preventDefault();
							}
						}
					});
					
					// The key-up event is stopped as well as the key press, so the Enter that
					// picks a suggestion does not bubble further.
					this.addKeyUpHandler(new KeyUpHandler() {
						
						@Override
						public void onKeyUp(KeyUpEvent event) {
							if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER){
								event.stopPropagation();
								event.getNativeEvent().stopPropagation();
								event.getNativeEvent().preventDefault();
							}
						}
					});
		}
		
		
		public void setCityCode(String cityCode){
			this.cityCode = cityCode;
		}
		
		public String getCityCode(){
			return this.cityCode;
		}
	}
	
	
	class CitySuggestOracle extends SuggestOracle{
		private String country = null;
		private String state = null;
		
		public CitySuggestOracle(String country, String state){
			this.country = country;
			this.state = state;
		}
		
		public void requestSuggestions(final Request request, final Callback callback){
			// A blank or whitespace-only query is answered at once with no suggestions.
			String query = request.getQuery().trim();
            if (query.length() < 1) {
                callback.onSuggestionsReady(request,new Response(new ArrayList<Suggestion>()));
                return;
            }
			
            // Without a country the callback is never called, so no suggestions appear.
            if(country == null){
            	return;
            }
            
            // Asks the service with the country, the state (which may be null) and the trimmed
            // query.
            CitySuggestService.Util.getInstance().getCity(country, state, query, new AsyncCallback<List<Suggestion>>(){

				@Override
				public void onFailure(Throwable caught) {
					// A failed call answers with an empty list, so the box is not left waiting for
					// an answer.
					List<Suggestion> result = new ArrayList<Suggestion>();
					Response response = new Response(result);
					callback.onSuggestionsReady(request, response);
				}

				@Override
				public void onSuccess(List<Suggestion> result) {
					Response response = new Response(result);
					callback.onSuggestionsReady(request, response);
				}
            });
		}
	}
	
	
	/**
	 * The fill starts in the constructor and the items arrive later, so the list can still be
	 * empty right after it is built.
	 */
	class IdentityDomainListBox extends SpiritTranslatableListBox{
		
		public IdentityDomainListBox() throws Exception{
			 _fillComboBox (this);
			 this.setWidth("400px");
		}
	}
	

	/**
	 * Fills an identity domain list from a domains response. A failure is ignored, and the list
	 * then stays empty.
	 */
	class DomainsRequest implements AsyncCallback<DomainsRsp>{

		private IdentityDomainListBox listbox = null;
		
		public DomainsRequest(IdentityDomainListBox listbox){
			this.listbox = listbox;
		}
		
		@Override
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(DomainsRsp result) {
			List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
			
			if (result == null || result.getDomains() == null){
				return;
			}
	
			try{
				// A blank first item with an empty value is the default choice, meaning no domain.
				items.add(new SpiritListBoxItem("","",null));
				
				for (EhrDomain dom:result.getDomains()){
					// Only domains of type PI are offered.
					if (dom.hasType(Domain.DomainType.PI))
						items.add(new SpiritListBoxItem(dom.getDisplay(), dom.getDomain(),dom));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Runs even after an exception in the loop, so the items gathered so far are still
			// shown.
			listbox.initListBox(items);
		}
	}
	
	
	private void _fillComboBox( IdentityDomainListBox listbox) throws Exception
	{
		DomainsRq domains_request = new DomainsRq();
		// The response passes through EhrRpcWrapper and EhrPortalCallback before it reaches
		// DomainsRequest.
		EhrRS_CodeSystem.Util.getInstance().getDomains(domains_request, new EhrRpcWrapper(domains_request, new EhrPortalCallback (new DomainsRequest(listbox))));
	}

	
	/**
	 * Maps a field id to the translation key of its label. Other ids longer than two characters
	 * take their "ID Name" from the matching "ID" under Patient Registration / Patient ID
	 * Classification. Any id that is not found is returned as it is and is used as the key.
	 */
	private String getDtoLabel(String id) throws ConfigurationException{
		
		//numeric ids are indexes of the patient dto fields
		if(id.equals("1")){
			return "patient.data.surname";
		}else if(id.equals("2")){
			return "patient.data.givenname";
		}else if(id.equals("8")){
			return "patient.data.maidenname";
		}else if(id.equals("20")){
			return "patient.data.birth.date";
		}else if(id.equals("21")){
			return "patient.data.sex";
		}else if(id.equals("24")){
			return "patient.data.street.address";
		}else if(id.equals("25")){
			return "patient.data.city";
		}else if(id.equals("26")){
			return "patient.data.state";
		}else if(id.equals("27")){
			return "patient.data.code";
		}else if(id.equals("28")){
			return "patient.data.country";
		}else if(id.equals("64")){
			return "patient.data.father.givenname";
		}else if(id.equals("ID")){
			return "patient.search.patient.id";
		}else if(id.equals("REGIONAL.ID")){
			return "patient.search.regional.id";
		}else if(id.equals("IDENTITY.DOMAIN")){
			return "patient.search.identity.domain";
		}else if(id.length() > 2){
			//classified ID: the name is taken from the configuration
			ConfigEntry[] ids = getConfiguration().getConfigEntriesContainingConfigElementWithKey(new String[]{"Patient Registration", "Patient ID Classification"}, "ID Name");
			for(int i = 0; i < ids.length; i++){
				if(ids[i].getStringValue("ID").equals(id)){
					return ids[i].getStringValue("ID Name");
				}
			}
			return id;
		}else{
			return id;
		}
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		// Both language callbacks handle the new language the same way.
		this.changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}


	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		this.changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language){
		// These are stored before the null check, so the language code and direction stay current
		// even when no properties come with them.
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		
		if(language == null){
			return;
		}
		
		if(gridStandardSearch != null){
			int rows = gridStandardSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Object o = gridStandardSearch.getWidget(i, 0);
				if(o instanceof TranslatableLabel){
					translateLabel(language, (TranslatableLabel)o);
				}
			}
		}
		if(gridAdvancedSearch != null){
			int rows = gridAdvancedSearch.getRowCount();
			for(int i = 0; i < rows; i++){
				Object o = gridAdvancedSearch.getWidget(i, 0);
				if(o != null && o instanceof TranslatableLabel){
					translateLabel(language, (TranslatableLabel)o);
				}
			}
		}
		
		if(advancedLabel != null){
			advancedLabel.setText(language.getString("report.search.advanced"));
		}
		
		if(birthDatePicker != null){
			// The date picker gets its initial-language call here on every language change.
			birthDatePicker.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		}
		if(listBoxGender != null){
			listBoxGender.onLanguageChange(selectedLanguageCode, direction, language);
		}
		if(listBoxCountry != null){
			listBoxCountry.onLanguageChange(selectedLanguageCode, direction, language);
		}
		if(listBoxState != null){
			listBoxState.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}
	
	
	
	/**
	 * Translates the key and adds one colon unless the translation already ends with one, then "
	 * *" for a mandatory field; for example, "Surname" becomes "Surname: *".
	 */
	private void translateLabel(LanguageProperties language, TranslatableLabel label){
		String labelText = language.getString(label.getLabel());
		if(!labelText.endsWith(":")){
			labelText = labelText + ":";
		}
		if(label.isMandatory){
			labelText = labelText + " *";
		}
		label.setText(labelText);
	}
	
}
