/*
 * Builds a form grid for a report's folder metadata: a header, an optional create-folder check
 * box, title and description boxes, and a growing list of class-code selectors. With no folder
 * type code the folder is optional, so the check box is shown and the inputs start disabled until
 * it is ticked; with a type code the check box row is left out and the inputs stay enabled. Every
 * edit reruns isFolderMetadataComplete, which marks empty fields with a border. getFolderMetadata
 * turns the entries into a FolderClientDto and sets the flag that isEFAFolder later reports, while
 * language changes are saved so rows added later get the current texts.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class FolderData extends Grid implements LanguageChangeListener {
    /**
     * Fixed type code; null means the folder is optional and its creation is chosen with the check
     * box. When set, it is appended last to the code list.
     */
    private IHEClassificationClientDto folderTypeCode = null;
    /**
     * Node representation that marks an EFA folder; when null, no selected code can match it.
     */
    private String efaTypeCode = null;
    /**
     * Set only inside getFolderMetadata, so isEFAFolder reflects the selections at the last call
     * of that method.
     */
    private boolean isEFAFolder = false;

    private Label labelFolderHeader = null;
    private Label labelFolderCreate = null;
    private Label labelTitle = null;
    private Label labelDescription = null;
    private Label labelTypeCode = null;
    
    private CheckBox checkCreate = null;
    private TextBox textTitle = null;
    private TextBox textDescription = null;
    private Grid gridFolderClassCode = null;
    private Button buttonAddFolderCode = null;

    /**
     * Last language state passed to changeLanguage, kept so rows added by the + button get the
     * current texts; null until the first language call.
     */
    private String selectedLanguageCode = null;
    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;

    public FolderData(IHEClassificationClientDto folderTypeCode) throws Exception {
        this(folderTypeCode, null);
    }

    public FolderData(IHEClassificationClientDto folderTypeCode, String efaTypeCode) throws Exception {
        // Five rows: header, create check box, title, description and type code; with a type code
        // the check box row is skipped and the last row stays empty.
        super(5, 2);

        this.folderTypeCode = folderTypeCode;
        this.efaTypeCode = efaTypeCode;

        // Create the folder header.
        this.labelFolderHeader = new Label("Folder");
        this.labelFolderHeader.setStyleName("label_title");

        // Create the create folder label.
        this.labelFolderCreate = createLabel("Create Folder:");

        // Create the folder title label.
        this.labelTitle = createLabel("Title: *");

        // Create the folder description label.
        this.labelDescription = createLabel("Description: *");

        // Create the folder type code label.
        this.labelTypeCode = createLabel("TypeCode: *");

        // Create the check box to enable folder creation.
        this.checkCreate = new CheckBox();
        this.checkCreate.addClickHandler(new ClickHandler() {
        	public void onClick(ClickEvent event) {
        		// Ticking enables the inputs and validates at once; unticking disables them and
        		// removes the failure borders.
        		setEnabled(FolderData.this.checkCreate.getValue());
        	}
        });

        // Create the folder title text box.
        this.textTitle = createTextBox();

        // Create the folder description text box.
        this.textDescription = createTextBox();

        // Shared by every class-code list box, including rows added later, so any selection reruns
        // the completeness check.
        ChangeHandler ch =  new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                isFolderMetadataComplete();
            }
        };

        // Create the folder class code.
        this.gridFolderClassCode = new Grid(1, 2);
        this.gridFolderClassCode.setCellPadding(0);
        this.gridFolderClassCode.setCellSpacing(0);

        // First class-code row, built before any language call, so the saved language fields are
        // still null here and the texts come from a later changeLanguage.
        FolderClassCode folderClassCode = new FolderClassCode(null, folderTypeCode != null ? folderTypeCode.getNodeRepresentation() : null);
        folderClassCode.onLanguageChange(this.selectedLanguageCode, this.direction, this.language);
        folderClassCode.changeToEdit();
        folderClassCode.getListBox().addChangeHandler(ch);

        // Create the add button to allow user to add more Folder Class Code.
        this.buttonAddFolderCode = new Button("+");
        this.buttonAddFolderCode.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                FolderClassCode folderClassCode =
                    new FolderClassCode(null, FolderData.this.folderTypeCode != null ? FolderData.this.folderTypeCode.getNodeRepresentation() : null);
                folderClassCode.onLanguageChange(FolderData.this.selectedLanguageCode, FolderData.this.direction, FolderData.this.language);
                folderClassCode.changeToEdit();
                folderClassCode.getListBox().addChangeHandler(ch);
                // Appends a row below the last one and fills only column 0; the + button stays in
                // row 0, column 1. Example: with 2 rows the grid grows to 3 and the new selector
                // goes into row 2.
                int rowCount = FolderData.this.gridFolderClassCode.getRowCount();
                FolderData.this.gridFolderClassCode.resize(rowCount + 1, 2);
                FolderData.this.gridFolderClassCode.setWidget(rowCount, 0, folderClassCode);
                // Revalidates so the new empty row is marked when no code has been chosen yet.
                isFolderMetadataComplete();
            }
        });

        // Add the folder class code and the button to the grid.
        this.gridFolderClassCode.setWidget(0, 0, folderClassCode);
        this.gridFolderClassCode.setWidget(0, 1, this.buttonAddFolderCode);

        // Disabled when page first load.
        if (this.folderTypeCode == null) {
        	setEnabled(false);
        }

        Grid titleGrid = EhrConstants.createTitleGrid("200px", "20px");
        titleGrid.setWidget(0, 0, this.labelFolderHeader);

        int rowCounter = 0;
        setWidget(rowCounter++, 0, titleGrid);

        if (this.folderTypeCode == null) {
            setWidget(rowCounter, 0, this.labelFolderCreate);
            setWidget(rowCounter++, 1, this.checkCreate);
        }

        setWidget(rowCounter, 0, this.labelTitle);
        setWidget(rowCounter++, 1, this.textTitle);

        setWidget(rowCounter, 0, this.labelDescription);
        setWidget(rowCounter++, 1, this.textDescription);

        setWidget(rowCounter, 0, this.labelTypeCode);
        // Top-aligned because the class-code grid beside it grows by one row per click on +.
        getCellFormatter().setVerticalAlignment(rowCounter, 0, HasVerticalAlignment.ALIGN_TOP);
        setWidget(rowCounter++, 1, this.gridFolderClassCode);

        getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        getCellFormatter().setHeight(0, 0, "30px");
    }

    /**
     * Enabling reruns validation so missing fields are marked at once; disabling removes the marks
     * so inactive fields are not shown as failed. Each row in column 0 of the class-code grid must
     * hold a FolderClassCode for the cast to succeed.
     */
    private void setEnabled(boolean enabled) {
    	this.textTitle.setEnabled(enabled);
    	this.textDescription.setEnabled(enabled);
    	int rows = this.gridFolderClassCode.getRowCount();
    	FolderClassCode folderClassCode = null;
    	for (int i=0; i<rows; i++) {
    		folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
    		folderClassCode.getListBox().setEnabled(enabled);
    	}
    	this.buttonAddFolderCode.setEnabled(enabled);
    	
    	if (enabled) {
    		isFolderMetadataComplete();
    	}
    	else {
    		clearValidationBorder();
    	}
    }
    
    private Label createLabel(String text) {
        Label label = new Label(text);
        label.setStyleName("label_normal_bold");
        return label;
    }

    private TextBox createTextBox() {
        TextBox textBox = new TextBox();
        // Up to 128 characters; each change reruns the completeness check.
        textBox.setMaxLength(128);
        textBox.setWidth("300px");
        textBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                isFolderMetadataComplete();
            }
        });

        return textBox;
    }

    /**
     * Always sets createFolder to true, whatever the check box shows. A blank title or description
     * becomes null, rows with no selection are skipped, and the fixed type code goes last.
     * Example: rows selecting A and B with type code T give the list [A, B, T].
     */
    public FolderClientDto getFolderMetadata() {
    	FolderClientDto folderMetadata = new FolderClientDto();
    	folderMetadata.setCreateFolder(true);
        folderMetadata.setName(getValidStringValue(this.textTitle.getText()));
        folderMetadata.setDescription(getValidStringValue(this.textDescription.getText()));

        ArrayList<IHEClassificationClientDto> classifications = new ArrayList<IHEClassificationClientDto>();

        // Gets all the class codes.
        int rows = this.gridFolderClassCode.getRowCount();
        FolderClassCode folderClassCode = null;
        IHEClassificationClientDto selectedClassCode = null;
        // Reset before the scan so a result from an earlier call does not remain.
        this.isEFAFolder = false;
        for (int i=0; i<rows; i++) {
            folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
            selectedClassCode = (IHEClassificationClientDto)folderClassCode.getListBox().getSelectedObject();

            if (selectedClassCode != null) {
            	classifications.add(selectedClassCode);

            	// Check if this is EFA folder.
            	if (selectedClassCode.getNodeRepresentation() != null && selectedClassCode.getNodeRepresentation().equals(this.efaTypeCode)) {
            		this.isEFAFolder = true;
            	}
            }
        }

        // Add the folder type code.
        if (this.folderTypeCode != null) {
        	classifications.add(this.folderTypeCode);
        }
        folderMetadata.setCodeList(classifications);

        return folderMetadata;
    }
    
    public boolean isEFAFolder() {
    	return this.isEFAFolder;
    }

    /**
     * Rows added with + remain in the grid and only their selection is cleared. An optional folder
     * is disabled again as on first load, while a form with a fixed type code keeps its inputs
     * enabled.
     */
    public void clearData() {
    	clearValidationBorder();
    	checkCreate.setValue(false);
        this.textTitle.setText("");
        this.textDescription.setText("");

        int rows = this.gridFolderClassCode.getRowCount();
        FolderClassCode folderClassCode = null;
        for (int i=0; i<rows; i++) {
            folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
            folderClassCode.getListBox().setSelectedIndex(-1);

            // If is new folder, disabled all class code combo box.
            if (this.folderTypeCode == null) {
                folderClassCode.getListBox().setEnabled(false);
            }
        }

        // If is new folder, disabled all text box.
        if (this.folderTypeCode == null) {
            this.textTitle.setEnabled(false);
            this.textDescription.setEnabled(false);
            this.buttonAddFolderCode.setEnabled(false);
        }
    }

    /**
     * Trims surrounding blanks, and turns null or all-blank text into null. Example: "  Lab  "
     * gives "Lab", and "   " gives null.
     */
    private String getValidStringValue(String text) {
        if (text != null && text.trim().length() != 0) {
            return text.trim();
        }
        else {
            return null;
        }
    }

    /**
     * The check box is only on the grid when there is no type code; with a type code, creation is
     * always implied.
     */
    public boolean isFolderCreationChecked() {
    	if (this.folderTypeCode == null) {
    		return this.checkCreate.getValue();
    	}
    	else {
    		return true;
    	}
    }

    /**
     * Clears old marks first so fields that were fixed lose their border, then marks each failed
     * check. Title and description need non-blank text after trimming; the codes pass when at
     * least one row has a selected value, otherwise every row is marked. Example: title "X", a
     * blank description and one chosen code give false, with only the description marked.
     */
    public boolean isFolderMetadataComplete() {
        boolean isComplete = true;
        clearValidationBorder();

        // Check folder Title for complete.
        if (this.textTitle.getText().trim().length() == 0) {
            this.textTitle.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        // Check folder Description for complete.
        if (this.textDescription.getText().trim().length() == 0) {
            this.textDescription.addStyleName("validationFailedBorder");
            isComplete = false;
        }
        
        boolean classCodeComplete = false;
        
        // Check folder Class Code for complete.
        int rows = this.gridFolderClassCode.getRowCount();
        FolderClassCode folderClassCode = null;
        for (int i=0; i<rows; i++) {
        	folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
        	if (folderClassCode.getListBox().getSelectedValue() != null) {
        		classCodeComplete = true;
        	}
        }
        
        if (!classCodeComplete) {
            isComplete = false;
            // Set border for class code.
            for (int i=0; i<rows; i++) {
                folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
                folderClassCode.setValidationFailed();
            }
        }

        return isComplete;
    }

    private void clearValidationBorder() {
        this.textTitle.removeStyleName("validationFailedBorder");
        this.textDescription.removeStyleName("validationFailedBorder");
        
        // Clear border for class code.
        int rows = this.gridFolderClassCode.getRowCount();
        FolderClassCode folderClassCode = null;
        for (int i=0; i<rows; i++) {
            folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
            folderClassCode.clearValidationBorder();
        }        
    }
    
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
    	changeLanguage(selectedLanguageCode, direction, languageProperties);
    }

    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
    	changeLanguage(selectedLanguageCode, direction, languageProperties);
    }

    private void changeLanguage(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
        // Save language properties for Add button of Folder Class Code.
        this.selectedLanguageCode = selectedLanguageCode;
        this.direction = direction;
        this.language = languageProperties;

        // Update folder Header language.
        if (this.folderTypeCode == null) {
            // An optional folder gets the generic header text; a fixed type shows the type code's
            // own value as its header.
            this.labelFolderHeader.setText(languageProperties.getString("report.folder.header.title"));
        }
        else {
            this.labelFolderHeader.setText(this.folderTypeCode.getValue());
        }
        
        this.labelFolderCreate.setText(languageProperties.getString("report.folder.create"));
        // The " *" suffix keeps the required-field marker that the constructor's default texts
        // carry.
        this.labelTitle.setText(languageProperties.getString("report.folder.title") + " *");
        this.labelDescription.setText(languageProperties.getString("report.folder.description") + " *");
        this.labelTypeCode.setText(languageProperties.getString("report.folder.code") + " *");

        // Updates every class-code row, including those added with +, so all rows switch language
        // together.
        if (this.gridFolderClassCode != null) {
            int rows = this.gridFolderClassCode.getRowCount();
            FolderClassCode folderClassCode = null;
            for (int i=0; i<rows; i++) {
                folderClassCode = (FolderClassCode)this.gridFolderClassCode.getWidget(i, 0);
                folderClassCode.onLanguageChange(selectedLanguageCode, direction, languageProperties);
            }
        }
    }
}
