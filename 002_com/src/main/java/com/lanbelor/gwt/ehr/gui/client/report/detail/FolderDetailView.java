/*
 * Shows a folder's metadata and its submission set, using the grids, labels, inputs and tab panels
 * that come from FolderDetail. The constructor puts each caption in column 0 and its value widget
 * in column 1 of the content and submission grids. changeToEdit swaps the name and description
 * values and the submission values for inputs, calls changeDataFolderCodeEdit, and replaces Modify
 * with Save and Back. changeToView reverses this and, unless rewriting, reloads authors and
 * recipients from the selected folder's submission set. Once authorization loads, the view is
 * visible only when the DocumentQuery permission is granted.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class FolderDetailView extends FolderDetail implements AuthorizationListener
{
	public FolderDetailView(SpiritOrganisationClientDto[] organisation, SpiritUserClientDto[]users) throws Exception 
	{		
		// Passes null as the third superclass argument; layout runs once, after the superclass is
		// built.
		super(organisation, users, null);
	
			
		layout();
		
		
		
	}
	
	
	private void layout()
	{
		// Author and recipient tabs start in mode 1 with adding disabled, the same state that
		// changeToView restores.
		authorSubmissionTabPanel.setMode(1);
		recipientTabPanel.setMode(1);
		
		authorSubmissionTabPanel.setAddEnabled(false);
		recipientTabPanel.setAddEnabled(false);
		
		// Captions and values share row numbers, so the call order in each column must match. Row
		// 0 is the name and row 1 the description, giving ten folder rows and six submission rows.
		int line_counter = 0;
		// Inne layouty dla Edycji i View
		setContentWidget(line_counter++, 0, labelFolderName);
		setContentWidget(line_counter++, 0, labelFolderDescription);		
		setContentWidget(line_counter++, 0, labelFolderTypeCode);
		setContentWidget(line_counter++, 0, labelFolderLastUpdateTime);
		setContentWidget(line_counter++, 0, labelFolderVersion);
		setContentWidget(line_counter++, 0, labelFolderStatus);
		setContentWidget(line_counter++, 0, labelFolderHome);		
		setContentWidget(line_counter++, 0, labelFolderUniqueID);
		setContentWidget(line_counter++, 0, labelFolderUUID);		
		setContentWidget(line_counter++, 0, labelFolderLid);
		
		
		// Restarting at 0 puts each value on the same row as the caption placed for it above.
		line_counter = 0;
		setContentWidget(line_counter++, 1, labelDataFolderName);
		setContentWidget(line_counter++, 1, labelDataFolderDescription);	
		setContentWidget(line_counter++, 1, gridDataFolderCode);
		setContentWidget(line_counter++, 1, labelDataFolderLastUpdateTime);
		setContentWidget(line_counter++, 1, gridDataVersion);
		setContentWidget(line_counter++, 1, labelDataFolderStatus);
		setContentWidget(line_counter++, 1, labelDataFolderHome);		
		setContentWidget(line_counter++, 1, labelDataFolderUniqueID);
		setContentWidget(line_counter++, 1, labelDataFolderUUID);		
		setContentWidget(line_counter++, 1, labelDataFolderLid);	
				

		line_counter = 0;
		setSubmissionWidget(line_counter++, 0, labelSubmissionName);
		setSubmissionWidget(line_counter++, 0, labelSubmissionDescription);
		setSubmissionWidget(line_counter++, 0, labelSubmissionContentTypeCode);
		setSubmissionWidget(line_counter++, 0, labelSubmissionTime);
		setSubmissionWidget(line_counter++, 0, labelSubmissionUniqueID);
		setSubmissionWidget(line_counter++, 0, labelSubmissionUUID);
		
		line_counter = 0;
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionName);
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionDescription);
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionContentTypeCode);
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionTime);
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionUniqueID);
		setSubmissionWidget(line_counter++, 1, labelDataSubmissionUUID);
	}
	
	@Override
	public void changeToEdit()
	{
		// Save goes in column 0 and Back in column 1 of the action row, replacing Modify, which
		// changeToView puts back in column 1.
		gridAction.remove(buttonModify);
		gridAction.setWidget(0, 0, buttonSave);
		gridAction.setWidget(0, 1, buttonBack);
		
		authorSubmissionTabPanel.setMode(0);
		recipientTabPanel.setMode(0);
		
		authorSubmissionTabPanel.setAddEnabled(true);
		recipientTabPanel.setAddEnabled(true);
		
		// Rows 0 and 1 must match the name and description rows set in layout. Only those rows and
		// submission rows 0 to 2 switch to inputs.
		int line_counter = 0;

		changeContentInterface(labelDataFolderName, textFolderName, line_counter++, 1);		
		changeContentInterface(labelDataFolderDescription, textFolderDescription, line_counter++, 1);		
		changeDataFolderCodeEdit();
			
		line_counter = 0;
		changeSubmissionInterface(labelDataSubmissionName, textSubmissionTitle, line_counter++, 1);
		changeSubmissionInterface(labelDataSubmissionDescription, textSubmissionDescription, line_counter++, 1);
		changeSubmissionInterface(labelDataSubmissionContentTypeCode, comboSubmissionContentTypeCode, line_counter++, 1);	
	}

	@Override
	public void changeToView(boolean rewrite)
	{
		gridAction.remove(buttonSave);
		gridAction.remove(buttonBack);
		gridAction.setWidget(0, 1, buttonModify);
		
		// Skipped when rewrite is true or nothing is selected, leaving the tab panels as they are.
		if (!rewrite && getSelectedFolderDetailData()  != null)
		{
			SubmissionSetClientDto submission = getSelectedFolderDetailData().getSubmissionSet();
			
			if (submission != null 
				&& submission.getAuthor() != null 
				&& submission.getAuthor().size() != 0)
				authorSubmissionTabPanel.setAuthors(submission.getAuthor());
			else
			{
				// When the submission set has no authors, the panel is cleared and given a single
				// tab; recipients get the same treatment below.
				authorSubmissionTabPanel.removeTabs();
				authorSubmissionTabPanel.addTab();
			}
			
			if (submission != null 
				&& submission.getIntendedRecipient() != null 
				&& submission.getIntendedRecipient().size() != 0)
				recipientTabPanel.setRecipients(submission.getIntendedRecipient());
			else
			{
				recipientTabPanel.removeTabs();
				recipientTabPanel.addTab();
			}
			
		}
		
		authorSubmissionTabPanel.setMode(1);
		recipientTabPanel.setMode(1);
		
		authorSubmissionTabPanel.setAddEnabled(false);
		recipientTabPanel.setAddEnabled(false);
		
		// Each input is swapped back for its label on the row it took in changeToEdit, with
		// rewrite passed through.
		int line_counter = 0;
			
		changeContentInterface(textFolderName, labelDataFolderName, line_counter++, 1, rewrite); // data
		changeContentInterface(textFolderDescription, labelDataFolderDescription, line_counter++, 1, rewrite); // data
		changeDataFolderCodeView(rewrite);	
			
		line_counter = 0;
		changeSubmissionInterface(textSubmissionTitle, labelDataSubmissionName, line_counter++, 1, rewrite);
		changeSubmissionInterface(textSubmissionDescription, labelDataSubmissionDescription, line_counter++, 1, rewrite);
		changeSubmissionInterface(comboSubmissionContentTypeCode, labelDataSubmissionContentTypeCode, line_counter++, 1, rewrite);	
	}

	
	
	/**
	 * The body is empty, so the classification list passed in is ignored.
	 */
	@Override
	public void onSave(List<IHEClassificationClientDto> folderClassCodeList) 
	{
	}
	
	@Override
	public void onAuthorizationLoad(Authorization authorization) 
	{
		// The superclass handles the authorization first, and then visibility is set from the
		// DocumentQuery permission.
		super.onAuthorizationLoad(authorization);
			
		setVisible(authorization.get("DocumentQuery"));
	}
}
