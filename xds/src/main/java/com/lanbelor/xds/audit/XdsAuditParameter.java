package com.lanbelor.xds.audit;

/**
 * Who an XDS transaction is done for, for its audit record: the device, the user and the patient.
 */
public class XdsAuditParameter
{
	private final String deviceId;
	private final String userId;
	private final String userName;
	private final String patientId;

	public XdsAuditParameter(String deviceId, String userId, String userName, String patientId)
	{
		this.deviceId = deviceId;
		this.userId = userId;
		this.userName = userName;
		this.patientId = patientId;
	}

	@Override
	public String toString()
	{
		return "device '" + deviceId + "', user '" + userId + "' (" + userName + "), patient '" + patientId + "'";
	}
}
