/*
 * Presenter that keeps the document detail view in step with bus events and sends delete and
 * metadata-update requests for a document to an XDS source. The constructor binds the view, runs
 * init(), then registers handlers and fires language and patient requests, so the presenter holds
 * the language properties and selected patient that later requests and toasts read. A delete
 * disables the view and calls the source service; on success it fires DocumentDeleteEvent and goes
 * back in history. An update follows the same pattern, then queries the consumer again for the
 * changed document and shows it.
 */
package com.lanbelor.gwt.module.documentdetail.client.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentDeleteEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentUpdateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;

public class DocumentDetailPresenterImpl extends PresenterBase<DocumentDetailPresenter, DocumentDetailView> implements DocumentDetailPresenter {

  /**
   * Same object as passed to the superclass constructor; kept here so the inner callbacks can
   * enable, disable and refill it.
   */
  protected DocumentDetailView view = null;
  /**
   * Patient from the last provide or selection event, or null before any reply and after a reset;
   * it goes into every delete and update request and is required for the follow-up query after an
   * update.
   */
  private EhrPatientClientDto selectedPatient = null;

  /**
   * Last language reply; its properties supply the text of the success toasts.
   */
  private LanguageProvideEvent languageEvent = null;

  public DocumentDetailPresenterImpl(EventBus eventBus, Module<DocumentDetailPresenter> module, SpiritGwtApplicationModuleConfig moduleClientConfig, DocumentDetailView view) throws Exception {
    super(eventBus, module, moduleClientConfig, view);
    this.view = view;
    // bind() runs before init(), so an init() override already finds the presenter set on the
    // view.
    bind();
    init();

    // LanguageProvider
    eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
      @Override
      public void onLanguageProvide(LanguageProvideEvent event) {
        languageEvent = event;
        if (view != null) {
          view.onLanguageChange(event);
        }
      }
    });
    eventBus.fireEvent(new LanguageRequestEvent(this));

    // Document selection
    eventBus.addHandler(DocumentSelectionEvent.TYPE, new DocumentSelectionEventHandler() {
      @Override
      public void onDocumentSelection(DocumentSelectionEvent event) {
        view.setDocument(event.getDocument(), event.getDocumentSelectionEventMode(), event.getSearchDestination());
      }
    });

    // Patient selection
    eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {

      @Override
      public void onPatientProvide(PatientProvideEvent event) {
        selectedPatient = event.getPatient();
      }
    });
    // Asks for the patient that is already selected; the reply lands in the provide handler above,
    // and later changes arrive through the selection and reset handlers.
    eventBus.fireEvent(new PatientRequestEvent(this));
    eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {

      @Override
      public void onPatientSelection(PatientSelectionEvent event) {
        selectedPatient = event.getPatient();
      }
    });
    eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {

      @Override
      public void onPatientSelectionReset(PatientSelectionResetEvent event) {
        selectedPatient = null;
      }
    });

  }

  @Override
  public DocumentDetailView getView() {
    return view;
  }

  @Override
  public void bind() throws Exception {
    // Gives the view its back reference, so user actions on it can call deleteDocument and
    // updateDocument.
    view.setPresenter(this);
  }

  @Override
  public void onFirstActivate() {
    // nothing to do
  }

  @Override
  public void onActivate() {
    // nothing to do
  }

  @Override
  public void onPassivate() {
    // nothing to do
  }

  /**
   * Initialisation hook, called from the constructor after bind()
   */
  protected void init() {
    // nothing to do
  }

  @Override
  public void deleteDocument(DocumentClientDto document, DocumentSearchDestination destination) {

    SubmissionSetClientDto submissionSet = document.getSubmissionSet();
    if (submissionSet == null) {
      submissionSet = new SubmissionSetClientDto();
      submissionSet.setPatientId(document.getPatientId());
      submissionSet.setName(document.getName());
      submissionSet.setDescription(document.getDescription());
      submissionSet.setContentTypeCode(document.getTypeCode());
      if (getModule().getModuleManager().getUser().getLoginOrganisation() != null && getModule().getModuleManager().getUser().getLoginOrganisation().getXONFormat() != null) {
        ArrayList<AuthorMetadataClientDto> submiter = new ArrayList<AuthorMetadataClientDto>();
        AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
        ArrayList<String> institutions = new ArrayList<String>();
        institutions.add(getModule().getModuleManager().getUser().getLoginOrganisation().getXONFormat());
        submitAuthor.setInstitution(institutions);
        submiter.add(submitAuthor);
        submissionSet.setAuthor(submiter);
      } else {
        submissionSet.setAuthor(document.getAuthor());
      }
    }

    // The delete request carries the selected patient and the document; the destination's XDS
    // source is set only when a destination is given.
    XdsSrcDeleteRq request = new XdsSrcDeleteRq(selectedPatient, document);
    if (destination != null) {
      request.setXdsSource(destination.getXdsSource());
    }
    // The remove-documents flag is set on every delete sent from here. Building DeleteDocument
    // disables the view before the call goes out, and EhrPortalCallback wraps it.
    request.setRemoveDocuments(true);
    EhrRS_XdsSource.Util.getInstance().delete(request, new EhrPortalCallback(new DeleteDocument(document)));

  }

  /**
   * Callback for a delete: it disables the view at construction and enables it again on either
   * outcome.
   */
  class DeleteDocument implements AsyncCallback<XdsSrcSubmitRsp> {

    private DocumentClientDto document = null;

    public DeleteDocument(DocumentClientDto document) {
      this.document = document;
      view.setEnabled(false);
    }

    @Override
    public void onFailure(Throwable caught) {
      view.setEnabled(true);
    }

    @Override
    public void onSuccess(XdsSrcSubmitRsp result) {
      view.setEnabled(true);
      MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.update.delete.success"));
      // Other modules learn of the removal through DocumentDeleteEvent before the browser goes
      // back one history entry, leaving the detail of a document that is now deleted.
      eventBus.fireEvent(new DocumentDeleteEvent(document));
      History.back();
    }

  }

  @Override
  public void updateDocument(DocumentClientDto document, DocumentSelectionEvent.DocumentSelectionEventMode mode, DocumentSearchDestination destination) {
    // Creation time is cleared before the request is built, so an update sent from here never
    // carries it.
    document.setCreationTime(null);
    SubmissionSetClientDto submissionSet = document.getSubmissionSet();
    // A document without a submission set gets one built from its patient id, name, description
    // and type code. The author is the login organisation's XON value as a single institution, or
    // the document's own author list when there is no organisation or XON value. For example, a
    // user logged in under an organisation with an XON value yields one author holding one
    // institution.
    if (submissionSet == null) {
      submissionSet = new SubmissionSetClientDto();
      submissionSet.setPatientId(document.getPatientId());
      submissionSet.setName(document.getName());
      submissionSet.setDescription(document.getDescription());
      submissionSet.setContentTypeCode(document.getTypeCode());
      if (getModule().getModuleManager().getUser().getLoginOrganisation() != null && getModule().getModuleManager().getUser().getLoginOrganisation().getXONFormat() != null) {
        ArrayList<AuthorMetadataClientDto> submiter = new ArrayList<AuthorMetadataClientDto>();
        AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
        ArrayList<String> institutions = new ArrayList<String>();
        institutions.add(getModule().getModuleManager().getUser().getLoginOrganisation().getXONFormat());
        submitAuthor.setInstitution(institutions);
        submiter.add(submitAuthor);
        submissionSet.setAuthor(submiter);
      } else {
        submissionSet.setAuthor(document.getAuthor());
      }
    }

    XdsSrcUpdateRq request = new XdsSrcUpdateRq(selectedPatient, document, submissionSet);
    if (destination != null) {
      request.setXdsSource(destination.getXdsSource());
    }
    // Only RestrictedUpdate sets the restricted flag; any other mode leaves the request as built.
    if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.RestrictedUpdate)) {
      request.setIsRestrictedUpdate(true);
    }
    // Mode and destination are passed on to MetadataUpdate, so the follow-up query and the view
    // refresh use the same target.
    EhrRS_XdsSource.Util.getInstance().update(request, new EhrPortalCallback(new MetadataUpdate(mode, destination)));

  }

  /**
   * Callback for an update: like DeleteDocument it disables the view at construction and enables
   * it on either outcome, and on success it may start a second query for the updated document.
   */
  public class MetadataUpdate implements AsyncCallback<XdsSrcSubmitRsp> {

    private DocumentSelectionEvent.DocumentSelectionEventMode isRestrictedUpdate = null;
    private DocumentSearchDestination destination = null;

    public MetadataUpdate(DocumentSelectionEvent.DocumentSelectionEventMode isRestrictedUpdate, DocumentSearchDestination destination) {
      this.isRestrictedUpdate = isRestrictedUpdate;
      this.destination = destination;
      view.setEnabled(false);
    }

    @Override
    public void onFailure(Throwable caught) {
      view.setEnabled(true);
    }

    @Override
    public void onSuccess(XdsSrcSubmitRsp result) {
      view.setEnabled(true);
      MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.update.success"));
      // A null list, one with zero or several IDs, or no selected patient stops here. The view
      // then keeps its current content and no DocumentUpdateEvent is fired.
      List<String> uniqueIDs = result.getDocumentUniqueIDs();
      if (uniqueIDs != null) {
        if (uniqueIDs.size() == 1 && selectedPatient != null) {
          // Looks up the one returned unique ID for the selected patient's pid, at the
          // destination's XDS consumer when a destination is given.
          XdsQArgsDocumentByUid uidRequest = new XdsQArgsDocumentByUid();
          uidRequest.setUniqueIds(new String[] { uniqueIDs.get(0) });
          EhrXdsQArgsReq request = new EhrXdsQArgsReq(selectedPatient.getPid(), uidRequest);
          if (destination != null) {
            request.setXdsConsumer(destination.getXdsConsumer());
          }
          EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback(new QueryUpdatedDocument(isRestrictedUpdate, destination)));
        }
      }
    }

  }

  /**
   * Handles that follow-up query: a failure, a reply without content, or one with other than
   * exactly one document leaves the view unchanged and fires no event.
   */
  class QueryUpdatedDocument implements AsyncCallback<EhrXdsQRsp> {

    private DocumentSelectionEvent.DocumentSelectionEventMode mode = null;
    private DocumentSearchDestination destination = null;

    public QueryUpdatedDocument(DocumentSelectionEvent.DocumentSelectionEventMode mode, DocumentSearchDestination destination) {
      this.mode = mode;
      this.destination = destination;
    }

    @Override
    public void onFailure(Throwable caught) {
    }

    @Override
    public void onSuccess(EhrXdsQRsp result) {
      PatientContentClientDto patientContent = result.getResponseData();
      if (patientContent != null) {
        // When exactly one document matches, the view shows it with the same mode and destination,
        // and DocumentUpdateEvent passes it to other modules.
        if (patientContent.getDocuments().size() == 1) {
          view.setDocument(patientContent.getDocuments().get(0), mode, destination);
          eventBus.fireEvent(new DocumentUpdateEvent(patientContent.getDocuments().get(0)));
        }
      }
    }

  }

}
