package com.melvitro.log.tables;

/**
 * The type of the id of an audited object: the IHE transaction it was taken in.
 */
public enum ParticipantObjectIDType {
	IHE_TRANSACTION_RETRIEVE_DOCUMENT("ITI-43", "IHE Transactions", "Retrieve Document Set");

	private final String[] code;

	private ParticipantObjectIDType(String code, String codeSystemName, String displayName) {
		this.code = new String[] {code, codeSystemName, displayName};
	}

	/**
	 * Code, code system name and display name.
	 */
	public String[] getCode() {
		return code.clone();
	}
}
