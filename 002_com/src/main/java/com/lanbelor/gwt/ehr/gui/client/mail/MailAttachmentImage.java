/*
 * Picks a 20-by-20 icon for an attachment by giving the grid one CSS style name chosen from its
 * MIME type. The tests run in order and the first match wins. Exact types are compared
 * case-sensitively, and prefixes cover whole families. Null or any unmatched type falls back to
 * "attachment-unknown".
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.user.client.ui.Grid;

public class MailAttachmentImage extends Grid
{
	public MailAttachmentImage(final String documentMimeType)
	{
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);

		setSize("20px", "20px");
		if (documentMimeType == null)
		{
			setStyleName("attachment-unknown");
		}
		else if (documentMimeType.equals("application/gzip") || documentMimeType.equals("application/zip") || documentMimeType.equals("application/bzip2"))
		{
			setStyleName("attachment-archive");
		}
		else if (documentMimeType.startsWith("audio/"))
		{
			setStyleName("attachment-audio");
		}
		else if (documentMimeType.equals("application/msexcel"))
		{
			setStyleName("attachment-excel");
		}
		else if (documentMimeType.equals("text/html") || documentMimeType.equals("application/xhtml+xml"))
		{
			setStyleName("attachment-html");
		}
		else if (documentMimeType.startsWith("image/"))
		{
			setStyleName("attachment-image");
		}
		else if (documentMimeType.equals("application/pdf"))
		{
			setStyleName("attachment-pdf");
		}
		else if (documentMimeType.equals("application/mspowerpoint"))
		{
			setStyleName("attachment-powerpoint");
		}
		else if (documentMimeType.equals("text/plain") || documentMimeType.equals("application/xhtml+xml"))
		{
			setStyleName("attachment-text");
		}
		else if (documentMimeType.startsWith("video/"))
		{
			setStyleName("attachment-video");
		}
		else if (documentMimeType.equals("application/msword"))
		{
			setStyleName("attachment-word");
		}
		else
		{
			setStyleName("attachment-unknown");
		}
	}
}
