package com.lanbelor.ehr.base.plugin.email.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

/**
 * Email send rq<br>
 * The name of the EmailConfiguration to use, the receiver (the configured receivers when none is given)
 * and the values of the template's placeholders.
 */
public class EmailSendRq extends EhrRequestBase {
	/**
	 * generated
	 */
	private static final long serialVersionUID = 6309548226127113492L;

	// Objects
	private String configName = null;
	private String email = null;
	private HashMap<String, String> templateValues = null;

	// Constructor
	public EmailSendRq() {
	}

	public String toString() {
		StringBuffer stb = toStringBaseRequest(this.getClass());
		stb.append("configName :" + this.configName + "\n");
		stb.append("email :" + this.email + "\n");
		stb.append("templateValues :" + this.templateValues + "\n");
		return stb.toString();
	}

	// ===============================================================================
	// Getter / Setter
	// ===============================================================================
	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public HashMap<String, String> getTemplateValues() {
		return templateValues;
	}

	public void setTemplateValues(HashMap<String, String> templateValues) {
		this.templateValues = templateValues;
	}
}
