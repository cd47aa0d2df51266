/*
 * Shows health-care providers as a multi-select GWT Material table, one widget row per provider in
 * a single widget column, and reports each selection change to add or remove callbacks.
 * setDataList wraps each provider in a row, refills the shared dataList and calls refresh, which
 * either passes the new size to a pager or shows every row directly. Language and enabled-state
 * changes are pushed into each current row, and language also into the pager. preSelectHcpRows
 * matches providers to rendered rows by key, and the header elements are stripped from the DOM
 * when the table loads.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcptable;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.ConsentTableResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.ConsentHcpDataTableRow;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.SelectionType;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.data.events.RowSelectEvent;
import gwt.material.design.client.data.events.RowSelectHandler;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConsentHcpDataTable extends MaterialDataTable<ConsentHcpDataTableRow> implements LanguageListener {

    /**
     * Shared by all instances; the constructor injects its stylesheet before adding the table
     * style name.
     */
    protected static ConsentTableResources resourcesConsentTable = GWT.create(ConsentTableResources.class);

    protected LanguageEvent language;

    protected List<ConsentHcpDataTableRow> dataList;
    /**
     * Stays null unless a subclass assigns it; refresh and onLanguageChange check the pager for
     * null.
     */
    protected ListDataSource<ConsentHcpDataTableRow> dataSource;
    protected SpiritMaterialDataPager<ConsentHcpDataTableRow> pager;

    protected ActionHandler<ConsentHcpDataTableRow> handlerOnAdd;
    protected ActionHandler<ConsentHcpDataTableRow> handlerOnRemove;

    /**
     * Fixed at construction and passed to every row that setDataList creates.
     */
    protected boolean showHcpLogo = false;

    public ConsentHcpDataTable(){
        this(new ArrayList<ConsentHcpDataTableRow>(), false);
    }

    public ConsentHcpDataTable(boolean showHcpLogo){
        this(new ArrayList<ConsentHcpDataTableRow>(), showHcpLogo);
    }

    /**
     * The list is kept by reference, so setDataList later clears and refills the caller's list.
     */
    public ConsentHcpDataTable(List<ConsentHcpDataTableRow> consentDataList, boolean showHcpLogo){
        super();

        language = SpiritGwtApplicationAccess.get().getLanguage();
        dataList = consentDataList;

        this.showHcpLogo = showHcpLogo;
        resourcesConsentTable.gss().ensureInjected();

        addStyleName(resourcesConsentTable.gss().consentTable());
        initTable();
        initPager();

        // Called last so that a pager created in initPager also gets the current language.
        onLanguageChange(language);
    }

    protected void initTable(){

        setSelectionType(SelectionType.MULTIPLE);
        // Each row model is itself a Composite and is used directly as the cell widget.
        Column<ConsentHcpDataTableRow,?> columnToAdd = new WidgetColumn<ConsentHcpDataTableRow, Composite>(){
            @Override
            public Composite getValue(ConsentHcpDataTableRow consentDataTableRow){
                return consentDataTableRow;
            }
        };
        addColumn(columnToAdd);

        addRowSelectHandler(new RowSelectHandler<ConsentHcpDataTableRow>() {
            @Override
            public void onRowSelect(RowSelectEvent<ConsentHcpDataTableRow> event) {
                // The selection is read after the event, so a model found in the selected list was
                // just selected and goes to handlerOnAdd; otherwise it was deselected and goes to
                // handlerOnRemove.
                boolean isSelect = getSelectedRowModels(false).contains(event.getModel());

                ConsentHcpDataTableRow row = event.getModel();

                if(isSelect) {
                    if (handlerOnAdd != null) {
                        handlerOnAdd.onAction(event.getModel());
                    }
                } else{
                    if (handlerOnRemove != null) {
                        handlerOnRemove.onAction(event.getModel());
                    }
                }
            }
        });
        setHeight("100%");

        // With the default empty list the table starts with no rows.
        setRowData(0, dataList);
    }

    // No pager by default; subclasses may set one up.
    protected void initPager(){
    }

    public List<ConsentHcpDataTableRow> getConsentHcpDataTableRow(){
        return dataList;
    }

    public ListDataSource<ConsentHcpDataTableRow> getConsentDataSource(){
        return dataSource;
    }

    public SpiritMaterialDataPager<ConsentHcpDataTableRow> getPager(){
        return pager;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {

        this.language = languageEvent;

        // Only rows returned by getRows are updated; rows made later by setDataList take the
        // stored language in their constructor.
        for(RowComponent<ConsentHcpDataTableRow> currentRow : getRows()){
            currentRow.getData().onLanguageChange(languageEvent);
        }

        if(pager != null) {
            pager.onLanguageChange(languageEvent);
        }
    }

    public void refresh(){
        if(pager != null){
            // The pager gets the total count, for example 25 providers gives pager.refresh(25).
            pager.refresh(dataList.size());
        }else{
            // Without a pager the visible range covers every row, so 25 rows give range 0 to 25
            // and no paging.
            setVisibleRange(0, dataList.size());
            setRowData(0, dataList);
        }
    }

    public void setDataList(List<HealthCareProvider> healthCareProviders){
        List<ConsentHcpDataTableRow> listConsentDataRow = new ArrayList<>(0);

        for(HealthCareProvider currentHealthCareProvider : healthCareProviders){
            ConsentHcpDataTableRow consentDataTableRow = new ConsentHcpDataTableRow(currentHealthCareProvider, language, showHcpLogo);
            // Rows get only the add handler as it is set at this moment, so setHandlerOnAdd must
            // come before setDataList for the rows to receive it.
            consentDataTableRow.setHandlerOnAdd(handlerOnAdd);
            listConsentDataRow.add(consentDataTableRow);
        }

        // Old rows are cleared, then dataList is refilled in place so the reference returned by
        // getConsentHcpDataTableRow stays current.
        clearRowsAndCategories(true);
        dataList.clear();
        dataList.addAll(listConsentDataRow);

        refresh();
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        removeTableHeader();
    }

    // Removes the table's top panel and column header elements from the DOM.
    protected void removeTableHeader(){

        // These selectors search only within this table, so other tables on the page keep theirs.
        JQuery.$(getElement()).find(".top-panel").remove();
        JQuery.$(getElement()).find(".tableFloatingHeaderOriginal").remove();

        // Following only direct children, div then table then thead, leaves the heads of any
        // tables nested inside row widgets in place.
        JQuery.$(getElement()).children("div").children("table").children("thead").remove();
    }

    public void preSelectHcpRows(List<HealthCareProvider> healthCareProviderToSelect){
        if(healthCareProviderToSelect == null || healthCareProviderToSelect.isEmpty()){
            return;
        }

        // Matched providers are removed from this copy, so the caller's list is left unchanged.
        List<HealthCareProvider> temphealthCareProviderToSelect = new ArrayList<>(0);
        temphealthCareProviderToSelect.addAll(healthCareProviderToSelect);
        Iterator<HealthCareProvider> iteratorHcpToSelect = temphealthCareProviderToSelect.iterator();

        // Each matched row is removed from this copy so it cannot match a second provider. For
        // providers A and B and rows A, B, C, A takes row A and B then searches only B and C.
        // Providers with no matching row are skipped.
        List<RowComponent<ConsentHcpDataTableRow>> tempListRows = new ArrayList<>(getRows());

        while(iteratorHcpToSelect.hasNext()){
            HealthCareProvider currentHealthCareProvider = iteratorHcpToSelect.next();
            Iterator<RowComponent<ConsentHcpDataTableRow>> iteratorRows = tempListRows.iterator();
            while(iteratorRows.hasNext()) {
                RowComponent<ConsentHcpDataTableRow> currentRow = iteratorRows.next();
                if (currentRow.getData().getData().getKey().equals(currentHealthCareProvider.getKey())) {
                    selectRow(currentRow.getWidget().getElement(), false);
                    iteratorHcpToSelect.remove();
                    iteratorRows.remove();
                    break;
                }
            }
        }
    }

    /**
     * Used by the row select handler and by rows that setDataList creates afterwards.
     */
    public void setHandlerOnAdd(final ActionHandler<ConsentHcpDataTableRow> handlerOnAdd) {
        this.handlerOnAdd = handlerOnAdd;
    }

    public void setHandlerOnRemove(final ActionHandler<ConsentHcpDataTableRow> handlerOnRemove) {
        this.handlerOnRemove = handlerOnRemove;
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        for(RowComponent<ConsentHcpDataTableRow> currentRow : getRows()){
            currentRow.setEnabled(enabled);
        }
    }
}
