/*
 * Builds one row for a mail attachment: a type icon, a filename that opens the attachment's URL
 * (relative to the module base) in a new window, and the size. When the mail subject contains
 * "XDM/1.0/DDM" and the attachment is a zip, a fourth cell gets an import button. Pressing it
 * sends a direct XDM import request and swaps the button for a progress grid. When the callback
 * answers, the button is put back, and a non-null response is handed to the main panel.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_XdmImport;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

@SuppressWarnings("deprecation")
public class MailAttachment extends Grid
{
	
	/**
	 * Created once per row and reused for every import started from it; it takes turns with the
	 * import button in column 3.
	 */
	private Grid progressbar = new ProgressGrid("4");
	/**
	 * Stays null unless both XDM checks in the constructor pass, and only then can an import be
	 * started or this button be restored.
	 */
	private Button xdmImport = null;
	
	
	public MailAttachment(final MailContentResponse result, final com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment attachment, final LanguageProperties language)
	{
		// One row with four columns: icon, filename, size and the optional import button.
		super(1,4);
		
		setCellPadding(0);
		setCellSpacing(0);

		final MailAttachmentImage image = new MailAttachmentImage(attachment.getMimeType());
		final Label fileName = new SpiritLinkLabel(attachment.getFilename());
		final String url = attachment.getUrl();
		fileName.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) 
			{
				Window.open(GWT.getModuleBaseURL()+url, "_blank", null);
			}
		});
		// The size is shown as delivered with " kb" appended, so 12 becomes "12 kb"; no unit
		// conversion happens here.
		final Label fileSize = new Label(attachment.getSize() + " kb");
		fileSize.setStyleName("label_normal");

		setWidget(0,0, image);
		setWidget(0,1, fileName);
		setWidget(0,2, fileSize);
		
		
		// Both checks must pass: a subject containing "XDM/1.0/DDM" with an "application/zip"
		// attachment gets the button, while the same subject with a PDF leaves column 3 empty.
		if (result.getSubject() != null && result.getSubject().contains("XDM/1.0/DDM"))
		{
			if (attachment.getMimeType() != null && attachment.getMimeType().equals("application/zip"))
			{
				xdmImport = new Button(language.getString("xdm.import"));
				xdmImport.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) 
					{
						uploadXdmDirect(attachment);
					}
				});
				
				setWidget(0,3, xdmImport);
				
			}			
		}
		
		getCellFormatter().setWidth(0, 0, "25");
		getCellFormatter().setHeight(0, 0, "25");
		getCellFormatter().setWidth(0, 1, "325");
		getCellFormatter().setWidth(0, 2, "100");


		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
	}
	
	private void uploadXdmDirect(final com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment attachment)
	{
		// The attachment is named to the service by mailbox, message UID, filename and MIME type,
		// not by its download URL.
		final XdmDirectImportRequest request = new XdmDirectImportRequest(attachment.getEmail(), attachment.getMessageUID(), attachment.getFilename(),attachment.getMimeType());
		// The callback is constructed as an argument, so the progress grid replaces the button
		// before the request is sent.
		EhrRS_XdmImport.Util.getInstance().uploadXdmDirect(request,new EhrRpcWrapper(request,new EhrPortalCallback(new XdmDirectUpload())));
	}
	

	
	class XdmDirectUpload implements AsyncCallback<XdmUploadRsp>
	{
		public XdmDirectUpload()
		{
			MailAttachment.this.setWidget(0,3,progressbar);
		}

		@Override
		public void onFailure(Throwable caught) 
		{
			// Failure only restores the button, so the import can be pressed again.
			MailAttachment.this.setWidget(0,3,xdmImport);
		}

		@Override
		public void onSuccess(XdmUploadRsp result) 
		{
			// The button comes back before the null check, so a null response still ends the
			// progress display.
			MailAttachment.this.setWidget(0,3,xdmImport);
			if (result == null)
			{
				return;
			}
			PortalMainPanel.getInstance().showXdmDirectImport(result);
		}
	}
}
