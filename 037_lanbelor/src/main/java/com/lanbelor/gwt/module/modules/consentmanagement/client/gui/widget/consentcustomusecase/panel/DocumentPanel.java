/*
 * Shows a collapsible panel of consent-management documents in a table, with a loading label, a
 * "no documents found" label and a refresh button. The constructor reads the consent-management
 * module config to build the table before UiBinder binds the template. Callers drive the display:
 * setIsLoading(true) before a query, then setDataList with the results, then setIsLoading(false).
 * The refresh button only forwards "Refresh" to a handler set from outside. Both
 * preSelectDocumentRows overloads clear the selection and then select the rows whose document
 * unique id is in the given list.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.module.clientconfiguration.module.consentmanagement.ConsentManagementModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.resources.DocumentPanelResources;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.row.DocumentDataTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table.DocumentDataTable;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.data.component.RowComponent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentPanel extends Composite implements LanguageListener{

	  private static DocumentPanelUiBinder uiBinder = GWT.create(DocumentPanelUiBinder.class);
	  
	  /**
	   * Created once in the static block; ensureInjected in each constructor adds the stylesheet
	   * to the page only on the first call.
	   */
	  protected static DocumentPanelResources resources;
	    
	    static {
	        resources = GWT.create(DocumentPanelResources.class);
	    }

	  /**
	   * Holds the last language event received by onLanguageChange; it stays null until the first
	   * language change.
	   */
	  LanguageEvent language = null;
	  /**
	   * provided = true makes UiBinder use the instance already in this field instead of creating
	   * one, so the field must be set before createAndBindUi runs.
	   */
	  @UiField(provided = true)
	  protected DocumentDataTable documentTable = null;
	  @UiField
	  protected MaterialLabel labelHeaderDocuments = null;
	  @UiField
	  protected MaterialCollapsibleItem collapsibleItemDocuments = null;
	  @UiField
	  protected MaterialLabel labelLoading = null;
	  @UiField 
	  protected MaterialLabel labelNoDocumentsFound = null;
	  @UiField
	  protected MaterialButton buttonRefreshDocuments = null;
	  
	  //XDS-Query:
	  protected ActionHandler<String> handlerOnRefreshDocuments = null;

	 
	  public DocumentPanel(){
		  resources.gss().ensureInjected();
		  
		  // The cast throws a ClassCastException if the module's client config is of another type;
		  // a null config gives the table a null table configuration.
		  ConsentManagementModuleConfig moduleClientConfig = (ConsentManagementModuleConfig) SpiritGwtApplicationAccess.get().getModuleManager().getModule(
					ModuleResource.MODULE_CONSENT_MANAGEMENT.getName()).getModuleClientConfig();

		  //DocumentDataTable
		  	DocumentSearchResultTable configDocumentDataTable = null;
			if(moduleClientConfig != null){
				configDocumentDataTable = moduleClientConfig.getDocumentSearchResultTable();
			}
			
		  	// Must come before initWidget, because the template binding reads this provided field.
		  	documentTable = new DocumentDataTable(configDocumentDataTable);
		  
		    initWidget(uiBinder.createAndBindUi(this));
		    
		    buttonRefreshDocuments.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Keeps the click from bubbling to the enclosing widgets.
					event.stopPropagation();
					if(handlerOnRefreshDocuments != null){
						handlerOnRefreshDocuments.onAction("Refresh");
					}
				}
			});
	  }


	  @Override
	  public void onLanguageChange(LanguageEvent languageEvent) {
			this.language = languageEvent;
			labelLoading.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.loading"));
			labelNoDocumentsFound.setText(languageEvent.getLanguageProperties().getString("ModuleConsentManagement.no.documents.found"));
			labelHeaderDocuments.setText(language.getLanguageProperties().getString("general.documents"));
			
			if(this.documentTable != null)
			  this.documentTable.onLanguageChange(languageEvent);
		}
	  
	  
	  public DocumentDataTable getDocumentTable(){
		  return this.documentTable;
	  }
	  
	  
	  public MaterialCollapsibleItem getCollapsibleItemDocuments(){
		  return this.collapsibleItemDocuments;
	  }
	  
	  /**
	   * Copies the ids so that matched ids can be removed while iterating, without changing the
	   * caller's list. Each id selects at most the first row with an equal unique id. For example,
	   * ids [a, b] with rows a and c select only row a, and b is ignored. A null list throws at
	   * the logging loop.
	   */
	  public void preSelectDocumentRows(List<String> documentUidsToSelect){
		  GWT.log("PreSelectDocumentRows");
		  GWT.log("DocumentUidsToPreselect:");
		  for(String currentDocumentUid : documentUidsToSelect){
			  GWT.log("DocumentUid: " + currentDocumentUid);
		  }
		  
		  // Unlike the ConsentUseCase overload, this clears the selection even when the table has
		  // no rows.
		  documentTable.selectAllRows(false);
		  
		  List<String> tempDocumentUidsToSelect = new ArrayList<String>(0);
		  tempDocumentUidsToSelect.addAll(documentUidsToSelect);

		  Iterator<String> iterator = tempDocumentUidsToSelect.iterator();
		  while(iterator.hasNext()){
			  String currentDocumentUid = iterator.next();
			  GWT.log("Iterator: " + currentDocumentUid);
			  
			  for(RowComponent<DocumentDataTableRow> currentRow : getDocumentTable().getRows()){
				  GWT.log("Compare '" + currentRow.getData().getData().getUniqueId() + "' to '" + currentDocumentUid + "'" );
				  if(currentRow.getData().getData().getUniqueId().equals(currentDocumentUid)){
					  GWT.log("Is equal!" );
					  getDocumentTable().selectRow(currentRow.getWidget().getElement() , false);
					  iterator.remove();
					  break;
				  }
			  }
		  }
	  }
	  
	  /**
	   * A null use case, or a null or empty uid list, leaves every row deselected. Matching works
	   * as in the list overload, but it walks the table's DocumentDataTableRow list and selects by
	   * row object instead of by element.
	   */
	  public void preSelectDocumentRows(ConsentUseCase consentUseCase){
		  GWT.log("PreSelectDocumentRows with ConsentUseCase");
		  GWT.log("documentTable-isAttached: " + documentTable.isAttached());
		  
		  //Deselect rows
		  if(documentTable.getRowCount() > 0){
			  documentTable.selectAllRows(false);
		  }
		  
		  //No documents will be selected 
		  if(consentUseCase == null){
			  GWT.log("PreSelectDocumentRows-UseCase is null");	  
			  return;
		  }
		  
		  List<String> documentUidsToSelect = consentUseCase.getDocumentUids();
		  if(documentUidsToSelect != null && !documentUidsToSelect.isEmpty()){
			  GWT.log("DocumentUidsToPreselect:");
			  for(String currentDocumentUid : documentUidsToSelect){
				  GWT.log("DocumentUid: " + currentDocumentUid);
			  }
			  
			  List<String> tempDocumentUidsToSelect = new ArrayList<String>(0);
			  tempDocumentUidsToSelect.addAll(documentUidsToSelect);
			  
			  Iterator<String> iterator = tempDocumentUidsToSelect.iterator();
			  while(iterator.hasNext()){
				  String currentDocumentUid = iterator.next();
				  GWT.log("Iterator: " + currentDocumentUid);

				  for(DocumentDataTableRow currentRow : getDocumentTable().getDocumentDataTableRow()){
					  DocumentClientDto currentDocument = currentRow.getData();
					  GWT.log("Compare '" + currentDocument.getUniqueId() + "' to '" + currentDocumentUid + "'" );
					  if(currentDocument.getUniqueId().equals(currentDocumentUid)){
						  GWT.log("Is equal!" );
						  GWT.log("Preselect document with name: " + currentDocument.getName());
						  getDocumentTable().selectRow(currentRow);
						  iterator.remove();
						  break;
					  }
				  }
			  }
		  }
		  
		  GWT.log("PreSelectDocumentRows with ConsentUseCase-Finished");
	  }
	  
	  /**
	   * Loading shows a progress bar on the collapsible item and the loading label, and hides the
	   * table and the no-documents label. Not loading reverses the first two, but leaves the
	   * no-documents label as it is so that setDataList decides it.
	   */
	  public void setIsLoading(boolean isLoading) {
		if(isLoading){
			
			MaterialLoader.progress(true, this.getCollapsibleItemDocuments());
			
			//Remove "display: none;" to show the loading label
			labelLoading.getElement().getStyle().clearDisplay();
			documentTable.getElement().getStyle().setDisplay(Style.Display.NONE);
			
			//Hide the nothing found aka. error label
			showLabelNoDocumentsFound(false);
		}else{
			
			MaterialLoader.progress(false, this.getCollapsibleItemDocuments());
			
			//Add "display: none;" to hide the loading label
			labelLoading.getElement().getStyle().setDisplay(Style.Display.NONE);
			documentTable.getElement().getStyle().clearDisplay();
		}
	  }
	  
	/**
	 * Toggles visibility through the inline display style: clearing it lets the label show, and
	 * NONE hides it.
	 */
	protected void showLabelNoDocumentsFound(boolean showLabelNoDocumentsFound) {
		if(showLabelNoDocumentsFound){
			//Remove "display: none;"
			labelNoDocumentsFound.getElement().getStyle().clearDisplay();
		}else{
			//Add "display: none;"
			labelNoDocumentsFound.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
		
	}


	/**
	 * For null or empty input, the table's data is not replaced, so it keeps its previous rows and
	 * only the no-documents label is shown.
	 */
	public void setDataList(List<DocumentClientDto> documents) {
		if(documents ==  null || documents.isEmpty()){
			showLabelNoDocumentsFound(true);
		}else{
			this.documentTable.setDataList(documents);
			showLabelNoDocumentsFound(false);
		}
		
	}


	public ActionHandler<String> getHandlerOnRefreshDocuments() {
		return handlerOnRefreshDocuments;
	}


	public void setHandlerOnRefreshDocuments(ActionHandler<String> handlerOnRefreshDocuments) {
		this.handlerOnRefreshDocuments = handlerOnRefreshDocuments;
	}

	  interface DocumentPanelUiBinder extends UiBinder<Widget, DocumentPanel> {
	  }
  

}
