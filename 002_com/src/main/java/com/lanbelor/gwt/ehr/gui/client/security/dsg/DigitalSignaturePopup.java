/*
 * Builds a popup that collects a signature event code, certificate alias, password and certificate
 * file, and posts them as a multipart form to a configured URL. show() rebuilds every widget
 * through createDsgCertificateUpload and then opens the base popup. A click on the upload button
 * rewrites the form action with query parameters before submitting. The submit handler validates
 * the inputs and can cancel. The submit-complete handler reads the server's text response to
 * choose between a re-login prompt, an error popup or notifying the registered listeners. The
 * listener list persists across shows, while the input widgets are replaced on each build.
 */
package com.lanbelor.gwt.ehr.gui.client.security.dsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.List;

public class DigitalSignaturePopup extends SpiritBasePopup {

	/**
	 * Base address of the upload service. It is read when the form is built and again on every
	 * upload click, so it must hold the right value before show() is called.
	 */
	private String url = null;
	private String action = null;
	private Button upload_button = null;

	private SpiritValueSetListBox signatureEventCode;
	private TextBox certificateAlias;
	private PasswordTextBox certificatePassword;
	private SpiritFileUpload certificateUpload;

	/**
	 * Registered callbacks, kept across rebuilds. Duplicates are allowed, so a listener added
	 * twice is notified twice, and remove drops only its first occurrence.
	 */
	private List<DigitalSignatureListener> listeners = new ArrayList<DigitalSignatureListener>();

	public DigitalSignaturePopup(boolean _isModal, String url, String act) {
		super(_isModal);
		init("1");

		setURL(url);
		setAction(act);
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return this.action;
	}

	public void addCertificateUploadListener(DigitalSignatureListener listener){
		listeners.add(listener);
	}
	public void removeCertificateUploadListener(DigitalSignatureListener listener){
		listeners.remove(listener);
	}

	public void show(String icon, String message, final String selectedLanguageCode, final LanguageProperties language, final HasDirection.Direction direction) {

		try {
			// Widgets are created before the base show, so the main and button grids are already
			// filled when the popup opens. Each call discards the previous widgets and creates new
			// ones.
			createDsgCertificateUpload(selectedLanguageCode, language, direction);

			show("Certificate Upload",
					icon,
					message,
					null,//no content
					language, direction);

		} catch (Exception e) {
			// A failure while building or showing is reported in an error popup with the stack
			// trace instead of being thrown to the caller.
			e.printStackTrace();

			new SpiritMessagePopup(true).showError(e.getMessage(),
					SpiritMessagePopup.convertStackTraceToString(e),
					language, direction);
		}//catch
	}

	/**
	 * Creates the four labelled inputs and wires validation, result handling and the cancel and
	 * upload buttons. It places the form into row 3 of the main grid and the buttons into the
	 * button grid.
	 */
	public void createDsgCertificateUpload(final String selectedLanguageCode, final LanguageProperties language, final HasDirection.Direction direction) throws Exception{
		Label label_signature_event_code = new Label(language.getString("dsg.event.code"));
		label_signature_event_code.setStyleName("label_normal_bold");
		
		signatureEventCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.SignatureEventCodes);
		signatureEventCode.changeLanguage(selectedLanguageCode);

		signatureEventCode.setWidth("100%");

		Label label_certificate_alias = new Label(language.getString("dsg.certificate.alias"));
		label_certificate_alias.setStyleName("label_normal_bold");
		certificateAlias = new TextBox();
		certificateAlias.setWidth("100%");

		Label label_certificate_password = new Label(language.getString("dsg.certificate.password"));
		label_certificate_password.setStyleName("label_normal_bold");
		certificatePassword = new PasswordTextBox();
		certificatePassword.setWidth("100%");

		// Create the file upload widget
		Label label_certificate_choose = new Label(language.getString("dsg.certificate.choose"));
		label_certificate_choose.setStyleName("label_normal_bold");
		certificateUpload = new SpiritFileUpload();		
		certificateUpload.onLanguageChange(null, direction, language);
		FileUpload certificate_fileupload = certificateUpload.getFileUpload();

		// set name of field (must not be empty)
		certificate_fileupload.setName("certificateFile");

		// Create a FormPanel and point it at a service.
		final FormPanel upload_form = new FormPanel();
		upload_form.setStyleName("label_normal");

		upload_form.setEncoding(FormPanel.ENCODING_MULTIPART);
		upload_form.setMethod(FormPanel.METHOD_POST);

		// The initial action is the bare URL. The upload click replaces it with the URL plus query
		// parameters.
		upload_form.setAction(getURL());

		// Add an event handler to the form.
		upload_form.addSubmitHandler(new FormPanel.SubmitHandler() {
			public void onSubmit(FormPanel.SubmitEvent event) {

				// Checks run in the order file, password, event code, where an empty selected
				// value counts as no event code. The first failing check shows its warning and
				// cancels, so at most one warning appears per attempt. The alias is not checked
				// and may be empty.
				if (certificateUpload.getFilename().length() == 0) {
					new SpiritMessagePopup(true).showWarning("dsg.upload.select.certificate.before", null, language, direction);

					event.cancel();
					return;
				}

				if (certificatePassword.getText().length() == 0) {
					new SpiritMessagePopup(true).showWarning("dsg.upload.insert.certificate.password", null, language, direction);

					event.cancel();
					return;
				}

				if (signatureEventCode.getSelectedValue().equals("")) {
					new SpiritMessagePopup(true).showWarning("dsg.upload.select.event.code", null ,language, direction);

					event.cancel();
					return;
				}
			}
		});

		upload_form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				// this is called after submit() has been called and after the results have been received
				String result = event.getResults();

				// Exception treatment in case the user got logged off
				if(result.toLowerCase().contains("USR_VALIDATION_FAILED".toLowerCase())	|| result.toLowerCase().contains("USER_IS_NULL".toLowerCase())){
					// Both markers are matched case-insensitively anywhere in the response and
					// take precedence over the generic error check below. The popup closes without
					// notifying listeners.
					LoginRedirectPopup.getInstance().showReLogin(language, direction);
					hide();
				}else if(result.toLowerCase().contains("exception") || result.toLowerCase().contains("error")){
					new SpiritMessagePopup(true).showError(result);
					hide();				
				}else{
					// The popup is hidden before listeners run. Each listener receives the
					// original event so it can read the results itself.
					hide();
					//call upper objects in order to make adjustments based on result
					for(DigitalSignatureListener listener: listeners){
						listener.onSubmitComplete(event);
					}
				}
			}
	
		});

		// Four rows of label and input: event code, alias, password, file.
		Grid form_grid = new Grid(4,2);
		form_grid.setWidth("100%");
		form_grid.setWidget(0, 0, label_signature_event_code);
		form_grid.setWidget(0, 1, signatureEventCode);
		form_grid.setWidget(1,0,label_certificate_alias);
		form_grid.setWidget(1, 1, certificateAlias);
		form_grid.setWidget(2,0,label_certificate_password);
		form_grid.setWidget(2, 1, certificatePassword);
		form_grid.setWidget(3,0,label_certificate_choose);
		form_grid.setWidget(3,1,certificateUpload);
		upload_form.add(form_grid);


		// Create a button to cancel
		Button cancel = new Button(language.getString("den.upload.cancel"));
		cancel.addStyleName("topMost");
		cancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Closes first, then tells every listener the upload was cancelled; no form
				// submission happens here.
				hide();
				
				for(DigitalSignatureListener listener: listeners){
					listener.onSubmitCancel();
				}
			}
		});

//		Create a button to submit
		upload_button = new Button(language.getString("den.upload"));
		upload_button.addStyleName("topMost");
		upload_button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Starts again from the bare base URL on every click, so repeated clicks or a
				// cancelled submit never pile up parameters. Alias, password and event code are
				// URL-encoded, while the action name is appended as given.
				String url = getURL();
				url += "?Act=" + getAction();
				url += "&certificateAlias=" + URL.encodeQueryString(certificateAlias.getText());
				url += "&certificatePassword=" + URL.encodeQueryString(certificatePassword.getText());
				url += "&certificateType=" + URL.encodeQueryString(signatureEventCode.getSelectedValue());

				//we need to pass the settled certificate information to the file uploader
				upload_form.setAction(url);
				// The action must be set before submit(), because the submit handler's validation
				// runs after this and may still cancel the submission.
				upload_form.submit();
			}
		});

		//place form and buttons
		getMainGrid().setWidget(3,0,upload_form);
		getMainGrid().setHeight("100%");

		getButtonGrid().setWidget(0, 0, cancel);
		getButtonGrid().setWidget(0, 1, upload_button);

	}//createDsgCertificateUpload

}//DigitalSignaturePopup
