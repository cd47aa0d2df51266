package com.lanbelor.gwt.ehr.gui.client.patient.search;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.common.patient.AcknowledgementDetail;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.plugin.pdqconsumer.gwt.remoting.client.EhrRS_Pdq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to search on an international patient.
 */
public class InternationalPatientSearch extends Search
{
	/**
	 * The label for the patient search part.
	 */
	private Label labelPatientSearch = null;

	/**
	 * The label for the country search part.
	 */
	private Label labelCountrySearch = null;

	/**
	 * The list box with all countries.
	 */
	private SpiritTranslatableListBox listCountry = null;

	/**
	 * The seach filter to search on this international country.
	 */
	private SearchFilter internationalSearch = null;

	/**
	 * The button to start the search.
	 */
	private Button buttonPatientSearch = null;

	/**
	 * The button to reset the search.
	 */
	private Button buttonPatientSearchReset = null;

	/**
	 * The language direction to change it on popups.
	 */
	private HasDirection.Direction direction = null;

	/**
	 * The properties from the language for translation of all widgets.
	 */
	private LanguageProperties language = null;

	/**
	 * The list of {@link PatientSearchListener}s to be notified of the result.
	 */
	private List<PatientSearchListener> patientSearchListeners = new ArrayList<PatientSearchListener>();

	/**
	 * Creates a new international patient search screen.
	 * @param basicConfiguration The basic configuration with basic information.
	 * @param portalConfiguration The portal configuration with all params from the portal.
	 * @throws Exception If creating the search fails.
	 */
	public InternationalPatientSearch(BasicConfiguration basicConfiguration, Configuration portalConfiguration) throws Exception
	{
		// Four rows: header, country chooser, search filter and buttons, matching setWidget rows 0
		// to 3 below.
		resize(4, 1);
		setCellSpacing(0);
		setCellPadding(0);
		setSize("1024px", "100%");

		final SearchFilterFactory searchFactory = new SearchFilterFactory(basicConfiguration, portalConfiguration);

		// This text and the button texts are placeholders until changeLanguage replaces them with
		// translated ones.
		labelPatientSearch = new Label("Patientsearch");
		labelPatientSearch.setStyleName("label_title");

		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelPatientSearch);

		final Grid patientCountryGrid = new Grid(1, 3);
		patientCountryGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		patientCountryGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		patientCountryGrid.getCellFormatter().setWidth(0, 0, "250");
		patientCountryGrid.getCellFormatter().setWidth(0, 1, "25");
		patientCountryGrid.getCellFormatter().setWidth(0, 2, "225");

		labelCountrySearch = createLabel("Country:");

		listCountry = searchFactory.createInternationalCountryListBox();
		listCountry.addChangeHandler(new ChangeHandler()
		{
			/* (non-Javadoc)
			 * @see com.google.gwt.event.dom.client.ChangeHandler#onChange(com.google.gwt.event.dom.client.ChangeEvent)
			 */
			@Override
			public void onChange(ChangeEvent event)
			{
				try
				{
					// The new filter replaces the old one outright, so arguments typed for the
					// previous country are not carried over. If the factory throws, the previous
					// filter stays assigned.
					internationalSearch = searchFactory.createInternationalSearch(listCountry.getSelectedValue());

					// Uses the direction and language stored by the last language callback; both
					// are still null if none has arrived yet.
					internationalSearch.onLanguageInitialRecieve(
							null, 
							direction, 
							language);
					// Links the filter back to this screen so it can drive search and reset
					// itself.
					internationalSearch.setSearch(InternationalPatientSearch.this);
					// Row 2 is the filter row; this swaps out the widget placed there at
					// construction.
					setWidget(2, 0, internationalSearch);

					// The flag cell's style is built from the selected country value, for example
					// value "at" gives "country_flag_at".
					patientCountryGrid.getCellFormatter().setStyleName(0, 1, "country_flag_" + listCountry.getSelectedValue());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error switching country!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});

		// The first filter is built with a null country; the factory chooses what that means. It
		// is replaced on every country change.
		internationalSearch = searchFactory.createInternationalSearch(null);
		internationalSearch.setSearch(this);

		patientCountryGrid.getCellFormatter().setStyleName(0, 1, "country_flag_" + listCountry.getValue(listCountry.getSelectedIndex()));

		buttonPatientSearch = new Button();
		buttonPatientSearch.setText("search Patient");
		buttonPatientSearch.addClickHandler(new ClickHandler()
		{
			/* (non-Javadoc)
			 * @see com.google.gwt.event.dom.client.ClickHandler#onClick(com.google.gwt.event.dom.client.ClickEvent)
			 */
			@Override
			public void onClick(ClickEvent event)
			{
				// The filter may return null arguments; patientSearch then does nothing.
				patientSearch(internationalSearch.getSearchArguments());
			}
		});

		buttonPatientSearchReset = new Button();
		buttonPatientSearchReset.setText("reset");
		buttonPatientSearchReset.addClickHandler(new ClickHandler()
		{
			/* (non-Javadoc)
			 * @see com.google.gwt.event.dom.client.ClickHandler#onClick(com.google.gwt.event.dom.client.ClickEvent)
			 */
			@Override
			public void onClick(ClickEvent event)
			{
				internationalSearch.clearSearchArguments();
			}
		});

		Grid searchButtonGrid = EhrConstants.createControlGrid(2);
		searchButtonGrid.setWidget(0, 0, buttonPatientSearchReset);
		searchButtonGrid.setWidget(0, 1, buttonPatientSearch);
		searchButtonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		patientCountryGrid.setWidget(0, 0, labelCountrySearch);
		patientCountryGrid.setWidget(0, 2, listCountry);

		setWidget(0, 0, headerGrid);
		setWidget(1, 0, patientCountryGrid);
		setWidget(2, 0, internationalSearch);
		setWidget(3, 0, searchButtonGrid);

		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	/**
	 * Sets the focus on the started widget.
	 */
	@Override
	public void setFocus()
	{
		this.internationalSearch.setFocus();
	}

	/**
	 * Creates a label with the given labelText.
	 * @param labelText The text to show on the label.
	 * @return The created label, ready to be used.
	 */
	private Label createLabel(String labelText)
	{
		Label label = new Label(labelText);
		label.setStyleName("label_normal_bold");

		return label;
	}

	/**
	 * Adds the patient search listener to be notified.
	 * @param listener The listener to add.
	 */
	@Override
	public void addPatientSearchListener(PatientSearchListener listener)
	{
		// There is no duplicate check; a listener added twice is notified twice.
		this.patientSearchListeners.add(listener);
	}

	/**
	 * Removes the patient search listener from the notify list.
	 * @param listener The listener to remove.
	 */
	@Override
	public void removePatientSearchListener(PatientSearchListener listener)
	{
		// Removes one occurrence only, so a listener added twice stays registered once.
		this.patientSearchListeners.remove(listener);
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public void redoSearch()
	{
		this.patientSearch(this.internationalSearch.getSearchArguments());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void searchReset()
	{
		this.internationalSearch.clearSearchArguments();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void search(EhrPatientRq request)
	{
		this.patientSearch(request);
	}

	/**
	 * Enable the searches.
	 * @param enable Should the searches be enabled?
	 */
	@Override
	public void setSearchEnabled(boolean enable)
	{
		// The filter fields and both buttons are always switched together, so no search can start
		// while a query is running.
		this.internationalSearch.enableSearchArguments(enable);
		this.buttonPatientSearchReset.setEnabled(enable);
		this.buttonPatientSearch.setEnabled(enable);
	}

	/**
	 * Search for patients with the international search.
	 * @param request The search request; nothing is done if it is null.
	 */
	private void patientSearch(EhrPatientRq request)
	{
		// With null arguments nothing is sent, the controls stay enabled and no listener hears of
		// a query.
		if (request == null)
			return;

		// Every search path (button, redoSearch, search) ends here, so each request sent from this
		// screen is marked as an XCPD query, whatever filter built it.
		request.setXcpd(true);

		// The XcpdQuery is created before the call is sent, so its constructor disables the
		// controls and notifies listeners first. onSuccess and onFailure each enable them again.
		EhrRS_Pdq.Util.getInstance().queryForPatients(request, new EhrRpcWrapper(request,
				new EhrPortalCallback<EhrPatientRsp>(new XcpdQuery())));
	}

	/**
	 * The callback on the PDQ invocation.
	 */
	public class XcpdQuery implements AsyncCallback<EhrPatientRsp>
	{
		/**
		 * Creates a new PDQ-callback and sets the search to disabled.
		 */
		public XcpdQuery()
		{
			setSearchEnabled(false);
			for (int i = 0; i < patientSearchListeners.size(); i++)
				patientSearchListeners.get(i).onPdqQuery();
		}

		/**
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
		 */
		@Override
		public void onFailure(Throwable caught)
		{
			setSearchEnabled(true);

			for (int i = 0; i < patientSearchListeners.size(); i++)
				patientSearchListeners.get(i).onPdqFailure(caught);
		}

		/**
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
		 */
		@Override
		public void onSuccess(EhrPatientRsp result)
		{
			setSearchEnabled(true);

			// Listeners are told of every response; a null response reaches them as null result
			// data.
			for (int i = 0; i < patientSearchListeners.size(); i++)
				if (result == null)
					patientSearchListeners.get(i).onPdqResult(null);
				else
					patientSearchListeners.get(i).onPdqResult(result.getResponseData());

			// No popup is shown for a null response or one without a query error.
			if (result == null)
				return;

			QueryError error = result.getQueryError();
			if (error == null)
				return;

			String acode = error.getAckTypeCode();
			String rcode = error.getQueryResponseCode();
			String ccode = error.getClassCode();
			String mcode = error.getMoodCode();

			String acknowledgementTypeCode = null;

			String detail = "AcknowledgementDetail: \n";
			List<AcknowledgementDetail> ackDetails = error.getAcknowledgementDetail();
			if (ackDetails != null)
			{
				for (AcknowledgementDetail ackDetail : ackDetails)
				{
					detail += ackDetail.toString() + "\n";
					// Only the type code of the last detail is kept, so the last entry decides
					// which popup is shown below.
					acknowledgementTypeCode = ackDetail.getTypeCode();
				}
			}

			String query_error_code = null;

			if (error.getQueryErrorCode() != null)
			{
				query_error_code = "Query Error Code: " + error.getQueryErrorCode().getCode();
				query_error_code+= "\nQuery Error Code System: " + error.getQueryErrorCode().getCodeSystem();
			}

			String trace = "Acknowledgement Type Code: " + acode + "\n" +
			"Query Response Code: " + rcode + "\n" +
			"Class Code: " + ccode + "\n" +
			"Mood Code: " + mcode + "\n\n" +
			query_error_code + "\n\n" +
			detail;

			// A missing type code (no details, or a null code) and "E" show an error, "W" shows a
			// warning, and any other code shows no popup at all.
			if (acknowledgementTypeCode == null)
				new SpiritMessagePopup(true).showError("message.patient.search.error",
						trace, language, direction);
			else if (acknowledgementTypeCode.equalsIgnoreCase("E"))
				new SpiritMessagePopup(true).showError("message.patient.search.error",
						trace, language, direction);
			else if (acknowledgementTypeCode.equalsIgnoreCase("W"))
				new SpiritMessagePopup(true).showWarning("message.patient.search.error",
						trace, language, direction);
		}
	}

	/**
	 * This method fires when the language is changed.
	 * @param selectedLanguageCode The code of the selected language.
	 * @param direction The direction of the language, right to left or left to right.
	 * @param mainLanguageProperties The language properties used for translation.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties)
	{
		// Kept so that filters created later on a country change, and the result popups, use the
		// current language.
		this.direction = direction;
		this.language = mainLanguageProperties;

		changeLanguage(selectedLanguageCode, direction, language);
	}

	/**
	 * This method is called to set the initial language. 
	 * @param selectedLanguageCode The code of the selected language.
	 * @param direction The direction of the language, right to left or left to right.
	 * @param mainLanguageProperties The language properties used for translation.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties mainLanguageProperties)
	{
		this.direction = direction;
		this.language = mainLanguageProperties;

		changeLanguage(selectedLanguageCode, direction, language);
	}

	/**
	 * The method to change the language of all widgets in this class and the children of this class.
	 * @param selectedLanguageCode The code of the selected language.
	 * @param direction The direction of the language, right to left or left to right.
	 * @param language The language properties used for translation.
	 */
	private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction,
			LanguageProperties language)
	{
		// Each widget is checked for null so that this method does nothing for a widget that has
		// not been created yet.
		if (labelPatientSearch != null)
			labelPatientSearch.setText(language.getString("patient.search.international"));

		if (labelCountrySearch != null)
			labelCountrySearch.setText(language.getString("patient.search.country"));

		if (buttonPatientSearch != null)
			buttonPatientSearch.setText(language.getString("patient.button.search"));

		if (buttonPatientSearchReset != null)
			buttonPatientSearchReset.setText(language.getString("patient.button.search.reset"));

		if (listCountry != null)
			listCountry.onLanguageChange(selectedLanguageCode, direction, language);

		// Only the current filter is translated; a filter created later gets the stored language
		// in the change handler instead.
		if (internationalSearch != null)
			internationalSearch.onLanguageChange(selectedLanguageCode, direction, language);
	}
}
