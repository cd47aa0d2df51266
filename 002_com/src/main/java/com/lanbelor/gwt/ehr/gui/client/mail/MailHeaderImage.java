/*
 * Gives a one-cell grid the CSS style that marks a mail's state in the list. A new mail gets the
 * inbox style whatever its other flags are. Otherwise, having an attachment and having been seen
 * combine into four styles. setStyleName replaces the old style, so createImage can restyle the
 * cell.
 */
package com.lanbelor.gwt.ehr.gui.client.mail;

import com.google.gwt.user.client.ui.Grid;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;

public class MailHeaderImage extends Grid
{
	public MailHeaderImage(final MailHeader mailHeader)
	{
		super(1,1);
		
		setCellPadding(0);
		setCellSpacing(0);

		createImage(mailHeader);
	}
	
	
	public void createImage(final MailHeader mailHeader)
	{
		if (mailHeader.isNew())
		{
			setStyleName("mail-inbox");
		}
		else
		{
			createMailImage(mailHeader);
		}
	}
	
	public void createMailImage(final MailHeader mailHeader)
	{
		// Attachment is tested first, then seen, so a seen mail with an attachment gets
		// "mail-read-attachment".
		if (mailHeader.isAttachment())
		{
			if (mailHeader.isSeen())
			{
				setStyleName("mail-read-attachment");
			}
			else
			{
				setStyleName("mail-unread-attachment");
			}
		}
		else
		{
			if (mailHeader.isSeen())
			{
				setStyleName("mail-read");
			}
			else
			{
				setStyleName("mail-unread");
			}
		}
	}
}
