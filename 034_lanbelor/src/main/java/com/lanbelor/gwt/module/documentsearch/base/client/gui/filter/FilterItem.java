/*
 * Represents one selectable value in a document search result filter tree: a tree item with a
 * checkbox that caches the result rows carrying that value and shows how many of them are visible.
 * Rows are added through addDocument, and checkbox clicks are forwarded to a
 * FilterSelectionListener. filter, filterText and reset show or hide a row by shifting its
 * ehrDocType up or down by 2, guarded by isFlagVisibleSet, and then refresh the count caption and
 * the checkbox's enabled state. matchGroupFilter decides whether a row passes a group: a group
 * with no selection passes every row, otherwise one matching selected item is enough, and the
 * item's data type string picks the comparison.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilterDate;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFilterItem;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.addins.client.tree.MaterialTreeItem;
import gwt.material.design.client.ui.MaterialCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The caption is rebuilt from text plus a count in parentheses whenever rows or visibility change,
 * while label keeps the plain text passed in.
 */
public class FilterItem extends MaterialTreeItem
{
    /**
     * Obtained through GWT deferred binding; the logger field below reads from it during
     * construction, so these two initializers must stay in this order.
     */
    protected ClientFactory clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
    protected SpiritGwtLogger logger = clientFactory.getLogger();

    /**
     * For most data types this is a numeric string parsed with new Integer in matchGroupFilter;
     * for ADDITIONAL and CUSTOMSLOT it is used as a lookup key as it is.
     */
    private String index = null;
    /**
     * Selects the comparison in matchGroupFilter: CODE, CODES, TEXT, ADDITIONAL, CUSTOMSLOT and
     * REFERENCEID match exactly, while INSTITUTION, AUTHOR, DATE and STATUS match by prefix, where
     * a .SS suffix reads from the submission set. Any other value never matches.
     */
    private String dataType = null;
    private boolean isContextMenuAdded = false;
    /**
     * Plain text given at construction, unlike text, which may carry a code prefix.
     */
    private String label = null;
    /**
     * Base for the visible caption; every refresh appends a count, e.g. "Report ( 2 )".
     */
    private String text = null;
    //for date ranges filter ID contains the range (ex.:-604800)
    private String filterID = null;
    //for date ranges code contains the range as well
    private String code = null;
    //caching the list of documents containing the filter
    private List<DocumentTableRow> documents = new ArrayList();
    /**
     * Holds the selection state read by isSelected and isFilterSelected; it is enabled while the
     * item has rows, and after a filter pass only while some of them are visible.
     */
    private MaterialCheckBox checkbox = new MaterialCheckBox();
    /**
     * Must be set before the checkbox is clicked.
     */
    private FilterSelectionListener selectionListener = null;

    public FilterItem()
    {
    }

    /**
     * Builds a date range item with no rows yet. Both filterID and code hold the range string,
     * which matchGroupFilter parses as a signed number of milliseconds relative to now.
     * isContextMenuAdded stays false here.
     */
    public FilterItem(DocumentSearchResultFilterDate date, String index, String dataType) throws Exception
    {
        super(date.getLabel());
        this.index = index;
        this.dataType = dataType;
        this.label = date.getLabel();
        this.text = date.getLabel();
        this.filterID = date.getDateRange();
        this.code = date.getDateRange();
        initCheckBox();

        //as long as filter items have no cached documents, the filter checkbox is disabled
        checkbox.setEnabled(false);
    }

    /**
     * Uses code as both filterID and code.
     */
    public FilterItem(DocumentSearchResultFilterItem documentSearchResultFilterItem, String text, String code, boolean isCodeTextCombine, DocumentTableRow document) throws Exception
    {
        this(documentSearchResultFilterItem, text, code, code, isCodeTextCombine, document);
    }

    /**
     * Reads the index, data type and context menu flag from the configuration item, then caches
     * the first row. addDocument enables the checkbox, and initCheckBox leaves that state
     * untouched.
     */
    public FilterItem(DocumentSearchResultFilterItem documentSearchResultFilterItem, String text, String filterID, String code, boolean isCodeTextCombine, DocumentTableRow document) throws Exception
    {
        super(text);
        this.label = text;
        this.index = documentSearchResultFilterItem.getDtoIndex();
        this.dataType = documentSearchResultFilterItem.getItemType();
        this.isContextMenuAdded = documentSearchResultFilterItem.isContextMenuAdded();

        // Example: code "X1" and text "Report", with both combine flags on, give "X1 - Report". In
        // every other case the text stays plain and the code, which may be null or empty, becomes
        // the tooltip.
        if (isCodeTextCombine && code != null && !code.isEmpty() && documentSearchResultFilterItem.isCodeCombinedDisplay())
            this.text = code + " - " + text;

        else
        {
            this.text = text;
            this.setTooltip(code);
        }

        this.filterID = filterID;
        this.code = code;
        addDocument(document);
        initCheckBox();
    }

    /**
     * Sets up the checkbox representing whether this filter is selected.
     * The checkbox is inserted into the header on load.
     */
    private void initCheckBox()
    {
        // Floats the checkbox left inside the header that onLoad inserts it into.
        checkbox.getElement().setAttribute("style", "float:left;");
        checkbox.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                try
                {
                    /**
                     * keep the click from reaching the tree item header
                     */
                    event.stopPropagation();
                    // Passes null as the first argument and the checkbox state as the second. If
                    // no listener was set, the call throws here and the exception is only logged.
                    selectionListener.onFilter(null, isSelected());
                }
                catch (Exception e)
                {
                    GWT.log("FilterItem.checkbox.onClick()", e);
                }
            }
        });

        // Stops clicks anywhere on the item from bubbling further up the DOM.
        addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                event.stopPropagation();
            }
        });
    }

    public String getIndex()
    {
        return index;
    }

    public String getDataType()
    {
        return dataType;
    }

    /**
     * Differs from code only when the six-argument constructor is given different values for the
     * two.
     */
    public String getFilterID()
    {
        return filterID;
    }

    public String getCode()
    {
        return code;
    }

    public void setFilterSelectionListener(FilterSelectionListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    /**
     * Sets the checkbox value directly, so the click handler and the listener are not triggered.
     */
    public void setSelected(boolean isSelected)
    {
        checkbox.setValue(isSelected);
    }

    public boolean isSelected()
    {
        return checkbox.getValue();
    }

    /**
     * Scans every cached row and compares DTO unique ids, so adding the same row twice caches it
     * once. The caption then shows the total cached count, not the visible count; e.g. three
     * distinct rows give "Report ( 3 )".
     */
    public void addDocument(DocumentTableRow document)
    {
        //adding a document enables the filter checkbox
        checkbox.setEnabled(true);

        //only cache documents that are not yet contained
        boolean isNewDocument = true;
        for (DocumentTableRow documentListItem : documents)
        {
            if (documentListItem.getDto().getUniqueId().equals(document.getDto().getUniqueId()))
                isNewDocument = false;
        }

        if (isNewDocument)
            documents.add(document);

        this.setText(text + " ( " + documents.size() + " )");
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        // Runs on each attach and puts the checkbox first in the header, ahead of the text.
        getDivHeader().insert(checkbox, 0);
    }

    /**
     * for each of the cached filter documents, apply all filter groups on this document
     *
     * @param sourceGroup   the source group of this filter item
     * @param filterGroups  any other selected filter groups like parent and SS filters
     * @param isSelected    flag if this item was turned on
     */
    public void filter(FilterGroup sourceGroup, List<FilterGroup> filterGroups, boolean isSelected)
    {
        // Each cached row must pass the source group and every group in filterGroups. Because &&
        // short-circuits, later groups are not evaluated once a row has failed.
        for (DocumentTableRow document : documents)
        {
            boolean isFilterMatched = matchGroupFilter(document, sourceGroup);

            for (FilterGroup filterGroup : filterGroups)
                isFilterMatched = isFilterMatched && matchGroupFilter(document, filterGroup);

            if (!isFilterMatched)
            {
                // The isFlagVisibleSet guard keeps the shift from stacking: a hidden row is not
                // shifted down again, and a visible row is not shifted up again.
                if (document.getDto().isFlagVisibleSet())
                    document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() - 2);
            }

            else
            {
                if (!document.getDto().isFlagVisibleSet())
                    document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() + 2);
            }

            // Runs for every row, matched or not.
            document.setTreeOpenCloseVisible(false);
        }

        // The caption and enabled state follow the visible count, so an item whose rows are all
        // hidden by other groups cannot be checked.
        int visibleDocumentCount = getVisibleDocumentCount();
        this.setText(text + " ( " + visibleDocumentCount + " )");

        if (visibleDocumentCount == 0)
            checkbox.setEnabled(false);
        else
            checkbox.setEnabled(true);
    }

    public void filterText(String oldTextFilter, String textFilter)
    {
        // An empty filter restores every hidden cached row and shows its tree toggle. textFilter
        // must not be null, since equals is called on it.
        if (textFilter.equals(""))
        {
            for (DocumentTableRow document : documents)
            {
                if (!document.getDto().isFlagVisibleSet())
                {
                    document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() + 2);
                    document.setTreeOpenCloseVisible(true);
                }
            }
        }

        else
        {
            //remove old text filter
            if (oldTextFilter != null && !oldTextFilter.isEmpty())
            {
                // Undo pass: rows that failed the previous text and are still hidden are shifted
                // back up by 2 before the new text is applied.
                for (DocumentTableRow document : documents)
                {
                    // Matching is a case-insensitive substring search, first on the DTO's toString
                    // and then on the String and IHEClassificationClientDto values of the
                    // additional data map.
                    boolean isFilterMatched = document.getDto().toString().toLowerCase().contains(oldTextFilter.toLowerCase());

                    if (!isFilterMatched)
                    {
                        HashMap additionalDataMap = document.getDto().getAdditionalData();

                        if (additionalDataMap != null)
                        {
                            Iterator it = additionalDataMap.values().iterator();
                            while (it.hasNext())
                            {
                                Object additionalDataObject = it.next();

                                if (additionalDataObject instanceof String)
                                {
                                    if (((String) additionalDataObject).toLowerCase().contains(oldTextFilter.toLowerCase()))
                                        isFilterMatched = true;
                                }

                                else if (additionalDataObject instanceof IHEClassificationClientDto)
                                {
                                    IHEClassificationClientDto data = (IHEClassificationClientDto) additionalDataObject;
                                    if (data != null && data.toString().toLowerCase().contains(oldTextFilter.toLowerCase()))
                                        isFilterMatched = true;
                                }
                            }
                        }
                    }

                    if (!isFilterMatched)
                    {
                        if (!document.getDto().isFlagVisibleSet())
                            document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() + 2);
                    }
                }
            }

            // Apply pass: rows that fail the new text and are currently visible are hidden by
            // subtracting 2.
            for (DocumentTableRow document : documents)
            {
                boolean isFilterMatched = document.getDto().toString().toLowerCase().contains(textFilter.toLowerCase());

                if (!isFilterMatched)
                {
                    HashMap additionalDataMap = document.getDto().getAdditionalData();

                    if (additionalDataMap != null)
                    {
                        Iterator it = additionalDataMap.values().iterator();
                        while (it.hasNext())
                        {
                            Object additionalDataObject = it.next();

                            if (additionalDataObject instanceof String)
                            {
                                if (((String) additionalDataObject).toLowerCase().contains(textFilter.toLowerCase()))
                                    isFilterMatched = true;
                            }

                            else if (additionalDataObject instanceof IHEClassificationClientDto)
                            {
                                IHEClassificationClientDto data = (IHEClassificationClientDto) additionalDataObject;
                                if (data != null && data.toString().toLowerCase().contains(textFilter.toLowerCase()))
                                    isFilterMatched = true;
                            }
                        }
                    }
                }

                if (!isFilterMatched)
                {
                    if (document.getDto().isFlagVisibleSet())
                        document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() - 2);
                }

                else
                {
                    if (!document.getDto().isFlagVisibleSet())
                    {
                    }
                }

                // While a text filter is set, tree toggles are hidden for every row; only the
                // empty-filter branch and reset show them again.
                document.setTreeOpenCloseVisible(false);
            }
        }

        int visibleDocumentCount = getVisibleDocumentCount();
        this.setText(text + " ( " + visibleDocumentCount + " )");

        if (visibleDocumentCount == 0)
            checkbox.setEnabled(false);
        else
            checkbox.setEnabled(true);
    }

    /**
     * Shows every hidden cached row, whichever filter hid it, then unchecks the item without
     * notifying the listener and recomputes the caption.
     */
    public void reset()
    {
        for (DocumentTableRow document : documents)
        {
            if (!document.getDto().isFlagVisibleSet())
            {
                document.getDto().setEhrDocType(document.getDto().getEhrDocTypeIntValue() + 2);
                document.setTreeOpenCloseVisible(true);
            }
        }

        //uncheck this filter item
        checkbox.setValue(false);

        int visibleDocumentCount = getVisibleDocumentCount();
        this.setText(text + " ( " + visibleDocumentCount + " )");

        if (visibleDocumentCount == 0)
            checkbox.setEnabled(false);
        else
            checkbox.setEnabled(true);
    }

    public int getVisibleDocumentCount()
    {
        // Counts cached rows whose visible flag is set. The flag lives on the row's DTO, so the
        // count reflects whatever last changed that DTO.
        int visibleDocumentCount = 0;

        for (DocumentTableRow document : documents)
        {
            if (document.getDto().isFlagVisibleSet())
                visibleDocumentCount++;
        }

        return visibleDocumentCount;
    }

    /**
     * check if the given document passes the given filter group
     *
     * @param document  the document to test
     * @param filterGroup   the filter group containing the selected filter items
     * @return true if no filter is selected in the group or one selected filter item matches
     */
    private boolean matchGroupFilter(DocumentTableRow document, FilterGroup filterGroup)
    {
        List<FilterItem> filterItems = filterGroup.getSelectedFilter();

        //if no filter of the group is selected, the document passes
        if (filterItems.size() == 0)
            return true;

        /**
         * a document will match the FilterGroup if one of its Filter Items is satisfied
         * if more than one filter item exist in the FilterGroup only one must be satisfied
         */
        for (FilterItem filterItem : filterItems)
        {
            // Selected items are tried in turn and the first match returns true, so within a group
            // the items are alternatives.
            String filterIndex = filterItem.getIndex();
            String dataType = filterItem.getDataType();
            String filterCode = filterItem.getCode();

            /**
             * data type CODE: the search index of a single code and the filter fits with the code
             * return true on match
             */
            if (dataType.equals("CODE"))
            {
                // filterIndex must parse as an integer. The child value at that index is cast to a
                // single classification, and its node representation is compared exactly with the
                // code.
                IHEClassificationClientDto data = (IHEClassificationClientDto) document.getDto().getChildParent(new Integer(filterIndex));
                if (data != null && data.getNodeRepresentation().equals(filterCode))
                    return true;
            }

            else if (dataType.equals("CODES"))
            {
                // Same lookup, but here the value is a list and any element that matches is
                // enough.
                ArrayList<IHEClassificationClientDto> datas = (ArrayList<IHEClassificationClientDto>) document.getDto().getChildParent(new Integer(filterIndex));

                if (datas != null)
                {
                    for (IHEClassificationClientDto data : datas)
                    {
                        if (data.getNodeRepresentation().equals(filterCode))
                            return true;
                    }
                }
            }

            /**
             * data type INSTITUTION/AUTHOR: the filter fits with the name/institution of the first author
             * return true on match
             */
            else if (dataType.startsWith("INSTITUTION"))
            {
                ArrayList<AuthorMetadataClientDto> authors = null;

                // INSTITUTION.SS reads the submission set's authors and finds no match when there
                // is no submission set; any other INSTITUTION type reads the document's own
                // authors. Only the first institution of the first author is compared.
                if (dataType.equals("INSTITUTION.SS"))
                {
                    if (document.getDto().getSubmissionSet() != null)
                        authors = document.getDto().getSubmissionSet().getAuthor();
                }

                else
                    authors = document.getDto().getAuthor();

                if (authors != null && authors.size() != 0)
                {
                    ArrayList<String> institutions = authors.get(0).getInstitution();

                    if (institutions != null && institutions.size() != 0 && institutions.get(0).equals(filterCode))
                        return true;
                }
            }

            else if (dataType.startsWith("AUTHOR"))
            {
                ArrayList<AuthorMetadataClientDto> authors = null;

                // Same source choice as for institutions, but the first author's person string is
                // compared.
                if (dataType.equals("AUTHOR.SS"))
                {
                    if (document.getDto().getSubmissionSet() != null)
                        authors = document.getDto().getSubmissionSet().getAuthor();
                }

                else
                    authors = document.getDto().getAuthor();

                if (authors != null && authors.size() != 0)
                {
                    String person = authors.get(0).getPerson();

                    if (person != null && person.equals(filterCode))
                        return true;
                }
            }

            /**
             * data type ADDITIONAL: the filter fits with additional metadata of the document
             * return true on match
             */
            else if (dataType.equals("ADDITIONAL"))
            {
                // Looked up by the raw index string.
                Object additionalValue = document.getDto().getAdditionalData(filterIndex);

                // A Boolean value is returned as it is, so a false value ends the group check at
                // once without trying later selected items. A List matches only through its first
                // element.
                if (additionalValue != null)
                {
                    // A String matches by case-sensitive substring; e.g. the value "abc" matches
                    // the code "b".
                    if (additionalValue instanceof String)
                    {
                        if (((String) additionalValue).contains(filterCode))
                            return true;
                    }

                    else if (additionalValue instanceof Boolean)
                        return (Boolean) additionalValue;

                    else if (additionalValue instanceof List)
                    {
                        List data = (List) additionalValue;
                        if (data != null && !data.isEmpty() && data.get(0).equals(filterCode))
                            return true;
                    }
                }
            }

            /**
             * data type CUSTOMSLOT: the filter code fits with one of the custom Slots values
             * return true on match
             */
            else if (dataType.equals("CUSTOMSLOT"))
            {
                // Every value stored under the slot key is compared exactly with the code.
                List<String> customSlotValues = document.getDto().getCustomSlotMap(filterIndex);

                if (customSlotValues != null)
                {
                    for (String customSlotValue : customSlotValues)
                    {
                        if (customSlotValue.equals(filterCode))
                            return true;
                    }
                }
            }

            /**
             * data type REFERENCEID: a referenceId of the document matches the filter code
             * in its first and fifth '^' separated component
             */
            else if (dataType.equals("REFERENCEID"))
            {
                List<String> referenceIdList = document.getDto().getReferenceIdList();

                if (referenceIdList != null)
                {
                    for (String referenceId : referenceIdList)
                    {
                        // Example: "A^x^y^z^B" and the code "A^p^q^r^B" match because components 0
                        // and 4 agree. split drops trailing empty components, so "A^x^y^z^" yields
                        // four parts and can never match.
                        String[] parts = referenceId.split("\\^");
                        String[] filterParts = filterCode.split("\\^");
                        if (parts.length >= 5 && filterParts.length >= 5 && parts[0].equals(filterParts[0]) && parts[4].equals(filterParts[4]))
                        {
                            return true;
                        }
                    }
                }
            }

            /**
             * data type TEXT: the filter fits with the given entry
             * return true on match
             */
            else if (dataType.equals("TEXT"))
            {
                //request data from Dto
                String data = (String) document.getDto().getDtoValue(new Integer(filterIndex));
                // The DTO value at the parsed index is cast to String and compared exactly.
                if (data != null && data.equals(filterCode))
                    return true;
            }

            /**
             * data type DATE: the date string is parsed and matched with the given criteria (time)
             * return true on match
             */
            else if (dataType.startsWith("DATE"))
            {
                String data = null;

                // DATE.SS reads the value from the submission set; other DATE types read it from
                // the document.
                if (dataType.equals("DATE.SS"))
                {
                    if (document.getDto().getSubmissionSet() != null)
                        data = (String) document.getDto().getSubmissionSet().getDtoValue(new Integer(filterIndex));
                }

                else
                    data = (String) document.getDto().getDtoValue(new Integer(filterIndex));

                if (data != null && data.length() != 0)
                {
                    // The code is parsed with new Long, so it must be a signed integer taken as
                    // milliseconds; a non-numeric code throws NumberFormatException.
                    long today = System.currentTimeMillis();
                    long creationTime = DateTimeFormater.parseDateString(data).getTime();

                    /**
                     * negative filterCode: the date must lie before now plus this offset
                     */
                    if (filterCode.startsWith("-"))
                    {
                        // Example: now 1,000,000 and code "-400" give a cutoff of 999,600, so a
                        // date at 999,000 matches and one at 999,800 does not.
                        long dateRange = today + new Long(filterCode);
                        if (creationTime < dateRange)
                            return true;
                    }

                    /**
                     * positive filterCode: the date must lie after now minus this offset
                     */
                    else
                    {
                        // Example: now 1,000,000 and code "400" give a cutoff of 999,600, so only
                        // dates later than that match.
                        long dateRange = today - new Long(filterCode);
                        if (creationTime > dateRange)
                            return true;
                    }
                }
            }

            /**
             * data type STATUS: the status string is matched with the given criteria (status code)
             * return true on match
             */
            else if (dataType.startsWith("STATUS"))
            {
                //request data from Dto
                String data = null;

                // STATUS.SS reads from the submission set and other STATUS types from the
                // document; the string must equal the code exactly.
                if (dataType.equals("STATUS.SS"))
                {
                    if (document.getDto().getSubmissionSet() != null)
                        data = (String) document.getDto().getSubmissionSet().getDtoValue(new Integer(filterIndex));
                }

                else
                    data = (String) document.getDto().getDtoValue(new Integer(filterIndex));

                if (data != null && data.equals(filterCode))
                    return true;
            }
        }

        //return false if no criteria was matched
        return false;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * Same checkbox read as isSelected.
     */
    public boolean isFilterSelected()
    {
        return checkbox.getValue();
    }

    /**
     * Returns the cached list itself, so changes made by a caller alter this item's cache and its
     * counts.
     */
    public List<DocumentTableRow> getFilteredDocuments()
    {
        return documents;
    }

    /**
     * Copied from the configuration item; false for date range items.
     */
    public boolean isContextMenuAdded()
    {
        return isContextMenuAdded;
    }
}
