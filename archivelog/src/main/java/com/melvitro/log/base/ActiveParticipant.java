package com.melvitro.log.base;

/**
 * A user or organisation taking part in an audited event: its id and name.
 */
public class ActiveParticipant extends com.lanbelor.audit.ActiveParticipant {

	public ActiveParticipant(String userID, String userName) {
		super(userID, userName, null, null, null);
	}
}
