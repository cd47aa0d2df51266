/*
 * Request object for a single directory lookup, carrying an identifier and an optional password.
 * Callers build it through one of the constructors or the setters, and it travels to the server
 * through the remote service's searchDirectory call.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class DirectoryRequest extends EhrRequestBase implements Serializable {

	private static final long serialVersionUID = -6680566744134843615L;
	
	private String directoryId = null;
	
	private String password = null;
	
	public DirectoryRequest() {
		super();
	}
	
	public DirectoryRequest(String directoryId) {
		// Delegates to the two-argument constructor, so the password stays null unless set later.
		this(directoryId, null);
	}
	
	public DirectoryRequest(String directoryId, String password) {
		super();
		setDirectoryId(directoryId);
		setPassword(password);
	}

	public void setDirectoryId(String directoryId) {
		this.directoryId = directoryId;
	}

	public String getDirectoryId() {
		return directoryId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public String toString() {
		// The text is produced entirely by the base-class helper, given the runtime class; this
		// override appends none of this class's own fields.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		return sb.toString();
	}
}
