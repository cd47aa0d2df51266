package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.material.window.SpiritMaterialWindow;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilter;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

/**
 * The APPC Filter Window, Filter Dialog to display the documents results, based
 * on their APPC Codes.
 * 
 * 
 */
public class APPCFilterWindow extends SpiritMaterialWindow implements FilterSelectionListener,
    LanguageListener {

  /** The Client Factory. */
  protected ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);

  /** The Logger to log. */
  protected SpiritGwtLogger logger = clientFactory.getLogger();

  /** The Search Button. */
  private SpiritMaterialIconButton buttonSearch = null;

  /** The Clear Button. */
  private SpiritMaterialIconButton buttonReset = null;

  /** The Expand Button. */
  private SpiritMaterialIconButton buttonExpand = null;

  /** The Collapse Button. */
  private SpiritMaterialIconButton buttonCollapse = null;

  /** The free text search box. */
  private MaterialTextBox freeTextSearch = null;

  /** The registration of the Enter key handler on the free text search box. */
  private HandlerRegistration freeTextSearchKeyUpRegistration = null;

  /** The Document Search Result. */
  private DocumentSearchResultContainer searchResultContainer = null;

  /** All documents of the search result. */
  private List<DocumentTableRow> documents = null;

  /** The Document Search Result Filter configuration. */
  private DocumentSearchResultFilter documentSearchResultFilter = null;

  /** The Filter SelectionListener of this Window. */
  private FilterSelectionListener selectionListener = null;

  /** The Filter Root Tree Item, managing the Filter Results. */
  private FilterRoot filterRoot = null;

  /** The Language Event. */
  private LanguageEvent languageEvent = null;

  /**
   * Constructs an APPC Filter Window.
   * 
   * @param documentSearchResultFilter
   *          the Document Search Result Filter configuration
   */
  public APPCFilterWindow(DocumentSearchResultFilter documentSearchResultFilter) {
    this.documentSearchResultFilter = documentSearchResultFilter;
    setMaximizeOnSmall(true);
  }

  /**
   * Sets the Search Result for the APPC filter.
   * 
   * @param searchResultContainer
   *            the new Filter Search Result
   * @return true if there was any APPC Code found in the DocumentTableRow,
   *         otherwise false
   * @throws Exception
   *             by any error
   */
  public boolean setSearchResult(DocumentSearchResultContainer searchResultContainer)
      throws Exception {
    this.searchResultContainer = searchResultContainer;

    // Note that the filter clears this filter window and refill from the
    // search result the same keys. so note every value and set it again
    List<FilterItem> allSelectedFilters = null;
    String textFilter = null;

    // Selections and text are read before clear() and the rebuild below replace the tree and the
    // text box, so they can be restored afterwards.
    if (filterRoot != null) {
      allSelectedFilters = filterRoot.getAllSelectedFilters();
    }

    if (freeTextSearch != null) {
      textFilter = freeTextSearch.getText();
    }

    // Get all Flat Documents, irrelevant of their act state
    documents = searchResultContainer.getAllDocumentsTableRows();

    // Create a clean Append Filter Window
    this.clear();

    // Stays true once any DICOM document yields an APPC code.
    boolean hasAPPCCode = false;

    // Separate the APPC Codes of each document
    for (DocumentTableRow document : documents) {
      // Check, if this document is a DICOM document
      if (((DocumentClientDto) document.getDto()).getMimeType().equals("application/dicom")) {
        // The call comes before the || so every DICOM document gets its codes split; with the
        // operands swapped, evaluation would stop after the first hit and later documents would
        // lack the appc.* entries.
        hasAPPCCode = seperateAPPCCodes((DocumentClientDto) document.getDto()) || hasAPPCCode;
      }
    }

    // With no APPC code the window stays empty after clear(), and the widgets are not rebuilt.
    if (hasAPPCCode) {
      filterRoot = new FilterRoot("document.search.appc.filter.all", documentSearchResultFilter,
          documents);
      filterRoot.setFilterSelectionListener(this);
      // Requires onLanguageChange to have run first with language properties, because the texts
      // below read them.
      filterRoot.onLanguageChange(languageEvent);

      freeTextSearch = new MaterialTextBox();
      freeTextSearch.setMarginTop(0);
      freeTextSearch.setMarginRight(0);
      freeTextSearch.setPlaceholder(languageEvent.getLanguageProperties().getString(
          "document.search.filter.text.search"));

      // Creates the Filter Action Row
      MaterialRow rowAction = new MaterialRow();
      rowAction.setClass("themeColorBBorder");
      rowAction.setMarginTop(0);
      rowAction.setMarginBottom(0);
      rowAction.setPaddingRight(15);

      // Creates the Filter Text Search
      MaterialColumn mc1 = new MaterialColumn(12, 12, 8);
      // Widths are per screen size (small, medium, large) on a 12-column grid: on large, 8 for the
      // text plus 1 for each of the four buttons gives 12; on small and medium the text takes a
      // full row and the buttons, 3 each, share the next.
      mc1.setPaddingRight(0);
      mc1.add(freeTextSearch);

      // Creates the Search Button
      buttonSearch = new SpiritMaterialIconButton(IconType.SEARCH,
          SpiritMaterialIconButton.IconButtonType.FILLED);
      buttonSearch.setWaves(WavesType.DEFAULT);
      buttonSearch.setMargin(5.0);
      buttonSearch.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.search"));
      buttonSearch.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.search"));
      buttonSearch.addClickHandler(new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
          // Trimmed so leading or trailing blanks do not change the match.
          filterRoot.filterText(freeTextSearch.getText().trim());
        }
      });

      MaterialColumn mc2 = new MaterialColumn(3, 3, 1);
      mc2.setPadding(0);
      mc2.add(buttonSearch);

      // Creates the Clear Button
      buttonReset = new SpiritMaterialIconButton(IconType.DELETE_SWEEP,
          SpiritMaterialIconButton.IconButtonType.FILLED);
      buttonReset.setWaves(WavesType.DEFAULT);
      buttonReset.setMargin(5.0);
      buttonReset.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.clear"));
      buttonReset.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.clear"));
      buttonReset.addClickHandler(new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
          // The box is emptied as well, since getFilteredDocuments treats any text in it as an
          // active filter.
          freeTextSearch.setText("");
          filterRoot.reset();
        }
      });

      MaterialColumn mc3 = new MaterialColumn(3, 3, 1);
      mc3.add(buttonReset);

      // Creates the Expand Button
      buttonExpand = new SpiritMaterialIconButton(IconType.ZOOM_OUT_MAP,
          SpiritMaterialIconButton.IconButtonType.FILLED);
      buttonExpand.setWaves(WavesType.DEFAULT);
      buttonExpand.setMargin(5.0);
      buttonExpand.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.expand"));
      buttonExpand.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.expand"));
      buttonExpand.addClickHandler(new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
          filterRoot.expand();
        }
      });

      MaterialColumn mc4 = new MaterialColumn(3, 3, 1);
      mc4.add(buttonExpand);

      // Creates the Collapse Button
      buttonCollapse = new SpiritMaterialIconButton(IconType.VERTICAL_ALIGN_CENTER,
          SpiritMaterialIconButton.IconButtonType.FILLED);
      buttonCollapse.setWaves(WavesType.DEFAULT);
      buttonCollapse.setMargin(5.0);
      buttonCollapse.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.collapse"));
      buttonCollapse.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.collapse"));
      buttonCollapse.addClickHandler(new ClickHandler() {

        @Override
        public void onClick(ClickEvent event) {
          filterRoot.collapse();
        }
      });

      MaterialColumn mc5 = new MaterialColumn(3, 3, 1);
      mc5.add(buttonCollapse);

      // Create the View

      rowAction.add(mc1);
      rowAction.add(mc2);
      rowAction.add(mc3);
      rowAction.add(mc4);
      rowAction.add(mc5);

      Div wrapper = new Div();
      wrapper.add(rowAction);
      wrapper.add(filterRoot);

      add(wrapper);

      // Restore the previous Filter
      if (allSelectedFilters != null || (textFilter != null && !textFilter.isEmpty())) {
        // Set the Filter
        freeTextSearch.setText(textFilter);
        // Reapplies the captured state to the new tree. If the previous call found no APPC code,
        // the text box is null, so only selections are restored.
        filterRoot.setFilter(textFilter, allSelectedFilters);
      }
    }

    return hasAPPCCode;
  }

  /**
   * Seperates the APPC Codes to their single parts.
   * 
   * @param document
   *          the Document from which the APPC Codes will be seperated
   * 
   * @return true if there was any APPC Code found in the document, otherwise
   *         false
   * 
   */
  private boolean seperateAPPCCodes(DocumentClientDto document) {
    // Each document has the code as event code and the APPC code in its
    // value
    // Example of a code: 1.2.3.4
    // Example of its matched value:
    // Modality 1.Laterality 2.Procedure 3.Anatomy 4
    boolean hasAPPCCode = false;

    // A null document yields false and adds no data.
    if (document != null) {
      // Check the event codes
      List<IHEClassificationClientDto> eventCodes = document.getEventCode();

      if (eventCodes != null) {
        for (IHEClassificationClientDto eventCode : eventCodes) {
          // Only the first schema entry is compared with this OID.
          if (eventCode.getSchema()[0].equals("urn:oid:1.2.40.0.34.5.38")) {
            // File is an APPC Code
            hasAPPCCode = true;

            // Split the APPC Code and its value into their parts
            String appcCode = eventCode.getNodeRepresentation();
            String appcValue = eventCode.getValue();

            // split takes a regex, so the dot is escaped; an unescaped "." would match every
            // character and leave no parts.
            String[] appcCodeParts = appcCode.split("\\.");
            String[] appcValueParts = appcValue.split("\\.");

            List<String> appcValues = new ArrayList<String>();
            appcValues.add(appcCodeParts[0]);
            appcValues.add(appcValueParts[0]);
            // put replaces earlier entries, so with several APPC event codes the last one wins.
            document.getAdditionalData().put("appc.modality", appcValues);

            appcValues = new ArrayList<String>();
            appcValues.add(appcCodeParts[1]);
            appcValues.add(appcValueParts[1]);
            document.getAdditionalData().put("appc.laterality", appcValues);

            appcValues = new ArrayList<String>();
            appcValues.add(appcCodeParts[2]);
            appcValues.add(appcValueParts[2]);
            document.getAdditionalData().put("appc.procedure", appcValues);

            appcValues = new ArrayList<String>();
            appcValues.add(appcCodeParts[3]);
            appcValues.add(appcValueParts[3]);
            document.getAdditionalData().put("appc.anatomie", appcValues);
          }
        }
      }
    }

    return hasAPPCCode;
  }

  /**
   * Opens the window and filters the free text on Enter.
   * 
   */
  @Override
  public void open() {
    super.open();

    // Requires freeTextSearch, which only exists after setSearchResult found an APPC code.
    if (freeTextSearchKeyUpRegistration != null) {
      freeTextSearchKeyUpRegistration.removeHandler();
    }
    freeTextSearchKeyUpRegistration = freeTextSearch.addKeyUpHandler(new KeyUpHandler() {

      public void onKeyUp(KeyUpEvent event) {
        // Stops key presses in the box from reaching enclosing handlers.
        event.stopPropagation();
        
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
          filterRoot.filterText(freeTextSearch.getText().trim());
        }
      }
    });
  }
  
  /**
   * Gets the screen width.
   * 
   * @return the screen width
   */
  public native static int screenWidth() /*-{
    return Math.max($doc.body.clientWidth, $doc.documentElement.clientWidth);
  }-*/;

  @Override
  public void onFilter(FilterGroup groupID, boolean isSelected) {
    // The group is not forwarded; the listener only receives the selection state.
    selectionListener.onFilter(null, isSelected);
  }

  @Override
  public void onReset() {
    freeTextSearch.setText("");
    filterRoot.reset();
    selectionListener.onReset();
  }

  @Override
  public void onAdvanced() {
    open();
    selectionListener.onAdvanced();
  }

  /**
   * Sets the Filter SelectionListener for this Window.
   * 
   * @param selectionListener
   *          the new Filter SelectionListener for this Window
   */
  public void setFilterSelectionListener(FilterSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  /**
   * Get the Document Search Result from the filter.
   * 
   * @return the Document Search Result from the filter
   * 
   */
  public DocumentSearchResultContainer getDocumentSearchResultContainer() {
    return searchResultContainer;
  }

  /**
   * Get all Filtered Document Table Rows, independent from the patient and its
   * cases.
   * 
   * @return all Filtered Document Table Rows, independent from the patient and
   *         its cases
   * 
   */
  public List<DocumentTableRow> getFilteredDocuments() {
    // Get all documents related to the filter
    boolean isFilterSelected = filterRoot.isFilterSelected();

    // Visible documents are returned while a selection exists or the box holds text. The text is
    // taken as typed, even if it has not been applied yet. null means no filter is active. An
    // empty list means a filter matched no visible document.
    List<DocumentTableRow> allFilterDocument = filterRoot.getFilteredDocuments();
    // Check each document for its Visible flag, only visible documents are kept
    List<DocumentTableRow> visibleDocuments = new ArrayList<DocumentTableRow>();

    for (DocumentTableRow document : allFilterDocument) {
      if (((DocumentClientDto) document.getDto()).isFlagVisibleSet()) {
        visibleDocuments.add(document);
      }
    }

    if (isFilterSelected) {
      return visibleDocuments;
    } else if (!freeTextSearch.getText().isEmpty()) {
      // If there is a free text inserted, then return the visible document as
      // well
      return visibleDocuments;
    }

    return null;
  }

  /**
   * Reset this Filter Panel completly.
   * 
   */
  public void reset() {
    // Both fields are set to null, so the next setSearchResult restores nothing. Until then,
    // methods that use filterRoot or freeTextSearch cannot be called.
    this.clear();
    filterRoot = null;
    freeTextSearch = null;
  }

  /**
   * Changes the Language for this Panel.
   * 
   * @param languageEvent
   *          the Language Event
   * 
   */
  public void onLanguageChange(LanguageEvent languageEvent) {
    // Checks, if the Language Properties are set. The event is stored only when it carries
    // them, so the next rebuild keeps using the last complete one.
    if (languageEvent.getLanguageProperties() == null) {
      return;
    }
    this.languageEvent = languageEvent;

    setTitle(languageEvent.getLanguageProperties().getString(
        "document.search.appc.filter.window.title"));

    // These widgets exist only after setSearchResult found an APPC code, hence each null check.
    if (filterRoot != null) {
      filterRoot.onLanguageChange(languageEvent);
    }

    if (buttonSearch != null) {
      buttonSearch.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.search"));
      buttonSearch.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.search"));
    }

    if (buttonReset != null) {
      buttonReset.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.clear"));
      buttonReset.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.clear"));
    }

    if (buttonExpand != null) {
      buttonExpand.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.expand"));
      buttonExpand.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.expand"));
    }

    if (buttonCollapse != null) {
      buttonCollapse.setText(languageEvent.getLanguageProperties().getString(
          "document.search.filter.collapse"));
      buttonCollapse.setTooltip(languageEvent.getLanguageProperties().getString(
          "document.search.filter.collapse"));
    }
  }

  protected void focusWindow() {
  }

  public SpiritMaterialPopupMenu getContextMenu() {
    // Requires setSearchResult to have built the filter tree.
    return filterRoot.getContextMenu();
  }
}
