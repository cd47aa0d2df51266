/*
 * Runs a GWT screen that imports patient content from XDM media into the system, in steps.
 * setXdmId loads the patients found on the media. Picking one seeds a system patient search, or
 * opens registration when nothing matches. The chosen system patient then replaces that media
 * entry, and the preview button lists the patient's folders and documents. Checkbox selection of a
 * folder or document is refused until its required metadata is filled in, and import sends the
 * checked items. The show methods swap widgets in fixed grid rows and record a history token, and
 * history maps those tokens back to the same methods.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmImportPatientContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientContentOnMediaRsp;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmPatientOnMediaRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_XdmImport;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.data.registration.PatientRegistrationView;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientList;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListActionListener;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientListEntry;
import com.lanbelor.gwt.ehr.gui.client.patient.search.PatientSearchListener;
import com.lanbelor.gwt.ehr.gui.client.report.detail.FolderDetailListener;
import com.lanbelor.gwt.ehr.gui.client.report.detail.FolderDetailView;
import com.lanbelor.gwt.ehr.gui.client.report.detail.ReportDetailListener;
import com.lanbelor.gwt.ehr.gui.client.report.detail.ReportDetailView;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportList;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListActionListenerAdapter;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListFolderEntry;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class XdmWorkflowView extends Grid implements LanguageChangeListener, AuthorizationListener, 
    ReportDetailListener, FolderDetailListener {

  /**
   * Media identifier passed into each of the three RPC requests (patients, content, import). It is
   * set only by setXdmId.
   */
  private String xdm_id = null;
  private PatientList mediaPatientList = null;
  private XdmPatientDetailView mediaPatientDetail = null;
  /**
   * The list and grid-row positions of the media patient last clicked, kept so a later pick in the
   * system search can overwrite that same entry. Both stay -1 until the first media selection.
   */
  private int mediaListIndex = -1;
  private int mediaGridRowIndex = -1;
  private XdmPatientSearchView systemPatientSearch = null;
  private XdmPatientDetailView systemPatientDetail = null;
  private PatientRegistrationView patientRegistration = null;
  private ReportList reportList = null;
  private ReportDetailView reportDetailView = null;
  private FolderDetailView folderDetailView = null;
  private Grid documentPrevievButtonGrid = null;
  private Grid documentImportButtonGrid = null;
  private Label labelPatientOnMedia = null;
  private Button documentPreviewButton = null;
  private Button documentImportButton = null;
  /**
   * Language state saved by changeLanguage and passed to every info popup this view opens.
   */
  private Direction direction = null;
  private LanguageProperties language = null;
  /**
   * Entries whose detail view was opened last, so the metadata modification callbacks can write
   * edited DTOs back into the list.
   */
  private ReportListDocumentEntry selectedReportDetailListEntry = null;
  private ReportListFolderEntry selectedFolderDetailListEntry = null;


  public XdmWorkflowView(BasicConfiguration basicConfiguration, final Configuration portalConfiguration,
      PatientDataLabelCreator patientDataLabelCreator, List<EhrPIDClientDto> hcPids,
      SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
    // Ten rows in one column. Row 0 holds the header, row 1 the media list or media patient
    // detail, row 3 the system search or system detail, row 4 the preview button, row 5
    // registration, row 6 the report list or a detail view, and row 8 the import button.
    super(10, 1);
    this.setCellSpacing(0);
    this.setCellPadding(0);
    this.setWidth("1024px");

    labelPatientOnMedia = new Label("Patient on media");
    labelPatientOnMedia.setStyleName("label_title");
    Grid headerGrid = EhrConstants.createTitleGrid();
    headerGrid.setWidget(0, 0, labelPatientOnMedia);

    mediaPatientList = new PatientList(portalConfiguration, patientDataLabelCreator);
    mediaPatientList.setPatientListActionListener(new PatientListActionListener() {

      public void onPatientListEntrySelection(PatientListEntry listEntry, int listIndex,
          int rowIndex) {

        // The positions are saved before anything else, because the system search listener later
        // reads them to update this entry.
        mediaListIndex = listIndex;
        mediaGridRowIndex = rowIndex;
        
        showPatientSearch();
        
        EhrPatientClientDto selectedPatient = listEntry.getDto();

        // The registration form is prefilled with the media patient's demographics but an empty
        // PID list, and it keeps listIndex and rowIndex so onPatientRegistrationSave can target
        // this entry.
        EhrPatientClientDto patient = new EhrPatientClientDto();
        patient.setFamilyName(selectedPatient.getFamilyName());
        patient.setGivenName(selectedPatient.getGivenName());
        patient.setSex(selectedPatient.getSex());
        patient.setBirthdate(selectedPatient.getBirthdate());
        patient.setPid(new ArrayList<EhrPIDClientDto>());
        patientRegistration.setRemotePatientData(patient, listIndex, rowIndex);

        // A search is only started when family name, given name or birthdate is present, so sex
        // alone never triggers one. When none is present, the search view is shown but no query
        // runs.
        if (selectedPatient.getFamilyName() != null || selectedPatient.getGivenName() != null
            || selectedPatient.getBirthdate() != null) {

          // The search template carries a single PID whose domain is a new, empty domain DTO.
          EhrPIDClientDto emptyPid = new EhrPIDClientDto();
          emptyPid.setDomain(new EhrDomainClientDto());

          ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
          pids.add(emptyPid);

          EhrPatientClientDto patientSearch = new EhrPatientClientDto();
          patientSearch.setFamilyName(selectedPatient.getFamilyName());
          patientSearch.setGivenName(selectedPatient.getGivenName());
          patientSearch.setSex(selectedPatient.getSex());
          patientSearch.setBirthdate(selectedPatient.getBirthdate());
          patientSearch.setPid(pids);
          EhrPatientRq clReq = new EhrPatientRq(patientSearch);
          systemPatientSearch.search(clReq);
        }

      }

      // Opening detail swaps the media patient detail into row 1 in place of the list.
      public void onPatientListDetailSelection(PatientListEntry listEntry, int listIndex,
          int rowIndex) {
        mediaPatientDetail.setPatientData(listEntry.getDto());
        showPatientDetailOnMedia();
      }

      // Media patient checkboxes are always accepted.
      public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry) {
        return true;
      }

      public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry) {
      }

    });
    mediaPatientList.removeRow(0);
    mediaPatientList.setNavigatorGridVisible(false);
    mediaPatientList.setPatientAdministrationControlVisible(false);

    mediaPatientDetail = new XdmPatientDetailView(portalConfiguration, hcPids);

    systemPatientSearch =
        new XdmPatientSearchView(basicConfiguration, portalConfiguration, patientDataLabelCreator);
    systemPatientSearch.setPatientSearchListener(new PatientSearchListener() {

      public void onPdqQuery() {
      }

      // A null or empty result switches to registration so the media patient can be created. With
      // any hits, the search view stays up and the user picks one.
      public void onPdqResult(List<EhrPatientClientDto> result) {
        if (result == null || result.size() == 0) {
          showPatientRegistration();
        }
      }

      public void onPdqFailure(Throwable caught) {
      }

    });
    systemPatientSearch.setPatientListActionListener(new PatientListActionListener() {

      // Picking a system patient overwrites the media entry at the positions saved on media
      // selection and makes its checkboxes visible. That visibility is what later lets
      // showPatientOnMedia show the preview button.
      public void onPatientListEntrySelection(PatientListEntry listEntry, int listIndex,
          int rowIndex) {
        mediaPatientList.setListEntryCheckboxVisible(true);
        mediaPatientList.updatePatientSearchList(listEntry.getDto(), mediaListIndex,
            mediaGridRowIndex);
        showContentPreview();
      }

      public void onPatientListDetailSelection(PatientListEntry listEntry, int listIndex,
          int rowIndex) {
        systemPatientDetail.setPatientData(listEntry.getDto());
        showPatientDetailOnSystem();
      }

      public boolean onPatientListCheckboxSelection(PatientListEntry patientListEntry) {
        return true;
      }

      public void onPatientListCheckboxDeSelection(PatientListEntry patientListEntry) {
      }

    });

    systemPatientDetail = new XdmPatientDetailView(portalConfiguration, hcPids);

    patientRegistration = new PatientRegistrationView(portalConfiguration, hcPids);
    patientRegistration.removeStyle();
    patientRegistration.setPatientRegistrationActionListener(new PatientRegistrationActionListener() {

      // Behaves like a system search pick, but uses the positions that came back through the
      // registration view instead of the saved fields.
      public void onPatientRegistrationSave(EhrPatientClientDto patientDto, int listIndex,
          int rowIndex) {
        mediaPatientList.setListEntryCheckboxVisible(true);
        mediaPatientList.updatePatientSearchList(patientDto, listIndex, rowIndex);
        showContentPreview();
      }

      public void onPatientRegistrationUpdate(EhrPatientClientDto patientDto, int listIndex,
          int rowIndex) {
      }

    });
    patientRegistration.setVisible(false);

    ReportListEntryLayout layout =
        new ReportListEntryLayout(basicConfiguration, portalConfiguration);
    // The list shows every entry regardless of filters and visibility, and entries cannot be
    // dragged.
    layout.setIsIgnoreFilterAndVisibility(true);
    layout.setIsDragAndDropEnabled(false);
    reportList = new ReportList(layout);
    reportList.setReportListActionListener(new ReportListActionListenerAdapter() {

      // Returning false refuses the checkbox. The folder's own minimum is checked first, then its
      // submission set. On either failure the folder is opened for editing with completeness
      // markers and a popup. For example, a folder with codes whose first document has no mime
      // type gets 2 from isFolderMinimum and is refused with the folder message.
      @Override
      public boolean onReportListFolderCheckboxSelection(FolderClientDto folderDto) {
        if (isFolderMinimum(folderDto) != 0) {
          folderDetailView.setFolderDetailData(folderDto, true);
          folderDetailView.changeToEdit();
          folderDetailView.isFolderMetadataComplete();
          folderDetailView.isSubmissionMetadataComplete();
          new SpiritMessagePopup(true).showInfo("xdm.minimum.folder", language, direction);
          return false;
        }
        // Reached only when the folder itself passed, so the detail view is put back in view mode
        // before the submission set check.
        folderDetailView.changeToView(false);
        if (isSubmissionSetMinimum(folderDto.getSubmissionSet())) {
          folderDetailView.setFolderDetailData(folderDto, true);
          folderDetailView.changeToEdit();
          folderDetailView.isFolderMetadataComplete();
          folderDetailView.isSubmissionMetadataComplete();
          new SpiritMessagePopup(true).showInfo("xdm.minimum.submission", language, direction);
          return false;
        }
        folderDetailView.changeToView(false);
        return true;
      }

      @Override
      public boolean onReportListDocumentCheckboxSelection(DocumentClientDto documentDto) {
        int type = isDocumentMinimum(documentDto);
        if (type != 0) {
          reportDetailView.setReportDetailData(documentDto, true, null);
          reportDetailView.changeToEdit();
          reportDetailView.isReportMetadataComplete();
          reportDetailView.isSubmissionMetadataComplete();
        }
        if (type == 2) {
          new SpiritMessagePopup(true).showInfo("xdm.minimum.document", language, direction);
          return false;
        } else if (type == 3) {
          new SpiritMessagePopup(true).showInfo("xdm.minimum.child.document", language, direction);
          return false;
        } else if (type == 4) {
          new SpiritMessagePopup(true).showInfo("xdm.minimum.previous.document", language,
              direction);
          return false;
        }
        if (isSubmissionSetMinimum(documentDto.getSubmissionSet())) {
          reportDetailView.setReportDetailData(documentDto, true, null);
          reportDetailView.changeToEdit();
          reportDetailView.isReportMetadataComplete();
          reportDetailView.isSubmissionMetadataComplete();
          new SpiritMessagePopup(true).showInfo("xdm.minimum.submission", language, direction);
          return false;
        }
        reportDetailView.changeToView(false);
        return true;
      }

      @Override
      public void onReportListDetailSelection(ReportListDocumentEntry listEntry) {
        // Remembered so onDocumentMeatadatModification can update this entry once editing ends.
        selectedReportDetailListEntry = listEntry;
        reportDetailView.setReportDetailData(listEntry.getDto(), true, null);
        showDocumentDetailOnMedia();
      }

      @Override
      public void onReportListDetailSelection(ReportListFolderEntry listEntry) {
        // Remembered so onFolderMeatadatModification can update this entry once editing ends.
        selectedFolderDetailListEntry = listEntry;
        folderDetailView.setFolderDetailData(listEntry.getDto(), true);
        showFolderDetailOnMedia();
      }
    });
    reportList.setListEntryCheckboxVisible(true);
    reportList.setDocumentFilterVisible(false);
    reportList.setDocumentCompareVisible(false);
    reportList.setDocumentExportVisible(false);
    reportList.setVisible(false);
    
    reportDetailView = new ReportDetailView(organisations, users);
    reportDetailView.setReportDetailListener(this);
    
    folderDetailView = new FolderDetailView(organisations, users);
    folderDetailView.setFolderDetailListener(this);

    documentPreviewButton = new Button("preview");
    documentPreviewButton.addClickHandler(new ClickHandler() {

      // Preview needs exactly one checked media patient: zero or two or more only show a popup.
      // The content request is built from that entry's initial patient DTO. The callback's
      // constructor switches to the content view before the RPC is issued.
      public void onClick(ClickEvent event) {
        List<PatientListEntry> list_entry = mediaPatientList.getSelectedPatientEntries();
        if (list_entry.size() == 0) {
          new SpiritMessagePopup(true).showInfo("xdm.select.patient", language, direction);
        } else if (list_entry.size() > 1) {
          new SpiritMessagePopup(true).showInfo("xdm.select.only.one.patient", language, direction);
        } else {
          XdmPatientContentOnMediaRq request =
              new XdmPatientContentOnMediaRq(xdm_id, list_entry.get(0).getInitialPatientDto());
          EhrRS_XdmImport.Util.getInstance().getPatientContentOnMedia(request,
              new EhrRpcWrapper(request, new EhrPortalCallback(new PatientContentOnMedia())));
        }

      }
    });
    documentPrevievButtonGrid = EhrConstants.createControlGrid(2);
    documentPrevievButtonGrid.setWidget(0, 1, documentPreviewButton);
    documentPrevievButtonGrid.setVisible(false);

    documentImportButton = new Button("import");
    documentImportButton.addClickHandler(new ClickHandler() {

      // Import applies the same single-patient rule, then needs at least one selected folder or
      // document.
      public void onClick(ClickEvent event) {
        List<PatientListEntry> list_entry = mediaPatientList.getSelectedPatientEntries();
        if (list_entry.size() == 0) {
          new SpiritMessagePopup(true).showInfo("xdm.select.patient", language, direction);
          return;
        } else if (list_entry.size() > 1) {
          new SpiritMessagePopup(true).showInfo("xdm.select.only.one.patient", language, direction);
          return;
        }
        List<ReportListFolderEntry> folders = reportList.getSelectedFolderEntries();
        List<ReportListDocumentEntry> documents = reportList.getSelectedDocumentEntries(true);
        // The check uses the raw lists returned by reportList, so a request is still sent if the
        // isListEntrySelected filter below leaves both arrays empty.
        if (folders.size() == 0 && documents.size() == 0) {
          new SpiritMessagePopup(true).showInfo("xdm.select.document", language, direction);
          
        } else {
        
        // Only entries still reporting themselves selected are sent.
        List<FolderClientDto> folder_dtos = new ArrayList<FolderClientDto>();
          for(ReportListFolderEntry folder : folders) {
            if(folder.isListEntrySelected()) {
              folder_dtos.add(folder.getDto());
            }
          }
        
        List<DocumentClientDto> document_dtos = new ArrayList<DocumentClientDto>();
          for(ReportListDocumentEntry document : documents) {
            if(document.isListEntrySelected()) {
              document_dtos.add(document.getDto());
            }
          }
        
        // The request carries both the entry's initial patient DTO and its current patient DTO
        // (the matched or registered one), plus the selected folders and documents as arrays.
        XdmImportPatientContentRq request = new XdmImportPatientContentRq(xdm_id, list_entry
            .get(0).getInitialPatientDto(), list_entry.get(0).getPatientDto(),
            folder_dtos.toArray(new FolderClientDto[0]), document_dtos.toArray(new DocumentClientDto[0]));
        EhrRS_XdmImport.Util.getInstance().importPatientContentFromMedia(request,
            new EhrRpcWrapper(request, new EhrPortalCallback(new ImportPatientContent())));
        }
      }

    });

    documentImportButtonGrid = EhrConstants.createControlGrid(2);
    documentImportButtonGrid.setWidget(0, 1, documentImportButton);
    documentImportButtonGrid.setVisible(false);
    
    // Rows 1, 3 and 6 start with their list or search widgets. The show methods later swap detail
    // views in and out of those same cells.
    this.setWidget(0, 0, headerGrid);
    this.setWidget(1, 0, mediaPatientList);
    this.setWidget(3, 0, systemPatientSearch);
    this.setWidget(4, 0, documentPrevievButtonGrid);
    this.setWidget(5, 0, patientRegistration);
    this.setWidget(6, 0, reportList);
    this.setWidget(8, 0, documentImportButtonGrid);

    // styles
    this.getCellFormatter().setHeight(0, 0, "30px");
    
    this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
    this.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
    
  }
  
  /**
   * Returns 0 for a null folder, 1 when its code list is null or empty, and otherwise the first
   * nonzero code among its documents. So a folder's failure can also be 2, 3 or 4.
   */
  private int isFolderMinimum(FolderClientDto folderDto) {
    if (folderDto == null) {
      return 0;
    }
    if (folderDto.getCodeList() == null || folderDto.getCodeList().size() == 0) {
      return 1;
    }
    int type = isDocumentMinimum(folderDto.getDocuments());
    if (type != 0) {
      return type;
    }
    return 0;
  }
  
  /**
   * Stops at the first failing document and returns its code. A null or empty list counts as
   * passing.
   */
  private int isDocumentMinimum(List<DocumentClientDto> documents) {
    if (documents == null) {
      return 0;
    }
    for (DocumentClientDto document : documents) {
      int type = isDocumentMinimum(document);
      if (type != 0) {
        return type;
      }
    }
    return 0;
  }
  
  /**
   * Eight coded fields are checked in order, and the first null returns 2. Nested documents are
   * checked recursively but reported by where they sit. For example, a previous version whose
   * class code is null gets 2 internally, but this call returns 4. A null document passes with 0.
   */
  private int isDocumentMinimum(DocumentClientDto documentDto) {
    if (documentDto == null) {
      return 0;
    }
    if (documentDto.getClassCode() == null) {
      return 2;
    }
    if (documentDto.getConfidentialityCode() == null) {
      return 2;
    }
    if (documentDto.getFormatCode() == null) {
      return 2;
      }
    if (documentDto.getMimeType() == null) {
      return 2;
    }
    if (documentDto.getHealthcareFacilityCode() == null) {
      return 2;
    }
    if (documentDto.getLanguageCode() == null) {
      return 2;
    }
    if (documentDto.getPracticeSettingCode() == null) {
      return 2;
    }
    if (documentDto.getTypeCode() == null) {
      return 2;
    }
    if (isDocumentMinimum(documentDto.getChildDocuments()) != 0) {
      return 3;
    }
    if (isDocumentMinimum(documentDto.getPreviousVersionDocument()) != 0) {
      return 4;
    }
    return 0;
  }

  /**
   * True means the check failed, because the submission set is null or has no content type code.
   * Callers refuse the selection when this is true.
   */
  private boolean isSubmissionSetMinimum(SubmissionSetClientDto submissionDto) {
    if (submissionDto == null || submissionDto.getContentTypeCode() == null) {
      return true;
    }
    return false;
  }
  

  /**
   * Maps each token pushed by a show method back to that method. Unknown tokens are ignored.
   * Because the show methods call History.newItem with false, re-entering through here does not
   * fire a new history event.
   */
  public void history(String history) {
    if ("ehrXdmPatientOnMedia".equals(history)) {
      showPatientOnMedia();
    } else if ("ehrXdmPatientDetailOnMedia".equals(history)) {
      showPatientDetailOnMedia();
    } else if ("ehrXdmPatientSearch".equals(history)) {
      showPatientSearch();
    } else if ("ehrXdmPatientOnSystem".equals(history)) {
      showPatientOnSystem();
    } else if ("ehrXdmPatientDetailOnSystem".equals(history)) {
      showPatientDetailOnSystem();
    } else if ("ehrXdmPatientRegistration".equals(history)) {
      showPatientRegistration();
    } else if ("ehrXdmContentPreview".equals(history)) {
      showContentPreview();
    } else if ("ehrXdmContentOnMedia".equals(history)) {
      showContentOnMedia();
    } else if ("ehrXdmDocumentDetailOnMedia".equals(history)) {
      showDocumentDetailOnMedia();
    } else if ("ehrXdmFolderDetailOnMedia".equals(history)) {
      showFolderDetailOnMedia();
    }
  }

  /**
   * Hides every part of the workflow and hides the media checkboxes, so that showPatientOnMedia
   * keeps the preview button hidden until a patient is matched again.
   */
  public void clearData() {
    patientRegistration.clearInterface();
    
    mediaPatientList.setVisible(false);
    mediaPatientList.setListEntryCheckboxVisible(false);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    documentImportButtonGrid.setVisible(false);
  }

  private void showPatientOnMedia() {
    // The detail views may occupy row 6, so they are detached before any list-based state is
    // shown.
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    mediaPatientList.setVisible(true);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(false);
    // The checkboxes only become visible after a system patient was matched or registered, so the
    // preview button appears only from that point.
    if (mediaPatientList.isListEntryCheckboxVisible()) {
      documentPrevievButtonGrid.setVisible(true);
    } else {
      documentPrevievButtonGrid.setVisible(false);
    }
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmPatientOnMedia", false);
  }

  private void showPatientDetailOnMedia() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    // The detail replaces the list in row 1, so the list must be set back into row 1 by the other
    // show methods.
    this.setWidget(1, 0, mediaPatientDetail);
    mediaPatientDetail.setVisible(true);
    mediaPatientList.setVisible(false);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmPatientDetailOnMedia", false);
  }

  private void showPatientSearch() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    mediaPatientList.setVisible(true);
    // Row 3 may hold the system patient detail, so the search view is set back into it.
    this.setWidget(3, 0, systemPatientSearch);
    systemPatientSearch.setVisible(true);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmPatientSearch", false);
  }

  private void showPatientOnSystem() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    mediaPatientList.setVisible(true);
    this.setWidget(3, 0, systemPatientSearch);
    systemPatientSearch.setVisible(true);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmPatientOnSystem", false);
  }

  /**
   * Only row 3 changes and every other widget keeps its visibility. This swap is undone when
   * showPatientSearch or showPatientOnSystem sets the search view back.
   */
  private void showPatientDetailOnSystem() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(3, 0, systemPatientDetail);
    History.newItem("ehrXdmPatientDetailOnSystem", false);
  }

  private void showPatientRegistration() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    mediaPatientList.setVisible(true);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(true);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmPatientRegistration", false);
  }

  private void showContentPreview() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    mediaPatientList.setVisible(true);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(true);
    reportList.setVisible(false);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmContentPreview", false);
  }

  private void showContentOnMedia() {
    this.remove(reportDetailView);
    this.remove(folderDetailView);
    this.setWidget(1, 0, mediaPatientList);
    // Row 6 may hold a document or folder detail, so the report list is restored there before it
    // is made visible.
    this.setWidget(6, 0, reportList);
    mediaPatientList.setVisible(true);
    systemPatientSearch.setVisible(false);
    patientRegistration.setVisible(false);
    documentPrevievButtonGrid.setVisible(false);
    reportList.setVisible(true);
    documentImportButtonGrid.setVisible(true);
    History.newItem("ehrXdmContentOnMedia", false);
  }

  private void showDocumentDetailOnMedia() {
    // The detail takes the list's cell, and the import button is hidden so nothing can be imported
    // while metadata is being edited.
    this.setWidget(6, 0, reportDetailView);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmDocumentDetailOnMedia", false);
  }

  private void showFolderDetailOnMedia() {
    this.setWidget(6, 0, folderDetailView);
    documentImportButtonGrid.setVisible(false);
    History.newItem("ehrXdmFolderDetailOnMedia", false);
  }
  
  /**
   * Stores the id before clearing, so the callbacks and later requests use it. The PatientOnMedia
   * constructor shows the media list and starts its loading state before the RPC is sent.
   */
  public void setXdmId(String xdm_id) {
    this.xdm_id = xdm_id;
    clearData();
    XdmPatientOnMediaRq request = new XdmPatientOnMediaRq(xdm_id);
    EhrRS_XdmImport.Util.getInstance().getPatientOnMedia(request,
        new EhrRpcWrapper(request, new EhrPortalCallback(new PatientOnMedia())));
  }
  
  /**
   * The constructor runs when the callback is created, which happens before the request goes out,
   * and that switches the view to the media list.
   */
  class PatientOnMedia implements AsyncCallback<XdmPatientOnMediaRsp> {

    public PatientOnMedia() {
      showPatientOnMedia();
      mediaPatientList.onPdqQuery();
    }
    
    /**
     * A failure leaves the list in whatever state onPdqQuery put it.
     */
    public void onFailure(Throwable caught) {}

    public void onSuccess(XdmPatientOnMediaRsp result) {
      if (result == null) {
        mediaPatientList.onPdqResult(null);
      } else {
        // The navigator is shown only for five or more patients. For example, 4 results hide it
        // and 5 show it.
        if(result.getPatients().size() < 5) {
          mediaPatientList.setNavigatorGridVisible(false);
        } else {
          mediaPatientList.setNavigatorGridVisible(true);
        }
        mediaPatientList.onPdqResult(result.getPatients());
      }
    }

  }

  /**
   * The constructor switches to the content view and marks the report list as loading before the
   * content RPC is sent.
   */
  class PatientContentOnMedia implements AsyncCallback<XdmPatientContentOnMediaRsp> {
    
    public PatientContentOnMedia() {
      showContentOnMedia();
      reportList.onXdsQuery();
    }

    public void onFailure(Throwable caught) {}

    public void onSuccess(XdmPatientContentOnMediaRsp result) {
      if (result == null) {
        // A null response is passed on as a null result so the list can end its loading state.
        reportList.onXdsResult(null, null);
      } else {
        reportList.onXdsResult(result.getPatientContent(), null);
      }
    }

  }
  
  /**
   * The constructor disables the import button, so a second import cannot start while one is in
   * flight. Either outcome enables it again.
   */
  class ImportPatientContent implements AsyncCallback<XdmImportPatientContentRsp> {

    public ImportPatientContent() {
      documentImportButton.setEnabled(false);
    }
    
    public void onFailure(Throwable caught) {
      documentImportButton.setEnabled(true);
    }

    public void onSuccess(XdmImportPatientContentRsp result) {
      new SpiritMessagePopup(true).showInfo("xdm.import.success", language, direction);
      documentImportButton.setEnabled(true);
      // After a successful import, all patient and content selections are cleared, so the next
      // import must reselect.
      mediaPatientList.deselectAllEntries();
      reportList.deselectListEntries();
    }

  }

  public void onLanguageChange(String selectedLanguageCode, Direction direction,
      LanguageProperties mainLanguageProperties) {
    changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
  }
  public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction,
      LanguageProperties mainLanguageProperties) {
    changeLanguage(selectedLanguageCode, direction, mainLanguageProperties);
  }
  /**
   * Stores direction and language first, because the popups opened elsewhere read these fields.
   */
  private void changeLanguage(String selectedLanguageCode, Direction direction,
      LanguageProperties languageProperties) {
    this.direction = direction;
    language = languageProperties;
    
    labelPatientOnMedia.setText(languageProperties.getString("xdm.patient.on.media"));
    documentPreviewButton.setText(languageProperties.getString("xdm.patient.content.preview"));
    documentImportButton.setText(languageProperties.getString("xdm.patient.content.import"));
    
    // propagate the language change event to the child widgets
    mediaPatientList.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    mediaPatientDetail.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    systemPatientSearch.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    systemPatientDetail.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    // Registration and the report list receive the initial-receive call, for both the first
    // language event and later changes.
    patientRegistration.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
    reportList.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
    reportDetailView.onLanguageChange(selectedLanguageCode, direction, languageProperties);
    folderDetailView.onLanguageChange(selectedLanguageCode, direction, languageProperties);
  }

  /**
   * Only the report list and the two detail views receive authorization.
   */
  public void onAuthorizationLoad(Authorization authorization) {
    reportList.onAuthorizationLoad(authorization);
    reportDetailView.onAuthorizationLoad(authorization);
    folderDetailView.onAuthorizationLoad(authorization);
  }

  /**
   * Stores the edited submission set on the folder, writes it into the entry remembered by
   * onReportListDetailSelection, and returns to the content list with the import button. A folder
   * detail must have been opened first.
   */
  public void onFolderMeatadatModification(FolderClientDto folder, SubmissionSetClientDto submission) {
    folder.setSubmissionSet(submission);
    selectedFolderDetailListEntry.updateFolder(folder);
    showContentOnMedia();
  }
  
  /**
   * Same as the folder case, but for the document entry remembered by onReportListDetailSelection.
   */
  public void onDocumentMeatadatModification(DocumentClientDto document, SubmissionSetClientDto submission) {
    document.setSubmissionSet(submission);
    selectedReportDetailListEntry.updateDocument(document);
    showContentOnMedia();
  }
  
}
