/*
 * Shows a patient's medical history inside an embedded frame. load() sends the patient data last
 * given to setPatientData to a remote store call. On success, PatientStore passes the returned
 * session id to codewerk, which builds a viewer URL from configuration values and the current
 * locale and puts a new DisplayFrame into the panel. The "frame-progress" style marks the wait; it
 * is removed on RPC failure or when the frame reports that loading is complete. The language
 * callbacks keep the locale used in the next URL.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStorePatReq;
import com.lanbelor.ehr.base.plugin.interCom.data.ICStoreResponse;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_InterCom;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.report.DisplayFrame;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class MedicalHistory extends SpiritBorderPanel implements LanguageChangeListener, AuthorizationListener {

  /**
   * Holds the frame from the last successful codewerk call; load() removes it first, so the panel
   * never holds two frames.
   */
  private DisplayFrame                  frame                       = null;
  private Configuration                 ehr_portal_configuration    = null;
  private EhrPatientClientDto           patient_dto                 = null;
  /**
   * Set only by the two language callbacks and read only when codewerk builds the URL.
   */
  private String                        locale                      = null;

  public MedicalHistory(Configuration ehr_portal_configuration) {
    super("5", true);
    this.ehr_portal_configuration = ehr_portal_configuration;
    setSize("1054px", "1500px");
  }

  /**
   * Only stores the reference; nothing is sent until load() runs.
   */
  public void setPatientData(EhrPatientClientDto patient_dto) {
    this.patient_dto = patient_dto;
  }

  public boolean hasPatientData() {
    return patient_dto != null;
  }

  public void load() {
    // The old frame goes before the request is sent, so during the wait the panel shows only the
    // progress style.
    if (frame != null) {
      removeWidget(frame);
    }
    // This style stays until PatientStore.onFailure or the new frame's loadComplete removes it.
    setStyleName("frame-progress");
    ICStorePatReq request = new ICStorePatReq(patient_dto);
    // The request is built from whatever patient_dto holds at this moment, and PatientStore
    // receives the wrapped result.
    EhrRS_InterCom.Util.getInstance().storePat(request,
                                               new EhrRpcWrapper(request, new EhrPortalCallback(new PatientStore())));
  }

  class PatientStore implements AsyncCallback<ICStoreResponse> {
    @Override
    public void onFailure(Throwable caught) {
      // Only the progress style is cleared here; no frame is set, so the panel stays empty after a
      // failed call.
      MedicalHistory.this.removeStyleName("frame-progress");
    }

    @Override
    public void onSuccess(ICStoreResponse result) {
      // The session id from the store response is handed to the URL builder.
      codewerk(result.getSessionId());
    }
  }

  /**
   * Each configuration lookup falls back to the default assigned just before it when the lookup
   * throws.
   */
  private void codewerk(String session) {
    String codewerk_url = "../EHRExplorer";
    try {
      codewerk_url = ehr_portal_configuration.getStringValue(new String[] { "Document Display", "CDA" },
                                                             "Medical History URL");
    } catch (Exception e) {
      e.printStackTrace();
    }
    String dateFormat = "dd.MM.yyyy";
    try {
      dateFormat = ehr_portal_configuration.getStringValue(new String[] { "Client", "Format" }, "Date format");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    String dateTimeFormat = "dd.MM.yyyy HH:mm";
    try {
      dateTimeFormat = ehr_portal_configuration.getStringValue(new String[] { "Client", "Format" }, "DateTime format");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    String identityProvider = "../SpiritIdentityProviderLogin/login";
    try {
      identityProvider = ehr_portal_configuration.getStringValue(new String[] { "Client", "Identity Provider Login" },
                                                                 "Identity Provider URL");
    } catch (ConfigurationException e) {
      e.printStackTrace();
    }
    // A relative value is resolved against the host page's base URL, e.g. the default
    // "../EHRExplorer" becomes that base followed by "../EHRExplorer".
    if (!codewerk_url.startsWith("http")) {
      codewerk_url = GWT.getHostPageBaseURL() + codewerk_url;
    }
    if (!identityProvider.startsWith("http")) {
      identityProvider = GWT.getHostPageBaseURL() + identityProvider;
    }
    // The identity provider URL goes through encodeQueryString, which also escapes characters such
    // as '&' and '=' inside the value. The current time in milliseconds makes each URL distinct,
    // so the browser does not reuse a cached page.
    String url = codewerk_url + "?locale=" + URL.encode(locale) + 
                 "&DateFormat=" + URL.encode(dateFormat) + 
                 "&DateTimeFormat=" + URL.encode(dateTimeFormat) +
                 "&identityProvider=" + URL.encodeQueryString(identityProvider) +
                 "&browserBaseURL=" + GWT.getModuleBaseURL() +
                 "&preventCaching=" + System.currentTimeMillis();
    // Overriding loadComplete ties removal of the progress style to the frame's own load.
    frame = new DisplayFrame(url) {
      public void loadComplete() {
        MedicalHistory.this.removeStyleName("frame-progress");
      }
    };
    setWidget(frame);
  }

  @Override
  public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
    // Changing the language does not reload an open frame; the new locale applies from the next
    // load().
    locale = selectedLanguageCode;
  }

  @Override
  public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
    locale = selectedLanguageCode;
  }

  @Override
  public void onAuthorizationLoad(Authorization authorization) {
  }
}
