/*
 * Shows a collapsible tree of filter groups for a document search result, with one root item under
 * which each configured filter item becomes a FilterGroup. Groups report selection changes back to
 * this root, which re-filters every other group, reapplies any remembered search text and then
 * tells one outer FilterSelectionListener. A popup menu is shared with each group while the groups
 * are built, and it is bracketed by a show-all link and an advanced-filter link.
 * setFilterSelectionListener must be called before any filtering, reset or menu action, because
 * those paths call the outer listener without a null check.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilterItem;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.addins.client.tree.MaterialTree;
import gwt.material.design.addins.client.tree.MaterialTreeItem;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.ui.MaterialLink;

import java.util.ArrayList;
import java.util.List;

public class FilterRoot extends MaterialTree implements FilterSelectionListener, LanguageListener {
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
    protected SpiritGwtLogger logger = clientFactory.getLogger();

    //Search words
    private String oldTextFilter = null;
    /**
     * Current search text, kept so onFilter can reapply it after selection filtering;
     * oldTextFilter holds the text the groups last received, so each group is given both the
     * previous and the new text.
     */
    private String textFilter = null;

    /**
     * Single top-level tree item; every FilterGroup is a child of it, and each group walk below
     * iterates its children list.
     */
    private MaterialTreeItem root = new MaterialTreeItem("Filter");
    /**
     * Original root text, kept as the lookup key for onLanguageChange after the visible text has
     * been replaced.
     */
    private String rootTextKey = null;
    /**
     * Outer listener; null until setFilterSelectionListener is called.
     */
    private FilterSelectionListener selectionListener = null;
    /**
     * Rows passed to setDocuments; onLanguageChange uses their count.
     */
    private List<DocumentTableRow> documents = null;
    /**
     * Menu shared with every group; null when setDocuments got no filter items or no group added
     * an entry to it.
     */
    private SpiritMaterialPopupMenu filterContextMenu = null;

    public FilterRoot(String rootNodeText, DocumentSearchResultFilter documentSearchResultFilter, List<DocumentTableRow> documents) throws Exception {
        super();

        add(root);
        this.root.setText(rootNodeText);
        this.rootTextKey = rootNodeText;
        this.root.setIconType(IconType.REMOVE);
        this.root.setIconSize(IconSize.TINY);
        this.root.setIconColor(Color.BLACK);
        this.root.getIcon().setMarginTop(2d);

        // setDocuments declares throws Exception, so a failure while building a group aborts
        // construction.
        setDocuments(documentSearchResultFilter.getDocumentSearchResultFilterItems(), documents);

        // Clicks on the tree only flip the root icon between ADD and REMOVE; stopPropagation keeps
        // the click from reaching enclosing widgets.
        addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                event.stopPropagation();
                if(root.getIcon().getIconType().equals(IconType.ADD)) {
                    root.setIconType(IconType.REMOVE);
                } else {
                    root.setIconType(IconType.ADD);
                }
            }
        });

    }

    public void setFilterSelectionListener(FilterSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    //Expand all filter groups
    @Override
    public void expand() {
        super.expand();
        // After the tree's own expand, the REMOVE icon is set on the root and on each FilterGroup
        // so the icons match the open state.
        this.root.setIconType(IconType.REMOVE);
        for(Widget widget : root.getChildrenList()) {
            if(widget instanceof FilterGroup) {
                ((FilterGroup) widget).setIconType(IconType.REMOVE);
            }
        }
    }

    //Collapse all filter groups
    public void collapse() {
        // The root keeps its REMOVE icon; each group is collapsed but kept visible with
        // setHide(false) and given the ADD icon, the same state setDocuments gives groups whose
        // item is not open.
        this.root.setIconType(IconType.REMOVE);
        List<Widget> widgets = root.getChildrenList();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                ((FilterGroup)widget).collapse();
                ((FilterGroup)widget).setHide(false);
                ((FilterGroup) widget).setIconType(IconType.ADD);
            }
        }
    }

    public void setDocuments(List<DocumentSearchResultFilterItem> documentSearchResultFilterItems, List<DocumentTableRow> documents) throws Exception {
        // The rows are stored first, so documents is set even when no filter items are given. Each
        // call appends new groups under the root and does not remove existing ones.
        this.documents = documents;

        if(documentSearchResultFilterItems != null) {

            // The menu must exist before the loop because each FilterGroup receives it; if a menu
            // already exists, it is reused.
            filterContextMenu = createContextMenuStart();

            //Add the first level groups to the treeview
            for(DocumentSearchResultFilterItem documentSearchResultFilterItem : documentSearchResultFilterItems) {
                FilterGroup filterGroup = new FilterGroup(documentSearchResultFilterItem, documents, filterContextMenu);
                // Items configured as not open start collapsed with the ADD icon, matching
                // collapse().
                if(!documentSearchResultFilterItem.isOpen()) {
                    filterGroup.collapse();
                    filterGroup.setHide(false);
                    filterGroup.setIconType(IconType.ADD);
                }
                // Groups report to this root, which coordinates the other groups before it
                // notifies the outer listener.
                filterGroup.setFilterSelectionListener(this);
                root.add(filterGroup);
            }

            // The advanced link is appended last.
            filterContextMenu = createContextMenuEnd();
            // A count of 2 means the menu holds only the show-all and advanced links, so no group
            // added an entry and the menu is dropped. For example, three group entries give 5
            // widgets and the menu is kept.
            if(filterContextMenu.getWidgetCount() == 2) {
                filterContextMenu = null;
            }


        }
    }


    /**
     * Called by a group whose selection changed. With groups A, B and C where A changed,
     * filterGroups becomes [B, C], and then B and C each run filter(A, [B, C], isSelected).
     */
    @Override
    public void onFilter(FilterGroup sourceGroup, boolean isSelected) {

        //Filter matching documents by selectedFilterItems of the source group
        List<Widget> widgets = root.getChildrenList();

        List<FilterGroup> filterGroups = new ArrayList<>();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup && !widget.equals(sourceGroup)) {
                filterGroups.add((FilterGroup)widget);
            }
        }

        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup && !widget.equals(sourceGroup)) {
                ((FilterGroup)widget).filter(sourceGroup, filterGroups, isSelected);
            }
        }

        // When the source group has no selection left, it also filters itself with false.
        if(sourceGroup.getSelectedFilter().size() == 0) {
            sourceGroup.filter(sourceGroup, filterGroups, false);
        }

        // Group filtering runs first, and then the remembered search text is applied on top of it.
        if(textFilter != null && !textFilter.isEmpty()) {
            filterText(textFilter);
        }

        // The outer listener always receives null as the source group, not the group that changed.
        selectionListener.onFilter(null, isSelected);
    }

    @Override
    public void onReset() {
        // Forwards to the outer listener; the show-all link in the context menu calls this.
        selectionListener.onReset();
    }

    @Override
    public void onAdvanced() {
        // Forwards to the outer listener; the advanced link in the context menu calls this.
        selectionListener.onAdvanced();
    }


    public void filterText(String textFilter) {
        // textFilter must be non-null because it is compared with equals. Each group gets the
        // previously applied text and the new text, and then the new text becomes the old one for
        // the next call.
        this.textFilter = textFilter;

        List<Widget> widgets = root.getChildrenList();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                ((FilterGroup)widget).filterText(oldTextFilter, textFilter);
            }
        }
        oldTextFilter = textFilter;

        // The outer listener gets true for non-empty text and false for empty text.
        if(textFilter.equals("")) {
            selectionListener.onFilter(null, false);
        } else {
            selectionListener.onFilter(null, true);
        }

        // Clearing the text notifies the listener with false again and then replays onFilter for
        // every group that still has a selection, so selection-based filtering is rebuilt once the
        // text filter is gone.
        if(textFilter.equals("")) {
            selectionListener.onFilter(null, false);
            if(widgets != null) {
                for (Widget widget : widgets) {
                    if (widget instanceof FilterGroup) {
                        if (((FilterGroup) widget).getSelectedFilter().size() != 0) {
                            ((FilterGroup) widget).onFilter(((FilterGroup) widget), true);
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        // Both texts are set to empty strings so onFilter stops reapplying old text. The groups
        // reset themselves, and then the outer listener is told that nothing is filtered.
        textFilter = "";
        oldTextFilter = "";

        List<Widget> widgets = root.getChildrenList();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                ((FilterGroup)widget).reset();
            }
        }


        selectionListener.onFilter(null, false);
    }


    /**
     * Concatenates each group's selection in tree order; duplicates are not removed, and an empty
     * list means nothing is selected.
     */
    public List<FilterItem> getAllSelectedFilters() {
        List<FilterItem> allSelectedFilters = new ArrayList<>();

        List<Widget> widgets = root.getChildrenList();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
               allSelectedFilters.addAll(((FilterGroup)widget).getSelectedFilter());
            }
        }

        return allSelectedFilters;
    }

    /**
     * Every group receives the whole list of selected filters. The textFilter parameter hides the
     * field of the same name.
     */
    public void setFilter(String textFilter, List<FilterItem> allSelectedFilters) {

        List<Widget> widgets = root.getChildrenList();
        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                 ((FilterGroup)widget).setSelectedFilter(allSelectedFilters);
            }
        }


        // Clearing the text first replays the new selections through filterText, and then
        // non-empty search text is applied; a null or empty parameter leaves the text cleared.
        filterText("");
        if(textFilter != null && !textFilter.isEmpty()) {
            filterText(textFilter);
        }
    }


    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if(languageEvent.getLanguageProperties() != null) {
            // The original root text is the lookup key, and the document count is the single
            // argument. documents must be non-null.
            root.setText(languageEvent.getLanguageProperties().getString(rootTextKey,  new String[]{"" + documents.size()}));
        }
    }


    private SpiritMaterialPopupMenu createContextMenuStart() {
        // Creates the menu only when none exists and starts it with the show-all link, so that
        // link is the first entry and any entries added by groups follow it.
        if(filterContextMenu == null) {
            filterContextMenu = new SpiritMaterialPopupMenu();
            filterContextMenu.setHoverable(true);
            filterContextMenu.setTextAlign(TextAlign.LEFT);
            filterContextMenu.getElement().setAttribute("style", "width: auto; overflow: auto;");

            //Show all
            MaterialLink resetLink = new MaterialLink();
            resetLink.setText("Alle Dokumente");
            resetLink.setPadding(12);
            resetLink.setTextColor(Color.BLACK);
            resetLink.setFontSize("12px");
            resetLink.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // stopPropagation keeps the link click from reaching the widgets around the
                    // menu.
                    event.stopPropagation();
                    onReset();
                }
            });
            filterContextMenu.add(resetLink);


        }
        return filterContextMenu;
    }

    private SpiritMaterialPopupMenu createContextMenuEnd() {
        // Does nothing when no menu exists. Otherwise it adds the advanced link, the second fixed
        // entry counted by the check in setDocuments.
        if(filterContextMenu != null) {
            MaterialLink advancedLink = new MaterialLink();
            advancedLink.setText("Erweiterter Filter");
            advancedLink.setPadding(12);
            advancedLink.setTextColor(Color.BLACK);
            advancedLink.setFontSize("12px");
            advancedLink.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    event.stopPropagation();
                    onAdvanced();
                }
            });
            filterContextMenu.add(advancedLink);
        }
        return filterContextMenu;
    }

    public SpiritMaterialPopupMenu getContextMenu() {
        // Null when setDocuments found no group entries for the menu, so callers must check before
        // showing it.
        return filterContextMenu;
    }

    public boolean isFilterSelected() {
        boolean isFilterSelected = false;

        List<Widget> widgets = root.getChildrenList();

        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                // True when any group reports a selection; once one does, the || skips the call on
                // the remaining groups.
                isFilterSelected = (isFilterSelected || ((FilterGroup)widget).isFilterSelected());
            }
        }

        return isFilterSelected;
    }


    /**
     * Merges the rows of all groups and keeps the first row for each DocumentClientDto unique id,
     * in group order; for example, [a, b] and [b, c] give [a, b, c]. Each row's DTO must be a
     * DocumentClientDto, or the cast throws.
     */
    public List<DocumentTableRow> getFilteredDocuments() {
        List<DocumentTableRow> allFilterDocuments = new ArrayList<>();

        //Collect the filtered documents of all groups, without duplicates
        List<Widget> widgets = root.getChildrenList();

        for(Widget widget : widgets) {
            if(widget instanceof FilterGroup) {
                List<DocumentTableRow> filterItemDocuments = ((FilterGroup)widget).getFilteredDocuments();

                for(DocumentTableRow filterItemDocument : filterItemDocuments) {
                    boolean contained = false;
                    for(DocumentTableRow allFilterDocument : allFilterDocuments) {
                        if(((DocumentClientDto)allFilterDocument.getDto()).getUniqueId().equals(((DocumentClientDto)filterItemDocument.getDto()).getUniqueId())) {
                            contained = true;
                        }
                    }

                    if(!contained) {
                        allFilterDocuments.add(filterItemDocument);
                    }
                }

            }
        }

        return allFilterDocuments;
    }
}
