/*
 * Renders one patient search result as a clickable row whose columns, rows and data items come
 * from the module's result table configuration, plus photo or avatar, gender icon, flag chips and
 * a dropdown context menu. The constructor binds the template and asks the event bus for a
 * language. Drawing and menu building run only when a LanguageProvideEvent or LanguageChangeEvent
 * arrives, because labels and alt texts need language properties. Clicking the row fires a
 * PatientSelectionEvent and can switch the history token. Menu actions open confirmation dialogs
 * held in static fields shared by every row, then fire bus events whose callbacks drive the global
 * loader and toasts.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.resources.PatientTableRowResources;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.menubar.MenuBarTableRow;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableRow;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PolicyContextEntry;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientMakeLocalEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconPosition;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * getDto returns the current patient, which is how this row meets the DtoSortableObject contract.
 */
public class PatientTableRow extends Composite implements HasClickHandlers, DtoSortableObject
{

    // -------------------------------------------------------------------------
    // - finals, vars, data members ...
    // -------------------------------------------------------------------------
    private ClientFactory clientFactory = GWT.create(ClientFactory.class);
    /**
     * Replaced by setPatient and updatePatient; only updatePatient redraws the row.
     */
    private EhrPatientClientDto patient;
    /**
     * Carries the language request and answer, row selection, policy submission and make-local
     * events.
     */
    private EventBus eventBus;

    @UiField MaterialPanel rootPanel;

    // main data
    @UiField Div patientData;

    @UiField Div contextData;

    @UiField MaterialImage genderImage;
    @UiField MaterialPanel patientImagePanel;
    /**
     * Not bound from the template: it is created only when photos are enabled, so it stays null
     * otherwise and setPatientData checks for that.
     */
    MaterialImage patientImage;

    /**
     * Hosts the context menu dropdown; its own click handler stops propagation, so opening the
     * menu does not also select the row.
     */
    @UiField MaterialButton documentButtonSmall;
    /**
     * Rebuilt on every initContextMenu call; the previous dropdown is removed from the button
     * first so menus do not pile up.
     */
    private MaterialDropDown patientContextMenu = null;

    /**
     * Last language event received; null until the first answer or change arrives. The toast
     * helpers, the gender alt text and createAndSubmitBppc read it.
     */
    private LanguageEvent language = null;
    private LanguageChangeEventHandler languageChangeHandler = null;
    private HandlerRegistration languageChangeRegistration = null;
    /**
     * initTableRow runs on every language event, so this flag keeps the click handlers from being
     * registered more than once.
     */
    private boolean clickHandlersAdded = false;
    /**
     * History token opened after a row click; a value from the destination wins over the module
     * configuration.
     */
    private String documentSearchTarget = null;
    private PatientSearchResultTable patientSearchDataTableConfiguration = null;

    private PatientContextMenuSettings contextMenuSettings = null;

    // TableRowMenu
    @UiField(provided = true) protected MenuBarTableRow menuBar = null;
    /**
     * Passed into every PatientSelectionEvent and used for the context flag chip.
     */
    private PatientSearchDestination destination = null;

    /**
     * Reset to null on each redraw and created lazily by the first CONTEXT data item.
     */
    protected MaterialRow contextFlagRow = null;
    
    /**
     * Defaults to true and is overwritten from the module configuration when one is given.
     */
    protected boolean enablePatientPhoto = true;
    
    // Confirmation dialogs
    
    protected static SpiritMaterialWindowConfirmation dialogAskForPolicyCreation = null;
    /**
     * Created once and shared by all rows; its yes-handler is replaced on every ask, so it acts on
     * the row that opened it last.
     */
    protected static SpiritMaterialWindowConfirmation dialogAskForMakeLocal = null;

    // -------------------------------------------------------------------------
    // - constructors, initialize ...
    // -------------------------------------------------------------------------

    public PatientTableRow()
    {

    }

    /**
     * moduleClientConfig supplies the fallback search target, the result table layout and the
     * photo switch; contextMenuSettings and destination are kept for menu building and row
     * selection.
     */
    public PatientTableRow(EhrPatientClientDto patient,
	    final EventBus eventBus,
	    PatientSearchModuleConfig moduleClientConfig,
	    PatientContextMenuSettings contextMenuSettings,
	    PatientSearchDestination destination) throws CodeSystemException
    {
	super();

	this.patient = patient;
	this.eventBus = eventBus;
	// The destination's target is taken first; the module configuration fills in only when the
	// destination is null or gives no target.
	if (destination != null)
	{
	    this.documentSearchTarget = destination.getDocumentSearchTarget();
	}
	if (this.documentSearchTarget == null)
	{
	    this.documentSearchTarget = moduleClientConfig.getDocumentSearchTarget();
	}
	this.patientSearchDataTableConfiguration = moduleClientConfig.getPatientSearchResultTable();
	this.contextMenuSettings = contextMenuSettings;
	this.destination = destination;

	// menuBar is a provided UiField, so it has to exist before createAndBindUi, which places this
	// instance into the template.
	menuBar = new MenuBarTableRow(true);

	// Binds all @UiField members; patientImagePanel and patientData are used below, so this must
	// come first.
	initWidget(uiBinder.createAndBindUi(this).asWidget());
	
	if (moduleClientConfig != null)
	{
	    this.enablePatientPhoto = moduleClientConfig.isEnablePatientPhoto();
	}
	
	// The image widget is created and added to its panel only when photos are enabled.
	if (enablePatientPhoto)
	{
	    patientImage = new MaterialImage();
	    patientImage.addStyleName(PatientTableRowResources.INSTANCE.gss().patientImage());
	    patientImagePanel.add(patientImage);
	}

	// Registered with this row as source, so it only receives the LanguageProvideEvent that
	// answers the request fired right after it.
	eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
	{

	    @Override
	    public void onLanguageProvide(LanguageProvideEvent event)
	    {
		// Stored before drawing so setPatientData can translate the gender alt text and
		// initContextMenu its labels.
		language = event;
		try
		{
		    initTableRow();
		    initContextMenu(event);
		}
		catch (Exception e)
		{
		    // Rendering errors are printed and swallowed, so a failure here does not leave the bus
		    // handler by throwing.
		    e.printStackTrace();
		}

	    }
	});

	// request language
	eventBus.fireEvent(new LanguageRequestEvent(this));

	// Global handler for language switches; both the registration and the handler are kept so
	// onUnload can remove it and onLoad can add it again.
	languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler = new LanguageChangeEventHandler()
	{

	    @Override
	    public void onLanguageChange(LanguageChangeEvent event)
	    {
		language = event;
		try
		{
		    initTableRow();
		    initContextMenu(event);
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}

	    }
	});
	
	// Applied after initWidget because patientData is only bound by then.
	patientData.setStyleName("row");
	patientData.setMarginBottom(0);
	patientData.setWidth("100%");
    }

    /**
     * Redraws the data on every call but adds the click handlers only on the first call.
     */
    protected void initTableRow() throws Exception
    {
	setPatientData();

	if (clickHandlersAdded)
	{
	    return;
	}
	clickHandlersAdded = true;

	documentButtonSmall.addClickHandler(new ClickHandler()
	{
	    @Override
	    public void onClick(ClickEvent event)
	    {
		// keep the click from selecting the row
		event.stopPropagation();
	    }
	});

	// Click on the whole row: selects the patient and may navigate.
	addClickHandler(new ClickHandler()
	{

	    @Override
	    public void onClick(ClickEvent event)
	    {

		// Grouped rows also pass their group map with the selection event.
		if (PatientTableRow.this instanceof PatientGroupedTableRow)
		{
		    eventBus.fireEvent(new PatientSelectionEvent(patient, destination, ((PatientGroupedTableRow) PatientTableRow.this).getGroupMap()));
		}
		else
		{
		    eventBus.fireEvent(new PatientSelectionEvent(patient, destination));
		}

		// Navigation only happens for a non-empty target whose module is visible; otherwise the
		// selection event still fires and the view stays as it is.
		if (documentSearchTarget != null && !documentSearchTarget.isEmpty())
		{

		    boolean isModuleVisible = SpiritGwtApplicationAccess.get().getModuleManager()
			    .isModuleVisible(documentSearchTarget);

		    if (isModuleVisible)
		    {
			// The true argument makes GWT fire a history value change event, so history handlers
			// react to the new token.
			History.newItem(documentSearchTarget, true);
		    }
		}

		// Keeps the click from reaching enclosing widgets.
		event.stopPropagation();
	    }
	});
    }

    /**
     * Rebuilds the whole row from the configuration; patientData is cleared first so repeated
     * calls on language change or update do not duplicate columns.
     */
    protected void setPatientData() throws Exception
    {

	if (patientImage != null)
	{
	    // A stored photo is shown as an inline base64 PNG data URL; without one, "F" gets the
	    // female avatar and every other or missing sex the male avatar.
	    if (patient.getBase64Photo() != null)
	    {
		patientImage.setUrl("data:image/png;base64," + patient.getBase64Photo());
	    }
	    else if (patient != null
		    && patient.getSex() != null && patient.getSex().equals("F"))
	    {
		patientImage.setResource(PatientTableRowResources.INSTANCE.unknownAvatarImageFemale());
	    }
	    else
	    {
		patientImage.setResource(PatientTableRowResources.INSTANCE.unknownAvatarImageMale());
	    }
	    patientImage.setCircle(true);
	    // An empty alt text marks the image as decorative.
	    patientImage.getElement().setAttribute("alt", "");
	}

	// Gender Image
	String languageKeyGender = "general.gender.unknown";
	// Only "M" and "F" are recognised; any other value, or none, shows the unknown icon and key.
	if (patient.getSex() != null && patient.getSex().equals("M"))
	{
	    genderImage.setResource(PatientTableRowResources.INSTANCE.maleIcon());
	    languageKeyGender = "general.gender.male";
	}
	else if (patient.getSex() != null && patient.getSex().equals("F"))
	{
	    genderImage.setResource(PatientTableRowResources.INSTANCE.femaleIcon());
	    languageKeyGender = "general.gender.female";
	}
	else
	{
	    genderImage.setResource(PatientTableRowResources.INSTANCE.unknownGenderIcon());
	    languageKeyGender = "general.gender.unknown";
	}
	// The alt text is only set once a language is known; before that the icon has no translated
	// alt.
	if (language != null)
	{
	    genderImage.getElement().setAttribute("alt", language.getLanguageProperties().getString(languageKeyGender));
	}
	
	// Information to display
	patientData.clear();
	// Cleared so the CONTEXT item of this redraw creates a fresh row instead of reusing the one of
	// the old drawing.
	contextFlagRow = null;

	MaterialColumn column = null;
	
	// Configuration is nested as columns, each holding rows, each holding data items; a null list
	// at any level is simply skipped.
	List<PatientSearchResultTableColumn> tableColumns = patientSearchDataTableConfiguration.getPatientSearchResultTableColumns();
	if (tableColumns != null)
	{
	    boolean isFirstColumn = true;
	    
	    for (PatientSearchResultTableColumn tableColumn : tableColumns)
	    {
		// Create Column
		column = new MaterialColumn();
		// The column width comes as a grid layout string from the configuration.
		column.setGrid(tableColumn.getLayout());
		
		List<PatientSearchResultTableRow> tableRows = tableColumn.getPatientSearchResultTableRows();
		if (tableRows != null)
		{
		    boolean hasDataForDisplay;
		    MaterialRow row;
		    
		    for (PatientSearchResultTableRow tableRow : tableRows)
		    {
			// Create Row
			hasDataForDisplay = false;
			row = new MaterialRow();
			row.setStyle("margin-bottom:0px");
			MaterialLabel rowTitleLabel = null;
			// The row title is built here but only placed after the items are processed, depending
			// on whether any of them produced text.
			if (tableRow.getLabel() != null)
			{
			    rowTitleLabel = new MaterialLabel(tableRow.getLabel());
			    rowTitleLabel.setFloat(Style.Float.LEFT);
			    rowTitleLabel.setMarginRight(5);
			    if (tableRow.getLabelStyle() != null)
			    {
				rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
			    }
			}
			
			List<PatientSearchResultTableData> dataItems = tableRow.getPatientSearchResultTableData();
			if (dataItems != null)
			{
			    for (PatientSearchResultTableData dataItem : dataItems)
			    {
				// Data-Item-Label
				MaterialLabel itemLabel = null;
				// The item label is added at once, even if the item's value is skipped further
				// down.
				if (dataItem.getLabel() != null)
				{
				    itemLabel = new MaterialLabel(dataItem.getLabel());
				    if (dataItem.getLabelStyle() != null)
				    {
					// A configured style replaces the default float and right margin.
					itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
				    }
				    else
				    {
					itemLabel.setFloat(Style.Float.LEFT);
					itemLabel.setMarginRight(5);
				    }
				    row.add(itemLabel);    
				}

				// Data-Label
				MaterialLabel dataLabel = new MaterialLabel();
				// The same style rule as for item labels applies to the value label.
				if (dataItem.getValueStyle() != null)
				{
				    dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
				}
				else
				{
				    dataLabel.setFloat(Style.Float.LEFT);
				    dataLabel.setMarginRight(5);
				}
				// DELIMITER items add no value; only their item label, if any, remains in the row.
				if (dataItem.getItemType().equals("DELIMITER"))
				{
				    continue;
				}
				else if (dataItem.getItemType().equals("TEXT"))
				{
				    // The value is read from the patient by configured index; null or a value
				    // whose string form is empty skips the item. With an empty label text
				    // getDataLabelText returns just the value.
				    int index = dataItem.getDtoIndex();
				    Object data = patient.getDtoValue(index);
				    if (data == null || (data + "").length() == 0) continue;
				    dataLabel.setText(getDataLabelText(dataLabel.getText(), data)); 
				}
				else if (dataItem.getItemType().equals("DATE"))
				{
				    int index = dataItem.getDtoIndex();
				    // The value's string form is parsed as a date-time string and reformatted as a
				    // date; null skips the item.
				    Object data = patient.getDtoValue(index);
				    if (data == null) continue;
				    String date = DateFormater.formatDate(DateTimeFormater.parseDateString(data + ""));
				    dataLabel.setText(getDataLabelText(dataLabel.getText(), date));
				}
				else if (dataItem.getItemType().equals("ID"))
				{
				    // Every PID whose domain universal ID equals the configured domain is
				    // appended; two matches "123" and "456" give "123 456".
				    List<EhrPIDClientDto> pids = patient.getPid();
				    for (EhrPIDClientDto pid : pids)
				    {
					EhrDomainClientDto domain = pid.getDomain();
					if (domain.getAuthUniversalID().equals(dataItem.getIDDomain()))
					{
					    dataLabel.setText(getDataLabelText(dataLabel.getText(), pid.getPatientID()));    
					}				    				   
				    }
				}
				else if (dataItem.getItemType().equals("CONTEXT"))
				{
				    // The shared context row is put into the current column and a chip for the
				    // destination's context flag is added to it; the item then counts as no value.
				    if (contextFlagRow == null)
				    {
					contextFlagRow = new MaterialRow();
					contextFlagRow.setStyle("margin-bottom:0px");
				    }
				    column.add(contextFlagRow);
				    createContextFlag(destination);
				    continue;
				}
				
				// Becomes true as soon as any item in this row produced non-blank text.
				hasDataForDisplay = hasDataForDisplay || (dataLabel.getText() != null && !dataLabel.getText().trim().isEmpty());
				if (dataLabel.getText() != null && !dataLabel.getText().trim().isEmpty())
				{
				    row.add(dataLabel);				    
				}
			    
			    }
			    
			    // With data the row title precedes the data labels, otherwise only the row title is shown
			    if (hasDataForDisplay)
			    {
				if (rowTitleLabel != null)
				{
				    // Inserting at index 0 puts the title before all item labels and values
				    // already added.
				    row.insert(rowTitleLabel, 0);
				}
				column.add(row);
			    }
			    else
			    {
				if (rowTitleLabel != null)
				{
				    // Without any value the item labels are discarded and only the title is shown;
				    // a row with neither data nor title is not added at all.
				    row.clear();
				    row.add(rowTitleLabel);
				    column.add(row);
				}
			    }
			}
		    }
		} 
		// The column is added even when none of its rows produced content.
		patientData.add(column);
	    }
	}
	
	// Patient Flags
	MaterialColumn patientFlagDiv = getPatientFlags();
	// Flag chips always come last, after all configured columns.
	if (patientFlagDiv != null)
	{
	    patientData.add(patientFlagDiv);
	}
    }
    
    /**
     * Does nothing without a destination, a context row or a context flag text.
     */
    protected void createContextFlag(PatientSearchDestination destination)
    {
	if (destination == null || contextFlagRow == null) return;
	if (destination.getContextFlag() == null) return;
	
	MaterialChip chip = new MaterialChip(destination.getContextFlag());
	chip.setStyle("display:inline;");	    
	chip.setMarginRight(8);	
	// A configured style takes the place of the default light green background.
	if (destination.getContextFlagStyle() != null)
	{
	    chip.setStyle(destination.getContextFlagStyle());	    
	}
	else
	{
	    chip.setBackgroundColor(Color.GREEN_LIGHTEN_4);
	}

	contextFlagRow.add(chip);
    }

    /**
     * Builds one chip per flag entry, the key as chip text; a non-empty value becomes the tooltip
     * and turns the chip green, an empty or null value leaves it grey. Returns null when the
     * patient has no flag map, and an empty column for an empty map. Keys and values are cast to
     * String.
     */
    private MaterialColumn getPatientFlags()
    {
	
	Map<Object, Object> map = patient.getPatientFlags();
	if (map != null)
	{
	    MaterialColumn patientFlagDiv = new MaterialColumn(12, 12, 12);
	    patientFlagDiv.setPadding(0);
	    
	    Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
	    while (it.hasNext())
	    {
		Map.Entry<Object, Object> entry = it.next();
		MaterialChip chip = new MaterialChip((String) entry.getKey());
		chip.setStyle("display:inline;");
		chip.setMarginRight(8);
		if (entry.getValue() != null && ((String) entry.getValue()).length() != 0)
		{
		    chip.setTooltip((String) entry.getValue());
		    chip.setBackgroundColor(Color.GREEN_LIGHTEN_4);
		}
		else
		{
		    chip.setBackgroundColor(Color.GREY_LIGHTEN_4);
		}
		patientFlagDiv.add(chip);

	    }
	    
	    return patientFlagDiv;
	}
	
	return null;
    }

    private boolean isValid(String value)
    {
	if (value != null && value.trim().length() != 0)
	{
	    return true;
	}

	return false;
    }

    /**
     * Collects the allowed links first and only creates the dropdown when there is at least one;
     * with none the menu button is disabled.
     */
    private void initContextMenu(final LanguageEvent language)
    {
	if (patientContextMenu != null)
	{
	    documentButtonSmall.remove(patientContextMenu);
	}

	List<Widget> linksToAdd = new ArrayList<Widget>(0);
	
	// The detail entry is offered only when the detail module is visible, and visibility is
	// checked again on click.
	if (SpiritGwtApplicationAccess.get().getModuleManager().isModuleVisible(ModuleResource.MODULE_PATIENT_DETAIL.getName()))
	{
	    MaterialLink patientDetailLink = new MaterialLink();
	    patientDetailLink.setText(language.getLanguageProperties().getString("general.detail"));
	    patientDetailLink.addClickHandler(new ClickHandler()
	    {
	
		@Override
		public void onClick(ClickEvent event)
		{
		    if (SpiritGwtApplicationAccess.get().getModuleManager()
			    .isModuleVisible(ModuleResource.MODULE_PATIENT_DETAIL.getName()))
		    {
			// The patient is selected before the history token changes, so the detail view can
			// find it; the menu is then hidden.
			eventBus.fireEvent(new PatientSelectionEvent(patient, destination));
			History.newItem(ModuleResource.MODULE_PATIENT_DETAIL.getName(), true);
			event.stopPropagation();
			patientContextMenu.setVisible(false);
		    }
		}

	    });
	    linksToAdd.add(patientDetailLink);
	}

	// patientContextMenuEntries
	if (patient != null && !patient.isPatLocal() && this.contextMenuSettings.isCreateLocal())
	{
	    // Offered only for a patient that is not local and when the settings allow creating local
	    // copies.
	    MaterialLink patientMakeLocalLink = new MaterialLink();
	    patientMakeLocalLink.setText(language.getLanguageProperties().getString("patient.make.local"));
	    patientMakeLocalLink.addClickHandler(new ClickHandler()
	    {
		@Override
		public void onClick(ClickEvent event)
		{
		    askForMakeLocal(language);
		    event.stopPropagation();
		}
	    });
	    linksToAdd.add(patientMakeLocalLink);
	}

	// The consent submenu needs the setting, a visible document submit module and at least one
	// policy entry.
	if (this.contextMenuSettings.isEditConsent() 
		&& SpiritGwtApplicationAccess.get().getModuleManager().isModuleVisible(ModuleResource.MODULE_DOCUMENT_SUBMIT.getName())
		&& this.contextMenuSettings.getPolicyContextEntries() != null
		&& !this.contextMenuSettings.getPolicyContextEntries().isEmpty())
	{
	    
	    // Main MenuEntry
	    MaterialLink policyContextMenuLink = new MaterialLink();
	    policyContextMenuLink.setText(language.getLanguageProperties().getString("general.consent"));
	    // The activator id ties this link to the policy dropdown created below, which opens on
	    // hover.
	    policyContextMenuLink.setActivates("policyContextMenu");
	    
	    policyContextMenuLink.setIconType(IconType.PLAY_ARROW);
	    policyContextMenuLink.setIconPosition(IconPosition.RIGHT);
	    policyContextMenuLink.setIconSize(IconSize.TINY);
	    
	    // PolicyContextMenu
	    MaterialDropDown policyContextMenu = new MaterialDropDown();
	    policyContextMenu.setActivator("policyContextMenu");
	    policyContextMenu.setConstrainWidth(false);
	    policyContextMenu.setBelowOrigin(true);
	    policyContextMenu.setHover(true);
	    policyContextMenu.setHoverable(true);
	    
	    policyContextMenuLink.add(policyContextMenu);
	    
	    for (final PolicyContextEntry currentPolicyContextEntry : this.contextMenuSettings.getPolicyContextEntries())
	    {
		MaterialLink policyContextEntryLink = new MaterialLink();
		// Entry display and tooltip are language keys, translated here.
		policyContextEntryLink.setText(language.getLanguageProperties().getString(currentPolicyContextEntry.getDisplay()));
		if (currentPolicyContextEntry.getToolTip() != null && !currentPolicyContextEntry.getToolTip().isEmpty())
		{
		    policyContextEntryLink.setTitle(language.getLanguageProperties().getString(currentPolicyContextEntry.getToolTip()));
		}
		policyContextEntryLink.addClickHandler(new ClickHandler()
		{
		    @Override
		    public void onClick(ClickEvent event)
		    {
			GWT.log("Click-PolicyContextEntry: " + currentPolicyContextEntry.getPolicyId());

			// Stops propagation so choosing a policy does not also select the row.
			event.stopPropagation();
			askForPolicyCreation(currentPolicyContextEntry, language);
		    }
		});
		policyContextMenu.add(policyContextEntryLink);
	    }
	    
	    linksToAdd.add(policyContextMenuLink);
	}
	
	GWT.log("linksToAdd.size(): " + linksToAdd.size());

	// With zero links, for example no detail module and no settings enabled, the button stays
	// disabled.
	if (linksToAdd.size() > 0)
	{
	    patientContextMenu = new MaterialDropDown();
	    patientContextMenu.setActivator("patientContextMenu");
	    patientContextMenu.setConstrainWidth(false);
	    patientContextMenu.setHover(true);
	    patientContextMenu.setHoverable(true);
	    documentButtonSmall.add(patientContextMenu);
	    for (Widget currentLink : linksToAdd)
	    {
		patientContextMenu.add(currentLink);
	    }
	    documentButtonSmall.setEnabled(true);
	}
	else
	{
	    documentButtonSmall.setEnabled(false);	    
	}
    }

    // -------------------------------------------------------------------------
    // - internals, helpers, handle ...
    // -------------------------------------------------------------------------

    public HandlerRegistration addClickHandler(ClickHandler handler)
    {
	// Registers a DOM click handler on the whole row element.
	return addDomHandler(handler, ClickEvent.getType());
    }

    @Override
    protected void onLoad()
    {
	super.onLoad();
	// On first attach the constructor's registration still exists, so this only runs after an
	// onUnload; it re-registers and asks for the language again to redraw in the current language.
	if (languageChangeRegistration == null && languageChangeHandler != null)
	{
	    languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
	    eventBus.fireEvent(new LanguageRequestEvent(this));
	}
    }

    @Override
    protected void onUnload()
    {
	if (languageChangeRegistration != null)
	{
	    // Removing the global handler stops detached rows from redrawing on language changes.
	    languageChangeRegistration.removeHandler();
	    languageChangeRegistration = null;
	}
	super.onUnload();
    }

    // -------------------------------------------------------------------------
    // - helpers: dialogs, ui-elements ...
    // -------------------------------------------------------------------------
    
    protected void askForPolicyCreation(final PolicyContextEntry policyContextEntry, final LanguageEvent language)
    {	
	// The dialog is built once; its yes-handler is replaced so it submits for this row and the
	// chosen policy.
	if (dialogAskForPolicyCreation == null)
	{
	    dialogAskForPolicyCreation = new SpiritMaterialWindowConfirmation(null, "patient.search.consent.dialog.description.create.policy", null, null);
	}
	dialogAskForPolicyCreation.setHandlerOnYes(new ActionHandlerSimple()
	{
	    @Override
	    public void onAction()
	    {
		// The policy's display key is translated and sent along with its ID.
		createAndSubmitBppc(patient, policyContextEntry.getPolicyId(), language.getLanguageProperties().getString(policyContextEntry.getDisplay()));
	    }
	});
	
	dialogAskForPolicyCreation.open();
    }

    protected void showWarningMissingConfiguration()
    {
	MaterialToast.fireToast(language.getLanguageProperties().getString("patient.search.consent.message.missing.configuration"));
    }
    
    protected void showSubmitPolicyFailed()
    {
	MaterialToast.fireToast(language.getLanguageProperties().getString("patient.search.consent.message.failed"));
    }

    protected void showSubmitPolicySuccess()
    {
	MaterialToast.fireToast(language.getLanguageProperties().getString("patient.search.consent.message.success"));
    }

    protected void createAndSubmitBppc(final EhrPatientClientDto patient, final String policyId, final String policyDisplay)
    {
    	// The loader is switched on here and off again in both callback branches.
    	MaterialLoader.progress(true);

    	clientFactory.getLogger().debug("createAndSubmitBppc: PolicyId: " + policyId + " PolicyDisplay: " + policyDisplay);

    	// Submits with the current time, no extra value in the fifth argument, and the current
    	// language code; the callback is wrapped in an EhrPortalCallback.
    	eventBus.fireEvent(new DocumentBppcCreateAndSubmitEvent(patient, policyId, policyDisplay, new Date(), null,
    			language.getLanguageCode(), new EhrPortalCallback<Boolean>(new AsyncCallback<Boolean>() 
    			{
		@Override
		public void onFailure(Throwable caught)
		{
		    MaterialLoader.progress(false);
		    showSubmitPolicyFailed();
		    clientFactory.getLogger().error("SubmitPolicyFailed", caught);
		}
			
		@Override
		public void onSuccess(Boolean result)
		{
		    MaterialLoader.progress(false);
		    showSubmitPolicySuccess();
		}
    		})));
    }
    
    protected void askForMakeLocal(final LanguageEvent language)
    {
	if (dialogAskForMakeLocal == null)
	{
	    // Same reuse scheme as the policy dialog: built once, yes-handler replaced on each call.
	    dialogAskForMakeLocal = new SpiritMaterialWindowConfirmation(null, "patient.detail.make.local.confirmation.description", null, null);
	}
	dialogAskForMakeLocal.setHandlerOnYes(new ActionHandlerSimple()
	{
	    @Override
	    public void onAction()
	    {
		MaterialLoader.progress(true);
		eventBus.fireEvent(new PatientMakeLocalEvent(patient, new AsyncCallback<EhrPatientClientDto>()
		{
		    @Override
		    public void onSuccess(EhrPatientClientDto result)
		    {
			MaterialLoader.progress(false);
			// Only a non-null result shows the success toast and fires a new PatientSearchEvent so
			// results are refreshed; a null result just hides the loader.
			if (result != null)
			{
			    MaterialToast.fireToast(language.getLanguageProperties().getString("patient.make.local.success"));
			    
			    eventBus.fireEvent(new PatientSearchEvent());			    
			}
		    }

		    @Override
		    public void onFailure(Throwable caught)
		    {
			// On failure only the loader is hidden; no message is shown.
			MaterialLoader.progress(false);
		    }
		}));
	    }
	});
	
	dialogAskForMakeLocal.open();
    }

    // -------------------------------------------------------------------------
    // - getters, setters ...
    // -------------------------------------------------------------------------

    public void setPatient(EhrPatientClientDto patient)
    {
	// Does not redraw; use updatePatient to refresh the row.
	this.patient = patient;
    }

    public EhrPatientClientDto getPatient()
    {
	return patient;
    }

    public void setPatientSearchDestination(PatientSearchDestination destination)
    {
	this.destination = destination;
	// A destination without target keeps the previously set target; nothing is redrawn.
	if (destination.getDocumentSearchTarget() != null)
	{
	    this.documentSearchTarget = destination.getDocumentSearchTarget();
	}
    }

    public PatientSearchDestination getPatientSearchDestination()
    {
	return destination;
    }

    public void setPatientContextMenuSettings(PatientContextMenuSettings contextMenuSettings)
    {
	// Takes effect on the next initContextMenu call.
	this.contextMenuSettings = contextMenuSettings;
    }

    public EventBus getEventBus()
    {
	return eventBus;
    }

    @Override
    public EhrPatientClientDto getDto()
    {
	return getPatient();
    }

    public void updatePatient(EhrPatientClientDto updatedPatient) throws Exception
    {
	// A null update is ignored and the row keeps its patient.
	if (updatedPatient == null)
	{
	    return;
	}
	// updates the patient and redraws the row
	this.patient = updatedPatient;
	
	setPatientData();
	
	// The menu is rebuilt only once a language is known, since every entry needs translated text.
	if (language != null)
	{
	    initContextMenu(language);	    
	}
    }

    // -------------------------------------------------------------------------
    // - static innerclasses, interfaces ...
    // -------------------------------------------------------------------------

    interface PatientTableRowUiBinder extends UiBinder<Widget, PatientTableRow>
    {
    }
    /**
     * Created once for all rows and used by the constructor to bind the template.
     */
    private static PatientTableRowUiBinder uiBinder = GWT.create(PatientTableRowUiBinder.class);

    // -------------------------------------------------------------------------
    // - UI - Helpers
    // -------------------------------------------------------------------------
    
    protected String getDataLabelText(String labelText, Object data)
    {
	// Uses a single space as delimiter.
	return getDataLabelText(labelText, data, " ");
    }
    
    /**
     * Appends data to a non-empty label text with the delimiter between: ("123", "456", " ") gives
     * "123 456", while ("", "456", " ") gives "456". A null delimiter joins without separator, and
     * null data is appended as "null".
     */
    protected String getDataLabelText(String labelText, Object data, String delimiter)
    {
	StringBuilder stringBuilder = new StringBuilder();
	if (labelText != null && !labelText.isEmpty())
	{
	    stringBuilder.append(labelText);
	    if (delimiter != null)
	    {
		stringBuilder.append(delimiter);
	    }
	}
	stringBuilder.append(data);
	return stringBuilder.toString();
    }
}
