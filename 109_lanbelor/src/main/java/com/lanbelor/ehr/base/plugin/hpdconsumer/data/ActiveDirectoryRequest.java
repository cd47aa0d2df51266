/*
 * Serializable request carrying one Active Directory id, set through the constructor or setter and
 * rendered by the inherited base formatter.
 */
package com.lanbelor.ehr.base.plugin.hpdconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.Serializable;

public class ActiveDirectoryRequest extends EhrRequestBase
		implements Serializable {

	private static final long serialVersionUID = -6680566744134843615L;

	/**
	 * new ActiveDirectoryRequest
	 */
	public ActiveDirectoryRequest() {

	}
	/**
	 * new ActiveDirectoryRequest
	 * @param p_ActiveDirectoryId
	 */
	public ActiveDirectoryRequest(String p_ActiveDirectoryId) {
		this.setActiveDirectoryId(p_ActiveDirectoryId);
	}

	/**
	 * Null until set; any value, including null or empty, is stored unchanged.
	 */
	private String activeDirectoryId = null;

	public void setActiveDirectoryId(String p_activeDirectoryId) {
		activeDirectoryId = p_activeDirectoryId;
	}
	/**
	 * 
	 * @return String id
	 */
	public String getActiveDirectoryId() {
		return (activeDirectoryId);
	}

	public String toString() {
		// Text comes only from the base helper for this runtime class; the id is not appended
		// here.
		StringBuffer sb = this.toStringBaseRequest(this.getClass()); 

		return sb.toString();
	}

}
