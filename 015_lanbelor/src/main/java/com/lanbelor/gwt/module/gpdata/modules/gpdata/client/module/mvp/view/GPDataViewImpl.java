/*
 * Lets the user pick one of the GP data sections they are authorised for, plus an optional date
 * range, and loads that section's page into an iframe with the selected patient's identifiers
 * added as query parameters. initializeInternal reads the module configuration, keeps only the
 * sections the module authorises, and fills the combo box. When no section remains, it removes the
 * date pickers, search button, frame and status panel. setPatient must be called before search;
 * search builds the URL, loads the frame with the user's identity assertion posted as "saml", and
 * shows a loader. The loader is hidden by the frame's load event or, failing that, by a timeout
 * timer.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataSectionConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.base.KeyFactory;
import gwt.material.design.client.constants.LoaderType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
	/**
	 * Formats the start and end dates as a four-digit year followed by a two-digit month and a
	 * two-digit day, with no separators.
	 */
	protected static final DateTimeFormat DATE_FORMATTER = DateTimeFormat.getFormat("yyyyMMdd");
	
	interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl>
	{
	}

	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

	@UiField
	protected ResourcesGPDataView resources;
	
	@UiField
	protected MaterialPanel rootPanel;
	
	@UiField
	protected MaterialPanel controlPanel;
	
	@UiField
	protected SpiritMaterialDatePicker startDate;
	
	@UiField
	protected SpiritMaterialDatePicker endDate;
	
	@UiField
	protected MaterialButton buttonSearch;
	
	@UiField
	protected SpiritMaterialComboBox<GPDataSectionConfig> comboBoxSections;
	
	@UiField
	protected MaterialPanel dataFramePanel;
	
	@UiField
	protected MaterialPanel searchStatusPanel;
	
	@UiField
	protected Frame gpDataFrame;
	
	private String gpDataNHSDomainID;
	private String gpDataODSDomainID;
	/**
	 * These flags and defaultSection are only set from the module configuration, so without a
	 * configuration they stay false and null.
	 */
	protected boolean isSearchOnSelection;
	protected boolean isResetSearchResultOnSelection;
	protected String defaultSection;
	
	/**
	 * Stored by setPatient and read only when search runs, so changing the patient does not reload
	 * the frame by itself.
	 */
	private EhrPatientClientDto selectedPatient;
	
	/**
	 * Stays null when the configuration has no sections, and becomes a possibly empty list after
	 * authorisation filtering; isSectionsAvailable treats both cases as "no sections".
	 */
	protected List<GPDataSectionConfig> availableSections;
	
	/**
	 * Created only when sections are available, which is why showDataFrameLoadingIndicator checks
	 * it for null.
	 */
	protected MaterialLoader loadingIndicatorDataFrame;
	
	/**
	 * Fallback for a frame whose load event does not arrive in time: it only hides the loader and
	 * leaves the frame's content as it is.
	 */
	protected Timer timerDataFrameTimeOut = new Timer()
	{
			@Override
			public void run()
			{
				showDataFrameLoadingIndicator(false);
			}
	};
	/**
	 * Delay in milliseconds before the timeout hides the loader, here 5 seconds.
	 */
	protected int dateFrameTimeOutDelay = 5000;
	
	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super(GWT.<ResourcesGPDataView>create(ResourcesGPDataView.class), moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// The stored resources are cast to the view-specific type so the gss() style accessor is
		// reachable; its styles are injected before the UI is bound so their class names take
		// effect.
		this.resources = (ResourcesGPDataView)super.resources;
		this.resources.gss().ensureInjected();
		
		this.initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		/*-------------------------------------------------------------------------------------------------*\
                                Retrieve the module configuration if available
       \*-------------------------------------------------------------------------------------------------*/
		GPDataModuleConfig config = getModuleClientConfig();
		// Stays null without a configuration, which leads initAvailableSections to leave no
		// sections and the controls to be removed below.
		List<GPDataSectionConfig> sectionsFromConfig = null;
		if (config != null)
		{
			sectionsFromConfig = config.getSections();
			this.gpDataNHSDomainID = config.getNhsDomainID();
			this.gpDataODSDomainID = config.getOdsDomainID();
			this.isSearchOnSelection = config.isSearchOnSelection();
			this.defaultSection = config.getDefaultSection();
			this.isResetSearchResultOnSelection = config.isResetSearchResultOnSelection();
		}
		
		/*-------------------------------------------------------------------------------------------------*\
                               Remove the GP data iframe if sections are not available
        \*-------------------------------------------------------------------------------------------------*/
		this.initAvailableSections(sectionsFromConfig);
		this.initSectionComboBox(this.availableSections);
		// Only the search controls and frame are removed; the combo box stays and shows the "No
		// sections available" placeholder.
		if (!this.isSectionsAvailable())
		{
			this.startDate.removeFromParent();
			this.endDate.removeFromParent();
			this.buttonSearch.removeFromParent();
			this.gpDataFrame.removeFromParent();
			this.searchStatusPanel.removeFromParent();
		}
		else
		{
			// The loader is attached to dataFramePanel, so the progress bar appears over the frame
			// area rather than the whole page.
			this.loadingIndicatorDataFrame = new MaterialLoader();
			this.loadingIndicatorDataFrame.setContainer(this.dataFramePanel);
			this.loadingIndicatorDataFrame.setType(LoaderType.PROGRESS);
			this.loadingIndicatorDataFrame.setScrollDisabled(true);
			
			this.gpDataFrame.addLoadHandler
			(
					new LoadHandler()
					{
						@Override
						public void onLoad(LoadEvent event)
						{
							// Cancelling the timer keeps a pending timeout from firing after a
							// successful load.
							timerDataFrameTimeOut.cancel();
							showDataFrameLoadingIndicator(false);
						}
					}
			);
			
			// Caps both pickers at the moment of initialisation, so dates after it cannot be
			// chosen.
			this.startDate.setDateMax(new Date());
			this.endDate.setDateMax(new Date());
		}
		
		/*-------------------------------------------------------------------------------------------------*\
		                                      Finished Initialisation
        \*-------------------------------------------------------------------------------------------------*/
		callback.onSuccess(true);
	}

	@Override
	protected GPDataModuleConfig getModuleClientConfig()
	{
		return (GPDataModuleConfig)super.getModuleClientConfig();
	}
	
	/**
	 * For a null or empty list, availableSections is left untouched, so it stays null.
	 */
	protected void initAvailableSections(List<GPDataSectionConfig> sections)
	{
		if (sections != null && !sections.isEmpty())
			this.availableSections = this.filterSections(sections);
	}
	
	protected void initSectionComboBox(List<GPDataSectionConfig> sections)
	{
		// The combo box keys each section by its name, or by its config key when the name is null
		// or blank; a null section gets the literal "null".
		this.comboBoxSections.setKeyFactory
		(
				new KeyFactory<GPDataSectionConfig, String>()
				{
					@Override
					public String generateKey(GPDataSectionConfig object)
					{
						if (object != null)
							return (object.getName() == null || object.getName().trim().isEmpty() ? object.getKey() : object.getName());
							else
								return "null";
					}
				}
		);
		
		this.comboBoxSections.addValueChangeHandler
		(
				new ValueChangeHandler<List<GPDataSectionConfig>>()
				{
					@Override
					public void onValueChange(ValueChangeEvent<List<GPDataSectionConfig>> event)
					{
						 // Only the first element of the value list is used, so the combo box is
						 // treated as single-select.
						 if (event.getValue() != null)
						 {
							 GPDataSectionConfig selectedSection = event.getValue().get(0);
							 checkSectionHasSearchParameters(selectedSection);
							 
							 // If both flags are set, searching wins and no reset happens; if
							 // neither is set, the frame keeps the previous result.
							 if (isSearchOnSelection)
								 search();
							 else if (isResetSearchResultOnSelection)
								 reset();
						 }
					}
				}
		);
		
		if (sections != null && !sections.isEmpty())
			this.comboBoxSections.setItems(sections);
			else
				this.comboBoxSections.setPlaceholder("No sections available");
	}
	
	@Override
	protected void onLoad()
	{
		super.onLoad();
		
		// Aligns the control panel's style with whatever section is selected when the widget is
		// attached.
		if (this.isSectionsAvailable())
			this.checkSectionHasSearchParameters(this.comboBoxSections.getSingleValue());
	}

	@Override
	public void selectDefaultSection()
	{
		// Nothing happens if the configured key is blank or matches no authorised section. The
		// style is updated here directly after setting the value.
		if (this.defaultSection != null && !this.defaultSection.trim().isEmpty())
		{
			GPDataSectionConfig sectionToSelect = this.getSectionViaKey(this.defaultSection);
			if (sectionToSelect != null)
			{
				this.comboBoxSections.setSingleValue(sectionToSelect, false);
				this.checkSectionHasSearchParameters(sectionToSelect);
			}
		}
	}

	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent callback)
	{
		this.search();
	}
	
	@Override
	public void setPatient(EhrPatientClientDto patient)
	{
		this.selectedPatient = patient;
	}

	@Override
	public void search()
	{
		// Every failed precondition below blanks the frame through reset, so an old result is
		// never left showing for a new query.
		if (!this.isSectionsAvailable())
		{
			this.reset();
			return;
		}
		
		GPDataSectionConfig selectedSection = this.comboBoxSections.getSingleValue();
		if (selectedSection == null)
		{
			this.reset();
			return;
		}
		
		EhrPatientClientDto patient = this.selectedPatient;
		if (patient == null)
		{
			this.reset();
			return;
		}

		List<EhrPIDClientDto> patientIDs = patient.getPid();
		if (patientIDs == null || patientIDs.isEmpty())
		{
			this.reset();
			return;
		}
		
		// -------------- Check if there is a NHS identifier --------------
		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto odsid = null;
		// Each identifier is classified by its domain's universal ID. If several match the same
		// domain, the last one wins; identifiers matching neither domain are ignored.
		for (EhrPIDClientDto patientID : patientIDs)
		{
			String domainID = patientID.getDomain().getAuthUniversalID();
			if (domainID != null && domainID.equals(this.gpDataNHSDomainID))
				nhsid = patientID;
				else if (domainID != null && domainID.equals(this.gpDataODSDomainID))
					odsid = patientID;
		}
		
		// An NHS identifier is required; a missing ODS identifier only leaves out the odsId
		// parameter.
		if (nhsid == null)
		{
			this.reset();
			new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();
			return;
		}
		
		// -------------- Check if there is an URL for the section --------------
		if (selectedSection.getUrl() == null || selectedSection.getUrl().isEmpty())
		{
			new SpiritMaterialWindowInfo("No Section URL", "The selected section does not have an URL").open();
			this.reset();
			return;
		}
		
		// -------------- Construct the access URL --------------
		String gpDataAccess = selectedSection.getUrl();
		// The separator depends on whether the section URL already has a query: "/page" becomes
		// "/page?nhsId=…", while "/page?x=1" becomes "/page?x=1&nhsId=…". All later parameters can
		// then safely start with "&".
		if (gpDataAccess.contains("?"))
			gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
			else
				gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		if (odsid != null)
			gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
		// -------------- Add the other patient information --------------
		if (patient.getBirthdate() != null)
			gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
		if (patient.getGivenName() != null)
			gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
		if (patient.getFamilyName() != null)
			gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
		if (patient.getSex() != null)
			gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
		
		// -------------- Add the start and end date if the form has search parameters -------------
		if (selectedSection.isHasSearchParameters())
		{
			// Dates are sent only for sections flagged as having search parameters, and each date
			// is added independently when it is set.
			if (this.startDate.getDate() != null)
				gpDataAccess += "&start=" + URL.encode(DATE_FORMATTER.format(this.startDate.getDate()));
			if (this.endDate.getDate() != null)
				gpDataAccess += "&end=" + URL.encode(DATE_FORMATTER.format(this.endDate.getDate()));
		}

		// -------------- Add the identity assertion --------------
		String base64Saml = this.presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
		
		// -------------- Load the URL (the assertion posted in the body) and start the loading indicator --------------
		UtilUrl.loadFrame(this.gpDataFrame, gpDataAccess, "saml", base64Saml);
		// The timeout starts with the loader; the frame's load handler cancels it and hides the
		// loader when the page arrives first.
		this.timerDataFrameTimeOut.schedule(this.dateFrameTimeOutDelay);
		this.showDataFrameLoadingIndicator(true);
	}

	@Override
	public void reset()
	{
		// Only blanks the frame; it does not touch the timer or the loader.
		this.gpDataFrame.setUrl("about:blank");
	}

	/**
	 * Returns null for null or empty input; otherwise it returns a new list, possibly empty, of
	 * the authorised sections in their original order.
	 */
	protected List<GPDataSectionConfig> filterSections(List<GPDataSectionConfig> sections)
	{
		List<GPDataSectionConfig> filteredSections = null;
		
		if (sections != null && !sections.isEmpty())
		{
			filteredSections = new ArrayList<GPDataSectionConfig>();
			
			for (GPDataSectionConfig currentSection : sections)
			{
				if (this.checkAuthorizationForSection(currentSection))
					filteredSections.add(currentSection);
			}
		}
		
		return(filteredSections);
	}
	
	/**
	 * A null section, or one without a key, is never authorised; otherwise the module decides by
	 * the section's key.
	 */
	protected boolean checkAuthorizationForSection(GPDataSectionConfig section)
	{
		boolean isAuthorized = false;
		
		if (section != null)
		{
			String key = section.getKey();
			if (key != null && !key.isEmpty())
				isAuthorized = this.module.getAuthorizationForAccess(key);
		}
		
		return(isAuthorized);
	}
	
	/**
	 * Adds the hasSearchParameters style to the control panel for sections that take a date range
	 * and removes it otherwise, including when no section is selected.
	 */
	protected void checkSectionHasSearchParameters(GPDataSectionConfig section)
	{
		if (section != null && section.isHasSearchParameters())
			this.controlPanel.addStyleName(this.resources.gss().hasSearchParameters());
			else
				this.controlPanel.removeStyleName(this.resources.gss().hasSearchParameters());
	}
	
	protected boolean isSectionsAvailable()
	{
		return(this.availableSections != null && !this.availableSections.isEmpty());
	}

	/**
	 * Does nothing when no sections were available, because the loader was never created.
	 */
	protected void showDataFrameLoadingIndicator(boolean show)
	{
		if (this.loadingIndicatorDataFrame != null)
		{
			if (show)
				this.loadingIndicatorDataFrame.show();
				else
					this.loadingIndicatorDataFrame.hide();
		}
	}
	
	/**
	 * Returns the first authorised section whose key equals the given key exactly; the trim is
	 * used only to reject blank keys, not for the comparison.
	 */
	protected GPDataSectionConfig getSectionViaKey(String key)
	{
		GPDataSectionConfig sectionToReturn = null;
		
		if (key != null && !key.trim().isEmpty() && this.availableSections != null && !this.availableSections.isEmpty())
		{
			for (GPDataSectionConfig currentSection : this.availableSections)
			{
				if (key.equals(currentSection.getKey()))
				{
					sectionToReturn = currentSection;
					break;
				}
			}
		}
		
		return(sectionToReturn);
	}
}
