package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.ConsentTableResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.ConsentUseCaseDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatatable.resources.ConsentUseCaseDataTableResources;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Table with one widget column in which each row object is itself the cell widget.
 */
public class ConsentUseCaseDataTable extends MaterialDataTable<ConsentUseCaseDataTableRow> implements LanguageListener {

    /*--- Static members ---*/

    protected static ConsentTableResources resourcesConsentTable = (ConsentTableResources)GWT.create(ConsentTableResources.class);

    protected static ConsentUseCaseDataTableResources resources = (ConsentUseCaseDataTableResources)GWT.create(ConsentUseCaseDataTableResources.class);

    /*--- Members ---*/

    protected LanguageEvent language;

    protected ActionHandler<ConsentUseCase> handlerOnOpenConsentUseCaseDescription;

    protected List<ConsentUseCaseDataTableRow> dataList;

    protected ListDataSource<ConsentUseCaseDataTableRow> dataSource;

    protected SpiritMaterialDataPager<ConsentUseCaseDataTableRow> pager;

    protected boolean showConsentUseCaseLogo = false;

    /*--- Constructors ---*/

    /**
     * Default constructor
     *
     */
    public ConsentUseCaseDataTable() {
        // The list passed here is kept by reference, and setDataList later clears and refills that
        // same list.
        this(new ArrayList<>(), false);
    }

    /**
     * Constructor for show use case logo
     * @param showConsentUseCaseLogo boolean which indicates if the use case logo should be shown or not
     */
    public ConsentUseCaseDataTable(boolean showConsentUseCaseLogo) {
        this(new ArrayList<>(), showConsentUseCaseLogo);
    }

    /**
     * Constructor with data list parameter
     * @param consentDataList Data list
     * @param showConsentUseCaseLogo boolean which indicates if the use case logo should be shown or not
     */
    public ConsentUseCaseDataTable(List<ConsentUseCaseDataTableRow> consentDataList, boolean showConsentUseCaseLogo) {
        // The language is read once here; rows built by setDataList use it until onLanguageChange
        // replaces it.
        this.language = SpiritGwtApplicationAccess.get().getLanguage();

        this.showConsentUseCaseLogo = showConsentUseCaseLogo;

        resourcesConsentTable.gss().ensureInjected();
        resources.gss().ensureInjected();

        //Add style to the table
        addStyleName(resourcesConsentTable.gss().consentTable());
        addStyleName(resources.gss().consentUseCaseDataTable());

        //Set the table layout as fixed
        getScaffolding().getTable().getElement().getStyle().setProperty("tableLayout", "fixed");

        //Get the data set
        dataList = consentDataList;

        //Init the table
        initTable();

        //Init pager
        initPager();
    }

    /*--- Protected methods ---*/

    protected void initTable() {
        //Init column
        Column<ConsentUseCaseDataTableRow, ?> columnToAdd = new WidgetColumn<ConsentUseCaseDataTableRow, Composite>() {
            @Override
            public Composite getValue(ConsentUseCaseDataTableRow consentDataTableRow) {
                // The row widget is returned as is, so each row instance can be shown in only one
                // cell at a time.
                return consentDataTableRow;
            }
        };
        addColumn(columnToAdd);

        this.setHeight("100%");

        //Set default data
        setRowData(0, dataList);
    }

    protected void initPager() {
    }

    /*--- Public methods ---*/

    /**
     * Getter method for retrieve the Use Case Data Table Row
     * @return Use Case Data Table Row list
     */
    public List<ConsentUseCaseDataTableRow> getConsentUseCaseDataTableRow() {
        return dataList;
    }

    /**
     * Getter method for retrieve the Use Case Data Source
     * @return Use Case Data Source
     */
    public ListDataSource<ConsentUseCaseDataTableRow> getConsentDataSource() {
        return dataSource;
    }

    /**
     * Getter method for retrieve the Pager
     * @return Pager
     */
    public SpiritMaterialDataPager<ConsentUseCaseDataTableRow> getPager() {
        return pager;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        this.language = languageEvent;

        //Update all the Use Case Data Table Rows
        for(RowComponent<ConsentUseCaseDataTableRow> currentRow : getRows())
            currentRow.getData().onLanguageChange(language);

        if(pager != null)
            pager.onLanguageChange(this.language);
    }

    /**
     * Method for refresh the controls of the Consent Data Table
     */
    public void refresh() {
        // The pager stays null unless a subclass assigns it in initPager.
        if(pager != null)
            pager.refresh(dataList.size());
        else {
            // Without a pager the visible range covers the whole list, so every row is shown; for
            // example, 25 use cases give the range 0 to 25.
            setVisibleRange(0, dataList.size());
            setRowData(0, dataList);
        }
    }

    /**
     * Method for set the Use Case data list
     * @param consentUseCases Use Case to parse
     */
    public void setDataList(List<ConsentUseCase> consentUseCases) {
        // The handler is copied into each row as it is built, so changing it later reaches only
        // rows built by the next call. An empty list clears the table.
        List<ConsentUseCaseDataTableRow> listConsentDataRow = new ArrayList<>(0);

        //Iterate for each Use Case parameter
        for(ConsentUseCase currentConsentUseCase : consentUseCases) {
            final ConsentUseCaseDataTableRow consentDataTableRow = new ConsentUseCaseDataTableRow(currentConsentUseCase, language,
                    showConsentUseCaseLogo);

            consentDataTableRow.setHandlerOnOpenConsentUseCaseDescription(handlerOnOpenConsentUseCaseDescription);

            listConsentDataRow.add(consentDataTableRow);
        }

        //Refresh the table
        clearRowsAndCategories(true);

        //Reset the current data list
        dataList.clear();

        //Set the new data list
        dataList.addAll(listConsentDataRow);

        //Refresh the Data Table
        refresh();
    }

    /**
     * Getter method for retrieve the handler on open the use case description
     * @return ActionHandler with use case info
     */
    public ActionHandler<ConsentUseCase> getHandlerOnOpenConsentUseCaseDescription() {
        return handlerOnOpenConsentUseCaseDescription;
    }

    /**
     * Setter method for set the handler on open the use case description
     * @param handlerOnOpenConsentUseCaseDescription ActionHandler with use case info
     */
    public void setHandlerOnOpenConsentUseCaseDescription(ActionHandler<ConsentUseCase> handlerOnOpenConsentUseCaseDescription) {
        this.handlerOnOpenConsentUseCaseDescription = handlerOnOpenConsentUseCaseDescription;
    }

    /*--- Overridden methods ---*/

    @Override
    protected void onLoad() {
        super.onLoad();

        // onLoad runs on every attach, so the header is removed again each time the table is
        // attached.
        removeTableHeader();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for(RowComponent<ConsentUseCaseDataTableRow> currentRow : getRows()) {
            // The row widget's own button state is separate from the RowComponent, so both are
            // updated.
            currentRow.setEnabled(enabled);
            currentRow.getData().setEnabled(enabled);
        }
    }

    /*--- Protected helper methods ---*/

    protected void removeTableHeader() {
        // All three selectors are limited to this table's element.
        JQuery.$(getElement()).find(".top-panel").remove();
        JQuery.$(getElement()).find(".tableFloatingHeaderOriginal").remove();
        JQuery.$(getElement()).children("div").children("table").children("thead").remove();
    }
}
