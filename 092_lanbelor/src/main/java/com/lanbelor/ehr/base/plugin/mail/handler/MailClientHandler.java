/*
 * Serves the mail plugin's calls: message counts, the header list, one message's content, flag
 * changes and attachment download. Each call opens the configured folder of the requested mailbox
 * through a Mailbox, which logs in with the address as user and the configured password, and
 * closes it when its try-with-resources ends. Messages are named by their folder UID written as a
 * decimal string: getMailHeaders hands these out, and getMailContent, modifyMail and attachment
 * parse them back. The attachments and text methods walk the MIME tree, rebuilding each multipart
 * from its raw data through multipart. getMailContent builds each attachment URL from the same
 * address, UID and file name that attachment later matches on.
 */
package com.lanbelor.ehr.base.plugin.mail.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.mail.MailAttachmentServletExecuter;
import com.lanbelor.ehr.base.plugin.mail.MailClientEBPCfg;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The mail client plugin's work at the mail server (jakarta mail): the mailbox of the request's address, logged in
 * with the address and the configured password, its folder's messages by their UIDs.
 */
public class MailClientHandler extends EhrBasePluginHandler<MailClientEBPCfg> {

	public static final String HANDLER_NAME = "MailClientHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * The folder is opened read-only, so counting changes no flags; the configured interval is
	 * passed back with the counts unchanged.
	 */
	private final SHandlerExecRspRq<MailMessageCountResponse, MailMessageCountRequest> _count = new SHandlerExecRspRq<MailMessageCountResponse, MailMessageCountRequest>(
			this, "getMailMessageCount") {
		@Override
		protected MailMessageCountResponse exec(MailMessageCountRequest rq, STLSoap t) throws Exception {
			try (Mailbox box = new Mailbox(rq.getEmail(), Folder.READ_ONLY)) {
				return new MailMessageCountResponse(box.folder.getMessageCount(), box.folder.getUnreadMessageCount(), box.folder.getNewMessageCount(),
						getCfg().getInterval());
			}
		}
	};

	private final SHandlerExecRspRq<MailHeaderResponse, MailHeaderRequest> _headers = new SHandlerExecRspRq<MailHeaderResponse, MailHeaderRequest>(this,
			"getMailHeaders") {
		@Override
		protected MailHeaderResponse exec(MailHeaderRequest rq, STLSoap t) throws Exception {
			try (Mailbox box = new Mailbox(rq.getEmail(), Folder.READ_ONLY)) {
				List<MailHeader> headers = new ArrayList<MailHeader>();
				for (Message m : box.folder.getMessages()) {
					List<String> recipients = new ArrayList<String>();
					// getAllRecipients can return null when the message has no recipient headers,
					// so an empty array stands in and the list stays empty.
					for (Address a : m.getAllRecipients() == null ? new Address[0] : m.getAllRecipients())
						recipients.add(a.toString());
					// The UID is written in decimal, the form message() parses with
					// Long.parseLong. Only the first sender is kept, and the received date falls
					// back to the sent date. The attachment flag walks each message's whole MIME
					// tree.
					headers.add(new MailHeader(rq.getEmail(), String.valueOf(box.uids.getUID(m)), m.getFrom() == null ? null : m.getFrom()[0].toString(),
							recipients, m.getSubject(), m.getReceivedDate() != null ? m.getReceivedDate() : m.getSentDate(), !attachments(m).isEmpty(),
							m.isSet(Flags.Flag.RECENT), m.isSet(Flags.Flag.SEEN)));
				}
				t.info("MailClientHandler.getMailHeaders: " + headers.size() + " messages in " + rq.getEmail());
				return new MailHeaderResponse(headers);
			}
		}
	};

	/** Reading a message's content marks it seen. */
	private final SHandlerExecRspRq<MailContentResponse, MailContentRequest> _content = new SHandlerExecRspRq<MailContentResponse, MailContentRequest>(
			this, "getMailContent") {
		@Override
		protected MailContentResponse exec(MailContentRequest rq, STLSoap t) throws Exception {
			// Opened read-write because the message is flagged SEEN once it has been read.
			try (Mailbox box = new Mailbox(rq.getEmail(), Folder.READ_WRITE)) {
				Message m = box.message(rq.getMessageUID());
				Part text = text(m);
				List<MailAttachment> attachments = new ArrayList<MailAttachment>();
				for (Part p : attachments(m)) {
					// getBaseType drops parameters, so "application/pdf; name=a.pdf" becomes
					// "application/pdf".
					MailAttachment a = new MailAttachment(rq.getEmail(), rq.getMessageUID(), p.getFileName(), new ContentType(p.getContentType()).getBaseType());
					// Kilobytes rounded up: 1 byte gives 1, 1024 gives 1 and 1025 gives 2; a size
					// of -1 (unknown) gives 1022/1024 = 0.
					a.setSize((p.getSize() + 1023) / 1024);
					// The address and file name are URL-encoded so characters such as '&', '=' or
					// spaces can't split the query. The UID has already parsed as a number, and
					// attachments only returns parts that have a file name.
					a.setUrl(MailAttachmentServletExecuter.ACTION_URL + "&email=" + URLEncoder.encode(rq.getEmail(), StandardCharsets.UTF_8) + "&uid="
							+ rq.getMessageUID() + "&file=" + URLEncoder.encode(p.getFileName(), StandardCharsets.UTF_8));
					attachments.add(a);
				}
				// Set only after the text and attachments were read, so a failure above leaves the
				// message's SEEN flag unchanged.
				m.setFlag(Flags.Flag.SEEN, true);
				// A message without a text part answers with empty text typed text/plain.
				return new MailContentResponse(m.getSubject(), text == null ? "" : textOf(text), text == null ? "text/plain"
						: new ContentType(text.getContentType()).getBaseType(), attachments);
			}
		}
	};

	private final SHandlerExecRq<MailModificationRequest> _modify = new SHandlerExecRq<MailModificationRequest>(this, "modifyMail") {
		@Override
		protected void exec(MailModificationRequest rq, STLSoap t) throws Exception {
			try (Mailbox box = new Mailbox(rq.getEmail(), Folder.READ_WRITE)) {
				// A null modification list is treated as empty; for each entry a delete takes
				// precedence and its seen value is then ignored.
				for (MailModification mod : rq.getModification() == null ? new ArrayList<MailModification>() : rq.getModification()) {
					Message m = box.message(mod.getMessageUID());
					if (mod.isDelete())
						m.setFlag(Flags.Flag.DELETED, true);
					else
						m.setFlag(Flags.Flag.SEEN, mod.isSeen());
				}
				// Set only after every entry has been applied, so if a UID lookup fails the folder
				// closes without expunging and deleted-flagged messages stay in it.
				box.expunge = true;
			}
		}
	};

	public SHandlerExecRspRq<MailMessageCountResponse, MailMessageCountRequest> getCountExec() {
		return _count;
	}

	public SHandlerExecRspRq<MailHeaderResponse, MailHeaderRequest> getHeadersExec() {
		return _headers;
	}

	public SHandlerExecRspRq<MailContentResponse, MailContentRequest> getContentExec() {
		return _content;
	}

	public SHandlerExecRq<MailModificationRequest> getModifyExec() {
		return _modify;
	}

	/** The content of the message's attachment of that file name (decoded). */
	public byte[] attachment(String email, String messageUID, String filename) throws Exception {
		// Returns the first attachment in tree order whose file name equals the one given; any
		// later duplicates are never reached.
		try (Mailbox box = new Mailbox(email, Folder.READ_ONLY)) {
			for (Part p : attachments(box.message(messageUID)))
				if (p.getFileName().equals(filename))
					try (InputStream in = p.getInputStream()) {
						return in.readAllBytes();
					}
		}
		// Reached when no attachment of the message has that file name.
		throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no attachment " + filename + " in message " + messageUID);
	}

	/** The folder of a mailbox, open while in use. */
	private class Mailbox implements AutoCloseable {
		final Store store;
		final Folder folder;
		final UIDFolder uids;
		/**
		 * False unless a caller sets it, so close keeps messages flagged DELETED in the folder.
		 */
		boolean expunge;

		Mailbox(String email, int mode) throws Exception {
			// A missing or blank address is rejected before any connection is made.
			if (email == null || email.isBlank())
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no mailbox (e-mail address) given");
			MailClientEBPCfg cfg = getCfg();
			// Each Mailbox creates a new Session with empty properties and a store of the
			// configured protocol.
			store = Session.getInstance(new Properties()).getStore(cfg.getProtocol());
			store.connect(cfg.getHost(), cfg.getPort(), email, cfg.getPassword());
			// If the folder can't be opened or isn't a UIDFolder (a ClassCastException on the
			// cast), the logged-in store is closed before rethrowing, and any failure to close is
			// kept as a suppressed exception.
			try {
				folder = store.getFolder(cfg.getFolder());
				folder.open(mode);
				uids = (UIDFolder) folder;
			} catch (Exception e) {
				try {
					store.close();
				} catch (Exception c) {
					e.addSuppressed(c);
				}
				throw e;
			}
		}

		Message message(String uid) throws Exception {
			// A null UID ends in the "no message" error; a non-numeric one throws
			// NumberFormatException from parseLong. getMessageByUID yields null for a UID the
			// folder doesn't hold.
			Message m = uid == null ? null : uids.getMessageByUID(Long.parseLong(uid));
			if (m == null)
				throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "no message " + uid + " in the mailbox");
			return m;
		}

		@Override
		public void close() throws Exception {
			// The store is closed even when closing the folder fails.
			try {
				folder.close(expunge);
			} finally {
				store.close();
			}
		}
	}

	/**
	 * The parts of a multipart, read from its data (not its content, whose handler may be another mail library's on
	 * the class path).
	 */
	private static Multipart multipart(Part part) throws Exception {
		return new MimeMultipart(part.getDataHandler().getDataSource());
	}

	/** A text part's text, decoded with its charset (by default US-ASCII, as RFC 2045 says). */
	private static String textOf(Part part) throws Exception {
		String charset = new ContentType(part.getContentType()).getParameter("charset");
		try (InputStream in = part.getInputStream()) {
			return new String(in.readAllBytes(), MimeUtility.javaCharset(charset == null ? "us-ascii" : charset));
		}
	}

	/** The parts of the message that are files (with a file name). */
	private static List<Part> attachments(Part part) throws Exception {
		List<Part> files = new ArrayList<Part>();
		// Nested multiparts are searched at every depth. A leaf counts as an attachment whenever
		// it has a file name, whatever its disposition.
		if (part.isMimeType("multipart/*")) {
			Multipart mp = multipart(part);
			for (int i = 0; i < mp.getCount(); i++)
				files.addAll(attachments(mp.getBodyPart(i)));
		} else if (part.getFileName() != null)
			files.add(part);
		return files;
	}

	/** The message's text: its first text part that is no file (of alternatives the last, the richest). */
	private static Part text(Part part) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = multipart(part);
			Part found = null;
			for (int i = 0; i < mp.getCount(); i++) {
				Part p = text(mp.getBodyPart(i));
				// Inside multipart/alternative each later text replaces the earlier one; in other
				// multiparts the first text found is kept. For example, alternative [text/plain,
				// text/html] gives the html part, while mixed [text/plain, text/html] gives the
				// plain part.
				if (p != null && (found == null || part.isMimeType("multipart/alternative"))) found = p;
			}
			return found;
		}
		return part.isMimeType("text/*") && part.getFileName() == null && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) ? part : null;
	}
}
