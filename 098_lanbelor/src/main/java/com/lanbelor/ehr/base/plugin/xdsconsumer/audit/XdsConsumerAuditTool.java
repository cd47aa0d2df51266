package com.lanbelor.ehr.base.plugin.xdsconsumer.audit;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.xds.audit.XdsAuditParameter;

/**
 * Builds the audit parameters of the XDS transactions a plugin does for its logged-in user.
 */
public abstract class XdsConsumerAuditTool
{
	/**
	 * The audit parameters of a transaction for the user about the patient: the user's audit id and
	 * name, the user's application as device.
	 *
	 * @param xdsPatId the patient's XDS id (CX), null when the transaction is about no one patient
	 */
	public static XdsAuditParameter createXdsAuditParameter(EhrBaseUser user, String xdsPatId) throws EhrException
	{
		return new XdsAuditParameter(user.getApplicationName(), user.getUserAuditID(), user.getUserAuditName(), xdsPatId);
	}
}
