/*
 * Hosts the XDM import stages in one content cell under a title row, swapping the upload form, the
 * index view and the workflow view in that cell. An upload result arrives in onUpload. An
 * encrypted upload first goes through a certificate popup whose response id leads to onDecryption,
 * while a plain one goes straight to the index. onImport hands an id to the workflow and shows it.
 * Browser history tokens select the stage in history, and showing the index records the
 * ehrXdmIndex token; language and authorization events are passed on to the child views.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.HasDirection.Direction;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.rpc.BasicConfiguration;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionListener;
import com.lanbelor.gwt.ehr.gui.client.security.den.DigitalEncryptionPopup;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.PatientDataLabelCreator;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

public class XdmUploadView extends Grid implements LanguageChangeListener,AuthorizationListener,XdmListener {
	
	/** The header label (xdm import). */
	private Label labelXdmImport = null;	
	
	/** The object responsible for uploading the xdm file. */
	private XdmUpload upload = null;	 
	
	/** The object responsible for indexing the xdm file. */
	private XdmIndex index = null;
	
	/** The object responsible for task's workflow of the xdm file. */
	private XdmWorkflowView workflow = null;
	
	/**
	 * Stored by the language callbacks for the decryption popup; both are null until the first
	 * callback.
	 */
	private Direction direction = null;
	private LanguageProperties language = null;
	
	public XdmUploadView(BasicConfiguration basicConfiguration,Configuration portalConfiguration,PatientDataLabelCreator patientDataLabelCreator,List<EhrPIDClientDto> hcPids, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
		super(2,1);
		
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("1024px");
		
		labelXdmImport = new Label("XDM Import");
		labelXdmImport.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelXdmImport);
		
		// Both upload and index report back to this view through XdmListener; the workflow is
		// built now but placed in the cell only when shown.
		upload = new XdmUpload();
		upload.addXdmListener(this);
		
		index = new XdmIndex();
		index.addXdmListener(this);
		
		workflow = new XdmWorkflowView(basicConfiguration,portalConfiguration,patientDataLabelCreator,hcPids,organisations, users);
		
		setWidget(0,0,headerGrid);
		setWidget(1,0,upload);
		
		// Row 0 is fixed at 30px for the title; row 1 takes the remaining height and holds
		// whichever stage is current.
		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setHeight(1, 0, "100%");
		getCellFormatter().setVerticalAlignment(0,0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1,0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	/**
	 * This method will show the upload view and clear the data of the workflow.
	 */
	public void clearData() {	
		// The index keeps its state; only the workflow is cleared.
		showUpload();
		workflow.clearData();
	}
	
    /**
     * This method is used by the history mechanism in order to load the correct tab.
     * 
     * @param history a string representing the history status.
     */
    public void history(String history) {
    	
    	// ehrXdmImport shows the upload form, ehrXdmIndex shows the index again with the id it
    	// already holds, and any other token shows the workflow and passes the token to it.
    	if (history.equals("ehrXdmImport"))
    		showUpload();
    	else if (history.equals("ehrXdmIndex")) {
    		index.showIndex(index.getIndexID());
    		showIndex();  
    	} else {
    		showWorkflow();
    		workflow.history(history);
	    }
    }
	
	public void showUpload() {
		// Setting the widget in cell (1,0) replaces the stage shown before.
		setWidget(1, 0,upload );
	}	
	
	public void onUpload(String id, boolean isEncrypted, String encryptionMethod, String signatureMethod) {
		
		if(isEncrypted){
			// The popup posts the certificate to the module's LoaderServlet under
			// xdmDecryptCertificateUpload, together with the upload id.
			DigitalEncryptionPopup dep = new DigitalEncryptionPopup(true,GWT.getModuleBaseURL() + "LoaderServlet","xdmDecryptCertificateUpload",id,null);
			dep.addCertificateUploadListener(new DigitalEncryptionListener() {
				public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
					String result = event.getResults();
					// Strips "amp;" so an escaped "&amp;" reads as "&", then takes the value
					// between "id=" and the next ";". For example, "id=12;..." gives "12". The
					// response must have a ";" after the id value; any other response is shown
					// as a message.
					result = result.replaceAll("amp;", "");	
					int idStart = result.indexOf("id=");
					int idEnd = idStart < 0 ? -1 : result.indexOf(";", idStart + 3);
					if (idStart < 0 || idEnd < 0) {
						Window.alert(result);
						return;
					}
					String dirID = result.substring(idStart + 3, idEnd);
					
					// Continues exactly as a plain upload does, using the id read from the
					// decryption response.
					XdmUploadView.this.onDecryption(dirID);
				}	
				public void onSubmitCancel() {
				}
			});
	    	// The popup is shown first and then set to decrypt, using the methods reported by the
	    	// upload response.
	    	dep.show("decryption", "den.decrypt.private.certificate", language, direction);
	    	dep.decryptMode(encryptionMethod,signatureMethod);
		}
		else{
			index.showIndex(id);
			showIndex();	
		}
	}
	
	public void onDecryption(String id) {
		index.showIndex(id);
		showIndex();	
	}	
	
	private void showIndex() {
		setWidget(1, 0,index);
		// Passing false records the token without firing a history change event, so history is not
		// called back for this step.
		History.newItem("ehrXdmIndex",false);	
	}
	
	public void onImport(String id) {
		// The id is given to the workflow before the workflow is placed in the cell.
		workflow.setXdmId(id);
		showWorkflow();
	}
	
	private void showWorkflow() {
		setWidget(1, 0, workflow);
	}
	
	// Language change.
	public void onLanguageChange(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {
		
		changeLanguage(direction, mainLanguageProperties);
		
		// The view relabels its own title first, then passes the same language to all three
		// stages, including those not currently shown.
		upload.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		index.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		workflow.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}

	public void onLanguageInitialRecieve(String selectedLanguageCode, Direction direction, LanguageProperties mainLanguageProperties) {

		changeLanguage(direction, mainLanguageProperties);
		
		upload.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		index.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		workflow.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	private void changeLanguage(Direction direction, LanguageProperties language) {
		this.direction = direction;
		this.language = language;
		
		labelXdmImport.setText(language.getString("xdm.import"));
	}

	public void onAuthorizationLoad(Authorization authorization) {
		// Only the workflow receives the authorization.
		workflow.onAuthorizationLoad(authorization);
	}
	
}
