package com.lanbelor.xds.audit;

import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;

/**
 * Who an XDS transaction is done for, for its audit record: the device, the user and the patient.
 */
public class XdsAuditParameter
{
	private final String deviceId;
	private final String userId;
	private final String userName;
	private final String patientId;
	private ParticipantObject participantObject = null;
	private A2R2AuditGroup a2r2AuditGroup = null;

	public XdsAuditParameter(String deviceId, String userId, String userName, String patientId)
	{
		this.deviceId = deviceId;
		this.userId = userId;
		this.userName = userName;
		this.patientId = patientId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public String getPatientId()
	{
		return patientId;
	}

	/**
	 * @return the user as the audit's active participant, null when no user is set
	 */
	public ActiveParticipant getUser()
	{
		if(userId == null && userName == null)
			return null;
		return new ActiveParticipant(userId, userName, null, null, null);
	}

	/**
	 * @return the object the transaction is about (e.g. the submission set)
	 */
	public ParticipantObject getParticipantObject()
	{
		return participantObject;
	}

	public void setParticipantObject(ParticipantObject participantObject)
	{
		this.participantObject = participantObject;
	}

	@Override
	public String toString()
	{
		return "device '" + deviceId + "', user '" + userId + "' (" + userName + "), patient '" + patientId + "'";
	}

	/**
	 * The application audit group the transaction's parameters are also written to, null when none.
	 */
	public A2R2AuditGroup getA2R2AuditGroup()
	{
		return a2r2AuditGroup;
	}

	public void setA2R2AuditGroup(A2R2AuditGroup a2r2AuditGroup)
	{
		this.a2r2AuditGroup = a2r2AuditGroup;
	}
}
