/*
 * Builds the one-cell folder widget for an EFA folder and attaches a context menu whose insert
 * actions (standard report, workflow document, form) depend on authorization and configuration. A
 * chosen action is routed to the main panel. For the form action, a submission listener keeps the
 * new document's unique ID, looks that document up through the XDS consumer service and links the
 * first match to this folder. Style names switch between the closed, open-empty and open looks,
 * and language callbacks are forwarded to the menu.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.efa;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.FolderItem;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

public class EFAPartitionContextGrid extends SpiritContextGrid implements LanguageChangeListener {
	
	/**
	 * member
	 */
	private FolderClientDto folderDto = null;
	/**
	 * Kept only so that getFolderItem can hand it back to callers.
	 */
	private FolderItem folderItem     = null;
	
	/**
	 * The third constructor argument is the value the menu listener compares to pick the action;
	 * the second is the default label text.
	 */
	private SpiritContextItem insertDocument  = new SpiritContextItem(null, "insert new document", "folder.report.insert");
	private SpiritContextItem insertWorkflow  = new SpiritContextItem(null, "insert workflow document", "folder.workflow.insert");
	private SpiritContextItem insertForm      = new SpiritContextItem(null, "insert form", "folder.form.insert");
	/**
	 * Both stay null when there is no authorization or the folder is remote; the language
	 * callbacks check menu for null for this reason.
	 */
	private List<SpiritContextItem> items     = null;
	private SpiritContextMenu menu            = null;
	
	
	public EFAPartitionContextGrid(FolderClientDto folder, FolderItem folderItem, Authorization authorization, ReportListEntryLayout portalReportListEntryLayout) {
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);
		
		this.folderDto  = folder;
		this.folderItem = folderItem;
		
		// Remote folders and a missing authorization get no context menu at all.
		if(authorization != null && !folder.isFlagRemoteFolderSet()) {
			
			items = new ArrayList<SpiritContextItem>();
			// Without DocumentInsert the menu is still created, but its item list is empty.
			if(authorization.get("DocumentInsert")) {
				
				boolean standardReportInsert = false;
				boolean workflowReportInsert = false;
				boolean formReportInsert = false;
				
				// If a read throws, flags read before it keep their values and the rest stay
				// false, so their items are left out.
				try {
					standardReportInsert = portalReportListEntryLayout.getConfiguration().getBooleanValue(new String[] { "Document Insert", "General" }, "StandardReportInsert");
					workflowReportInsert = portalReportListEntryLayout.getConfiguration().getBooleanValue(new String[] { "Document Insert", "General" }, "WorkflowReportInsert");
					formReportInsert     = portalReportListEntryLayout.getConfiguration().getBooleanValue(new String[] { "Document Insert", "General" }, "CDAReportInsert");
				}
				catch (ConfigurationException e) {
					e.printStackTrace();
				}
				
				if(standardReportInsert) {
					items.add(insertDocument);
				}
				// Workflow and form items need both a profile permission and their configuration
				// flag; the standard item needs only its flag.
				if(authorization.get("Profile.XDW") && workflowReportInsert) {
					items.add(insertWorkflow);
				}
				
				if(authorization.get("Profile.RFD") && formReportInsert) {
					items.add(insertForm);
				}
			}
			
			menu = new SpiritContextMenu(items);
			menu.addSpiritContextMenuListener(new SpiritContextMenuListener() {
				@Override
				public void onContextItemSelect(SpiritContextItem selectedContextItem) {
					
					if(selectedContextItem == null) return;
					
					// Dispatch compares the fixed value string, so the label text shown in the
					// menu has no effect on which action runs.
					if(selectedContextItem.getValue().equals("folder.report.insert")) {
						
						menu.hide();
						
						PortalMainPanel.getInstance().showReportLifecycle(folderDto, true);
					}
					else if(selectedContextItem.getValue().equals("folder.workflow.insert")) {
						
						menu.hide();

						PortalMainPanel.getInstance().showWorkflowInsert(folderDto, true);
					}
					else if(selectedContextItem.getValue().equals("folder.form.insert")) {
						menu.hide();
						
						// Formular aufrufen, um ein neues Dokument hinzu zu fügen.
						PortalMainPanel.getInstance().showFormFiller(null, null,  new FormSubmissionListener() {
									// Only the ID from the latest storeUniqueID call is kept; the
									// previous unique ID passed in is ignored.
									String[] documentUniqueIDs = null;
									@Override
									public void storeUniqueID(String previousDocumentUniqueID,
											String documentUniqueID) {
										documentUniqueIDs = new String[] {documentUniqueID};
									}
									
									@Override
									public void onFormSubmissionCancel() {
										PortalMainPanel.getInstance().showEFASearch();
									}
									
									@Override
									public void onFormSubmission() {
										
										// Nothing happens if the form was submitted before any
										// unique ID was stored.
										if(documentUniqueIDs == null || documentUniqueIDs.length == 0) {
											return;
										}
							        	
										XdsQArgsDocumentByUid findDocument = new XdsQArgsDocumentByUid();
										findDocument.setUniqueIds(documentUniqueIDs);
	        		
										// The patient is read from the main panel at submission
										// time, not when the menu was built.
										EhrXdsQArgsReq request = new EhrXdsQArgsReq(PortalMainPanel.getInstance().getSelectedPatient().getPid(), findDocument);
										request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));						
	        		
										EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(new AsyncCallback<EhrXdsQRsp>() {
			        			
			        				@Override
			        				public void onFailure(Throwable caught) {
				        			}
				        		
			        				@Override
			        				public void onSuccess(EhrXdsQRsp result) {
			        					// A null response, missing content or an empty document
			        					// list ends silently; otherwise only the first document
			        					// returned is linked.
			        					if(result == null) return;
		    					
			        					PatientContentClientDto patientContent = result.getResponseData();
			        					if(patientContent == null) return;
			        					if(patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0) return;
				        			
			        					PortalMainPanel.getInstance().linkDocumentToFolder(null, (DocumentClientDto) patientContent.getDocuments().get(0), folderDto);
				        			}
			        				}))
			        			);
									}
									
									@Override
									public String getGlobalVisitNumber() {
										return null;
									}
						});
					}
				}
			});
			
			addSpiritContextMenu(menu);
		}
		
		// Every new grid starts in the closed style, whether or not a menu was attached.
		displayClosed();
	}
	
	
	/**
	 * functions
	 */
	public void displayClosed() {
		setStyleName("report-folder-closed");
	}
	public void displayOpenEmpty() {
		setStyleName("report-folder-open-empty");
	}
	public void displayOpen() {
		setStyleName("report-folder-open");
	}
	
	public boolean isEFA() {
		return true;
	}
	public FolderClientDto getFolderClientDto() {
		return folderDto;
	}
	public FolderItem getFolderItem() {
		return folderItem;
	}
	
	
	/**
	 * Callback
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction layoutDirection, LanguageProperties language) {
        // Menu labels are updated only when a menu exists.
        if(menu != null) menu.onLanguageChange(selectedLanguageCode, layoutDirection, language);
    }

	@Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction layoutDirection, LanguageProperties language) {
        // The initial language delivery is handled exactly like a later change.
        if(menu != null) menu.onLanguageChange(selectedLanguageCode, layoutDirection, language);
    }
}
