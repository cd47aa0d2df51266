/*
 * Builds a patient search screen with GWT Material widgets. At initialization the module
 * configuration becomes a row of parameter widgets (ID, text, date, value list) and an optional
 * destination combo box. A search can start from the button, from Enter in the root panel or from
 * the card reader bridge. Each parameter then writes into one EhrPatientClientDto, which goes to
 * the presenter once per selected destination, or once when no destinations exist. Results return
 * through initPatientTable. setEnabled and onLoad share a counter and pending flag that keep the
 * inputs locked until setEnabled(true) has been called once per started destination search.
 * onLanguageChange relabels every widget.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.CollapsiblePatientTable;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientTable;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.PatientTableRow;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.resources.PatientTableRowResources;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.presenter.PatientSearchPresenter;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.resources.ResourcesPatientSearchView;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameterTooltip;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchStandardParameter;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.constants.DatePickerContainer;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientSearchViewImpl extends ViewBase<PatientSearchPresenter, ResourcesPatientSearchView> implements PatientSearchView
{
	private static PatientSearchViewImplUiBinder uiBinder = GWT.create(PatientSearchViewImplUiBinder.class);

	/**
	 * Filled from the base class in initializeInternal before binding, so the template and this
	 * code use the same resource bundle.
	 */
	@UiField
	ResourcesPatientSearchView resources = null;
	
	/**
	 * Holds the generated parameter widgets in configuration order. That order decides which field
	 * gets focus first and the order in which values are read.
	 */
	@UiField
	MaterialRow standardParameter = null;
	/**
	 * Hidden unless more than one destination is configured, but it still holds the items and
	 * preselection when only one exists.
	 */
	@UiField
	MaterialComboBox<PatientSearchDestination> pdqDestinations = null;
	@UiField
	MaterialButton clearFiltersButton = null;
	@UiField
	MaterialButton searchButton = null;	
	
	@UiField
	MaterialCollapsibleItem searchParameterCollapsible = null;
	@UiField
	MaterialLink searchParameter = null;	
	@UiField
	MaterialPanel rootPanel = null;
	
	/**
	 * Built in code rather than in the template, because it is added and removed from rootPanel
	 * depending on whether a search returned rows.
	 */
	private MaterialLabel noResultsLabel = null;
	/**
	 * Defaults to true but is overwritten during initialization when a configuration is present;
	 * see the authorization check there.
	 */
	private boolean isCollapseParameterAfterSearch = true;
	private String selectedLanguageCode = null;
	private List<PatientSearchDestination> destinations = null;
	/**
	 * Set to the number of started destination searches by search() and counted down by each
	 * setEnabled(true). Controls stay locked and the loader keeps running while it is above zero.
	 */
	private int pdqDestinationProgressCounter = 0;
	/**
	 * Non-null only when the configured destinations ask for a grouped table. It is emptied at the
	 * start of each search and passed to every findPatients call of that search.
	 */
	private List<PatientTableRow> groupedSearchResult = null;
	/**
	 * Last requested enabled state, reapplied by onLoad when the request arrived before the view
	 * was attached.
	 */
	private boolean viewEnabled = true;
	private boolean viewEnablePending = false;
	/**
	 * Read once from the configuration and given to every PatientTable and CollapsiblePatientTable
	 * created later; stays null without configuration.
	 */
	private PatientSearchResultTable tableConfiguration = null;
	
	/**
	 * Define Bridge Methoden.
	 * JS-Methoden, welche von der Java-Applet Klasse aufgerufen werden, um die Javascript Kommunikation zu ermöglichen.
	 * Die Methoden werden mit window.SpiritPatientSearchModule = {method:..., name:...} in das window-Javascript Objekt
	 * gespeichert, damit das Kartenleser-Applet diese später wieder aufrufen kann.
	 *  
	 * @param viewInstance die View-Instanz, an welche die Aufrufe weitergeleitet werden
	 */
	public static native void defineBridgeMethod(PatientSearchViewImpl viewInstance) /*-{
		window.SpiritPatientSearchModule =
		{
			name: "callback",
			method:$entry(function(message1, message2, message3, message4, message5, message6, message7, message8, message9, message10, message11) {viewInstance.@com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchViewImpl::cardReaderPatientSearch(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(message1, message2, message3, message4, message5, message6, message7, message8, message9, message10, message11)}),
			error: $entry(function(error) {viewInstance.@com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchViewImpl::cardReaderError(Ljava/lang/String;)(error)}),
			warning: $entry(function(warning) {viewInstance.@com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.module.mvp.view.PatientSearchViewImpl::cardReaderWarning(Ljava/lang/String;)(warning)})
		};
	}-*/;
	
	
	/**
	 * Constructor
	 */
	public PatientSearchViewImpl(ModuleContext<PatientSearchPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		// The resource bundle is created here and handed to the base class, which keeps it in the
		// inherited resources field used in initializeInternal.
		super(GWT.<ResourcesPatientSearchView> create(ResourcesPatientSearchView.class), moduleContext);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// The @UiField must point at the bundle the base already holds before createAndBindUi
		// runs, otherwise the template would use a different instance.
		resources = super.resources;
		// Styles are injected before any widget is built, so the class names used by the template
		// and the table rows resolve on first render.
		resources.gss().ensureInjected();
		PatientTableRowResources.INSTANCE.gss().ensureInjected();
		noResultsLabel = new MaterialLabel();
		noResultsLabel.setTextAlign(TextAlign.CENTER);
		noResultsLabel.setMarginTop(50.0);
		noResultsLabel.setFontSize("20px");
		noResultsLabel.setFontWeight(Style.FontWeight.BOLD);
		
		// Binding has to happen first, because every step below uses fields such as rootPanel and
		// pdqDestinations that only exist after createAndBindUi.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// The parameter row is still empty here, so only the collapsible opens; focus is set later
		// when parameters exist and expandSearchParameter is called again.
		expandSearchParameter();
		
		// Enter anywhere inside the root panel runs the same search as the button, because key
		// events from child inputs bubble up to this panel.
		rootPanel.addKeyDownHandler(new KeyDownHandler() {
            public void onKeyDown(KeyDownEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                	search();
                }
            }
        });
		
		// Publishes the window-level callbacks right away, so the card reader can deliver data as
		// soon as initialization runs.
		defineBridgeMethod(this);
		
		// Hidden by default; initPatientSearchDestination shows it only for two or more
		// destinations, and without configuration it stays hidden and empty.
		pdqDestinations.setVisible(false);
		PatientSearchModuleConfig config = this.getModuleClientConfig();
		
		// A CodeSystemException from any parameter or destination setup is only logged. Widgets
		// built before the failure stay, and the later steps still run.
		if(config != null)
		{
			try
			{
				tableConfiguration = config.getPatientSearchResultTable();
				initPatientSearchStandardParameter(config.getPatientSearchStandardParameter());
				if(config.getPatientSearchDestinations() != null)
				{
					initPatientSearchDestination(config.getPatientSearchDestinations());
					// The grouped list is created only when destinations exist, so search() passes
					// null for grouping when they are absent.
					if(config.getPatientSearchDestinations().isGroupedTable())
					{
						groupedSearchResult = new ArrayList<PatientTableRow>();
					}
				}
					
			} catch (CodeSystemException e)
			{
				GWT.log("", e);
			}
		}
			
		if(config != null)
		{
			try
			{
				// Collapsing after a search needs both the configuration flag and the access right
				// named isCollapseParameterAfterSearch; either being false keeps the parameters
				// open.
				isCollapseParameterAfterSearch = config.isCollapseParameterAfterSearch() && presenter.getModule().getAuthorizationForAccess("isCollapseParameterAfterSearch");
			} catch (CodeSystemException e)
			{
				GWT.log("", e);
			}
		}
		// Success is reported even when configuration was missing or setup threw, so the module
		// always finishes initializing.
		callback.onSuccess(true);
	}
	
	
	/**
	 * Narrows the base configuration to the patient search type; the cast assumes the module was
	 * configured with PatientSearchModuleConfig.
	 */
	@Override
	protected PatientSearchModuleConfig getModuleClientConfig()
	{
		return (PatientSearchModuleConfig) super.getModuleClientConfig();
	}
	
	
	/**
	 * Klappt die Suchparameter auf und setzt den Fokus auf den ersten fokussierbaren Parameter.
	 */
	@Override
	public void expandSearchParameter()
	{
		// Focus goes to the first parameter in configuration order whose isFocused flag came from
		// the configuration; only text-based parameters ever set that flag, and the loop stops at
		// the first match.
		searchParameterCollapsible.expand();
		List<Widget> widgets = standardParameter.getChildrenList();
		if(widgets != null)
		{
			for(Widget widget : widgets)
			{
				if(widget instanceof PatientSearchParameter)
				{
					PatientSearchParameter parameter = (PatientSearchParameter) widget;
					if(parameter.isFocusable())
					{
						parameter.setFocus();
						return;
					}
				}
			}
		}
	}
	
	
	/**
	 * Builds one column widget per configured parameter, all sharing the same grid layout string.
	 * A type other than ID, TEXT, DATE or VALUELIST adds nothing, and a null parameter list leaves
	 * the row empty.
	 */
	private void initPatientSearchStandardParameter(PatientSearchStandardParameter patientSearchStandardParameter) throws CodeSystemException
	{
		String layout = patientSearchStandardParameter.getLayout();
		List<com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter> searchParameters = patientSearchStandardParameter.getPatientSearchParameters();
		if(searchParameters != null)
		{
			for(com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter parameter : searchParameters)
			{
				String type = parameter.getParameterType();
				if(type.equals("ID"))
				{
					standardParameter.add(new PatientSearchIDParameter(layout, parameter));
				}
				else if(type.equals("TEXT"))
				{
					standardParameter.add(new PatientSearchTextParameter(layout, parameter));
				}
				else if(type.equals("DATE"))
				{
					standardParameter.add(new PatientSearchDateParameter(layout, parameter));
				}
				else if(type.equals("VALUELIST"))
				{
					standardParameter.add(new PatientSearchValueListParameter(layout, parameter));
				}
			}
		}
	}
	
	
	/**
	 * Fills the destination combo box and picks its initial selection. For example, three
	 * destinations with only the second preselected show the box with that one selected; one
	 * destination keeps the box hidden but selects it, so search() still runs per destination.
	 */
	private void initPatientSearchDestination(PatientSearchDestinations patientSearchDestinations) throws CodeSystemException
	{
		if(patientSearchDestinations != null)
		{
			destinations = patientSearchDestinations.getPatientSearchDestinations();
			if(destinations != null)
			{
				int destinationCount = destinations.size();
				if(destinationCount > 1)
				{
					pdqDestinations.setVisible(true);
				}
				
				// Vorausgewählte Ziele werden selektiert, ein einzelnes Ziel immer
				List<PatientSearchDestination> selectedDestinations = new ArrayList<PatientSearchDestination>();
				for(PatientSearchDestination destination : destinations)
				{
					pdqDestinations.addItem(destination.getLabel(), destination);
					if(destination.isPreSelected() || destinationCount == 1)
					{
						selectedDestinations.add(destination);
					}
				}
				pdqDestinations.setValues(selectedDestinations);
			}
		}
	}
	
	
	/**
	 * A free-text parameter that writes its trimmed text into the patient DTO slot given by
	 * dtoIndex. cardReaderPatientSearch also finds fields by that index.
	 */
	private class PatientSearchTextParameter extends PatientSearchTextBase
	{
		/**
		 * Stays -1 only until the constructor copies the configured index.
		 */
		private int dtoIndex = -1;

		public int getDtoIndex()
		{
			return dtoIndex;
		}
		
		public PatientSearchTextParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException
		{
			super(layout, searchParameter);
			dtoIndex = searchParameter.getDtoIndex();
		}


		/**
		 * Validation runs first, so an invalid box reports false and shows its error text. A blank
		 * box is accepted without writing anything, and only non-blank text sets the DTO value.
		 */
		@Override
		public boolean setValue(EhrPatientClientDto patient) throws Exception
		{
			clientFactory.getLogger().debug("PatientSearchTextParameter-text: " + this.getTextBox().getText());
			if(!getTextBox().validate())
			{
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isNotValid");
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: false");
				return false;
			}
			else if(this.getTextBox().getText() != null && this.getTextBox().getText().trim().length() != 0)
			{
				patient.setDtoValue(dtoIndex, getTextBox().getText().trim());
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isValid");
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: true");
				return true;
			}
			else
			{
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: isEmpty");
				clientFactory.getLogger().debug("PatientSearchTextParameter-setValue: true");
				return true;
			}
		}
	}

	
	/**
	 * A date parameter backed by a material date picker. The picker shows dd.MM.yyyy but the DTO
	 * receives yyyyMMdd.
	 */
	private class PatientSearchDateParameter extends PatientSearchParameter implements LanguageListener
	{
		private SpiritMaterialDatePicker parameter = null;
		private int dtoIndex = -1;
		/**
		 * Boxed Boolean; the null check in onLanguageChange guards a configuration that returns
		 * null.
		 */
		private Boolean isMandatory = false;
		
		
		public PatientSearchDateParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException 
		{
			super(layout, searchParameter.getLabel());
			dtoIndex = searchParameter.getDtoIndex();
			isMandatory = searchParameter.isMandatory();
			parameter = new SpiritMaterialDatePicker();
			parameter.setContainer(DatePickerContainer.SELF);
			// The latest selectable date is fixed when the widget is built, which blocks future
			// birth dates.
			parameter.setDateMax(new Date());
			parameter.setLabel(searchParameter.getLabel());			
			parameter.setDetectOrientation(true);
			parameter.setAutoClose(false);
			// Year, month and day are chosen in turn, and the extra argument is passed on to the
			// picker's year selection.
			parameter.setSelectionType(MaterialDatePicker.MaterialDatePickerType.YEAR_MONTH_DAY, 130);
			parameter.setFormat("dd.MM.yyyy");
			add(parameter);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEnabled(boolean isEnabled)
		{
			parameter.setEnabled(isEnabled);
			
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean setValue(EhrPatientClientDto patient) throws Exception
		{
			// An empty optional date counts as valid only when the picker has an error label whose
			// text is empty. A mandatory empty date gets the localized mandatory message and
			// returns false.
			if(parameter.getDate() == null)
			{
				if(this.isMandatory)
				{
					parameter.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
					return false;
				}
				else
				{
					if(parameter.getErrorLabel() != null && parameter.getErrorLabel().getText() != null && parameter.getErrorLabel().getText().isEmpty())
					{
						return true;
					}
					return false;
				}
			}
			// Picker and DTO use different formats; for example 05.03.1980 in the picker becomes
			// 19800305 in the DTO.
			patient.setDtoValue(dtoIndex, DateTimeFormat.getFormat("yyyyMMdd").format(parameter.getDate()));
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void clearValue()
		{
			// The picker is reset to today before clear empties it, and any error or success text
			// is removed too.
			parameter.setDate(new Date());
			parameter.clear();
			parameter.clearStatusText();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setFocus()
		{
			// Das Datumsfeld erhält keinen Fokus
		}

		/**
		 * Mandatory fields get an asterisk after the translated label. Placeholder and display
		 * format both come from the same language key, so typed and shown dates match the current
		 * language.
		 */
		@Override
		public void onLanguageChange(LanguageEvent languageEvent)
		{
			if(this.isMandatory != null && this.isMandatory)
			{
				parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()) + " *");
			}
			else
			{
				parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
			}
			parameter.setPlaceholder(languageEvent.getLanguageProperties().getString("general.date.format"));
			parameter.setDateFormatDisplay(languageEvent.getLanguageProperties().getString("general.date.format"));
			parameter.onLanguageChange(languageEvent);
		}
	}

	
	/**
	 * A coded choice list filled from a code system and scheme set named in the configuration. The
	 * DTO receives the selected code string.
	 */
	private class PatientSearchValueListParameter extends PatientSearchParameter implements LanguageListener
	{
		private SpiritValueSetMaterialComboBox listBox = null;
		private int dtoIndex = -1;
		private Boolean isMandatory = false;
		/**
		 * Separate from the view's own event: it is set only by onLanguageChange and read by
		 * setValue for the mandatory message.
		 */
		private LanguageEvent languageEvent = null;
		
		public PatientSearchValueListParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException 
		{
			super(layout, searchParameter.getLabel());
			dtoIndex = searchParameter.getDtoIndex();
			isMandatory = searchParameter.isMandatory();
			// valueOf throws IllegalArgumentException when the configured code system or scheme
			// set name has no matching constant, which stops the constructor.
			listBox = new SpiritValueSetMaterialComboBox(CSDefinition.valueOf(searchParameter.getCodeSystem()), SchemeSetDefinition.valueOf(searchParameter.getSchemeSet()), null, null, false, true, true);
			add(listBox);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEnabled(boolean isEnabled)
		{
			listBox.setEnabled(isEnabled);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void clearValue()
		{
			// Index 0 is selected on reset, which is the entry setValue treats as empty when its
			// code is null or blank.
			listBox.setSelectedIndex(0);
			listBox.clearStatusText();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setFocus()
		{
			// Die Auswahlliste erhält keinen Fokus
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean setValue(EhrPatientClientDto patient) throws Exception
		{
			// A null selection, a null code or an empty code all count as nothing chosen. After
			// that the same mandatory and error-label rules as the date parameter apply.
			if(listBox.getSingleValue() == null || ((Code) listBox.getSingleValue()).getCode() == null || ((Code) listBox.getSingleValue()).getCode().isEmpty())
			{
				if(this.isMandatory)
				{
					listBox.setErrorText(languageEvent.getLanguageProperties().getString("general.field.mandatory"));
					return false;
				}
				else
				{
					if(listBox.getErrorLabel() != null && listBox.getErrorLabel().getText() != null && listBox.getErrorLabel().getText().isEmpty())
					{
						return true;
					}
					return false;
				}
			}
			else
			{
				// A valid selection clears earlier error text before the code is written.
				listBox.clearStatusText();
				patient.setDtoValue(dtoIndex, ((Code) listBox.getSingleValue()).getCode());
				return true;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onLanguageChange(LanguageEvent languageEvent)
		{
			this.languageEvent = languageEvent;
			if(this.isMandatory != null && this.isMandatory)
			{
				listBox.setLabel(languageEvent.getLanguageProperties().getString(getLabel()) + " *");
			}
			else
			{
				listBox.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
			}
			// The list entries are translated through the language code, while the label uses the
			// language properties.
			listBox.changeLanguage(languageEvent.getLanguageCode());
		}
	}

	
	/**
	 * Shared base for the text and ID parameters: one MaterialTextBox, optional validation, a
	 * focus flag and an info icon with tooltip lines next to the label.
	 */
	private abstract class PatientSearchTextBase extends PatientSearchParameter implements LanguageListener
	{
		private MaterialTextBox parameter = null;
		private Boolean isMandatory = false;
		private List<PatientSearchParameterTooltip> tooltip = null;
		private MaterialIcon infoIcon = null;
		
		
		public PatientSearchTextBase(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException
		{
			super(layout, searchParameter.getLabel());
			isMandatory = searchParameter.isMandatory();
			// isFocused comes from the configuration here only, which is why expandSearchParameter
			// can focus only text-based parameters.
			isFocused = searchParameter.isFocused();
			tooltip = searchParameter.getTooltip();
			
			parameter = new MaterialTextBox();
			add(parameter);
			
			// Validators are attached only to mandatory fields, so an optional field passes
			// validate() whatever it holds and its regex, wildcard and length settings are not
			// checked.
			if(isMandatory)
			{
				if(searchParameter.getRegex() != null)
				{
					// With a regex configured, a value must be non-blank and match the pattern.
					// RegExp.test finds a match anywhere, so the pattern needs anchors to cover
					// the whole value.
					parameter.addValidator(new AbstractValidator<String>("")
					{
						private String value;
						private RegExp regex = RegExp.compile(searchParameter.getRegex());
						
						public int getPriority() {
							return 0;
						}

						@Override
						public boolean isValid(String value) 
						{
							// The last checked value is kept so getInvalidMessage can choose the
							// message that belongs to the failed rule.
							this.value = value;
							if(isMandatory && (value == null || value.trim().length() == 0))
							{
								return false;
							}
							else if(value == null || !regex.test(value))
							{
								return false;
							}
							return true;
						}

						public String getInvalidMessage(String key) 
						{
							// The checks are repeated in the same order as isValid, so the message
							// belongs to the first rule that failed. A missing message key becomes
							// an empty string.
							if(isMandatory && (value == null || value.trim().length() == 0))
							{
								return languageEvent.getLanguageProperties().getString("general.field.mandatory");
							}
							else if(!regex.test(value))
							{
								try {
									return languageEvent.getLanguageProperties().getString(searchParameter.getRegexMessage());
								} catch(CodeSystemException e){
									return "";
								}
							}
							return "";
						}
					});
				}
				else
				{
					// Without a regex the rules are: non-blank, no wildcard characters unless the
					// configuration allows them, and at least the configured minimum length.
					parameter.addValidator(new AbstractValidator<String>("")
					{
						private String value;
						
						public int getPriority() {
							return 0;
						}
				
						@Override
						public boolean isValid(String value) 
						{
							this.value = value;
							if(isMandatory && (value == null || value.trim().length() == 0))
							{
								return false;
							}
							else if(!searchParameter.isWildcardAllowed() && (value.contains("*") 
									|| value.contains("?")
									|| value.contains("%")
									|| value.contains("#")))
							{
								return false;
							}
							else if(value.length() < searchParameter.getMinimumCharacter())
							{
								return false;
							}
							else
							{
								return true;
							}
						}
				
						public String getInvalidMessage(String key) 
						{
							if(isMandatory && (value == null || value.trim().length() == 0))
							{
								return languageEvent.getLanguageProperties().getString("general.field.mandatory");
							}
							else if(!searchParameter.isWildcardAllowed() && (value.contains("*") 
									|| value.contains("?")
									|| value.contains("%")
									|| value.contains("#")))
							{
								return languageEvent.getLanguageProperties().getString("general.field.no.wildcard");
							}
							else if(value.length() < searchParameter.getMinimumCharacter())
							{
								// The minimum length is inserted as a message argument, for
								// example 3 fills the placeholder of general.field.to.short.
								return languageEvent.getLanguageProperties().getString("general.field.to.short", new String[]{searchParameter.getMinimumCharacter() + ""});
							}
							else
							{
								return "";
							}
						}
					});
				}
			}
		}
		
		

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEnabled(boolean isEnabled)
		{
			parameter.setEnabled(isEnabled);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void clearValue()
		{
			parameter.clear();
			parameter.clearStatusText();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setFocus()
		{
			// Passes the configured flag, so a field not marked focused is asked to drop focus
			// rather than take it.
			parameter.setFocus(isFocused);
		}

		@Override
		public void onLanguageChange(LanguageEvent languageEvent)
		{
			// The old icon is removed while it still stands in the label, since setLabel replaces
			// the label's content.
			if(infoIcon != null)
			{
				infoIcon.removeFromParent();
			}
			if(this.isMandatory != null && this.isMandatory)
			{
				parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()) + " *");
			}
			else
			{
				parameter.setLabel(languageEvent.getLanguageProperties().getString(getLabel()));
			}
			
			// Each tooltip line is followed by a line break inside one left-aligned block. The
			// icon takes the search button's background colour so it matches the theme.
			if(tooltip != null && !tooltip.isEmpty())
			{
				MaterialIcon info = new MaterialIcon(IconType.INFO);
				info.setTextColor(searchButton.getBackgroundColor());
				info.setVerticalAlign(Style.VerticalAlign.BOTTOM);
				info.setMarginLeft(20.0);
				info.setFontSize("20px");
				
				
				try 
				{
					String htmlTooltip = "<div style=\"text-align:left;\">";
					for(PatientSearchParameterTooltip tt : tooltip)
					{
						htmlTooltip += tt.getTooltip() + "<br>";
					}
					htmlTooltip += "</div>";
					info.setTooltipHTML(htmlTooltip);
					// Inserted at position 0 so the icon sits before the label text. It is stored
					// for removal on the next language change.
					parameter.getLabelWidget().insert(info, 0);
					infoIcon = info;
				} catch (Exception e) 
				{
					GWT.log("", e);
				}
			}
		}

		
		public MaterialTextBox getTextBox()
		{
			return parameter;
		}
	}


	/**
	 * A parameter for a patient identifier. Instead of a DTO slot it adds a PID entry whose domain
	 * is the configured universal ID.
	 */
	private class PatientSearchIDParameter extends PatientSearchTextBase
	{
		private String domain = null;

		public PatientSearchIDParameter(String layout, com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter searchParameter) throws CodeSystemException
		{
			super(layout, searchParameter);
			domain = searchParameter.getIDDomain();
		}


		@Override
		public boolean setValue(EhrPatientClientDto patient) throws Exception
		{
			clientFactory.getLogger().debug("PatientSearchIDParameter-text: " + this.getTextBox().getText());
			if(!getTextBox().validate())
			{
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isNotValid");
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: false");
				return false;
			}
			else if(this.getTextBox().getText() != null && this.getTextBox().getText().trim().length() != 0)
			{
				// Each non-blank search adds a new PID with the trimmed text. Several ID
				// parameters therefore produce several PIDs in one DTO, each with its own domain.
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: Creating and setting pid for searchparameter with domainId '" + this.domain + "'");
				EhrPIDClientDto id = new EhrPIDClientDto();
				id.setPatientID(this.getTextBox().getText().trim());
				
				EhrDomainClientDto idDomain = new EhrDomainClientDto();
				idDomain.setAuthUniversalID(domain);
				
				id.setDomain(idDomain);
				patient.addPid(id);
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isValid");
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: true");
				return true;
			}
			else
			{
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: isEmpty");
				clientFactory.getLogger().debug("PatientSearchIDParameter-setValue: true");
				return true;
			}
		}	
	}


	/**
	 * Common contract for all parameter columns. setValue writes into the DTO and returns false to
	 * mark invalid input; clearValue, setEnabled and setFocus are driven by the view's loops over
	 * standardParameter.
	 */
	private abstract class PatientSearchParameter extends MaterialColumn implements LanguageListener
	{
		private String label = null;
		/**
		 * Protected and false by default; only PatientSearchTextBase sets it, so date and value
		 * list parameters are never focusable.
		 */
		protected Boolean isFocused = false;	
		
		public PatientSearchParameter(String layout, String label)
		{
			// The layout string from the configuration becomes the column's grid classes, so all
			// parameters of one configuration share the same width.
			setGrid(layout);		
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
		public abstract void setEnabled(boolean isEnabled);
		public abstract boolean setValue(EhrPatientClientDto patient) throws Exception;
		public abstract void clearValue();
		public abstract void setFocus();
		
		public boolean isFocusable()
		{
			return this.isFocused;
		}
	}

	@UiHandler("searchButton")
	void onButtonSearch(ClickEvent event)
	{
		search();
	}
	
	
	/**
	 * With destinations, one findPatients call is made per selected destination, numbered 1, 2, 3
	 * in selection order. That number is also the final counter value setEnabled counts down. With
	 * nothing selected no call is made.
	 */
	private void search()
	{
		if(pdqDestinations.getValues() != null && !pdqDestinations.getValues().isEmpty())
		{
			List<PatientSearchDestination> selectedDestinations = pdqDestinations.getSelectedValues();
			
			pdqDestinationProgressCounter = 0;
			// Grouped rows from an earlier search are dropped before the new requests share this
			// list.
			if(groupedSearchResult != null){groupedSearchResult.clear();}
			
			for(PatientSearchDestination pdqConsumer : selectedDestinations)
			{
				pdqDestinationProgressCounter++;
				try
				{
					// getSearchParameter runs again for each destination, so validation messages
					// are refreshed on every call. When a value is invalid, null is passed instead
					// of a DTO.
					presenter.findPatients(getSearchParameter(), pdqConsumer, pdqDestinationProgressCounter, groupedSearchResult);
				}
				catch(Exception e)
				{
					GWT.log("", e);
				}
			}
		}
		else
		{
			try
			{
				// Without destinations a single search runs with the parameters and no destination
				// information.
				presenter.findPatients(getSearchParameter());
			}
			catch(Exception e)
			{
				GWT.log("", e);
			}
		}
	}

	
	@Override
	public void initPatientTable(List<PatientTableRow> patients)
	{
		// Delegates with a null destination and index -1, which selects the single-table branch.
		initPatientTable(patients, null, -1);
	}
	

	@Override
	public void initPatientTable(List<PatientTableRow> patients, PatientSearchDestination destination, int destinationIndex)
	{
		// A null destination replaces all result tables with one PatientTable. A destination
		// instead adds a CollapsiblePatientTable beside tables from other destinations of the same
		// search.
		if(destination == null)
		{
			//Normale Variante
			if(patients == null || patients.size() == 0)
			{
				// Empty results show the no-results label and return before reset, so existing
				// tables are not removed and the parameters do not collapse.
				if(languageEvent != null)
				{
					noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.patient.found"));
				}
				rootPanel.add(noResultsLabel);
				return;
			}
			else
			{
				// Earlier tables and the no-results label are removed before the new table is
				// shown.
				this.reset();
				PatientTable patientTable = new PatientTable(tableConfiguration);
				// attached first: the table's pager makes its page selection when it is attached
				rootPanel.add(patientTable);
				patientTable.initPatientTable(patients);
				if(languageEvent != null)
				{
					patientTable.onLanguageChange(languageEvent);
				}
			}
		}
		else
		{
			// The translation is applied before insertion, so the table appears with translated
			// texts.
			CollapsiblePatientTable patientTable = new CollapsiblePatientTable(tableConfiguration, null, patients, destination, destinationIndex);
			if(languageEvent != null)
			{
				patientTable.onLanguageChange(languageEvent);
			}
			
			// Keeps tables sorted by destination index whatever order the answers arrive in. For
			// example, with tables 1 and 3 shown, a table for 2 goes in front of 3. Returning
			// early skips the collapse below, which only happens when the table is appended.
			int widgets = rootPanel.getWidgetCount();
			for(int i = 0; i < widgets; i++)
			{
				Widget w = rootPanel.getWidget(i);
				if(w instanceof CollapsiblePatientTable)
				{
					int tableIndex = ((CollapsiblePatientTable)w).getDestinationIndex();
					if(patientTable.getDestinationIndex() < tableIndex)
					{
						rootPanel.insert(patientTable, i);
						return;
					}
				}
			}			
			rootPanel.add(patientTable);
		}
		
		if(this.isCollapseParameterAfterSearch)
		{
			searchParameterCollapsible.collapse();
		}
	}

	
	/**
	 * Every parameter writes into a fresh DTO. The result is null when any of them reports invalid
	 * input, otherwise the filled DTO.
	 */
	private EhrPatientClientDto getSearchParameter()  throws Exception
	{
		EhrPatientClientDto patient = new EhrPatientClientDto();
		
		int standardParameterCount = standardParameter.getWidgetCount();
		boolean isValid = true;
		
		for(int i = 0; i < standardParameterCount; i++)
		{
			Widget w = standardParameter.getWidget(i);
			if(w instanceof PatientSearchParameter)
			{
				// setValue is called before the && so every parameter runs and shows its own
				// error, even after an earlier one has failed.
				isValid = ((PatientSearchParameter)w).setValue(patient) && isValid;
			}
		}
		
		if(!isValid)
		{
			return null;
		}
		else
		{
			return patient;
		}
	}

	
	/**
	 * Only the parameter inputs are cleared; result tables and the destination selection stay as
	 * they are.
	 */
	@UiHandler("clearFiltersButton")
	void handleClearFilterClick(ClickEvent e)
	{
		int standardParameterCount = standardParameter.getWidgetCount();
		
		for(int i = 0; i < standardParameterCount; i++)
		{
			Widget w = standardParameter.getWidget(i);
			if(w instanceof PatientSearchParameter)
			{
				((PatientSearchParameter)w).clearValue();
			}
		}
	}


	/**
	 * Removes the no-results label and every result table but leaves the other widgets in
	 * rootPanel.
	 */
	@Override
	public void reset()
	{
		if(noResultsLabel != null)
		{
			noResultsLabel.removeFromParent();
		}
		
		// Tables are collected first and removed afterwards, because removing while looping by
		// index would shift the later widgets and skip some.
		int widgets = rootPanel.getWidgetCount();
		List<Widget> toRemove = new ArrayList<Widget>();
		for(int i = 0; i < widgets; i++)
		{
			Widget w = rootPanel.getWidget(i);
			if(w instanceof CollapsiblePatientTable || w instanceof PatientTable)
			{
				toRemove.add(w);
			}
		}
		
		for(Widget w : toRemove)
		{
			rootPanel.remove(w);
		}
	}
	
	@Override
	public void setEnabled(boolean isEnabled)
	{
		// The requested state is stored before anything else so onLoad can apply it when the view
		// is not yet attached.
		this.viewEnabled = isEnabled;
		if(!this.isAttached())
		{
			viewEnablePending = true;
		}
		
		// Each enable request counts one search down. For example, three destinations set the
		// counter to 3: the first two calls leave 2 and 1, keep the loader running and return, and
		// the third reaches 0 and unlocks the controls. Without destinations the counter goes from
		// 0 to -1, which also unlocks.
		if(isEnabled)
		{
			pdqDestinationProgressCounter--;
			if(pdqDestinationProgressCounter > 0)
			{
				MaterialLoader.progress(true);
				return;
			}
			else
			{
				MaterialLoader.progress(false);
			}
		}
		
		
		// Disabling is never held back by the counter; it locks every parameter, the destination
		// box and both buttons at once.
		int standardParameterCount = standardParameter.getWidgetCount();
		
		for(int i = 0; i < standardParameterCount; i++)
		{
			Widget w = standardParameter.getWidget(i);
			if(w instanceof PatientSearchParameter)
			{
				((PatientSearchParameter) w).setEnabled(isEnabled);
			}
		}

		pdqDestinations.setEnabled(isEnabled);
		clearFiltersButton.setEnabled(isEnabled);
		searchButton.setEnabled(isEnabled);
	}

	/**
	 * Setzt einen vor dem Anhängen angeforderten Aktivierungszustand der Eingabefelder.
	 */
	@Override
	protected void onLoad()
	{
		// The pending flag is cleared before applying, so the stored state is applied only on the
		// first attach after a request.
		super.onLoad();
		if(this.viewEnablePending)
		{
			this.viewEnablePending = false;
			int standardParameterCount = standardParameter.getWidgetCount();
			
			for(int i = 0; i < standardParameterCount; i++)
			{
				Widget w = standardParameter.getWidget(i);
				if(w instanceof PatientSearchParameter)
				{
					((PatientSearchParameter) w).setEnabled(this.viewEnabled);
				}
			}

			pdqDestinations.setEnabled(this.viewEnabled);
			clearFiltersButton.setEnabled(this.viewEnabled);
			searchButton.setEnabled(this.viewEnabled);
		}
	}

	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent)
	{
		// Stored on the view, where initPatientTable and the text and date parameters read it for
		// translated messages and new tables.
		this.languageEvent = languageEvent;
		LanguageProperties language = languageEvent.getLanguageProperties();
		
		selectedLanguageCode = languageEvent.getLanguageCode();
		
		// Texts are taken from language property keys, so every visible string follows the
		// selected language.
		searchParameter.setText(language.getString("general.search.parameter"));

		int standardParameterCount = standardParameter.getWidgetCount();
		
		for(int i = 0; i < standardParameterCount; i++)
		{
			Widget w = standardParameter.getWidget(i);
			if(w instanceof PatientSearchParameter)
			{
				((PatientSearchParameter) w).onLanguageChange(languageEvent);
			}
		}
		// Updates the label even when it is not shown, so a later no-results display already has
		// the current language.
		noResultsLabel.setText(language.getString("general.no.patient.found"));		
		clearFiltersButton.setText(language.getString("general.clear.filter"));		
		searchButton.setText(language.getString("general.search"));		
		// Result tables already on screen are retranslated too, not only tables created after this
		// change.
		int widgets = rootPanel.getWidgetCount();
		
		for(int i = 0; i < widgets; i++)
		{
			Widget w = rootPanel.getWidget(i);
			if(w instanceof CollapsiblePatientTable)
			{
				((CollapsiblePatientTable)w).onLanguageChange(languageEvent);
			}
			if(w instanceof PatientTable)
			{
				((PatientTable)w).onLanguageChange(languageEvent);
			}
		}
	}

	/**
	 * Binds the UiBinder template to this class; the root is an IsWidget, so initializeInternal
	 * calls asWidget before initWidget.
	 */
	interface PatientSearchViewImplUiBinder extends
			UiBinder<IsWidget, PatientSearchViewImpl>
	{		
			
	}

	
	
	
////////////////////////
//// CARD READER ///////
////////////////////////
	public native static boolean isCardReaderActive() /*-{
		try
		{
			var cardReader = $doc.CardReader;
			return cardReader != null;
		}
		catch(e)
		{
			return false;
		}
	}-*/;
	
	
	/**
	 * Asks an element exposed as CardReader on the document to start a search labelled
	 * patientsearch. It returns false when that object is missing or the call throws.
	 */
	public native static boolean cardReaderSearch() /*-{
		try
		{
			var cardReader = $doc.CardReader;
			cardReader.startPatientSearch("patientsearch");
			return true;
		}
		catch(e)
		{
			return false;
		}
	}-*/;

	
	/**
	 * Returns null when a card reader object is already present, so only one is created. Otherwise
	 * the element type depends on whether the user agent contains MSIE.
	 */
	@SuppressWarnings("unused")
	private Element createCardReaderApplet()
	{
		GWT.log("isCardReaderActive " + isCardReaderActive());
		if(isCardReaderActive())
		{
			return null;
		}
		
		String userAgent = Window.Navigator.getUserAgent();
		GWT.log("userAgent " + userAgent);
		if(userAgent != null && userAgent.contains("MSIE"))
		{
			return this.getIE();
		}else
		{
			return this.getOther();			
		}		
	}	
	
	
	/**
	 * Builds an applet element named and identified as CardReader, so the card reader lookups on
	 * the document can find it. The jnlp_href parameter points to a relative path, and the 1px
	 * size keeps it practically invisible.
	 */
	private Element getIE()
	{
		Element applet = DOM.createElement("applet");
		applet.setAttribute("name", "CardReader");
		applet.setAttribute("id", "CardReader");
		Element jnlp_href = DOM.createElement("param");
		jnlp_href.setAttribute("name", "jnlp_href");
		jnlp_href.setAttribute("value", "cardreader/ECardReader.jnlp");
		applet.appendChild(jnlp_href);
		applet.setAttribute("width", "1px");
		applet.setAttribute("height", "1px");
		return applet;
	}
	
	
	/**
	 * Same setup as getIE but as an object element with the Java applet MIME type, for browsers
	 * whose user agent lacks MSIE.
	 */
	private Element getOther()
	{
		Element applet = DOM.createElement("object");
		applet.setAttribute("type", "application/x-java-applet");
		applet.setAttribute("name", "CardReader");
		applet.setAttribute("id", "CardReader");
		Element jnlp_href = DOM.createElement("param");
		jnlp_href.setAttribute("name", "jnlp_href");
		jnlp_href.setAttribute("value", "cardreader/ECardReader.jnlp");
		applet.appendChild(jnlp_href);
		applet.setAttribute("width", "1px");
		applet.setAttribute("height", "1px");
		return applet;
	}
	
	
	// Übernimmt Familien- und Vorname in die Suchfelder und startet die Suche
	public void cardReaderPatientSearch(String id, String degree, String familyName, String givenName, String birthdate, String sex, String zipCode, String city, String street, String streetNumber, String countryCode)
	{
		// Text parameters are matched by DTO index: 1 receives the family name and 2 the given
		// name. ID, date and value list parameters, and the other card values, are left untouched.
		int standardParameterCount = standardParameter.getWidgetCount();
		boolean isValid = true;
		
		for(int i = 0; i < standardParameterCount; i++)
		{
			Widget w = standardParameter.getWidget(i);
			
			if (w instanceof PatientSearchTextParameter)
			{
				if (((PatientSearchTextParameter)w).getDtoIndex() == 1)
				{
					((PatientSearchTextParameter)w).getTextBox().setText(familyName);
				}
				else if (((PatientSearchTextParameter)w).getDtoIndex() == 2)
				{
					((PatientSearchTextParameter)w).getTextBox().setText(givenName);
				}
			}
		}
		// Searches with all current parameter values, including any typed in before, and with the
		// current destination selection.
		this.search();
	}
	
	
	/**
	 * Errors from the card reader are only written to the GWT log; nothing is shown to the user.
	 */
	public void cardReaderError(String error)
	{
		GWT.log(error);
	}
	
	
	/**
	 * Warnings are handled the same way as errors: logged only.
	 */
	public void cardReaderWarning(String warning)
	{
		GWT.log(warning);
	}
}
