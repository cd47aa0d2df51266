/*
 * Shows health care providers as a single-column Material data table, where each row is its own
 * widget and the column renders that widget directly. setDataList wraps each provider in a row
 * that shares one remove handler, then refills dataList in place. refresh pushes that list to the
 * table, or to the pager when one is set. Removing a row edits the same list, redraws, and reports
 * the remaining providers to the optional data-change handler. Language changes go to each
 * rendered row and to the pager, and header elements are stripped from the DOM once the table is
 * loaded.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.table.SpiritMaterialDataPager;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.ConsentTableResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow.ConsentDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable.resources.ConsentDataTableResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasepanel.ConsentUseCasePanelSettings;

import gwt.material.design.client.data.ListDataSource;
import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.table.MaterialDataTable;
import gwt.material.design.client.ui.table.cell.Column;
import gwt.material.design.client.ui.table.cell.WidgetColumn;
import gwt.material.design.jquery.client.api.JQuery;

import java.util.ArrayList;
import java.util.List;

public class ConsentDataTable extends MaterialDataTable<ConsentDataTableRow> implements LanguageListener
    {
    protected static ConsentTableResources resourcesConsentTable = GWT.create ( ConsentTableResources.class );
    protected static ConsentDataTableResources resources = GWT.create ( ConsentDataTableResources.class );

    protected LanguageEvent language;
    
    /**
     * This is the list passed in at construction, and it is changed in place by setDataList and by
     * row removal, so any caller holding the same list sees those changes.
     */
    protected List<ConsentDataTableRow> dataList;

    protected ListDataSource<ConsentDataTableRow> dataSource;
    
    protected SpiritMaterialDataPager<ConsentDataTableRow> pager;

    protected ActionHandler<ConsentDataTableRow> handlerOnRemove;

    protected ActionHandler<List<HealthCareProvider>> handlerOnTableDataChange;

    protected ConsentUseCasePanelSettings consentUseCasePanelSettings;
    
    public ConsentDataTable ()
	{
	this ( new ArrayList<ConsentDataTableRow> () );
	}

    public ConsentDataTable ( List<ConsentDataTableRow> consentDataList )
	{
	this ( consentDataList , new ConsentUseCasePanelSettings () );
	}

    public ConsentDataTable ( ConsentUseCasePanelSettings consentUseCasePanelSettings )
	{
	this ( new ArrayList<ConsentDataTableRow> () , consentUseCasePanelSettings );
	}

    /**
     * dataList has to be assigned before initTable, because initTable renders it straight away.
     * Rows passed in here do not get handlerOnRemove attached; only rows built by setDataList do.
     */
    public ConsentDataTable ( List<ConsentDataTableRow> consentDataList , ConsentUseCasePanelSettings consentUseCasePanelSettings )
	{
	// Css Style inject
	resourcesConsentTable.gss ().ensureInjected ();
	resources.gss ().ensureInjected ();

	addStyleName ( resourcesConsentTable.gss ().consentTable () );
	addStyleName ( resources.gss ().consentDataTable () );

	language = SpiritGwtApplicationAccess.get ().getLanguage ();

	this.consentUseCasePanelSettings = consentUseCasePanelSettings;
	
	// Every row created in setDataList shares this handler. For a non-null row it removes the row
	// from dataList by equals, redraws, reports the remaining providers and shows a localized
	// toast; a null row is ignored.
	handlerOnRemove = new ActionHandler<ConsentDataTableRow> ()
	    {
	    @Override
	    public void onAction( final ConsentDataTableRow actionObject )
		{
		if ( actionObject != null )
		    {
		    dataList.remove ( actionObject );

		    refresh ();

		    if ( handlerOnTableDataChange != null )
			handlerOnTableDataChange.onAction ( getConsentDataListValues () );

		    MaterialToast.fireToast ( language.getLanguageProperties ().getString ( "ModuleConsentManagement.hcp.removed" ) );
		    }
		}
	    };
	
	dataList = consentDataList;
	
	initTable ();
	initPager ();
	}
    
    protected void initTable ()
	{
	// The column value is the row composite itself, so each row's own widget fills the single
	// column.
	final Column<ConsentDataTableRow , ?> columnToAdd = new WidgetColumn<ConsentDataTableRow , Composite> ()
	    {
	    @Override
	    public Composite getValue(final ConsentDataTableRow consentDataTableRow )
		{
		return consentDataTableRow;
		}
	    };

	addColumn ( columnToAdd );

	setHeight ( "100%" );

	setRowData ( 0 , dataList );
	}

    protected void initPager ()
	{
	}

    public List<ConsentDataTableRow> getConsentDataList ()
	{
	return dataList;
	}

    /**
     * Builds a new list holding each row's provider in table order; it returns an empty list, not
     * null, when dataList is null.
     */
    public List<HealthCareProvider> getConsentDataListValues ()
	{
	final List<HealthCareProvider> dataListValues = new ArrayList<> ( 0 );
	
	if ( dataList != null )
	    for ( ConsentDataTableRow currentDataTableRow : dataList )
		dataListValues.add ( currentDataTableRow.getData () );
	
	return dataListValues;
	}

    public ListDataSource<ConsentDataTableRow> getConsentDataSource ()
	{
	return dataSource;
	}

    public SpiritMaterialDataPager<ConsentDataTableRow> getPager ()
	{
	return pager;
	}

    @Override
    public void onLanguageChange ( LanguageEvent languageEvent )
	{
	language = languageEvent;

	// Goes over the rows currently rendered by the table, not over dataList.
	for ( RowComponent<ConsentDataTableRow> currentRow : getRows () )
	    currentRow.getData ().onLanguageChange ( languageEvent );
	
	if ( pager != null )
	    pager.onLanguageChange ( languageEvent );
	}
    
    /**
     * With a pager, only the row count is passed on and the pager decides what to show. Without
     * one, the visible range is widened to the whole list, so for 12 rows the range is 0 to 12 and
     * all 12 render at once.
     */
    public void refresh ()
	{
	if ( pager != null )
	    pager.refresh ( dataList.size () );
	else
	    {
	    setVisibleRange ( 0 , dataList.size () );
	    
	    setRowData ( 0 , dataList );
	    }
	}

    /**
     * Rows are built first, then the table is cleared and dataList is refilled in place, so
     * references returned by getConsentDataList stay current. An empty input clears the table and
     * still notifies the handler with an empty list, while a null input fails in the loop.
     */
    public void setDataList ( final List<HealthCareProvider> healthCareProviders )
	{
	List<ConsentDataTableRow> listConsentDataRow = new ArrayList<> ( 0 );
	
	for ( HealthCareProvider currentHealthCareProvider : healthCareProviders )
	    {
	    ConsentDataTableRow consentDataTableRow = new ConsentDataTableRow ( currentHealthCareProvider , language , consentUseCasePanelSettings );
	    consentDataTableRow.setHandlerOnRemove ( handlerOnRemove );
	    
	    listConsentDataRow.add ( consentDataTableRow );
	    }
	
	clearRowsAndCategories ( true );
	    
	dataList.clear ();
	dataList.addAll ( listConsentDataRow );
	
	refresh ();
	
	if ( handlerOnTableDataChange != null )
	    handlerOnTableDataChange.onAction ( getConsentDataListValues () );
	}
    
    @Override
    protected void onLoad ()
	{
	super.onLoad ();
	
	// This runs after attach, when the header elements exist in the DOM.
	removeTableHeader ();
	}

    /**
     * The first two selectors match across the whole document, not only inside this table; only
     * the thead removal is scoped to this widget's element.
     */
    protected void removeTableHeader ()
	{
	// Remove the top panel of the Table
	JQuery.$ ( ".top-panel" ).remove ();
	// Remove the thead floating of the Table
	JQuery.$ ( ".tableFloatingHeaderOriginal" ).remove ();
	// Remove the thead of the Table
	JQuery.$ ( getElement () ).children ( "div" ).children ( "table" ).children ( "thead" ).remove ();
	}

    /**
     * Only forwards the flag to rows currently rendered, skipping rows without data; the table's
     * own enabled handling is not called.
     */
    @Override
    public void setEnabled ( boolean enabled )
	{
	for ( RowComponent<ConsentDataTableRow> currentRow : getRows () )
	    if ( currentRow.getData () != null )
		currentRow.getData ().setEnabled ( enabled );
	}

    public void setHandlerOnTableDataChange ( ActionHandler<List<HealthCareProvider>> handlerOnTableDataChange )
	{
	this.handlerOnTableDataChange = handlerOnTableDataChange;
	}
    }
