/*
 * Builds one expandable search-result row for a patient: a header with photo or avatar, gender
 * icon, configurable data columns and flag chips, followed by one DocumentTableRow per patient
 * document. The constructor stores the shared search context, binds the template, fills the header
 * through setPatientData, opens the document list and attaches a context menu whose link fires a
 * PatientSelectionEvent and then navigates history to the filtered document search. Clicks on the
 * header toggle isOpen, and openDocumentNode then either appends the document rows to rootPanel or
 * trims it back to its first widget. Which data appears in the header comes from the module's
 * client configuration, read once per build.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.menubar.MenuBarTableRow;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchResultTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.PatientTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements DtoSortableObject by handing out the patient DTO from getDto.
 */
public class PatientTableRow extends Composite implements DtoSortableObject
{
	/**
	 * Context set once by the full constructor and passed unchanged into every DocumentTableRow
	 * that openDocumentNode creates.
	 */
	private DocumentSearchModuleBase moduleConfig = null;
	private EventBus eventBus = null;
	private EhrPatientClientDto patient = null;
	private PatientSearchDestination	patientDestination	= null;
	private DocumentSearchDestination	documentDestination	= null;
	private DocumentSearchResultContainer searchResultContainer = null;
	private DocumentViewEventHandler documentViewEventHandler = null;

	/**
	 * Created lazily by the first CONTEXT item and reused for later ones, so all context chips
	 * share this one row.
	 */
	protected MaterialRow contextFlagRow = null;
	
	@UiField
	Div	rootPanel;

	@UiField
	MaterialPanel	patientRow;

	@UiField
	Div	patientData;

	@UiField
	Div	contextData;
	
	@UiField
	MaterialImage	genderImage;
	
	@UiField
	MaterialPanel	patientImagePanel;
	
	/**
	 * Not bound by the template: the constructor creates it after binding and appends it to
	 * patientImagePanel, and setPatientData skips the image while it is null.
	 */
	MaterialImage	patientImage;
	
	@UiField
	MaterialButton	documentButtonSmall;
	
	/**
	 * With provided = true the binder uses whatever instance is in this field, so it must be
	 * assigned before createAndBindUi runs.
	 */
	@UiField(provided = true)
	protected MenuBarTableRow	menuBar	= null;
	/**
	 * Replaced by each call that builds a menu; earlier dropdowns stay inside documentButtonSmall.
	 */
	private MaterialDropDown	patientContextMenu		= null;
	
	/**
	 * True while document rows are shown; the constructor sets it before the first
	 * openDocumentNode so a new row starts expanded.
	 */
	private boolean isOpen = false;

	// uibinder
	private static PatientTableRowUiBinder	uiBinder		= GWT.create(PatientTableRowUiBinder.class);
	interface PatientTableRowUiBinder extends UiBinder<Widget, PatientTableRow>
	{
	}

	/**
	 * Leaves the composite without a bound widget and all context fields null.
	 */
	public PatientTableRow()
	{
	}

	public PatientTableRow(DocumentSearchModuleBase module, EventBus eventBus, EhrPatientClientDto patient, PatientSearchDestination patientDestination, DocumentSearchDestination documentDestination, DocumentSearchResultContainer searchResultContainer, final DocumentViewEventHandler documentViewEventHandler)
	{
		// The style sheet must be injected before the gss() class names used below take effect.
		PatientTableRowResources.INSTANCE.gss().ensureInjected();
		this.moduleConfig = module;
		this.eventBus = eventBus;
		this.patient = patient;
		this.patientDestination = patientDestination;
		this.documentDestination = documentDestination;
		this.searchResultContainer = searchResultContainer;
		this.documentViewEventHandler = documentViewEventHandler;
		// Must precede the binding call because menuBar is a provided field.
		this.menuBar = new MenuBarTableRow(true);

		// Fills every @UiField member; all widget access below depends on this having run.
		this.initWidget(uiBinder.createAndBindUi(this));

		patientImage = new MaterialImage();
		patientImage.addStyleName(PatientTableRowResources.INSTANCE.gss().patientImage());
		patientImagePanel.add(patientImage);
		
		// Errors are printed and swallowed so the context menu is still attached; if
		// setPatientData throws, isOpen stays false and no documents are listed.
		try
		{
			setPatientData();
			isOpen = true;
			openDocumentNode();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		// Holds just the Dokumente link here, so the enabling branch is the one taken.
		List<Widget> linksToAdd = new ArrayList<Widget>(0);
		MaterialLink patientDocumentLink = new MaterialLink();
		patientDocumentLink.setText("Dokumente");
		patientDocumentLink.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Listeners get the patient and destination first; newItem with true then fires
				// the history change that switches to the filtered document search.
				eventBus.fireEvent(new PatientSelectionEvent(patient, patientDestination));
				History.newItem(ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName(), true);
			}
		});
		linksToAdd.add(patientDocumentLink);


		if(linksToAdd.size() > 0)
		{
			this.patientContextMenu = new MaterialDropDown();
			patientContextMenu.setActivator("patientContextMenu");
			patientContextMenu.setConstrainWidth(false);
			// Hover settings let the dropdown open when the pointer rests on the button, not only
			// on click.
			patientContextMenu.setHover(true);
			patientContextMenu.setHoverable(true);
			documentButtonSmall.add(patientContextMenu);
			
			
			for(Widget currentLink : linksToAdd)
			{
				this.patientContextMenu.add(currentLink);
			}
			documentButtonSmall.setEnabled(true);
		}
		else
		{
			documentButtonSmall.setEnabled(false);
		}
	}

	/**
	 * Builds a further dropdown from the given links and adds it to documentButtonSmall; an empty
	 * list only disables the button, a null list throws.
	 */
	public void addContextMenuItems(List<Widget> linksToAdd)
	{
		if(linksToAdd.size() > 0)
		{
			this.patientContextMenu = new MaterialDropDown();
			patientContextMenu.setActivator("patientContextMenu");
			patientContextMenu.setConstrainWidth(false);
			patientContextMenu.setHover(true);
			patientContextMenu.setHoverable(true);
			documentButtonSmall.add(patientContextMenu);
			
			
			for(Widget currentLink : linksToAdd)
			{
				this.patientContextMenu.add(currentLink);
			}
			documentButtonSmall.setEnabled(true);
		}
		else
		{
			documentButtonSmall.setEnabled(false);
		}


	}

	/**
	 * Chooses the image and gender icon, then turns each configured column into a MaterialColumn
	 * whose rows show labels and patient values, and appends the flag chips last.
	 */
	protected void setPatientData() throws Exception
	{
		if(patientImage != null)
		{
			// A stored photo becomes a PNG data URL; without one the avatar follows the sex code,
			// "F" giving the female image and any other value, null included, the male one.
			if(patient.getBase64Photo() != null)
			{
				patientImage.setUrl("data:image/png;base64," + patient.getBase64Photo());
			}
			else
			{
				if(patient != null && patient.getSex() != null && patient.getSex().equals("F"))
				{
					patientImage.setResource(PatientTableRowResources.INSTANCE.unknownAvatarImageFemale());
				}
				else
				{
					patientImage.setResource(PatientTableRowResources.INSTANCE.unknownAvatarImageMale());
				}
			}
			patientImage.setCircle(true);
			patientImage.getElement().setAttribute("alt", "");
		}

		String languageKeyGender = "general.gender.unknown";
		// Only the exact codes "M" and "F" pick a gender icon; any other value, null included,
		// gets the unknown icon.
		if(patient.getSex() != null && patient.getSex().equals("M"))
		{
			genderImage.setResource(PatientTableRowResources.INSTANCE.maleIcon());
			languageKeyGender = "general.gender.male";
		}
		else if(patient.getSex() != null && patient.getSex().equals("F"))
		{
			genderImage.setResource(PatientTableRowResources.INSTANCE.femaleIcon());
			languageKeyGender = "general.gender.female";
		}
		else
		{
			genderImage.setResource(PatientTableRowResources.INSTANCE.unknownGenderIcon());
			languageKeyGender = "general.gender.unknown";
		}

		// Clearing first keeps a repeated call from stacking a second set of columns.
		patientData.clear();
		// A null column list yields no data columns; flag chips are still added below.
		List<PatientSearchResultTableColumn> tableColumns = moduleConfig.getModuleClientConfig().getPatientSearchDataTableConfiguration().getPatientSearchResultTableColumns();
		if(tableColumns != null)
		{
			boolean isFirstColumn = true;
			for(PatientSearchResultTableColumn tableColumn : tableColumns)
			{
				MaterialColumn column = new MaterialColumn();
				column.setGrid(tableColumn.getLayout());

				List<PatientSearchResultTableRow> tableRows = tableColumn.getPatientSearchResultTableRows();
				if(tableRows != null)
				{
					for(PatientSearchResultTableRow tableRow : tableRows)
					{
						// Turns true once any item in this row yields a non-blank value, and
						// decides below how the row is shown.
						boolean hasDataForDisplay = false;
						MaterialRow row = new MaterialRow();
						row.setStyle("margin-bottom:0px");
						// Built now but inserted at position 0 only after the items show whether
						// the row has data.
						MaterialLabel rowTitleLabel = null;
						if(tableRow.getLabel() != null)
						{
							rowTitleLabel = new MaterialLabel(tableRow.getLabel());
							rowTitleLabel.setFloat(Style.Float.LEFT);
							rowTitleLabel.setMarginRight(5);
							if(tableRow.getLabelStyle() != null)
							{
								// The configured style replaces the whole style attribute,
								// dropping the float and margin set just above.
								rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
							}
						}

						List<PatientSearchResultTableData> dataItems = tableRow.getPatientSearchResultTableData();
						if(dataItems != null)
						{
							for(PatientSearchResultTableData dataItem : dataItems)
							{
								MaterialLabel itemLabel = null;
								if(dataItem.getLabel() != null)
								{
									itemLabel = new MaterialLabel(dataItem.getLabel());
									// An item's own style likewise replaces the default float and
									// margin.
									if(dataItem.getLabelStyle() != null)
									{
										itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
									}
									else
									{
										itemLabel.setFloat(Style.Float.LEFT);
										itemLabel.setMarginRight(5);
									}
									row.add(itemLabel);
								}
								// Starts with an empty text: a label never given one answers getText() with null.
								MaterialLabel dataLabel = new MaterialLabel("");
								if(dataItem.getValueStyle() != null)
								{
									dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
								}
								else
								{
									dataLabel.setFloat(Style.Float.LEFT);
									dataLabel.setMarginRight(5);
								}

								// A DELIMITER item contributes only its own label; its value label
								// is discarded and it never makes the row count as having data.
								if(dataItem.getItemType().equals("DELIMITER"))
								{
									continue;
								}
								else if(dataItem.getItemType().equals("TEXT"))
								{
									// The DTO value at the configured index is turned into text by
									// concatenation, e.g. the number 42 becomes "42"; empty
									// strings are ignored.
									int index = dataItem.getDtoIndex();
									Object data = patient.getDtoValue(index);
									if(data != null && ("" + data).length() != 0)
									{
										dataLabel.setText(dataLabel.getText().length() == 0 ? "" + data : dataLabel.getText() + " " + data);
									}
								}
								else if(dataItem.getItemType().equals("DATE"))
								{
									int index = dataItem.getDtoIndex();
									Object data = patient.getDtoValue(index);
									if(data != null)
									{
										// The raw value is stringified, parsed as a date-time and
										// re-rendered as a date, in the formats those helpers
										// define.
										String date = DateFormater.formatDate(DateTimeFormater.parseDateString("" + data));
										dataLabel.setText(dataLabel.getText().length() == 0 ? "" + date : dataLabel.getText() + " " + date);
									}
								}
								else if(dataItem.getItemType().equals("ID"))
								{
									// Every PID whose domain's universal ID equals the configured
									// domain is appended with a space, so matches "123" and "456"
									// show as "123 456".
									List<EhrPIDClientDto> pids = patient.getPid();
									for(EhrPIDClientDto pid : pids)
									{
										EhrDomainClientDto domain = pid.getDomain();
										if(domain.getAuthUniversalID().equals(dataItem.getIDDomain()))
										{
											dataLabel.setText(dataLabel.getText().length() == 0 ? "" + pid.getPatientID() : dataLabel.getText() + " " + pid.getPatientID());
										}
									}
								}
								else if(dataItem.getItemType().equals("CONTEXT"))
								{
									// Adding the shared row to this column detaches it from any
									// earlier parent, so it ends up in the last column holding a
									// CONTEXT item; each CONTEXT item also adds another chip.
									if(contextFlagRow == null)
									{
										contextFlagRow = new MaterialRow();
										contextFlagRow.setStyle("margin-bottom:0px");
									}
									column.add(contextFlagRow);
									createContextFlag(patientDestination);
								}

								// Trimming means a whitespace-only value neither shows nor makes
								// the row visible.
								hasDataForDisplay = hasDataForDisplay || dataLabel.getText().trim().length() != 0;
								if(dataLabel.getText().trim().length() != 0)
								{
									row.add(dataLabel);
								}

							}

							// With data, the title goes first and the row is shown; with no data
							// but a title, the row shows the title alone, so "Geb.:" with a null
							// DATE value still appears; with neither, the row is omitted.
							if(hasDataForDisplay)
							{
								if(rowTitleLabel != null)
								{
									row.insert(rowTitleLabel, 0);
								}
								column.add(row);
							}
							else
							{
								if(rowTitleLabel != null)
								{
									row.clear();
									row.add(rowTitleLabel);
									column.add(row);
								}
							}
						}
					}
				}

				// Each configured column is added even when it holds no rows.
				patientData.add(column);
			}

		}

		// Flag chips form a full-width column after the configured ones; a null flag map adds
		// nothing.
		MaterialColumn	patientFlagDiv	= getPatientFlags();
		if(patientFlagDiv != null)
		{
			patientData.add(patientFlagDiv);
		}

		// Replaces all CSS classes of patientData with "row".
		patientData.setStyleName("row");
		patientData.setMarginBottom(0.0);
		patientData.setWidth("100%");
	}

	/**
	 * Needs a destination with a context flag and an existing contextFlagRow; a configured chip
	 * style is applied after the defaults, otherwise the chip gets a light green background.
	 */
	protected void createContextFlag(PatientSearchDestination destination)
	{
		if(destination == null || contextFlagRow == null) return;

		if(destination.getContextFlag() == null) return;

		MaterialChip chip = new MaterialChip(destination.getContextFlag());
		chip.setStyle("display:inline;");
		chip.setMarginRight(8);
		if(destination.getContextFlagStyle() != null)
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
	 * Builds one chip per flag entry with the key as text; a non-empty value becomes the tooltip
	 * and turns the chip green, a null or empty one leaves it grey, e.g. {"Allergie":"Penicillin",
	 * "VIP":""} gives a green "Allergie" chip and a grey "VIP" chip. Keys and values are cast to
	 * String.
	 */
	private MaterialColumn getPatientFlags()
	{
		Map<Object, Object> map = patient.getPatientFlags();
		if(map == null) return null;

		MaterialColumn patientFlagDiv = new MaterialColumn(12, 12, 12);
		patientFlagDiv.setPadding(0);

		Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<Object, Object> entry = it.next();
			MaterialChip chip = new MaterialChip((String) entry.getKey());
			chip.setStyle("display:inline;");
			chip.setMarginRight(8);
			if(entry.getValue() != null && ((String) entry.getValue()).length() != 0)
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

	/**
	 * True for a non-null value with at least one non-whitespace character.
	 */
	private boolean isValid(String value)
	{
		return (value != null && value.trim().length() != 0);
	}

	public EhrPatientClientDto getPatient()
	{
		return patient;
	}

	/**
	 * Only replaces the field; the header already built is not refreshed.
	 */
	public void setPatient(EhrPatientClientDto patient)
	{
		this.patient = patient;
	}

	public PatientSearchDestination getPatientSearchDestination()
	{
		return patientDestination;
	}

	public void setPatientSearchDestination(PatientSearchDestination patientDestination)
	{
		this.patientDestination = patientDestination;
	}

	/**
	 * Any click on the header panel flips isOpen and shows or hides the document rows.
	 */
	@UiHandler("patientRow")
	void onPatientSelect(ClickEvent event)
	{
		isOpen = !isOpen;
		openDocumentNode();
	}

	/**
	 * When open, appends a DocumentTableRow for each document, each itself expanded; a handler
	 * held by the result container takes precedence over the one passed to this row's constructor.
	 */
	public void openDocumentNode()
	{
		if(isOpen)
		{
			List<DocumentClientDto> patientDocuments = (List<DocumentClientDto>) patient.getPatientContent().getDocuments();
	        for(DocumentClientDto patientDocument : patientDocuments) 
	        {
	        	DocumentTableRow documentTableRow = null;
	        	if(searchResultContainer.getDocumentViewEventHandler() == null)
	        	{
	        		documentTableRow = new DocumentTableRow(0, moduleConfig, eventBus, patient, patientDestination, patientDocument, documentDestination, searchResultContainer, documentViewEventHandler);
	        	}
	        	else
	        	{
	        		documentTableRow = new DocumentTableRow(0, moduleConfig, eventBus, patient, patientDestination, patientDocument, documentDestination, searchResultContainer, searchResultContainer.getDocumentViewEventHandler());
	        	}
				documentTableRow.openDocumentNode(true);
				// Setting the style attribute replaces any inline style the row already had.
				documentTableRow.getElement().setAttribute("style", "margin-top: 5px");
				rootPanel.add(documentTableRow);
	        }
		}
		else
		{
			// keep only the patient header, drop the document rows
			while(rootPanel.getWidgetCount() != 1)
			{
				rootPanel.remove(1);
			}
		}
	}

	/**
	 * Returns the same DTO as getPatient.
	 */
	@Override
	public EhrPatientClientDto getDto()
	{
		return this.getPatient();
	}
}
