/*
 * Describes the message itself: sender address and name, subject, recipient list, content type, a
 * template file, and any number of attachments. The static block registers the class and loads
 * EmailContentAttachment first. It then builds one descriptor per field, all resolved from COB
 * data only; the six string and list attributes are passed true and the attachment iterator false.
 * afterInitCS copies every resolved value into its field, so each getter returns null before it
 * runs.
 */
package com.lanbelor.ehr.base.plugin.email.config;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.AttrCfgStrList;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.List;

/**
 * The <code>&lt;CLASS&gt;</code> EmailContentConfiguration.
 *
 */
public class EmailContentConfiguration extends CI {

	private static final long serialVersionUID = 7077242347554018879L;

	private static final AttrCfgStr fromAddressCfg;

	private static final AttrCfgStr fromNameCfg;

	private static final AttrCfgStr subjectCfg;

	private static final AttrCfgStrList toAddressesCfg;

	private static final AttrCfgStr contentTypeCfg;

	private static final AttrCfgStr contentTemplateFileCfg;

	/**
	 * GwtIncompatible excludes this field from GWT client-side compilation, while the other
	 * descriptors stay visible to the GWT compiler.
	 */
	@GwtIncompatible
	private static final CobCfgIterator<EmailContentAttachment> attachmentsCfg;

	static {
		COBClassModel.instance().addClassDef("EmailContentConfiguration", EmailContentConfiguration.class,
				"EmailContentConfiguration");
		// Loads the attachment class before the iterator below names it as its element type.
		EmailContentAttachment.init();

		fromAddressCfg = new AttrCfgStr("fromAddress", EmailContentConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "fromAddress");
		fromNameCfg = new AttrCfgStr("fromName", EmailContentConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "fromName");
		subjectCfg = new AttrCfgStr("subject", EmailContentConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				null, true, "subject");
		// Recipients are a multi-valued string attribute, read back as a List of strings rather
		// than a single comma-joined value.
		toAddressesCfg = new AttrCfgStrList("toAddresses", EmailContentConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "toAddresses");
		contentTypeCfg = new AttrCfgStr("contentType", EmailContentConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "contentType");
		contentTemplateFileCfg = new AttrCfgStr("contentTemplateFile", EmailContentConfiguration.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "contentTemplateFile");
		// Selects child objects of class EmailContentAttachment. Unlike the configurations in
		// EmailEBPCfg, they are read as a plain list, not as a keyed map.
		attachmentsCfg = new CobCfgIterator<>(new COBIteratorFilterClass(EmailContentAttachment.class),
				EmailContentConfiguration.class, EmailContentAttachment.class, false, "EmailContentAttachment");
	}

	public static void init() {
		// do nothing, just init the static part
	}

	protected String fromAddress = null;

	protected String fromName = null;

	protected String subject = null;

	protected List<String> toAddresses = null;

	protected String contentType = null;

	protected String contentTemplateFile = null;

	protected List<EmailContentAttachment> attachments = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		fromAddress = (String) fromAddressCfg.value(this);
		fromName = (String) fromNameCfg.value(this);
		subject = (String) subjectCfg.value(this);
		// This is an unchecked cast: because of generic erasure, a list holding elements other
		// than strings would only fail when an element is read.
		toAddresses = (List<String>) toAddressesCfg.value(this);
		contentType = (String) contentTypeCfg.value(this);
		contentTemplateFile = (String) contentTemplateFileCfg.value(this);
		// getList turns the iterator's children into the list that getAttachments hands out.
		attachments = ((IteratorCOB<EmailContentAttachment>) attachmentsCfg.value(this)).getList();
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getFromName() {
		return fromName;
	}

	public String getSubject() {
		return subject;
	}

	public List<String> getToAddresses() {
		return toAddresses;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContentTemplateFile() {
		return contentTemplateFile;
	}

	public List<EmailContentAttachment> getAttachments() {
		return attachments;
	}
}
