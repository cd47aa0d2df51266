/*
 * Renders one document of a report list as a one-cell grid whose CSS style shows the document's
 * MIME type, and attaches a context menu of document actions. The constructor collects menu items
 * from the layout switches, the user's authorization flags and the document's status, codes and
 * relations. It then wires one listener that dispatches on the selected item's value to portal
 * screens, confirmation popups or helper objects. Attestation rewrites the document's legal
 * authenticator and authors and sends an update request, whose callback reports progress and the
 * new unique ID to the submission listener. A DICOM or JPEG thumbnail can replace the icon, loaded
 * at construction or after a one-second hover, at most once per grid.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.DataCollector;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.PreviewListener;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.ReportViewer;
import com.lanbelor.gwt.ehr.gui.client.report.viewer.xdsi.XdsiViewer;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextGrid;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextSelectionListener;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextSubItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ReportDocumentContextGrid.
 */
public class ReportDocumentContextGrid extends SpiritContextGrid implements LanguageChangeListener, MouseOverHandler, MouseOutHandler
{
	/**
	 * The document this grid shows; every menu action, style and preview works on it.
	 */
	private DocumentClientDto documentDto = null;
	/**
	 * A non-null folder marks the grid as a folder document (see isFolderDocument) and is passed
	 * to the EFA consent editor.
	 */
	private FolderClientDto folderDto  = null;
	/**
	 * May be null; then no menu groups are added, no tree-view parent style applies and no preview
	 * is loaded.
	 */
	private ReportListEntryLayout layout = null;
	/**
	 * Null until one of the language callbacks runs; the question and message popups read this and
	 * the language field when they are shown.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	/**
	 * The third argument of each item is the value string the menu listener dispatches on; several
	 * items share a second argument such as "addendum" while their values differ.
	 */
	private SpiritContextItem editXDW = new SpiritContextItem(null, "editXDW", "xdw.edit");
	private SpiritContextItem displayXDW = new SpiritContextItem(null, "displayXDW", "xdw.display");
	private SpiritContextItem editCDA = new SpiritContextItem(null, "editCDA", "cda.edit");
	private SpiritContextItem editEFA = new SpiritContextItem(null, "editEFA", "efa.consent.edit");
	private SpiritContextItem attestion = new SpiritContextItem(null, "attestion", "report.attestion");
	/**
	 * Sub item whose only child holds a user list box, filled in addAttestContextMenu for
	 * attestation on behalf of another user.
	 */
	private SpiritContextSubItem attestionFor = new SpiritContextSubItem(null, "attestion", "report.attestion.for");
	private SpiritContextItem addendumReport = new SpiritContextItem(null, "addendum", "report.addendum");
	private SpiritContextItem addendumCDA  = new SpiritContextItem(null, "addendum", "cda.addendum");
	/**
	 * Used instead of the single addendum items when both report and form insertion are enabled;
	 * its subitems carry the "subitem." values.
	 */
	private SpiritContextSubItem addendumSubmenu = new SpiritContextSubItem(null, "addendum", "submenu.addendum");
	private SpiritContextItem addendumReportSubitem = new SpiritContextItem(null, "addendum", "subitem.report.addendum");
	private SpiritContextItem addendumCDASubitem  = new SpiritContextItem(null, "addendum", "subitem.cda.addendum");
	private SpiritContextItem replacementReport = new SpiritContextItem(null, "replacement", "report.replacement");
	private SpiritContextItem replacementCDA  = new SpiritContextItem(null, "replacement", "cda.replacement");
	private SpiritContextSubItem replacementSubmenu = new SpiritContextSubItem(null, "replacement", "submenu.replacement");
	private SpiritContextItem replacementReportSubitem = new SpiritContextItem(null, "replacement", "subitem.report.replacement");
	private SpiritContextItem replacementCDASubitem  = new SpiritContextItem(null, "replacement", "subitem.cda.replacement");
	private SpiritContextItem transform = new SpiritContextItem(null, "transform", "report.transform");
	private SpiritContextItem transfrom_replacement = new SpiritContextItem(null, "transform-replace", "report.transform.replace");
	/**
	 * Added without subitems when the document has no child documents, so selecting it moves this
	 * document alone; with children it gets the single and tree subitems.
	 */
	private SpiritContextSubItem move = new SpiritContextSubItem(null, "move", "report.move.to.patient");
	private SpiritContextItem moveSingle = new SpiritContextItem(null, "single", "report.move.single");
	private SpiritContextItem moveTree = new SpiritContextItem(null, "tree", "report.move.tree");
	private SpiritContextItem approve = new SpiritContextItem(null, "approve", "report.approve");
	private SpiritContextItem deprecate = new SpiritContextItem(null, "deprecate", "report.deprecate");
	private SpiritContextItem delete = new SpiritContextItem(null, "delete", "report.delete");
	private SpiritContextItem sign = new SpiritContextItem(null, "sign",  "report.sign");
	private SpiritContextItem verify = new SpiritContextItem(null, "verify signature",  "report.verify.signature");
	private SpiritContextItem xdr = new SpiritContextItem(null, "direct send",  "report.xdr.send");
	/**
	 * Filled by the constructor and the add methods in display order, then handed to the menu.
	 */
	private List<SpiritContextItem> items = null;
	/**
	 * Stays null when no item was collected, so every use checks it first.
	 */
	private SpiritContextMenu menu = null;
	private ReportSubmissionListener reportSubmissionListener = null;
	/**
	 * Pending hover delay; replaced on every mouse over and cancelled on mouse out.
	 */
	private Timer previewTimer = null;
	/**
	 * Set once a DICOM or JPEG preview request has started, so later hovers and calls do nothing.
	 */
	private boolean isPreviewLoad = false;
	
	/**
	 * Instantiates a new report document context grid.
	 * 
	 * @param documentDto the document dto
	 * @param folderDto the folder dto
	 * @param authorization the authorization
	 * @param layout the layout
	 */
	public ReportDocumentContextGrid(DocumentClientDto documentDto, FolderClientDto folderDto, Authorization authorization, ReportListEntryLayout layout, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener)
	{
		// The single cell holds either the styled icon or the preview image.
		super(1, 1);
		setCellPadding(0);
		setCellSpacing(0);
		this.documentDto = documentDto;
		this.folderDto = folderDto;
		this.layout = layout;
		this.reportSubmissionListener = reportSubmissionListener;
		// Without a layout (the signature check's popup icon) no preview is loaded.
		if(layout != null && layout.isIconPreviewOnMouseOver())
		{
			// Hover handlers exist only for layouts with hover preview; onMouseOver and onMouseOut
			// then drive the delayed preview.
			addDomHandler(this, MouseOverEvent.getType());
			addDomHandler(this, MouseOutEvent.getType());
		}
		items = new ArrayList<SpiritContextItem>();
		
		// Documents of this object type only ever offer delete, plus verification if signed, and
		// delete only when not remote, part of a submission set and allowed by DocumentDelete.
		if(documentDto.getObjectType() != null && documentDto.getObjectType().equals("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248"))
		{
			if(authorization != null && documentDto.isFlagRemoteDocSet() == false && authorization.get("DocumentDelete") && documentDto.getSubmissionSet() != null)
				items.add(delete);
		}
		else if(layout != null && authorization != null)
		{
			// When the layout marks unattested documents and this one already has a non-blank
			// legal authenticator, only approve or deprecate can appear; all other documents pass
			// through every enabled group below, in this fixed order, which becomes the menu
			// order.
			if(layout.isUnattestedInfoIcon() && documentDto.getLegalAuthenticator() != null && documentDto.getLegalAuthenticator().trim().length() != 0)
			{
				if(layout.isContextMenuStatusChangeEnabled())
					addStatusChangeContextMenu(documentDto, authorization);
			}
			else
			{
				if(layout.isContextMenuEditEnabled())
					addEditContextMenu(documentDto, layout, authorization);
				
				if(layout.isContextMenuEditEFAEnabled())
					addEditEFAContextMenu(documentDto, layout, authorization);
				
				if(layout.isContextMenuAttestEnabled())
					addAttestContextMenu(documentDto, layout, authorization);
				
				if(layout.isContextMenuLifecycleEnabled())
					addLifecycleContextMenu(documentDto, authorization);
				
				if(layout.isContextMenuStatusChangeEnabled())
					addStatusChangeContextMenu(documentDto, authorization);
				
				if(layout.isContextMenuDeleteEnabled())
					addDeleteContextMenu(documentDto, authorization);
				
				if(layout.isContextMenuXdrEnabled())
					addXdrContextMenu(documentDto, layout, authorization);
				
				if(layout.isContextMenuSignatureEnabled())
					addSignatureContextMenu(documentDto, authorization);
			}
		}
		
		// Verification is offered for any signed document, independent of layout and
		// authorization.
		if(DocumentRelationResolver.hasSignature(documentDto))
		{
			items.add(verify);
		}
		
		// Each group method appends a no-argument item after its entries; when the final entry has
		// a null label it is dropped so the menu does not end on it. Only the last entry is
		// checked.
		if(items != null && items.size() > 0)
		{
			SpiritContextItem sci = items.get(items.size()-1);
			if(sci != null && sci.getLabel() == null) items.remove(sci);
		}
		if(items != null && items.size() > 0)
		{
			// The menu is built only with at least one item; otherwise menu stays null and no
			// context menu is attached.
			menu =  new SpiritContextMenu(items);
			menu.addSpiritContextMenuListener(new SpiritContextMenuListener() 
			{	
				public void onContextItemSelect(SpiritContextItem selectdItem) 
				{
					// Each branch below hides the menu before opening a screen or popup and then
					// returns.
					String itemValue = selectdItem.getValue();
					if(selectdItem == null || itemValue == null)
						return;
					
					// Both workflow items open the same workflow screen.
					if(itemValue.equals("xdw.edit") || itemValue.equals("xdw.display"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showWorkflowEdit(documentDto);
						return;
					}
					else if(itemValue.equals("cda.edit"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showFormFiller(documentDto, null, formSubmissionListener);
						return;
					}
					else if(itemValue.equals("efa.consent.edit"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showEFAConsentEdit(folderDto,documentDto);
						return;
					}
					else if(itemValue.equals("report.attestion"))
					{
						// Attestation for the current user; attestation on behalf of another user
						// starts from the list box change handler in addAttestContextMenu.
						menu.hide();
						reportAttestion(documentDto, null);
						return;
					}
					else if(itemValue.equals("report.addendum") || itemValue.equals("subitem.report.addendum"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showReportLifecycle(documentDto, "APND");
						return;
					}
					else if(itemValue.equals("cda.addendum") || itemValue.equals("subitem.cda.addendum"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showFormFiller(documentDto,"APND", formSubmissionListener);
						return;
					}
					else if(itemValue.equals("report.replacement") || itemValue.equals("subitem.report.replacement"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showReportLifecycle(documentDto, "RPLC");
						return;
					}
					else if(itemValue.equals("cda.replacement") || itemValue.equals("subitem.cda.replacement"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showFormFiller(documentDto,"RPLC", formSubmissionListener);
						return;
					}
					else if(itemValue.equals("report.transform"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showReportLifecycle(documentDto, "XFRM");
						return;
					}
					else if(itemValue.equals("report.transform.replace"))
					{
						menu.hide();
						PortalMainPanel.getInstance().showReportLifecycle(documentDto, "XFRM_RPLC");
						return;
					}
					else if(itemValue.equals("report.move.single"))
					{
						menu.hide();
						PortalMainPanel.getInstance().moveReport(documentDto, true);
						return;
					}
					else if(itemValue.equals("report.move.tree"))
					{
						menu.hide();
						PortalMainPanel.getInstance().moveReport(documentDto, false);
						return;
					}
					else if(itemValue.equals("report.move.to.patient"))
					{
						menu.hide();
						PortalMainPanel.getInstance().moveReport(documentDto, true);
						return;
					}
					else if(itemValue.equals("report.approve"))
					{
						menu.hide();
						// Approve, deprecate and delete each ask for confirmation first; only
						// action 1 runs the operation, and the listener returns true for every
						// action.
						SpiritQuestionPopup approve_question = new SpiritQuestionPopup(true);
						approve_question.addPopupListener(new SpiritPopupListener() 
						{	
							public boolean onAction(int action) 
							{	
								if(action == 1)
									PortalMainPanel.getInstance().approveDocument(documentDto);
								return true;
							}
						});
						// Uses the direction and language last received; both are null if no
						// language callback has run yet.
						approve_question.show("approve.document", language , direction);
						return;
					}
					else if(itemValue.equals("report.deprecate"))
					{
						menu.hide();
						SpiritQuestionPopup deprecate_question = new SpiritQuestionPopup(true);
						deprecate_question.addPopupListener(new SpiritPopupListener() 
						{	
							public boolean onAction(int action) 
							{	
								if(action == 1)
									PortalMainPanel.getInstance().deprecateDocument(documentDto);
								return true;
							}
						});
						deprecate_question.show("deprecate.document", language , direction);
						return;
					}
					else if(itemValue.equals("report.delete"))
					{
						menu.hide();
						SpiritQuestionPopup delete_question = new SpiritQuestionPopup(true);
						delete_question.addPopupListener(new SpiritPopupListener() 
						{	
							public boolean onAction(int action) 
							{	
								if(action == 1)
									PortalMainPanel.getInstance().deleteDocument(documentDto);
								return true;
							}
						});
						delete_question.show("delete.document", language , direction);
						return;
					}
					else if(itemValue.equals("report.sign"))
					{
						menu.hide();
						
						PortalMainPanel.getInstance().sign(documentDto);
						return;
					}
					else if(itemValue.equals("report.verify.signature"))
					{
						menu.hide();
						// A new verification helper is created for each selection.
						new ReportSignatureVerification().verifyIntegrity(documentDto);
						return;
					}
					else if(itemValue.equals("report.xdr.send"))
					{
						menu.hide();
						
						// The sender is the first mail address of the logged-in user; with no user
						// or no addresses it stays null and the popup receives null.
						String from = null;
						SpiritUserClientDto user = PortalMainPanel.getInstance().getUser();
						
						if(user != null)
						{
							String[] mailAddresses = user.getMail();
							if(mailAddresses != null && mailAddresses.length != 0)
								from = mailAddresses[0];
						}
						
						new ReportDirectSendPopup(from, direction, language).send(documentDto);
						return;
					}
				}
			});
			// Registers the menu with the grid base class so it opens on this cell.
			addSpiritContextMenu(menu);
		}
		
		// Folder documents get the extra "xdsi_pointer" style after the MIME style, for example
		// "report-pdf xdsi_pointer".
		if(isFolderDocument())
			solid("xdsi_pointer");
		else
			solid("");
		
		// Layouts with immediate preview load the thumbnail now; hover-only layouts wait for
		// onMouseOver.
		if(layout != null && layout.isIconPreview())
			loadIconPreview();
	}
	
	/**
	 * Adds the edits the context menu.
	 * 
	 * @param documentDto the document dto
	 * @param layout the layout
	 * @param authorization the authorization
	 */
	private void addEditContextMenu(DocumentClientDto documentDto, ReportListEntryLayout layout, Authorization authorization)
	{
		// Workflow documents are approved documents whose class code or format code equals the
		// layout's workflow format code.
		if("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()) && 
				(documentDto.getClassCode() != null && documentDto.getClassCode().getNodeRepresentation().equals(layout.getWorkflowFormatCode()) ||  
				documentDto.getFormatCode() != null && documentDto.getFormatCode().getNodeRepresentation().equals(layout.getWorkflowFormatCode())))
		{
			boolean isWorkflowComplete = false;
			// The workflow counts as complete when any event code equals the closed code.
			for(IHEClassificationClientDto eventCode : documentDto.getEventCode())
			{
				if(eventCode.getNodeRepresentation().equals("urn:ihe:iti:xdw:2011:eventCode:closed"))
					isWorkflowComplete = true;
			}
			
			// Both workflow items need Profile.XDW; a complete workflow gets display, an open one
			// gets edit only with DocumentInsert. Without Profile.XDW nothing is added, and the
			// form edit branch below is not tried.
			if(authorization.get("Profile.XDW"))
			{
				if(isWorkflowComplete)
				{
					items.add(displayXDW);
					items.add(new SpiritContextItem());
				}
				else
				{
					if(authorization.get("DocumentInsert"))
					{
						items.add(editXDW);
						items.add(new SpiritContextItem());
					}	
				}
			}
		}
		else
		{
			// Other approved documents are offered form editing only with handling type 1 and both
			// Profile.RFD and DocumentInsert.
			if("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()) && 
				documentDto.getDocHandlingType().intValue() == 1 )
				{
					if(authorization.get("Profile.RFD"))
					{
						if(authorization.get("DocumentInsert"))
						{
							items.add(editCDA);
							items.add(new SpiritContextItem());
						}
					}
				}
		}
	}
	
	/**
	 * Adds the Edit EFA Context Menu.
	 * 
	 * @param documentDto the document dto
	 * @param layout the layout
	 * @param authorization the authorization
	 */
	private void addEditEFAContextMenu(DocumentClientDto documentDto, ReportListEntryLayout layout, Authorization authorization)
	{
		// Added on every call, whatever the document or authorization; the constructor calls it
		// only when the layout enables EFA editing.
		items.add(editEFA);
		items.add(new SpiritContextItem());			
	}
	
	/**
	 * Adds the lifecycle context menu.
	 * 
	 * @param documentDto the document dto
	 * @param authorization the authorization
	 */
	private void addLifecycleContextMenu(DocumentClientDto documentDto,  Authorization authorization)
	{
		// Documents whose class code and format code both equal the workflow format code get no
		// lifecycle items.
		if(documentDto.getClassCode() != null && documentDto.getClassCode().getNodeRepresentation().equals(layout.getWorkflowFormatCode()) &&
			documentDto.getFormatCode() != null && documentDto.getFormatCode().getNodeRepresentation().equals(layout.getWorkflowFormatCode()))
		{
			return;
		}
		if("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()))
		{
			// The group needs an approved document and at least one of the four permissions; the
			// closing no-argument item is appended whenever this holds, even if no entry was
			// added.
			if(authorization.get("DocumentInsert") || authorization.get("DocumentAddendum") || authorization.get("DocumentReplacement") 
				|| authorization.get("DocumentTransform"))
			{
				if(authorization.get("DocumentAddendum"))
				{
					// With both report and form insertion the two addendum kinds go into a
					// submenu; with one of them only the matching single item is added; with
					// neither, nothing.
					if(layout.isReportInsert() && layout.isFormsInsert())
					{
						((List) items).add(addendumSubmenu);
						
						List<SpiritContextItem> addendumSubitems = new ArrayList<SpiritContextItem>();
						addendumSubitems.add(addendumReportSubitem);
						addendumSubitems.add(addendumCDASubitem);
						
						addendumSubmenu.setSubItem(addendumSubitems);
					}
					else if(layout.isReportInsert())
						items.add(addendumReport);
					else if(layout.isFormsInsert())
						items.add(addendumCDA);
				}
				
				if(authorization.get("DocumentReplacement"))
				{
					// Replacement entries are chosen by the same three cases as the addendum
					// entries above.
					if(layout.isReportInsert() && layout.isFormsInsert())
					{
						((List) items).add(replacementSubmenu);
						
						List<SpiritContextItem> replacementSubitems = new ArrayList<SpiritContextItem>();
						replacementSubitems.add(replacementReportSubitem);
						replacementSubitems.add(replacementCDASubitem);
						
						replacementSubmenu.setSubItem(replacementSubitems);
					}
					else if(layout.isReportInsert())
						items.add(replacementReport);
					else if(layout.isFormsInsert())
						items.add(replacementCDA);
				}
				
				if(authorization.get("DocumentTransform"))
					items.add(transform);
				
				// Transform with replacement needs both the transform and the replacement
				// permission.
				if(authorization.get("DocumentTransform") && authorization.get("DocumentReplacement"))
					items.add(transfrom_replacement);
				
				if(authorization.get("DocumentInsert"))
				{
					// Move subitems exist only with child documents; without them the move entry
					// is added bare.
					if(documentDto.getChildDocuments() != null && documentDto.getChildDocuments().size() != 0)
					{
						List<SpiritContextItem> moveItems = new ArrayList<SpiritContextItem>();
						moveItems.add(moveSingle);
						moveItems.add(moveTree);
						
						move.setSubItem(moveItems);	
					}
					((List) items).add(move);
				}
				items.add(new SpiritContextItem());
			}
		}
	}
	
	/**
	 * Adds the attest context menu.
	 * 
	 * @param documentDto the document dto
	 * @param layout the layout
	 * @param authorization the authorization
	 */
	private void addAttestContextMenu(DocumentClientDto documentDto, ReportListEntryLayout layout, Authorization authorization)
	{
		// Attestation needs a layout that marks unattested documents, a blank or missing legal
		// authenticator, approved status and a submission set.
		if(layout.isUnattestedInfoIcon() && (documentDto.getLegalAuthenticator() == null || documentDto.getLegalAuthenticator().trim().length() == 0))
		{
			if("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()) && documentDto.getSubmissionSet() != null)
			{
				// A user who is a legal authenticator attests directly; otherwise the on-behalf-of
				// submenu needs DocumentAttestionOnBehalfOf. Both paths need DocumentInsert.
				boolean isLegalAuthenticator = PortalMainPanel.getInstance().getUser().isLegalAuthenticatorBooleanValue();
				if(isLegalAuthenticator && authorization.get("DocumentInsert"))
				{
					items.add(attestion);
					items.add(new SpiritContextItem());
				}
				else if(authorization.get("DocumentAttestionOnBehalfOf") && authorization.get("DocumentInsert"))
				{
					// List box of the collected users; choosing one starts the attestation
					// confirmation for that user.
					final SpiritListBox listBoxLegalAuthenticator = UserComboBoxTool.createComboBox(DataCollector.getInstance(null).getUserList(), true);
					listBoxLegalAuthenticator.addChangeHandler(new ChangeHandler()
					{
						public void onChange(ChangeEvent event) 
						{
							SpiritUserClientDto onBehalfOf = (SpiritUserClientDto)listBoxLegalAuthenticator.getSelectedObject();
							// A selection without a user object is ignored and the menu stays
							// open.
							if(onBehalfOf == null)
								return;
							
							menu.hide();
							
							reportAttestion(documentDto, onBehalfOf);
						}
					});
					
					SpiritContextItem legalAuthenticatorAuthor = new SpiritContextItem(listBoxLegalAuthenticator);
					List<SpiritContextItem> legalAuthenticator = new ArrayList<SpiritContextItem>();
					legalAuthenticator.add(legalAuthenticatorAuthor);
					attestionFor.setSubItem(legalAuthenticator);
					((List) items).add(attestionFor);
					
					items.add(new SpiritContextItem());
				}
			}
		}
	}
	
	/**
	 * Adds the status change context menu.
	 * 
	 * @param documentDto the document dto
	 * @param authorization the authorization
	 */
	private void addStatusChangeContextMenu(DocumentClientDto documentDto,  Authorization authorization)
	{
		// Deprecated documents in a submission set can be approved with DocumentApprove unless a
		// child document replaces them; a child whose relationship is "RPLC" contains "rplc" once
		// lowercased and so suppresses approve.
		if("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated".equals(documentDto.getDocStatus()) && authorization.get("DocumentApprove") && documentDto.getSubmissionSet() != null)
		{
			if(documentDto.getChildDocuments() != null && documentDto.getChildDocuments().size() != 0)
			{
				boolean isReplacement = false;
				for(DocumentClientDto document : documentDto.getChildDocuments())
				{
					if(document.getParentDocumentRelationShip() != null && document.getParentDocumentRelationShip().toLowerCase().contains("rplc"))
						isReplacement = true;
				}
				if(isReplacement == false)
				{
					items.add(approve);
					items.add(new SpiritContextItem());
				}
			}
			else
			{
				items.add(approve);
				items.add(new SpiritContextItem());
			}
		}
		else if(!"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated".equals(documentDto.getDocStatus()) && authorization.get("DocumentDeprecate") &&  documentDto.getSubmissionSet() != null)
		{
			items.add(deprecate);
			items.add(new SpiritContextItem());
		}
	}
	
	/**
	 * Adds the delete context menu.
	 * 
	 * @param documentDto the document dto
	 * @param authorization the authorization
	 */
	private void addDeleteContextMenu(DocumentClientDto documentDto,  Authorization authorization)
	{
		// Needs DocumentDelete and a submission set.
		if(authorization.get("DocumentDelete") &&  documentDto.getSubmissionSet() != null)
		{
			items.add(delete);
			items.add(new SpiritContextItem());
		}
	}
	
	/**
	 * Adds the Xdr Context Menu.
	 * 
	 * @param documentDto the document dto
	 * @param layout the layout
	 * @param authorization the authorization
	 */
	private void addXdrContextMenu(DocumentClientDto documentDto, ReportListEntryLayout layout,  Authorization authorization)
	{
		// Needs the permission, a submission set and a layout that allows direct sending.
		if(authorization.get("DocumentXdr") && documentDto.getSubmissionSet() != null && layout.isXdrSend())
		{
			items.add(xdr);
			items.add(new SpiritContextItem());
		}
	}
	
	/**
	 * Adds the signature context menu.
	 * 
	 * @param documentDto the document dto
	 * @param authorization the authorization
	 */
	private void addSignatureContextMenu(DocumentClientDto documentDto,  Authorization authorization)
	{
		// Signing needs the DSG profile, approved status, DocumentInsert and a submission set, and
		// is hidden once a signature exists; the constructor then offers verify instead.
		if(authorization.get("Profile.DSG") && "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved".equals(documentDto.getDocStatus()) && authorization.get("DocumentInsert") && 
			documentDto.getSubmissionSet() != null)
		{
			if(DocumentRelationResolver.hasSignature(documentDto) == false)
			{
				items.add(sign);
				items.add(new SpiritContextItem());
			}
		}
	}
	
	/**
	 * Adds the spirit context selection listener.
	 * 
	 * @param listener the listener
	 */
	public void addSpiritContextSelectionListener(SpiritContextSelectionListener listener)
	{
		// Has no effect when no menu was built.
		if(menu != null) menu.addSpiritContextSelectionListener(listener);
	}
	
	/**
	 * Report attestion.
	 * 
	 * @param onBehalfOf the on behalf of
	 * @param document the document
	 */
	private void reportAttestion(final DocumentClientDto document, final SpiritUserClientDto onBehalfOf)
	{
		// Only action 1 proceeds; onBehalfOf is null for attestation by the current user.
		SpiritQuestionPopup attestionQuestion = new SpiritQuestionPopup(true);
		attestionQuestion.addPopupListener(new SpiritPopupListener() 
		{	
			public boolean onAction(int action) 
			{	
				if(action == 1)
					attestDocument(document, onBehalfOf);
				return true;
			}
		});
		attestionQuestion.show("attest.document", language, direction);
	}
	
	/**
	 * Attest document.
	 * 
	 * @param document the document
	 * @param onBehalfOf the on behalf of
	 */
	private void attestDocument(final DocumentClientDto document, final SpiritUserClientDto onBehalfOf)
	{
		// The document UUID is cleared before the document is sent again in the update request.
		document.setUUID(null);
		// attest and not on behalf of
		if(onBehalfOf == null)
		{
			// set legal authenticator
			SpiritUserClientDto user = PortalMainPanel.getInstance().getUser();
			// The legal authenticator becomes the current user in XCN form.
			document.setLegalAuthenticator(user.getXCNFormat());
			
			// if the user is already an author submit directly, otherwise add the user as author with role attest
			List<AuthorMetadataClientDto> authors = document.getAuthor();
			for(AuthorMetadataClientDto author : authors)
			{	
				// An author counts as the user when its person equals either the user's XCN form
				// or string form; the first match submits without adding an author.
				if(author.getPerson() != null && (author.getPerson().equals(user.getXCNFormat()) || author.getPerson().equals(user.getStringFormat())))
				{
					// legal author exists in list of author
					attestDocument(document);
					return;
				}
			}	
			
			// author not exist in list of author
			AuthorMetadataClientDto author = new AuthorMetadataClientDto();
			// The new author is the user in XCN form, with the login organisation in XON form as
			// institution and role "Attestion"; it is appended to the document's own author list.
			author.setPerson(user.getXCNFormat());
			ArrayList<String> institution = new ArrayList<String>();
			institution.add(user.getLoginOrganisation().getXONFormat());
			author.setInstitution(institution);
			ArrayList<String> role = new ArrayList<String>();
			role.add("Attestion");
			author.setRole(role);
			
			authors.add(author);
		}
		else
		{
			// set legal authenticator
			document.setLegalAuthenticator(onBehalfOf.getXCNFormat());
			
			// create author with role attestation on behalf of
			SpiritUserClientDto user = PortalMainPanel.getInstance().getUser();
			// Here the added author is the logged-in user with role "AttestionOnBehalOf", while
			// the legal authenticator is the chosen user; no existing author is checked.
			List<AuthorMetadataClientDto> authors = document.getAuthor();
			AuthorMetadataClientDto author = new AuthorMetadataClientDto();
			author.setPerson(user.getXCNFormat());
			ArrayList<String> institution = new ArrayList<String>();
			institution.add(user.getLoginOrganisation().getXONFormat());
			author.setInstitution(institution);
			ArrayList<String> role = new ArrayList<String>();
			role.add("AttestionOnBehalOf");
			author.setRole(role);
			
			authors.add(author);
		}
		
		// Both branches end with the same update submission.
		attestDocument(document);
	}
	
	/**
	 * Attest document.
	 * 
	 * @param document the document
	 */
	private void attestDocument(DocumentClientDto document)
	{
		// The submission set's unique ID, UUID and submission time are cleared before it is sent
		// with the document and the selected patient.
		SubmissionSetClientDto ss = document.getSubmissionSet();
		ss.setUniqueId(null);
		ss.setUUID(null);
		ss.setSubmissionTime(null);
		
		XdsSrcUpdateRq request = new XdsSrcUpdateRq(PortalMainPanel.getInstance().getSelectedPatient(),document, ss);
		// Creating the callback here reports the update as running before the request is sent.
		EhrRS_XdsSource.Util.getInstance().update(request, new EhrRpcWrapper(request, new EhrPortalCallback(new DocumentAttestion(document.getUniqueId()))));
	}
	
	/**
	 * Callback for the attestation update request.
	 */
	class DocumentAttestion implements AsyncCallback<XdsSrcSubmitRsp>
	{
		/**
		 * Unique ID the document had before the update, reported alongside the new ID on success.
		 */
		private String previousDocumentUniqueID = null;
		
		/**
		 * Instantiates a new document attestion.
		 */
		public DocumentAttestion(String previousDocumentUniqueID)
		{
			this.previousDocumentUniqueID = previousDocumentUniqueID;
			
			// Construction signals that the update has started; onFailure and onSuccess both end
			// it with false.
			if(reportSubmissionListener != null)
				reportSubmissionListener.onReportUpdate(true);
		}
		
		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
		 */
		public void onFailure(Throwable caught) 
		{	
			if(reportSubmissionListener != null)
				reportSubmissionListener.onReportUpdate(false);
		}

		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
		 */
		public void onSuccess(XdsSrcSubmitRsp result) 
		{
			if(reportSubmissionListener != null)
				reportSubmissionListener.onReportUpdate(false);
			
			// set xds patient id to patient shared by this response
			if(result.getResponseData() != null)
			{
				EhrPatientClientDto patient_with_xds_id = result.getResponseData();
				PortalMainPanel.getInstance().updatePatientData(patient_with_xds_id, -1, -1,true,  "Update");
			}
			
			// The detail is the first success message, or this default text when the response has
			// none.
			String detail = "No detail information";
			if(result.getResponseDetail() != null)
			{
				List<String> details = result.getResponseDetail().getListSuccess();
				if(details != null && details.size() != 0)
					detail = details.get(0);
			}
			
			// With a listener and at least one returned ID, the listener receives the old ID and
			// the first new ID and no popup appears; otherwise the success popup shows the detail.
			if(reportSubmissionListener != null && result.getDocumentUniqueIDs() != null && result.getDocumentUniqueIDs().size() != 0)
			{
				reportSubmissionListener.onReportUpdate(previousDocumentUniqueID, result.getDocumentUniqueIDs().get(0));
			}
			else
			{
				SpiritMessagePopup message = new SpiritMessagePopup(true);
				message.showInfo("report.attest.document.success", detail, language, direction);
			}
		}
	}
	
	/**
	 * Checks if it's folder document.
	 * 
	 * @return true, if successful
	 */
	public boolean isFolderDocument()
	{
		// True exactly when the grid was built with a folder.
		return (getFolder() != null);
	}
	
	/**
	 * Gets the folder.
	 * 
	 * @return the folder
	 */
	public FolderClientDto getFolder()
	{
		return this.folderDto;
	}
	
	/**
	 * Sets the style name matching the document mime type.
	 * 
	 * @param cursor additional style name appended to the mime type style
	 */
	public void solid(String cursor)
	{
		// Without a document only the unknown style plus the suffix applies.
		if(this.documentDto == null)
		{
			setStyleName("report-unknown " + cursor);
			return;
		}
		
		String documentMimeType = this.documentDto.getMimeType();
		
		// The style is the MIME style, then " " or "-parent ", then the cursor. For example,
		// "application/pdf" with cursor "xdsi_pointer" becomes "report-pdf-parent xdsi_pointer" in
		// a tree view with children, otherwise "report-pdf xdsi_pointer".
		String parent = " " + cursor;
		if(layout != null && layout.isTreeView() && DocumentRelationResolver.hasChildDocuments(documentDto, layout))
			parent = "-parent " + cursor;
		
		// A null or unlisted MIME type gets "report-unknown" without the parent marker.
		if(documentMimeType == null)
			setStyleName("report-unknown " + cursor);
		else if(documentMimeType.equals("application/pdf"))
			setStyleName("report-pdf" + parent);
		else if(documentMimeType.equals("application/dicom"))
			setStyleName("report-dicom" + parent);
		else if(documentMimeType.equals("text/plain"))
			setStyleName("report-text" + parent);
		else if(documentMimeType.equals("image/jpeg"))
			setStyleName("report-jpeg" + parent);
		else if(documentMimeType.equals("text/xml"))
			setStyleName("report-cda" + parent);
		else if(documentMimeType.equals("video/mp4") || documentMimeType.equals("video/avi") || documentMimeType.equals("video/mov") || 
			documentMimeType.equals("video/mpeg") || documentMimeType.equals("video/mpg"))
			setStyleName("report-video" + parent);
		else if(documentMimeType.equals("audio/mp3"))
			setStyleName("report-audio" + parent);
		else if(documentMimeType.equals("text/ccr"))
			setStyleName("report-ccr" + parent);
		else if(documentMimeType.equals("application/msexcel"))
			setStyleName("report-excel" + parent);
		else if(documentMimeType.equals("application/msword"))
			setStyleName("report-word" + parent);
		else if(documentMimeType.equals("application/msppt"))
			setStyleName("report-powerpoint" + parent);
		else if(documentMimeType.equals("application/pkcs7"))
			setStyleName("report-pkcs7" + parent);
		else if(documentMimeType.equals("application/cdr-apple-hk"))
			setStyleName("report-apple" + parent);
		else
			setStyleName("report-unknown " + cursor);
	}
	
	/**
	 * Opaque solid.
	 */
	public void opaque()
	{
		// Uses the same mapping as solid with "report-opaque" as the suffix, except that PKCS7 and
		// Apple types never get the parent marker.
		if(this.documentDto == null)
		{
			setStyleName("report-unknown report-opaque");
			return;
		}
		
		String documentMimeType = this.documentDto.getMimeType();
		
		// For example, "text/xml" with children in a tree view becomes "report-cda-parent
		// report-opaque".
		String parent = " report-opaque";
		if(layout != null && layout.isTreeView() && DocumentRelationResolver.hasChildDocuments(documentDto, layout))
			parent = "-parent report-opaque";
		
		if(documentMimeType == null)
			setStyleName("report-unknown report-opaque");
		else if(documentMimeType.equals("application/pdf"))
			setStyleName("report-pdf" + parent);
		else if(documentMimeType.equals("application/dicom"))
			setStyleName("report-dicom" + parent);
		else if(documentMimeType.equals("text/plain"))
			setStyleName("report-text" + parent);
		else if(documentMimeType.equals("image/jpeg"))
			setStyleName("report-jpeg" + parent);
		else if(documentMimeType.equals("text/xml"))
			setStyleName("report-cda" + parent);
		else if(documentMimeType.equals("video/mp4") || documentMimeType.equals("video/avi") || documentMimeType.equals("video/mov") || 
			documentMimeType.equals("video/mpg") || documentMimeType.equals("video/mpeg"))
			setStyleName("report-video" + parent);
		else if(documentMimeType.equals("audio/mp3"))
			setStyleName("report-audio" + parent);
		else if(documentMimeType.equals("text/ccr"))
			setStyleName("report-ccr" + parent);
		else if(documentMimeType.equals("application/msexcel"))
			setStyleName("report-excel" + parent);
		else if(documentMimeType.equals("application/msword"))
			setStyleName("report-word" + parent);
		else if(documentMimeType.equals("application/msppt"))
			setStyleName("report-powerpoint" + parent);
		else if(documentMimeType.equals("application/pkcs7"))
			setStyleName("report-pkcs7 report-opaque");
		else if(documentMimeType.equals("application/cdr-apple-hk"))
			setStyleName("report-apple report-opaque");
		else
			setStyleName("report-unknown report-opaque");
	}
	
	/**
	 * Gets the document client dto.
	 * 
	 * @return the document client dto
	 */
	public DocumentClientDto getDocumentClientDto()
	{
		return this.documentDto;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		// Keeps direction and language for later popups and forwards them to the menu when one
		// exists.
		this.direction = direction;
		this.language = languageProperties;
		if(menu != null)
			menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		// Same as onLanguageChange, for the first language delivery.
		this.direction = direction;
		this.language = languageProperties;
		if(menu != null)
			menu.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
	}

	/* (non-Javadoc)
	 * @see com.google.gwt.event.dom.client.MouseOverHandler#onMouseOver(com.google.gwt.event.dom.client.MouseOverEvent)
	 */
	public void onMouseOver(MouseOverEvent event)
	{
		// Once a preview has started, hovering does nothing.
		if(isPreviewLoad)
			return;
		
		// Each hover starts a fresh one-second delay; leaving the grid before it fires cancels it
		// in onMouseOut.
		previewTimer = new Timer() 
		{   
			public void run() 
			{  
				loadIconPreview();
			}
		};

		previewTimer.schedule(1000);
	}
	
	/**
	 * Load icon preview.
	 */
	private void loadIconPreview()
	{
		// Guards both the constructor path and the hover timer against a second load.
		if(isPreviewLoad)
			return;
		
		String documentMimeType = this.documentDto.getMimeType();
		if(documentMimeType == null)
			return;
		// Only DICOM and JPEG documents get previews; for other types the flag stays false and
		// nothing is loaded.
		if(documentMimeType.equals("application/dicom"))
			loadDicomPreview();
		else if(documentMimeType.equals("image/jpeg"))
			loadJpegPreview();
		
	}
	
	/* (non-Javadoc)
	 * @see com.google.gwt.event.dom.client.MouseOutHandler#onMouseOut(com.google.gwt.event.dom.client.MouseOutEvent)
	 */
	public void onMouseOut(MouseOutEvent event) 
	{
		// Only the latest timer is held; cancelling after it has fired has no effect.
		if(previewTimer != null)
			previewTimer.cancel();
	}
	
	/**
	 * Load dicom preview.
	 */
	private void loadDicomPreview()
	{
		// The progress style replaces the MIME style until the image loads or fails.
		setStyleName("progress");
		// The viewer is used here only to obtain an image URL through the preview listener.
		XdsiViewer xdsiViewer = new XdsiViewer(null);
		xdsiViewer.setPreviewListener(new PreviewListener() 
		{	
			public void onImagePreviewURL(String imageURL) 
			{
				final Image image = new Image();
				image.setUrl(imageURL);
				image.addLoadHandler(new LoadHandler()
				{
					public void onLoad(LoadEvent event) 
					{
						removeStyleName("progress");
					}
				});
				image.addErrorHandler(new ErrorHandler() 
				{	
					public void onError(ErrorEvent event) 
					{	
						removeStyleName("progress");
						// When the image fails, the cell returns to the MIME type icon via solid
						// with an empty suffix.
						remove(image);
						solid("");
					}
				});
				// The image replaces the cell content; unlike the JPEG preview it keeps its own
				// size.
				setWidget(0, 0, image);
			}
		});
		xdsiViewer.load(getDocumentClientDto(), new PurposeOfTransaction(PoTType.LoadDocument));
		
		// Set right after the request starts, before any URL arrives, so a second hover cannot
		// start another load.
		isPreviewLoad = true;
	}
	
	/**
	 * Load jpeg preview.
	 */
	private void loadJpegPreview() 
	{
		setStyleName("progress");
		ReportViewer reportViewer = new ReportViewer(null, false);
		reportViewer.setPreviewListener(new PreviewListener() 
		{	
			public void onImagePreviewURL(String imageURL) 
			{	
				final Image image = new Image();
				// JPEG thumbnails are fixed at 60 by 60 pixels.
				image.setSize("60px", "60px");
				image.setUrl(imageURL);
				image.addLoadHandler(new LoadHandler()
				{
					public void onLoad(LoadEvent event) 
					{
						removeStyleName("progress");
					}
				});
				image.addErrorHandler(new ErrorHandler() 
				{	
					public void onError(ErrorEvent event) 
					{	
						removeStyleName("progress");
						remove(image);
						solid("");
					}
				});
				setWidget(0, 0, image);
			}
		});
		reportViewer.load(getDocumentClientDto(), new PurposeOfTransaction(PoTType.LoadDocument), null, null, null);
		
		// As in the DICOM preview, the flag is set as soon as the load request is issued.
		isPreviewLoad = true;
	}
}
