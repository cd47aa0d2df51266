package com.lanbelor.audit;

/**
 * One active participant of an audited event (RFC 3881 / DICOM Supp 95 ActiveParticipant): the user
 * or process and the network access point it acted from. The audit message decides whether it is the
 * requestor and which role it has.
 */
public class ActiveParticipant {

	private final String userID;
	private final String userName;
	private final String alternativeUserID;
	private final String networkAccessPointID;
	private final String networkAccessPointTypeCode;

	/**
	 * @param userID the user or process (for a web service its endpoint URL)
	 * @param userName the human readable name, may be null
	 * @param alternativeUserID another id of the user (host name, process or thread id), may be null
	 * @param networkAccessPointID the host name or IP address
	 * @param networkAccessPointTypeCode "1" machine name, "2" IP address, "3" telephone number
	 */
	public ActiveParticipant(String userID, String userName, String alternativeUserID, String networkAccessPointID, String networkAccessPointTypeCode) {
		this.userID = userID;
		this.userName = userName;
		this.alternativeUserID = alternativeUserID;
		this.networkAccessPointID = networkAccessPointID;
		this.networkAccessPointTypeCode = networkAccessPointTypeCode;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getAlternativeUserID() {
		return alternativeUserID;
	}

	public String getNetworkAccessPointID() {
		return networkAccessPointID;
	}

	public String getNetworkAccessPointTypeCode() {
		return networkAccessPointTypeCode;
	}
}
