/*
 * Shows a window that builds a filter tree over the rows of a document search result, so the user
 * can narrow them by selected filters or by free text. setSearchResult marks the window for a
 * rebuild. init() then reads the rows, carries the previous filter selection and text over to a
 * fresh FilterRoot, and lays out a text box with search, clear, expand and collapse buttons. The
 * window is the FilterSelectionListener of its FilterRoot and forwards filter, reset and advanced
 * events to the listener set from outside. Language events relabel the title and controls, and a
 * page-wide Ctrl+C handler copies the visible filtered rows while the window is open.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.material.window.SpiritMaterialWindow;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilter;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouping all filters into their own component.
 * 
 */
public class DocumentFilterWindow extends SpiritMaterialWindow implements FilterSelectionListener, LanguageListener {

	/**
	 * Set once init() has built the widgets, and init() returns at once while it is true.
	 * setSearchResult clears it so the next init() rebuilds.
	 */
	private boolean initDone = false;
	private SpiritMaterialIconButton buttonSearch = null;
	private SpiritMaterialIconButton buttonReset = null;
	private SpiritMaterialIconButton buttonExpand = null;
	private SpiritMaterialIconButton buttonCollapse = null;
	private MaterialTextBox freeTextSearch = null;
	private DocumentSearchResultContainer searchResultContainer = null;
	/**
	 * Rows read from the search result container in the last init() and handed to the FilterRoot.
	 */
	private List<DocumentTableRow> documents = null;
	private DocumentSearchResultFilter documentSearchResultFilter = null;
	private FilterSelectionListener selectionListener = null;
	private FilterRoot filterRoot = null;
	/**
	 * Last language event that carried properties. init() reads all its labels from it without a
	 * null check, so it must be set before init() runs.
	 */
	private LanguageEvent languageEvent = null;
	/**
	 * Key-up registration on the current text box, kept so open() can remove it before adding
	 * another.
	 */
	private HandlerRegistration freeTextKeyUpRegistration = null;

	public DocumentFilterWindow(DocumentSearchResultFilter documentSearchResultFilter) {
		this.documentSearchResultFilter = documentSearchResultFilter;
		setMaximizeOnSmall(true);
		// Registers the copy handler once per window instance, on the root panel rather than on
		// the window.
		addCopyHandler();
	}

	public void setFilterSelectionListener(FilterSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public void setSearchResult(DocumentSearchResultContainer searchResultContainer) {
		// Only stores the container and marks the window stale; the widgets are rebuilt on the
		// next init().
		this.searchResultContainer = searchResultContainer;
		initDone = false;
	}

	public void init() throws Exception {

		// Requires setSearchResult to have been called, because searchResultContainer is used
		// below without a null check.
		if (initDone) {
			return;
		}

		MaterialLoader.progress(true);
		List<FilterItem> allSelectedFilters = null;
		String textFilter = null;
		// Store currently selected filters
		if (filterRoot != null) {
			allSelectedFilters = filterRoot.getAllSelectedFilters();
		}
		if (freeTextSearch != null) {
			textFilter = freeTextSearch.getText();
		}
		documents = searchResultContainer.getAllDocumentsTableRows();
		// Removes the old FilterRoot and action row from the window. Their selection and text were
		// captured just above, so the capture must come first.
		clear();

		// Create filter list
		filterRoot = new FilterRoot("document.search.filter.all", documentSearchResultFilter, documents);
		filterRoot.setFilterSelectionListener(this);
		// Gives the new FilterRoot the stored language event at once, so its labels match the
		// window's.
		filterRoot.onLanguageChange(languageEvent);

		// Create search box
		freeTextSearch = new MaterialTextBox();
		freeTextSearch.setMarginTop(0.0);
		freeTextSearch.setMarginRight(0.0);
		freeTextSearch.setPlaceholder(languageEvent.getLanguageProperties().getString("document.search.filter.text.search"));

		MaterialRow rowAction = new MaterialRow();
		rowAction.setClass("themeColorBBorder");
		rowAction.setMarginTop(0.0);
		rowAction.setMarginBottom(0.0);
		rowAction.setPaddingRight(15.0);

		// Columns take small, medium and large widths out of a 12-wide grid. On large screens the
		// text box takes 8 and each of the four buttons takes 1, filling 12. On small and medium
		// screens the text box fills a row and the four buttons take 3 each on the next row.
		MaterialColumn mc1 = new MaterialColumn(12, 12, 8);
		mc1.setPaddingRight(0.0);
		mc1.add(freeTextSearch);

		buttonSearch = new SpiritMaterialIconButton(IconType.SEARCH, SpiritMaterialIconButton.IconButtonType.FILLED);
		buttonSearch.setWaves(WavesType.DEFAULT);
		buttonSearch.setMargin(5.0);
		buttonSearch.setText(languageEvent.getLanguageProperties().getString("document.search.filter.search"));
		buttonSearch.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.search"));
		buttonSearch.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Searches with the trimmed text, so "  x " filters for "x".
				filterRoot.filterText(freeTextSearch.getText().trim());
			}

		});

		MaterialColumn mc2 = new MaterialColumn(3, 3, 1);
		mc2.setPadding(0.0);
		mc2.add(buttonSearch);

		buttonReset = new SpiritMaterialIconButton(IconType.DELETE_SWEEP, SpiritMaterialIconButton.IconButtonType.FILLED);
		buttonReset.setWaves(WavesType.DEFAULT);
		buttonReset.setMargin(5.0);
		buttonReset.setText(languageEvent.getLanguageProperties().getString("document.search.filter.clear"));
		buttonReset.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.clear"));
		buttonReset.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Clearing the text before the tree reset keeps the box and the filter tree in
				// step.
				freeTextSearch.setText("");
				filterRoot.reset();
			}

		});

		MaterialColumn mc3 = new MaterialColumn(3, 3, 1);
		mc3.add(buttonReset);

		buttonExpand = new SpiritMaterialIconButton(IconType.ZOOM_OUT_MAP, SpiritMaterialIconButton.IconButtonType.FILLED);
		buttonExpand.setWaves(WavesType.DEFAULT);
		buttonExpand.setMargin(5.0);
		buttonExpand.setText(languageEvent.getLanguageProperties().getString("document.search.filter.expand"));
		buttonExpand.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.expand"));
		buttonExpand.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				filterRoot.expand();
			}

		});

		MaterialColumn mc4 = new MaterialColumn(3, 3, 1);
		mc4.add(buttonExpand);

		buttonCollapse = new SpiritMaterialIconButton(IconType.VERTICAL_ALIGN_CENTER, SpiritMaterialIconButton.IconButtonType.FILLED);
		buttonCollapse.setWaves(WavesType.DEFAULT);
		buttonCollapse.setMargin(5.0);
		buttonCollapse.setText(languageEvent.getLanguageProperties().getString("document.search.filter.collapse"));
		buttonCollapse.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.collapse"));
		buttonCollapse.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				filterRoot.collapse();
			}

		});

		MaterialColumn mc5 = new MaterialColumn(3, 3, 1);
		mc5.add(buttonCollapse);

		rowAction.add(mc1);
		rowAction.add(mc2);
		rowAction.add(mc3);
		rowAction.add(mc4);
		rowAction.add(mc5);

		Div wrapper = new Div();
		wrapper.add(rowAction);
		wrapper.add(filterRoot);

		add(wrapper);

		// Set already existing filters
		if (allSelectedFilters != null || (textFilter != null && !textFilter.isEmpty())) {
			// Runs when the previous FilterRoot returned a selection list, even with no text, or
			// when text was entered. textFilter may then be null or empty and goes to setFilter as
			// it is.
			freeTextSearch.setText(textFilter);
			filterRoot.setFilter(textFilter, allSelectedFilters);
		}

		initDone = true;
		// The loader is hidden only here, at the end of a full rebuild; the early return above
		// leaves it untouched.
		MaterialLoader.progress(false);
	}

	@Override
	public void open() {

		super.open();

		// init() must have run first, since the handler goes on freeTextSearch. The earlier
		// registration is removed so repeated opens leave one Enter handler instead of one per
		// open.
		if (freeTextKeyUpRegistration != null) {
			freeTextKeyUpRegistration.removeHandler();
		}
		freeTextKeyUpRegistration = freeTextSearch.addKeyUpHandler(new KeyUpHandler() {
			public void onKeyUp(KeyUpEvent event) {
				// Stopping propagation keeps the key-up from reaching enclosing widgets. Key code
				// 13 is Enter, which runs the same trimmed-text search as the search button.
				event.stopPropagation();
				if (event.getNativeEvent().getKeyCode() == 13) {
					filterRoot.filterText(freeTextSearch.getText().trim());
				}
			}
		});
	}

	/**
	 * Returns the browser window's inner width in CSS pixels through JSNI.
	 */
	public static native int screenWidth() /*-{
		return $wnd.innerWidth;
	}-*/;

	@Override
	public void onFilter(FilterGroup group, boolean isSelected) {
		// The group is not forwarded: the outer listener always receives null and only the
		// selection flag.
		selectionListener.onFilter(null, isSelected);
	}

	@Override
	public void onReset() {
		// Clears the text and the filter tree before notifying the outer listener, so that
		// listener sees the reset state.
		freeTextSearch.setText("");
		filterRoot.reset();
		selectionListener.onReset();

	}

	@Override
	public void onAdvanced() {
		// Opens this window before forwarding, so the outer listener runs with the window already
		// open.
		this.open();
		selectionListener.onAdvanced();
	}

	public DocumentSearchResultContainer getDocumentSearchResultContainer() {
		return searchResultContainer;
	}

	/**
	 * @return the visible documents which pass the filter. <code>null</code> if all documents passing the filter are visible
	 */
	public List<DocumentTableRow> getFilteredDocuments() {

		// Keeps the rows from filterRoot's result whose dto has the visible flag set, and tracks
		// whether every row had it. With three rows of which two are visible, those two are
		// returned; with all three visible, or with no rows at all, the result is null. Needs an
		// initialized FilterRoot and rows whose dto is a DocumentClientDto.
		boolean allVisible = true;

		List<DocumentTableRow> allFilterDocument = filterRoot.getFilteredDocuments();
		List<DocumentTableRow> visibleDocuments = new ArrayList<DocumentTableRow>();

		for (DocumentTableRow document : allFilterDocument) {
			allVisible = allVisible && ((DocumentClientDto) document.getDto()).isFlagVisibleSet();

			if (((DocumentClientDto) document.getDto()).isFlagVisibleSet()) {
				visibleDocuments.add(document);
			}
		}

		if (allVisible) {
			return null;
		}

		return visibleDocuments;
	}

	public void reset() {
		// Drops the widgets and the filter tree without clearing initDone. The previous selection
		// is then not carried over, and a later init() rebuilds only after setSearchResult.
		clear();
		filterRoot = null;
		freeTextSearch = null;
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {

		// The event is stored only when it carries properties, so init() keeps using the last
		// complete one.
		if (languageEvent.getLanguageProperties() == null)
			return;
		this.languageEvent = languageEvent;

		// The title is set even before init(); the null checks below cover controls that init()
		// has not created yet.
		setTitle(languageEvent.getLanguageProperties().getString("document.search.filter.window.title"));

		if (filterRoot != null) {
			filterRoot.onLanguageChange(languageEvent);
		}

		if (buttonSearch != null) {
			buttonSearch.setText(languageEvent.getLanguageProperties().getString("document.search.filter.search"));
			buttonSearch.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.search"));
		}

		if (buttonReset != null) {
			buttonReset.setText(languageEvent.getLanguageProperties().getString("document.search.filter.clear"));
			buttonReset.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.clear"));
		}

		if (buttonExpand != null) {
			buttonExpand.setText(languageEvent.getLanguageProperties().getString("document.search.filter.expand"));
			buttonExpand.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.expand"));
		}

		if (buttonCollapse != null) {
			buttonCollapse.setText(languageEvent.getLanguageProperties().getString("document.search.filter.collapse"));
			buttonCollapse.setTooltip(languageEvent.getLanguageProperties().getString("document.search.filter.collapse"));
		}
	}

	protected void focusWindow() {
		// Needs the text box created by init().
		freeTextSearch.setFocus(true);
	}

	public SpiritMaterialPopupMenu getContextMenu() {
		// Delegates to the current FilterRoot, so it is usable only after init().
		return filterRoot.getContextMenu();
	}

	/**
	 * Called from the constructor and registered on the whole page; it copies the filter result
	 * only while this window is open.
	 */
	private void addCopyHandler() {

		// Add hook that catches the system copy by hard key binding (ctrl c) and process the event
		RootPanel.get().addDomHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {

				// Ctrl+C while this window is open
				if (isOpen() && event.isControlKeyDown() && event.getNativeKeyCode() == 67) {
					// Key code 67 is the C key. The check ignores which element has focus, so
					// Ctrl+C anywhere on the page triggers the copy.
					copyFilterResult();
				}
			}
		}, KeyDownEvent.getType());
	}

	private void copyFilterResult() {

		// Nothing to copy before the filters have been created
		if (filterRoot == null) {
			return;
		}

		// Create a little text area
		TextArea copyArea = new TextArea();
		// The area is 1px and hidden, so it can hold the text for selection without showing on
		// screen.
		copyArea.setSize("1px", "1px");
		copyArea.setVisible(false);
		StringBuffer buffer = new StringBuffer();
		List<DocumentTableRow> filteredDocuments = getFilteredDocuments();
		// When all filtered rows are visible, getFilteredDocuments returns null and nothing is
		// copied or announced; the text area is never added.
		if (filteredDocuments == null) {
			return;
		}

		// For each filter result put the toString-line of the dto into the box
		for (DocumentTableRow filteredDocument : filteredDocuments) {
			// Entries are appended directly, with no separator added between them.
			buffer.append(filteredDocument.getDto().toString());
		}

		// Add the box to the document, set focus and select its content,
		// then copy the text to the clipboard
		add(copyArea);
		// The text is set, shown, focused and selected in this order, so the selection covers the
		// whole result before the copy call.
		copyArea.setText(buffer.toString());
		copyArea.setVisible(true);
		copyArea.setFocus(true);
		copyArea.selectAll();

		// The copy itself goes through a page-level JavaScript function; afterwards the area is
		// hidden and removed from the window.
		copyToClipboard(buffer.toString());
		copyArea.setFocus(false);
		copyArea.setVisible(false);

		// Remove the box
		remove(copyArea);

		// Inform the user that the filter result was copied
		MaterialToast.fireToast("Filterergebnis in die Zwischenablage kopiert", 2000);
	}

	/**
	 * Calls a function named copyToClipboard on the host page's window object, which the host page
	 * has to define.
	 */
	public static native void copyToClipboard(String text) /*-{
		$wnd.copyToClipboard(text);
	}-*/;
}
