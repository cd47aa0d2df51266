/*
 * Builds the one-cell widget drawn on a report tree line for a document. Its tooltip shows the
 * relationship and association status that link the document to its parent document or, failing
 * that, to its folder. Its context menu can deprecate or delete that link. The constructor does
 * all the work: it searches the document and then its earlier versions for an association with the
 * parent, then falls back to folder associations through getFolderAssociationStatus. The language
 * callbacks store the direction and language properties that the confirmation popups later use,
 * and pass them on to the menu.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.i18n.client.HasDirection;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextItem;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenu;
import com.lanbelor.gwt.gui.client.widget.contextmenu.SpiritContextMenuListener;
import com.lanbelor.gwt.gui.client.widget.mirror.CustomLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipContextGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.List;

public class ReportTreeLineContextGrid extends SpiritTooltipContextGrid implements CustomLayoutMirror, LanguageChangeListener
{
	/**
	 * Created only when the constructor builds the context menu and null otherwise, which is why
	 * the language callbacks check it before forwarding.
	 */
	private SpiritContextMenu menu = null;
	
	private FolderClientDto folderDto = null;
	private DocumentClientDto documentDto = null;
	
	/**
	 * Both stay null until onLanguageChange or onLanguageInitialRecieve runs, and are passed as
	 * they are to the confirmation popups.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	public ReportTreeLineContextGrid(final FolderClientDto folderDto, DocumentClientDto documentDto, Authorization authorization)
	{
		super(1, 1, null);
	
	
		setWidth("10");
		setCellPadding(0);
		setCellSpacing(0);
		setStyleName("report-tree-line");
		
		this.folderDto = folderDto;
		this.documentDto = documentDto;
	
		// A non-empty relationship on the document itself means only its own associations are
		// searched; an empty or null one sends the search to its earlier versions instead.
		String relation = documentDto.getParentDocumentRelationShip();
		String parentID = documentDto.getParentDocumentId();
		if (relation != null && relation.length() != 0)
		{				
			List<AssociationClientDto> associations = documentDto.getAssociations();
			if (associations != null) {
				for (AssociationClientDto association : associations) {
					// Each association with the parent id at either end overwrites the tooltip, so
					// when several match, the last one in the list wins.
					if (association.getSource().equals(parentID) || association.getTarget().equals(parentID)) {
						setTooltipText(relation + "\n" + association.getStatus());					
					}
				}
			}
			
			
		}
		else
		{
			// Look for a parent relationship in the previous versions of the document
			DocumentClientDto newDoc = documentDto.getPreviousVersionDocument();
			// Walks back through every earlier version without stopping at a match, so a match in
			// an older version overwrites one from a newer version.
			while( newDoc != null) 
			{
				relation = newDoc.getParentDocumentRelationShip();
				if (relation != null && relation.length() != 0)
				{				
					parentID = newDoc.getParentDocumentId();
					List<AssociationClientDto> associations = newDoc.getAssociations();
					if (associations != null) {
						for (AssociationClientDto association : associations) {
							if (association.getSource().equals(parentID) || association.getTarget().equals(parentID)) {
								setTooltipText(relation + "\n" + association.getStatus());					
							}
						}
					}
				}
				
				newDoc = newDoc.getPreviousVersionDocument();
				
			}
			
						
		}
		
			
		
			// Folder status is used only when a folder is given and the parent search left the
			// tooltip empty.
			if (folderDto != null && (getTooltipText() == null || getTooltipText().length() == 0))
			{
				List<AssociationClientDto> associations = documentDto.getAssociations();
				
					getFolderAssociationStatus(associations, folderDto, documentDto);
					
					if (getTooltipText() == null || getTooltipText().length() == 0)
					{
						// Look for the folder association in the previous versions of the document
						DocumentClientDto newDoc = documentDto.getPreviousVersionDocument();
						// Each earlier version's associations are checked against the same folder,
						// and later matches overwrite earlier ones.
						while( newDoc != null) 
						{
							
								associations = newDoc.getAssociations();
								getFolderAssociationStatus(associations, folderDto, documentDto);
								
							
							newDoc = newDoc.getPreviousVersionDocument();
							
						}
					}						
			}
	
				
					
		SpiritContextItem deprecate = new SpiritContextItem(null, "deprecate", "association.deprecate");
		SpiritContextItem delete = new SpiritContextItem(null, "delete", "association.delete");
		
		//Jesli nie ma SubmissionSet to nie mozna wyrejestrowac
		if (authorization != null && documentDto.getSubmissionSet() != null)
		{
			// Reached only when authorization is known and the document has a submission set.
			// Items depend on the DocumentDeprecate and DocumentDelete permissions, and with
			// neither permission the menu gets an empty list.
			List<SpiritContextItem> items = new ArrayList<SpiritContextItem>();
			
			if (authorization.get("DocumentDeprecate") && documentDto.getSubmissionSet() != null)
				items.add(deprecate);
			
			if (authorization.get("DocumentDelete"))
				items.add(delete);
				
			menu = new SpiritContextMenu(items);
			menu.addSpiritContextMenuListener(new SpiritContextMenuListener() 
			{
				public void onContextItemSelect(SpiritContextItem item)
				{
					if (item == null) return;
						
					// The action is chosen by the item value, not its label; the values are the
					// third constructor arguments given above.
					if (item.getValue().equals("association.deprecate"))
					{
						menu.hide();
						
						SpiritQuestionPopup deprecate_question = new SpiritQuestionPopup(true);
						deprecate_question.addPopupListener(new SpiritPopupListener()
						{
							@Override
							public boolean onAction(int action) 
							{
								// Only action 1 performs the deprecation; the listener returns
								// true for every action.
								if (action == 1)
								{
									   ArrayList<AssociationClientDto> associations = documentDto.getAssociations();
									   
									   if (associations != null)
									   {
									    for (AssociationClientDto association : associations)
									    {
									    	
									      // Deprecates each association whose target is the
									      // document's parent document or, when a folder is given,
									      // the folder's UUID; an association matching neither is
									      // left unchanged.
									      if (association.getTarget().equals(documentDto.getParentDocumentId()))
									       {			
									         PortalMainPanel.getInstance().deprecateAssociation(association);
									       }
									      else if( folderDto != null && association.getTarget().equals(folderDto.getUUID())){
									    	  PortalMainPanel.getInstance().deprecateAssociation(association);
									      }
									    }
									   }
								     
								    
								}

								return true;
							}
							
						});

						deprecate_question.show("deprecate.association", language, direction);
					}
						
					if (item.getValue().equals("association.delete"))
					{
						menu.hide();
						SpiritQuestionPopup delete_question = new SpiritQuestionPopup(true);
						delete_question.addPopupListener(new SpiritPopupListener()
						{
							@Override
							public boolean onAction(int action) 
							{
								if (action == 1)
								{
									// Unlinks the document from the folder passed to the
									// constructor, which may be null.
									PortalMainPanel.getInstance().unlink(folderDto, documentDto);
								}
								
								return true;
							}
							
						});
						
						delete_question.show("delete.association", language, direction);
					}
				}
			});
				
			addSpiritContextMenu(menu);
		}
	}

	/**
	 * Sets the tooltip to the status of an association whose source or target is the folder's
	 * UUID, and a direct match overwrites an existing tooltip. For an association that misses the
	 * current folder, it tries every earlier folder version, but only while the tooltip is still
	 * empty.
	 */
	private void getFolderAssociationStatus(List<AssociationClientDto> associations, FolderClientDto folderDto, DocumentClientDto documentDto) 
	{
		if (associations != null)
		{
			for (AssociationClientDto association : associations)
			{
				if (association.getSource().equals(folderDto.getUUID()) || association.getTarget().equals(folderDto.getUUID()))
				{
					setTooltipText(association.getStatus());					
				}
				else if(getTooltipText() == null || getTooltipText().length() == 0) {
					 FolderClientDto newfolder = folderDto.getPreviousVersionFolder();
					 while(newfolder != null) {
						 if (association.getSource().equals(newfolder.getUUID()) || association.getTarget().equals(newfolder.getUUID()))
								{
								 setTooltipText(association.getStatus());
								}
						 
						 newfolder = newfolder.getPreviousVersionFolder();
					 }
				}
			}
		}
	}
	
	public DocumentClientDto getDocumentClientDto()
	{
		return documentDto;
	}

	@Override
	public void mirror(HasDirection.Direction direction)
	{
		// Any direction other than LTR gets the mirrored style, and a null direction throws a
		// NullPointerException.
		if (direction.equals(HasDirection.Direction.LTR))
			setStyleName("report-tree-line");
		else
			setStyleName("report-tree-line-mirror");
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) 
	{
		this.direction = direction;
		this.language = languageProperties;		
		
		
		// Forwarded only when the constructor built a menu.
		if (menu != null)
			menu.onLanguageChange(selectedLanguageCode, direction, languageProperties);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) 
	{
		this.direction = direction;
		this.language = languageProperties;		
		
		if (menu != null)
			menu.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
	}
}
