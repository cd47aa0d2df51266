/*
 * Drives the form filler screen. The constructor binds the view, subscribes to language and
 * patient events and requests their current values, then reads the form server URLs, default form
 * ID and encoding flag from the module config. Each activation either sends the user back in
 * history when no patient is selected or calls load, which asks the forms remote service for a
 * form URL. The FormQuery callback then puts the current language, when one is known, into that
 * URL's query before the view displays it. The language and selectedPatient fields are written by
 * event handlers and read by activation and the callbacks.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_Forms;
import com.lanbelor.ehr.base.plugin.forms.gwt.remoting.client.EhrRS_FormsAsync;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentFormFillerModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.FormFiller;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerView;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.PatientSelectionResetEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.ui.MaterialToast;

public class DocumentFormFillerPresenterImpl extends PresenterBase<DocumentFormFillerPresenter, DocumentFormFillerView> implements DocumentFormFillerPresenter {

   /**
    * Assigned right after super so bind and the inner callbacks can use it; getView returns it
    * directly.
    */
   protected DocumentFormFillerView view = null;
   /**
    * Null until a patient event arrives and again after a selection reset; onActivate will not
    * load a form while it is null.
    */
   private EhrPatientClientDto selectedPatient = null;
   /**
    * The four form settings below come from the FormFiller config only for a
    * DocumentFormFillerModuleConfig; otherwise they stay null or false and go into QueryFormRq
    * that way.
    */
   private String formManagerURL = null;
   private String formArchiverURL = null;
   private String formID = null;
   private boolean encodeResponse = false;
   /**
    * Last LanguageProvideEvent received; while null, onActivate falls back to an English toast.
    */
   private LanguageEvent language = null;

   public DocumentFormFillerPresenterImpl(EventBus eventBus,
                                          Module<DocumentFormFillerPresenter> module,
                                          SpiritGwtApplicationModuleConfig moduleClientConfig,
                                          DocumentFormFillerView view) throws Exception {
      super(eventBus, module, moduleClientConfig, view);
      this.view = view;

      // bind runs before any handler is registered, so the view already has its presenter when the
      // first language event reaches view.onLanguageChange.
      bind();
      init();

      // Get the current language of the application.
      eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {
         @Override
         public void onLanguageProvide(LanguageProvideEvent event) {
            language = event;

            // view here is the captured constructor parameter, the same object as the field.
            if (view != null)
               view.onLanguageChange(event);
         }
      });
      // Fired only after the handler above is registered, so a reply raised with this presenter as
      // source is not missed.
      eventBus.fireEvent(new LanguageRequestEvent(this)); // Fire language request event

      // Get selected patient at initialization.
      eventBus.addHandlerToSource(PatientProvideEvent.TYPE, this, new PatientProvideEventHandler() {
         @Override
         public void onPatientProvide(PatientProvideEvent event) {
            selectedPatient = event.getPatient();
         }
      });
      // Same request-after-register order as the language request, here for the initially selected
      // patient.
      eventBus.fireEvent(new PatientRequestEvent(this));

      // Get updated selected patient.
      eventBus.addHandler(PatientSelectionEvent.TYPE, new PatientSelectionEventHandler() {
         @Override
         public void onPatientSelection(PatientSelectionEvent event) {
            // Registered without a source, so every PatientSelectionEvent on the bus replaces the
            // patient; this handler does not reload the form itself.
            selectedPatient = event.getPatient();
         }
      });

      // Check if the patient selection has been reset.
      eventBus.addHandler(PatientSelectionResetEvent.TYPE, new PatientSelectionResetEventHandler() {
         @Override
         public void onPatientSelectionReset(PatientSelectionResetEvent event) {
            // Reset selected patient
            selectedPatient = null;

            if (selectedPatient == null) {
               view.reset();
            }
         }
      });

      // Get the configuration settings
      SpiritGwtApplicationModuleConfig config = getModule().getModuleClientConfig();
      // Any other config type, or none, leaves the four form settings at null and false.
      if (config != null && config instanceof DocumentFormFillerModuleConfig) {

         // A CodeSystemException is only printed: settings assigned before it keep their values,
         // the rest keep defaults, and construction still completes.
         try {
            FormFiller formFiller = ((DocumentFormFillerModuleConfig)config).getFormFillerConfig();

            this.formManagerURL = formFiller.getFormManagerURL();
            this.formArchiverURL = formFiller.getFormArchiverURL();
            this.formID  = formFiller.getDefaultFormID();
            this.encodeResponse = formFiller.isResponseEncoded();
         } catch (CodeSystemException e) {
            e.printStackTrace();
         }

      }

   }

   @Override
   public DocumentFormFillerView getView() {
      return view;
   }

   @Override
   public void bind() throws Exception {
      view.setPresenter(this);
   }

   @Override
   public void onFirstActivate() {

   }

   @Override
   public void onActivate() {
      // Without a selected patient no form is requested: the user gets a toast, localized once a
      // language has arrived, and History.back() leaves the page.
      if (selectedPatient == null) {
         if (language == null) {
            MaterialToast.fireToast("Please select a patient!");
         } else {
            // Text comes from the key general.select.patient in the current language's properties.
            MaterialToast.fireToast(language.getLanguageProperties().getString("general.select.patient"));
         }
         History.back();
         // Returning here keeps load from building a request with a null patient.
         return;
      }

      // A null document and relation select load's first branch, which sends an empty instance ID.
      load(null, null); // Load the form when the module is activated.
   }

   @Override
   public void onPassivate() {
   }

   /** Initialize PresenterImpl. */
   protected void init() {

   }

   /**
    * Both branches send a QueryFormRq through EhrRS_Forms and route the answer to a FormQuery.
    * Without a document the request holds the patient, server URLs, form ID, encoding flag and an
    * empty instance ID. With a document it also carries the document, its relation and a null
    * visit number, but no instance ID.
    */
   public void load(DocumentClientDto document, String documentRelation) {
      String instanceID = "";
      String strVisitNr = null;
      if(document == null) {
         QueryFormRq request = new QueryFormRq(selectedPatient, formManagerURL, formID, encodeResponse, formArchiverURL, instanceID);
         EhrRS_Forms.Util.getInstance().queryForm(request, new EhrPortalCallback<QueryFormRsp>(new FormQuery(document)));
      } else {
         QueryFormRq request = new QueryFormRq(selectedPatient, document, documentRelation, formManagerURL, formID, strVisitNr, encodeResponse, formArchiverURL);
         EhrRS_Forms.Util.getInstance().queryForm(request, new EhrPortalCallback<QueryFormRsp>(new FormQuery(document)));
      }

   }

   /**
    * Receives the form URL and sets its language parameter before showing it; a null URL leaves
    * the view unchanged, and before any language has arrived the URL is shown as received.
    */
   public class FormQuery implements AsyncCallback<QueryFormRsp> {

      private DocumentClientDto document = null;

      public FormQuery(DocumentClientDto document){
         this.document = document;
      }

      /**
       * A failed query leaves the view as it is.
       */
      @Override
      public void onFailure(Throwable caught) {

      }

      @Override
      public void onSuccess(QueryFormRsp result) {
         String url = result.getURL();
         if(url == null) {
            return;
         }

         if (language == null) {
            view.display(url);
            return;
         }

         // If url already has "language=" : Replace the following language encoding with this language.
         if (url.contains("language=")) {
            // Example with code en: form?id=7&language=de&x=1 splits into firstPart form?id=7&,
            // sub language=de&x=1, ampIndex 11 and lastPart &x=1, giving
            // form?id=7&language=en&x=1; with no '&' after the old value, lastPart is empty.
            String firstPart = url.substring(0, url.indexOf("language="));
            String sub = url.substring(url.indexOf("language="), url.length());
            int ampIndex = sub.indexOf("&");
            String lastPart = ampIndex >= 0 ? sub.substring(ampIndex, sub.length()) : "";

            url = firstPart + "language=" + language.getLanguageCode() + lastPart;
         }
         // If url already has "?" : Add language parameter to end of string.
         else if (url.contains("?")) {
            // Example: form?id=7 becomes form?id=7&language=en.
            url += "&language=" + language.getLanguageCode();
         }
         // If the url has no attributes: Add '?' due to first parameter.
         else {
            // Example: form becomes form?language=en.
            url += "?language=" + language.getLanguageCode();
         }

         view.display(url);
      }
   }

   /**
    * Same language handling as FormQuery for a retrieve response, with two more early exits that
    * leave the view unchanged: response code "400" and an empty URL.
    */
   public class FormRetrieve implements AsyncCallback<RetrieveFormRsp> {

      private DocumentClientDto document = null;

      public FormRetrieve(DocumentClientDto document){
         this.document = document;
      }

      @Override
      public void onFailure(Throwable caught) {

      }

      @Override
      public void onSuccess(RetrieveFormRsp result) {
         // A null response code passes; only the exact string "400" stops here.
         if (result.getResponseCode() != null) {
            if (result.getResponseCode().equals("400"))
               return;
         }

         String url = result.getURL();
         // Unlike FormQuery, an empty URL is rejected as well.
         if(url == null || url.length() == 0) {
            return;
         }

         if (language == null) {
            view.display(url);
            return;
         }

         // If url already has "language=" : Replace the following language encoding with this language.
         if (url.contains("language=")) {
            // Same splice as in FormQuery: only the text up to the next '&' after language= is
            // replaced.
            String firstPart = url.substring(0, url.indexOf("language="));
            String sub = url.substring(url.indexOf("language="), url.length());
            int ampIndex = sub.indexOf("&");
            String lastPart = ampIndex >= 0 ? sub.substring(ampIndex, sub.length()) : "";

            url = firstPart + "language=" + language.getLanguageCode() + lastPart;
         }
         // If url already has "?" : Add language parameter to end of string.
         else if (url.contains("?")) {
            url += "&language=" + language.getLanguageCode();
         }
         // If the url has no attributes: Add '?' due to first parameter.
         else {
            url += "?language=" + language.getLanguageCode();
         }

         view.display(url);
      }
   }

}
