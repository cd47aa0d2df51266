/*
 * Reads the mail client's settings. The static block registers the MailClientEBP class definition
 * when the class is initialised. Each setting is an attribute descriptor with a default, and
 * afterInitCS copies all six values into fields. Until afterInitCS has run, the getters return
 * null or 0.
 */
package com.lanbelor.ehr.base.plugin.mail;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration of the mail client plugin (element MailClientEBP): the mail server the users' mailboxes are read
 * at (protocol, host, port; a mailbox logs in with its address and the password), the folder, and every how many
 * minutes the portal asks for the message counts again (interval).
 */
public class MailClientEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it forces class initialisation, which runs the static registration
	 * below.
	 */
	public static void init() {
	}

	static {
		// Runs before the attribute descriptors are built, since static initialisers run in text
		// order.
		COBClassModel.instance().addClassDef("MailClientEBP", MailClientEBPCfg.class, "The mail client plugin: the users' mailboxes");
	}

	private static final AttrCfgStr protocolCfg = new AttrCfgStr("protocol", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			"imap", false, "The mail store protocol (imap, imaps)");
	private static final AttrCfgStr hostCfg = new AttrCfgStr("host", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			"localhost", false, "The mail server");
	/**
	 * The default 143 matches the default plain imap protocol; the imaps protocol usually needs a
	 * different port to be configured.
	 */
	private static final AttrCfgInt portCfg = new AttrCfgInt("port", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 143, false,
			"The mail server's port");
	/**
	 * Has no default, so the password stays null unless it is configured.
	 */
	private static final AttrCfgStr passwordCfg = new AttrCfgStr("password", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			null, false, "The password the mailboxes log in with");
	private static final AttrCfgStr folderCfg = new AttrCfgStr("folder", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			"INBOX", false, "The folder read");
	/**
	 * Five minutes unless configured otherwise.
	 */
	private static final AttrCfgInt intervalCfg = new AttrCfgInt("interval", MailClientEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, 5,
			false, "Minutes between the portal's counts");

	protected String protocol, host, password, folder;
	protected int port, interval;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		protocol = (String) protocolCfg.value(this);
		host = (String) hostCfg.value(this);
		// The cast unboxes the Integer attribute value into the int field.
		port = (Integer) portCfg.value(this);
		password = (String) passwordCfg.value(this);
		folder = (String) folderCfg.value(this);
		interval = (Integer) intervalCfg.value(this);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPassword() {
		return password;
	}

	public String getFolder() {
		return folder;
	}

	public int getInterval() {
		return interval;
	}
}
