/*
 * Builds a patient search panel with a title row, a search filter chosen by the extern flag, and a
 * button row that can hold an extern checkbox and a card reader. The search button, redoSearch and
 * search(request) all lead into patientSearch. It marks the request as a find-patients transaction
 * and sends it over RPC with a PdqQuery or XcpdQuery callback. That callback locks the controls
 * while the query runs, unlocks them on reply, passes results to the registered listeners, and
 * shows query errors as popups. A language callback must run before any error popup, because the
 * popups use the cached language and direction.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.patient.AcknowledgementDetail;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader.CardReader;
import com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader.CardReaderFactory;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.List;

public class PatientSearch extends Search {

	// Class Members
	// Labels
	private Label labelPatientSearch = null;
	/**
	 * The filter is given this panel through setSearch and builds the request from its inputs. A
	 * null request from getSearchArguments is ignored by patientSearch.
	 */
	private SearchFilter searchFilter = null;

	private Label xcpdLabel = null;
	/**
	 * Its value picks XCPD or PDQ in patientSearch even when the checkbox is not placed in the
	 * grid. In that case it stays unchecked, so every search goes through PDQ.
	 */
	private CheckBox xcpdSelection = null;

	// Buttons
	private Button buttonPatientSearch = null;
	private Button buttonPatientSearchReset = null;

	/**
	 * Null when the factory provides no card reader, and every use checks for null.
	 */
	private CardReader cardReader = null;

	/**
	 * Cached by changeLanguage for the popups raised from query errors.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;

	// Methods
	/**
	 * Initial Constructor
	 * 
	 * @throws Exception
	 */
	public PatientSearch(BasicConfiguration basicConfiguration, Configuration portalConfiguration, boolean isExternSearch) throws Exception {
		super();

		// Three rows: title, filter and buttons.
		this.resize(3, 1);
		this.setCellSpacing(0);
		this.setCellPadding(0);
		this.setWidth("100%");

		SearchFilterFactory searchFactory = new SearchFilterFactory(basicConfiguration, portalConfiguration);
		if (isExternSearch) {
			searchFilter = searchFactory.createExternSearch();
		} else {
			searchFilter = searchFactory.createStandardSearch();
		}
		
		searchFilter.setSearch(this);

		// Placeholder text that changeLanguage replaces with the localized string.
		labelPatientSearch = new Label("Patientsearch");
		labelPatientSearch.setStyleName("label_title");
		
		// Grid for left part (Label)
		Grid headerGrid = EhrConstants.createTitleGrid();
		
		headerGrid.setWidget(0, 0, labelPatientSearch);

		xcpdLabel = new Label("extern");
		xcpdLabel.setStyleName("label_normal");
		xcpdSelection = new CheckBox();
		
		Grid xcpdGrid = new Grid(1,3);
		xcpdGrid.setCellPadding(0);
		xcpdGrid.setCellSpacing(0);
		
		xcpdGrid.setWidget(0, 0, xcpdLabel);
		xcpdGrid.setWidget(0, 1, xcpdSelection);

		buttonPatientSearchReset = new Button();
		buttonPatientSearchReset.setText("reset");
		buttonPatientSearchReset.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				searchReset();
			}
		});

		buttonPatientSearch = new Button();
		buttonPatientSearch.setText("search Patient");
		buttonPatientSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				patientSearch(searchFilter.getSearchArguments());
			}
		});

		CardReaderFactory factory = new CardReaderFactory(portalConfiguration, this);
		cardReader = factory.createCardReader();

		// Grid for right part (Buttons)
		Grid searchButtonGrid = EhrConstants.createControlGrid(3);
		if(cardReader != null) {
			 // Uses four columns instead of three, so column 3 exists for the card reader widget.
			 searchButtonGrid = EhrConstants.createControlGrid(4);
		}
		searchButtonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		
		// Both settings must be true for the extern checkbox to appear; otherwise column 0 stays
		// empty.
		if(portalConfiguration.getBooleanValue(new String[] {"Patient Search Mask", "Search Mask Setting"}, "Allow Extern Search") 
				&& portalConfiguration.getBooleanValue(new String[] { "Patient Search Mask", "Search Mask Setting" }, "Extern Search Mask")) {
			
			searchButtonGrid.setWidget(0, 0, xcpdGrid);
		}
		
		searchButtonGrid.setWidget(0, 1, buttonPatientSearchReset);
		searchButtonGrid.setWidget(0, 2, buttonPatientSearch);
		
		if(cardReader != null) {
			searchButtonGrid.setWidget(0, 3, cardReader);
		}

		// Add control Panel to GUI
		this.setWidget(0, 0, headerGrid);
		this.setWidget(1, 0, searchFilter);
		this.setWidget(2, 0, searchButtonGrid);
		// Working on layout
		this.getCellFormatter().setHeight(0, 0, "30px");
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		this.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		this.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
	}

	/**
	 * set Focus to the default Textfield
	 */
	@Override
	public void setFocus() {
		searchFilter.setFocus();
	}

	/**
	 * perform the patient search using the current search arguments
	 */
	@Override
	public void redoSearch() {
		// Call PatientSearch
		patientSearch(searchFilter.getSearchArguments());
	}
	
	/**
	 * Sends a request built by the caller, so the filter's current inputs are bypassed.
	 */
	@Override
	public void search(EhrPatientRq request) {
		patientSearch(request);
	}

	@Override
	public void setSearchEnabled(boolean enabled) {
		// All search controls are switched together; the card reader is included only when
		// present.
		xcpdSelection.setEnabled(enabled);
		buttonPatientSearchReset.setEnabled(enabled);
		buttonPatientSearch.setEnabled(enabled);
		if(cardReader != null) {
			cardReader.setEnabled(enabled);
		}
	}

	// Private Methods
	/**
	 * start the Querys to pdq(3) or xcpd and afterwards call the GUI Updates
	 * @param request
	 * 
	 */
	private void patientSearch(EhrPatientRq request) {
		// Returns without sending anything and without disabling any controls.
		if (request == null) {
			// error in query - arguments
			return;
		}

		request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindPatients));
		
		if(xcpdSelection.getValue()) {
			request.setXcpd(true);
			// The callback is built while the arguments are evaluated, so its constructor disables
			// the controls and notifies listeners before queryForPatients is called.
			EhrRS_Pdq.Util.getInstance().queryForPatients(request, new EhrRpcWrapper(request, new EhrPortalCallback(new XcpdQuery())));
		} else {
			EhrRS_Pdq.Util.getInstance().queryForPatients(request, new EhrRpcWrapper(request, new EhrPortalCallback(new PdqQuery())));
			
		}
	}

	/**
	 * reset all search parameters for this component
	 */
	@Override
	public void searchReset() {
		searchFilter.clearSearchArguments();
	}

	/**
	 * change all components language
	 * @param direction
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(direction, languageProperties);

		searchFilter.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		
		if(cardReader != null) {
			cardReader.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		}
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		// Does the same work as onLanguageChange, so the first language received labels the panel
		// the same way as any later switch.
		changeLanguage(direction, languageProperties);
		
		searchFilter.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		
		if(cardReader != null) {
			cardReader.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		}
	}
	
	/**
	 * Stores direction and properties before setting the texts, so mapQueryError and the error
	 * popups can use them later.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;

		labelPatientSearch.setText(language.getString("patient.search.patientsearch"));
		buttonPatientSearch.setText(language.getString("patient.button.search"));
		buttonPatientSearchReset.setText(language.getString("patient.button.search.reset"));
		
		xcpdLabel.setText(language.getString("patient.search.xcpd"));
	}
	
	/**
	 * Callback for a single query. Its constructor locks the search controls and argument fields
	 * and calls onPdqQuery on each listener. Both onFailure and onSuccess unlock them before
	 * notifying listeners, so the panel stays disabled only while a reply is pending.
	 */
	public class PdqQuery implements AsyncCallback<EhrPatientRsp> {

		public PdqQuery() {
			setSearchEnabled(false);
			searchFilter.enableSearchArguments(false);
			
			for(int i = 0; i < patientSearchListeners.size(); i++) {
				patientSearchListeners.get(i).onPdqQuery();
			}
		}

		@Override
		public void onFailure(Throwable caught) {
			setSearchEnabled(true);
			searchFilter.enableSearchArguments(true);
			
			for(int i = 0; i < patientSearchListeners.size(); i++) {
				patientSearchListeners.get(i).onPdqFailure(caught);
			}
		}

		@Override
		public void onSuccess(EhrPatientRsp result) {
			setSearchEnabled(true);
			searchFilter.enableSearchArguments(true);

			for(int i = 0; i < patientSearchListeners.size(); i++) {
				// A null response is still passed on, as a null list, so every listener hears
				// about each reply.
				if(result == null) {
					patientSearchListeners.get(i).onPdqResult(null);
				} else {
					patientSearchListeners.get(i).onPdqResult(result.getResponseData());
				}
			}

			// A null response counts as having no error, so it takes the success branch.
			QueryError error = (result != null) ? result.getQueryError() : null;
			if (error == null) {
				// Patients found
				// Check if PatientSearch was initiated by CardReader, if so automatically show Form
				if(cardReader != null && cardReader.isCardReaderTriggered()) {
					// The flag is cleared first, so a later manual search is not treated as
					// triggered by the card reader.
					cardReader.setCardReaderTriggered(false);
					
					// Show Patient registration automatically
					if(result == null || result.getResponseData().size() == 0) {
						// Registration opens with the card's patient only when nothing was found.
						// A card read that returns zero matches jumps to registration; one or more
						// matches leave the result list to the listeners.
						PortalMainPanel.getInstance().showPatientRegistration(cardReader.getPatient(), -1, -1);
					}
				}

				return;
			} else {
				// Error
				String acode = error.getAckTypeCode();
				String rcode = error.getQueryResponseCode();
				String ccode = error.getClassCode();
				String mcode = error.getMoodCode();
				
				
				// The pieces below are joined into one trace text, which is used both for matching
				// configured fragments and as the popup detail.
				String detail = "AcknowledgementDetail: \n"; 
				List<AcknowledgementDetail> ackDetails = error.getAcknowledgementDetail();

				if(ackDetails != null) {
					for(AcknowledgementDetail ackDetail : ackDetails) {
						detail += ackDetail.toString() + "\n";
					}
				}

				String query_error_code = null;
				if(error.getQueryErrorCode() != null) {
					query_error_code = "Query Error Code: " + error.getQueryErrorCode().getCode();
					query_error_code += "\nQuery Error Code System: " + error.getQueryErrorCode().getCodeSystem();
				}

				String trace = "Acknowledgement Type Code: " + acode + "\n"
						+ "Query Response Code: " + rcode + "\n" 
						+ "Class Code: " + ccode + "\n" 
						+ "Mood Code: " + mcode + "\n\n"
						+ query_error_code + "\n\n"
						+ detail;

				// mapQueryError shows its own popup and returns true when a configured fragment
				// matches, so the generic error popup appears only when nothing matches.
				if(!mapQueryError(trace)) {
					new SpiritMessagePopup(true).showError("message.patient.search.error", trace, language, direction);
				}
			}
		}

	}

	/**
	 * Checks the error mappings, then the warning mappings, then the info mappings, and stops at
	 * the first fragment found in the trace. That fragment is used as the message key of the
	 * popup. Each mapping string is a list in braces: "{E1}{E2}" splits into "", "E1", "", "E2".
	 * The language must already be set by a language callback.
	 */
	private boolean mapQueryError(String trace) {
		String errorMappings = language.getString("error.popup.mapping");
		String warningMappings = language.getString("warning.popup.mapping");
		String infoMappings = language.getString("info.popup.mapping");

		if(errorMappings != null) {
			String[] errorMapping = errorMappings.split("[\\{\\}]");

			for(int i = 0; i < errorMapping.length; i++) {
				// Empty pieces from the split are skipped, because contains("") would match every
				// trace.
				if(errorMapping[i].length() != 0 && trace.contains(errorMapping[i])) {
					new SpiritMessagePopup(true).showError(errorMapping[i], null, language, direction);

					return true;
				}
			}
		}

		if(warningMappings != null) {
			String[] warningMapping = warningMappings.split("[\\{\\}]");

			for(int i = 0; i < warningMapping.length; i++) {
				if(warningMapping[i].length() != 0 && trace.contains(warningMapping[i])) {
					new SpiritMessagePopup(true).showWarning(warningMapping[i], null, language, direction);

					return true;
				}
			}
		}

		if(infoMappings != null) {
			String[] infoMapping = infoMappings.split("[\\{\\}]");

			for(int i = 0; i < infoMapping.length; i++) {
				if(infoMapping[i].length() != 0 && trace.contains(infoMapping[i])) {
					new SpiritMessagePopup(true).showInfo(infoMapping[i], null, language, direction);

					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Adds nothing to PdqQuery, so XCPD replies take exactly the same path and listeners receive
	 * the same onPdq calls.
	 */
	class XcpdQuery extends PdqQuery {
		
		public XcpdQuery() {
			super();
		}

	}
}
