package com.lanbelor.gwt.ehr.gui.client.report.detail;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.AuthorMetadataTabPanel;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.mirror.SpiritLayoutMirror;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.CountryChangeListener;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.CountryChooser;
import com.lanbelor.gwt.language.client.widget.LanguageChooser;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportDetail extends SubmissionDetail implements LanguageChangeListener, AuthorizationListener
{
    // PATIENT DATA
    private EhrPatientClientDto patientDto = null;
    /**
     * Passed with rowIndex to PortalMainPanel.updatePatientData when an update response carries
     * patient data; both start at -1.
     */
    private int listIndex = -1;
    private int rowIndex = -1;

    // REPORT DETAIL DATA
    private DocumentClientDto documentDto = null;
    /**
     * The version currently displayed, set by setData; differs from documentDto after an older
     * version link is clicked.
     */
    private DocumentClientDto selectedDocumentDto = null;
    /**
     * Starts left-to-right; mirror(Direction) compares against this to flip the layout only on a
     * real change of direction.
     */
    private SpiritLayoutMirror mirror = null;

    // GUI
    protected Grid gridContentData = null;
    protected Grid gridSubmissionData = null;
    protected Label labelReportHeaderTitle = null;

    // GUI - DESCRIPTIONS
    protected Label labelReportTitle = null;
    protected Label labelLegalAuthenticator = null;
    protected Label labelDocumentTitle = null;
    protected Label labelDocumentDescription = null;
    protected Label labelCreationTime = null;
    protected Label labelLanguage = null;
    protected Label labelClassCode = null;
    protected Label labelConfidentialityCode = null;
    protected Label labelHealthcareFacilityTypeCode = null;
    protected Label labelPracticeSettingCode = null;
    protected Label labelTypeCode = null;
    protected Label labelVersion = null;
    protected Label labelStatus = null;
    protected Label labelDocumentCreationTime = null;
    protected Label labelMimeType = null;
    protected Label labelFormatCode = null;
    protected Label labelSize = null;
    protected Label labelDocumentRepository = null;
    protected Label labelDocumentHome = null;
    protected Label labelDocumentUniqueID = null;
    protected Label labelDocumentUUID = null;
    protected Label labelLid = null;

    // GUI - DATA
    protected SpiritTooltipLabel labelDataLegalAuthenticator = null;
    protected Label labelDataDocumentName = null;
    protected Label labelDataDocumentDescription = null;
    protected Label labelDataLanguage = null;
    protected SpiritTooltipLabel labelDataClassCode = null;
    protected SpiritTooltipLabel labelDataConfidentialityCode = null;
    protected SpiritTooltipLabel labelDataHealthcareFacilityTypeCode = null;
    protected SpiritTooltipLabel labelDataPracticeSettingCode = null;
    protected SpiritTooltipLabel labelDataTypeCode = null;
    protected Grid gridDataVersion = null;
    protected SpiritTooltipLabel labelDataStatus = null;
    protected Label labelDataDocumentCreationTime = null;
    protected SpiritTooltipLabel labelDataMimeType  = null;
    protected SpiritTooltipLabel labelDataFormatCode  = null;
    protected Label labelDataSize  = null;
    protected Label labelDataDocumentRepository  = null;
    protected Label labelDataDocumentHome  = null;
    protected Label labelDataDocumentUniqueID  = null;
    protected Label labelDataDocumentUUID  = null;
    protected Label labelDataLid  = null;

    // GUI - TAB PANELS
    // document metadata
    protected AuthorMetadataTabPanel authorDocumentTabPanel = null;

    // GUI - WIDGETS
    protected SpiritSortableListBox comboLegalAuthenticator = null;
    protected TextBox textDocumentName = null;
    protected TextBox textDocumentDescription = null;
    protected TextBox textLanguageCode = null;
    protected Grid languageSelector = null;
    protected CountryChooser comboCountry = null;
    protected LanguageChooser comboLanguage = null;

    protected SpiritValueSetListBox comboClassCode = null;
    protected SpiritValueSetListBox comboConfidentialityCode = null;
    protected SpiritValueSetListBox comboHealthcareFacilityTypeCode = null;
    protected SpiritValueSetListBox comboPracticeSettingCode = null;
    protected SpiritValueSetListBox comboTypeCode = null;
    protected SpiritValueSetListBox comboMimeType = null;
    protected SpiritValueSetListBox comboFormatCode = null;

    // action grid
    protected Grid gridAction = null;
    protected Button buttonSave = null;
    protected Button buttonBack = null;
    protected Button buttonModify = null;
    /**
     * Set by the caller of setReportDetailData; when false, no version link will ever show the
     * action grid.
     */
    private boolean isModifyEnabled = false;
    /**
     * Set by the modify button, cleared by cancel and by setReportDetailData; a click on the
     * current version link reopens edit mode while it is true.
     */
    private boolean isModifyActive = false; // Edit interface is enabled or not

    /**
     * Both come from the language callbacks and are handed to every message popup; they stay null
     * until the first callback arrives.
     */
    private Direction direction = null;
    private LanguageProperties language = null;

    /**
     * Null until onAuthorizationLoad; the modify checks in setReportDetailData and VersionLink
     * treat null as no permission.
     */
    private Authorization authorization = null;

    // LISTENER
    private ReportDetailListener detailListener = null;
    /**
     * Receives the old and the new document unique ID after a successful update that returns new
     * IDs.
     */
    private ReportSubmissionListener reportSubmissionListener = null;

    /**
     * Constructor
     *
     * @param organisations organisations
     * @param users users
     * @throws Exception exception
     */
    public ReportDetail(SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception
    {
        // The superclass builds the submission-side widgets (labelSubmissionTitle,
        // authorSubmissionTabPanel, recipientTabPanel) that createMainGrid places below.
        super(organisations, users);

        // create mirror
        mirror = new SpiritLayoutMirror(Direction.LTR);

        // Most description labels start empty and get translated text in changeLanguage; the four
        // identifier labels keep fixed text.
        labelLegalAuthenticator = createDescriptionLabel("");
        labelDocumentTitle = createDescriptionLabel("");
        labelDocumentDescription = createDescriptionLabel("");
        labelCreationTime = createDescriptionLabel("");
        labelLanguage = createDescriptionLabel("");
        labelClassCode = createDescriptionLabel("");
        labelConfidentialityCode = createDescriptionLabel("");
        labelHealthcareFacilityTypeCode = createDescriptionLabel("");
        labelPracticeSettingCode = createDescriptionLabel("");
        labelTypeCode = createDescriptionLabel("");
        labelVersion = createDescriptionLabel("");
        labelStatus = createDescriptionLabel("");
        labelDocumentCreationTime = createDescriptionLabel("");
        labelMimeType = createDescriptionLabel("");
        labelFormatCode = createDescriptionLabel("");
        labelSize = createDescriptionLabel("");
        labelDocumentRepository = createDescriptionLabel("Repository UniqueID:");
        labelDocumentHome = createDescriptionLabel("Home Community ID:");
        labelDocumentUniqueID = createDescriptionLabel("UniqueID:");
        labelDocumentUUID = createDescriptionLabel("UUID:");
        labelLid = createDescriptionLabel("");

        // Coded values use tooltip labels so the inherited setTextToLabel overloads that take a
        // combo or an extra string can fill them; plain text values use ordinary data labels.
        labelDataLegalAuthenticator = createTooltipDataLabel("");
        labelDataDocumentName = createDataLabel("");
        labelDataDocumentDescription = createDataLabel("");
        labelDataLanguage = createDataLabel("");
        labelDataClassCode = createTooltipDataLabel("");
        labelDataConfidentialityCode = createTooltipDataLabel("");
        labelDataHealthcareFacilityTypeCode = createTooltipDataLabel("");
        labelDataPracticeSettingCode = createTooltipDataLabel("");
        labelDataTypeCode = createTooltipDataLabel("");
        // One cell to begin with; setReportDetailData resizes it to one column per document
        // version.
        gridDataVersion = new Grid(1, 1);
        labelDataStatus = createTooltipDataLabel("");
        labelDataDocumentCreationTime = createDataLabel("");
        labelDataMimeType = createTooltipDataLabel("");
        labelDataFormatCode = createTooltipDataLabel("");
        labelDataSize = createDataLabel("");
        labelDataDocumentRepository = createDataLabel("");
        labelDataDocumentHome = createDataLabel("");
        labelDataDocumentUniqueID = createDataLabel("");
        labelDataDocumentUUID = createDataLabel("");
        labelDataLid = createDataLabel("");

        // tab panels
        authorDocumentTabPanel = new AuthorMetadataTabPanel(organisations, users);

        // Built from the same users passed to the superclass; save reads its selected value.
        comboLegalAuthenticator = UserComboBoxTool.createComboBox(users, true);
        comboLegalAuthenticator.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                //TODO META Save combo Box Complete
            }
        });

        textDocumentName = createTextBox();
        textDocumentDescription = createTextBox();
        textLanguageCode = createTextBox();
        // The selector's handlers write into textLanguageCode, so the text box is created first.
        languageSelector = createLanguageSelector();

        // Each combo is bound to one XDS code scheme; the 300px width matches the data column
        // width set in createMainGrid.
        comboClassCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes);
        comboClassCode.setWidth("300px");
        comboConfidentialityCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode);
        comboConfidentialityCode.setWidth("300px");
        comboHealthcareFacilityTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode);
        comboHealthcareFacilityTypeCode.setWidth("300px");
        comboPracticeSettingCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode);
        comboPracticeSettingCode.setWidth("300px");
        comboTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes);
        comboTypeCode.setWidth("300px");
        comboMimeType = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.MimeTypes);
        comboMimeType.setWidth("300px");
        comboFormatCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes);
        comboFormatCode.setWidth("300px");

        // Runs last because it places the widgets created above and assigns labelReportTitle,
        // gridContentData, gridSubmissionData and gridAction.
        setWidget(createMainGrid());
    }

    /* ---------------------------------------------------------------------- */
    /* PUBLIC METHODS */
    /* ---------------------------------------------------------------------- */
    public void setPatientData(EhrPatientClientDto patientDto)
    {
        // Sent inside the XdsSrcUpdateRq built by updateDocument, so it must be set before a save
        // that has no detail listener.
        this.patientDto = patientDto;
    }

    public void setReportDetailListener(ReportDetailListener listener)
    {
        this.detailListener = listener;
    }

    public void removeReportDetailListener()
    {
        // With no listener, the save button falls back to updateDocument.
        detailListener = null;
    }

    /* ---------------------------------------------------------------------- */
    /* PUBLIC ABSTRACT METHODS */
    /* ---------------------------------------------------------------------- */

    /**
     * Changes the view of the report to 'Edit Mode'.
     */
    public abstract void changeToEdit();
    
    /**
     * Changes the view of the report to 'View Mode'.
     *
     * @param afterModify The indicator that indicate the action is performed after saving modification.
     */
    public abstract void changeToView(boolean afterModify);

    /* ---------------------------------------------------------------------- */
    /* PRIVATE METHODS */
    /* ---------------------------------------------------------------------- */

    @SuppressWarnings("deprecation")
    private Grid createLanguageSelector()
    {
        // One row holding the country chooser in column 0 and the language chooser in column 1,
        // without padding or spacing.
        final Grid language_selector = new Grid(1, 2);
        language_selector.setCellPadding(0);
        language_selector.setCellSpacing(0);

        // create country and language combo
        comboLanguage = SpiritLanguageChooser.getInstance(false, null, null, null,null, null).getLanguageChooserInstance();
        // Rebuilds the language code from both current selections as language, '-', country; for
        // example the values de and CH give "de-CH".
        comboLanguage.addChangeHandler(new ChangeHandler()
        {
            public void onChange(ChangeEvent event)
            {
                String country = comboCountry.getValue(comboCountry.getSelectedIndex());
                String language = comboLanguage.getValue(comboLanguage.getSelectedIndex());
                textLanguageCode.setText(language + "-" + country);
            }
        });
        // The country chooser is fetched from its own getInstance call with the same arguments as
        // the language chooser.
        comboCountry = SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getCountryChooserInstance();
        comboCountry.addContryChangeListener(new CountryChangeListener() {
            public void onCountryChange(Language[] languages)
            {
                // A new country replaces the language list first, so the code recomputed below
                // uses the language selected in the new list.
                comboLanguage.initLanguage(languages);
                
                // update code
                String country = comboCountry.getValue(comboCountry.getSelectedIndex());
                String language = comboLanguage.getValue(comboLanguage.getSelectedIndex());
                textLanguageCode.setText(language + "-" + country);
            }
        });

        language_selector.setWidget(0, 0, comboCountry);
        language_selector.setWidget(0, 1, comboLanguage);

        return language_selector;
    }

    private Grid createMainGrid()
    {
        // Row 0 holds the header and row 1 the content, with no cell spacing or padding.
        Grid mainGrid = new Grid(2, 1);
        mainGrid.setCellSpacing(0);
        mainGrid.setCellPadding(0);

        // header message
        mainGrid.setWidget(0, 0, createHeaderGrid());
        mainGrid.getCellFormatter().setHeight(0, 0, "30px");
        mainGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        mainGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        // content
        Grid grid = new Grid(4, 3);
        grid.setCellSpacing(0);
        grid.setCellPadding(0);

        labelReportTitle = createTitleLabel("");
        
        Grid documentTitle = EhrConstants.createTitleGrid("200px", "20px");
        documentTitle.setWidget(0, 0, labelReportTitle);

        Grid submissionTitle = EhrConstants.createTitleGrid("200px", "20px");
        submissionTitle.setWidget(0, 0, labelSubmissionTitle);

        // Sized for the rows that subclasses fill through setContentWidget and
        // setSubmissionWidget; widths set on the first row apply to each column.
        gridContentData = new Grid(22, 2);
        gridContentData.getCellFormatter().setWidth(0, 0, "200px");
        gridContentData.getCellFormatter().setWidth(0, 1, "300px");

        gridSubmissionData = new Grid(6, 2);
        gridSubmissionData.getCellFormatter().setWidth(0, 0, "200px");
        gridSubmissionData.getCellFormatter().setWidth(0, 1, "300px");

        gridAction = createModifyGrid();

        // wrapper of content grid and tab panel
        Grid contentWrapperGrid = new Grid(2, 1);
        contentWrapperGrid.setWidget(0, 0, authorDocumentTabPanel);
        contentWrapperGrid.setWidget(1, 0, gridContentData);

        // wrapper of submission grid and tab panel
        Grid submissionWrapperGrid = new Grid(3, 1);
        submissionWrapperGrid.setWidget(0, 0, authorSubmissionTabPanel);
        submissionWrapperGrid.setWidget(1, 0, recipientTabPanel);
        submissionWrapperGrid.setWidget(2, 0, gridSubmissionData);

        grid.setWidget(0, 0, documentTitle);
        grid.setWidget(0, 2, submissionTitle);

        grid.setWidget(1, 0, contentWrapperGrid);
        grid.setWidget(1, 2, submissionWrapperGrid);

        grid.setWidget(3, 0, gridAction);

        // column widths and alignment
        grid.getCellFormatter().setWidth(0, 0, "500px");
        grid.getCellFormatter().setWidth(0, 1, "24px");
        grid.getCellFormatter().setWidth(0, 2, "500px");

        grid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
        grid.getCellFormatter().setHeight(0, 0, "30px");

        grid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_LEFT);
        grid.getCellFormatter().setHeight(0, 2, "30px");

        grid.getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
        grid.getCellFormatter().setVerticalAlignment(1, 2, HasVerticalAlignment.ALIGN_TOP);

        mainGrid.setWidget(1, 0, grid);

        return mainGrid;
    }

    private Grid createHeaderGrid()
    {
        labelReportHeaderTitle = new Label("");
        labelReportHeaderTitle.setStyleName("label_title");
        
        Grid grid = EhrConstants.createTitleGrid();
        grid.setWidget(0, 0, labelReportHeaderTitle);

        return grid;
    }

    private Grid createModifyGrid()
    {
        // Only buttonModify is placed into this two-column grid here; buttonSave and buttonBack
        // are created and wired in this method but not placed by it.
        final Grid grid = EhrConstants.createControlGrid(2);
        buttonModify = new Button();
        buttonModify.setText("modify");
        buttonModify.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                // Save and cancel are re-enabled because an earlier update callback may have
                // disabled them; isModifyActive is set before changeToEdit so version clicks know
                // an edit session is open.
                buttonSave.setEnabled(true);
                buttonBack.setEnabled(true);

                // set modify as active
                isModifyActive = true;
                
                changeToEdit();
            }
        });

        buttonSave = new Button();
        buttonSave.setText("save");
        buttonSave.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {

                // check incomplete data
                if(!isUpdateMetadataComplete())
                {
                    return;
                }

                try
                {
                    // The author list is replaced wholesale by whatever the tab panel currently
                    // holds.
                    documentDto.setAuthor((ArrayList)authorDocumentTabPanel.getDataObjectList());

                    // Text values pass through the inherited getValidStringValue before being
                    // stored.
                    documentDto.setLegalAuthenticator(getValidStringValue(comboLegalAuthenticator.getSelectedValue()));
                    documentDto.setName(getValidStringValue(textDocumentName.getText()));
                    documentDto.setDescription(getValidStringValue(textDocumentDescription.getText()));
                    documentDto.setLanguageCode(getValidStringValue(textLanguageCode.getText()));

                    documentDto.setClassCode((IHEClassificationClientDto)comboClassCode.getSelectedObject());

                    // confidentiality code is stored as a list
                    ArrayList<IHEClassificationClientDto> list = new ArrayList();
                    IHEClassificationClientDto confidentiality = (IHEClassificationClientDto) comboConfidentialityCode.getSelectedObject();
                    list.add(confidentiality);
                    documentDto.setConfidentialityCode(list);

                    documentDto.setHealthcareFacilityCode((IHEClassificationClientDto) comboHealthcareFacilityTypeCode.getSelectedObject());
                    documentDto.setPracticeSettingCode((IHEClassificationClientDto)comboPracticeSettingCode.getSelectedObject());
                    documentDto.setTypeCode((IHEClassificationClientDto)comboTypeCode.getSelectedObject());

                    // The mime type is stored as the selected value string, while the other coded
                    // fields store the selected classification object.
                    documentDto.setMimeType(comboMimeType.getSelectedValue());
                    documentDto.setFormatCode((IHEClassificationClientDto)comboFormatCode.getSelectedObject());

                    // The document keeps its existing submission set when the superclass returns
                    // none.
                    SubmissionSetClientDto ss = getSubmissionSet();
                    if(ss!=null)
                    {
                        documentDto.setSubmissionSet(ss);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();  
                    //show that exception appeared
                    new SpiritMessagePopup(true).showError("report.document.metadata.exception",
                            SpiritMessagePopup.convertStackTraceToString(e), language, direction);
                }

                // without a listener the document is updated directly
                if(detailListener == null)
                {
                    updateDocument(documentDto);
                }
                else
                {
                    // The listener receives both the document and the current submission set and
                    // takes over the update.
                    detailListener.onDocumentMeatadatModification(documentDto, getSubmissionSet());
                }
            }
        });

        buttonBack = new Button();
        buttonBack.setText("cancel");
        buttonBack.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                // Clearing the flag stops later version clicks from reopening edit mode; false
                // tells the subclass not to copy edited values back into the labels.
                isModifyActive = false;
                changeToView(false);
            }
        });

        grid.setWidget(0, 1, buttonModify);

        return grid;
    }

    /**
     * Checks if all mandatory submission set and document metadata are set. Shows a warning if not.
     *
     * @return true if all mandatory data are set, otherwise false.
     */
    public boolean isUpdateMetadataComplete()
    {
        // check if some mandatory fields of the submission set are empty
        if(!isSubmissionMetadataComplete())
        {
            // The submission set is checked first, so when it is incomplete the document fields
            // are not re-validated or highlighted and only this one warning appears.
            new SpiritMessagePopup(true).showWarning("report.create.submission.data.incomplete", null, language, direction);
            return false;
        }

        // check if document metadata has some missing values in mandatory fields
        if(!isReportMetadataComplete())
        {
            new SpiritMessagePopup(true).showWarning("report.create.document.data.incomplete", null, language, direction);
            return false;
        }
        
        return true;
    }

    /**
     * Checks if all mandatory fields of modified Document metadata are filled. If yes 'true' in returned. If on or more mandatory fields are empty 'false' is
     * returned.
     *
     * @return true if all mandatory fields are filled, false at least for one mandatory field no valid value is set
     */
    public boolean isReportMetadataComplete()
    {
        // Every field is checked without stopping at the first failure, so each missing field gets
        // a red border in the same pass.
        boolean isComplete = true;

        // remove the validation border to all mandatory field of all data which can be submitted
        clearValidationBorder();

        // Document
        if(textDocumentName.getText().trim().length() == 0)
        {
            textDocumentName.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(textDocumentDescription.getText().trim().length() == 0)
        {
            textDocumentDescription.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        // A null selected value is treated as no selection; this list checks the same fields that
        // changeLanguage marks with " *".
        if(comboCountry.getSelectedValue() == null)
        {
            comboCountry.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboLanguage.getSelectedValue() == null)
        {
            comboLanguage.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboClassCode.getSelectedValue() == null)
        {
            comboClassCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboConfidentialityCode.getSelectedValue() == null)
        {
            comboConfidentialityCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboHealthcareFacilityTypeCode.getSelectedValue() == null)
        {
            comboHealthcareFacilityTypeCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboPracticeSettingCode.getSelectedValue() == null)
        {
            comboPracticeSettingCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboTypeCode.getSelectedValue() == null)
        {
            comboTypeCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboMimeType.getSelectedValue() == null)
        {
            comboMimeType.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        if(comboFormatCode.getSelectedValue() == null)
        {
            comboFormatCode.addStyleName("validationFailedBorder");
            isComplete = false;
        }

        return isComplete;
    }

    /**
     * Must cover the same widgets that isReportMetadataComplete can mark, or a stale border would
     * remain after a successful check.
     */
    private void clearValidationBorder()
    {
        // document
        textDocumentName.removeStyleName("validationFailedBorder");
        textDocumentDescription.removeStyleName("validationFailedBorder");
        comboCountry.removeStyleName("validationFailedBorder");
        comboLanguage.removeStyleName("validationFailedBorder");
        comboClassCode.removeStyleName("validationFailedBorder");
        comboConfidentialityCode.removeStyleName("validationFailedBorder");
        comboHealthcareFacilityTypeCode.removeStyleName("validationFailedBorder");
        comboPracticeSettingCode.removeStyleName("validationFailedBorder");
        comboTypeCode.removeStyleName("validationFailedBorder");
        comboMimeType.removeStyleName("validationFailedBorder");
        comboFormatCode.removeStyleName("validationFailedBorder");
    }

    protected void setContentWidget(int row, int column, Widget widget)
    {
        gridContentData.setWidget(row, column, widget);
        // Each placed widget's cell gets a height of "20", given without a unit.
        gridContentData.getCellFormatter().setHeight(row, column, "20");
    }

    protected void setSubmissionWidget(int row, int column, Widget widget)
    {
        gridSubmissionData.setWidget(row, column, widget);
        gridSubmissionData.getCellFormatter().setHeight(row, column, "20");
    }
    
    protected void changeContentInterface(Label source, TextBox target, int row, int column)
    {
        // A null source keeps the text box's current text; otherwise the label text is copied in
        // so editing starts from the shown value.
        if (source != null)
            target.setText(source.getText());
        
        // The cell is emptied before the text box is placed into the same position.
        gridContentData.setWidget(row, column, null);
        gridContentData.setWidget(row, column, target);
    }

    protected void changeSubmissionInterface(Label source, TextBox target, int row, int column)
    {
        if (source != null)
            target.setText(source.getText());
        
        gridSubmissionData.setWidget(row, column, null);
        gridSubmissionData.setWidget(row, column, target);
    }

    /**
     * Selects the country and language combos from the label text, splitting at the first '-'; for
     * "en-GB" the language value en and the country value GB are selected, and an empty part
     * leaves its combo as it is.
     */
    protected void changeContentInterface(Label source, Grid target, int row, int column)
    {
        String languageCode = source.getText();
        if (languageCode.indexOf("-") != -1)
        {
            String language = languageCode.substring(0, languageCode.indexOf("-"));
            String country = languageCode.substring(languageCode.indexOf("-")+1, languageCode.length());

            if(country.length()!=0)
            {
                comboCountry.setSelectedValue(country);
            }

            if(language.length()!=0)
            {
                comboLanguage.setSelectedValue(language);
            }
        }
        else if(languageCode.length()!=0)
        {
            comboLanguage.setSelectedValue(languageCode);
        }
        
        // The label is removed by reference, so it has to be the widget currently in the grid for
        // the language selector to replace it cleanly.
        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }

    protected void changeContentInterface(Label source, SpiritListBox target, int row, int column)
    {
        //select label in combo box
        target.setSelectedLabel(source.getText());

        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }

    protected void changeSubmissionInterface(Label source, SpiritListBox target, int row, int column)
    {
        //select label in combo box
        target.setSelectedLabel(source.getText());

        gridSubmissionData.remove(source);
        gridSubmissionData.setWidget(row, column, target);
    }

    protected void changeMime(Label source, SpiritListBox target, int row, int column)
    {
        //select value in combo box
        target.setSelectedValue(source.getText());

        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }

    /**
     * With rewrite true the edited text is copied back into the label, as after a save; with false
     * the label keeps its previous text, as after cancel.
     */
    protected void changeContentInterface(TextBox source, Label target, int row, int column, boolean rewrite)
    {
        if (rewrite)
            target.setText(source.getText());

        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }

    protected void changeSubmissionInterface(TextBox source, Label target, int row, int column, boolean rewrite)
    {
        if (rewrite)
            target.setText(source.getText());

        gridSubmissionData.remove(source);
        gridSubmissionData.setWidget(row, column, target);
    }

    protected void changeLanguage(Grid source, Label target, int row, int column, boolean rewrite)
    {
        if (rewrite)
        {
            // Display texts are written as country, '-', language, the same order setLanguage uses
            // for the view label.
            String country = comboCountry.getItemText(comboCountry.getSelectedIndex());
            String language = comboLanguage.getItemText(comboLanguage.getSelectedIndex());
            target.setText(country + "-" + language);
        }

        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }

    /**
     * With rewrite true the label takes the combo's selected display label; otherwise it keeps the
     * earlier value.
     */
    protected void changeContentInterface(SpiritListBox source, Label target, int row, int column, boolean rewrite)
    {
        if (rewrite)
            target.setText(source.getSelectedLabel());

        gridContentData.remove(source);
        gridContentData.setWidget(row, column, target);
    }
    
    protected void changeSubmissionInterface(SpiritListBox source, Label target, int row, int column, boolean rewrite)
    {
        if (rewrite)
            target.setText(source.getSelectedLabel());

        gridSubmissionData.remove(source);
        gridSubmissionData.setWidget(row, column, target);
    }

    /* ---------------------------------------------------------------------- */
    /* PUBLIC METHODS */
    /* ---------------------------------------------------------------------- */
    public DocumentClientDto getReportDetailData()
    {
        return documentDto;
    }

    public DocumentClientDto getSelectedReportDetailData()
    {
        return selectedDocumentDto;
    }

    public void setReportDetailData(DocumentClientDto documentDto, boolean isModifyEnabled, ReportSubmissionListener reportSubmissionListener)
    {
        this.isModifyEnabled = isModifyEnabled;
        this.reportSubmissionListener = reportSubmissionListener;

        // reset edit mode for the newly selected report
        this.isModifyActive = false;
        
        // remove all available tabs in the panels
        authorDocumentTabPanel.removeTabs();
        authorSubmissionTabPanel.removeTabs();
        recipientTabPanel.removeTabs();

        this.documentDto = documentDto;

        // clean up everything
        if(documentDto == null)
        {
            return;
        }

        // create version grid
        gridDataVersion.resize(1, 1);
        gridDataVersion.setWidget(0, 0, new VersionLink(documentDto, true));
        DocumentClientDto previous = documentDto.getPreviousVersionDocument();
        // Adds one column per previous version; a document with two predecessors ends with 3
        // columns and a width of "60" (3 * 20).
        while (previous != null)
        {
            int columns = gridDataVersion.getColumnCount();
            gridDataVersion.resize(1, columns+1);
            gridDataVersion.setWidth("" + (gridDataVersion.getColumnCount() * 20));
            gridDataVersion.setWidget(0, columns, new VersionLink(previous, false));
            previous = previous.getPreviousVersionDocument();
        }

        // set all values for report and submission
        setData(documentDto);

        // The action grid and modify button depend on isModifyEnabled, a status other than the
        // deprecated URN, and loaded authorization; visibility then follows the DocumentInsert
        // permission.
        if(isModifyEnabled)
        {
            // deprecated documents cannot be modified
            if(!documentDto.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated") && authorization!=null)
            {
                gridAction.setVisible(authorization.get("DocumentInsert"));
                buttonModify.setEnabled(authorization.get("DocumentInsert"));
            }
            else
            {
                gridAction.setVisible(false);
                buttonModify.setEnabled(false);
            }
        }
        else
        {
            // TODO CREATE VERSION -> WHEN CREATING A NEW REPORT WHICH IS A VERSION OF ANOTHER ONE THAN THE MODIFY BUTTON SHOULD BE ACCESIBLE
            gridAction.setVisible(false);
            buttonModify.setEnabled(false);
        }

        // set view
        changeToView(false);
    }

    private void setData(DocumentClientDto documentDto)
    {
        // set current selected version
        selectedDocumentDto = documentDto;

        // get author
        authorDocumentTabPanel.setAuthors(documentDto.getAuthor());
        // A document without authors still shows exactly one empty author tab, whether the panel
        // currently has no tabs or several.
        if(documentDto.getAuthor() == null || documentDto.getAuthor().size() == 0)
        {
            if(authorDocumentTabPanel.getTabWidgetList().size() == 0)
            {
                authorDocumentTabPanel.addTab();
            }
            else
            {
                authorDocumentTabPanel.removeTabs();
                authorDocumentTabPanel.addTab();
            }
        }

        setPerson(documentDto.getLegalAuthenticator(), labelDataLegalAuthenticator, comboLegalAuthenticator, null);
        setTextToLabel(documentDto.getName(), labelDataDocumentName);
        setTextToLabel(documentDto.getDescription(), labelDataDocumentDescription); 
        setLanguage(documentDto.getLanguageCode(), labelDataLanguage);
        setTextToLabel(documentDto.getClassCode(), labelDataClassCode, comboClassCode);
        setTextToLabel(documentDto.getConfidentialityCode(), labelDataConfidentialityCode, comboConfidentialityCode);
        setTextToLabel(documentDto.getHealthcareFacilityCode(), labelDataHealthcareFacilityTypeCode, comboHealthcareFacilityTypeCode);
        setTextToLabel(documentDto.getPracticeSettingCode(), labelDataPracticeSettingCode, comboPracticeSettingCode);
        setTextToLabel(documentDto.getTypeCode(), labelDataTypeCode, comboTypeCode);

        // a status containing ':' is treated as a v3 urn; only its last part is shown
        boolean isV3 = documentDto.getDocStatus().lastIndexOf(":")!=-1;
        if(isV3)
        {
            String status = documentDto.getDocStatus();
            status = status.substring(status.lastIndexOf(":") + 1, status.length());
            setTextToLabel(status, labelDataStatus, documentDto.getDocStatus());
        }
        else
        {
            setTextToLabel(documentDto.getDocStatus(), labelDataStatus);
        }
        // The stored creation time is converted from UTC to client time before formatting.
        String date = EhrDateTimeFormater.formatDateWithTimeZone(
                EhrDateTimeFormater.convertUTCtoClientTime(documentDto.getCreationTime()));
        setTextToLabel(date, labelDataDocumentCreationTime);
        setTextToLabel(documentDto.getMimeType(), labelDataMimeType, comboMimeType);
        setTextToLabel(documentDto.getFormatCode(), labelDataFormatCode, comboFormatCode);

        // A missing size shows "0 byte"; a size of 2048 shows "2048 byte".
        if(documentDto.getSize() == null)
        {
            setTextToLabel("0 byte", labelDataSize);
        }
        else
        {
            setTextToLabel(documentDto.getSize() +" byte", labelDataSize);
        }

        setTextToLabel(documentDto.getRepositoryUniqueId(), labelDataDocumentRepository);
        setTextToLabel(documentDto.getHomeCommunityId(), labelDataDocumentHome);
        setTextToLabel(documentDto.getUniqueId(), labelDataDocumentUniqueID);
        setTextToLabel(documentDto.getUUID(), labelDataDocumentUUID);
        setTextToLabel(documentDto.getLogicalId(), labelDataLid);
        SubmissionSetClientDto submissionDto = documentDto.getSubmissionSet();
        // Submission-side labels are filled by the inherited setSubmissionData from the document's
        // own submission set.
        setSubmissionData(submissionDto);
    }

    private void setLanguage(String text, Label label)
    {
        // The label is cleared first, so a null or unmatched code leaves it empty instead of
        // showing the previous document's language.
        label.setText("");

        if(text == null)
        {
            return;
        }
            
        String country = null;
        String language = null;

        // A code without '-' is matched case-insensitively against the language values; the last
        // match wins and its display text is shown.
        if(text.indexOf("-") == -1)
        {
            // search for label
            for (int i = 0; i < comboLanguage.getItemCount(); i++)
            {
                if (text.equalsIgnoreCase(comboLanguage.getValue(i)))
                {
                    language = comboLanguage.getItemText(i);
                }
            }

            // show found language
            if(language != null)
            {
                label.setText(language);
            }
        }
        else
        {
            // For "en-GB" the country value GB and language value en are looked up separately in
            // the combos.
            String countryCode = text.substring(text.indexOf("-")+1, text.length());
            String languageCode = text.substring(0, text.indexOf("-"));
              
            // search for label
            for (int i = 0; i < comboCountry.getItemCount(); i++)
            {
                if (countryCode.equalsIgnoreCase(comboCountry.getValue(i)))
                {
                    country = comboCountry.getItemText(i);
                }
            }

            // Only languages in the list the country chooser last loaded into comboLanguage can be
            // found.
            for (int i = 0; i < comboLanguage.getItemCount(); i++)
            {
                if (languageCode.equalsIgnoreCase(comboLanguage.getValue(i)))
                {
                    language = comboLanguage.getItemText(i);
                }
            }

            // show found country and language
            if(country != null && language != null)
            {
                label.setText(country + "-" + language);
            }
            else if(country == null && language != null)
            {
                label.setText(language);
            }
            else if(country != null && language == null)
            {
                label.setText(country);
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    /* LANGUAGE_PROPERTIES */
    /* ---------------------------------------------------------------------- */
    @Override
    public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties language)
    {
        // The superclass relabels the submission side first; mirroring comes last so it works on
        // the already relabelled widgets.
        super.onLanguageChange(selectedLanguageCode, direction, language);

        this.direction = direction;
        authorDocumentTabPanel.onLanguageChange(selectedLanguageCode, direction, language);

        changeLanguage(selectedLanguageCode, language);
        mirror(direction);
    }

    @Override
    public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties language)
    {
        super.onLanguageInitialRecieve(selectedLanguageCode, direction, language);

        // Initial receipt runs the same steps as a change, so the first layout is labelled and
        // mirrored the same way.
        this.direction = direction;

        authorDocumentTabPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, language);

        changeLanguage(selectedLanguageCode, language);
        mirror(direction);
    }

    private void changeLanguage(String selectedLanguageCode, LanguageProperties language)
    {
        // Stored for the message popups that save, validation and the update callback show.
        this.language = language;

        labelReportHeaderTitle.setText(language.getString("report.document.header.title"));
        labelReportTitle.setText(language.getString("report.document.header.title"));
        labelLegalAuthenticator.setText(language.getString("report.document.legal.authenticator"));
        // The " *" suffix marks exactly the fields that isReportMetadataComplete requires; the
        // mime label uses fixed text instead of a translated key.
        labelDocumentTitle.setText(language.getString("report.document.title") + " *");
        labelDocumentDescription.setText(language.getString("report.document.description") + " *");
        labelLanguage.setText(language.getString("report.document.language") + " *");
        labelClassCode.setText(language.getString("report.document.class.code") + " *");
        labelConfidentialityCode.setText(language.getString("report.document.confidentiality.code") + " *");
        labelHealthcareFacilityTypeCode.setText(language.getString("report.document.healthcare.facility.type.code") + " *");
        labelPracticeSettingCode.setText(language.getString("report.document.practice.setting.code") + " *");
        labelTypeCode.setText(language.getString("report.document.type.code") + " *");
        labelDocumentCreationTime.setText(language.getString("report.document.creation.time"));
        labelMimeType.setText("Mime-Type: *");
        labelFormatCode.setText(language.getString("report.document.format.code") + " *");
        labelSize.setText(language.getString("report.document.size"));
        labelStatus.setText(language.getString("report.document.status"));
        labelVersion.setText(language.getString("report.document.version"));
        labelLid.setText(language.getString("report.document.lid"));
        buttonSave.setText(language.getString("patient.data.button.save"));
        buttonModify.setText(language.getString("patient.data.button.modify"));
        buttonBack.setText(language.getString("patient.data.cancel"));

        // The value-set combos reload their display labels for the new language code.
        comboClassCode.changeLanguage(selectedLanguageCode);
        comboConfidentialityCode.changeLanguage(selectedLanguageCode);
        comboHealthcareFacilityTypeCode.changeLanguage(selectedLanguageCode);
        comboPracticeSettingCode.changeLanguage(selectedLanguageCode);
        comboTypeCode.changeLanguage(selectedLanguageCode);
        comboMimeType.changeLanguage(selectedLanguageCode);
        comboFormatCode.changeLanguage(selectedLanguageCode);
    }

    private void mirror(Direction direction)
    {
        // Comparing first means repeated callbacks with an unchanged direction leave the layout as
        // it is.
        if(!mirror.getDirection().equals(direction))
        {
            mirror.setDirection(direction);
            mirror.mirror(this);
        }
    }

    /* ---------------------------------------------------------------------- */
    /* AUTHORIZATION */
    /* ---------------------------------------------------------------------- */
    @Override
    public void onAuthorizationLoad(Authorization authorization)
    {
        // setReportDetailData and VersionLink later read this object and may hide the action grid
        // again for a document that cannot be modified.
        this.authorization = authorization;

        // Both the action grid and the save button follow the DocumentInsert permission.
        gridAction.setVisible(authorization.get("DocumentInsert"));
        buttonSave.setEnabled(authorization.get("DocumentInsert"));
    }

    /* ---------------------------------------------------------------------- */
    /* VERSION_HANDLING */
    /* ---------------------------------------------------------------------- */
    /**
     * ClickHandler for version. Highlights clicked version, load data and shows action grid.
     */
    class VersionLink extends SpiritLinkLabel
    {
        public VersionLink(final DocumentClientDto dto, final boolean isModify)
        {
            // The link text is the document's version; isModify is true only for the current
            // version, which starts highlighted.
            super(dto.getVersion());

            if(isModify)
            {
                addStyleName("hyperlinkBigger");
            }

            addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event)
                {
                    // remove highlight of all version
                    int versions = gridDataVersion.getColumnCount();

                    // Every cell in the version row holds a VersionLink, since setReportDetailData
                    // puts only these there, so the cast holds.
                    for (int i = 0; i < versions; i++)
                    {
                        VersionLink vl = (VersionLink) gridDataVersion.getWidget(0, i);
                        vl.removeStyleName("hyperlinkBigger");
                    }

                    // highlight this version
                    addStyleName("hyperlinkBigger");

                    // Shows the clicked version; the checks below read documentDto, the document
                    // given to setReportDetailData, not dto.
                    setData(dto);
                    
                    if(!isModifyEnabled)
                    {
                        gridAction.setVisible(false);
                        buttonModify.setEnabled(false);
                        changeToView(false);
                    }
                    else
                    {
                        // only local, non deprecated documents with a submission set can be modified
                        if(!documentDto.isFlagRemoteDocSet()
                                && !documentDto.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")
                                    && documentDto.getSubmissionSet()!=null
                                        && authorization!=null)
                        {
                            // Only the current version's link can show the action grid; older
                            // versions are always view-only.
                            if(isModify)
                            {
                                gridAction.setVisible(authorization.get("DocumentInsert"));
                                buttonModify.setEnabled(authorization.get("DocumentInsert"));

                                // Returning to the current version while an edit session is open
                                // reopens edit mode.
                                if(isModifyActive && authorization.get("DocumentInsert"))
                                {
                                    changeToEdit();
                                }
                                else
                                {
                                    changeToView(false);
                                }
                            }
                            else
                            {
                                gridAction.setVisible(false);
                                buttonModify.setEnabled(false);
                                changeToView(false);
                            }
                        }
                        else
                        {
                            gridAction.setVisible(false);
                            buttonModify.setEnabled(false);
                            changeToView(false);
                        }
                    }
                }
            });
        }
    }

    /* ---------------------------------------------------------------------- */
    /* EHR CALL */
    /* ---------------------------------------------------------------------- */
    /**
     * Sends the modified document with its submission set as an update to the XDS source.
     *
     * @param document report with all data to update
     */
    private void updateDocument(DocumentClientDto document)
    {
        // set the uuid and submission set uuid to null
        document.setUUID(null);
        // A submission set must be present here; a null one would throw a NullPointerException on
        // the next line.
        SubmissionSetClientDto ss = document.getSubmissionSet();
        ss.setUniqueId(null);
        ss.setUUID(null);
        ss.setSubmissionTime(null);
        
        XdsSrcUpdateRq request = new XdsSrcUpdateRq(patientDto, document, ss);
        // The DocumentUpdate callback is wrapped in EhrPortalCallback and EhrRpcWrapper, which
        // carries the request object.
        EhrRS_XdsSource.Util.getInstance().update(request,
                new EhrRpcWrapper(request, new EhrPortalCallback(new DocumentUpdate(document.getUniqueId()))));
    }

    // ---------------------------------------------------------------------- /
    // CALLBACK
    // ---------------------------------------------------------------------- /
    class DocumentUpdate implements AsyncCallback<XdsSrcSubmitRsp>
    {
        /**
         * The unique ID the document had before the update, reported to the submission listener
         * with the new one.
         */
        String previousDocumentUniqueID = null;

        public DocumentUpdate(String previousDocumentUniqueID)
        {
            this.previousDocumentUniqueID = previousDocumentUniqueID;
            // All three buttons are disabled as soon as the callback is built, which happens
            // before the request is sent, so no second save can start while one is pending.
            buttonSave.setEnabled(false);
            buttonBack.setEnabled(false);
            buttonModify.setEnabled(false);
        }
        
        public void onFailure(Throwable caught)
        {
            // A failed update re-enables every button so the user can retry or cancel.
            buttonSave.setEnabled(true);
            buttonBack.setEnabled(true);
            buttonModify.setEnabled(true);
        }

        public void onSuccess(XdsSrcSubmitRsp result)
        {
            buttonSave.setEnabled(true);
            buttonBack.setEnabled(true);
            // Save and cancel come back enabled while modify stays disabled after a successful
            // update.
            buttonModify.setEnabled(false);

            if(result.getResponseData()!=null)
            {
                // get patient data which was send from EhrServer and updates patient object
                EhrPatientClientDto patient_with_xds_id = result.getResponseData();
                // The patient returned by the server replaces the one in the main panel at the
                // stored list and row indexes.
                PortalMainPanel.getInstance().updatePatientData(patient_with_xds_id, listIndex, rowIndex, true, "Update");
            }

            String detail = "No detail information";

            // get detail message
            if(result.getResponseDetail()!=null)
            {
                // Only the first success message is shown; without one the fixed default text
                // stays.
                List<String> details = result.getResponseDetail().getListSuccess();

                if(details!=null && details.size()!=0)
                {
                    detail = details.get(0);
                }
            }

            // call listener
            if(reportSubmissionListener == null || result.getDocumentUniqueIDs()==null || result.getDocumentUniqueIDs().size()==0)
            {
                new SpiritMessagePopup(true).showInfo("report.update.document.success", detail, language, direction);
            }
            else
            {
                reportSubmissionListener.onReportUpdate(previousDocumentUniqueID, result.getDocumentUniqueIDs().get(0));
            }

            // true tells the subclass the view change follows a saved modification.
            changeToView(true);
        }
    }
}
