/*
 * Hosts the XDM direct import flow, with a title header in row 0 and, in row 1, either the index
 * of an uploaded XDM or the workflow that imports it. The view registers itself on its XdmIndex,
 * so the index's import button calls onImport here. An upload either opens a decryption popup
 * first or shows the index at once, and onDecryption then shows the index as well. history()
 * restores the matching view from a history token, which showIndex records. Language events are
 * stored for later use by the popup and forwarded to the index and the workflow.
 */
package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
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

public class XdmDirectView extends Grid implements LanguageChangeListener, XdmListener
{
	private Label labelXdmImport = null;
	
	private XdmIndex index = null;
	private XdmWorkflowView workflow = null;
	
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	
	public XdmDirectView(BasicConfiguration basicConfiguration, Configuration portalConfiguration, PatientDataLabelCreator patientDataLabelCreator, List<EhrPIDClientDto> hcPids, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception
	{
		// There are two rows. Row 1 stays empty until showIndex or showWorkflow puts a view there.
		super(2, 1);
		setCellSpacing(0);
		setCellPadding(0);
		setWidth("1024px");
		
		labelXdmImport = new Label("XDM Direct Import");
		labelXdmImport.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		headerGrid.setWidget(0, 0, labelXdmImport);
		
		index = new XdmIndex();
		index.addXdmListener(this);
		 
		// The workflow is built once and only swapped in and out of row 1, so its state lasts
		// until clearData.
		workflow = new XdmWorkflowView(basicConfiguration, portalConfiguration, patientDataLabelCreator, hcPids, organisations, users);

		setWidget(0, 0, headerGrid);
		
		getCellFormatter().setHeight(0, 0, "30px");
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	
	/**
	 * Only the workflow is cleared. The index keeps its last id and frame.
	 */
	public void clearData()
	{
		workflow.clearData();
	}
	
	public void history(String history)
	{
		// This is the same token that showIndex records. It reloads the index for the last id. If
		// no id was ever shown, XdmIndex.showIndex(null) only removes the frame, leaving the
		// import button alone. Any other token switches to the workflow and is passed on to it.
		if (history.equals("ehrXdmDirectIndex"))
		{
			index.showIndex(index.getIndexID());
			showIndex();
		}
		else
		{
			showWorkflow();		
			workflow.history(history);
		}
	}
	
	
	/**
	 * @see com.lanbelor.gwt.ehr.gui.client.dataimport.xdm.XdmListener#onUpload(java.lang.String, boolean, java.lang.String, java.lang.String)
	 */
	public void onUpload(String id, boolean isEncrypted, String encryptionMethod, String signatureMethod)
	{
		if (isEncrypted)
		{
			// For an encrypted upload, the popup uploads a certificate to the module's
			// LoaderServlet under the upload id. Its listener then reads the decrypted directory
			// id from the response.
			DigitalEncryptionPopup dep = new DigitalEncryptionPopup(true, GWT.getModuleBaseURL()+"LoaderServlet", "xdmDecryptCertificateUpload", id, null);
			dep.addCertificateUploadListener
			(
			        new DigitalEncryptionListener()
			        {
			          public void onSubmitComplete(FormPanel.SubmitCompleteEvent event)
			          {
			        	  // The response must contain "id=" followed later by ";". For example
			        	  // "x&amp;id=42;y" becomes "x&id=42;y" after removing "amp;", and the
			        	  // directory id is "42". Any other response is shown as a message.
			        	  String result = event.getResults();
			        	  result = result.replaceAll("amp;", "");
			        	  int idStart = result.indexOf("id=");
			        	  // The search for ";" starts after "id=", so an earlier semicolon is
			        	  // ignored. When "id=" is missing, idEnd is -1, so the single check below
			        	  // covers both cases.
			        	  int idEnd = idStart < 0 ? -1 : result.indexOf(";", idStart + 3);
			        	  if (idStart < 0 || idEnd < 0)
			        	  {
			        		  Window.alert(result);
			        		  return;
			        	  }
			        	  String dirID = result.substring(idStart + 3, idEnd);
			        	  // The qualified this reaches the outer view from the anonymous listener,
			        	  // so the decrypted id takes the same path as a direct onDecryption call.
			        	  XdmDirectView.this.onDecryption(dirID);
			          }
			          public void onSubmitCancel()
			          {
			          }
			        }
			);
			// This uses the direction and properties stored by changeLanguage. Both are still null
			// if no language event has arrived yet.
			dep.show("decryption", "den.decrypt.private.certificate", language, direction);
			dep.decryptMode(encryptionMethod, signatureMethod);
		}
		else
		{
			// An unencrypted upload skips decryption and goes straight to the index.
			index.showIndex(id);
			showIndex();
		}
	}
	
	
	/**
	 * @see com.lanbelor.gwt.ehr.gui.client.dataimport.xdm.XdmListener#onDecryption(java.lang.String)
	 */
	public void onDecryption(String id)
	{
		index.showIndex(id);
		showIndex();
	}
	
	
	private void showIndex()
	{
		setWidget(1, 0, index);
		// Passing false records the token without firing a history event, so history() is not
		// re-entered by this call.
		History.newItem("ehrXdmDirectIndex", false);
	}
	
	
	/**
	 * @see com.lanbelor.gwt.ehr.gui.client.dataimport.xdm.XdmListener#onImport(java.lang.String)
	 */
	public void onImport(String id)
	{
		// The id is set before the workflow is shown, so the workflow works on the XDM chosen in
		// the index.
		workflow.setXdmId(id);
		showWorkflow();
	}
	
	private void showWorkflow()
	{
		setWidget(1, 0, workflow);
		getCellFormatter().setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_TOP);
	}
	
	
	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(direction, mainLanguageProperties);
		
		index.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
		workflow.onLanguageChange(selectedLanguageCode, direction, mainLanguageProperties);
	}


	/**
	 * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String, com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties)
	{
		changeLanguage(direction, mainLanguageProperties);
		
		index.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
		workflow.onLanguageInitialRecieve(selectedLanguageCode, direction, mainLanguageProperties);
	}
	
	
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language)
	{
		// Both values are kept only for the decryption popup in onUpload.
		this.direction = direction;
		this.language = language;
		
		labelXdmImport.setText(language.getString("xdm.direct.import"));
	}
}
