/*
 * Builds one collapsible group in a tree of document search result filters from a filter
 * configuration item and the result rows, walking each row's nested child rows recursively. For
 * each row it extracts values from the row's DTO according to the configured data type and files
 * the row under one FilterItem child per distinct filter ID, creating that child on first use. The
 * group header can show the summed visible document count of its children. The group registers
 * itself as listener of each child it creates and forwards selection, reset and advanced events to
 * its own listener, which must be set before any of these fire. Filtering, text filtering and
 * reset are passed down to every FilterItem child and followed by a header counter refresh.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilterDate;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilterItem;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.addins.client.tree.MaterialTreeItem;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.html.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterGroup extends MaterialTreeItem implements FilterSelectionListener {
	
	/** ClientFactory instance. **/
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class); 
	/** Used to log messages. **/
	protected SpiritGwtLogger logger = clientFactory.getLogger();
	
	/**
	 * When true, the header text gets " ( n )" appended, where n is recomputed by
	 * setGroupItemCounter.
	 */
	private boolean isCounter = true;
	/**
	 * When true, sort orders the children by label after building; DATE groups ignore it.
	 */
	private boolean isSorting = true;
	/**
	 * Selects the extraction branch in setDocument and sort. Only the configuring constructor sets
	 * it; prefix matches let variants such as "DATE.SS" share a branch.
	 */
	private String dataType = null;
	private String groupLabel= null;
	/**
	 * The dtoIndex of the group's own configuration item; setDocument uses the index of the item
	 * it is given, which may be a nested child item.
	 */
	private String index = null;
	/**
	 * May be null; removeContextMenuCheckIcon checks for that, createContextMenuItem does not.
	 */
	private SpiritMaterialPopupMenu filterContextMenu = null;
	/**
	 * Receives forwarded events; must be set through setFilterSelectionListener before any child
	 * event, reset or context menu click arrives.
	 */
	private FilterSelectionListener selectionListener = null;
	
	public FilterGroup() {
	}

	/**
	 * The initial header count is the number of top-level rows only; setDocuments later replaces
	 * it with the summed visible counts of the children.
	 */
	public FilterGroup(DocumentSearchResultFilterItem documentSearchResultFilterItem, List<DocumentTableRow> documents, SpiritMaterialPopupMenu filterContextMenu) throws Exception {
		
		if (documentSearchResultFilterItem.isCounter()) {
			setText(documentSearchResultFilterItem.getLabel()+" ( "+documents.size()+" )");
		} else {
			setText(documentSearchResultFilterItem.getLabel());
		}
		// These fields must be assigned before the setDocuments calls below, because setDocument
		// branches on dataType and setGroupItemCounter reads isCounter and groupLabel.
		this.isCounter =  documentSearchResultFilterItem.isCounter();
		this.isSorting = documentSearchResultFilterItem.isSorting();
		this.dataType = documentSearchResultFilterItem.getItemType();
		this.groupLabel = documentSearchResultFilterItem.getLabel();
		this.index = documentSearchResultFilterItem.getDtoIndex();
		this.filterContextMenu = filterContextMenu;
		// REMOVE marks the group as open; the click handler below toggles between REMOVE and ADD.
		setIconType(IconType.REMOVE);
		setIconSize(IconSize.TINY);
		setIconColor(Color.BLACK);
		getIcon().setMarginTop(2);
		
		// Date groups always use the item itself, since its configured dates define the buckets.
		// Otherwise, nested child items are each run over all rows into this same group, so one
		// group can merge several sources.
		if (dataType.startsWith("DATE")) {
			setDocuments(documentSearchResultFilterItem, documents);
		} else if ((documentSearchResultFilterItem.getDocumentSearchResultFilterItem() != null) && (!documentSearchResultFilterItem.getDocumentSearchResultFilterItem().isEmpty())) {
			for (DocumentSearchResultFilterItem child : documentSearchResultFilterItem.getDocumentSearchResultFilterItem()) {
				setDocuments(child, documents);
			} 
		} else {
			setDocuments(documentSearchResultFilterItem, documents);
		}
		
		// Sorting runs before the context menu is built, so menu entries follow the sorted child
		// order.
		sort();
		
		// Menu entries show each item's visible count at creation time; later filtering does not
		// update that text.
		if (documentSearchResultFilterItem.isContextMenuAdded()) {
			List<Widget> items = getChildrenList();
			for (Widget item : items) {
				if (item instanceof FilterItem) {
					createContextMenuItem((FilterItem) item);
				}
			}
		}
		
		addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Stops the click from also reaching enclosing tree items.
				event.stopPropagation();
				if (getIcon().getIconType().equals(IconType.ADD)) {
					setIconType(IconType.REMOVE);
				} else {
					setIconType(IconType.ADD);
				}
			}
		});
	}
	
	public String getGroupLabel() {
		return groupLabel;
	}
	
	
	/**
	 * For DATE types, one FilterItem per configured date range is created first, in configured
	 * order, because setDocument only adds rows to existing date items and never creates new ones.
	 * Then every top-level row and all its descendants are filed, and the header counter is
	 * refreshed once at the end.
	 */
	public void setDocuments(DocumentSearchResultFilterItem documentSearchResultFilterItem, List<DocumentTableRow> documents) throws Exception {

		if (dataType.startsWith("DATE")) {
			List<DocumentSearchResultFilterDate> dates = documentSearchResultFilterItem.getDocumentSearchResultFilterDates();
			for (DocumentSearchResultFilterDate date : dates) {
				FilterItem filterItem = new FilterItem(date, documentSearchResultFilterItem.getDtoIndex(), dataType);
				filterItem.setFilterSelectionListener(this);
				add(filterItem);
			}
		}
		
		for (DocumentTableRow document : documents) {
			setDocument(documentSearchResultFilterItem, document);
			setChildDocuments(documentSearchResultFilterItem, document.getTableRowChilds());
		}
		setGroupItemCounter();
	}

	/**
	 * Depth-first recursion over child rows; it ends where a row's child list is empty.
	 */
	public void setChildDocuments(DocumentSearchResultFilterItem documentSearchResultFilterItem, List<DocumentTableRow> documents) throws Exception {
		for (DocumentTableRow document : documents) {
			setDocument(documentSearchResultFilterItem, document);
			setChildDocuments(documentSearchResultFilterItem, document.getTableRowChilds());
		}
	}


	/**
	 * Files one row according to dataType. Branches are tested in order and the first match wins;
	 * STATUS is matched by contains, so "STATUS.SS" also reaches the last branch.
	 */
	public void setDocument(DocumentSearchResultFilterItem documentSearchResultFilterItem, DocumentTableRow document) throws Exception {
		
		// Shadows the field on purpose in effect: a nested child item brings its own index.
		String index = documentSearchResultFilterItem.getDtoIndex();
		
		if (dataType.startsWith("DATE")) {
			String date = null;
			// A ".SS" suffix reads from the submission set; rows without one are skipped.
			if (dataType.equals("DATE.SS")) {
				if (((DocumentClientDto) document.getDto()).getSubmissionSet() != null) {
					date = (String)((DocumentClientDto) document.getDto()).getSubmissionSet().getDtoValue(new Integer(index));
				}
			} else {
				date = (String)((DocumentClientDto) document.getDto()).getDtoValue(new Integer(index));
			}
			
			// Each date item code is a millisecond offset. A negative code matches rows created
			// before today plus that offset, e.g. "-2592000000" means older than 30 days. A
			// positive code matches rows created after today minus it, e.g. "86400000" means
			// within the last day. Items are scanned in configured order, and the first positive
			// match returns, so a row lands in at most one positive range plus any negative ranges
			// placed before it.
			if ((date != null) && (date.length() != 0)) {
				long today = System.currentTimeMillis();
				long creationTime = DateTimeFormater.parseDateString(date).getTime();
				List<Widget> items = getChildrenList();
				for (Widget item : items) {
					if (item instanceof FilterItem) {
						String code = ((FilterItem) item).getCode();
						if (code.startsWith("-")) {
							// A code that is not a number makes the Long constructor throw
							// NumberFormatException.
							long dateRange = today + new Long(code);
							if (creationTime < dateRange) {
								((FilterItem) item).addDocument(document);
							}
						} else {
							long dateRange = today - new Long(code);
							if (creationTime > dateRange) {
								((FilterItem) item).addDocument(document);
								return;
							}
						}
					} 
				}
			}
			
		} else if (dataType.equals("CODE")) {

			// A single classification: its value becomes the label and its node representation the
			// ID and code, with the combined code-and-text display flag on.
			IHEClassificationClientDto data = ((IHEClassificationClientDto) ((DocumentClientDto) document.getDto()).getChildParent(new Integer(index)));
			if (data != null) {
				addFilter(documentSearchResultFilterItem, data.getValue(), data.getNodeRepresentation(), true, document);
			}
			
		} else if (dataType.equals("CODES")) {
			
			// Each classification in the list gets its own filter, so a row with two codes is
			// counted in two items.
			ArrayList<IHEClassificationClientDto> datas = (ArrayList<IHEClassificationClientDto>)((DocumentClientDto) document.getDto()).getChildParent(new Integer(index));
			if (datas != null) {
				for (IHEClassificationClientDto data : datas) {
					addFilter(documentSearchResultFilterItem, data.getValue(), data.getNodeRepresentation(), true, document);
				}
			}
			
		} else if (dataType.startsWith("INSTITUTION")) {
			
			// Only the first author's first institution is used.
			ArrayList<AuthorMetadataClientDto> authors = null;
			if (dataType.equals("INSTITUTION.SS")) {
				if (((DocumentClientDto) document.getDto()).getSubmissionSet() != null) {
					authors = ((DocumentClientDto) document.getDto()).getSubmissionSet().getAuthor();
				}
			} else {
				authors = ((DocumentClientDto) document.getDto()).getAuthor();
			}
			
			if ((authors != null) && (authors.size() != 0)) {
				
				ArrayList<String> institutions = authors.get(0).getInstitution();
				
				if ((institutions != null) && (institutions.size() != 0)) {
					String institutionXON = institutions.get(0);
					// The first caret-separated component is taken as the name, e.g.
					// "Name^^^^^^^^^1.2.3" gives the label "Name". If that component is empty, the
					// whole string is the label; the ID is always the whole string.
					String[] xonParts = institutionXON.split("\\^");
					String institutionName = institutionXON;
					
					if ((xonParts[0] != null) && (xonParts[0].length() != 0)) {
						institutionName = xonParts[0];
					}
					
					addFilter(documentSearchResultFilterItem, institutionName, institutionXON, false, document);
				}
			}
			
		} else if (dataType.startsWith("AUTHOR")) {
			
			ArrayList<AuthorMetadataClientDto> authors = null;
			if (dataType.equals("AUTHOR.SS")) {
				if (((DocumentClientDto) document.getDto()).getSubmissionSet() != null) {
					authors = ((DocumentClientDto) document.getDto()).getSubmissionSet().getAuthor();
				}
			} else {
				authors = ((DocumentClientDto) document.getDto()).getAuthor();
			}
			
			if ((authors != null) && (authors.size() != 0)) {
				
				// Builds "prefix family given" from components 5, 1 and 2 of the caret-separated
				// value, skipping empty ones. For example, "ID^Family^Given^^^Prefix" gives
				// "Prefix Family Given". The length checks are needed because split drops trailing
				// empty fields. If nothing is found, the whole value is the label; the whole value
				// is always the ID.
				String personXCN = authors.get(0).getPerson(); 
				
				if (personXCN != null) {

					String[] xcnParts = personXCN.split("\\^");
					
					String personName = "";
					if ((xcnParts.length >= 2) && (xcnParts[1] != null) && (xcnParts[1].length() != 0)) {
						personName = xcnParts[1];
					} 
					
					if ((xcnParts.length >= 3) && (xcnParts[2] != null) && (xcnParts[2].length() != 0)) {
						if (personName.length() == 0) {
							personName = xcnParts[2];
						} else {
							personName = personName + " " + xcnParts[2];
						}
					} 
						
					if ((xcnParts.length >= 6) && (xcnParts[5] != null) && (xcnParts[5].length() != 0)) {
						if (personName.length() == 0) {
							personName = xcnParts[5];
						} else {
							personName = xcnParts[5] + " " + personName;
						}
					} 
					
					if (personName.length() == 0) {
						personName = personXCN;
					}
					
					addFilter(documentSearchResultFilterItem, personName, personXCN, false, document);
				}
			}
			
		} else if (dataType.equals("ADDITIONAL")) {
			
			// String data must contain the configured regex as a plain substring, not as a
			// pattern, and the filter uses the configuration label. Any Boolean value, true or
			// false, joins one filter named by the label. A List supplies its label at position 1
			// and its code at position 0.
			Object additionalValue = ((DocumentClientDto) document.getDto()).getAdditionalData(index);

			if (additionalValue != null) {
				if (additionalValue instanceof String) {
					String regex = documentSearchResultFilterItem.getRegex();
					if ((regex != null) && (((String) additionalValue).contains(regex))) {
						addFilter(documentSearchResultFilterItem, documentSearchResultFilterItem.getLabel(), regex, false, document);
					}
				
				} else if (additionalValue instanceof Boolean) {
					addFilter(documentSearchResultFilterItem, documentSearchResultFilterItem.getLabel(), documentSearchResultFilterItem.getLabel(), false, document);
				
				} else if (additionalValue instanceof List) {
					List data = (List) additionalValue;
					if (data != null) {
						addFilter(documentSearchResultFilterItem, (String) data.get(1), (String) data.get(0), true, document);
					}
				}
			}
			
		} else if (dataType.equals("CUSTOMSLOT")) {

		    // If the pattern matches, the label is the last group, because getGroupCount counts
		    // the whole match as group 0. For example, "code:(\\w+)" on "code:abc" has a count of
		    // 2, so the label is "abc". The ID stays the full slot value, so equal slot values
		    // share one item.
		    RegExp regex = null;
            if ((documentSearchResultFilterItem.getRegex() != null) && (!documentSearchResultFilterItem.getRegex().isEmpty())) {
                regex = RegExp.compile(documentSearchResultFilterItem.getRegex());
            }
            
			List<String> customSlotValues = ((DocumentClientDto) document.getDto()).getCustomSlotMap(index);
			if (customSlotValues != null) {
				for (String customSlotValue: customSlotValues) {
				    if (regex != null) {
				        MatchResult result = regex.exec(customSlotValue);
				        if (result != null) {
						    String customSlotLabel = result.getGroup(result.getGroupCount() - 1);
						    addFilter(documentSearchResultFilterItem, customSlotLabel, customSlotValue, false, document);
				        } else {
	                        addFilter(documentSearchResultFilterItem, customSlotValue, customSlotValue, false, document);
				        }
				    } else {
				        addFilter(documentSearchResultFilterItem, customSlotValue, customSlotValue, false, document);
				    }
				}
			}
			
		} else if (dataType.equals("REFERENCEID")) {
			
			List<String> referenceIdList = ((DocumentClientDto) document.getDto()).getReferenceIdList();
			if (referenceIdList != null) {
				for (String referenceId: referenceIdList) {
					String[] parts = referenceId.split("\\^");
					// Only references whose fifth caret component equals this group's index are
					// used. The ID joins the first and fifth components, so references that differ
					// only in the other parts share one item, and that item keeps the first
					// reference as its code.
					if ((parts.length >= 5) && (parts[4].equals(index))) {  //  Nur den passenden Type anlegen
						addFilter(documentSearchResultFilterItem, parts[0], parts[0] + ":" + parts[4], referenceId, false, document);
					}
				}
			}
			
		} else if (dataType.equals("TEXT")) {
			
			// Label, ID and code are all the non-empty text value itself.
			String data = (String)((DocumentClientDto) document.getDto()).getDtoValue(new Integer(index));

			if ((data != null) && (data.length() != 0)) {
				addFilter(documentSearchResultFilterItem, data, data, false, document);
			}

		} else if (dataType.contains("STATUS")) {
			
			String data = null;
			
			if (dataType.equals("STATUS.SS")) {
				if (((DocumentClientDto) document.getDto()).getSubmissionSet() != null) {
					data = (String)((DocumentClientDto) document.getDto()).getSubmissionSet().getDtoValue(new Integer(index));
				}
			} else {
				data = (String)((DocumentClientDto) document.getDto()).getDtoValue(new Integer(index));
			}
			
			// Only the Approved and Deprecated status URNs create filters; any other value leaves
			// the row out of this group.
			if ((data != null) && (data.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"))) {
				addFilter(documentSearchResultFilterItem, "Approved", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", false, document);
				
			} else if ((data != null) && (data.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))) {
				addFilter(documentSearchResultFilterItem, "Deprecated", "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", false, document);
				
			}
			
		}
	}
	
	/**
	 * Sums the visible counts of the children, so a row filed under several items is counted once
	 * per item. The header text is changed only when isCounter is on.
	 */
	private void setGroupItemCounter() {
		int visibleDocumentCount = 0;
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				visibleDocumentCount = visibleDocumentCount + ((FilterItem) item).getVisibleDocumentCount();
			}
		}
		if (isCounter) {
			setText(groupLabel + " ( " + visibleDocumentCount + " )");
		}
	}


	/**
	 * Uses the code as the filter ID as well.
	 */
	private void addFilter(DocumentSearchResultFilterItem documentSearchResultFilterItem, String filterLabel, String filterCode, boolean isCodeTextCombine, DocumentTableRow document) throws Exception {
		
		addFilter(documentSearchResultFilterItem, filterLabel, filterCode, filterCode, isCodeTextCombine, document);
	}

	/**
	 * Matches on the filter ID with a linear scan; a new item is created with this row as its
	 * first document only when no existing item matches. A null child list is treated like no
	 * match.
	 */
	private void addFilter(DocumentSearchResultFilterItem documentSearchResultFilterItem, String filterLabel, String filterID, String filterCode, boolean isCodeTextCombine, DocumentTableRow document) throws Exception {
		
		List<Widget> items = getChildrenList();
		if (items != null) {
			boolean foundContainer = false;
			for (Widget item : items) {
				if ((item instanceof FilterItem) && (((FilterItem) item).getFilterID().equals(filterID))) {
					((FilterItem) item).addDocument(document);
					foundContainer = true;
				}
			}
			
			if (!foundContainer) {
				FilterItem filterItem = new FilterItem(documentSearchResultFilterItem, filterLabel, filterID, filterCode, isCodeTextCombine, document);
				filterItem.setFilterSelectionListener(this);
				add(filterItem);
			}
		} else {
			FilterItem filterItem = new FilterItem(documentSearchResultFilterItem, filterLabel, filterID, filterCode, isCodeTextCombine, document);
			filterItem.setFilterSelectionListener(this);
			add(filterItem);
		}
		
	}

	/**
	 * A click sends a reset through the listener, marks this link with a check icon, toggles the
	 * item's selection, reports the group to the listener as selected, and then closes the menu.
	 */
	private void createContextMenuItem(FilterItem filterItem) {
		MaterialLink filterLink = new MaterialLink();
		filterLink.setText(filterItem.getLabel() + " (" + filterItem.getVisibleDocumentCount() + ")");
		filterLink.setPadding(12);
		filterLink.setTextColor(Color.BLACK);
		filterLink.setFontSize("12px");
		
		filterLink.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				event.stopPropagation();
				// The reset request goes out before the selection toggle, so the listener sees the
				// reset first.
				onReset();
				filterLink.setIconType(IconType.CHECK);
				filterLink.getIcon().getElement().setAttribute("style", "line-height: unset;");
				filterItem.setSelected(!filterItem.isSelected());
				selectionListener.onFilter(FilterGroup.this, true);
				filterContextMenu.close();
			}
			
		});
		filterContextMenu.add(filterLink);
	}
	
	public void sort() {
		
		// DATE groups keep their configured order, because setDocument's date bucketing depends on
		// it.
		if (dataType.startsWith("DATE")) {
			return;
		}
		
		if (isSorting) {
			List<Widget> filterItemList = getChildrenList();
			FilterItemSorter filterItemSorter = new FilterItemSorter();
			// Items are removed and re-added in sorted order, because the tree shows its children
			// in insertion order.
			Collections.sort(filterItemList, filterItemSorter);
			clear();
			for (Widget filterItem : filterItemList) {
				add(filterItem);
			}
		}
	}
	
	public void setFilterSelectionListener(FilterSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	public String getIndex() {
		return index;
	}

	/**
	 * The incoming group argument is replaced with this group, so the upstream listener learns
	 * which group changed.
	 */
	@Override
	public void onFilter(FilterGroup group, boolean isSelected) {
		selectionListener.onFilter(this, isSelected);
	}

	@Override
	public void onReset() {
		selectionListener.onReset();
	}
	
	/**
	 * Removes the icon from the first child of every ListItem in the menu; that first child is
	 * cast to MaterialLink.
	 */
	public void removeContextMenuCheckIcon()
	{
		if(filterContextMenu!=null)
		{
			List<Widget> childrens = filterContextMenu.getChildrenList();
			if(childrens!=null)
			{
				for (Widget children : childrens)
				{
					if(children instanceof ListItem)
					{
						List<Widget> link = ((ListItem)children).getChildrenList();
						if(link!=null)
						{
							MaterialIcon icon = ((MaterialLink)link.get(0)).getIcon();
							if(icon!=null)
							{
								icon.removeFromParent();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onAdvanced() {
		selectionListener.onAdvanced();
	}
	
	/**
	 * Each child re-evaluates its visibility against the source group and all groups, then the
	 * header count is refreshed.
	 */
	public void filter(FilterGroup sourceGroup, List<FilterGroup> filterGroups, boolean isSelected) {
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				((FilterItem) item).filter(sourceGroup, filterGroups, isSelected);
			}
		}
		setGroupItemCounter();
	}
	
	/**
	 * Both the previous and the new text are handed to every child, then the header count is
	 * refreshed.
	 */
	public void filterText(String oldTextFilter, String textFilter) {
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				((FilterItem) item).filterText(oldTextFilter, textFilter);
			}
		}
		setGroupItemCounter();
		
	}


	/**
	 * The menu check icons are cleared inside the loop, so once per child item, and not at all
	 * when the group has no FilterItem.
	 */
	public void reset() {
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				((FilterItem) item).reset();
				removeContextMenuCheckIcon();
			}
		}
		setGroupItemCounter();
	}
	

	public List<FilterItem> getSelectedFilter() {
		
		List<FilterItem> selectedFilter = new ArrayList<FilterItem>();
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if ((item instanceof FilterItem) && ((FilterItem) item).isSelected()) {
				selectedFilter.add((FilterItem) item);
			}
		}
		
		return selectedFilter;
	}
	
	/**
	 * Matches on code rather than filter ID and only sets selection on; an item whose code appears
	 * nowhere in the list keeps its current state.
	 */
	public void setSelectedFilter(List<FilterItem> allSelectedFilters) {
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				String code = ((FilterItem) item).getCode();
				for (FilterItem allSelectedFilter : allSelectedFilters) {
					if (allSelectedFilter.getCode().equals(code)) {
						((FilterItem) item).setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * Orders items by label with String.compareTo, which is case-sensitive, so uppercase sorts
	 * before lowercase; any widget that is not a FilterItem compares equal to everything.
	 */
	class FilterItemSorter implements Comparator<Widget> {
        
        public FilterItemSorter() {
        }

		@Override
		public int compare(Widget v1, Widget v2) {
			if ((v1 instanceof FilterItem) && (v2 instanceof FilterItem)) {
				String o1 = ((FilterItem) v1).getLabel();
				String o2 = ((FilterItem) v2).getLabel();
				return o1.compareTo(o2);
			} else {
				return 0;	
			}
		}
	}

	public SpiritMaterialPopupMenu getContextMenu() {
		return filterContextMenu;
	}

	/**
	 * True if at least one child reports a selected filter.
	 */
	public boolean isFilterSelected() {
		boolean isFilterSelected = false;
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				isFilterSelected = isFilterSelected || ((FilterItem) item).isFilterSelected();
			}
		}
		return isFilterSelected;
	}

	/**
	 * Returns the union of the children's filtered rows, deduplicated by the DTO unique ID and
	 * kept in first-seen order.
	 */
	public List<DocumentTableRow> getFilteredDocuments() {
		List<DocumentTableRow> allFilterDocuments = new ArrayList<DocumentTableRow>();
		
		List<Widget> items = getChildrenList();
		for (Widget item : items) {
			if (item instanceof FilterItem) {
				List<DocumentTableRow> filterItemDocuments = ((FilterItem) item).getFilteredDocuments();
				for (DocumentTableRow filterItemDocument : filterItemDocuments) {
					boolean contained = false;
					for (DocumentTableRow allFilterDocument : allFilterDocuments) {
						if (((DocumentClientDto) allFilterDocument.getDto()).getUniqueId().equals(((DocumentClientDto) filterItemDocument.getDto()).getUniqueId()))  {
							contained = true;
						}
					}
					if (!contained) {
						allFilterDocuments.add(filterItemDocument);
					}
				}
			}
		}
		
		return allFilterDocuments;
	}
}
