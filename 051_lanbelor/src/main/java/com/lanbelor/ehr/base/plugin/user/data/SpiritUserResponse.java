package com.lanbelor.ehr.base.plugin.user.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.cldtouser.SpiritUserClientDto;

import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.Map;

/**
 * This response contains the information for one Spirit User
 * 
 * @see SpiritUserClientDto
 */
public class SpiritUserResponse extends EhrResponseBase {

	private static final long serialVersionUID = -6946602393730313369L;

	private Map<String, ArrayList<String>> queryParameter = null;

	private SpiritUserClientDto user = null;

	/**
	 * Creates an {@link SpiritUserResponse} with an {@code null} {@link SpiritUserClientDto}
	 * @see SpiritUserClientDto
	 */
	public SpiritUserResponse() {
		this.user = null;
	}

	/**
	 * Creates an {@link SpiritUserResponse} with the given {@link SpiritUserClientDto}
	 * @see SpiritUserClientDto
	 * @param user
	 */
	public SpiritUserResponse(SpiritUserClientDto user) {
		this.setUser(user);
	}

	@Override
	public String toString() {
		// The user is appended only when set, and the text always ends with a newline, even with
		// no user.
		StringBuilder str = toStringBaseRsp(this.getClass());
		if (this.user != null)
			str.append(user.toString());
		str.append("\n");

		return str.toString();
	}

	public void setQueryParameter(Map<String, ArrayList<String>> queryParameter) {
		this.queryParameter = queryParameter;
	}
	/**
	 * Excluded from JAXB binding, so the query parameters are not written to or read from the XML
	 * form of this response.
	 */
	@XmlTransient
	@javax.xml.bind.annotation.XmlTransient
	public Map<String, ArrayList<String>> getQueryParameter() {
		return queryParameter;
	}
	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}
	public SpiritUserClientDto getUser() {
		return user;
	}

}
