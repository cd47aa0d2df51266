/*
 * Shows a search result of folder rows and document rows as widgets in a GWT Material data table,
 * sorts them by a pipe-separated sort key, optionally adds date-group header rows, and pages them
 * with a SpiritMaterialDataPager. setSearchResult stores the row lists and calls onSort, which
 * sorts folders (and the documents inside them) and top-level documents in place. onSort then
 * joins everything into one cell list, optionally mixes in date groups and re-sorts it, and hands
 * the list to initTable, which builds the data source and creates or reuses the pager. The
 * selection and highlight methods search the last cell list and move the pager, so they need a
 * result to have been set first. User settings arrive asynchronously through a settings request,
 * and page-size changes are written back through a settings write event.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.DateGroup;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.events.settings.SettingsRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsWriteEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPagerSortListener;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSortItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each row is a Composite (folder, document or date group row). The table passes itself to the
 * pager both as the table and as its sort listener, and it listens for language changes.
 */
public class DocumentTable extends MaterialDataTable<Composite> implements SpiritMaterialDataPagerSortListener, LanguageListener {

	/**
	 * When this is null or has no page sizes, initTable puts all rows on a single page and onSort
	 * may add date groups; with page sizes, paging is used and no date groups are built.
	 */
	private DocumentSearchResultTable tableConfig = null; //Configuration of the <materialdatatable>-result of the configuration file

	/**
	 * The only row the table itself tracks as styled selected; setRowSelected clears it before
	 * marking the next one.
	 */
	private DocumentTableRow selectedRow = null;
	/**
	 * Set by setSearchResult and null before that; the loops that read it check for null first.
	 */
	private List<FolderTableRow> folderTableRows = null;
	private List<DocumentTableRow> documentTableRows = null;
	/**
	 * Groups sent by the server that createDateGroups matches sort dates against; when null, no
	 * date group rows are built.
	 */
	private List<DateGroup> dateGroupList = null;

	/**
	 * Maps a sort key to its display label for the pager; stays null when no sorting configuration
	 * is given.
	 */
	private HashMap<String, String> sortItemMap = null;
	/**
	 * Current key in the form direction|column|optional; it is reapplied whenever a new search
	 * result is set.
	 */
	private String selectedSortKey = null;

	/**
	 * When false, onSort keeps folders before documents and never adds date groups or runs the
	 * mixed sorter.
	 */
	private boolean isMixedSorting = true;
	
	/**
	 * Created on the first initTable call and reused afterwards, so any pager access before a
	 * result is set finds null.
	 */
	private SpiritMaterialDataPager<Composite> pager = null;
	/**
	 * Filled in by the settings callback and possibly still null when initTable or onLimitChange
	 * runs; both check it before use.
	 */
	private SettingProperties settings = null;
	/**
	 * Last language event received, replayed at the end of each onSort so that a newly created
	 * pager also gets it.
	 */
	private LanguageEvent languageEvent = null;

	protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger(); //Extended GWT logger:

	/**
	 * The exact list last given to the data source; position i + 1 in it is the 1-based row
	 * position that the paging methods use.
	 */
	protected List<Composite> currentCellData = null;
	
	/**
	 * Requests the settings, applies the sorting configuration, registers the attach cleanup, adds
	 * the single widget column and subscribes to document view events. No rows are shown until
	 * setSearchResult is called.
	 */
	public DocumentTable(DocumentSearchResultTable tableConfig, DocumentSearchResultSorting searchElement, boolean isPagerOnTop) {
		// The current time in milliseconds becomes the element id, which the attach handler,
		// getTableHtml and resize use as a jQuery id selector.
		final long id = System.currentTimeMillis();
		setId(id+"");

		EventBus eventBus = ((ClientFactory)GWT.create(ClientFactory.class)).getEventBus();
		// The settings come back through onSettingsLoad at an unspecified time; until then the
		// user page size from settings is not applied.
		eventBus.fireEvent(new SettingsRequestEvent(this) {
			@Override
			public void onSettingsLoad(SettingProperties settings) {
				DocumentTable.this.settings = settings;
			}
		});

		this.tableConfig = tableConfig;
		selectedSortKey = "-|19|"; //Default; descending order, sort column 19
		try {
	      	// A sorting configuration overrides the default key and the mixed flag; its items fill
	      	// sortItemMap, and a repeated key keeps the last label.
	      	if(searchElement != null) {
	      		selectedSortKey = searchElement.getDefaultSort();
	      		isMixedSorting = searchElement.isMixedSorting();
	      		sortItemMap = new HashMap<String, String>();
	          	for(DocumentSearchResultSortItem item : searchElement.getDocumentSearchResultSortItems()) {
		          	 sortItemMap.put(item.getKey(), item.getLabel());
	          	}
	         }
		}catch(Exception exception) {
			// Any failure while reading the configuration is only logged; fields already set
			// before the failure keep their new values.
			GWT.log("", exception);
		}

		//Clean the table's original thead and tr headers:
		addAttachHandler(new AttachEvent.Handler() {
			// Runs on both attach and detach. It strips the header parts that the material table
			// generates, so that only the row widgets remain visible.
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				//Remove old top-panels of this table
				JQuery.$("#"+id).find(".top-panel").remove();
				JQuery.$("#"+id).find(".tableFloatingHeaderOriginal").remove();
				//Remove thead
				JQuery.$("#"+id).children("div").children("table").children("thead").remove();		
				//Set pager on top
				if(pager != null && isPagerOnTop) {
					// Detaching the pager and inserting it at index 0 moves it above the table
					// body; this only happens once the pager exists and the constructor flag asks
					// for it on top.
					pager.removeFromParent();
					pager.getElement().setAttribute("style", "border-top: 2px solid #e6e6e6; border-bottom: 2px solid #e6e6e6; padding: 3px");
		            insert(pager, 0);
				}
			}
		});

		// A single column whose value is the row widget itself, so every Composite in the data
		// source renders as one full cell.
		addColumn(new WidgetColumn<Composite, Composite>() {
            public Composite getValue(Composite object) {
                return object;
            }
        });

		setHeight("100%");

		// Document, DICOM and consent view events all do the same thing: the row that the event
		// carries becomes the selected row.
		eventBus.addHandler(DocumentViewEvent.TYPE, new DocumentViewEventHandler() {
			public void onDocumentView(DocumentViewEvent event) {
				setRowSelected(event.getDocumentTableRow());
			}
			public void onDicomView(DocumentViewEvent event) {
				setRowSelected(event.getDocumentTableRow());
			}
			public void onConsentView(DocumentViewEvent event) {
				setRowSelected(event.getDocumentTableRow());
			}
		});
	}

	public String getTableHtml() {
		String id = getElement().getId();
	    // Returns the inner HTML of the table element found under the first-level div of this
	    // table's element.
	    return JQuery.$("#"+id).children("div").children("table").html();
	}

	public void resize(int height) {
		try {
			String id = getElement().getId();
		    // Sets the body height to the viewport height minus the given pixels; for example, 200
		    // gives calc(100vh - 200px). Failures are printed and otherwise ignored.
		    JQuery.$("#"+id).children(".table-body").asElement().setAttribute("style", "height: calc(100vh - "+height+"px)");
		}catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Activates the selection of all folders and documents with a submissionSet.
	 */
	public void activateSelection(boolean activate, Long documentSizeLimit) {
		// Folders only get a visible checkbox when their DTO has a submission set.
		if(folderTableRows != null) {
			for(FolderTableRow folderTableRow : folderTableRows) {
				if(folderTableRow.getDto() != null) {
					if(((FolderClientDto)folderTableRow.getDto()).getSubmissionSet() != null) { //Only for XDS folders a selection makes sense
						folderTableRow.setSelectionCheckBoxVisible(activate);
					}
				}
			}
		}
		if(documentTableRows != null) {
			for(DocumentTableRow documentTableRow : documentTableRows) {
				// A limit of -1 disables the size check; otherwise a larger document is skipped
				// and its checkbox keeps its previous state. For example, with limit 1000 and size
				// 2000 the document is skipped.
				if(documentSizeLimit != -1 && documentTableRow.getDto() != null && documentSizeLimit < ((DocumentClientDto)documentTableRow.getDto()).getSize() ) {
					continue;
				}
				if(documentTableRow.getDto() != null) {
					if(((DocumentClientDto)documentTableRow.getDto()).getSubmissionSet() != null) { //Only for XDS documents a selection makes sense
						documentTableRow.setSelectionCheckBoxVisible(activate);
					}
				}
			}
		}
	}

	/**
	 * Collects the DTOs of checked folder rows in their current sorted order; returns an empty
	 * list when no result is set.
	 */
	public List<FolderClientDto> getSelectedFolders() {
		List<FolderClientDto> selectedFolders = new ArrayList<FolderClientDto>();
		if(folderTableRows != null) {
			for(FolderTableRow folderTableRow : folderTableRows) {
				if(folderTableRow.isSelected()) {
					selectedFolders.add((FolderClientDto)folderTableRow.getDto());
				}
			}
		}
		return selectedFolders;
	}
	/**
	 * Collects the DTOs of checked document rows in their current sorted order; returns an empty
	 * list when no result is set.
	 */
	public List<DocumentClientDto> getSelectedDocuments() {
		List<DocumentClientDto> selectedDocuments = new ArrayList<DocumentClientDto>();
		if(documentTableRows != null) {
			for(DocumentTableRow documentTableRow : documentTableRows) {
				if(documentTableRow.isSelected()) {
					selectedDocuments.add((DocumentClientDto)documentTableRow.getDto());
				}
			}
		}
		return selectedDocuments;
	}

	/**
	 * Set a "selected"-style for the document that is currently shown in the document view.
	 */
	public void setRowSelected(DocumentTableRow documentTableRow) {
		// The previous row is unstyled first, so at most one row tracked through this method
		// carries the selected style.
		if(selectedRow != null) {
			selectedRow.setRowSelected(false);
		}
		selectedRow = documentTableRow;
		selectedRow.setRowSelected(true);
	}

	/**
	 * Searches only the top-level document rows and selects the first one whose unique id matches;
	 * returns null when none matches.
	 */
	public DocumentTableRow setDocumentSelected(String uniqueID) {
		for(DocumentTableRow documentTableRow : documentTableRows) {
			if(((DocumentClientDto)documentTableRow.getDto()).getUniqueId().equals(uniqueID)) {
				setRowSelected(documentTableRow);
				return documentTableRow;
			}
		}
		return null;
	}
	/**
	 * Opens the first folder whose unique id matches and returns it, without changing any row's
	 * selection style.
	 */
	public FolderTableRow setFolderSelected(String uniqueID) {
		if(folderTableRows != null) {
			for(FolderTableRow row : folderTableRows) {
				if(((FolderClientDto)row.getDto()).getUniqueId().equals(uniqueID)) {
					row.strictOpenFolderNode(true);
					return row;
				}
			}
		}
		return null;
	}

	/**
	 * Opens each folder with a matching id and looks for the document among that folder's rows.
	 * The found row is styled on the row itself, without going through setRowSelected. If the
	 * folder has no such document, the search continues with the remaining folders.
	 */
	public DocumentTableRow setFolderDocumentSelected(String folderUniqueID, String documentUniqueID) {
		if(folderTableRows != null) {
			for(FolderTableRow row : folderTableRows) {
				if(((FolderClientDto)row.getDto()).getUniqueId().equals(folderUniqueID)) {
					row.strictOpenFolderNode(true);
					List<DocumentTableRow> documentTableRows = row.getDocumentTableRows();
					if(documentTableRows != null) {
						for(DocumentTableRow documentTableRow : documentTableRows) {
							if(((DocumentClientDto)documentTableRow.getDto()).getUniqueId().equals(documentUniqueID)) {
								documentTableRow.setRowSelected(true);
								return documentTableRow;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Set the search result. The table can be sorted with the function onSort(sortedBy) after this.
	 */
	public void setSearchResult(List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows) {
		// Same as the three-argument form without date groups, so no date group rows appear.
		setSearchResult(folderTableRows, documentTableRows, null);
	}
	
	/**
	 * Set the search result. The table can be sorted with the function onSort(sortedBy) after this.
	 */
	public void setSearchResult(List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, List<DateGroup> dateGroupList) {
		// The lists are kept by reference and sorted in place by onSort, so the caller's lists
		// change order as well.
		this.folderTableRows = folderTableRows;
		this.documentTableRows = documentTableRows;
		this.dateGroupList = dateGroupList;
		onSort(selectedSortKey);
	}


	/**
	 * @param sortKey
	 * direction|column|optional, e.g.
	 * sortBy=-|19|
	 * sortBy=-|X|progressnotes_psych
	 */
	public void onSort(String sortKey) {
		// The key is stored before the null check, so a null key is remembered and the table
		// content is left unchanged.
		selectedSortKey = sortKey;

		if(selectedSortKey == null) {
			return;
		}

		// Both helpers return at once for null lists, so either list may be absent.
		createFolderSortedList(folderTableRows, sortKey);
		createDocumentSortedList(documentTableRows, sortKey);

		// Folders are added before documents; this order stays when mixed sorting is off or the
		// column is not 19.
		List<Composite> cellData = new ArrayList<Composite>();
		
		if(folderTableRows != null) {
			for (FolderTableRow folderTableRow : folderTableRows) {
				cellData.add(folderTableRow);
			}
		}
		
		if(documentTableRows != null) {
			for (DocumentTableRow documentTableRow : documentTableRows) {
				cellData.add(documentTableRow);
			}
		}
		
		//Only if mixed sorting is needed (!) and document sorted by column 19
		String[] sortParts = sortKey.split("\\|");//Description: 0 = Direction, 1 = ColumnID, 2 = Optional (e.g. in case of encounterID)
		if(isMixedSorting && (folderTableRows != null || documentTableRows != null)) {
			HashMap<String,DateGroupRow> dateGroupMap = null;
			try {
				if(dateGroupList != null) {
					// Date groups are built only when the server sent groups and the table runs in
					// single-page mode, meaning there is no configuration or no page sizes.
					if(tableConfig == null) {
						dateGroupMap = createDateGroups(cellData, sortParts[0].equals("-") ? true : false);
					}else if(tableConfig.getPageSizes() == null || tableConfig.getPageSizes().isEmpty()) {
						dateGroupMap = createDateGroups(cellData, sortParts[0].equals("-") ? true : false);
					}
				}
			}catch(Exception exception) {
				// A failure leaves dateGroupMap null, so the table is still shown, just without
				// date group rows.
				logger.error("Failed to create date groups!", exception);
			}
	
			// For other columns the date groups computed above are discarded and the folder-first
			// order is kept.
			if(sortParts[1].equals("19")) { //Column 19 is used in mixed sort mode (!)
				if(dateGroupMap != null) {
					cellData.addAll(dateGroupMap.values());
				}
				// Sorts folders, documents and date group rows together in one list; a leading "-"
				// selects descending order.
				FolderDocumentSorter folderDocumentSorter = new FolderDocumentSorter(sortParts[0].equals("-") ? true : false); //New sorter
				Collections.sort(cellData, folderDocumentSorter);
			}
		}

		// The pager is created or updated only after the final order of cellData is fixed.
		initTable(cellData);

		onLanguageChange(languageEvent);		
	}

	/**
	 * Builds date group header rows keyed by group name, month number or year, from each row that
	 * is a DtoSortableObject with a non-empty sort date. A row's client-time date is matched
	 * against the server groups, and if none match, a month group (current year) or a year group
	 * (other years) is created. Each header carries the group boundary that comes first in the
	 * sort direction: the end of the group when descending, the start when ascending.
	 */
	private HashMap<String,DateGroupRow> createDateGroups(List<Composite> rows, boolean descending) throws Exception {
		if(logger.isDebugEnabled()) {
			logger.debug("Create date groups");
			logger.debug("Available date groups from server:");
			for(DateGroup dateGroup : dateGroupList) {
				logger.debug(dateGroup.toString());
			}
		}
		Date today = new Date();
		
		HashMap<String,DateGroupRow> groupMap = new HashMap<String,DateGroupRow>();
		Iterator<Composite> iterator = rows.iterator();
		while(iterator.hasNext()) {
			Composite row = iterator.next();
			// Rows that are not DtoSortableObject, and rows without a sort date, never create a
			// group.
			if( row instanceof DtoSortableObject) {
				String utcString = ((DtoSortableObject)row).getSortDate(); //Sort date in UTC
				if(utcString == null || utcString.isEmpty()) {
					continue;				
				}else {
					Date documentCreationUTCTime = DateTimeFormater.parseDateString(""+utcString); //documentCreationTime are in UTC time!
					Date documentCreationClientTime = DateTimeFormater.convertUTCtoClientTime(documentCreationUTCTime);
					boolean dateGroupMatch = false;
					for(DateGroup dateGroup : dateGroupList) {
						// Both bounds are exclusive, so a date equal to a group's min or max does
						// not match it. Every matching group adds its entry, and entries with the
						// same type name overwrite each other.
						if(documentCreationClientTime.after(dateGroup.getDateMin()) && documentCreationClientTime.before(dateGroup.getDateMax())) {
							if(descending) {
								groupMap.put(dateGroup.getType().name(), new DateGroupRow(dateGroup.getDateMaxSortString(), dateGroup.getSortDescription())); //date max
							}else {
								groupMap.put(dateGroup.getType().name(), new DateGroupRow(dateGroup.getDateMinSortString(), dateGroup.getSortDescription()));
							}
							dateGroupMatch = true;
						}
					}
					//Create date group for this month if its not yet existing:
					if(!dateGroupMatch) {
						// getMonth is 0 to 11, so month keys are "0" to "11"; year keys are
						// four-digit strings and cannot collide with them.
						int month = documentCreationClientTime.getMonth();
						int year = documentCreationClientTime.getYear() + 1900; //getYear returns years since 1900
						// Only dates in the current calendar year get month groups; dates in any
						// other year share one group per year.
						if(today.getYear() + 1900 == year) {
							if(!groupMap.containsKey(month+"")) {
								logger.debug("Create date group for month '"+month+"' using document creation time: " + documentCreationClientTime);
								// Only the first row that creates a month's key sets its boundary;
								// later rows of the same month are skipped by the containsKey
								// check above.
								if(descending) {
									//Create date group over the last day of the month:
									int lastDayOfMonth = getDaysOfMonth(month, year);
									// Moves to the last second of the month; for example, month 1
									// in a leap year gets day 29 at 23:59:59.
									documentCreationClientTime.setDate(lastDayOfMonth);
									documentCreationClientTime.setHours(23);
									documentCreationClientTime.setMinutes(59);
									documentCreationClientTime.setSeconds(59);
								}else {
									documentCreationClientTime.setDate(1);
									documentCreationClientTime.setHours(0);
									documentCreationClientTime.setMinutes(0);
									documentCreationClientTime.setSeconds(0);
								}
								
								// The boundary is converted back to UTC and formatted as a
								// 14-digit yyyyMMddHHmmss string to become the header row's sort
								// date.
								Date monthEndUTCDate = DateTimeFormater.convertClientTimeToUTC(documentCreationClientTime);
								String monthEndUTCDateString = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(monthEndUTCDate);
								logger.debug("Add date group to date group map with key '"+month+"' and sort date '"+monthEndUTCDateString+"'");
								// The label is the month name followed by the year.
								groupMap.put(month+"", new DateGroupRow(monthEndUTCDateString, getGermanMonth(month) + " " + year));
							}
						}else {
							if(!groupMap.containsKey(year+"")) {
								if(descending) {
									//Create date group over the last day of the year:
									documentCreationClientTime.setMonth(11);
									documentCreationClientTime.setDate(31);
									documentCreationClientTime.setHours(23);
									documentCreationClientTime.setMinutes(59);
									documentCreationClientTime.setSeconds(59);
								}else {	
									//One date for each year
									documentCreationClientTime.setMonth(0);
									documentCreationClientTime.setDate(1);
									documentCreationClientTime.setHours(0);
									documentCreationClientTime.setMinutes(0);
									documentCreationClientTime.setSeconds(0);
								}
								// Converted back to UTC and formatted the same way as the month
								// boundary.
								Date sylvesterUTCDate = DateTimeFormater.convertClientTimeToUTC(documentCreationClientTime);
								String sylvesterUTCString = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(sylvesterUTCDate);
								groupMap.put(year+"", new DateGroupRow(sylvesterUTCString, year+""));
							}
						}
					}
				}
			}
		}
		// Removes overlapping groups in order. If TODAY is present, THISWEEK is removed first, so
		// the next check no longer finds THISWEEK and THISSUBWEEK stays.
		if(groupMap.containsKey(DateGroup.Type.TODAY.name())) {
			groupMap.remove(DateGroup.Type.THISWEEK.name());
		}
		if(groupMap.containsKey(DateGroup.Type.THISWEEK.name())) {
			groupMap.remove(DateGroup.Type.THISSUBWEEK.name());
		}
		// Any month group created for the current month is dropped from the map.
		if(groupMap.containsKey(today.getMonth()+"")) {
			//today.getMonth returns 0-11, like the month keys
			groupMap.remove(today.getMonth()+"");
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Created date groups (UTC):");
			if(groupMap != null) {
				for (Map.Entry<String, DateGroupRow> currentEntry : groupMap.entrySet()) {
				    logger.debug(currentEntry.getKey()  + " || " + ((currentEntry.getValue() != null) ? currentEntry.getValue().getSortDate() : "null"));			   
				}
			}else {
				logger.debug("No date groups created");
			}
		}
		return groupMap;
	}

	public void onLimitChange(Integer limit) {
		// Until the settings have loaded, a page-size change is not stored.
		if(settings != null) {
			if(settings.getInternalMap() != null) {
				// Stores the new page size under the key that initTable reads as the user default,
				// then fires a write event with the whole settings object.
				settings.getInternalMap().put("DocumentTable.pageSize", limit+"" );
				EventBus eventBus = ((ClientFactory)GWT.create(ClientFactory.class)).getEventBus();
				eventBus.fireEvent(new SettingsWriteEvent(settings));
			}
		}	
	}

	/**
	 * 
	 * @param folders
	 * @param sortKey Column is defined by key: sortBy=-|19|
	 */
	private void createFolderSortedList(List<FolderTableRow> folders, String sortKey) {
		if(folders == null || sortKey == null) {
			return;
		}
		String[] sortParts = sortKey.split("\\|"); //Description: 0 = Direction, 1 = ColumnID, 2 = Optional (e.g. in case of encounterID)
		if(sortParts[1].equals("19")) {
			DtoSorter folderSorter = new DtoSorter(10, sortParts[0].equals("-") ? true : false);
			Collections.sort(folders, folderSorter);
		}
		
		// With a non-empty third part, a numeric value gives a sorter from two numbers. Otherwise
		// the NumberFormatException falls back to a sorter from 35 and the text; for
		// "-|X|progressnotes_psych" the "X" already fails to parse, so the fallback is used.
		if(sortParts.length > 2 && sortParts[2] != null && !sortParts[2].isEmpty()) {
			DtoSorter documentSorter = null;
			try {
				documentSorter = new DtoSorter(new Integer(sortParts[1]), new Integer(sortParts[2]), sortParts[0].equals("-") ? true : false);
			}catch(NumberFormatException nfe) { //Optional part is not numeric
				documentSorter = new DtoSorter(35, sortParts[2], sortParts[0].equals("-") ? true : false);
			}
			for (FolderTableRow folder : folders) {
				// Virtual folders hold their document rows directly, while other folders sort the
				// document list of their FolderClientDto.
				if(folder instanceof VirtualFolderTableRow) {
					List<DocumentTableRow> documents = ((VirtualFolderTableRow)folder).getDocumentTableRows();
					Collections.sort(documents, documentSorter);
				}else {
					List<DocumentClientDto> documents = ((FolderClientDto)folder.getDto()).getDocuments();
					Collections.sort(documents, documentSorter);
				}
			}
		}else {
			// Here the column part must be numeric: a non-numeric column without a third part
			// throws, and nothing in this method catches it. After sorting, each folder row's
			// onSort is called.
			DtoSorter documentSorter = new DtoSorter(new Integer(sortParts[1]), sortParts[0].equals("-") ? true : false);
			for (FolderTableRow folder : folders) {
				if(folder instanceof VirtualFolderTableRow) {
					List<DocumentTableRow> documents = ((VirtualFolderTableRow)folder).getDocumentTableRows();
					Collections.sort(documents, documentSorter);
					((VirtualFolderTableRow)folder).onSort();
				}else {
					List<DocumentClientDto> documents = ((FolderClientDto)folder.getDto()).getDocuments();
					Collections.sort(documents, documentSorter);
					((XdsFolderTableRow)folder).onSort();
				}
			}
		}
	}
	/**
	 * Sorts top-level document rows with the same column and optional-part rules as the documents
	 * inside folders; there is no special case for column 19.
	 */
	private void createDocumentSortedList(List<DocumentTableRow> documents, String sortKey) {
		if(documents == null || sortKey == null) {
			return;
		}
		String[] sortParts = sortKey.split("\\|"); //Description: 0 = Direction, 1 = ColumnID, 2 = Optional (e.g. in case of encounterID)
		
		if(sortParts.length > 2 && sortParts[2] != null && !sortParts[2].isEmpty()) {
			DtoSorter documentSorter = null;
			try {
				documentSorter = new DtoSorter(new Integer(sortParts[1]), new Integer(sortParts[2]), sortParts[0].equals("-") ? true : false);
			}catch(NumberFormatException nfe) { //Optional part is not numeric
				documentSorter = new DtoSorter(35, sortParts[2], sortParts[0].equals("-") ? true : false);
			}
			Collections.sort(documents, documentSorter);
		}else {
			DtoSorter documentSorter = new DtoSorter(new Integer(sortParts[1]), sortParts[0].equals("-") ? true : false);
			Collections.sort(documents, documentSorter);
		}
	}

	/**
	 * Builds a list data source over cellData and creates or refreshes the pager. It runs in one
	 * of two modes: a single page holding all rows, or a paged mode using the configured page
	 * sizes.
	 */
	private void initTable(List<Composite> cellData) {
		if(cellData == null) {
			return;
		}
		ListDataSource<Composite> dataSource = new ListDataSource<>(cellData);
		currentCellData = cellData;
		
		// Defaults used when no configured or stored value applies.
		int defaultPageSize = 5;
		int pageSizes[] = new int[] { 5, 10, 20, 50, 100 };
		try {
			// Single-page mode: the limit and the only limit option equal the row count, so an
			// empty result gives 0 for both. All panels except sorting are removed.
			if(tableConfig == null || tableConfig.getPageSizes() == null || tableConfig.getPageSizes().isEmpty()) {
				if(pager == null) {
					pager = new SpiritMaterialDataPager<>(this, dataSource, sortItemMap, selectedSortKey, this);
					add(pager); //Adding pager to the table
				}else {
					// Reusing the pager keeps its panels and listeners; going back to page 1 keeps
					// the old page index from pointing past the new data.
					pager.setDataSource(dataSource);
					pager.gotoPage(1);
				}
				pager.setLimit(cellData.size());
				pager.setLimitOptions(new int[] { cellData.size()} );
				pager.removeNumPagePanel();
				pager.removeRowsPerPagePanel();
				pager.removePagingPanel();
				pager.setSortingPanelGrid("s8 m6 l9");
				return;
			}
			// Priority of the default page size: the built-in 5, then a non-zero configured
			// default, then a stored user value other than -1.
			if(tableConfig != null && tableConfig.getDefaultPageSize() != 0) {
				defaultPageSize = tableConfig.getDefaultPageSize();
			}
			if(settings != null) {
				if(settings.getInteger("DocumentTable.pageSize") != -1) {
					defaultPageSize = settings.getInteger("DocumentTable.pageSize");
				}
			}
			if(tableConfig != null && tableConfig.getPageSizes() != null) {
				// Page sizes are semicolon separated, for example "5;10;20". A non-numeric entry
				// ends parsing in the catch below, and the previous page sizes are kept.
				String[] sizes = tableConfig.getPageSizes().split(";");
				int[] parsedSizes = new int[sizes.length];
				for(int i=0; i<sizes.length; i++) {
					parsedSizes[i] = new Integer(sizes[i].trim());
				}
				pageSizes = parsedSizes;
			}
		}catch(Exception exception) {
			// A failure is only logged, and pager setup below still runs with the values gathered
			// before the failure.
			GWT.log("", exception);
		}
		if(pager == null) {
			pager = new SpiritMaterialDataPager<>(this, dataSource, sortItemMap, selectedSortKey, this);
			add(pager); //Adding pager to the table
		}else {
			pager.setDataSource(dataSource);
			pager.gotoPage(1);
		}
		// Fewer rows than the default page size show on one page with that count as the only
		// option. For example, with default 10, 7 rows give limit 7, and 25 rows give limit 10
		// with the configured options.
		if(cellData.size() < defaultPageSize) {
			pager.setLimit(cellData.size());
			pager.setLimitOptions(new int[] { cellData.size()} );
		}else {
			pager.setLimit(defaultPageSize);
			pager.setLimitOptions(pageSizes);
		}
		// In paged mode only the page-number panel is removed; the rows-per-page and paging panels
		// stay.
		pager.removeNumPagePanel();
	}

	/**
	 *  When a result of a selected document is found in the result list, switch to the page of the selected document.
	**/
	public void setSelectedDocument(DocumentClientDto selectedDocument) {
		pager.setLimit(1);
		pager.setLimitOptions(new int[] { 1 } );
		pager.removeNumPagePanel();
		pager.removeRowsPerPagePanel();
		pager.getActionPagePanel().setWidth("100%");
		
		int indexCounter = 0;
		for(Composite row : currentCellData) {
			indexCounter++;
			if(row instanceof DocumentTableRow && ((DocumentClientDto)((DocumentTableRow)row).getDto()).getUUID().equals(selectedDocument.getUUID())) {
				pager.gotoPage(indexCounter);
			}
		}
	}

	/**
	 * Highlight currently selected document
	 * @param selectedDocument
	**/	
	public void highlightDocument(DocumentClientDto selectedDocument) {
		// The selected document cannot be null
		if (selectedDocument == null) {
			return;
		}

		// Delegates to the unique-id form; a null document returns before that.
		highlightDocument(selectedDocument.getUniqueId());
	}
	
	/**
	 * Highlight currently selected document by its uniqueId
	 * @param uniqueId
	**/		
	public void highlightDocument(String uniqueId) {
		GWT.log("DocumentTable-highlightDocument");
		
		if (uniqueId == null || uniqueId.isEmpty()) {
			GWT.log("DocumentTable-highlightDocument-Given uniqueId is null or empty");
			return;
		}
		
		GWT.log("DocumentTable-highlightDocument-Try to highlight document with uniqueId '" + uniqueId + "'");
		
		//Get cell data. This contains all rows of the document table
		if (currentCellData != null) {
			GWT.log("DocumentTable-highlightDocument-currentCellData-size: " + currentCellData.size());
			
			for (int i = 0; i < currentCellData.size(); i++) {
				Composite currentRow = currentCellData.get(i);	
				int tableRowPosition = i + 1;
				
				if (currentRow instanceof DocumentTableRow) {
					DocumentTableRow currentDocumentTableRow = (DocumentTableRow) currentRow;
					DocumentClientDto currentDocument = (DocumentClientDto) currentDocumentTableRow.getDto();

					//Check uniqueId of the selected document
					if (currentDocument != null && 
						currentDocument.getUniqueId() != null && 
						currentDocument.getUniqueId().equals(uniqueId)) {
						
						GWT.log("DocumentTable-highlightDocument-Found document with uniqueId '" + uniqueId + "'");
						
						//Navigate to the table row
						this.navigateToTableRow(tableRowPosition, currentDocumentTableRow);
						return;
					}
					//Otherwise check child documents
					else {
						//Check childDocuments, if there are any
						GWT.log("DocumentTable-highlightDocument-Check child documents...");
						if (currentDocument != null && 
							currentDocument.getChildDocuments() != null && 
							!currentDocument.getChildDocuments().isEmpty()) {
							
							DocumentClientDto foundChildDocument = findChildDocument(currentDocument, uniqueId);
							
							if (foundChildDocument != null) {
								GWT.log("DocumentTable-highlightDocument-Found child document with uniqueId '" + foundChildDocument.getUniqueId() + "'");
								
								this.navigateToTableRow(tableRowPosition, currentDocumentTableRow);
								
								//Open document table row
								currentDocumentTableRow.openDocumentNode(true);
								
								DocumentTableRow childDocumentTableRow = this.findChildDocumentTableRow(currentDocumentTableRow, uniqueId);
								
								if (childDocumentTableRow != null) {
									// Row selection
									GWT.log("DocumentTable-highlightDocument-Found child document table row");
									setRowSelected(childDocumentTableRow);
								}
								else {
									//If child document table row is not found, reset current page to first
									GWT.log("DocumentTable-highlightDocument-Child document table row has NOT been found");
									currentDocumentTableRow.openDocumentNode(false);
									this.getPager().firstPage();
								}
								
								return;
							}
						}
					}
				}
			}			
		}		
		else {
			GWT.log("DocumentTable-highlightDocument-currentCellData is NULL");
		}
	}
	
	/**
	 * Find a child document with the given uniqueId. If not found, null will be returned
	 * @param parentDocument
	 * @param uniqueId
	 * @return DocumentClientDto
	**/	
	protected DocumentClientDto findChildDocument(DocumentClientDto parentDocument, String uniqueId) {
		GWT.log("- DocumentTable-findChildDocument with uniqueId: " + uniqueId + " -"); 	
				
		if (parentDocument == null) {
			GWT.log("DocumentTable-findChildDocument-Given parent document is null");
			return null;
		}
		
		if (uniqueId == null || uniqueId.isEmpty()) {
			GWT.log("DocumentTable-findChildDocument-Given uniqueId is null or empty");
			return null;
		}		
		
		DocumentClientDto foundChildDocument = null;		
		
		// foundChildDocument is overwritten on each iteration and the loop breaks as soon as it is
		// non-null, so a miss in one subtree does not hide a later sibling match.
		for (DocumentClientDto currentChildDocument : parentDocument.getChildDocuments()) {
			if (currentChildDocument.getUniqueId() != null && currentChildDocument.getUniqueId().equals(uniqueId)) {
				foundChildDocument = currentChildDocument;
			}
			else if ( 
				currentChildDocument.getChildDocuments() != null && 
				!currentChildDocument.getChildDocuments().isEmpty()) {
				
				foundChildDocument = this.findChildDocument(currentChildDocument, uniqueId);
			}
			
			if (foundChildDocument != null) {
				break;
			}
		}

		return foundChildDocument;	
	}

	/**
	 * Find a child document table row with the given uniqueId. If not found, null will be returned
	 * @param parentDocumentTableRow
	 * @param uniqueId
	 * @return DocumentTableRow
	**/	
	protected DocumentTableRow findChildDocumentTableRow(DocumentTableRow parentDocumentTableRow, String uniqueId) {
		GWT.log("- DocumentTable-findChildDocumentTableRow with uniqueId: " + uniqueId + " -");
		
		DocumentTableRow foundDocumentTableRow = null;
		
		if (parentDocumentTableRow == null) {
			GWT.log("DocumentTable-findChildDocumentTableRow-Given parent document table row is null");
			return null;
		}
		
		if (uniqueId == null || uniqueId.isEmpty()) {
			GWT.log("DocumentTable-findChildDocumentTableRow-Given uniqueId is null or empty");
			return null;
		}		
		
		List<DocumentTableRow> childDocumentTableRows = parentDocumentTableRow.getChildDocumentTableRows();
		
		if (childDocumentTableRows != null && !childDocumentTableRows.isEmpty()) {
			for (DocumentTableRow currentChildTableRow : childDocumentTableRows) {
				DocumentClientDto currentChildDocumentOfDocumentTableRow = (DocumentClientDto) currentChildTableRow.getDto();
				
				if (currentChildDocumentOfDocumentTableRow.getUniqueId() != null && 
					currentChildDocumentOfDocumentTableRow.getUniqueId().equals(uniqueId)) {
					
					foundDocumentTableRow = currentChildTableRow;
				}
				else if (!currentChildTableRow.getChildDocumentTableRows().isEmpty()) {
					// Recursion only enters rows whose child row list is not empty.
					foundDocumentTableRow = this.findChildDocumentTableRow(currentChildTableRow, uniqueId);
				}
				
				if (foundDocumentTableRow != null)
					break;
			}
		}
		
		return foundDocumentTableRow;
	}	
	
	/**
	 * Navigate to the page which contains the given table row position
	 * @param tableRowPosition
	**/		
	protected void navigateToTableRow(int tableRowPosition) {
		// Moves to the row's page without changing the selection.
		this.navigateToTableRow(tableRowPosition, null);
	}
	
	/**
	 * Navigate to the page which contains the given table row position
	 * @param tableRowPosition
	**/		
	protected void navigateToTableRow(int tableRowPosition, DocumentTableRow documentTableRow) {
		int totalRows = this.getPager().getTotalRows();
		int rowsPerPage = this.getPager().getLimit();
		
		/* Calculate table row position

		  RowsPerPage 10 
		  TableRowPosition 21 
		  Quotient 2 
		  Remainder 1
		  PageTo 3 

		  -----------------------
		  Position 10, 0
			Quotient 1
			Remainder 0
		  -----------------------
		  Position 20, 0
			Quotient 2
			Remainder 0
		**/
		
		GWT.log("DocumentTable-navigateToTableRow-Pager-RowsPerPage: " + rowsPerPage);
		GWT.log("DocumentTable-navigateToTableRow-Pager-TotalRows: " + totalRows);
		
		GWT.log("DocumentTable-navigateToTableRow-TableRowPosition: " + tableRowPosition);
		int pageTo = 1;	
		int quotient = tableRowPosition / rowsPerPage;
		int remainder = tableRowPosition % rowsPerPage;
		GWT.log("DocumentTable-navigateToTableRow-Quotient: " + quotient);
		GWT.log("DocumentTable-navigateToTableRow-Remainder " + remainder);
		
		if (remainder == 0) {
			pageTo = quotient;
		}
		else {
			pageTo = quotient + 1;
		}	
		GWT.log("DocumentTable-navigateToTableRow-PageTo: " + pageTo);
		pager.gotoPage(pageTo);
		
		//Additionally, the document table row can be highlighted
		if (documentTableRow != null) {
			GWT.log("DocumentTable-navigateToTableRow-Highlight the given document table row");
			setRowSelected(documentTableRow);
		}		
	}

	public void onLanguageChange(LanguageEvent languageEvent) {
		// Stored even when no pager exists yet, so onSort can replay it once the pager has been
		// created.
		this.languageEvent = languageEvent;
		if(pager != null) {
			pager.onLanguageChange(languageEvent);
		}
	}

	public SpiritMaterialDataPager<Composite> getPager() {
		return pager;
	}

	/**
	 * Maps a 0-based month to the German month name used in month group labels; any other value
	 * gives an empty string.
	 */
	private String getGermanMonth(int month) {
		switch(month) {
			case 0: return "Jänner";
			case 1: return "Februar";
			case 2: return "März";
			case 3: return "April";
			case 4: return "Mai";
			case 5: return "Juni";
			case 6: return "Juli";
			case 7: return "August";
			case 8: return "September";
			case 9: return "Oktober";
			case 10: return "November";
			case 11: return "Dezember";
		}
		return "";
	}
	
	/**
	 * Days in a 0-based month; February follows the Gregorian leap-year rule, and out-of-range
	 * months fall back to 31. For example, 1900 is divisible by 4 and 100 but not by 400, so it
	 * gets 28.
	 */
	private int getDaysOfMonth(int month, int year) {
		switch(month) {
			case 0: return 31; //JAN
			case 1: { //FEB
				/*
				 * The rule below seems easy, but if you want to test the sourcecode, then use the values below.
				 */
				if (year % 4 == 0) { //test: 1600, 400, 2020
					if (year % 100 == 0) {
						if (year % 400 == 0) {
							return 29;
						} 
						else { // not a leap year
							return 28;
						}
					}
					else { // leap year
						return 29;
					}
				}
				else { // not a leap year
					return 28;
				}
			}
			case 2: return 31; //MAR
			case 3: return 30; //APR
			case 4: return 31; //MAI
			case 5: return 30; //JUN
			case 6: return 31; //JUL
			case 7: return 31; //AUG
			case 8: return 30; //SEP
			case 9: return 31; //OCT
			case 10: return 30; //NOV
			case 11: return 31; //DEC
		}
		return 31;
	}
}
