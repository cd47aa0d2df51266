/*
 * Shows one folder's metadata beside its submission set, switches between read-only labels and
 * editable widgets, and saves changes either through the XDS source update RPC or through a
 * registered listener. setFolderDetailData resets the edit flags, builds a row of version links
 * from the previous-version chain, fills the labels through setData, and decides whether the
 * action grid and modify button appear from the caller's modify flag, the remote flag, the folder
 * status and the "DocumentInsert" authorization. Subclasses supply changeToEdit, changeToView and
 * onSave, and use the protected swap helpers to exchange labels and input widgets inside
 * gridFolderData and gridSubmissionData. The language callbacks cache the language code, direction
 * and properties, and FolderClassCode rows and message popups created later reuse them.
 * onAuthorizationLoad stores the authorization object that the visibility rules read.
 */
package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.FolderClassCode;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract folder view built on SubmissionDetail: the folder column is added here, the submission
 * column comes from the superclass fields, and edit/view rendering of individual fields is left to
 * subclasses.
 */
public abstract class FolderDetail
extends SubmissionDetail
implements LanguageChangeListener, AuthorizationListener {

	/** patient data required when update */
	private EhrPatientClientDto patientDto = null;
	
	/**
	 * Row position handed to PortalMainPanel.updatePatientData after a successful update; starts
	 * at -1 and is not changed in this class.
	 */
	private int listIndex = -1;
	private int rowIndex = -1;
	
	/** selected type code */
	private IHEClassificationClientDto folderTypeCode = null;
	
	/** the original folder dto */
	private FolderClientDto folderDto = null;
	/**
	 * The version currently displayed, set by setData; it differs from folderDto after an older
	 * VersionLink is clicked, while save always writes into folderDto.
	 */
	private FolderClientDto selectedFolderDto = null;
	
	/** mirror for alignment */
	private SpiritLayoutMirror mirror = null;

	/** the grid layout for folder */
	protected Grid gridFolderDataWrapper = null;
	/**
	 * Filled by subclasses through setContentWidget and the changeContentInterface helpers; the
	 * submission grid below is filled through the matching submission helpers.
	 */
	private Grid gridFolderData = null;
	private Grid gridSubmissionData = null;
	
	/** wrapper labels for folder */
	protected Label labelFolderHeaderTitle = null;
	/**
	 * Caption texts are set in changeLanguage, except Home, UniqueID and UUID, which keep the
	 * fixed English text given in the constructor.
	 */
	protected Label labelFolderTitle = null;
	protected Label labelFolderName = null;
	protected Label labelFolderDescription = null;
	protected Label labelFolderTypeCode = null;
	protected Label labelFolderLastUpdateTime = null;
	protected Label labelFolderVersion = null;
	protected Label labelFolderStatus = null;
	protected Label labelFolderHome = null;
	protected Label labelFolderUniqueID = null;
	protected Label labelFolderUUID = null;
	protected Label labelFolderLid = null;
	
	/** information labels for folder */
	protected Label labelDataFolderName = null;
	protected Label labelDataFolderDescription = null;
	/**
	 * One FolderClassCode per row in column 0; in edit mode cell (0,1) also holds
	 * buttonAddFolderCode.
	 */
	protected Grid gridDataFolderCode = null;
	protected Button buttonAddFolderCode = null;
	protected Label labelDataFolderLastUpdateTime = null;
	protected Grid gridDataVersion = null;
	protected SpiritTooltipLabel labelDataFolderStatus = null;
	protected Label labelDataFolderHome = null;
	protected Label labelDataFolderUniqueID = null;
	protected Label labelDataFolderUUID = null;
	protected Label labelDataFolderLid = null;

	/** modifiable components for folder */
	protected TextBox textFolderName = null;
	/**
	 * Input counterparts of the name and description labels; their change handlers feed
	 * isMetadataModified.
	 */
	protected TextBox textFolderDescription = null;
	
	/** button, etc. for folder modification */
	protected Grid gridAction = null;
	protected Button buttonSave = null;
	protected Button buttonBack = null;
	protected Button buttonModify = null;
	
	/** flag indicating whether modify is enabled or not */
	private boolean isModifyEnabled = false;
	
	/** flag indicating whether data is in modify state or not */
	private boolean isModifyActive = false;

	/** flag indicating whether metadata is modified. */
	private boolean isMetadataModified = false;
	
	/** currently selected language data */
	private String selectedLanguageCode = null;
	/**
	 * Cached by changeLanguage so rows added by "+" or setData and every popup use the current
	 * language and direction.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	/** user authorization data */
	private Authorization authorization = null;

	/** FolderDetail listener for folder metadata modifications. */
	private FolderDetailListener listener = null;
	
	/**
	 * The constructor.
	 * @param organisations
	 * @param users
	 * @param folderTypeCode
	 * @throws Exception
	 */
	public FolderDetail(
			SpiritOrganisationClientDto[] organisations, 
			SpiritUserClientDto[] users,
			IHEClassificationClientDto folderTypeCode)
	throws Exception {
		
		// The superclass is built first because createMainGrid below reads its
		// labelSubmissionTitle, authorSubmissionTabPanel and recipientTabPanel fields.
		super(organisations, users);

		// A null type code means no type restriction: headers use the generic title and new class
		// code rows get a null node representation.
		this.folderTypeCode = folderTypeCode;
		
		/** create the top level grid and initialize it */
		setWidget(createMainGrid());
		
		// Starts as LTR, so mirror() only flips the layout once a different direction arrives.
		this.mirror = new SpiritLayoutMirror(HasDirection.Direction.LTR);
		
		/** create wrapper labels */
		labelFolderName = createDescriptionLabel("");
		labelFolderDescription = createDescriptionLabel("");
		labelFolderTypeCode = createDescriptionLabel("");
		labelFolderLastUpdateTime = createDescriptionLabel("");
		labelFolderVersion = createDescriptionLabel("");
		labelFolderStatus = createDescriptionLabel("");
		// These three captions are fixed text; changeLanguage never overwrites them.
		labelFolderHome = createDescriptionLabel("Home Community ID:");
		labelFolderUniqueID = createDescriptionLabel("UniqueID:");
		labelFolderUUID = createDescriptionLabel("UUID:");
		labelFolderLid = createDescriptionLabel("");
		
		/** create information labels for folder */
		labelDataFolderName = createDataLabel("");
		labelDataFolderDescription = createDataLabel("");
		// Starts with one row; setData resizes it to the folder's code list size.
		gridDataFolderCode = new Grid(1, 2);
		gridDataFolderCode.setCellPadding(0);
		gridDataFolderCode.setCellSpacing(0);
		// Appends a new, empty, editable class code row each time it is clicked.
		buttonAddFolderCode = new Button("+");
		buttonAddFolderCode.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The new row gets no existing code and the type code's node representation, or
				// null when the view has no type code.
				FolderClassCode folderClassCode = new FolderClassCode(
						null, 
						(FolderDetail.this.folderTypeCode != null)?
						FolderDetail.this.folderTypeCode.getNodeRepresentation(): null);
				// Applies the cached language before switching the row to edit so its captions
				// match the rest of the view.
				folderClassCode.onLanguageChange(selectedLanguageCode, direction, language);
				folderClassCode.changeToEdit();
				// Grows the grid by one row and fills the new last row, e.g. 2 rows become 3 and
				// the widget goes to row 2; column 1 of new rows stays empty.
				int rowCount = gridDataFolderCode.getRowCount();
				gridDataFolderCode.resize(rowCount + 1, 2);
				gridDataFolderCode.setWidget(rowCount, 0, folderClassCode);
			}
		});
		
		labelDataFolderLastUpdateTime = createTooltipDataLabel("");
		// Replaced by one link per version in setFolderDetailData.
		gridDataVersion = new Grid(1, 1);
		labelDataFolderStatus = createTooltipDataLabel("");
		labelDataFolderHome = createDataLabel("");
		labelDataFolderUniqueID = createDataLabel("");
		labelDataFolderUUID = createDataLabel("");
		labelDataFolderLid = createDataLabel("");

		/** create modifiable components for folder */
		textFolderName = createTextBox();
		// Input is capped at 128 characters; the description box uses the same limit.
		textFolderName.setMaxLength(128);
		// A change event fires once the edited value is committed, typically on blur, which sends
		// Save down the full validation and update path.
		textFolderName.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				isMetadataModified = true;
			}
		});
		
		textFolderDescription = createTextBox();
		textFolderDescription.setMaxLength(128);
		textFolderDescription.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				isMetadataModified = true;
			}
		});
	}
	
	/**
	 * Sets patient data that should be passed via RPC when update.
	 * @param patientDto
	 */
	public void setPatientData(EhrPatientClientDto patientDto) {
		// Sent inside XdsSrcUpdateRq by updateFolder; stays null until this is called.
		this.patientDto = patientDto;
	}
	
	/**
	 * Registers a FolderDetailListener.
	 * With a FolderDetailListener, modified metadata is passed to the listener
	 * instead of being updated directly.
	 * @param listener FolderDetailListener
	 */
	public void setFolderDetailListener(FolderDetailListener listener) {
		// Only one listener is held; a second call replaces the first.
		this.listener = listener;
	}
	
	/**
	 * Removes a FolderDetailListener.
	 */
	public void removeFolderDetailListener() {
		this.listener = null;
	}
	
	/**
	 * Creates a main grid.
	 * @return Grid
	 */
	private Grid createMainGrid() {
		/** create the main grid */
		Grid mainGrid = new Grid(3, 1);
		// Three rows stacked top to bottom: header, folder/submission content, action buttons.
		mainGrid.setCellSpacing(0);
		mainGrid.setCellPadding(0);
		mainGrid.setWidget(0, 0, createHeaderGrid());
		mainGrid.getCellFormatter().setHeight(0, 0, "30px");
		mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		mainGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		// Three columns: folder side 500px, an empty 24px gap column, submission side 500px.
		Grid gridContent = new Grid(1, 3);
		gridContent.setCellSpacing(0);
		gridContent.setCellPadding(0);

		/** create the two sides grid */
		/** title labels */
		labelFolderTitle = createTitleLabel("");
		Grid folderTitle = EhrConstants.createTitleGrid("200px", "20px");
		folderTitle.setWidget(0, 0, labelFolderTitle);
		Grid submissionTitle = EhrConstants.createTitleGrid("200px", "20px");
		submissionTitle.setWidget(0, 0, this.labelSubmissionTitle);
		
		/** create grid for information */
		gridFolderData = new Grid(10, 2);
		gridFolderData.getCellFormatter().setWidth(0, 0, "200px");
		gridFolderData.getCellFormatter().setWidth(0, 1, "300px");
		gridSubmissionData = new Grid(6, 2);
		gridSubmissionData.getCellFormatter().setWidth(0, 0, "200px");
		gridSubmissionData.getCellFormatter().setWidth(0, 1, "300px");
		
		/** create information grid wrapper for alignment */
		gridFolderDataWrapper = new Grid(2, 1);
		gridFolderDataWrapper.setWidget(0, 0, folderTitle);
		gridFolderDataWrapper.setWidget(1, 0, gridFolderData);
		gridFolderDataWrapper.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridFolderDataWrapper.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		gridFolderDataWrapper.getCellFormatter().setHeight(0, 0, "30px");
		
		/** add tab panel to grid */
		Grid submissionWrapperGrid = new Grid(4, 1);
		submissionWrapperGrid.setWidget(0, 0, submissionTitle);
		submissionWrapperGrid.setWidget(1, 0, this.authorSubmissionTabPanel);
		submissionWrapperGrid.setWidget(2, 0, this.recipientTabPanel);
		submissionWrapperGrid.setWidget(3, 0, gridSubmissionData);
		submissionWrapperGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		submissionWrapperGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		submissionWrapperGrid.getCellFormatter().setHeight(0, 0, "30px");
		
		/** add initialized grid to the main grid */
		gridContent.setWidget(0, 0, gridFolderDataWrapper);
		gridContent.setWidget(0, 2, submissionWrapperGrid);
		gridContent.getCellFormatter().setWidth(0, 0, "500px");
		gridContent.getCellFormatter().setWidth(0, 1, "24px");
		gridContent.getCellFormatter().setWidth(0, 2, "500px");
		gridContent.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		gridContent.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
		
		/** init modify grid */
		gridAction = createModifyGrid();
		
		// gridAction is also kept in a field so the visibility rules can show or hide it later.
		mainGrid.setWidget(1, 0, gridContent);
		mainGrid.setWidget(2, 0, this.gridAction);
		
		return mainGrid;
	}
	
	/**
	 * Creates a header grid.
	 * @return Grid
	 */
	private Grid createHeaderGrid() {
		/** create the header label */
		this.labelFolderHeaderTitle = new Label("");
		this.labelFolderHeaderTitle.setStyleName("label_title");
		
		/** create header grid */
		Grid grid = EhrConstants.createTitleGrid();
		grid.setWidget(0, 0, this.labelFolderHeaderTitle);
		
		return grid;
	}
	
	/**
	 * Creates and returns a grid which contains modify button for a report tree node.
	 * @return Grid
	 */
	private Grid createModifyGrid() {

		/** create grid */
		Grid grid = EhrConstants.createControlGrid(2);

		/** create button */
		this.buttonModify = new Button();
		this.buttonModify.setText("modify");
		this.buttonModify.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Save and Cancel become usable only after Modify; isModifyActive is set before
				// changeToEdit so subclasses and version links see edit mode as active.
				FolderDetail.this.buttonSave.setEnabled(true);
				FolderDetail.this.buttonBack.setEnabled(true);
				
				isModifyActive = true;
				changeToEdit();
			}
		});

		/** create button */
		this.buttonSave = new Button();
		this.buttonSave.setText("save");
		this.buttonSave.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				/** check if it is just submission metadata modification */
				if (!isMetadataModified()) {
					// With neither text nor class code changes, validation and the RPC are skipped
					// and onSave is called with the current codes, covering the case where only
					// submission data changed.
					onSave(folderDto.getCodeList());
					return;
				}
				
				/** check data */
				if (!isUpdateMetadataComplete()) {
					// Validation already showed a warning popup and marked fields, so Save simply
					// stops here.
					return;
				}

				// Writes the edited values into folderDto itself, so getFolderDetailData reflects
				// them even before the update returns.
				try {
					folderDto.setName(textFolderName.getText());
					folderDto.setDescription(textFolderDescription.getText());
					
					// Rebuilds the code list from the rows, skipping rows without a selection,
					// e.g. three rows with one left blank give a list of two codes.
					ArrayList<IHEClassificationClientDto> classification = new ArrayList<IHEClassificationClientDto>();
					int rows = gridDataFolderCode.getRowCount();
					for (int i = 0; i < rows; i++) {
						// Every column-0 cell is expected to hold a FolderClassCode; the cast
						// fails otherwise.
						FolderClassCode folderClassCode = 
							(FolderClassCode) gridDataFolderCode.getWidget(i, 0);

						IHEClassificationClientDto selectedClassCode =
							(IHEClassificationClientDto) folderClassCode.getListBox().getSelectedObject();
						if (selectedClassCode != null)
							classification.add(selectedClassCode);
					}
					folderDto.setCodeList(classification);
					// The folder's submission set is replaced only when the superclass returns
					// one; otherwise the existing one is kept.
					SubmissionSetClientDto submission = getSubmissionSet();
					if (submission != null) {
						folderDto.setSubmissionSet(submission);
					}
				} catch (Exception e) {
					e.printStackTrace();
					(new SpiritMessagePopup(true)).showError(
							"report.folder.metadata.exception", 
							SpiritMessagePopup.convertStackTraceToString(e), 
							language, 
							direction);
				}
				// Without a listener the update RPC is sent here; with one, the listener receives
				// the folder and a fresh getSubmissionSet result.
				if (listener == null) {
					updateFolder(folderDto);
				} else {
					listener.onFolderMeatadatModification(folderDto, getSubmissionSet());
				}
			}
		});

		/** create button */
		this.buttonBack = new Button();
		this.buttonBack.setText("cancel");
		this.buttonBack.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Cancel removes red borders and clears both flags before returning to view mode.
				clearValidationBorder();
				isMetadataModified = false;
				isModifyActive = false;
				// Passing false keeps the label texts, so with the swap helpers below the edited
				// input is dropped rather than copied back.
				changeToView(false);
			}
		});

		/** add button to grid */
		grid.setWidget(0, 1, buttonModify);
		
		return grid;
	}
	
	/**
	 * abstract method, to be implemented in subclasses
	 */
	public abstract void changeToEdit();
	/**
	 * Called with false for plain viewing or Cancel and with true after a successful update, when
	 * edited values should be written back into the labels.
	 */
	public abstract void changeToView(boolean rewrite);
	
	/**
	 * abstract method, to be implemented in subclasses
	 */
	public abstract void onSave(List<IHEClassificationClientDto> codeList);
	
	/**
	 * checks if all necessary value is filled
	 * @return true if it is complete
	 */
	public boolean isUpdateMetadataComplete() {
		
		/** check if submission set information is filled */ 
		if (!isSubmissionMetadataComplete()) {
			(new SpiritMessagePopup(true)).showWarning(
				"report.create.submission.data.incomplete",
				null,
				language, 
				direction);
			// The submission side is checked first; when it fails, folder fields are not validated
			// and their borders are not refreshed.
			return false;
		}
		
		/** if folder set information is filled */
		if (isFolderMetadataComplete()) {
			// Both parts complete; no popup is shown.
			return true;
		}
		(new SpiritMessagePopup(true)).showWarning(
				"report.create.folder.data.incomplete",
				null,
				language, 
				direction);
		
		return false;
	}

	/**
	 * True when a text box fired a change or any class code row reports modified data.
	 */
	public boolean isMetadataModified() {
		return isMetadataModified || isClassCodeModified();
	}
	/**
	 * Checks if ClassCode is modified.
	 * @return true if modified
	 */
	public boolean isClassCodeModified() {
		// ORs every row's isDataModified; all rows are visited even after one returns true.
		boolean isClassCodeModified = false;
		int rows = gridDataFolderCode.getRowCount();
		for (int i = 0; i < rows; i++) {
			FolderClassCode folderClassCode = 
				(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
			isClassCodeModified = isClassCodeModified || folderClassCode.isDataModified();
		}
		return isClassCodeModified;
	}
	
	/**
	 * checks if all necessary value is filled
	 * @return true if it is complete
	 */
	public boolean isFolderMetadataComplete() {
		// Old borders are cleared first so only the fields failing this check end up marked.
		boolean isComplete = true;
		
		clearValidationBorder();
		
		/** folder name  */
		if (this.textFolderName.getText().trim().length() == 0) {
			// Whitespace-only input counts as empty because of trim.
			this.textFolderName.addStyleName("validationFailedBorder");
			isComplete = false;
		}

		/** folder description  */
		if (this.textFolderDescription.getText().trim().length() == 0) {
			this.textFolderDescription.addStyleName("validationFailedBorder");
			isComplete = false;
		}

		/** code list*/
		boolean classCodeComplete = false;
		// At least one row with a selected value is enough for the code list to pass.
		int rows = gridDataFolderCode.getRowCount();
		for (int i = 0; i < rows; i++) {
			FolderClassCode folderClassCode = 
				(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
			if (folderClassCode.getListBox().getSelectedValue() != null) {
				classCodeComplete = true;
			}
		}
		// When no row has a selection, every row is marked failed; with zero rows the check fails
		// and nothing is marked.
		if (!classCodeComplete) {
			isComplete = false;
			for (int i = 0; i < rows; i++) {
				FolderClassCode folderClassCode = 
					(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
				if (folderClassCode.getListBox().getSelectedValue() != null) {
					folderClassCode.clearValidationBorder();
				} else {
					folderClassCode.setValidationFailed();
				}
			}
		}
		
		return isComplete;
	}

	/**
	 * Clear validation failed border.
	 */
	private void clearValidationBorder() {
		// Resets both text boxes and every class code row, so it must run only while column 0 of
		// every row holds a FolderClassCode.
		this.textFolderName.removeStyleName("validationFailedBorder");
		this.textFolderDescription.removeStyleName("validationFailedBorder");
		int rows = gridDataFolderCode.getRowCount();
		for (int i = 0; i < rows; i++) {
			FolderClassCode folderClassCode = 
				(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
			folderClassCode.clearValidationBorder();
		}
	}
	
	/**
	 * Places a subclass widget and gives the cell a height of "20" with top alignment;
	 * setSubmissionWidget does the same for the submission grid.
	 */
	protected void setContentWidget(int row, int column, Widget widget) {
		this.gridFolderData.setWidget(row, column, widget);
		this.gridFolderData.getCellFormatter().setHeight(row, column, "20");
		this.gridFolderData.getCellFormatter().setVerticalAlignment(
				row, column, HasVerticalAlignment.ALIGN_TOP);
	}

	protected void setSubmissionWidget(int row, int column, Widget widget) {
		this.gridSubmissionData.setWidget(row, column, widget);
		this.gridSubmissionData.getCellFormatter().setHeight(row, column, "20");
		this.gridSubmissionData.getCellFormatter().setVerticalAlignment(
				row, column, HasVerticalAlignment.ALIGN_TOP);
	}

	/**
	 * Changes label to text box
	 * @param source
	 * @param target
	 * @param row
	 * @param column
	 */
	protected void changeContentInterface(
			Label source,
			TextBox target,
			int row,
			int column) {
		// Copies the label text into the box, takes the label out of the grid and puts the box at
		// the given cell.
		target.setText(source.getText());
		this.gridFolderData.remove(source);
		this.gridFolderData.setWidget(row, column, target);
	}
	
	/**
	 * Switches every class code row to edit and shows the "+" button at cell (0,1), which needs at
	 * least one row.
	 */
	protected void changeDataFolderCodeEdit() {
		int rows = gridDataFolderCode.getRowCount();
		for (int i = 0; i < rows; i++) {
			FolderClassCode folderClassCode = 
				(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
			folderClassCode.changeToEdit();
		}
		gridDataFolderCode.setWidget(0, 1, buttonAddFolderCode);
		
	}
	
	/**
	 * Changes label to text box
	 * @param source
	 * @param target
	 * @param row
	 * @param column
	 */
	protected void changeSubmissionInterface(
			Label source,
			TextBox target,
			int row,
			int column) {
		// Same label-to-text-box swap as changeContentInterface, applied to the submission grid.
		target.setText(source.getText());
		this.gridSubmissionData.remove(source);
		this.gridSubmissionData.setWidget(row, column, target);
	}
	
	protected void changeContentInterface(
			Label source,
			SpiritListBox target,
			int row,
			int column) {
		// Preselects the list entry whose label equals the current label text.
		target.setSelectedLabel(source.getText());
		this.gridFolderData.remove(source);
		this.gridFolderData.setWidget(row, column, target);
	}
	
	protected void changeSubmissionInterface(
			Label source,
			SpiritListBox target,
			int row,
			int column) {
		target.setSelectedLabel(source.getText());
		this.gridSubmissionData.remove(source);
		this.gridSubmissionData.setWidget(row, column, target);
	}
	
	protected void changeContentInterface(
			TextBox source,
			Label target,
			int row,
			int column,
			boolean rewrite) {
		// With rewrite true the typed text replaces the label text; with false the label keeps its
		// old value.
		if (rewrite) target.setText(source.getText());
		this.gridFolderData.remove(source);
		this.gridFolderData.setWidget(row, column, target);
	}

	/**
	 * Returns every row to view mode, passing rewrite through, and removes the "+" button from
	 * cell (0,1).
	 */
	protected void changeDataFolderCodeView(boolean rewrite) {
		int rows = gridDataFolderCode.getRowCount();
		for (int i = 0; i < rows; i++) {
			FolderClassCode folderClassCode = 
				(FolderClassCode) gridDataFolderCode.getWidget(i, 0);
			// Cells that hold no widget are skipped.
			if (folderClassCode != null) {
				folderClassCode.changeToView(rewrite);
			}
		}
		gridDataFolderCode.clearCell(0, 1);
	}
	
	protected void changeSubmissionInterface(
			TextBox source,
			Label target,
			int row,
			int column,
			boolean rewrite) {
		if (rewrite) target.setText(source.getText());
		this.gridSubmissionData.remove(source);
		this.gridSubmissionData.setWidget(row, column, target);
	}
	
	protected void changeContentInterface(
			SpiritListBox source,
			Label target,
			int row,
			int column,
			boolean rewrite) {
		// With rewrite true the label shows the list's selected label; otherwise it keeps its old
		// text.
		if (rewrite) target.setText(source.getSelectedLabel());
		this.gridFolderData.remove(source);
		this.gridFolderData.setWidget(row, column, target);
	}
	
	protected void changeSubmissionInterface(
			SpiritListBox source,
			Label target,
			int row,
			int column,
			boolean rewrite) {
		if (rewrite) target.setText(source.getSelectedLabel());
		this.gridSubmissionData.remove(source);
		this.gridSubmissionData.setWidget(row, column, target);
	}
	
	/**
	 * The newest version passed to setFolderDetailData, including any edits written by Save.
	 */
	public FolderClientDto getFolderDetailData() {
		return this.folderDto;
	}
	
	/**
	 * The version currently on screen, which may be an older one chosen from the version links.
	 */
	public FolderClientDto getSelectedFolderDetailData() {
		return this.selectedFolderDto;
	}
	
	/**
	 * Sets folder data and builds the version links.
	 * @param folderDto
	 * @param isModifyEnabled
	 */
	public void setFolderDetailData(FolderClientDto folderDto, boolean isModifyEnabled) {
	
		// The flags are reset before the null check, so even a null folder leaves the view out of
		// edit state.
		this.isModifyEnabled = isModifyEnabled;
		this.isMetadataModified = false;
		this.isModifyActive = false;
		
		/** clear tabs */
		this.authorSubmissionTabPanel.removeTabs();
		
		/** clear tabs */
		this.recipientTabPanel.removeTabs();
		
		// Stored even when null; a null folder also leaves labels, version links and buttons as
		// they were.
		this.folderDto = folderDto;
		
		if (folderDto == null) {
			return;
		}
		
		// The newest version is the first column and starts highlighted because it is created with
		// isModify true.
		this.gridDataVersion.resize(1, 1);
		this.gridDataVersion.setWidget(0, 0, new VersionLink(folderDto, true));
		
		FolderClientDto folderDtoTemp = folderDto.getPreviousVersionFolder();
		// Walks the previous-version chain, adding one column per version, e.g. v3 with v2 and v1
		// behind it gives links [v3, v2, v1] and a width of "60".
		while (folderDtoTemp != null) {
			int columns = this.gridDataVersion.getColumnCount();
			this.gridDataVersion.resize(1, columns + 1);
			this.gridDataVersion.setWidth("" + (this.gridDataVersion.getColumnCount() * 20));
			this.gridDataVersion.setWidget(0, columns, new VersionLink(folderDtoTemp, false));
			folderDtoTemp = folderDtoTemp.getPreviousVersionFolder();
		}
		
		// Fills labels and class code rows from the newest version before the visibility rules
		// below run.
		setData(folderDto);
		
		/** if modification is enabled */
		if (isModifyEnabled) {
			
			/** if folder is local and status is not 'Deprecated' */
			if (!folderDto.isFlagRemoteFolderSet() &&
				!folderDto.getFolderStatus().equals(  
					"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated") &&
				this.authorization != null) {
				// Actions show only for a local, non-deprecated folder with authorization loaded,
				// and then exactly when "DocumentInsert" is granted.
				this.gridAction.setVisible(
						this.authorization.get("DocumentInsert"));
				this.buttonModify.setEnabled(
						this.authorization.get("DocumentInsert"));
			} else {
				// Remote or deprecated folders, or no authorization yet, always hide the actions.
				this.gridAction.setVisible(false);
				this.buttonModify.setEnabled(false);
			}
		} else {
			// The caller did not allow modification at all.
			this.gridAction.setVisible(false);
			this.buttonModify.setEnabled(false);
		}
		
		/** initialize data label to read mode */
		changeToView(false);
	}
	
	/**
	 * Sets folder data to labels.
	 * @param folderDto
	 */
	private void setData(FolderClientDto folderDto) {
		// Records which version is displayed so getSelectedFolderDetailData follows version link
		// clicks.
		this.selectedFolderDto = folderDto;
		setTextToLabel(folderDto.getName(), this.labelDataFolderName);
		setTextToLabel(folderDto.getDescription(), this.labelDataFolderDescription);
		// The grid gets one row per code, e.g. 2 codes give 2 rows; an empty list gives 0 rows.
		List<IHEClassificationClientDto> folderCodeList = folderDto.getCodeList();
		gridDataFolderCode.resize(folderCodeList.size(), 2);
		for (int i = 0; i < folderCodeList.size(); i++) {
			// The code matching the folder type code is shown disabled and without restriction, so
			// the folder's type itself cannot be changed.
			if ((this.folderTypeCode != null) &&
					folderCodeList.get(i).getNodeRepresentation().equals(
							this.folderTypeCode.getNodeRepresentation())) {
				FolderClassCode folderClassCode = new FolderClassCode(
						folderCodeList.get(i), 
						null);
				folderClassCode.onLanguageChange(selectedLanguageCode, direction, language);
				folderClassCode.setEnabled(false);
				gridDataFolderCode.setWidget(i, 0, folderClassCode);
				gridDataFolderCode.getCellFormatter().setHeight(i, 0, "20px");
			} else {
				// Every other code row is restricted to the type code's node representation, or
				// unrestricted when there is none.
				FolderClassCode folderClassCode = 
					new FolderClassCode(
							folderCodeList.get(i), 
							(this.folderTypeCode != null)?
							this.folderTypeCode.getNodeRepresentation(): null);
				folderClassCode.onLanguageChange(
						selectedLanguageCode, 
						direction,
						language);
				gridDataFolderCode.setWidget(i, 0, folderClassCode);
				gridDataFolderCode.getCellFormatter().setHeight(i, 0, "20px");
			}
		}
		
		// The stored time is treated as UTC and converted to client time before formatting.
		String date = EhrDateTimeFormater.formatDateWithTimeZone(
				EhrDateTimeFormater.convertUTCtoClientTime(folderDto.getLastUpdateTime()));
		setTextToLabel(date, this.labelDataFolderLastUpdateTime);

		/** set value for folder status label */
		boolean isV3 = false;
		if (folderDto.getFolderStatus() != null) {
			// A colon marks a URN-style status value.
			isV3 = folderDto.getFolderStatus().lastIndexOf(":") != -1;
		}
		if (isV3) {
			String status = folderDto.getFolderStatus();
			// Keeps the part after the last colon, e.g.
			// "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" shows "Approved", with the
			// full value passed as the third argument.
			status = status.substring(status.lastIndexOf(":") + 1, 
					status.length());
			setTextToLabel(status, this.labelDataFolderStatus, folderDto.getFolderStatus());
		} else {
			// A status without a colon, or a null status, is passed through unchanged.
			setTextToLabel(folderDto.getFolderStatus(), this.labelDataFolderStatus);
		}

		setTextToLabel(folderDto.getHomeCommunityId(), this.labelDataFolderHome);
		setTextToLabel(folderDto.getUniqueId(), this.labelDataFolderUniqueID);
		setTextToLabel(folderDto.getUUID(), this.labelDataFolderUUID);
		setTextToLabel(folderDto.getLogicalId(), this.labelDataFolderLid);
		
		/** set data for submission set side */
		SubmissionSetClientDto submissionDto = 
			folderDto.getSubmissionSet();
		// The superclass fills the submission column from the folder's own submission set.
		setSubmissionData(submissionDto);
	}
	
	/**
	 * Changes language to the selected one.
	 */
	public void onLanguageChange(
			String selectedLanguageCode,
			HasDirection.Direction direction,
			LanguageProperties languageProperties) {
		
		// The superclass updates its texts first; this class then sets its own captions and
		// finally mirrors the layout.
		super.onLanguageChange(selectedLanguageCode, direction, languageProperties);

		changeLanguage(selectedLanguageCode, direction, languageProperties);

		/** change alignment */
		mirror(direction);
	}
	
	/**
	 * Initializes language.
	 */
	public void onLanguageInitialRecieve(
			String selectedLanguageCode,
			HasDirection.Direction direction,
			LanguageProperties languageProperties) {
		
		super.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);

		// Initial delivery goes through the same caching, captions and mirroring as a later
		// language change.
		changeLanguage(selectedLanguageCode, direction, languageProperties);

		/** change alignment */
		mirror(direction);
	}

	/**
	 * Changes language.
	 */
	private void changeLanguage(
			String selectedLanguageCode,
			HasDirection.Direction direction,
			LanguageProperties languageProperties) {
		
		// Cached for rows and popups created later.
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = languageProperties;

		// Without a type code both titles use the generic key; otherwise the header shows the raw
		// type value and the title uses that value as a translation key.
		if (folderTypeCode == null) {
			this.labelFolderHeaderTitle.setText(language.getString("report.folder.header.title"));
			this.labelFolderTitle.setText(language.getString("report.folder.header.title"));
		} else {
			this.labelFolderHeaderTitle.setText(folderTypeCode.getValue());
			this.labelFolderTitle.setText(language.getString(folderTypeCode.getValue()));
		}
		
		// The " *" marks name, description and code as required, the same three fields
		// isFolderMetadataComplete checks.
		this.labelFolderName.setText(language.getString("report.folder.title") + " *");
		this.labelFolderDescription.setText(language.getString("report.folder.description") + " *");
		this.labelFolderTypeCode.setText(language.getString("report.folder.code") + " *");
		this.labelFolderLastUpdateTime.setText(language.getString("patient.data.last.update"));
		this.labelFolderStatus.setText(language.getString("report.folder.status"));
		this.labelFolderVersion.setText(language.getString("report.folder.version"));
		this.labelFolderLid.setText(language.getString("report.folder.lid"));

		// Replaces the English placeholder texts given in createModifyGrid.
		this.buttonSave.setText(language.getString("patient.data.button.save"));
		this.buttonModify.setText(language.getString("patient.data.button.modify"));
		this.buttonBack.setText(language.getString("patient.data.cancel"));
	}
	
	private void mirror(HasDirection.Direction direction) {
		/** change alignment */
		if (!this.mirror.getDirection().equals(direction)) {
			// Mirroring happens only when the direction actually changes, so repeated calls with
			// the same direction never flip the layout back.
			this.mirror.setDirection(direction);
			this.mirror.mirror(this);
		}
	}
	
	/**
	 * 권한정보를 로딩한다.
	 * @param authorization Authorization 객체
	 */
	public void onAuthorizationLoad(Authorization authorization) {
		// Action visibility here depends only on "DocumentInsert"; a later setFolderDetailData or
		// version click applies the folder-specific rules on top.
		this.authorization = authorization;
		
		this.gridAction.setVisible(
				this.authorization.get("DocumentInsert"));
		this.buttonSave.setEnabled(
				this.authorization.get("DocumentInsert"));
	}
	
/**
 * Link labeled with a folder version; isModify is true only for the newest version, which is the
 * one that may be edited.
 */
class VersionLink extends SpiritLinkLabel {
		
		public VersionLink(final FolderClientDto folderDto, final boolean isModify) {
			super(folderDto.getVersion());
			
			if (isModify) {
				// The newest version starts highlighted.
				this.addStyleName("hyperlinkBigger");
			}
			this.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					
					// Removes the highlight from every link, then highlights the clicked one, so
					// exactly one link is highlighted.
					int versions = gridDataVersion.getColumnCount();
					for (int i = 0; i < versions; i++) {
						VersionLink vl = (VersionLink) gridDataVersion.getWidget(0, i);
						vl.removeStyleName("hyperlinkBigger");
					}
					addStyleName("hyperlinkBigger");
					
					// Shows the clicked version's data; folderDto still refers to the newest
					// version.
					setData(folderDto);
					// Without the caller's permission every version is read-only.
					if (!isModifyEnabled) {
						gridAction.setVisible(false);
						buttonModify.setEnabled(false);
						changeToView(false);
					} else {
						/** if folder is local and status is not 'Deprecated' */
						if (!folderDto.isFlagRemoteFolderSet() &&
								!folderDto.getFolderStatus().equals(  
							"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated") &&
							folderDto.getSubmissionSet() != null &&
							authorization != null) {
							// Editing is offered only on the newest version, which also requires a
							// submission set, a local folder, a non-deprecated status and loaded
							// authorization.
							if (isModify) {
								gridAction.setVisible(
										authorization.get("DocumentInsert"));
								buttonModify.setEnabled(
										authorization.get("DocumentInsert"));
								
								// Reselecting the newest version restores edit mode when the user
								// had pressed Modify and still holds "DocumentInsert".
								if (isModifyActive && authorization.get("DocumentInsert")) {
									changeToEdit();
								} else {
									changeToView(false);
								}
							} else {
								// Older versions are always shown read-only.
								gridAction.setVisible(false);
								buttonModify.setEnabled(false);
								changeToView(false);
							}
						} else {
							gridAction.setVisible(false);
							buttonModify.setEnabled(false);
							changeToView(false);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sends the folder update over RPC; the folder must carry a submission set because it is
	 * dereferenced without a check.
	 */
	private void updateFolder(FolderClientDto folder) {

		// The identifiers and submission time are nulled on the passed objects themselves, so the
		// folder held by this view loses them as well.
		folder.setUUID(null);
		SubmissionSetClientDto ss = folder.getSubmissionSet();
		/** set uniqueId to null */
		ss.setUniqueId(null);
		/** set uuid to null */
		ss.setUUID(null);
		/** XDSSubmissionSet.submissionTime time must be set to null */
		ss.setSubmissionTime(null);
		
		// Bundles the patient set through setPatientData, the folder and its submission set into
		// one update request.
		XdsSrcUpdateRq request = new XdsSrcUpdateRq(
				patientDto, 
				folder, 
				ss);
		// FolderUpdate disables the buttons in its constructor, so they are already disabled
		// before the RPC goes out.
		EhrRS_XdsSource.Util.getInstance().update(
				request, 
				new EhrRpcWrapper(
						request, 
						new EhrPortalCallback(new FolderUpdate(folder))));
	}
	

	/**
	 * Callback for the update RPC that keeps the buttons consistent with the request state.
	 */
	class FolderUpdate implements AsyncCallback<XdsSrcSubmitRsp> {

		private FolderClientDto folder = null;
								
		public FolderUpdate(FolderClientDto folder) {
			
			// The sent folder is kept so onSuccess can pass its code list to onSave.
			this.folder = folder;
								
			// disable buttons while updating
			FolderDetail.this.buttonSave.setEnabled(false);
			// Prevents a second Save or Cancel while the request is pending.
			FolderDetail.this.buttonBack.setEnabled(false);
			FolderDetail.this.buttonModify.setEnabled(false);
		}
								
		@Override
		public void onFailure(Throwable caught) {
			// set button enabled
			FolderDetail.this.buttonSave.setEnabled(true);
			FolderDetail.this.buttonBack.setEnabled(true);
			FolderDetail.this.buttonModify.setEnabled(true);
		}
				
		@Override
		public void onSuccess(XdsSrcSubmitRsp result) {
			// The subclass receives the saved code list before the view switches back.
			FolderDetail.this.onSave(folder.getCodeList());
			
			// set button enabled
			FolderDetail.this.buttonSave.setEnabled(true);
			FolderDetail.this.buttonBack.setEnabled(true);
			// Modify stays disabled after a successful update, while Save and Cancel are enabled
			// again.
			FolderDetail.this.buttonModify.setEnabled(false);
								
			// When the response carries patient data, the main panel refreshes that patient entry.
			if (result.getResponseData() != null) {
				EhrPatientClientDto patient_with_xds_id = result.getResponseData();
				PortalMainPanel.getInstance().updatePatientData(
						patient_with_xds_id,
						listIndex,
						rowIndex,
						true,
						"Update");
			}
								
			// The popup shows the first success detail when there is one; otherwise it shows this
			// default text.
			String detail = "No detail information";
			if (result.getResponseDetail() != null) {
				List<String> details = result.getResponseDetail().getListSuccess();
				if (details != null &&
						details.size() != 0) {
					detail = details.get(0);
				}
			}

			(new SpiritMessagePopup(true)).showInfo("report.update.folder.success", detail, language, direction);
			
			// set view mode
			changeToView(true);
			
			// reset metadata modification flag.
			isMetadataModified = false;
		}
	}
}
