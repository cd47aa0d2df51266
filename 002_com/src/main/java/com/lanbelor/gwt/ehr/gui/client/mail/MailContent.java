/*
 * Shows one opened mail: a header block with sender, recipients, date and subject, then attachment
 * rows, then the body below a thin separator. queryMailContent clears the view and fills the
 * header straight from the MailHeader. It then asks the mail service for the body, and the answer
 * returns through a MailContentQuery. Each query replaces currentQuery, so only the latest answer
 * is drawn, while the modification listener hears of every non-null answer. The language
 * properties kept by the language callbacks go to each attachment row for its button text.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmUploadRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_MailClient;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.List;

public class MailContent extends Grid implements LanguageChangeListener
{
	private Label from = null;
	private Label recipients = null;
	private Label received = null;
	private Label subject = null;
	/**
	 * Hidden by clearContent and shown again once a header has been filled in.
	 */
	private Grid headerContentSeparator = null;
	/**
	 * Starts with no rows; addContent grows it one row at a time, and clearContent shrinks it back
	 * to zero.
	 */
	private Grid gridAttachments = null;
	private HTML htmlContent = null;
	/**
	 * Set only by the language callbacks, so it stays null until one of them has run.
	 */
	private LanguageProperties language = null;
	
	private MailModificationListener listener = null;
	/**
	 * Marks the latest request; answers arriving on any other MailContentQuery instance are not
	 * drawn.
	 */
	private MailContentQuery currentQuery = null;
	
	
	public MailContent()
	{
		// Three rows: header block, separator, body.
		super(3,1);
		
		setWidth("100%");
		
		from = createLabel("");
		recipients = createLabel("");
		received = createLabel("");
		subject = new Label("");
		subject.setStyleName("label_normal_bold");
		
		gridAttachments = new Grid(0,0);
		
		gridAttachments.setWidth("100%");
		
		Grid headerGrid = new Grid(3,1);
		headerGrid.setCellPadding(0);
		headerGrid.setCellSpacing(0);
		headerGrid.setWidth("100%");

		Grid senderGrid = new Grid(3,2);
		senderGrid.setCellPadding(0);
		senderGrid.setCellSpacing(0);
		senderGrid.setWidth("100%");
		
		// These captions are fixed English text and do not follow the language properties.
		senderGrid.setWidget(0,0, createLabel("From: "));
		senderGrid.setWidget(1,0, createLabel("To: "));
		senderGrid.setWidget(2,0, createLabel("Date: "));
		senderGrid.setWidget(0,1, from);
		senderGrid.setWidget(1,1, recipients);
		senderGrid.setWidget(2,1, received);
		
		senderGrid.getCellFormatter().setWidth(0, 0, "50px");

		headerGrid.setWidget(0,0, senderGrid);
		headerGrid.setWidget(1,0, subject);
		headerGrid.setWidget(2,0, gridAttachments);
		
		headerGrid.getCellFormatter().setHeight(0, 0, "20");
		headerGrid.getCellFormatter().setHeight(1, 0, "20");
		
		headerContentSeparator = createSpaceGrid();
		
		htmlContent = new HTML();
		htmlContent.setStyleName("mailTextContent");
		
		setWidget(0,0, headerGrid);
		setWidget(1,0, headerContentSeparator);
		setWidget(2,0, htmlContent);
	}
	
	private Label createLabel(final String text)
	{
		final Label label = new Label(text);
		label.setStyleName("label_normal");

		return label;
	}
	
	private Grid createSpaceGrid()
	{
		final Grid image_space = new Grid(1,1);
		image_space.setCellPadding(0);
		image_space.setCellSpacing(0);
		image_space.setHeight("10");
		image_space.setStyleName("line_seperator_thin");
		image_space.setWidget(0, 0, new Label(""));
		
		return image_space;
	}
	
	public void setMailModificationListener(final MailModificationListener listener)
	{
		this.listener = listener;
	}
	
	public void removeMailModificationListener()
	{
		listener = null;
	}
	
	public void clearContent()
	{
		from.setText("");
		recipients.setText("");
		received.setText("");
		subject.setText("");
		headerContentSeparator.setVisible(false);
		// clear removes the widgets and resize drops the rows, so the next addContent starts again
		// at row 0.
		gridAttachments.clear();
		gridAttachments.resize(0, 0);
		htmlContent.setHTML("");
	}
		
	public void queryMailContent(final MailHeader mailHeader)
	{
		clearContent();
		
		from.setText(mailHeader.getFrom());
		
		final List<String> recipientList = mailHeader.getRecipients();
		// Each recipient is followed by ", " and the last two characters are cut: ["a@x", "b@y"]
		// gives "a@x, b@y", while a null or empty list leaves the field empty.
		String to = "";
		if (recipientList != null)
		{
			for (String recipient : recipientList)
			{
				to += recipient + ", ";
			}
			if (to.length() != 0)
			{
				to = to.substring(0, to.length()-2);
			}
		}
		recipients.setText(to);
		
		received.setText(EhrDateTimeFormater.formatDate(mailHeader.getReceived()));
		subject.setText(mailHeader.getSubject());
		headerContentSeparator.setVisible(true);
		
		final MailContentRequest request = new MailContentRequest(mailHeader.getEmail(), mailHeader.getMessageUID());
		// A fresh callback per call replaces the previous one, so an earlier request that finishes
		// late cannot overwrite this mail's body.
		currentQuery = new MailContentQuery();
		EhrRS_MailClient.Util.getInstance().getMailContent(request, new EhrRpcWrapper(request, new EhrPortalCallback(currentQuery)));		
	}
	
	class MailContentQuery implements AsyncCallback<MailContentResponse>
	{
		public MailContentQuery() {}
		
		@Override
		public void onFailure(Throwable caught) {}

		@Override
		public void onSuccess(MailContentResponse result) 
		{
			if (result == null)
			{
				return;
			}
			if (listener != null)
			{
				listener.onMailSeen();
			}
			// Identity comparison against the newest callback decides whether this answer is still
			// the one on screen.
			if (this == currentQuery)
			{
				addContent(result);
			}
		}
		
	}
	
	private void addContent(final MailContentResponse result)
	{
		final List<com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment> attachments = result.getAttachments();
		// getAttachments must not be null here. The spacer row is added only when there is at
		// least one attachment, so two attachments give three rows: the spacer and two attachment
		// rows.
		if (attachments.size() != 0)
		{
			int rows = gridAttachments.getRowCount();
			gridAttachments.resize(rows+1, 1);
			gridAttachments.setWidget(rows, 0, createSpaceGrid());
		}
		
		for (com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment attachment : attachments)
		{
			int rows = gridAttachments.getRowCount();
			gridAttachments.resize(rows+1, 1);
			gridAttachments.setWidget(rows, 0, new MailAttachment(result, attachment, language));
		}
		
		// A contains test, so "text/html; charset=UTF-8" counts as HTML and goes through
		// SimpleHtmlSanitizer; any other or null type is treated as plain text.
		if (result.getContentMimeType() != null && result.getContentMimeType().contains("text/html"))
		{
			htmlContent.setHTML(SimpleHtmlSanitizer.sanitizeHtml(result.getContent()));
		}
		else
		{
			// plain text is escaped before line breaks are turned into markup
			htmlContent.setHTML(SafeHtmlUtils.htmlEscape(result.getContent()).replace("\n", "<br>"));
		}
	}

	class XdmDirectUpload implements AsyncCallback<XdmUploadRsp>
	{
		public XdmDirectUpload()
		{
		}

		@Override
		public void onFailure(Throwable caught) 
		{
		}

		@Override
		public void onSuccess(XdmUploadRsp result) 
		{
			if (result == null)
			{
				return;
			}
			PortalMainPanel.getInstance().showXdmDirectImport(result);
		}
	}
	
	/**
	 * If your class implements this, it will be automatically set as a listener when it is connected to the 
	 * Language Manager.
	 * It will be the responsibility of your class to query the manager for new language properties when client change event is triggered.
	 * 
	 * @param selected_language_code - The language that will be used, default language or new changing language.
	 * @param direction - The reading direction of the language
	 */
	@Override
	public void onLanguageInitialRecieve(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) 
	{
		// Only attachment rows built after this call see the new properties, because the button
		// text is fixed when a row is created.
		this.language = main_language_properties;
	}

	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties main_language_properties) 
	{
		this.language = main_language_properties;
	}
}
