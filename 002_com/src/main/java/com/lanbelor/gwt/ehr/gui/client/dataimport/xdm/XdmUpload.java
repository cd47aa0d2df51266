/*
 * Builds the XDM upload panel: a description row above a grid holding a prompt label, a file
 * chooser inside a form, a progress indicator beside it and an upload button. Clicking the button
 * submits the form as a multipart POST to the module's LoaderServlet with Act=xdmUpload. An empty
 * file name cancels the submit with a warning; otherwise the progress indicator shows until the
 * response returns. The text response then goes to a re-login popup, is shown as an error, or is
 * parsed into a directory id, an encryption flag and two method names that go to each registered
 * XdmListener. Language callbacks relabel the widgets and store the language and direction that
 * the popups use.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class XdmUpload extends Grid implements LanguageChangeListener {
	
	/** The description of the xdm upload facility. */
	private HTML description = null;
	
	/** The label that gives an indication for choosing the document(s) that should be uploaded. */
	private Label labelDocumentChoose = null;
	
	/** The wrapper of the file upload component. */
	private SpiritFileUpload fileUpload = null;
	
	/** The button that uploads the xdm file(s). */
	private Button upload_button = null;
	
	/**
	 * Set by the language callbacks and passed to the warning and re-login popups; until a
	 * callback arrives, both are null.
	 */
	private Direction direction = null;
	private LanguageProperties language = null;	

	/**
	 * Listeners receive each parsed upload result in the order they were added.
	 */
	private List<XdmListener> listeners = new ArrayList<XdmListener>();
	
	public XdmUpload() throws Exception {
		super(2, 1);
		
		setCellSpacing(0);
		setCellPadding(0);
		
		description = new HTML("This is the description .... ");
		description.setStyleName("label_normal");
	    		
		labelDocumentChoose = new Label("Choose Documents:");
		labelDocumentChoose.setStyleName("label_normal_bold");
		
		fileUpload = new SpiritFileUpload();			
		final FileUpload file_upload = fileUpload.getFileUpload(); 
		file_upload.setWidth("500px"); 
		// This name is the form field name under which the chosen file is posted.
		file_upload.setName("uploadFormElement"); 
		
		final Grid progressbarGrid = new Grid(1,1);
		progressbarGrid.setCellPadding(0);
		progressbarGrid.setCellSpacing(0);
		progressbarGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		progressbarGrid.setWidget(0, 0, new ProgressGrid("1"));
		// Hidden until a submit passes the file name check, and hidden again when the response
		// arrives.
		progressbarGrid.setVisible(false);
		
		final FormPanel upload_form = new FormPanel();
		upload_form.setHeight("10"); 
		upload_form.setStyleName("label_normal");
		upload_form.setEncoding(FormPanel.ENCODING_MULTIPART); 
		upload_form.setMethod(FormPanel.METHOD_POST); 		
		upload_form.setAction(GWT.getModuleBaseURL() + "LoaderServlet?Act=xdmUpload");
		
		upload_form.addSubmitHandler(new FormPanel.SubmitHandler() {
			public void onSubmit(FormPanel.SubmitEvent event) {
				// An empty file name stops the request before it is sent.
				if (file_upload.getFilename().length() == 0) {
					new SpiritMessagePopup(true).showWarning("xdm.select.file.before.upload",null,language,direction);
					event.cancel();
				} else {
					progressbarGrid.setVisible(true);
				}
			}
		});
		upload_form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
								
				progressbarGrid.setVisible(false);
				
				String result = event.getResults();
				
				// USR_VALIDATION_FAILED must match in exact case, while USER_IS_NULL matches in
				// any case; either one leads to the re-login popup instead of the other branches.
				if (result.contains("USR_VALIDATION_FAILED") || result.toLowerCase().contains("USER_IS_NULL".toLowerCase())) {
					LoginRedirectPopup.getInstance().showReLogin(language, direction); // popup to login again
				} else if (!result.contains("id=")){
					new SpiritMessagePopup(true).showError(result);
				} else {
					// Each step cuts result just past a key and reads up to the next semicolon, so
					// later keys are found after earlier ones and every value must end with a
					// semicolon. For example,
					// id=7;encrypted=true;encryptionMethod=A;signatureMethod=B; gives dirID 7,
					// encrypted true, encryptionMethod A and signatureMethod B.
					result = result.substring((result.indexOf("id=") + 3),result.length()); String dirID = result.substring(0,result.indexOf(";")); 
					result = result.substring((result.indexOf("encrypted=") + 10),result.length()); String encrypted = result.substring(0,result.indexOf(";"));
					result = result.substring((result.indexOf("encryptionMethod=") + 17),result.length()); String encryptionMethod = result.substring(0,result.indexOf(";"));
					result = result.substring((result.indexOf("signatureMethod=") + 16),result.length()); String signatureMethod = result.substring(0,result.indexOf(";"));
					boolean isEncrypted = false; 
					
					// The Boolean(String) constructor gives true only for the text true in any
					// letter case, so any other text marks the upload as unencrypted.
					if(encrypted != null)
						isEncrypted = new Boolean(encrypted);
					
					for(int i=0;i < listeners.size();i++)
						listeners.get(i).onUpload(dirID,isEncrypted,encryptionMethod,signatureMethod);
				}
			}
		});
		
		upload_button = new Button();
		upload_button.setText("upload");
		upload_button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				upload_form.submit();
			}
		});	
		
		// The file input must sit inside the form so that submit posts the chosen file.
		upload_form.add(fileUpload);
		
		Grid upload_button_grid = EhrConstants.createControlGrid(1);
		upload_button_grid.setWidget(0, 0,upload_button);

		// Rows 1, 3 and 5 hold the label, the form with its progress indicator, and the button;
		// rows 0, 2 and 4 hold no widget.
		Grid upload_action_grid = new Grid(6,2);
		upload_action_grid.setCellPadding(0);
		upload_action_grid.setCellSpacing(0);
		upload_action_grid.getCellFormatter().setWidth(0,0,"250");
		upload_action_grid.getCellFormatter().setVerticalAlignment(3, 0, HasVerticalAlignment.ALIGN_TOP);
		upload_action_grid.getCellFormatter().setVerticalAlignment(3, 1, HasVerticalAlignment.ALIGN_TOP);		
		
		upload_action_grid.setWidget(1,0,labelDocumentChoose);
		upload_action_grid.setWidget(3,0,upload_form);
		upload_action_grid.setWidget(3,1,progressbarGrid);
		upload_action_grid.setWidget(5,0,upload_button_grid);
		
		setWidget(0, 0,description);
		setWidget(1,0,upload_action_grid);
	}	
	
	public void addXdmListener(XdmListener listener) {
		listeners.add(listener);
	}
	
	public void removeXdmListener(XdmListener listener) {
		listeners.remove(listener);
	}
	
	// Language change.
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties language) {
		this.direction = direction;

		changeLanguage(language);
		
		if (fileUpload != null)
			fileUpload.onLanguageChange(selectedLanguageCode, direction, language);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties language) {
		this.direction = direction;

		changeLanguage(language);
		
		if (fileUpload != null)
			fileUpload.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
	private void changeLanguage(LanguageProperties language) {
		this.language = language;

		// Literal backslash-n sequences in the property text become HTML line breaks in the
		// description.
		description.setHTML(language.getString("xdm.import.description").replace("\\n", "<br>"));
		labelDocumentChoose.setText(language.getString("xdm.import.upload.document.choose"));
		upload_button.setText(language.getString("xdm.import.upload.document"));
	}	

}
