package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * View for the filtering of a report list
 *
 */
public abstract class ReportListFilter extends Grid implements LanguageChangeListener {

	/*
	 * attributes of the filter object
	 */

	/**
	 * Objects to filter
	 */
	private ReportListObjects filterObjects = null;

	/*
	 * gui components
	 */

	/**
	 * Main filter as grid for healthcare facility type code,
	 * author institution, document type code, and document class code
	 */
	private Grid gridMainFilter = null;

	/**
	 * Filter label for heathcare facility type code
	 */
	private Label labelHealthcareFacility = null;

	/**
	 * Filter label for author institution
	 */
	private Label labelAuthorInstitution = null;

	/**
	 * Filter label for document type code
	 */
	private Label labelDocumentTypeCode = null;

	/**
	 * Filter label for document class code
	 */
	private Label labelDocumentClassCode = null;

	/**
	 * Filter healthcare facility type code
	 */
	private SpiritSortableListBox comboHealthcareFacility = null;

	/**
	 * Filter author institution
	 */
	private SpiritSortableListBox comboAuthorInstitution = null;

	/**
	 * Filter document type code
	 */
	private SpiritSortableListBox comboDocumentTypeCode = null;

	/**
	 * Filter document class code
	 */
	private SpiritSortableListBox comboDocumentClassCode = null;

	/**
	 *	filter operator label and
	 */
	private Label labelAnd = null;

	/**
	 *	filter operator label or
	 */
	private Label labelOr = null;

	/**
	 *	filter operator radio button and
	 */
	private RadioButton and = null;

	/**
	 *	filter operator radio button or
	 */
	private RadioButton or = null;

	/**
	 * Button for reset the filter
	 */
	private Button buttonFilterReset = null;

	/**
	 * Button for filtering the documents
	 */
	private Button buttonFilter = null;

	/*
	 * operator in the filter
	 */

	/**
	 * The filter value does not match the selected filters
	 */
	private static final int NO_MATCH = 0;
	/**
	 * The filter value match the selected one of the filters selected
	 */
	private static final int MATCH = 1;
	/**
	 * The filter value is not selected
	 */
	private static final int NO_FILTER = 2;

	/**
	 * Constructor of the filter panel
	 */
	public ReportListFilter() throws Exception {
		// Row 1 holds the filter boxes and row 3 the buttons; rows 0, 2 and 4 stay empty.
		super(5, 1);

		setCellPadding(0);
		setCellSpacing(0);

		// initialize the main filter
		gridMainFilter = new Grid(3, 5);
		gridMainFilter.setCellSpacing(0);
		gridMainFilter.setCellPadding(0);
		gridMainFilter.getCellFormatter().setWidth(0, 0, "100");
		// Column 2 stays empty and only sets the gap between the two label-box pairs. Row 1 stays
		// empty between the two rows of filters.
		gridMainFilter.getCellFormatter().setWidth(0, 2, "50");
		gridMainFilter.getCellFormatter().setWidth(0, 3, "100");

		// initialize filter labels
		labelHealthcareFacility = new Label("Facility:");
		// The English texts are replaced by changeLanguage once language properties arrive.
		labelHealthcareFacility.setStyleName("label_normal_bold");
		labelAuthorInstitution = new Label("Institution:");
		labelAuthorInstitution.setStyleName("label_normal_bold");
		labelDocumentTypeCode = new Label("Type Code:");
		labelDocumentTypeCode.setStyleName("label_normal_bold");
		labelDocumentClassCode = new Label("Class Code:");
		labelDocumentClassCode.setStyleName("label_normal_bold");

		// initialize filter boxes
		comboHealthcareFacility = new SpiritSortableListBox("", true, null);
		// These boxes start without items; setReportListObjects replaces them.
		comboHealthcareFacility.setWidth("400px");
		comboAuthorInstitution = new SpiritSortableListBox("", true, null);
		comboAuthorInstitution.setWidth("400px");
		comboDocumentTypeCode = new SpiritSortableListBox("", true, null);
		comboDocumentTypeCode.setWidth("400px");
		comboDocumentClassCode = new SpiritSortableListBox("", true, null);
		comboDocumentClassCode.setWidth("400px");

		// add the labels and boxes to the filter
		gridMainFilter.setWidget(0, 0, labelHealthcareFacility);
		gridMainFilter.setWidget(0, 1, comboHealthcareFacility);
		gridMainFilter.setWidget(0, 3, labelAuthorInstitution);
		gridMainFilter.setWidget(0, 4, comboAuthorInstitution);
		gridMainFilter.setWidget(2, 0, labelDocumentTypeCode);
		gridMainFilter.setWidget(2, 1, comboDocumentTypeCode);
		gridMainFilter.setWidget(2, 3, labelDocumentClassCode);
		gridMainFilter.setWidget(2, 4, comboDocumentClassCode);

		gridMainFilter.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMainFilter.getCellFormatter().setVerticalAlignment(0, 3, HasVerticalAlignment.ALIGN_TOP);
		gridMainFilter.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
		gridMainFilter.getCellFormatter().setVerticalAlignment(2, 3, HasVerticalAlignment.ALIGN_TOP);

		// initialize the combination for the filter buttons
		labelAnd = new Label("and");
		labelAnd.setStyleName("label_normal");
		labelOr = new Label("or");
		labelOr.setStyleName("label_normal");
		// Sharing the group name "combination" makes the two buttons mutually exclusive. "and"
		// starts selected, so filter always takes one of its two branches.
		and = new RadioButton("combination");
		and.setValue(true);
		or = new RadioButton("combination");

		// initialize the filter buttons
		buttonFilterReset = new Button("reset");
		buttonFilterReset.addClickHandler(new ClickHandler() {
			@Override
                        public void onClick(ClickEvent event) {
				resetFilter();
			}
		});
		buttonFilter = new Button("filter");
		buttonFilter.addClickHandler(new ClickHandler() {
			@Override
                        public void onClick(ClickEvent event) {
				List<String> selectedInstitution = new ArrayList<String>();
				// retrieve the selected elements
				List selectedHealthcare = comboHealthcareFacility.getSelectedObjects();
				List selectedTypeCode = comboDocumentTypeCode.getSelectedObjects();
				List selectedClassCode = comboDocumentClassCode.getSelectedObjects();
				// Institutions are read item by item instead of through getSelectedObjects,
				// because each item holds a list of classifications. The full node representations
				// of all of them are flattened into strings for filterInstitution.
				for (int i = 0; i < comboAuthorInstitution.getItemCount(); i++) {
					if (comboAuthorInstitution.isItemSelected(i)) {
						// Skips the blank first entry, whose value is the empty string and whose
						// object is null.
						if (comboAuthorInstitution.getValue(i).length() != 0) {
							@SuppressWarnings("unchecked")
							List<IHEClassificationClientDto> institutionClassifications = (List<IHEClassificationClientDto>)comboAuthorInstitution.getObject(i);
							for (IHEClassificationClientDto institutionClassification : institutionClassifications) {
								selectedInstitution.add(institutionClassification.getNodeRepresentation());
							}
						}
					}
				}

				// all elements are unselected, show the unfiltered list
				if (selectedHealthcare.size() == 0 && selectedInstitution.size() == 0 &&
						selectedTypeCode.size() == 0 && selectedClassCode.size() == 0) {
					// With nothing selected the full list is restored, so filter never runs with
					// all four filters inactive.
					resetFilter();
				}
				else {
				// some elements are selected, filter the elements
					filter(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);
				}
			}
		});

		// add the combination operator radio buttons to the combination grid
		Grid combineGrid = new Grid(1, 4);
		combineGrid.setCellSpacing(0);
		combineGrid.setCellPadding(0);
		combineGrid.setWidget(0, 0, and);
		combineGrid.setWidget(0, 1, labelAnd);
		combineGrid.setWidget(0, 2, or);
		combineGrid.setWidget(0, 3, labelOr);
		combineGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		combineGrid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT);
		combineGrid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_LEFT);
		combineGrid.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_LEFT);

		// add the combination and the filter buttons to the filtergrid
		Grid filterButtonGrid = EhrConstants.createControlGrid(3);
		filterButtonGrid.setWidget(0, 0, combineGrid);
		filterButtonGrid.setWidget(0, 1, buttonFilterReset);
		filterButtonGrid.setWidget(0, 2, buttonFilter);
		filterButtonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);


		// set all created objects to the filter grid
		setWidget(1, 0, gridMainFilter);
		setWidget(3, 0, filterButtonGrid);
	}

	/**
	 * Method for clearing the selected filter values
	 */
	public void clearFilter() {
		comboHealthcareFacility.clear();
		comboAuthorInstitution.clear();
		comboDocumentTypeCode.clear();
		comboDocumentClassCode.clear();
		// filterObjects stays null until setReportListObjects is called.
		if (filterObjects != null) {
			filterObjects.clear();
		}
	}

	/**
	 * Reset the selected elements in the filer
	 */
	private void resetFilter() {
		// Index -1 clears the selection in each box, including the blank entry.
		comboHealthcareFacility.setSelectedIndex(-1);
		comboAuthorInstitution.setSelectedIndex(-1);
		comboDocumentTypeCode.setSelectedIndex(-1);
		comboDocumentClassCode.setSelectedIndex(-1);
		// filterObjects stays null until setReportListObjects is called.
		if (filterObjects != null) {
			filterObjects.reset();
			// filterObjects.reset() runs first, so the reset callback receives the instance after its
			// own reset.
			reset(filterObjects);
		}
	}

	/**
	 * Callback method for preparing the filter with the data
	 *
	 * @param filterObjects report list of object
	 */
	public void setReportListObjects(ReportListObjects filterObjects) {
		this.filterObjects = filterObjects;
	
		// get the filter values
		List<SpiritListBoxItem> healthcareFacilityCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> institutionCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> typeCodeCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> classCodeCounter = new ArrayList<SpiritListBoxItem>();
		// Each list starts with a blank entry whose label and value are empty and whose object is
		// null. The empty label keeps it out of the label-formatting loops below. The empty value
		// never equals a "code-schema" key in getCount, and getInstitutionCount skips it because
		// its object is null.
		healthcareFacilityCounter.add(new SpiritListBoxItem("", "", null));
		institutionCounter.add(new SpiritListBoxItem("", "", null));
		typeCodeCounter.add(new SpiritListBoxItem("", "", null));
		classCodeCounter.add(new SpiritListBoxItem("", "", null));

		for (ReportListFolderEntry entry : filterObjects.getFilterFolders()) {

			// check for empty entry
			if (entry.getDto() == null) {
				// Folders without a DTO add nothing to the counts.
				continue;
			}

			// all document entries
			getHealthcareDocumentCount(entry.getDto().getDocuments(), healthcareFacilityCounter);
			getInstitutionDocumentCount(entry.getDto().getDocuments(), institutionCounter);
			getTypeCodeDocumentCount(entry.getDto().getDocuments(), typeCodeCounter);
			getClassCodeDocumentCount(entry.getDto().getDocuments(), classCodeCounter);
		}

		// search in the document entries
		for (ReportListDocumentEntry entry : filterObjects.getFilterDocuments()) {
			// check for empty entry
			if (entry.getDto() == null) {
				continue;
			}

			// Loose documents are counted without descending into their child documents, unlike
			// the folder documents above.
			getCount(entry.getDto().getHealthcareFacilityCode(), healthcareFacilityCounter);
			getInstitutionDocumentCount(entry.getDto(), institutionCounter);
			getCount(entry.getDto().getTypeCode(), typeCodeCounter);
			getCount(entry.getDto().getClassCode(), classCodeCounter);
		}

		// set the labels to the given value and the dto as the value of the listbox entry
		for (SpiritListBoxItem healthcareFacility : healthcareFacilityCounter) {
			// During counting the label holds only the document count as a decimal string. It
			// becomes the display text here: count "3" with value "Ward" gives "( 3 ) Ward".
			String count = healthcareFacility.getLabel();
			if (!count.equals("")) {        
				IHEClassificationClientDto classification = (IHEClassificationClientDto)healthcareFacility.getObject();
				healthcareFacility.setLabel( "( " + count + " ) " + classification.getValue());
				// The value was the "code-schema" key during counting and becomes the bare node
				// representation here. The object keeps the first classification seen for this
				// key, and the filter compares that classification by code and first schema.
				healthcareFacility.setValue(classification.getNodeRepresentation());
			}
		}
		for (SpiritListBoxItem institution : institutionCounter) {
			String count = institution.getLabel();
			if (!count.equals("")) {
				@SuppressWarnings("unchecked")
				List<IHEClassificationClientDto> institutionsWithSameLabel = (List<IHEClassificationClientDto>)institution.getObject();
				// All classifications in this list share one display value, so the first one
				// supplies the label. The item value stays the full node representation of the
				// first institution seen.
				String label = institutionsWithSameLabel.get(0).getValue();
				institution.setLabel( "( " + count + " ) " + label);
			}
		}
		for (SpiritListBoxItem typeCode : typeCodeCounter) {
			String count = typeCode.getLabel();
			if (!count.equals("")) {        
				IHEClassificationClientDto classification = (IHEClassificationClientDto)typeCode.getObject();
				typeCode.setLabel( "( " + count + " ) " + classification.getValue());
				typeCode.setValue(classification.getNodeRepresentation());
			}
		}
		for (SpiritListBoxItem classCode : classCodeCounter) {
			String count = classCode.getLabel();
			if (!count.equals("")) {        
				IHEClassificationClientDto classification = (IHEClassificationClientDto)classCode.getObject();
				classCode.setLabel( "( " + count + " ) " + classification.getValue());
				classCode.setValue(classification.getNodeRepresentation());
			}
		}

		// New boxes replace the ones from the constructor and from any earlier call. The click
		// handler reads these fields when clicked, so it always sees the current boxes.
		comboHealthcareFacility = new SpiritSortableListBox("filterHealthcareFacility", true, healthcareFacilityCounter);
		comboAuthorInstitution = new SpiritSortableListBox("filterAuthorInstitution", true, institutionCounter);
		comboDocumentTypeCode = new SpiritSortableListBox("filterDocumentTypeCode", true, typeCodeCounter);
		comboDocumentClassCode = new SpiritSortableListBox("filterDocumentClassCode", true, classCodeCounter);

		comboHealthcareFacility.setWidth("400px");
		comboAuthorInstitution.setWidth("400px");
		comboDocumentTypeCode.setWidth("400px");
		comboDocumentClassCode.setWidth("400px");

		comboHealthcareFacility.sort();
		comboAuthorInstitution.sort();
		comboDocumentTypeCode.sort();
		comboDocumentClassCode.sort();

		// add the combos to the gui grid
		gridMainFilter.setWidget(0, 1, comboHealthcareFacility);
		// These are the same cells the constructor used, so setWidget replaces the previous boxes
		// in place.
		gridMainFilter.setWidget(0, 4, comboAuthorInstitution);
		gridMainFilter.setWidget(2, 1, comboDocumentTypeCode);
		gridMainFilter.setWidget(2, 4, comboDocumentClassCode);
	}

	/**
	 * Method for creating the healthcare facility data for the filter box
	 *
	 * @param documents list of document entries
	 * @param itemList list of list box items
	 */
	private void getHealthcareDocumentCount(List<DocumentClientDto> documents, List<SpiritListBoxItem> itemList) {
		// call the method for each document
		for (DocumentClientDto document : documents) {
			// Children are counted before their parent, and every nesting level counts once. This
			// order decides which classification is stored first and so supplies the display text.
			// getChildDocuments must return a list; an empty list ends the recursion.
			List<DocumentClientDto> childs = document.getChildDocuments();

			// parse first all child documents
			getHealthcareDocumentCount(childs, itemList);

			// if child documents are all parsed, check the current document
			getCount(document.getHealthcareFacilityCode(), itemList);
		}
	}

	/**
	 * Method for creating the document type code data for the filter box
	 *
	 * @param documents list of document entries
	 * @param itemList list of list box items
	 */
	private void getTypeCodeDocumentCount(List<DocumentClientDto>documents, List<SpiritListBoxItem> itemList) {
		// call the method for each document
		for (DocumentClientDto document : documents) {
			List<DocumentClientDto> childs = document.getChildDocuments();

			// parse first all child documents
			getTypeCodeDocumentCount(childs, itemList);

			// if child documents are all parsed, check the current document
			getCount(document.getTypeCode(), itemList);
		}
	}

	/**
	 * Method for creating the document class code data for the filter box
	 *
	 * @param documents list of document entries
	 * @param itemList list of list box items
	 */
	private void getClassCodeDocumentCount(List<DocumentClientDto> documents, List<SpiritListBoxItem> itemList) {
		// call the method for each document
		for (DocumentClientDto document : documents) {
			List<DocumentClientDto> childs = document.getChildDocuments();

			// parse first all child documents
			getClassCodeDocumentCount(childs, itemList);

			// if child documents are all parsed, check the current document
			getCount(document.getClassCode(), itemList);
		}
	}

	/**
	 * Method for creating the author institution for the filter box
	 * 
	 * @param documents list of document entries
	 * @param itemList list of list box items
	 */
	private void getInstitutionDocumentCount(List<DocumentClientDto> documents, List<SpiritListBoxItem> itemList) {
		// call the method for each document
		for (DocumentClientDto document : documents) {
			List<DocumentClientDto> childs = document.getChildDocuments();

			// parse first all child documents
			getInstitutionDocumentCount(childs, itemList);

			// if child documents are all parsed, check the current document
			getInstitutionDocumentCount(document, itemList);
		}
	}

	/**
	 * Counts the institution of the first author of a single document
	 *
	 * @param document document entry
	 * @param itemList list of list box items
	 */
	private void getInstitutionDocumentCount(DocumentClientDto document, List<SpiritListBoxItem> itemList) {
		// Only the first author, and only that author's first institution, is counted for a
		// document.
		if (document.getAuthor() == null || document.getAuthor().size() == 0) {
			return;
		}
		// get the value of the first element
		List<String> institutions = document.getAuthor().get(0).getInstitution();

		// check for null or empty entries
		if (institutions == null || institutions.size() == 0) {
			return;
		}

		String institution = institutions.get(0);

		// remove the identifier of the assigning autority
		if (institution.indexOf("^") != -1) {
			// The display value keeps only the text before the first "^", so "Clinic^abc" becomes
			// "Clinic". The node representation keeps the full string. Institutions with the same
			// name but different text after "^" therefore merge into one list entry.
			institution = institution.substring(0, institution.indexOf("^"));
		}
		// save the value as IHEClassificationClientDto to prepare filtering for the report view
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		// The value drives the label and the merging; the untrimmed node representation is what
		// filterInstitution compares.
		classification.setValue(institution);
		classification.setNodeRepresentation(institutions.get(0));
		getInstitutionCount(classification, itemList);
	}


	/**
	 * Get the count of the document institutions for the listbox
	 * It also prepare the data for the filter call in the filter view
	 *
	 * @param institutionToAdd adds a new or update the saved counter
	 * @param listBoxItemList list of the already received counter elements
	 */
	@SuppressWarnings("unchecked")
	private void getInstitutionCount(IHEClassificationClientDto institutionToAdd, List<SpiritListBoxItem> listBoxItemList) {
		// check for null or empty entries
		if (institutionToAdd == null) {
			return;
		}

		boolean labelFound = false;
		boolean codeFound = false;

		// call through the list box item list and check if the given label is already in the list
		for (SpiritListBoxItem listBoxItem : listBoxItemList) {
			List<IHEClassificationClientDto> institutionList = (List<IHEClassificationClientDto>)listBoxItem.getObject();
			// check for null or empty entries
			if (institutionList == null) {
				continue;
			}

			// check for the label
			for (IHEClassificationClientDto institution : institutionList) {
				// labelFound keeps a document from being counted twice when the matching list
				// holds several classifications with the same display value.
				if (!labelFound) {
					if (institution.getValue().equals(institutionToAdd.getValue())) {
						// the label are equal, set the values and prepare the DTO
						listBoxItem.setLabel((new Integer(listBoxItem.getLabel()).intValue() + 1) + "");
						labelFound = true;
					}
				}
			}

			// if the label are checked and the label are found, check for the institutions
			// to add all institutions to the list (used for the fiter call)
			if (labelFound) {
				for (IHEClassificationClientDto institution : institutionList) {
					// Check for already added node representation
					// used to add multiple institution codes to the list-entry
					if (institution.getNodeRepresentation().equals(institutionToAdd.getNodeRepresentation())) {
						codeFound = true;
					}
				}
				// An unseen node representation is appended, so one list entry can stand for
				// several institution codes that share a display value.
				if (!codeFound) {
					// the node representation is not already inside of the list
					institutionList.add(institutionToAdd);
				}
				break;
			}
		}

		// check for already added values in the list
		if (!labelFound) {
			// add the value to the list, the label is not found
			List<IHEClassificationClientDto> institutionList = new ArrayList<IHEClassificationClientDto>();
			institutionList.add(institutionToAdd);
			// A new display value starts at count "1". The object is a list so that later codes
			// with the same display value can join it.
			listBoxItemList.add(new SpiritListBoxItem("1", institutionToAdd.getNodeRepresentation(), institutionList));
		}
	}

	/**
	 * Get the count of the document entries for the listbox
	 * It also prepare the data for the filter call in the filter view
	 *
	 * @param classification classification code to get counted
	 * @param itemList lis of items to save the values
	 */
	private void getCount(IHEClassificationClientDto classification, List<SpiritListBoxItem> itemList) {

		// check for null or empty entries
		if (classification == null) {
			return;
		}
		boolean found = false;

		// call through the item list and check if the given classification is already in the list
		for (SpiritListBoxItem item : itemList) {
			// While counting, items are keyed by "code-schema". Node representation "X" with first
			// schema "S" gives "X-S", so equal codes under different schemas stay separate
			// entries.
			if (item.getValue().equals(createCodeSchema(classification))) {
				// the classification code and schema are already added, increase the value and prepare the DTO
				item.setLabel(((new Integer(item.getLabel()).intValue() + 1) + ""));
				found = true;
			}
		}
		if (!found) {
			// the value is not already found, add the value to the list
			itemList.add(new SpiritListBoxItem("1", createCodeSchema(classification), classification));
		}
	}

	/**
	 * Method for generating the value of of the listbox entry an DTO as string
	 * 
	 * @param classification filter entry
	 * @return formated string
	 */
	private String createCodeSchema(IHEClassificationClientDto classification) {
		String code = classification.getNodeRepresentation();
		// Only the first schema is used, so getSchema() must return a non-empty array for every
		// counted classification.
		String schema = classification.getSchema()[0];
		return code + "-" + schema;
	}

	/**
	 * Method for filter the list of documents and folders
	 *
	 * @param selectedHealthcare filter for healthcare facility type code
	 * @param selectedInstitution filter for document author institution
	 * @param selectedTypeCode filter for document type code
	 * @param selectedClassCode filter for document class code
	 */
	private void filter(List<IHEClassificationClientDto> selectedHealthcare, 
						List<String> selectedInstitution,
						List<IHEClassificationClientDto> selectedTypeCode,
						List<IHEClassificationClientDto> selectedClassCode) {

		if (or.getValue()) {
			// operator are set to or combination
			filterOr(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);
		}
		else if (and.getValue()) {
			// operator are set to and combination
			filterAnd(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);
		}
	}

	/**
	 * Method for filtering the documents with or combination
	 *
	 * @param selectedHealthcare filter for healthcare facility type code
	 * @param selectedInstitution filter for document author institution
	 * @param selectedTypeCode filter for document type code
	 * @param selectedClassCode filter for document class code
	 */
	private void filterOr(List<IHEClassificationClientDto> selectedHealthcare, 
						  List<String> selectedInstitution,
						  List<IHEClassificationClientDto> selectedTypeCode,
						  List<IHEClassificationClientDto> selectedClassCode) {
		List<ReportListDocumentEntry> filtered_documents = new ArrayList<ReportListDocumentEntry>();

		// check for all filter tests
		for (ReportListFolderEntry entry : filterObjects.getFilterFolders()) {
			// check for empty structure folder
			int row_counter = entry.getRowCount();
			// A row count of 1 is treated as a folder without document rows and skipped.
			if (row_counter == 1) {
				continue;
			}
			// check all document entries in the list, save the matching documents
			for (int i = 0; i < row_counter; i++) {
				// Only column 0 is read, and only rows holding a ReportListDocumentEntry are
				// tested. All other rows are ignored.
				Object o = entry.getWidget(i, 0);
				if (o instanceof ReportListDocumentEntry) {
					ReportListDocumentEntry document = (ReportListDocumentEntry)o;

					// check for healthcare facility code filter
					int match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
					// A document is kept as soon as one active filter returns MATCH. NO_FILTER
					// never counts as a match, so unselected filters cannot admit a document.
					if (match == MATCH) {
						// document value are possible matching the filter
						filtered_documents.add(document);
						continue;
					}

					// check the author institutions
					match = filterInstitution(selectedInstitution, document);
					if (match == MATCH) {
						// document value are possible matching the filter
						filtered_documents.add(document);
						continue;
					}

					// check the document type code filter
					match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
					if (match == MATCH) {
						// document value are possible matching the filter
						filtered_documents.add(document);
						continue;
					}

					// check the document class code filter
					match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
					if (match == MATCH) {
						// document value are possible matching the filter
						filtered_documents.add(document);
						continue;
					}
				}
			}
		}

		// search in the document entries
		for (ReportListDocumentEntry document : filterObjects.getFilterDocuments()) {

			// check for healthcare facility code filter
			int match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
			if (match == MATCH) {
				// document value are possible matching the filter
				filtered_documents.add(document);
				continue;
			}

			// check the author institutions
			match = filterInstitution(selectedInstitution, document);
			if (match == MATCH) {
				// document value are possible matching the filter
				filtered_documents.add(document);
				continue;
			}

			// check the document type code filter
			match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
			if (match == MATCH) {
				// document value are possible matching the filter
				filtered_documents.add(document);
				continue;
			}

			// check the document class code filter
			match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
			if (match == MATCH) {
				// document value are possible matching the filter
				filtered_documents.add(document);
				continue;
			}
		}

		// create new filter objects and send signal to the filtered objects to the report view
		filterObjects.setFolders(new ArrayList<ReportListFolderEntry>());
		// The result is flat: folders are dropped, and matches from folders and from the loose
		// list become one document list. It is written into the same filterObjects instance that
		// is passed to onFilterDone.
		filterObjects.setDocuments(filtered_documents);
		onFilterDone(filterObjects);
	}

	/**
	 * Method for filtering the documents with and combination
	 *
	 * @param selectedHealthcare filter for healthcare facility type code
	 * @param selectedInstitution filter for document author institution
	 * @param selectedTypeCode filter for document type code
	 * @param selectedClassCode filter for document class code
	 */
	private void filterAnd(List<IHEClassificationClientDto> selectedHealthcare, 
						   List<String> selectedInstitution,
						   List<IHEClassificationClientDto> selectedTypeCode,
						   List<IHEClassificationClientDto> selectedClassCode) {
		List<ReportListDocumentEntry> filtered_documents = new ArrayList<ReportListDocumentEntry>();

		// check for all filter tests
		for (ReportListFolderEntry entry : filterObjects.getFilterFolders()) {
			// check for empty structure folder
			int row_counter = entry.getRowCount();
			if (row_counter == 1) {
				continue;
			}
			// check all document entries in the list, save the matching documents
			for (int i = 0; i < row_counter; i++) {
				Object o = entry.getWidget(i, 0);
				if (o instanceof ReportListDocumentEntry) {
					ReportListDocumentEntry document = (ReportListDocumentEntry)o;

					// check for healthcare facility code filter
					int match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
					// Only NO_MATCH rejects a document; NO_FILTER passes, so unselected filters do
					// not narrow the result.
					if (match == NO_MATCH) {
						// document value not matching the filter, no need for a more filter test
						continue;
					}

					// check the author institutions
					match = filterInstitution(selectedInstitution, document);
					if (match == NO_MATCH) {
						// document value not matching the filter, no need for more filter test
						continue;
					}

					// check the document type code filter
					match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
					if (match == NO_MATCH) {
						// document value not matching the filter, no need for more filter test
						continue;
					}

					// check the document class filter
					match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
					if (match == NO_MATCH) {
						// document value not matching the filter, no need for more filter test
						continue;
					}

					// no checks fail, add the document to the list
					filtered_documents.add(document);
				}
			}
		}

		// search in the document entries
		for (ReportListDocumentEntry document : filterObjects.getFilterDocuments()) {

			// check for healthcare facility code filter
			int match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
			if (match == NO_MATCH) {
				// document value not matching the filter, no need for a more filter test
				continue;
			}

			// check the author institutions
			match = filterInstitution(selectedInstitution, document);
			if (match == NO_MATCH) {
				// document value not matching the filter, no need for more filter test
				continue;
			}

			// check the document type code filter
			match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
			if (match == NO_MATCH) {
				// document value not matching the filter, no need for more filter test
				continue;
			}

			// check the document class filter
			match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
			if (match == NO_MATCH) {
				// document value not matching the filter, no need for more filter test
				continue;
			}

			// no checks fail, add the document to the list
			filtered_documents.add(document);
		}

		// create new filter objects and send signal to the filtered objects to the report view
		filterObjects.setFolders(new ArrayList<ReportListFolderEntry>());
		filterObjects.setDocuments(filtered_documents);
		onFilterDone(filterObjects);
	}

	/**
	 * Method for calculating the match of the filter
	 *
	 * @param selectedFilters already selected filter value
	 * @param documentValue filter value of the current test document
	 * @return MATCH if the filtered document value match one of the selected filters
	 * NO_MATCH if the filtered document value  not match the selected filters
	 * NO_FILTER if the filter was not selected
	 */
	private int filterDocumentValue(List<IHEClassificationClientDto> selectedFilters, IHEClassificationClientDto documentValue) {
		// check for filter selection
		if (selectedFilters == null || selectedFilters.size() == 0) {
			return NO_FILTER;
		}

		// check the filter values with the document value
		if (documentValue == null) {
			return NO_MATCH;
		}
		String code = documentValue.getNodeRepresentation();
		// The document's classification needs at least one schema. A missing classification, a
		// null code or a null first schema gives NO_MATCH.
		String schema = documentValue.getSchema()[0];
		if (code == null || schema == null) {
			// the document values mandatory values are null, the document can't match the filter
			return NO_MATCH;
		}

		// call through all selected filters and check the values
		for (IHEClassificationClientDto selectedFilter : selectedFilters) {
			// Both the node representation and the first schema must be equal. This is the same
			// pair that createCodeSchema joins into the counting key.
			if (code.equals(selectedFilter.getNodeRepresentation()) && schema.equals(selectedFilter.getSchema()[0])) {
				// the first entry of the selected values have matched the code
				// no more value from the list are necessary, this document can be a possible match
				return MATCH;
			}
		}

		// no match was found, the document can not be a match which creates a  filtered document
		return NO_MATCH;
	}

	/**
	 * Method for calculating the match value of the institution filter
	 *
	 * @param selectedInstitutions list of already selected instutions
	 * @param document document added to the filter check
	 * @return MATCH if the filtered document value match one of the selected filters
	 * NO_MATCH if the filtered document value  not match the selected filters
	 * NO_FILTER if the filter was not selected
	 */
	private int filterInstitution(List<String> selectedInstitutions,
			ReportListDocumentEntry document) {
		// check for null or empty entries
		if (selectedInstitutions == null ||
				selectedInstitutions.size() == 0) {
			return NO_FILTER;
		}
		// get all authors for the document and call through this list
		ArrayList<AuthorMetadataClientDto> authors = document.getDto().getAuthor();
		// A null author list gives NO_MATCH; an empty one also falls through to NO_MATCH below.
		if (authors == null) {
			return NO_MATCH;
		}
		for (AuthorMetadataClientDto author : authors) {
			// Every author is checked, but only each author's first institution, compared as the
			// full string including any text after "^".
			ArrayList<String> institutions = author.getInstitution();
			if (institutions == null || institutions.size() == 0) {
				continue;
			}
			// call through the selected filters
			for (String selectedInstitution : selectedInstitutions) {
				// check if the document value is found
				if (institutions.get(0).equals(selectedInstitution)) {
					return MATCH;
				}
			}
		}
		return NO_MATCH;
	}

	/**
	 * Callback method for setting the already prepared filter.
	 *
	 * @param filteredObjects filtered objects to send to the repot view
	 */
	public abstract void onFilterDone(ReportListObjects filteredObjects);

	/**
	 * Callback method for reseting the filtered list in the view
	 *
	 * @param reportListObjects current report list objects
	 */
	public abstract void reset(ReportListObjects reportListObjects);

	/**
	 * callback method for language change
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
	}

	/**
	 * callback method for the initial language
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
		changeLanguage(mainLanguageProperties);
	}

	/**
	 * Methode for changing the language to the given properties
	 * 
	 * @param language language for the gui
	 */
	private void changeLanguage(LanguageProperties language) {
		// Only labels and buttons are relabelled; the list box entries keep their data-derived
		// text.
		labelHealthcareFacility.setText(language.getString("report.document.healthcare.facility.type.code"));
		labelAuthorInstitution.setText(language.getString("report.document.author.institution"));
		labelDocumentTypeCode.setText(language.getString("report.document.type.code"));
		labelDocumentClassCode.setText(language.getString("report.document.class.code"));
		labelAnd.setText(language.getString("report.list.filter.and"));
		labelOr.setText(language.getString("report.list.filter.or"));
		buttonFilterReset.setText(language.getString("report.list.filter.button.reset"));
		buttonFilter.setText(language.getString("report.list.filter.button.filter"));
	}
}
