package com.lanbelor.ehr.base.plugin.sms.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Abstract base for SMS requests. It holds the id, phone number, context and configuration name
 * shared by send and verify requests.
 */
public abstract class SmsRq extends EhrRequestBase {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 2058536695174767590L;
	
	/**
	 * Stores the ID associated to this request
	 */
	protected String id = null;
	
	/**
	 * Stores the mobile phone number
	 */
	protected String mobilePhoneNumber = null;
	
	/**
	 * Stores the SMS context
	 */
	protected String context = null;
	
	/**
	 * Stores the SMS configuration name
	 */
	protected String configName = null;
	
	public SmsRq() {
		super();
	}
	
	/**
	 * All four values are stored as given. None is checked for null or empty.
	 */
	public SmsRq(String id, String mobilePhoneNumber, String context, String configName) {
		this.id = id;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.context = context;
		this.configName = configName;
	}
	
	@Override
	public String toString() {
		// Starts from the base request text and adds one line per field. Unset fields print as
		// "null".
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("id: " + this.id + ""); sb.append("\n");
		sb.append("mobilePhoneNumber: " + this.mobilePhoneNumber + ""); sb.append("\n");
		sb.append("context: " + this.context + ""); sb.append("\n");
		sb.append("configName: " + this.configName + ""); sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the mobilePhoneNumber
	 */
	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	/**
	 * @param mobilePhoneNumber the mobilePhoneNumber to set
	 */
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @param configName the configName to set
	 */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/**
	 * @return the configName
	 */
	public String getConfigName() {
		return configName;
	}
}
