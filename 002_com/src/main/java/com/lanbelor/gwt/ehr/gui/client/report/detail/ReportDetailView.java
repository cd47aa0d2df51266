/*
 * Shows one document and its submission set as a read-only, two-column grid, and lets the user
 * switch rows to editing widgets and back. The constructor places every widget inherited from
 * ReportDetail by row index. changeToEdit then swaps the data labels for input widgets at those
 * same indices, and changeToView swaps them back and refreshes the author and recipient tab panels
 * from the selected document. Because the swaps address rows by counting, the row order in layout,
 * changeToEdit and changeToView has to stay the same. onAuthorizationLoad hides or shows the whole
 * view based on the "DocumentQuery" permission.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * The Class ReportDetailView.
 * 
 */
public class ReportDetailView
	extends ReportDetail
	implements AuthorizationListener
{

	public ReportDetailView( SpiritOrganisationClientDto[] organisations,
							 SpiritUserClientDto[] users
						   )
		throws Exception
	{
		// The superclass constructor runs first, so the inherited fields that layout places are
		// already assigned when layout runs.
		super(organisations, users);

		layout();
	}

	/**
	 * Layout the fields.
	 */
	private void layout()
	{
	    // Modes (1 = view)
	    authorDocumentTabPanel.setMode(1);
	    authorSubmissionTabPanel.setMode(1);
	    recipientTabPanel.setMode(1);

	    // Add Enabled
	    authorDocumentTabPanel.setAddEnabled(false);
	    authorSubmissionTabPanel.setAddEnabled(false);
	    recipientTabPanel.setAddEnabled(false);

	    // Left hand side
	    int line_counter = 0;
		// Captions go in column 0 and start at row 0, so each row's index is its position in this
		// list. Row 0 is the legal authenticator, 3 is language, 8 is type code, 9 is the blank
		// spacer, 10 is version and 13 is mime type; the edit and view swaps rely on these
		// numbers.
		setContentWidget(line_counter++, 0, labelLegalAuthenticator);
		setContentWidget(line_counter++, 0, labelDocumentTitle);
		setContentWidget(line_counter++, 0, labelDocumentDescription);
		setContentWidget(line_counter++, 0, labelLanguage);
		setContentWidget(line_counter++, 0, labelClassCode);
		setContentWidget(line_counter++, 0, labelConfidentialityCode);
		setContentWidget(line_counter++, 0, labelHealthcareFacilityTypeCode);
		setContentWidget(line_counter++, 0, labelPracticeSettingCode);
		setContentWidget(line_counter++, 0, labelTypeCode);
		// The empty label fills row 9 in both columns, separating the coded fields above from the
		// version and storage fields below.
		setContentWidget(line_counter++, 0, new Label(""));
		setContentWidget(line_counter++,0, labelVersion);
		setContentWidget(line_counter++, 0, labelStatus);
		setContentWidget(line_counter++, 0, labelDocumentCreationTime);
		setContentWidget(line_counter++, 0, labelMimeType);
		setContentWidget(line_counter++, 0, labelFormatCode);
		setContentWidget(line_counter++, 0, labelSize);
		setContentWidget(line_counter++,0, labelDocumentRepository);
		setContentWidget(line_counter++,0, labelDocumentHome);
		setContentWidget(line_counter++, 0, labelDocumentUniqueID);
		setContentWidget(line_counter++, 0, labelDocumentUUID);
		setContentWidget(line_counter++, 0, labelLid);

		// Right hand side
		line_counter = 0;
		// The data column restarts at row 0 so each value sits beside its caption; row 10 holds
		// gridDataVersion, a grid rather than a label.
		setContentWidget(line_counter++, 1, labelDataLegalAuthenticator);
		setContentWidget(line_counter++, 1, labelDataDocumentName);
		setContentWidget(line_counter++, 1, labelDataDocumentDescription);
		setContentWidget(line_counter++, 1, labelDataLanguage);
		setContentWidget(line_counter++,1, labelDataClassCode);
		setContentWidget(line_counter++,1, labelDataConfidentialityCode);
		setContentWidget(line_counter++, 1, labelDataHealthcareFacilityTypeCode);
		setContentWidget(line_counter++, 1, labelDataPracticeSettingCode);
		setContentWidget(line_counter++, 1, labelDataTypeCode);
		setContentWidget(line_counter++, 1, new Label(""));
		setContentWidget(line_counter++, 1, gridDataVersion);
		setContentWidget(line_counter++,1, labelDataStatus);
		setContentWidget(line_counter++,1, labelDataDocumentCreationTime);
		setContentWidget(line_counter++,1, labelDataMimeType);
		setContentWidget(line_counter++, 1, labelDataFormatCode);
		setContentWidget(line_counter++, 1, labelDataSize);
		setContentWidget(line_counter++, 1, labelDataDocumentRepository);
		setContentWidget(line_counter++,1, labelDataDocumentHome);
		setContentWidget(line_counter++,1, labelDataDocumentUniqueID);
		setContentWidget(line_counter++, 1, labelDataDocumentUUID);
		setContentWidget(line_counter++, 1, labelDataLid);

		// Submission
		line_counter = 0;
		// The submission grid is separate from the content grid and keeps its own row numbering
		// from 0, with captions in column 0 and values in column 1.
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
		
	/**
	 * Changes the panel's view of the content to be editable, replacing the
	 * data labels with the edition components.
	 */
	@Override
  public void changeToEdit()
	{
		// Modify the actions buttons
		gridAction.remove( buttonModify );
		// Once Modify is removed, Save takes column 0 and Back column 1; changeToView removes both
		// and puts Modify back in column 1.
		gridAction.setWidget( 0, 0, buttonSave );
		gridAction.setWidget( 0, 1, buttonBack );
		// Add the edition components (mode 0 = edit)
	    authorDocumentTabPanel.setMode(0);
	    authorSubmissionTabPanel.setMode(0);
	    recipientTabPanel.setMode(0);

	    // Edit mode also turns on adding in the three tab panels; changeToView turns it off again.
	    authorDocumentTabPanel.setAddEnabled(true);
	    authorSubmissionTabPanel.setAddEnabled(true);
	    recipientTabPanel.setAddEnabled(true);

	    int line_counter = 0;
		// Each call replaces the data label with its input widget in column 1 of the given row, so
		// rows 0 to 2 become the legal authenticator combo and the name and description text
		// boxes.
		changeContentInterface(labelDataLegalAuthenticator, comboLegalAuthenticator, line_counter++, 1);
		changeContentInterface(labelDataDocumentName, textDocumentName, line_counter++, 1);
		changeContentInterface(labelDataDocumentDescription, textDocumentDescription, line_counter++, 1);

		// Both branches use row 3 and advance the counter once, so the rows after language keep
		// their indices whichever widget is shown.
		if ( this.comboLanguage.getItemCount() == 0 )
		{
			// No possible languages to present as options to the user...so
			// the user must write it directly
			changeContentInterface(labelDataLanguage, textLanguageCode, line_counter++, 1);
		}
		else
		{
			// The user gets to pick the language and country
			changeContentInterface(labelDataLanguage, this.languageSelector, line_counter++, 1);
			// Update the actual expected XML Language code field based on
			// the selected combos
			String country  = this.comboCountry.getValue(this.comboCountry.getSelectedIndex());
			String language = this.comboLanguage.getValue(this.comboLanguage.getSelectedIndex());
			// The hidden language code is built from the two combo values, for example language
			// "en" and country "US" give "en-US".
			this.textLanguageCode.setText(language + "-" + country);
		}

		changeContentInterface(labelDataClassCode, comboClassCode, line_counter++, 1);
		changeContentInterface(labelDataConfidentialityCode, comboConfidentialityCode, line_counter++, 1);
		changeContentInterface(labelDataHealthcareFacilityTypeCode, comboHealthcareFacilityTypeCode, line_counter++, 1);
		changeContentInterface(labelDataPracticeSettingCode, comboPracticeSettingCode, line_counter++, 1);
		changeContentInterface(labelDataTypeCode, comboTypeCode, line_counter++, 1);
		// Skip the rows that stay read-only
		line_counter++;
		line_counter++;
		line_counter++;
		line_counter++;
		// After the type code row the counter is 9, and the four skips take it past the spacer,
		// version, status and creation time, so mime type lands on row 13 and format code on row
		// 14. Size, repository, home, unique ID, UUID and lid stay as labels. Mime type uses
		// changeMime here, while changeToView swaps it back with changeContentInterface.
		changeMime(labelDataMimeType, comboMimeType, line_counter++, 1);
		changeContentInterface(labelDataFormatCode, comboFormatCode, line_counter++, 1);

		line_counter = 0;
		// Only submission rows 0 to 2 (name, description, content type) become editable; time,
		// unique ID and UUID stay as labels.
		changeSubmissionInterface(labelDataSubmissionName, textSubmissionTitle, line_counter++, 1);
		changeSubmissionInterface(labelDataSubmissionDescription, textSubmissionDescription, line_counter++, 1);
		changeSubmissionInterface(labelDataSubmissionContentTypeCode, comboSubmissionContentTypeCode, line_counter++, 1);

	}

	/**
	 * Change the view for the details.
	 *
	 * @param rewrite whether the displayed data is being rewritten
	 */
	@Override
  public void changeToView( boolean rewrite )
	{
		// Modify the actions buttons
		gridAction.remove( buttonSave );
		gridAction.remove( buttonBack );
		// This mirrors the button layout that layout leaves in view mode.
		gridAction.setWidget( 0, 1, buttonModify );

		// The tab panels are reloaded only when the data is not being rewritten and a document is
		// selected; with rewrite true they keep what they currently hold.
		if ( rewrite == false &&
			 getSelectedReportDetailData() != null )
		{
			// Update tables
			DocumentClientDto document = getSelectedReportDetailData();

			// Document author
			if ( document.getAuthor() == null
					|| document.getAuthor().size() == 0 )
			{
				// Add a default and empty table
				authorDocumentTabPanel.removeTabs();
				// A null or empty author list clears the panel and adds a single blank tab, so old
				// authors from an earlier document are not left on screen.
				authorDocumentTabPanel.addTab();
			}
			else
			{
				// Show the author when selected
				authorDocumentTabPanel.setAuthors(document.getAuthor());
			}

			// Submission Author/Recipients

			SubmissionSetClientDto submission = document.getSubmissionSet();

			// Submission author
			if ( submission == null
					|| submission.getAuthor() == null
					|| submission.getAuthor().size() == 0 )
			{
				// Add a default and empty table
				authorSubmissionTabPanel.removeTabs();
				authorSubmissionTabPanel.addTab();
			}
			else
			{
				// Show the author when selected
				authorSubmissionTabPanel.setAuthors(submission.getAuthor());
			}

			// A null submission set leads to the empty-tab branch for both the submission author
			// and the recipients.
			if ( submission == null
					|| submission.getIntendedRecipient() == null
					|| submission.getIntendedRecipient().size() == 0 )
			{
				// Add a default and empty table
				recipientTabPanel.removeTabs();
				recipientTabPanel.addTab();
			}
			else
			{
				// Show the recipients when selected
				recipientTabPanel.setRecipients(submission.getIntendedRecipient());
			}
		}

	    // View mode and disabled adding are applied even when the tables were not reloaded above.
	    authorDocumentTabPanel.setMode(1);
	    authorSubmissionTabPanel.setMode(1);
	    recipientTabPanel.setMode(1);

	    authorDocumentTabPanel.setAddEnabled(false);
	    authorSubmissionTabPanel.setAddEnabled(false);
	    recipientTabPanel.setAddEnabled(false);

	    // Remove the edition components
	    int line_counter = 0;
		// The argument order is the reverse of changeToEdit (the edit widget first, then the
		// label) and uses the same row numbers. The rewrite flag is passed on to the swap.
		changeContentInterface(comboLegalAuthenticator, labelDataLegalAuthenticator, line_counter++, 1, rewrite);
		changeContentInterface(textDocumentName, labelDataDocumentName, line_counter++, 1, rewrite);
		changeContentInterface(textDocumentDescription, labelDataDocumentDescription, line_counter++, 1, rewrite);
		
		
		// This repeats changeToEdit's test, so the widget taken out of row 3 is the one that was
		// put there, provided the combo's item count has not changed in between.
		if ( this.comboLanguage.getItemCount() == 0 )
		{
			// No possible languages to present as options to the user...so
			// the user must write it directly
			changeContentInterface(textLanguageCode, labelDataLanguage, line_counter++, 1, rewrite);
		}
		else
		{
			// The language was picked from the language and country combos
			changeLanguage(this.languageSelector, labelDataLanguage, line_counter++, 1, rewrite);
		}
		
		changeContentInterface(comboClassCode, labelDataClassCode, line_counter++, 1, rewrite);
		changeContentInterface(comboConfidentialityCode, labelDataConfidentialityCode, line_counter++, 1, rewrite);
		changeContentInterface(comboHealthcareFacilityTypeCode, labelDataHealthcareFacilityTypeCode, line_counter++, 1, rewrite);
		changeContentInterface(comboPracticeSettingCode, labelDataPracticeSettingCode, line_counter++, 1, rewrite);
		changeContentInterface(comboTypeCode, labelDataTypeCode, line_counter++, 1, rewrite);
		// Skip the rows that stay read-only
		line_counter++;
		line_counter++;
		line_counter++;
		line_counter++;
		// The counter reaches 13 again after the four skipped read-only rows, so mime type and
		// format code go back to rows 13 and 14.
		changeContentInterface(comboMimeType, labelDataMimeType, line_counter++, 1, rewrite);
		changeContentInterface(comboFormatCode, labelDataFormatCode, line_counter++, 1, rewrite);

		line_counter = 0;
		// The three editable submission rows go back to labels in the same order they were
		// replaced.
		changeSubmissionInterface(textSubmissionTitle, labelDataSubmissionName, line_counter++, 1, rewrite);
		changeSubmissionInterface(textSubmissionDescription, labelDataSubmissionDescription, line_counter++, 1, rewrite);
		changeSubmissionInterface(comboSubmissionContentTypeCode, labelDataSubmissionContentTypeCode, line_counter++, 1, rewrite);
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener#onAuthorizationLoad(com.lanbelor.gwt.ehr.gui.client.authorization.Authorization)
	 */
	@Override
	public void onAuthorizationLoad(Authorization authorization) {
		// The superclass handles the authorization first; then the view is shown only if the
		// "DocumentQuery" permission is granted.
		super.onAuthorizationLoad(authorization);
		setVisible(authorization.get("DocumentQuery"));
	}
}
