/*
 * Builds a filter panel over a document list, with four multi-select boxes (healthcare facility,
 * author institution, type code and class code), an and/or choice, and reset and filter buttons.
 * setReportListObjects must be called first: it stores the shared EFAListObjects, counts how many
 * documents carry each code, and rebuilds the four boxes with entries labelled by those counts.
 * Pressing filter gathers the selections and runs filterOr or filterAnd over the documents shown
 * in partition rows and over the loose documents. It then overwrites the shared objects with a
 * flat list of the matches and hands them to the subclass through onFilterDone. Reset, or filter
 * with nothing selected, deselects every box, resets the same objects and passes them to reset.
 * Label and button texts come from LanguageProperties through the two language callbacks.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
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
 *This is used to filter EFA.
 * 
 */
public abstract class EFAListFilter extends Grid implements LanguageChangeListener 
{	
	/**
	 * Set by setReportListObjects and null until then, so resetFilter and both filter methods need
	 * that call first; filtering overwrites this same object's folders and documents.
	 */
	private EFAListObjects filterObjects = null;
	/**
	 * Inner grid of 3 rows and 5 columns: labels sit in columns 0 and 3 and boxes in columns 1 and
	 * 4, on rows 0 and 2, so row 1 and column 2 stay empty as spacing.
	 */
	private Grid gridMainFilter = null;
	private Label labelHealthcareFacility = null;
	private Label labelAuthorInstitution = null;
	private Label labelDocumentTypeCode = null;
	private Label labelDocumentClassCode = null;
	/**
	 * These boxes are placeholders that setReportListObjects replaces with new boxes; the click
	 * handler and resetFilter read the fields when they run, so they act on the current boxes.
	 */
	private SpiritSortableListBox comboHealthcareFacility = null;
	private SpiritSortableListBox comboAuthorInstitution = null;
	private SpiritSortableListBox comboDocumentTypeCode = null;
	private SpiritSortableListBox comboDocumentClassCode = null;
	private Label labelAnd = null;
	private Label labelOr = null;
	/**
	 * Both radio buttons share the group name "combination", so selecting one clears the other;
	 * and is selected at the start.
	 */
	private RadioButton and = null;
	private RadioButton or = null;
	private Button buttonFilterReset = null;
	private Button buttonFilter = null;
	
	/**
	 * Per-category results of filterDocumentValue and filterInstitution; NO_FILTER marks a
	 * category with no selection.
	 */
	private static final int NO_MATCH = 0;
	private static final int MATCH = 1;
	private static final int NO_FILTER = 2;
	
	//adding widgets to list filter thorugh constructor 
	public EFAListFilter() throws Exception
	{
		// Outer grid of 5 rows and 1 column; the filter grid goes in row 1 and the controls in row
		// 3, which leaves rows 0, 2 and 4 empty.
		super(5,1);
    	
		//Grid formating
		setCellPadding(0);
		setCellSpacing(0);

		//main filter grid
		gridMainFilter = new Grid(3,5);
    	gridMainFilter.setCellSpacing(0);
    	gridMainFilter.setCellPadding(0);
    	
    	//column widths...modifying the size here will effect the UI
    	gridMainFilter.getCellFormatter().setWidth(0, 0, "100");
    	// Column 2 holds no widget, so its width of 50 is the gap between the left and right
    	// label/box pairs.
    	gridMainFilter.getCellFormatter().setWidth(0, 2, "50");
    	gridMainFilter.getCellFormatter().setWidth(0, 3, "100");
    	
    	//creating Labels
    	labelHealthcareFacility = new Label("Facility:");
    	labelHealthcareFacility.setStyleName("label_normal_bold");
    	labelAuthorInstitution = new Label("Institution:");
    	labelAuthorInstitution.setStyleName("label_normal_bold");
    	labelDocumentTypeCode = new Label("Type Code:");
    	labelDocumentTypeCode.setStyleName("label_normal_bold");
    	labelDocumentClassCode = new Label("Class Code:");
    	labelDocumentClassCode.setStyleName("label_normal_bold");
    	
    	//creating new combo boxes
    	comboHealthcareFacility = new SpiritSortableListBox("", true, null);
    	comboHealthcareFacility.setWidth("400px");
    	comboAuthorInstitution = new SpiritSortableListBox("", true, null);
    	comboAuthorInstitution.setWidth("400px");
    	comboDocumentTypeCode = new SpiritSortableListBox("", true, null);
    	comboDocumentTypeCode.setWidth("400px");
    	comboDocumentClassCode = new SpiritSortableListBox("", true, null);
    	comboDocumentClassCode.setWidth("400px");
    	
    	//Inserting widgets
    	gridMainFilter.setWidget(0, 0, labelHealthcareFacility);
    	gridMainFilter.setWidget(0, 1, comboHealthcareFacility);
    	gridMainFilter.setWidget(0, 3, labelAuthorInstitution);
    	gridMainFilter.setWidget(0, 4, comboAuthorInstitution);
    	gridMainFilter.setWidget(2, 0, labelDocumentTypeCode);
    	gridMainFilter.setWidget(2, 1, comboDocumentTypeCode);
    	gridMainFilter.setWidget(2, 3, labelDocumentClassCode);
    	gridMainFilter.setWidget(2, 4, comboDocumentClassCode);
    	
    	
    	//formating alignment
    	gridMainFilter.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    	gridMainFilter.getCellFormatter().setVerticalAlignment(0, 3, HasVerticalAlignment.ALIGN_TOP);
    	gridMainFilter.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_TOP);
    	gridMainFilter.getCellFormatter().setVerticalAlignment(2, 3, HasVerticalAlignment.ALIGN_TOP);
    	
    	/*****************************************************************************************************
    	 * 	Information filter control panel
    	 *****************************************************************************************************/
    	//creating Labels
    	labelAnd = new Label("and");
    	labelAnd.setStyleName("label_normal");
    	labelOr = new Label("or");
    	labelOr.setStyleName("label_normal");
    	
    	//creating radio buttons
    	and = new RadioButton("combination");//both buttons share one group name
    	and.setValue(true);
    	or = new RadioButton("combination");
    	
    	//Listener for Reset-button
    	buttonFilterReset = new Button("reset");
    	buttonFilterReset.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent eventClick)
            {
            	// Deselects all boxes and hands the reset list objects to the subclass.
            	resetFilter();
            }
        });
    	
    	//Listener for filter-button
    	buttonFilter = new Button("filter");
    	buttonFilter.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent eventClick)
            {
            	
            	// Institutions are gathered as full strings, not objects, because one box item can
            	// group several full strings that share a display name.
            	List<String> selectedInstitution = new ArrayList<String>();
            	
            	// For these three boxes the selected objects are the IHEClassificationClientDto
            	// values stored by getCount, and the raw lists are passed on to filter unchanged.
            	List selectedHealthcare = comboHealthcareFacility.getSelectedObjects();
            	List selectedTypeCode = comboDocumentTypeCode.getSelectedObjects();
            	List selectedClassCode = comboDocumentClassCode.getSelectedObjects();
            	
            	// Walks every item instead of using getSelectedObjects, so that the grouped list
            	// behind each selected institution item can be expanded.
            	for (int i = 0; i < comboAuthorInstitution.getItemCount(); i++)
            	{
            		if (comboAuthorInstitution.isItemSelected(i))
            		{
            			// An empty value marks the blank first item added by setReportListObjects;
            			// it carries no object and is skipped.
            			if (comboAuthorInstitution.getValue(i).length() != 0)
            			{
            				// Each institution item holds the list built by getInstitutionCount,
            				// and all of its node representations are added; e.g. selecting the
            				// item for display name X selects both "X^A" and "X^B" if both were
            				// seen.
            				List<IHEClassificationClientDto> institutionClassifications = (List<IHEClassificationClientDto>)comboAuthorInstitution.getObject(i);
            				for (IHEClassificationClientDto institutionClassification : institutionClassifications)
            					selectedInstitution.add(institutionClassification.getNodeRepresentation());
            			}
            		}
            	}
            	
            	//if all List<Strings> are of size 0 then reset the filter
            	if ((selectedHealthcare.size() == 0) && (selectedInstitution.size() == 0) && (selectedTypeCode.size() == 0) && (selectedClassCode.size() == 0))
            	{
            		// With every box empty no category is active, so the button does a full reset
            		// instead of filtering.
            		resetFilter();
            	}
            	else
            	{
            		// At least one list is non-empty here, so under AND at least one category
            		// narrows the result and under OR at least one can match.
            		filter(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);        		
				}
            	
            }

        });
    	
    	
    	//Arranging controls
    	Grid combineGrid = new Grid(1,4);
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

    	// EhrConstants.createControlGrid(3) supplies the control row; cell 0 takes the and/or
    	// choice and cells 1 and 2 take reset and filter.
    	Grid filterButtonGrid = EhrConstants.createControlGrid(3);
    	filterButtonGrid.setWidget(0, 0, combineGrid);
    	filterButtonGrid.setWidget(0, 1, buttonFilterReset);
    	filterButtonGrid.setWidget(0, 2, buttonFilter);
    	
    	filterButtonGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
    	
    	//Adding to widget list
    	setWidget(1, 0, gridMainFilter);
    	setWidget(3, 0, filterButtonGrid);
    	
	}
	
	/**
	 * Receives the same filterObjects after filtering has set its folders to an empty list and its
	 * documents to the matches.
	 */
	public abstract void onFilterDone(EFAListObjects objects);
	/**
	 * Receives filterObjects from resetFilter after that object's own reset() has run.
	 */
	public abstract void reset(EFAListObjects objects);
	
	/*
	 * Clear the filter and information on list widgets, but still allow filtering
	 */
	public void clearFilter()
	{
		// Unlike resetFilter, which only deselects, this removes every item; the boxes stay in the
		// grid.
		comboHealthcareFacility.clear();
    	comboAuthorInstitution.clear();
    	comboDocumentTypeCode.clear();
    	comboDocumentClassCode.clear();
    	
    	// The null check lets this run before setReportListObjects has ever been called.
    	if (filterObjects != null)
    		filterObjects.clear();
	}
	
	/*
	 * Reset the filter
	 */
	@SuppressWarnings("unchecked")
	private void resetFilter()
	{
    	// Index -1 deselects the items without removing any.
    	comboHealthcareFacility.setSelectedIndex(-1);
    	comboAuthorInstitution.setSelectedIndex(-1);
    	comboDocumentTypeCode.setSelectedIndex(-1);
    	comboDocumentClassCode.setSelectedIndex(-1);
    	
    	// filterObjects must already be set by setReportListObjects; its own reset runs before the
    	// subclass callback receives it.
    	filterObjects.reset();	
    	reset(filterObjects);
	}
	
	/**
	 * 
	 * @param objects List objects for this filter
	 */
	@SuppressWarnings("unchecked")
	public void setReportListObjects(EFAListObjects objects)	
	{
		// The same object is used later by resetFilter and is overwritten by filterOr or
		// filterAnd.
		filterObjects = objects;//to be used in filtering
		
		// While counting, each item's label holds its count as a decimal string and its value
		// holds the key used to find it again.
		List<SpiritListBoxItem> healthcareFacilityCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> institutionCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> typeCodeCounter = new ArrayList<SpiritListBoxItem>();
		List<SpiritListBoxItem> classCodeCounter = new ArrayList<SpiritListBoxItem>();
		
		// Each list starts with a blank item that has an empty label and value and a null object;
		// the empty label keeps it out of the formatting loops below, and the empty value makes
		// the filter click handler skip it.
		healthcareFacilityCounter.add(new SpiritListBoxItem("","",null));
		institutionCounter.add(new SpiritListBoxItem("","",null));
		typeCodeCounter.add(new SpiritListBoxItem("","",null));
		classCodeCounter.add(new SpiritListBoxItem("","",null));
		
		//counts the documents of every partition directly, including their child documents
		
		//iterating through folder
		List<EFAListFolderEntry> folders = objects.getFilterFolders();
		// Folder documents are counted from the partition DTOs, recursing into child documents,
		// whereas filtering later reads the rows shown in each partition.
		for (EFAListFolderEntry folderEntry : folders)
		{
			if (folderEntry != null)
			{
				List<EFAListPartitionEntry> panels = folderEntry.getPartitions();
				if (panels != null)
				{
					for (EFAListPartitionEntry panel : panels)
					{
						if (panel != null)
						{
							List<DocumentClientDto> documents = panel.getDto().getDocuments();
							getHealthcareDocumentCount(documents, healthcareFacilityCounter);
							getInstitutionDocumentCount(documents, institutionCounter);
							getTypeCodeDocumentCount(documents, typeCodeCounter);
							getClassCodeDocumentCount(documents, classCodeCounter);
						}
					}
				}
			}	
		}
		//iterating through documents
		List<ReportListDocumentEntry> documentEntryList = objects.getFilterDocuments();
		// Loose documents are counted one level deep, without their child documents, and entries
		// without a DTO are skipped.
		for (ReportListDocumentEntry entry : documentEntryList)
		{
			if (entry.getDto() == null)
				continue;
			
			
			getCount(entry.getDto().getHealthcareFacilityCode(), healthcareFacilityCounter);
			// Uses the single-document overload, so only the first author's first institution
			// counts.
			getInstitutionDocumentCount(entry.getDto(), institutionCounter);
			getCount(entry.getDto().getTypeCode(), typeCodeCounter);
			getCount(entry.getDto().getClassCode(), classCodeCounter);
		}
		
		//formatting labels
		for (SpiritListBoxItem healthcareFacility : healthcareFacilityCounter)
		{
			// Turns a count into the shown label; e.g. an item counted twice for a code whose
			// value is Radiology becomes "(2)Radiology", and its value changes from the
			// code-schema key to the node representation alone.
			String count = healthcareFacility.getLabel();
			if (!count.equals(""))
			{
				IHEClassificationClientDto classification = (IHEClassificationClientDto)healthcareFacility.getObject();
				healthcareFacility.setLabel("(" +count + ")" + classification.getValue());
				healthcareFacility.setValue(classification.getNodeRepresentation());
			}
		}
		for (SpiritListBoxItem institution : institutionCounter)
		{
			String count = institution.getLabel();
			if (!count.equals(""))
			{
				// Institution items keep their node representation as value; the label uses the
				// display value of the first grouped entry, which every entry in the group shares.
				List<IHEClassificationClientDto> institutionsWithSameLabel = (List<IHEClassificationClientDto>)institution.getObject();
				String label = institutionsWithSameLabel.get(0).getValue();

				institution.setLabel("(" + count + ")" + label );
			}
		}
		for (SpiritListBoxItem typeCode : typeCodeCounter)
		{
			String count = typeCode.getLabel();
			if (!count.equals(""))
			{
				IHEClassificationClientDto classification = (IHEClassificationClientDto)typeCode.getObject();
				typeCode.setLabel("(" + count + ")" + classification.getValue());
				typeCode.setValue(classification.getNodeRepresentation());
			}
		}
		for (SpiritListBoxItem classCode : classCodeCounter)
		{
			String count = classCode.getLabel();
			if (!count.equals(""))
			{
				IHEClassificationClientDto classification = (IHEClassificationClientDto)classCode.getObject();
				classCode.setLabel("(" + count + ")" + classification.getValue());
				classCode.setValue(classification.getNodeRepresentation());
			}
		}
		
		// New boxes are built from the counted lists and replace the placeholders in the fields,
		// so later calls act on them.
		comboHealthcareFacility = new SpiritSortableListBox("filterHealthcareFacility", true, healthcareFacilityCounter);
		comboAuthorInstitution = new SpiritSortableListBox("filterAuthorInstitution", true, institutionCounter);
		comboDocumentTypeCode = new SpiritSortableListBox("filterDocumentTypeCode", true, typeCodeCounter);
		comboDocumentClassCode = new SpiritSortableListBox("filterDocumentClassCode", true, classCodeCounter);
		comboHealthcareFacility.setWidth("400px");
		comboAuthorInstitution.setWidth("400px");
		comboDocumentTypeCode.setWidth("400px");
		comboDocumentClassCode.setWidth("400px");
		
		// Sorting after creation drops the order in which codes were first found.
		comboHealthcareFacility.sort();
		comboAuthorInstitution.sort();
		comboDocumentTypeCode.sort();
		comboDocumentClassCode.sort();
		
		// Placing the new boxes in the same cells replaces the old ones on screen.
		gridMainFilter.setWidget(0, 1, comboHealthcareFacility);
		gridMainFilter.setWidget(0, 4, comboAuthorInstitution);
		gridMainFilter.setWidget(2, 1, comboDocumentTypeCode);
		gridMainFilter.setWidget(2, 4, comboDocumentClassCode);
	}
	
	/*****************************Healthcare listbox methods*********************************************/
	private void getHealthcareDocumentCount(List<DocumentClientDto> document, List<SpiritListBoxItem> itemList)
	{
		//recursive call to sum up the child documents per node
		for (DocumentClientDto doc : document)
		{
			// Children are counted before their parent, and each document in the tree adds one to
			// its own facility code.
			List<DocumentClientDto> childs = doc.getChildDocuments();
			getHealthcareDocumentCount(childs, itemList);
			getCount(doc.getHealthcareFacilityCode(), itemList);
		}
	}
	/*****************************Healthcare listbox methods*********************************************/
	
	
	/*****************************TypeCode listbox methods***********************************************/
	private void getTypeCodeDocumentCount(List<DocumentClientDto> document, List<SpiritListBoxItem> itemList)
	{
		//recursive call to sum up the child documents per node
		for (DocumentClientDto doc : document)
		{
			List<DocumentClientDto> childs = doc.getChildDocuments();
			// Same child-first recursion as the healthcare count, applied to each document's type
			// code.
			getTypeCodeDocumentCount(childs, itemList);
			getCount(doc.getTypeCode(), itemList);
		}
	}
	/*****************************TypeCode listbox methods**********************************************/
	
	
	/*****************************classCode listbox methods*********************************************/
	private void getClassCodeDocumentCount(List<DocumentClientDto> document, List<SpiritListBoxItem> itemList)
	{
		//recursive call to sum up the child documents per node
		for (DocumentClientDto doc : document)
		{
			List<DocumentClientDto> childs = doc.getChildDocuments();
			// Same child-first recursion, applied to each document's class code.
			getClassCodeDocumentCount(childs, itemList);
			getCount(doc.getClassCode(), itemList);
		}
	}
	/*****************************classCode listbox methods*********************************************/
	
	
	/*****************************Institution listbox methods*********************************************/
	private void getInstitutionDocumentCount(List<DocumentClientDto> document , List<SpiritListBoxItem> itemList )
	{

		for (DocumentClientDto doc : document)
		{
			List<DocumentClientDto> childs = doc.getChildDocuments();
			getInstitutionDocumentCount(childs,itemList);
			// Counts the document itself after its children, through the single-document overload.
			getInstitutionDocumentCount(doc,itemList);
		}
	}
	
	
	/**
	 * Adds at most one count per document; a document with no author, or whose first author has no
	 * institution, adds nothing.
	 */
	private void getInstitutionDocumentCount(DocumentClientDto document, List<SpiritListBoxItem> itemList)
	{
		//only the first institution of the first author is counted
		if (document.getAuthor() != null)
			if (document.getAuthor().size() != 0)
			{
				List<String> author = document.getAuthor().get(0).getInstitution();
				if (author != null)
					if (author.size() != 0)
					{
						String institution = author.get(0);
						// The display value is the text before the first "^", or the whole string
						// if there is none; e.g. "Ward 3^X^Y" gives "Ward 3", and the full string
						// is kept as the node representation used for filtering.
						if (institution.indexOf("^") != -1)
							institution = institution.substring(0, institution.indexOf("^"));
						
						// Carries both forms into getInstitutionCount, which groups by display
						// value rather than by the code-schema key that getCount uses.
						IHEClassificationClientDto classification = new IHEClassificationClientDto();
						classification.setValue(institution);
						classification.setNodeRepresentation(author.get(0));
						
						getInstitutionCount(classification, itemList);
					}
			}
	}
	
	/**
	 * Keeps one item per distinct display value: its label counts documents and its object lists
	 * the distinct full strings seen under that value.
	 */
	private void getInstitutionCount(IHEClassificationClientDto institutionToAdd, List<SpiritListBoxItem> listBoxItemList)
	{
		if (institutionToAdd == null)
			return;
		
		boolean labelFound = false;
		boolean codeFound = false;
		
		for (SpiritListBoxItem listBoxItem : listBoxItemList)
		{
			// The blank first item has a null object and is skipped.
			List<IHEClassificationClientDto> institutionList = (List<IHEClassificationClientDto>)listBoxItem.getObject();
			if (institutionList == null)
				continue;
			
			for (IHEClassificationClientDto institution : institutionList)
			{
				// Once a match is counted, the rest of the list is passed over, so each call
				// raises the count by one.
				if (labelFound)
					continue;
				
				if (institution.getValue().equals(institutionToAdd.getValue()))//label found
				{
					// The label still holds a plain count here, e.g. "2" becomes "3"; the
					// "(n)value" form is only built after all counting.
					listBoxItem.setLabel((new Integer(listBoxItem.getLabel()).intValue() + 1) + "");
					labelFound = true;
				}
			}
			
			// A new full string under a known display value joins the group; a repeated one is not
			// added again, though the document is still counted.
			if (labelFound)//check to see if the code is already in the list
			{
				for (IHEClassificationClientDto institution : institutionList)
				{
					if (institution.getNodeRepresentation().equals(institutionToAdd.getNodeRepresentation()))
						codeFound = true;	
				}
				
				if (!codeFound)
					institutionList.add(institutionToAdd);
				// Stops at the first group with this display value; there is at most one, because
				// a new group is only made when none matches.
				break;
			}
			
		}
		
		if (!labelFound)
		{
			List<IHEClassificationClientDto> institutionList = new ArrayList<IHEClassificationClientDto>();
			institutionList.add(institutionToAdd);
			// A new group starts with count 1 and takes this full string as its value, so a
			// group's value is the first full string seen for it.
			listBoxItemList.add(new SpiritListBoxItem("1",institutionToAdd.getNodeRepresentation(), institutionList));
		}
	}
	/*****************************Institution listbox methods*********************************************/
	
	//common in all including healthcare, typecode, classcode
	private void getCount(IHEClassificationClientDto classification, List<SpiritListBoxItem> itemList)
	{
		// A document without this code adds to no item.
		if (classification == null)
			return;
		
		boolean found = false;
		for (SpiritListBoxItem item : itemList)
		{
			// Matches on the code-schema key, so one code under two schemas gives two items; the
			// blank item's empty value never matches, because the key always contains a hyphen.
			if (item.getValue().equals(createCodeSchema(classification)))
			{
				// Parses the count string and adds one, e.g. "1" becomes "2".
				item.setLabel((new Integer(item.getLabel()).intValue() + 1) + "");
				found = true;
			}
		}
		if (!found)
		{
			// First sighting: count 1, the key as value, and the classification as object for the
			// later label formatting and filtering.
			itemList.add(new SpiritListBoxItem("1",createCodeSchema(classification), classification));
		}
	}
	
	//creates a code & schema represntation
	private String createCodeSchema(IHEClassificationClientDto classification)
	{
		// The key is the node representation, a hyphen, then the first schema entry; e.g. code C1
		// with schema S gives "C1-S".
		String code  = classification.getNodeRepresentation();
		String schema = classification.getSchema()[0];
		
		return code + "-" + schema;
	}
	
	/**
	 * Dispatches on the radio buttons; if neither is set, nothing is filtered and onFilterDone is
	 * not called.
	 */
	private void filter(List<IHEClassificationClientDto> selectedHealthcare, List<String> selectedInstitution, List<IHEClassificationClientDto> selectedTypeCode, List<IHEClassificationClientDto> selectedClassCode)
	{
		if (or.getValue())
			filterOr(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);
		else if (and.getValue())
			filterAnd(selectedHealthcare, selectedInstitution, selectedTypeCode, selectedClassCode);
	}
	
	/**
	 * Keeps a document if any category with a selection matches it; a NO_FILTER category never
	 * adds, and the else chain adds each document at most once.
	 */
	private void filterOr(List<IHEClassificationClientDto> selectedHealthcare, List<String> selectedInstitution, List<IHEClassificationClientDto> selectedTypeCode, List<IHEClassificationClientDto> selectedClassCode)
	{
		List<ReportListDocumentEntry> filtered_documents = new ArrayList<ReportListDocumentEntry>();
		int match = 0;
		
		List<EFAListFolderEntry> folders = filterObjects.getFilterFolders();
		for (EFAListFolderEntry folder : folders)
		{
			if (folder != null)
			{
				List<EFAListPartitionEntry> panels = folder.getPartitions();
				if (panels != null)
				{
					for (EFAListPartitionEntry entry : panels)
					{
						// Partitions with exactly one row are skipped; in the others, each row
						// whose first-column widget is a ReportListDocumentEntry is tested.
						int row_counter = entry.getRowCount();
						if (row_counter == 1)
							continue;
						
						for (int i=0; i < row_counter; i++)
						{
							Object o = entry.getWidget(i, 0);
							if (o instanceof ReportListDocumentEntry)
							{
								ReportListDocumentEntry document = (ReportListDocumentEntry)o;
								
								// Tests healthcare, institution, type code, then class code, and
								// stops at the first MATCH.
								match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
								if (match == MATCH)
									filtered_documents.add(document);
								else
								{
									match = filterInstitution(selectedInstitution, document);
									if (match == MATCH)
										filtered_documents.add(document);
									else
									{
										match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
										if (match == MATCH)
											filtered_documents.add(document);
										else
										{
											match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
											if (match == MATCH)
												filtered_documents.add(document);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		//for documents
		List<ReportListDocumentEntry> documentEntryList = filterObjects.getFilterDocuments();
		for (ReportListDocumentEntry document : documentEntryList)
		{
			if (document.getDto() == null)
				continue;
			// Loose documents get the same test in the same order.
			match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
			if (match == MATCH)
				filtered_documents.add(document);
			else
			{
				match = filterInstitution(selectedInstitution, document);
				if (match == MATCH)
					filtered_documents.add(document);
				else
				{
					match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
					if (match == MATCH)
						filtered_documents.add(document);
					else
					{
						match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
						if (match == MATCH)
							filtered_documents.add(document);
					}
				}
			}
		}
		
		//setting data
		filterObjects.setFolders(new ArrayList<EFAListFolderEntry>());
		filterObjects.setDocuments(filtered_documents);
		
		// The subclass receives the same list objects, now altered.
		onFilterDone(filterObjects);
	}

	/**
	 * Keeps a document only if no category returns NO_MATCH, and NO_FILTER passes; e.g. with only
	 * a type code selected, every document with that type code is kept.
	 */
	private void filterAnd(List<IHEClassificationClientDto> selectedHealthcare, List<String> selectedInstitution, List<IHEClassificationClientDto> selectedTypeCode, List<IHEClassificationClientDto> selectedClassCode)
	{
		List<ReportListDocumentEntry> filtered_documents = new ArrayList<ReportListDocumentEntry>();
		int match = 0;
		
		List<EFAListFolderEntry> folders = filterObjects.getFilterFolders();
		for (EFAListFolderEntry folder : folders)
		{
			if (folder != null)
			{
				List<EFAListPartitionEntry> panels = folder.getPartitions();
				if (panels != null)
				{
					for (EFAListPartitionEntry entry : panels)
					{
						int row_counter = entry.getRowCount();
						if (row_counter == 1)
							continue;
						
						for (int i=0; i < row_counter; i++)
						{
							Object o = entry.getWidget(i, 0);
							if (o instanceof ReportListDocumentEntry)
							{
								ReportListDocumentEntry document = (ReportListDocumentEntry)o;
								// The first NO_MATCH moves on to the next row without testing the
								// remaining categories.
								match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
								if (match == NO_MATCH)
									continue;

								match = filterInstitution(selectedInstitution, document);
								if (match == NO_MATCH)
									continue;

								match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
								if (match == NO_MATCH)
									continue;

								match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
								if (match == NO_MATCH)
									continue;
									
								// Reached only when every category gave MATCH or NO_FILTER.
								filtered_documents.add(document);
							}
						}
					}
				}		
			}
		}

		//for documents
		List<ReportListDocumentEntry> documentEntryList = filterObjects.getFilterDocuments();
		for (ReportListDocumentEntry document : documentEntryList)
		{
			if (document.getDto() == null)
				continue;
			// Loose documents face the same four checks; those without a DTO were skipped above.
			match = filterDocumentValue(selectedHealthcare, document.getDto().getHealthcareFacilityCode());
			if (match == NO_MATCH)
				continue;

			match = filterInstitution(selectedInstitution, document);
			if (match == NO_MATCH)
				continue;
			
			match = filterDocumentValue(selectedTypeCode, document.getDto().getTypeCode());
			if (match == NO_MATCH)
				continue;

			match = filterDocumentValue(selectedClassCode, document.getDto().getClassCode());
			if (match == NO_MATCH)
				continue;
				
			
			filtered_documents.add(document);
		}
		
		//setting data
		filterObjects.setFolders(new ArrayList<EFAListFolderEntry>());
		filterObjects.setDocuments(filtered_documents);
		
		onFilterDone(filterObjects);
	}
	
	/**
	 * There are three results. NO_FILTER means the category has no selection, so AND ignores it
	 * and OR cannot match on it. A match needs both the node representation and the first schema
	 * entry to equal those of a selected item. A null code or null first schema gives NO_MATCH,
	 * not NO_FILTER, as does a null documentValue.
	 */
	private int filterDocumentValue(List<IHEClassificationClientDto> selectedFilters, IHEClassificationClientDto documentValue)
	{
		if (selectedFilters == null)
			return NO_FILTER;
		else if (selectedFilters.size() == 0)
			return NO_FILTER;
		
		if (documentValue == null)
			return NO_MATCH;
		
		String code = documentValue.getNodeRepresentation();
		String schema = documentValue.getSchema()[0];
		
		if ((code == null) || (schema == null))
			return NO_MATCH;
		
		for (IHEClassificationClientDto selectedFilter : selectedFilters)
		{
			if (code.equals(selectedFilter.getNodeRepresentation()) && schema.equals(selectedFilter.getSchema()[0]))
				return MATCH;
		}
		
		return NO_MATCH;
	}
	
	/**
	 * Gives the same three results as filterDocumentValue but compares full institution strings,
	 * the form the click handler collects.
	 */
	private int filterInstitution(List<String> selectedInstitutions, ReportListDocumentEntry document)
	{
		if (selectedInstitutions == null)
			return NO_FILTER;
		else if (selectedInstitutions.size() == 0)
			return NO_FILTER;
		
		ArrayList<AuthorMetadataClientDto> authors = document.getDto().getAuthor();
		if (authors != null) 
		{
			// Unlike the counting, which looks only at the first author, every author is checked
			// here, each by their first institution only.
			for (AuthorMetadataClientDto author : authors)
			{
				ArrayList<String> institutions = author.getInstitution();
				if (institutions != null)
				{
					if (institutions.size() != 0)
					{
						for (String selectedInstitution : selectedInstitutions)
						{
							// Exact string equality: a document matches if any author's first
							// institution equals any selected string.
							if (institutions.get(0).equals(selectedInstitution))
								return MATCH;
						}
					}
				}
			}
		}

		return NO_MATCH;
	}
	
	/**
	 * Both language callbacks only reapply the texts, so the first delivery and later changes set
	 * the same keys.
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,	LanguageProperties mainLanguageProperties)
	{
		changeLanguage(mainLanguageProperties);
	}
	
	private void changeLanguage(LanguageProperties language)
    {
    	// Only labels and button texts change; the radio buttons have no text of their own, and
    	// box entries keep their counted labels.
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
