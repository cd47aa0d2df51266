/*
 * Builds one search result row widget whose content is laid out from the module's result table
 * configuration and filled with values read from a FHIR object wrapper. No content is built until
 * a language event arrives: the constructor registers a handler for the provide reply and then
 * fires a request. It also listens for language changes, each of which rebuilds the row; that
 * listener is removed on detach and registered again on attach. initTableRow turns each configured
 * column into a MaterialColumn of rows, each made of an optional title label and data items
 * rendered as image, rating, text or delimiter.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.menubar.MenuBarTableRow;
import com.lanbelor.gwt.material.misc.iconpanel.SpiritMaterialStatusIconPanel;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActions;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdOrganizationSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch.HpdSearchResultTableRow;
import com.lanbelor.gwt.module.modules.cpsearch.client.event.HpdOrganizationEventHandler;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.HpdOrganizationTableRowResources;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.CareProviderSearchModule;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;

import gwt.material.design.addins.client.rating.MaterialRating;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.List;

public class HpdOrganizationTableRow  extends Composite implements IsWidget
{
	/**
	 * Position used to indent the row, since the spacer gets (index+1)*20 pixels.
	 */
	private int index = 0;
	private CareProviderSearchModule moduleConfig = null;
	
	private EventBus eventBus = null;
	
	private HpdOrganizationEventHandler documentViewEventHandler = null;
	
	private FhirObjectWrapper organizationEntry = null;
	private DocumentActions documentActionsConfig = null;
	
	@UiField Div rootPanel;
	@UiField Div spacer;
	@UiField Div documentData;
	@UiField MaterialIcon treeOpenClose;
	@UiField MaterialImage documentImage;
	@UiField SpiritMaterialStatusIconPanel statusImagePanel;
	
	@UiField(provided=true)
    protected MenuBarTableRow menuBar = null;
    
	@UiField
    protected MaterialPanel panelScore=null;
	
	private boolean isOpen = false;
	
	/**
	 * Last language event received from either the provide or the change handler.
	 */
	private LanguageEvent language = null;
	
	/**
	 * Handle of the language change listener; null while the row is detached.
	 */
	private HandlerRegistration languageChangeRegistration = null;
	
	private static HpdOrganizationTableRowUiBinder uiBinder = GWT.create(HpdOrganizationTableRowUiBinder.class);
	
	/**
	 * Builds no widget and registers no handlers.
	 */
	public HpdOrganizationTableRow()
	{
		
	}
	
	public HpdOrganizationTableRow(int index, CareProviderSearchModule moduleConfig, EventBus eventBus, HpdOrganizationEventHandler documentViewEventHandler, FhirObjectWrapper orgEntry)
	{
		this.index = index;
		this.moduleConfig = moduleConfig;
		this.eventBus = eventBus;
		this.documentViewEventHandler = documentViewEventHandler;
		
		this.organizationEntry = orgEntry;
		
    	// Must be created before createAndBindUi, because a provided UiField has to exist when the
    	// binder runs.
    	menuBar = new MenuBarTableRow(true);
		
		initWidget(uiBinder.createAndBindUi(this));

		// Registered with this row as source before the request is fired, so the reply to that
		// request is caught.
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() 
	    {
		    @Override
		    public void onLanguageProvide(LanguageProvideEvent event) 
		    {
		    	language = event;
		    	
	            try 
	            {
					// Any exception while building, such as a non-numeric rating value, is printed
					// and leaves the row partly built.
					initTableRow(organizationEntry,event);
				} 
	            catch (Exception e1) 
	            {
					e1.printStackTrace();
				}
		    }
	    });
	    eventBus.fireEvent(new LanguageRequestEvent(this));
	    
		// A change of language anywhere on the bus rebuilds this row's content while it is attached.
		final LanguageChangeEventHandler languageChangeHandler = new LanguageChangeEventHandler()
		{
			
			@Override
			public void onLanguageChange(LanguageChangeEvent event)
			{
				language = event;
				
	            try 
	            {
					initTableRow(organizationEntry,event);
				} 
	            catch (Exception e1) 
	            {
					e1.printStackTrace();
				}
			}
		};
		// Registered here so the row reacts even before its first attach; the attach handler
		// registers again only when this handle is null.
		languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
		
		// Example: index 0 gives 20px and index 2 gives 60px.
		spacer.setWidth(((index+1)*20)+"px");
		
		documentData.setWidth("100%");
		
	    addAttachHandler(new AttachEvent.Handler() 
	    {
	        public void onAttachOrDetach(AttachEvent event) 
	        {
	        	// Clears the padding of the grandparent element on both attach and detach.
	        	getParent().getParent().getElement().setAttribute("style", "padding:0px!important;");
	        	
	        	if (event.isAttached())
	        	{
	        		if (languageChangeRegistration == null)
	        			languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
	        	}
	        	else if (languageChangeRegistration != null)
	        	{
	        		// Removing the handler on detach stops the bus from rebuilding rows that are
	        		// off screen, and clearing the handle lets the next attach register again.
	        		languageChangeRegistration.removeHandler();
	        		languageChangeRegistration = null;
	        	}
	        }
	    });
	}
	
    interface HpdOrganizationTableRowUiBinder extends UiBinder<Widget, HpdOrganizationTableRow> 
    {
	}
    
    public void setRowSelected(boolean isRowSelected)
    {
    	if (isRowSelected)
    	{
    		// setStyleName replaces every style name on the panel, while the deselect branch
    		// removes only the selected style.
    		rootPanel.setStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().selectedRow());
    	}
    	else
    	{
    		rootPanel.removeStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().selectedRow());
    	}
    }
    
	private void initTableRow(FhirObjectWrapper latestDocument, LanguageEvent language) throws Exception
	{		
		// The module's client config is cast through Object to the organization search config,
		// whose result table lists the columns to build.
		List<HpdSearchResultTableColumn> tableColumns = ((HpdOrganizationSearchModuleConfig)(Object)moduleConfig.getModuleClientConfig()).getHpdSearchResultTable().getHpdSearchResultTableColumns();
		
		// Clearing first lets each language event rebuild the content without duplicating columns.
		documentData.clear();
		
		//Data summary
		if (tableColumns!=null)
		{
			for (HpdSearchResultTableColumn tableColumn : tableColumns)
			{				
				MaterialColumn column = new MaterialColumn();
				column.setPaddingLeft(0);
				
				//Set width
				column.setGrid(tableColumn.getLayout());
				
				List<HpdSearchResultTableRow> tableRows = tableColumn.getHpdSearchResultTableRows();

				if (tableRows!=null)
				{
					for ( HpdSearchResultTableRow tableRow : tableRows )
					{
						// Set once any data item in this row yields non-blank label text; images
						// and ratings alone do not set it.
						boolean hasDataForDisplay = false;
						
						MaterialRow row = new MaterialRow();
						row.setStyle("margin-bottom: 0px; white-space: normal !important;");
						//Label row
						MaterialLabel rowTitleLabel=null;
						
						// A title label exists only for a non-empty configured label; whether it
						// is added depends on the data found below.
						if (tableRow.getLabel()!=null && tableRow.getLabel().length()!=0)
						{
							rowTitleLabel = new MaterialLabel(tableRow.getLabel());
							rowTitleLabel.setFloat(Style.Float.LEFT);
							rowTitleLabel.setMarginRight(5);
							
							//Set style
							if (tableRow!=null && tableRow.getLabelStyle()!=null)
								rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
						}
						
						//Data Row
						List<HpdSearchResultTableData> dataItems = tableRow.getHpdSearchResultTableData();
					
						if (dataItems!=null)
						{
							for ( HpdSearchResultTableData dataItem : dataItems )
							{
								String value = null;
								MaterialImage image=null;
								MaterialLabel itemLabel=null;
								MaterialLabel dataLabel = new MaterialLabel();
								
						        // With an XPath select, the value is read from the selected
						        // sub-object; otherwise it is read directly from the whole entry.
						        if ( dataItem.getXPathSelect()!=null )
						        {
						        	FhirObjectWrapper fhirObject = organizationEntry.getXPathSelect(dataItem.getXPathSelect());
						        	value = fhirObject.getValue(dataItem.getParameter());
						        }
						        else
						        {
						        	value = organizationEntry.getValue(dataItem.getParameter());
						        }

								if ( dataItem.getParameterType().equals("IMAGE") )
								{
									image = new MaterialImage();
									// The value is used as base64 PNG data; an empty value leaves
									// the image without a source.
									if (value!=null && value.length()!=0)
										image.setUrl("data:image/png;base64,"+value);
									
									row.setMarginBottom(0);
									row.add(image);
								}
								else if (dataItem.getParameterType().equals("RATING") && value!=null && value.length()!=0)
								{
									MaterialRating rating = new MaterialRating();
									// The value must parse as an integer, or the exception ends
									// the whole rebuild.
									rating.setValue( new Integer(value) );
									rating.setEditable(false);

									row.setMarginBottom(0);
									row.add(rating);
								}
								else if (dataItem.getParameterType().equals("TEXT") || dataItem.getParameterType().equals("DELIMITER") )
								{
									//Label data item
									if (dataItem.getLabel()!=null && dataItem.getLabel().length()!=0)
									{
										itemLabel = new MaterialLabel(dataItem.getLabel());
										
										//Set style
										if (dataItem.getLabelStyle()!=null)
										{
											itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
										}
										else
										{
											itemLabel.setFloat(Style.Float.LEFT);
											itemLabel.setMarginRight(5);
										}
										
										row.add(itemLabel);
									}
									
									// A delimiter shows only its label, and continue also skips
									// the value styling and adding below.
									if ( dataItem.getParameterType().equals("DELIMITER") )
										continue;
									
									if (value!=null && value.length()!=0)
									{
										dataLabel.setText(value);
										
										//Set style
										if (dataItem.getValueStyle()!=null)
										{
											dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
										}
										else
										{
											dataLabel.setFloat(Style.Float.LEFT);
											dataLabel.setMarginRight(5);
										}
									}
								}
							
								//Set style
								if (dataItem.getValueStyle()!=null)
								{
									dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
								}
								else
								{
									dataLabel.setFloat(Style.Float.LEFT);
									dataLabel.setMarginRight(5);
								}
								
								// dataLabel has text only for a non-empty TEXT value, so only
								// those items count toward hasDataForDisplay and get added.
								hasDataForDisplay |= dataLabel.getText().trim().length()!=0;

								//Add row if it has something to display
								if (dataLabel.getText().trim().length()!=0)
									row.add(dataLabel);
							}
							
							//If any data display, then display label
							if (hasDataForDisplay)
							{
								// Inserting at index 0 puts the title before the data items
								// already added.
								if (rowTitleLabel!=null)
									row.insert(rowTitleLabel,0);
								
								column.add(row);								
							}
							else
							{
								//If row has a label, but we are not displaying 2ndary data, then display label
								if (rowTitleLabel!=null)
								{
									// Without text data the row is cleared, which drops any
									// images, ratings or item labels, and only its title is shown;
									// a row with neither is left out.
									row.clear();
									row.add(rowTitleLabel);
									column.add(row);
								}
							}
							
						}
					}
				}
				
				// Each configured column is added even when none of its rows had content.
				documentData.add(column);
			}
		}
	}
	
	public FhirObjectWrapper getOrganizationEntry()
	{
		return organizationEntry;
	}
}
