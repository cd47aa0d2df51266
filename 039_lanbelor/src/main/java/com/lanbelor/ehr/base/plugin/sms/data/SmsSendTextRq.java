package com.lanbelor.ehr.base.plugin.sms.data;

/**
 * Request to send a free text as SMS. The text fills the %s placeholder of the configured SMS text,
 * or is sent as it is when no SMS text is configured.
 */
public class SmsSendTextRq extends SmsRq {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 4417063386190735621L;
	
	/**
	 * Stores the text to be sent
	 */
	protected String text = null;
	
	public SmsSendTextRq() {
		super();
	}
	
	public SmsSendTextRq(String id, String mobilePhoneNumber, String context, String configName, String text) {
		super(id, mobilePhoneNumber, context, configName);
		this.text = text;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("text: " + this.text + ""); sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
}
