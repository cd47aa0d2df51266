/*
 * A GWT composite view that searches documents by author and creation date. Its UiBinder template
 * supplies the list boxes, date pickers, search button, error row and root panel, while the
 * resources and the date-range combo box are created here before binding. setPresenter must be
 * called before any search, because search hands an XdsQArgsDocument and a fresh result container
 * to the presenter. setPresenter also reads the table, sorting and single-destination
 * configuration from the module config. Results arrive through setSearchResult, which appends
 * partial errors and either a DocumentTable or a "no documents" label, and reset removes them
 * again. onLanguageChange fills the date-range choices and stores the last language event, so
 * tables built later are translated too.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.rpc.ThrowableWrapper;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultSorting;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.CollapsibleDocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PartialError;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.PatientTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.SearchError;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view.resources.ResourcesDocumentSearchWorkflowView;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialDatePicker;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
*   <b>DocumentSearchWorkflowViewImpl</b><br />
*   <br />
*   View implementation of the document search workflow module
*
*/
public class DocumentSearchWorkflowViewImpl extends Composite implements DocumentSearchBaseView {

	/**
	 * Null until setPresenter is called, and both search and setPresenter dereference it.
	 */
	protected DocumentSearchBasePresenter presenter = null; 
	
	interface DocumentWorkflowSearchViewImplUiBinder extends UiBinder<IsWidget, DocumentSearchWorkflowViewImpl> {}

	/**
	 * Created once through deferred binding and shared by all instances of this view.
	 */
	private static DocumentWorkflowSearchViewImplUiBinder uiBinder = GWT.create(DocumentWorkflowSearchViewImplUiBinder.class);
	
  /**
   * Because provided = true, the binder uses this instance instead of creating one, so it must be
   * assigned before createAndBindUi runs.
   */
  @UiField(provided = true) ResourcesDocumentSearchWorkflowView resources = null;	
	
	@UiField MaterialPanel rootPanel = null;
	@UiField MaterialListBox listBoxWorkflow = null;	
	@UiField MaterialListBox listBoxWorkflowProcess = null;	
	@UiField MaterialListBox listBoxAuthor = null;	
    /**
     * Also provided, so it is created in the constructor before binding; its item values are day
     * counts as strings, added by onLanguageChange and parsed by search.
     */
    @UiField(provided = true) SpiritMaterialComboBox<String> listBoxDateRange = null;	
	@UiField SpiritMaterialDatePicker datePickerFrom = null;
	@UiField SpiritMaterialDatePicker datePickerTo = null;	
	@UiField MaterialButton buttonSearch = null;
	@UiField MaterialRow errorPanel = null;
	
	/**
	 * These three fields are filled by setPresenter and stay null if the module config is missing,
	 * is of another type, or throws before reaching them.
	 */
	private DocumentSearchResultTable tableConfiguration = null;
	private DocumentSearchResultSorting sortingConfiguration = null;	
	private DocumentSearchDestination xdsDestinationConfiguration = null;
  
  /**
   * A single label reused for every empty result; setSearchResult attaches it and reset detaches
   * it.
   */
  private MaterialLabel noResultsLabel = null;
  private int xdsDestinationCounter = 0;
	
	// Language
	private LanguageEvent languageEvent = null;
	
	// ################################# Constructor #################################
	
	/**
	*   Default constructor. This is already build the view gui.
	*/
	public DocumentSearchWorkflowViewImpl() {	
      // Builds the resource bundle through deferred binding and delegates to the resource
      // constructor.
      this(GWT.<ResourcesDocumentSearchWorkflowView> create(ResourcesDocumentSearchWorkflowView.class));
	}

	/**
	*   Resource constructor. <code>initWidget(uiBinder.createAndBindUi(this).asWidget());</code> is called. So the view
	*   is already build. 
	*/
	public DocumentSearchWorkflowViewImpl(ResourcesDocumentSearchWorkflowView resources) {
		
		this.resources = resources;
		// Injects the stylesheet into the page so the classes used by the template are available
		// once the widgets are shown.
		this.resources.gss().ensureInjected();
		
		// Initialize SpiritMaterialComboBox
		listBoxDateRange = new SpiritMaterialComboBox<>();
		
    noResultsLabel = new MaterialLabel();
    noResultsLabel.setTextAlign(TextAlign.CENTER);
    noResultsLabel.setMarginTop(50);
    noResultsLabel.setFontSize("20px");
    noResultsLabel.setFontWeight(Style.FontWeight.BOLD);		
		
		// Fills the @UiField fields, so every statement below that touches the date pickers must
		// come after this line, or it would hit null fields.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// Add close handler: reset date picker to when no from date is set, otherwise enable it
		datePickerFrom.addCloseHandler(new CloseHandler<MaterialDatePicker>() {      
      @Override
      public void onClose(CloseEvent<MaterialDatePicker> event) {
        // Closing the from picker with no date clears and disables the to picker, so a to date can
        // only exist alongside a from date.
        if(datePickerFrom.getDate() == null) {
          datePickerTo.reset();
          datePickerTo.setDate(null);
          datePickerTo.setEnabled(false);
        } else {
          datePickerTo.setEnabled(true);
        }
      }
    });
		// The to picker starts disabled until a from date has been chosen.
		datePickerTo.setEnabled(false);
		
		// Set years to display and max date of datepicker
		datePickerFrom.setYearsToDisplay(130);
		// The upper bound is the moment the view was constructed; 130 years are offered for
		// selection.
		datePickerFrom.setDateMax(new Date());
		datePickerTo.setYearsToDisplay(130);		
		datePickerTo.setDateMax(new Date());
	}
	
	// ################################# Presenter methodes #################################
		
	@Override
	public boolean isPatientNeeded() {
		// By default a patient is need.
		return true;
	}
	
	@Override
	public void setPresenter(DocumentSearchBasePresenter presenter) {
		// The presenter is stored first, because the module config is read through it.
		this.presenter = presenter;
		SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
		// Any other config type leaves the table, sorting and destination configurations null.
		if (config != null && (config instanceof DocumentSearchBaseModuleConfig)) {
			DocumentSearchDestinations documentSearchDestinations = null;
			try {
				documentSearchDestinations = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchDestinations();
				this.tableConfiguration = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchResultTable();
				this.sortingConfiguration = ((DocumentSearchBaseModuleConfig)config).getDocumentSearchResultSorting();				

				if (documentSearchDestinations != null) {
					List<DocumentSearchDestination> destinations = documentSearchDestinations.getDocumentSearchDestinations();
					// A destination is taken only when exactly one is configured; with zero or
					// several, xdsDestinationConfiguration stays null.
					if (destinations != null && destinations.size() == 1) {
						this.xdsDestinationConfiguration = destinations.get(0);
					}
				}
			} catch (CodeSystemException e) {
				// The exception is only logged; any configuration read before the failing call
				// keeps its value, and the rest stay null.
				GWT.log("CodeSystemException", (Throwable)e);
			}
		}
	}
	
	@Override
  public void setEnabled(boolean isEnabled) {
	  listBoxWorkflow.setEnabled(isEnabled);
	  listBoxWorkflowProcess.setEnabled(isEnabled);
	  listBoxAuthor.setEnabled(isEnabled);	  
    listBoxDateRange.setEnabled(isEnabled);
    datePickerFrom.setEnabled(isEnabled);
    // The to picker follows the close-handler rule: enabling the view keeps it disabled while no
    // from date exists, and disabling the view turns it off in every case.
    if(isEnabled && datePickerFrom.getDate() == null) {
      datePickerTo.setEnabled(false);
    } else {
      datePickerTo.setEnabled(isEnabled);
    }    		
	  buttonSearch.setEnabled(isEnabled);
  }
	
	// ################################# Search methodes #################################

	@Override
	public void search() {
		// Each search gets a new container, which is passed to the presenter together with the
		// query.
		DocumentSearchResultContainer searchResultContainer = new DocumentSearchResultContainer();
		// Each search gets a fresh result container and a query argument object of the chosen
		// author, date range and dates.
		XdsQArgsDocument queryArguments = new XdsQArgsDocument();
		String author = listBoxAuthor.getValue();
		// An empty or null author leaves the author filter unset.
		if (author != null && author.length() != 0) {
			queryArguments.setAuthorPersons(new String[] { author });
		}
		// The range starts at midnight of the day that many days back and ends now.
		String dateRange = listBoxDateRange.getSingleValue();
		if (dateRange != null && dateRange.length() != 0) {
			// The day count is multiplied in int arithmetic and only then widened, so for "7" the
			// product is 7*24*60*60 = 604800 seconds, and times 1000 gives 604800000 ms before
			// now; a run at 15:30 thus starts at 00:00:00 seven days earlier.
			Date distanceDate = new Date(new Date().getTime() - new Long(new Integer(dateRange) * 24 * 60 * 60) * 1000);
			distanceDate.setHours(0);
			distanceDate.setMinutes(0);
			distanceDate.setSeconds(0);
			queryArguments.setCreationDateFrom(distanceDate);
			queryArguments.setCreationDateTo(new Date());
		}
		// An explicit from date overrides the range, from 00:00:00 to 23:59:59 of the to date, or
		// until now without one.
		Date dateFrom = datePickerFrom.getDate();
		Date dateTo = datePickerTo.getDate();
		// Without a from date, the picker dates are ignored and any date range set above stays in
		// effect.
		if (dateFrom != null) {
			dateFrom.setHours(0);
			dateFrom.setMinutes(0);
			dateFrom.setSeconds(0);
			queryArguments.setCreationDateFrom(dateFrom);
			// Example: from the 2nd and to the 5th gives 2nd 00:00:00 through 5th 23:59:59, so the
			// whole last day is included.
			if (dateTo != null) {
				dateTo.setHours(23);
				dateTo.setMinutes(59);
				dateTo.setSeconds(59);
			} else {
				dateTo = new Date();
			}
			queryArguments.setCreationDateTo(dateTo);
		}
		// Criteria left empty are not set on the query, so with nothing chosen the query carries
		// neither author nor dates.
		presenter.searchDocument(queryArguments, searchResultContainer);
	}

	@Override
	public void searchMultiple() {
	}
	
	@Override
  public void reset() {		
	  // Errors from earlier searches, both partial and search errors, are cleared here.
	  this.errorPanel.clear();
	  
    // Remove components
    if(noResultsLabel != null) {
      // Detaching the label has no effect when it is not on a panel.
      noResultsLabel.removeFromParent();
    }
    // Tables are collected first and removed afterwards, because removing by index during the loop
    // would shift later widgets down and skip some; the form widgets are not matched and remain.
    int widgets = rootPanel.getWidgetCount();
    List<Widget> toRemove = new ArrayList<Widget>();
    for(int i = 0; i < widgets; i++) {
      Widget w = rootPanel.getWidget(i);
      if(w instanceof CollapsibleDocumentTable || w instanceof DocumentTable) {
        toRemove.add(w);
      }
    }
    for(Widget w : toRemove) {
      rootPanel.remove(w);
    }
  }
	
	@Override
  public void setDocumentArtifactSearch(boolean isArtifactSearch) {	  
  }

	@Override
  public void activateDocumentSelection(boolean activate) {	  
  }
	
	 @Override
	  public void highlightDocument(String documentId) {
	    
	  }

	/**
	*   Button to start the document search.
	*
	* @param clickEvent The click event
	*/
	@UiHandler("buttonSearch")
	void onButtonSearch (ClickEvent clickEvent) {
		// Clicking the button runs the same search as searchOnPatientSelect and reSearch, using
		// the form's current criteria.
		search();
	}
	
	@Override
	public void setSearchResult(List<PatientTableRow> patientTableRows) {		
	}
	
	@Override
  public void setSearchResult(List<PatientTableRow> patientTableRows, DocumentSearchDestination xdsDestination, boolean autoSelect) {	 
  }
	
	@Override
  public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer) {	  
	  // A null destination means the results belong to no particular destination.
	  setSearchResult(partialErrors, folderTableRows, documentTableRows, searchResultContainer, null, false, false);
  }

	@Override
  public void setSearchResult(List<XdsQPartialError> partialErrors, List<FolderTableRow> folderTableRows, List<DocumentTableRow> documentTableRows, DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination, boolean expandFolders, boolean autoSelect) {
	  
	  // Each partial error gets its own widget in errorPanel.
	  if(partialErrors != null && partialErrors.size() != 0) {
      for(XdsQPartialError partialError : partialErrors) {
        errorPanel.add(new PartialError(partialError));
      }
    } 	  
	  
	  // Nothing is cleared here, so earlier tables and errors stay unless reset runs first; a
	  // table is built when either list has rows, for example no folders but three documents still
	  // gives one.
	  if((folderTableRows != null && folderTableRows.size() != 0) || (documentTableRows != null && documentTableRows.size() != 0)) {
	    // Uses the table and sorting configuration read in setPresenter, which are null if none
	    // were configured.
	    DocumentTable documentTable = new DocumentTable(tableConfiguration, sortingConfiguration, true);
	    documentTable.setSearchResult(folderTableRows, documentTableRows);
	    // Applies the stored language only when a language event has already been received.
	    if(languageEvent != null) {
	      documentTable.onLanguageChange(languageEvent);
	    }
	    rootPanel.add(documentTable);	    
	  } else {
	    // Without a language event the label keeps whatever text it had before.
	    if(languageEvent != null) {
        this.noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.document.found"));
      }
	    // A GWT widget has only one parent, so adding the reused label again moves it rather than
	    // duplicating it.
	    rootPanel.add(this.noResultsLabel);
	  }
  }
	
	@Override
	public void onUserProvide(SpiritUserClientDto user) {
	}	
	
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Memorize language event
		this.languageEvent = languageEvent;
			
		// Get language properties
		LanguageProperties language = languageEvent.getLanguageProperties();	
		
		// ListBox DateRange
		listBoxDateRange.setLabel(language.getString("general.daterange"));
		// Clearing first keeps repeated language changes from duplicating the choices; the empty
		// first item means no range, and each value is the day count that search converts into a
		// start date.
		listBoxDateRange.clear();
		listBoxDateRange.addItem("", "");
		listBoxDateRange.addItem(language.getString("last.3.days"), "3");
		listBoxDateRange.addItem(language.getString("last.7.days"), "7");
		listBoxDateRange.addItem(language.getString("last.28.days"), "28");
		listBoxDateRange.addItem(language.getString("last.91.days"), "91");
		listBoxDateRange.addItem(language.getString("last.183.days"), "183");
		listBoxDateRange.addItem(language.getString("last.365.days"), "365");
		
		// Date from
		datePickerFrom.setLabel(language.getString("general.daterange.from"));
		datePickerFrom.setPlaceholder(language.getString("general.date.format"));
		datePickerFrom.setDateFormatDisplay(language.getString("general.date.format"));
		// Passes the event on so the picker can translate its own texts.
		datePickerFrom.onLanguageChange(languageEvent);		
		
		// Date to
		datePickerTo.setLabel(language.getString("general.daterange.to"));
		datePickerTo.setPlaceholder(language.getString("general.date.format"));
		datePickerTo.setDateFormatDisplay(language.getString("general.date.format"));
		datePickerTo.onLanguageChange(languageEvent);		
		
		// Button
		buttonSearch.setText(language.getString("general.search"));
    
    // Updated even while detached, so the next empty result shows the current language.
    this.noResultsLabel.setText(languageEvent.getLanguageProperties().getString("general.no.document.found"));
    
    // Result tables already on the panel are retranslated in place; other widgets are skipped.
    int widgets = rootPanel.getWidgetCount();
    for(int i = 0; i < widgets; i++) {
      Widget w = rootPanel.getWidget(i);
      if(w instanceof CollapsibleDocumentTable) {
        ((CollapsibleDocumentTable)w).onLanguageChange(languageEvent);
      }
      if(w instanceof DocumentTable) {
        ((DocumentTable)w).onLanguageChange(languageEvent);
      }
    }
	}

	@Override
	public DocumentSearchBasePresenter getPresenter() {
		return presenter;
	}

	/**
	 * The constructor builds the whole view, so initializing only reports success.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	@Override
	public void searchOnPatientSelect() {
		search();
	}

	@Override
	public void reSearch() {
		search();
	}

	@Override
	public void setSearchError(ThrowableWrapper throwable) {
		// Search errors go to the same errorPanel as partial errors and are cleared by reset.
		errorPanel.add(new SearchError(throwable));
	}

	/**
	 * This view queries one destination, so there is no destination context to select.
	 */
	@Override
	public void selectDestinationContext(String patientContext) {
	}

	@Override
	public void selectDestinationContext(Set<String> patientContext) {
	}
}
